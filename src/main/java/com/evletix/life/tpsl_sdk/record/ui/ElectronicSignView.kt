/*
 * A LinearLayout step view that fetches a set of PDF documents and downloads them one at a time
 * into app-specific external storage. It shows each one in a PDFView and moves through docItems
 * (or signedDocs once signStatus is 2) using docIndex. DownloadManager callbacks are passed to the
 * main thread as mainHandler messages, which update the loading, error and button state. When
 * signing is required, reaching the last page of the last document starts QR polling, and
 * showExtraContent draws the QR bitmap and a prompt below that page; browse-only or already-signed
 * flows show a confirm button instead. Finishing or skipping calls cancelAll, then reports to
 * OnElectronicSignListener.onNext.
 */
package com.evletix.life.tpsl_sdk.record.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.dialog.WarningDialog
import com.evletix.life.tpsl_sdk.extensions.showVisibility
import com.evletix.life.tpsl_sdk.login.TPSL
import com.evletix.life.tpsl_sdk.record.download.DownloadManager
import com.evletix.life.tpsl_sdk.record.download.OnDownloadListener
import com.evletix.life.tpsl_sdk.service.AIServiceManager
import com.evletix.life.tpsl_sdk.service.ElectronicSignService
import com.evletix.life.tpsl_sdk.service.model.DocItem
import com.evletix.life.tpsl_sdk.service.model.DocShow
import com.evletix.life.tpsl_sdk.service.model.ElectronicSignInfo
import com.evletix.life.tpsl_sdk.service.model.PolicyItem
import com.evletix.life.tpsl_sdk.service.model.SignRequest
import com.evletix.life.tpsl_sdk.service.model.SignedDocs
import com.evletix.life.tpsl_sdk.service.model.StepItem
import com.evletix.life.tpsl_sdk.utils.DisplayUtils
import com.evletix.life.tpsl_sdk.utils.RequestUtils
import com.evletix.life.tpsl_sdk.utils.launchUI
import com.evletix.life.tpsl_sdk.utils.withContextCommonPool
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PdfFile
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.github.barteksc.pdfviewer.listener.OnShowExtraListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle

import java.io.File

import kotlinx.coroutines.Job

import okhttp3.RequestBody

class ElectronicSignView : LinearLayout, OnDownloadListener, OnPageChangeListener, OnPageErrorListener,
        OnPageScrollListener, OnLoadCompleteListener, OnShowExtraListener {

    /**
     * Parent job for coroutines launched with launchUI, such as document fetching. Cancelling it
     * in cancelAll stops them all.
     */
    private val job = Job()
    /**
     * Set to null by cancelPolling4QRCode, so null means QR polling was stopped. Every use is a
     * safe call.
     */
    internal var polling4QRCodeJob: Job? = Job()
    internal var polling4SignJob: Job? = Job()
    private lateinit var stepItem: StepItem
    internal lateinit var electronicSignInfo: ElectronicSignInfo
    /**
     * Read by downloadDoc, showDocument and onPageChanged, so it must be assigned before the first
     * download.
     */
    internal lateinit var docItems: ArrayList<DocItem>
    internal var qrcodeId: String? = null
    internal var docSignId: String? = null
    /**
     * Index of the next document to download. It is incremented only after a download finishes, so
     * while document i is shown it holds i + 1. With 3 documents, showing the third gives docIndex
     * 3, which equals size and marks the last document.
     */
    internal var docIndex = 0
    /**
     * showExtraContent draws the QR code only while this is non-null.
     */
    internal var qrcodeImage: Bitmap? = null
    internal var signStatus = 0 //0-表示预约签名，1-表示二维码扫描签名，2-表示已扫描，签名完成
    /**
     * Stops the next-document button from starting a second download while one is running.
     */
    private var isDownloading = false
    internal var needSign = true
    internal var signedDocs: ArrayList<SignedDocs>? = null
    internal lateinit var listener: OnElectronicSignListener
    internal lateinit var service: ElectronicSignService
    internal lateinit var mainHandler: Handler
    /**
     * Picks which retry tv_reload_tpsl runs. handleException stores -1 here when there is no
     * error.
     */
    private var docException = 0 //0-获取文件异常，1-下载文件异常，2-显示文档异常
    private var failReason: String? = null //跳过原因
    private lateinit var dirPath: String
    /**
     * Lets the gesture hint be hidden once per shown document, on the first real scroll.
     */
    private var showGesture = true
    private var skipDialog: WarningDialog? = null
    internal lateinit var docShow: DocShow
    /**
     * Assigned in handleDownloadFinish before showDocument runs, so retry code 2 reopens the last
     * downloaded file.
     */
    private lateinit var currentFilePath: String

    fun setOnElectronicSignListener(listener: OnElectronicSignListener) {
        this.listener = listener
    }

    constructor(context: Context, stepItem: StepItem, info: ElectronicSignInfo) : super(context) {
        init(stepItem, info)
    }

    constructor(
            context: Context,
            attributeSet: AttributeSet,
            stepItem: StepItem,
            info: ElectronicSignInfo
    ) : super(context, attributeSet) {
        init(stepItem, info)
    }

    /**
     * The layout is inflated first because initWidget looks up its views. docShow!! throws if the
     * step has no docShow. The handler is created before obtainDocs because download callbacks are
     * sent through it.
     */
    private fun init(stepItem: StepItem, info: ElectronicSignInfo) {
        LayoutInflater.from(context).inflate(R.layout.layout_electronic_sign_tpsl, this, true)
        this.stepItem = stepItem
        this.electronicSignInfo = info
        this.docShow = stepItem.docShow!!
        this.needSign = docShow.needSign

        service = AIServiceManager.instance.createService(ElectronicSignService::class.java)

        // Bound to the main looper, so UI updates from download callbacks run on the main thread
        // whichever thread calls them.
        mainHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    // These message codes match the ones sent by onDownloadStart, onDownloadFinish
                    // and onDownloadFail.
                    512 -> {
                        handleDownloadStart()
                    }
                    513 -> {
                        // A finish message carries the file path in obj. A missing or non-String
                        // obj is ignored.
                        msg.obj?.let {
                            if (it is String) {
                                handleDownloadFinish(it)
                            }
                        }
                    }
                    514 -> {
                        handleDownloadFail()
                    }
                }
            }
        }

        dirPath = context.getExternalFilesDir("").toString() + "/pdfFiles"
        val dir = File(dirPath)
        // mkdirs also creates missing parent directories; it is skipped when the folder already
        // exists.
        if (!dir.exists()) dir.mkdirs()

        initWidget()
        obtainDocs()
    }

    private fun initWidget() {
        Glide.with(context)
                .load(R.drawable.gif_slide_gesture_tpsl)
                .into(findViewById<ImageView>(R.id.iv_gif_gesture_tpsl))
        // For example, stepName "Sign" with stepIndex 3 shows "Sign (3)".
        findViewById<TextView>(R.id.tv_electronic_sign_title_tpsl).text = "${stepItem.stepName} (${electronicSignInfo.stepIndex})"
        findViewById<TextView>(R.id.tv_electronic_sign_content_tpsl).text = "${stepItem.talkContent}${stepItem.question}"
        findViewById<ImageView>(R.id.iv_electronic_sign_close_tpsl).setOnClickListener {
            listener.onClose()
        }
        findViewById<TextView>(R.id.tv_next_step_tpsl).setOnClickListener {
            showSkipDialog()
        }
        findViewById<TextView>(R.id.tv_next_doc_tpsl).setOnClickListener {
            // Taps are ignored while a download is in progress.
            if (!isDownloading) downloadDoc()
        }
        findViewById<TextView>(R.id.tv_sign_finish_tpsl).setOnClickListener {
            // The button is hidden at once so it cannot be tapped again during the one-second
            // delay before onNext.
            findViewById<TextView>(R.id.tv_sign_finish_tpsl).showVisibility(false)
            onBrowseSuccess()
        }
        findViewById<TextView>(R.id.tv_reload_tpsl).setOnClickListener {
            // Repeats the step that failed: fetch the list, download the current document, or
            // reopen the file already downloaded.
            when (docException) {
                0 -> obtainDocs()
                1 -> downloadDoc()
                2 -> showDocument(currentFilePath)
            }
        }
        // Hides the skip controls and clears failReason at start.
        handleNextStep(false)
    }

    /**
     * Stops coroutines, both polling jobs and all downloads. It also removes every pending handler
     * message and delayed runnable, including queued download messages.
     */
    fun cancelAll() {
        job.cancel()
        polling4QRCodeJob?.cancel()
        polling4SignJob?.cancel()
        DownloadManager.instance.cancelAll()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler, not only QR
     * polls, including the delayed skip-button reveal.
     */
    internal fun cancelPolling4QRCode() {
        polling4QRCodeJob?.cancel()
        polling4QRCodeJob = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    internal fun cancelPolling4Sign() {
        polling4SignJob?.cancel()
        polling4SignJob = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Shows or hides the skip controls and sets a matching reason. A browse-only step always gets
     * browse_fail; otherwise the reason depends on signStatus: 1 gives sign_fail, 2 gives
     * later_sign_fail, and 0 gives pre_sign_fail. Hiding clears the reason to null.
     */
    internal fun handleNextStep(show: Boolean) {
        findViewById<TextView>(R.id.tv_next_step_tpsl).showVisibility(show)
        findViewById<View>(R.id.ll_next_step_hint_tpsl).showVisibility(show)
        failReason = if (!show) null else
            when {
                !needSign -> context.resources.getString(R.string.browse_fail_tpsl)
                signStatus == 1 -> context.resources.getString(R.string.sign_fail_tpsl)
                signStatus == 2 -> context.resources.getString(R.string.later_sign_fail_tpsl)
                else -> context.resources.getString(R.string.pre_sign_fail_tpsl)
            }
    }

    /**
     * A later handleNextStep call overwrites this value.
     */
    fun setFailReason(failReason: String) {
        this.failReason = failReason
    }

    /**
     * The dialog is built once and reused. Confirming reports failure with the current failReason,
     * and isSigning is true when signStatus is 1.
     */
    fun showSkipDialog() {
        if (skipDialog == null) {
            skipDialog = WarningDialog.Builder()
                    .setContext(context)
                    .setWarningText("环节未完成")
                    .setQuestionText("是否退出")
                    .setIsConfirmSelected(false)
                    .setOnCancelListener {
                        skipDialog!!.dismiss()
                    }
                    .setOnConfirmListener {
                        cancelAll()
                        skipDialog!!.dismiss()
                        listener.onNext(false, needSign, failReason, null, signStatus == 1)
                    }
                    .build().apply {
                        setCanceledOnTouchOutside(false)
                    }
        }
        skipDialog?.show()
    }

    private fun obtainDocs() {
        // Shows the loading panel, then fetches under job so that cancelAll can stop the fetch.
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility()
        launchUI(job) { obtainDocsCoroutine() }
    }

    internal fun download(url: String, filePath: String) {
        DownloadManager.instance.download(url, filePath, this)
    }

    private fun downloadDoc() {
        // signedDocs is the source only when signing is needed and signStatus is 2; otherwise
        // docItems is used. An index past the end of the chosen list downloads nothing. For
        // example, needSign true with signStatus 1 reads docItems[docIndex].
        if (!needSign || signStatus != 2) {
            if (docIndex < docItems.size) {
                download(docItems[docIndex].pdfUrl, createPdfFilePath())
            }
        } else {
            signedDocs?.let {
                if (docIndex < it.size) {
                    download(it[docIndex].pdfUrl, createPdfFilePath())
                }
            }
        }
    }

    /**
     * The default -1 clears the error and shows the PDF view. Any other code hides the PDF and
     * shows the error panel and skip controls. Codes other than 0 to 2 leave the reload text
     * empty.
     */
    internal fun handleException(docException: Int = -1) {
        this.docException = docException
        val isException = docException != -1
        findViewById<TextView>(R.id.tv_reload_tpsl).text = when (docException) {
            0 -> "点击重新获取文件"
            1 -> "点击重新下载文件"
            2 -> "点击重新打开文件"
            else -> ""
        }
        findViewById<RelativeLayout>(R.id.rl_exception_tpsl).showVisibility(isException)
        handleNextStep(isException)
        if (!isException) {
            if (findViewById<PDFView>(R.id.pdfview_tpsl).visibility != View.VISIBLE) {
                findViewById<PDFView>(R.id.pdfview_tpsl).showVisibility()
            }
        } else {
            findViewById<PDFView>(R.id.pdfview_tpsl).showVisibility(false)
        }
    }

    internal fun createPdfFilePath(): String {
        // The millisecond timestamp names the file, so every download writes a new file.
        return "$dirPath/${System.currentTimeMillis()}.pdf"
    }

    /**
     * Builds the request body from the policy, the agent from TPSL.agentInfo, and the step's
     * document settings. docShow.signers!! throws when there are no signers.
     */
    internal fun createQRCodeRequest(): RequestBody {
        val policyItem = PolicyItem(
                electronicSignInfo.policyNum,
                electronicSignInfo.scanDateTime,
                TPSL.agentInfo.agentCode,
                TPSL.agentInfo.name,
                TPSL.agentInfo.orgCode,
                electronicSignInfo.appntName,
                electronicSignInfo.appntGender
        )
        val signRequest = SignRequest(
                docShow.docCategory,
                docShow.docNums,
                policyItem,
                docShow.signers!!
        )
        return RequestUtils.createRequest(signRequest)
    }

    internal suspend fun obtainQRCode() = obtainQRCodeCoroutine()

    /**
     * Sets signStatus to 1 and schedules two things: the skip controls appear after 15 s, and the
     * first poll runs after 5 s.
     */
    private fun polling4QRCode() {
        // Polling (or signing) already runs when the user comes back to the last page.
        if (signStatus == 1) return
        signStatus = 1
        mainHandler.postDelayed({
            handleNextStep(true)
        }, 15 * 1000L)
        mainHandler.postDelayed(PollingQRCodeRunnable(this), 5 * 1000L)
    }

    /**
     * Clears all pending handler work, including any skip reveal or QR poll not yet run, then
     * schedules the first sign poll after 15 s.
     */
    internal fun polling4Sign() {
        signStatus = 1
        mainHandler.removeCallbacksAndMessages(null)
        mainHandler.postDelayed(PollingSignRunnable(this), 15 * 1000L)
    }

    private fun handleDownloadStart() {
        if (findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).visibility != View.VISIBLE) {
            findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).visibility = View.VISIBLE
        }
        isDownloading = true
        Log.d("download_docs", "download start")
    }

    private fun handleDownloadFail() {
        // Skips UI updates when the view is no longer attached.
        if (!isAttachedToWindow) return
        isDownloading = false
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException(1)
        Log.d("download_docs", "download fail")
    }

    private fun handleDownloadFinish(filePath: String) {
        currentFilePath = filePath
        isDownloading = false
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        // The error state is cleared before the document opens. docIndex is incremented before
        // showDocument because showDocument and onPageChanged compare it with the list size.
        handleException()
        docIndex++
        findViewById<TextView>(R.id.tv_next_doc_tpsl).showVisibility(false)
        showDocument(filePath)
    }

    /**
     * Each call reloads the PDF and shows the gesture hint again. About 300 dp of extra space is
     * added only below the last docItems document of a flow that still needs signing, leaving room
     * for the QR code. For example, with 2 docItems, after the second download docIndex is 2,
     * which equals the size, so the space is added.
     */
    private fun showDocument(filePath: String) {
        findViewById<LinearLayout>(R.id.ll_gif_gesture_tpsl).showVisibility()
        showGesture = true
        findViewById<PDFView>(R.id.pdfview_tpsl)
                .fromFile(File(filePath))
                .defaultPage(0)
                .onPageChange(this)
                .scrollHandle(DefaultScrollHandle(context))
                .enableAnnotationRendering(true)
                .onLoad(this)
                .onPageScroll(this)
                .onShowExtraContent(this)
                .extraLength(if (!needSign || signStatus == 2)
                    0 else {
                    if (docIndex == docItems.size) {
                        DisplayUtils.dip2px(context, 300f)
                    } else 0
                })
                .spacing(10)
                .onPageError(this)
                .load()
    }

    /**
     * page is zero-based, so the last page is pageCount - 1; with 5 pages that is page 4.
     */
    override fun onPageChanged(page: Int, pageCount: Int) {
        if (!needSign) {
            if (docIndex == docItems.size) {
                findViewById<TextView>(R.id.tv_sign_finish_tpsl).apply {
                    text = "确认阅读完成"
                    showVisibility(page == pageCount - 1)
                }
            } else {
                findViewById<TextView>(R.id.tv_next_doc_tpsl).showVisibility(page == pageCount - 1)
            }
        } else {
            if (signStatus != 2) {
                // Reaching the last page of the last document starts QR polling instead of
                // offering a next-document button. Only the first arrival on that page starts it.
                if (docIndex == docItems.size && page == pageCount - 1) {
                    polling4QRCode()
                } else {
                    findViewById<TextView>(R.id.tv_next_doc_tpsl).showVisibility(page == pageCount - 1)
                }
            } else {
                // When signedDocs is null, the next-document button is shown on the last page.
                signedDocs?.let {
                    if (docIndex == it.size) {
                        findViewById<TextView>(R.id.tv_sign_finish_tpsl).apply {
                            text = "确认签署完成"
                            showVisibility(page == pageCount - 1)
                        }
                        return
                    }
                }
                findViewById<TextView>(R.id.tv_next_doc_tpsl).showVisibility(page == pageCount - 1)
            }
        }
    }

    override fun onPageError(page: Int, t: Throwable?) {
        // Page errors after the view is detached are ignored.
        if (isAttachedToWindow) {
            handleException(2)
        }
    }

    override fun onPageScrolled(page: Int, positionOffset: Float) {
        // A zero offset does not hide the hint. It is hidden only once per shown document.
        if (positionOffset != 0f && showGesture) {
            findViewById<LinearLayout>(R.id.ll_gif_gesture_tpsl).showVisibility(false)
            showGesture = false
        }
    }

    override fun showExtraContent(canvas: Canvas?, pdfFile: PdfFile?) {
        // Draws a 192 dp square QR code centred across the PDFView, 20 dp from the top of the
        // extra area. If dip2px(192f) gives 576 on a view 1080 px wide, the margin is (1080 - 576)
        // / 2 = 252.
        qrcodeImage?.let { qrcode ->
            Log.d("download_docs", "show qrcode")
            val margin = (findViewById<PDFView>(R.id.pdfview_tpsl).width - DisplayUtils.dip2px(context, 192f)) / 2
            val top = DisplayUtils.dip2px(context, 20f)
            val src = Rect(0, 0, qrcode.width, qrcode.height)
            val dst = Rect(margin, top, margin + DisplayUtils.dip2px(context, 192f), top + DisplayUtils.dip2px(context, 192f))
            canvas?.drawBitmap(qrcode, src, dst, Paint(Paint.ANTI_ALIAS_FLAG))

            //定义TextPaint文本画笔
            val textPaint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
            textPaint.style = Paint.Style.FILL_AND_STROKE
            textPaint.textSize = DisplayUtils.dip2px(context, 19f).toFloat()
            textPaint.color = Color.parseColor("#3B3B3B")
            val signedName = ArrayList<String>()
            docShow.signers?.forEach {
                signedName.add(it.person.name)
            }
            // Names the signer when there is exactly one; otherwise the prompt uses the generic
            // word for everyone.
            val signedPerson = when (signedName.size) {
                1 -> signedName[0]
                else -> "所有人"
            }
            val signText = "请${signedPerson}完成所有电子签名"
            val textWidth = textPaint.measureText(signText)

            val signSpannable = SpannableString(signText)
            val textColor = Color.parseColor("#FF882C")
            // The coloured span starts after the first character and covers the name. A
            // two-character name gives the span 1..3; the generic word uses 1..4.
            signSpannable.setSpan(ForegroundColorSpan(textColor), 1,
                    when (signedName.size) {
                        1 -> 1 + signedName[0].length
                        else -> 4
                    }, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            //文字水平居中绘制在二维码下方，段落宽度取画布宽度
            canvas?.translate((findViewById<PDFView>(R.id.pdfview_tpsl).width / 2f - textWidth / 2f), DisplayUtils.dip2px(context, 212f).toFloat())
            // Translated to start at 212 dp, which is 20 dp of top margin plus the 192 dp QR code.
            // Centring uses the single-line measured width, while the layout itself is as wide as
            // the canvas.
            val staticLayout = StaticLayout(signSpannable, textPaint, canvas!!.width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
            staticLayout.draw(canvas)
        }
    }

    /**
     * Hides the skip controls and shows the success panel for one second. It then cancels all work
     * and reports success, passing signedDocs. isSigning is true when signStatus is 1.
     */
    private fun onBrowseSuccess() {
        findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_next_step_tpsl).visibility = View.GONE
        findViewById<View>(R.id.ll_next_step_hint_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_browse_success_tpsl).text = if (!needSign) "阅读完成" else "签名完成"
        mainHandler.postDelayed({
            findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).visibility = View.GONE
            cancelAll()
            listener.onNext(true, needSign, null, signedDocs, signStatus == 1)
        }, 1000L)
    }

    /**
     * Clears any error once the PDF finishes loading, which also shows the PDFView.
     */
    override fun loadComplete(nbPages: Int) {
        handleException()
    }

    /**
     * The DownloadManager callbacks below only post messages, so all their UI work runs in
     * mainHandler.
     */
    override fun onDownloadStart() {
        mainHandler.sendEmptyMessage(512)
    }

    /**
     * Progress updates are ignored.
     */
    override fun onDownloadProgress(progress: Int) {

    }

    override fun onDownloadFinish(filePath: String) {
        val msg = Message.obtain()
        msg.what = 513
        msg.obj = filePath
        mainHandler.sendMessage(msg)
    }

    override fun onDownloadFail(errorMessage: String) {
        Log.d("electronic_view", errorMessage)
        mainHandler.sendEmptyMessage(514)
    }

    /**
     * onNext reports the outcome of the step. Its isSigning argument is true when signStatus was
     * 1.
     */
    interface OnElectronicSignListener {
        fun onNext(success: Boolean, needDocSign: Boolean, failReason: String?, signedDocs: ArrayList<SignedDocs>?, isSigning: Boolean)
        fun onClose()

        /**
         * 回调二维码图片
         * @param bitmap
         */
        fun onQRCodeScanned(bitmap: Bitmap)

        /**
         * 回调电子签名完成
         */
        fun onSigned()
    }
}
