/*
 * Extensions for View, ViewGroup and Activity: a Boolean view of visibility, inflation into the
 * receiver, and toasts that skip blank text and post through launchUI.
 */
package com.evletix.face.utils

import android.app.Activity
import android.content.Context
import android.support.annotation.LayoutRes
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * View#visibility
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(visible) {
        // false maps to GONE, so the view gives up its layout space. An INVISIBLE view also reads
        // back as false.
        visibility = if (visible) View.VISIBLE else View.GONE
    }

/**
 * Inflate layout from layout id
 */
fun ViewGroup.inflate(
    @LayoutRes resource: Int,
    attachToRoot: Boolean = false
): View {
    // Passing this as the root applies the receiver's layout params to the inflated view. With
    // attachToRoot true, the returned View is the receiver itself.
    return LayoutInflater.from(context).inflate(resource, this, attachToRoot)
}

/**
 * show Toast.
 * message is StringRes
 */
fun Activity.showToast(context: Context,
                        @StringRes resource: Int,
                        duration: Int = Toast.LENGTH_SHORT) {
    showToast(context, getString(resource), duration)
}

/**
 * show Toast.
 * message is String
 */
fun Activity.showToast(context: Context, message: String?, duration: Int = Toast.LENGTH_SHORT) {
    // A null, empty or whitespace-only message shows nothing.
    if (message.isNullOrBlank()) {
        return
    }
    launchUI {
        Toast.makeText(context, message, duration).show()
    }
}
