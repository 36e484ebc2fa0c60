/*
 * Gson model of a feed category; YLCategoryList reads appearance settings from its scheme and
 * term.
 */
package li.yapp.sdk.model.gson;

@SuppressWarnings("unused")
public class YLCategory {
    public String scheme;
    public String term;
    public String label;
}
