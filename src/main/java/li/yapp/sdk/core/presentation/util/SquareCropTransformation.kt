/*
 * Coil transformation that crops an image to its centre square. Its side is the shorter edge.
 */
package li.yapp.sdk.core.presentation.util

import android.graphics.Bitmap
import coil.bitmap.BitmapPool
import coil.size.Size
import coil.transform.Transformation
import kotlin.math.min

// Crops the centre square of an image.
class SquareCropTransformation : Transformation {

    /**
     * All instances share one key, so Coil's cache treats them as the same transformation.
     */
    override fun key(): String = SquareCropTransformation::class.java.name

    override suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap {
        val side = min(input.width, input.height)
        // Example: a 400x300 image gives side 300, with offsets x 50 and y 0.
        return Bitmap.createBitmap(input, (input.width - side) / 2, (input.height - side) / 2, side, side)
    }
}
