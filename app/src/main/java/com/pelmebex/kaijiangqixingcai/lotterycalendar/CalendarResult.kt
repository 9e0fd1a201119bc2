/*
 * Holds one day's calendar reply as Gson decodes it, binding each property to the JSON key named
 * in its SerializedName. Nested predict entries become Predict objects. This is the type that
 * fetchDayCalendar's Single emits.
 */
package com.pelmebex.kaijiangqixingcai.lotterycalendar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the reply leaves that
 * property null instead of failing the decode. Every field carries Expose, so a Gson set to drop
 * unexposed fields still keeps all of them.
 */
data class CalendarResult (

		@Expose
		@SerializedName("now")
		val timestamp: Long? = null,

		@Expose
		@SerializedName("weekday")
		val weekday: String? = null,

		@Expose
		@SerializedName("lunar_day")
		val lunarDay: String? = null,

		@Expose
		@SerializedName("id")
		val id: String? = null,

		@Expose
		@SerializedName("lunar_month")
		val lunarMonth: String? = null,

		@Expose
		@SerializedName("chongsha")
		val clashSign: String? = null,

		@Expose
		@SerializedName("goodthings")
		val goodThings: String? = null,

		@Expose
		@SerializedName("caishen")
		val godOfWealth: String? = null,

		@Expose
		@SerializedName("goodtime")
		val goodTime: String? = null,

		@Expose
		@SerializedName("thedate")
		val thedate: String? = null,

		@Expose
		@SerializedName("xishen")
		val happinessGod: String? = null,

		@Expose
		@SerializedName("badthings")
		val badThings: String? = null,

		@Expose
		@SerializedName("fushen")
		val fortuneGod: String? = null,

		@Expose
		@SerializedName("festival")
		val festival: String? = null,

		@Expose
		@SerializedName("wuxing")
		val fiveElements: String? = null,

		@Expose
		@SerializedName("weekday_en")
		val weekday_en: String? = null,

		@Expose
		@SerializedName("pengzu")
		val pengzuTaboo: String? = null,

		@Expose
		@SerializedName("predict")
		val predictions: List<Predict>? = null,

		@Expose
		@SerializedName("open_lottery")
		val openLottery: List<String>? = null
)
