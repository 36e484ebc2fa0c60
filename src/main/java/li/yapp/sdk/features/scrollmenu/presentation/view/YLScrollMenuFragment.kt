/*
 * Loads the scroll menu through the view model, then builds one tab view per item and a ViewPager2
 * of the items' screens. uiState drives a progress dialog, an error snackbar or show; show stores
 * data before building, which selectTab relies on. request turns the pair of RequestObservable2
 * callbacks into a suspending Result for the repository. Every page change, by swipe or by a tab
 * tap that sets currentItem, reaches selectTab, which colors all tabs and moves the selector under
 * the chosen one.
 */
package li.yapp.sdk.features.scrollmenu.presentation.view

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import io.reactivex.functions.Consumer
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import li.yapp.sdk.R
import li.yapp.sdk.core.presentation.Router
import li.yapp.sdk.features.scrollmenu.data.ScrollMenuDataRepository
import li.yapp.sdk.features.scrollmenu.data.api.YLScrollMenuJSON
import li.yapp.sdk.features.scrollmenu.domain.entity.ScrollMenuData
import li.yapp.sdk.features.scrollmenu.domain.usecase.GetScrollMenuDataUseCase
import li.yapp.sdk.features.scrollmenu.presentation.customview.YLTabMenuSelectorView
import li.yapp.sdk.features.scrollmenu.presentation.viewmodel.ScrollMenuFragmentViewModel
import li.yapp.sdk.fragment.YLBaseFragment
import li.yapp.sdk.rx.request.RequestObservable2
import li.yapp.sdk.rx.request.StateCacheResponse
import li.yapp.sdk.support.YLGlideSupport
import li.yapp.sdk.util.YLGsonUtil

/**
 * A row of tabs over pages: each menu item's link opens its screen in a page, which knows it is in
 * a scroll menu ("BUNDLE_IS_IN_SCROLL_MENU"). A tap on a tab, or a swipe where the menu allows it,
 * changes the page; the selector marks the current tab.
 */
class YLScrollMenuFragment : YLBaseFragment() {

    /**
     * Built with the activity's Application and a new use case and repository; the factory ignores
     * modelClass.
     */
    private val viewModel by viewModels<ScrollMenuFragmentViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                val application = requireActivity().application
                return ScrollMenuFragmentViewModel(application, GetScrollMenuDataUseCase(ScrollMenuDataRepository(application))) as T
            }
        }
    }

    private lateinit var tabs: LinearLayout
    private lateinit var selector: YLTabMenuSelectorView
    private lateinit var pager: ViewPager2
    /**
     * The data last shown; null until the first successful state.
     */
    private var data: ScrollMenuData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_scroll_menu, container, false)
        tabs = view.findViewById(R.id.scroll_menu_tabs)
        selector = view.findViewById(R.id.scroll_menu_selector)
        pager = view.findViewById(R.id.scroll_menu_pager)
        // Registered once per view, so every page change, tab taps included, updates the tabs.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = selectTab(position)
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view lifecycle's scope, so collection stops when the view is
            // destroyed.
            viewModel.uiState.collect { state ->
                when (state) {
                    is ScrollMenuFragmentViewModel.UiState.Loading -> showProgressDialog()
                    is ScrollMenuFragmentViewModel.UiState.Success -> {
                        hideProgressDialog()
                        // Rebuilding happens only when the state's data differs, by
                        // ScrollMenuData's equals, from what show last stored.
                        if (state.data != data) show(state.data)
                    }
                    is ScrollMenuFragmentViewModel.UiState.Error -> {
                        hideProgressDialog()
                        showReloadDataErrorSnackbar()
                    }
                    else -> Unit
                }
            }
        }
        reloadData()
    }

    override fun reloadData() {
        // The tab link's href must not be null; !! throws otherwise. The request function is
        // handed on for the repository to call.
        viewModel.reloadData(tabbarLink._href!!, ::request)
    }

    // One GET of the menu document, answered on the main thread.
    private suspend fun request(url: String): Result<StateCacheResponse<YLScrollMenuJSON>> {
        val context = requireContext().applicationContext
        // The coroutine waits until one of the two consumers resumes it with success or failure.
        return suspendCancellableCoroutine { continuation ->
            @Suppress("UNCHECKED_CAST")
            val request = RequestObservable2(url, YLScrollMenuJSON::class.java,
                Consumer { continuation.resume(Result.success(it as StateCacheResponse<YLScrollMenuJSON>)) },
                Consumer { continuation.resume(Result.failure(it as Throwable)) })
            // The cancellation handler is set before subscribing, so a cancellation at any point
            // disposes the request.
            continuation.invokeOnCancellation { request.dispose() }
            request.subscribe(context)
        }
    }

    private fun show(data: ScrollMenuData) {
        this.data = data
        navigationTitle = data.title
        // The tab row's container takes the menu height when positive and otherwise wraps its
        // content; a height of 0 gives WRAP_CONTENT.
        val settings = data.settings
        (tabs.parent as View).layoutParams.height = settings.menu.height.takeIf { it > 0 } ?: ViewGroup.LayoutParams.WRAP_CONTENT
        selector.radius = settings.indicator.radius
        settings.indicator.margin.let { selector.setMargin(it.left, it.top, it.right, it.bottom) }
        // Only the Front position raises the selector above the tabs; otherwise the layout's order
        // stays.
        if (settings.indicator.position == ScrollMenuData.Settings.IndicatorSetting.Position.Front) selector.bringToFront()
        // Old tabs are removed so a new data set does not add its tabs after them.
        tabs.removeAllViews()
        data.items.forEachIndexed { index, item ->
            val tab = layoutInflater.inflate(R.layout.tab_scroll_menu, tabs, false)
            settings.menu.padding.let { tab.setPadding(it.left, it.top, it.right, it.bottom) }
            tab.findViewById<TextView>(R.id.scroll_menu_tab_title).apply {
                text = item.title
                // A text size of 0 or less keeps the layout's size; other values are in sp.
                if (settings.menu.textSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.menu.textSize.toFloat())
            }
            tab.findViewById<ImageView>(R.id.scroll_menu_tab_icon).let {
                if (item.iconPath.isEmpty()) it.visibility = View.GONE else YLGlideSupport.with(this).fitCenter(item.iconPath, it)
            }
            // A tap only sets currentItem; the page-change callback then calls selectTab.
            tab.setOnClickListener { pager.currentItem = index }
            tabs.addView(tab)
        }
        // Swiping follows the menu's enableSwipe setting; tab taps change pages either way.
        pager.isUserInputEnabled = settings.enableSwipe
        // A new adapter for each show; pages are built on demand through page.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = data.items.size
            override fun createFragment(position: Int): Fragment = page(data.items[position])
        }
        // Deferred until after layout, because selectTab reads tab.left and tab.width, which are 0
        // before the new tabs are laid out.
        tabs.post { selectTab(pager.currentItem) }
    }

    // The item's screen, given its link and entry like a redirect would; a link without a screen
    // gives an empty page.
    private fun page(item: ScrollMenuData.Item): Fragment {
        val link = item.entry.link.firstOrNull()
        // No link, no href, or no fragment from Router gives a blank Fragment, so the pager still
        // has a page for the item.
        val fragment = link?._href?.let { Router().resolveFragment(requireActivity(), it, link._type) } ?: return Fragment()
        val gson = YLGsonUtil.gson()
        fragment.arguments = Bundle().apply {
            putString("entry", gson.toJson(item.entry))
            putString("link", gson.toJson(link))
            putString("NAVIGATION_TITLE", item.title)
            putBoolean("BUNDLE_IS_IN_SCROLL_MENU", true)
        }
        return fragment
    }

    private fun selectTab(position: Int) {
        // Before the first show nothing is selected.
        val data = data ?: return
        data.items.forEachIndexed { index, item ->
            val tab = tabs.getChildAt(index) ?: return
            val colors = if (index == position) item.colors.selectedTab else item.colors.normalTab
            tab.setBackgroundColor(colors.backgroundColor)
            // A title or icon color of 0 leaves that view's color unchanged.
            if (colors.titleColor != 0) tab.findViewById<TextView>(R.id.scroll_menu_tab_title).setTextColor(colors.titleColor)
            if (colors.iconColor != 0) tab.findViewById<ImageView>(R.id.scroll_menu_tab_icon).setColorFilter(colors.iconColor)
            if (index == position) {
                selector.color = item.colors.indicatorColor
                // The selector follows the selected tab's left edge and width.
                selector.selectorX = tab.left
                selector.selectorWidth = tab.width
            }
        }
    }

    companion object {
        // The scroll menu that shows the given fragment in one of its pages, if any.
        @JvmStatic
        fun getParentScrollMenuFragment(fragment: Fragment): Fragment? {
            var parent = fragment.parentFragment
            // Walks up the parent fragments until a YLScrollMenuFragment or the top; a page built
            // by page has this fragment as its parent, since FragmentStateAdapter adds pages as
            // child fragments.
            while (parent != null && parent !is YLScrollMenuFragment) parent = parent.parentFragment
            return parent
        }
    }
}
