/*
 * Single-method listener that hands a TPFaceResult to its implementer through onRecognize.
 */
package com.evletix.face.callback

import com.evletix.face.api.TPFaceResult

interface TPFaceCallback {
    fun onRecognize(result: TPFaceResult)
}
