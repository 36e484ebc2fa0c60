/*
 * One product row of the store list; isFavorite adds a heart.
 */
package li.yapp.sdk.features.ecconnect.presentation.model

data class YLEcConnectProductCell(val id: String, val title: String, val price: String, val isFavorite: Boolean)
