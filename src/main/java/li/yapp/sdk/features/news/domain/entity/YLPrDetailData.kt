package li.yapp.sdk.features.news.domain.entity

import li.yapp.sdk.features.telretor.data.YLBioCell

/** A news article ready to show: whether it is a favorite, its title and id, and its cells. */
class YLPrDetailData(val isFavorite: Boolean, val title: String, val id: String, val cells: List<YLBioCell>)
