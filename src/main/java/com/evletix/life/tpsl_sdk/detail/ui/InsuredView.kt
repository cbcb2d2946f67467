/*
 * A compound LinearLayout that inflates the insured-person layout into itself and fills its rows
 * from an Insured model. Both setInsured overloads fill the same name, sex, birthday, ID type and
 * ID number rows. The three-argument version also shows an ID picture from a Uri and wires a click
 * callback. The one-argument version hides the picture area instead.
 */
package com.evletix.life.tpsl_sdk.detail.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.extensions.setItem
import com.evletix.life.tpsl_sdk.service.model.Insured
import com.evletix.life.tpsl_sdk.utils.MappingUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import kotlinx.android.synthetic.main.layout_policy_detail_insured_tpsl.view.*

class InsuredView : LinearLayout{

    constructor(context: Context): this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?): this(context, attributeSet, 0)

    // The shorter constructors chain to this one, so init runs exactly once whichever constructor
    // is used.
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context, attributeSet, defStyleAttr){
        init()
    }

    private fun init(){
        // attachToRoot is true, so the inflated views become children of this view, and the
        // synthetic accessors resolve against them.
        LayoutInflater.from(context).inflate(R.layout.layout_policy_detail_insured_tpsl, this, true)
        iv_idPic_tpsl.setImageResource(R.drawable.icon_id_pic_tpsl)
        clipChildren = false
    }

    // With a null uri, the default icon and the hint stay visible, but the click listener is still
    // attached.
    fun setInsured(insured: Insured, uri: Uri?, listener: () -> Unit){
        tv_content_tpsl.text = insured.name
        rl_insured_sex_tpsl.setItem("被保人性别", MappingUtils.mapSex2String(insured.sex))
        rl_insured_birthday_tpsl.setItem("出生日期", insured.birthday)
        rl_insured_idType_tpsl.setItem("证件类型", MappingUtils.mapIdType2String(insured.idType))
        rl_insured_idNo_tpsl.setItem("证件号码", StringUtils.addSpace4IdNo(insured.idNo))
        uri?.let {
            iv_idPic_tpsl.setImageURI(null)
            // Memory and disk caching are both turned off, so a new picture written to the same
            // Uri is fetched fresh rather than served from a cache.
            Glide.with(context).load(uri).skipMemoryCache(true).diskCacheStrategy(
                DiskCacheStrategy.NONE).into(iv_idPic_tpsl)
            ll_hint_tpsl.visibility = View.GONE
        }
        iv_idPic_tpsl.setOnClickListener { listener.invoke() }

    }

    // Hides the whole ID-picture area, so no picture or click listener is shown.
    fun setInsured(insured: Insured){
        ll_idPic_tpsl.visibility = View.GONE
        tv_content_tpsl.text = insured.name
        rl_insured_sex_tpsl.setItem("被保人性别", MappingUtils.mapSex2String(insured.sex))
        rl_insured_birthday_tpsl.setItem("出生日期", insured.birthday)
        rl_insured_idType_tpsl.setItem("证件类型", MappingUtils.mapIdType2String(insured.idType))
        rl_insured_idNo_tpsl.setItem("证件号码", StringUtils.addSpace4IdNo(insured.idNo))

    }
}
