/*
 * Handles two kinds of result for screens that navigate onward. The first is a billing purchase
 * result, which records a purchase event and redirects into the app. The second is a custom-detail
 * JSON response, which configures a web detail fragment and then either routes in-app or loads the
 * page in its WebView. The branch integer picks the path, and target plus the three extra values
 * are cast to the types that path needs. Branch 0 is the purchase path, and every other value
 * takes the detail path.
 */
package app.callback

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import io.reactivex.functions.Consumer
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.config.YLRouterRedirectResult
import li.yapp.sdk.core.domain.entity.WebFormAutoCompleteSetting
import li.yapp.sdk.core.presentation.extension.makeSnackbar
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.fragment.webview.YLCustomDetailFragment
import li.yapp.sdk.model.gson.YLContributor
import li.yapp.sdk.model.gson.fragmented.YLCustomDetailJSON
import li.yapp.sdk.support.YLAppsFlyer
import li.yapp.sdk.support.YLBillingClient
import li.yapp.sdk.view.activity.YLFragmentBaseActivity
import li.yapp.sdk.view.custom.YLSwipeRefreshWebView

/**
 * The extras are untyped so one class can carry either the subscription id, contributors and
 * fallback dialog, or the current fragment, activity and WebView.
 */
class RedirectConsumer(val target: Any, val extra1: Any, val extra2: Any, val extra3: Any,
                       val branch: Int): Consumer<Any?> {

    override fun accept(obj: Any?) {
        when(branch) {
            0 -> {
                val ctx = target as Context
                val subscriptionId = extra1 as String
                val contributors = extra2 as List<YLContributor>
                val alertDialog = extra3 as AlertDialog.Builder

                obj as YLBillingClient.YLPurchaseResult
                // A successful purchase sends one AppsFlyer event per SKU detail, priced in JPY,
                // before redirecting. Already owned or acknowledged items redirect without an
                // event. Any other result only shows the prepared dialog.
                when(obj.result) {
                    YLBillingClient.YLBillingClientResultType.OK -> {
                        obj.skuDetails?.forEach {
                            YLAppsFlyer.sendPurchaseEvent(ctx,
                                it.price,
                                subscriptionId,
                                "JPY",
                                it.description)
                        }
                        // Both redirect paths use the first contributor's uri, so contributors
                        // must be non-empty.
                        YLRouter.redirectToFakeEntry(ctx, contributors[0].uri)
                    }
                    YLBillingClient.YLBillingClientResultType.ITEM_ALREADY_OWNED,
                    YLBillingClient.YLBillingClientResultType.ITEM_ACKNOWLEDGE -> {
                        YLRouter.redirectToFakeEntry(ctx, contributors[0].uri)
                    }
                    else -> {
                        alertDialog.create().show()
                    }
                }
            }
            else -> {
                val detailFragment = target as YLCustomDetailFragment
                val currentFragment = extra1 as YLBaseFragment
                val activity = extra2 as Activity
                val webView = extra3 as YLSwipeRefreshWebView

                obj as YLCustomDetailJSON
                detailFragment.feed = obj.feed
                // The first feed link becomes the tab bar link, whose href drives the routing and
                // loading below.
                detailFragment.tabbarLink = obj.feed.link[0]
                // Encryption settings are applied only when an auto-complete repository exists and
                // the Android credential carries both keys non-empty.
                if(detailFragment.autoCompleteRepository != null) {
                    obj.feed.androidCredential?.let {
                        if(!it.overrideUrlKey.isNullOrEmpty()
                            && !it.credentialJsonKey.isNullOrEmpty()) {
                            detailFragment.autoCompleteRepository
                                ?.setEncryptionSettings(
                                    WebFormAutoCompleteSetting.EncryptionSettings(
                                        it.overrideUrlKey!!,
                                        it.credentialJsonKey!!
                                    )
                                )
                        }
                    }
                }
                // The WebView client is installed whether or not the repository is null.
                detailFragment.setWebViewClient(detailFragment.autoCompleteRepository)
                // This is an exact class match, so subclasses of YLCustomDetailFragment skip the
                // colour and pull-to-refresh setup.
                if(detailFragment.javaClass == YLCustomDetailFragment::class.java) {
                    val application = detailFragment.requireActivity().application as YLApplication
                    application.getConfig("navigationbar-back-item-title-color").let { color ->
                        if (!color.isNullOrEmpty()) {
                            // parseColor accepts strings such as #RRGGBB and throws
                            // IllegalArgumentException on unrecognised ones. The colour tints the
                            // progress drawable, and pull-to-refresh is enabled only when the
                            // config value is present.
                            val progressColor = Color.parseColor(color)
                            detailFragment.progressBar
                                    ?.progressDrawable
                                    ?.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
                            detailFragment.swipeRefreshLayout?.let {
                                it.isEnabled = true
                            }
                        }
                    }
                }
                // リンク先へアプリ内で遷移できるかチェック
                when(val result = YLRouter.redirectToUrl(currentFragment, detailFragment.tabbarLink._href, false)) {
                    is YLRouterRedirectResult.Success -> {
                        (detailFragment.activity as? YLFragmentBaseActivity)?.finish()
                    }
                    is YLRouterRedirectResult.Error -> {
                        // On error, the snackbar appears on the current fragment's view with the
                        // message resolved against the detail fragment's context. It is skipped if
                        // that context is gone.
                        detailFragment.context?.let { ctx ->
                            currentFragment.requireActivity().makeSnackbar(
                                currentFragment.requireView(),
                                result.errorMessage.get(ctx)).show()
                        }
                    }
                    else -> {
                        // アプリ内で遷移しない場合はWebViewを読み込む
                        detailFragment.loadUrl(
                            activity,
                            webView,
                            detailFragment.tabbarLink._href,
                            detailFragment.getExtraHeaders(activity, detailFragment.tabbarLink._href) )

                        // Auto-reloading is updated only on this load path, and defaults to false
                        // when the feed or parsed category is missing.
                        detailFragment.isAutoReloading = detailFragment.feed?.getParsedCategory(activity)?.isAutoReloading ?: false
                    }
                }
                // canGoBack is set after every routing outcome and defaults to false when the
                // category is missing.
                detailFragment.canGoBack = detailFragment.feed?.getParsedCategory(activity)?.canGoBack ?: false
            }
        }
    }

}
