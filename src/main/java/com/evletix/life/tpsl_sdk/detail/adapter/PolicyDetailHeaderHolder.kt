/*
 * Binds the header row of the policy detail list by joining the applicant's name and sex,
 * birthday, and ID type with a spaced ID number into one three-line text. When fromDetail is
 * false, the photo area is hidden. Otherwise a non-null uri is loaded into the ID picture and the
 * hint over it is hidden.
 */
package com.evletix.life.tpsl_sdk.detail.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.utils.MappingUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils

class PolicyDetailHeaderHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val tvApplicant: TextView = view.findViewById<TextView>(R.id.tv_applicant_tpsl)
    val ivPic: ImageView = view.findViewById<ImageView>(R.id.iv_idPic_tpsl)
    val llHint: LinearLayout = view.findViewById<LinearLayout>(R.id.ll_hint_tpsl)
    val rlTakePic: RelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_take_pic_tpsl)
    val rlRoot:RelativeLayout=view.findViewById<RelativeLayout>(R.id.rl_root_header_tpsl)

    @SuppressLint("SetTextI18n")
    fun bind(item: PolicyDetailAdapter.HeaderItem, fromDetail:Boolean = true) {
        tvApplicant.text = "投保人 " + (item.applicant.name + " ("
                + MappingUtils.mapSex2String(item.applicant.sex) + ")\n"
                + "出生日期 " + item.applicant.birthday + "\n"
                + MappingUtils.mapIdType2String(item.applicant.idType) + " " + StringUtils.addSpace4IdNo(
            item.applicant.idNo
        )
                )

        if(!fromDetail){
            //若不是从保单详情点进来的 隐藏该lab;
            rlTakePic.visibility = View.GONE
        } else{
            if (item.uri != null) {
                // Clears the current image so the old picture is not shown while Glide loads the
                // new one.
                ivPic.setImageURI(null)
                Glide.with(view.context)
                    .load(item.uri)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(ivPic)
                llHint.visibility = View.GONE
            }
        }
    }
}
