package li.yapp.sdk.core.presentation.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.model.YLRouteitem
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON
import li.yapp.sdk.support.YLPreviewMore
import li.yapp.sdk.view.fragment.YLRootFragment

/** The "More" list: the tabbar entries marked for it. */
class YLMoreViewModel(application: Application) : AndroidViewModel(application) {

    val moreItems = MutableLiveData<MutableList<YLRouteitem>>()

    fun reloadData() {
        val application = getApplication<YLApplication>()
        // app.dispatch.MultiCallback(this, application, 1).onRetrieve(tabbar) once the merged callback classes compile
        application.tabbarJson?.let { onRetrieve(application, it) }
    }

    private fun onRetrieve(application: YLApplication, tabbar: YLTabbarJSON) {
        val items = tabbar.feed.entry.filter { entry ->
            entry.category.any { it.scheme.startsWith("tabbar?more") && it.term == "1" }
        }.mapTo(mutableListOf()) {
            val url = it.content._src.orEmpty()
            YLPreviewMore.createRootItem(it.title, if (url.isNotEmpty()) YLApplication.getIconPath(url) else url, YLRootFragment::class.java, it)
        }
        YLPreviewMore.settingItems(application, items)
        moreItems.value = items
    }
}
