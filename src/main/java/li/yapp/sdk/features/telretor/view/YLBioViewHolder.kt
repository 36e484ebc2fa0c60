/*
 * Binds one free-layout cell into a single card layout that holds the views of every kind. bind
 * sets the shared card look and texts, then bindSearchBar and bindCarousel each show or hide their
 * own part, so one holder can be rebound to a cell of any kind. The nested Adapter makes more of
 * these holders for the carousel's items. The auto-scroll timer depends on the carousel being
 * attached: it starts on attach and after each bind, and it is disposed on detach or before each
 * restart. The search field writes its text back into the bound search-bar cell through
 * keywordWatcher.
 */
package li.yapp.sdk.features.telretor.view

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.callback.BranchConsumer
import app.predraw.PreDrawAdjuster
import app.search.SearchEditorActionListener
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import li.yapp.sdk.R
import li.yapp.sdk.databinding.CellBioBinding
import li.yapp.sdk.features.telretor.data.YLBioCarouselCell
import li.yapp.sdk.features.telretor.data.YLBioCell
import li.yapp.sdk.features.telretor.data.YLBioDividedCell
import li.yapp.sdk.features.telretor.data.YLBioNormalCell
import li.yapp.sdk.features.telretor.data.YLBioSearchBarCell
import li.yapp.sdk.model.gson.fragmented.YLBioJSON
import ui.CardCornerRadiusListener
import ui.EditTextFocusListener

/** Shows any kind of free-layout cell; only the views of the cell's kind are visible. */
class YLBioViewHolder(val binding: CellBioBinding) : RecyclerView.ViewHolder(binding.root) {
    /**
     * The cell last bound. keywordWatcher and startAutoScroll read it, so bind sets it before it
     * touches any view that could trigger them.
     */
    var cell: YLBioCell? = null
    private val keywordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        // Stores the typed text as the search-bar cell's keyword, so a rebind restores it. For any
        // other kind of cell the cast gives null and the text is dropped. The setText in
        // bindSearchBar also fires this, writing the cell's own keyword back to it.
        override fun afterTextChanged(s: Editable?) {
            (cell as? YLBioSearchBarCell)?.keyword = s?.toString().orEmpty()
        }
    }

    // The carousel advances one item each interval while it is on screen
    private var autoScroll: Disposable? = null
    /**
     * The corner listener added by the last bind. It is kept so the next bind can remove it
     * instead of stacking a second listener on the card.
     */
    private var cornerRadiusListener: CardCornerRadiusListener? = null

    /**
     * These listeners are added once for each holder, not on each bind, so rebinding never adds
     * duplicates.
     */
    init {
        binding.carousel.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = startAutoScroll()
            // Disposes the timer when the carousel leaves the window. The disposed reference stays
            // until startAutoScroll replaces it.
            override fun onViewDetachedFromWindow(v: View) = autoScroll?.dispose() ?: Unit
        })
        itemView.viewTreeObserver.addOnPreDrawListener(PreDrawAdjuster(this, 0))
        binding.image.viewTreeObserver.addOnPreDrawListener(PreDrawAdjuster(binding.image, 1))
        binding.searchText.addTextChangedListener(keywordWatcher)
        binding.searchText.onFocusChangeListener = EditTextFocusListener(binding.searchText, null)
    }

    /**
     * Each view is set on every bind because a recycled holder keeps whatever state the previous
     * cell left in it.
     */
    fun bind(cell: YLBioCell) {
        this.cell = cell
        val appearance = cell.cellAppearance
        val category = appearance.category
        (binding.card.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
            appearance.margin.left, appearance.margin.top, appearance.margin.right, appearance.margin.bottom)
        binding.border.setBorder(appearance.border, category.border_color)
        binding.card.setCardBackgroundColor(category.background_color)
        // Reset to zero on each bind so no minimum height carries over from an earlier binding.
        binding.border.minimumHeight = 0
        binding.card.cardElevation = category.cell_elevation.toFloat()
        cornerRadiusListener?.let { binding.card.viewTreeObserver.removeOnPreDrawListener(it) }
        // The corner radius comes as a percent, so 25 becomes 0.25f. The old listener was removed
        // just above, so only one is ever attached to the card.
        cornerRadiusListener = CardCornerRadiusListener(binding.card, category.cell_corner_radius / 100f).also { binding.card.viewTreeObserver.addOnPreDrawListener(it) }
        binding.content.setPadding(appearance.padding.left, appearance.padding.top, appearance.padding.right, appearance.padding.bottom)
        // A divided cell puts image and texts side by side. Every other kind stacks them.
        binding.content.orientation = if (cell is YLBioDividedCell) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
        style(binding.title, cell.title, category.text_color, category.text_font_size, category.text_font_style, category.text_gravity)
        style(binding.summary, cell.summary, category.detailtext_color, category.detailtext_font_size, category.detailtext_font_style, category.detailtext_gravity)
        // The image corner radius is scaled the same way, so 50 is stored as 0.5f.
        binding.image.setTag(R.id.selectableRoundedImageViewCornerRadiusPercent, category.image_corner_radius / 100f)

        // Only normal and divided cells carry an image. Other kinds get an empty URL and zero
        // height, which hides the image below.
        val (imageUrl, imageHeight) = when (cell) {
            is YLBioNormalCell -> cell.imageUrl to cell.imageHeight
            is YLBioDividedCell -> cell.imageUrl to cell.imageHeight
            else -> "" to 0
        }
        // && binds tighter than ||, so the image-only check applies to normal cells alone. Every
        // divided cell shows its texts.
        val showsText = cell is YLBioDividedCell || cell is YLBioNormalCell && cell.viewType != YLBioJSON.Entry.IMAGE_TYPE_IMAGE_ONLY
        binding.image.visibility = if (imageUrl.isEmpty()) View.GONE else View.VISIBLE
        binding.image.layoutParams = if (cell is YLBioDividedCell) {
            // Both widths are 0, so the weights split the row. With imageFraction 0.3 the image
            // takes 0.3 of the width and the texts 0.7.
            LinearLayout.LayoutParams(0, imageHeight, cell.imageFraction)
        } else LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight)
        binding.texts.layoutParams = if (cell is YLBioDividedCell) {
            LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 - cell.imageFraction)
        } else LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.texts.visibility = if (showsText) View.VISIBLE else View.GONE
        // Glide is called only when there is a URL. With an empty one the image view is simply
        // hidden.
        if (imageUrl.isNotEmpty()) Glide.with(binding.image).load(imageUrl).into(binding.image)

        bindSearchBar(cell as? YLBioSearchBarCell)
        bindCarousel(cell as? YLBioCarouselCell)
        // Runs after bindCarousel so the timer follows the newly bound cell rather than the
        // previous one.
        startAutoScroll()

        val link = cell.link
        val callback = when (cell) {
            is YLBioNormalCell -> cell.callback
            is YLBioDividedCell -> cell.callback
            else -> null
        }
        // A tap redirects only when the cell has both a link and a callback. Otherwise the
        // listener is cleared and the row is made non-clickable.
        itemView.setOnClickListener(if (link != null && callback != null) View.OnClickListener { callback.redirect(link) } else null)
        itemView.isClickable = link != null && callback != null
    }

    /**
     * The size is applied in pixels. An empty text hides the view.
     */
    private fun style(view: TextView, text: String, color: Int, size: Float, style: Int, gravity: Int) {
        view.text = text
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        view.setTextColor(color)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        view.setTypeface(null, style)
        view.gravity = gravity
    }

    /**
     * The history row is cleared on every bind, so a recycled holder never shows an earlier cell's
     * entries. It follows the field's visibility.
     */
    private fun bindSearchBar(cell: YLBioSearchBarCell?) {
        val searchText = binding.searchText
        searchText.visibility = if (cell == null) View.GONE else View.VISIBLE
        binding.histories.removeAllViews()
        binding.histories.visibility = searchText.visibility
        // Set before the early return, so binding a cell of another kind clears the previous
        // search listener.
        searchText.setOnEditorActionListener(cell?.let { SearchEditorActionListener(it) })
        if (cell == null) return
        searchText.hint = cell.placeholder
        searchText.setText(cell.keyword)
        // A history keyword is searched again
        cell.histories.asReversed().forEach { keyword ->
            binding.histories.addView(TextView(itemView.context).apply {
                text = keyword
                setOnClickListener {
                    cell.callback?.historyItemClick()
                    searchText.setText(keyword)
                    // Runs the same search as the keyboard's done action, with the tapped keyword
                    // already placed in the field.
                    SearchEditorActionListener(cell).onEditorAction(searchText, EditorInfo.IME_ACTION_DONE, null)
                }
            })
        }
    }

    /**
     * For any other kind of cell the carousel is only hidden; its old layout manager and adapter
     * stay until a carousel cell is bound again.
     */
    private fun bindCarousel(cell: YLBioCarouselCell?) {
        val carousel = binding.carousel
        carousel.visibility = if (cell == null) View.GONE else View.VISIBLE
        if (cell == null) return
        carousel.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        // Cleared first because PagerSnapHelper.attachToRecyclerView throws when a different fling
        // listener is already set, which would break rebinding a paging carousel.
        carousel.onFlingListener = null
        // One item at a time when the carousel pages
        if (cell.appearance.paging == 1) PagerSnapHelper().attachToRecyclerView(carousel)
        cell.appearance.background?.let { carousel.setBackgroundColor(it.getColor()) }
        // Each carousel item gets its own nested YLBioViewHolder through the Adapter below.
        carousel.adapter = Adapter(cell.items)
    }

    /**
     * The old timer is disposed first, so at most one timer runs per holder.
     */
    private fun startAutoScroll() {
        autoScroll?.dispose()
        val appearance = (cell as? YLBioCarouselCell)?.appearance ?: return
        // Starts only when auto_scroll is 1 and the carousel is in a window. Otherwise the attach
        // listener starts it later.
        if (appearance.auto_scroll != 1 || !binding.carousel.isAttachedToWindow) return
        // The value serves as both the first delay and the period. With 3, ticks arrive at 3 s, 6
        // s and 9 s, and they are delivered on the main thread.
        val seconds = appearance.auto_scroll_time_interval.toLong()
        autoScroll = Observable.interval(seconds, seconds, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(BranchConsumer(binding.carousel, 4))
    }

    /**
     * Backs a list of cells with holders of this class. Both the carousel above and the telretor
     * dialog use it.
     */
    class Adapter(private val cells: List<YLBioCell>) : RecyclerView.Adapter<YLBioViewHolder>() {
        /**
         * The cell's own viewType becomes the view type, so holders are reused only among cells of
         * the same type, even though every type inflates the same layout.
         */
        override fun getItemViewType(position: Int) = cells[position].viewType
        override fun getItemCount() = cells.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            YLBioViewHolder(CellBioBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: YLBioViewHolder, position: Int) = holder.bind(cells[position])
    }
}
