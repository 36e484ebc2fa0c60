package li.yapp.sdk.features.scrollmenu.data

import android.content.Context
import li.yapp.sdk.core.domain.util.DataResult
import li.yapp.sdk.features.scrollmenu.data.api.YLScrollMenuJSON
import li.yapp.sdk.features.scrollmenu.data.api.mapper.ScrollMenuDataMapper
import li.yapp.sdk.features.scrollmenu.domain.entity.ScrollMenuData
import li.yapp.sdk.rx.request.StateCacheResponse

/**
 * Loads the scroll menu document through the given request function and maps it to the entity;
 * a failed request or mapping is a Failure.
 */
class ScrollMenuDataRepository(private val context: Context) {

    suspend fun getScrollMenuData(
        url: String,
        bindRequestObservable: suspend (String) -> Result<StateCacheResponse<YLScrollMenuJSON>>
    ): DataResult<ScrollMenuData> =
        bindRequestObservable(url)
            .mapCatching { ScrollMenuDataMapper(context).mapToEntity(it.json) }
            .fold({ DataResult.Success(it) }, { DataResult.Failure(it) })
}
