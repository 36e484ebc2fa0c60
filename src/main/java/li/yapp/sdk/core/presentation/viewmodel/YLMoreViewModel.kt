/*
 * Supplies the "More" tab's items as LiveData. The items are filled from the tabbar the
 * application holds.
 */
package li.yapp.sdk.core.presentation.viewmodel

import app.dispatch.MultiCallback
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

    /**
     * There is no initial value, so observers get nothing until a list is set.
     */
    val moreItems = MutableLiveData<MutableList<YLRouteitem>>()

    fun reloadData() {
        val application = getApplication<YLApplication>()
        // With no tabbar loaded, nothing happens. Otherwise the tabbar goes to MultiCallback
        // together with this model and the application.
        application.tabbarJson?.let { MultiCallback(this, application, 1).onRetrieve(it) }
    }
}
