package li.yapp.sdk.features.shop.domain.entity

import li.yapp.sdk.features.shop.data.api.YLShopJSON

// A shop in the list and on the map; sectionIndex is its place among its section's shops.
class YLShopListCell(val entry: YLShopJSON.Entry, val sectionIndex: Int) {
    val analyticsEvent get() = entry.analyticsEvent
}
