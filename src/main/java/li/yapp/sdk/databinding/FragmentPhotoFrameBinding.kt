/*
 * Binding for the photo frame screen: the camera preview, the taken picture, the trimming view and
 * the shutter and retake buttons.
 */
package li.yapp.sdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import li.yapp.sdk.R
import li.yapp.sdk.features.photoframe.presentation.view.customview.AutoFitTextureView
import li.yapp.sdk.features.photoframe.presentation.view.customview.TrimmingView

// The view binding of res/layout/fragment_photo_frame.xml.
class FragmentPhotoFrameBinding private constructor(
    val root: View,
    val cameraPreview: AutoFitTextureView,
    val picturePreview: ImageView,
    val trimmingPreview: TrimmingView,
    val shutter: Button,
    val retake: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPhotoFrameBinding {
            // The view is inflated against the parent but attached only on request, so root is
            // always the inflated view.
            val root = inflater.inflate(R.layout.fragment_photo_frame, parent, false)
            if (attachToParent) parent?.addView(root)
            // There is no bind; all six views are looked up from the new root.
            return FragmentPhotoFrameBinding(root, root.findViewById(R.id.camera_preview), root.findViewById(R.id.picture_preview),
                root.findViewById(R.id.trimming_preview), root.findViewById(R.id.shutter), root.findViewById(R.id.retake))
        }
    }
}
