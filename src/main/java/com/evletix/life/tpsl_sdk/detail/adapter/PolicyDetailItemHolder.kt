/*
 * Binds one policy card in the detail list from a PolicyDetailItem: a spaced policy number, the
 * date part of the policy time, one bold text line per product and one InsuredView per key of the
 * item's map. The two bind overloads differ only in the insured rows. The first passes each key's
 * map value and forwards taps to the given listener, while the second shows the key alone. Both
 * clear the product and insured containers first, since a recycled holder still holds the views of
 * its previous item.
 */
package com.evletix.life.tpsl_sdk.detail.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.detail.ui.InsuredView
import com.evletix.life.tpsl_sdk.extensions.setItem
import com.evletix.life.tpsl_sdk.service.model.Insured
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem
import com.evletix.life.tpsl_sdk.utils.DisplayUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils

class PolicyDetailItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val tvPolicyNum:TextView = view.findViewById<TextView>(R.id.tv_policy_num_tpsl)
    val llProductName:LinearLayout = view.findViewById<LinearLayout>(R.id.ll_product_name_tpsl)
    val rlPolicyDate:View = view.findViewById<View>(R.id.rl_policy_date_tpsl)
    val llInsured:LinearLayout = view.findViewById<LinearLayout>(R.id.ll_insured_tpsl)
    val llIdPic:LinearLayout = view.findViewById<LinearLayout>(R.id.ll_idPic_tpsl)
    val rlTakePic:RelativeLayout = view.findViewById<RelativeLayout>(R.id.rl_take_pic_tpsl)
    val tvSerialNum:TextView = view.findViewById<TextView>(R.id.tv_serial_num_tpsl)
    val ivRemovePolicy:ImageView = view.findViewById<ImageView>(R.id.iv_remove_policy_tpsl)

    fun bind(item: PolicyDetailItem, listener: (insured: Insured) -> Unit) {
        tvPolicyNum.text = StringUtils.addSpace(item.content.policyNum, 4)

        // Keeps the text before the first space, and a time with no space is shown whole.
        rlPolicyDate.setItem("投保日期", item.content.policyDateTime.split(" ")[0])

        // A null map leaves the insured container empty after it is cleared below.
        val list = item.map?.keys

        llProductName.removeAllViews()
        for (product in item.content.products) {
            // Each product becomes a single-line, ellipsized, 16sp bold label that reads
            // type-name, with 10dp padding on the top, right and bottom and none on the left.
            val v = TextView(itemView.context)
            val padding = DisplayUtils.dip2px(itemView.context, 10.0f)
            v.setPadding(0, padding, padding, padding)
            v.setLines(1)
            v.ellipsize = TextUtils.TruncateAt.END
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            v.setTextColor(Color.parseColor("#333333"))
            v.setTypeface(Typeface.DEFAULT_BOLD)
            v.text = product.type + "-" + product.name

            llProductName.addView(v, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        llInsured.removeAllViews()
        if (list != null) {
            list.forEach {
                val insuredView = InsuredView(itemView.context)
                // Inside this callback, it is the value InsuredView hands back, not the map key,
                // and that value is passed straight to listener.
                insuredView.setInsured(it, item.map?.get(it)) {
                    listener.invoke(it)
                }


                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                // Every insured row except the first gets a 10dp top margin, so the rows are
                // spaced apart with no gap above the first one.
                if (list.indexOf(it) != 0) {
                    lp.topMargin = DisplayUtils.dip2px(itemView.context, 10f)
                }

                llInsured.addView(insuredView, lp)
            }
        }
    }

    /**
     * Builds the same layout as the overload above, but the insured rows get neither their map
     * value nor a tap callback.
     */
    fun bind(item: PolicyDetailItem) {
        tvPolicyNum.text = StringUtils.addSpace(item.content.policyNum, 4)

        rlPolicyDate.setItem("投保日期", item.content.policyDateTime.split(" ")[0])

        val list = item.map?.keys

        llProductName.removeAllViews()
        for (product in item.content.products) {
            val v = TextView(itemView.context)
            val padding = DisplayUtils.dip2px(itemView.context, 10.0f)
            v.setPadding(0, padding, padding, padding)
            v.setLines(1)
            v.ellipsize = TextUtils.TruncateAt.END
            v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            v.setTextColor(Color.parseColor("#333333"))
            v.setTypeface(Typeface.DEFAULT_BOLD)
            v.text = product.type + "-" + product.name

            llProductName.addView(v, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        llInsured.removeAllViews()
        if (list != null) {
            list.forEach {
                val insuredView = InsuredView(itemView.context)
                // Only the key is passed, so no callback is registered for this row here.
                insuredView.setInsured(it)


                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                if (list.indexOf(it) != 0) {
                    lp.topMargin = DisplayUtils.dip2px(itemView.context, 10f)
                }

                llInsured.addView(insuredView, lp)
            }
        }

    }
}
