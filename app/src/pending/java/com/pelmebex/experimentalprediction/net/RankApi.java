package com.pelmebex.experimentalprediction.net;

import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MasterDetail;

import io.reactivex.d_2;
import io.reactivex.m;

import java.util.List;

import retrofit2.a.f;
import retrofit2.a.t;

/**
 * Endpoint declarations under the v8/rank path. The annotation strings are what the server
 * receives, so Java parameter names can change freely but those strings cannot.
 */
public interface RankApi {
    /**
     * Page-numbered listing; page and per_page go out as given, with no bounds checked here.
     */
    @f(a = "v8/rank/recommendmaster") m<List<Master>> getRecommendMasters(@t(a = "lottery_key") String lotteryKey,
                                                                                                                       @t(a = "page") int page,
                                                                                                                       @t(a = "per_page") int per_page);
    /**
     * All seven arguments are always sent. rank_type, is_predicted and predict_id are ints, and
     * master_type is a String, like getLastPredict's masterType.
     */
    @f(a = "v8/rank/ranklist") m<List<Master>> getRankList(@t(a = "lottery_key") String lotteryKey,
                                                                                                @t(a = "page") int page,
                                                                                                @t(a = "per_page") int per_page,
                                                                                                @t(a = "rank_type") int rank_type,
                                                                                                @t(a = "is_predicted") int is_predicted,
                                                                                                @t(a = "predict_id") int predict_id,
                                                                                                @t(a = "master_type") String master_type);
    /**
     * Uses count rather than per_page for the number of items, unlike the master listings.
     */
    @f(a = "v8/rank/predicthitawardslist") m<List<com.pelmebex.experimentalprediction.model.PredictHitDetail>> getPredictHitAwardsList(@t(a = "lottery_key") String lotteryKey,
                                                                                                                                                                          @t(a = "issue") String issue,
                                                                                                                                                                          @t(a = "awards_key") String awardsKey,
                                                                                                                                                                          @t(a = "page") int page,
                                                                                                                                                                          @t(a = "count") int count);
    @f(a = "v8/rank/predicthitcount") m<List<com.pelmebex.experimentalprediction.model.PredictHitCount>> getPredictHitCount(@t(a = "lottery_key") String lotteryKey);
    @f(a = "v8/rank/predicthitcountlist") m<List<com.pelmebex.experimentalprediction.model.PredictHit>> getPredictHitCountList(@t(a = "lottery_key") String lotteryKey,
                                                                                                                                                                    @t(a = "issue") String issue,
                                                                                                                                                                    @t(a = "count") int count);
    /**
     * max_id is a String here but an int in getPastPredict, so callers must format it to match
     * each signature.
     */
    @f(a = "v8/rank/lastpredict") m<List<Master>> getLastPredict(@t(a = "lottery_key") String lotteryKey,
                                                                                                      @t(a = "max_id") String max_id,
                                                                                                      @t(a = "per_page") int per_page,
                                                                                                      @t(a = "master_type") String masterType);
    /**
     * predict_id and master_id are Strings here, while getRankList takes predict_id as an int.
     */
    @f(a = "v8/rank/pastpredict") m<List<com.pelmebex.experimentalprediction.module.PredictRecord2>> getPastPredict(@t(a = "lottery_key") String lotteryKey,
                                                                                                                                                                 @t(a = "predict_id") String predict_id,
                                                                                                                                                                 @t(a = "master_id") String master_id,
                                                                                                                                                                 @t(a = "max_id") int max_id,
                                                                                                                                                                 @t(a = "is_hit") int is_hit);
    @f(a = "v8/rank/predictindex") m<com.pelmebex.experimentalprediction.model.PredictData> getPredictIndex(@t(a = "lottery_key") String lotteryKey);
    /**
     * This method and the two below return d_2 rather than m, so their callers subscribe through a
     * different type. top_date_new is the only argument whose annotation sets b = true.
     */
    @f(a = "v8/rank/weekmonthlist") d_2<com.pelmebex.experimentalprediction.module.MasterListResponse> getWeekMonthList(@t(a = "lottery_key") String lotteryKey,
                                                                                                                              @t(a = "predict_id") int predict_id,
                                                                                                                              @t(a = "r_type") int r_type,
                                                                                                                              @t(a = "top_date_new", b = true) String top_date_new);
    //获取专家最新预测
    @f(a = "v8/rank/curperpredictextend") d_2<MasterDetail> getCurPredictExtend(@t(a = "lottery_key") String lotteryKey,
                                                                                                                                          @t(a = "def_pre_ids") String def_pre_ids,
                                                                                                                                          @t(a = "issue") String issue,
                                                                                                                                          @t(a = "master_id") String master_id);

    @f(a = "v8/rank/unwinrefund") d_2<com.pelmebex.experimentalprediction.module.MasterDetail2> getUnwinRefund(@t(a = "lottery_key") String lotteryKey);

}
