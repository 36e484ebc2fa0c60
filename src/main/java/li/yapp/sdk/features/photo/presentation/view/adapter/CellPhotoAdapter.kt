/*
 * Binds photo cells as rows that show a title and a fit-centered image, and diffs submitted lists
 * through CellDiffCallback. Each holder receives the activity and the click callback when it is
 * created and styles its row once. It then resets the click listener, text and image for every
 * cell it binds.
 */
package li.yapp.sdk.features.photo.presentation.view.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ActionClickListener
import li.yapp.sdk.databinding.CellPhotoListBinding
import li.yapp.sdk.features.photo.domain.entity.YLPhotoCell
import li.yapp.sdk.support.YLGlideSupport
import li.yapp.sdk.view.YLCustomView

class CellPhotoAdapter(
    private val activity: Activity,
    private val onClick: (YLPhotoCell) -> Unit
) : ListAdapter<YLPhotoCell, CellPhotoAdapter.ViewHolder>(CellDiffCallback) {

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(getItem(position))
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val binding = CellPhotoListBinding.inflate(
            LayoutInflater.from(viewGroup.context),
            viewGroup,
            false
        )
        return ViewHolder(binding, activity, onClick)
    }

    class ViewHolder(
        val binding: CellPhotoListBinding,
        val activity: Activity,
        val onClick: (YLPhotoCell) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Styling runs once per holder rather than on every bind, because recycled holders keep
         * their already styled views.
         */
        init {
            YLCustomView.customListViewCell(activity, binding.root)
            YLCustomView.customListViewCellText(activity, binding.text)
        }

        fun bind(photoCell: YLPhotoCell) {
            binding.run {
                // The listener is replaced on each bind so that a recycled row reports the cell it
                // now shows.
                root.setOnClickListener(ActionClickListener(this@ViewHolder, photoCell, 7))
                text.text = photoCell.title
                YLGlideSupport.with(activity)
                    .fitCenter(photoCell.content._src, icon)
            }
        }

    }

}
