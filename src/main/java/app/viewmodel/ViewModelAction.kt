/*
 * Holds one of two view models plus a network flag. As an RxJava Action it finishes a bio view
 * model's screen setup. As a tabbar listener it passes the feed links to a welcome view model.
 */
package app.viewmodel

import li.yapp.sdk.application.YLApplication
import li.yapp.sdk.features.telretor.YLBioViewModel
import li.yapp.sdk.features.introduction.presentation.viewmodel.WelcomeActivityViewModel
import li.yapp.sdk.model.gson.fragmented.YLTabbarJSON

class ViewModelAction : io.reactivex.functions.Action, YLApplication.OnRetrieveTabbarJSONListener{

    val owner: Any
    val networkAvailable : Boolean

    /**
     * Works only for an instance built with the welcome constructor, or the cast throws
     * ClassCastException.
     */
    override fun onRetrieve(json: YLTabbarJSON) {
        (owner as WelcomeActivityViewModel).handleLinks(json.feed.link, networkAvailable)
    }

    /**
     * Works only for an instance built with the bio constructor. The order is warning, then the
     * screen report, then hiding the loading dialog.
     */
    override fun run() {
        (this.owner as YLBioViewModel).also { viewModel ->
            if(!networkAvailable) viewModel.callBack?.showNetworkWarning()
            viewModel.callBack?.sendScreen(viewModel.title, viewModel.id)
            viewModel.callBack?.hideLoadingDialog()
        }
    }

    constructor(networkAvailable : Boolean, viewModel : YLBioViewModel){
        this.owner = viewModel
        this.networkAvailable = networkAvailable
    }

    constructor(viewModel: WelcomeActivityViewModel, networkAvailable: Boolean) {
        this.owner = viewModel
        this.networkAvailable = networkAvailable
    }

}
