/*
 * Runs a face enrollment screen: camera preview frames go to a background loop that checks face
 * position and quality with the shared live detector. Each frame that passes is saved to a file
 * and sent to the server through the presenter, and server callbacks count the accepted uploads.
 * Once recogFaceCount uploads are accepted, the presenter is asked to confirm the registration,
 * and a confirmed registration shows the success dialog. The flags isDetecting and isOnlineDetect
 * are shared between the worker coroutine and the main thread and keep at most one upload in
 * flight. A countdown of registerFaceTime seconds ends the session with a dialog, and results
 * reach the static tpFaceCallback through one reused TPFaceResult.
 */
package com.evletix.face.ui

import android.app.Activity
import android.content.res.AssetManager
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout

import com.evletix.face.R
import com.evletix.face.api.TPFaceResult
import com.evletix.face.base.BaseActivity
import com.evletix.face.bean.AnalysisResult
import com.evletix.face.callback.TPFaceCallback
import com.evletix.face.dialog.FaceDialog
import com.evletix.face.presentation.FaceRegisterPresenter
import com.evletix.face.presentation.IFaceRegisterPresenter
import com.evletix.face.presentation.IFaceRegisterView
import com.evletix.face.service.ServiceManager
import com.evletix.face.service.model.DeleteResponse
import com.evletix.face.service.model.RegisterResponse
import com.evletix.face.utils.BitmapUtils
import com.evletix.face.utils.CameraManager
import com.evletix.face.utils.Constants
import com.evletix.face.utils.CheckUtils
import com.evletix.face.utils.FileUtils
import com.evletix.face.utils.ScreenUtils
import com.evletix.face.utils.launchCommonPool
import com.evletix.face.utils.setVisible
import com.evletix.face.utils.withContextUI
import com.evletix.face.view.MaskView
import com.evletix.tpaiface.v1907.face.tpaiface.DlibFaceDetector
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDector
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorRequest
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorResult
import com.evletix.tpaiface.v1907.face.tpaiface.TPLog

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_face_detect.*
import kotlinx.coroutines.Job

class FaceRegisterActivity : BaseActivity<IFaceRegisterView, IFaceRegisterPresenter>(), IFaceRegisterView {
    private lateinit var uid: String
    private lateinit var utype: String
    private lateinit var uname: String
    private lateinit var sourceSys: String
    /**
     * Output image size whose width-to-height ratio sets the preview height in setViewSize.
     */
    private var outImageWidth = Constants.OUTIMAGE_WIDTH
    private var outImageHeight = Constants.OUTIMAGE_HEIGHT
    @Volatile
    private var isDetecting = false
    private var countTimerDisposable: Disposable? = null
    @Volatile
    private var timeoutTimerDisposable: Disposable? = null //超时定时任务
    private var failDialog: FaceDialog? = null
    private var sucDialog: FaceDialog? = null
    private var cancelDialog: FaceDialog? = null
    private var isDebug = false
    private var bmpStoragePath = ""
    private var startTime: Long? = null
    internal var cameraManager = CameraManager.getInstance()

    /**
     * 是否自动重新录入(先删除原记录)
     */
    private var autoDelete = false

    /**
     * 录入持续时间,单位:秒
     */
    private var registerFaceTime = 180L
    /**
     * Grows by one timing line per register response in registerReturn and is copied into every
     * result sent to the callback.
     */
    private var durations = ""

    /**
     * 网络请求的url
     */
    private var url = ""

    /**
     * 录入需要录入的人脸数量
     */
    internal var recogFaceCount = 5

    /**
     * 页面margin
     */
    private var screenMargin = 5

    /**
     * 人脸距离处于视图边缘的margin
     */
    private var faceMargin = 5

    /**
     * 人脸大小最小阈值
     */
    private var faceMin = 32
    /**
     * These three thresholds, with faceMargin and faceMin, go unchanged to CheckUtils.checkBorders
     * for every analysed frame.
     */
    private var minQuality = 5
    private var minIntensity = 35
    private var maxIntensity = 225

    /**
     * Read in dp from the intent and scaled to pixels once in setViewSize, so every later use is
     * in pixels.
     */
    private var centerOffset = 0f

    /**
     * 判断是否活体检测通过
     */
    @Volatile
    internal var liveDetectPassed = false

    /**
     * Exit flag of the detection loop, set by the loop itself or by cancelDetect; the worker
     * coroutine sees the main thread's writes because the field is volatile.
     */
    @Volatile
    internal var liveDetectDone = false
    private var debugLog = false
    @Volatile
    private var isRegistering = false

    /**
     * 人脸检测的申明变量
     */
    private var liveDetectJob: Job? = null

    /**
     * Number of uploads the server has accepted in this session; registerSuc increments it and
     * startRegister resets it to 0.
     */
    private var faceCheckCount = 0
    private var faceCheckDisposable: Disposable? = null

    /**
     * Set only after the server confirms the whole registration in checkRegisterSuc or when
     * detection is cancelled; read by the timeout check.
     */
    @Volatile
    private var faceCheckPassed = false

    /**
     * 调用后端接口的结果返回码
     */
    private var responseCode = 0

    private val errMap = HashMap<String, Int>()

    /**
     * 调用后端接口的结果返回
     */
    private var responseJson = ""
    /**
     * Server or exception message shown as the subtitle of the failure dialog.
     */
    private var errorString = ""

    /**
     * 是否属于手机端应用
     */
    private var isPhone = false
    private var modelversion = 2
    private var faceMoveY = 142

    /**
     * 比例
     */
    private var widthRate = 0.8f

    /**
     * MaskView alpha值
     */
    private var maskAlpha = 1f

    /**
     * 相机预览结果回调实例
     */
    private val cameraCallBack = object : CameraManager.CameraDataCallback {
        // Each preview frame replaces the previous one, so the detection loop always works on the
        // newest frame and skips any it was too slow to see.
        override fun onDataCallback(data: ByteArray) {
            bitmapByte = data
        }
    }
    /**
     * Passed through to presenter.register with each upload.
     */
    private var verifyFaceTimeOut = 3000

    /**
     * 是否开启线上人脸检测
     */
    internal var isOnlineDetect = false

    /**
     * 图片翻转角度
     */
    internal var rotate = 90.0f
    /**
     * Stays null until the camera delivers its first frame; the detection loop stops if it finds
     * it null.
     */
    internal var bitmapByte: ByteArray? = null
    /**
     * Progress text shown under the mask, rebuilt on every loop pass from the accepted count and
     * the target.
     */
    internal var registerPassedFace = ""

    /**
     * The order of these calls matters: extras must be read before the views are sized with
     * widthRate and centerOffset, and the detector must exist before the camera starts delivering
     * frames.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_detect)
        getIntentData()
        setViewSize()
        initWidget()
    }

    /**
     * 得到传递过来的参数
     */
    private fun getIntentData() {
        // Missing identity extras become empty strings, so the lateinit fields are always set
        // before first use.
        uid = intent?.getStringExtra("uid") ?: ""
        utype = intent?.getStringExtra("utype") ?: ""
        uname = intent?.getStringExtra("uname") ?: ""
        sourceSys = intent?.getStringExtra("sourceSys") ?: ""
        isDebug = intent.getBooleanExtra("isdebug", false)
        url = intent.getStringExtra("basicurl")
        recogFaceCount = intent.getIntExtra("recogFaceCount", 5)
        faceMin = intent.getIntExtra("min_face_size", 64)
        faceMargin = intent.getIntExtra("face_margin", 10)
        screenMargin = intent.getIntExtra("screen_margin", 10)
        autoDelete = intent.getBooleanExtra("auto_delete", false)
        registerFaceTime = intent.getLongExtra("registertime", 180)
        verifyFaceTimeOut = intent.getIntExtra("baidutimeout", 3000)
        faceMoveY = intent.getIntExtra("facemovey", 142)
        centerOffset = intent.getFloatExtra("registercenteroffset", 0f)
        widthRate = intent.getFloatExtra("registerwidterate", 0.8f)
        maskAlpha = intent.getFloatExtra("registeralpha", 1f)
        isPhone = intent.getBooleanExtra("isphone", false)
        minQuality = intent.getIntExtra("minQuality", 5)
        minIntensity = intent.getIntExtra("minIntensity", 35)
        maxIntensity = intent.getIntExtra("maxIntensity", 225)
        modelversion = intent.getIntExtra("modelversion", 2)
        debugLog = intent.getBooleanExtra("debugLog", false)
        // The requested minimum face size is halved before checking; with the default extra of 64
        // the check uses 32.
        faceMin = faceMin / 2
        // Saved frames go under the app's external files directory, and onDestroy deletes this
        // folder.
        bmpStoragePath = "${getExternalFilesDir("")}/face"
        // Builds a readable description of the request URL and identity fields, kept in tp and
        // returned with every result.
        tp.parameters = "url:" + url + "insert\n请求参数：" + "\n{" +
                "\nuid:" + uid + "\nutype:" + utype + "\nuname" + uname +
                "\nsourceSys:" + sourceSys + "\n}\n"
        // Phone devices rotate frames by 90 degrees and others by 270; the same angle is used for
        // detection and for the uploaded file.
        rotate = if (isPhone) 90.0f else 270f
    }

    private fun setViewSize() {
        val sv_Width = ScreenUtils.getScreenWidth(this)
        // The preview keeps the output image's aspect ratio at full screen width; for example, a
        // 640x480 output on a 1080-pixel-wide screen gives a height of 1.333 × 1080 = 1440.
        val sv_Height = 1.0 * outImageWidth / outImageHeight * sv_Width
        val svPoint = Point(sv_Width, sv_Height.toInt())
        val screenPoint = Point(
            ScreenUtils.getScreenWidth(this),
            ScreenUtils.getScreenHeight(this)
        )
        sv_detect.layoutParams.width = svPoint.x
        sv_detect.layoutParams.height = svPoint.y
        val density = resources.displayMetrics.density
        // Converts the offset from dp to pixels; with density 3, an extra of 10 becomes 30.
        centerOffset = centerOffset * density
        val maskView = MaskView(this)
        maskView.setParam(
            screenPoint,
            svPoint,
            centerOffset,
            widthRate, maskAlpha
        )
        val layoutParams = FrameLayout.LayoutParams(screenPoint.x, screenPoint.y)
        layoutParams.gravity = Gravity.NO_GRAVITY
        maskView.layoutParams = layoutParams
        fl_content.addView(maskView)
        val tvLayoutParams = tv_tip.layoutParams as FrameLayout.LayoutParams
        tvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // circleD is the diameter of the mask circle and circleT is its bottom edge: with a
        // 1080x1920 screen, rate 0.8 and no offset, circleD = 864 and circleT = 528 + 864 = 1392,
        // so the tip sits MARGIN_TO_CIRCLE below that point.
        val circleD: Float = svPoint.x * widthRate
        val circleT = (screenPoint.y - circleD) / 2 + centerOffset + circleD
        tvLayoutParams.topMargin = (circleT + Constants.MARGIN_TO_CIRCLE).toInt()
        tv_tip.layoutParams = tvLayoutParams
        tv_tip.bringToFront()
        container_start.bringToFront()
    }

    override fun createPresenter(): IFaceRegisterPresenter {
        return FaceRegisterPresenter()
    }

    private fun initWidget() {
        init()
        // The callback is registered right after camera setup; from then on every preview frame
        // lands in bitmapByte.
        cameraManager.initCamera(sv_detect.holder, this, isPhone)
        cameraManager.cameraDataCallback = cameraCallBack
        // The close icon stops detection and then opens the confirmation dialog, which can resume
        // the session.
        iv_cancel.setOnClickListener {
            cancelDetect()
            showCancelDialog()
        }
        // The text cancel button ends the session without asking, reports PROCESS_FAIL with the
        // responses gathered so far and closes the screen.
        tv_cancel.setOnClickListener {
            cancelRegister()
            cancelDetect()
            tpFaceCallback?.onRecognize(getResultData(Constants.PROCESS_FAIL, responseJson))
            finish()
        }
        tv_title.text = "请将脸部调整到录入区域中"
        btn_start.setBackgroundResource(R.drawable.icon_start_register)
        // With auto_delete the old record is deleted first, and deleteSuc or deleteFail then
        // starts registration; otherwise registration starts at once.
        btn_start.setOnClickListener {
            if (autoDelete) {
                tv_tip.text = "删除中"
                presenter.delete(url, uid, sourceSys)
            } else {
                startRegister()
            }
        }
    }

    private fun init() {
        // A false result means the model files could not be copied, so the screen closes before
        // any camera work is used.
        if (!initLiveDetector(this, assets, faceMoveY, modelversion, debugLog)) {
            finish()
        }
    }

    private fun startRegister() {
        tv_tip.text = "请将脸部调整到录入区域中"
        container_start.visibility = View.GONE
        // Resets every per-session flag and counter so that a session resumed from the cancel
        // dialog starts counting from zero.
        faceCheckPassed = false
        liveDetectPassed = false
        faceCheckCount = 0
        isOnlineDetect = false
        view_bg_frame.setBackgroundResource(R.drawable.bg_face_white)
        scanAnimation()
        isRegistering = true
        isDetecting = true
        startTimeoutDetect() //开启注册超时定时任务
        liveDetectRandomAction() //开始动作检测
    }

    private fun liveDetectRandomAction() {
        // Only actions with detect_enable set count; with none, the else branch marks detection
        // passed without running the loop.
        val actionLists =
            ServiceManager.liveDector.get_action_list().items.filter { it.detect_enable }
        if (actionLists.isNotEmpty()) {
            val ldReq = LiveDectorRequest()
            // The request keeps action id -1 for the whole session and uses it again in
            // detect_end.
            ldReq.action_id = -1
            ServiceManager.liveDector.detect_begin(ldReq.action_id)
            liveDetectDone = false
            // Cancels any loop left from an earlier session before starting a new one, so two
            // loops never read frames at the same time.
            liveDetectJob?.cancel()
            liveDetectJob = launchCommonPool {
                while (!liveDetectDone) {
                    // A missing frame ends the loop as a failed detection instead of waiting for
                    // the camera.
                    if (bitmapByte == null) {
                        ServiceManager.liveDector.detect_end(ldReq.action_id)
                        liveDetectPassed = false
                        liveDetectDone = true
                        break
                    }
                    ldReq.image_rgb = BitmapUtils.byte2Bitmap(
                        bitmapByte!!,
                        cameraManager.cameraParams.previewSize.width,
                        cameraManager.cameraParams.previewSize.height,
                        CameraManager.outWidth,
                        CameraManager.outHeight,
                        rotate
                    )
                    DlibFaceDetector.SCALE_ENABLE = false //关闭scale
                    val rst = analysisFaceResult(ldReq)
                    // For example, after 2 accepted uploads with a target of 5 the tip reads
                    // "已录入人脸2张/5张".
                    registerPassedFace =
                        String.format(
                            "已录入人脸%d张/%d张",
                            faceCheckCount,
                            recogFaceCount
                        )
                    val msg = if (rst.resultCode == Constants.PASS) {
                        // While the count is within the target, a passing frame is uploaded only
                        // if no upload is pending; isOnlineDetect is cleared again by registerSuc
                        // or registerFail, and stays set once the target is reached.
                        if (faceCheckCount <= recogFaceCount) {
                            if (!isOnlineDetect) {
                                isOnlineDetect = true
                                //数据上传线上检测
                                uploadPic(bitmapByte)
                            }
                            registerPassedFace
                        } else {
                            // Reached only when the count exceeds the target; this ends the loop
                            // and marks detection passed.
                            ServiceManager.liveDector.detect_end(ldReq.action_id)
                            liveDetectDone = true
                            liveDetectPassed = true
                            registerPassedFace
                        }
                    } else {
                        rst.msg
                    }
                    // The tip text is a view, so it is updated on the UI thread, once per analysed
                    // frame.
                    withContextUI {
                        tv_tip.text = msg
                    }
                }
            }
        } else {
            liveDetectDone = true
            liveDetectPassed = true
        }
    }

    /**
     * 分析人脸结果
     */
    internal fun analysisFaceResult(ldReq: LiveDectorRequest): AnalysisResult {
        //分析人脸位置是否符合要求
        val rst = ServiceManager.liveDector.detect_face(ldReq)
        // CheckUtils.checkBorders reports problems as a message, and an empty message means the
        // face passed every check.
        val analysisResult = AnalysisResult()
        val msg = CheckUtils.checkBorders(
            rst,
            faceMargin,
            faceMin,
            minQuality,
            minIntensity,
            maxIntensity
        ).msg
        if (msg == "") {
            analysisResult.resultCode = Constants.PASS
            analysisResult.result = rst
        } else {
            analysisResult.resultCode = Constants.FAIL
            // A failed frame carries an empty LiveDectorResult, so callers never use landmarks
            // from a rejected face.
            analysisResult.result = LiveDectorResult()
        }
        // ar is false for every frame analysed here.
        analysisResult.ar = false
        analysisResult.msg = msg
        return analysisResult
    }

    /**
     * 人脸检测通过后发送请求到服务端
     */
    internal fun uploadPic(bitmapByte: ByteArray?) {
        // isDetecting gates uploads so that only one register request is in flight. It is cleared
        // here and set again in registerSuc or a registerFail that lets the session go on. Timeout
        // and cancelDetect also clear it, which stops any further uploads.
        if (isDetecting) {
            isDetecting = false
            // Start of the timing that registerReturn turns into the duration line for this
            // upload.
            startTime = System.currentTimeMillis()
            //上传待比对的图片
            val imagePath = BitmapUtils.save2File(
                bitmapByte!!, bmpStoragePath,
                cameraManager.cameraParams.previewSize.width,
                cameraManager.cameraParams.previewSize.height,
                CameraManager.outWidth,
                CameraManager.outHeight, rotate
            )
            // The presenter answers through registerReturn and then registerSuc or registerFail on
            // this view.
            presenter.register(
                url,
                imagePath,
                uid,
                utype,
                uname,
                sourceSys,
                isDebug,
                verifyFaceTimeOut
            )
        }
    }

    /**
     * Stops the timeout timer, the detection loop, the scan animation and pending requests, and
     * closes the upload gate; it is called from many paths, and calling it more than once has the
     * same result.
     */
    private fun cancelDetect() {
        timeoutTimerDisposable?.dispose()
        liveDetectJob?.cancel()
        liveDetectDone = true
        faceCheckPassed = true
        iv_scan.clearAnimation()
        presenter.cancelReqs()
        isDetecting = false
    }

    private fun startTimeoutDetect() {
        timeoutTimerDisposable?.dispose()
        // Emits at 0, 1, 2, ... seconds and completes after registerFaceTime items, so the default
        // of 180 completes about 179 seconds after start; only completion acts, and on the main
        // thread.
        timeoutTimerDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(registerFaceTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({}, {}, object : Action {
                override fun run() {
                    // 超时后停止检测
                    isDetecting = false
                    //检测是否执行完毕
                    checkRegisterTimeout()
                }
            })
    }

    /**
     * Success needs both local detection and the server's confirmation; anything less at timeout
     * shows the failure dialog.
     */
    private fun checkRegisterTimeout() {
        if (liveDetectPassed && faceCheckPassed) {
            showSussDialog()
        } else {
            showFailDialog()
        }
    }

    override fun deleteSuc(data: DeleteResponse) {
        tv_tip.text = "删除完毕"
        startRegister()
    }

    override fun deleteFail(data: DeleteResponse) {
        // Code "0001" from the delete request is handled like a successful delete and starts
        // registration; any other code ends with the failure dialog.
        if (data.resCode == "0001") {
            //可直接注册
            tv_tip.text = "删除完毕"
            startRegister()
        } else {
            responseCode = Constants.HTTP_FAIL
            responseJson += data.toString()
            errorString = data.resMsg.toString()
            showFailDialog()
        }
    }

    override fun deleteException(data: String?) {
        responseCode = Constants.HTTP_NOT_EXIST
        responseJson += data
        if (data != null) {
            errorString = data
        }
        showFailDialog()
    }

    override fun registerReturn(data: String?) {
        //计算录入用时
        val endTime = System.currentTimeMillis()
        // Elapsed time since the matching uploadPic call; for a request sent at 1000 ms and
        // answered at 1350 ms this gives "用时:350ms".
        val duration = String.format("用时:%dms\n", (endTime - (startTime)!!).toInt())
        durations += duration
        val content = ServiceManager.liveDector.get_version() +
                "\n" + url + "\n" + duration + "\n" + data
        if (isDebug) {
            tv_debug.text = content
        }
    }

    override fun checkRegisterFail(data: String?) {
        responseJson += data //注册信息合
        //录入失败
        responseCode = Constants.HTTP_FAIL
        // Reports failure to the callback but leaves the session running until the timeout or the
        // user ends it.
        tpFaceCallback?.onRecognize(getResultData(Constants.HTTP_FAIL, responseJson))
    }

    /**
     * Confirmation of the whole registration: reports success, marks the server check passed and
     * shows the success dialog, which stops detection.
     */
    override fun checkRegisterSuc(data: String?) {
        responseJson += "\n$data\n"
        tpFaceCallback?.onRecognize(getResultData(Constants.HTTP_SUCCESS, responseJson))
        view_bg_frame.setBackgroundResource(R.drawable.bg_face_blue)
        faceCheckPassed = true
        showSussDialog()
    }

    override fun registerSuc(data: RegisterResponse) {
        isOnlineDetect = false
        faceCheckCount++
        responseJson += data.resMsg
        isDetecting = true
        // Only the upload that makes the count equal the target triggers the confirmation request;
        // isOnlineDetect stays set afterwards, so no further uploads are sent.
        if (faceCheckCount == recogFaceCount) {
            isOnlineDetect = true
            presenter.checkRegister(uid, sourceSys, isDebug)
        }
    }

    override fun registerFail(data: RegisterResponse) {
        isOnlineDetect = false
        responseJson += data.toString()
        errorString = data.resMsg.toString()
        // Codes "0001" and "-2" keep the session running and open the upload gate again. Any other
        // code reports -3 and shows the failure dialog.
        if (data.resCode == "0001" || data.resCode == "-2") {
            //可继续注册
            isDetecting = true
        } else {
            processFail()
        }
    }

    private fun showCancelDialog() {
        // Captured before cancelRegister clears it, so choosing "取消" restarts only a session that
        // was actually running.
        val wasRegistering = isRegistering
        cancelRegister()
        cancelDetect()
        // The callback gets PROCESS_FAIL before the user chooses, even when the session is later
        // resumed.
        tpFaceCallback?.onRecognize(getResultData(Constants.PROCESS_FAIL, responseJson))
        dismissDialogs()
        cancelDialog = FaceDialog(this)
        cancelDialog?.setCancelable(false)
        cancelDialog?.setCustomTitle("放弃录入")
        cancelDialog?.setSubTitle("您确定要放弃录入吗?")
        cancelDialog?.setCancel("取消") {
            cancelDialog?.dismiss()
            if (wasRegistering) {
                startRegister()
            }
        }
        cancelDialog?.setConfirm("确定") {
            cancelDialog?.dismiss()
            finish()
        }
        cancelDialog?.show()
    }

    private fun showFailDialog() {
        try {
            // Builds the failure dialog only once per screen; later failures while it exists
            // change nothing, and any exception while showing it is ignored.
            if (failDialog == null) {
                cancelRegister()
                val entry = errMap.entries.maxByOrNull { it.value } //取值最大的项
                val key = entry?.key ?: errMap.keys.firstOrNull()
                failDialog = FaceDialog(this)
                failDialog?.setCancelable(false)
                failDialog?.setCustomTitle("录入失败")
                failDialog?.setSubTitle(errorString)
                failDialog?.onlyConfirmBtn()
                failDialog?.setConfirm("我知道了") {
                    failDialog?.dismiss()
                    finish()
                }
                failDialog?.show()
            }
        } catch (e: Throwable) {
        }
    }

    private fun showSussDialog() {
        // Other dialogs are closed and detection is stopped before the success dialog appears, so
        // the timeout cannot open a second dialog.
        dismissDialogs()
        cancelDetect()
        try {
            sucDialog = FaceDialog(this)
            sucDialog?.setCancelable(false)
            sucDialog?.onlyConfirmBtn()
            sucDialog?.setCustomTitle("录入成功")
            sucDialog?.setSubTitle("您的人脸已录入成功！")
            sucDialog?.setConfirm("我知道了") {
                sucDialog?.dismiss()
                finish()
            }
            sucDialog?.show()
        } catch (e: Throwable) {
        }
    }

    /**
     * Full stop of a session: hides the scan line, cancels network work and detection, and marks
     * that no registration is running.
     */
    private fun cancelRegister() {
        iv_scan.clearAnimation()
        iv_scan.setVisible(false)
        cancelTasks()
        cancelDetect()
        isRegistering = false
    }

    private fun processFail() {
        tpFaceCallback?.onRecognize(getResultData(Constants.PROCESS_FAIL, responseJson))
        // The dialog is posted to the UI thread because presenter callbacks may arrive off it.
        runOnUiThread { showFailDialog() }
    }

    /**
     * Requests server confirmation when the accepted count has reached or passed the target.
     */
    private fun checkRegisterStatus() {
        if (faceCheckCount >= recogFaceCount) {
            presenter.checkRegister(uid, sourceSys, isDebug)
        }
    }

    private fun scanAnimation() {
        iv_scan.setVisible(true)
        val animSet = AnimationSet(true)
        // Moves the scan line from the top of its parent to the bottom in one second, repeating
        // without end until clearAnimation is called.
        val translateAnim = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f
        )
        animSet.addAnimation(translateAnim)
        translateAnim.duration = 1000
        translateAnim.repeatCount = Animation.INFINITE
        iv_scan.startAnimation(animSet)
    }

    override fun finish() {
        super.finish()
        // Closes without a transition animation.
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        cameraManager.releaseCamera()
    }

    override fun onDestroy() {
        cameraManager.releaseCamera()
        cancelRegister()
        // Removes the frames saved for upload once the screen is gone.
        FileUtils.deleteDir(bmpStoragePath)
        super.onDestroy()
    }

    private fun dismissDialogs() {
        failDialog?.dismiss()
        cancelDialog?.dismiss()
        sucDialog?.dismiss()
    }

    private fun cancelTasks() {
        presenter.cancelReqs()
        countTimerDisposable?.dispose()
    }

    override fun onBackPressed() {
        cancelTasks()
        finish()
    }

    var tp = TPFaceResult()

    /**
     * 返回参数
     */
    private fun getResultData(code: Int, result: String): TPFaceResult {
        // Writes into the single shared tp, so every call returns the same object with its fields
        // overwritten.
        tp.result = code
        tp.response = result
        tp.duration = durations
        return tp
    }

    companion object {
        const val TAG = "FaceRegisterActivity"
        /**
         * Static and not assigned in this class; while it is null, the safe calls drop every
         * result.
         */
        var tpFaceCallback: TPFaceCallback? = null

        fun initLiveDetector(
            c: Activity, ass: AssetManager, faceMoveY: Int,
            model: Int, debugLog: Boolean
        ): Boolean {
            // The detector is created once per process; later calls return early, so faceMoveY,
            // model and debugLog only take effect the first time.
            if (ServiceManager.liveDector != null) {
                return true
            }
            val modelDir = "${c.getExternalFilesDir("")}/aiface/"
            ServiceManager.liveDector = LiveDector()
            val dir = "aiface"
            // Model files live in a folder named after the detector version, so a new version
            // copies its assets again while an existing folder is reused.
            val phoneDirString = modelDir + ServiceManager.liveDector.get_version()
            val phoneDir = File(phoneDirString)
            if (!phoneDir.exists()) {
                // Assets are copied into a temporary folder and renamed at the end, so the version
                // folder exists only after a full copy.
                val temp = phoneDirString + "-tmp"
                FileUtils.createOrExistsDir(temp)
                val list = ass.list(dir)
                list?.forEach {
                    val suss = writeAssets2Phone(ass, "$dir/$it", "$temp/$it")
                    // One failed asset copy drops the detector and makes this return false, and
                    // init() then finishes the activity, so the next screen copies again.
                    if (!suss) {
                        ServiceManager.liveDector = null
                        return false
                    }
                }
                File(temp).renameTo(phoneDir)
            }
            Log.i(TAG, faceMoveY.toString())
            ServiceManager.liveDector.detector.set_config("LANDMARK_ENABLE", 1)
            ServiceManager.liveDector.detector.set_config("LANDMARK_FACE_MOVE_Y", faceMoveY)
            // Model 1 picks one pair of landmark and Haar settings, and every other value picks
            // the second pair.
            if (model == 1) {
                ServiceManager.liveDector.detector.set_config("LANDMARK_METHOD", 1)
                ServiceManager.liveDector.detector.set_config("OPENCV_HAAR_ENABLE", 2)
            } else {
                ServiceManager.liveDector.detector.set_config("LANDMARK_METHOD", 2)
                ServiceManager.liveDector.detector.set_config("OPENCV_HAAR_ENABLE", 8)
            }
            if (debugLog) {
                ServiceManager.liveDector.detector.set_config(
                    DlibFaceDetector.TPAIFACE_LOG_ENABLE_KEY,
                    1
                )
                ServiceManager.liveDector.detector.set_config(
                    DlibFaceDetector.SAVE_JPG_GRAY,
                    1
                )
                TPLog.create(phoneDirString)
            }
            Log.i(TAG, "phoneDirString:$phoneDirString")
            // Loads the detector from the copied model folder; this must come after the
            // configuration above.
            ServiceManager.liveDector.init(c, phoneDirString, "test", "test")
            return true
        }

        private fun writeAssets2Phone(
            ass: AssetManager,
            assetsFile: String,
            phoneFile: String
        ): Boolean {
            try {
                val input = ass.open(assetsFile)
                // Copies the asset in 8096-byte chunks, writing only the bytes each read returned,
                // and turns any exception into a false result.
                val bytes = ByteArray(8096)
                val file = File(phoneFile)
                if (!file.exists()) {
                    file.createNewFile()
                }
                val fos = FileOutputStream(phoneFile)
                var len = input.read(bytes, 0, 8096)
                while (len != -1) {
                    fos.write(bytes, 0, len)
                    len = input.read(bytes, 0, 8096)
                }
                input.close()
                fos.close()
                return true
            } catch (ex: Exception) {
                ex.printStackTrace()
                return false
            }
        }
    }
}
