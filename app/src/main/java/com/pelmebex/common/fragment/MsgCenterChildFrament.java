/*
 * Shows one of three message lists: comments (type 1), thumb-ups (type 2) or notices (type 3),
 * chosen by the "type" argument that newInstance stores. Loading starts only once the view exists,
 * the page is visible and the user is logged in. fetchData first shows the cached JSON for that
 * type, then requests the first page with apiId 0, 1 or 2, while load-more requests use apiId 3
 * with lastId as the cursor. The fragment's own onSuccess and onError tell first pages from later
 * pages by apiId: a first page replaces the items and is cached, a later page is appended. The
 * inner adapter binds each parsed OrderDetail by type and wires the reply, profile and detail
 * clicks.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.model.OrderDetail;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgCenterChildFrament extends Fragment implements ResultCallback {


    private Context mContext;
    /**
     * Id of the last item parsed by appendData, sent as the cursor for the next load-more request.
     */
    private int lastId;
    /**
     * Passed to the adapter as its item list; its size is what decides between showing the empty
     * or error page and keeping the current rows.
     */
    private ArrayList dataList = new ArrayList();
    /**
     * Set by pull-to-refresh and cleared only by the retry button; while true, an empty cache does
     * not bring up the full-page loading view.
     */
    private boolean isRefresh;
    private XRecyclerView recyclerView;
    private int type;
    private EditView editView;
    /**
     * Guards the first fetch so that visibility changes and login results trigger it at most once
     * for this instance.
     */
    private boolean loaded;
    private RelativeLayout rootView;
    private CommonViewStatusLayout statusLayout;
    private MsgAdapter adapter;
    private XRecyclerViewWithTips tipsRecyclerView;
    /**
     * Set once the server accepts markMqRead, so updateMsgTip does not subtract the unread count
     * twice.
     */
    private boolean msgTipChecked;
    protected boolean viewCreated = false;
    protected boolean visibleLoaded = false;
    /**
     * Once a pull refresh has happened this stays true in the shown code, so every later
     * successful first page also clears the tip bar.
     */
    private boolean isPullRefresh;

    /**
     * The type is passed through arguments rather than a constructor so that onCreateView can read
     * it back with getArguments().
     */
    public static MsgCenterChildFrament newInstance(int type) {
        MsgCenterChildFrament fragment = new MsgCenterChildFrament();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        viewCreated = true;
        // The layout must contain R.id.empty_view, R.id.list and R.id.edit, which are looked up
        // right after inflation.
        rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.msg_list_layout,null,false);
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(R.id.empty_view);
        type = getArguments().getInt("type");
        tipsRecyclerView = (XRecyclerViewWithTips) rootView.findViewById(R.id.list);
        recyclerView = tipsRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pulling refetches page one with lastId 0; isRefresh keeps the loading view
                // hidden, since the list already has its own pull indicator.
                isRefresh = true;
                isPullRefresh=true;
                fetchData(0);
            }

            @Override
            public void onLoadMore() {
                // lastId is only meaningful after appendData has run, so load-more is skipped
                // while the list is empty.
                if(dataList.size()!=0){
                    MsgCenterChildFrament.this.requestList(lastId);
                }
            }
        });
        editView = (EditView) rootView.findViewById(R.id.edit);
        // Each type gets its own row layout, and convert later branches on the same type to fill
        // the matching views.
        if (type == 1){
            adapter = new MsgAdapter(mContext, dataList, R.layout.comment_item);
        }else if(type == 2){
            adapter = new MsgAdapter(mContext, dataList, R.layout.thumb_up_item);
        }else if(type == 3){
            adapter = new MsgAdapter(mContext, dataList, R.layout.notice_item);
            recyclerView.setBackgroundColor(Color.parseColor("#f5f5f5"));
        }
        recyclerView.setAdapter(adapter);
        // setUserVisibleHint can arrive before the view exists, when checkLoad does nothing;
        // calling it here catches a page that was already visible.
        checkLoad();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Runs on every visibility change; checkLoad ignores calls made before onCreateView or
        // after onDestroy.
        checkLoad();
    }

    // Loads data once the view exists and the page becomes visible.
    private void checkLoad(){
        if (viewCreated) {
            if (getUserVisibleHint()) {
                loadIfLogged();
                visibleLoaded = true;
            }
            else if (visibleLoaded) {
                onInvisible();
            }
        }
    }

    private void onInvisible(){
    }

    /**
     * When logged out, the login screen is started for result with request code 0, which
     * onActivityResult matches.
     */
    private void loadIfLogged() {
        if (!User.isLoggedIn()) {
            // The three-argument startActivityForResult overload needs Jelly Bean, so below that
            // level a logged-out user gets no login screen and nothing loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getActivity().startActivityForResult(new Intent(mContext, LoginActivity.class), 0, null);
            }
        }
        else {
            if (!loaded) {
                fetchData(0);
                loaded = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the login launch in loadIfLogged; if the user is still logged out
        // afterwards, the host activity is closed.
        if (requestCode == 0) {
            if (!User.isLoggedIn()) {
                getActivity().finish();
            }
            else if (!loaded) {
                fetchData(0);
                loaded = true;
            }
        }
    }

    /**
     * Maps the type to the same key used for caching, but always uses apiId 3, so onSuccess
     * appends the page instead of replacing the list. An unknown type sends an empty key.
     */
    private void requestList(int lastId) {
        String key = "";
        switch (type) {
            case 1:
                key = "comment";
                break;
            case 2:
                key = "thumb_up";
                break;
            case 3:
                key = "notice";
                break;
        }
        MangoApi.getInstance().getMqList(3,this,lastId,key);
    }

    /**
     * Binds OrderDetail rows using the single layout chosen at construction, and reads the
     * fragment's type to decide which fields to fill.
     */
    class MsgAdapter extends ClickListenerAdapter {
        private  int layoutId;

        public MsgAdapter(Context context, List objects, int itemLayoutId) {
            super(context, objects);
            layoutId=itemLayoutId;
        }

        /**
         * Holds one user's id, avatar and name, so that clicks on an avatar or a name open that
         * user's profile.
         */
        class UserClickListener implements View.OnClickListener {
            public UserClickListener(int userId, String userHead, String userName) {
                this.userId = userId;
                this.userHead = userHead;
                this.userName = userName;
            }

            private int userId;
            private String userHead;
            private String userName;
            @Override
            public void onClick(View v) {
                openUserProfile(userId, userHead, userName);
            }

        }
        private void sendReply(int replyCommentId, int replyerId, int atId, String replyText) {
            // Text made only of whitespace counts as empty, so a toast is shown and no request is
            // sent.
            if (TextUtils.isEmpty(replyText.trim())) {
                CommonUtils.showToast("输入不能为空", MsgCenterChildFrament.this.mContext);
            } else {
                // Uses its own callback, so the reply result never reaches the fragment's
                // onSuccess. Success requires status 0 and a "comment" object, and anything else
                // shows the network error dialog.
                MangoApi.getInstance().postComment(0, new ResultCallback() {
                    @Override
                    public void onSuccess(int apiId, Object t, Object extraData) {
                        JSONObject obj = (JSONObject)t;
                        JSONObject data = obj == null ? null : obj.optJSONObject("comment");
                        if (obj != null && obj.optInt("status", -1) == 0 && data != null) {
                            Toast.makeText(MsgCenterChildFrament.this.mContext, "回复成功", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtils.showNetworkErrorDialog(MsgCenterChildFrament.this.mContext);
                        }
                    }

                    @Override
                    public boolean onError(int apiId, Object t, Object extraData) {
                        return CommonUtils.handleError(MsgCenterChildFrament.this.mContext, t);
                    }
                }, replyText, replyCommentId + "", replyerId == 0 ? null: replyerId+"");
            }
        }
        /**
         * Checks are ordered: no network shows the error dialog, then a logged-out user is sent to
         * login, and only then does the profile open, with the id passed as a string.
         */
        private void openUserProfile(int userId, String userHead, String userName) {
            if (!CommonUtils.isNetworkAvailable(MsgCenterChildFrament.this.getActivity())) {
                CommonUtils.showNetworkErrorDialog(MsgCenterChildFrament.this.getActivity());
            }
            else if (!User.isLoggedIn()) {
                LoginActivity.start(MsgCenterChildFrament.this.getActivity(), (FragmentSpec) null);
            }
            else {
                PredictionNavigator.openSpecialistConfig(MsgCenterChildFrament.this.getActivity(), userId + "", userHead, userName);
            }
        }
        /**
         * Both clearItems and addItems call notifyDataSetChanged so the RecyclerView redraws after
         * every change to the list.
         */
        public void clearItems() {
            if(items!=null){
                items.clear();
                notifyDataSetChanged();
            }
        }
        /**
         * A null list adds nothing, but the adapter is still notified.
         */
        public void addItems(ArrayList objecList) {
            if(objecList!=null){
                this.items.addAll(objecList);
            }
            notifyDataSetChanged();
        }
        @Override
        public int getLayoutId(int viewType) {
            return layoutId;
        }
        /**
         * Colors characters from 0 up to, but not including, nameEnd.
         */
        private void highlightName(SpannableString sp,int nameEnd){
            // Example: for "Ann : hi", nameEnd is 3+1=4 and colors "Ann " including the space; the
            // @ form in convert passes the length of "Bob@Ann", 7, so its space stays uncolored.
            sp.setSpan(new ForegroundColorSpan(Color.rgb(17, 117, 211)), 0, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        @Override
        public void convert(ItemViewHolder holder, final int position, final Object data) {
            // Every row is cast to OrderDetail, so the parser must supply OrderDetail objects for
            // all three types.
            final OrderDetail schedule = (OrderDetail) data;
            if(MsgCenterChildFrament.this.type==1){
                final OrderDetail.BetInfo betInfo = schedule.getBetInfo();
                if(betInfo!=null&&betInfo.getUser()!=null){
                    // A message state above 0 shows its text and the reply button; otherwise only
                    // the notice view is visible.
                    if (schedule.getMsgData() != null && schedule.getMsgData().getState() > 0) {
                        holder.setText(R.id.tv_message,schedule.getMsgData().getText());
                        holder.setVisible(R.id.tv_message_notice,false);
                        holder.setVisible(R.id.tv_message,true);
                        holder.setVisible(R.id.tv_return,true);
                    } else {
                        holder.setVisible(R.id.tv_message,false);
                        holder.setVisible(R.id.tv_return,false);
                        holder.setVisible(R.id.tv_message_notice,true);
                    }
                    final String name=betInfo.getUser().getName();
                    HeadPortraitView headView=(HeadPortraitView)holder.getView(R.id.iv_header);
                    headView.loadImage(betInfo.getUser().getAvatar(),betInfo.getUser().getUserType()==1);
                    holder.setText(R.id.tv_user_name,betInfo.getUser().getName());
                    headView.setOnClickListener(new UserClickListener(betInfo.getUser().getUserId(), betInfo.getUser().getAvatar(),betInfo.getUser().getName()));
                    ((TextView)holder.getView(R.id.tv_user_name)).setOnClickListener(new UserClickListener(betInfo.getUser().getUserId(), betInfo.getUser().getAvatar(),betInfo.getUser().getName()));
                    holder.setText(R.id.tv_publish_time,TimeUtil.formatTime(betInfo.getTime()));
                    holder.getView(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The input prompt is built from the commenter's name, and the send
                            // callback captures this row's schedule and betInfo.
                            editView.showInput("回复:" + name, new EditView.OnSendListener() {
                                @Override
                                public void onSend(View v, String text) {
                                    // The message id becomes the comment being replied to,
                                    // betInfo's id is passed as replyerId, and the commenter's id
                                    // is passed as atId.
                                    sendReply(schedule.getMsgData().getMsgId(), betInfo== null? 0:betInfo.getId(), betInfo != null? betInfo.getUser().getUserId() : 0, text);
                                }
                            });
                        }
                    });
                    // Without a replied-to comment, the row shows "name : content" with the name
                    // highlighted and hides tv_comment.
                    if(betInfo.getReplyTo()==null) {
                        SpannableString sp = new SpannableString(betInfo.getUser().getName() + " : " + betInfo.getContent());
                        int nameEnd= betInfo.getUser().getName().length()+1;
                        highlightName(sp,nameEnd);
                        holder.setVisible(R.id.tv_comment,false);
                        ((TextView)holder.getView(R.id.comment_commentitem)).setText(sp);
                    }else {
                        // For a reply, tv_comment shows the quoted original as "origName :
                        // content", and comment_commentitem ends up holding sp2, "replier@origName
                        // : content".
                        SpannableString sp = new SpannableString(betInfo.getReplyTo().getUser().getName() + " : " + betInfo.getReplyTo().getContent());
                        int nameEnd= betInfo.getReplyTo().getUser().getName().length()+1;
                        highlightName(sp,nameEnd);
                        SpannableString sp2 = new SpannableString(betInfo.getUser().getName() + "@" + betInfo.getReplyTo().getUser().getName() + " : " + betInfo.getContent());
                        int rangeb= (betInfo.getUser().getName()+ "@" +betInfo.getReplyTo().getUser().getName()).length();
                        highlightName(sp2,rangeb);
                        holder.setVisible(R.id.tv_comment,true);
                       TextView comment=(TextView)holder.getView(R.id.tv_comment);
                        TextView comment_commentitem=(TextView)holder.getView(R.id.comment_commentitem);
                        comment_commentitem.setText(sp);
                        comment.setText(sp);
                        comment_commentitem.setText(sp2);
                    }
                }

            }else if(MsgCenterChildFrament.this.type==2){
                // Thumb-up rows take the user and avatar from the nested Schedule, but the time
                // from the outer OrderDetail.
                final OrderDetail.Schedule schedule2= schedule.getSchedule();
                if(schedule2!=null){
                    if (schedule.getMsgData() != null && schedule.getMsgData().getState() > 0) {
                        holder.setText(R.id.tv_message,schedule.getMsgData().getText());
                        holder.setVisible(R.id.tv_message_notice,false);
                        holder.setVisible(R.id.tv_message,true);
                    } else {
                        holder.setVisible(R.id.tv_message_notice,true);
                        holder.setVisible(R.id.tv_message,false);
                    }
                    TextView userName=((TextView)holder.getView(R.id.tv_user_name));
                    HeadPortraitView headView=(HeadPortraitView)holder.getView(R.id.iv_header);
                    headView.loadImage(schedule2.getAvatar(),schedule2.getUserType()==1);
                    userName.setText(schedule2.getName());
                    holder.setText(R.id.tv_publish_time,TimeUtil.formatTime(schedule.getTime()));
                    userName.setOnClickListener(new UserClickListener(schedule2.getUserId(), schedule2.getAvatar(),schedule2.getName()));
                    headView.setOnClickListener(new UserClickListener(schedule2.getUserId(), schedule2.getAvatar(),schedule2.getName()));
                }
            }else if( MsgCenterChildFrament.this.type == 3){
                holder.setText(R.id.tv_title,schedule.getTitle());
                holder.setText(R.id.tv_time,TimeUtil.formatTime(schedule.getTime()));
                holder.setText(R.id.tv_content,schedule.getContent());
                // The "more" link and its divider appear only when the notice has a URL, and the
                // text is passed along as the page title.
                if(!TextUtils.isEmpty(schedule.getUrl())){
                    final String url= schedule.getUrl();
                    final String text= schedule.getContent();
                    holder.setVisible(R.id.tv_more, true);
                    holder.setVisible(R.id.diver, true);
                    holder.setOnClickListener2(R.id.tv_more, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only URLs starting with "http", which includes https, open a web
                            // page; other non-empty URLs show the link, but tapping it does
                            // nothing.
                            if (url.startsWith("http")) {
                                FragmentSpec fragmentSpec = WebviewFragment.newWebSpec(url, text, true, true, false, true);
                                // putBoolean returns the spec, so the result is assigned back
                                // before launching.
                                fragmentSpec=fragmentSpec.putBoolean("ksenfp_c0032_",true);
                                FragmentLauncher.launch(MsgCenterChildFrament.this.getContext(), fragmentSpec);
                            }
                        }
                    });
                }
                else {
                    holder.setVisible(R.id.tv_more, false);
                    holder.setVisible(R.id.diver, false);
                }
            }
            // Only comment and thumb-up rows open the detail page, and only when their message
            // state is above 0. The message id goes in the bundle as a string.
            if(MsgCenterChildFrament.this.type==1||MsgCenterChildFrament.this.type==2){
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDetail schedule = (OrderDetail)data;
                        if(schedule.getMsgData() != null && schedule.getMsgData().getState() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("ik_msgid", schedule.getMsgData().getMsgId() + "");
                            FragmentLauncher.launch(MsgCenterChildFrament.this.mContext, CommunityParticularsFragment.class, bundle);
                        }
                    }
                });
            }
        }
    }

    // Shows cached data first, then requests fresh data from the server.
    private  void loadLocalThenRequest(int apiId, int lastId, String cacheKey) {
        String response = CacheUtils.getCacheString(mContext, cacheKey);
        try {
            // A cached response replaces the current items at once, and the network request below
            // still runs whatever the cache held, even if parsing threw.
            if (!TextUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                onDataLoaded(json);
            }
            else if(!isRefresh){
                statusLayout.setVisibility(View.VISIBLE);
                statusLayout.showLoading("", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The cache key doubles as the request key, and apiId 0, 1 or 2 marks this as a first-page
        // request in onSuccess.
        MangoApi.getInstance().getMqList(apiId, this, lastId,cacheKey);
    }
    private void onDataLoaded(JSONObject obj) {
        // Clearing first makes a cached or fresh first page replace the rows instead of adding to
        // them.
        adapter.clearItems();
        appendData(obj);
    }

    private void fetchData(int lastId){
        // Types map to apiIds 0, 1 and 2, which onSuccess and onError treat alike as first-page
        // results.
        switch (type) {
            case 1:
                loadLocalThenRequest(0, lastId, "comment");
                break;
            case 2:
                loadLocalThenRequest(1, lastId, "thumb_up");
                break;
            case 3:
                loadLocalThenRequest(2, lastId, "notice");
                break;
        }
    }
    @Override
    public void onSuccess(final int apiId, Object t, Object extraData) throws JSONException {
        // The status view is hidden on every result; the branches below show it again only when
        // there are no rows to display.
        statusLayout.setVisibility(View.GONE);
        // A null response becomes "", which the JSONObject constructor rejects with a
        // JSONException thrown to the caller.
        String response = t == null ? "" : (String) t;
        JSONObject jsonObject = new JSONObject(response);
        JSONArray array = jsonObject.optJSONArray("data");
        if (apiId == 0||apiId==1||apiId==2) {
            recyclerView.reset();
            // Only a non-empty data array is cached and shown, so an empty reply never overwrites
            // a good cache. With rows already on screen, such as cached ones, an empty reply
            // leaves them in place.
            if (array != null && array.length() > 0) {
                switch (type) {
                    case 1:
                        CacheUtils.putCacheString(mContext, "comment", response);
                        break;
                    case 2:
                        CacheUtils.putCacheString(mContext, "thumb_up", response);
                        break;
                    case 3:
                        CacheUtils.putCacheString(mContext, "notice", response);
                        break;
                }
                if(isPullRefresh) {
                    tipsRecyclerView.showTip(ErrorPageEnum.NONE, "");
                }
                onDataLoaded(jsonObject);
            }
            else if(dataList.size() <= 0){
                statusLayout.setVisibility(View.VISIBLE);
                statusLayout.showEmpty("");
            }
            recyclerView.refreshComplete();
        }  else if(apiId == 3){
            // An empty next page tells the list there is nothing more to load; a non-empty one is
            // appended and moves lastId forward.
            if (array != null && array.length() > 0) {
                appendData(jsonObject);
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.noMoreLoading();
            }
        }
    }
    @Override
    public boolean onError(final int apiId, Object t, Object extraData) {
        statusLayout.setVisibility(View.GONE);
        // A first-page failure picks the tip from connectivity: with a network it is a server
        // error, without one a Wi-Fi error.
        if (apiId == 0||apiId==1||apiId==2) {
            if (CommonUtils.isNetworkAvailable(mContext)){
                tipsRecyclerView.showTip(ErrorPageEnum.SERVER_ERROR, "");
            }  else {
                tipsRecyclerView.showTip(ErrorPageEnum.WIFI_ERROR, "");
            }
            recyclerView.refreshComplete();
            // The full-page error with retry appears only when no rows exist; otherwise the tip
            // alone reports the failure.
            if (dataList.size() <= 0){
                statusLayout.setVisibility(View.VISIBLE);
                statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry clears isRefresh so that an empty cache brings back the full-page
                        // loading view.
                        isRefresh = false;
                        fetchData(0);
                    }
                });
                if (CommonUtils.isNetworkAvailable(mContext)) {
                    statusLayout.showError( "", true);
                }
                else {
                    statusLayout.showNoNetwork();
                }
            }
        }  else if(apiId==3){
            recyclerView.loadMoreComplete();
        }
        return true;
    }
    private void appendData(JSONObject jsonObject) {
        // Callers in onSuccess reach this only after the data array was found non-empty; lastId
        // then becomes the id of the last parsed item.
        ArrayList<OrderDetail> orderDetails = AdJsonParser.parseMessages(jsonObject);
        adapter.addItems(orderDetails);
        lastId=orderDetails.get(orderDetails.size()-1).getId();
    }

    /**
     * Marks messages read once per fragment; a failed call leaves msgTipChecked false, so a later
     * call tries again.
     */
    public void updateMsgTip() {
        if(!msgTipChecked) {
            MangoApi.getInstance().markMqRead(0, new ResultCallback() {
                @Override
                public void onSuccess(int i, Object response, Object o1) {
                    // This callback receives a JSONObject, unlike the fragment's onSuccess, which
                    // parses a String.
                    JSONObject jsonObject = (JSONObject) response;
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        msgTipChecked = true;
                        // The count returned in "data" is subtracted from the stored unread total
                        // and floored at zero. Example: a stored 5 minus 3 leaves 2, while 5 minus
                        // 7 gives -2, stored as 0.
                        int num = PrefsManager.getInstance().getInt("key_msg_tip") - jsonObject.optInt("data");
                        num = num <= 0 ? 0 : num;
                        PrefsManager.getInstance().putInt("key_msg_tip", num);
                    }
                }
                @Override
                public boolean onError(int i, Object o, Object o1) {
                    return false;
                }
            });
        }
    }

    public void setMsgTipChecked(boolean msgTipChecked) {
        this.msgTipChecked = msgTipChecked;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting both flags makes checkLoad a no-op until a new view is created; loaded is not
        // reset.
        visibleLoaded=false;
        viewCreated=false;
    }
}
