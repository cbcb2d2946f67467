/*
 * Shows check points in a RecyclerView as one header row at position 0, followed by one row per
 * CheckPoint. setCheckResult swaps in the list and refreshes the whole view. getItemCount adds one
 * row for the header, getItemViewType returns the header type only for position 0, and
 * onBindViewHolder shifts each later position down by one to index into the list. Until
 * setCheckResult is called the list is null, the count is 0 and nothing is bound.
 */
package com.evletix.life.tpsl_sdk.rectify.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.service.model.CheckPoint

class RectifyCheckResultAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setCheckResult runs; the null check in getItemCount makes the !! uses in
     * binding hold.
     */
    private var checkResultList: ArrayList<CheckPoint>? = null

    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
    }

    fun setCheckResult(list: ArrayList<CheckPoint>) {
        this.checkResultList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val headerView = LayoutInflater.from(context).inflate(R.layout.layout_upload_preview_result_header_tpsl, parent, false)
                HeaderHolder(headerView)
            }
            else -> {
                val itemView = LayoutInflater.from(context).inflate(R.layout.layout_rectify_check_result_tpsl, parent, false)
                ItemHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (checkResultList == null) {
            0
        } else {
            // The extra row is the header, so 3 check points give 4 rows.
            checkResultList!!.size + 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderHolder) {
            holder.bind()
        } else if (holder is ItemHolder) {
            // The header takes position 0, so position 1 maps to index 0 and position 3 to index
            // 2.
            val item = checkResultList!![position - 1]
            holder.bind(item)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> TYPE_HEADER
            else -> TYPE_ITEM
        }
    }

    inner class HeaderHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val llHeader = view.findViewById<LinearLayout>(R.id.ll_header_tpsl)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon_tpsl)
        val tvPassHint = view.findViewById<TextView>(R.id.tv_pass_hint_tpsl)

        @SuppressLint("SetTextI18n")
        fun bind() {
            // Counts every entry in the list as not passed, so 3 entries show "3项不通过".
            tvPassHint.text = "${checkResultList!!.size}项不通过"
            tvPassHint.setTextColor(Color.parseColor("#FF4100"))
            llHeader.setBackgroundColor(Color.parseColor("#FFF1EC"))
            ivIcon.setImageResource(R.drawable.icon_not_pass_tpsl)
        }

    }

    inner class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val tvStepName = view.findViewById<TextView>(R.id.tv_step_name_tpsl)
        val tvFailReason = view.findViewById<TextView>(R.id.tv_fail_reason_tpsl)
        val divider = view.findViewById<View>(R.id.divider_tpsl)

        @SuppressLint("SetTextI18n")
        fun bind(item: CheckPoint) {
            tvStepName.text = item.stepName
            // Set on every bind so the reason shows no matter how the layout declares it.
            tvFailReason.visibility = View.VISIBLE
            tvFailReason.text = "原因: ${item.pointCheckDesc}"
            tvFailReason.setTextColor(Color.parseColor("#FF4100"))
        }

    }

}
