/*
 * Switches one RecyclerView between two adapters: the open PK games and the user's own PK records,
 * each fetched from PkService for the lottery key. Both tabs request page "0" with PAGE_SIZE rows,
 * clear their adapter first and then append the reply, so every tab switch reloads that list. The
 * two adapters are created once in onCreate; only the list's adapter is swapped.
 */
package com.pelmebex.experimentalprediction.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.experimentalprediction.adapter.CompleteGameAdapter
import com.pelmebex.experimentalprediction.adapter.PkGameAdapter
import com.pelmebex.experimentalprediction.model.PkData
import com.pelmebex.experimentalprediction.model.PkDetail
import com.pelmebex.experimentalprediction.net.PkService
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog

/**
 * PK games of a lottery: the open games of the current issue, and on the records tab the user's
 * own PKs with their results.
 */
class GameListActivity : ActivityBase(), ResultListener {

    companion object {
        /**
         * Rows asked for per request. Only the first page is requested.
         */
        private const val PAGE_SIZE = 20

        fun newIntent(context: Context, lotteryKey: String): Intent {
            val intent = Intent(context, GameListActivity::class.java)
            intent.putExtra("lottery_key", lotteryKey)
            return intent
        }
    }

    private val requestHelper = RequestExecutor()
    private val service: PkService by lazy { PredictClient.retrofit.create(PkService::class.java) }
    private var lotteryKey = ""
    private lateinit var list: RecyclerView
    private lateinit var gameAdapter: PkGameAdapter
    private lateinit var recordAdapter: CompleteGameAdapter
    private var showingRecords = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_list)
        lotteryKey = intent.getStringExtra("lottery_key") ?: ""

        findViewById<TextView>(R.id.back_btn)!!.setOnClickListener { finish() }
        findViewById<TextView>(R.id.btn_games)!!.setOnClickListener { showGames() }
        findViewById<TextView>(R.id.btn_records)!!.setOnClickListener { showRecords() }

        list = findViewById(R.id.list)!!
        list.layoutManager = LinearLayoutManager(this)
        gameAdapter = PkGameAdapter(this, ArrayList<PkData>())
        recordAdapter = CompleteGameAdapter(this, ArrayList<PkDetail>())
        // The games tab is the one shown on open.
        showGames()
    }

    private fun showGames() {
        showingRecords = false
        list.adapter = gameAdapter
        // Cleared before the request, so the list stays empty while loading and stays empty if the
        // request fails.
        gameAdapter.clearItems()
        requestHelper.requestFlowable(service.getPkList(lotteryKey, "0", PAGE_SIZE), RequestType.TYPE_NONE, this) {
            // A reply whose datas is null appends nothing. If the user switches to records before
            // this reply arrives, it still goes into gameAdapter, which is no longer attached, so
            // the shown list is unaffected.
            gameAdapter.appendItems(it.datas ?: emptyList())
        }
    }

    private fun showRecords() {
        showingRecords = true
        list.adapter = recordAdapter
        recordAdapter.clearItems()
        // Records use requestSingle, and the reply is itself the list of rows, whereas the games
        // reply wraps its rows in datas.
        requestHelper.requestSingle(service.getPkDetailList(lotteryKey, "0", PAGE_SIZE), RequestType.TYPE_NONE, this) {
            recordAdapter.appendItems(it)
        }
    }

    override fun onError(requestType: RequestType, errorMessage: String) {
        showLoginExpiredDialog(requestType)
        CommonUtils.showToast(errorMessage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        requestHelper.dispose()
    }
}
