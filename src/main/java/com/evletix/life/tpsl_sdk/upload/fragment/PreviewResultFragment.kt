/*
 * This fragment lists the preview results that the host UploadActivity holds and passes replay
 * taps back to it through OnReplayListener. onAttach copies the result list and three flags from
 * the host, and initWidget hands them to the adapter. If any flag is set, an empty list is shown
 * instead. The fragment listens on the default EventBus from onCreate until onDestroy. A
 * start_upload message feeds the current list to the adapter again, with false as the second
 * argument.
 */
package com.evletix.life.tpsl_sdk.upload.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseFragment
import com.evletix.life.tpsl_sdk.record.model.PreviewResult
import com.evletix.life.tpsl_sdk.upload.UploadActivity
import com.evletix.life.tpsl_sdk.upload.adapter.PreviewResultAdapter
import com.evletix.life.tpsl_sdk.upload.adapter.PreviewResultDecoration

import kotlinx.android.synthetic.main.layout_preview_result_fragment_tpsl.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PreviewResultFragment : BaseFragment() {

    private lateinit var onReplayListener: OnReplayListener

    private var isVideoNotFound: Boolean = false

    private lateinit var previewResultList: ArrayList<PreviewResult>

    private lateinit var adapter: PreviewResultAdapter

    private var isOtherDevice: Boolean = false

    private var isSelfRead: Boolean = false

    /**
     * The host must be an UploadActivity that implements OnReplayListener; the flags are read only
     * once here.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        previewResultList = (activity as UploadActivity).previewResultList
        isOtherDevice = activity.isOtherDevice
        isSelfRead = activity.isSelfRead
        isVideoNotFound = activity.isVideoNotFound
        onReplayListener = activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_preview_result_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Runs on the main thread and acts only on the exact string start_upload. It needs initWidget
     * to have set adapter, and it uses the field's current list, which may be the empty
     * replacement.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun receive(message: String) {
        if (message == "start_upload") {
            adapter.setPreviewResultList(previewResultList, false)
        }
    }

    private fun initWidget() {
        adapter = PreviewResultAdapter(context!!, isOtherDevice, isSelfRead, isVideoNotFound)
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(rv_tpsl.context!!)
        rv_tpsl.addItemDecoration(PreviewResultDecoration(rv_tpsl.context, adapter))

        // Any one of the three flags swaps the field for a new empty list and leaves the host's
        // list as it is.
        if (isVideoNotFound || isOtherDevice || isSelfRead) {
            previewResultList = ArrayList()
        }
        adapter.setPreviewResultList(previewResultList)
        adapter.setOnReplayListener(onReplayListener)
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

    /**
     * Unregisters without a check, pairing with the registration made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    interface OnReplayListener {

        fun onReplay(timeStamp: Int)
    }
}
