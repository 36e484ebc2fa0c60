/*
 * Handles a click by either applying the YLVideoData.Style held in the clicked view's tag or
 * clearing the style, as fixed by mode.
 */
package video

import android.view.View

import li.yapp.sdk.features.video.domain.entry.YLVideoData
import li.yapp.sdk.features.video.presentation.view.YLVideoFragment

// mode 0: タグのスタイルを選択, それ以外: スタイルに null を渡す
class VideoClickListener(val fragment: YLVideoFragment, val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> fragment.selectStyle(view.tag as YLVideoData.Style)
            else -> fragment.updateStyle(null)
        }
    }
}
