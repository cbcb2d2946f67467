package com.evletix.life.tpsl_sdk.upload

import android.app.Activity

/**
 * Placeholder for upload/UploadActivity.kt until issue 10 (upload screen) brings it into the build:
 * only the class the pending list starts. Delete this file then.
 */
class UploadActivity : Activity()
