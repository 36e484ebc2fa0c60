package li.yapp.sdk.model.gson;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The categories of a feed or an entry. An appearance value is the term of the category whose
 * scheme's fragment is "!/appearance?KEY".
 */
public class YLCategoryList extends ArrayList<YLCategory> {
    private static final String APPEARANCE = "!/appearance?";

    public boolean hasCategoryAppearance(Context context, String key) {
        return findAppearance(key) != null;
    }

    public String getCategoryAppearance(Context context, String key) {
        YLCategory category = findAppearance(key);
        return category == null ? null : category.term;
    }

    private YLCategory findAppearance(String key) {
        for (YLCategory category : this) {
            if (category == null || category.scheme == null) continue;
            String fragment = Uri.parse(category.scheme).getFragment();
            if ((APPEARANCE + key).equals(fragment)) return category;
        }
        return null;
    }
}
