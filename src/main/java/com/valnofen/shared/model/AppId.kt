/*
 * Enumerates the apps, each with a short string value, a display label and a bundle prefix;
 * fromValue maps a raw value back to its constant.
 */
package com.valnofen.shared.model

enum class AppId(
    val value: String,
    val label: String,
    val bundlePrefix: String,
) {
    VISA("visa", "阿福出境管家", "com.minglong.usvisaai"),
    WHV("whv", "澳新打工度假签", "com.minglong.whvmate"),
    INTERVIEW("interview", "美签面签大师", "com.minglong.interviewmate"),
    STUDY("study", "阿福留学", "com.minglong.studygo"),
    WORK("work", "阿福出国务工", "com.minglong.workabroad"),
    VISAWISE("visawise", "VisaWise", "com.minglong.visawise"),
    FOLDER("folder", "签证夹", "com.minglong.tellelin"),

    ;

    companion object {
        /**
         * Matches exactly and case-sensitively on value, returning null when no entry matches.
         */
        fun fromValue(value: String): AppId? = entries.find { it.value == value }
    }
}
