/*
 * Fills one policy row of a RecyclerView list from a PolicyListItem: the icon's selected state
 * follows the item's flag, and the policy number, the first insured's name and the date part of
 * the policy time go into three text views that are looked up once in the constructor.
 */
package com.evletix.life.tpsl_sdk.detail.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem

class PolicyDetailDialogHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val ivIcon:ImageView = view.findViewById<ImageView>(R.id.iv_icon_tpsl)
    val tvPolicyNum: TextView=view.findViewById<TextView>(R.id.tv_policy_num_tpsl)
    val tvName: TextView=view.findViewById<TextView>(R.id.tv_name_tpsl)
    val tvInsuredTime: TextView=view.findViewById<TextView>(R.id.tv_insured_time_tpsl)

    @SuppressLint("SetTextI18n")
    fun bind(item: PolicyListItem) {
        ivIcon.isSelected = item.isSelected!!
        tvPolicyNum.text = item.policyNo

        // Only the first insured's name is shown. With no insureds, the name is left empty.
        if (!item.insureds.isNullOrEmpty()) {
            tvName.text = item.insureds[0].name
        } else tvName.text = ""

        // Only the text before the first space is shown, so a time of "D T" gives "D", and a value
        // with no space is shown whole.
        val strArr = item.policyDateTime.split(" ")
        val strInsuredTime = if (strArr.isNotEmpty()) {
            strArr[0]
        } else {
            item.policyDateTime
        }
        tvInsuredTime.text = "投保日期: " + strInsuredTime
    }

}
