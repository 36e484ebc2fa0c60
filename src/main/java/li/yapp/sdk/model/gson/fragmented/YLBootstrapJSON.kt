package li.yapp.sdk.model.gson.fragmented

/** The app's start settings: the services it is federated with. */
class YLBootstrapJSON(val federations: List<YLFederation> = emptyList())
