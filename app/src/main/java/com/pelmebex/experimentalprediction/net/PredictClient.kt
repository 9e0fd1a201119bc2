/*
 * Holds one lazily built Retrofit instance shared by every service property. It uses an OkHttp
 * client with 15-second read and connect timeouts and CommonParamsInterceptor on every call. It
 * adds Gson conversion with a fixed date format and DataUnwrapTypeAdapterFactory, plus RxJava2
 * call adapters. Callers read the service properties to get API proxies backed by it.
 */
package com.pelmebex.experimentalprediction.net

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

object PredictClient {

    /**
     * Built on first access only, so timeouts, interceptor and converters cannot be changed
     * afterwards.
     */
    val retrofit : Retrofit by lazy {
        // OkHttpClient.Builder() 函数，创建okhttp 建造实例  okhttplient
        val builder = OkHttpClient.Builder()
        builder.readTimeout(15, TimeUnit.SECONDS)
        builder.connectTimeout(15, TimeUnit.SECONDS)
        builder.addInterceptor(CommonParamsInterceptor())
        val okHttpClient =  builder.build()

        // Retrofit requires the base URL to end with "/"; ApiConfig.baseUrl() ends that way.
        return@lazy Retrofit.Builder()
                // Gson需要的格式
                .addConverterFactory(GsonConverterFactory.create(
                        GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .registerTypeAdapterFactory( DataUnwrapTypeAdapterFactory())
                                .create()
                ))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(okHttpClient)
                .baseUrl(ApiConfig.baseUrl())
                .build()
    }

    /**
     * A custom getter, so retrofit.create runs on every read instead of storing one proxy.
     */
    val predictService : RankApi
        get() = retrofit.create(RankApi::class.java)

    val predictFilterService : PredictFilterService
        get() = retrofit.create(PredictFilterService::class.java)
}
