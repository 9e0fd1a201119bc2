/*
 * Declares the HTTP endpoints for the statistics screens as a Retrofit interface, with each method
 * mapped to one GET path under v7/qxclongpic and its arguments sent as query parameters. The
 * hot-rank, summary and single-record calls return Flowable, while the rank and detail list calls
 * return Single of a list, so callers subscribe to them differently. Nothing here holds state; an
 * instance comes from Retrofit.create.
 */
package com.pelmebex.kaijiangqixingcai.changtiaostatistics

import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticscombination.StaticsGroupEntity
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail.DetailList
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticsdetail.StaticsDetailEntity
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticshot.StaticsHotEntity
import com.pelmebex.kaijiangqixingcai.changtiaostatistics.statisticssummary.StaticsSummaryEntity
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit API 接口定义
 */
interface StatisticsApi {
    /**
     * The paths are relative. Retrofit resolves them against the base URL of the instance that
     * creates this interface, PredictClient.retrofit.
     */
    @GET("v7/qxclongpic/hotrank")
    fun fetchHotRank(@Query("method") method: String): Flowable<StaticsHotEntity>

    /**
     * Unlike fetchHitsDetail, nums is typed Int here, so Retrofit writes it as a decimal number.
     */
    @GET("v7/qxclongpic/originstatics")
    fun fetchSummary(
        @Query("name") name: String,
        @Query("nums") nums: Int
    ): Flowable<StaticsSummaryEntity>

    /**
     * Paged: page and count are passed through unchanged, and the reply is one list per call.
     */
    @GET("v7/qxclongpic/combinerank")
    fun fetchCombinationRank(
        @Query("combine") combine: String,
        @Query("nums") nums: Int,
        @Query("count") count: Int,
        @Query("page") page: Int
    ): Single<List<StaticsGroupEntity>>

    @GET("v7/qxclongpic/hitsdetail")
    fun fetchHitsDetail(
        @Query("method") method: String,
        @Query("name") name: String,
        @Query("nums") nums: String
    ): Single<List<DetailList>>

    /**
     * StatisticsPredictActivity calls this with its pid extra as qid and reads the single emitted
     * record.
     */
    @GET("v7/qxclongpic/onestatic")
    fun fetchOneStatic(
        @Query("qid") qid: String
    ): Flowable<StatisticsPredictEntity>

    @GET("v7/qxclongpic/hitsrank")
    fun fetchHitsRank(
        @Query("method") method: String,
        @Query("total") total: Int
    ): Single<List<StaticsDetailEntity>>

    @GET("v7/qxclongpic/combinedetail")
    fun fetchCombinationDetail(
        @Query("combine") combine: String,
        @Query("names") names: String,
        @Query("nums") nums: String
    ): Single<List<StaticsGroupEntity>>


}
