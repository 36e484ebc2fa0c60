/*
 * Handles a tap on a book detail action button: a "via" link opens its href through an ACTION_VIEW
 * intent and logs a purchase event, while any other link sends the entry at this position to the
 * book reader and logs a read event. Both events receive the button title with the action label
 * appended, plus the bare title.
 */
package ebook.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.features.ebook.presentation.view.YLBookDetailFragment
import li.yapp.sdk.features.ebook.presentation.view.YLBookReaderActivity
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink

class BookDetailActionClickListener(
    private val fragment: YLBookDetailFragment,
    private val position: Int,
    private val link: YLLink?,
    private val buttonTitle: String
) : View.OnClickListener {
    override fun onClick(view: View) {
        val entry = fragment.entries?.get(position)
        val actionType = fragment.getString(R.string.analytics_action_button)
        // A null link also fails this check and so takes the reader branch.
        if ("via" == link?._rel) {
            val uri = Uri.parse(link._href)
            fragment.startActivity(Intent(Intent.ACTION_VIEW, uri))
            YLAnalytics.sendEventForBookDetailPurchase(
                fragment.requireActivity(),
                fragment.navigationTitle,
                buttonTitle + actionType,
                buttonTitle
            )
        } else {
            YLRedirectConfig.from(fragment).entry(entry).activityClass(YLBookReaderActivity::class.java).redirect()
            YLAnalytics.sendEventForBookDetailRead(
                fragment.requireActivity(),
                fragment.navigationTitle,
                buttonTitle + actionType,
                buttonTitle
            )
        }
    }
}
