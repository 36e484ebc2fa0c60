/*
 * Runs one deferred UI or storage action, chosen by kind, against a target object, as a Runnable
 * that can be posted or scheduled. Each branch casts target to the type it needs, so kind and the
 * target's class must agree or run throws ClassCastException. The branches move a pager, clear
 * history stores, size a camera preview, set flags, and refresh layout or dialogs.
 */
package app.misc.callbacks

import android.content.res.Configuration
import android.graphics.Bitmap
import androidx.viewpager2.widget.ViewPager2
import li.yapp.sdk.features.animationlayout.presentation.view.YLHomeVerticalFragment
import li.yapp.sdk.features.barcode.data.YLBarcodeReaderHistoryLocalDataSource
import li.yapp.sdk.features.news.data.YLPrSearchHistoryLocalDataSource
import li.yapp.sdk.features.photoframe.presentation.view.YLPhotoFrameFragment
import li.yapp.sdk.features.photoframe.presentation.viewmodel.YLPhotoFrameViewModel
import li.yapp.sdk.features.shop.presentation.view.YLShopFragment
import li.yapp.sdk.features.shop.presentation.view.YLShopMapFragment
import li.yapp.sdk.features_y4c.auth.presentation.view.YLAuthActivity
import li.yapp.sdk.repository.fragment.YLSearchBarHistoryLocalDataSource
import li.yapp.sdk.view.activity.YLMainActivity
import li.yapp.sdk.view.dialog.YLSlideFadeDialog
import li.yapp.sdk.view.fragment.YLRootFragment

/**
 * target is a strong reference held until the Runnable is dropped.
 */
class DeferredTask(val target: Any, val kind: Int): Runnable{

    override fun run() {
        // Kinds 4 to 14 are listed but 11 (an ExoPlayer Format's video size: the sign-in background
        // plays no video). Every other value, negatives included, takes the
        // YLRootFragment branch.
        when(kind) {
            4 -> (target as YLHomeVerticalFragment).showNext()
            // Kinds 5, 6 and 13 clear a history store through relation().deleter().execute(), on
            // whichever thread runs this Runnable.
            5 -> (target as YLBarcodeReaderHistoryLocalDataSource).relation().deleter().execute()
            6 -> (target as YLPrSearchHistoryLocalDataSource).relation().deleter().execute()
            7 -> (target as YLPhotoFrameFragment).let { fragment ->
                // The preview is rotated in portrait, so width and height swap
                if (fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // binding must be non-null when this runs, or the !! throws. For example, a
                    // 1920x1080 preview is given aspect 1920:1080 in landscape and 1080:1920 in
                    // portrait.
                    fragment.binding!!.cameraPreview.setAspectRatio(fragment.previewSize.width, fragment.previewSize.height)
                } else {
                    fragment.binding!!.cameraPreview.setAspectRatio(fragment.previewSize.height, fragment.previewSize.width)
                }
            }
            8 -> (target as YLPhotoFrameViewModel).isReady = true
            // Details are requested only when the transition type is Map; every other type does
            // nothing.
            9 -> (target as YLShopMapFragment).let { fragment ->
                if (fragment.mapTransitionType == YLShopFragment.MapTransitionType.Map) {
                    fragment.requestDetail()
                }
            }
            10 -> (target as Bitmap).let { bitmap -> YLAuthActivity.GLSupport.setImage(bitmap) }
            // Turns swipe paging on again for the pager.
            12 -> (target as ViewPager2).let { viewPager -> viewPager.isUserInputEnabled = true }
            13 ->(target as YLSearchBarHistoryLocalDataSource).relation().deleter().execute()
            14 -> (target as YLSlideFadeDialog).dismiss()
            else -> (target as YLRootFragment).let { rootFragment ->
                rootFragment.view?.requestLayout()
                // The as? cast means a null activity or a host other than YLMainActivity skips the
                // navigation container's layout and does not throw.
                val activity = rootFragment.activity
                (activity as? YLMainActivity)?.navigationBarContentContainer?.requestLayout()
            }
        }
    }
}
