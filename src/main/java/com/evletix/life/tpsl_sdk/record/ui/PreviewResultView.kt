/*
 * Shows pre-check results in a list where items can be ticked, with a select-all toggle, a confirm
 * button and a stop-recording button, and passes the chosen items to a callback. init inflates the
 * layout and connects one PreviewResultAdapter to the RecyclerView, its item decoration and a
 * selection listener. setResult fills the adapter and preselects items. After that, each selection
 * change from the adapter updates selectList, the select-all state and the confirm label together.
 * setResult must run before any selection callback, because that callback reads previewResultList.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.extensions.setClickState
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.record.adapter.PreviewResultAdapter
import com.evletix.life.tpsl_sdk.record.model.PreviewResult
import kotlinx.android.synthetic.main.layout_preview_result_tpsl.view.*

class PreviewResultView : LinearLayout {

    // Both constructors call init, so inflation and wiring happen whether the view is created in
    // code or from XML.
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    /**
     * 预检查结果条目
     */
    private lateinit var previewResultList: ArrayList<PreviewResult>
    // The RecyclerView, its item decoration and the selection listener all use this one instance,
    // so they work on the same list.
    private lateinit var adapter: PreviewResultAdapter

    // Holds the items the confirm button sends. setResult seeds it, and each adapter selection
    // callback replaces it.
    private var selectList = arrayListOf<PreviewResult>()

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_preview_result_tpsl, this, true)
        adapter = PreviewResultAdapter(context)
        // Inside apply, a bare adapter would mean the RecyclerView's own property, so the field is
        // reached through this@PreviewResultView.
        rv_tpsl.apply {
            adapter = this@PreviewResultView.adapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(PreviewResultItemDecoration(context, this@PreviewResultView.adapter))
        }
        adapter.setOnItemSelectedListener(object : PreviewResultAdapter.OnItemSelectedListener {
            override fun onItemSelect(list: ArrayList<PreviewResult>) {
                // Select-all lights only when every result is selected. For example, 3 of 4
                // selected leaves it off.
                iv_select_all_tpsl.isSelected = list.size == previewResultList.size
                selectList = list
                tv_confirm_tpsl.setClickState(selectList.size != 0)
                if (list.size == 0) {//全都没被选中
                    tv_confirm_tpsl.text = "开始整改"
                } else {
                    tv_confirm_tpsl.text = "开始整改(${list.size}项)"
                }
            }
        })
        // Flips the select-all state, then applies the new state to every item through the
        // adapter.
        iv_select_all_tpsl.setOnClickListener {
            it.isSelected = !it.isSelected
            adapter.setAllSelected(it.isSelected)
        }

        tv_confirm_tpsl.setOnClickListener {
            onConfirmListener.invoke(selectList)
        }
        tv_stop_recording_tpsl.setOnClickListener {
            // Stop-recording always hands the listener an empty list.
            onConfirmListener.invoke(arrayListOf())
        }
    }

    @SuppressLint("SetTextI18n")
    fun setResult(list: ArrayList<PreviewResult>) {
        previewResultList = list
        // An item is preselected only when docSignNeed is true and docSignResult is false. Any
        // other combination clears its selection.
        for (it in previewResultList) {
            it.isSelect = it.docSignResult == false && it.docSignNeed == true
        }
        adapter.setPreviewResultList(previewResultList)

        val passResultList = previewResultList.filter { it.docSignResult == true || (it.isAICheck && it.isPass) }
        // An item can land in both lists. For example, docSignResult true with a failed AI check
        // counts as passed and as not passed.
        val unPassResultList = previewResultList.filter { it.docSignResult == false || (it.isAICheck && !it.isPass) }
        val needDoneList = previewResultList.filter { it.docSignResult == false && it.docSignNeed == true }
        // Select-all starts on only when every item needs handling. An empty list also gives 0 ==
        // 0, so it starts on.
        iv_select_all_tpsl.isSelected = needDoneList.size == previewResultList.size
        tv_result_tpsl.text = if (unPassResultList.isEmpty()) {
            "预检${passResultList.size}项全部通过"
        } else {
            "已检测出${unPassResultList.size}项不通过"
        }

        tv_total_num_tpsl.text = "全选(${previewResultList.size}项)"

        // With no required items, confirm is disabled. Otherwise its label shows the count, so 2
        // required items show (2项).
        if (needDoneList.isEmpty()) {
            tv_confirm_tpsl.text = "开始整改"
            tv_confirm_tpsl.setClickState(false)
        } else {
            tv_confirm_tpsl.text = "开始整改(${needDoneList.size}项)"
            tv_confirm_tpsl.setClickState(true)
            // Seeding selectList means a confirm without any taps still sends the preselected
            // items.
            selectList.addAll(needDoneList)
        }
        // Stop-recording is usable only when no item needs handling.
        tv_stop_recording_tpsl.setClickState(needDoneList.isEmpty())
        tv_electronic_hint_tpsl.apply {
            showVisibility(!needDoneList.isEmpty())
            text = Html.fromHtml("注：以下默认勾选环节必须检测通过, 才可<font color='#FF4100'>结束录制</font>")
        }
    }

    /**
     * 没有预检项目
     */
    fun setEmptyResult() {
        // Hides the selection and stop-recording controls and relabels confirm, so it is the only
        // way out.
        iv_select_all_tpsl.visibility = View.GONE
        tv_total_num_tpsl.visibility = View.GONE
        tv_stop_recording_tpsl.visibility = View.GONE
        tv_confirm_tpsl.text = "结束录制"
        tv_confirm_tpsl.isSelected = true
        tv_result_tpsl.text = "无预检"
        tv_other_pass_tpsl.visibility = View.GONE
    }

    // Clicking confirm or stop-recording before setOnConfirmListener runs throws
    // UninitializedPropertyAccessException.
    private lateinit var onConfirmListener: (selectList: ArrayList<PreviewResult>) -> Unit

    fun setOnConfirmListener(listener: (selectList: ArrayList<PreviewResult>) -> Unit) {
        onConfirmListener = listener
    }

}
