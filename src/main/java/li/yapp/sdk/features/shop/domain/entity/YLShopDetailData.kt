package li.yapp.sdk.features.shop.domain.entity

import li.yapp.sdk.features.shop.data.api.YLShopJSON

class YLShopDetailData(
    val id: String,
    val title: String,
    val address: String,
    val imageUrls: List<String>,
    val isFavorite: Boolean,
    val analyticsEvent: YLShopJSON.AnalyticsEvent?
)
