/*
 * Empty RecyclerView holder that only wraps the given footer row view.
 */
package com.evletix.life.tpsl_sdk.main.ui.pullrefreshrecyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

class FooterHolder(private val view: View) : RecyclerView.ViewHolder(view){
}
