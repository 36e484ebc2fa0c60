/*
 * Gson model of a video source: its address and its MIME type.
 */
package li.yapp.sdk.model.gson;

@SuppressWarnings("unused")
public class YLVideo {
    public String _src;
    public String _type;

    public String get_src() {
        return _src;
    }
}
