/*
 * Shows a rectification screen with a two-tab ViewPager, a video player and a button that starts
 * recording. onCreate copies the policy and applicant extras into fields, then initWidget builds
 * the toolbar, the pager and the buttons, and the button click later passes those fields on to
 * RecordActivity. The tabs, the pager and the IndicatorView stay in step through tabWidth, which
 * is measured after layout, and through currentPosition. A fragment reports videos through
 * onVideoPlay, and playback is released on pause and on destroy.
 */
package com.evletix.life.tpsl_sdk.rectify

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.bumptech.glide.Glide
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseActivity
import com.evletix.life.tpsl_sdk.extensions.setClickState
import com.evletix.life.tpsl_sdk.main.ui.BoldTextView
import com.evletix.life.tpsl_sdk.main.ui.IndicatorView
import com.evletix.life.tpsl_sdk.main.ui.MainTabActivity
import com.evletix.life.tpsl_sdk.record.RecordActivity
import com.evletix.life.tpsl_sdk.rectify.adapter.RectifyPageAdapter
import com.evletix.life.tpsl_sdk.rectify.fragment.RectifyCheckResultFragment
import com.evletix.life.tpsl_sdk.utils.StringUtils

class RectifyActivity : BaseActivity(), RectifyCheckResultFragment.OnVideoCallback {

    /**
     * Raw string from the intent, turned into a list by StringUtils only when recording starts.
     */
    lateinit var policyNumList: String
    lateinit var contNo: String
    private lateinit var scanDateTime: String
    private lateinit var appntName: String
    private var appntGender = 0
    private lateinit var adapter: RectifyPageAdapter
    /**
     * Index of the last page reported by onPageSelected, and the point where a tab-click animation
     * starts.
     */
    var currentPosition = 0
    /**
     * Pixel width of the first tab, used as the width of every tab; it stays 0 until the posted
     * measurement runs.
     */
    var tabWidth = 0.0F
    private lateinit var tabList: ArrayList<BoldTextView>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_upload_activity_tpsl)
        // A missing extra falls back to an empty string, or to 0 for gender, so every lateinit
        // field is set before use.
        policyNumList = intent.getStringExtra("policy_num_list") ?: ""
        contNo = intent.getStringExtra("contNo")?: ""
        scanDateTime = intent.getStringExtra("scan_date_time") ?: ""
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)
        initWidget()
    }

    private fun initWidget() {
        initToolbar()
        initViewPager()

        findViewById<TextView>(R.id.tv_start_upload_tpsl).run {
            setClickState(true)
            text = "开始录制"
            setOnClickListener {
                val intent = Intent(this@RectifyActivity, RecordActivity::class.java)
                intent.putStringArrayListExtra(
                    "policy_num_list",
                    StringUtils.str2PolicyNumList(policyNumList)
                )
                // Each click builds a new directory path from the app's external files folder and
                // the current time in milliseconds, so separate recordings get separate paths.
                intent.putExtra("dir_path", getExternalFilesDir("").toString() + "/" + System.currentTimeMillis())
                intent.putExtra("scan_date_time", scanDateTime)
                intent.putExtra("page_from", "rectify")
                intent.putExtra("applicant_name", appntName)
                intent.putExtra("applicant_gender", appntGender)
                startActivity(intent)

            }
        }
        findViewById<TextView>(R.id.tv_re_record_tpsl).visibility = View.GONE

        findViewById<TextView>(R.id.tv_content_tpsl).text =
            Html.fromHtml("您<font color='#FF4100'>仅需录制</font>质检不通过环节")
    }

    private fun initToolbar() {
        findViewById<ImageView>(R.id.iv_back_tpsl).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv_title_tpsl).run {
            visibility = View.VISIBLE
            this.text = "整改"
        }
    }

    private fun initViewPager() {
        // A view's width is known only after layout, so it is read in a posted block, and the
        // indicator then starts at the centre of the first tab.
        findViewById<BoldTextView>(R.id.tv_preview_result_tpsl).post {
            tabWidth = findViewById<BoldTextView>(R.id.tv_preview_result_tpsl).width.toFloat()
            findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(tabWidth / 2)
        }

        findViewById<BoldTextView>(R.id.tv_preview_result_tpsl).text = "质检结果"
        adapter = RectifyPageAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.vp_tpsl).adapter = adapter

        findViewById<ViewPager>(R.id.vp_tpsl).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Indicator follows the centre of the current tab plus the scroll fraction
                val offset = tabWidth / 2 * (2 * position + 1) + tabWidth * positionOffset

                findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(offset)

            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                tabList.forEach { tab ->
                    tab.isSelected = position == tabList.indexOf(tab)
                }
            }

        })

        // A tab's index in this list is used as its page index, both for the pager and for the
        // indicator position.
        tabList = arrayListOf(
            findViewById(R.id.tv_preview_result_tpsl),
            findViewById(R.id.tv_policy_detail_tpsl)
        )

        tabList.forEach { tab ->
            tab.setOnClickListener {
                val position = tabList.indexOf(tab)

                // Moves from the centre of the current tab to the centre of the clicked tab, for
                // example from 100 to 300 when tabWidth is 200 and the move is from tab 0 to tab
                // 1.
                findViewById<IndicatorView>(R.id.indicator_tpsl).setAnimation(
                    tabWidth / 2 * (2 * currentPosition + 1),
                    tabWidth / 2 * (2 * position + 1)
                )

                // Jumps without smooth scrolling. A change of page reaches onPageSelected, which
                // updates currentPosition for the next click.
                findViewById<ViewPager>(R.id.vp_tpsl).setCurrentItem(position, false)

                tabList.forEach { other ->
                    other.isSelected = position == tabList.indexOf(other)
                }
            }
        }
        // Marks the first tab as selected at start, to match the pager's initial page 0.
        tabList[0].isSelected = true
    }


    /**
     * Called through OnVideoCallback. A null videoUrl leaves the player as it is, but the
     * thumbnail is still requested.
     */
    override fun onVideoPlay(videoUrl: String?, thumbnailUrl: String?) {
        videoUrl?.let {
            findViewById<JzvdStd>(R.id.video_view_tpsl).setUp(
                it,
                "",
                0
            )
        }

        Glide.with(this).load(thumbnailUrl)
            .into(findViewById<JzvdStd>(R.id.video_view_tpsl).thumbImageView)
    }

    /**
     * Does not call super. Back first leaves a fullscreen video; otherwise it returns to
     * MainTabActivity, and FLAG_ACTIVITY_CLEAR_TOP removes activities above it if it is already in the task.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }

        val intent = Intent(this, MainTabActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun onPause() {
        super.onPause()
        // Stops and frees any video while the screen is not in the foreground; onDestroy runs the
        // same release again on teardown.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }

}
