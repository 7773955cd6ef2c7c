/*
 * Holds one family member, with a random UUID id and a creation time taken when it is built; the
 * companion supplies the fixed primary applicant.
 */
package com.tellelin.app.data.model

import java.util.UUID

/**
 * 家庭成员。主申请人固定为 id = "primary_self"。
 */
data class FamilyMember(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val relation: FamilyRelation,
    val notes: String = "",
    val createdAtMillis: Long = System.currentTimeMillis(),
) {
    companion object {
        const val PRIMARY_ID = "primary_self"

        /**
         * Built once when the companion loads, so its createdAtMillis is that load time, not the
         * time of each use.
         */
        val primary: FamilyMember = FamilyMember(id = PRIMARY_ID, name = "本人", relation = FamilyRelation.SELF)
    }
}
