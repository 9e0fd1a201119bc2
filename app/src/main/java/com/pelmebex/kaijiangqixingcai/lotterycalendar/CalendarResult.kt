package com.pelmebex.kaijiangqixingcai.lotterycalendar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CalendarResult (

		@Expose
		@SerializedName("now")
		val now: Long? = null,

		@Expose
		@SerializedName("weekday")
		val weekday: String? = null,

		@Expose
		@SerializedName("lunar_day")
		val lunar_day: String? = null,

		@Expose
		@SerializedName("id")
		val id: String? = null,

		@Expose
		@SerializedName("lunar_month")
		val lunar_month: String? = null,

		@Expose
		@SerializedName("chongsha")
		val chongsha: String? = null,

		@Expose
		@SerializedName("goodthings")
		val goodthings: String? = null,

		@Expose
		@SerializedName("caishen")
		val caishen: String? = null,

		@Expose
		@SerializedName("goodtime")
		val goodtime: String? = null,

		@Expose
		@SerializedName("thedate")
		val thedate: String? = null,

		@Expose
		@SerializedName("xishen")
		val xishen: String? = null,

		@Expose
		@SerializedName("badthings")
		val badthings: String? = null,

		@Expose
		@SerializedName("fushen")
		val fushen: String? = null,

		@Expose
		@SerializedName("festival")
		val festival: String? = null,

		@Expose
		@SerializedName("wuxing")
		val wuxing: String? = null,

		@Expose
		@SerializedName("weekday_en")
		val weekday_en: String? = null,

		@Expose
		@SerializedName("pengzu")
		val pengzu: String? = null,

		@Expose
		@SerializedName("predict")
		val predict: List<Predict>? = null,

		@Expose
		@SerializedName("open_lottery")
		val open_lottery: List<String>? = null
)
