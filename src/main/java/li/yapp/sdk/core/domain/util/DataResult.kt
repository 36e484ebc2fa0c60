/*
 * Outcome of a call: Success holds its data, Failure its throwable.
 */
package li.yapp.sdk.core.domain.util

sealed class DataResult<out T> {
    data class Success<out T>(val data: T) : DataResult<T>()
    data class Failure(val throwable: Throwable) : DataResult<Nothing>()
}
