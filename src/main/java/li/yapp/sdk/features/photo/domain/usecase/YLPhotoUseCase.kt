/*
 * Forwards photo requests to the repository unchanged, suspending until it answers and adding no
 * logic of its own.
 */
package li.yapp.sdk.features.photo.domain.usecase

import li.yapp.sdk.features.photo.data.YLPhotoRepository
import li.yapp.sdk.features.photo.domain.entity.YLPhotoDetailInfo
import li.yapp.sdk.features.photo.domain.entity.YLPhotoInfo

internal class YLPhotoUseCase(
        private val repository : YLPhotoRepository
) {
    suspend fun requestPhotoInfo(id : String): YLPhotoInfo =
        repository.requestPhotoInfo(id)

    /**
     * Calls requestDetailPhotoInfo with the same argument order, id then detailId.
     */
    suspend fun requestPhotoDetailInfo(id : String, detailId: String): YLPhotoDetailInfo =
        repository.requestDetailPhotoInfo(id,detailId)
}
