/*
 * Shows book covers in a horizontally paged strip, with the details of the current entry below it.
 * The view fields are bound in onCreateView, then onViewCreated calls reloadData, which starts a
 * RequestObservable on the tab link with two BookDetailLoadListener instances. Given the parsed
 * YLBookDetailJSON, onBookDetailLoaded builds one cover button per entry, pads the strip so a page
 * sits centred, sets paging to one cover width and sends screen tracking. When the scroll view
 * reports a page change through the delegate, showEntryDetails rebuilds the text, category table
 * and link buttons for that entry index.
 */
package li.yapp.sdk.features.ebook.presentation.view

import app.listeners.ActionClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.features.ebook.data.api.YLBookDetailJSON
import li.yapp.sdk.features.ebook.presentation.view.customview.YLHorizontalScrollView
import li.yapp.sdk.features.ebook.presentation.view.customview.YLHorizontalScrollViewDelegate
import ebook.ui.BookDetailActionClickListener
import ebook.ui.BookDetailLoadListener
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.rx.request.RequestObservable
import li.yapp.sdk.support.YLGlideSupport
import li.yapp.sdk.view.YLCustomView
import kotlin.math.roundToInt

class YLBookDetailFragment : YLBaseFragment(), YLHorizontalScrollViewDelegate {

    /**
     * Set in onBookDetailLoaded from the base class value, or from the NAVIGATION_TITLE argument
     * when that is null or empty.
     */
    override var navigationTitle: String? = null

    /**
     * Both stay null until a load, so onResume sends no tracking before data has arrived.
     */
    private var feedTitle: String? = null
    private var feedId: String? = null

    /**
     * Indexed by page number in showEntryDetails, and null before the first load.
     */
    internal var entries: List<YLBookDetailJSON.Entry>? = null
    /**
     * Kept because covers and buttons are inflated later, outside onCreateView.
     */
    private lateinit var inflater: LayoutInflater

    private lateinit var scrollView: YLHorizontalScrollView
    private lateinit var scrollContentView: LinearLayout
    private lateinit var cell: LinearLayout
    private lateinit var author: TextView
    private lateinit var authorTitle: TextView
    private lateinit var title: TextView
    private lateinit var summary: TextView
    private lateinit var buttons: LinearLayout
    private lateinit var infoTable: TableLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        val view = inflater.inflate(R.layout.fragment_book_detail, container, false)

        YLCustomView.customFragmentView(this, view)

        this.cell = view.findViewById(R.id.cell)
        this.author = view.findViewById(R.id.author)
        this.authorTitle = view.findViewById(R.id.author_title)
        this.title = view.findViewById(R.id.title)
        this.summary = view.findViewById(R.id.summary)
        this.buttons = view.findViewById(R.id.buttons)

        val context = requireActivity()

        YLCustomView.customListViewCell(context, this.cell)
        YLCustomView.customListViewCellText(context, this.title)
        YLCustomView.customListViewCellDetailText(context, this.summary)

        YLCustomView.customListViewCellDetailText(context, this.author)
        YLCustomView.customListViewCellText(context, this.authorTitle)

        this.scrollView = view.findViewById(R.id.scroll_view)
        this.scrollView.delegate = this
        this.scrollContentView = view.findViewById(R.id.scroll_content)
        this.infoTable = view.findViewById(R.id.info_table)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reloadData()
    }

    /**
     * The page index reported by the scroll view is used directly as the entry index.
     */
    override fun onHorizontalScrollPageChanged(page: Int) {
        showEntryDetails(page)
    }

    override fun onResume() {
        super.onResume()
        feedTitle?.let {
            YLAnalytics.sendScreenTrackingForBookDetail(requireActivity(), it, feedId)
        }
    }

    override fun reloadData() {
        // Requires tabbarLink._href to be non-null, because the !! throws otherwise.
        this.requestObservable = RequestObservable(
            tabbarLink._href!!,
            YLBookDetailJSON::class.java,
            BookDetailLoadListener(this, 0),
            BookDetailLoadListener(this, 1)
        )
        showProgressDialog()
    }

    fun onBookDetailLoaded(bookDetailJSON: YLBookDetailJSON) {
        // Old covers are cleared so that a reload does not append duplicates.
        scrollContentView.removeAllViews()
        entries = bookDetailJSON.feed.entry
        for (entry in bookDetailJSON.feed.entry) {
            val coverImageButton = inflater.inflate(R.layout.pager_book, scrollContentView, false) as ImageButton
            val imageUrl = entry.content._src
            YLGlideSupport.with(this).fitCenter(imageUrl, coverImageButton)
            // A cover gets a click listener only if the entry has an "alternate" link, and break
            // keeps it to one listener.
            for (link in entry.link) {
                if ("alternate" == link._rel) {
                    coverImageButton.setOnClickListener(ActionClickListener(this, entry, 3))
                    break
                }
            }
            scrollContentView.addView(coverImageButton)
        }
        showEntryDetails(0)
        // Padding is reset and paging turned off before measuring, so the measured width covers
        // only the cover buttons.
        scrollContentView.setPadding(0, 0, 0, 0)
        scrollView.enablePaging(0f)
        scrollContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        val scrollContentWidth = scrollContentView.measuredWidth
        val displayWidth = YLApplication.getDisplayWidth(activity)
        // This assumes the covers are equally wide. For example, 3 covers measuring 900 px give
        // 300, and on a 1080 px display the padding is (1080 - 300) / 2 = 390 on each side. The
        // integer division truncates before toFloat.
        val elementWidth = if (!entries.isNullOrEmpty()) (scrollContentWidth / entries!!.size).toFloat() else scrollContentWidth.toFloat()

        // Center the current page horizontally
        val padding = ((displayWidth - elementWidth) / 2).roundToInt()

        scrollContentView.setPadding(padding, 0, padding, 0)
        scrollView.enablePaging(elementWidth)

        navigationTitle = super.navigationTitle
        if (navigationTitle == null || navigationTitle!!.isEmpty()) {
            navigationTitle = arguments?.getString("NAVIGATION_TITLE", "")
        }

        // A null feed title becomes "", so tracking is still sent.
        feedTitle = if (bookDetailJSON.feed.title != null) bookDetailJSON.feed.title else ""
        feedId = bookDetailJSON.feed.id
        feedTitle?.let {
            YLAnalytics.sendScreenTrackingForBookDetail(requireActivity(), it, feedId)
        }
    }

    /**
     * An index out of range, or one given before any load, yields no entry, which clears the text,
     * hides the author views and empties the table and buttons.
     */
    private fun showEntryDetails(entryNumber: Int) {

        val context = requireActivity()

        // entryNumber indexes entries directly. Before any load, or with no entries, there is no
        // entry and the text fields are cleared.
        val entry = entries?.getOrNull(entryNumber)

        title.text = entry?.title
        summary.text = entry?.summary

        // The author label and value are hidden together when the result is null or empty.
        val authors = entry?.authorsWithComma(context)
        if (!authors.isNullOrEmpty()) {
            author.text = authors
            author.visibility = View.VISIBLE
            authorTitle.visibility = View.VISIBLE

        } else {
            author.visibility = View.GONE
            authorTitle.visibility = View.GONE
        }

        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Rows are removed first so that page changes do not pile up rows from earlier entries.
        infoTable.removeAllViews()
        if(entry != null) {
            entry.category?.let {
                for (category in it) {
                    val tableRow = TableRow(context)
                    val tableRowParams = TableRow.LayoutParams()
                    // Each row has two cells, a label and a term, and each spans one column.
                    tableRowParams.span = 1
                    val textLabel = TextView(context)
                    textLabel.text = category.label
                    textLabel.layoutParams = layoutParams
                    // The right padding of 15 pixels separates the label from its term.
                    textLabel.setPadding(0, 0, 15, 0)
                    YLCustomView.customListViewCellText(context, textLabel)
                    tableRow.addView(textLabel, tableRowParams)
                    val textTerm = TextView(context)
                    textTerm.text = category.term
                    textTerm.layoutParams = layoutParams
                    YLCustomView.customListViewCellDetailText(context, textTerm)
                    tableRow.addView(textTerm, tableRowParams)
                    infoTable.addView(tableRow)
                }
            }
        }
        // Buttons are rebuilt on every page change, like the table.
        buttons.removeAllViews()
        // Only the first button gets the 10 pixel left margin; later ones sit flush against it.
        var first = true
        if(entry != null) {
            entry.link?.let {
                for (link in it) {
                    val button: Button = inflater.inflate(R.layout.button_read, buttons, false) as Button
                    val params: ViewGroup.MarginLayoutParams = button.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(if (first) 10 else 0, 2, 0, 10)
                    button.layoutParams = params
                    val title = link._title
                    button.text = title
                    button.isAllCaps = false

                    // Links with rel "via" get the shop-now background, and all others keep the
                    // layout's default.
                    if ("via" == link._rel) {
                        button.setBackgroundResource(R.drawable.shopnowbutton)
                    }
                    // The listener receives the entry index, the link and its title, so each
                    // button acts on its own link.
                    button.setOnClickListener(BookDetailActionClickListener(this, entryNumber, link, title))
                    buttons.addView(button)
                    first = false
                }
            }
        }
    }
}
