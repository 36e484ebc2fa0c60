/*
 * Exercises the coupon, shop and EC connect screens against StubServer. It covers a QR coupon used
 * by scanning, coupon favorites toggled on the server, and the shop list with its detail card, map
 * pins and change detection. It also covers EC category navigation and favorites. The h1000dp
 * qualifier runs every test on a tall screen. Helpers drive the barcode reader and hand its result
 * to the main activity, build Marker objects through reflection and read text1 from list rows.
 */
package li.yapp.sdk.screens

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import java.lang.reflect.Proxy
import java.net.URL
import li.yapp.sdk.R
import li.yapp.sdk.screens.Screens.idleUntil
import li.yapp.sdk.screens.Screens.screen
import li.yapp.sdk.features.barcode.presentation.view.YLBarcodeReaderActivity
import li.yapp.sdk.features.coupon.presentation.view.YLCouponDetailFragment
import li.yapp.sdk.features.coupon.presentation.view.YLCouponFragment
import li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectCategoryFragment
import li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectListFragment
import li.yapp.sdk.features.shop.presentation.view.YLShopFragment
import li.yapp.sdk.model.database.YLFavorite
import li.yapp.sdk.view.activity.YLMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import server.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class CouponShopEcTest {

    /**
     * Reads android.R.id.text1 of each attached child; every attached row must have that view.
     */
    private fun RecyclerView.texts() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(android.R.id.text1).text.toString() }

    // The reader opened by the coupon scans code, and its answer goes back to the coupon.
    private fun scan(main: YLMainActivity, code: String) {
        // The coupon must have started the reader for a result, and nextStartedActivityForResult
        // takes that request.
        val started = shadowOf(main).nextStartedActivityForResult
        // A real reader activity is built from the started intent, so it sees the same extras.
        val reader = Robolectric.buildActivity(YLBarcodeReaderActivity::class.java, started.intent).setup().get()
        reader.onBarcodeDetected(code)
        // The reader's result code and intent go back to main as the answer to that same request.
        shadowOf(main).receiveResult(started.intent, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
    }

    @Test
    fun qrCouponIsUsedByScanningItsCodeAndAWrongCodeLeavesItUnused() {
        val main = Screens.open("coupon_detail/c3")
        val detail = main.screen<YLCouponDetailFragment>()
        // Waits until the view model has loaded coupon c3.
        idleUntil { detail.viewModel.couponData.value!!.coupon.id.endsWith("c3") }
        val use = detail.requireView().findViewById<View>(R.id.coupon_use)
        use.performClick()
        // Confirms the alert raised by the use button, which goes on to start the reader.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        scan(main, "https://h/coupon_detail/c1#A")
        val uses = detail.couponManager.database.relationOfYLCoupon()
        // Scanning a code that names coupon c1 records no use for c3.
        assertTrue(uses.toList().isEmpty())
        use.performClick()
        scan(main, "https://h/coupon_detail/c3#A")
        idleUntil { uses.toList().isNotEmpty() }
        // The server's c3 document now reports the coupon as used.
        assertTrue(URL(StubServer.url + "coupon_detail/c3").readText().contains("\"used\": true"))
    }

    @Test
    fun couponListFavoriteTurnsOnAndOffOnTheServer() {
        val list = Screens.open("coupon/1").screen<YLCouponFragment>()
        idleUntil { list.viewModel.cells.value != null }
        // The favorite checkbox is the second child of the first coupon row.
        val favorite = (list.requireView().findViewById<LinearLayout>(R.id.coupon_list).getChildAt(0) as ViewGroup).getChildAt(1) as CheckBox
        val before = favorite.isChecked
        // Toggles twice, to the opposite state and back, polling the server document each time
        // until it shows the new favorite value.
        for (on in listOf(!before, before)) {
            favorite.performClick()
            idleUntil { URL(StubServer.url + "coupon_detail/c1").readText().contains("\"favorite\": $on") }
        }
    }

    private fun openShop(): YLShopFragment {
        val shop = Screens.open("shop/1").screen<YLShopFragment>()
        // The shop list is ready once it shows its three rows.
        idleUntil { shop.requireView().findViewById<RecyclerView>(R.id.shop_list_view).childCount == 3 }
        return shop
    }

    private fun YLShopFragment.tap(row: Int) = requireView().findViewById<RecyclerView>(R.id.shop_list_view).getChildAt(row).performClick()

    /**
     * The card's title is its second child.
     */
    private fun YLShopFragment.cardTitle() = (requireView().findViewById<ViewGroup>(R.id.shop_detail_card).getChildAt(1) as TextView).text.toString()

    @Test
    fun secondShopTappedInTheListShowsItsOwnCard() {
        val shop = openShop()
        shop.tap(1)
        assertEquals("Ginza", shop.cardTitle())
    }

    @Test
    fun cardImageTapOpensTheImage() {
        val shop = openShop()
        shop.tap(0)
        // The card's image list sits inside the card's first child.
        val images = (shop.requireView().findViewById<ViewGroup>(R.id.shop_detail_card).getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView
        idleUntil { images.childCount == 1 }
        images.getChildAt(0).performClick()
        val opened = shadowOf(shop.requireActivity()).nextStartedActivity
        // Tapping the image starts ACTION_VIEW on the image URL.
        assertEquals(Intent.ACTION_VIEW to StubServer.url + "shop/s1.png", opened.action to opened.dataString)
    }

    @Test
    fun shopListServedTwiceUnchangedIsHandedOnOnce() {
        val shop = openShop()
        val url = StubServer.url + "shop/1"
        // count blocks until the stream ends: an unchanged document gives no emission, so the
        // count is 0.
        assertEquals(0L, shop.dataSource.request(url).count().blockingGet())
        // changed overrides the document served for shop/1 with one date altered; Screens.open
        // clears these overrides.
        StubServer.changed["shop/1"] = StubServer.document("shop/1")!!.replace("2026-12-17", "2026-12-18")
        // The altered document is emitted exactly once.
        assertEquals(1L, shop.dataSource.request(url).count().blockingGet())
    }

    // A pin as the map hands it to its marker-click listener: showPins tags it with its card's index.
    private fun pin(index: Int): Marker {
        // single() requires Marker to have exactly one public constructor; its only parameter is
        // the delegate interface.
        val constructor = Marker::class.java.constructors.single()
        // A dynamic proxy implements the delegate, and any method of it returning IObjectWrapper
        // gives index wrapped, so the marker carries that index.
        val delegate = constructor.parameterTypes[0].let { type ->
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> if (method.returnType == IObjectWrapper::class.java) ObjectWrapper.wrap(index) else null }
        }
        return constructor.newInstance(delegate) as Marker
    }

    @Test
    fun pinTapMovesTheCardsToThatPinsShop() {
        val shop = openShop()
        shop.tap(0)
        (shop.mapFragment as GoogleMap.OnMarkerClickListener).onMarkerClick(pin(1))
        // The card pager moves to index 1 at once, while the card's text updates asynchronously.
        assertEquals(1, shop.mapFragment.binding.shopList.currentItem)
        idleUntil { shop.cardTitle() == "Ginza" }
    }

    // The category screen started from its link, the given rows chosen in turn: the products of the list it opens.
    private fun choose(vararg rows: String): List<String> {
        val main = Screens.open("ecconnect_category/1")
        val categories = main.screen<YLEcConnectCategoryFragment>().requireView() as RecyclerView
        for (row in rows) {
            // Each row is waited for by its text, since choosing a parent loads its children into
            // the same list.
            idleUntil { row in categories.texts() }
            categories.getChildAt(categories.texts().indexOf(row)).performClick()
        }
        // The product list screen opened by the last choice.
        val products = main.screen<YLEcConnectListFragment>().binding.list
        idleUntil { products.childCount > 0 }
        return products.texts()
    }

    @Test
    fun ecCategoryChildAndParentChoicesOpenTheirProductLists() {
        // A parent then a child gives the child's products, and a parent chosen alone gives its
        // own.
        assertEquals(listOf("Linen shirt"), choose("Tops", "Shirts"))
        assertEquals(listOf("Cap"), choose("Caps"))
    }

    @Test
    fun ecFavoriteSetInTheTableMarksItsProductInTheList() {
        // A favorite for p2 is inserted straight into the table through one screen's database,
        // then a second screen is opened to read it.
        Screens.open("ecconnect/1").screen<YLEcConnectListFragment>().database.relationOfYLFavorite().inserter().execute(YLFavorite("p2"))
        val products = Screens.open("ecconnect/1").screen<YLEcConnectListFragment>().binding.list
        // p2 is the second of three rows, and its text2 ends with the heart once favorites are
        // applied.
        idleUntil { products.childCount == 3 && products.getChildAt(1).findViewById<TextView>(android.R.id.text2).text.endsWith("♥") }
    }
}
