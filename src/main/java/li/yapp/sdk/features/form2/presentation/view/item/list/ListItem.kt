package li.yapp.sdk.features.form2.presentation.view.item.list

import li.yapp.sdk.features.form2.domain.entity.components.InputComponentInfo

// A row of the form's input list; tapping it moves to its input.
class ListItem(val info: InputComponentInfo, val inputHandler: InputHandler) {

    interface InputHandler {
        fun moveToInput(info: InputComponentInfo)
    }
}
