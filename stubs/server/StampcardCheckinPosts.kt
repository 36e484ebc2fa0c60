// The work of the stand-in server's POSTs for the stamp card and the GPS check-in (see StubServer):
// a stamp code adds the next stamp to the card, kept in memory; a location gets the shops near it.
package server

import com.google.gson.JsonObject
import com.google.gson.JsonParser

object StampcardCheckinPosts {

    private const val NEAR_KM = 1.0

    private fun parse(doc: String): JsonObject = JsonParser.parseString(doc).asJsonObject

    // code must be the card's id. The first empty stamp is filled and the card's updated time changes.
    fun stampcard(path: String, form: Map<String, String>): String? {
        val doc = parse(StubServer.document(path) ?: return null)
        val feed = doc.getAsJsonObject("feed")
        if (form["code"] != feed.get("id").asString) return null
        val stamp = feed.getAsJsonArray("entry").map { it.asJsonObject.getAsJsonObject("image").getAsJsonObject("stamp") }
            .firstOrNull { it.get("_src").asString.isEmpty() } ?: return null
        stamp.addProperty("_type", "image/png")
        stamp.addProperty("_src", "{{server}}stamp.png")
        feed.addProperty("updated", System.currentTimeMillis().toString())
        return doc.toString().also { StubServer.changed[path] = it }
    }

    // The shops of the check-in document within NEAR_KM of lat/lng.
    fun checkin(path: String, form: Map<String, String>): String? {
        val lat = form["lat"]?.toDoubleOrNull() ?: return null
        val lng = form["lng"]?.toDoubleOrNull() ?: return null
        val doc = parse(StubServer.document(path) ?: return null)
        val entries = doc.getAsJsonObject("feed").getAsJsonArray("entry")
        entries.filter { distanceKm(lat, lng, it.asJsonObject.get("lat").asDouble, it.asJsonObject.get("lng").asDouble) > NEAR_KM }
            .forEach { entries.remove(it) }
        return doc.toString()
    }

    private fun distanceKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = Math.sin(dLat / 2).let { it * it } +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2).let { it * it }
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
    }
}
