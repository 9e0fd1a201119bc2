/*
 * Shows a two-column grid of six fixed entries. Each entry's label and drawable are local, and its
 * string value comes from one network request. onCreate shows a progress dialog and starts
 * loadData, and the success callback or onError hides that dialog again. This activity is the
 * request's result listener, and the RequestExecutor is disposed in onDestroy.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.ImageView
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.kaijiangqixingcai.R

class ChangtiaoActivity : ActivityBase(), ResultListener {
    /**
     * Owns the request started in loadData and is disposed in onDestroy.
     */
    private val requestHelper = RequestExecutor()
    /**
     * Null until the first successful response. After that, responses are appended to this adapter
     * instead of rebuilding the list.
     */
    private var adapter: ChangtiaoAdapter? = null

    companion object Launcher {
        /**
         * Plain explicit intent with no extras, since the activity reads nothing from its intent.
         */
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, ChangtiaoActivity::class.java)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changtiao)

        findViewById<ImageView> (R.id.back_btn).setOnClickListener {
            finish()
        }

        // Hidden again in both the success callback and onError.
        showProgressDialog()

        loadData()
    }

    /**
     * Builds the adapter and binds it as a two-column grid with pull-to-refresh and load-more
     * turned off, so the list only changes through loadData.
     */
    private fun showItems(pics: List<ChangtiaoItem>) {
        val adapter = ChangtiaoAdapter(this, pics)
        this.adapter = adapter

        val listRecyclerView = findViewById<XRecyclerView>(R.id.rv_changtiao_list)

        listRecyclerView.layoutManager = GridLayoutManager(this, 2)
        listRecyclerView.adapter = adapter
        listRecyclerView.setPullRefreshEnabled(false)
        listRecyclerView.setLoadingMoreEnabled(false)
    }

    private fun loadData() {
        val service = PredictClient.retrofit.create(ChangtiaoService::class.java)
        val observable = service.getEmptyPics()
        requestHelper.requestSingle(observable, RequestType.TYPE_NONE, this, {
            hideProgressDialog()

            // Each entry pairs a key, a display label and a local drawable with the matching
            // response field. A null field becomes an empty string, so all six entries are always
            // created.
            val items = arrayListOf(
                    ChangtiaoItem("honglvjingdian", "红绿经典", R.drawable.item_honglvjingdian, it.honglvjingdian?:""),
                    ChangtiaoItem("honghonghuohuo", "红红火火", R.drawable.item_honghonghuohuo, it.honghonghuohuo?:""),
                    ChangtiaoItem("duoziduocai", "多姿多彩", R.drawable.item_duoziduocai, it.duoziduocai?:""),
                    ChangtiaoItem("heibaishijie", "黑白世界", R.drawable.item_heibaishijie, it.heibaishijie?:""),
                    ChangtiaoItem("lvyiangran", "绿意盎然", R.drawable.item_lvyiangran, it.lvyiangran?:""),
                    ChangtiaoItem("mensaofenlv", "闷骚粉绿", R.drawable.item_mensaofenlv, it.mensaofenlv?:"")
            )

            // On the first response the adapter is null, so showItems creates the grid. Any later
            // response goes to appendItems and adds six more entries.
            val adapter = this.adapter
            if (adapter != null) {
                adapter.appendItems(items)
            } else {
                showItems(items)
            }
        })
    }

    override fun onStart(requestType: RequestType) {
        super<ResultListener>.onStart(requestType)
    }

    override fun onError(requestType: RequestType, errorMessage: String) {
        // Called with the failing request type before the progress dialog from onCreate is hidden
        // and the error text is toasted.
        showLoginExpiredDialog(requestType)

        hideProgressDialog()

        CommonUtils.showToast(errorMessage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        requestHelper.dispose()
    }
}
