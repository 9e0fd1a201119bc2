/*
 * Shows a paged riddle list for the lottery in the "lotteryKey" argument, with buttons that switch
 * category and fetch the next page. load starts a fresh list and bumps generation, which is sent
 * as the request code. onSuccess and onError ignore any reply whose code is not the current
 * generation, so a late answer for an old category can't land in the new list. loading stops
 * loadMore from sending a second request while one is pending, and the adapter's isEndOfList stops
 * paging once a page comes back empty.
 */
package com.pelmebex.kotlin.fragment.news

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.core.R
import com.pelmebex.core.base.FragmentBase
import com.pelmebex.core.datahandler.ApiManager
import com.pelmebex.core.datahandler.ResultCallback
import com.pelmebex.kotlin.information.InformationFreshAdapter
import com.pelmebex.kotlin.model.news.InformationFreshModel
import org.json.JSONObject

/**
 * 资讯技巧 of a lottery ("lotteryKey"): the picture riddles (category 0) or the word riddles
 * (category 1) of the recent issues, newest first, twenty a page.
 */
class InformationFragment : FragmentBase(), ResultCallback {

    private var lotteryKey = ""
    private var category = 0
    /**
     * Index of the last page appended. loadMore asks for page + 1.
     */
    private var page = 0
    private var generation = 0
    private var loading = false
    private val items = ArrayList<InformationFreshModel>()
    private var adapter: InformationFreshAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_information, container, false)
        lotteryKey = arguments?.getString("lotteryKey") ?: ""
        val back = rootView.findViewById<TextView>(R.id.back_btn)!!
        // The back button is shown only when "showBack" is true, and it closes the whole activity.
        back.visibility = if (arguments?.getBoolean("showBack") == true) View.VISIBLE else View.GONE
        back.setOnClickListener { activity?.finish() }
        rootView.findViewById<TextView>(R.id.page_header_title)!!.text = TrendUtil.getNameByCode(lotteryKey)
        rootView.findViewById<TextView>(R.id.btn_tuku)!!.setOnClickListener { load(0) }
        rootView.findViewById<TextView>(R.id.btn_zimi)!!.setOnClickListener { load(1) }
        rootView.findViewById<TextView>(R.id.btn_more)!!.setOnClickListener { loadMore() }

        val list = rootView.findViewById<RecyclerView>(R.id.list)!!
        list.layoutManager = LinearLayoutManager(activity)
        val adapter = InformationFreshAdapter(activity, items, TrendUtil.getNameByCode(lotteryKey))
        this.adapter = adapter
        list.adapter = adapter
        load(0)
        return rootView
    }

    private fun load(category: Int) {
        this.category = category
        page = 0
        items.clear()
        // The end flag is reset here so the new category can page again.
        adapter?.isEndOfList = false
        adapter?.notifyDataSetChanged()
        generation++
        loading = true
        ApiManager.getInstance().getTuzimiList(generation, this, category, lotteryKey, page)
    }

    private fun loadMore() {
        // `isEndOfList == false` is also false when the adapter is null, so nothing is requested
        // before the view exists.
        if (!loading && adapter?.isEndOfList == false) {
            loading = true
            ApiManager.getInstance().getTuzimiList(generation, this, category, lotteryKey, page + 1)
        }
    }

    override fun onSuccess(requestCode: Int, result: Any?, extra: Any?) {
        if (requestCode != generation) return
        loading = false
        val data = JSONObject(result.toString()).optJSONArray("data")
        val pageItems = ArrayList<InformationFreshModel>()
        if (data != null) {
            for (i in 0 until data.length()) {
                val json = data.optJSONObject(i) ?: continue
                val item = InformationFreshModel()
                item.lotteryKey = lotteryKey
                item.issue = json.optString("issue")
                item.date = json.optString("date")
                item.content = json.optString("content")
                item.imageUrl = json.optString("image_url")
                pageItems.add(item)
            }
        }
        if (pageItems.isEmpty()) {
            adapter?.isEndOfList = true
        } else {
            // The first page stays page 0, and each later page increments it. For example, load(0)
            // fills page 0. loadMore then asks for page 1, and on items page becomes 1, so the
            // next call asks for page 2.
            if (items.isNotEmpty()) {
                page++
            }
            items.addAll(pageItems)
        }
        adapter?.notifyDataSetChanged()
    }

    override fun onError(requestCode: Int, error: Any?, extra: Any?): Boolean {
        // Clears loading only for the current generation, so loadMore can retry after a failure.
        if (requestCode == generation) loading = false
        return super<FragmentBase>.onError(requestCode, error, extra)
    }
}
