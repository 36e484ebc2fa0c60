/*
 * Applies each stampcard response to the fragment: it stores the feed title and id, styles or
 * hides the header and footer, lays out the grid, and refreshes the adapter when the data changed.
 * A non-cached response may send screen tracking. When a stamp was just added, it diffs the new
 * entries against fragment.lastEntries to find newly stamped slots, queues a snackbar and possibly
 * a dialog on fragment.handler, and reports completion. lastEntries is written last, so each
 * update compares against the previous updated response.
 */
package li.yapp.sdk.fragment

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.common.collect.Collections2
import io.reactivex.functions.Consumer
import li.yapp.sdk.R
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.core.presentation.extension.SnackbarWarningTarget
import li.yapp.sdk.features.form2.presentation.view.DelayedMessageRunnable
import li.yapp.sdk.model.gson.YLAnalyticsEvent
import li.yapp.sdk.model.gson.fragmented.YLStampcardJSON
import li.yapp.sdk.rx.request.StateCacheResponse
import li.yapp.sdk.support.YLGlideSupport
import org.joda.time.DateTime

/**
 * Applies a stampcard API response to the stampcard fragment.
 * fragment: the fragment whose views are updated
 * isNetworkWarningShown: when false, a network warning snackbar is shown
 * isStampAdded: whether the response follows adding a stamp
 */
class StampcardResponseConsumer(
        val fragment: YLStampcardFragment,
        val isNetworkWarningShown: Boolean,
        val isStampAdded: Boolean
) : Consumer<Any> {
    /**
     * rsp must be a StateCacheResponse whose json is a YLStampcardJSON, otherwise the casts throw.
     */
    public override fun accept(rsp: Any) {
        rsp as StateCacheResponse<*>
        // With no activity attached nothing is updated, since image loading, density conversion
        // and the footer listener below need it.
        val activity = fragment.activity ?: return
        if (!isNetworkWarningShown) fragment.showNetworkWarningSnackbar(SnackbarWarningTarget.CHILD_FRAGMENT)

        // Get and store some important variables from the JSON response and later use
        fragment.feedTitle = (rsp.json as YLStampcardJSON).feed.title // Title of the feed
        fragment.feedId = (rsp.json as YLStampcardJSON).feed.id // Tracking id

        // Screen tracking is skipped for cached responses and is sent only when the fragment
        // arguments set BUNDLE_IS_IN_SCROLL_MENU.
        if (!rsp.isCache) {
            // Send analytics
            fragment.arguments?.run {
                if (getBoolean("BUNDLE_IS_IN_SCROLL_MENU", false)) {
                    fragment.activity?.also {
                        YLAnalytics.sendScreenTrackingForStampCard(it, fragment.feedTitle, fragment.feedId)
                    }
                }
            }
        } //if (!rsp.isCache)

        // HEADER
        val header = (rsp.json as YLStampcardJSON).feed.header
        if ((header != null)) {
            val summary = header.summary
            // Only links of type application/json count; they decide whether the header shows and
            // whether it gets a title and click listener.
            val links = Collections2.filter(header.link, StampcardPredicate.jsonLinkFilter)
            // The header hides when there is neither a summary nor a JSON link, for example an
            // empty summary with only links of other types.
            if ((summary.isEmpty() && (links.size <= 0))) {
                fragment.headerLayout?.visibility = View.GONE
            } else {
                val appearance = header.appearance
                fragment.headerLayout?.setBackgroundColor(appearance.backgroundColorAsAndroidColor)

                val summaryView = fragment.headerLayout?.findViewById<TextView>(R.id.summaryText)
                val summaryParams = summaryView?.layoutParams as RelativeLayout.LayoutParams?

                val titleContainer = fragment.headerLayout?.findViewById<LinearLayout>(R.id.titleContainer)
                // With links, the title row shows and the summary's CENTER_HORIZONTAL rule is
                // removed; without links, the title row is gone and the summary is centered.
                if (!links.isEmpty()) {
                    val titleText = titleContainer?.findViewById<TextView>(R.id.titleText)
                    titleText?.apply {
                        setTextColor(appearance.textColorAsAndroidColor)
                        textSize = appearance.textFontSize.toFloat()
                        text = header.title
                    }
                    val titleImage = titleContainer?.findViewById<ImageView>(R.id.titleImage)
                    val image = header.content
                    // The title icon is tinted with the text color and loaded only when the header
                    // content is an image and the view exists.
                    if (image.isImage() && titleImage != null) {
                        titleImage.setColorFilter(appearance.textColorAsAndroidColor, PorterDuff.Mode.SRC_ATOP)
                        YLGlideSupport.with(activity)
                            .fitCenter(image._src, titleImage, null, true)
                    }
                    // Attached only in this branch, so the header listener always gets at least
                    // one link to take the first from.
                    fragment.headerLayout?.setOnClickListener(
                        StampcardClickListener(links, fragment, StampcardClickListener.TARGET_HEADER)
                    )
                    titleContainer?.visibility = View.VISIBLE
                    summaryParams?.removeRule(RelativeLayout.CENTER_HORIZONTAL)
                    // Reassigning layoutParams makes the changed rule take effect on the next
                    // layout.
                    summaryView?.layoutParams = summaryParams
                } else {
                    titleContainer?.visibility = View.GONE
                    summaryParams?.addRule(RelativeLayout.CENTER_HORIZONTAL)
                    summaryView?.layoutParams = summaryParams
                }
                if (!summary.isEmpty()) {
                    summaryView?.apply {
                        text = summary
                        setTextColor(appearance.textColorAsAndroidColor)
                        textSize = appearance.textFontSize.toFloat()
                        visibility = View.VISIBLE
                    }
                } else {
                    summaryView?.visibility = View.GONE
                }
                fragment.headerLayout?.visibility = View.VISIBLE
            }
        } else {
            fragment.headerLayout?.visibility = View.GONE
        }

        // FOOTER
        val footer = (rsp.json as YLStampcardJSON).feed.footer
        val footerLayout = fragment.footerLayout
        // Without a footer layout the footer data is ignored; with one, a null footer hides it,
        // and otherwise tapping it opens the barcode reader.
        footerLayout?.let { layout ->
            if (footer != null) {
                val appearance = footer.appearance
                layout.setBackgroundColor(appearance.backgroundColorAsAndroidColor)
                // The padding values are converted with the activity's screen density.
                val padding = appearance.padding.withDensity(activity)
                layout.setPadding(padding.left, padding.top, padding.right, padding.bottom)

                val footerText = layout.findViewById<TextView>(R.id.footerText)
                footerText?.apply {
                    setTextColor(appearance.textColorAsAndroidColor)
                    text = footer.title
                }

                layout.findViewById<ImageView>(R.id.footerImage)?.apply {
                    setImageResource(R.drawable.ic_camera_outline)
                    imageTintList =
                        ColorStateList.valueOf(appearance.textColorAsAndroidColor)
                }
                layout.setOnClickListener(StampcardClickListener(activity, fragment, StampcardClickListener.TARGET_FOOTER))
                layout.visibility = View.VISIBLE
            } else {
                layout.visibility = View.GONE
            }
        }

        // BODY
        val appearance = (rsp.json as YLStampcardJSON).feed.appearance
        // The feed margin becomes grid padding; clipToPadding=false lets cells scroll through that
        // padding instead of being clipped at it.
        val padding = appearance.margin.withDensity(activity)
        fragment.gridView?.apply {
            setPadding(padding.left, padding.top, padding.right, padding.bottom)
            clipToPadding=false
            numColumns = appearance.columnNumber
            setBackgroundColor(appearance.backgroundColorAsAndroidColor)
        }

        // Everything below runs only when the response reports new data; otherwise the adapter
        // keeps its current items.
        if (rsp.hasUpdate) {
            // Diffing and messages follow only a fresh network response after adding a stamp, so a
            // cached copy does not repeat them; the snackbar appears 1000 ms later.
            if (isStampAdded && !rsp.isCache) {
                val message: Int = R.string.message_stampcard_added_stamp
                fragment.handler?.postDelayed(DelayedMessageRunnable(fragment, message, DelayedMessageRunnable.SNACKBAR), 1000)

                // Compare the new entries with the previous ones to find the stamps acquired by this update
                val newCards = (rsp.json as YLStampcardJSON).feed.entry
                val oldCards = fragment.lastEntries
                // Rebuilt on each such update, so it holds only entries stamped by this response
                // that carry a urlLink.
                fragment.urlLinkEntries = ArrayList()

                val newCardsSize = newCards.size
                val oldCardsSize = oldCards.size
                for (i in 0 until newCardsSize){
                    val newCard = newCards[i]
                    val oldCard = if (i < oldCardsSize) oldCards[i] else null
                    val newType = newCard.image.stamp.type
                    val newSrc = newCard.image.stamp.src
                    // && binds tighter than ||: a slot counts as newly stamped if it did not exist
                    // before and now holds an image with a src, or if it existed and both its
                    // stamp type and src changed. Example: an old list of 3 with stamps at 0 and 1
                    // and a new list also stamping slot 2; at i=2 type and src both change, so it
                    // counts, and since 2 is the last index the completion event is sent.
                    if (oldCard == null && newType.startsWith("image/") && newSrc.isNotEmpty() ||
                        oldCard != null && newType != oldCard.image.stamp.type && newSrc != oldCard.image.stamp.src) {
                        // 追加 or 変更された場合はtrue
                        if(newCard.urlLink?.isNotEmpty() == true) {
                            fragment.urlLinkEntries.add(newCard)
                            if (i == newCardsSize-1) fragment.hasUrlLinkOnLastEntry = true
                        }

                        // Stamping the last slot counts as completing the card.
                        if (i == newCardsSize - 1) {
                            // Send the analytics log for the completion of all the cards
                            var analytics = newCard.analytics
                            // When the entry has no analytics, a blank event named after the feed
                            // title is sent instead.
                            if (analytics == null) {
                                analytics = YLAnalyticsEvent()
                                analytics.screenName = fragment.feedTitle
                            }
                            fragment.activity?.also {
                                YLAnalytics.sendEventStampCardComplete(it , analytics)
                            }
                        }
                    }
                }

                // Shown 1500 ms later, after the 1000 ms snackbar, and only when a wait dialog
                // exists.
                if (fragment.existsWaitDialog()) {
                    fragment.handler?.postDelayed(StampcardRunnable(fragment, StampcardRunnable.TYPE_ROOT_DIALOG_BOX), 1500)
                }
            } // isStampAdded && !rsp.isCache

            // 一覧を再構築
            // Adapterのデータを更新 and 画面更新
            val stampcardJSON = (rsp.json as YLStampcardJSON)
            fragment.adapter?.let { adapter: YLStampcardFragment.MyAdapter ->
                val entries = stampcardJSON.feed.entry
                // After adding a stamp, it counts the stamped items the adapter held before
                // setListItems replaces them; if it held 3 and the response has 4, acquiredCount
                // is 3. Otherwise it counts the new entries.
                val nAcquired = if (isStampAdded) {
                    Collections2.filter(adapter.listItems, StampcardPredicate.imageEntryFilter).size
                } else {
                    Collections2.filter(entries, StampcardPredicate.imageEntryFilter).size
                }
                adapter.apply {
                    acquiredCount = nAcquired
                    animated = false
                    updatedAt = DateTime()
                    setListItems(entries)
                }
            }
            // Redraws the grid with the entries set above.
            fragment.adapter?.notifyDataSetChanged()

            // A saved query is appended to the tab bar link after "&" and opened once, then
            // cleared so later updates do not open it again.
            if (fragment.pendingQuery != null) {
                val url: String = fragment.tabbarLink._href + "&" + fragment.pendingQuery
                fragment.openUrl(fragment.activity, url)
                fragment.pendingQuery = null
            }
            // Store this response as the latest response
            fragment.lastEntries = (rsp.json as YLStampcardJSON).feed.entry
        } //if (rsp.hasUpdate)
    }
}
