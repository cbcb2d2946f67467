package com.evletix.life.tpsl_sdk.record

import android.app.Activity

/**
 * Placeholder for record/RecordActivity.kt until issue 8 (recording screen) brings it into the build:
 * only the class the detail and rectify screens start. Delete this file then.
 */
class RecordActivity : Activity()
