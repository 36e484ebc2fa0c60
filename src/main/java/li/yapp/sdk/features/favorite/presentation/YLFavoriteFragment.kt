/*
 * Shows a feed of favorite entries, either as a vertical list or, when the layout-manager argument
 * is 1, as horizontal pages that snap one at a time. Arguments can carry a start index, an
 * image-size cache and the feed as JSON, so pages opened from the list show the same entries at
 * once; the feed is then requested from the tab's link. The adapter and views exist only between
 * onCreateView and onDestroyView, and the scroll position is kept across that gap. Rows are built
 * in code and rebound when recycled, so each listener is set or cleared on every bind.
 */
package li.yapp.sdk.features.favorite.presentation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ActionClickListener
import com.google.gson.reflect.TypeToken
import favorite.ui.FavoriteItemClickListener
import favorite.ui.FavoriteResponseConsumer
import favorite.ui.FavoriteToggleListener
import li.yapp.sdk.R
import li.yapp.sdk.features.favorite.data.YLFavorite
import li.yapp.sdk.features.favorite.data.api.YLFavoriteJSON
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.rx.request.RequestObservable2
import li.yapp.sdk.support.YLGlideSupport
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.util.YLImageUtil

/**
 * The saved favorites: a list (layout manager 0) whose image opens the same feed as pages (layout
 * manager 1, from the tapped position), and whose row opens the entry's link. A star marks the
 * saved ones; tapping it goes to the entry's "favorite" link, which saves or removes it.
 */
class YLFavoriteFragment : YLBaseFragment() {

    var adapter: MyAdapter? = null
    var recyclerView: RecyclerView? = null
    var emptyLayout: View? = null
    var emptyTextView: TextView? = null
    /**
     * The first visible position: the start index from the arguments, then whatever onDestroyView
     * or restoreScrollPosition last stored.
     */
    var scrollPosition = 0

    // Image sizes by url, handed on to the pages so they lay out at once.
    var sizeCache = HashMap<String, YLImageUtil.Size>()

    val args: Bundle?
        get() = arguments

    /**
     * True only when the scroll-menu argument is present and true; a missing bundle counts as
     * false.
     */
    val isScrollMenuChild: Boolean
        get() = arguments?.getBoolean("BUNDLE_IS_IN_SCROLL_MENU", false) == true

    /**
     * Any value other than 1, or no arguments at all, gives the vertical list.
     */
    private val isPaged: Boolean
        get() = arguments?.getInt("BUNDLE_KEY_LAYOUT_MANAGER", 0) == 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = YLGsonUtil.gson()
        // With no arguments, the position is 0.
        scrollPosition = arguments?.getInt("BUNDLE_KEY_LAYOUT_MANAGER_START_INDEX", 0) ?: 0
        arguments?.getString("BUNDLE_KEY_IMAGE_SIZE_CACHE")?.let {
            // A TypeToken is needed because Gson cannot recover the map's key and value types from
            // the HashMap class alone.
            sizeCache = gson.fromJson(it, object : TypeToken<HashMap<String, YLImageUtil.Size>>() {}.type)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, if (isPaged) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
            // Snaps the horizontal list so that one page settles in view at a time.
            if (isPaged) PagerSnapHelper().attachToRecyclerView(this)
            clipToPadding = false
        }
        val empty = TextView(context).apply { setText(R.string.favorite_empty) }
        recyclerView = list
        emptyTextView = empty
        // The empty message starts hidden and sits centred in its own frame.
        emptyLayout = FrameLayout(context).apply {
            visibility = View.GONE
            addView(empty, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        }
        return FrameLayout(context).apply {
            addView(list)
            // Because it is added after the list, the empty frame draws above it.
            addView(emptyLayout)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = MyAdapter(this).also { recyclerView?.adapter = it }
        // The pages show the feed they were opened with until it is loaded again.
        arguments?.getString("BUNDLE_KEY_TRANSITION_JSON")?.let {
            // The feed is set in the same call that attaches the adapter, before the list is laid
            // out, so the first layout already sees these rows.
            adapter?.listItems = YLGsonUtil.gson().fromJson(it, YLFavoriteJSON::class.java)
            // Scrolls to the start index, so the tapped entry is the first page shown.
            restoreScrollPosition(scrollPosition)
        }
        // Requests the feed from the tab's link as YLFavoriteJSON. The two
        // FavoriteResponseConsumer instances, indexed 0 and 1, receive what the request emits.
        requestObservable = RequestObservable2(
            tabbarLink._href, YLFavoriteJSON::class.java,
            FavoriteResponseConsumer(this, 0), FavoriteResponseConsumer(this, 1)
        )
    }

    override fun onDestroyView() {
        (recyclerView?.layoutManager as? LinearLayoutManager)?.let { scrollPosition = it.findFirstVisibleItemPosition().coerceAtLeast(0) }
        // Dropping the views lets them be collected while the fragment itself lives on.
        recyclerView = null
        emptyLayout = null
        emptyTextView = null
        adapter = null
        super.onDestroyView()
    }

    // Puts the item at position at the start of the list.
    fun restoreScrollPosition(position: Int) {
        // The position is stored first, so it is kept even when there is no list yet to scroll.
        scrollPosition = position
        (recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
    }

    fun updateFavoriteIcon(imageView: ImageView, isFavorite: Boolean) {
        // Uses the platform's big star drawables: on for a saved entry, off otherwise.
        imageView.setImageResource(if (isFavorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
    }

    /** One entry of the shown feed, with the feed it came from. */
    class MyItem(val originalJson: YLFavoriteJSON, val entry: YLFavoriteJSON.Entry)

    /**
     * Default is the only subclass the adapter creates, and its cast relies on that.
     */
    abstract class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        // A row: the entry's image (the shared element into the pages), its title, its toolbar and the star.
        class Default(val fragment: YLFavoriteFragment, val row: LinearLayout) : MyViewHolder(row) {
            val transitionView = ImageView(row.context)
            val title = TextView(row.context)
            val toolbar = LinearLayout(row.context)
            val star = ImageView(row.context)

            init {
                // Converts 64dp to pixels; at density 2.0 the image is 128 by 128.
                val size = (64 * row.resources.displayMetrics.density).toInt()
                row.addView(transitionView, LinearLayout.LayoutParams(size, size))
                // Width 0 with weight 1 gives the title all the width left over by the image,
                // toolbar and star.
                row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(toolbar)
                row.addView(star)
            }

            fun getContext(): Context = row.context
        }
    }

    class MyAdapter(val fragment: YLFavoriteFragment) : RecyclerView.Adapter<MyViewHolder>() {

        var listItems: YLFavoriteJSON? = null

        /**
         * With no feed yet, there are no rows.
         */
        override fun getItemCount() = listItems?.feed?.entry?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val row = LinearLayout(parent.context).apply {
                // In pages, each row is as wide as the list. Before layout the list's width may be
                // 0, and the clamp keeps the row at least 1 pixel wide.
                layoutParams = RecyclerView.LayoutParams(if (fragment.isPaged) parent.width.coerceAtLeast(1) else ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return MyViewHolder.Default(fragment, row)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Only Default holders are created, so this cast holds.
            holder as MyViewHolder.Default
            // Nothing is bound until a feed is set.
            val json = listItems ?: return
            val entry = json.feed.entry[position]
            val item = MyItem(json, entry)
            val context = holder.getContext()
            val category = entry.getParsedCategory(context)
            holder.title.apply {
                text = entry.title
                textSize = category.titleFontSize
                setTextColor(category.titleColor)
            }
            val imageUrl = entry.contentImageUrl
            // The name is unique per entry id, so the shared-element transition pairs this image
            // with the same entry's page.
            holder.transitionView.transitionName = "favorite_" + entry.id
            // The size is worked out only the first time a url is seen.
            fragment.sizeCache.getOrPut(imageUrl) { entry.getContentImageSize(context) }
            YLGlideSupport.with(fragment).fitCenter(imageUrl, holder.transitionView)
            // In pages, the image has no tap action of its own.
            holder.transitionView.setOnClickListener(if (fragment.isPaged) null else FavoriteItemClickListener(holder, item))
            holder.row.setOnClickListener(FavoriteItemClickListener(item, holder))
            // Each toolbar button opens its first loadable link
            holder.toolbar.removeAllViews()
            entry.toolbar.forEach { holder.toolbar.addView(TextView(context).apply { text = it.title; setOnClickListener(ActionClickListener(it, fragment, 4)) }) }
            // The toggle link is the entry's first link whose rel is "favorite".
            val toggle = entry.link.firstOrNull { it._rel == "favorite" }?._href
            // Entries without that link show no star.
            holder.star.visibility = if (toggle == null) View.GONE else View.VISIBLE
            // The star's state comes from whether the entry's id has a saved value in the
            // "favorite" preferences, read again on every bind.
            fragment.updateFavoriteIcon(holder.star, YLFavorite.getInstance(context, entry.id).has())
            // Without a toggle link the listener is null, which also clears a listener left on a
            // recycled row.
            holder.star.setOnClickListener(toggle?.let { FavoriteToggleListener(fragment, entry.id, holder.star, fragment, it) })
        }
    }
}
