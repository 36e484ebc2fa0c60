/*
 * Loads the feed at the tab's href and draws each entry as up to three views, stacked in one
 * scrolling LinearLayout. The request's success handler hands the parsed document to show, which
 * rebuilds the column from scratch on each load. content is held only while the view exists, so a
 * reply that arrives after onDestroyView draws nothing.
 */
package li.yapp.sdk.features.catalog.presentation.view

import app.callback.BranchConsumer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import io.reactivex.functions.Consumer
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.gson.YLCommonJSON
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.model.gson.YLFeed
import li.yapp.sdk.rx.request.RequestObservable

/**
 * A catalog product's detail, its parts one below the other: each entry's title, image and text.
 */
class YLProductDetailVerticalFragment : YLBaseFragment() {

    /**
     * The shape of the loaded document: a feed of plain entries.
     */
    class YLProductDetailJSON : YLCommonJSON() {
        var feed = YLFeed<YLEntry>()

        override fun signature(): String = feed.updated.toString()
    }

    /**
     * The column that show fills; null once the view is destroyed.
     */
    private var content: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ScrollView(inflater.context).apply {
            // The ScrollView holds only this column, which is also kept in content.
            addView(LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }.also { content = it })
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The document parsed as YLProductDetailJSON goes to show.
        requestObservable = RequestObservable(tabbarLink._href, YLProductDetailJSON::class.java,
            Consumer { show(it as YLProductDetailJSON) }, BranchConsumer(this, 1))
    }

    private fun show(json: YLProductDetailJSON) {
        // A reply that arrives after the view is gone is dropped.
        val content = content ?: return
        // Cleared first, so a reload replaces the parts rather than adding to them.
        content.removeAllViews()
        // An entry with title "A", no image and summary "B" adds two TextViews, "A" above "B".
        json.feed.entry.forEach { entry ->
            if (entry.title.isNotEmpty()) content.addView(TextView(content.context).apply { text = entry.title })
            // An entry with an empty image URL gets no ImageView.
            if (entry.contentImageUrl.isNotEmpty()) {
                content.addView(ImageView(content.context).apply {
                    // Lets the view's height follow the image's aspect ratio.
                    adjustViewBounds = true
                    // Glide.with(fragment) ties the load to the fragment's lifecycle.
                    Glide.with(this@YLProductDetailVerticalFragment).load(entry.contentImageUrl).into(this)
                })
            }
            if (entry.summary.isNotEmpty()) content.addView(TextView(content.context).apply { text = entry.summary })
        }
    }

    /**
     * Drops the column, so show does nothing until a new view exists.
     */
    override fun onDestroyView() {
        content = null
        super.onDestroyView()
    }
}
