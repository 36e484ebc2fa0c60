/*
 * Equal detail cells are treated as the same item, while contents match only for the identical
 * instance, so an equal cell from a fresh list is still rebound.
 */
package li.yapp.sdk.features.photo.presentation.view.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailCell

object GridDiffCallback : DiffUtil.ItemCallback<YLPhotoDetailCell>() {

    override fun areItemsTheSame(oldItem: YLPhotoDetailCell, newItem: YLPhotoDetailCell): Boolean {
        return oldItem == newItem
    }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(
        oldItem: YLPhotoDetailCell, newItem: YLPhotoDetailCell
    ): Boolean {
        return oldItem === newItem
    }

}
