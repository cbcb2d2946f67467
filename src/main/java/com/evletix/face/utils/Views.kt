package com.evletix.face.utils

import android.view.View

/**
 * VISIBLE or GONE
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Runs block when the receiver is null.
 */
infix fun <T> T?.ifNull(block: () -> Unit) {
    if (this == null) block()
}
