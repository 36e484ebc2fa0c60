package li.yapp.sdk.features.ecconnect.domain.entity.components

// A search condition chosen on its own screen: section names the search parameter.
class SearchDrillDownInfo(val section: String, val title: String)
