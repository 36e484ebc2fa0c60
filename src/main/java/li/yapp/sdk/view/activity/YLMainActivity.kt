/*
 * Builds the main screen from the application's tabbar JSON, and restarts the app instead when
 * that JSON is absent. Tab selection flows from YLTabBar through onTabSelected to showTab. showTab
 * keeps one YLRootFragment per tab under the tag "tab<position>" and hides the previous root
 * rather than removing it, so each tab keeps its screens. Back pops the current tab's own stack
 * first. The beacon module is set up here, receives permission and activity results, and is
 * released only when the activity finishes.
 */
package li.yapp.sdk.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.listeners.ActionClickListener
import app.misc.callbacks.DeferredTask
import app.pointcard.MainActivityAction
import dagger.hilt.android.AndroidEntryPoint
import kotlin.jvm.internal.Ref
import li.yapp.sdk.R
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.config.YLRouter
import li.yapp.sdk.core.presentation.view.YLMoreFragment
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.support.YLTangerine
import li.yapp.sdk.util.YLGsonUtil
import li.yapp.sdk.view.YLNavigationBar
import li.yapp.sdk.view.YLTabBar
import li.yapp.sdk.view.fragment.YLRootFragment
import view.touch.MainTouchListener
import javax.inject.Inject
import androidx.lifecycle.ViewModelProvider
import li.yapp.sdk.usecase.activity.YLMainUseCase
import li.yapp.sdk.viewmodel.activity.YLMainViewModel

/**
 * The main screen: one tab per tabbar entry. Entries past the tab bar's room are listed in the
 * navigation bar's overflow menu, and the last, "more", tab lists the entries marked for it. A url
 * given as EXTRA_URL opens after the tabs.
 */
@AndroidEntryPoint(YLFragmentActivity::class)
class YLMainActivity : Hilt_YLMainActivity() {

    var navigationBarContentContainer: View? = null

    /**
     * The tab root now shown; it is null until the first showTab.
     */
    var currentRootFragment: YLRootFragment? = null
        private set

    // The beacon module, with its in-store menu button over the screen.
    @Inject
    lateinit var tangerine: YLTangerine

    @Inject
    lateinit var mainUseCase: YLMainUseCase

    private lateinit var navigationBar: YLNavigationBar
    private lateinit var tabBar: YLTabBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabbar = (application as YLApplication).tabbarJson
        if (tabbar == null) {
            // Returning before setContentView leaves navigationBar and tabBar unset, so nothing
            // below may run.
            YLRouter.restartApp(this)
            return
        }
        setContentView(R.layout.activity_main)
        navigationBarContentContainer = findViewById<View>(R.id.navigation_bar_content_container).apply {
            setOnTouchListener(MainTouchListener.primary)
        }
        navigationBar = findViewById(R.id.navigation_bar)
        tabBar = findViewById<YLTabBar>(R.id.tab_bar).apply {
            setOnTouchListener(MainTouchListener.secondary)
        }

        val entries = tabbar.feed.entry
        // Example: 7 entries with a limit of 5 give tabs 0 to 3 plus the "more" tab, and entries 4
        // to 6 go to the overflow menu. Five or fewer entries all become tabs, with no overflow.
        val hasMore = Ref.BooleanRef().apply { element = entries.size > MAX_TAB_COUNT }
        val tabs = if (hasMore.element) {
            // The "more" tab is a new entry holding only a title, so showTab puts that title on
            // the navigation bar.
            val more = YLTabbarJSON.Entry().apply { title = getString(R.string.more) }
            entries.take(MAX_TAB_COUNT - 1) + more
        } else {
            entries
        }
        val overflow = if (hasMore.element) entries.drop(MAX_TAB_COUNT - 1) else emptyList()
        navigationBar.optionMenuItems = overflow.map { entry ->
            YLNavigationBar.OptionMenuItem(entry.title, ActionClickListener(this, entry, 12))
        }
        // The handler is set and the items are given before selectTab, because showTab reads
        // tabItems by position; selecting 0 opens the first tab.
        tabBar.onTabSelected = { position, isMore -> showTab(position, isMore) }
        tabBar.setTabItems(tabs, hasMore)
        tabBar.selectTab(0, false)

        if (savedInstanceState == null) {
            // Posted, so the link's screen opens over the first tab's own screen, not under it
            intent.getStringExtra(EXTRA_URL)?.let { url -> tabBar.post { MainActivityAction(url, 0).run(this) } }
        }

        if (tangerine.useTangerine(application)) {
            tangerine.setup(this)
            tangerine.addCustomButton(findViewById<ViewGroup>(R.id.in_store_menu_container))
            // Posted, so the padding uses the tab bar's height after layout; before layout it
            // would read 0.
            tabBar.post { tangerine.setInStoreMenuBottomPadding(tabBar.height) }
        }

        // The coupon uses kept on the device go over to the server; the ones it holds are deleted here.
        ViewModelProvider(this, YLMainViewModel.Factory(mainUseCase)).get(YLMainViewModel::class.java).run {
            changeOverFavorite()
            shareCoupon()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        tangerine.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        tangerine.onActivityResult(requestCode, resultCode)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A destroy for a configuration change keeps the module; only a finishing activity
        // releases it.
        if (isFinishing) tangerine.release(application)
    }

    private fun showTab(position: Int, isMore: Boolean = false) {
        // The tag lets a tab's root, once added, be found again instead of being built twice.
        val tag = "tab$position"
        val transaction = supportFragmentManager.beginTransaction()
        currentRootFragment?.let { transaction.hide(it) }
        val root = supportFragmentManager.findFragmentByTag(tag) as YLRootFragment?
            ?: YLRootFragment().also {
                // The root gets its entry as JSON, which YLRootFragment parses back when its view
                // is first created.
                it.arguments = Bundle().apply { putString("entry", YLGsonUtil.gson().toJson(tabBar.tabItems[position])) }
                transaction.add(R.id.main_content, it, tag)
            }
        // commitNow applies the change at once, so root is attached before its child fragments are
        // looked up below.
        transaction.show(root).commitNow()
        // The "more" tab lists the entries marked for it
        if (isMore && root.childFragmentManager.findFragmentById(R.id.content_fragment) == null) root.push(YLMoreFragment())
        currentRootFragment = root
        navigationBar.title = tabBar.tabItems[position].title
        navigationBar.post(DeferredTask(root, -1))
    }

    override fun onBackPressed() {
        val screens = currentRootFragment?.childFragmentManager
        if (screens != null && screens.backStackEntryCount > 0) {
            // Pops the current tab's screens one at a time; with none left, the default back
            // behaviour runs.
            screens.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        const val EXTRA_URL = "url"
        private const val MAX_TAB_COUNT = 5
    }
}
