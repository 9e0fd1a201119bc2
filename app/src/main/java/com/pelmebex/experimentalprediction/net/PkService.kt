/*
 * Declares the Retrofit endpoints under v6/pk for reading user detail, paged lists and records,
 * and recent news, and for placing bets and confirming coin payments. GET methods send their
 * arguments as URL query parameters, while POST methods send them as form-encoded body fields.
 * Results come back as RxJava streams: Flowable, Single, or Completable when no body value is
 * needed. The list calls page with max_id and count.
 */
package com.pelmebex.experimentalprediction.net

import com.pelmebex.experimentalprediction.model.GameUserDetail
import com.pelmebex.experimentalprediction.model.PkBetResult
import com.pelmebex.experimentalprediction.model.PkDetail
import com.pelmebex.experimentalprediction.model.PkItemDetail
import com.pelmebex.experimentalprediction.model.PkList
import com.pelmebex.experimentalprediction.module.MasterPurchaseInfo
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PkService {

    //pk人物详情
    @GET("v6/pk/userpk")
    fun getPkUser(@Query("pk_pub_id") pkPubId: String): Flowable<GameUserDetail>


    //pk 用户榜
    @GET("v6/pk/pklist")
    fun getPkList(@Query("lottery_key") lotteryKey: String, @Query("max_id") maxId: String,
                  @Query("count") count: Int): Flowable<PkList>

    //pk下注
    @FormUrlEncoded
    @POST("v6/pk/userpk")
    fun placeBet(@Field("pk_pub_id") pkPubId: String, @Field("bet_id") betId: String, @Field("bet_price") betPrice: String):Flowable<PkBetResult>


    //玩家主页最近消息
    @GET("v6/pk/pkrecentnews")
    fun getPkRecentNews(@Query("lottery_key") lotteryKey: String, @Query("master_id") masterId: String): Single<List<MasterPurchaseInfo>>

    //彩币支付确认
    @FormUrlEncoded
    @POST("v6/pk/caibipay")
    fun payCaibi(@Field("order_id") orderId: String): Completable


    //pk 彩币记录
    @GET("v6/pk/pkdetaillist")
    fun getPkDetailList(@Query("lottery_key") lotteryKey: String, @Query("max_id") maxId: String,
                        @Query("count") count: Int): Single<List<PkDetail>>

    //pk 记录详情
    @GET("v6/pk/pkitemdetail")
    fun getPkItemDetail(@Query("orders_id") orderId: String): Flowable<PkItemDetail>
}
