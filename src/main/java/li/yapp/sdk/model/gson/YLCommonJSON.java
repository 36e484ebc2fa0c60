package li.yapp.sdk.model.gson;

/**
 * A response document; its signature tells whether it changed since the cached one.
 */
public abstract class YLCommonJSON {
    public abstract String signature();
}
