package ebook.ui

import android.view.View
import li.yapp.sdk.features.ebook.presentation.view.YLPdfReaderActivity

/**
 * kind 0 reloads the PDF, any other kind closes the reader.
 */
class PdfReaderClickListener(
    private val activity: YLPdfReaderActivity,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Retries with the activity's current apiUrl. The activity stays open.
        when (kind) {
            0 -> activity.viewModel.loadData(activity.apiUrl)
            else -> activity.finish()
        }
    }
}
