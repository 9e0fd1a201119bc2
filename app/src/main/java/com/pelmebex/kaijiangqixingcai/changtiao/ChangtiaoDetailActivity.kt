/*
 * Shows a ChangtiaoView whose theme is picked by id, loads its issue data for a chosen number of
 * periods, and lets the user save or share the rendered bitmap. The id arrives through the
 * Launcher intent. The period comes from a cached preference or a seek-bar dialog, and
 * requestChangtiao sends both to ChangtiaoService through RequestExecutor. Results come back to
 * dataCallback or onError, which fill the view or report the error. Save and share run off the UI
 * thread and post their outcome back with runOnUiThread.
 */
package com.pelmebex.kaijiangqixingcai.changtiao

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmebex.appinfo.ShareInfo
import com.pelmebex.common.util.DialogHelper
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.CacheUtils
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.core.view.PopupMenu
import com.pelmebex.experimentalprediction.util.showLoginExpiredDialog
import com.pelmebex.experimentalprediction.net.PredictClient
import com.pelmebex.experimentalprediction.net.RequestExecutor
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.net.ResultListener
import com.pelmebex.experimentalprediction.net.Status
import com.pelmebex.kaijiangqixingcai.BitmapSaver
import com.pelmebex.kaijiangqixingcai.R
import com.pelmebex.kaijiangqixingcai.util.SeekBarDialogHelper
import com.pelmebex.kaijiangqixingcai.R as ViewIds

class ChangtiaoDetailActivity : ActivityBase(), ResultListener {

    /**
     * One theme entry: a display name, the id sent to the server and the style applied to
     * ChangtiaoView. Equality and hashing cover all three fields.
     */
    class Config(val name: String, val id: String, val style: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Config) {
                return false
            }
            return name == other.name && id == other.id && style == other.style
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + style
            return result
        }

        override fun toString(): String {
            return "Config(name=$name, id=$id, style=$style)"
        }
    }

    /**
     * Keys are the popup item view ids. The click listener looks themes up here by view id, and
     * the startup loop matches them by Config.id.
     */
    val themeConfigs: HashMap<Int, Config> = hashMapOf(
            R.id.pp_honglvjingdian to Config("红绿经典", "honglvjingdian", R.style.Changtiao_honglvjingdian),
            R.id.pp_honghonghuohuo to Config("红红火火", "honghonghuohuo", R.style.Changtiao_honghonghuohuo),
            R.id.pp_duoziduocai to Config("多姿多彩", "duoziduocai", R.style.Changtiao_duoziduocai),
            R.id.pp_heibaishijie to Config("黑白世界", "heibaishijie", R.style.Changtiao_heibaishijie),
            R.id.pp_lvyiangran to Config("绿意盎然", "lvyiangran", R.style.Changtiao_lvyiangran),
            R.id.pp_mensaofenlv to Config("闷骚粉绿", "mensaofenlv", R.style.Changtiao_mensaofenlv)
    )

    lateinit var popupMenu: PopupMenu

    lateinit var changtiaoId: String
    /**
     * Number of periods requested. It stays 20 unless onCreate finds a cached value in 20..40 or
     * the seek-bar dialog sets a new one.
     */
    var period = 20

    companion object Launcher {

        /**
         * The key written here must match the one onCreate reads. onCreate casts that extra to
         * String with no fallback, so the activity has to be started with this intent.
         */
        fun createIntent(context: Context, changtiaoID: String): Intent {
            val intent = Intent(context, ChangtiaoDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("com.qixingcai.changtiao.intent_param_changtiaoid", changtiaoID)
            return intent.putExtras(bundle)
        }
    }

    private val requestHandler: RequestExecutor = RequestExecutor()

    // Scales the bitmap down to at most about 2 MB; returns null below API 12.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    fun compressBitmap(bitmap: Bitmap?): Bitmap? {
        var bitmap = bitmap
        if (bitmap == null) {
            return null
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            val MAX_SIZE = 1024 * 1024 * 2
            if (bitmap!!.byteCount > MAX_SIZE) {
                // Both sides shrink by the square root of the size ratio, so the pixel area, and
                // with it byteCount, drops by the full ratio. For example, an 8 MB bitmap gives a
                // ratio of 2, which halves width and height and brings it to about 2 MB.
                val ratio = Math.sqrt(1.0 * bitmap.byteCount / MAX_SIZE)
                val width = (bitmap.width / ratio).toInt()
                val height = (bitmap.height / ratio).toInt()
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
            }
            return bitmap
        } else {
            return null
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changtiao_detail)
        setEnableGesture(false)

        // A cached period outside 20..40 is ignored and the default 20 is kept. For example, a
        // cached 35 shows "35期" and is used for the request.
        val cache = CacheUtils.getCacheInt(this, prefKey)

        if (cache in 20..40) {
            findViewById<TextView>(ViewIds.id.introduction).text = "${cache}期"
            period = cache
        } else {
            findViewById<TextView>(ViewIds.id.introduction).text = "${period}期"
        }

        changtiaoId = intent.extras!!["com.qixingcai.changtiao.intent_param_changtiaoid"] as String

        popupMenu = PopupMenu.create(this, R.layout.popup_changtiao,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        // A theme click changes changtiaoId, the title and the style together but sends no new
        // request. The fallbacks keep the current id and title, and pick the heibaishijie style,
        // only for a view id missing from themeConfigs.
        popupMenu.setOnItemClickListener(View.OnClickListener { view ->
            changtiaoId = themeConfigs[view.id]?.id ?: changtiaoId
            findViewById<TextView>(ViewIds.id.changtiao_title).text = themeConfigs[view.id]?.name
                    ?: findViewById<TextView>(ViewIds.id.changtiao_title).text
            findViewById<ChangtiaoView>(ViewIds.id.changtiao_view).setStyle(themeConfigs[view.id]?.style ?: R.style.Changtiao_heibaishijie)
        }, R.id.pp_honglvjingdian, R.id.pp_honghonghuohuo, R.id.pp_duoziduocai, R.id.pp_heibaishijie, R.id.pp_lvyiangran, R.id.pp_mensaofenlv)

        // The pp_content area acts as a backdrop that only closes the popup.
        popupMenu.setOnItemClickListener(View.OnClickListener {
            popupMenu.dismiss()
        }, R.id.pp_content)

        // Applies the title and style of the theme whose id matches the launch id. If none
        // matches, the layout's defaults stay. Only the side effects matter here; the mapped
        // result is not used.
        themeConfigs.mapValues { (_, config) ->
            if (config.id == changtiaoId) {
                findViewById<TextView>(ViewIds.id.changtiao_title).text = config.name
                findViewById<ChangtiaoView>(ViewIds.id.changtiao_view).setStyle(config.style)
            }
        }

        // Placed after changtiaoId and period are set, because both are sent in the request.
        requestChangtiao()

        findViewById<ImageView>(ViewIds.id.back_btn).setOnClickListener {
            finish()
        }

        findViewById<TextView>(ViewIds.id.introduction).setOnClickListener(IntroClickListener())

        findViewById<TextView>(ViewIds.id.changtiao_title).setOnClickListener {
            popupMenu.showAsDropDown(findViewById<TextView>(ViewIds.id.changtiao_title))
        }

        findViewById<LinearLayout>(ViewIds.id.save).setOnClickListener {
            showProgressDialog()

            // Getting and writing the bitmap happen on a plain thread, and UI changes go back
            // through runOnUiThread. Only OutOfMemoryError is caught, and it is reported with a
            // toast.
            val runnable = Runnable {
                try {
                    BitmapSaver.saveBitmap(this,
                            findViewById<ChangtiaoView>(ViewIds.id.changtiao_view).getBItmap(), "wangcai")
                    runOnUiThread {
                        hideProgressDialog()
                        CommonUtils.showToast("图片已保存至wangcai文件夹", this)
                    }
                } catch (e: OutOfMemoryError) {
                    runOnUiThread {
                        hideProgressDialog()
                        CommonUtils.showToast("内存不足", this)
                    }
                    e.printStackTrace()
                }

            }

            val thread = Thread(runnable)
            thread.start()
        }

        findViewById<ImageView>(ViewIds.id.share).setOnClickListener {
            showProgressDialog()
            // Saves the full bitmap as the local image and a compressBitmap copy as the cached
            // image, then opens the share dialog on the UI thread. A general Exception only hides
            // the progress dialog, while OutOfMemoryError also shows a toast.
            val runnable = Runnable {
                try {
                    val shareInfo = ShareInfo("", "七星彩",
                            "专业彩票资讯、预测、技巧文章大全",
                            "http://a.app.qq.com/o/simple.jsp?pkgname=" + packageName)

                    shareInfo.localImagePath = BitmapSaver.saveBitmap(this,
                            findViewById<ChangtiaoView>(ViewIds.id.changtiao_view).getBItmap(), "wangcai")

                    shareInfo.cachedImagePath = BitmapSaver.saveBitmap(this,
                            compressBitmap(findViewById<ChangtiaoView>(ViewIds.id.changtiao_view).getBItmap()), "wangcai")

                    shareInfo.extra = "生成长条分享"
                    runOnUiThread {
                        hideProgressDialog()
                        DialogHelper.showShareDialog(this, shareInfo)
                    }
                } catch (e: Exception) {
                    runOnUiThread {
                        hideProgressDialog()
                    }
                    e.printStackTrace()
                } catch (e: OutOfMemoryError) {
                    runOnUiThread {
                        hideProgressDialog()
                        CommonUtils.showToast("内存不足", this)
                    }
                    e.printStackTrace()
                }
            }
            val thread = Thread(runnable)
            thread.start()
        }
    }

    private fun requestChangtiao() {
        // The progress dialog is shown before the status check. If a request of this type is still
        // LOADING, no new one is sent and the dialog is left for that request's callback to hide.
        showProgressDialog()
        if (requestHandler.getStatus(RequestType.TYPE_MAKE_CHANGTIAO) != Status.LOADING) {
            val apiService = PredictClient.retrofit.create(ChangtiaoService::class.java)
            requestHandler.requestSingle(apiService.getEmptyPicInfo(changtiaoId, period), RequestType.TYPE_MAKE_CHANGTIAO, this, dataCallback)
        }
    }

    @SuppressLint("SetTextI18n")
    private val dataCallback = fun(result: ChangtiaoResult) {
        hideProgressDialog()
        val view = findViewById<TextView>(ViewIds.id.view_count)
        view.text = result.count
        val changtiaoView = findViewById<ChangtiaoView>(ViewIds.id.changtiao_view)
        changtiaoView.data = result.issues?.toList() ?: ArrayList<ChangtiaoIssueResult>()
    }

    /**
     * Only calls the ResultListener default; requestChangtiao shows the progress dialog instead.
     */
    override fun onStart(requestType: RequestType) {
        super<ResultListener>.onStart(requestType)
    }

    /**
     * Offers the login-expired dialog for this request type, then clears the progress dialog and
     * shows the server's message.
     */
    override fun onError(requestType: RequestType, errorMessage: String) {
        showLoginExpiredDialog(requestType)
        hideProgressDialog()
        CommonUtils.showToast(errorMessage, this)
    }

    private inner class IntroClickListener : View.OnClickListener {
        override fun onClick(v: View) {

            // The dialog starts from period minus 20, so a period of 30 opens it at 10. The value
            // it returns is stored as the period, shown, cached under prefKey and requested right
            // away.
            SeekBarDialogHelper.showSeekBarDialog(this@ChangtiaoDetailActivity, period - 20) {
                period = it
                findViewById<TextView>(ViewIds.id.introduction).text = "${it}期"
                CacheUtils.putCacheInt(this@ChangtiaoDetailActivity, prefKey, it)
                requestChangtiao()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycles the view's bitmaps and disposes the executor so that no pending request calls
        // back into a destroyed activity.
        findViewById<ChangtiaoView>(ViewIds.id.changtiao_view).recycleBitmaps()
        requestHandler.dispose()
    }

    /**
     * This initializer runs at construction, before onCreate reads the key. The same key is
     * written by the seek-bar callback.
     */
    var prefKey = "changtiao_issuekey_sp"
        private set
}
