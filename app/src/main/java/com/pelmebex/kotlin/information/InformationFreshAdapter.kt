/*
 * Binds news items to rows that show a title and, when an image URL exists, an image of fixed
 * aspect ratio loaded with Glide. Tapping a row without an image opens CharacterDialog with the
 * full list, the row position and isEndOfList. Tapping a row with an image launches
 * ImageBrowseFragment with parallel lists of every item's image URL and title. Each tap is
 * reported through Analytics with the lottery name, issue and date.
 */
package com.pelmebex.kotlin.information

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter
import com.pelmebex.common.adapter.recycler.ItemViewHolder
import com.pelmebex.common.fragment.ImageBrowseFragment
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.core.R
import com.pelmebex.core.base.glidemodule.ImageModel
import com.pelmebex.core.base.glidemodule.LocalImageModel
import com.pelmebex.core.base.glidemodule.NetworkImageModel
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.kotlin.dialog.CharacterDialog
import com.pelmebex.kotlin.model.news.InformationFreshModel
import com.pelmebex.kotlin.stats.Analytics
import mango.common.navigation.FragmentLauncher
import mango.common.navigation.FragmentSpec

class InformationFreshAdapter(private val context: Context?,
                              private val list: ArrayList<InformationFreshModel>,
                              private val lotteryName: String) : ClickListenerAdapter<InformationFreshModel>(context, list) {

    /**
     * The width minus 30 px is scaled by 424/990. For a 1080 px screen, 1050 * 424 / 990 ≈ 449.7,
     * truncated to 449.
     */
    private val imageHeight: Int = ((CommonUtils.getScreenWidth(context as Activity) - 30).toFloat() * 424f / 990f).toInt()
    /**
     * Passed to each new CharacterDialog as its starting end-of-list flag; the dialog changes only
     * its own copy afterwards.
     */
    var isEndOfList = false

    override fun getLayoutId(position: Int): Int {
        return R.layout.information_fresh_list_item
    }

    override fun convert(holder: ItemViewHolder?, position: Int, item: InformationFreshModel?) {
        holder?.setText2(R.id.title, "%s%s期 %s".format(lotteryName, item?.issue, item?.date))
        /*设置占位*/
        val view = holder?.getImageView(R.id.image)
        val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, imageHeight)
        view?.layoutParams = params
        val url: String? = item?.imageUrl
        // Both branches set maxLines and visibility, so nothing carries over from an item the
        // holder showed earlier. With an image the title is capped at two lines; without one it is
        // unlimited.
        if (!url.isNullOrEmpty()) {//图片
            holder?.getTextView(R.id.title)?.maxLines = 2
            view?.visibility = View.VISIBLE
            // NetworkImageModel is used on API 14 and above, and LocalImageModel is used below
            // that.
            val imageModel: ImageModel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) NetworkImageModel(url) else LocalImageModel(url)
            com.bumptech.glide.Glide.with(context)
                    .load(imageModel)
                    .centerCrop()
                    .placeholder(R.drawable.information_placeholder)
                    .error(R.drawable.information_placeholder)
                    .dontAnimate()
                    .into(view)
        } else {
            holder?.getTextView(R.id.title)?.maxLines = Int.MAX_VALUE
            view?.visibility = View.GONE
        }

        // Items without an image open the text riddle dialog, the others open the image browser
        holder?.setOnClickListener2(R.id.ll_content, View.OnClickListener {
            if (item?.imageUrl.isNullOrEmpty()) {
                val dialog = CharacterDialog(context as Activity, lotteryName, list, position, isEndOfList, R.style.common_dialog)
                dialog.show()
                trackListClick(item, false)
            } else {
                val imageUrlList = ArrayList<String?>()
                val titleList = ArrayList<String>()
                // Every item is added, including those without an image, so list positions match
                // adapter positions and item_position can be passed unchanged.
                for (item: InformationFreshModel in list) {
                    imageUrlList.add(item.imageUrl)
                    titleList.add("%s%s期 %s".format(lotteryName, item.issue, item.date))
                }
                FragmentLauncher.launch(context, FragmentSpec(ImageBrowseFragment::class.java)
                        .putInt("item_type", 201)
                        .putInt("item_position", position)
                        .putSerializable("item_list", imageUrlList)
                        .putSerializable("from_picture_secret", titleList))
                trackListClick(item, true)
            }
        })
    }

    private fun trackListClick(item: InformationFreshModel?, isPic: Boolean) {
        // The element label depends on isPic, and the lottery name is resolved from lotteryKey
        // through TrendUtil.getNameByCode.
        val name = "%s列表".format(if (isPic) "图谜" else "字谜")
        Analytics.trackElementClick("", name,
                "彩种", TrendUtil.getNameByCode(item?.lotteryKey),
                "期号", item?.issue!!,
                "标题", item?.date!!)
    }

}
