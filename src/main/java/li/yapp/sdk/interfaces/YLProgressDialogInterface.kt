package li.yapp.sdk.interfaces

// A screen that can show a progress dialog while work runs (app.callback.BranchConsumer branch 9).
interface YLProgressDialogInterface {
    fun showProgressDialog()
}
