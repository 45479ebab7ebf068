/*
 * Shows KPI cards as RecyclerView rows with each card's title and, only when present, its contexts
 * text, and passes the tapped card to the listener. getItemCount and onBindViewHolder both read
 * kpiCardList; assigning a new list does not notify the adapter.
 */
package com.renrelio.app.widget.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renrelio.app.R
import com.renrelio.app.widget.dao.KPICardObject

class WidgetConfigAdapter(
        private val context: Context,
        private val itemClickListener: WidgetConfigAdapter.OnItemClickListener
) : RecyclerView.Adapter<WidgetConfigAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClicked(kpiCard: KPICardObject)
    }

    /**
     * Starts empty, so the list shows no rows until a list is assigned.
     */
    var kpiCardList : List<KPICardObject> = ArrayList()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTitle: TextView = itemView.findViewById(R.id.card_title)
        private val tvContexts: TextView = itemView.findViewById(R.id.card_contexts)

        fun bind(kpiCard: KPICardObject) {
            tvTitle.text = kpiCard.displayTitle
            // Both branches set visibility because a recycled row may still hold the other state.
            if (kpiCard.contextsString.isNullOrEmpty()) {
                tvContexts.visibility = View.GONE
            } else {
                tvContexts.visibility = View.VISIBLE
                tvContexts.text = kpiCard.contextsString
            }
            // Set again on every bind so a recycled row reports its current card.
            itemView.setOnClickListener {
                itemClickListener.onItemClicked(kpiCard)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_config_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val kpiCard = kpiCardList[position]
        holder.bind(kpiCard)
    }

    override fun getItemCount(): Int {
        return kpiCardList.size
    }
}
