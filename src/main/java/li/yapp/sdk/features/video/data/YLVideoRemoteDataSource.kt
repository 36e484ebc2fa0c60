/*
 * Thin wrapper that fetches the video feed JSON for a URL by delegating to YLService.
 */
package li.yapp.sdk.features.video.data

import li.yapp.sdk.features.video.data.api.YLVideoJSON
import li.yapp.sdk.model.api.YLService

internal class YLVideoRemoteDataSource(private var service: YLService) {

    suspend fun requestList(url: String): YLVideoJSON {
        return service.requestVideoList(url)
    }
}
