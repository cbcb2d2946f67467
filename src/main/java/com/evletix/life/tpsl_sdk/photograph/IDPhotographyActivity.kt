/*
 * An activity that photographs an applicant's or insured person's ID card in landscape and returns
 * the saved JPEG's Uri to the caller. The Applicant or Insured payload and the target directory
 * come from intent extras. The camera preview starts on a background pool, and an
 * IDPhotographyView overlay provides the close and shutter controls. On a shutter press the
 * captured bytes are rotated, encoded at full JPEG quality, then decoded again and written at
 * quality 50 to a file named after the MD5 of the person's ID number. The result intent sends back
 * the file Uri and the same payload.
 */
package com.evletix.life.tpsl_sdk.photograph

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.SurfaceView
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseActivity
import com.evletix.life.tpsl_sdk.camera.CameraManager
import com.evletix.life.tpsl_sdk.service.model.Applicant
import com.evletix.life.tpsl_sdk.service.model.Insured
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.launchCommonPool

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class IDPhotographyActivity : BaseActivity() {

    private lateinit var dirPath: String
    private var payload: Parcelable? = null

    private var cameraManager: CameraManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_photography_activity_tpsl)

        payload = intent.getParcelableExtra("applicant_name")
        dirPath = intent.getStringExtra("dir_path") ?: ""
        if (payload == null) finish()

        initCamera()
        initWidget()

        Log.d("id_photography", "onCreate")
    }

    override fun getOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

    private fun initWidget() {
        // The prompt label is the applicant wording for an Applicant payload and the insured
        // wording for anything else.
        val payloadName = if (payload is Applicant) "投保人" else "被保人"
        val view = IDPhotographyView(this, "请$payloadName" + "证件正面放入框内")
        view.setOnCloseListener {
            onBackPressed()
        }
        view.setOnTakePicListener {
            val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            manager.playSoundEffect(AudioManager.FX_FOCUS_NAVIGATION_RIGHT)
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The system stream is raised to its maximum volume only on API 23 or later, and only
            // when notification policy access has been granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && notificationManager.isNotificationPolicyAccessGranted
            ) {
                val volume = manager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)
                manager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0)
            }
            // The second lambda receives the captured image bytes. The first lambda is passed as
            // an empty block.
            cameraManager?.takePicture({}) {
                // Bitmap.createBitmap maps the bounds through the matrix, so a 1920x1080 capture
                // becomes 1080x1920.
                val matrix = Matrix().apply { postRotate(90f, 0f, 0f) }
                val orientedBitmap = getBitmap(it, matrix)
                val outputStream = ByteArrayOutputStream()
                orientedBitmap.compress(
                    Bitmap.CompressFormat.JPEG, 100,
                    outputStream
                )
                savePicture(outputStream.toByteArray())
            }
        }

        findViewById<RelativeLayout>(R.id.rl_root_tpsl)
            .addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    private fun getBitmap(data: ByteArray, matrix: Matrix): Bitmap {
        val source = BitmapFactory.decodeByteArray(data, 0, data.size)
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    private fun savePicture(data: ByteArray) {
        val dirFile = File(dirPath)
        if (!dirFile.exists()) dirFile.mkdirs()

        // A dirPath of "/x" gives "/x/<md5 of idNo>.jpg". The cast assumes the payload is either
        // an Applicant or an Insured.
        val path = StringBuilder(dirPath)
            .append("/")
            .append(
                if (payload is Applicant) StringUtils.encode2MD5((payload as Applicant).idNo)
                else StringUtils.encode2MD5((payload as Insured).idNo)
            )
            .append(".jpg").toString()

        val file = File(path)
        // Any earlier photo for the same ID number is removed before writing the new one.
        if (file.exists()) file.delete()

        val outputStream = FileOutputStream(path)
        val source = BitmapFactory.decodeByteArray(data, 0, data.size)
        try {
            source.compress(Bitmap.CompressFormat.JPEG, 50, outputStream)
            outputStream.flush()
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // No photo was saved: the caller gets no result
            finish()
            return
        }

        val resultIntent = Intent()
        resultIntent.putExtra("id_picture_path", Uri.fromFile(file))
        resultIntent.putExtra("applicant_name", payload)

        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private fun initCamera() {
        // The camera comes from CameraManager's shared instance. It is closed in onDestroy and the
        // reference is cleared.
        cameraManager = CameraManager.instance
        launchCommonPool {
            cameraManager?.autoPreview(findViewById<SurfaceView>(R.id.sv_tpsl).holder)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraManager?.close()
        cameraManager = null
    }
}
