/*
 * Shows one header row followed by one row per PolicyDetailItem. The caller supplies the header
 * with setHeaderItem and the rows with setPolicyList, and each call redraws the whole list. Until
 * a list is set the item count is zero, so the header is not shown on its own. Position 0 binds
 * headerItem, so it must be set before the list appears. Position n binds policyList[n-1]. When
 * fromDetail is true, photo taps and remove taps are sent to caller-supplied lambdas, so those
 * must be set before any row is tapped.
 */
package com.evletix.life.tpsl_sdk.detail.adapter

import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.service.model.Applicant
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem
import com.evletix.life.tpsl_sdk.utils.DisplayUtils

/**
 * fromDetail decides whether the photo and remove click handlers are attached. When it is false,
 * rows are only bound for display.
 */
class PolicyDetailAdapter(private val context: Context,  private val fromDetail: Boolean = true) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var headerItem: HeaderItem
    /**
     * When true, the header root is given a fixed height of 200dp while it is bound.
     */
    private var needCrop = false

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_ITEM = 1
    }

    /**
     * needCrop falls back to false unless it is passed, so each call sets it again.
     */
    fun setHeaderItem(item: HeaderItem, needCrop: Boolean = false) {
        this.headerItem = item
        this.needCrop = needCrop
        notifyDataSetChanged()
    }

    private var policyList: ArrayList<PolicyDetailItem>? = null
    fun setPolicyList(list: ArrayList<PolicyDetailItem>) {
        this.policyList = list
        Log.d("policydetail_activity", "policyList size = ${policyList?.size}")
        notifyDataSetChanged()
    }

    // Receives either the header's applicant or an item's insured person
    private lateinit var onTakePhotoListener: (Any) -> Unit
    fun setOnTakePhotoListener(listener: (Any) -> Unit) {
        this.onTakePhotoListener = listener
    }

    private lateinit var onRemovePolicyListener: (PolicyDetailItem) -> Unit
    fun setOnRemovePolicyListener(listener: (PolicyDetailItem) -> Unit) {
        this.onRemovePolicyListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val header = LayoutInflater.from(context).inflate(R.layout.layout_policy_detail_header_tpsl, parent, false)
                PolicyDetailHeaderHolder(header)
            }
            else -> {
                val item = LayoutInflater.from(context).inflate(R.layout.layout_policy_detail_item_tpsl, parent, false)
                PolicyDetailItemHolder(item)
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 3 policies give 4 rows: the header plus three items. A null list gives 0
        // rows, not even the header.
        return policyList?.size?.plus(1) ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            TYPE_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PolicyDetailHeaderHolder -> {
                holder.bind(headerItem, fromDetail)
                Log.d("policydetail_activity", "header uri = ${headerItem.uri}")
                if (fromDetail) {
                    holder.ivPic.setOnClickListener {
                        onTakePhotoListener.invoke(headerItem.applicant)
                    }
                }

                // The height is only changed here. When needCrop is false the layout params are
                // left as they are.
                if (needCrop) {
                    val params = holder.rlRoot.layoutParams
                    params.height = DisplayUtils.dip2px(context, 200f)
                    holder.rlRoot.layoutParams = params
                }
            }
            is PolicyDetailItemHolder -> {
                // Serial numbers appear only when there are two or more policies. The position is
                // already the 1-based index, because the header takes position 0. For example,
                // position 2 shows "2" for policyList[1].
                if (policyList!!.size >= 2) {
                    holder.tvSerialNum.visibility = View.VISIBLE
                    holder.tvSerialNum.text = "$position"
                } else {
                    holder.tvSerialNum.visibility = View.GONE
                }

                if (fromDetail) {
                    // Only positions 2 and up get a remove button. The first policy, at position
                    // 1, cannot be removed from here.
                    if (position >= 2) {
                        holder.ivRemovePolicy.visibility = View.VISIBLE
                        holder.ivRemovePolicy.setOnClickListener {
                            // The item is looked up by the position captured when the row was
                            // bound.
                            onRemovePolicyListener.invoke(policyList!![position-1])
                        }
                    } else {
                        holder.ivRemovePolicy.visibility = View.GONE
                    }

                    // The trailing lambda sends the item's photo tap to the same listener the
                    // header uses. That is why the listener takes Any.
                    holder.bind(policyList!![position-1]){
                        onTakePhotoListener.invoke(it)
                    }
                } else {
                    holder.bind(policyList!![position-1])
                }
            }
        }
    }

    /**
     * uri is a var, so it can change on the same instance. The change shows up after the next
     * bind.
     */
    data class HeaderItem(val applicant: Applicant, var uri: Uri? = null)
}
