package li.yapp.sdk.features.scrollmenu.domain.entity

import android.graphics.Rect
import androidx.annotation.ColorInt

import li.yapp.sdk.model.gson.YLContent
import li.yapp.sdk.model.gson.YLEntry

/**
 * サーバ側のAPIのレスポンスを変換した扱いやすいデータモデル
 * @property id ID
 * @property title ヘッダーのタイトル
 * @property items メニュー要素
 * @property settings メニューの設定
 */
data class ScrollMenuData(
    val id: String,
    val title: String,
    val items: List<Item>,
    val settings: Settings
) {
    /**
     * メニュー要素
     * @property id ID
     * @property title タイトル
     * @property iconPath アイコンのパス
     * @property colors 外観色
     */
    data class Item(
        val id: String,
        val title: String,
        val iconPath: String,
        val iconFilterType: YLContent.Filter,
        val colors: Colors,
        val entry: YLEntry
    ) {
        /**
         * Each color is a packed ARGB int from Color.parseColor. The mapper leaves 0, fully
         * transparent, wherever the appearance value is missing or empty, including
         * indicatorColor.
         */
        data class Colors(
            val normalTab: TabColors,
            val selectedTab: TabColors,
            val indicatorColor: Int
        ) {
            /**
             * The same three colors are used twice, once for a tab in its normal state and once
             * for the selected tab.
             */
            data class TabColors(
                /** タイトルの色 */
                @ColorInt val titleColor: Int,
                @ColorInt val iconColor: Int,
                @ColorInt val backgroundColor: Int
            )
        }
    }

    /**
     * メニューの設定
     * @property menu メニューのサイズ周りの設定
     * @property indicator インジケータの設定
     * @property enableSwipe タブがスワイプで動的に変えられるかどうか
     */
    data class Settings(
        val menu: MenuSettings,
        val indicator: IndicatorSetting,
        val enableSwipe: Boolean
    ) {
        /**
         * メニュー（ヘッダーのみ）周りの設定
         * @property height 要素の大きさ
         * @property padding 要素のpadding(top, right, bottom, left)
         * @property textSize 要素のフォントサイズ
         */
        data class MenuSettings(
            val height: Int,
            val padding: Rect,
            val textSize: Int
        )

        /**
         * インジケータの設定
         * @property radius 角丸
         * @property margin インジケータのmargin
         */
        data class IndicatorSetting(
            val radius: Int,
            val margin: Rect,
            val position: Position
        ) {
            /**
             * インジケータの表示位置
             * style が "0" だと Front、それ以外だと Back
             */
            enum class Position {
                Front,
                Back
            }
        }
    }
}
