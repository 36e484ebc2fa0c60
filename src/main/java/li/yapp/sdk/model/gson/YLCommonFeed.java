/*
 * Gson feed base with entries of type E; updated is an Object, so any JSON value fits, and
 * signatures use its toString.
 */
package li.yapp.sdk.model.gson;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class YLCommonFeed<E> {
    public String id = "";
    public String title = "";
    public Object updated = "";
    public YLCategoryList category = new YLCategoryList();
    public List<E> entry = new ArrayList<>();
}
