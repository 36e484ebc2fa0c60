/*
 * Shows a book's page images in a pager and keeps the shown page in step with
 * YLBookReaderViewModel, which loads the pages and owns the current position. A swipe writes
 * currentPagePosition. The view model maps that position to a label and a pager item, and this
 * activity applies both. Loading pages or tapping a page shows the header and footer and restarts
 * a countdown made of two delayed runnables.
 */
package li.yapp.sdk.features.ebook.presentation.view

import android.content.Intent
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
import ebook.ui.BookReaderClickListener
import ebook.ui.BookReaderRunnable
import javax.inject.Inject
import li.yapp.sdk.databinding.ActivityBookReaderBinding
import li.yapp.sdk.features.ebook.data.repository.YLBookReaderRepository
import li.yapp.sdk.features.ebook.domain.entity.YLBookData
import li.yapp.sdk.features.ebook.presentation.viewmodel.PagePosition
import li.yapp.sdk.features.ebook.presentation.viewmodel.PagerPosition
import li.yapp.sdk.features.ebook.presentation.viewmodel.YLBookReaderViewModel
import li.yapp.sdk.support.YLGlideSupport

/**
 * Reads the book of the "entry" extra page by page. A tap on a page shows the header (title, close)
 * and footer (page label) for a while; a book that is a PDF opens in YLPdfReaderActivity instead.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class YLBookReaderActivity : Hilt_YLBookReaderActivity() {

    /**
     * Hilt injects this during super.onCreate, so the view model factory below may only run after
     * that call.
     */
    @Inject
    lateinit var repository: YLBookReaderRepository

    /**
     * The factory ignores modelClass and always builds YLBookReaderViewModel. It runs on the first
     * access of viewModel, which happens inside onCreate once repository has been injected.
     */
    val viewModel by viewModels<YLBookReaderViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T = YLBookReaderViewModel(repository) as T
        }
    }

    lateinit var binding: ActivityBookReaderBinding
    /**
     * Parses the launching intent once, on the first access of value.
     */
    val bookDataLazy = lazy { YLBookData.from(intent) }
    /**
     * These are kept as fields so that showChrome can remove the same instances it posted earlier;
     * new instances would not cancel the pending ones.
     */
    private val hideHeader = BookReaderRunnable(this, 0)
    private val hideFooter = BookReaderRunnable(this, 1)
    private val pages = PageAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBookReaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val bookData = bookDataLazy.value
        binding.title.text = bookData.title
        binding.close.setOnClickListener(BookReaderClickListener(this, 0))
        binding.retry.setOnClickListener(BookReaderClickListener(this, 1))
        binding.viewPager.adapter = pages
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // LiveData emits even equal values, so the check keeps a position the view model
                // already holds, such as one it moved the pager to, from being written again.
                if (viewModel.currentPagePosition.value?.value != position) viewModel.currentPagePosition.value = PagePosition(position)
            }
        })
        // Each new list replaces the adapter's data wholesale before the header and footer are
        // shown.
        viewModel.pages.observe(this) {
            pages.urls = it
            pages.notifyDataSetChanged()
            binding.root.post(BookReaderRunnable(this, 2))
            showChrome()
        }
        // pageLabel is LiveData<Any>, so the cast throws if the mapped value is not a String.
        viewModel.pageLabel.observe(this) { binding.pageLabel.text = it as String }
        // Jumps without animation to the item the view model mapped currentPagePosition to.
        viewModel.pagerPosition.observe(this) { binding.viewPager.setCurrentItem((it as PagerPosition).value, false) }
        viewModel.error.observe(this) { binding.error.visibility = if (it != null) View.VISIBLE else View.GONE }
        // Any emission, whatever its value, opens the PDF reader with the book's url and closes
        // this screen.
        viewModel.isPdf.observe(this) {
            startActivity(Intent(this, YLPdfReaderActivity::class.java).putExtra(YLPdfReaderActivity.EXTRA_API_URL, bookData.url))
            finish()
        }
        // A retained view model that already has pages, for example after a configuration change,
        // is not reloaded. After a failed load pages stays null, so recreating the activity loads
        // again.
        if (viewModel.pages.value == null) viewModel.loadData(this, bookData)
    }

    // Shows the header and footer, and hides them again after a while.
    private fun showChrome() {
        binding.header.visibility = View.VISIBLE
        binding.footer.visibility = View.VISIBLE
        // Removing before posting restarts the 3000 ms countdown on each call instead of stacking
        // timers.
        binding.root.removeCallbacks(hideHeader)
        binding.root.removeCallbacks(hideFooter)
        binding.root.postDelayed(hideHeader, CHROME_DURATION)
        binding.root.postDelayed(hideFooter, CHROME_DURATION)
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var urls: List<String> = emptyList()

        override fun getItemCount() = urls.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                // Each page fills the pager, because ViewPager2 requires full-size item views.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // A tap on any page shows the header and footer again.
                setOnClickListener { showChrome() }
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Loads the page image from its url, scaled to fit inside the view.
            YLGlideSupport.with(this@YLBookReaderActivity).fitCenter(urls[position], holder.itemView as ImageView)
        }
    }

    companion object {
        private const val CHROME_DURATION = 3000L
    }
}
