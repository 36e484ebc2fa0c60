/*
 * Shows photo detail cells as image views loaded through a Coil ImageLoader, with an optional
 * square crop. Each holder is a plain ImageView with a 5 dp margin and 1 dp padding. Its bind
 * enqueues a crossfading request for the cell's source and passes the cell and its adapter
 * position to the click listener.
 */
package li.yapp.sdk.features.photo.presentation.view.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.ui.listeners.DelegatingClickListener
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.request.ImageRequest
import li.yapp.sdk.core.domain.util.RectDp
import li.yapp.sdk.core.domain.util.dp
import li.yapp.sdk.core.presentation.extension.setMargin
import li.yapp.sdk.core.presentation.extension.setPadding
import li.yapp.sdk.core.presentation.util.SquareCropTransformation
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailCell

class GridPhotoAdapter(
    private val imageLoader: ImageLoader,
    private val activity: Activity,
    private val onClick: (YLPhotoDetailCell, Int) -> Unit
) : ListAdapter<YLPhotoDetailCell, GridPhotoAdapter.ViewHolder>(
    GridDiffCallback
) {

    /**
     * Read only when a holder is created, so it must be set before the first layout; holders built
     * earlier keep the value they were created with.
     */
    var useSquareImage = false

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(getItem(position), position)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val imageView = ImageView(activity)
        imageView.run {
            visibility = View.VISIBLE
            setMargin(RectDp(5.dp, 5.dp, 5.dp, 5.dp))
            setPadding(RectDp(1.dp, 1.dp, 1.dp, 1.dp))
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        return ViewHolder(
            onClick,
            useSquareImage,
            imageLoader,
            imageView
        )
    }

    class ViewHolder(
        val onClick: (YLPhotoDetailCell, Int) -> Unit,
        useSquareImage: Boolean,
        imageLoader: ImageLoader,
        val view: ImageView
    ) : RecyclerView.ViewHolder(view) {

        val imageLoader = imageLoader
        val useSquareImage = useSquareImage

        fun bind(photoDetailCell: YLPhotoDetailCell, position: Int) {
            // The position is the one given at bind time, captured for each bind rather than
            // looked up when the click happens.
            view.setOnClickListener(DelegatingClickListener(this, photoDetailCell, position))
            imageLoader.enqueue(
                ImageRequest.Builder(view.context).apply {
                    data(photoDetailCell.content._src)
                    target(view)
                    crossfade(true)
                    // Without the square flag the image keeps its own aspect ratio, because the
                    // view adjusts its bounds and fits the image centered.
                    if (useSquareImage) {
                        transformations(SquareCropTransformation())
                    }
                }.build()
            )
        }

    }

}
