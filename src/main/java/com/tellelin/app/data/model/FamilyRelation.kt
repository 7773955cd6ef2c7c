package com.tellelin.app.data.model

/**
 * Lists relationship kinds, each paired with a Chinese display label.
 */
enum class FamilyRelation(val displayName: String) {
    SELF("本人"),
    SPOUSE("配偶"),
    CHILD("子女"),
    PARENT("父母/长辈"),
    OTHER("其他"),
}
