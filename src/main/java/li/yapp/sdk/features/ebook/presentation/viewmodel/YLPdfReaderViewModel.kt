/*
 * Loads a PDF book and draws its pages for YLPdfReaderActivity. loadData fetches the book's data
 * through the use case, downloads the PDF off the main thread into the cache and opens a
 * PdfRenderer on it. Only then does it publish title and pageCount. renderPage reads from that
 * renderer, so callers must wait for pageCount. The renderer is replaced on each successful load
 * and closed when the view model is cleared.
 */
package li.yapp.sdk.features.ebook.presentation.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import li.yapp.sdk.core.domain.util.DataResult
import li.yapp.sdk.features.ebook.domain.entity.YLPdfData
import li.yapp.sdk.features.ebook.domain.usecase.YLPdfReaderUseCase
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A PDF book: loads its sku document, downloads the PDF (with the document's query parameters) and
 * opens it; pageCount tells how many pages renderPage can draw.
 */
class YLPdfReaderViewModel(
    application: Application,
    private val useCase: YLPdfReaderUseCase,
    private val client: OkHttpClient
) : AndroidViewModel(application) {

    val title = MutableLiveData<String>()
    val pageCount = MutableLiveData<Int>()
    val error = MutableLiveData<Throwable?>()
    /**
     * Null until the first successful load; renderPage requires it.
     */
    private var renderer: PdfRenderer? = null

    fun loadData(apiUrl: String) {
        // Clears any earlier error so that a retry hides the error view.
        error.value = null
        viewModelScope.launch {
            // A use-case failure and a download or open failure both end up in error.
            when (val result = useCase.requestBookPages(apiUrl)) {
                is DataResult.Success -> runCatching { withContext(Dispatchers.IO) { open(download(result.data)) } }
                    .onSuccess {
                        // The previous renderer, if any, is closed before it is replaced.
                        renderer?.close()
                        renderer = it
                        title.value = result.data.feedTitle
                        // Set after the renderer, so observers that draw pages on this change find
                        // the renderer open.
                        pageCount.value = it.pageCount
                    }
                    .onFailure { error.value = it }
                is DataResult.Failure -> error.value = result.throwable
            }
        }
    }

    private fun download(pdf: YLPdfData): File {
        // Appends each key/value entry to src: src "a.pdf" with ("k", "v") becomes "a.pdf?k=v".
        val url = pdf.queryParameters
            .fold(Uri.parse(pdf.src).buildUpon()) { builder, (key, value) -> builder.appendQueryParameter(key, value) }
            .build().toString()
        // Every load uses the same cache file and overwrites it.
        val file = File(getApplication<Application>().cacheDir, "book.pdf")
        // This call blocks, and loadData runs it on Dispatchers.IO. A response outside 2xx throws,
        // which loadData turns into error.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            file.outputStream().use { response.body!!.byteStream().copyTo(it) }
        }
        return file
    }

    private fun open(file: File) = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))

    // The page drawn at the given width.
    fun renderPage(index: Int, width: Int): Bitmap = renderer!!.openPage(index).use { page ->
        Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888).also {
            // A new bitmap is transparent, so it is painted white first. The height uses integer
            // division: width 1080 on a 612x792 page gives 1080*792/612 = 1397 px.
            it.eraseColor(Color.WHITE)
            // The page is opened and closed inside use, since PdfRenderer allows only one open
            // page at a time.
            page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        }
    }

    override fun onCleared() {
        // Closes the renderer together with the view model.
        renderer?.close()
    }
}
