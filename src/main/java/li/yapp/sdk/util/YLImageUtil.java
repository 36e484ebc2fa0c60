package li.yapp.sdk.util;

import android.content.Context;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YLImageUtil {
    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)");

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Image addresses name their size in the file name, as in "photo_640x480.jpg"; the size is
     * scaled to pixels. An address without one gives 0 x 0.
     */
    public static Size parseImageUrlToSize(Context context, String url) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        Matcher matcher = SIZE.matcher(name == null ? "" : name);
        if (!matcher.find()) return new Size(0, 0);
        float density = context.getResources().getDisplayMetrics().density;
        return new Size((int) (Integer.parseInt(matcher.group(1)) * density), (int) (Integer.parseInt(matcher.group(2)) * density));
    }
}
