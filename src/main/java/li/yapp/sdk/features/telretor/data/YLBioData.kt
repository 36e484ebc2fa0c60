package li.yapp.sdk.features.telretor.data

/** A free layout ready to show: its title and id, the screen brightness it asks for, and its cells. */
class YLBioData(val title: String, val id: String, val brightness: Int, val cells: List<YLBioCell>)
