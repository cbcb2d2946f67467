/*
 * Shows a recorded session's video and check results before upload, then drives the upload and
 * shows its progress. onCreate reads intent extras and two SharedPreferences stores keyed by
 * contNo to find the video directory and rebuild the saved RecordResult, from which
 * previewResultList is built. initWidget then wires the tabs, the player and the buttons according
 * to status, device and whether a video was found. Upload and re-record each pass through a
 * confirmation dialog and a presenter call, whose success and fail callbacks continue the flow.
 * The transfer itself runs in UploadManager and reports back through UploadMessage events on
 * EventBus, registered in onCreate and unregistered in onDestroy.
 */
package com.evletix.life.tpsl_sdk.upload

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPActivity
import com.evletix.life.tpsl_sdk.detail.RoleEntity
import com.evletix.life.tpsl_sdk.dialog.BackHomeWarningDialog
import com.evletix.life.tpsl_sdk.dialog.WarningDialog
import com.evletix.life.tpsl_sdk.extensions.setClickState
import com.evletix.life.tpsl_sdk.login.TPSL
import com.evletix.life.tpsl_sdk.main.ui.BoldTextView
import com.evletix.life.tpsl_sdk.main.ui.IndicatorView
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity
import com.evletix.life.tpsl_sdk.record.RecordActivity
import com.evletix.life.tpsl_sdk.record.model.PreviewResult
import com.evletix.life.tpsl_sdk.service.model.RecordResult
import com.evletix.life.tpsl_sdk.service.model.UploadInfoRequest
import com.evletix.life.tpsl_sdk.service.model.UploadInfoResponse
import com.evletix.life.tpsl_sdk.service.model.UploadNotifyRequest
import com.evletix.life.tpsl_sdk.upload.adapter.UploadPageAdapter
import com.evletix.life.tpsl_sdk.upload.contract.IUploadPresenter
import com.evletix.life.tpsl_sdk.upload.contract.IUploadView
import com.evletix.life.tpsl_sdk.upload.contract.UploadPresenter
import com.evletix.life.tpsl_sdk.upload.fragment.PolicyDetailFragment
import com.evletix.life.tpsl_sdk.upload.fragment.PreviewResultFragment
import com.evletix.life.tpsl_sdk.upload.service.UploadManager
import com.evletix.life.tpsl_sdk.upload.service.UploadMessage
import com.evletix.life.tpsl_sdk.upload.service.UploadModel
import com.evletix.life.tpsl_sdk.upload.service.UploadTask
import com.evletix.life.tpsl_sdk.utils.Constants
import com.evletix.life.tpsl_sdk.utils.DeviceUtils
import com.evletix.life.tpsl_sdk.utils.FileUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.VideoUtils
import com.evletix.life.tpsl_sdk.utils.launchCommonPool
import com.evletix.life.tpsl_sdk.utils.withContextUI
import com.google.gson.Gson
import com.tencent.cos.COSClient
import com.tencent.cos.COSClientConfig

import java.io.File

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the view for UploadPresenter and as listener for both pager fragments:
 * PreviewResultFragment asks it to replay from a point, and PolicyDetailFragment hands it the
 * roles that toRecord later passes to RecordActivity.
 */
class UploadActivity : BaseMVPActivity<IUploadView, IUploadPresenter>(), PreviewResultFragment.OnReplayListener,
    IUploadView,
    PolicyDetailFragment.OnObtainRoleListener {
    private lateinit var appntName: String
    private var appntGender: Int = 0
    /**
     * Kept as the raw extra string; toRecord converts it with StringUtils.str2PolicyNumList before
     * handing it to RecordActivity.
     */
    lateinit var policyNumList: String
    private lateinit var recordDateTime: String
    private lateinit var contNo: String
    private lateinit var scanDateTime: String
    private lateinit var status: String
    private lateinit var deviceId: String
    private lateinit var from: String

    private lateinit var tabList: ArrayList<BoldTextView>
    /**
     * Page index updated by onPageSelected; a tab click animates the indicator from this tab's
     * centre to the clicked one.
     */
    internal var currentPosition = 0
    /**
     * Stays 0 until the preview tab is laid out and the post callback in initViewPager measures
     * it; every indicator offset is a multiple of it.
     */
    internal var tabWidth = 0f

    private lateinit var dirPath: String
    /**
     * Assigned only when the preview_result store holds an entry for contNo.
     */
    private lateinit var recordResult: RecordResult
    /**
     * Set by onObtainRole and read by toRecord; as a lateinit it must be set before a re-record
     * starts, or reading it throws.
     */
    private lateinit var roles: ArrayList<RoleEntity>
    lateinit var previewResultList: ArrayList<PreviewResult>
    /**
     * Makes the retry path post "start_upload" at most once per activity instance, on the first
     * progress event.
     */
    private var hasNotify: Boolean = false

    private lateinit var adapter: UploadPageAdapter

    private var videoNotFoundDialog: WarningDialog? = null
    private var uploadDialog: WarningDialog? = null
    private var recordDialog: WarningDialog? = null
    private var errorDialog: BackHomeWarningDialog? = null

    /**
     * Set when no directory path is known, no saved result exists, or the directory holds no .mp4
     * file.
     */
    var isVideoNotFound = false
    /**
     * True only when the screen was not opened from the recorder and the intent's device id
     * differs from this device's id.
     */
    var isOtherDevice = false
    /**
     * Set when the saved result is self-read without electronic signing; previewResultList then
     * stays empty.
     */
    var isSelfRead = false

    /**
     * Parent of the upload validity check coroutine; onDestroy cancels it so that check stops with
     * the activity.
     */
    val job = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.layout_upload_activity_tpsl)
        // Missing extras become empty strings, which the checks below treat as "not found"; a
        // missing "from" becomes "default", so the device id comparison then decides
        // isOtherDevice.
        policyNumList = intent.getStringExtra("policy_num_list") ?: ""
        contNo = intent.getStringExtra("contNo") ?: ""
        recordDateTime = intent.getStringExtra("record_time") ?: ""
        scanDateTime = intent.getStringExtra("scan_date_time") ?: ""
        status = intent.getStringExtra("status") ?: ""
        dirPath = intent.getStringExtra("dir_path") ?: ""
        deviceId = intent.getStringExtra("device_id") ?: ""
        from = intent.getStringExtra("from") ?: "default"
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
        // Example: from "record" gives false whatever the ids; from "default" with no device_id
        // extra compares "" with this device's id, so any non-empty id gives true.
        isOtherDevice = (from != "record" && deviceId != DeviceUtils.getDeviceId())

        // No path in the intent, so fall back to the path saved under contNo in the "file_path"
        // store.
        if (dirPath == "") {
            val sp = getSharedPreferences("file_path", Context.MODE_PRIVATE)
            dirPath = sp.getString(contNo, "") ?: ""
        }
        if (dirPath == "") {
            isVideoNotFound = true
        }
        val sharedPreferences = getSharedPreferences("preview_result", Context.MODE_PRIVATE)
        val resultString = sharedPreferences.getString(contNo, null)
        previewResultList = ArrayList<PreviewResult>()
        if (resultString == null) {
            isVideoNotFound = true
        } else {
            recordResult = Gson().fromJson(resultString, RecordResult::class.java)
            Log.d("upload_activity", recordResult.toString())
            // Electronic-sign results always get preview rows; otherwise self-read results only
            // set the flag and others get rows too.
            if (!recordResult.isElectronicSign) {
                if (recordResult.isSelfRead) {
                    isSelfRead = true
                } else {
                    createPreviewResult()
                }
            } else {
                createPreviewResult()
            }
        }

        initWidget()
        EventBus.getDefault().register(this)
    }

    /**
     * Adds one PreviewResult per picture that has a pointId, skipping the rest. A point counts as
     * AI-checked when pointAiCheck is non-null and passes only if it equals "S"; unchecked points
     * count as passing, so later filters never list them as failures.
     */
    private fun createPreviewResult() {
        for (picture in recordResult.pictures) {
            if (picture.pointId != null) {
                val previewResult = PreviewResult(picture.pointId!!, picture.stepName!!, picture.pointStartTime!!,
                    picture.pointAiCheckTime, (picture.pointAiCheck != null),
                    if (picture.pointAiCheck != null) picture.pointAiCheck == "S" else true, picture.pointAiCheckDesc,
                    picture.docSignResult, picture.docSignNeed, picture.docSignFailReason
                )
                previewResultList.add(previewResult)
            }
        }
    }

    /**
     * initVideoPlayer runs before the button states are set because it can still flip
     * isVideoNotFound.
     */
    private fun initWidget() {
        initToolbar()
        initViewPager()
        if (!initVideoPlayer()) {
            isVideoNotFound = true
        }
        // File size and duration are checked on a background pool so the click does not block the
        // UI thread.
        findViewById<TextView>(R.id.tv_start_upload_tpsl).setOnClickListener {
            val filePath = "$dirPath/video.mp4"
            launchCommonPool(job) {
                // The limit argument is 2 * 1024 * 1024 = 2,097,152; the duration returned by
                // VideoUtils.getVideoDuration must exceed 10,000.
                val fileSizeLegal = FileUtils.checkFileLegal(filePath, 2 * 1024 * 1024)
                val fileDurationLegal = VideoUtils.getVideoDuration(filePath) > 10 * 1000

                // Dialogs and messages must be shown on the main thread, so the result is handed
                // back through withContextUI.
                withContextUI {
                    if (fileSizeLegal && fileDurationLegal) {
                        showUploadDialog()
                    } else {
                        showMessage(resources.getString(R.string.video_abnormal_tpsl))
                    }
                }
            }
        }
        findViewById<TextView>(R.id.tv_re_record_tpsl).setOnClickListener {
            showRecordDialog()
        }
        findViewById<TextView>(R.id.tv_re_record_tpsl).isSelected = true

        // This status is checked first, so a failed upload can be retried from any device that
        // holds its saved result and video. The player is cleared and re-recording is hidden.
        if (status == "J") { // 上传失败的视频
            // Keeps the bottom bar visible but hides the re-record button; upload is enabled only
            // when a video was found.
            showProgress(false, false)
            findViewById<TextView>(R.id.tv_start_upload_tpsl).setClickState(!isVideoNotFound)
            findViewById<JzvdStd>(R.id.video_view_tpsl).setUp(null, "")
        } else if (isOtherDevice) {// 不是影像先锋 不允许重录 上传
            findViewById<TextView>(R.id.tv_re_record_tpsl).visibility = View.GONE
            findViewById<TextView>(R.id.tv_start_upload_tpsl).setClickState(false)
        } else {
            if (isVideoNotFound) {//本地无视频 不允许上传
                findViewById<TextView>(R.id.tv_re_record_tpsl).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_start_upload_tpsl).setClickState(false)
            } else {
                findViewById<TextView>(R.id.tv_start_upload_tpsl).setClickState(true)
            }
        }

        // Shown whenever this device lacks the video, including the failed-upload path, but never
        // for another device's record.
        if (!isOtherDevice && isVideoNotFound) { // 影像先锋本地无视频 弹框
            showVideoNotFoundDialog()
        }
    }

    /**
     * Switches between the bottom bar and the progress panel; showReRecord only acts when hiding
     * progress, and true leaves the re-record button as it was instead of showing it.
     */
    private fun showProgress(show: Boolean = false, showReRecord: Boolean = true) {
        if (show) {
            findViewById<LinearLayout>(R.id.ll_bottom_tpsl).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_progress_tpsl).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_bottom_tpsl).visibility = View.VISIBLE
            if (!showReRecord) {
                findViewById<TextView>(R.id.tv_re_record_tpsl).visibility = View.GONE
            }
            findViewById<RelativeLayout>(R.id.rl_progress_tpsl).visibility = View.GONE
        }
    }

    /**
     * Built once and reused, and shown only if not already showing. Confirming starts reRecord;
     * because isVideoNotFound is true here, a successful notify returns home instead of opening
     * the recorder.
     */
    private fun showVideoNotFoundDialog() {
        if (videoNotFoundDialog == null) {
            videoNotFoundDialog = WarningDialog.Builder()
                .setContext(this)
                .setWarningText("未发现录制的视频")
                .setQuestionText("是否重录?")
                .setIsConfirmSelected(false)
                .setOnConfirmListener {
                    videoNotFoundDialog!!.dismiss()
                    reRecord()
                }
                .setOnCancelListener {
                    videoNotFoundDialog!!.dismiss()
                }.build()
            videoNotFoundDialog?.setCanceledOnTouchOutside(true)
            videoNotFoundDialog?.setOnDismissListener {
                videoNotFoundDialog?.dismiss()
            }
        }
        videoNotFoundDialog?.let {
            if (!it.isShowing) it.show()
        }
    }

    internal fun showUploadDialog() {
        // Failures are points that were AI-checked and did not pass. Example: three points, one
        // with pointAiCheck "F", give one failure, so isPass is false and the warning variant
        // appears with confirm not preselected.
        val failList = previewResultList.filter { (it.isAICheck && !it.isPass) }
        val isPass = (previewResultList.isEmpty() || failList.isEmpty())
        // The texts are picked only when the dialog is first built and are reused on later clicks.
        if (uploadDialog == null) {
            uploadDialog = WarningDialog.Builder()
                .setContext(this)
                .setWarningText(if (isPass) "上传后视频将不可回看" else "该视频上传可能质检不通过")
                .setQuestionText(if (isPass) "是否上传视频?" else "是否继续上传?")
                .setIsConfirmSelected(isPass)
                .setOnConfirmListener {
                    uploadDialog!!.dismiss()
                    uploadNotify()
                }
                .setOnCancelListener {
                    uploadDialog!!.dismiss()
                }.build()
        }
        // Called on every click without the isShowing check the other dialogs use.
        uploadDialog?.show()
        uploadDialog?.setCanceledOnTouchOutside(true)
        uploadDialog?.setOnDismissListener {
            uploadDialog?.dismiss()
        }
    }

    /**
     * Confirming goes through reRecord and the presenter; reRecordNotifySucc then opens the
     * recorder because the video was found.
     */
    private fun showRecordDialog() {
        if (recordDialog == null) {
            recordDialog = WarningDialog.Builder()
                .setContext(this)
                .setWarningText("重录将覆盖之前录制视频")
                .setQuestionText("是否重录?")
                .setIsConfirmSelected(false)
                .setOnConfirmListener {
                    recordDialog!!.dismiss()
                    reRecord()
                }
                .setOnCancelListener {
                    recordDialog!!.dismiss()
                }.build()
        }
        recordDialog?.show()
        recordDialog?.setCanceledOnTouchOutside(true)
        recordDialog?.setOnDismissListener {
            recordDialog?.dismiss()
        }
    }

    /**
     * Shown for upload failures, cancels and failed finish notifies; like the others it is built
     * once and shown only if not already showing.
     */
    private fun showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = BackHomeWarningDialog.Builder()
                .setContext(this)
                .setConfirmText("确定")
                .setMessage(resources.getString(R.string.upload_fail_tpsl))
                .setOnConfirmListener {
                    errorDialog!!.dismiss()
                }.build()
        }
        errorDialog?.setCanceledOnTouchOutside(true)
        errorDialog?.setOnDismissListener {
            errorDialog?.dismiss()
        }
        errorDialog?.let {
            if (!it.isShowing) it.show()
        }
    }

    /**
     * The server is notified before anything local changes; reRecordNotifySucc or
     * reRecordNotifyFail decides what happens next.
     */
    private fun reRecord() {
        val source = TPSL.source
        val uploadNotifyRequest =
            UploadNotifyRequest(source, contNo, Constants.COM_CODE, recordDateTime, Constants.VERSION_NUM, TPSL.deviceId)
        presenter.reRecordNotify(uploadNotifyRequest)
    }

    /**
     * Deletes only video.mp4 in the session directory and keeps other files such as thumbnails,
     * then opens RecordActivity on the same directory and policy data and finishes this screen.
     * Delete errors are printed and do not stop the recorder from opening.
     */
    private fun toRecord() {
        try {
            val dirFile = File(dirPath)
            if (dirFile.exists()) {
                val videoFile = File("$dirPath/video.mp4")
                if (videoFile.exists()) videoFile.delete()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val intent = Intent(this, RecordActivity::class.java).apply {
            putStringArrayListExtra("policy_num_list", StringUtils.str2PolicyNumList(policyNumList))
            putExtra("dir_path", dirPath)
            putParcelableArrayListExtra("id_num", roles)
            putExtra("scan_date_time", scanDateTime)
            putExtra("page_from", "upload")
            putExtra("applicant_name", appntName)
            putExtra("applicant_gender", appntGender)
        }
        startActivity(intent)
        finish()
    }

    private fun initToolbar() {
        findViewById<ImageView>(R.id.iv_back_tpsl).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tv_title_tpsl).run {
            visibility = View.VISIBLE
            text = "上传"
        }
    }


    private fun initViewPager() {
        // The tab's width is known only after layout, so it is read in a posted callback and the
        // indicator starts at the first tab's centre.
        findViewById<BoldTextView>(R.id.tv_preview_result_tpsl).post {
            tabWidth = findViewById<BoldTextView>(R.id.tv_preview_result_tpsl).width.toFloat()
            findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(tabWidth / 2)
        }
        adapter = UploadPageAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vp_tpsl).adapter = adapter
        findViewById<ViewPager>(R.id.vp_tpsl)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // tabWidth / 2 * (2p + 1) is the centre of tab p, and positionOffset slides it
                    // toward the next tab. Example: tabWidth 200, position 0, offset 0.5 gives 100
                    // + 100 = 200, halfway between the centres 100 and 300.
                    val offset = tabWidth / 2 * (position * 2 + 1) + tabWidth * positionOffset
                    findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(offset)
                }

                // Keeps currentPosition and the tab highlight in step when the user swipes instead
                // of tapping.
                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    for (tabItem in tabList) {
                        tabItem.isSelected = (position == tabList.indexOf(tabItem))
                    }
                }
            })
        val previewTab = findViewById<BoldTextView>(R.id.tv_preview_result_tpsl)
        val detailTab = findViewById<BoldTextView>(R.id.tv_policy_detail_tpsl)
        tabList = ArrayList<BoldTextView>().apply {
            add(previewTab)
            add(detailTab)
        }
        for (tab in tabList) {
            tab.setOnClickListener {
                // The indicator animates from the current tab's centre to the clicked one, for
                // example 100 to 300 with a 200-pixel tab, while the pager jumps without smooth
                // scrolling.
                val index = tabList.indexOf(tab)
                findViewById<IndicatorView>(R.id.indicator_tpsl).setAnimation(
                    tabWidth / 2 * (currentPosition * 2 + 1),
                    tabWidth / 2 * (index * 2 + 1)
                )
                findViewById<ViewPager>(R.id.vp_tpsl).setCurrentItem(index, false)
                for (tabItem in tabList) {
                    tabItem.isSelected = (index == tabList.indexOf(tabItem))
                }
            }
        }
        // The preview tab starts selected to match the pager's first page.
        tabList[0].isSelected = true
    }

    /**
     * Returns true only if the directory exists and holds a file whose name contains ".mp4"; the
     * first such file in listFiles order is played. The thumbnail is the first file whose name
     * contains "thumbnail", or a null URI when there is none. The upload check instead reads the
     * fixed path video.mp4.
     */
    private fun initVideoPlayer(): Boolean {
        val dirFile = File(dirPath)
        if (dirFile.exists()) {
            val fileList = dirFile.listFiles()
            var filePath: String? = null
            for (file in fileList) {
                val name = file.name
                if (name.contains(".mp4")) {
                    filePath = file.absolutePath
                    break
                }
            }
            if (filePath == null) {
                return false
            }
            findViewById<JzvdStd>(R.id.video_view_tpsl).setUp(filePath, "", Jzvd.SCREEN_NORMAL)
            var thumbnail: Uri? = null
            for (file in fileList) {
                val name = file.name
                if (name.contains("thumbnail")) {
                    thumbnail = Uri.fromFile(file)
                    break
                }
            }
            findViewById<JzvdStd>(R.id.video_view_tpsl).thumbImageView!!.setImageURI(thumbnail)
            return true
        } else {
            return false
        }
    }

    /**
     * Builds the notify request and the upload info request, which names the zip "$contNo.zip",
     * and passes the video directory and target zip path under the app's external files directory
     * to the presenter.
     */
    private fun uploadNotify() {
        val source = TPSL.source
        val uploadNotifyRequest =
            UploadNotifyRequest(source, contNo, Constants.COM_CODE, recordDateTime, Constants.VERSION_NUM, TPSL.deviceId)
        val uploadInfoRequest = UploadInfoRequest(
            TPSL.uploadBucketName,
            "$contNo.zip",
            contNo,
            Constants.SYSTEM,
            Constants.VERSION_NUM,
            Constants.COM_CODE
        )
        val zipFilePath = "${getExternalFilesDir("")}/$contNo.zip"
        presenter.uploadNotify(uploadNotifyRequest, uploadInfoRequest, dirPath, zipFilePath)
    }

    /**
     * timeStamp is in seconds and the player takes milliseconds: 12 becomes 12000. The seek is set
     * right after playback starts.
     */
    override fun onReplay(timeStamp: Int) {
        findViewById<JzvdStd>(R.id.video_view_tpsl).startVideo()
        findViewById<JzvdStd>(R.id.video_view_tpsl).seekToInAdvance = (timeStamp * 1000).toLong()
    }

    override fun onObtainRole(list: ArrayList<RoleEntity>) {
        roles = list
    }

    override fun createPresenter(): IUploadPresenter {
        return UploadPresenter(this)
    }

    /**
     * The COS endpoint comes from the region in the server response, and contNo is passed to the
     * client as well.
     */
    private fun initCosService(uploadInfo: UploadInfoResponse): COSClient {
        val config = COSClientConfig().apply {
            endPoint = uploadInfo.region
        }
        return COSClient(applicationContext, TPSL.uploadAppId, config, contNo)
    }

    /**
     * Switches to a progress panel at 0%, posts the "start_upload" event and clears the player
     * before the transfer begins.
     */
    override fun uploadNotifySucc(uploadInfo: UploadInfoResponse) {
        showProgress(true)
        findViewById<TextView>(R.id.tv_upload_progress_tpsl).text = "上传中(0%)"
        findViewById<ProgressBar>(R.id.pb_upload_tpsl).apply {
            max = 100
            progress = 0
        }
        Log.d("upload_service", "uploadNotifySucc")
        EventBus.getDefault().post("start_upload")

        findViewById<JzvdStd>(R.id.video_view_tpsl).setUp(null, "")
        val cosClient = initCosService(uploadInfo)
        // The saved zipUrl is kept as the local source path, and zipUrl is then overwritten with
        // the server path and serial number so that the task carries the server-side values.
        val srcPath = recordResult.zipUrl
        recordResult.zipUrl = uploadInfo.path
        recordResult.serialNum = uploadInfo.serialNum
        val uploadRunnable = UploadTask(
            cosClient,
            UploadModel(uploadInfo.bucket, uploadInfo.path, srcPath, uploadInfo.sign),
            recordResult
        )
        // A failed upload (status "J") is handed to UploadManager's resume under contNo, and every
        // other case is submitted as a new task.
        if (status == "J") {
            UploadManager.instance.resume(contNo, uploadRunnable)
        } else {
            UploadManager.instance.submit(contNo, uploadRunnable)
        }

    }

    override fun uploadNotifyFail(message: String) {
        showMessage(message)
    }

    /**
     * With no local video there is nothing to re-record here, so the user is sent home; otherwise
     * the recorder opens.
     */
    override fun reRecordNotifySucc() {
        if (isVideoNotFound) {
            onBackPressed()
        } else {
            toRecord()
        }
    }

    override fun reRecordNotifyFail(message: String) {
        showMessage(message)
    }


    /**
     * Runs on the main thread and ignores messages whose id is not this screen's contNo, so other
     * contracts' uploads do not touch this UI.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun receive(message: UploadMessage) {
        if (message.id == contNo) {
            when (message.type) {
                0 -> { // 上传进度
                    // Progress can arrive on a screen opened later, so the panel is shown on the
                    // first progress event if hidden.
                    if (findViewById<RelativeLayout>(R.id.rl_progress_tpsl).visibility == View.GONE) {
                        showProgress(true)
                    }
                    if (status == "J" && !hasNotify) { // 上传失败的重新上传
                        EventBus.getDefault().post("start_upload")
                        hasNotify = true
                    }
                    val progress = message.payLoad as Int
                    findViewById<ProgressBar>(R.id.pb_upload_tpsl).progress = progress
                    // 100% is shown as 99% because the success text appears only with type 4,
                    // after the finish notify succeeds.
                    if (progress == 100) {
                        findViewById<TextView>(R.id.tv_upload_progress_tpsl).text = "上传中(99%)"
                    } else {
                        findViewById<TextView>(R.id.tv_upload_progress_tpsl).text = "上传中($progress%)"
                    }
                    Log.d("upload_service", "progress = $progress")
                }
                1 -> {
                    Log.d("upload_service", "upload success")
                }
                // Type 2 carries the error text as a String payload, logged before the dialog and
                // reset.
                2 -> {
                    Log.d("upload_service", message.payLoad as String)
                    showErrorDialog()
                    uploadFail()
                }
                3 -> {
                    Log.d("upload_service", "upload cancel")
                    showErrorDialog()
                    uploadFail()
                }
                4 -> {
                    Log.d("upload_service", "upload finish notify success")
                    if (findViewById<RelativeLayout>(R.id.rl_progress_tpsl).visibility == View.GONE) {
                        showProgress(true)
                    }
                    findViewById<TextView>(R.id.tv_upload_progress_tpsl).apply {
                        text = "上传成功"
                        setTextColor(Color.parseColor("#FFFFFF"))
                        setBackgroundResource(R.drawable.bg_upload_success_tpsl)
                        isClickable = false
                    }
                    findViewById<ProgressBar>(R.id.pb_upload_tpsl).visibility = View.GONE

                    // The finished task is dropped, and local files are deleted on a pool launched
                    // without job, so onDestroy does not cancel the deletion.
                    UploadManager.instance.remove(contNo)
                    launchCommonPool {
                        deleteFile()
                    }
                }
                5 -> {
                    Log.d("upload_service", "upload finish notify fail")
                    // The dialog appears only when the payload is a String; the reset happens
                    // either way.
                    if (message.payLoad is String) {
                        showErrorDialog()
                    }
                    uploadFail()
                }
            }
        }
    }

    /**
     * Returns to the bottom bar with re-record hidden and drops the task so it can be started
     * again.
     */
    private fun uploadFail() {
        showProgress(false, false)
        UploadManager.instance.remove(contNo)
    }

    /**
     * Deletes every entry in the external files root whose name contains contNo, such as the
     * uploaded zip, then the session directory and the temp pictures, logs and PDF directories
     * under that root. The first error stops the remaining deletes and is only printed.
     */
    private fun deleteFile() {
        val rootPath = getExternalFilesDir("").toString()
        val dirFile = File(rootPath)
        if (dirFile.exists()) {
            try {
                dirFile.listFiles().forEach {
                    if (it.name.contains(contNo)) {
                        FileUtils.delete(it.absolutePath)
                    }
                }
                FileUtils.delete("$rootPath/${Constants.TEMP_PICS}")
                FileUtils.delete(dirPath)
                FileUtils.delete("$rootPath/${Constants.LOG_FILES}")
                FileUtils.delete("$rootPath/${Constants.PDF_FILES}")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * super is not called; MainTabActivity is brought forward with CLEAR_TOP, and the player gets
     * its own back handling.
     */
    override fun onBackPressed() {
        val intent = Intent(this, MainTabActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        Jzvd.backPress()
    }

    /**
     * Releases every player so playback does not continue while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    /**
     * Cancels the check coroutine and unregisters from EventBus so no later UploadMessage reaches
     * a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        Jzvd.releaseAllVideos()
        EventBus.getDefault().unregister(this)
    }
}
