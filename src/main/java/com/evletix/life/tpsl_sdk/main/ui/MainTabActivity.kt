/*
 * Runs a screen of three tabs over a ViewPager, with an IndicatorView bar under them, and asks for
 * a set of permissions when it opens. The width of the first tab is measured once layout is done,
 * and every indicator position is derived from it. The tabs are taken to be of equal width and
 * placed side by side from x=0. Swiping drives the bar straight from the pager's scroll callbacks.
 * Tapping a tab animates the bar, jumps the pager, and updates the selected state of each tab. The
 * activity closes if any permission is still denied after the request.
 */
package com.evletix.life.tpsl_sdk.main.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseActivity
import com.evletix.life.tpsl_sdk.main.adapter.MainTabAdapter
import com.evletix.life.tpsl_sdk.trial.TrialActivity

class MainTabActivity : BaseActivity() {

    /**
     * Measured width of one tab in pixels. It is 0 until the posted measurement runs, so indicator
     * offsets worked out before then are all 0.
     */
    var tabWidth = 0.0F
    lateinit var tabList : ArrayList<BoldTextView>
    /**
     * Page index last reported by onPageSelected, used as the start point of a tab-tap animation.
     */
    var currentPosition = 0

    private lateinit var adapter: MainTabAdapter

    private val PERMISSIONS = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The runtime request is only made on API 23 and up. It is asynchronous, so the layout is
        // still set up straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions()){
            requestPermissions(PERMISSIONS, 101)
        }

        setContentView(R.layout.layout_main_activity_tpsl)
        initWidget()

    }

    private fun initWidget() {
        initToolbar()
        initViewPager()
        findViewById<RelativeLayout>(R.id.rl_trial_tpsl).setOnClickListener {
            startActivity(Intent(this, TrialActivity::class.java))
        }


    }

    private fun initToolbar(){
        findViewById<ImageView>(R.id.iv_back_tpsl).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_center_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title_tpsl).apply {
            visibility = View.VISIBLE
            text = "智能双录"
        }
        findViewById<ImageView>(R.id.iv_right_tpsl).visibility = View.GONE
    }

    private fun initViewPager() {

        //配置indicator
        findViewById<BoldTextView>(R.id.tv_pending_tpsl).post {
            tabWidth = findViewById<BoldTextView>(R.id.tv_pending_tpsl).width.toFloat()
            findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(tabWidth / 2)
        }

        adapter = MainTabAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vp_tpsl).adapter = adapter

        findViewById<ViewPager>(R.id.vp_tpsl).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    Log.d("base_fragment", "viewpager scroll idle time = " + System.currentTimeMillis())
                } else if (state == ViewPager.SCROLL_STATE_SETTLING){
                    Log.d("base_fragment", "viewpager scroll setting time = " + System.currentTimeMillis())

                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.d("maintab_activity", "position = $position, offset = $positionOffset")
                    // The centre of tab p is tabWidth/2*(2p+1), plus the fraction of the swipe
                    // toward the next tab. With tabWidth 200, position 1 and offset 0.5, this
                    // gives 100*3 + 100 = 400.
                    findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(
                            tabWidth / 2 * (position * 2 + 1) + tabWidth * positionOffset)
            }

            // Marks only the tab at the new page index as selected.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                for(tab in tabList){
                    tab.isSelected = position == tabList.indexOf(tab)
                }
            }

        })

        val tvTabPending = findViewById<BoldTextView>(R.id.tv_pending_tpsl)
        val tvTabInspecting = findViewById<BoldTextView>(R.id.tv_inspecting_tpsl)
        val tvTabFinished = findViewById<BoldTextView>(R.id.tv_finished_tpsl)

        tabList = arrayListOf(tvTabPending, tvTabInspecting, tvTabFinished)

        tabList.forEach {tab ->
            tab.setOnClickListener {
                val position = tabList.indexOf(tab)
                // Animates from the centre of the current tab to the centre of the tapped one. The
                // pager then jumps without smooth scrolling.
                findViewById<IndicatorView>(R.id.indicator_tpsl)
                        .setAnimation(tabWidth / 2 * (currentPosition * 2 + 1),
                                tabWidth / 2 * (position * 2 + 1) )
                findViewById<ViewPager>(R.id.vp_tpsl).setCurrentItem(position, false)
                tabList.forEach{
                    it.isSelected = (position == tabList.indexOf(it))
                }
            }
        }
        // Page 0 is shown first, so its tab starts selected without waiting for a callback.
        tabList[0].isSelected = true

        // Keeps every tab's page alive, so moving between the three pages does not rebuild them.
        findViewById<ViewPager>(R.id.vp_tpsl).offscreenPageLimit = tabList.size
    }

    /**
     * Returns false at the first permission found denied, and true only if all are granted.
     */
    private fun hasPermissions() : Boolean{
        PERMISSIONS.forEach {
            if(ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_DENIED)
                return false
        }
        return true
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked. If any listed permission is still denied, the screen
        // closes.
        if(!hasPermissions())
            finish()
    }

}
