package li.yapp.sdk.rx.request

// A parsed response, whether it came from the cache, and whether it differs from the previous one.
class StateCacheResponse<T>(val json: T, val isCache: Boolean, val hasUpdate: Boolean)
