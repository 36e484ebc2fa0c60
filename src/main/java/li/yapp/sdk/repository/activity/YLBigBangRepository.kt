package li.yapp.sdk.repository.activity

import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import retrofit2.HttpException

/**
 * The device id: the one kept on the device, else a new one from the server (asked once more with
 * a new UUID when the server already knows this one: 409), which is then kept.
 */
class YLBigBangRepository @Inject constructor(
    val remoteDataSource: YLBigBangRemoteDataSource,
    val bigBangDataSource: YLBigBangLocalDataSource,
) {

    fun requestApplicationDeviceId(): Observable<YLBigBangJSON> {
        val headers = mapOf("X-UUID" to remoteDataSource.uuidManager.getUUID(false))
        return bigBangDataSource.requestApplicationDeviceId()
            // app.mapper.ResponseMapper.BIG_BANG_ERROR_MAPPER once the merged callback classes compile
            .onErrorReturn { YLBigBangJSON("") }
            // app.dispatch.MultiCallback(this, headers, 4) once the merged callback classes compile
            .flatMap { if (it.adid.isEmpty()) remoteDataSource.requestApplicationDeviceId(headers) else Observable.just(it) }
            // app.dispatch.MultiCallback(headers, remoteDataSource, 3) once the merged callback classes compile
            .onErrorResumeNext { e: Throwable ->
                if (e is HttpException && e.code() == 409) {
                    remoteDataSource.requestApplicationDeviceId(headers + ("X-UUID" to remoteDataSource.uuidManager.getUUID(true)))
                } else {
                    Observable.error(e)
                }
            }
            // app.callback.BranchConsumer(this, 8) saves it once the merged callback classes compile
            .flatMap { json -> bigBangDataSource.saveApplicationDeviceId(json).andThen(Observable.just(json)) }
    }

    fun requestBootstrap(): Completable =
        remoteDataSource.requestBootstrap().flatMapCompletable { bigBangDataSource.saveBootstrap(it) }
}
