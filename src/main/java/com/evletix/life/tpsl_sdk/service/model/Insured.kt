/*
 * Parcelable insured-person record whose equality rests only on name and ID number, not on the
 * other fields.
 */
package com.evletix.life.tpsl_sdk.service.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Insured(
    val name: String,
    val sex: String,
    val birthday: String,
    val idType: Int,
    val idNo: String,
    val address: String?
) : Parcelable {
    /**
     * Hashing idNo alone stays consistent with equals, because equal records always share idNo.
     */
    override fun hashCode(): Int = idNo.hashCode()
    override fun equals(other: Any?): Boolean {
        if (other !is Insured) return false
        return name == other.name && idNo == other.idNo
    }
}
