package li.yapp.sdk.exception;

/**
 * An appearance value in a feed that cannot be read.
 */
public class YLAppearanceException extends RuntimeException {
    public YLAppearanceException(Throwable cause) {
        super(cause);
    }
}
