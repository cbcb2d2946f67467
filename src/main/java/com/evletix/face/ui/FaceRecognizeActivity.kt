/*
 * Runs a camera face check and reports its outcome. onCreate reads intent extras, sizes the 4:3
 * preview and its overlays, creates the shared liveness detector unless one already exists, and
 * starts the camera, whose callback keeps only the newest frame in bitmapByte. A start tap
 * launches an RxJava timeout and a coroutine loop. The loop rotates each frame into a Bitmap,
 * checks face borders and the requested action, and, once the action step passes, crops the face
 * and sends it through the presenter. Presenter callbacks, the loop and the timeout share the
 * @Volatile flags isDetecting, mouthCheckPassed, serverCheckPassed and mainLoopDone, which decide
 * between the success, failure and cancel dialogs; outcomes also reach the static tpFaceCallback
 * through getResultData.
 */
package com.evletix.face.ui

import android.app.Activity
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.graphics.YuvImage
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
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.evletix.face.R
import com.evletix.face.api.TPFaceResult
import com.evletix.face.base.BaseActivity
import com.evletix.face.bean.AnalysisResult
import com.evletix.face.callback.TPFaceCallback
import com.evletix.face.dialog.FaceDialog
import com.evletix.face.presentation.FaceRecognizePresenter
import com.evletix.face.presentation.IFaceRecognizePresenter
import com.evletix.face.presentation.IFaceRecognizeView
import com.evletix.face.service.ServiceManager
import com.evletix.face.service.model.RecognizeResponse
import com.evletix.face.utils.BitmapUtils
import com.evletix.face.utils.CameraManager
import com.evletix.face.utils.Constants
import com.evletix.face.utils.CheckUtils
import com.evletix.face.utils.FileUtils
import com.evletix.face.utils.RecogInform
import com.evletix.face.utils.ScreenUtils
import com.evletix.face.utils.launchCommonPool
import com.evletix.face.utils.setVisible
import com.evletix.face.utils.withContextUI
import com.evletix.face.view.CornerView
import com.evletix.face.view.DrawFaceView
import com.evletix.tpaiface.v1907.face.tpaiface.DlibFaceDetector
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDector
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorRequest
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorResult
import com.evletix.tpaiface.v1907.face.tpaiface.TPLog
import com.google.gson.Gson

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_face_detect.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Implements IFaceRecognizeView so the presenter can report server results back through the
 * recognize* and liveRecognize* overrides; presenter itself is not declared here and comes from
 * BaseActivity.
 */
class FaceRecognizeActivity : BaseActivity<IFaceRecognizeView,IFaceRecognizePresenter>(),IFaceRecognizeView{

    /**
     * One TPFaceResult per activity, mutated in place by getResultData, so every callback
     * invocation receives this same object with its fields overwritten.
     */
    var  tp : TPFaceResult = TPFaceResult()

    private var url: String =""
    /**
     * Grows by each failure message plus a newline, and by the success JSON in
     * checkRecognizeStatus; it is the response text passed to tpFaceCallback.
     */
    private var responseJson =""
    /**
     * Reset to an empty string in startRecognize and overwritten by the failure callbacks;
     * showRecognizeFailDialog reads it, so one of those must run first.
     */
    private lateinit var errBack:String
    /**
     * Concatenation of every getDuration string, one per recognizeReturn, reported as the duration
     * in getResultData.
     */
    private var durations=""
    /**
     * Static state shared by every instance of this activity.
     */
    companion object {
        const val TAG="FaceRecogActivity"
        /**
         * Static, so it outlives the activity; every result path calls it only when it is
         * non-null.
         */
        var tpFaceCallback:TPFaceCallback? =null


        /**
         * Builds ServiceManager.liveDector at most once: if it already exists the call returns
         * true at once and the config arguments of this call are ignored. On first use it copies
         * the bundled aiface assets to external storage, applies the mouth, face-move and model
         * settings, and returns false, leaving the detector null, if any asset cannot be copied.
         */
        fun initLiveDetector(c: Activity, ass: AssetManager, landmarkMax: Int, landMarkMin: Int, faceMoveY: Int,model: Int,debugLog: Boolean): Boolean {
            if (ServiceManager.liveDector != null)
                return true

            val model_dir = c.getExternalFilesDir("").toString() + "/aiface/"

            // 新建人脸检测对象
            ServiceManager.liveDector = LiveDector()
            // 拷贝模型数据（必须）
            val dir = "aiface"
            // The model folder is keyed by the detector's version string, so a detector reporting
            // a different version gets a fresh copy instead of reusing older files.
            val phoneDir = model_dir + ServiceManager.liveDector.get_version()
            val file = File(phoneDir)
            if (!file.exists()) {
                // Files are written into a sibling "-tmp" folder first; only a finished copy loop
                // reaches the rename below.
                val dirTmp = phoneDir + "-tmp"

                FileUtils.createOrExistsDir(dirTmp)
                // Only the direct entries of aiface are copied; an entry that cannot be opened as
                // a file makes writeAssets2Phone return false and aborts the whole init.
                val files = ass.list(dir)

                if (files != null) {
                    for (f in files) {
                        if (!writeAssets2Phone(ass, "$dir/$f", "$dirTmp/$f")) {
                            // Clearing the detector makes the null check at the top fail again, so
                            // the next call retries from scratch.
                            ServiceManager.liveDector = null
                            return false
                        }
                    }
                }
                // After this rename the exists check above skips copying on later runs.
                File(dirTmp).renameTo(file)

            }

            // 初始化检测模块
            ServiceManager.liveDector.detector.set_config("LANDMARK_ENABLE", 1)
            // Values come straight from the intent extras, with defaults 44, 40 and 142 read in
            // getIntentData.
            ServiceManager.liveDector.detector.set_config("LANDMARK_MOUTH_MAX", landmarkMax)
            ServiceManager.liveDector.detector.set_config("LANDMARK_MOUTH_MIN", landMarkMin)
            ServiceManager.liveDector.detector.set_config("LANDMARK_FACE_MOVE_Y", faceMoveY)
            // Model 1 selects the config pair 1 and 2; any other value, including the default
            // modelversion 2, selects 2 and 8.
            if(model==1){
                ServiceManager.liveDector.detector.set_config("LANDMARK_METHOD", 1)
                ServiceManager.liveDector.detector.set_config("OPENCV_HAAR_ENABLE", 2)
            }else{
                ServiceManager.liveDector.detector.set_config("LANDMARK_METHOD", 2)
                ServiceManager.liveDector.detector.set_config("OPENCV_HAAR_ENABLE", 8)
            }

            // Turns on the detector's own logging and gray JPEG saving, with the log created in
            // the model folder.
            if (debugLog) {
                ServiceManager.liveDector.detector.set_config(DlibFaceDetector.TPAIFACE_LOG_ENABLE_KEY, 1)
                ServiceManager.liveDector.detector.set_config(DlibFaceDetector.SAVE_JPG_GRAY, 1)
                TPLog.create(phoneDir)
            }
            // init receives phoneDir, so it has to run after the asset copy above.
            ServiceManager.liveDector.init(c, phoneDir, "test", "test")
            Log.i(TAG,faceMoveY.toString())
            Log.i(TAG,landmarkMax.toString()+"+"+landMarkMin.toString())
            return true
        }

        /**
         * Copies one asset in 8096-byte chunks; any exception is printed and reported as false
         * instead of being thrown to initLiveDetector.
         */
        private fun writeAssets2Phone(ass: AssetManager, assetsFile: String, phoneFile: String): Boolean {
            try {
                val istr = ass.open(assetsFile)
                val buf = ByteArray(8096)
                val outputFile = File(phoneFile)
                if (!outputFile.exists())
                    outputFile.createNewFile()
                val fileStream = FileOutputStream(phoneFile)
                // read returns -1 at end of stream; each write uses only the i bytes just read, so
                // a short last chunk writes no stale bytes from the buffer.
                var i = istr.read(buf, 0, 8096)
                while (i != -1) {
                    fileStream.write(buf, 0, i)
                    i = istr.read(buf, 0, 8096)
                }
                istr.close()
                fileStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            return true
        }
    }

    /**
     * 0 means "use the default", which liveDetectRandomAction maps to action 16.
     */
    private var recogGesture: Int = 0
    /**
     * Number of one-second ticks taken by startTimeoutDetect before the timeout fires.
     */
    private var recogTime: Long = 10L
    /**
     * Action-pass threshold in the extension loop; showRecognizeFailDialog also reports an action
     * failure when this is nonzero and mouthCheckPassed is false.
     */
    internal var recogCount:Int = 1
    private lateinit var uid: String
    private lateinit var sequenceNo: String
    private lateinit var sourceSys: String

    /**
     * The border and face thresholds below are passed to CheckUtils.checkBorders in
     * analysisFaceResult; getIntentData overwrites all of them.
     */
    private var faceMargin:Int = 5

    /**
     * The intent default is 64, halved in getIntentData, so without the extra the value stays 32.
     */
    private var faceMin:Int = 32
    private var minQuality:Int = 5
    private var minIntensity:Int = 35
    private var maxIntensity:Int = 225
    private var isDebug: Boolean = false
    private var debugLog: Boolean = false
    internal var drawLandMark: Boolean = false
    private var recognizeFailDialog: FaceDialog? = null
    private var recognizeSucDialog: FaceDialog? = null
    private var faceCancelDialog: FaceDialog? = null
    private var startTime: Long? = null
    private var bmpStoragePath: String = ""
    /**
     * Loop condition of the detection coroutine; cleared by cancelDetect and by timeout
     * completion.
     */
    @Volatile private var isDetecting: Boolean = false
    /**
     * Set once the action step passes; both loops and checkRecognizeStatus read it.
     */
    internal @Volatile var mouthCheckPassed: Boolean = false
    /**
     * Set when the server returns a non-empty pic_url, and forced true on timeout so the extension
     * loop's while condition ends.
     */
    internal @Volatile var serverCheckPassed: Boolean = false
    /**
     * In the member loop it gates uploads; in the extension loop it, together with
     * serverCheckPassed, ends the loop.
     */
    internal @Volatile var mainLoopDone: Boolean = false

    /**
     * Holds the running timeout subscription so restarting or cancelling can dispose it first.
     */
    private var timeoutTimerDisposable: Disposable? = null
    internal var cameraManager = CameraManager.getInstance()
    private var bdLiveError: Int = 0
    private var isPhone: Boolean = false
    /**
     * Counts server replies with a non-empty pic_url; shown as the numerator of the progress tip.
     */
    private var recogSuccessCount: Int = 0



    /**
     * Upload gate: uploadLargeFace sends a frame only when mouth_value() is at most this value.
     */
    private var mouthClose:Int =35

    /**
     * Written by the camera callback with the newest preview frame and read by the loops; earlier
     * frames that were not yet read are simply replaced.
     */
    internal var bitmapByte: ByteArray? = null
    private val cameraCallBack = object : CameraManager.CameraDataCallback {
        override fun onDataCallback(data: ByteArray) {
            bitmapByte = data
        }
    }



    /**
     * Per-activity counters and image URL; its text form is embedded in the result message by
     * getResultData.
     */
    internal lateinit var recogInform: RecogInform

    /**
     * Counts failed server attempts only (errors or an empty pic_url); successes go to
     * recogSuccessCount instead.
     */
    internal var serverRequestNum: Int = 0//请求服务器识别次数
    /**
     * Uploads are allowed while serverRequestNum ≤ this value, so the default 3 permits four
     * failed attempts (counts 0 to 3) before the fourth failure opens the failure dialog.
     */
    internal var serverRequestCount: Int = 3//带确认请求限制个数
    private var response = ""

    /**
     * Read as a dp value from the intent and turned into pixels in setViewSize.
     */
    private var centerOffset = 0f

    /**
     * Consecutive or cumulative action passes, depending on the branch in the detection loop.
     */
    internal var liveDetectPassCount = 0
    private var liveDetectJob: Job? =null
    /**
     * Number of enabled detector actions, set in init; the action-16 branch treats the value 2
     * specially.
     */
    private var liveActSize: Int = 0

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_detect)
        // Intent extras must be read first, since setViewSize uses centerOffset, widthRate,
        // maskAlpha and drawLandMark, and initWidget uses isPhone and the detector settings.
        getIntentData()
        setViewSize()
        initWidget()
    }

    /**
     * Field initialisers are only fallbacks; getIntentData overwrites each of these with the extra
     * or its own default.
     */
    private var landMarkMin: Int =40
    private var landmarkMax : Int =44
    private var verifyFaceTimeOut:Int =3000
    private var modelVersion:Int =2

    private var faceMoveY:Int =142

    private var maskAlpha:Float =0.3f
    private var widthRate:Float =0.8f

    private fun getIntentData() {
        // Absent string extras become empty strings so the lateinit fields are always initialised.
        uid = intent?.getStringExtra("uid") ?: ""
        sequenceNo = intent?.getStringExtra("sequenceNo") ?: ""
        sourceSys = intent?.getStringExtra("sourceSys") ?: ""
        isDebug = intent.getBooleanExtra("isdebug", false)
        recogCount= intent.getIntExtra("recogCount",1)
        serverRequestCount= intent.getIntExtra("rerequest",3)
        recogGesture = intent.getIntExtra("recogGesture", 0)
        recogTime = intent.getLongExtra("recogtime", 10)
        landMarkMin= intent.getIntExtra("landmarkmin",40)
        landmarkMax = intent.getIntExtra("landmarkmax",44)
        verifyFaceTimeOut= intent.getIntExtra("baidutimeout",3000)
        faceMoveY = intent.getIntExtra("facemovey",142)
        // When the extra is absent the intent default 0.716 replaces the field's 0.8.
        centerOffset= intent.getFloatExtra("recordtoprate", 0.0f)
        widthRate= intent.getFloatExtra("recordwidthrate", 0.716f)
        maskAlpha= intent.getFloatExtra("recordalpha", 0.3f)
        isPhone=intent.getBooleanExtra("isphone",false)

        faceMin= intent.getIntExtra("min_face_size",64)
        faceMargin=intent.getIntExtra("face_margin",10)

        // The basicurl extra must be supplied, since url is a non-null String.
        url=intent.getStringExtra("basicurl")

        minQuality=intent.getIntExtra("minQuality",5)
        minIntensity=intent.getIntExtra("minIntensity",35)
        maxIntensity=intent.getIntExtra("maxIntensity",225)
        modelVersion=intent.getIntExtra("modelversion",2)
        debugLog=intent.getBooleanExtra("debugLog",false)
        drawLandMark=intent.getBooleanExtra("drawface",false)
        mouthClose = intent.getIntExtra("mouthClose",35)

        // Halves the requested minimum, e.g. 64 becomes 32 before it reaches checkBorders.
        faceMin/=2
        // Records the request URL and identifiers as readable text in the shared result object.
        tp.setParameters("请求参数："+url+"query"+"\n{"+
                "\nuid:"+uid+
                "\nsourceSys:"+sourceSys+
                "\nsequenceNo"+sequenceNo+"\n}\n")
        // Folder for saved face crops; onDestroy deletes it.
        bmpStoragePath = getExternalFilesDir("").toString()+"/face"
        // Phones rotate frames by 90 degrees, other devices by 270; the member loop applies the
        // negated angle.
        rotate = if (isPhone) 90f else 270f
    }

    /**
     * Sizes the preview to screen width by 4:3 height, e.g. 1080 px wide gives 1440 px tall, then
     * lays a full-screen CornerView over it and places the tip and gif relative to the circle it
     * draws.
     */
    private fun setViewSize() {

        val sv_Width = ScreenUtils.getScreenWidth(this)
        val sv_Height = 1.3333333333333333*sv_Width

        sv_detect.layoutParams.width = sv_Width
        sv_detect.layoutParams.height = sv_Height.toInt()


        val svPoint = Point(sv_Width, sv_Height.toInt())




        val screenPoint = Point(
            ScreenUtils.getScreenWidth(this),
            ScreenUtils.getScreenHeight(this)
        )
        Log.i(TAG,"screenSize:"+screenPoint.x+" "+screenPoint.y)
        Log.i(TAG,"surfaceSize:"+svPoint.x+" "+svPoint.y)
        Log.i(TAG,"titleBarSize:"+ScreenUtils.getStatusBarHeight(this))

        val density = resources.displayMetrics.density

        // Converts the dp offset to pixels; onCreate calls this method once, so the scaling
        // happens once.
        centerOffset*=density
        val cornerView = CornerView(this,screenPoint,svPoint, maskAlpha, widthRate, centerOffset)
        val layoutParams = FrameLayout.LayoutParams(screenPoint.x, screenPoint.y)
        layoutParams.gravity = Gravity.NO_GRAVITY
        cornerView.layoutParams = layoutParams
        fl_content.addView(cornerView)


        val tvLayoutParams  = tv_tip.layoutParams  as FrameLayout.LayoutParams
        tvLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        val cHeight = svPoint.x *widthRate
        // Tip sits below the circle: with a 2160 px screen, a 1080 px preview and widthRate 0.716,
        // cHeight is 773.28 and the top is 693.36 + offset + 773.28 + MARGIN_TO_CORNER.
        val cTop = ((screenPoint.y-cHeight)/2+centerOffset+cHeight+Constants.MARGIN_TO_CORNER).toInt()
        tvLayoutParams.topMargin = cTop
        tv_tip.layoutParams = tvLayoutParams

        //进度条位置 高度为98DP 在圆的正中心
        val ivLayoutParams = iv_gif.layoutParams as FrameLayout.LayoutParams
        ivLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // Centres the gif vertically around the same offset circle centre.
        ivLayoutParams.topMargin = ((screenPoint.y-Constants.GIF_HEIGHT*density)/2+centerOffset).toInt()
        iv_gif.layoutParams = ivLayoutParams
        // drawFaceView is lateinit and only created here, so any use of it must also check
        // drawLandMark, as the extension loop does.
        if (drawLandMark){
            drawFaceView = DrawFaceView(this, svPoint, screenPoint, ScreenUtils.getStatusBarHeight(this))
            val lp = FrameLayout.LayoutParams(screenPoint.x, screenPoint.y)
            lp.gravity = Gravity.NO_GRAVITY
            addContentView(drawFaceView, lp)
        }

    }

    override fun createPresenter(): IFaceRecognizePresenter {
        return FaceRecognizePresenter()
    }

    private fun initWidget() {

        // The detector is created before the camera starts.
        init()

        recogInform= RecogInform()
        recogInform.clear()
        // Starts the preview on the SurfaceView; the callback set next delivers each frame into
        // bitmapByte.
        cameraManager.initCamera(sv_detect.holder,this,isPhone)
        cameraManager.cameraDataCallback = cameraCallBack

        view_bg_frame.setBackgroundResource(R.drawable.bg_face_white)
        showTip("请将脸部调整到识别区域中")

        btn_start.setBackgroundResource(R.drawable.icon_start_recognize)

        btn_start.setOnClickListener { startRecognize() }

        // Immediate cancel with no confirmation: stops detection, reports PROCESS_FAIL and closes
        // with RESULT_CANCELED.
        tv_cancel.setOnClickListener {
                cancelDetect()
                dismissDialogs()
                tp.setResponse(responseJson)
                tpFaceCallback?.onRecognize(getResultData(Constants.PROCESS_FAIL,responseJson))
                setResult(Activity.RESULT_CANCELED)
                finish()

        }


        // Stops detection before asking, so nothing runs while the cancel dialog is open; its
        // cancel button can restart it.
        iv_cancel.setOnClickListener {
            cancelDetect()
            showCancelDialog()
        }
    }


    private fun init(){
        val flag = initLiveDetector(this,
            assets,
            landmarkMax,
            landMarkMin,
            faceMoveY,
            modelVersion,
            debugLog
        )
        if (!flag) {
            finish()
        } else {
            // Counts only actions with detect_enable set, the same filter liveDetectRandomAction
            // uses.
            liveActSize = ServiceManager.liveDector.get_action_list().items.filter { it.detect_enable }.size
        }
    }

    /**
     * The action currently being checked; the loop switches it among 4, 8 and 16.
     */
    internal var actionId: Int = 0
    private fun startRecognize() {
        errBack=""
        scanAnimation()
        container_start.visibility=View.GONE
        // isDetecting must be true before the loop starts, because the loop condition reads it;
        // isServerDetecting is cleared so a request flag left from an earlier run does not block
        // uploads.
        isDetecting = true
        isServerDetecting = false
        startTimeoutDetect()
        liveDetectRandomAction()
    }




    internal var serverDetectMsg=""
    private var timeOutFlag=-1

    /**
     * Saves the raw preview bytes, rotated to the output size, and sends that file; a null array
     * sends nothing.
     */
    private fun uploadFace(bitmapByte: ByteArray?) {
        bitmapByte?.run {
            startTime = System.currentTimeMillis()
           presenter.recognize(url,
                BitmapUtils.save2File(
                    this,bmpStoragePath,
                    cameraManager.cameraParams.previewSize.width,
                    cameraManager.cameraParams.previewSize.height,
                    CameraManager.outWidth, CameraManager.outHeight,rotate
                ) ,uid, sourceSys, sequenceNo, isDebug,verifyFaceTimeOut)
        }

    }


    /**
     * Called from every exit path; disposing an already disposed subscription or cancelling a
     * finished Job has no effect, so repeated calls do not fail. Setting mainLoopDone also
     * satisfies half of the extension loop's exit condition.
     */
    private fun cancelDetect() {
        isDetecting = false
        timeoutTimerDisposable?.dispose()
        liveDetectJob?.cancel()
        mainLoopDone = true
        iv_scan.clearAnimation()
        presenter.cancelReqs()
    }


    /**
     * interval(0, 1 s).take(recogTime) ticks at 0, 1, … and completes right after the recogTime-th
     * tick, so the default 10 fires the timeout about 9 s after start, and 0 fires it immediately.
     * The completion runs on the main thread and clears isDetecting before checkRecognizeStatus,
     * which then takes its success branch only if both checks already passed.
     */
    private fun startTimeoutDetect() {
            timeoutTimerDisposable?.dispose()
            timeoutTimerDisposable =
                Flowable.interval(0, 1, TimeUnit.SECONDS)
                    .take(recogTime)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {

                        },
                        {

                        },
                        {
                            isDetecting = false
                            checkRecognizeStatus(null)
                        })
    }

    internal lateinit var drawFaceView: DrawFaceView

   /**
    * Picks the action, shows its tip and gif, resets the pass flags, and starts the frame loop
    * coroutine, replacing any earlier one.
    */
   private fun liveDetectRandomAction() {
        val actionLists = ServiceManager.liveDector.get_action_list().items
            .filter { it.detect_enable }
        // With no enabled actions no loop starts and all flags are set, so at timeout
        // checkRecognizeStatus takes the success branch.
        if (actionLists.isEmpty()) {
            mouthCheckPassed = true
            mainLoopDone=true
            serverCheckPassed = true
        } else {
            // Any value other than 4, 8 or 16 gets no tip or gif and falls into the empty branch
            // below, so mainLoopDone stays false, nothing is uploaded, and the timeout ends the
            // run as a failure.
            actionId = if (recogGesture == 0) 16 else recogGesture
            Log.d(TAG,recogGesture.toString())
            when (actionId) {
                4 -> {
                    showTip("请按照提示张嘴")
                    loadGif(R.drawable.gif_shake_head)
                }
                8 -> {
                    showTip("请按照提示张嘴")
                    loadGif(R.drawable.gif_knock_header)
                }
                16 -> {
                    showTip("请按照提示张嘴")
                    loadGif(R.drawable.gif_open_mouse)
                }
            }
           Log.d(TAG, "landmarkMaxValue:"+ServiceManager.liveDector.detector.getconfig("LANDMARK_MOUTH_MAX",0)+"\nlandmarkMinValue:"+ServiceManager.liveDector.detector.getconfig("LANDMARK_MOUTH_MIN",0))
            val ldReq = LiveDectorRequest()
            ServiceManager.liveDector.detect_begin(ldReq.action_id)
            ldReq.action_id = actionId
            // Fresh flags for this run; the upload gate below needs mainLoopDone to turn true
            // again.
            mainLoopDone = false
            mouthCheckPassed = false
            serverCheckPassed = false

            // Cancelling first keeps a restart, e.g. from the cancel dialog, from running two
            // loops over the same flags.
            liveDetectJob?.cancel()
            liveDetectJob = launchCommonPool {
                    loop@ while (isDetecting) {

                        val frameData = bitmapByte
                        // Polls every 100 ms until the camera has delivered a first frame.
                        if (frameData == null) {//轮询是否已经获得预览帧
                            delay(100)
                            continue@loop
                        }

                        // 预览帧(NV21)转为Bitmap并按相机方向旋转
                        val previewSize = cameraManager.cameraParams.previewSize
                        // NV21 bytes go through a quality-100 JPEG and back to a Bitmap; a frame
                        // that fails to decode is skipped like a missing one.
                        val yuvImage = YuvImage(frameData, ImageFormat.NV21, previewSize.width, previewSize.height, null)
                        val jpegStream = ByteArrayOutputStream()
                        yuvImage.compressToJpeg(Rect(0, 0, previewSize.width, previewSize.height), 100, jpegStream)
                        val jpeg = jpegStream.toByteArray()
                        val frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                        if (frame == null) {
                            delay(100)
                            continue@loop
                        }
                        val matrix = Matrix()
                        matrix.postRotate(-rotate)
                        // Rotating by -rotate turns the frame upright before detection, e.g. -90
                        // degrees on a phone.
                        ldReq.image_rgb = Bitmap.createBitmap(frame, 0, 0, frame.width, frame.height, matrix, true)

                        val analysisResult = analysisFaceResult(ldReq, actionId)
                        if (analysisResult.resultCode == Constants.PASS) {
                            when (actionId) {
                                16 -> {
                                    // When exactly two actions are enabled the count is bumped
                                    // from 0 to 1 on each passing frame, so one frame with ar true
                                    // brings it to 2 and ends the step, while a frame without ar
                                    // resets it. Otherwise the first ar frame gives 1 and keeps
                                    // looping, and any later ar frame gives 2 and sets
                                    // mainLoopDone.
                                    if((liveActSize==2) && liveDetectPassCount==0)liveDetectPassCount++
                                    when {
                                        analysisResult.ar -> {
                                            liveDetectPassCount++
                                            mouthCheckPassed = true
                                            when (liveDetectPassCount) {
                                                1 -> mainLoopDone = false
                                                else -> {
                                                    mainLoopDone = true
                                                }
                                            }

                                        }
                                        else -> {
                                            if(liveActSize==2)liveDetectPassCount=0
                                        }
                                    }
                                }
                                4 -> {
                                    when {
                                        // Trace from 4 with count 0: an ar frame gives 1, marks
                                        // mouthCheckPassed and moves to action 8; there the next
                                        // ar frame gives 2 and keeps looping, and the one after
                                        // gives 3 and sets mainLoopDone. A failed frame resets the
                                        // count and switches to action 16 here, or to action 4 in
                                        // the 8 branch.
                                        analysisResult.ar -> {
                                            liveDetectPassCount++
                                         when {
                                                     liveDetectPassCount == 2 -> {
                                                        mainLoopDone = false
                                                    }
                                                 else -> {
                                                     if(mouthCheckPassed){
                                                         mainLoopDone = true
                                                     }else{
                                                         mouthCheckPassed = true
                                                         actionId = 8

                                                         // continue skips both the upload check and the 50 ms
                                                         // delay, so the next pass starts at once, possibly
                                                         // with the same frame.
                                                         continue@loop
                                                     }
                                                    }
                                             }
                                        }
                                        else -> {
                                            liveDetectPassCount=0
                                            actionId = 16
                                            continue@loop
                                        }
                                    }
                                }
                                8 -> {
                                    when {
                                        analysisResult.ar -> {
                                            liveDetectPassCount++
                                            when {
                                                liveDetectPassCount == 2 -> {
                                                    mainLoopDone=false
                                                }
                                                else -> {
                                                    if(mouthCheckPassed){
                                                        mainLoopDone = true
                                                    }else{
                                                        mouthCheckPassed = true
                                                        actionId = 16
                                                        continue@loop
                                                    }
                                                }
                                            }
                                        }
                                        else -> {
                                            liveDetectPassCount=0
                                            actionId = 4
                                            continue@loop
                                        }
                                    }
                                }
                               else -> {
                                }
                            }
                        } else {
                            // A frame that fails the border checks blocks uploading on this pass.
                            serverCheckPassed = false
                            mainLoopDone = false
                        }

                        // While the flag stays set and no request is in flight, each loop pass calls
                        // uploadLargeFace, which decides from the failure count and mouth value
                        // whether this frame is sent.
                        if (mainLoopDone && !isServerDetecting) {
                           uploadLargeFace(analysisResult.result, ldReq)
                        }
                        // Paces the loop and gives cancellation of the Job a suspension point.
                        delay(50)
                    }
            }
        }
    }

    /**
     * Runs detection on ldReq.image_rgb, then lets CheckUtils.checkBorders judge margin, size,
     * quality and brightness. A blank message counts as PASS, and the real result and action
     * success are returned; any message counts as FAIL with an empty LiveDectorResult and ar
     * false, so callers never see a failed frame's points.
     */
    internal fun analysisFaceResult(ldReq: LiveDectorRequest, actionId: Int): AnalysisResult {

        val rst = ServiceManager.liveDector.detect_face(ldReq)
        val ar = rst.get_action_result(actionId)
        val analysisResult=AnalysisResult()
        val borderResult = CheckUtils.checkBorders(rst, faceMargin, faceMin, minQuality, minIntensity, maxIntensity).msg
        if(borderResult==""){
            analysisResult.resultCode=Constants.PASS
            analysisResult.result=rst
            analysisResult.ar=ar.success
        }else{
            analysisResult.resultCode=Constants.FAIL
            analysisResult.result=LiveDectorResult()
            analysisResult.ar=false
        }
        analysisResult.msg=borderResult

        return analysisResult
    }
    /**
     * Sends at most one crop per call, while serverRequestNum ≤ serverRequestCount.
     * isServerDetecting is set before the mouth check and cleared again if the mouth value is too
     * high, so a later frame can try.
     */
    internal fun uploadLargeFace(rst: LiveDectorResult, ldReq: LiveDectorRequest) {
            if(serverRequestNum<=serverRequestCount){
                isServerDetecting=true
                // With the default mouthClose 35, a mouth value of 30 uploads this frame and 40
                // skips it.
                if (rst.points.mouth_value() <= mouthClose) {
                    val bitmap = Bitmap.createBitmap(
                        ldReq.image_rgb,
                        rst.points.large_rect.left,
                        rst.points.large_rect.top,
                        rst.points.large_rect.width(),
                        rst.points.large_rect.height()
                    )
                    // Attempts alternate between converted and raw crops: counts 0 and 2 send
                    // converBitmap output, 1 and 3 send the plain crop.
                    val convertedBitmap = if (serverRequestNum%2==0) BitmapUtils.converBitmap(bitmap) else bitmap
                    val path = BitmapUtils.save2File(convertedBitmap,bmpStoragePath)
                    path?.run {
                        uploadFace(path)
                    }?: Log.i(TAG,"RecognizeError:don't have target file.")
                }else{
                    isServerDetecting=false
                }
            }else{
                // Past the limit, uploading stops and the outcome is left to the callbacks and the
                // timeout.
                mainLoopDone=true
            }

    }

    /**
     * startTime is what getDuration later measures against.
     */
    private fun uploadFace(path:String) {
        startTime = System.currentTimeMillis()
        presenter.recognize(url,path,uid, sourceSys, sequenceNo, isDebug,verifyFaceTimeOut)
    }

    /**
     * Glide loads the drawable resource into the gif view on the calling thread's request.
     */
    private fun loadGif(gifId: Int) {
        Glide.with(this).load(gifId).into(iv_gif)
    }


   /**
    * True while a request is in flight; every presenter callback except recognizeReturn and
    * liveRecognizeSucc clears it.
    */
   internal var isServerDetecting=false
    /**
     * A non-empty pic_url counts as success and, while detection is still running, leads through
     * checkRecognizeStatus to the success dialog; an empty one is counted exactly like a failure.
     */
    override fun recognizeSucc(data: RecognizeResponse) {
        isServerDetecting=false
        if(data.pic_url.isNotEmpty()){
            recogInform.addSilentSuccess()
            recogSuccessCount++
            serverDetectMsg = String.format("服务器识别中%d/%d", recogSuccessCount, serverRequestCount)
            showTip(serverDetectMsg)
            if(isDetecting){
                serverCheckPassed=true
                mainLoopDone=true
                checkRecognizeStatus(Gson().toJson(data))
            }
        }else{
            serverRequestNum += 1
            recogInform.addSilentFail()
            if(serverRequestNum<=serverRequestCount){
                serverDetectMsg = String.format("服务器识别中%d/%d", serverRequestNum, serverRequestCount)
                showTip(serverDetectMsg)
            }else if(!serverCheckPassed && !isServerDetecting){
                showRecognizeFailDialog()
            }
        }
    }

    /**
     * Counts a failed attempt: with serverRequestCount 3, failures 1 to 3 show progress 1/3 to
     * 3/3, and the fourth opens the failure dialog unless the server check already passed.
     */
    override fun recognizeFail(msg:String) {
        recogInform.addSilentFail()
        isServerDetecting=false
        responseJson+=msg+"\n"
        errBack=msg
        serverRequestNum += 1
        if(serverRequestNum<=serverRequestCount){
            serverDetectMsg = String.format("服务器识别中%d/%d", serverRequestNum, serverRequestCount)
            showTip(serverDetectMsg)
        }else if(!serverCheckPassed && !isServerDetecting){
            showRecognizeFailDialog()
        }
    }

    /**
     * Only records timing, image URL and debug text; it changes no flags. getDuration needs
     * startTime, so an upload must have happened first.
     */
    override fun recognizeReturn(msg: RecognizeResponse) {

        val duration = getDuration()
        val result=duration +"\n"+ Gson().toJson(msg)
        durations+=duration
        if(msg.pic_url.isNotEmpty()){
            recogInform.setImageUrl(msg.pic_url)
        }

        if (isDebug) {
            tv_debug.text=result
        }
    }

    /**
     * E.g. start 1000 and end 1350 give a 350 ms line ending in a newline.
     */
    fun getDuration():String{
        val endTime=System.currentTimeMillis()
        return String.format("用时:%dms",(endTime-startTime!!).toInt())+"\n"
    }

    override fun liveRecognizeSucc() {
        recogInform.addGestureSuccess()
    }

    /**
     * Code 0 yields the liveness message and any other code the network message, which
     * showRecognizeFailDialog matches to report HTTP_NOT_EXIST. serverRequestNum is not
     * incremented here, so the dialog opens only if earlier failures already passed the limit.
     */
    override fun liveRecognizeFail(code: Int) {
        recogInform.addGestureFail()
        isServerDetecting=false
        val msg=if (code==0)"活体检测失败" else "网络异常"
        responseJson+=msg+"\n"
        errBack=msg
        bdLiveError++
        if (serverRequestNum> serverRequestCount) {
            if(!serverCheckPassed && !isServerDetecting){
                showRecognizeFailDialog()
            }
        }
    }
    /**
     * Called with the success JSON from recognizeSucc and with null from the timeout. On the
     * timeout path msg is null, so only showRecognizeSussDialog reports success; the failure
     * branch runs only once isDetecting is false.
     */
    private fun checkRecognizeStatus(msg:String?) {
        if (mouthCheckPassed && serverCheckPassed) {
            timeoutTimerDisposable?.dispose()
            responseJson += msg
          if(msg!=null) tpFaceCallback?.onRecognize(getResultData(Constants.HTTP_SUCCESS,responseJson))
            showRecognizeSussDialog()
            return
        }else if (!isDetecting) { // 识别失败
            // 超时
            timeoutTimerDisposable?.dispose()
            // Setting both flags ends the extension loop's while condition; timeOutFlag makes the
            // failure dialog show the timeout text.
            serverCheckPassed = true
            mainLoopDone = true
            liveDetectJob?.cancel()
            timeOutFlag=0
            showRecognizeFailDialog()
        }
    }
    /**
     * Touches a view, so callers off the main thread wrap it in withContextUI.
     */
    internal fun showTip(msg: String) {
        tv_tip.text=msg
    }
    private fun showCancelDialog() {
        // Captured before cancelDetect clears isDetecting, so the dialog's cancel button restarts
        // recognition only if a run was active.
        val wasDetecting=isDetecting
        try {
            cancelDetect()
            dismissDialogs()
            tp.setResponse(responseJson)
            // PROCESS_FAIL is reported before the user chooses, and the detection is already
            // stopped even if they pick cancel.
            tpFaceCallback?.onRecognize(getResultData(Constants.PROCESS_FAIL,responseJson))
            faceCancelDialog = FaceDialog(this)
            faceCancelDialog?.setCancelable(false)
            faceCancelDialog?.setCustomTitle("放弃识别")
            faceCancelDialog?.setSubTitle("您确定要放弃识别吗?")
            faceCancelDialog?.setCancel("取消", clickListener = View.OnClickListener {
                faceCancelDialog?.dismiss()
                if(wasDetecting)
                    startRecognize()
            })
            faceCancelDialog?.setConfirm("确定", clickListener = View.OnClickListener {
                faceCancelDialog?.dismiss()
                setResult(Activity.RESULT_CANCELED)
                finish()
            })
            faceCancelDialog?.show()
        } catch (e: Throwable) {
        }
    }

    private fun showRecognizeSussDialog(){
        cancelDetect()
        dismissDialogs()
        tpFaceCallback?.onRecognize(getResultData(Constants.HTTP_SUCCESS,responseJson))
        try {
            recognizeSucDialog = FaceDialog(this)
            recognizeSucDialog?.setCancelable(false)
            recognizeSucDialog?.onlyConfirmBtn()
            recognizeSucDialog?.setCustomTitle("识别成功")
            recognizeSucDialog?.setSubTitle("您的人脸识别成功！")
            recognizeSucDialog?.setConfirm("确定", clickListener = View.OnClickListener {
                recognizeSucDialog?.dismiss()
                // The response field is returned to the caller under the recognize_result extra.
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("recognize_result", response)
                })
                Log.i(TAG,response)
                finish()
            })
            recognizeSucDialog?.show()
        } catch (e: Throwable) {
        }
    }
    /**
     * Chooses the message in order: errBack decides the base text and callback code, an unfinished
     * action step with nonzero recogCount overrides it, and a timeout overrides both, so a timeout
     * before the action passed shows the timeout text.
     */
    private fun showRecognizeFailDialog() {
        try {
            cancelDetect()
            dismissDialogs()
            var msg:String

            when {
                errBack == "网络异常" ->{
                    msg = "识别失败"
                    tpFaceCallback?.onRecognize(getResultData(Constants.HTTP_NOT_EXIST,responseJson))
                }
                // tp holds the image URL from the last getResultData call, since this branch is
                // checked before getResultData runs here.
                tp.getImageUrl()=="" ->{
                    msg = "识别人脸url缺失"
                    tpFaceCallback?.onRecognize(getResultData(Constants.NOT_EXIST_URL,responseJson))
                }
                else ->{
                    msg =errBack
                    tpFaceCallback?.onRecognize(getResultData(Constants.HTTP_FAIL,responseJson))

                }
            }
            if(recogCount!=0&& !mouthCheckPassed){
                msg="动作检测失败"
            }
            if(timeOutFlag==0){
                msg="识别超时"
            }
            recognizeFailDialog = FaceDialog(this)
            recognizeFailDialog?.setCancelable(false)
            recognizeFailDialog?.onlyConfirmBtn()
            recognizeFailDialog?.setCustomTitle("识别人脸失败")
            recognizeFailDialog?.setSubTitle(msg)
            recognizeFailDialog?.setConfirm("我知道了", clickListener = View.OnClickListener {
                recognizeFailDialog?.dismiss()
                setResult(Activity.RESULT_CANCELED)
                finish()
            })
            recognizeFailDialog?.show()
        } catch (e: Throwable) {
        }
    }

    private fun scanAnimation() {
        iv_scan.visibility = View.VISIBLE
        val aniSet = AnimationSet(true)
        // Moves iv_scan from the top of its parent to the bottom once a second, repeating until
        // cancelDetect clears it.
        val aniTrans = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0F,
            Animation.RELATIVE_TO_PARENT, 0F,
            Animation.RELATIVE_TO_PARENT, 0F,
            Animation.RELATIVE_TO_PARENT, 1f
        )
        aniSet.addAnimation(aniTrans)
        aniTrans.repeatCount = Animation.INFINITE
        aniTrans.duration = 1000
        iv_scan.startAnimation(aniSet)
    }

    /**
     * Camera first, then the loop, timer and requests; the saved crop folder is removed last.
     */
    override fun onDestroy() {
        cameraManager.releaseCamera()
        cancelDetect()
        dismissDialogs()
        FileUtils.deleteDir(bmpStoragePath)
        presenter.cancelReqs()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Passing 0 and 0 closes the screen without a transition animation.
        overridePendingTransition(0, 0)
    }

    private fun dismissDialogs() {

        recognizeSucDialog?.dismiss()
        recognizeFailDialog?.dismiss()

        faceCancelDialog?.dismiss()
    }

    /**
     * Skips super and tpFaceCallback; the loop and timer stop later through onDestroy's
     * cancelDetect.
     */
    override fun onBackPressed() {
        presenter.cancelReqs()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * Overwritten in getIntentData by the isPhone choice.
     */
    internal var rotate :Float=90f

    /**
     * Fills the shared tp with the code, response, durations, image URL and "code;counters" text,
     * e.g. result 1 with counter text x gives "1;x".
     */
    private fun getResultData(result: Int, response: String): TPFaceResult {
        tp.setResult(result)
        tp.setResponse(response)
        tp.setDuration(durations)
        tp.setImageUrl(recogInform.getImageUrl())
        tp.setResultMessage("${result};$recogInform")
        return tp
    }
}

/**
 * An alternative frame loop run with a caller-supplied request: it continues until mainLoopDone
 * and serverCheckPassed are both true, requires recogCount action passes before uploading, and
 * updates the UI through withContextUI.
 */
fun FaceRecognizeActivity.liveDetectRandomAction(ldReq: LiveDectorRequest) =
    launchCommonPool {
        while (!(mainLoopDone && serverCheckPassed)) {

            val frameData: ByteArray
            // Unlike the member loop, a missing frame ends detection instead of waiting for one.
            if (bitmapByte != null) {
                frameData = bitmapByte!!

            } else {
                ServiceManager.liveDector.detect_end(ldReq.action_id)
                mainLoopDone = true
                serverCheckPassed = true
                break
            }

            ldReq.image_rgb = BitmapUtils.byte2Bitmap(
                frameData
                , cameraManager.cameraParams.previewSize.width
                , cameraManager.cameraParams.previewSize.height
                , CameraManager.outWidth, CameraManager.outHeight, rotate
            )

            val rst = analysisFaceResult(ldReq, actionId)
            Log.d("resultCode:", rst.resultCode.toString())

            // Landmarks are drawn only with 68 points and when drawLandMark made drawFaceView
            // exist.
            if (drawLandMark
                && rst.result.points.point_count() == 68
            ) {
                withContextUI {
                    drawFaceView.draw_68Points(
                        ldReq.image_rgb.width,
                        ldReq.image_rgb.height,
                        rst.result.points
                    )

                }

            }
            // Counts every processed frame, whether or not it passed.
            recogInform.addFrame()

            serverDetectMsg =
                "服务器识别中%d/%d".format(serverRequestNum, serverRequestCount)


            when (rst.resultCode) {
                Constants.PASS -> {
                    when {
                        !mouthCheckPassed -> {
                            // With recogCount 1, two ar frames raise the count to 2; the next
                            // passing frame sets mouthCheckPassed, hides the gif, and in the same
                            // pass shows the server tip and uploads.
                            if (liveDetectPassCount <= recogCount) {
                                withContextUI {
                                    showTip("请按照提示张嘴")
                                }
                                if (rst.ar)
                                    liveDetectPassCount++
                            } else {
                                mouthCheckPassed = true

                                withContextUI {

                                    findViewById<ImageView>(R.id.iv_gif).setVisible(false)

                                }
                            }

                        }
                    }
                    if (mouthCheckPassed) {

                        withContextUI {
                            showTip(serverDetectMsg)
                        }
                    }
                    if (mouthCheckPassed && !isServerDetecting) {
                        uploadLargeFace(rst.result, ldReq)
                    } else {
                        Log.i(
                            "FaceRecogActivity",
                            localClassName + " live detect fail count "
                        )
                    }


                }
                else -> {
                    // Shows checkBorders' message so the user sees why the frame failed.
                    withContextUI {
                        showTip(rst.msg)
                    }
                }

            }

        }
    }
