package li.yapp.sdk.model.gson;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class YLCommonEntry {
    public String id = "";
    public String title = "";
    public String summary = "";
    public String updated;
    public String cell_type = "";
    public List<YLLink> link = new ArrayList<>();
    public YLCategoryList category = new YLCategoryList();

    public boolean hasText() {
        return (title != null && !title.isEmpty()) || (summary != null && !summary.isEmpty());
    }

    // The first link whose type is an image type, or null.
    public YLLink findImageLink() {
        if (link == null) return null;
        for (YLLink l : link) {
            if (l != null && l._type != null && l._type.startsWith("image/")) return l;
        }
        return null;
    }

    public static YLEntry makeFakeEntry(String href) {
        return makeFakeEntry(new YLLink(href, null));
    }

    // An entry that only carries the given link, for redirecting to it.
    public static YLEntry makeFakeEntry(YLLink link) {
        YLEntry entry = new YLEntry();
        entry.link.add(link);
        return entry;
    }
}
