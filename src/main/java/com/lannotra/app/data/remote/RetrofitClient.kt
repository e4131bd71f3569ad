package com.lannotra.app.data.remote

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's base URL and the host of the sheet CSV export are settings, so runs and tests can
 * point both at a local server (-Dlannotra.baseUrl=..., -Dlannotra.sheetHost=...).
 */
object RetrofitClient {
    var baseUrl: String = System.getProperty("lannotra.baseUrl") ?: "http://localhost:8080/"
    var sheetHost: String = System.getProperty("lannotra.sheetHost") ?: "https://docs.google.com"

    private val okHttpClient = OkHttpClient()
    private var service: ApiService? = null
    private var serviceBaseUrl: String? = null

    // Built on first use and rebuilt only when baseUrl has changed since.
    val apiService: ApiService
        @Synchronized @JvmName("apiService") get() {
            val current = service
            if (current != null && serviceBaseUrl == baseUrl) return current
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
                .also { service = it; serviceBaseUrl = baseUrl }
        }

    fun getApiService(): ApiService = apiService
}
