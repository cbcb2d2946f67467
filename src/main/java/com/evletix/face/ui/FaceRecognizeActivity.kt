package com.evletix.face.ui

import android.util.Log
import android.widget.ImageView
import com.evletix.face.R
import com.evletix.face.service.ServiceManager
import com.evletix.face.utils.BitmapUtils
import com.evletix.face.utils.CameraManager
import com.evletix.face.utils.launchCommonPool
import com.evletix.face.utils.setVisible
import com.evletix.face.utils.withContextUI
import com.evletix.tpaiface.v1907.face.tpaiface.LiveDectorRequest

/**
 * Runs until both mainLoopDone and serverCheckPassed are true; each pass analyzes the latest
 * preview frame.
 */
fun FaceRecognizeActivity.liveDetectRandomAction(ldReq: LiveDectorRequest) =
    launchCommonPool {
        while (!(mainLoopDone && serverCheckPassed)) {

            val bs: ByteArray
            // With no frame left, end detection for this action and set both flags so the loop
            // stops.
            if (bitmapByte != null) {
                bs = bitmapByte!!

            } else {
                ServiceManager.liveDector.detect_end(ldReq.action_id)
                mainLoopDone = true
                serverCheckPassed = true
                break
            }

            ldReq.image_rgb = BitmapUtils.byte2Bitmap(
                bs
                , cameraManager.cameraParams.previewSize.width
                , cameraManager.cameraParams.previewSize.height
                , CameraManager.outWidth, CameraManager.outHeight, rotate
            )

            val rst = analysisFaceResult(ldReq, actionId)
            Log.d("resultCode:", rst.resultCode.toString())

            // Landmarks are drawn only when there are exactly 68 points, as draw_68Points expects.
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
            recogInform.setF()

            serverDetectMsg =
                "服务器识别中%d/%d".format(serverRequestNum, serverRequestCount)


            when (rst.resultCode) {
                0 -> {
                    when {
                        !mouthCheckPassed -> {
                            // Only frames where rst.ar is true are counted. With recogCount 2,
                            // three such frames are needed, and the check passes on the next
                            // successful frame.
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
                    // No upload is started before the mouth check passes or while
                    // isServerDetecting is set.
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
                    // A non-zero code shows its message and leaves the mouth count unchanged.
                    withContextUI {
                        showTip(rst.msg)
                    }
                }

            }

        }
    }
