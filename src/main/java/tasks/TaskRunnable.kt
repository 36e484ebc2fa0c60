/*
 * Runs one small UI or location action chosen by kind, feeding it the untyped target and argument.
 * The three constructor values are its only state, so each run of an instance repeats the same
 * action. Callers must pair each kind with the types its case casts to.
 */
package tasks

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.location.Location
import android.os.RemoteException
import android.view.View


import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.RuntimeRemoteException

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
     * 10 to 18, negative ones included, lands in the location case.
     */
    override fun run() {
        when (kind) {
            10 -> (target as YLApplication.OnRetrieveTabbarJSONListener).onRetrieve(argument as YLTabbarJSON)
            11 -> {
                val activity = target as Activity
                val context = argument as Context
                // Only a YLFragmentActivity gets its progress dialog hidden; any other Activity
                // still gets the error dialog below.
                if (activity is YLFragmentActivity) {
                    activity.hideProgressDialog()
                }
                // The OK button has no listener, so tapping it only dismisses the dialog.
                AlertDialog.Builder(context).setTitle("購入エラー")
                        .setMessage("購入ができないコンテンツです").setPositiveButton("OK", null)
                        .setCancelable(true).create().show()
            }
            12 -> {
                val fragment = target as YLEcConnectListFragment
                val value = argument as List<*>
                // An empty list gives one column; otherwise the fragment's spanCount, say 2, is
                // restored.
                fragment.layoutManager.setSpanCount(if (value.isEmpty()) 1 else fragment.spanCount)
            }
            13 -> {
                val fragment = target as YLEcConnectListFragment
                val scrollListener = argument as YLEcConnectListFragmentScrollListener
                // The view and the listener's flag are cleared together so they stay in step.
                fragment.binding.upwardsArrow.visibility = View.GONE
                scrollListener.isUpwardsArrowVisible = false
            }
            // Case 15 selects the same way but passes false here.
            14 -> (target as YLEcConnectCategoryChildViewModel).categorySelector.selectCategory(argument as QueryParamInfo.SingleSelectionParam, true)
            15 -> (target as YLEcConnectCategoryChildViewModel).categorySelector.selectCategory((argument as YLEcConnectCategoryParentCell).category, false)
            16 -> {
                val fragment = target as YLPhotoFrameFragment
                val bitmap = argument as Bitmap
                // Both sides use the preview width, so a preview 1080 wide gives a 1080 by 1080
                // square; each binding!! throws on a null binding.
                fragment.binding!!.trimmingPreview.setSize(fragment.binding!!.picturePreview.width, fragment.binding!!.picturePreview.width)
                fragment.binding!!.trimmingPreview.setImageBitmap(bitmap)
                fragment.viewModel.changeMode(false)
                fragment.camera.unlockFocus()
            }
            17 -> {
                val fragment = target as YLShopFragment
                val cell = argument as YLShopListCell
                // If the view model is null, null cells are passed along with the cell's section
                // index.
                fragment.mapFragment.setSectionCells(fragment.viewModel?.getSectionCells(cell), cell.sectionIndex)
            }
            18 -> {
                val mapFragment = target as YLShopMapFragment
                val marker = argument as Marker
                // マーカーにセットされたタグを取得する
                val markerTag = try {
                    // Reading the tag may raise RemoteException, which is rethrown unchecked as
                    // RuntimeRemoteException.
                    marker.tag
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                // The tag's string form must be an integer; a null tag becomes "null" and makes
                // parseInt throw.
                val tag = Integer.parseInt(markerTag.toString())
                // Only in Map mode with the pager elsewhere does it move and return early:
                // currentItem 2 with tag 5 jumps to 5 and skips removeProgress, while tag 2 falls
                // through.
                if (mapFragment.mapTransitionType == YLShopFragment.MapTransitionType.Map) {
                    if (mapFragment.binding.shopList.currentItem != tag) {
                        mapFragment.binding.shopList.currentItem = tag
                        // 遷移設定の場合はGA送信する
                        if (tag > -1) {
                            mapFragment.viewModel.getCell(tag)?.let {
                                (mapFragment.parentFragment as? YLShopFragment)?.sendEventForShopMapPin(it.analyticsEvent?.category, it.analyticsEvent?.label)
                            }
                        }
                        return
                    }
                }
                mapFragment.removeProgress()
            }
            else -> (target as GooglePlayServiceLocationManager).lastLocation = argument as Location
        }
    }
}
