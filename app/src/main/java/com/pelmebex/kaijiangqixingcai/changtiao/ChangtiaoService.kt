/*
 * Retrofit endpoints returning RxJava Singles: one fetches view counts, the other fetches issue
 * entries.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface ChangtiaoService {

    @GET("v7/qxclongpic/emptypics")
    fun getEmptyPics(): Single<ChangtiaoViewCount>

    @GET("v7/qxclongpic/emptypicinfo")
    fun getEmptyPicInfo(@Query("name") name: String, @Query("num") issue: Int): Single<ChangtiaoResult>

}
