package tasks

import android.app.Activity
import android.app.AlertDialog
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.location.Location
import android.os.RemoteException
import android.view.Surface
import android.view.View

import androidx.constraintlayout.motion.widget.ViewTransition

import coil.bitmap.RealBitmapReferenceCounter

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.ui.spherical.SphericalGLSurfaceView
import com.google.android.exoplayer2.video.VideoRendererEventListener
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk
import com.salesforce.marketingcloud.sfmcsdk.WhenReadyHandler
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleReadyHandler

import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.core.presentation.extension.hideProgressDialog
import li.yapp.sdk.features.ecconnect.domain.entity.components.QueryParamInfo
import li.yapp.sdk.features.ecconnect.presentation.model.YLEcConnectCategoryParentCell
import li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectListFragment
import li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectListFragmentScrollListener
import li.yapp.sdk.features.ecconnect.presentation.viewmodel.YLEcConnectCategoryChildViewModel
import li.yapp.sdk.features.photoframe.presentation.view.YLPhotoFrameFragment
import li.yapp.sdk.features.shop.domain.entity.YLShopListCell
import li.yapp.sdk.features.shop.presentation.view.YLShopFragment
import li.yapp.sdk.features.shop.presentation.view.YLShopMapFragment
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.view.activity.YLFragmentActivity
import li.yapp.tangerine.GooglePlayServiceLocationManager

// kind に応じて target と argument を使った処理を実行する
class TaskRunnable(val target: Any?, val argument: Any?, val kind: Int) : Runnable {
    /**
     * Each kind casts target and argument to fixed types, and a mismatch throws. Any kind outside
     * 0 to 18, negative ones included, lands in the location case.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val transition = target as ViewTransition
                val views = argument as Array<out View>
                // A value of -1 skips that step, so views are stamped, cleared, both or neither.
                if (transition.p != -1) {
                    for (view in views) {
                        view.setTag(transition.p, System.nanoTime())
                    }
                }
                if (transition.q != -1) {
                    for (view in views) {
                        view.setTag(transition.q, null)
                    }
                }
            }
            1 -> (target as RealBitmapReferenceCounter).b.b(argument as Bitmap)
            2 -> (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            3 -> (target as AudioRendererEventListener.EventDispatcher).b.l(argument as String)
            4 -> (target as AudioRendererEventListener.EventDispatcher).b.s(argument as Exception)
            5 -> {
                val view = target as SphericalGLSurfaceView
                val surfaceTexture = argument as SurfaceTexture
                // Keep the previous texture and surface so they can be released after the swap.
                val oldSurfaceTexture = view.j
                val oldSurface = view.k
                view.j = surfaceTexture
                val surface = Surface(surfaceTexture)
                view.k = surface
                val videoComponent = view.l
                // With no component attached, the new surface is only stored.
                if (videoComponent != null) {
                    (videoComponent as SimpleExoPlayer).X(surface)
                }
                // Release only after the replacements are stored and handed over; both are null on
                // the first call.
                oldSurfaceTexture?.release()
                oldSurface?.release()
            }
            6 -> (target as VideoRendererEventListener.EventDispatcher).b.k(argument as Surface)
            7 -> (target as VideoRendererEventListener.EventDispatcher).b.c(argument as String)
            8 -> WhenReadyHandler.a(target as WhenReadyHandler, argument as SFMCSdk)
            9 -> ModuleReadyHandler.a(target as ModuleReadyHandler, argument as ModuleInterface)
            10 -> (target as YLApplication.OnRetrieveTabbarJSONListener).onRetrieve(argument as YLTabbarJSON)
            11 -> {
                val activity = target as Activity
                val context = argument as Context
                // Only this activity type has a progress dialog to hide; the alert still shows for
                // any activity.
                if (activity is YLFragmentActivity) {
                    activity.hideProgressDialog()
                }
                AlertDialog.Builder(context).setTitle("購入エラー")
                        .setMessage("購入ができないコンテンツです").setPositiveButton("OK", null)
                        .setCancelable(true).create().show()
            }
            12 -> {
                val fragment = target as YLEcConnectListFragment
                val value = argument as List<*>
                // An empty list uses one column, for example span count 3 drops to 1.
                fragment.layoutManager.setSpanCount(if (value.isEmpty()) 1 else fragment.spanCount)
            }
            13 -> {
                val fragment = target as YLEcConnectListFragment
                val scrollListener = argument as YLEcConnectListFragmentScrollListener
                fragment.binding.upwardsArrow.visibility = View.GONE
                scrollListener.isUpwardsArrowVisible = false
            }
            14 -> (target as YLEcConnectCategoryChildViewModel).categorySelector.selectCategory(argument as QueryParamInfo.SingleSelectionParam, true)
            15 -> (target as YLEcConnectCategoryChildViewModel).categorySelector.selectCategory((argument as YLEcConnectCategoryParentCell).category, false)
            16 -> {
                val fragment = target as YLPhotoFrameFragment
                val bitmap = argument as Bitmap
                // Width is passed for both sides, so the trimming preview is square.
                fragment.binding!!.trimmingPreview.setSize(fragment.binding!!.picturePreview.width, fragment.binding!!.picturePreview.width)
                fragment.binding!!.trimmingPreview.setImageBitmap(bitmap)
                fragment.viewModel.changeMode(false)
                fragment.camera.unlockFocus()
            }
            17 -> {
                val fragment = target as YLShopFragment
                val cell = argument as YLShopListCell
                // A null view model passes null cells along with the section index.
                fragment.mapFragment.setSectionCells(fragment.viewModel?.getSectionCells(cell), cell.sectionIndex)
            }
            18 -> {
                val mapFragment = target as YLShopMapFragment
                val marker = argument as Marker
                // マーカーにセットされたタグを取得する
                val markerTag = try {
                    // The checked RemoteException is rethrown unchecked.
                    ObjectWrapper.a2(marker.a.r1())
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                // A tag that is not an integer throws NumberFormatException.
                val tag = Integer.parseInt(markerTag.toString())
                if (mapFragment.mapTransitionType == YLShopFragment.MapTransitionType.Map) {
                    if (mapFragment.binding.shopList.currentItem != tag) {
                        mapFragment.binding.shopList.currentItem = tag
                        // 遷移設定の場合はGA送信する
                        if (tag > -1) {
                            mapFragment.viewModel.getCell(tag)?.let {
                                (mapFragment.parentFragment as? YLShopFragment)?.sendEventForShopMapPin(it.analyticsEvent?.category, it.analyticsEvent?.label)
                            }
                        }
                        // Returning here leaves the progress indicator up; it is removed only when
                        // the list is already on this tag or the transition type is not Map.
                        return
                    }
                }
                mapFragment.removeProgress()
            }
            else -> (target as GooglePlayServiceLocationManager).lastLocation = argument as Location
        }
    }
}
