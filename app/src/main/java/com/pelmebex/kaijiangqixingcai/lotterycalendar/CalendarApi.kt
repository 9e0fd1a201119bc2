/*
 * Retrofit endpoint fetching one day's calendar; the RxJava Single emits one result or an error.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface CalendarApi {
    /**
     * Relative path, resolved against the Retrofit base URL.
     */
    @GET("v7/calendar/daycalendar")
    fun fetchDayCalendar(
            @Query("year") year: String,
            @Query("month") month: String,
            @Query("day") day: String
    ): Single<CalendarResult>
}
