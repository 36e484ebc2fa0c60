/*
 * Tests the data layer of the photo, video, scroll menu and favorite features without network or
 * views. Repositories get a YLService that parses the given JSON string with Gson, and mappers get
 * the Robolectric application as context. The xhdpi qualifier makes one dp two pixels, which the
 * expected heights and paddings rely on.
 */
package li.yapp.sdk.features

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import li.yapp.sdk.features.ebook.data.api.YLBookJSON
import li.yapp.sdk.features.favorite.data.api.YLFavoriteJSON
import li.yapp.sdk.features.photo.data.YLPhotoRemoteDataSource
import li.yapp.sdk.features.photo.data.YLPhotoRepository
import li.yapp.sdk.features.photo.data.api.YLPhotoJSON
import li.yapp.sdk.features.scrollmenu.data.api.YLScrollMenuJSON
import li.yapp.sdk.features.scrollmenu.data.api.mapper.ScrollMenuDataMapper
import li.yapp.sdk.features.scrollmenu.domain.entity.ScrollMenuData
import li.yapp.sdk.features.video.data.YLVideoRemoteDataSource
import li.yapp.sdk.features.video.data.YLVideoRepository
import li.yapp.sdk.features.video.data.api.YLVideoJSON
import li.yapp.sdk.features.video.domain.entry.YLVideoData
import li.yapp.sdk.model.api.YLService
import li.yapp.sdk.model.gson.YLCategoryList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class FeatureDataTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    private val gson = Gson()

    // The backend as Retrofit would hand it over: each call parses the given document.
    private fun service(document: String) = object : YLService {
        // Ids and URLs are ignored; each call returns the same document.
        override suspend fun requestPhotoContents(id: String) = gson.fromJson(document, YLPhotoJSON::class.java)
        override suspend fun requestPhotoDetailContents(id: String, detailId: String) = gson.fromJson(document, YLPhotoJSON::class.java)
        override suspend fun requestVideoList(url: String) = gson.fromJson(document, YLVideoJSON::class.java)
        override suspend fun requestBookSkuJSON(url: String) = gson.fromJson(document, YLBookJSON::class.java)
    }

    @Test fun photoDetailSquareStyle() = runBlocking {
        // %s is filled with the style term: "2" is read as square and "3" as not.
        val feed = """{"feed":{"id":"p1","title":"Album","category":[{"scheme":"a/style/","term":"%s"}],
            "entry":[{"id":"1","title":"A","content":{"_src":"u1"},"link":[{"_href":"l1"}]}]}}"""
        val square = YLPhotoRepository(YLPhotoRemoteDataSource(service(feed.format("2")))).requestDetailPhotoInfo("abc", "42")
        assertTrue(square.isSquare)
        assertEquals("l1", square.cells[0].link._href)
        val repository = YLPhotoRepository(YLPhotoRemoteDataSource(service(feed.format("3"))))
        assertFalse(repository.requestDetailPhotoInfo("abc", "42").isSquare)
        // A category list with no style entry is not square.
        assertFalse(repository.isSquareStyle(YLCategoryList()))
        // An extra category with scheme "/" is put before the style entry, and the feed must still
        // be read as square.
        val unnamed = feed.format("2").replace("\"category\":[", "\"category\":[{\"scheme\":\"/\",\"term\":\"1\"},")
        assertTrue(YLPhotoRepository(YLPhotoRemoteDataSource(service(unnamed))).requestDetailPhotoInfo("abc", "42").isSquare)
    }

    @Test fun videoStyleAndHeader() = runBlocking {
        // Style term 1 maps to LIST, and the header_type category maps to VIDEO_COUNTS and makes
        // the header visible.
        val feed = """{"feed":{"updated":"u1","category":[{"scheme":"http://h/video/style/","term":"1"},{"scheme":"http://h/x/header_type/","term":"video_counts"}],
            "entry":[{"id":"v1","title":"T","link":[{"_href":"https://y/1","_type":"text/html"}],"content":{"_src":"https://i/1.jpg","_type":"image/jpeg"}},
                     {"id":"v2","title":"U","link":[{"_href":" "}],"content":{"_src":"","_type":""}}]}}"""
        val data = YLVideoRepository(YLVideoRemoteDataSource(service(feed))).requestList("https://h/video")
        assertEquals(YLVideoData.Style.LIST, data.style)
        assertEquals(YLVideoData.HeaderType.VIDEO_COUNTS, data.tabType)
        assertTrue(data.headerVisibility)
        assertEquals(Uri.parse("https://y/1"), data.contents[0].linkUri)
        // The link of the second entry is only a space, which gives Uri.EMPTY instead of a blank
        // Uri.
        assertEquals(Uri.EMPTY, data.contents[1].linkUri)
        // The signature of a video feed is its updated value.
        assertEquals("u1", gson.fromJson(feed, YLVideoJSON::class.java).signature())
    }

    @Test fun scrollMenuMapping() {
        val json = gson.fromJson("""{"feed":{"id":"m","updated":"u2","category":[
            {"scheme":"https://h/c#!/scrollmenu?height","term":"44"},{"scheme":"https://h/c#!/appearance?padding","term":"1 2"},
            {"scheme":"https://h/c#!/scrollmenu?swipeable","term":"0"}],
            "entry":[{"id":"e","title":"E","content":{"_src":"i"},"category":[{"scheme":"https://h/c#!/appearance?title-color","term":"#FF0000"}]}]}}""",
            YLScrollMenuJSON::class.java)
        val data = ScrollMenuDataMapper(context).mapToEntity(json)
        // The height of 44 dp is 88 px at xhdpi.
        assertEquals(88, data.settings.menu.height)
        // The padding "1 2" means 1 top and bottom and 2 left and right; doubled this gives
        // Rect(4, 2, 4, 2) as left, top, right, bottom.
        assertEquals(android.graphics.Rect(4, 2, 4, 2), data.settings.menu.padding)
        // swipeable "0" disables swiping.
        assertFalse(data.settings.enableSwipe)
        // Without an indicator category, the position is Back.
        assertEquals(ScrollMenuData.Settings.IndicatorSetting.Position.Back, data.settings.indicator.position)
        // #FF0000 becomes opaque ARGB 0xFFFF0000, and the selected tab, with no color given, stays
        // 0.
        assertEquals(0xFFFF0000.toInt(), data.items[0].colors.normalTab.titleColor)
        assertEquals(0, data.items[0].colors.selectedTab.titleColor)
        assertEquals("u2", json.signature())
    }

    @Test fun favoriteParsedCategories() {
        val json = gson.fromJson("""{"feed":{"updated":"u3","category":[{"scheme":"https://h/c#!/appearance?title-color","term":"#00FF00"}],
            "entry":[{"category":[{"scheme":"https://h/c#!/appearance?border-width","term":"2"},{"scheme":"https://h/c#!/appearance?corner-radius","term":"8"},
            {"scheme":"https://h/c#!/appearance?padding","term":"1 2 3 4"}]}]}}""", YLFavoriteJSON::class.java)
        val entry = json.feed.entry[0].getParsedCategory(context)
        // Border width and corner radius come back as served, without the density factor.
        assertEquals(2, entry.borderWidth)
        assertEquals(8, entry.cornerRadius)
        // The padding "1 2 3 4" is top, right, bottom, left; doubled and put in left, top, right,
        // bottom order this gives 8, 2, 4, 6.
        assertEquals(listOf(8, 2, 4, 6), entry.padding.toList())
        // Without a font size category, the title uses the default size.
        assertEquals(entry.getDefaultFontSize(), entry.titleFontSize)
        // The feed has its own parsed category, read from the feed-level list.
        assertEquals(0xFF00FF00.toInt(), json.feed.getParsedCategory(context).titleColor)
        assertEquals("u3", json.signature())
    }
}
