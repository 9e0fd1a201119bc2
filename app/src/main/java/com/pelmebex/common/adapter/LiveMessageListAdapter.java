/*
 * Drives a RecyclerView of community posts: it fetches pages of JSON from MangoApi for one list
 * type, turns them into LiveMsg items and mixes ad items in among them. loadData picks the request
 * from listType and passes this adapter as the ResultCallback. onSuccess hands the page to
 * parseMessages, which appends it and advances page and lastId. onError falls back to the file
 * cache written under the same key, but only for the first page. Binding a row wires
 * report/follow, profile, details and like actions, with like counts kept locally in
 * PraiseManager. bindViews must run before any response arrives, because both callbacks call
 * recyclerView without a null check.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.advertisement.AdHelper;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.inject.EmptyAdInjector;
import com.pelmebex.advertisement.inject.InfoFlowAdInjector;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.adapter.recycler.SimpleListAdapter;
import com.pelmebex.common.cache.FileCache;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.fragment.CommunityParticularsFragment;
import com.pelmebex.common.fragment.ReportFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.PraiseManager;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.datahandler.VolleyErrorUserWithUserVisibleMessage;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.ADMessageView;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.LiveMessageView;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.kaijiangqixingcai.MainActivity;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one list type, because the adapter is its own ResultCallback. The apid
 * values 0 to 5 chosen in loadData tell handleError which request failed.
 */
public class LiveMessageListAdapter extends SimpleListAdapter implements ResultCallback {
  //adapter中存储的数据类型有LiveMsg消息和AdItem广告

    private String dataTag = "";
    private Activity activity = null;
    private FragmentBase fragment = null;
    /**
     * Set through bindViews; the soft-key listener hides bottomLayout while the keyboard shows and
     * brings it back afterwards.
     */
    private EditView editView;
    private LinearLayout bottomLayout;
    /**
     * Item index of the last post opened by a tap. refreshItem uses it to redraw that row with
     * updated counts.
     */
    private int lastClickPosition;

    private XRecyclerViewWithTips tipsRecyclerView;
    private CommonViewStatusLayout statusLayout;

    /**
     * Sent only by the hot request. It grows after every successful response, whatever the list
     * type.
     */
    private int page = 1;   //默认-热帖接口取值数值从1开始
    /**
     * While it holds "0", parseMessages treats the response as a refresh and handleError may fall
     * back to the cache.
     */
    private String lastId = "0"; //取值最后一条数据的值,传给服务器端
    /**
     * Owner of the user_list and userfollow lists, and the id openUserProfile compares against; it
     * must be numeric text for that comparison.
     */
    private String userId = "0";
    public String listType = "";

    /**
     * Non-null only while the dialog from showErrorDialog is on screen, because the dismiss
     * listener clears it.
     */
    private Dialog errorDialog;

    private SwipeRefreshLayout refreshLayout = null;
    private String errorKey = "list_error_message";
    /**
     * When false, parseMessages injects no ads.
     */
    private boolean showAd = true;
    private XRecyclerView recyclerView;
    /**
     * Set by the host before a request. The next first-page success shows an empty tip, or the
     * next cache fallback shows a no-WiFi tip when offline; both paths clear it.
     */
    private boolean tipsPending = false;
    /**
     * Set only by pages parsed from the network, never by cached ones.
     */
    private boolean loaded = false;
    /**
     * Kept at the top of the list; it is re-added at the start of every refreshed first page
     * unless its pinnedState is 1.
     */
    private LiveMsg pinnedMsg;
    /**
     * Reset to Long.MAX_VALUE by reload.
     */
    public long cursorTime = Long.MAX_VALUE;

    private OnListChangeListener listener;

    /**
     * Constructor for the user-scoped lists, whose requests need userId. dataTag stays empty here.
     */
    public LiveMessageListAdapter(Activity activity, String listType, String userId, boolean showAd,
        boolean isEditText) {
        this.activity = activity;
        this.listType = listType;
        this.userId = userId;
        this.showAd = showAd;
    }

    public LiveMessageListAdapter(Activity activity, String listType, boolean showAd) {
        this.activity = activity;
        this.listType = listType;
        this.showAd = showAd;
    }

    /**
     * Only constructor that sets dataTag; showAd keeps its default of true and userId stays "0".
     */
    public LiveMessageListAdapter(String dataTag, Activity activity, String listType) {
        this.activity = activity;
        this.listType = listType;
        this.dataTag = dataTag;
    }

    /**
     * Counts every entry, so ads and the pinned post count too: three or more items of any kind
     * give true. A null list gives false.
     */
    public boolean hasEnoughItems() {
        return items != null && items.size() > 2;
    }

    /** Whether a page of posts has arrived since the adapter was made. */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Both SimpleListAdapter hooks delegate to the RecyclerView.Adapter overrides below, so view
     * creation and binding live in one place.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position);
    }

    public void setFragment(FragmentBase fragment) {
        this.fragment = fragment;
    }

    /**
     * Keeps the views the load callbacks drive. The refresh layout is only touched by
     * hideRefreshing, and the status layout by handleError and updateEmptyView.
     */
    public void bindViews(final XRecyclerView recyclerView, SwipeRefreshLayout refreshLayout,
        LoadingDialog sendCommentDialog, EditView editView, LinearLayout bottomLayout,
        final CommonViewStatusLayout statusLayout) {
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.editView = editView;
        this.bottomLayout = bottomLayout;
        this.statusLayout = statusLayout;
    }

    /**
     * Same as the other overload, but it leaves refreshLayout unset, so hideRefreshing does
     * nothing.
     */
    public void bindViews(final XRecyclerView recyclerView, LoadingDialog sendCommentDialog,
        EditView editView, LinearLayout bottomLayout, final CommonViewStatusLayout statusLayout) {
        this.recyclerView = recyclerView;
        this.editView = editView;
        this.bottomLayout = bottomLayout;
        this.statusLayout = statusLayout;
    }

    /**
     * getItemViewType returns 7 for AdItem, which builds a SelfAdHolder; type 6 builds an
     * AdHolder, and every other type builds a post row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (6 == viewType) {
            return new AdHolder(LayoutInflater.from(activity)
                .inflate(R.layout.item_ad, null));
        } else if (7 == viewType) {
                return new SelfAdHolder(LayoutInflater.from(activity)
                  .inflate(R.layout.item_ad, parent, false));
        }
        else {
            return new LiveMessageHolder(LayoutInflater.from(activity)
                .inflate(R.layout.item_live_message, parent, false));
        }
    }

    /**
     * Posts are matched by instanceof rather than by view type. AdItem rows get their item bound,
     * while type-6 rows receive no data here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder myHolder, int position) {
        if (getItem(position) instanceof LiveMsg) {
            bindLiveMessage(myHolder, (LiveMsg) getItem(position), position);
        } else if (6 == getItemViewType(position)) {

        } else if ( getItemViewType(position) == 7) {
            ((SelfAdHolder) myHolder).messageView.setSelfAaMessage((AdItem) getItem(position));
        }
    }

    /**
     * Changes the flag in place on the first post whose id matches, without redrawing. The report
     * dialog reads the flag when it opens.
     */
    public void setReported(String msgId, boolean reported) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof LiveMsg) {
                    LiveMsg msg = (LiveMsg) item;
                    if (msg.id.equals(msgId)) {
                        msg.reported = reported;
                        return;
                    }
                }
            }
        }
    }

    /**
     * The confirm button opens login. The dialog cannot be dismissed by touching outside it.
     */
    protected void showErrorDialog(final Context context, String reason) {
        errorDialog = CommonDialog.show(context, "出错了", reason, "确定", true,
            new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginActivity.start(context, null);
                }
            });
        if (errorDialog != null) {
            errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    errorDialog = null;
                }
            });
            errorDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * 绑定视图数据
     *
     * @param myHolder 视图Holder
     * @param msg 消息体
     * @param position item位置
     */
    @SuppressWarnings({"deprecation", "static-access"})
    private void bindLiveMessage(RecyclerView.ViewHolder myHolder, final LiveMsg msg, final int position) {
        final LiveMessageHolder holder = (LiveMessageHolder) myHolder;
        // Only the first row hides its divider.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        /**
         * 绑定Base数据
         */
        holder.messageView.bind(msg, null);

        holder.messageView.setAdapter(this);
        // Guests are sent to login. For a logged-in user on an unlocked post, the author's follow
        // status is fetched first, because the dialog shows a follow button whose state depends on
        // it next to the report button.
        holder.messageView.setOnReportClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!User.isLoggedIn()) {
                    LoginActivity.start(activity, null);
                } else if (v.getId() == R.id.btn_report && !msg.locked) {
                    MangoApi.getInstance()
                        .isFollowing(0, new ResultCallback() {

                            @Override
                            public void onSuccess(int apid, final Object data, Object extra) {
                                // 返回此人的关注状态
                                JSONObject jsonObj = (JSONObject) data;
                                // A null body or any status other than 0 leaves the author shown
                                // as not followed.
                                boolean flag = false;
                                if (jsonObj != null) {
                                    int status = jsonObj.optInt("status", -1);
                                    if (status == 0) {
                                        flag = jsonObj.optBoolean("followed", false);
                                    }
                                }
                                // Captured for the follow button, which sends !followedState: it
                                // unfollows when the author is followed and follows otherwise.
                                final boolean followedState = flag;
                                DialogHelper
                                    .showFollowReportDialog(activity, msg.reported,
                                        flag, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v1) {
                                                if (v1.getId() == R.id.report_btn) {
                                                    // 举报消息Id=msg.id的消息
                                                    // 举报操作
                                                    if (msg.reported) {
                                                        CommonUtils
                                                            .showToast("已举报，请等待处理",
                                                                activity);
                                                    } else {
                                                        if (msg != null && !TextUtils
                                                            .isEmpty(String
                                                                .valueOf(msg.user
                                                                    .getId()))
                                                            && !TextUtils
                                                            .isEmpty(msg.id)) {
                                                            //未登录判断
                                                            if (!User.isLoggedIn()) {
                                                                LoginActivity
                                                                    .start(activity,
                                                                        null);
                                                            } else {
                                                                // ReportFragment opens for a result with request
                                                                // code 200, carrying the author's id and the post's
                                                                // id.
                                                                Bundle b = new Bundle();
                                                                b.putString("userId",
                                                                    String
                                                                        .valueOf(msg.user
                                                                            .getId()));
                                                                b.putString("msgId",
                                                                    msg.id);
                                                                FragmentLauncher
                                                                    .launchForResult(
                                                                        activity,
                                                                        200,
                                                                        ReportFragment.class,
                                                                        b);
                                                            }
                                                        } else {
                                                            CommonUtils
                                                                .showToast("您要举报的帖子已不存在～",
                                                                    activity);
                                                        }
                                                    }

                                                } else if (v1.getId() == R.id.attend_btn) {
                                                    MangoApi.getInstance()
                                                        .setFollowUser(
                                                            0,
                                                            new ResultCallback() {

                                                                @Override
                                                                public void onSuccess(
                                                                    int apid,
                                                                    Object data, Object extra) {
                                                                    // On status 0 the new state is the inverse of
                                                                    // followedState: followedState false gives flag 1,
                                                                    // which shows 已关注. Any other reply is shown as not
                                                                    // followed.
                                                                    int flag = 0;
                                                                    JSONObject jsonObj = (JSONObject) data;
                                                                    if (jsonObj != null && jsonObj
                                                                        .optInt(
                                                                            "status",
                                                                            -1) == 0) {
                                                                        if (followedState) {
                                                                            // 取消关注
                                                                            flag = 0;
                                                                        } else {
                                                                            // 添加关注
                                                                            flag = 1;
                                                                        }
                                                                    } else {
                                                                        flag = 0;
                                                                    }
                                                                    ((TextView) v1)
                                                                        .setText(
                                                                            flag == 1 ?
                                                                                "已关注"
                                                                                : "关注");
                                                                    CommonUtils
                                                                        .showToast(
                                                                            flag == 1 ? "已关注"
                                                                                : "已取消关注",
                                                                            activity);
                                                                    // "attention" is posted on RxBus after every reply
                                                                    // that reaches onSuccess, whether or not the follow
                                                                    // state changed.
                                                                    RxBus
                                                                        .getInstance()
                                                                        .post("attention");
                                                                }

                                                                @Override
                                                                public boolean onError(int apid,
                                                                    Object data, Object extra) {
                                                                    CommonUtils.showToast(
                                                                        "关注操作失败，请稍后重试",
                                                                        activity);
                                                                    return true;
                                                                }
                                                            },
                                                            String.valueOf(msg.user.getId()),
                                                            !followedState);
                                                }
                                            }
                                        });
                            }

                            @Override
                            public boolean onError(int apid, Object data, Object extra) {
                                // A VolleyErrorUserWithUserVisibleMessage whose responseJson has
                                // status 60000 gets the dialog that opens login. Every other error
                                // shows its text in a plain dialog. Every path returns true.
                                if (data instanceof Throwable) {
                                    ((Throwable) data).printStackTrace();
                                    String errorMsg = ((Throwable) data).getMessage();
                                    if (errorMsg == null) {
                                        errorMsg = "";
                                    }
                                    if (data instanceof VolleyErrorUserWithUserVisibleMessage) {
                                        VolleyErrorUserWithUserVisibleMessage err
                                            = (VolleyErrorUserWithUserVisibleMessage) data;
                                        if (err.responseJson != null) {
                                            if (err.responseJson.optInt("status")
                                                == 60000) {
                                                showErrorDialog(activity,
                                                    errorMsg);
                                                return true;
                                            } else {
                                                CommonDialog.show(
                                                    activity, "出错了", data.toString(), "确定", true);
                                                return true;
                                            }
                                        }
                                    }
                                    CommonDialog.show(activity, "出错了", data.toString(), "确定", true);
                                } else {
                                    CommonDialog.show(activity, "出错了", data.toString(), "确定", true);
                                }
                                return true;
                            }
                        }, String.valueOf(msg.user.getId()));
                }
            }
        });

        // 点击头像打开用户页
        holder.messageView.setOnHeaderClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the author's page; see openUserProfile for the case where the tap is
                // ignored.
                openUserProfile(msg);

            }
        });

        /**
         * 点击item进入详情
         */
        holder.rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on locked posts are ignored. Otherwise the click is tracked, with the
                // user's name or 未登录用户 for guests, and details open with the post id and the post
                // itself. lastClickPosition is saved so refreshItem can redraw this row
                // afterwards.
                if (!msg.locked) {
                    // 帖子详情
                    Analytics.INSTANCE.trackElementClick("", "社区帖子",
                        new String[]{"帖子ID", msg.id,
                        "用户名",
                        User.getCurrent() != null
                            && User.getCurrent().getUserInfo() != null ? User
                            .getCurrent().getUserInfo().getName() : "未登录用户"});
                    Bundle bundle = new Bundle();
                    bundle.putString("ik_msgid", msg.id);
                    bundle.putParcelable("ik_live_message", msg);
                    lastClickPosition = position;
                    FragmentLauncher
                        .launch(activity, CommunityParticularsFragment.class,
                            bundle);
                }
            }
        });

        // The local count from PraiseManager takes precedence over the server count. Integer
        // division means only counts from 20000 up use the 万 form: 19999/10000 = 1 is not > 1, so
        // 19999 shows as is, while 25000 shows 2万. Zero shows the 赞 label.
        int pc = PraiseManager.getInstance().getLikeCount(msg.id, msg.thumbUpCount);
        holder.praiseText.setText(pc == 0 ? "赞" : pc / 10000 > 1 ?
            String.valueOf(pc / 10000) + "万" : String.valueOf(pc));
        // Liked posts show a selected icon and red text; all others show grey text.
        boolean isPraise = PraiseManager.getInstance().isLiked(msg.id);
        holder.praiseIcon.setSelected(isPraise);
        holder.praiseText.setTextColor(isPraise ?
            activity.getResources().getColor(R.color.color_d91d36) :
            activity.getResources().getColor(R.color.color_444444));
        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 已点赞则不处理
                if (PraiseManager.getInstance().isLiked(msg.id)) {
                    return;
                }

                // 赞 (分为游客和已登录用户)
                if (User.isLoggedIn()) {
                    // The new count and the liked flag are stored in PraiseManager and on the post
                    // before the request goes out, so the row updates at once. Later binds and
                    // refreshItem read these stored values.
                    int newPraiseCount = PraiseManager.getInstance().getLikeCount(msg.id, msg.thumbUpCount) + 1;
                    PraiseManager.getInstance().setLikeCount(msg.id, newPraiseCount);
                    msg.thumbUpCount = newPraiseCount;
                    holder.praiseText.setText((msg.thumbUpCount == 0 ? "赞" : msg.thumbUpCount / 10000 > 1 ?
                        String.valueOf(msg.thumbUpCount / 10000) + "万" : String.valueOf(msg.thumbUpCount)));
                    holder.praiseIcon.setSelected(true);
                    holder.praiseText.setTextColor(activity.getResources()
                        .getColor(R.color.color_d91d36));
                    PraiseManager.getInstance().setLiked(msg.id, true);
                    // msg.id must be numeric text here, or Integer.parseInt throws
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(msg.id)) {
                        submitPraise(Integer.parseInt(msg.id));
                    }
                } else {
                    LoginActivity.start(activity, null);
                }
            }
        });

        // Same formatting as likes, with the 评论 label for zero.
        holder.commentText.setText(msg.commentCount == 0 ? "评论" : msg.commentCount / 10000 > 1 ?
            String.valueOf(msg.commentCount / 10000) + "万" : String.valueOf(msg.commentCount));

        // The listener is set again on the shared editView each time a row is bound. While the
        // keyboard shows, the MainActivity tab bar and bottomLayout are hidden; both come back 100
        // ms after it hides.
        if (editView != null) {
            editView.setOnSoftKeyScrollListener(new EditView.OnSoftKeyScrollListener() {

                @Override
                public void onSoftKeyShown() {
                    if (activity != null
                        && activity instanceof MainActivity) {

                        ((MainActivity) activity).getTabLayout()
                            .setVisibility(View.GONE);
                    }
                    if (bottomLayout != null) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onSoftKeyHidden() {
                    // The 100 ms delay runs through a Handler created on the binding thread;
                    // runOnUiThread then makes sure the views are restored on the UI thread.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (activity != null
                                        && activity instanceof MainActivity) {
                                        ((MainActivity) activity)
                                            .getTabLayout().setVisibility(
                                            View.VISIBLE);
                                    }
                                    if (bottomLayout != null) {
                                        bottomLayout
                                            .setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }, 100);
                }
            });
        }

        // A disabled view does not fire its click listener, so posts with comments turned off
        // cannot open details from the comment button.
        if (msg.commentDisabled) {
            holder.commentLayout.setEnabled(false);
        } else {
            holder.commentLayout.setEnabled(true);
        }
        // Launches the same details screen as a root tap, plus the ik_live_message_COMMENT key.
        // Unlike the root tap, it does not check msg.locked.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Bundle bundle = new Bundle();
                bundle.putString("ik_msgid", msg.id);
                bundle.putParcelable("ik_live_message", msg);
                bundle.putString("ik_live_message_COMMENT",
                    "ik_live_message_COMMENT");
                lastClickPosition = position;
                FragmentLauncher
                    .launch(activity, CommunityParticularsFragment.class,
                        bundle);
            }

        });
        if (msg.commentDisabled) {
            holder.commentIcon
                .setImageResource(R.drawable.ic_comment_nomal);
            holder.commentText
                .setTextColor(activity.getResources().getColor(
                    R.color.color_444444));
        } else {
            holder.commentIcon
                .setImageResource(R.drawable.ic_comment_nomal);
            holder.commentText
                .setTextColor(activity.getResources().getColor(
                    R.color.color_444444));
        }

    }

    /**
     * 提交点赞
     *
     * @param id 文章的id
     */
    private void submitPraise(int id) {
        // Both callbacks do nothing, so the like stays recorded locally whatever the server
        // replies.
        MangoApi.getInstance().setMessageUpvote(0, new ResultCallback() {

            @Override
            public void onSuccess(int apid, final Object data, Object extra) {
            }

            @Override
            public boolean onError(int apid, Object data, Object extra) {
                return true;
            }
        }, true, id + "");
    }


    /**
     * Paging state is reset before clearing, so the next response counts as a first page: it is
     * treated as a refresh, the pinned post is re-added and the cache fallback is allowed.
     */
    public void reload() {
        this.cursorTime = Long.MAX_VALUE;
        page = 1;
        this.lastId = "0";
        recyclerView.reset();
        clearData();
        loadData();
    }

    public void clearData() {
        int count = items.size();
        if (items != null) {
            items.clear();
        }
        // Redraws everything after the list is emptied.
        notifyDataSetChanged();//通知RecyclerView进行UI更新
    }

    /**
     * Each list type gets its own apid (0 to 5), a page size of 10 and the cache key dataTag +
     * "communit" + apid, which handleError rebuilds. user_list passes an empty key. The hot list
     * pages by number, notice sends no paging value, and the rest page by lastId. An unknown
     * listType sends no request.
     */
    public void loadData() {
        if (listType.equals("hot")) {
            //加载社区热帖数据
            MangoApi.getInstance().getSocialHotList(0, this, page, 10, dataTag,
                dataTag + "communit0");
        } else if (listType.equals("new")) {
            //加载社区最新数据
            MangoApi.getInstance().getSocialNewList(1, this, lastId, 10, dataTag,
                dataTag + "communit1");
        } else if (listType.equals("user_list")) {
            //加载用户个人页面发帖数据
            MangoApi.getInstance().getSocialUserList(2, this, userId, lastId, 10, "");
        } else if (listType.equals("userfollow")) {
            //加载用户关注页面发帖数据
            MangoApi.getInstance().getUserFollowList(3, this, userId, lastId, 10,
                dataTag + "communit3");
        } else if (listType.equals("hitlist")) {
            //加载社区高手帖子数据
            MangoApi.getInstance().getSocialHitList(4, this, lastId, 10, dataTag,
                dataTag + "communit4");
        } else if (listType.equals("notice")) {
            MangoApi.getInstance()
                .getTopAndNotices(5, this, dataTag + "communit5");
        }
    }

    @Override
    public int getItemViewType(int position) {
        // LiveMsg maps to 3 and AdItem to 7; any other object falls back to SimpleListAdapter's
        // type.
        Object object = getItem(position);
        if (object instanceof LiveMsg) {
            return 3;
        } else if (object instanceof AdItem) {
            return 7;
        }
        return super.getItemViewType(position);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setStatusLayout(CommonViewStatusLayout statusLayout) {
        this.statusLayout = statusLayout;
        // Retry shows the loading state and restarts from the first page through reload.
        this.statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
            @Override
            public void onRetry() {
                LiveMessageListAdapter.this.statusLayout.showLoading("", true);
                reload();
            }
        });
    }

    public void setTipsView(XRecyclerViewWithTips tipsRecyclerView) {
        this.tipsRecyclerView = tipsRecyclerView;
    }

    public void setListener(OnListChangeListener listener) {
        this.listener = listener;
    }

    /**
     * On a first page with a pending tip, the tip is replaced by an empty one. "end" is posted on
     * RxBus after every response, success or failure. data must be a JSONObject, and parse errors
     * reach the caller as JSONException. updateEmptyView(true) then chooses between the list and
     * the empty message.
     */
    @Override
    public void onSuccess(int apid, final Object data, Object extra)
        throws JSONException {
        if (lastId.equals("0") && tipsRecyclerView != null && tipsPending) {
            tipsRecyclerView.showTip(ErrorPageEnum.NONE, "");
        }
        tipsPending = false;

        RxBus.getInstance().post("end");
        hideRefreshing();
        recyclerView.refreshComplete();
        parseMessages((JSONObject) data, false);
        page++;
        updateEmptyView(true);
    }

    public void hideRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Stops both spinners, then decides who handles the error. handleError takes every first-page
     * error. Later pages go to the fragment, or count as handled when no fragment is set.
     */
    @Override
    public boolean onError(int apid, Object data, Object extra) {
        RxBus.getInstance().post("end");
        hideRefreshing();
        recyclerView.refreshComplete();
        hideLoading();
        return handleError(apid) || fragment == null || fragment.onError(apid, data, extra);
    }

    private void hideLoading() {
        // Ends the load-more footer; it is also used by setLoadComplete when more data may follow.
        recyclerView.loadMoreComplete();
    }

    /**
     * Page errors after the first return false. On the first page, apid picks the same cache key
     * loadData used; apid 2 has none. If the cache parses, it hides the failure. Otherwise the
     * status layout shows no-network or empty, and updateEmptyView makes the final choice. Past
     * the first check it always returns true.
     */
    private boolean handleError(int apid) {
        // 首页加载的错误处理
        if (!"0".equals(lastId)) {
            return false;
        }
        String cacheKey = "";
        if (apid == 0) {
            cacheKey = dataTag + "communit0";
        } else if (apid == 1) {
            cacheKey = dataTag + "communit1";
        } else if (apid == 5) {
            cacheKey = dataTag + "communit5";
        } else if (apid == 4) {
            cacheKey = dataTag + "communit4";
        } else if (apid == 3) {
            cacheKey = dataTag + "communit3";
        }

        // Cached data wins over error pages. The no-WiFi tip appears only when offline and a tip
        // is pending.
        if (loadFromCache(cacheKey)) {
            if (!CommonUtils.isNetworkAvailable(activity) && tipsRecyclerView != null && tipsPending) {
                tipsRecyclerView.showTip(ErrorPageEnum.WIFI_ERROR, "");
            }
            tipsPending = false;
            return true;
        }
        if (statusLayout != null) {
            if (!CommonUtils.isNetworkAvailable(activity)) {
                statusLayout.showNoNetwork();
            } else {
                statusLayout.showEmpty("");
            }
        }
        updateEmptyView(false);

        return true;
    }

    /**
     * Parses the cached JSON as a cache page, so loaded stays false and the hot reload is never
     * triggered. An empty key, an empty file or bad JSON returns false; the exception is only
     * printed.
     */
    private boolean loadFromCache(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey)) {
            Log.e("LiveMessageListAdapter", "LiveMessageListAdapter load data from cache!!");
            String cache = FileCache.readCache(cacheKey, activity);
            try {
                if (!TextUtils.isEmpty(cache)) {
                    JSONObject j = new JSONObject(cache);
                    parseMessages(j, true);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Appends one page to items. Entries whose predict_data type is "0" are dropped. Hot entries
     * whose id is already in items are skipped. lastId takes the id of the last array entry only
     * when that entry is kept. A response without a data array changes nothing except loaded.
     */
    private void parseMessages(JSONObject j, boolean fromCache) throws JSONException {
        boolean isRefresh = lastId.equals("0");
        if (!fromCache) {
            loaded = true;
        }
        JSONArray jArray = j.optJSONArray("data");
        if (jArray != null) {
            ArrayList<Object> msgList = new ArrayList<>();
            // On a refresh the pinned post goes first unless its pinnedState is 1.
            if (isRefresh && pinnedMsg != null && pinnedMsg.pinnedState != 1) {
                msgList.add(pinnedMsg);
            }
            for (int i = 0; i < jArray.length(); i++) {
                //逐条解析Json数组
                JSONObject m = jArray.getJSONObject(i);
                JSONObject predictData = m.optJSONObject("predict_data");
                if (predictData == null || !predictData.optString("type").equals("0")) {
                    LiveMsg lm = LiveMsg.fromJson(m);
                    if (listType.equals("hot")) {
                        addIfAbsent(msgList, lm);
                    } else {
                        addMessage(jArray, msgList, i, lm);
                    }
                    if (i == jArray.length() - 1) {
                        lastId = lm.id;
                    }
                }
            }

            addItems(msgList);

            // Ad injectors get the whole item list and the number of posts just added. The code
            // AdHelper returns for the information-flow slot picks the injector; any code other
            // than the two checked adds no ads.
            if (showAd) {
                // 插入三方adSDK广告
                if (10005 == AdHelper
                  .getAdTypeCode(AdOnlineSettings.ADTypeEnum.INFORMATION_FLOW)) {
                    EmptyAdInjector.getInstance().insertAds(items, msgList.size());
                } else if (10001 == AdHelper
                  .getAdTypeCode(AdOnlineSettings.ADTypeEnum.INFORMATION_FLOW)) {
                    InfoFlowAdInjector.getInstance().insertAds(items, msgList.size());
                }
            }

            // A page that adds no posts turns off load-more; this covers an empty array, all
            // entries filtered, or all duplicates.
            if (msgList.size() == 0) {
                // 数据为空
                setLoadComplete(false);
            } else {
                setLoadComplete(true);
            }

            // Only network pages can trigger the hot reload; cached pages never do.
            if (!fromCache) {
                reloadIfEmptyHot(jArray, msgList);
            }

            // On the first page of a userfollow list, an empty result reports the response's
            // isfollow flag; otherwise the listener is told the list loaded.
            if (listType.equals("userfollow") && isRefresh && listener != null) {
                if (msgList.size() == 0) {
                    listener.onFollowStateLoaded(j.optBoolean("isfollow"));
                } else {
                    listener.onListLoaded();
                }
            }
        }
    }

    public void setLoadComplete(boolean canLoadMore) {

        if (canLoadMore) {
            hideLoading();
        } else {
            // Turns off further load-more requests, so the footer stops asking for pages.
            recyclerView.setNoMore(true);   //底部隐藏加载更多
        }
    }

    private void reloadIfEmptyHot(JSONArray jArray, ArrayList<Object> msgList) {
        // Sends another hot request when the server returned entries but none were added after
        // filtering and deduplication.
        if (listType.equals("hot") && jArray.length() > 0 && msgList.size() == 0) {
            loadData();
        }
    }

    private void addMessage(JSONArray jArray, ArrayList<Object> msgList, int i, LiveMsg lm) {
        msgList.add(lm);
        if (i == jArray.length() - 1) {
            lastId = lm.id;
        }
    }

    /**
     * Scans every item for each incoming post and compares ids with equals, so the cost grows with
     * the list length.
     */
    private void addIfAbsent(ArrayList<Object> msgList, LiveMsg lm) {
        boolean exist = false;
        for (int k = 0; k < items.size(); k++) {
            if (items.get(k) instanceof LiveMsg && ((LiveMsg) items.get(k)).id.equals(lm.id)) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            msgList.add(lm);
        }
    }


    public void refreshItem() {
        // Leaves the list unchanged when items is empty, the index is out of range, or the entry
        // at that index is no longer a post.
        if (items == null || items.size() == 0 || lastClickPosition < 0 || lastClickPosition >= recyclerView.getmHeaderViews().size() + items.size()
                || lastClickPosition >= items.size() || !(items.get(lastClickPosition) instanceof LiveMsg)) {
            return;
        }
        LiveMsg msg = (LiveMsg) items.get(lastClickPosition);
        // Counts are read back from PraiseManager, so likes and comments recorded on the details
        // screen appear on this row.
        msg.thumbUpCount = PraiseManager.getInstance().getLikeCount(msg.id, msg.thumbUpCount);
        msg.commentCount = PraiseManager.getInstance().getCommentCount(msg.id, msg.commentCount);

        try {
            // The notify position adds the XRecyclerView header count to the item index, because
            // the rows shown in the RecyclerView sit after those headers. A failure is only
            // printed.
            notifyItemChanged(recyclerView.getmHeaderViews().size() + lastClickPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is ignored. Any previous pinned post is removed. The new one is inserted at index 0
     * only when the list already has items; otherwise it waits for the next refresh in
     * parseMessages.
     */
    public void setPinnedMsg(LiveMsg pinnedMsg) {
        if (pinnedMsg != null) {
            this.items.remove(this.pinnedMsg);
            this.pinnedMsg = pinnedMsg;
            if (items != null && items.size() > 0) {
                this.items.add(0, pinnedMsg);
                notifyDataSetChanged();
            }
        }
    }

    public void removePinnedMsg() {
        // Clearing pinnedMsg also stops parseMessages from re-adding it on later refreshes.
        this.items.remove(pinnedMsg);
        pinnedMsg = null;
        notifyDataSetChanged();
    }

    public void setTipsPending(boolean tipsPending) {
        this.tipsPending = tipsPending;
    }

    /**
     * Inside SpecialistActivity, tapping the avatar of the user whose id equals userId does
     * nothing; everywhere else the tap opens the author's page. Inside SpecialistActivity a
     * non-numeric userId makes parseInt throw; the exception is caught and nothing opens.
     */
    private void openUserProfile(LiveMsg msg) {
        Analytics.INSTANCE.trackClick("", "社区用户头像");
        try {
            //在SpecialistActivity中查看本人时不响应点击
            if (!"SpecialistActivity".equals(activity.getClass().getSimpleName())
                || msg.user.getId() != Integer.parseInt(userId)) {
                PredictionNavigator.openSpecialistForUserInfo(activity, msg.user);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * On failure, the live network state decides between the error page and the no-network page.
     */
    private void updateEmptyView(boolean requestSucceeded) {
        // Both views are needed; without either, the layout is left as it is.
        if (tipsRecyclerView == null || statusLayout == null) {
            return;
        }
        // An empty list shows the status layout: after success it shows an empty message (还没有动态哦
        // for user_list), after failure an error or no-network page.
        if(items.size() <= 0){
            tipsRecyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (requestSucceeded) {
                if (listType.equals("user_list")) {
                    statusLayout.showEmpty("还没有动态哦");
                } else {
                    statusLayout.showEmpty("");
                }
            } else {
                if (CommonUtils.isNetworkAvailable(activity)) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        }else {
            // With items present, the list is shown and the status layout is hidden.
            tipsRecyclerView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 在此添加各个视图holder
     */

    class AdHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ADMessageView messageView;

        /**
         * Looks up the ad view inside the shared ad layout; SelfAdHolder uses the same layout and
         * view id.
         */
        public AdHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            messageView = (ADMessageView) itemView
                .findViewById(R.id.item_id_message_layout);
        }
    }

    /**
     * Holds AdItem rows; onBindViewHolder passes the item to its message view through
     * setSelfAaMessage.
     */
    class SelfAdHolder extends RecyclerView.ViewHolder {

        public View rootView;
        public ADMessageView messageView;

        public SelfAdHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            messageView = (ADMessageView) itemView
              .findViewById(R.id.item_id_message_layout);
        }
    }

    /**
     * Looks up a post row's sub-views once per inflated view, so bindLiveMessage can rebind them
     * without searching again.
     */
    private class LiveMessageHolder extends RecyclerView.ViewHolder {

        View rootView;
        LiveMessageView messageView;
        ImageView praiseIcon;
        TextView praiseText;
        LinearLayout praiseLayout;
        LinearLayout commentLayout;
        TextView commentText;
        ImageView commentIcon;
        View divider;

        LiveMessageHolder(View view) {
            super(view);
            rootView = view;
            messageView = (LiveMessageView) view
                .findViewById(R.id.live_message);
            praiseIcon = (ImageView) view
                .findViewById(R.id.btn_praise_icon);
            praiseText = (TextView) view
                .findViewById(R.id.btn_praise_text);
            praiseLayout = (LinearLayout) view
                .findViewById(R.id.btn_praise_layout);

            commentLayout = (LinearLayout) view
                .findViewById(R.id.btn_comment_layout);
            commentText = (TextView) view
                .findViewById(R.id.btn_comment_text);
            commentIcon = (ImageView) view
                .findViewById(R.id.img_community);
            divider = view.findViewById(R.id.view);
        }
    }

    /**
     * 监听列表数据变化
     */
    public interface OnListChangeListener {
        /**
         * Called when the first page of a userfollow list has posts.
         */
        void onListLoaded();

        /**
         * Called with the response's isfollow flag when the first page of a userfollow list is
         * empty.
         */
        void onFollowStateLoaded(boolean isFollow);
    }
}
