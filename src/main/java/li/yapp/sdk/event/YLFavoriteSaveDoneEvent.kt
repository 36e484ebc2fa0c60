package li.yapp.sdk.event

/** A favourite was saved (EventSingleton.savedFavorites). */
class YLFavoriteSaveDoneEvent
