/*
 * Shows policy items in a RecyclerView, or one placeholder row when the list is set but empty.
 * getItemCount chooses between no rows, one empty row, or one row per item. getItemViewType picks
 * the matching type, and onCreateViewHolder inflates either the item layout or the empty layout.
 * Binding tags each item view with its PolicyListItem, so one shared click listener can read the
 * item back and pass it to the registered OnItemClickListener.
 */
package com.evletix.life.tpsl_sdk.trial.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.PolicyListItemHolder
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem

class TrialAdapter(
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_EMPTY = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Null until setPolicyList is called; only the reference is stored, so the caller's later
     * edits appear after a notify.
     */
    private var policyList: ArrayList<PolicyListItem>? = null
    private var onItemClickListener: OnItemClickListener? = null

    fun setPolicyList(list: ArrayList<PolicyListItem>) {
        policyList = list
        // Redraws every row; there is no per-item change tracking.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder :RecyclerView.ViewHolder
        // Any view type other than TYPE_ITEM gets the empty layout.
        when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_policy_list_item_tpsl, parent, false)
                holder = PolicyListItemHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_empty_holder_tpsl, parent, false)
                holder =
                    EmptyHolder(view)
            }

        }
        return holder
    }

    override fun getItemCount(): Int {
        // For example, null gives 0 rows, an empty list gives 1 row, and 3 items give 3 rows.
        return if (policyList == null) {
            0
        } else if (policyList!!.size == 0) {
            1//显示空页面
        } else {
            policyList!!.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends only on the list size, not on position, so all rows share one type.
        return if (policyList!!.size == 0) {
            TYPE_EMPTY
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Empty holders need no binding.
        if (holder is PolicyListItemHolder) {
            val item = policyList!![position]
            holder.bind(item)
            // The tag holds the bound item for the shared listener below; rebinding a recycled
            // view replaces it.
            holder.itemView.tag = item
            holder.itemView.setOnClickListener(onClickListener)
        }
    }

    /**
     * One listener serves all rows; it does nothing while no OnItemClickListener is set.
     */
    private val onClickListener = View.OnClickListener {
        val item = it.tag as PolicyListItem
        onItemClickListener?.onItemClick(item)
    }

    inner class EmptyHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    }

    interface OnItemClickListener {
        fun onItemClick(item: PolicyListItem)
    }
}
