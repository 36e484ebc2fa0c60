package li.yapp.sdk.features.scrollmenu.domain.usecase

import li.yapp.sdk.core.domain.util.DataResult
import li.yapp.sdk.features.scrollmenu.data.ScrollMenuDataRepository
import li.yapp.sdk.features.scrollmenu.data.api.YLScrollMenuJSON
import li.yapp.sdk.features.scrollmenu.domain.entity.ScrollMenuData
import li.yapp.sdk.rx.request.StateCacheResponse

/**
 * スクロールメニューの表示に利用するデータを取得するユースケース
 * @property repository スクロールメニューのデータを取得するリポジトリ
 */
class GetScrollMenuDataUseCase(
    private val repository: ScrollMenuDataRepository
) {
    /**
     * ユースケースを実行する
     * @param url スクロールメニューのデータを取得するURL
     * @param bindRequestObservable URLを受け取り状態を持ったレスポンスのResultを返すファンクション
     * @return 取得したデータをドメインモデルに変換した値を取り扱うResult
     */
    suspend operator fun invoke(
        url: String,
        bindRequestObservable: suspend (String) -> Result<StateCacheResponse<YLScrollMenuJSON>>
    ): DataResult<ScrollMenuData> = repository.getScrollMenuData(url, bindRequestObservable)
}
