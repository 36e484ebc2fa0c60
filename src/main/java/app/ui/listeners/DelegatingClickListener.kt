/*
 * Serves as one click listener for two screens, chosen by the public constructor that built it.
 * The photo grid forwards the cell and position to its view holder. The navigation bar runs the
 * option menu item at that position and then closes the popup.
 */
package app.ui.listeners

import android.view.View
import android.widget.PopupWindow
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailCell
import li.yapp.sdk.features.photo.presentation.view.adapter.GridPhotoAdapter
import li.yapp.sdk.view.YLNavigationBar

class DelegatingClickListener private constructor(val kind: Int, val target: Any, val payload: Any, val position: Int): View.OnClickListener {

    constructor(viewHolder: GridPhotoAdapter.ViewHolder, cell: YLPhotoDetailCell, position: Int) : this(0, viewHolder, cell, position)

    constructor(navigationBar: YLNavigationBar, position: Int, popupWindow: PopupWindow) : this(1, navigationBar, popupWindow, position)

    override fun onClick(view: View?) {
        // position indexes optionMenuItems directly, so it must be in range or onClick throws. A
        // null item listener skips straight to dismissing the popup.
        when(kind) {
            0 -> (target as GridPhotoAdapter.ViewHolder).onClick(payload as YLPhotoDetailCell, position)
            else -> {
                (target as YLNavigationBar).optionMenuItems[position].listener?.onClick(null)
                (payload as PopupWindow).dismiss()
            }
        }
    }

}
