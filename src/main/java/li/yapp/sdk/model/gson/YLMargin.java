/*
 * Four integer margins; withDensity returns a new margin whose positive sides are multiplied by
 * the display density and truncated, leaving the original unchanged.
 */
package li.yapp.sdk.model.gson;

import android.content.Context;

import li.yapp.sdk.application.YLApplication;

@SuppressWarnings("unused")
public class YLMargin {
    public int top = 0;
    public int left = 0;
    public int bottom = 0;
    public int right = 0;

    public YLMargin withDensity(Context context) {
        float density = YLApplication.getDensity(context);
        YLMargin margin = new YLMargin();
        margin.top = withDensity(top, density);
        margin.left = withDensity(left, density);
        margin.bottom = withDensity(bottom, density);
        margin.right = withDensity(right, density);
        return margin;
    }

    private int withDensity(int src, float density) {
        if (src > 0) {
            // For example 10 at density 2.75 gives 27, since the cast drops the fraction; zero and
            // negative values pass through unscaled.
            return (int) (density * src);
        }
        return src;
    }
}
