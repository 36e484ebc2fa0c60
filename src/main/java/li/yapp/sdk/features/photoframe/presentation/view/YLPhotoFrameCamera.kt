// Stands in for the device camera (its preview size, focus and pictures): a working camera is
// the device's, so this one answers at once with a picture of the preview size.
package li.yapp.sdk.features.photoframe.presentation.view

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size

class YLPhotoFrameCamera {

    val previewSize = Size(1280, 720)

    var isFocusLocked = false
        private set

    fun open(onOpened: () -> Unit) {
        onOpened()
    }

    // Focus is held from the shutter until the picture has been handed over.
    fun takePicture(onTaken: (Bitmap) -> Unit) {
        isFocusLocked = true
        onTaken(Bitmap.createBitmap(previewSize.width, previewSize.height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) })
    }

    fun unlockFocus() {
        isFocusLocked = false
    }
}
