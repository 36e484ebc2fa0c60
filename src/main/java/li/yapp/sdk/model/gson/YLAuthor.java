/*
 * Gson model of a feed author: a name and a URI.
 */
package li.yapp.sdk.model.gson;

@SuppressWarnings("unused")
public class YLAuthor {
    public String name;
    public String uri;
}
