package li.yapp.sdk.model.gson;

/**
 * A feed link: {"_href", "_rel", "_type", "_title"}, each may be null after Gson.
 */
@SuppressWarnings("unused")
public class YLLink {
    public String _href;
    public String _rel;
    public String _type;
    public String _title;

    public YLLink() {
    }

    public YLLink(String href, String type) {
        _href = href;
        _type = type;
    }

    // Whether the link leads somewhere: an href with a scheme.
    public boolean canLoadUrl() {
        return _href != null && android.net.Uri.parse(_href).getScheme() != null;
    }
}
