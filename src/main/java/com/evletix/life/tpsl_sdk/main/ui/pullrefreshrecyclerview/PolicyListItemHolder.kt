/*
 * Fills one row of a policy list from a PolicyListItem. The holder looks up its child views once,
 * and bind then writes text, an icon and visibility into them. The record status code decides the
 * icon, the labelled time text, whether the divider and attach-info row are shown, and whether the
 * arrow and thumbnail are shown, through small lookup helpers. The thumbnail comes from a folder
 * whose path is kept in private shared preferences under the contract number, with a placeholder
 * image when no matching file is found.
 */
package com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem
import java.io.File

class PolicyListItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    val ivIcon = view.findViewById<ImageView>(R.id.iv_icon_tpsl)
    val tvPolicyNum = view.findViewById<TextView>(R.id.tv_policy_num_tpsl)
    val tvName = view.findViewById<TextView>(R.id.tv_name_tpsl)
    val tvInsuredTime = view.findViewById<TextView>(R.id.tv_insured_time_tpsl)
    val divider = view.findViewById<View>(R.id.divider_tpsl)
    val llAttachInfo = view.findViewById<LinearLayout>(R.id.ll_attach_info_tpsl)
    val ivThumbnail = view.findViewById<ImageView>(R.id.iv_thumbnail_tpsl)
    val tvHandleTime = view.findViewById<TextView>(R.id.tv_handle_time_tpsl)
    val ivArrow = view.findViewById<ImageView>(R.id.iv_arrow_tpsl)

    @SuppressLint("SetTextI18n")
    fun bind(item: PolicyListItem) {
        ivIcon.setImageResource(getImageResource(item.recordStatus))
        tvPolicyNum.text = item.policyNo
        tvName.text = item.applicant.name
        // Keeps only the text before the first space, so a value such as "day time" shows as
        // "day".
        val policyDate = if (item.policyDateTime.split(" ").isNotEmpty()) item.policyDateTime.split(" ")[0] else item.policyDateTime
        tvInsuredTime.text = "投保日期: " + policyDate
        // The divider and the attach-info row share one rule, so they are always shown or hidden
        // together.
        divider.showVisibility(needShowDivider(item.recordStatus))
        llAttachInfo.showVisibility(needShowDivider(item.recordStatus))
        tvHandleTime.text = getHandleTimeText(item)
        ivArrow.showVisibility(needShowArrow(item.recordStatus))
        // Uses INVISIBLE rather than GONE, so the thumbnail keeps its space in the row when
        // hidden.
        ivThumbnail.visibility = if (needShowArrow(item.recordStatus)) View.VISIBLE else View.INVISIBLE
        // The file lookup runs only for statuses that show the thumbnail.
        if (ivThumbnail.visibility == View.VISIBLE) {
            val uri = getThumbnailPath(item.contNo)
            // Falls back to the placeholder when there is no contract number, no stored path, no
            // folder or no matching file.
            if (uri != null)
                ivThumbnail.setImageURI(uri)
            else
                ivThumbnail.setImageResource(R.drawable.icon_placeholder_tpsl)
        }
    }

    // Looks up the stored directory for the policy and returns the first file whose name contains "thumbnail".
    private fun getThumbnailPath(contNo: String?): Uri? {
        if (contNo == null) return null
        // The "file_path" preferences map a contract number to a folder path.
        val sp =  view.context.getSharedPreferences("file_path", Context.MODE_PRIVATE)
        val path = sp.getString(contNo, "") ?: ""
        // A missing key reads as the empty default, so it counts as no thumbnail.
        if (path == "") return null
        val folder = File(path)
        if (folder.exists()) {
            val files = folder.listFiles()
            files.iterator().forEach {
                // Returns the first match in listing order, and File.listFiles does not promise
                // any order.
                if (it.name.contains("thumbnail")) return Uri.fromFile(it)
            }
        }
        return null
    }

    private fun getImageResource(status: String): Int {
        // Any status not listed gets the same icon as "W".
        return when (status) {
            "B" -> R.drawable.icon_circulation_tpsl
            "J", "K" -> R.drawable.icon_upload_tpsl
            "L" -> R.drawable.icon_rectification_tpsl
            "M" -> R.drawable.icon_inspecting_tpsl
            "P" -> R.drawable.icon_noneed_tpsl
            "S" -> R.drawable.icon_pass_tpsl
            "T" -> R.drawable.icon_trial_tpsl
            "W" -> R.drawable.icon_pending_tpsl
            "D", "X" -> R.drawable.icon_parsing_tpsl
            else -> R.drawable.icon_pending_tpsl
        }
    }

    private fun getHandleTimeText(item: PolicyListItem): String {
        // Any other status, including "L", "T" and "W", gets an empty string.
        return when (item.recordStatus) {
            "B", "D", "M", "X" -> {
                "上传时间: " + item.uploadDateTime
            }
            "J", "K" -> {
                "录制时间: " + item.recordDateTime
            }
            "P", "S" -> {
                "完成时间: " + item.finishDateTime
            }
            else -> ""
        }
    }

    private fun needShowDivider(status: String): Boolean {
        // The statuses hidden here are all among those that show the arrow.
        return when (status) {
            "L", "T", "W" -> false
            else -> true
        }
    }

    private fun needShowArrow(status: String): Boolean{
        // "J" and "K" show the arrow and the attach-info row, while "L", "T" and "W" show the
        // arrow without that row.
        return status == "W" ||
            status == "L" || status == "K" || status == "T" || status == "J"
    }

}
