/*
 * Lists PreviewResult rows, each with a selection icon and a status label, followed by a single
 * footer row. Selection state lives both in each item's isSelect and in selectedList, which is
 * handed to the listener after a tap or setAllSelected. Items whose signature is needed but failed
 * are force-selected: they are seeded into selectedList, stay selected when everything is
 * deselected, and get no tap handler. setOnItemSelectedListener must be called before
 * setAllSelected or any tap, because the listener is lateinit.
 */
package com.evletix.life.tpsl_sdk.record.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.record.model.PreviewResult

class PreviewResultAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until setPreviewResultList is called; while it is null the adapter reports zero rows,
     * not even the footer.
     */
    private var previewResultList: ArrayList<PreviewResult>? = null

    /**
     * Rebuilt by setPreviewResultList and setAllSelected, and changed by one entry per tap.
     */
    private var selectedList: ArrayList<PreviewResult> = arrayListOf()

    /**
     * Stores the caller's list itself and seeds selectedList with the force-selected items only.
     * It neither changes isSelect nor notifies the listener.
     */
    fun setPreviewResultList(list: ArrayList<PreviewResult>) {
        previewResultList = list
        selectedList = arrayListOf()
        previewResultList?.forEach {
            if (forceSelect(it)) {
                selectedList.add(it)
            }
        }
        notifyDataSetChanged()
    }

    fun setAllSelected(allSelected: Boolean) {
        previewResultList?.forEach {
            // Force-selected items are set true even when allSelected is false.
            it.isSelect = if (forceSelect(it)) true else allSelected
        }
        selectedList.clear()
        if (allSelected) {
            // Requires a list to have been set already. Force-selected items are included here
            // because they are part of the full list.
            selectedList.addAll(previewResultList!!)
        } else {
            previewResultList?.forEach {
                if (forceSelect(it)) {
                    selectedList.add(it)
                }
            }
        }
        notifyDataSetChanged()
        onItemSelectedListener.onItemSelect(selectedList)
    }

    /**
     * 强制选中
     */
    private fun forceSelect(previewResult: PreviewResult): Boolean {
        // Both fields must be explicitly false and true; a null in either one does not force
        // selection.
        return previewResult.docSignResult == false && previewResult.docSignNeed == true
    }

    private lateinit var onItemSelectedListener: OnItemSelectedListener

    fun setOnItemSelectedListener(listener: OnItemSelectedListener) {
        this.onItemSelectedListener = listener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_ITEM -> {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_preview_result_item_tpsl, parent, false)
                return ItemHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(context)
                        .inflate(R.layout.layout_footer_holder_tpsl, parent, false)
                return FooterHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        // With n results the count is n + 1. For example, 3 results give item rows at positions 0
        // to 2 and the footer at 3.
        return previewResultList?.let {
            it.size + 1
        } ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) TYPE_FOOTER else TYPE_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            // Only positions below the footer reach here, so the index is always within the list.
            val previewResult = previewResultList!![position]
            holder.bind(previewResult, position + 1)
            if (forceSelect(previewResult)) {
                holder.itemView.isClickable = false
            } else {
                holder.itemView.setOnClickListener {
                    // The icon is flipped first, and its new state is then copied into the model
                    // and into selectedList.
                    holder.ivSelect.isSelected = !holder.ivSelect.isSelected
                    previewResult.isSelect = holder.ivSelect.isSelected
                    if (holder.ivSelect.isSelected) {
                        selectedList.add(previewResult)
                    } else {
                        selectedList.remove(previewResult)
                    }
                    onItemSelectedListener.onItemSelect(selectedList)
                }
            }
            // True only for the last item row, at position itemCount - 2, just above the footer.
            holder.divider.showVisibility(position == itemCount - 2)
        }
    }

    inner class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val ivSelect: ImageView = view.findViewById(R.id.iv_select_tpsl)
        val tvPass: TextView = view.findViewById(R.id.tv_pass_tpsl)
        val tvStepName: TextView = view.findViewById(R.id.tv_step_name_tpsl)
        val tvFailReason: TextView = view.findViewById(R.id.tv_fail_reason_tpsl)
        val divider: View = view.findViewById(R.id.divider_tpsl)

        @SuppressLint("SetTextI18n")
        fun bind(previewResult: PreviewResult, position: Int) {
            // position arrives 1-based, so the first of three items reads "(1/3) name".
            tvStepName.text = "($position/${previewResultList!!.size}) ${previewResult.stepName}"
            ivSelect.isSelected = previewResult.isSelect
            // Reset on every bind because a recycled view may still carry the tint set by the
            // force-selected branch.
            itemView.setBackgroundColor(Color.WHITE)
            // Branches are tested in order. AI-checked items are judged by isPass; all others by
            // docSignNeed and docSignResult. Anything unmatched, such as a null docSignResult,
            // shows 未预检.
            when {
                previewResult.isAICheck && previewResult.isPass ||
                        (!previewResult.isAICheck && previewResult.docSignNeed == false && previewResult.docSignResult == true) -> {
                    tvPass.setTextColor(Color.parseColor("#09BB07"))
                    tvPass.text = "已通过"
                    tvFailReason.visibility = View.GONE
                }
                !previewResult.isAICheck && previewResult.docSignNeed == true && previewResult.docSignResult == true -> {
                    tvPass.setTextColor(Color.parseColor("#09BB07"))
                    tvPass.text = "已签字"
                    tvFailReason.visibility = View.GONE
                }
                previewResult.isAICheck && !previewResult.isPass -> {
                    tvPass.setTextColor(Color.parseColor("#FF4100"))
                    tvPass.text = "不通过"
                    tvFailReason.visibility = View.VISIBLE
                    tvFailReason.text = "原因: ${previewResult.failReason}"
                    tvFailReason.setTextColor(Color.parseColor("#FF4100"))
                }
                // This is exactly the force-selected case for non-AI items, and it is the only
                // branch that tints the background.
                !previewResult.isAICheck && previewResult.docSignResult == false && previewResult.docSignNeed == true -> {
                    itemView.setBackgroundColor(Color.parseColor("#FFF2EE"))
                    tvPass.setTextColor(Color.parseColor("#FF5300"))
                    tvPass.text = "不通过"
                    tvFailReason.visibility = View.VISIBLE
                    tvFailReason.text = "原因: ${previewResult.docSignFailReason}"
                    tvFailReason.setTextColor(Color.parseColor("#FF4100"))
                }
                // Reached when signing failed but docSignNeed is not true.
                !previewResult.isAICheck && previewResult.docSignResult == false -> {
                    tvPass.setTextColor(Color.parseColor("#FF5300"))
                    tvPass.text = "不通过"
                    tvFailReason.visibility = View.VISIBLE
                    tvFailReason.text = "原因: ${previewResult.docSignFailReason}"
                    tvFailReason.setTextColor(Color.parseColor("#FF4100"))
                }
                else -> {
                    tvPass.setTextColor(Color.parseColor("#999999"))
                    tvPass.text = "未预检"
                    tvFailReason.visibility = View.GONE
                }
            }
        }
    }

    inner class FooterHolder(private val view: View) : RecyclerView.ViewHolder(view)

    interface OnItemSelectedListener {
        fun onItemSelect(list: ArrayList<PreviewResult>)
    }

    companion object {
        /**
         * The footer type is used only for the last position.
         */
        const val TYPE_ITEM = 1
        const val TYPE_FOOTER = 2
    }
}
