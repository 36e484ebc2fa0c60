/*
 * Shows a PDF book as a pager of page bitmaps drawn by YLPdfReaderViewModel. The activity asks the
 * view model to load the book from EXTRA_API_URL once. It then copies the view model's pageCount
 * into a local field, which both the adapter size and the "current/total" label read. Each bound
 * page is rendered on the spot at the screen width, so binding may only happen after the PDF is
 * open, and pageCount being set guarantees that.
 */
package li.yapp.sdk.features.ebook.presentation.view

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import dagger.hilt.android.AndroidEntryPoint
import ebook.ui.PdfReaderClickListener
import javax.inject.Inject
import li.yapp.sdk.databinding.ActivityBookReaderBinding
import li.yapp.sdk.features.ebook.data.repository.YLBookReaderRepository
import li.yapp.sdk.features.ebook.domain.usecase.YLPdfReaderUseCase
import li.yapp.sdk.features.ebook.presentation.viewmodel.YLPdfReaderViewModel
import okhttp3.OkHttpClient

/**
 * Reads a PDF book, one page at a time, from the sku document at EXTRA_API_URL.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class YLPdfReaderActivity : Hilt_YLPdfReaderActivity() {

    @Inject
    lateinit var repository: YLBookReaderRepository

    @Inject
    lateinit var client: OkHttpClient

    /**
     * The factory ignores modelClass and always builds YLPdfReaderViewModel from the injected
     * repository and client, so it must not run before Hilt injects them in super.onCreate.
     */
    val viewModel by viewModels<YLPdfReaderViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T =
                YLPdfReaderViewModel(application, YLPdfReaderUseCase(repository), client) as T
        }
    }

    /**
     * Read on each access; a missing extra throws NullPointerException.
     */
    val apiUrl: String
        get() = intent.getStringExtra(EXTRA_API_URL)!!

    private lateinit var binding: ActivityBookReaderBinding
    /**
     * Stays zero until the view model reports a count, so the adapter shows no pages and
     * renderPage is not called before the PDF is open.
     */
    private var pageCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBookReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.close.setOnClickListener(PdfReaderClickListener(this, 1))
        binding.retry.setOnClickListener(PdfReaderClickListener(this, 0))
        binding.viewPager.adapter = PageAdapter()
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The position counts from 0, so the first of 12 pages reads "1/12".
                binding.pageLabel.text = String.format("%d/%d", position + 1, pageCount)
            }
        })
        viewModel.title.observe(this) { binding.title.text = it }
        // The count is stored before notifying, because the adapter's size reads this field.
        viewModel.pageCount.observe(this) {
            pageCount = it
            binding.viewPager.adapter?.notifyDataSetChanged()
            // Relabels the item already shown, since a changed count does not fire onPageSelected.
            binding.pageLabel.text = String.format("%d/%d", binding.viewPager.currentItem + 1, it)
        }
        viewModel.error.observe(this) { binding.error.visibility = if (it != null) View.VISIBLE else View.GONE }
        // A retained view model that already has a count is not asked to load again.
        if (viewModel.pageCount.value == null) viewModel.loadData(apiUrl)
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = pageCount

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                // Full-size items, as ViewPager2 requires.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }) {}

        /**
         * Draws the page synchronously at the display width, with the height following the page's
         * proportions.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageBitmap(viewModel.renderPage(position, resources.displayMetrics.widthPixels))
        }
    }

    companion object {
        const val EXTRA_API_URL = "apiUrl"
    }
}
