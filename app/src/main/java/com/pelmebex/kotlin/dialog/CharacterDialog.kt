/*
 * Shows a centered dialog that pages through text entries one at a time, starting at a given index
 * in its own copy of a list. Construction inflates and wires the views, sizes the window, renders
 * the current entry and subscribes to CharacterEntity events on RxBus. The subscription is
 * disposed in onStop and recreated in onStart. When "next" is pressed on the last entry and more
 * can still be loaded, the dialog posts a request on the bus and shows a spinner; the next
 * CharacterEntity replaces the whole list, advances the index by one and re-renders.
 */
package com.pelmebex.kotlin.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.pelmebex.core.R
import com.pelmebex.core.util.CommonUtils
import com.pelmebex.doubleball.RxBus
import com.pelmebex.kotlin.model.entity.CharacterEntity
import com.pelmebex.kotlin.model.news.InformationFreshModel
import com.pelmebex.kotlin.stats.Analytics
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * index and isEndOfList are the paging state: updateContent reads them to pick the entry and
 * button states, and onClick and the bus handler change them.
 */
class CharacterDialog(private val activity: Activity,
                      private val lotteryName: String,
                      list: ArrayList<InformationFreshModel>,
                      var index: Int,
                      var isEndOfList: Boolean,
                      themeResId: Int)
    : Dialog(activity, themeResId), View.OnClickListener {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var nextView: TextView? = null
    private var previousView: TextView? = null
    private var rootView: View? = null
    var progressBar: ProgressBar? = null

    private var subscription: Disposable? = null
    /**
     * Filled with a copy of the constructor list, so index points into this copy; bus events later
     * replace its contents wholesale.
     */
    val items = ArrayList<InformationFreshModel>()

    init {
        this.items.addAll(list)
        initViews()
    }

    private fun initViews() {
        val inflater: LayoutInflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        rootView = inflater.inflate(R.layout.popupwindow_character_secret, null)
        contentView = rootView?.findViewById(R.id.tv_content) as TextView?
        titleView = rootView?.findViewById(R.id.tv_title) as TextView?
        previousView = rootView?.findViewById(R.id.tv_pervious) as TextView?
        nextView = rootView?.findViewById(R.id.tv_next) as TextView?
        val closeView: ImageView? = rootView?.findViewById(R.id.iv_close) as ImageView?
        progressBar = rootView?.findViewById(R.id.pb_dialog_common_loading) as ProgressBar?
        contentView?.movementMethod = ScrollingMovementMethod.getInstance()
        closeView?.setOnClickListener(this)
        previousView?.setOnClickListener(this)
        nextView?.setOnClickListener(this)
        // The views must be looked up before this point, because configureWindow needs a non-null
        // rootView and updateContent writes into the looked-up views.
        configureWindow()
        updateContent()
        loadData()
    }

    private fun updateContent() {
        // An index past the end leaves every view as it was. For example, if a reply holds 5 items
        // and index becomes 5, nothing is redrawn.
        if (index < items.size) {
            val item: InformationFreshModel = items[index]
            // With lotteryName "X" and issue "105", the title reads "X105期 " followed by the
            // item's date.
            val tilte = "%s%s期 %s".format(lotteryName, item.issue, item.date)
            titleView?.setText(tilte)
            contentView?.setText(item.content)
            previousView?.setTextColor(if (index == 0) {
                activity.resources.getColor(R.color.gray3)
            } else {
                activity.resources.getColor(R.color.color_1476e7)
            })
            previousView?.isEnabled = index != 0
            // "Next" is only disabled on the last item when no more items can be loaded
            nextView?.setTextColor(if ((index == items.size - 1) && isEndOfList) {
                activity.resources.getColor(R.color.gray3)
            } else {
                activity.resources.getColor(R.color.color_1476e7)
            })
            // With 5 items at index 4, next stays enabled while isEndOfList is false, so a tap can
            // request more; once it is true, next is disabled.
            nextView?.isEnabled = index != items.size - 1 || !isEndOfList
        }
    }

    private fun configureWindow() {
        setContentView(rootView!!)
        val window: Window = getWindow()!!
        val lp: WindowManager.LayoutParams = window.attributes
        window.setGravity(Gravity.CENTER)
        lp.width = activity.getResources()
                .getDimensionPixelSize(R.dimen.dimens_270_dp)
        lp.height = activity.getResources()
                .getDimensionPixelSize(R.dimen.dimens_400_dp)
        window.setWindowAnimations(R.style.character_popupwindow_anim_style)
        window.attributes = lp
    }

    private fun loadData() {
        // Each event clears items and moves index forward by one, so the new list has to keep
        // earlier entries at the same positions for the following entry to appear.
        this.subscription = RxBus.getInstance().toObservable(CharacterEntity::class.java).subscribe(object : Consumer<CharacterEntity<*>> {
            override fun accept(t: CharacterEntity<*>) {
                progressBar?.visibility = View.GONE
                val list = t.items as ArrayList<InformationFreshModel>
                isEndOfList = t.isEnd
                items.clear()
                items.addAll(list)
                index += 1
                updateContent()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The check is true both when there is no subscription and when it was disposed, so a
        // dialog that is stopped and started again subscribes anew, while the subscription made
        // during construction is kept.
        if (subscription?.isDisposed != false) {
            loadData()
        }
    }

    override fun onStop() {
        super.onStop()
        subscription?.dispose()
    }

    override fun onClick(view: View) {
        val id: Int = view.id
        if (id == R.id.tv_next) {
            // On the last entry index is not changed here; it moves only when the bus handler
            // receives a CharacterEntity after "pervious_load_data" has been posted.
            if (index == items.size - 1) {
                if (isEndOfList) {
                    CommonUtils.showToast("没有下一篇了～", activity)
                    nextView?.setTextColor(activity.resources.getColor(R.color.gray3))
                    nextView?.isEnabled = !isEndOfList
                } else {
                    progressBar?.visibility = View.VISIBLE
                    RxBus.getInstance().post("pervious_load_data")
                }
            } else {
                index += 1
                updateContent()
            }
            val element = "%s按钮".format("切换字谜下一篇")
            Analytics.trackElementClick("", element)
        } else if (id == R.id.tv_pervious) {
            if (index != 0) {
                index -= 1
                updateContent()
            }
            val element = "%s按钮".format("切换字谜上一篇")
            Analytics.trackElementClick("", element)
        } else if (id == R.id.iv_close) {
            // Dismissing also runs onStop, which disposes the bus subscription.
            this.dismiss()
        }
    }
}
