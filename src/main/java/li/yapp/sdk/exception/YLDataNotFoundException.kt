package li.yapp.sdk.exception

// The loaded document does not hold the data asked for.
class YLDataNotFoundException : Exception()
