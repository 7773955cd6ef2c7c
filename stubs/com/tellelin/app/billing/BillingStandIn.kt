// Stand-in for the Alipay SDK (PayTask) and the app's order backend, neither of which can be had
// here. It answers unpaid: a purchase goes through only after a test's own call sets [paid], and
// restore finds only an order that this stand-in itself recorded as paid.
package com.tellelin.app.billing

import android.content.Context
import java.util.UUID

object BillingStandIn {
    /** Whether the payer completes payment. Only a test's own call may set it to true. */
    @Volatile
    var paid: Boolean = false

    private const val ORDERS = "billing_stand_in_orders"
    private const val PAID_TOKEN = "paid_order_token"

    /** Places and pays an order for [source]; the paid order's licence token, or null when unpaid. */
    fun pay(context: Context, source: String): String? {
        if (!paid) return null
        val token = "order-$source-${UUID.randomUUID()}"
        context.getSharedPreferences(ORDERS, Context.MODE_PRIVATE).edit().putString(PAID_TOKEN, token).commit()
        return token
    }

    /** The licence token of an earlier paid order on this device, or null when there is none. */
    fun restore(context: Context): String? =
        context.getSharedPreferences(ORDERS, Context.MODE_PRIVATE).getString(PAID_TOKEN, null)
}
