package li.yapp.sdk.features.telretor

import android.app.Application
import dagger.hilt.EntryPoints
import li.yapp.sdk.features.telretor.data.YLBioCallback
import li.yapp.sdk.features.telretor.data.YLBioData
import li.yapp.sdk.features.telretor.data.YLBioEntityParser
import li.yapp.sdk.model.gson.fragmented.YLBioJSON

/** Turns a loaded free layout into its cells, each calling back to callback. */
class YLBioDataManager(private val application: Application, private val callback: YLBioCallback) {

    // The same mapping as app.dispatch.MultiCallback kind 1
    fun formatModels(feed: YLBioJSON.Feed): YLBioData {
        val history = EntryPoints.get(application, YLBioModule.BioEntryPoint::class.java).searchBarHistoryRepository()
        val cells = feed.entry?.let { entries ->
            YLBioEntityParser.makeCommonList(application, entries, YLBioEntityParser.ParseOptions(application, history), callback)
        } ?: emptyList()
        return YLBioData(feed.title, feed.id, feed.device?.brightness ?: 0, cells)
    }
}
