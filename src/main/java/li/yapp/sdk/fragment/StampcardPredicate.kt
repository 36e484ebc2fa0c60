/*
 * Guava predicates used with Collections2.filter to pick entries holding a stamp image and header
 * links of JSON type; the consumer uses the two shared instances kept in the companion.
 */
package li.yapp.sdk.fragment

import com.google.common.base.Predicate
import li.yapp.sdk.model.gson.YLLink
import li.yapp.sdk.model.gson.fragmented.YLStampcardJSON

/**
 * Filters for the collections
 */
class StampcardPredicate(val type: Int): Predicate<Any> {
    /**
     * A null object gives false in both branches, and any type other than IMAGE_ENTRY is treated
     * as JSON_LINK.
     */
    override fun apply(obj: Any?): Boolean {
        when(type){
            IMAGE_ENTRY -> {
                obj as YLStampcardJSON.Entry?
                return(
                        (obj != null)&&
                                obj.image.stamp.type.startsWith("image/")&&
                                obj.image.stamp.src.isNotEmpty()
                        )
            }
            else -> { // JSON_LINK
                obj as YLLink?
                return(obj?._type == "application/json")
            }
        }
    }
    companion object{
        const val IMAGE_ENTRY = 0
        const val JSON_LINK = 1
        @JvmField val imageEntryFilter = StampcardPredicate(IMAGE_ENTRY)
        @JvmField val jsonLinkFilter = StampcardPredicate(JSON_LINK)

    } //companion object
} //class StampcardPredicate(val type: Int): Predicate<Any> {
