package li.yapp.sdk.features.ecconnect.domain.entity.components

// The values a product search can be narrowed by.
object QueryParamInfo {
    open class BaseParam

    class SingleSelectionParam(val value: Value) : BaseParam() {
        class Value(val id: String, val name: String)
    }
}
