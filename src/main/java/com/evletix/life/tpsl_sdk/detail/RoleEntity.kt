/*
 * Parcelable pair of role and idNo whose equality and hashing use only idNo, so entries differing
 * only in role collapse in sets.
 */
package com.evletix.life.tpsl_sdk.detail

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class RoleEntity(val role: Int,
                      val idNo: String): Parcelable {

    // Entities are identified by idNo only
    override fun equals(other: Any?): Boolean {
        return idNo == (other as RoleEntity).idNo
    }

    override fun hashCode(): Int {
        return idNo.hashCode()
    }
}
