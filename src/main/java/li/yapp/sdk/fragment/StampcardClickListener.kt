/*
 * Handles taps on the stampcard screen, choosing its behavior from the type constant and casting
 * the two untyped constructor arguments to what that branch needs. A stamp tap disables the view,
 * schedules a StampcardRunnable to re-enable it after 500 ms, sends the prize-display event when
 * the entry has analytics, then redirects for the entry. A header tap redirects to the first link,
 * and any other type opens the barcode reader for a result.
 */
package li.yapp.sdk.fragment

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.view.View
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.features.barcode.presentation.view.YLBarcodeReaderActivity
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.model.gson.fragmented.YLStampcardJSON

/**
 * first and second must match the type: an Entry and MyAdapter for TARGET_MAIN, a link collection
 * and the fragment for TARGET_HEADER, a Context and the fragment otherwise; a mismatch throws
 * ClassCastException on click.
 */
class StampcardClickListener(val first: Any, val second: Any, val type: Int) : View.OnClickListener {
        override fun onClick(view: View) {
            when(type){
                TARGET_MAIN -> { //this is the callback from stamp images

                    val entry = first as YLStampcardJSON.Entry
                    val adapter = second as YLStampcardFragment.MyAdapter
                    view.isEnabled = false

                    //prevent multiple touches of the same button
                    Handler().postDelayed(StampcardRunnable(view, StampcardRunnable.TYPE_ENABLE_VIEW), 500)

                    //send log
                    entry.analytics?.also { analytics ->
                        adapter.fragment.activity?.also { YLAnalytics.sendEventStampCardPrizeDisplay(it, analytics) }
                    }

                    YLRedirectConfig.from(adapter.fragment).entry(entry).redirect()
                } //TARGET_MAIN -> {

                TARGET_HEADER -> {

                    val links : Collection<YLLink> = first as Collection<YLLink>
                    val fragment : YLStampcardFragment = second as YLStampcardFragment
                    // next() throws on an empty collection; the response consumer attaches this
                    // listener only when the filtered links are not empty.
                    YLRouter.redirectToUrl(fragment, links.iterator().next()._href)

                } //TARGET_HEADER ->

                else -> { // TARGET_FOOTER

                    val context: Context = first as Context
                    val fragment: YLStampcardFragment = second as YLStampcardFragment
                    //barcode intent start
                    val intent = Intent(context, YLBarcodeReaderActivity::class.java)
                    // Request code 2 comes back to the fragment's onActivityResult because the
                    // fragment, not the context, starts the activity.
                    fragment.startActivityForResult(intent, 2)
                } //TARGET_FOOTER ->

            } //when(type){
        }
        companion object{
            const val TARGET_MAIN = 0
            const val TARGET_HEADER = 1
            const val TARGET_FOOTER = 2
        }
    }
