/*
 * Shows the policies picked for one applicant, collects an ID photo of the applicant and of each
 * insured person on them, and then starts a recording. onCreate reads the applicant and the other
 * selectable policies from the intent and asks the presenter for details. Each loadSucc appends to
 * policyList, setUriMap gives every policy a map from insured person to photo Uri, and the adapter
 * redraws. onActivityResult writes photo Uris into headerItem and the matching map entries, and
 * the record button is enabled once showStartRecord finds every slot filled. Policies move between
 * applicantList and selectedList as they are added or removed, and files go under dirPath, which
 * is deleted if the user confirms leaving.
 */
package com.evletix.life.tpsl_sdk.detail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.evletix.life.tpsl_sdk.R
import com.evletix.life.tpsl_sdk.base.BaseMVPActivity
import com.evletix.life.tpsl_sdk.detail.adapter.PolicyDetailAdapter
import com.evletix.life.tpsl_sdk.detail.adapter.PolicyDetailItemDecoration
import com.evletix.life.tpsl_sdk.detail.contract.IPolicyDetailPresenter
import com.evletix.life.tpsl_sdk.detail.contract.IPolicyDetailView
import com.evletix.life.tpsl_sdk.detail.contract.PolicyDetailPresenter
import com.evletix.life.tpsl_sdk.detail.ui.AddPolicyDialog
import com.evletix.life.tpsl_sdk.dialog.PictureSelectDialog
import com.evletix.life.tpsl_sdk.dialog.WarningDialog
import com.evletix.life.tpsl_sdk.extensions.setClickState
import com.evletix.life.tpsl_sdk.photograph.IDPhotographyActivity
import com.evletix.life.tpsl_sdk.record.RecordActivity
import com.evletix.life.tpsl_sdk.service.model.Applicant
import com.evletix.life.tpsl_sdk.service.model.Insured
import com.evletix.life.tpsl_sdk.service.model.PolicyDetailItem
import com.evletix.life.tpsl_sdk.service.model.PolicyListItem
import com.evletix.life.tpsl_sdk.utils.DateUtils
import com.evletix.life.tpsl_sdk.utils.FileUtils
import com.evletix.life.tpsl_sdk.utils.StringUtils
import com.evletix.life.tpsl_sdk.utils.UriUtils
import kotlinx.android.synthetic.main.layout_policy_detail_activity_tpsl.*
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class PolicyDetailActivity : BaseMVPActivity<IPolicyDetailView, IPolicyDetailPresenter>(), IPolicyDetailView {

    private lateinit var adapter: PolicyDetailAdapter
    private lateinit var headerItem: PolicyDetailAdapter.HeaderItem
    /**
     * Null until the first loadSucc; later loads append to it rather than replace it, so it holds
     * the first policy and every policy added through the dialog.
     */
    private var policyList: ArrayList<PolicyDetailItem>? = null
    private var applicantItem: PolicyListItem? = null
    /**
     * Policies that can still be added through AddPolicyDialog; confirmed items move to
     * selectedList and return here when their detail row is removed.
     */
    internal var applicantList: ArrayList<PolicyListItem>? = null
    private var pictureSelectDialog: PictureSelectDialog? = null
    private var warningDialog: WarningDialog? = null
    private lateinit var removeDialog: WarningDialog
    /**
     * The Applicant or Insured whose photo is being taken, set before the picture dialog opens and
     * read back when an album pick returns.
     */
    private var payload: Parcelable? = null
    private lateinit var dirPath: String
    internal var dialog: AddPolicyDialog? = null
    /**
     * Policies already moved out of applicantList, kept so removeItem can find and return the one
     * matching a removed row.
     */
    val selectedList: ArrayList<PolicyListItem> = ArrayList()
    private lateinit var scanDateTime: String
    private lateinit var appntName: String
    private var appntGender: Int = 0

    internal var from = "default"

    companion object {
        const val TAKE_PICTURE_REQUEST = 0x100
        const val SYSTEM_PICTURE_REQUEST = 0x101
    }

    /**
     * applicantItem must be present in the intent: the !! on the last line throws if it is
     * missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_policy_detail_activity_tpsl)

        applicantItem = intent.getParcelableExtra("applicant")


        applicantList = intent.getParcelableArrayListExtra("applicant_list")
        from = intent.getStringExtra("from") ?: "default"
        scanDateTime = intent.getStringExtra("scan_date_time") ?: ""
        appntName = intent.getStringExtra("applicant_name") ?: ""
        appntGender = intent.getIntExtra("applicant_gender", 0)

        // The current time in milliseconds makes a new folder for each activity instance, so
        // photos and the recording from one session stay together and can be deleted as a whole.
        dirPath = "${getExternalFilesDir("")}/${System.currentTimeMillis()}"
        initWidget()

        // The "trial" origin is passed to the presenter as a boolean; the result comes back
        // through loadSucc or loadFail.
        presenter.loadPolicyDetail(arrayListOf(applicantItem!!.policyNo), from == "trial")
    }

    override fun createPresenter(): IPolicyDetailPresenter = PolicyDetailPresenter(this)

    private fun initWidget() {
        initToolbar()
        initRv()

        tv_add_policy_tpsl.setOnClickListener {
            // The dialog is built once and reused, so later openings show the list given to it by
            // setPolicyList.
            if (dialog == null) {
                dialog = AddPolicyDialog.Builder()
                        .setContext(this@PolicyDetailActivity)
                        .setPolicyList(applicantList!!)
                        .setOnConfirmListener(object : AddPolicyDialog.OnConfirmListener {
                            // Confirmed policies leave applicantList, the add button is disabled
                            // when none remain, and details for just the new policy numbers are
                            // requested. For example, picking two of three leaves one item, the
                            // button stays enabled and two numbers are requested.
                            override fun onConfirm(policyList: ArrayList<PolicyListItem>) {
                                selectedList.addAll(policyList)
                                applicantList!!.removeAll(policyList)
                                if (applicantList!!.size == 0) tv_add_policy_tpsl.setClickState(false)
                                else {
                                    tv_add_policy_tpsl.setClickState(true)
                                    dialog!!.setPolicyList(applicantList!!)
                                }
                                val policyNoList = arrayListOf<String>().apply {
                                    policyList.forEach {
                                        this.add(it.policyNo)
                                    }
                                }
                                presenter.loadPolicyDetail(policyNoList, from == "trial")
                            }
                        })
                        .build()
            }
            dialog?.show()
            dialog?.setCanceledOnTouchOutside(true)
            dialog?.setOnDismissListener {
                dialog?.dismiss()
            }
        }
        // Enabled only when there is at least one policy left to add.
        tv_add_policy_tpsl.setClickState(applicantList != null && applicantList!!.size != 0)
        tv_start_record_tpsl.setOnClickListener {
            // Builds the people for the recording: role 2 for the applicant, then role 3 for each
            // insured person across all loaded policies. The hash set keeps equal insured entries
            // from being listed twice when one person is on several policies.
            val policyNumList = arrayListOf<String>()
            val roleList = arrayListOf<RoleEntity>()
            roleList.add(RoleEntity(2, applicantItem!!.applicant.idNo))
            val insuredSet = hashSetOf<RoleEntity>()
            policyList?.forEach {
                policyNumList.add(it.content.policyNum)
                it.map!!.forEach {
                    insuredSet.add(RoleEntity(3, it.key.idNo))
                }
            }
            roleList.addAll(insuredSet)
            startActivity(Intent(this, RecordActivity::class.java).apply {
                putStringArrayListExtra("policy_num_list", policyNumList)
                putExtra("dir_path", dirPath)
                putExtra("from", from)
                putParcelableArrayListExtra("id_num", roleList)
                putExtra("scan_date_time", scanDateTime)
                putExtra("page_from", "detail")
                putExtra("applicant_name", appntName)
                putExtra("applicant_gender", appntGender)
            })
        }
        // Stays disabled until loadSucc or a returned photo shows that every photo is taken.
        tv_start_record_tpsl.setClickState(false)
    }

    private fun initToolbar() {
        iv_back_tpsl.setOnClickListener { onBackPressed() }
        iv_center_tpsl.visibility = View.GONE
        iv_right_tpsl.visibility = View.GONE

        tv_title_tpsl.visibility = View.VISIBLE
        tv_title_tpsl.text = "待录"
    }

    private fun initRv() {
        adapter = PolicyDetailAdapter(this)
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(this)
        rv_tpsl.addItemDecoration(PolicyDetailItemDecoration(adapter, this))
        adapter.setOnTakePhotoListener {
            // The listener gives either an Applicant or an Insured; any other type makes the cast
            // throw.
            payload = if (it is Applicant) it else it as Insured
            onTakePicture()
        }
        adapter.setOnRemovePolicyListener {
            showRemoveDialog(it)
        }

        // headerItem is only set here; the photo and record checks read it and would throw if it
        // were never set.
        if (applicantItem != null) {
            val applicant = applicantItem!!.applicant
            headerItem = PolicyDetailAdapter.HeaderItem(applicant)
            adapter.setHeaderItem(headerItem)
        }
    }

    /**
     * The picture dialog is built once. Both choices start an activity for a result and close the
     * dialog; the camera route passes payload and dirPath so the photo is saved in the session
     * folder.
     */
    private fun onTakePicture() {
        if (pictureSelectDialog == null) {
            pictureSelectDialog = PictureSelectDialog.Builder()
                    .setContext(this)
                    .setOnTakePicListener {
                        startActivityForResult(Intent(this, IDPhotographyActivity::class.java).apply {
                            putExtra("applicant_name", payload)
                            putExtra("dir_path", dirPath)
                        }, TAKE_PICTURE_REQUEST)
                        pictureSelectDialog!!.dismiss()
                    }
                    .setOnSystemPicListener {
                        val intent = Intent(Intent.ACTION_PICK)
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
                        startActivityForResult(intent, SYSTEM_PICTURE_REQUEST)
                        pictureSelectDialog!!.dismiss()
                    }
                    .build()
        }
        pictureSelectDialog?.setCanceledOnTouchOutside(true)
        pictureSelectDialog?.show()
    }

    /**
     * A new confirmation dialog is built for each removal, since the confirm listener has to refer
     * to this particular item.
     */
    private fun showRemoveDialog(item: PolicyDetailItem) {
        removeDialog = WarningDialog.Builder()
                .setContext(this)
                .setWarningText("移除后不能一同录制视频")
                .setQuestionText("是否移除?")
                .setIsConfirmSelected(false)
                .setOnConfirmListener {
                    removeItem(item)
                    removeDialog.dismiss()
                }
                .setOnCancelListener {
                    removeDialog.dismiss()
                }
                .build()

        removeDialog.show()
        removeDialog.setCanceledOnTouchOutside(true)
        removeDialog.setOnDismissListener {
            removeDialog.dismiss()
        }
    }

    /**
     * Removes the row, then moves the matching policy from selectedList back into applicantList,
     * marks it unselected, re-sorts it and refreshes the dialog. The loop stops right after
     * changing selectedList, so the list is never iterated again once it has been modified.
     */
    private fun removeItem(item: PolicyDetailItem) {
        policyList?.remove(item)
        adapter.setPolicyList(policyList!!)
        tv_add_policy_tpsl.setClickState(applicantList != null)
        for (policy in selectedList) {
            if (policy.policyNo == item.content.policyNum) {
                applicantList!!.add(policy)
                selectedList.remove(policy)
                policy.isSelected = false
                sortApplicantList()
                dialog?.setPolicyList(applicantList!!)
                break
            }
        }
        // Removing a policy can take away the last empty photo slot, so the record button may
        // become enabled here.
        if (showStartRecord()) tv_start_record_tpsl.setClickState(true)
    }

    private fun sortApplicantList() {
        // Newest first, by the timestamp parsed from policyDateTime.
        applicantList!!.sortByDescending {
            DateUtils.date2Timestamp(it.policyDateTime)
        }
    }

    /**
     * Both request codes give a Uri and the person it belongs to; a cancelled result or another
     * request code leaves both null and changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var uri: Uri? = null
        // This local shadows the field: the camera result carries its own person back, and the
        // album result reuses the field set before the pick.
        var payload: Parcelable? = null

        when {
            requestCode == TAKE_PICTURE_REQUEST && resultCode == Activity.RESULT_OK -> {
                uri = data?.getParcelableExtra("id_picture_path")
                payload = data?.getParcelableExtra("applicant_name")
            }

            requestCode == SYSTEM_PICTURE_REQUEST && resultCode == Activity.RESULT_OK -> {
                uri = data?.data
                payload = this.payload
                // Copies the picked image into the session folder, but the Uri stored below is
                // still the album Uri.
                copyFromAlbum(payload, uri)
            }
        }

        if (uri != null && payload != null) {
            when (payload) {
                is Applicant -> {
                    // An applicant photo also fills every insured slot with the same idNo, so a
                    // person who is both applicant and insured needs only one photo.
                    headerItem.uri = uri
                    policyList?.forEach {
                        it.map?.forEach { entry ->
                            if (headerItem.applicant.idNo == entry.key.idNo)
                                it.map?.set(entry.key, uri)
                        }
                    }
                    adapter.setHeaderItem(headerItem)
                }
                else -> {
                    // The reverse case: an insured person with the applicant's idNo also fills the
                    // header.
                    if ((payload as Insured).idNo == headerItem.applicant.idNo) {
                        headerItem.uri = uri
                    }
                    policyList?.forEach {
                        // Every policy that lists this insured person gets the photo, so one photo
                        // covers the person across all policies.
                        if (it.map != null && it.map!!.containsKey(payload)) {
                            it.map?.set(payload, uri)
                        }
                    }
                    adapter.setPolicyList(policyList!!)
                }
            }
            if (showStartRecord()) tv_start_record_tpsl.setClickState(true)
        }
    }

    /**
     * 图片存在dirPath路径下
     */
    private fun copyFromAlbum(payload: Any?, uri: Uri?) {
        // The destination name comes from the person's idNo through StringUtils.encode2MD5, and
        // any old file with that name is deleted first, so picking again for the same person
        // replaces the earlier image.
        if (payload == null || uri == null) return

        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
        val fileName = when (payload) {
            is Applicant -> StringUtils.encode2MD5(payload.idNo)
            else -> StringUtils.encode2MD5((payload as Insured).idNo)
        }
        val destPath = "$dirPath/$fileName.jpg"
        val destFile = File(destPath)
        if (destFile.exists()) destFile.delete()
        // If the uri can't be resolved to a file path, or that file can't be read, nothing is copied.
        val path = UriUtils.uri2FilePath(this, uri)
        if (path != null) {
            val fis = try { FileInputStream(path) } catch (e: Exception) { return }
            val fos = FileOutputStream(destPath)
            val bs = ByteArray(2048)
            var length = -1
            try {
                // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
                length = fis.read(bs, 0, 2048)
                while (length >= 0) {
                    fos.write(bs, 0, length)
                    length = fis.read(bs, 0, 2048)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    fos.close()
                    fis.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Fills the map only for policies that have none, so photos already taken on earlier policies
     * stay in place when more policies are loaded. Every distinct insured person on a policy's
     * products starts with a null Uri.
     */
    private fun setUriMap() {
        val set = hashSetOf<Insured>()
        policyList?.forEach { policy ->
            set.clear()
            policy.content.products.forEach {
                set.add(it.insured)
            }
            if (policy.map == null) {
                policy.map = hashMapOf()
                set.forEach {
                    policy.map?.put(it, null)
                }
            }
        }
    }


    /**
     * True only when the header has a photo and no policy map has a null value. It relies on
     * setUriMap having given every policy a map.
     */
    private fun showStartRecord(): Boolean {
        var allTaken = true
        policyList?.forEach { policy ->
            policy.map!!.forEach { entry ->
                if (entry.value == null) allTaken = false
            }
        }
        return headerItem.uri != null && allTaken
    }

    /**
     * With no photo taken at all, the activity closes at once. Otherwise it asks first, and on
     * confirm deletes the session folder before closing.
     */
    private fun showWarningDialog() {
        var anyTaken = false
        policyList?.forEach { policy ->
            policy.map!!.forEach { entry ->
                if (entry.value != null) {
                    anyTaken = true
                    // This ends only the current inner iteration. Once anyTaken is true it stays true,
                    // so the result is the same.
                    return@forEach
                }
            }
        }
        if (headerItem.uri == null && !anyTaken) {
            super.onBackPressed()
        } else {
            if (warningDialog == null) {
                warningDialog = WarningDialog.Builder()
                        .setContext(this)
                        .setWarningText("退出将不保存已添加内容")
                        .setQuestionText("是否退出?")
                        .setIsConfirmSelected(true)
                        .setOnConfirmListener {
                            if (File(dirPath).exists())
                                if (!FileUtils.delete(dirPath)) showMessage("删除文件夹失败")
                            // super.onBackPressed is called directly because this class's own
                            // onBackPressed would open this dialog again.
                            super.onBackPressed()
                        }
                        .setOnCancelListener {
                            warningDialog!!.dismiss()
                        }
                        .build()
            }
            warningDialog?.show()
            warningDialog?.setCanceledOnTouchOutside(true)
            warningDialog?.setOnDismissListener {
                warningDialog?.dismiss()
            }
        }
    }

    override fun loadSucc(list: ArrayList<PolicyDetailItem>) {
        // The first load sets the list; each load after it adds the newly requested policies to
        // the end.
        if (policyList == null) policyList = list else policyList!!.addAll(list)
        setUriMap()
        adapter.setPolicyList(policyList!!)
        // Unlike removeItem and onActivityResult, this can also disable the button, since new
        // policies bring empty photo slots.
        tv_start_record_tpsl.setClickState(showStartRecord())
    }

    override fun loadFail(message: String) {
        showMessage(message)
    }

    override fun onRestart() {
        super.onRestart()
        // Redraws all rows when the user comes back to this screen.
        adapter.notifyDataSetChanged()
    }

    /**
     * Back presses go through the photo check and the exit confirmation instead of closing
     * straight away.
     */
    override fun onBackPressed() {
        showWarningDialog()
    }
}
