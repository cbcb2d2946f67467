/*
 * Small Android view helpers: filling a two-text item layout, toggling selected and clickable
 * state together, setting visibility, showing short toasts, and animating a RelativeLayout's size.
 * Both size animations run a ValueAnimator over LayoutProperty values, interpolated by
 * LayoutPropertyEvaluator, for 300 ms with accelerate-decelerate timing and no repeat.
 */
@file:JvmName("UiKt")

package com.evletix.life.tpsl_sdk.extensions

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.record.anim.LayoutProperty
import com.evletix.life.tpsl_sdk.record.anim.LayoutPropertyEvaluator
import com.evletix.life.tpsl_sdk.utils.withContextUI

/**
 * Expects the receiver to contain views with ids tv_title_tpsl and tv_content_tpsl; if either is
 * missing, the assignment to a non-null TextView throws.
 */
fun View.setItem(title: String, content: String) {
    val tvTitle: TextView = findViewById(R.id.tv_title_tpsl)
    val tvContent: TextView = findViewById(R.id.tv_content_tpsl)
    tvTitle.text = title
    tvContent.text = content
}

/**
 * Both flags come from one value, so the view is selected exactly when it is clickable.
 */
fun View.setClickState(click: Boolean) {
    this.isSelected = click
    this.isClickable = click
}

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * Suspending counterpart of showToast; the toast is built and shown inside the withContextUI
 * block.
 */
suspend fun showToastOnUi(context: Context, message: String) {
    withContextUI {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}

fun RelativeLayout.setScaleAnim(
    startWidth: Int,
    endWidth: Int,
    startHeight: Int,
    endHeight: Int
) {
    val animator = ValueAnimator.ofObject(
        LayoutPropertyEvaluator(),
        LayoutProperty(startWidth, startHeight),
        LayoutProperty(endWidth, endHeight)
    )
    animator.duration = 300
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.repeatCount = 0
    // Each frame swaps in new layout params with the interpolated width and height and re-adds
    // ALIGN_PARENT_RIGHT. Any earlier margins or rules are dropped, and the view stays pinned to
    // the parent's right edge while its size changes.
    animator.addUpdateListener {
        val property = it.animatedValue as LayoutProperty
        val lp = RelativeLayout.LayoutParams(property.width, property.height)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        this@setScaleAnim.layoutParams = lp
    }
    animator.start()
}

/**
 * Same animation, but the caller's listener replaces the built-in one, so it must apply the
 * animated LayoutProperty itself; otherwise the view's size never changes.
 */
fun RelativeLayout.setScaleAnim(
    startWidth: Int,
    endWidth: Int,
    startHeight: Int,
    endHeight: Int,
    listener: ValueAnimator.AnimatorUpdateListener
) {
    val animator = ValueAnimator.ofObject(
        LayoutPropertyEvaluator(),
        LayoutProperty(startWidth, startHeight),
        LayoutProperty(endWidth, endHeight)
    )
    animator.duration = 300
    animator.interpolator = AccelerateDecelerateInterpolator()
    animator.repeatCount = 0
    animator.addUpdateListener(listener)
    animator.start()
}

/**
 * Hiding uses GONE, which removes the view from layout; z-order changes only when showing.
 */
fun View.bringToFrontWithVisibility(show: Boolean) {
    if (show) {
        visibility = View.VISIBLE
        bringToFront()
    } else {
        visibility = View.GONE
    }
}

fun View.showVisibility(show: Boolean = true) {
    this.visibility = if (show) View.VISIBLE else View.GONE
}
