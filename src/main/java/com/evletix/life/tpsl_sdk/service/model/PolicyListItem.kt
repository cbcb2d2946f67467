/*
 * Holds one policy row that Gson fills from JSON, with SerializedName mapping wire keys such as
 * busiNum and appnt onto clearer property names. The Parcelable form lets a row be passed whole
 * between Android components. isSelected is the only mutable field.
 */
package com.evletix.life.tpsl_sdk.service.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code, so Applicant and Insured must also be types it can
 * write.
 */
@Parcelize
data class PolicyListItem(
        val contNo: String?,
        @SerializedName("busiNum")
        val policyNo: String,
        @SerializedName("busiNums")
        val policyNos: String?,
        @SerializedName("appnt")
        val applicant: Applicant,
        val insureds: ArrayList<Insured>?,
        val recordStatus: String,
        @SerializedName("scanDateTime")
        val policyDateTime: String,
        val uploadDateTime: String?,
        val finishDateTime: String?,
        val recordDateTime: String?,
        val checkDateTime: String?,
        val deviceId: String?,
        var isSelected: Boolean? = false)
    : Parcelable {
    /**
     * Equality and hashing use policyNo alone, so items that differ only in status, timestamps or
     * isSelected count as equal.
     */
    override fun equals(other: Any?): Boolean {
        // When other is null or another type, the safe cast gives null and the comparison returns
        // false.
        return this.policyNo.equals((other as? PolicyListItem)?.policyNo)
    }

    /**
     * Hashing policyNo keeps hashCode consistent with equals, so sets and maps merge items that
     * share a policyNo.
     */
    override fun hashCode(): Int = policyNo.hashCode()
}
