/*
 * String constants used as keys. Each const val is a compile-time constant, so its text is inlined
 * wherever it is used, and the sending and reading sides must use the same constant.
 */
package com.evletix.life.tpsl_sdk.utils

object INTENT {

    const val KEY_DIR_PATH = "dir_path"

    const val KEY_TYPE = "type"

    /**
     * Holds the same string as KEY_APPLICANT_NAME, so a value stored under either key is read back
     * through the other.
     */
    const val KEY_TAKE_PICTURE_PAYLOAD = "applicant_name"

    const val KEY_NOTIFY = "notify"

    const val KEY_BUCKET = "bucket"
    const val KEY_REGION = "region"
    const val KEY_COS_PATH = "cos_path"
    const val KEY_LOCAL_PATH = "local_path"
    /**
     * This is the only camelCase value among the keys and must be matched exactly as written.
     */
    const val KEY_CONT_NO = "contNo"

    const val KEY_POLICY_NUM_LIST = "policy_num_list"
    const val KEY_APPLICANT_LIST = "applicant_list"
    const val KEY_RECORD_TIME = "record_time"
    const val KEY_APPLICANT = "applicant"

    const val KEY_FROM = "from"
    const val KEY_IN_CAMERA = "in_camera"

    const val KEY_POSITION = "position"

    const val KEY_SIGN_URL = "sign_url"
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_SCAN_DATE_TIME = "scan_date_time"

    const val KEY_PAGE_FROM = "page_from"

    const val KEY_ID_PICTURE_PATH = "id_picture_path"
    const val KEY_ID_NUM = "id_num"
    const val KEY_APPLICANT_NAME = "applicant_name"
    const val KEY_APPLICANT_GENDER = "applicant_gender"

    const val KEY_STATUS = "status"
    const val KEY_SELF_SPEECH = "self_speech"

}
