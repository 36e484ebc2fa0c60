/*
 * Holds a favorites feed payload: a Feed of Entry items, each carrying Toolbar items, plus
 * category appearance values turned into Android colors, font sizes and pixel sizes. Feed and
 * Entry each build their parsed category on the first getParsedCategory call and keep it in a
 * transient field, so appearance strings are parsed once per object and the cache stays out of the
 * serialized data. Both parsed category classes run the base parse first, then replace single
 * values only when the category has that appearance key.
 */
package li.yapp.sdk.features.favorite.data.api

import android.content.Context
import android.graphics.Color
import androidx.annotation.Keep
import li.yapp.sdk.model.gson.YLAppearance
import li.yapp.sdk.model.gson.YLBaseParsedCategory
import li.yapp.sdk.model.gson.YLCategoryList
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLContent
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.util.YLStringUtil

@Keep
class YLFavoriteJSON: YLCommonJSON() {

    var feed: Feed = Feed()

    /**
     * The signature comes only from the feed's updated value, so two payloads with the same
     * updated value give the same signature even when their entries differ.
     */
    override fun signature(): String {
        return feed.updated.toString()
    }

    @Keep
    class Feed : YLFeed<Entry>() {
        @Transient
        var parsedCategory: ParsedFeedCategory? = null

        // Parses the category appearance once and caches the result
        fun getParsedCategory(context: Context): ParsedFeedCategory {
            // The context is used only on the first call; later calls return the cached object
            // even if a different context is passed.
            return parsedCategory ?: ParsedFeedCategory().apply { parse(context, category) }
                .also { parsedCategory = it }
        }
    }

    @Keep
    class Entry : YLEntry() {
        @Transient
        var parsedCategory: ParsedEntryCategory? = null

        // Parses the category appearance once and caches the result
        fun getParsedCategory(context: Context): ParsedEntryCategory {
            return parsedCategory ?: ParsedEntryCategory().apply { parse(context, category) }
                .also { parsedCategory = it }
        }

        /**
         * The setter is private and nothing here assigns it, so it keeps 0 unless Entry's own code
         * or reflection-based deserialization sets it.
         */
        var viewType: Int = VIEWTYPE_NONE
            private set

        var toolbar: List<Toolbar> = ArrayList()


        companion object {
            const val VIEWTYPE_NONE = 0
        }
    }

    /**
     * Every property has a default, so a Toolbar can be created with no arguments.
     */
    @Keep
    data class Toolbar(
        val appearance: YLAppearance = YLAppearance(),
        val content: YLContent = YLContent(),
        val title: String = "",
        val link: List<YLLink> = ArrayList()
    )

    class ParsedEntryCategory : YLBaseParsedCategory() {

        var titleFontSize: Float = 0f

        var detailTextFontSize: Float = 0f

        var borderColor: Int = 0

        var borderWidth: Int = 0

        var cornerRadius: Int = 0

        var padding: IntArray = intArrayOf(0, 0, 0, 0)

        /**
         * The base parse runs first so the values set below override it. A missing key keeps the
         * field's default. A key that is present but returns null throws IllegalStateException. A
         * non-numeric string makes toFloat or toInt throw NumberFormatException, and an
         * unparseable color makes Color.parseColor throw IllegalArgumentException.
         */
        override fun parse(context: Context, categories: YLCategoryList) {
            super.parse(context, categories)

            // The detail text color becomes the base class's default text color, not a separate
            // field.
            if (categories.hasCategoryAppearance(context, "detailtext-color")) {
                setDefaultTextColor(Color.parseColor(categories.getCategoryAppearance(context, "detailtext-color")))
            }

            if (categories.hasCategoryAppearance(context, "border-color")) {
                borderColor = Color.parseColor(categories.getCategoryAppearance(context, "border-color"))
            }

            // With no key, the size falls back to the base default font size rather than the 0f
            // initial value.
            titleFontSize = if (categories.hasCategoryAppearance(context, "title-font-size")) {
                categories.getCategoryAppearance(context, "title-font-size")?.toFloat() ?: throw IllegalStateException()
            } else {
                getDefaultFontSize()
            }

            detailTextFontSize = if (categories.hasCategoryAppearance(context, "detailtext-font-size")) {
                categories.getCategoryAppearance(context, "detailtext-font-size")?.toFloat() ?: throw IllegalStateException()
            } else {
                getDefaultFontSize()
            }

            // Padding is a CSS-style position string scaled by screen density; with no key it
            // stays four zeros.
            if (categories.hasCategoryAppearance(context, "padding")) padding = YLStringUtil.cssPositionToAndroidPosition(categories.getCategoryAppearance(context, "padding"), getDensity())

            // Unlike padding, border width and corner radius are stored as raw integers with no
            // density scaling.
            if (categories.hasCategoryAppearance(context, "border-width")) borderWidth = categories.getCategoryAppearance(context, "border-width")?.toInt() ?: throw IllegalStateException()
            if (categories.hasCategoryAppearance(context, "corner-radius")) cornerRadius = categories.getCategoryAppearance(context, "corner-radius")?.toInt() ?: throw IllegalStateException()
        }
    }

    /**
     * Parses the same keys as the entry version except the detail text keys, and adds title-color.
     */
    class ParsedFeedCategory : YLBaseParsedCategory() {

        var titleFontSize: Float = 0f

        var borderColor: Int = 0

        var borderWidth: Int = 0

        var cornerRadius: Int = 0

        var padding: IntArray = intArrayOf(0, 0, 0, 0)

        override fun parse(context: Context, categories: YLCategoryList) {
            super.parse(context, categories)

            titleFontSize = if (categories.hasCategoryAppearance(context, "title-font-size")) {
                categories.getCategoryAppearance(context, "title-font-size")?.toFloat() ?: throw IllegalStateException()
            } else {
                getDefaultFontSize()
            }

            if (categories.hasCategoryAppearance(context, "padding")) padding = YLStringUtil.cssPositionToAndroidPosition(categories.getCategoryAppearance(context, "padding"), getDensity())

            if (categories.hasCategoryAppearance(context, "border-color")) {
                borderColor = Color.parseColor(categories.getCategoryAppearance(context, "border-color"))
            }

            if (categories.hasCategoryAppearance(context, "border-width")) borderWidth = categories.getCategoryAppearance(context, "border-width")?.toInt() ?: throw IllegalStateException()

            if (categories.hasCategoryAppearance(context, "corner-radius")) cornerRadius = categories.getCategoryAppearance(context, "corner-radius")?.toInt() ?: throw IllegalStateException()

            // Applied after the base parse, so a title-color key replaces whatever title color the
            // base set.
            if (categories.hasCategoryAppearance(context, "title-color")) {
                setTitleColor(Color.parseColor(categories.getCategoryAppearance(context, "title-color")))
            }
        }

    }

}
