// Stands in for Android's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), whose native
// PDF engine does not run under Robolectric: it counts the document's pages ("/Type /Page" objects)
// and draws every page as a blank white page of the document's first MediaBox size (in points).
// robolectric.properties installs it for every run of the app under Robolectric.
package pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer
    private var input: ParcelFileDescriptor? = null
    private var pageCount = 0
    var width = 612
    var height = 792

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        pageCount = Regex("/Type\\s*/Page(?![a-zA-Z])").findAll(text).count()
        Regex("/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").find(text)?.groupValues?.let {
            width = (it[3].toFloat() - it[1].toFloat()).toInt()
            height = (it[4].toFloat() - it[2].toFloat()).toInt()
        }
    }

    @Implementation
    protected fun getPageCount() = pageCount

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, ClassParameter.from(PdfRenderer::class.java, real), ClassParameter.from(Int::class.javaPrimitiveType, index)
    )

    // Closes the document's file, as the real renderer does.
    @Implementation
    protected fun close() {
        input?.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private var width = 0
    private var height = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        val document = Shadow.extract<ShadowPdfRenderer>(renderer)
        width = document.width
        height = document.height
    }

    @Implementation
    protected fun getWidth() = width

    @Implementation
    protected fun getHeight() = height

    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        destination.eraseColor(Color.WHITE)
    }

    @Implementation
    protected fun close() = Unit
}
