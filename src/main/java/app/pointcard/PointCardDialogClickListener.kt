package app.pointcard

import android.content.DialogInterface
import li.yapp.sdk.features.point2.presentation.view.YLPointCardFragment
import li.yapp.sdk.features.point2.presentation.viewmodel.YLPointCardViewModel

// The OK of the "please sign in" message: opens the sign-in screen.
internal class PointCardDialogClickListener(
    private val fragment: YLPointCardFragment,
    private val screen: YLPointCardViewModel.Screen.NotLoggedIn
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        fragment.showLogin(screen.authInfo)
    }
}
