/*
 * One shop's detail for the card, built by the view model from a list entry and the saved favorite
 * ids.
 */
package li.yapp.sdk.features.shop.domain.entity

import li.yapp.sdk.features.shop.data.api.YLShopJSON
import li.yapp.sdk.model.gson.YLLink

class YLShopDetailData(
    val id: String,
    val title: String,
    val address: String,
    val images: List<YLLink>,
    val isFavorite: Boolean,
    val analyticsEvent: YLShopJSON.AnalyticsEvent?
)
