package li.yapp.sdk.features.telretor.data

import li.yapp.sdk.model.gson.YLLink

/** What the cells of a free layout ask of the screen that shows them; the parser gives it to each cell. */
interface YLBioCallback {
    fun redirect(link: YLLink)
}
