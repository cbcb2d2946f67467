/*
 * Displays preview results in a RecyclerView as a header summary, one row per result and a footer,
 * or as a single placeholder row when the list is empty. setPreviewResultList supplies the data
 * and the replay flag and triggers a full rebind. getItemCount and getItemViewType derive the row
 * layout from the list size and the three constructor flags. onCreateViewHolder and
 * onBindViewHolder then map each type to its holder. Replay taps pass the item's timestamp to the
 * listener given by setOnReplayListener.
 */
package com.evletix.life.tpsl_sdk.upload.adapter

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
import com.evletix.life.tpsl_sdk.extensions.setClickState
import com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview.FooterHolder
import com.evletix.life.tpsl_sdk.record.model.PreviewResult
import com.evletix.life.tpsl_sdk.upload.fragment.PreviewResultFragment

class PreviewResultAdapter(private val context: Context,
                           private val isOtherDevice: Boolean = false,
                           private val isSelfRead: Boolean = false,
                           private val isVideoNotFound: Boolean = false) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These are the view type ids returned by getItemViewType, and PreviewResultDecoration
     * compares against TYPE_FOOTER; any id not listed falls through to the result-row layout.
     */
    companion object {
        const val TYPE_HEADER = 1
        const val TYPE_ITEM = 2
        const val TYPE_FOOTER = 3
        const val TYPE_SELF_READ = 4
        const val TYPE_OTHER_DEVICE = 5
        const val TYPE_VIDEO_NOT_FOUND = 6
    }

    /**
     * Stays null until setPreviewResultList is first called, which keeps the adapter at zero rows.
     */
    private var previewResultList: ArrayList<PreviewResult>? = null
    /**
     * When false, rows show the replay control in its disabled click state and get no click
     * listener.
     */
    private var canReplay = true

    /**
     * Must be set before a replay tap on a row bound while canReplay is true, otherwise reading
     * this lateinit property throws.
     */
    private lateinit var onReplayListener: PreviewResultFragment.OnReplayListener

    fun setOnReplayListener(listener: PreviewResultFragment.OnReplayListener) {
        this.onReplayListener = listener
    }

    /**
     * Replaces the whole list and the replay flag, then rebinds every row, so header counts and
     * row numbering are recomputed.
     */
    fun setPreviewResultList(list: ArrayList<PreviewResult>, canReplay: Boolean = true) {
        this.previewResultList = list
        this.canReplay = canReplay
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_SELF_READ -> {
                var view = LayoutInflater.from(context).inflate(R.layout.layout_self_read_tpsl, parent, false)
                holder = SelfReadHolder(view)
            }
            TYPE_HEADER -> {
                var view = LayoutInflater.from(context).inflate(R.layout.layout_upload_preview_result_header_tpsl, parent, false)
                holder = HeaderHolder(view)
            }
            TYPE_FOOTER -> {
                var view = LayoutInflater.from(context).inflate(R.layout.layout_upload_footer_tpsl, parent, false)
                holder = FooterHolder(view)
            }
            TYPE_OTHER_DEVICE -> {
                var view = LayoutInflater.from(context).inflate(R.layout.layout_other_device_tpsl, parent, false)
                holder = OtherDeviceHolder(view)
            }
            TYPE_VIDEO_NOT_FOUND -> {
                var view = LayoutInflater.from(context).inflate(R.layout.layout_video_not_found_tpsl, parent, false)
                holder = VideoNotFoundHolder(view)
            }
            else -> {
                var view = LayoutInflater.from(context).inflate(R.layout.layout_upload_preview_result_item_tpsl, parent, false)
                holder = ItemHolder(view)
            }
        }
        return holder
    }

    /**
     * A null list gives no rows, an empty list gives one placeholder row, and n results give n + 2
     * rows: for 3 results, 5 rows, with the header at 0, the results at 1 to 3 and the footer at
     * 4.
     */
    override fun getItemCount(): Int {
        return if (previewResultList == null) 0
        else {
            if (previewResultList!!.size == 0) 1
            else previewResultList!!.size + 2
        }
    }

    override fun getItemViewType(position: Int): Int {
        // With an empty list, the single row defaults to the self-read placeholder; the
        // other-device and video-not-found placeholders are used only when isSelfRead is false,
        // and other-device wins if both are set.
        var itemViewType = TYPE_SELF_READ
        if (previewResultList!!.size == 0) {
            if (!isSelfRead) {
                if (isOtherDevice) {
                    itemViewType = TYPE_OTHER_DEVICE
                } else if (isVideoNotFound) {
                    itemViewType = TYPE_VIDEO_NOT_FOUND
                }
            }
        } else {
            when (position) {
                0 -> itemViewType = TYPE_HEADER
                // itemCount - 1 marks the footer because a non-empty list always puts the header
                // first and the footer last.
                itemCount - 1 -> itemViewType = TYPE_FOOTER
                else -> itemViewType = TYPE_ITEM
            }
        }
        return itemViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            // Subtracts one to skip the header, so position 1 binds the first result.
            val item = previewResultList!![position - 1]
            holder.bind(item, position)
            if (canReplay) {
                holder.tvReplay.setOnClickListener {
                    onReplayListener.onReplay(item.timeStamp)
                }
            }
        } else if (holder is HeaderHolder) {
            holder.bind()
        } else if (holder is SelfReadHolder) {
            // This holder is also the fallback placeholder when no flag is set, so its text
            // depends on isSelfRead.
            holder.tvSelfRead.text = if (isSelfRead) "自读无预检" else "无预检"
        }
    }

    /**
     * Summarises the whole list rather than one item, so it reads previewResultList directly.
     */
    inner class HeaderHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val llHeader = view.findViewById<LinearLayout>(R.id.ll_header_tpsl)
        val ivIcon = view.findViewById<ImageView>(R.id.iv_icon_tpsl)
        val tvPassHint = view.findViewById<TextView>(R.id.tv_pass_hint_tpsl)
        val tvDetailHint = view.findViewById<TextView>(R.id.tv_detail_tpsl)
        /**
         * Captured at creation so that a header reused after showing failures can get its original
         * text colours back.
         */
        private val passHintColors = tvPassHint.textColors

        @SuppressLint("SetTextI18n")
        fun bind() {
            tvDetailHint.text = "预检明细"
            // An item counts as passed when its signature result is true or its AI check passed,
            // and as failed when its signature result is false or its AI check failed; the two
            // tests are independent, so a signed but AI-failed item lands in both lists.
            val passList = previewResultList!!.filter {
                it.docSignResult == true || it.isAICheck && it.isPass
            }
            val failList = previewResultList!!.filter {
                it.docSignResult == false || it.isAICheck && !it.isPass
            }
            // The failure styling is applied only when at least one item failed. Otherwise the
            // header reports the pass count, with the styling a recycled header may still carry
            // cleared.
            if (failList.isEmpty()) {
                tvPassHint.text = "${passList.size}项全部通过"
                tvPassHint.setTextColor(passHintColors)
                llHeader.background = null
                ivIcon.setImageDrawable(null)
            } else {
                tvPassHint.text = "${failList.size}项不通过"
                tvPassHint.setTextColor(Color.parseColor("#FF4100"))
                llHeader.setBackgroundColor(Color.parseColor("#FFF1EC"))
                ivIcon.setImageResource(R.drawable.icon_not_pass_tpsl)
            }
        }


    }

    inner class ItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        val tvPass = view.findViewById<TextView>(R.id.tv_pass_tpsl)
        val tvStepName = view.findViewById<TextView>(R.id.tv_step_name_tpsl)
        val tvFailReason = view.findViewById<TextView>(R.id.tv_fail_reason_tpsl)
        val tvReplay = view.findViewById<TextView>(R.id.tv_replay_tpsl)

        @SuppressLint("SetTextI18n")
        fun bind(item: PreviewResult, position: Int) {
            // Applies canReplay on every bind, which includes rows reused from an earlier list.
            tvReplay.setClickState(canReplay)
            // The adapter position equals the 1-based result index because of the header, so the
            // second of three results reads 2/3.
            tvStepName.text = "$position/${previewResultList!!.size} ${item.stepName}"
            // Branches are checked in order and the first match wins. Since && binds tighter than
            // ||, an AI pass shows as passed even when the signature result is false. Each branch
            // sets the fail-reason visibility itself because holders are recycled.
            if (item.docSignNeed == false && item.docSignResult == true|| item.isAICheck && item.isPass) {
                tvPass.text = "已通过"
                tvPass.setTextColor(Color.parseColor("#09BB07"))
                tvFailReason.visibility = View.GONE
            } else if (item.docSignNeed == true && item.docSignResult == true){
                tvPass.text = "已签字"
                tvPass.setTextColor(Color.parseColor("#09BB07"))
                tvFailReason.visibility = View.GONE
            } else if (item.isAICheck && !item.isPass) {
                tvPass.text = "不通过"
                tvPass.setTextColor(Color.parseColor("#FF4100"))
                tvFailReason.visibility = View.VISIBLE
                tvFailReason.text = "原因: ${item.failReason}"
                tvFailReason.setTextColor(Color.parseColor("#FF4100"))
            } else if (!item.isAICheck && item.docSignResult == false) {
                tvPass.text = "不通过"
                tvPass.setTextColor(Color.parseColor("#FF4100"))
                tvFailReason.visibility = View.VISIBLE
                tvFailReason.text = "原因: ${item.docSignFailReason}"
                tvFailReason.setTextColor(Color.parseColor("#FF4100"))
            } else {
                tvPass.text = "未预检"
                tvPass.setTextColor(Color.parseColor("#999999"))
                tvFailReason.visibility = View.GONE
            }
        }
    }

    inner class SelfReadHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val tvSelfRead = view.findViewById<TextView>(R.id.tv_self_read_tpsl)
    }

    /**
     * These placeholder holders bind no data, so their inflated layouts are shown as they are.
     */
    inner class OtherDeviceHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    }

    inner class VideoNotFoundHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    }
}
