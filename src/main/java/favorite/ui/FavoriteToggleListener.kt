/*
 * On tap, sets the row's favorite icon to the opposite of what YLFavorite currently reports for
 * key, then redirects from targetFragment to a fake entry built from href.
 */
package favorite.ui

import android.view.View
import android.widget.ImageView
import li.yapp.sdk.features.favorite.data.YLFavorite
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.model.YLRedirectConfig

class FavoriteToggleListener(
    val favoriteFragment: YLFavoriteFragment,
    val key: String,
    val imageView: ImageView,
    val targetFragment: YLFavoriteFragment,
    val href: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = favoriteFragment.requireContext()
        val favorite = YLFavorite.getInstance(context, key)
        val newSelected = (favorite.has()).not()

        favoriteFragment.updateFavoriteIcon(imageView, newSelected)
        YLRedirectConfig.from(targetFragment).fakeEntry(href).redirect()
    }
}
