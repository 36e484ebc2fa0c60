/*
 * A vertical layout built in code: an image pager, the name, the address and a favorite button,
 * added in that order. bind replaces the pager's adapter and the texts for each new detail, and
 * the caller supplies the click handling. The favorite button shows the action to take, which is
 * remove when the shop is already a favorite. Image taps are wired through ActionClickListener
 * with the adapter, the holder and 9.
 */
package li.yapp.sdk.features.shop.presentation.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.listeners.ActionClickListener
import com.bumptech.glide.Glide
import li.yapp.sdk.R
import li.yapp.sdk.features.shop.domain.entity.YLShopDetailData
import li.yapp.sdk.model.gson.YLLink

/**
 * A shop's detail: its images (a pager), name, address and favorite button.
 */
class YLShopDetailCard(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Told which image was tapped. position indexes the images given to bind.
     */
    interface CallBack {
        fun onImageTap(position: Int)
    }

    /**
     * Full width, with its height taken from the shop_image_height dimension.
     */
    private val images = ViewPager2(context).apply { layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.shop_image_height)) }
    private val title = TextView(context)
    private val address = TextView(context)
    private val favorite = Button(context)

    init {
        orientation = VERTICAL
        listOf(images, title, address, favorite).forEach { addView(it) }
    }

    fun bind(data: YLShopDetailData, callBack: CallBack, onFavoriteClick: OnClickListener) {
        images.adapter = MyAdapter(data.images, callBack)
        title.text = data.title
        address.text = data.address
        favorite.setText(if (data.isFavorite) R.string.shop_favorite_remove else R.string.shop_favorite_add)
        favorite.setOnClickListener(onFavoriteClick)
    }

    class MyAdapter(private val images: List<YLLink>, val callBack: CallBack) : RecyclerView.Adapter<MyAdapter.PagerViewHolder>() {

        class PagerViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

        override fun getItemCount() = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PagerViewHolder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.CENTER_CROP
        })

        override fun onBindViewHolder(holder: PagerViewHolder, position: Int) {
            // Each page loads its link's href with Glide into a full-size, center-cropped image.
            Glide.with(holder.image).load(images[position]._href).into(holder.image)
            holder.image.setOnClickListener(ActionClickListener(this, holder, 9))
        }
    }
}
