/*
 * Fixed visa categories, each pairing a lowercase wire value with a Chinese display name, an icon
 * name and a hex colour without a leading #.
 */
package com.tellelin.app.data.model

enum class VisaRecordCategory(
    val wireValue: String,
    val displayName: String,
    val icon: String,
    val colorHex: String,
) {
    TOURIST("tourist", "旅游签", "airplane", "1E3A5F"),
    BUSINESS("business", "商务签", "briefcase.fill", "17202F"),
    STUDENT("student", "学生签", "graduationcap.fill", "2F5D50"),
    /**
     * WORK shares colour 1E3A5F with TOURIST.
     */
    WORK("work", "工作签", "building.2.fill", "1E3A5F"),
    TRANSIT("transit", "过境签", "arrow.triangle.swap", "5A5F70"),
    FAMILY("family", "探亲签", "heart.fill", "8A3A32"),
    OTHER("other", "其他", "doc.fill", "8B8FA0"),
}
