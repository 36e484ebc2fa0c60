/*
 * parse starts from a plain TextView's default text size and colour, then lets the "text-color"
 * and "margin" appearance keys override them. Until parse runs, the getters return the field
 * defaults below. Subclasses call super.parse first and then read their own keys.
 */
package li.yapp.sdk.model.gson;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import li.yapp.sdk.application.YLApplication;

/**
 * The appearance values that every parsed category shares; subclasses read their own keys on top.
 */
@SuppressWarnings("unused")
public class YLBaseParsedCategory {
    private float density = 1f;
    private float defaultFontSize = 0f;
    private int defaultTextColor = Color.BLACK;
    private int titleColor = Color.BLACK;
    private int margin = 0;

    public void parse(Context context, YLCategoryList categories) {
        density = YLApplication.getDensity(context);
        TextView textView = new TextView(context);
        // Dividing the pixel text size by density gives dp; for example, 42 px at density 3 gives
        // 14.
        defaultFontSize = textView.getTextSize() / density;
        defaultTextColor = textView.getTextColors().getDefaultColor();
        titleColor = defaultTextColor;
        if (categories.hasCategoryAppearance(context, "text-color")) {
            defaultTextColor = Color.parseColor(categories.getCategoryAppearance(context, "text-color"));
            titleColor = defaultTextColor;
        }
        if (categories.hasCategoryAppearance(context, "margin")) {
            // The margin is given in dp and stored in pixels: "8" at density 2.5 gives 20. A value
            // that is not an integer throws NumberFormatException.
            margin = (int) (Integer.parseInt(categories.getCategoryAppearance(context, "margin")) * density);
        }
    }

    public float getDensity() { return density; }

    public float getDefaultFontSize() { return defaultFontSize; }

    public int getDefaultTextColor() { return defaultTextColor; }

    public void setDefaultTextColor(int color) { defaultTextColor = color; }

    public int getTitleColor() { return titleColor; }

    public void setTitleColor(int color) { titleColor = color; }

    public int getMargin() { return margin; }
}
