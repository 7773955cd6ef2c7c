/*
 * Enumerates check actions, each paired with its fixed Chinese label text.
 */
package com.tellelin.app.ui.screens.pages

enum class CheckActionKind(val label: String) {
    ADD_PASSPORT("添加护照"),
    EDIT_PASSPORT("修改护照"),
    ADD_VISA("添加签证"),
    OPEN_URL("打开官网"),
    ADJUST_DATES("调整日期"),
    CALL("拨打 12308"),
    SCHENGEN("查看申根配额");
}
