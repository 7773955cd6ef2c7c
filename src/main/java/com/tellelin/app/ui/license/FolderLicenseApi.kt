/*
 * Retrofit endpoints that trade an unlock code for a license token and later verify that token for
 * a device.
 */
package com.tellelin.app.ui.license

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface FolderLicenseApi {
    @POST("api/android/unlock/redeem")
    suspend fun redeem(@Body request: RedeemRequest): Response<RedeemResponse>

    @POST("api/android/unlock/verify")
    suspend fun verify(@Body request: VerifyRequest): Response<VerifyResponse>
}
