/*
 * Applies legal-screen results to YLLegalFragment. Kind 0 casts the value to YLLegalJSON and fills
 * the list adapter, the rights text, the optional logo badge and the screen tracking. Any other
 * kind shows the reload-error snackbar. A fragment view or adapter that is null is skipped.
 */
package legal

import android.view.View
import io.reactivex.functions.Consumer
import li.yapp.sdk.analytics.YLAnalytics
import li.yapp.sdk.features.legal.data.api.YLLegalJSON
import li.yapp.sdk.features.legal.presentation.YLLegalFragment
import li.yapp.sdk.support.YLGlideSupport

class LegalDataConsumer(
    val fragment: YLLegalFragment,
    val kind: Int
) : Consumer<Any> {

    override fun accept(value: Any) {
        when (kind) {
            0 -> {
                val json: YLLegalJSON = value as YLLegalJSON
                fragment.adapter?.let { adapter ->
                    adapter.setListItems(json.feed.entry)
                    adapter.notifyDataSetChanged()
                }

                fragment.rightsText?.text = json.feed.rights

                // If the logo is null or empty, the badge's visibility is left unchanged.
                if ((json.feed.logo?.isNotEmpty() == true)) {
                    kotlin.run {
                        fragment.badge?.let { badge ->
                            YLGlideSupport.with(fragment).fitCenter(json.feed.logo, badge)
                            badge.visibility = View.VISIBLE
                        }
                    }
                }

                // Tracking is skipped when there is no tabbarEntry or when the fragment has no
                // activity, because return@let leaves the block.
                fragment.tabbarEntry?.let { tabbarEntry ->
                    YLAnalytics.sendScreenTrackingForLegalMaster(
                        fragment.activity ?: return@let,
                        tabbarEntry.title,
                        json.feed.id
                    )
                }
            }

            else -> {
                fragment.showReloadDataErrorSnackbar()
            }
        }
    }
}
