package li.yapp.sdk.features.shop.domain.entity

import li.yapp.sdk.features.shop.data.api.YLShopJSON

// A shop in the list and on the map; sectionIndex numbers its section.
class YLShopListCell(val entry: YLShopJSON.Entry, val sectionIndex: Int) {
    val analyticsEvent get() = entry.analyticsEvent
}
