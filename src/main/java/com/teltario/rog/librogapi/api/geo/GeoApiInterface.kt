/*
 * Retrofit endpoint for the country lookup: a GET of "geo" that returns the raw response, so its
 * headers can still be read.
 */
package com.teltario.rog.librogapi.api.geo

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

/**
 * The country comes back in the "website_code" response header, not in the body.
 */
interface GeoApiInterface {
    @GET("geo")
    suspend fun getGeoHeaderAsync(@Header("User-Agent") userAgent: String): Response<ResponseBody>
}
