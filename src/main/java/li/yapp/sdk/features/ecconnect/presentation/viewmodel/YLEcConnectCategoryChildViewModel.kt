/*
 * Turns categories into parent cells, each holding its children's params, and decides on each tap
 * whether to open a parent or report a choice. setCategories must run first, because
 * selectCategory looks parents up in parentCells. A listener must be set for choices to go
 * anywhere.
 */
package li.yapp.sdk.features.ecconnect.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import li.yapp.sdk.features.ecconnect.data.api.YLEcConnectJSON
import li.yapp.sdk.features.ecconnect.domain.entity.components.QueryParamInfo
import li.yapp.sdk.features.ecconnect.presentation.model.YLEcConnectCategoryParentCell
import li.yapp.sdk.features.ecconnect.presentation.view.YLEcConnectCategoryFragment

/**
 * The category tree: a top category with sub-categories opens to show them; any other category
 * chosen goes to the listener.
 */
class YLEcConnectCategoryChildViewModel : ViewModel() {
    val parentCells = MutableLiveData<List<YLEcConnectCategoryParentCell>>()
    val openedParent = MutableLiveData<YLEcConnectCategoryParentCell?>()
    var listener: YLEcConnectCategoryFragment.SearchParamChangeListener? = null

    val categorySelector = CategorySelector()

    fun setCategories(categories: List<YLEcConnectJSON.Category>) {
        // Each category becomes one cell whose children are its direct children only; deeper
        // levels are not kept.
        parentCells.value = categories.map { parent -> YLEcConnectCategoryParentCell(parent.param(), parent.children.map { it.param() }) }
    }

    private fun YLEcConnectJSON.Category.param() = QueryParamInfo.SingleSelectionParam(QueryParamInfo.SingleSelectionParam.Value(id, name))

    inner class CategorySelector {
        fun selectCategory(param: QueryParamInfo.SingleSelectionParam, isChild: Boolean) {
            val parent = parentCells.value?.firstOrNull { it.category.value.id == param.value.id }
            // A parent opens only when the tap is on a top row, the id matches a parent that has
            // children, and that parent is not already open. For example, tapping an open parent
            // again, or a parent without children, sends the param to the listener.
            if (!isChild && parent != null && parent.children.isNotEmpty() && openedParent.value != parent) {
                openedParent.value = parent
            } else {
                // With no listener set, the choice is dropped.
                listener?.changeParam(param)
            }
        }
    }
}
