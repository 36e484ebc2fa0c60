/*
 * Checks the appearance mappers that turn flat string maps into appearance values, with
 * Robolectric so that Color and Uri behave as on a device. The mappers are built once per test
 * instance, and each larger mapper is made from the smaller ones. So the button and block checks
 * also run the background, border and text mapping inside them. Keys are looked up under a prefix
 * joined with dots, such as "linkButton.border.width.left". The assertions fix the default each
 * mapper gives for a key that is absent.
 */
package li.yapp.sdk.features.atom.data.api.mapper

import android.graphics.Color
import android.net.Uri
import li.yapp.sdk.core.domain.util.Dp
import li.yapp.sdk.core.domain.util.Ratio
import li.yapp.sdk.core.domain.util.SizeDp
import li.yapp.sdk.features.atom.domain.entity.action.Action
import li.yapp.sdk.features.atom.domain.entity.appearance.Image
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AtomMapperTest {
    private val background = BackgroundAppearanceMapper()
    private val border = BorderAppearanceMapper()
    private val text = TextAppearanceMapper()
    /**
     * The button mapper needs the three simple mappers and the block mapper also needs the button
     * mapper, so these fields must stay in this order.
     */
    private val button = ButtonAppearanceMapper(background, border, text)
    private val block = BlockAppearanceMapper(background, border, text, button)

    @Test fun backgroundAndBorder() {
        val bg = background.mapToBackground(mapOf("backgroundColor" to "#FF0000"))
        assertEquals(0xFFFF0000.toInt(), bg.color)
        // With no image key the image URL is Uri.EMPTY, compared as a string.
        assertEquals(Uri.EMPTY.toString(), bg.imageUrl.toString())
        val b = border.mapToBorder(mapOf("linkButton.border.width.left" to "2"), "linkButton")
        assertEquals(Dp(2f), b.width.left)
        // Only a width was given, so the border color falls back to transparent.
        assertEquals(Color.TRANSPARENT, b.color)
    }

    @Test fun imageAspectRatioAndTrim() {
        val mapper = ImageAppearanceMapper()
        assertEquals(Ratio(16f, 9f), mapper.mapToImage(mapOf("img.aspectRatio" to "16:9"), "img").aspectRatio)
        val auto = mapper.mapToImage(mapOf("img.aspectRatio" to "auto", "img.trim.type" to "circumscribed"), "img")
        assertEquals(Ratio.AUTO, auto.aspectRatio)
        assertEquals(Image.TrimType.Circumscribed, auto.trimType)
        // An empty map gives a 1:1 ratio, while the word "auto" gives Ratio.AUTO rather than a
        // number.
        assertEquals(Ratio(1f, 1f), mapper.mapToImage(emptyMap(), "img").aspectRatio)
    }

    /**
     * A ratio with no colon has no second part to read, and the mapper is pinned to throw
     * IndexOutOfBoundsException for it.
     */
    @Test(expected = IndexOutOfBoundsException::class)
    fun imageAspectRatioWithoutColonFails() {
        ImageAppearanceMapper().mapToImage(mapOf("img.aspectRatio" to "16"), "img")
    }

    @Test fun buttonIsOneLineWithItsFlags() {
        val b = button.mapToButton(mapOf("linkButton.radius" to "8", "linkButton.text.hidden" to "true"), "linkButton")
        assertEquals(Dp(8f), b.radius)
        assertTrue(b.isTextHidden)
        // The text is held to one line even though no maxLines key was given.
        assertEquals(1, b.text.maxLines)
    }

    @Test fun blocksFromEmptyAndPrefixedMaps() {
        // Grid keys take no prefix: "gap.y" of "4" gives a gap of 0 dp across and 4 dp down, with
        // one column and a white background by default.
        val grid = block.mapToGridBlockAppearance(mapOf("gap.y" to "4"))
        assertEquals(1, grid.colLength)
        assertEquals(SizeDp(Dp(0f), Dp(4f)), grid.gap)
        assertEquals(Color.WHITE, grid.background.color)
        // The horizontal scroll block reads its item width from the second map as a fraction, here
        // 0.5.
        assertEquals(0.5f, block.mapToHorizontalScrollAppearance(emptyMap(), mapOf("width" to "0.5")).itemWidth)
        val titled = block.mapToTitleButtonBlockAppearance(emptyMap(), mapOf("linkButton.radius" to "3"))
        assertEquals(Dp(3f), titled.linkButton.radius)
    }

    @Test fun action() {
        // An action given only a URL gets an empty string as its second value.
        assertEquals(Action(Uri.parse("https://x"), ""), ActionMapper().mapToAction(mapOf("item.action.url" to "https://x"), "item"))
    }
}
