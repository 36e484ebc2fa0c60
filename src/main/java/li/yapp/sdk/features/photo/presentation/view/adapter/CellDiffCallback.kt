/*
 * Equal cells count as the same item, but their contents match only for the same instance, so an
 * equal but newly built cell is rebound on each list submit.
 */
package li.yapp.sdk.features.photo.presentation.view.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import li.yapp.sdk.features.photo.domain.entity.YLPhotoCell

object CellDiffCallback : DiffUtil.ItemCallback<YLPhotoCell>() {

    override fun areItemsTheSame(oldItem: YLPhotoCell, newItem: YLPhotoCell): Boolean {
        return oldItem == newItem
    }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: YLPhotoCell, newItem: YLPhotoCell): Boolean {
        return oldItem === newItem
    }

}
