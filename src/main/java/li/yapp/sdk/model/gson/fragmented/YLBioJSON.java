/*
 * Models a feed JSON whose entries carry per-category appearance strings, which are turned into
 * Android layout values, along with carousel settings and runtime view state. Gson fills the
 * public fields. After parsing, Feed.generateEntryCategoryAppearance or each
 * Entry.getCategoryAppearance builds one CategoryAppearance per entry and caches it in a transient
 * field. getViewType reads that cached appearance together with the entry's image, video, text and
 * link checks to choose one of four view-type codes, so the appearance must be built before view
 * types are asked for.
 */
package li.yapp.sdk.model.gson.fragmented;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import li.yapp.sdk.exception.YLAppearanceException;
import li.yapp.sdk.model.gson.YLAnalyticsEvent;
import li.yapp.sdk.model.gson.YLCommonJSON;
import li.yapp.sdk.model.gson.YLContent;
import li.yapp.sdk.model.gson.YLEntry;
import li.yapp.sdk.model.gson.YLFeed;
import li.yapp.sdk.model.gson.YLLink;
import li.yapp.sdk.model.gson.YLVideo;
import li.yapp.sdk.util.YLIOSCompatibility;
import li.yapp.sdk.util.YLStringUtil;

@SuppressWarnings({"WeakerAccess", "unused"})
public class YLBioJSON extends YLCommonJSON {
    public Feed feed = new Feed();

    @Override
    public String signature () {
        // The date set in feed#updated shall be used to determine whether module has been updated
        return feed.updated.toString ();
    }

    public static class Feed extends YLFeed<Entry> {
        public String icon;
        public YLAnalyticsEvent analytics;
        public Device device;

        /**
         * The screen brightness the layout asks for.
         */
        public static class Device {
            public int brightness = 0;
        }

        /**
         * Builds the appearance of every entry by calling the private builder directly, so parse
         * failures surface as the raw exception (for example NumberFormatException or
         * IllegalArgumentException), not the YLAppearanceException that getCategoryAppearance
         * wraps them in; entries already built are skipped by the builder.
         */
        public void generateEntryCategoryAppearance(Context context) {
            for (Entry entry : this.entry) {
                entry.generateCategoryAppearance(context);
            }
        }
    }

    // Besides its parsed fields, an entry carries transient display-time state that Gson neither
    // reads nor writes: the built appearance, the carousel scroll position and the search text.
    public static class Entry extends YLEntry {


        /**
         * Null until generateCategoryAppearance completes; once set, the builder returns early and
         * does not rebuild it.
         */
        public transient CategoryAppearance categoryAppearance = null;

        /**
         * Reads each appearance key from category and converts it: margin and padding go through
         * the CSS position parser, colors through Color.parseColor, sizes and fractions through
         * Float.parseFloat, and alignments through Integer.parseInt. Missing keys get defaults,
         * either from a fresh TextView or fixed values. Any malformed value throws out of the
         * method.
         */
        private void generateCategoryAppearance(Context context){

            if(categoryAppearance != null) return;

            float widthRatio = YLIOSCompatibility.widthRatio(context);

            // A throwaway TextView supplies the default text color and text size; getTextSize is
            // in pixels, so the fallback sizes are pixels, while sizes parsed from the JSON are
            // stored unconverted.
            TextView textView = new TextView(context);
            //テキストカラーを取得する
            int default_text_color = textView.getTextColors().getDefaultColor();
            //現在の字の大きさを取得する
            float default_textsize = textView.getTextSize();

            // Built in a local and published to the field only at the end, so if any parse throws,
            // the field stays null and the next call starts again from scratch.
            CategoryAppearance categoryAppearance = new CategoryAppearance();

            if(category.hasCategoryAppearance(context,"margin")){
                // Margin and padding are scaled by the width ratio; border width below uses a
                // factor of 1, so it stays unscaled.
                categoryAppearance.margin = YLStringUtil.cssPositionToAndroidPosition(category.getCategoryAppearance(context,"margin"),widthRatio);
            }
            if(category.hasCategoryAppearance(context,"padding")){
                categoryAppearance.padding = YLStringUtil.cssPositionToAndroidPosition(category.getCategoryAppearance(context,"padding"),widthRatio);
            }

            if(category.hasCategoryAppearance(context,"border-width")){
                categoryAppearance.border_width = YLStringUtil.cssPositionToAndroidPosition(category.getCategoryAppearance(context,"border-width"),1f);
            }

            if(category.hasCategoryAppearance(context,"border-color")){
                // Color.parseColor throws IllegalArgumentException for an unrecognized color
                // string, which ends the whole build.
                categoryAppearance.border_color = Color.parseColor(category.getCategoryAppearance(context,"border-color"));
            }

            if(category.hasCategoryAppearance(context,"text-color")){
                categoryAppearance.text_color = Color.parseColor(category.getCategoryAppearance(context,"text-color"));
            }else{
                //default
                categoryAppearance.text_color = default_text_color;
            }

            if(category.hasCategoryAppearance(context,"text-font-size")){
                categoryAppearance.text_font_size = Float.parseFloat(category.getCategoryAppearance(context,"text-font-size"));
            }else{
                // default
                categoryAppearance.text_font_size = default_textsize;
            }

            if(category.hasCategoryAppearance(context,"text-font-weight")){
                // Only the exact string "bold" gives bold; any other weight, such as "700" or
                // "Bold", is normal.
                if("bold".equals(category.getCategoryAppearance(context,"text-font-weight"))){
                    categoryAppearance.text_font_style = Typeface.BOLD;
                }else{
                    categoryAppearance.text_font_style = Typeface.NORMAL;
                }
            }else{
                categoryAppearance.text_font_style = Typeface.NORMAL;
            }

            if(category.hasCategoryAppearance(context,"text-align")){
                // The alignment must be an integer string: 0 is left, 1 center, 2 right. The raw
                // number is kept in text_align, and any other integer, e.g. 5, falls back to start
                // alignment while text_align still records 5. Detail and accessory text below use
                // the same mapping.
                int text_align = Integer.parseInt(category.getCategoryAppearance(context,"text-align"));
                categoryAppearance.text_align = text_align;
                if(text_align == CategoryAppearance.TEXT_ALIGN_LEFT){
                    categoryAppearance.text_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }else if( text_align == CategoryAppearance.TEXT_ALIGN_CENTER){
                    categoryAppearance.text_gravity = Gravity.CENTER;
                }else if( text_align == CategoryAppearance.TEXT_ALIGN_RIGHT){
                    categoryAppearance.text_gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                }else{
                    categoryAppearance.text_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }
            }else{
                categoryAppearance.text_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            }

            if(category.hasCategoryAppearance(context,"detailtext-color")){
                categoryAppearance.detailtext_color = Color.parseColor(category.getCategoryAppearance(context,"detailtext-color"));
            }else{
                categoryAppearance.detailtext_color = default_text_color;
            }

            if(category.hasCategoryAppearance(context,"detailtext-font-size")){
                categoryAppearance.detailtext_font_size = Float.parseFloat(category.getCategoryAppearance(context,"detailtext-font-size"));
            }else{
                categoryAppearance.detailtext_font_size = default_textsize;
            }

            if(category.hasCategoryAppearance(context,"detailtext-font-weight")){
                if("bold".equals(category.getCategoryAppearance(context,"detailtext-font-weight"))){
                    categoryAppearance.detailtext_font_style = Typeface.BOLD;
                }else{
                    categoryAppearance.detailtext_font_style = Typeface.NORMAL;
                }
            }else{
                categoryAppearance.detailtext_font_style = Typeface.NORMAL;
            }

            if(category.hasCategoryAppearance(context,"detailtext-align")){
                int detailtext_align = Integer.parseInt(category.getCategoryAppearance(context,"detailtext-align"));
                categoryAppearance.detailtext_align = detailtext_align;
                if(detailtext_align == CategoryAppearance.TEXT_ALIGN_LEFT){
                    categoryAppearance.detailtext_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }else if( detailtext_align == CategoryAppearance.TEXT_ALIGN_CENTER){
                    categoryAppearance.detailtext_gravity = Gravity.CENTER;
                }else if( detailtext_align == CategoryAppearance.TEXT_ALIGN_RIGHT){
                    categoryAppearance.detailtext_gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                }else{
                    categoryAppearance.detailtext_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }
            }else{
                categoryAppearance.detailtext_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            }

            // Without a fraction the primary column takes the full width (1.0), which getViewType
            // requires for the image-only and text-only cases.
            if(category.hasCategoryAppearance(context,"primary-column-width-fraction")){
                categoryAppearance.primary_column_width_fraction = Float.parseFloat(category.getCategoryAppearance(context,"primary-column-width-fraction"));
            }else{
                categoryAppearance.primary_column_width_fraction = 1.0f;
            }

            if(category.hasCategoryAppearance(context,"width-fraction")){
                categoryAppearance.width_fraction = Float.parseFloat(category.getCategoryAppearance(context,"width-fraction"));
            }else{
                categoryAppearance.width_fraction = 1.0f;
            }

            if(category.hasCategoryAppearance(context,"background-color")){
                categoryAppearance.background_color = Color.parseColor(category.getCategoryAppearance(context,"background-color"));
            }else{
                // Background defaults to transparent, whereas the text colors fall back to the
                // TextView's color.
                categoryAppearance.background_color = Color.TRANSPARENT;
            }

            if(category.hasCategoryAppearance(context,"accessorytext-color")){
                categoryAppearance.accessorytext_color = Color.parseColor(category.getCategoryAppearance(context,"accessorytext-color"));
            }else{
                categoryAppearance.accessorytext_color = default_text_color;
            }

            if(category.hasCategoryAppearance(context,"accessorytext-font-size")){
                categoryAppearance.accessorytext_font_size = Float.parseFloat(category.getCategoryAppearance(context,"accessorytext-font-size"));
            }else{
                categoryAppearance.accessorytext_font_size = default_textsize;
            }

            if(category.hasCategoryAppearance(context,"accessorytext-align")){
                int accessorytext_align = Integer.parseInt(category.getCategoryAppearance(context,"accessorytext-align"));
                categoryAppearance.accessorytext_align = accessorytext_align;
                if(accessorytext_align == CategoryAppearance.TEXT_ALIGN_LEFT){
                    categoryAppearance.accessorytext_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }else if( accessorytext_align == CategoryAppearance.TEXT_ALIGN_CENTER){
                    categoryAppearance.accessorytext_gravity = Gravity.CENTER;
                }else if( accessorytext_align == CategoryAppearance.TEXT_ALIGN_RIGHT){
                    categoryAppearance.accessorytext_gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                }else{
                    categoryAppearance.accessorytext_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                }
            }else{
                categoryAppearance.accessorytext_gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            }

            if(category.hasCategoryAppearance(context,"background-repeat")){
                // Background repeat and the two corner radii are kept as parsed integers, not
                // scaled by density; when absent they keep the CategoryAppearance defaults (repeat
                // 1, radii 0).
                categoryAppearance.background_repeat = Integer.parseInt(category.getCategoryAppearance(context,"background-repeat"));
            }

            if(category.hasCategoryAppearance(context,"cell-corner-radius")){
                categoryAppearance.cell_corner_radius = Integer.parseInt(category.getCategoryAppearance(context,"cell-corner-radius"));
            }

            if(category.hasCategoryAppearance(context,"cell-elevation")){
                // Elevation is multiplied by the display density and truncated, e.g. "1.5" at
                // density 2.0 gives 3 and "4" at 2.75 gives 11.
                categoryAppearance.cell_elevation = (int)(Float.parseFloat(category.getCategoryAppearance(context,"cell-elevation")) * context.getResources().getDisplayMetrics().density);
            }

            if(category.hasCategoryAppearance(context,"image-corner-radius")){
                categoryAppearance.image_corner_radius = Integer.parseInt(category.getCategoryAppearance(context,"image-corner-radius"));
            }

            this.categoryAppearance = categoryAppearance;

        }

        /**
         * Builds the appearance on first use and returns the cached one; any exception from
         * parsing is wrapped in YLAppearanceException, and the field stays null after a failure.
         */
        public CategoryAppearance getCategoryAppearance(Context context){
            try {
                generateCategoryAppearance(context);
            }catch (Exception e){
                throw new YLAppearanceException(e);
            }
            return this.categoryAppearance;
        }

        /**
         * Resolved layout values for one entry. The builder always overwrites the colors, sizes,
         * styles, gravities and fractions. Margin, padding and border arrays (empty), border color
         * (transparent), the three alignments (-1), repeat, corner radii and elevation keep these
         * initial values when their key is absent.
         */
        public static class CategoryAppearance {

            /**
             * Codes compared against the parsed alignment integers.
             */
            public static int TEXT_ALIGN_LEFT = 0;
            public static int TEXT_ALIGN_CENTER = 1;
            public static int TEXT_ALIGN_RIGHT = 2;

            /**
             * Empty when the key is absent; otherwise holds what
             * YLStringUtil.cssPositionToAndroidPosition returned.
             */
            public int[] margin = new int[]{};
            public int[] padding = new int[]{};
            public int[] border_width = new int[]{};
            public int border_color = Color.TRANSPARENT;
            public int text_color = Color.TRANSPARENT;
            public float text_font_size = -1;
            public int text_align = -1;
            public int detailtext_color = Color.TRANSPARENT;
            public float detailtext_font_size = -1;
            public int detailtext_align = -1;
            public float primary_column_width_fraction = -1;
            public float width_fraction = -1;
            public int background_color = Color.TRANSPARENT;
            public float accessorytext_font_size = -1;
            public int accessorytext_align = -1;
            public int accessorytext_color = Color.TRANSPARENT;
            public int text_font_style = Typeface.NORMAL;
            public int detailtext_font_style = Typeface.NORMAL;
            public int cell_corner_radius = 0;
            public int cell_elevation = 0;
            public int image_corner_radius = 0;
            public int text_gravity = -1;
            public int detailtext_gravity = -1;
            public int accessorytext_gravity = -1;
            public int background_repeat = 1;


        }



        /**
         * View-type codes returned by getViewType.
         */
        public static final int IMAGE_TYPE_ELSE = 0;
        public static final int IMAGE_TYPE_IMAGE_ONLY = 1;
        public static final int IMAGE_TYPE_TEXT_ONLY = 2;
        public static final int IMAGE_TYPE_COUNTDOWN = 3;

        /**
         * Chooses a view type in fixed order: countdown wins outright, then image-only, then
         * text-only, else IMAGE_TYPE_ELSE. Requires categoryAppearance to have been built first,
         * since its primary column fraction is read directly.
         */
        public int getViewType() {
            //ImageURLの取得
            getContentImageUrl();

            //primary_column_width_fractionがある場合。
            final float primary_column_width_fraction = categoryAppearance.primary_column_width_fraction;

            //countdown
            if (isCountDown()) {
                return IMAGE_TYPE_COUNTDOWN;
            }else if ( ( hasImage() || hasVideo() ) && primary_column_width_fraction == 1 && ! hasText () && ! hasImageLink () && !isSearchBar() ) {
                // Image-only needs an image or video, a primary fraction of exactly 1, no text, no
                // image link and no search bar; e.g. an entry with just an image and no fraction
                // key returns IMAGE_TYPE_IMAGE_ONLY, but with fraction 0.5 it falls to
                // IMAGE_TYPE_ELSE.
                return IMAGE_TYPE_IMAGE_ONLY;
            } else if ( hasText () && ! hasImage() && ! hasVideo() && ! hasImageLink () && primary_column_width_fraction == 1 && !isSearchBar() ) {
                // Text-only is the mirror case: text with no image, video or image link, a
                // full-width primary column and not a search bar.
                return IMAGE_TYPE_TEXT_ONLY;
            }

            return IMAGE_TYPE_ELSE;
        }

        /**
         * True when the cached content image url is non-empty; the first call also fills that
         * cache.
         */
        public boolean hasImage () {
            String url = getContentImageUrl ();
            return url != null && ! url.isEmpty ();
        }

        public boolean hasVideo () {
            return video != null && video.get_src () != null && ! video.get_src ().isEmpty ();
        }

        /**
         * An image link counts only if findImageLink returns one with a non-empty href.
         */
        public boolean hasImageLink () {
            YLLink link = findImageLink ();
            return link != null && link._href != null && ! link._href.isEmpty ();
        }

        /**
         * Widens the common text check so that a non-empty published value alone also counts as
         * text.
         */
        @Override
        public boolean hasText () {
            return super.hasText () || ( published != null && ! published.isEmpty () );
        }

        public String published = "";
        public YLVideo video = new YLVideo ();
        /**
         * JSON keys with hyphens are mapped to these underscore field names.
         */
        @SerializedName ( "expiration-date" )
        public String expiration_date = "";
        @SerializedName ( "summary-used" )
        public String summary_used = "";
        /**
         * Nested entries of this same type; starts as an empty list.
         */
        public List<Entry> entry = new ArrayList<> ();

        //appearance
        public static class CarouselAppearance {
            /**
             * Carousel flags are plain integers as sent in the JSON. The initial values, such as 5
             * for the auto-scroll interval, remain when a key is absent, because Gson builds this
             * class through its no-arg constructor.
             */
            @SuppressWarnings("unused")
            public int loop = 0;
            @SuppressWarnings({"WeakerAccess", "unused"})
            public int paging = 0;
            @SerializedName("vertical-align")
            @SuppressWarnings({"WeakerAccess", "unused"})
            public int vertical_align = 0;

            @SerializedName("auto-scroll")
            @SuppressWarnings({"WeakerAccess", "unused"})
            public int auto_scroll = 0;

            @SerializedName("auto-scroll-time-interval")
            @SuppressWarnings({"WeakerAccess", "unused"})
            public int auto_scroll_time_interval = 5;

            @SuppressWarnings({"WeakerAccess"})
            public CarouselBackground background = null;


        }


        /**
         * Carousel background: a color string, a repeat flag and an optional image.
         */
        public static class CarouselBackground{
            public String color = "#00000000";
            public int repeat = 0;
            public YLContent image = null;

            /**
             * Parses the color on each call; the default "#00000000" has zero alpha and is fully
             * transparent, and a malformed string throws IllegalArgumentException.
             */
            public int getColor(){
                return Color.parseColor(color);

            }
        }


        @SuppressWarnings({"WeakerAccess", "unused"})
        public CarouselAppearance appearance = new CarouselAppearance();

        /**
         * Boxed so that null stays distinct from true and false; transient, so never read from or
         * written to JSON.
         */
        public transient Boolean isCarouselAutoScroll = null;


        /**
         * Transient carousel scroll position and offset held on the entry; both start at 0 and are
         * not serialized.
         */
        public transient int carouselScrollPosition = 0;
        public transient int carouselScrollOffset = 0;

        /**
         * Transient search text, empty by default, whereas placeholder below is read from the
         * JSON.
         */
        public transient String searchText = "";


        public String placeholder = "";

        /**
         * Exact, case-sensitive match of cell_type against "countdown".
         */
        public boolean isCountDown(){
            if(cell_type.equals("countdown")){
                return true;
            }else{
                return false;
            }
        }

        public boolean isSearchBar(){
            return cell_type.equals("searchbar");
        }


        /**
         * An entry is valid when it has something to show: text, an image link, an image or a
         * video; the hasImage call also primes the url cache.
         */
        public boolean isValid(){
            return hasText() || hasImageLink() || hasImage() || hasVideo();

        }



    }


}
