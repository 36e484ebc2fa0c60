/*
 * Keeps the chosen ids for each search section and recomputes the results whenever the catalogue
 * or a choice changes. Only the category section filters the products.
 */
package li.yapp.sdk.features.ecconnect.presentation.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import li.yapp.sdk.features.ecconnect.data.api.YLEcConnectJSON

/**
 * A product search: the values chosen for each search parameter, and the products they select.
 */
class YLEcConnectSearchViewModel : ViewModel() {
    var catalogue: YLEcConnectJSON? = null
        set(value) {
            field = value
            // Setting a catalogue searches at once with the choices already made.
            search()
        }
    val selectedParams = MutableLiveData<Map<String, List<String>>>(emptyMap())
    val results = MutableLiveData<List<YLEcConnectJSON.Product>>()

    fun setSelectedParam(section: String, ids: List<String>) {
        // A section's ids replace its earlier ones, and the other sections stay as they were.
        selectedParams.value = selectedParams.value.orEmpty() + (section to ids)
        search()
    }

    private fun search() {
        // Without a catalogue, or when productsIn gives null, results keep their last value.
        results.value = catalogue?.productsIn(selectedParams.value?.get(SECTION_CATEGORY)) ?: return
    }

    companion object {
        const val SECTION_CATEGORY = "category"
    }
}
