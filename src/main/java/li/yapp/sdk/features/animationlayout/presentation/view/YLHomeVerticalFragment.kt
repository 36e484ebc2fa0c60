/*
 * Loads the feed at the tab's href, puts its entries into a vertical ViewPager2 and moves the
 * pager one page every INTERVAL ms. The request's success handler fills the adapter and starts the
 * timer; showNext moves a page and schedules the next move, so a single pending advance keeps the
 * cycle going. The handler, the pager and the adapter are shared by these steps; onDestroyView
 * cancels the timer and drops the pager, and the adapter with its entries stays with the fragment.
 */
package li.yapp.sdk.features.animationlayout.presentation.view

import app.misc.callbacks.DeferredTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.rx.request.RequestObservable

/**
 * The home screen: the feed's entries as full pages, one above the other, advancing by themselves
 * every few seconds; a tap opens the page's entry.
 */
class YLHomeVerticalFragment : YLBaseFragment() {

    /**
     * The shape of the loaded document: a feed of plain entries.
     */
    class YLHomeVerticalJSON : YLCommonJSON() {
        var feed = YLFeed<YLEntry>()

        /**
         * Two loads whose feed.updated is the same give the same signature.
         */
        override fun signature(): String = feed.updated.toString()
    }

    /**
     * A main-looper handler, so the posted advance runs on the UI thread, where the pager may be
     * touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var pager: ViewPager2? = null
    /**
     * Kept for the fragment's life, so entries survive the view being rebuilt until the next load
     * replaces them.
     */
    private val adapter = PageAdapter()

    // The posted auto-advance.
    private val advance = DeferredTask(this, 4)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ViewPager2(inflater.context).apply {
            // An id lets ViewPager2 save and restore its current page with the view state.
            id = R.id.home_pager
            orientation = ViewPager2.ORIENTATION_VERTICAL
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager is kept for showNext and dropped in onDestroyView.
        pager = (view as ViewPager2).apply { adapter = this@YLHomeVerticalFragment.adapter }
        // Each success replaces all entries, redraws and restarts the timer; a failure only shows
        // the reload snackbar.
        requestObservable = RequestObservable(tabbarLink._href, YLHomeVerticalJSON::class.java, Consumer {
            adapter.entries = (it as YLHomeVerticalJSON).feed.entry
            adapter.notifyDataSetChanged()
            scheduleNext()
        }, Consumer { showReloadDataErrorSnackbar() })
    }

    // Moves to the next page, from the last back to the first.
    fun showNext() {
        val pager = pager ?: return
        // With no pages there is nothing to show, and the modulo below would divide by zero.
        if (adapter.itemCount == 0) return
        // With 3 pages, from page 0 it goes smoothly to 1; from page 2, (2 + 1) % 3 = 0 and 3 < 3
        // is false, so it jumps back to the first page without the scroll animation.
        pager.setCurrentItem((pager.currentItem + 1) % adapter.itemCount, pager.currentItem + 1 < adapter.itemCount)
        // Moving a page always queues the next move, so the pages keep advancing.
        scheduleNext()
    }

    private fun scheduleNext() {
        // Removing first keeps at most one advance pending, so reloads and showNext do not stack
        // timers.
        handler.removeCallbacks(advance)
        // With one page or none nothing is posted, and the pages stay still.
        if (adapter.itemCount > 1) handler.postDelayed(advance, INTERVAL)
    }

    override fun onDestroyView() {
        // Cancelled before the pager is dropped, so no advance runs once the view is gone.
        handler.removeCallbacks(advance)
        pager = null
        super.onDestroyView()
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var entries: List<YLEntry> = emptyList()

        override fun getItemCount(): Int = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val entry = entries[position]
            val image = holder.itemView as ImageView
            image.contentDescription = entry.title
            // Glide.with(image) ties the load to the view, so it stops when the view goes.
            Glide.with(image).load(entry.contentImageUrl).into(image)
            // A tap opens this page's entry through the redirect config.
            image.setOnClickListener { YLRedirectConfig.from(this@YLHomeVerticalFragment).entry(entry).redirect() }
        }
    }

    companion object {
        /**
         * 5000 ms between automatic page moves.
         */
        private const val INTERVAL = 5000L
    }
}
