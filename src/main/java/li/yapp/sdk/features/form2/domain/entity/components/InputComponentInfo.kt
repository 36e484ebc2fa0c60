package li.yapp.sdk.features.form2.domain.entity.components

// One input of a form: its id and its label.
data class InputComponentInfo(val id: String, val title: String)
