/*
 * Runs one landscape recording session as an activity: a hint page, then a presenter call that
 * loads the steps and config, then an options page, then camera recording (or screen capture when
 * electronic signing is on) while it walks a list of steps. Each step shows prompt text, may speak
 * it through the speech synthesizer, and then runs one check as an AITask or an electronic-sign
 * view. Results collect in results through onRecognitionResult, and end times collect in
 * stepEndTimes. currentStep and currentCheckType are shared by nearly every callback, so
 * startSteps sets them before startTask reads them, and only endSteps advances currentStep. When
 * the steps run out, a review page lets the user redo chosen steps or stop. Stopping notifies the
 * server, and the success callback saves the result JSON and opens the upload screen.
 */
package com.evletix.life.tpsl_sdk.record

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.hardware.Camera
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.support.annotation.RequiresApi
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPActivity
import com.evletix.life.tpsl_sdk.detail.RoleEntity
import com.evletix.life.tpsl_sdk.dialog.BackHomeWarningDialog
import com.evletix.life.tpsl_sdk.dialog.WarningDialog
import com.evletix.life.tpsl_sdk.extensions.bringToFrontWithVisibility
import com.evletix.life.tpsl_sdk.extensions.setScaleAnim
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.login.TPSL
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity
import com.evletix.life.tpsl_sdk.record.camera.RecordManager
import com.evletix.life.tpsl_sdk.record.contract.IRecordPresenter
import com.evletix.life.tpsl_sdk.record.contract.IRecordView
import com.evletix.life.tpsl_sdk.record.contract.RecordPresenter
import com.evletix.life.tpsl_sdk.record.model.PreviewResult
import com.evletix.life.tpsl_sdk.record.model.VideoModel
import com.evletix.life.tpsl_sdk.record.task.AITask
import com.evletix.life.tpsl_sdk.record.task.FaceRecognitionTask
import com.evletix.life.tpsl_sdk.record.task.IDRecognitionTask
import com.evletix.life.tpsl_sdk.record.task.IMediaData
import com.evletix.life.tpsl_sdk.record.task.SpeechRecognitionTask
import com.evletix.life.tpsl_sdk.record.task.TitleRecognitionTask
import com.evletix.life.tpsl_sdk.record.ui.ElectronicSignView
import com.evletix.life.tpsl_sdk.record.ui.FaceRecognitionView
import com.evletix.life.tpsl_sdk.record.ui.IDMaskView
import com.evletix.life.tpsl_sdk.record.ui.PreRecordHintView
import com.evletix.life.tpsl_sdk.record.ui.PreviewResultView
import com.evletix.life.tpsl_sdk.record.ui.ScrollTextureView
import com.evletix.life.tpsl_sdk.record.ui.SpeechRecognitionSuccView
import com.evletix.life.tpsl_sdk.record.ui.TitleMaskView
import com.evletix.life.tpsl_sdk.record.ui.TrialHintView
import com.evletix.life.tpsl_sdk.record.websocket.SimpleListener
import com.evletix.life.tpsl_sdk.record.websocket.response.ErrorResponse
import com.evletix.life.tpsl_sdk.service.WSManager
import com.evletix.life.tpsl_sdk.service.model.AICheck
import com.evletix.life.tpsl_sdk.service.model.Answerer
import com.evletix.life.tpsl_sdk.service.model.ElectronicSignInfo
import com.evletix.life.tpsl_sdk.service.model.RecordConfigParams
import com.evletix.life.tpsl_sdk.service.model.RecordNotifyRequest
import com.evletix.life.tpsl_sdk.service.model.RecordResult
import com.evletix.life.tpsl_sdk.service.model.RecordSteps
import com.evletix.life.tpsl_sdk.service.model.SignedDocs
import com.evletix.life.tpsl_sdk.service.model.SpeechRecogInit
import com.evletix.life.tpsl_sdk.service.model.SpeechRecogInitContent
import com.evletix.life.tpsl_sdk.service.model.SpeechRecogResponse
import com.evletix.life.tpsl_sdk.service.model.StepItem
import com.evletix.life.tpsl_sdk.service.model.TrialNotifyRequest
import com.evletix.life.tpsl_sdk.service.model.UploadAICheck
import com.evletix.life.tpsl_sdk.service.model.UploadPicture
import com.evletix.life.tpsl_sdk.service.model.UploadVideo
import com.evletix.life.tpsl_sdk.service.response.Response
import com.evletix.life.tpsl_sdk.trial.TrialActivity
import com.evletix.life.tpsl_sdk.upload.UploadActivity
import com.evletix.life.tpsl_sdk.utils.BitmapUtils
import com.evletix.life.tpsl_sdk.utils.DateUtils
import com.evletix.life.tpsl_sdk.utils.DisplayUtils
import com.evletix.life.tpsl_sdk.utils.FileUtils
import com.evletix.life.tpsl_sdk.utils.MappingUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.launchCommonPool
import com.evletix.tpaiface_doublerecording.tpdr_ai
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.layout_record_activity_tpsl.*

import java.io.File

/**
 * Acts as the presenter's view, as the frame source for AI tasks through IMediaData (every frame
 * property delegates to recordManager), as the task callback and as the electronic-sign listener,
 * so all check events come back here.
 */
class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView,
        IMediaData, LifecycleOwner, AITask.CallBack, ElectronicSignView.OnElectronicSignListener {
    /**
     * Fixed landscape. initTextureView sizes the preview from the screen height in this
     * orientation.
     */
    override fun getOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun createPresenter(): IRecordPresenter {
        return RecordPresenter(this)
    }

    /**
     * Policy numbers from the intent. An empty list is used when the extra is missing, and they
     * are joined into strings for notifications, signing info and upload extras.
     */
    private lateinit var policyNumList: ArrayList<String>
    /**
     * Internal so that helper objects that receive this activity can read or change it. It is held
     * as a string.
     */
    internal var speechSpeed = "7"
    private lateinit var dirPath: String
    /**
     * Starts true and is overwritten in initSucc from recordSteps.isBroadcast == "Y". When false,
     * isSelfRead is true and no text is spoken.
     */
    private var isBroadcast = true
    /**
     * Set from onNext. startElectronicSign reads it to decide whether to shrink the preview and
     * pause timing even when the previous step was also a signing step.
     */
    private var isSigning = false
    /**
     * Nullable: when the extra is absent, createRecordResult simply adds no ID pictures.
     */
    private var idList: ArrayList<RoleEntity>? = null
    private lateinit var titleMaskView: TitleMaskView
    private lateinit var idMaskView: IDMaskView
    private var backHomeWarningDialog: BackHomeWarningDialog? = null
    private var exceptionDialog: BackHomeWarningDialog? = null
    /**
     * One AI engine instance shared by the face, ID and title tasks.
     */
    internal var recordingAI = tpdr_ai.getInstance()
    /**
     * One entry per recognised step result. onRecognitionResult replaces an entry that equals the
     * new result, so a redone step overwrites its earlier entry rather than adding a second one,
     * as far as PreviewResult equality allows.
     */
    private val results = ArrayList<PreviewResult>()
    /**
     * Index into speakArrays of the segment being spoken. -1 means segmented speech has not
     * started.
     */
    private var currentSpeakIdx = -1
    /**
     * Sentence pieces of a long prompt. The handler speaks them one after another, and it is
     * cleared for single-utterance prompts so the handler treats the speech as finished.
     */
    private var speakArrays = ArrayList<String>()
    /**
     * Receives one on-screen person count each time initSucc runs. It is uploaded as part of the
     * AI check data.
     */
    private val onScreenPersons = ArrayList<Int>()
    /**
     * "trial" switches to the trial flow: a guide overlay first, then local cleanup and a trial
     * notification when recording ends.
     */
    private var from = "default"
    /**
     * "upload" makes exit return to MainTabActivity with CLEAR_TOP instead of just finishing.
     */
    private var pageFrom = "detail"
    private lateinit var appntName: String
    private var appntGender = 0
    /**
     * Step ID mapped to recordedTime, in seconds, when that step ended. createRecordResult
     * subtracts each result's start time from this value to get the duration.
     */
    private val stepEndTimes = HashMap<String, Int>()
    private var trialGuide = true
    private lateinit var trialHintView: TrialHintView
    /**
     * Seconds since recording began. It is updated only by the upper chronometer's tick, and used
     * as the clock for every step start and end time.
     */
    private var recordedTime: Int = 0
    private lateinit var scanDateTime: String
    private lateinit var configParams: RecordConfigParams
    /**
     * The five switches below are computed by setAIOn from server config. A disabled check makes
     * startSteps use check type 0 for that step.
     */
    private var speechRecogOn: Boolean = true
    private var faceRecogOn: Boolean = true
    private var idRecogOn: Boolean = true
    private var titleRecogOn: Boolean = true
    private var electronicSignOn: Boolean = false
    private val organCode = TPSL.agentInfo.orgCode
    private lateinit var preRecordHintView: PreRecordHintView
    internal var speechSynthesizer: SpeechSynthesizer? = null
    private lateinit var notifyRequest: RecordNotifyRequest
    /**
     * Full step list as first loaded. stepItems may later be replaced by a filtered subset from
     * the review page, while this list keeps the full order.
     */
    private lateinit var originSteps: ArrayList<StepItem>
    private lateinit var stepItems: ArrayList<StepItem>
    /**
     * -1 means the steps have not started. onNextStep treats -1 as still being in the pre-record
     * stage, and the face check before the first step also runs with -1.
     */
    private var currentStep = -1
    /**
     * Check code for the current step, as used by startTask: 0 none, 1 face, 2 speech, 3 title, 4
     * ID, 5 auto pass.
     */
    private var currentCheckType = -1
    /**
     * recordedTime captured when the current step began.
     */
    private var stepStartTime: Int = 0
    /**
     * recordedTime captured when the spoken prompt finished. It stays at its earlier value when
     * nothing is spoken.
     */
    private var speechFinishTime: Int = 0
    /**
     * The running check task. It is cleared by endSteps and stopTask so that stop is not sent
     * twice.
     */
    private var currentTask: AITask? = null
    private lateinit var faceRecognitionView: FaceRecognitionView
    private lateinit var videoModel: VideoModel
    internal lateinit var handler: Handler
    private lateinit var contNo: String
    private lateinit var faceRecogInfo: AICheck
    private lateinit var recordStartTime: String
    private lateinit var storagePath: String
    private var videoLength: Int = 0
    /**
     * Remembers that the prompt panel was open when a check hid it, so startSteps reopens it at
     * the next step.
     */
    private var userOpen = false
    /**
     * True while the prompt panel is slid out of view.
     */
    private var isHide = true
    internal val ttsMode = TtsMode.MIX
    /**
     * Internal. When true, the session is run as self-read even if the server asks for broadcast.
     */
    internal var isSelfSpeech = false
    private var warningDialog: WarningDialog? = null
    private var stopRecordDialog: WarningDialog? = null
    /**
     * Set by exit so that startSteps, endSteps and onTaskFinished do nothing if they are triggered
     * afterward.
     */
    private var finished: Boolean = false
    private lateinit var projectionManager: MediaProjectionManager
    private var inCameraHintText = ""
    /**
     * Text replacements applied to a prompt before it is spoken. Each key found is replaced by its
     * mapped value.
     */
    private val multiPronMap = StringUtils.createMultiPronMap()
    /**
     * User choice on the options page. Electronic signing only takes effect when this and
     * electronicSignOn are both true.
     */
    private var electronicSign = true

    private var recordManager = RecordManager.instance

    private var listener: SimpleListener? = null

    internal var electronicSignView: ElectronicSignView? = null

    /**
     * Request code used to match the screen-capture permission result in onActivityResult.
     */
    private val REQUEST_CODE = 0x100

    /**
     * Read by the AI tasks for each frame. The value is taken from recordManager on every access,
     * so tasks see the latest frame.
     */
    override val imageData: ByteArray
        get() = recordManager.imageData

    override val imageWidth: Int
        get() = recordManager.imageWidth

    override val imageHeight: Int
        get() = recordManager.imageHeight

    /**
     * Posted 5 s after speech recognition starts so the user can advance manually. It is removed
     * when recognition succeeds.
     */
    private val showNextStepRunnable = Runnable { showNextStep(true) }

    /**
     * Runs when an electronic-sign step times out 30 s after the QR code is shown, or through the
     * next-step button listener that receives it. It records a result with both flags false, where
     * signed and unchecked steps use false/true.
     */
    private val electronicNextStepRunnable = ElectronicNextStepRunnable(this, Runnable {
        // 电子签名超时 跳过当前步骤
        val electronicSignResult = PreviewResult(stepItems[currentStep].stepID, stepItems[currentStep].stepName, stepStartTime, speechFinishTime, false, false)
        // The result is stored before endSteps, because endSteps increments currentStep and the
        // result must refer to this step.
        onRecognitionResult(electronicSignResult)

        isSigning = false
        bringTop2Front(false)
        showElectronicNextStep(false)
        electronicSignView?.cancelAll()
        // The sign view is detached and its reference dropped, so later code such as exit's
        // cancelAll has nothing left to cancel.
        rl_root_tpsl.removeView(electronicSignView)
        electronicSignView = null
        showTextureViewAnim(false)
        rl_speech_tpsl.bringToFront()
        ll_top_tpsl.bringToFront()
        endSteps()

        // 恢复计时
        recordManager.switchThread(false)
    })

    /**
     * Startup order matters. Intent data comes first, then the handler, then videoModel, and only
     * then initWidget, because initTextureView and initCamera read videoModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen awake for the whole recording.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.layout_record_activity_tpsl)
        initOtherData()

        // Main-looper handler. It continues segmented speech and shows the exception dialog.
        // onDestroy clears all of its pending callbacks.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message?) {
                when (msg?.what) {
                    // Message 256 either speaks the next segment or ends speech. For example, with
                    // three segments and index 0 playing, the next two messages speak indices 1
                    // and 2, and the third finds index 2 >= 2 and starts the check. A
                    // single-utterance prompt leaves speakArrays empty, so the first message
                    // starts the check.
                    256 -> {
                        if (currentSpeakIdx == -1 || speakArrays.isEmpty() || currentSpeakIdx >= speakArrays.size - 1) {
                            // Marks when speech ended and restores the audio amplification that
                            // startSteps turned off before speaking.
                            speechFinishTime = recordedTime

                            recordManager.setAudioAmplify(true)
                            startTask()
                            // For a real check, the prompt panel is hidden and locked, so the user
                            // cannot drag it over the check overlay or reopen it with the arrow.
                            if (currentCheckType != 0) {
                                sv_tpsl.setAllowScroll(false)
                                autoScroll(true)
                                iv_arrow_speech_tpsl.isClickable = false
                            }
                        } else {
                            speechSynthesizer?.speak(speakArrays[++currentSpeakIdx])
                        }
                    }
                    // Message 259 shows the non-cancelable exception dialog, which can only exit.
                    259 -> showExceptionDialog()
                }
            }
        }

        // Folder that the recognition tasks receive for their saved pictures.
        storagePath = "${getExternalFilesDir("")}/tmpPicture"
        with(getSharedPreferences("config_params", Context.MODE_PRIVATE)) {
            // Video settings come from the config_params preferences. The defaults are 720x480, a
            // bit rate of 1500000 and a frame rate of 25.
            videoModel = VideoModel(getInt("video_width", 720), getInt("video_height", 480), getInt("video_bit_ratio", 1500000), getInt("video_frame_ratio", 25))
        }
        initWidget()

        if (from == "trial") {
            trialHintView = TrialHintView(this)
            rl_root_tpsl.addView(trialHintView, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            showNextStep(true)
        } else {
            initTipPage()
        }
    }

    /**
     * 初始化其他数据
     */
    private fun initOtherData() {
        // Each optional extra gets a default so that the lateinit fields are always set, except
        // idList, which may stay null.
        policyNumList = intent.getStringArrayListExtra("policy_num_list") ?: ArrayList()
        dirPath = intent.getStringExtra("dir_path") ?: ""
        from = intent.getStringExtra("from") ?: "default"
        idList = intent.getParcelableArrayListExtra("id_num")
        scanDateTime = intent.getStringExtra("scan_date_time") ?: ""
        pageFrom = intent.getStringExtra("page_from")
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
    }

    /**
     * 初始化Views
     */
    private fun initWidget() {
        // The preview is sized before the camera starts so that the preview view already has its
        // final layout.
        initTextureView()

        iv_close_tpsl.setOnClickListener {
            onBackPressed()
        }
        initCamera()
        tv_start_record_tpsl.isSelected = true
        tv_next_step_tpsl.isSelected = true

        iv_reverse_camera_tpsl.setOnClickListener {
            recordManager.switchCamera()
        }
        // The button disables itself so that a second tap cannot start TTS setup and recording
        // twice.
        tv_start_record_tpsl.setOnClickListener {
            tv_start_record_tpsl.isClickable = false
            initTTs()
        }

        tv_next_step_tpsl.setOnClickListener { onNextStep() }

        tv_record_time_tpsl.text = "00:00:00"
        // Only this chronometer updates recordedTime. For example, 83 s after the base,
        // recordedTime becomes 83 and the text is formatted by DateUtils.
        tv_record_time_tpsl.setOnChronometerTickListener { it ->
            val time = (SystemClock.elapsedRealtime() - it.base) / 1000
            recordedTime = time.toInt()
            tv_record_time_tpsl.text = DateUtils.time2CountDown(time)
        }
        tv_record_time_below_tpsl.text = "00:00:00"
        // The lower chronometer only redraws its own text. It shares its base with the upper one
        // through startTiming.
        tv_record_time_below_tpsl.setOnChronometerTickListener { it ->
            val time = (SystemClock.elapsedRealtime() - it.base) / 1000
            tv_record_time_below_tpsl.text = DateUtils.time2CountDown(time)
        }
    }

    /**
     * 点击我已完成
     */
    private fun onNextStep() {
        // The button is hidden first on every path. Each branch re-shows it only when it is
        // needed.
        showNextStep(false)
        if (currentStep == -1) {
            if (from == "trial" && trialGuide) {
                rl_root_tpsl.removeView(trialHintView)
                trialGuide = false

                initTipPage()
            } else {
                showLoading("处理中...")
                presenter.init(policyNumList)
            }
        } else {
            // In self-read mode, every step is confirmed by hand and records a no-check result.
            if (isSelfRead()) {
                onNoCheckResult()

                // The last self-read step records its end time here, because endSteps is not
                // called. It then goes to the review page when signing is on, or to the stop
                // dialog otherwise.
                if (currentStep == stepItems.size - 1) {
                    stepEndTimes[stepItems[currentStep].stepID] = recordedTime

                    if (isElectronicSignAvailable()) {
                        showPreviewResult()
                    } else {
                        showStopRecordDialog()
                    }
                } else {
                    endSteps()
                }
            } else {
                // In broadcast mode, a step without a check advances at once. A running check is
                // only stopped here and is not advanced.
                if (currentCheckType == 0) {
                    onNoCheckResult()
                    endSteps()
                } else {
                    stopTask()
                }
            }
        }
    }

    /**
     * 记录当前步骤的无检查结果
     */
    private fun onNoCheckResult() {
        // Records the current step with flags false/true, the same pair used for signed steps.
        val item = stepItems[currentStep]
        val result = PreviewResult(item.stepID, item.stepName, stepStartTime, speechFinishTime, false, true)
        onRecognitionResult(result)
    }

    /**
     * 录制计时
     */
    private fun startTiming() {
        // Starts the indicator animations and both chronometers. Both chronometers take one shared
        // elapsedRealtime base, so the two clocks never drift apart.
        iv_recording_indicator_tpsl.visibility = View.VISIBLE
        val recordingAnim = iv_recording_indicator_tpsl.background as AnimationDrawable
        recordingAnim.start()
        tv_recording_indicator_tpsl.text = "录制中"
        tv_recording_indicator_tpsl.setTextColor(Color.parseColor("#FF4100"))

        val volumeAnim = iv_volume_indicator_tpsl.background as AnimationDrawable
        volumeAnim.start()
        val recordBelowAnim = tv_record_below_indicator_tpsl.background as AnimationDrawable
        recordBelowAnim.start()
        val time = SystemClock.elapsedRealtime()
        tv_record_time_tpsl?.apply {
            base = time
            start()
        }
        tv_record_time_below_tpsl?.apply {
            base = time
            start()
        }
    }

    /** 开始录制 */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    internal fun start() {
        // Internal entry point that hides the pre-record options and shows the step counter before
        // recording begins.
        ll_pre_record_tpsl.visibility = View.GONE
        iv_reverse_camera_tpsl.visibility = View.GONE
        ll_reverse_camera_hint_tpsl.visibility = View.GONE
        tv_step_num_tpsl.visibility = View.VISIBLE

        startRecording()
    }

    private fun startFirstStep() {
        // In broadcast mode with on-screen persons, the face check runs while currentStep is still
        // -1. When it finishes, onTaskFinished calls endSteps, which skips the end-time entry for
        // -1 and moves to step 0.
        if (!isSelfRead() && faceRecogInfo.personsOnScreen.size > 0) {
            currentCheckType = 1
            startFaceRecognition()
        } else {
            if (isSelfRead()) {
                currentStep = 0
                startSteps()
            } else {
                // In broadcast mode without a face check, the first step starts 1 s after
                // recording begins.
                handler.postDelayed({
                    currentStep = 0
                    startSteps()
                }, 1000)
            }
        }
    }

    /**
     * 初始化预览框
     */
    private fun initTextureView() {
        // Fits the preview to the screen height at the video aspect ratio. For example, a height
        // of 1080 with 720x480 video gives a width of 1620, and on a 2340-wide screen that leaves
        // a 360 margin on each side.
        val height = resources.displayMetrics.heightPixels
        val widthByRatio = height * (videoModel.width.toDouble() / videoModel.height)
        val textureLayoutParams = rl_textureview_tpsl.layoutParams as RelativeLayout.LayoutParams
        textureLayoutParams.height = height
        textureLayoutParams.width = widthByRatio.toInt()
        rl_textureview_tpsl.layoutParams = textureLayoutParams

        val width = resources.displayMetrics.widthPixels
        // The width read here is the value just set above, so the margin centers the preview
        // horizontally.
        val marginStart = (width - rl_textureview_tpsl.layoutParams.width) / 2

        val closeBtnLayoutParams = iv_close_tpsl.layoutParams as LinearLayout.LayoutParams
        // The close button lines up with the preview's left edge. The two buttons below sit 20dp
        // inside its right edge.
        closeBtnLayoutParams.leftMargin = marginStart
        iv_close_tpsl.layoutParams = closeBtnLayoutParams

        val reverseBtnLayoutParams = iv_reverse_camera_tpsl.layoutParams as RelativeLayout.LayoutParams
        reverseBtnLayoutParams.rightMargin = marginStart + DisplayUtils.dip2px(this@RecordActivity, 20F)
        iv_reverse_camera_tpsl.layoutParams = reverseBtnLayoutParams

        val nextStepBtnLayoutParams = tv_next_step_tpsl.layoutParams as RelativeLayout.LayoutParams
        nextStepBtnLayoutParams.rightMargin = marginStart + DisplayUtils.dip2px(this@RecordActivity, 20F)
        tv_next_step_tpsl.layoutParams = nextStepBtnLayoutParams
    }

    /**
     * 关闭流程
     */
    private fun showWarningDialog() {
        // The dialog is built once and reused. Confirming discards the recording through exit, and
        // cancelling only dismisses it.
        if (warningDialog == null) {
            warningDialog = WarningDialog.Builder()
                    .setContext(this)
                    .setWarningText("退出将不保存已录内容")
                    .setQuestionText("是否退出录制?")
                    .setIsConfirmSelected(false)
                    .setOnConfirmListener {
                        warningDialog!!.dismiss()
                        exit()
                    }
                    .setOnCancelListener {
                        warningDialog!!.dismiss()
                    }.build()
        }
        warningDialog?.show()
        warningDialog?.setCanceledOnTouchOutside(true)
        warningDialog?.setOnDismissListener {
            warningDialog?.dismiss()
        }
    }

    private fun exit() {
        // Deletes every file in dirPath whose name contains ".mp4" and reports each failed delete.
        // Any exception, including one from a null file listing, is caught and printed.
        val videoDir = File(dirPath)
        try {
            if (videoDir.exists() && videoDir.isDirectory) {
                videoDir.listFiles().filter { it.name.contains(".mp4") }
                        .forEach {
                            if (!FileUtils.delete(it.absolutePath)) {
                                showMessage("删除视频失败")
                            }
                        }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // finished is set before stopping the task, so callbacks fired during teardown do not
        // start another step.
        finished = true
        stopTask()
        electronicSignView?.cancelAll()

        // Coming from the upload page, the app returns to MainTabActivity with CLEAR_TOP.
        // Otherwise this activity just finishes.
        if (pageFrom == "upload") {
            val intent = Intent(this@RecordActivity, MainTabActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        } else {
            finish()
        }
    }

    /**
     * 显示录制前页面: 摄像头切换提示、签名方式及播报方式选择
     */
    internal fun initFirstPage() {
        // Internal so it can be called once the AI engine is ready. It shows the camera-switch
        // hint, the sign-method choice and the speech-speed choice.
        ll_pre_record_tpsl.visibility = View.VISIBLE
        iv_reverse_camera_tpsl.visibility = View.VISIBLE
        ll_reverse_camera_hint_tpsl.findViewById<TextView>(R.id.tv_hint_text_tpsl).text = Html.fromHtml("录制中<font color='#FF4100'>不可切换</font><font color='#333333'>前后摄像头</font>")
        ll_reverse_camera_hint_tpsl.visibility = View.VISIBLE

        // The sign choice appears only when server config enables signing. Electronic is selected
        // by default, which matches electronicSign starting true.
        ll_electronic_sign_select_tpsl.showVisibility(electronicSignOn)
        signSelect(true)
        ll_paper_sign_tpsl.setOnClickListener {
            // Taps on the option that is already selected are ignored, so the choice only changes
            // when the other option is picked.
            if (!iv_paper_sign_tpsl.isSelected) {
                signSelect(false)
                electronicSign = false
            }
        }
        ll_electronic_sign_tpsl.setOnClickListener {
            if (!iv_electronic_sign_tpsl.isSelected) {
                signSelect(true)
                electronicSign = true
            }
        }

        // Medium speed is preselected. Each option's listener receives the full option list and
        // this activity.
        if (isBroadcast) {
            val speedOptions = arrayListOf<ViewGroup>(ll_high_speed_tpsl, ll_medium_speed_tpsl, ll_speech_self_tpsl)
            ll_medium_speed_tpsl.isSelected = true
            for (option in speedOptions) {
                option.setOnClickListener(SpeechSpeedClickListener(option, this, speedOptions))
            }
        } else {
            // INVISIBLE rather than GONE, so the layout keeps its space.
            ll_speech_select_tpsl.visibility = View.INVISIBLE
        }
    }

    /**
     * Keeps the paper and electronic options mutually exclusive in their selected state.
     */
    private fun signSelect(isSelect: Boolean) {
        iv_paper_sign_tpsl.isSelected = !isSelect
        tv_paper_sign_tpsl.isSelected = !isSelect

        iv_electronic_sign_tpsl.isSelected = isSelect
        tv_electronic_sign_tpsl.isSelected = isSelect
    }

    /** 初始化摄像头 */
    private fun initCamera() {
        // Starts the camera preview on sv_tpsl with the video settings, output folder, a log file,
        // the policy numbers, the screen density and the width-to-height ratio.
        recordManager.autoPreview(sv_tpsl, videoModel, dirPath, FileUtils.createLogFile("${getExternalFilesDir("")}/logFiles"),
                policyNumList, resources.displayMetrics.densityDpi, resources.displayMetrics.widthPixels.toFloat() / resources.displayMetrics.heightPixels)
    }


    /**
     * 初始化TTS
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun initTTs() {
        // TTS setup runs off the main thread, and recording starts on the UI thread once setup
        // succeeds.
        launchCommonPool { runInitTts() }
    }

    /** 开始录制 */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun startRecording() {
        // With electronic signing, recording needs screen-capture permission first, and the rest
        // continues in onActivityResult. Without it, camera recording starts at once. Both paths
        // then call prepareRecording and then startFirstStep.
        if (isElectronicSignAvailable()) {
            projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE)
        } else {
            recordManager.startRecording()
            prepareRecording()
            startFirstStep()
        }
    }

    private fun prepareRecording() {
        // After recording starts, a thumbnail is saved 100 ms later, and 5 s later the video file
        // is checked. The exception dialog appears if FileUtils rejects the file.
        startTiming()
        handler.postDelayed({ saveThumbnail() }, 100)
        handler.postDelayed({
            val videoPath = "$dirPath/video.mp4"
            if (!FileUtils.checkFileLegal(videoPath, 0)) {
                showExceptionDialog()
            }
        }, 5000)
    }

    private fun saveThumbnail() {
        // Creates the output folder if needed, then decodes and saves the current frame off the
        // main thread.
        val file = File(dirPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        launchCommonPool {
            val bitmap = BitmapUtils.decode2Bitmap(recordManager.imageData, recordManager.imageWidth, recordManager.imageHeight)
            BitmapUtils.save2File(dirPath, "thumbnail", bitmap)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refused or cancelled capture request goes to exit, which deletes any video and closes
        // the screen.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                recordManager.startRecording(projectionManager.getMediaProjection(resultCode, data))
                prepareRecording()
                startFirstStep()
            } else {
                exit()
            }
        }
    }
    /**
     * 结束录制
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun stopRecording() {
        // The trial flow deletes the recording and temporary pictures. The trial notification is
        // sent in finally, so it goes out even if a delete throws.
        recordManager.stopRecording()
        if (from == "trial") {
            try {
                FileUtils.delete(dirPath)
                FileUtils.delete("${getExternalFilesDir("")}/tmpPicture")

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                presenter.trialFinishNotify(TrialNotifyRequest(organCode, TPSL.agentInfo.agentCode,
                        TPSL.agentInfo.name, StringUtils.policyNum2Str(policyNumList), recordStartTime))
            }
        } else {
            // The final recorded seconds become the video length. notifyRequest is kept because
            // recordFinishNotifySucc reads its recordDateTime.
            videoLength = recordedTime
            notifyRequest = RecordNotifyRequest(TPSL.source, StringUtils.policyNum2Str(policyNumList), "24002", recordStartTime, "1.1.14", TPSL.deviceId)
            presenter.recordFinishNotify(notifyRequest)
        }
    }

    /**
     * 初始化预准备提示页面
     */
    private fun initTipPage() {
        preRecordHintView = PreRecordHintView(this) { showNextStep(true) }
        rl_root_tpsl.addView(preRecordHintView, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        bringTop2Front()
    }

    /**
     * 显示提词界面
     */
    private fun showSpeechLayout() {
        rl_speech_tpsl.visibility = View.VISIBLE
        // setSpeechLayout subtracts the offset from the right margin. In broadcast mode, an offset
        // of 205dp from a zero margin gives -205dp, the fully hidden position. Self-read keeps the
        // margin unchanged.
        setSpeechLayout(if (!isSelfRead()) DisplayUtils.dip2px(this@RecordActivity, 205F) else 0)

        sv_tpsl.setOnScrollListener(object : ScrollTextureView.OnScrollListener {
            override fun onMove(offset: Float) {
                setSpeechLayout(offset.toInt())
            }

            // On release, the panel snaps fully open for a negative offset and fully closed for a
            // positive one, and isHide follows. A zero offset changes nothing.
            override fun onRelease(offset: Float) {
                if (offset != 0f) {
                    smoothScroll(offset < 0)
                    isHide = offset > 0
                }
            }

        })
        iv_arrow_speech_tpsl.setOnClickListener { autoScroll() }
    }

    /**
     * With onlyHide set, the panel is hidden if open, and userOpen records that it was open.
     * Without it, the panel toggles and isHide flips.
     */
    private fun autoScroll(onlyHide: Boolean = false) {
        if (onlyHide) {
            if (!isHide) {
                smoothScroll(false)
                isHide = true

                userOpen = true
            } else {
                userOpen = false
            }
        } else {
            if (isHide) {
                smoothScroll(true)
            } else {
                smoothScroll(false)
            }

            isHide = !isHide
        }
    }

    /**
     * 设置提词布局
     */
    private fun setSpeechLayout(offset: Int) {
        // Moves the panel by the drag offset, clamped to the range from -205dp to 0. For example,
        // a margin of -150dp dragged by +100dp gives -250dp, which is clamped to -205dp.
        val speechLayoutParams = rl_speech_tpsl.layoutParams as RelativeLayout.LayoutParams
        var margin = speechLayoutParams.rightMargin
        margin -= offset
        when {
            margin > 0 -> margin = 0
            margin < DisplayUtils.dip2px(this@RecordActivity, -205F) -> margin = DisplayUtils.dip2px(this@RecordActivity, -205F)
        }
        speechLayoutParams.rightMargin = margin
        rl_speech_tpsl.layoutParams = speechLayoutParams
    }

    /**
     * 提词界面滑出或收起
     */
    private fun smoothScroll(isShow: Boolean) {
        // Animates the right margin over 200 ms from its current value to 0 (shown) or -205dp
        // (hidden), reusing the same layout params object on each frame. The arrow icon is
        // switched to match.
        val speechLayoutParams = rl_speech_tpsl.layoutParams as RelativeLayout.LayoutParams
        val margin = speechLayoutParams.rightMargin

        val anim: ValueAnimator = if (!isShow) {
            ValueAnimator.ofInt(margin, DisplayUtils.dip2px(this@RecordActivity, -205F))
        } else {
            ValueAnimator.ofInt(margin, 0)
        }
        anim.repeatCount = 0
        anim.duration = 200
        anim.addUpdateListener { valueAnimator ->
            speechLayoutParams.rightMargin = valueAnimator.animatedValue as Int
            rl_speech_tpsl.layoutParams = speechLayoutParams
        }
        anim.start()

        iv_arrow_speech_tpsl.setImageResource(if (!isShow) R.drawable.icon_arrow_out_tpsl else R.drawable.icon_arrow_in_tpsl)
    }


    /**
     * 显示录制回顾
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun showPreviewResult() {
        // Shows the review page over a hidden prompt panel. An empty result list shows the empty
        // state.
        rl_speech_tpsl.visibility = View.GONE
        val previewResultView = PreviewResultView(this@RecordActivity)
        ll_preview_result_tpsl.visibility = View.VISIBLE
        ll_preview_result_tpsl.bringToFront()
        ll_preview_result_tpsl.removeAllViews()
        ll_preview_result_tpsl.addView(previewResultView, ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT))
        if (results.isEmpty()) {
            previewResultView.setEmptyResult()
        } else {
            previewResultView.setResult(results)
        }
        previewResultView.setOnConfirmListener {
            // Confirming with no steps chosen goes to the stop dialog. Otherwise stepItems becomes
            // the chosen steps in their original order and restarts at index 0, so step 0 reopens
            // the prompt panel in startSteps.
            if (it.size == 0) {
                showStopRecordDialog()
            } else {
                stepItems = ArrayList(originSteps.filter { step -> it.any { item -> step.stepID == item.stepID } })
                currentStep = 0
                rl_speech_tpsl.visibility = View.VISIBLE
                startSteps()
            }
            ll_preview_result_tpsl.visibility = View.GONE
        }
    }

    /**
     * 显示结束录制弹框
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun showStopRecordDialog() {
        if (stopRecordDialog == null) {
            stopRecordDialog = WarningDialog.Builder()
                    .setContext(this)
                    .setWarningText("我已确认录制过程符合标准")
                    .setQuestionText("是否结束录制?")
                    .setIsConfirmSelected(false)
                    .setOnConfirmListener {
                        stopRecordDialog!!.dismiss()
                        stopRecording()
                    }
                    .setOnCancelListener {
                        stopRecordDialog!!.dismiss()
                        if (isSelfRead() && !isElectronicSignAvailable()) {
                            // 自行录制 无跳过步骤提示
                            showNextStep(true)
                        } else {
                            rl_speech_tpsl.visibility = View.GONE
                            ll_preview_result_tpsl.visibility = View.VISIBLE
                        }
                    }.build()
        }
        stopRecordDialog?.show()
        // Outside touches do not close this dialog, so the user has to pick confirm or cancel.
        stopRecordDialog?.setCanceledOnTouchOutside(false)
        stopRecordDialog?.setOnDismissListener {
            stopRecordDialog?.dismiss()
        }
    }

    /**
     * 显示我已完成按钮
     */
    private fun showNextStep(isShow: Boolean) {
        tv_next_step_tpsl.bringToFrontWithVisibility(isShow)
    }

    // 显示电子签名下一步
    internal fun showElectronicNextStep(isShow: Boolean, listener: View.OnClickListener? = null) {
        // The click listener is replaced only when one is passed in. Hiding calls leave the
        // previous listener attached.
        tv_electronic_next_step_tpsl.bringToFrontWithVisibility(isShow)
        ll_electronic_next_step_hint_tpsl.bringToFrontWithVisibility(isShow)
        if (listener != null) {
            tv_electronic_next_step_tpsl.setOnClickListener(listener)
        }
    }

    /**
     * Shows or hides the top bar and step counter together and brings them above any overlay just
     * added.
     */
    private fun bringTop2Front(isShow: Boolean = true) {
        ll_top_tpsl.bringToFrontWithVisibility(isShow)
        tv_step_num_tpsl.bringToFrontWithVisibility(isShow)
    }

    /**
     * 是否自行录制
     */
    private fun isSelfRead(): Boolean {
        // True when the server disables broadcast or the user chose to read the text themselves.
        return !isBroadcast || isSelfSpeech
    }

    // 是否进行电子签名
    private fun isElectronicSignAvailable(): Boolean {
        // True only when both server config and the user's choice allow electronic signing.
        return electronicSignOn && electronicSign
    }

    /**
     * 开始步骤
     */
    @SuppressLint("SetTextI18n")
    private fun startSteps() {
        // Does nothing once finished. Index 0 reopens the prompt panel, which also happens after a
        // review restart.
        if (!finished) {
            if (currentStep == 0) {
                showSpeechLayout()
            }
            Log.d("record_activity", "currentStep = ${currentStep}")

            // Broadcast mode lets the user drag and toggle the prompt panel. Self-read locks it.
            sv_tpsl.setAllowScroll(!isSelfRead())
            iv_arrow_speech_tpsl.isClickable = !isSelfRead()

            if (userOpen) {
                autoScroll()
                userOpen = false
            }
            // Running past the last step opens the review page instead of reading an item.
            if (currentStep >= stepItems.size) {
                showPreviewResult()
                return
            }
            val item = stepItems[currentStep]
            tv_step_num_tpsl.text = "${currentStep + 1}/${stepItems.size}"
            tv_speech_title_tpsl.text = "${item.stepName} (${currentStep + 1}/${stepItems.size})"
            // The prompt shows talk content followed by the question, with a step label such as
            // "Name (2/5)".
            val speechContent = item.talkContent + item.question + "\n\n\n\n"
            tv_speech_content_tpsl.text = speechContent
            stepStartTime = recordedTime

            // Self-read always uses type 0. Otherwise only the first postCheck decides the type, a
            // disabled check falls back to 0, and type 5 is kept whatever the switches say.
            when {
                isSelfRead() -> {
                    currentCheckType = 0
                }
                item.postCheck.isNotEmpty() -> {
                    currentCheckType = when (item.postCheck[0].checkType) {
                        2 -> if (speechRecogOn) 2 else 0
                        1 -> if (faceRecogOn) 1 else 0
                        4 -> if (idRecogOn) 4 else 0
                        3 -> if (titleRecogOn) 3 else 0
                        5 -> 5
                        else -> 0
                    }
                }
                else -> currentCheckType = 0
            }

            Log.d("record_activity", "currentCheckType = ${currentCheckType}")

            // Only broadcast steps marked "Y" are spoken. Amplification is turned off while
            // speaking and restored by handler message 256, and all other steps start their check
            // at once.
            if (!isSelfRead() && item.isRead == "Y") {
                recordManager.setAudioAmplify(false)
                var speakString = item.talkContent + item.question
                multiPronMap.forEach {
                    if (speakString.contains(it.key)) {
                        speakString = speakString.replace(it.key, it.value)
                    }
                }

                // Prompts over 200 characters are split at "。" and "；" with empty pieces dropped,
                // and the first piece is spoken. The handler speaks the rest in order.
                if (speakString.length > 200) {
                    // 超长文本按句拆分后分段合成
                    speakArrays = ArrayList(speakString.split("。", "；").filter { it.isNotEmpty() })
                    if (!speakArrays.isEmpty()) {
                        currentSpeakIdx = 0
                        speechSynthesizer?.speak(speakArrays[currentSpeakIdx])
                    }
                } else {
                    //单次播放
                    speakArrays.clear()
                    speechSynthesizer?.speak(speakString)
                }
            } else {
                startTask()
            }
        }
    }

    /**
     * 结束步骤进入下一步
     */
    private fun endSteps() {
        // Does nothing once finished. It records the end time only for real steps (index >= 0),
        // increments the index and starts the next step. For example, ending step 2 at 95 s stores
        // 95 and moves to step 3.
        if (!finished) {
            currentTask = null
            if (currentStep >= 0) {
                stepEndTimes[stepItems[currentStep].stepID] = recordedTime
            }
            currentStep++
            startSteps()
        }
    }

    /**
     * 开始相应检查
     */
    private fun startTask() {
        // 开启电子签名且当前步骤有待签署文件时进行电子签名
        if (isElectronicSignAvailable()) {
            // A step with documents to sign runs electronic signing instead of its check type,
            // when signing is available.
            if (stepItems[currentStep].docShow != null) {
                startElectronicSign()
                return
            }
        }
        when (currentCheckType) {
            0 -> showNextStep(true)
            1 -> startFaceRecognition()
            2 -> startSpeechRecognition()
            3 -> startTitleRecognition()
            4 -> startIDRecognition()
            5 -> startAutoJumpTask()
        }
    }

    /**
     * 停止相应检查
     */
    private fun stopTask() {
        // Stops the running task and drops its reference, so a later call does nothing.
        currentTask?.stop()
        currentTask = null
    }

    private fun startElectronicSign() {
        // The policy date is the part of scanDateTime before the first space. Policy numbers are
        // joined with "|" for the sign view.
        val date = scanDateTime.split(" ")
        val policyDate = if (date.isNotEmpty()) date[0] else scanDateTime
        val electronicSignInfo = ElectronicSignInfo("${currentStep + 1}/${stepItems.size}", StringUtils.policyNum2Str(policyNumList, "|"), policyDate, appntName, appntGender)
        electronicSignView = ElectronicSignView(this, stepItems[currentStep], electronicSignInfo).apply {
            setOnElectronicSignListener(this@RecordActivity)
        }
        // The sign view fills the screen, and the preview container is raised above it so the
        // preview floats on top.
        rl_root_tpsl.addView(electronicSignView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        rl_textureview_root_tpsl.bringToFront()

        // 上一个步骤是电子签名且 isSigning 为 false 时 不进行textureView动画和计时暂停的操作
        val isLastStepElectronic = currentStep - 1 >= 0
                && isSelfRead()
                && isElectronicSignAvailable()
                && stepItems[currentStep - 1].docShow != null
        // If the previous step was also a signing step, the preview stays small and timing stays
        // paused from before, unless onNext reported that signing was still in progress. The front
        // camera preview is flipped while it is small.
        if (!isLastStepElectronic || isSigning) {
            if (isFrontCamera()) {
                rl_textureview_tpsl.isReverse = true
            }
            showTextureViewAnim()
            // 电子签名步骤暂停计时
            recordManager.switchThread(true)
        }
    }

    /**
     * 动画展示预览画面
     * @param isShow true -> 大 -> 小 ; false -> 小 -> 大
     */
    private fun showTextureViewAnim(isShow: Boolean = true) {
        // true shrinks the preview from full screen to 213x123dp, shows the record info and locks
        // panel scrolling. false reverses all three.
        if (isShow) {
            ll_record_info_tpsl.visibility = View.VISIBLE
            rl_textureview_root_tpsl.setScaleAnim(rl_root_tpsl.width, DisplayUtils.dip2px(this, 213F),
                    rl_root_tpsl.height, DisplayUtils.dip2px(this, 123F))
            //禁止滑动
            sv_tpsl.setAllowScroll(false)
        } else {
            ll_record_info_tpsl.visibility = View.GONE
            rl_textureview_root_tpsl.setScaleAnim(DisplayUtils.dip2px(this, 213F), rl_root_tpsl.width,
                    DisplayUtils.dip2px(this, 123F), rl_root_tpsl.height)
            //可滑动
            sv_tpsl.setAllowScroll(true)
        }
    }

    // 关闭 显示退出确认弹框
    override fun onClose() {
        // Closing the sign view asks for the same exit confirmation as the back key.
        showWarningDialog()
    }

    // 二维码扫描
    override fun onQRCodeScanned(bitmap: Bitmap) {
        // Restores the full-size preview while the QR code is up. It then starts a 30 s timeout,
        // and the manual next-step button is given the same runnable.
        showTextureViewAnim(false)

        bringTop2Front()
        handler.postDelayed(electronicNextStepRunnable, 30000)
        showElectronicNextStep(true, ElectronicNextStepClickListener(electronicNextStepRunnable))

        iv_qrcode_tpsl.setImageBitmap(bitmap)

        tv_qrcode_rescan_tpsl.bringToFrontWithVisibility(true)
        // The rescan button toggles the QR code panel between shown and hidden.
        tv_qrcode_rescan_tpsl.setOnClickListener {
            ll_qr_code_tpsl.bringToFrontWithVisibility(ll_qr_code_tpsl.visibility == View.GONE)
        }
    }

    // 签名完成
    override fun onSigned() {
        // Signing is done, so the timeout is cancelled, the QR controls are hidden and the preview
        // shrinks back.
        bringTop2Front(false)
        showElectronicNextStep(false)
        handler.removeCallbacks(electronicNextStepRunnable)
        tv_qrcode_rescan_tpsl.bringToFrontWithVisibility(false)
        ll_qr_code_tpsl.bringToFrontWithVisibility(false)
        showTextureViewAnim()
    }

    // 下一步
    override fun onNext(success: Boolean, needDocSign: Boolean, failReason: String?, signedDocs: ArrayList<SignedDocs>?, isSigning: Boolean) {
        // isSigning is stored first because the next startElectronicSign reads it.
        this.isSigning = isSigning

        tv_qrcode_rescan_tpsl.bringToFrontWithVisibility(false)
        ll_qr_code_tpsl.bringToFrontWithVisibility(false)
        showElectronicNextStep(false)
        rl_root_tpsl.removeView(electronicSignView)
        electronicSignView = null

        handler.removeCallbacks(electronicNextStepRunnable)

        // When the next step is also a signing step, the preview stays small and timing stays
        // paused, so startElectronicSign does not animate again.
        val isNextStepElectronic = currentStep + 1 < stepItems.size
                && isSelfRead()
                && isElectronicSignAvailable()
                && stepItems[currentStep + 1].docShow != null

        if (!isNextStepElectronic) {
            if (isFrontCamera()) {
                rl_textureview_tpsl.isReverse = false
            }

            showTextureViewAnim(false)
            rl_speech_tpsl.bringToFront()
            bringTop2Front()

            // 恢复录制计时
            recordManager.switchThread(false)
        }

        val item = stepItems[currentStep]
        // The result carries the doc-sign outcome and signed documents and is stored before
        // endSteps advances the index.
        val signResult = PreviewResult(item.stepID, item.stepName, stepStartTime, speechFinishTime, false, true, docSignResult = success, docSignNeed = needDocSign, docSignFailReason = failReason, docSignedList = signedDocs)
        onRecognitionResult(signResult)

        endSteps()
    }

    /**
     * 默认通过任务
     * 1秒后进入下一步
     */
    private fun startAutoJumpTask() {
        // Records a result with both flags true at once, then advances after 1 s.
        val item = stepItems[currentStep]
        val jumpResult = PreviewResult(item.stepID, item.stepName, stepStartTime, speechFinishTime, true, true)
        onRecognitionResult(jumpResult)

        handler.postDelayed({ endSteps() }, 1000)
    }

    /**
     * 开始语音识别
     */
    private fun startSpeechRecognition() {
        // Clears the last transcript, starts the task, and arms the 5 s manual-advance fallback.
        tv_speech_recog_result_tpsl.text = ""
        val task = SpeechRecognitionTask(this@RecordActivity, stepItems[currentStep], stepStartTime, speechFinishTime)
        currentTask = task
        task.callBack(this@RecordActivity)
        task.start()

        handler.postDelayed(showNextStepRunnable, 5000)

        // The listener is added to the WSManager singleton only once per activity. It reads
        // stepItems[currentStep] when it runs, so it always uses the step that is current at that
        // moment.
        if (listener == null) {
            Log.d("websocket", "add listener")
            listener = object : SimpleListener() {
                override fun onConnected() {
                    val item = stepItems[currentStep]
                    if (item.postCheck.isNotEmpty()) {
                        val recog = item.postCheck[0].vaR!!
                        val answerer = Answerer(recog.answerer.role, recog.answerer.name, MappingUtils.mapSex(recog.answerer.sex), recog.answerer.birthday, recog.answerer.idType, recog.answerer.idNo)
                        // The init message carries the answerer, the expected answer, the "pcm"
                        // format and a 16000 sample rate from the step's first postCheck.
                        val content = SpeechRecogInitContent(answerer, recog.expectedAnswer, "pcm", 16000)
                        val recogInit = SpeechRecogInit(1, content)
                        WSManager.instance.send(Gson().toJson(recogInit))
                    }
                }

                override fun <T> onMessage(message: String?, data: T) {
                    Log.d("websocket", "recognition message = $message")
                    try {
                        message?.let {
                            val result = Gson().fromJson<Response<SpeechRecogResponse>>(message, object : TypeToken<Response<SpeechRecogResponse>>() {}.type)
                            // A successful type 1 reply starts audio recognition in recordManager.
                            // A successful type 2 reply carries transcript results.
                            if (result.isSuccess && result.data!!.type == 1) {
                                recordManager.startSpeechRecognition(false)
                                return@let
                            }
                            if (result.isSuccess && result.data!!.type == 2) {
                                val recog = result.data!!.result!!
                                // Long transcripts keep only their tail. For example, a
                                // 40-character text becomes substring(9), its last 31 characters.
                                tv_speech_recog_result_tpsl.text = if (recog.voiceText.length > 32) {
                                    recog.voiceText.substring(recog.voiceText.length - 32 + 1)
                                } else {
                                    recog.voiceText
                                }
                                // On a success flag, the manual fallback is cancelled and the
                                // current task is told that recognition succeeded. Any parse or
                                // cast error is only logged.
                                if (result.data!!.success) {
                                    handler.removeCallbacks(showNextStepRunnable)
                                    (currentTask as SpeechRecognitionTask).recognizeSucc()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.d("websocket", "websocket exception")
                    }
                }

                override fun onSendDataError(errorResponse: ErrorResponse?) {
                }
            }
            WSManager.instance.addListener(listener!!)
        }
    }

    /**
     * 开始人脸识别
     */
    private fun startFaceRecognition() {
        // The face task gets the shared AI engine, the face config, the picture folder and the
        // camera facing.
        val task = FaceRecognitionTask(this@RecordActivity, this@RecordActivity, recordingAI, faceRecogInfo, storagePath, isFrontCamera())
        currentTask = task
        task.callBack(this@RecordActivity)
        task.start()
    }

    /**
     * 开始身份证识别
     */
    private fun startIDRecognition() {
        // The ID box is half the frame height at a 1.6 width ratio, centered. For example,
        // 1280x720 gives Rect(352, 180, 928, 540).
        val imageWidth = recordManager.imageWidth
        val imageHeight = recordManager.imageHeight
        // 身份证框高 = 1/2 * 图片高   长宽比 8 : 5
        val idRectHeight = imageHeight / 2
        val idRectWidth = (idRectHeight * 1.6).toInt()
        val viewX = (imageWidth - idRectWidth) / 2
        val viewY = imageHeight / 4
        val viewRect = Rect(viewX, viewY, viewX + idRectWidth, viewY + idRectHeight)
        val task = IDRecognitionTask(this@RecordActivity, this@RecordActivity, recordingAI,
                stepItems[currentStep], viewRect, stepStartTime, speechFinishTime, storagePath, isFrontCamera())
        currentTask = task
        task.callBack(this@RecordActivity)
        task.start()
    }

    /**
     * 开始标题识别
     */
    private fun startTitleRecognition() {
        // The title box spans the full width and a quarter of the height, centered vertically. For
        // example, 1280x720 gives Rect(0, 270, 1280, 450).
        val imageWidth = recordManager.imageWidth
        val imageHeight = recordManager.imageHeight
        // 框高 = 1/4 * 图片高, 框宽 = 图片宽, 垂直居中
        val rectHeight = imageHeight / 4
        val rectWidth = imageWidth
        val viewX = 0
        val viewY = (imageHeight - rectHeight) / 2
        val viewRect = Rect(viewX, viewY, viewX + rectWidth, viewY + rectHeight)
        val task = TitleRecognitionTask(this@RecordActivity, this@RecordActivity, recordingAI, stepItems[currentStep], viewRect, stepStartTime, speechFinishTime, storagePath, isFrontCamera())
        currentTask = task
        task.callBack(this@RecordActivity)
        task.start()
    }

    /**
     * 检查开始时显示相应的view
     */
    @SuppressLint("SetTextI18n")
    override fun onTaskStart() {
        when (currentCheckType) {
            1 -> {
                faceRecognitionView = FaceRecognitionView(this@RecordActivity)
                // 出镜人提示
                faceRecognitionView.setHintText(StringUtils.generateInCameraHintTextWithEnter(faceRecogInfo.personsOnScreen))
                rl_root_tpsl.addView(faceRecognitionView, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                bringTop2Front()
            }
            2 -> {
                rl_speech_recognition_tpsl.visibility = View.VISIBLE
                rl_speech_recognition_tpsl.bringToFront()
                val recogAnim = iv_recog_anim_tpsl.background as AnimationDrawable
                recogAnim.start()
                tv_speech_text_tpsl.text = stepItems[currentStep].postCheck[0].screenTips
                bringTop2Front()
            }
            3 -> {
                titleMaskView = TitleMaskView(this@RecordActivity, stepItems[currentStep].postCheck[0].screenTips)
                rl_root_tpsl.addView(titleMaskView, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                showNextStep(true)
                bringTop2Front()
            }
            4 -> {
                idMaskView = IDMaskView(this@RecordActivity, stepItems[currentStep].postCheck[0].screenTips)
                rl_root_tpsl.addView(idMaskView, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                bringTop2Front()
            }
        }
    }

    /**
     * 检查结束
     */
    override fun onTaskFinished() {
        // Ignored once finished. Each type removes its overlay and advances, and types 0 and 5
        // have nothing here because they use no task.
        if (!finished) {
            when (currentCheckType) {
                1 -> {
                    val parent = faceRecognitionView.parent
                    (parent as ViewGroup).removeView(faceRecognitionView)
                    endSteps()
                }
                2 -> {
                    showNextStep(false)
                    recordManager.stopSpeechRecognition()
                    rl_speech_recognition_tpsl.visibility = View.GONE
                    endSteps()
                }
                3 -> {
                    showNextStep(false)
                    rl_root_tpsl.removeView(titleMaskView)
                    endSteps()
                }
                4 -> {
                    showNextStep(false)
                    rl_root_tpsl.removeView(idMaskView)
                    endSteps()
                }
            }
        }
    }

    /**
     * 识别成功
     */
    override fun onRecognitionSucc() {
        showNextStep(false)
        if (currentCheckType == 2) {
            recordManager.stopSpeechRecognition()
            rl_speech_recognition_tpsl.visibility = View.GONE
        } else if (currentCheckType == 4) {
            rl_root_tpsl.removeView(idMaskView)
        }
        val view = SpeechRecognitionSuccView(this@RecordActivity)
        rl_root_tpsl.addView(view, ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        handler.postDelayed({
            rl_root_tpsl.removeView(view)
            endSteps()
        }, 2000)
    }

    /**
     * 识别开始倒计时
     */
    override fun onCountDown() {
        when (currentCheckType) {
            4 -> {
                showNextStep(true)
            }
        }
    }

    /**
     * 拿到检查结果
     */
    override fun onRecognitionResult(result: PreviewResult) {
        // Replaces a result equal to an earlier one, otherwise appends it, so redoing a step keeps
        // one entry.
        val index = results.indexOf(result)
        if (index >= 0) {
            results[index] = result
        } else {
            results.add(result)
        }
    }

    /**
     * Face outcome as "S" or "L" plus its description. Both stay null until
     * onFaceRecognitionResult runs and are uploaded with the AI check data.
     */
    private var faceRecognitionSucc: String? = null
    private var faceRecognitionDesc: String? = null
    /**
     * 拿到人脸识别结果
     */
    override fun onFaceRecognitionResult(success: Boolean, desc: String) {
        faceRecognitionSucc = if (success) "S" else "L"
        faceRecognitionDesc = desc
    }

    private fun isFrontCamera(): Boolean {
        // True when the active camera ID equals the front-facing constant. It controls mirroring
        // and is passed to the tasks.
        return recordManager.cameraID == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    /**
     * 初始化语音步骤等参数后
     */
    override fun initSucc(recordSteps: RecordSteps, params: RecordConfigParams, serverTime: String) {
        // Stores the steps and config. originSteps is a separate copy, so replacing stepItems from
        // the review page leaves it intact.
        hideLoading()


        isBroadcast = recordSteps.isBroadcast == "Y"
        stepItems = recordSteps.steps
        originSteps = ArrayList<StepItem>().apply { addAll(recordSteps.steps) }
        recordStartTime = serverTime
        this.configParams = params
        faceRecogInfo = recordSteps.aiCheck
        inCameraHintText = StringUtils.generateInCameraHintText(faceRecogInfo.personsOnScreen)
        onScreenPersons.add(faceRecogInfo.personsOnScreen.size)

        // The tip page is removed once the data has arrived.
        rl_root_tpsl.removeView(preRecordHintView)

        // The switches must be set before initAI shows the options page, because initFirstPage
        // reads electronicSignOn.
        setAIOn()

        // Loads the AI engine off the main thread and shows the options page once it is ready.
        launchCommonPool { initAI() }
    }

    /**
     * 根据配置判断各AI检查及电子签名是否开启
     */
    private fun setAIOn() {
        // The org list inverts each global switch. When a check is on, listed orgs have it off,
        // and when it is off, listed orgs have it on.
        speechRecogOn = if (configParams.ai.vaR.on) {
            !configParams.ai.vaR.exceptOrgCodes.contains(organCode)
        } else {
            configParams.ai.vaR.exceptOrgCodes.contains(organCode)
        }
        faceRecogOn = if (configParams.ai.faceV.on) {
            !configParams.ai.faceV.exceptOrgCodes.contains(organCode)
        } else {
            configParams.ai.faceV.exceptOrgCodes.contains(organCode)
        }
        idRecogOn = if (configParams.ai.idR.on) {
            !configParams.ai.idR.exceptOrgCodes.contains(organCode)
        } else {
            configParams.ai.idR.exceptOrgCodes.contains(organCode)
        }
        titleRecogOn = if (configParams.ai.ptR.on) {
            !configParams.ai.ptR.exceptOrgCodes.contains(organCode)
        } else {
            configParams.ai.ptR.exceptOrgCodes.contains(organCode)
        }
        electronicSignOn = if (configParams.docShow.on) {
            !configParams.docShow.exceptOrgCodes.contains(organCode)
        } else {
            configParams.docShow.exceptOrgCodes.contains(organCode)
        }
    }

    /**
     * 初始化语音步骤等参数失败后
     */
    override fun initFail(message: String) {
        hideLoading()
        showMessage(message)

        showNextStep(true)
    }

    /**
     * 录制完成通知服务端成功后启动上传
     */
    override fun recordFinishNotifySucc(contNo: String) {
        // contNo is set before createRecordResult, which reads it. The contNo-to-folder mapping is
        // saved for later lookup.
        this.contNo = contNo

        val editor = getSharedPreferences("file_path", Context.MODE_PRIVATE).edit()
        editor.putString(contNo, dirPath).apply()

        savePreviewResult(Gson().toJson(createRecordResult()))
        // 删除pdf文件
        try {
            // The PDF folder is deleted on a background thread. The surrounding try covers only
            // starting that work.
            launchCommonPool {
                FileUtils.delete("${getExternalFilesDir("")}/pdfFiles")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Passes the policy numbers, contNo, recording time, scan time and folder to
        // UploadActivity, then closes this screen.
        val intent = Intent(this, UploadActivity::class.java)
        intent.putExtra("policy_num_list", StringUtils.policyNum2Str(policyNumList))
        intent.putExtra("contNo", contNo)
        intent.putExtra("record_time", notifyRequest.recordDateTime)
        intent.putExtra("scan_date_time", scanDateTime)
        intent.putExtra("dir_path", dirPath)
        intent.putExtra("from", "record")
        startActivity(intent)
        finish()
    }

    /**
     * 录制完成通知服务端失败显示预览界面
     */
    override fun recordFinishNotifyFail(message: String) {
        showMessage(message)
        if (!isSelfRead()) {
            rl_speech_tpsl.visibility = View.GONE
            ll_preview_result_tpsl.visibility = View.VISIBLE
        } else {
            showNextStep(true)
        }
    }

    /**
     * 体验录制完成通知成功
     */
    override fun trialFinishNotifySucc() {
        // CLEAR_TOP returns to an existing TrialActivity on the back stack.
        val intent = Intent(this, TrialActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * 体验录制完成通知失败
     */
    override fun trialFinishNotifyFail(message: String) {
        showMessage(message)
    }

    /**
     * new 一个RecordResult
     */
    private fun createRecordResult(): RecordResult {
        // One video entry whose length is videoLength in seconds.
        val videoList = UploadVideo(contNo, recordStartTime, videoLength, "video", "mp4", "D", "")

        val pictures = ArrayList<UploadPicture>()
        var aiCheck: UploadAICheck? = null
        val isSelfRead = isSelfRead()
        // One picture per ID entry, named by the MD5 of the ID number. Role 2 gives "AIDPic" and
        // any other role gives "IIDPic".
        idList?.forEach {
            pictures.add(UploadPicture(StringUtils.encode2MD5(it.idNo), null, "jpg", null, if (it.role == 2) "AIDPic" else "IIDPic",
                    null, null, null, null, null, null))
        }
        // In broadcast mode, each result becomes a screenshot entry with duration end minus start
        // (for example 75 - 30 = 45). Every result's step must have an end time because of the !!
        // operator. Pass flags and reasons are filled only for AI-checked results.
        if (!isSelfRead) {
            results.forEach {
                pictures.add(UploadPicture(null, it.stepName, null, it.stepID, "ScreenShoot",
                        stepEndTimes[it.stepID]!! - it.timeStamp, if (it.isAICheck) if (it.isPass) "S" else "L" else null,
                        if (it.isAICheck) if (it.isPass) "通过" else it.failReason!! else null, it.timeStamp,
                        stepEndTimes[it.stepID], it.speechFinishTime,
                        it.docSignResult, it.docSignNeed, it.docSignFailReason))
            }
            aiCheck = UploadAICheck(onScreenPersons, faceRecognitionSucc, faceRecognitionDesc)
        } else {
            // 自行宣读时,不提交AICheck信息
            results.forEach {
                pictures.add(UploadPicture(null, it.stepName, null, it.stepID, "ScreenShoot",
                        if (stepEndTimes[it.stepID] != null) stepEndTimes[it.stepID]!! - it.timeStamp else 0,
                        null, null, it.timeStamp,
                        stepEndTimes[it.stepID],
                        null,
                        it.docSignResult, it.docSignNeed, it.docSignFailReason))
            }
        }

        // Signed documents from all results are merged. An empty list is sent as null.
        val docs = ArrayList<SignedDocs>()
        results.forEach {
            if (it.docSignedList != null) {
                it.docSignedList!!.forEach { doc ->
                    docs.add(doc)
                }
            }
        }

        return RecordResult(TPSL.source, contNo, "24002", "", scanDateTime, videoList, pictures,
                "${getExternalFilesDir("")}/$contNo.zip", "1.1.14", "", "Android",
                aiCheck, if (docs.isEmpty()) null else docs, isSelfRead, isElectronicSignAvailable())
    }

    /**
     * 保存回顾界面数据
     */
    private fun savePreviewResult(previewResult: String?) {
        // Stores the review JSON under contNo. A null value is saved as an empty string.
        getSharedPreferences("preview_result", Context.MODE_PRIVATE).edit().putString(contNo, previewResult
                ?: "").apply()
    }

    /**
     * 中断展示弹框
     */
    private fun showBackHomeWarningDialog() {
        // Built once. It cannot be cancelled, and confirming goes to exit. It is shown only if the
        // activity is not finishing and the dialog is not already visible.
        if (backHomeWarningDialog == null) {
            backHomeWarningDialog = BackHomeWarningDialog.Builder()
                    .setContext(this)
                    .setMessage(resources.getString(R.string.video_interrupted_tpsl))
                    .setOnConfirmListener {
                        backHomeWarningDialog!!.dismiss()
                        exit()
                    }.build()
        }
        backHomeWarningDialog?.setCanceledOnTouchOutside(false)
        backHomeWarningDialog?.setCancelable(false)
        if (!isFinishing && backHomeWarningDialog != null && !backHomeWarningDialog!!.isShowing) {
            backHomeWarningDialog?.show()
        }
    }

    /**
     * 异常展示弹框
     */
    private fun showExceptionDialog() {
        // Same pattern as the interrupt dialog. It is shown by the 5 s video check and by handler
        // message 259.
        if (exceptionDialog == null) {
            exceptionDialog = BackHomeWarningDialog.Builder()
                    .setContext(this)
                    .setMessage(resources.getString(R.string.video_exception_tpsl))
                    .setOnConfirmListener {
                        exceptionDialog!!.dismiss()
                        exit()
                    }.build()
        }
        exceptionDialog?.setCanceledOnTouchOutside(false)
        exceptionDialog?.setCancelable(false)
        if (!isFinishing && exceptionDialog != null && !exceptionDialog!!.isShowing) {
            exceptionDialog?.show()
        }
    }

    /**
     * Back never leaves directly. It always asks for exit confirmation.
     */
    override fun onBackPressed() {
        showWarningDialog()
    }

    override fun onStop() {
        super.onStop()
        // Pauses speech while the screen is not visible.
        speechSynthesizer?.pause()
    }

    override fun onRestart() {
        super.onRestart()

        // Every return from the background shows the interrupt dialog, which only allows exit.
        showBackHomeWarningDialog()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onDestroy() {
        super.onDestroy()

        // Releases the recorder, then stops and releases the synthesizer. It drops every pending
        // handler callback, such as the 5 s check and the signing timeout, and destroys the socket
        // manager.
        recordManager.close()

        speechSynthesizer?.stop()
        speechSynthesizer?.release()
        speechSynthesizer = null

        handler.removeCallbacksAndMessages(null)
        WSManager.instance.destroy()
    }
}
