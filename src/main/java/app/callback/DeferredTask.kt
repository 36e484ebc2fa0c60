/*
 * Wraps one of two deferred jobs in a Runnable: showing a non-cancelable redirect dialog, or
 * saving a search history row. Whichever constructor is called fixes mode, and run branches on it.
 * Each branch reads only the fields its constructor set, and the other mode's lateinit fields stay
 * uninitialized.
 */
package app.callback

import android.app.AlertDialog
import android.content.Context
import li.yapp.sdk.features.news.data.YLPrSearchHistoryLocalDataSource
import li.yapp.sdk.features.news.data.db.YLPrSearchHistory
import li.yapp.sdk.model.YLRedirectConfig

class DeferredTask : Runnable {
    // モード（０：リダイレクトダイアログ表示、１：検索履歴をデータベースに保存）
    private val mode: Int

    /** 以下はモード０のときに使う変数 */
    // ダイアログ表示に使うコンテキスト
    private lateinit var context: Context
    // リダイレクトダイアログのタイトル文字列
    private lateinit var alertDialogTitle: String
    // リダイレクトダイアログのメッセージ文字列
    private lateinit var alertDialogMessage: String

    // リダイレクト時の転送先URL
    private lateinit var finalNextLink: String

    // リダイレクトダイアログのボタンに割り当てるコンフィグデータ
    private lateinit var config: YLRedirectConfig

    /** 以下はモード1のときに使う変数 */
    // 検索履歴のデータソース
    private lateinit var searchHistoryDAO: YLPrSearchHistoryLocalDataSource
    // 履歴のURL
    private lateinit var url: String
    // 履歴のタイトル
    private lateinit var title: String
    // 画像URL文字列
    private lateinit var imageUrl: String
    // 検索文字列（null可）
    private var searchInput: String? = null

    /** これはモード0のときのコンストラクター */
    constructor(context: Context, alertDialogTitle: String, alertDialogMessage: String, config: YLRedirectConfig, finalNextLink: String) {
        mode = 0
        this.context = context
        this.alertDialogTitle = alertDialogTitle
        this.alertDialogMessage = alertDialogMessage
        this.config = config
        this.finalNextLink = finalNextLink
    }

    /** これはモード１のときのコンストラクタ－ */
    constructor(searchHistoryDAO: YLPrSearchHistoryLocalDataSource, url: String, title: String, imageUrl: String, searchInput: String?) {
        mode = 1
        this.searchHistoryDAO = searchHistoryDAO
        this.url = url
        this.title = title
        this.imageUrl = imageUrl
        this.searchInput = searchInput
    }

    override fun run() {
        when (mode) {
            0 -> {
                // The dialog is not cancelable, so back presses or outside taps don't close it;
                // the OK button, wired to RedirectDialogListener with config and finalNextLink, is
                // the only way out.
                AlertDialog.Builder(context)
                    .setTitle(alertDialogTitle)
                    .setMessage(alertDialogMessage)
                    .setPositiveButton("OK", RedirectDialogListener(config, finalNextLink))
                    .setCancelable(false)
                    .create()
                    .show()
            }
            else -> {
                // 同じURLとタイトルの履歴があれば削除
                val rel = searchHistoryDAO.prSearchHistoryRelation()
                // When a row with this URL and title exists, only the first match is deleted. With
                // one match, the row count for the URL is the same after the insert, so the 20-row
                // check is not needed here.
                val sameEntries = searchHistoryDAO.prSearchHistoryRelation().selector().urlEq(url).titleEq(title)
                if (!sameEntries.isEmpty()) {
                    val id = searchHistoryDAO.prSearchHistoryRelation().selector().urlEq(url).titleEq(title).first().id
                    rel.deleter().idEq(id).execute()
                } else {
                    // 同じURLの履歴が20件以上あれば先頭の1件を削除
                    val sameUrl = searchHistoryDAO.prSearchHistoryRelation().urlEq(url)
                    // Example: 20 rows already hold this URL, so the first one the selector
                    // returns is deleted and the insert brings the count back to 20; with 19 rows
                    // nothing is deleted.
                    if (sameUrl.toList().size >= 20) {
                        val id = searchHistoryDAO.prSearchHistoryRelation().selector().urlEq(url).first().id
                        rel.deleter().idEq(id).execute()
                    }
                }
                // 検索履歴をデータベースに保存
                val searchHistory = YLPrSearchHistory(url, title, imageUrl, searchInput)
                // Runs in both branches, after any delete; searchInput may be null.
                rel.inserter().execute(searchHistory)
            }
        }
    }
}
