/*
 * Declares Retrofit endpoints: a GET to getfiles that passes a site address as the url query and
 * yields UrlModel entries, and a POST to sendmail with a JSON body.
 */
package com.app.downloadall.util

import com.app.downloadall.model.ContactModel
import com.app.downloadall.model.UrlModel
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    @GET("getfiles")
    fun getStringResponse(
        @Query("url")
        site_url: String
    ): Call<List<UrlModel>>


    @POST("sendmail")
    fun contactUs(
        @Body
        s: JsonObject
    ): Call<ContactModel>


}
