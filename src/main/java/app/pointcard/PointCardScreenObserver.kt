/*
 * Handles observed values from the point-card view model for YLPointCardFragment. With mode 0 each
 * Screen value triggers one navigation step. Otherwise each BrightnessState switches the
 * activity's screen brightness. Screen handling shows an error dialog or login, launches the
 * full-screen activity, shows a bottom sheet, redirects to another entry, or closes the card. Null
 * and unlisted values do nothing.
 */
package app.pointcard

import android.content.Intent
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import li.yapp.sdk.R
import li.yapp.sdk.features.point2.presentation.view.YLPointCardFragment
import li.yapp.sdk.features.point2.presentation.view.YLPointCardFullScreenActivity
import li.yapp.sdk.features.point2.presentation.viewmodel.YLPointCardViewModel
import li.yapp.sdk.model.YLBrightness
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLCommonEntry
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.dialog.YLFragmentBaseBottomSheetDialog
import li.yapp.sdk.view.dialog.YLMessageDialog

/**
 * mode 0 は画面遷移、それ以外は画面の明るさを監視する
 */
internal class PointCardScreenObserver(
    private val fragment: YLPointCardFragment,
    private val mode: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> event(value as YLPointCardViewModel.Screen?)
            else -> brightness(value as YLPointCardViewModel.BrightnessState?)
        }
    }

    private fun event(screen: YLPointCardViewModel.Screen?) {
        when (screen) {
            is YLPointCardViewModel.Screen.NotLoggedIn -> {
                // A non-empty message shows a dialog first, and PointCardDialogClickListener
                // handles its OK click with the same screen; an empty message goes straight to
                // login.
                if (screen.errorMessage.isNotEmpty()) {
                    YLMessageDialog.newInstance(screen.errorMessage, fragment.getString(android.R.string.ok))
                            .apply {
                                setPositiveClickListener(PointCardDialogClickListener(fragment, screen))
                                show(fragment.childFragmentManager, "")
                            }
                } else {
                    fragment.showLogin(screen.authInfo)
                }
            }
            is YLPointCardViewModel.Screen.FullScreen -> {
                val intent = Intent(fragment.context, YLPointCardFullScreenActivity::class.java).apply {
                    // The target page travels as a fake entry, serialized to JSON under the
                    // "entry" extra.
                    putExtras(bundleOf(
                        "entry" to YLGsonUtil.gson().toJson(YLCommonEntry.makeFakeEntry(screen.link.url))
                    ))
                }

                // When the launcher is null, nothing is launched.
                fragment.fullScreenLauncher?.launch(intent, null)
            }
            is YLPointCardViewModel.Screen.BottomSheet -> {
                val dialog = YLFragmentBaseBottomSheetDialog.newInstance(screen.link.url)
                // Uses the parent fragment manager, unlike the error dialog, which uses the child
                // manager.
                dialog.show(fragment.parentFragmentManager, dialog.tag)
            }
            is YLPointCardViewModel.Screen.AppLaunch -> {
                YLRedirectConfig.from(fragment)
                    .fakeEntry(screen.link.url).redirect()
                // The view model is told the transition finished right after redirect() returns.
                fragment.viewModel.onTransitionFinished()
            }
            is YLPointCardViewModel.Screen.Exit -> {
                if (screen.immediately) {
                    this.fragment.activity?.finish()
                } else {
                    // Otherwise the root MotionLayout plays from end_open to end_close; with no
                    // binding nothing happens.
                    this.fragment.binding?.root?.setTransition(R.id.end_open, R.id.end_close)
                    this.fragment.binding?.root?.transitionToEnd()
                }
            }
            else -> {
            }
        }
    }

    private fun brightness(state: YLPointCardViewModel.BrightnessState?) {
        // With no attached activity, the brightness change is skipped.
        val activity = fragment.activity ?: return
        when (state) {
            YLPointCardViewModel.BrightnessState.NORMAL ->
                YLBrightness.switchBrightness(activity, YLBrightness.BRIGHTNESS_RESET)
            YLPointCardViewModel.BrightnessState.HIGH ->
                YLBrightness.switchBrightness(activity, YLBrightness.BRIGHTNESS_HIGH)
            else -> {
            }
        }
    }

}
