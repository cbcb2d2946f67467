package com.evletix.life.tpsl_sdk.record

/**
 * The signing timeout of RecordActivity: runs its action; the click listener of the next-step
 * button reaches the activity through it.
 */
class ElectronicNextStepRunnable(val activity: RecordActivity, private val action: Runnable) : Runnable by action
