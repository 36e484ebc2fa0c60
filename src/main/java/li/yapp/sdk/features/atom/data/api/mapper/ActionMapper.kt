package li.yapp.sdk.features.atom.data.api.mapper

import android.net.Uri
import li.yapp.sdk.features.atom.domain.entity.action.Action

/**
 * Builds an Action from flat attribute keys. With an empty paramName, the key is "action.url".
 * With "item", it is "item.action.url".
 */
internal class ActionMapper {

    /**
     * Action 型のオブジェクトへマッピングします。
     * @param actionMap マッピングしたい attribute 群を key-value で格納した Map
     * @param paramName マッピングしたい attribute 群の親となる要素名
     */
    fun mapToAction(actionMap: Map<String, String>, paramName: String = ""): Action {
        val keyOf = { key: String ->
            listOf(paramName, key).filter { it.isNotEmpty() }.joinToString(".")
        }
        return Action(
            url = Uri.parse(actionMap[keyOf("action.url")].orEmpty()),
            mimeType = actionMap[keyOf("action.mimeType")].orEmpty()
        )
    }
}
