/*
 * Runs an action only after a host-supplied login check passes; otherwise it shows a toast and
 * calls the host-supplied login navigation.
 */
package com.valnofen.shared.ui

import android.content.Context
import android.widget.Toast

/**
 * 登录门禁工具
 * 在需要登录才能访问的操作前调用，未登录时跳转登录页
 */
object AigoLoginGateUtils {

    /** 登录状态判断，由宿主注入 */
    var isLoggedIn: () -> Boolean = { false }

    /** 跳转登录页，由宿主注入 */
    var navigateToLogin: (context: Context) -> Unit = {}

    /**
     * 要求登录后执行操作
     * 未登录：显示"请先登录"Toast，跳转登录页
     * 已登录：直接执行操作
     */
    fun requireLogin(context: Context, action: () -> Unit) {
        // Until the host assigns both hooks, this check is false and navigation does nothing, so
        // every call only shows the toast.
        if (isLoggedIn()) {
            action()
        } else {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show()
            navigateToLogin(context)
        }
    }
}
