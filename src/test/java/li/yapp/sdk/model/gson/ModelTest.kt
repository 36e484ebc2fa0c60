/*
 * Checks the Gson model classes: content type and filter, an entry's image URL, margins scaled by
 * density, and the appearance categories of a bio feed. Config qualifiers fix the density so that
 * scaled values are exact: hdpi is 1.5 and xhdpi is 2. The appearance helper writes category JSON
 * whose scheme holds the key after "appearance?" and whose term holds the value. Bio models are
 * read with plain Gson.
 */
package li.yapp.sdk.model.gson

import android.view.Gravity
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import li.yapp.sdk.exception.YLAppearanceException
import li.yapp.sdk.model.gson.fragmented.YLBioJSON
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    /**
     * A getter, so the application is read at each use rather than once.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    private fun appearance(vararg pairs: Pair<String, String>) =
        pairs.joinToString(",") { """{"scheme":"https://h/c#!/appearance?${it.first}","term":"${it.second}"}""" }

    @Test fun contentTypeAndFilter() {
        val content = Gson().fromJson("""{"_type":"image/png","_filter":"none"}""", YLContent::class.java)
        assertTrue(content.isImage)
        assertEquals(YLContent.Filter.NONE, content.filterType)
        assertFalse(YLContent().isImage)
        // A filter name that is not known falls back to COLOR.
        assertEquals(YLContent.Filter.COLOR, YLContent().apply { _filter = "xyz" }.filterType)
    }

    @Test fun entryImageUrlIsResolvedOnce() {
        val entry = Gson().fromJson("""{"content":{"_type":"image/jpeg","_src":"u"}}""", YLEntry::class.java)
        assertEquals("u", entry.contentImageUrl)
        entry.content._src = "v"
        // The URL is worked out once and kept, so changing _src afterwards does not change it.
        assertEquals("u", entry.contentImageUrl)
        // Content that is not an image gives an empty URL.
        assertEquals("", YLEntry().apply { content._type = "text/html" }.contentImageUrl)
    }

    @Config(qualifiers = "hdpi")
    @Test fun marginScalesPositiveSidesByDensity() {
        val margin = YLMargin().apply { top = 3; left = 0; bottom = -2; right = 10 }.withDensity(context)
        // At 1.5x, 3 becomes 4 (4.5 cut down) and 10 becomes 15, while 0 and the negative -2 stay
        // as they are.
        assertEquals(listOf(4, 0, -2, 15), listOf(margin.top, margin.left, margin.bottom, margin.right))
    }

    @Config(qualifiers = "xhdpi")
    @Test fun bioFeedAppearanceViewTypeAndCarousel() {
        val json = """{"feed":{"updated":"2021-01-01","entry":[
            {"cell_type":"normal","content":{"_type":"image/png","_src":"u"},"category":[${appearance("text-align" to "1", "cell-elevation" to "2.5")}]},
            {"cell_type":"normal","published":"x"},
            {"cell_type":"countdown","title":"t"}]}}"""
        val bio = Gson().fromJson(json, YLBioJSON::class.java)
        // The signature is the feed's updated value.
        assertEquals("2021-01-01", bio.signature())
        // Appearance categories are generated here, before any entry is asked for its appearance.
        bio.feed.generateEntryCategoryAppearance(context)
        val (image, text, countdown) = bio.feed.entry
        // text-align "1" maps to center gravity.
        assertEquals(Gravity.CENTER, image.getCategoryAppearance(context).text_gravity)
        // An elevation of 2.5 at density 2 gives 5.
        assertEquals(5, image.getCategoryAppearance(context).cell_elevation)
        assertEquals(YLBioJSON.Entry.IMAGE_TYPE_IMAGE_ONLY, image.viewType)
        assertEquals(YLBioJSON.Entry.IMAGE_TYPE_TEXT_ONLY, text.viewType)
        assertEquals(YLBioJSON.Entry.IMAGE_TYPE_COUNTDOWN, countdown.viewType)
        assertTrue(text.isValid)
        // No auto-scroll interval is given, so it comes out as 5.
        assertEquals(5, image.appearance.auto_scroll_time_interval)
        assertEquals(0, YLBioJSON.Entry.CarouselBackground().getColor())
    }

    @Test(expected = YLAppearanceException::class)
    fun bioAppearanceWithBadColourFails() {
        // A border color term that cannot be read as a color makes reading the appearance throw
        // YLAppearanceException.
        Gson().fromJson("""{"category":[${appearance("border-color" to "zz")}]}""", YLBioJSON.Entry::class.java)
            .getCategoryAppearance(context)
    }
}
