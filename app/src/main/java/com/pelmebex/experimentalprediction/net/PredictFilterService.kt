/*
 * Declares the Retrofit endpoints for integral analysis, both on one relative path: a GET
 * returning a Flowable of config and a form-encoded POST returning a Single list of results.
 */
package com.pelmebex.experimentalprediction.net

import com.pelmebex.experimentalprediction.module.FilterPredictionResult
import com.pelmebex.experimentalprediction.module.PredictionConfig
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PredictFilterService {
    @GET("v7/predict/integralanalysis")
    fun getIntegralAnalysis(@Query("lottery_key") lotteryKey: String): Flowable<PredictionConfig>

    @FormUrlEncoded
    @POST("v7/predict/integralanalysis")
    fun postIntegralAnalysis(@Field("lottery_key") lotteryKey: String, @Field("predict_item") predictItem: String, @Field("ranking") ranking: String, @Field("rank_type") rankType: String, @Field("ranking_start") rankingStart: String, @Field("ranking_end") rankingEnd: String): Single<List<FilterPredictionResult>>
}
