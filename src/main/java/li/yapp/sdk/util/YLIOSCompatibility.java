package li.yapp.sdk.util;

import android.content.Context;

/**
 * Feeds give sizes in points of a 320 pt wide screen; this scales them to this screen's width.
 */
public class YLIOSCompatibility {
    private static final float BASE_WIDTH = 320f;

    public static float widthRatio(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / BASE_WIDTH;
    }
}
