/*
 * Declares Retrofit GET endpoints under v8/rank. Retrofit generates the implementation, and each
 * method's @Query strings become URL query parameters, with lottery_key first in every call. Calls
 * return RxJava types, and the HTTP request is made when the result is subscribed, not when the
 * method is called. Int parameters are always sent as decimal text, while a null String argument
 * is left out of the query altogether. Only top_date_new is marked encoded, so its value goes into
 * the URL without further escaping and the caller must supply it already URL-encoded.
 */
package com.pelmebex.experimentalprediction.net;

import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MasterDetail;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Endpoint declarations under the v8/rank path. The annotation strings are what the server
 * receives, so Java parameter names can change freely but those strings cannot.
 */
public interface RankApi {
    /**
     * Page-numbered listing; page and per_page go out as given, with no bounds checked here.
     */
    @GET("v8/rank/recommendmaster") Observable<List<Master>> getRecommendMasters(@Query("lottery_key") String lotteryKey,
                                                                                                                       @Query("page") int page,
                                                                                                                       @Query("per_page") int per_page);
    /**
     * All seven arguments are always sent. rank_type, is_predicted and predict_id are ints, and
     * master_type is a String, like getLastPredict's masterType.
     */
    @GET("v8/rank/ranklist") Observable<List<Master>> getRankList(@Query("lottery_key") String lotteryKey,
                                                                                                @Query("page") int page,
                                                                                                @Query("per_page") int per_page,
                                                                                                @Query("rank_type") int rank_type,
                                                                                                @Query("is_predicted") int is_predicted,
                                                                                                @Query("predict_id") int predict_id,
                                                                                                @Query("master_type") String master_type);
    /**
     * Uses count rather than per_page for the number of items, unlike the master listings.
     */
    @GET("v8/rank/predicthitawardslist") Observable<List<com.pelmebex.experimentalprediction.model.PredictHitDetail>> getPredictHitAwardsList(@Query("lottery_key") String lotteryKey,
                                                                                                                                                                          @Query("issue") String issue,
                                                                                                                                                                          @Query("awards_key") String awardsKey,
                                                                                                                                                                          @Query("page") int page,
                                                                                                                                                                          @Query("count") int count);
    /**
     * Only lottery_key is sent, with no paging or issue, and the result is a list of
     * PredicthitCount. getPredictHitCountList just below uses a different path and returns
     * PredictHit items, so the two are not interchangeable.
     */
    @GET("v8/rank/predicthitcount") Observable<List<com.pelmebex.experimentalprediction.model.PredicthitCount>> getPredictHitCount(@Query("lottery_key") String lotteryKey);
    /**
     * Sends issue and count but no page parameter. Unlike getPredictHitAwardsList, which takes
     * both page and count, a caller has no way to ask for a later page here. A null issue is
     * dropped from the URL rather than sent empty.
     */
    @GET("v8/rank/predicthitcountlist") Observable<List<com.pelmebex.experimentalprediction.model.PredictHit>> getPredictHitCountList(@Query("lottery_key") String lotteryKey,
                                                                                                                                                                    @Query("issue") String issue,
                                                                                                                                                                    @Query("count") int count);
    /**
     * max_id is a String here but an int in getPastPredict, so callers must format it to match
     * each signature.
     */
    @GET("v8/rank/lastpredict") Observable<List<Master>> getLastPredict(@Query("lottery_key") String lotteryKey,
                                                                                                      @Query("max_id") String max_id,
                                                                                                      @Query("per_page") int per_page,
                                                                                                      @Query("master_type") String masterType);
    /**
     * predict_id and master_id are Strings here, while getRankList takes predict_id as an int.
     */
    @GET("v8/rank/pastpredict") Observable<List<com.pelmebex.experimentalprediction.module.PredictRecord2>> getPastPredict(@Query("lottery_key") String lotteryKey,
                                                                                                                                                                 @Query("predict_id") String predict_id,
                                                                                                                                                                 @Query("master_id") String master_id,
                                                                                                                                                                 @Query("max_id") int max_id,
                                                                                                                                                                 @Query("is_hit") int is_hit);
    /**
     * The only Observable endpoint here whose element is a single PredictData rather than a List,
     * so its response payload must parse as one JSON object. It takes no paging or issue
     * arguments.
     */
    @GET("v8/rank/predictindex") Observable<com.pelmebex.experimentalprediction.model.PredictData> getPredictIndex(@Query("lottery_key") String lotteryKey);
    /**
     * This method and the two below return d_2 rather than m, so their callers subscribe through a
     * different type. top_date_new is the only argument whose annotation sets b = true.
     */
    @GET("v8/rank/weekmonthlist") Single<com.pelmebex.experimentalprediction.module.MasterListResponse> getWeekMonthList(@Query("lottery_key") String lotteryKey,
                                                                                                                              @Query("predict_id") int predict_id,
                                                                                                                              @Query("r_type") int r_type,
                                                                                                                              @Query(value = "top_date_new", encoded = true) String top_date_new);
    //获取专家最新预测
    @GET("v8/rank/curperpredictextend") Single<MasterDetail> getCurPredictExtend(@Query("lottery_key") String lotteryKey,
                                                                                                                                          @Query("def_pre_ids") String def_pre_ids,
                                                                                                                                          @Query("issue") String issue,
                                                                                                                                          @Query("master_id") String master_id);

    /**
     * Returns a Single, which delivers exactly one MasterDetail2 or one error and then ends,
     * unlike the Observable endpoints above. Only lottery_key is sent, so that key alone selects
     * what the server returns.
     */
    @GET("v8/rank/unwinrefund") Single<com.pelmebex.experimentalprediction.module.MasterDetail2> getUnwinRefund(@Query("lottery_key") String lotteryKey);

}
