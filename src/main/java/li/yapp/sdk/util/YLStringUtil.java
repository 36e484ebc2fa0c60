package li.yapp.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class YLStringUtil {

    /**
     * Reads a CSS shorthand such as "1 2 3 4" (top right bottom left; one to four values, "px"
     * allowed) and returns {left, top, right, bottom}, each multiplied by ratio. Null or empty text
     * gives zeros.
     */
    public static int[] cssPositionToAndroidPosition(String css, float ratio) {
        int[] position = new int[]{0, 0, 0, 0};
        if (css == null || css.trim().isEmpty()) return position;
        String[] parts = css.trim().split("\\s+");
        float[] v = new float[parts.length];
        for (int i = 0; i < parts.length; i++) v[i] = Float.parseFloat(parts[i].replace("px", ""));
        float top = v[0];
        float right = v.length > 1 ? v[1] : top;
        float bottom = v.length > 2 ? v[2] : top;
        float left = v.length > 3 ? v[3] : right;
        position[0] = (int) (left * ratio);
        position[1] = (int) (top * ratio);
        position[2] = (int) (right * ratio);
        position[3] = (int) (bottom * ratio);
        return position;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
