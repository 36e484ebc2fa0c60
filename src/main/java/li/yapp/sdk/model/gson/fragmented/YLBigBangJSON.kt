package li.yapp.sdk.model.gson.fragmented

/** The device id (ADID) the server gave this installation; "" when there is none. */
data class YLBigBangJSON(val adid: String = "")
