/*
 * Receives either a favorites response or an error, depending on mode: mode 0 treats the value as
 * a StateCacheResponse, and any other mode treats it as a Throwable and shows a reload error
 * snackbar. For a fresh response it records each entry id through YLFavorite, and for cached or
 * updated data it refreshes the list, the empty view, the padding and the scroll position.
 */
package favorite.ui

import android.view.View
import io.reactivex.functions.Consumer
import li.yapp.sdk.features.favorite.data.YLFavorite
import li.yapp.sdk.features.favorite.data.api.YLFavoriteJSON
import li.yapp.sdk.features.favorite.presentation.YLFavoriteFragment
import li.yapp.sdk.rx.request.StateCacheResponse

class FavoriteResponseConsumer(val parentFragment: YLFavoriteFragment, val mode: Int) : Consumer<Any?> {
    override fun accept(value: Any?) {
        when (mode) {
            0 -> {
                // Stops without touching anything when the fragment has no activity.
                val context = parentFragment.getActivity() ?: return

                val res = value as StateCacheResponse<*>
                if (!res.isCache) { // キャッシュでない場合のみ 全てのお気に入りアイテムの保存状態を更新
                    val favoriteFeed = (res.json as YLFavoriteJSON).feed
                    for (entry in favoriteFeed.entry) {
                        if (entry == null) continue
                        val key = entry.id
                        YLFavorite.getInstance(context, key).save(null)
                    }
                }
                // A fresh response without an update only saves the ids above and leaves the
                // screen as it is.
                if (res.isCache || res.hasUpdate) {
                    // 画面の更新
                    parentFragment.adapter!!.listItems = res.json as YLFavoriteJSON?
                    parentFragment.adapter!!.notifyDataSetChanged()
                    if ((res.json as YLFavoriteJSON).feed.entry.isEmpty()) {
                        res.json.feed.getParsedCategory(parentFragment.requireActivity()).let { parsedCategory ->
                            // エントリが空の場合
                            parentFragment.emptyTextView!!.setTextColor(parsedCategory.titleColor)
                            parentFragment.emptyLayout!!.visibility = View.VISIBLE
                        }
                    } else {
                        parentFragment.emptyLayout!!.visibility = View.GONE
                    }
                    val categoryForMargin = res.json.feed.getParsedCategory(context)
                    // Half the category margin goes on every side, using integer division: a
                    // margin of 15 gives 7.
                    val edgeSize = categoryForMargin.margin / 2
                    parentFragment.recyclerView!!.setPadding(edgeSize, edgeSize, edgeSize, edgeSize)

                    // 前回のスクロール位置に設定する
                    parentFragment.recyclerView!!.scrollToPosition(parentFragment.scrollPosition)
                    parentFragment.restoreScrollPosition(parentFragment.scrollPosition)
                }
            }
            else -> {
                val throwable = value as Throwable
                parentFragment.showReloadDataErrorSnackbar()
            }
        }
    }
}
