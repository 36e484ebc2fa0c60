/*
 * Lays out a list of legal texts above a rights line and a logo, all built in code, and requests
 * the legal feed from the tab's link. The results go to the two LegalDataConsumer instances, which
 * are given this fragment. The adapter, rightsText and badge exist only between onCreateView and
 * onDestroyView and are null outside that span.
 */
package li.yapp.sdk.features.legal.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import legal.LegalDataConsumer
import li.yapp.sdk.features.legal.data.api.YLLegalJSON
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.model.gson.YLCommonEntry
import li.yapp.sdk.model.gson.YLEntry
import li.yapp.sdk.rx.request.RequestObservable
import li.yapp.sdk.util.YLGsonUtil

/** The legal texts (terms, privacy, ...): one title and text per entry, then the rights line and a logo. */
class YLLegalFragment : YLBaseFragment() {

    var adapter: MyAdapter? = null
    var rightsText: TextView? = null
    var badge: ImageView? = null

    // The tab (or link) entry this screen was opened from.
    var tabbarEntry: YLCommonEntry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The entry arrives as JSON under "entry"; without it, tabbarEntry stays null.
        tabbarEntry = arguments?.getString("entry")?.let { YLGsonUtil.gson().fromJson(it, YLCommonEntry::class.java) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = ListView(context)
        // The adapter is created with the view, so a recreated view starts empty until data
        // arrives again.
        adapter = MyAdapter().also { list.adapter = it }
        rightsText = TextView(context)
        badge = ImageView(context).apply { visibility = View.GONE }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Height 0 with weight 1 lets the list take all the height that the rights line and
            // badge leave.
            addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(rightsText)
            // The badge is 48dp tall, for example 144 pixels at density 3.0, and it starts hidden.
            addView(badge, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48 * resources.displayMetrics.density).toInt()))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The two consumers, indexed 0 and 1, receive what the request for the tab's link emits,
        // parsed as YLLegalJSON.
        requestObservable = RequestObservable(tabbarLink._href, YLLegalJSON::class.java, LegalDataConsumer(this, 0), LegalDataConsumer(this, 1))
    }

    override fun onDestroyView() {
        // Releasing the views lets them be collected while the fragment lives on.
        adapter = null
        rightsText = null
        badge = null
        super.onDestroyView()
    }

    class MyAdapter : BaseAdapter() {
        private var listItems: List<YLEntry> = emptyList()

        /**
         * Does not notify the ListView; notifyDataSetChanged must be called for the shown rows to
         * change.
         */
        fun setListItems(items: List<YLEntry>) {
            listItems = items
        }

        override fun getCount() = listItems.size

        override fun getItem(position: Int) = listItems[position]

        /**
         * Rows have no stable ids, so the position is used as the id.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused, and only its texts are replaced.
            val view = convertView ?: LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
            view.findViewById<TextView>(android.R.id.text1).text = listItems[position].title
            view.findViewById<TextView>(android.R.id.text2).text = listItems[position].summary
            return view
        }
    }
}
