/*
 * Feed model that adds nothing to YLCommonFeed; the feed models extend it.
 */
package li.yapp.sdk.model.gson;

@SuppressWarnings({"WeakerAccess", "unused"})
public class YLFeed<E> extends YLCommonFeed<E> {
}
