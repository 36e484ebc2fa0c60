package li.yapp.sdk.features.ecconnect.presentation.model

import li.yapp.sdk.features.ecconnect.domain.entity.components.QueryParamInfo

// A top category; children are its sub-categories, shown when it is opened.
class YLEcConnectCategoryParentCell(val category: QueryParamInfo.SingleSelectionParam, val children: List<QueryParamInfo.SingleSelectionParam>)
