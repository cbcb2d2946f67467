/*
 * Defines 18 event-name keys in two groups, LOGIN_* and SETTING_*, whose values equal their own
 * names. ACTION_LIST maps each of the 18 keys to 0. ACTION_LIST is a var holding a read-only Map,
 * so entries cannot be changed in place. A change means assigning a whole new map, for example
 * ACTION_LIST + (LOGIN_RLSB_PV to 1), which gives a new map with that key at 1 and the other 17
 * left at 0.
 */
package com.evletix.face.utils

class FaceBehaviorConstants {
    companion object {
        const val SETTING_RLSB_UV ="SETTING_RLSB_UV"
        const val SETTING_RLSB_REREC_PV ="SETTING_RLSB_REREC_PV"
        const val SETTING_RLSB_REREC_SUC_PV ="SETTING_RLSB_REREC_SUC_PV"
        const val SETTING_RLSB_REREC_F_PV ="SETTING_RLSB_REREC_F_PV"
        const val SETTING_RLSB_REREC_RE_PV ="SETTING_RLSB_REREC_RE_PV"
        const val SETTING_RLSB_REREC_TM ="SETTING_RLSB_REREC_TM"
        const val LOGIN_1STRLSB_REC_UV ="LOGIN_1STRLSB_REC_UV"
        const val LOGIN_1STRLSB_REC_X_UV ="LOGIN_1STRLSB_REC_X_UV"
        const val LOGIN_1STRLSB_REC_F_PV ="LOGIN_1STRLSB_REC_F_PV"
        const val LOGIN_1STRLSB_REC_RE_PV ="LOGIN_1STRLSB_REC_RE_PV"
        const val LOGIN_1STRLSB_REC_TM ="LOGIN_1STRLSB_REC_TM"
        const val LOGIN_RLSB_PV ="LOGIN_RLSB_PV"
        const val LOGIN_RLSB_DET_PV ="LOGIN_RLSB_DET_PV"
        const val LOGIN_RLSB_2MSG_PV ="LOGIN_RLSB_2MSG_PV"
        const val LOGIN_RLSB_DET_F_PV ="LOGIN_RLSB_DET_F_PV"
        const val LOGIN_RLSB_DET_RE_PV ="LOGIN_RLSB_DET_RE_PV"
        const val LOGIN_RLSB_DET_TM ="LOGIN_RLSB_DET_TM"
        const val LOGIN_RLSB_DET_SUC_PV ="LOGIN_RLSB_DET_SUC_PV"

        /**
         * mapOf keeps insertion order, so iteration yields the LOGIN_* keys first and the
         * SETTING_* keys last, the reverse of how they are declared above. Being a companion var,
         * the map is one value shared by every caller.
         */
        var ACTION_LIST:Map<String,Int> = mapOf(
            LOGIN_1STRLSB_REC_UV to 0,
            LOGIN_1STRLSB_REC_X_UV to 0,
            LOGIN_1STRLSB_REC_F_PV to 0,
            LOGIN_1STRLSB_REC_RE_PV to 0,
            LOGIN_1STRLSB_REC_TM to 0,
            LOGIN_RLSB_PV to 0,
            LOGIN_RLSB_DET_PV to 0,
            LOGIN_RLSB_2MSG_PV to 0,
            LOGIN_RLSB_DET_F_PV to 0,
            LOGIN_RLSB_DET_RE_PV to 0,
            LOGIN_RLSB_DET_TM to 0,
            LOGIN_RLSB_DET_SUC_PV to 0,
            SETTING_RLSB_UV to 0,
            SETTING_RLSB_REREC_PV to 0,
            SETTING_RLSB_REREC_SUC_PV to 0,
            SETTING_RLSB_REREC_F_PV to 0,
            SETTING_RLSB_REREC_RE_PV to 0,
            SETTING_RLSB_REREC_TM to 0
        )
    }
}
