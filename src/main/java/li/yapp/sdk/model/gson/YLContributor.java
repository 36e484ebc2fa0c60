/*
 * Gson model of a feed contributor, holding only its URI.
 */
package li.yapp.sdk.model.gson;

@SuppressWarnings("unused")
public class YLContributor {
    public String uri;
}
