/*
 * Shows a policy list in a RecyclerView, framed by a pull-to-refresh header row and a footer row,
 * or by the header and one empty or error row when the list is empty. The caller sets the header
 * first, then pushes the list and any error state through setPolicyList, which redraws every row.
 * getItemCount and getItemViewType map positions to row kinds, and the two holder callbacks build
 * and fill each row. Taps go back to the caller through OnItemClickListener.
 */
package com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem

class PullRefreshAdapter(private val context: Context, private val from: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * View type codes; TYPE_DATA is served by the else branch of onCreateViewHolder, and
         * TYPE_EMPTY and TYPE_EXCEPTION share one layout and holder.
         */
        const val TYPE_HEADER = 0
        const val TYPE_DATA = 1
        const val TYPE_FOOTER = 2
        const val TYPE_EMPTY = 3
        const val TYPE_EXCEPTION = 4
    }

    /**
     * Null until setPolicyList is first called, which keeps the row count at zero; the passed list
     * is kept by reference, not copied.
     */
    private var policyList: ArrayList<PolicyListItem>? = null
    /**
     * Must be set before the header row is created, or reading this lateinit property throws.
     */
    private lateinit var refreshHeader: IPullRefreshHeader
    /**
     * Chooses what the empty row shows: null gives a plain empty view, 0 a re-login prompt, and 1
     * to 3 a reload prompt; for any other value bind sets nothing.
     */
    private var exceptionType: Int? = null
    private var errorMessage: String? = null

    /**
     * The list and error state are replaced together, so a call without an error clears the
     * previous one.
     */
    fun setPolicyList(data: ArrayList<PolicyListItem>, exceptionType: Int? = null, errorMessage: String? = null) {
        this.policyList = data
        this.exceptionType = exceptionType
        this.errorMessage = errorMessage
        notifyDataSetChanged()
    }

    fun setRefreshHeader(refreshHeader: IPullRefreshHeader) {
        this.refreshHeader = refreshHeader
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEADER -> {
                val view = refreshHeader.getHeaderView()
                HeaderHolder(view)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_footer_holder_tpsl, parent, false)
                FooterHolder(view)
            }
            TYPE_EMPTY -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_holder_tpsl, parent, false)
                EmptyHolder(view)
            }
            TYPE_EXCEPTION -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_empty_holder_tpsl, parent, false)
                EmptyHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(context).inflate(R.layout.layout_policy_list_item_tpsl, parent, false)
                PolicyListItemHolder(view)
            }
        }
    }

    // Header and footer (or header and empty view) always take two extra rows once data is set
    override fun getItemCount(): Int {
        return if (policyList == null) {
            0
        } else if (policyList!!.size == 0) {
            2
        } else {
            policyList!!.size + 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyHolder -> {
                if (exceptionType != null) {
                    holder.bind()
                }
            }
            is PolicyListItemHolder -> {
                // Position 0 is the header, so the row at position p shows item p - 1; with 3
                // items, positions 1 to 3 show indexes 0 to 2 and position 4 is the footer.
                val item = policyList!![position - 1]
                holder.bind(item)


                // Only a "pending" list reacts to taps; the item rides in the view tag so one
                // shared listener serves every row.
                if (from == "pending") {
                    holder.itemView.tag = item
                    holder.itemView.setOnClickListener(onClickListener)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null list also takes this branch because null != 0, but itemCount is then 0, so no
        // position is asked for.
        return if (policyList?.size != 0) {
            when(position) {
                0 -> TYPE_HEADER
                itemCount - 1 -> TYPE_FOOTER
                else -> TYPE_DATA
            }
        } else {
            // An empty list has exactly two rows, so position 1 is the empty or error row.
            when(position) {
                0 -> TYPE_HEADER
                else -> if (exceptionType == null) TYPE_EMPTY else TYPE_EXCEPTION
            }
        }
    }

    private val onClickListener = View.OnClickListener {
        val item = it.tag as PolicyListItem
        onItemClickListener?.onItemClick(item)
    }


    inner class EmptyHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val ivEmptyPolicy = view.findViewById<ImageView>(R.id.iv_empty_list_tpsl)
        val tvHint = view.findViewById<TextView>(R.id.tv_empty_list_hint_tpsl)
        val tvRefresh = view.findViewById<TextView>(R.id.tv_empty_list_tpsl)

        /**
         * Cases 1, 2 and 3 set the same image, fallback hint and reload action, while case 0
         * offers re-login through onExit; a non-null errorMessage replaces the resource hint in
         * each case.
         */
        fun bind() {
            when(exceptionType) {
                0 -> {
                    ivEmptyPolicy.setImageResource(R.drawable.icon_token_overdue_tpsl)
                    tvHint.text = errorMessage ?: view.context.resources.getString(R.string.re_login_tpsl)
                    tvRefresh.showVisibility()
                    tvRefresh.text = "重新登录"
                    tvRefresh.setOnClickListener {
                        onItemClickListener?.onExit()
                    }
                }
                1, 2 -> {
                    ivEmptyPolicy.setImageResource(R.drawable.icon_query_error_tpsl)
                    tvHint.text = errorMessage ?: view.context.resources.getString(R.string.data_abnormal_list_tpsl)
                    tvRefresh.showVisibility()
                    tvRefresh.text = "重新加载"
                    tvRefresh.setOnClickListener {
                        onItemClickListener?.onRefresh()
                    }
                }
                3 -> {
                    ivEmptyPolicy.setImageResource(R.drawable.icon_query_error_tpsl)
                    tvHint.text = errorMessage ?: view.context.resources.getString(R.string.data_abnormal_list_tpsl)
                    tvRefresh.showVisibility()
                    tvRefresh.text = "重新加载"
                    tvRefresh.setOnClickListener {
                        onItemClickListener?.onRefresh()
                    }
                }
            }
        }
    }


    /**
     * onExit and onRefresh come from the empty row's button, and onItemClick comes from tapped
     * data rows.
     */
    interface OnItemClickListener {
        fun onExit()
        fun onRefresh()
        fun onItemClick(item: PolicyListItem)
    }
}
