/*
 * Binding for a photo list cell, with its text and icon views.
 */
package li.yapp.sdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import li.yapp.sdk.R

// The view binding of res/layout/cell_photo_list.xml.
class CellPhotoListBinding private constructor(val root: View, val text: TextView, val icon: ImageView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CellPhotoListBinding {
            // The view is inflated against the parent but not attached. The root's layout params
            // still fit the parent, and root is always the cell's own view.
            val root = inflater.inflate(R.layout.cell_photo_list, parent, false)
            // When parent is null, the attach flag has no effect.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(root: View) = CellPhotoListBinding(root, root.findViewById(R.id.text), root.findViewById(R.id.icon))
    }
}
