package li.yapp.sdk.repository.activity

import app.callback.BranchConsumer
import app.mapper.ResponseMapper
import app.dispatch.MultiCallback
import io.reactivex.Completable
import io.reactivex.Observable
import javax.inject.Inject
import li.yapp.sdk.model.gson.fragmented.YLBigBangJSON
import retrofit2.HttpException

/**
 * The device id: the one kept on the device, else a new one from the server (asked once more with
 * a new UUID when the server already knows this one: 409), which is then kept.
 */
@Suppress("UNCHECKED_CAST")
class YLBigBangRepository @Inject constructor(
    val remoteDataSource: YLBigBangRemoteDataSource,
    val localDataSource: YLBigBangLocalDataSource,
) {

    fun requestApplicationDeviceId(): Observable<YLBigBangJSON> {
        val headers = mapOf("X-UUID" to remoteDataSource.uuidManager.getUUID(false))
        return localDataSource.requestApplicationDeviceId()
            .onErrorReturn { ResponseMapper.BIG_BANG_ERROR_MAPPER.apply(it) as YLBigBangJSON }
            .flatMap { MultiCallback(this, headers, 4).apply(it) as Observable<YLBigBangJSON> }
            .onErrorResumeNext { e: Throwable -> MultiCallback(headers, remoteDataSource, 3).apply(e) as Observable<YLBigBangJSON> }
            .doOnNext(BranchConsumer(this, 8))
    }

    fun requestBootstrap(): Completable =
        remoteDataSource.requestBootstrap().flatMapCompletable { localDataSource.saveBootstrap(it) }
}
