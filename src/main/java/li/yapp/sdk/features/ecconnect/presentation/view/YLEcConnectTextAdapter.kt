/*
 * Shows a list of two-line rows, the first text in text1 and the second in text2 of the platform's
 * simple_list_item_2 layout, and reports the tapped row's index to onClick.
 */
package li.yapp.sdk.features.ecconnect.presentation.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// Rows of two texts for the store's screens.
internal class YLEcConnectTextAdapter(
    private val rows: List<Pair<String, String>>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = rows.size

    /**
     * The holder is an empty anonymous subclass, because binding finds the two TextViews by id on
     * each call.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = rows[position].first
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = rows[position].second
        // The listener keeps the position given at bind time, and onClick receives that index into
        // rows.
        holder.itemView.setOnClickListener { onClick(position) }
    }
}
