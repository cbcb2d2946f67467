/*
 * Page that loads and lists the check result for a contract number taken from the host
 * RectifyActivity. onAttach reads contNo and keeps the activity as the video callback.
 * onViewCreated builds the list and then asks the presenter to load. On success the result is
 * stored, its video and thumbnail URLs go to the activity, and its qcPoint list fills the adapter;
 * on failure a toast shows the message. A host that is not a RectifyActivity throws
 * ClassCastException in onAttach.
 */
package com.evletix.life.tpsl_sdk.rectify.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPFragment
import com.evletix.life.tpsl_sdk.rectify.RectifyActivity
import com.evletix.life.tpsl_sdk.rectify.adapter.RectifyCheckResultAdapter
import com.evletix.life.tpsl_sdk.rectify.adapter.RectifyCheckResultDecoration
import com.evletix.life.tpsl_sdk.rectify.fragment.contract.RectifyCheckResultContract.IRectifyCheckResultPresenter
import com.evletix.life.tpsl_sdk.rectify.fragment.contract.RectifyCheckResultContract.IRectifyCheckResultView
import com.evletix.life.tpsl_sdk.rectify.fragment.contract.RectifyCheckResultPresenter
import com.evletix.life.tpsl_sdk.service.model.CheckResult
import kotlinx.android.synthetic.main.layout_preview_result_fragment_tpsl.*

class RectifyCheckResultFragment : BaseMVPFragment<IRectifyCheckResultView, IRectifyCheckResultPresenter>(),
        IRectifyCheckResultView {

    // Set in onAttach, which runs before onViewCreated reads it.
    private lateinit var contNo: String
    private lateinit var adapter: RectifyCheckResultAdapter
    private var checkResult: CheckResult? = null
    // The host activity, cast in onAttach.
    private lateinit var callback: OnVideoCallback

    // Either URL may be null.
    interface OnVideoCallback {
        fun onVideoPlay(videoUrl: String?, thumbnailUrl: String?)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        callback = activity as RectifyActivity
        contNo = activity.contNo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_preview_result_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
        // initWidget must run first so that adapter is set before a result callback uses it;
        // otherwise the lateinit access throws.
        presenter.loadCheckResult(contNo)
    }

    private fun initWidget() {
        adapter = RectifyCheckResultAdapter(context!!)
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(context)
        // The decoration reads this adapter's item count to find the last row.
        rv_tpsl.addItemDecoration(RectifyCheckResultDecoration(context!!, adapter))
    }

    override fun createPresenter(): IRectifyCheckResultPresenter {
        return RectifyCheckResultPresenter(context!!)
    }

    override fun onVisible() {

    }

    override fun onInvisible() {

    }

    override fun loadCheckResultSucc(checkResult: CheckResult) {
        this.checkResult = checkResult
        // The video URLs reach the activity before the list is filled.
        callback.onVideoPlay(checkResult.videoUrl, checkResult.thumbnailUrl)
        adapter.setCheckResult(checkResult.qcPoint)
    }

    override fun loadCheckResultFail(message: String) {
        // context is null once the fragment is detached, so a late failure shows no toast.
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

}
