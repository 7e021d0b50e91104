/*
 * Retrofit interface: registerDevice posts the parameters as the JSON body and returns the raw
 * response.
 */
package com.ld.an.phd

import com.ld.an.phd.model.RegisterDeviceParams
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST

interface WebAPI {

    @POST("/notification/register-device")
    suspend fun registerDevice(@Body params: RegisterDeviceParams): ResponseBody

}
