/*
 * Handles a tap on a favorite list row in one of two ways, chosen by which constructor built the
 * listener: holder-then-item sets mode 0, item-then-holder sets mode 1. Mode 0 opens a new
 * YLFavoriteFragment in place of the current content, passing the tapped position, the row's JSON,
 * the image size cache and a fake entry in its arguments, and animates the row's transition view
 * as a shared element. Any other mode hands the row's entry to YLRedirectConfig, but only when its
 * link is non-empty.
 */
package favorite.ui

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import li.yapp.sdk.R
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.features.scrollmenu.presentation.view.YLScrollMenuFragment
import li.yapp.sdk.model.YLRedirectConfig
import li.yapp.sdk.model.gson.YLCommonEntry
import li.yapp.sdk.util.YLGsonUtil

class FavoriteItemClickListener : View.OnClickListener {

    val mode: Int
    val item: YLFavoriteFragment.MyItem
    val holder: YLFavoriteFragment.MyViewHolder.Default

    constructor(holder: YLFavoriteFragment.MyViewHolder.Default, item: YLFavoriteFragment.MyItem) {
        mode = 0
        this.item = item
        this.holder = holder
    }

    constructor(item: YLFavoriteFragment.MyItem, holder: YLFavoriteFragment.MyViewHolder.Default) {
        mode = 1
        this.item = item
        this.holder = holder
    }

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                // Copies the current fragment's arguments into a new Bundle, so the keys added
                // below do not change the arguments of the fragment being left.
                val newFragmentArg = Bundle(holder.fragment.args)
                // 何番目が選択されたか番号を渡す
                newFragmentArg.putInt(
                    "BUNDLE_KEY_LAYOUT_MANAGER_START_INDEX",
                    holder.getAdapterPosition()
                )
                newFragmentArg.putInt(
                    "BUNDLE_KEY_LAYOUT_MANAGER",
                    1
                )
                // 子Fragmentを起動
                val newFragment = YLFavoriteFragment()

                // ScrollMenuの子Fragmentの場合 → 戻り先をScrollMenuに変える
                val isScrollMenuChild = holder.fragment.isScrollMenuChild
                // Stays null unless the current fragment sits inside a scroll menu; the
                // transaction's manager and the new fragment's back target both depend on it.
                var parentScrollMenuFragment: Fragment? = null
                if (isScrollMenuChild) {
                    parentScrollMenuFragment =
                        YLScrollMenuFragment.getParentScrollMenuFragment(holder.fragment)
                }
                // Uses the scroll menu's manager when there is one, and falls back to the current
                // fragment's own manager otherwise, including when no parent scroll menu is found.
                var parentFragmentManager: FragmentManager? =
                    parentScrollMenuFragment?.parentFragmentManager
                if (parentFragmentManager == null) {
                    parentFragmentManager = holder.fragment.parentFragmentManager
                }

                val fragmentTransaction = parentFragmentManager.beginTransaction()
                fragmentTransaction.setReorderingAllowed(true)
                val transitionView = holder.transitionView

                val transition = TransitionInflater.from(holder.getContext())
                    .inflateTransition(android.R.transition.move)
                newFragment.setSharedElementEnterTransition(transition)
                if (!isScrollMenuChild) {
                    holder.fragment.setSharedElementReturnTransition(transition)
                }

                // データ引継ぎ
                val gson = YLGsonUtil.gson()
                // Defaultレイアウトに表示しているデータ
                newFragmentArg.putString(
                    "BUNDLE_KEY_TRANSITION_JSON",
                    gson.toJson(item.originalJson)
                )
                // Imageサイズのキャッシュ
                newFragmentArg.putString(
                    "BUNDLE_KEY_IMAGE_SIZE_CACHE",
                    gson.toJson(holder.fragment.sizeCache)
                )

                // A view without a transition name is not registered, so the swap then runs
                // without the shared-element move.
                val transitionName = transitionView.transitionName
                if (transitionName != null) {
                    // Transition有効化
                    fragmentTransaction.addSharedElement(
                        transitionView,
                        transitionName
                    )
                }

                val entry = YLCommonEntry.makeFakeEntry(holder.fragment.tabbarLink)
                newFragmentArg.putString("entry", YLGsonUtil.gson().toJson(entry))

                // Every argument key is put before the bundle is attached, so the new fragment
                // sees all of them when it reads its arguments.
                newFragment.setArguments(newFragmentArg)

                // 戻り先の対象Fragmentを指定
                if (isScrollMenuChild) {

                    // ScrollMenuの子Fragmentの場合、戻りのターゲットをScrollMenuにする
                    newFragment.setTargetFragment(parentScrollMenuFragment, 0)
                } else {
                    newFragment.setTargetFragment(holder.fragment, 0)
                }

                fragmentTransaction.replace(
                    R.id.content_fragment,
                    newFragment
                )
                // Adding to the back stack lets Back undo the replace and return to the previous
                // screen; commit schedules the transaction rather than running it at once.
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
            else -> {
                // A null or empty link means the tap does nothing in this mode.
                val url = item.entry.urlLink
                if (url != null && !url.isEmpty()) {
                    YLRedirectConfig.from(holder.fragment).entry(item.entry).redirect()
                }
            }
        }
    }
}
