/*
 * Entry-count choices, each pairing a lowercase string value with a Chinese display label.
 */
package com.tellelin.app.data.model

enum class TelleLinEntryType(val wireValue: String, val displayName: String) {
    SINGLE("single", "单次"),
    DOUBLE("double", "两次"),
    MULTIPLE("multiple", "多次")
}
