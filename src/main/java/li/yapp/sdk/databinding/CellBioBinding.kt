/*
 * Looks up the ten views of the bio cell once, when the binding is built. inflate passes the
 * parent and the attach flag straight to the inflater, and bind wraps an existing view.
 */
package li.yapp.sdk.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.joooonho.SelectableRoundedImageView
import li.yapp.sdk.R
import li.yapp.sdk.features.telretor.view.customview.YLBorderLayout

/** The views of res/layout/cell_bio.xml. */
class CellBioBinding private constructor(val root: View) {
    /**
     * Each property is found during construction, in declaration order, after root is set. A view
     * missing from the hierarchy throws a NullPointerException here, not when it is used.
     */
    val card: CardView = root.findViewById(R.id.card)
    val border: YLBorderLayout = root.findViewById(R.id.border)
    val content: LinearLayout = root.findViewById(R.id.content)
    val image: SelectableRoundedImageView = root.findViewById(R.id.image)
    val texts: LinearLayout = root.findViewById(R.id.texts)
    val title: TextView = root.findViewById(R.id.title)
    val summary: TextView = root.findViewById(R.id.summary)
    val searchText: EditText = root.findViewById(R.id.search_text)
    val histories: LinearLayout = root.findViewById(R.id.histories)
    val carousel: RecyclerView = root.findViewById(R.id.carousel)

    companion object {
        // The parent is passed on, so the root's layout_ attributes are read against it.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.cell_bio, parent, attachToParent))

        // Each call builds a new binding and looks up all ten views again.
        fun bind(view: View) = CellBioBinding(view)
    }
}
