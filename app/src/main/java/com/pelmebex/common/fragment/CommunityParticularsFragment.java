/*
 * Shows one community post with its comments: the post is the first list row, followed by comment
 * rows, an optional ad and status rows, with a like bar, a comment button and an edit box below.
 * onCreateView reads the arguments, builds the views and adapter, then requests the post through
 * MangoApi.getSocialMessage with the fragment as callback, and onSuccess rebuilds the adapter from
 * that response. Loading more goes through ParticularsAdapter, which is its own callback for later
 * comment pages read after lastCommentId. Likes, comment likes and follows update PraiseManager
 * and the rows first, then send the request; ids of failed like requests are kept in two sets,
 * cached per user in onDestroy and resent by persistCaches.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.adapter.CommentViewHolder;
import com.pelmebex.common.adapter.LiveViewHolder;
import com.pelmebex.common.adapter.recycler.SimpleListAdapter;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.CommentItem;
import com.pelmebex.common.model.CommentListInfo;
import com.pelmebex.common.model.PraiseManager;
import com.pelmebex.common.sectionheader.SectionDecoration;
import com.pelmebex.common.util.CollectionUtils;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.CommentAdView;
import com.pelmebex.core.view.EditView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.login.LoginActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * Serves as the ResultCallback for the full post request: onSuccess unlocks commenting and
 * replaces the list contents, while onError ends the refresh state and, for a locked post, shows
 * only the post and an empty-comments row.
 */
public class CommunityParticularsFragment extends FragmentBase implements ResultCallback {
    private XRecyclerViewWithTips tipsRecyclerView;
    /**
     * The list inside tipsRecyclerView; error tips are shown through the wrapper, rows and loading
     * state through this view.
     */
    private XRecyclerView recyclerView;
    private ParticularsAdapter adapter;

    private LinearLayout praiseLayout;
    private ImageView praiseIcon;
    private TextView praiseText;
    private LinearLayout commentLayout;
    /**
     * Visible only once the server reports no further comment pages (hasMore false), as set in
     * applyCommentInfo.
     */
    private View footerView;
    private EditView editView;
    /**
     * Both copied from liveMsg in bindPraiseButton; bindLiveMsg passes senderName to the post view
     * only when showSender is true.
     */
    private boolean showSender;
    private String senderName;

    private Context context;
    private View rootView;
    private LiveMsg liveMsg;
    /**
     * Author id of the post, recorded whenever the post row is bound; comment rows whose author
     * has this id show louzhuText. It stays 0 until a post row with a user has been bound.
     */
    private int msgUserId;
    /**
     * Starts as the "ik_msgid" argument and is replaced by the server value in applyCommentInfo.
     * sendComment callers run Integer.parseInt on it, so it must hold a decimal int by then.
     */
    private String msgId;
    private String lotteryKey;
    /**
     * Taken from liveMsg.locked; while true the comment button is disabled. Cleared by any
     * successful post load.
     */
    private boolean isLocked;
    /**
     * Cache keys for failed likes and failed comment likes; initArguments appends the current user
     * id so each logged-in user has separate entries, while a logged-out user uses the bare keys.
     */
    private String errorMsgKey = "ERROR_MESSAGE";
    private String errorCommentKey = "ERROR_COMMENT_MESSAGE";

    /**
     * Sentinel rows compared by identity, never by content. loadMoreMarker renders item_no_data
     * and gets section 10 ("最新评论(0)"); refreshMarker renders item_on_refresh and sits after the
     * post until the first response clears the list.
     */
    private final Object loadMoreMarker = new Object();
    private final Object refreshMarker = new Object();

    private FragmentLauncher host;
    /**
     * Number of comments as reported by the server; shown in the section title and bumped locally
     * after a new top-level comment.
     */
    private int commentCount;
    /**
     * Sets, so an id that fails repeatedly in one visit is stored once; onDestroy joins each set
     * into one cached string.
     */
    private HashSet<String> failedLikes = new HashSet<>();
    private HashSet<String> failedComments = new HashSet<>();

    /**
     * Id of the last comment loaded, sent as the cursor for the next page of 10; "0" until a
     * response sets it.
     */
    private String lastCommentId = "0";
    /**
     * Starts true, so the footer and the post's extra content views stay hidden until the server
     * says there is nothing more.
     */
    private boolean hasMore = true;
    /**
     * Set by pull-to-refresh and cleared by load-more; when set, bindComments hides any error tip
     * after the reload.
     */
    private boolean isRefreshing = false;

    private Disposable busSubscription;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        pageName = "社区帖子详情页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // context must be set before initArguments, which reads the failure caches with it.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.communityparticulars, container, false);
        // The order matters: arguments supply liveMsg, msgId and isLocked, which bindViews uses
        // for the first rows and button states; the adapter must exist before loadComments'
        // response arrives.
        initArguments();
        bindViews(rootView);
        loadComments();
        subscribeAttentionEvents();
        return rootView;
    }

    /**
     * Listens on the shared RxBus for String events and reloads the post when "attention" arrives.
     * The follow button in this screen posts "attention_button", which does not match, so it does
     * not trigger this reload.
     */
    private void subscribeAttentionEvents() {
        // Disposes any earlier subscription so a repeated call leaves one listener; otherwise each
        // "attention" event would reload once per subscription.
        if (busSubscription != null && !busSubscription.isDisposed()) {
            busSubscription.dispose();
        }
        busSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if ("attention".equals(s)) {
                            loadComments();
                        }
                    }
                });
    }

    /**
     * Requests the post with its first comment page; the response arrives in this fragment's
     * onSuccess or onError.
     */
    private void loadComments() {
        MangoApi.getInstance().getSocialMessage(0, this, msgId);
    }

    private void initArguments() {
        // Appending the user id here means each call adds the id again, so this should run once
        // per fragment instance.
        if (User.getCurrent() != null) {
            errorMsgKey += User.getCurrent().id;
            errorCommentKey += User.getCurrent().id;
        }
        Bundle args = getArguments();
        // getArguments() is used without a null check, so the fragment must be launched with
        // arguments.
        liveMsg = args.getParcelable("ik_live_message");
        if (liveMsg != null) {
            isLocked = liveMsg.locked;
        }
        msgId = args.getString("ik_msgid");
        lotteryKey = args.getString("lotteryKey");
        // A progress indicator is shown only when a lottery key was passed; onSuccess and onError
        // both hide it.
        if (!TextUtils.isEmpty(lotteryKey)) {
            showProgress();
        }
        String errorLikes = CacheUtils.getCacheString(context, errorMsgKey);
        String errorComments = CacheUtils.getCacheString(context, errorCommentKey);
        // Failures cached by an earlier visit are resent as soon as the fragment opens, before the
        // post loads.
        if (!TextUtils.isEmpty(errorLikes) || !TextUtils.isEmpty(errorComments)) {
            persistCaches(errorComments, errorLikes);
        }
    }

    private void bindViews(View rootView) {
        // The hosting activity must implement FragmentLauncher, otherwise this cast throws.
        host = (FragmentLauncher) getActivity();
        host.setTitleVisible();
        host.setTitleText("详情");

        tipsRecyclerView = (XRecyclerViewWithTips) rootView.findViewById(R.id.list);
        recyclerView = tipsRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);

        // All item animations are set to zero and change animations turned off, so like counts and
        // full list rebuilds update rows in place without cross-fades.
        recyclerView.getItemAnimator().setAddDuration(0L);
        recyclerView.getItemAnimator().setRemoveDuration(0L);
        recyclerView.getItemAnimator().setMoveDuration(0L);
        recyclerView.getItemAnimator().setChangeDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new ParticularsAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the load-more state and reloads the whole post; bindComments then
                // clears and refills the adapter.
                isRefreshing = true;
                recyclerView.resetLoadMore();
                loadComments();
            }

            @Override
            public void onLoadMore() {
                isRefreshing = false;
                // Load-more asks the adapter for the page after lastCommentId; its onSuccess
                // appends the rows and ends the loading state.
                adapter.loadNextPage();
            }
        });

        editView = (EditView) rootView.findViewById(R.id.edit);
        praiseLayout = (LinearLayout) rootView.findViewById(R.id.btn_praise_layout);
        praiseIcon = (ImageView) rootView.findViewById(R.id.btn_praise_icon);
        praiseText = (TextView) rootView.findViewById(R.id.btn_praise_text);
        footerView = rootView.findViewById(R.id.con);
        commentLayout = (LinearLayout) rootView.findViewById(R.id.btn_comment_layout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showCommentEditor();
            }
        });

        // When the caller passes "ik_live_message_COMMENT" with that same string as value, the
        // comment editor opens immediately on entry.
        String code = getArguments().getString("ik_live_message_COMMENT");
        if (code != null && code.equals("ik_live_message_COMMENT")) {
            showCommentEditor();
        }
        // These three run after the adapter is attached: the sticky header reads adapter items,
        // and bindPraiseButton adds the first rows to it.
        updateCommentButton();
        initStickyHeader();
        bindPraiseButton();

    }

    private void showCommentEditor() {
        // A top-level comment uses comment id 0, which sendComment treats as a new comment rather
        // than a reply.
        editView.show("写下你想说的话吧", new EditView.OnSendListener() {
                @Override
                public void onSend(View view, String text) {
                    sendComment(Integer.parseInt(msgId), 0, text);
                }
            });
    }

    /**
     * Enables the comment button exactly when the post is not locked; called at setup and after
     * each successful load.
     */
    private void updateCommentButton() {
        if (isLocked) {
            commentLayout.setEnabled(false);
        } else {
            commentLayout.setEnabled(true);
        }
    }

    @Override
    public String getDefaultPageName() {
        return "community_particulars";
    }

    /**
     * Puts the post row and the loading row into the list before the network response, and wires
     * the bottom like button. Its displayed state always comes from PraiseManager keyed by msgId.
     */
    private void bindPraiseButton() {
        if (liveMsg != null) {
            showSender = liveMsg.showSender;
            senderName = liveMsg.senderName;
            ArrayList<Object> items = new ArrayList<>();
            items.add(liveMsg);
            items.add(refreshMarker);
            adapter.addItems(items);
        }
        praiseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled first so a second tap cannot count twice; it is
                // re-enabled on the early returns but stays disabled after a like is recorded.
                view.setEnabled(false);
                if (PraiseManager.getInstance().isLiked(msgId)) {
                    view.setEnabled(true);
                    return;
                }
                if (!User.isLoggedIn()) {
                    view.setEnabled(true);
                    LoginActivity.start((Context) getActivity(), (FragmentSpec) null);
                    return;
                }
                // The like is applied optimistically: UI, count and liked flag change before the
                // request. Example: a stored count of 7 becomes 8 and the post row is refreshed to
                // show it.
                praiseIcon.setSelected(true);
                praiseText.setText("已赞");
                praiseText.setTextColor(getResources()
                        .getColor(R.color.color_d91d36));
                int likeNumber = PraiseManager.getInstance().getLikeCount(msgId) + 1;
                PraiseManager.getInstance().setLikeCount(msgId, likeNumber);
                adapter.refreshLiveMsgLike();
                // The liked flag must be set before submitPraise, because that call sends
                // PraiseManager's current liked state as the upvote value.
                PraiseManager.getInstance().setLiked(msgId, true);
                submitPraise();
            }
        });

        praiseIcon.setSelected(PraiseManager.getInstance().isLiked(msgId));
        praiseText.setText(PraiseManager.getInstance().isLiked(msgId) ? "已赞" : "赞");
        praiseText.setTextColor(PraiseManager.getInstance().isLiked(msgId) ?
                getResources().getColor(R.color.color_d91d36) :
                getResources().getColor(R.color.color_444444));
    }

    /**
     * Posts a new comment when commentId is 0, or a reply to commentId otherwise, after rejecting
     * text that is empty once trimmed.
     */
    private void sendComment(final int msgId, final int commentId, String text) {
        if (TextUtils.isEmpty(text.trim())) {
            CommonUtils.showToast("输入不能为空", context);
        } else {
            MangoApi.getInstance().postComment(0, new ResultCallback() {
                @Override
                public void onSuccess(int type, Object result, Object token) {
                    JSONObject data = (JSONObject) result;
                    JSONObject c = data == null ? null : data.optJSONObject("comment");
                    // Success needs a JSON result with status 0 and a "comment" object; anything
                    // else shows the network error dialog and changes nothing.
                    if (data == null || data.optInt("status", -1) != 0 || c == null) {
                        CommonUtils.showNetworkErrorDialog(context);
                        return;
                    }
                    // The reload replaces the list from the server; the local count below only
                    // covers the time until applyCommentInfo overwrites it. Example: commentCount
                    // 4 becomes 5 and is stored for this msgId.
                    loadComments();
                    Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                    if (commentId == 0) {
                        commentCount ++;
                        PraiseManager.getInstance().setCommentCount("" + msgId, commentCount);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public boolean onError(int errorCode, Object result, Object token) {
                    // The second banned-user dialog is tried only when the first one returns
                    // false.
                    return DialogHelper.showUserBannedDialog(context, result) || CommonUtils.showUserBannedDialog(context, result);
                }
            }, text, "" + msgId, commentId == 0 ? null : "" + commentId);

        }
    }

    /**
     * Gives each row a section id so SectionDecoration can draw sticky titles. A one-element array
     * holds the last comment type because an anonymous class cannot assign a local variable.
     */
    private void initStickyHeader() {
        final int[] lastSectionType = {-1};
        recyclerView.addItemDecoration(new SectionDecoration(context, new SectionDecoration.SectionCallback() {
            @Override
            public long getSectionId(int adapterPosition) {
                // Adapter positions include the list's header views, so their count is subtracted
                // to index the adapter's items.
                int position = adapterPosition - recyclerView.getmHeaderViews().size();
                long sectionId = -1;
                Object item = adapter.getItem(position);
                if (item instanceof CommentItem) {
                    final CommentItem commentItem = ((CommentItem) item);
                    // Comment type 0 maps to "精彩评论" and 1 to "最新评论"; an ad takes the type recorded
                    // by the most recent call that hit a comment, so its section depends on call
                    // order. The post and loading rows get -1 and no title.
                    lastSectionType[0] = commentItem.getType();
                    sectionId = lastSectionType[0];
                } else if (item == loadMoreMarker) {
                    sectionId = 10;
                } else if (item instanceof AdItem) {
                    sectionId = lastSectionType[0];
                }
                return sectionId;
            }

            @Override
            public String getSectionTitle(int adapterPosition) {
                long sectionId = getSectionId(adapterPosition);
                //This is what decides which headers show
                return sectionId == 10 ? "最新评论(0)" : sectionId == 0 ? "精彩评论" : sectionId == 1 ? "最新评论" +
                        (commentCount == 0 ? "" : "(" + commentCount + ")") : "";
            }
        }).setTextStyle(CommonUtils.dpToPx(context, 15), CommonUtils.dpToPx(context, 16)));
    }

    /**
     * Sends the like for one comment through deleteComment with action "upcomment"; on failure the
     * id joins failedComments so onDestroy caches it for resending.
     */
    public void upvoteComment(final int commentId) {
        MangoApi.getInstance().deleteComment(0, new ResultCallback() {
            @Override
            public void onSuccess(int type, Object result, Object token) {
                Log.e("TAG", "msgsuccess");
            }
            @Override
            public boolean onError(int type, Object error, Object token) {
                Log.e("TAG", "msgerror");
                failedComments.add(commentId + "");
                return false;
            }
        },"upcomment", commentId + "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here stops "attention" events from reloading a destroyed fragment.
        if(busSubscription != null && !busSubscription.isDisposed()) {
            busSubscription.dispose();
        }
        // Ids whose like or comment upvote request failed during this visit, together with any
        // still cached from earlier, are saved under the per-user keys and resent right away.
        // Both keys are written whenever either list is non-empty.
        String cachedComments = CacheUtils.getCacheString(context, errorCommentKey);
        // The cached value is a whole joined string and is added as one set element, so it is
        // merged in its stored form.
        if (!TextUtils.isEmpty(cachedComments)) failedComments.add(cachedComments);
        String cachedLikes = CacheUtils.getCacheString(context, errorMsgKey);
        if (!TextUtils.isEmpty(cachedLikes)) failedLikes.add(cachedLikes);
        String errorComments = CommonUtils.joinStrings(failedComments);
        String errorLikes = CommonUtils.joinStrings(failedLikes);
        if (!TextUtils.isEmpty(errorComments) || !TextUtils.isEmpty(errorLikes)) {
            CacheUtils.putCacheString(context, errorMsgKey, errorLikes);
            CacheUtils.putCacheString(context, errorCommentKey, errorComments);
            persistCaches(errorComments, errorLikes);
        }
    }

    // Resends likes and comment upvotes that failed before; the cache is cleared on success.
    private void persistCaches(final String errorComments, final String errorLikes) {
        // Liked posts are resent only when msgId is known; comment likes need no post id. Each
        // success clears its cache key through the application context, independent of this
        // fragment.
        if (!TextUtils.isEmpty(errorLikes) && !TextUtils.isEmpty(msgId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MangoApi.getInstance().setMessageUpvote(0, new ResultCallback() {
                        @Override
                        public void onSuccess(int type, Object result, Object token) {
                            CacheUtils.putCacheString(DoubleBallApplication.getInstance().getApplicationContext(), errorMsgKey, "");
                        }

                        @Override
                        public boolean onError(int type, Object error, Object token) {
                            return false;
                        }
                    }, true, errorLikes);
                }
            }).run();
        }
        if (!TextUtils.isEmpty(errorComments)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MangoApi.getInstance().deleteComment(0, new ResultCallback() {
                        @Override
                        public void onSuccess(int type, Object result, Object token) {
                            CacheUtils.putCacheString(DoubleBallApplication.getInstance().getApplicationContext(), errorCommentKey, "");
                        }

                        @Override
                        public boolean onError(int type, Object error, Object token) {
                            return false;
                        }
                    }, "upcomment", errorComments);
                }
            }).run();
        }
    }

    /**
     * Sends PraiseManager's liked state for msgId. On failure msgId is kept in failedLikes;
     * success changes nothing, since the UI was already updated.
     */
    private void submitPraise() {
        MangoApi.getInstance().setMessageUpvote(0, new ResultCallback() {
            @Override
            public void onSuccess(int type, Object result, Object token) {
            }

            @Override
            public boolean onError(int errorCode, Object result, Object token) {
                failedLikes.add(msgId);
                return false;
            }
        }, PraiseManager.getInstance().isLiked(msgId), msgId);
    }

    /**
     * Adapter for the post, comment, ad and status rows, and the callback for the comment pages it
     * requests in loadNextPage.
     */
    class ParticularsAdapter extends SimpleListAdapter implements ResultCallback {
        @Override
        public int getItemViewType(int position) {
            // View types: 9 post, 10 empty-comments row, 11 ad, 8 loading row, 3 for anything
            // else, which must then be a CommentItem for bind to cast.
            Object item = getItem(position);
            if (item instanceof LiveMsg) {
                return 9;
            } else if (item == loadMoreMarker) {
                return 10;
            } else if (item instanceof AdItem) {
                return 11;
            } else if (item == refreshMarker) {
                return 8;
            }
            return 3;
        }


        public void loadNextPage() {
            // Requests 10 comments after lastCommentId; the reply reaches this adapter's onSuccess
            // or onError, not the fragment's.
            MangoApi.getInstance().getCommentList(0, this, msgId, lastCommentId, 10);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 9) {
                return new LiveViewHolder(LayoutInflater.from(parent.getContext()).inflate
                        (R.layout.item_livemessage, parent, false), getActivity());
            } else if (viewType == 10) {
                return new StatusHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_no_data, parent, false));
            }
            else if (viewType == 8) {
                return new StatusHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_on_refresh, parent, false));
            }else if (viewType == 11) {
                return new CommentAdHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_comment_ad, parent, false));
            }
            return new CommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_communityparticulars, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Delegates to onCreateViewHolder so both creation paths build the same holders for
            // each view type.
            return onCreateViewHolder(parent, viewType);
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof CommentViewHolder) {
                CommentViewHolder viewHolder = (CommentViewHolder) holder;
                final CommentItem item = (CommentItem) getItem(position);
                bindCommentItem(viewHolder, item);
            } else if (holder instanceof LiveViewHolder) {
                LiveViewHolder viewHolder = (LiveViewHolder) holder;
                final LiveMsg liveMsg = (LiveMsg) getItem(position);
                bindLiveMsg(viewHolder, liveMsg);
            }else if (holder instanceof CommentAdHolder) {
                CommentAdHolder adHolder = (CommentAdHolder) holder;
                try {
                    // The ad shows the time of the comment just above it. If that row is not a
                    // CommentItem the cast throws, the exception is printed and the ad row stays
                    // unbound.
                    bindAd(adHolder, getItem(position), TimeUtil.formatTime(((CommentItem) getItem(position - 1)).getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        void bindAd(CommentAdHolder adHolder, Object item, String time) {
            Object ad = item;
            if (ad instanceof AdItem) {
                bindAdItem(adHolder, (AdItem) ad, time);
            }
        }

        class CommentAdHolder extends RecyclerView.ViewHolder {
            public View rootView;
            public CommentAdView adView;
            public CommentAdHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                // The ad view is looked up by R.id.item_id_message_layout inside item_comment_ad.
                adView = (CommentAdView) rootView.findViewById(R.id.item_id_message_layout);
            }
        }
        void bindAdItem(CommentAdHolder adHolder, AdItem ad, String time) {
            if (ad != null) {
                adHolder.adView.setAd(ad, time);
                // The top divider is turned off for ads shown between comments.
                adHolder.adView.setIsNeedTopLine(false);
            }
        }

        /**
         * Appends and redraws the whole list; with an empty list it only triggers the redraw.
         */
        @Override
        public void addItems(List items) {
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        private void bindLiveMsg(LiveViewHolder holder, final LiveMsg msg) {
            // The sender name is shown only when the post was opened with showSender set.
            if (showSender) {
                holder.liveMessageView.bind(msg, senderName);
            } else {
                holder.liveMessageView.bind(msg, null);
            }
            if (msg != null && msg.user != null) {
                msgUserId = msg.user.getId();
            }

            // The two content views are hidden while more comment pages exist and shown once the
            // server reports the end.
            if (hasMore) {
                holder.contentView1.setVisibility(View.GONE);
                holder.contentView2.setVisibility(View.GONE);
            } else {
                holder.contentView1.setVisibility(View.VISIBLE);
                holder.contentView2.setVisibility(View.VISIBLE);
            }

            holder.liveMessageView.setFollowText(msg.isFollowed);

            // The id is passed through Integer.parseInt before lookup, so a padded id such as
            // "007" reads the entry for "7"; an empty id gives 0 likes and not liked.
            int praiseNumber = TextUtils.isEmpty(msg.id) ? 0
                    : PraiseManager.getInstance().getLikeCount("" + Integer.parseInt(msg.id));
            boolean isLiked = TextUtils.isEmpty(msg.id) ? false
                    : PraiseManager.getInstance().isLiked("" + Integer.parseInt(msg.id));
            holder.praiseIcon.setSelected(isLiked);
            holder.praiseButtonText.setText(isLiked ? "已赞" : "赞");
            // Text colour is set only in the liked case; an unliked row keeps whatever colour its
            // layout or an earlier bind left.
            if (isLiked) {
                holder.praiseButtonText.setTextColor(isLiked ?
                        getResources().getColor(R.color.color_d91d36) :
                        getResources().getColor(R.color.color_444444));
            }


            final ArrayList<UserInfo> praiseList = msg.users;
            // Up to 5 likes use the single row of heads; more than 5 use the gallery with a "more"
            // icon. A count of 0 shows a prompt and hides the row; negative counts leave both as
            // they were.
            if (praiseNumber > 0) {
                holder.praiseText.setText("" + praiseNumber);
                if (praiseNumber <= 5) {
                    holder.liveHorView.setVisibility(View.VISIBLE);
                    holder.avatarGalleryLayout.setVisibility(View.GONE);
                } else {
                    holder.avatarGalleryLayout.setVisibility(View.VISIBLE);
                    holder.liveHorView.setVisibility(View.GONE);
                }
                bindHeadPortraits(holder, praiseList, isLiked, praiseNumber);
            } else if (praiseNumber == 0) {
                holder.praiseText.setText("  赞同就点赞一下吧！");
                holder.liveHorView.setVisibility(View.INVISIBLE);
            }
            bindLiveMsgListeners(holder, msg);

        }

        /**
         * Redraws the liker heads: the current user is moved to the front when liked, and at most
         * 5 users are drawn.
         */
        private void bindHeadPortraits(LiveViewHolder holder, ArrayList<UserInfo> praiseList, boolean isLiked, int praiseNumber) {
            holder.galleryLayout.removeAllViews();
            holder.avatarGallery.removeAllViews();
            // Works on a clone, so removing or inserting the current user does not change
            // msg.users.
            ArrayList<UserInfo> pList = (ArrayList<UserInfo>) praiseList.clone();
            for (int i = 0; i < pList.size(); i++) {
                // Only the first entry with the current user's id is removed, so a liked user is
                // not drawn twice once re-added at index 0.
                if (pList.get(i) != null && User.getCurrent() != null && User.getCurrent().getUserInfo() != null &&
                        praiseList.get(i).getId() == User.getCurrent().getUserInfo().getId()) {
                    pList.remove(i);
                    break;
                }
            }
            // Example: likers [A, me, B] and liked become [A, B] and then [me, A, B]; with a count
            // of 3 all three heads are drawn.
            if (isLiked && User.getCurrent() != null && User.getCurrent().getUserInfo() != null) {
                pList.add(0, User.getCurrent().getUserInfo());
            }
            int num = Math.min(praiseNumber, 5);
            if (praiseNumber <= 5) {
                for (int i = 0; i < num; i++) {
                    if (i < pList.size() && pList.get(i) != null) {
                        HeadPortraitView view = createHeadPortrait(pList.get(i).getIcon(), pList.get(i).getVTag() == 1);
                        holder.galleryLayout.addView(view);
                        holder.avatars.add(view);
                    }
                }
            } else {
                View moreView = createAvatarOrMore(0, null, false);
                holder.avatarGallery.addView(moreView);
                // startIndex is 4 when the list holds more than 5 users, otherwise its last index;
                // heads are added from there down to 0. Example: 8 users draw indexes 4,3,2,1,0
                // after the "more" icon, so the first five appear in reverse.
                int showFlag = pList.size() - 5;
                int startIndex = showFlag > 0 ? pList.size() - 1 - showFlag : pList.size() - 1;
                for (int i = startIndex; i >= 0 && i < pList.size(); i--) {
                    if (pList.get(i) != null) {
                        HeadPortraitView headView = (HeadPortraitView) createAvatarOrMore(i + 1, pList.get(i).getIcon(), pList.get(i).getVTag() == 1);
                        holder.avatarGallery.addView(headView);
                        holder.avatars.add(headView);
                        showFlag++;
                    }
                }
            }
        }

        /**
         * Builds a 30dp square head with a 5dp left margin, used for the row of up to 5 heads.
         */
        private HeadPortraitView createHeadPortrait(String icon, boolean isVTag) {
            HeadPortraitView view = new HeadPortraitView(context);
            view.loadImage(icon, isVTag);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    CommonUtils.dpToPx(context, 30),
                    CommonUtils.dpToPx(context, 30));
            layoutParams.leftMargin = CommonUtils.dpToPx(context, 5);
            view.setLayoutParams(layoutParams);
            return view;
        }

        /**
         * A flag of 0 gives the "more" icon; any other value gives a head with the given icon.
         * Both are 30dp squares without margin.
         */
        private View createAvatarOrMore(int flag, String icon, boolean isVTag) {
            View view = null;
            if (flag != 0) {
                view = new HeadPortraitView(context);
                ((HeadPortraitView)view).loadImage(icon, isVTag);
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        CommonUtils.dpToPx(context, 30),
                        CommonUtils.dpToPx(context, 30)));
            } else {
                view = new ImageView(context);
                ((ImageView) view).setImageResource(R.drawable.ic_avatar_more);
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        CommonUtils.dpToPx(context, 30),
                        CommonUtils.dpToPx(context, 30)));
            }
            return view;
        }

        private void bindLiveMsgListeners(final LiveViewHolder holder, final LiveMsg msg) {
            holder.liveMessageView.setOnHeaderClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProfile(msg);
                }
            });

            holder.liveReportText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Post reports send comment id 0 and report type 1001; comment reports use
                    // 1002 with the comment id.
                    reportContent(msg.user.getId(), msgId, 0, 1001);
                }
            });

            holder.liveMessageView.setOnAttendClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (msg == null || TextUtils.isEmpty(String.valueOf(msg.user.getId()))) {
                        return;
                    }

                    // Following needs a logged-in user; otherwise the login screen opens and
                    // nothing is sent.
                    if (!User.isLoggedIn()) {
                        LoginActivity.start(context, (FragmentSpec) null);
                        return;
                    }
                    MangoApi.getInstance().setFollowUser(0, new ResultCallback() {
                        @Override
                        public void onSuccess(int type, Object result, Object token) {
                            // The request asked for the opposite of msg.isFollowed; only a status
                            // 0 reply flips the stored state, and the toast wording depends on the
                            // state before the click.
                            boolean followed = msg.isFollowed;
                            JSONObject json = (JSONObject) result;
                            if (json != null && json.optInt("status", -1) == 0) {
                                CommonUtils.showToast(true == followed ? "已取消关注" : "关注成功", getActivity());
                                followed = !followed;
                                msg.isFollowed = followed;
                            } else {
                                CommonUtils.showToast(true == followed ? "未取消关注" : "关注失败", getActivity());
                            }
                            holder.liveMessageView.setFollowText(followed);

                            // Posted whatever the outcome; this fragment listens for "attention",
                            // so it does not reload from this event.
                            RxBus.getInstance().post("attention_button");
                        }

                        @Override
                        public boolean onError(int type, Object error, Object token) {
                            return false;
                        }
                    }, String.valueOf(msg.user.getId()), !msg.isFollowed);
                }
            });

            holder.liveThumbLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the reward dialog for the post author's id.
                    DialogHelper.showRewardDialog(getActivity(), String.valueOf(msg.user.getId()));
                }
            });

            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard as the bottom like button: disabled first, re-enabled only when
                    // already liked or when login is needed.
                    view.setEnabled(false);
                    if (PraiseManager.getInstance().isLiked(msgId)) {
                        view.setEnabled(true);
                        return;
                    }
                    if (!User.isLoggedIn()) {
                        view.setEnabled(true);
                        LoginActivity.start((Context) getActivity(), (FragmentSpec) null);
                        return;
                    }
                    // The count is raised on the post and both the row and the bottom bar switch
                    // to the liked look before the request is sent.
                    int number = PraiseManager.getInstance().getLikeCount(msg.id) + 1;
                    PraiseManager.getInstance().setLikeCount(msg.id, number);
                    msg.thumbUpCount = number;
                    holder.praiseButtonText.setText(msg.thumbUpCount == 0 ? "赞" : "" + msg.thumbUpCount);
                    holder.praiseIcon.setSelected(true);
                    holder.praiseButtonText.setTextColor(getResources().getColor(R.color.color_d91d36));
                    praiseIcon.setSelected(true);
                    praiseText.setText("已赞");
                    praiseText.setTextColor(getResources().getColor(R.color.color_d91d36));
                    final ArrayList<UserInfo> list = msg.users;
                    // Rebuilds the heads with the current user's own avatar first, then every
                    // other liker, skipping entries with the current user's id.
                    holder.galleryLayout.removeAllViews();
                    holder.galleryLayout.addView(holder.selfAvatar);
                    boolean isExist = false;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) != null) {
                            HeadPortraitView view2 = createHeadPortrait(list.get(i).getIcon(), list.get(i).getVTag() == 1);
                            if (User.getCurrent() != null && User.getCurrent().getUserInfo() != null &&
                                    list.get(i).getId() == User.getCurrent().getUserInfo().getId()) {
                                isExist = true;
                            } else {
                                holder.galleryLayout.addView(view2);
                                holder.avatars.add(view2);
                            }
                            if (i == list.size() - 1 && !isExist) {
                            }
                        }
                    }
                    // The liked flag is set before submitPraise, which sends it;
                    // refreshLiveMsgLike rebinds the list, so bindLiveMsg redraws the heads from
                    // PraiseManager again.
                    PraiseManager.getInstance().setLiked(msgId, true);
                    refreshLiveMsgLike();
                    submitPraise();
                }
            });


        }

        /**
         * Needs a logged-in user and a msgId; an empty msgId shows a "no longer exists" toast
         * instead of opening ReportFragment.
         */
        private void reportContent(int userId, String msgId, int commentId, int reportType) {
            if (!User.isLoggedIn()) {
                LoginActivity.start(context, (FragmentSpec) null);
                return;
            }
            if (TextUtils.isEmpty(String.valueOf(userId)) || TextUtils.isEmpty(msgId)) {
                CommonUtils.showToast("您要举报的帖子已不存在～", getContext());
                return;
            }
            Bundle args = new Bundle();
            args.putString("userId", String.valueOf(userId));
            args.putString("msgId", msgId);
            args.putString("cId", String.valueOf(commentId));
            args.putInt("report_type", reportType);
            FragmentLauncher.launch(context, ReportFragment.class, args);
        }

        private void openProfile(LiveMsg msg) {
            PredictionNavigator.openSpecialistForUserInfo(context, msg.user);
        }

        private void bindCommentItem(CommentViewHolder holder, final CommentItem item) {
            // Comments written by the post author (msgUserId) get the author marker.
            if (item.getUser().getId() == msgUserId) {
               holder.louzhuText.setVisibility(View.VISIBLE);
            } else {
                holder.louzhuText.setVisibility(View.GONE);
            }

            holder.avatar.loadImage(item.getUser().getIcon(), item.getUser().getVTag() == 1);
            holder.nameText.setText(item.getUser().getName());
            holder.timeText.setText(TimeUtil.formatTime(item.getTime()));
            // Comment like count and liked state come from PraiseManager keyed by the comment id,
            // not from the CommentItem itself.
            int praiseNumber = PraiseManager.getInstance().getCommentLikeCount("" + item.getId());
            holder.praiseText.setText(praiseNumber == 0 ? "赞" : "" + praiseNumber);
            boolean isLiked = PraiseManager.getInstance().isCommentLiked("" + item.getId());
            holder.praiseIcon.setSelected(isLiked);
            holder.praiseText.setTextColor(isLiked ? getResources().getColor(R.color.color_d91d36)
                    : getResources().getColor(R.color.color_999999));

            holder.commentText.setText(item.getContent());

            if (item.getReply() != null) {
                holder.replyText.setVisibility(View.VISIBLE);
                // A reply with status 0 shows the deleted notice; otherwise "name : content" with
                // the name and " :" coloured. Example: name "Ann" gives end 5, colouring "Ann :".
                holder.replyText.setText(item.getReply().getStatus() == 0 ? "该评论已被删除" :
                        buildNameSpan(item.getReply().getUser().getName() + " : " + item.getReply().getContent(),
                                item.getReply().getUser().getName().length() + 2));
            } else {
                holder.replyText.setVisibility(View.GONE);
            }
            bindCommentListeners(holder, item);
        }

        private void openCommentProfile(CommentItem item) {
            PredictionNavigator.openSpecialistForUserInfo(context, item.getUser());
        }

        private void bindCommentListeners(final CommentViewHolder holder, final CommentItem item) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap opens a dialog offering reply, copy and report, dispatched by the
                    // id of the tapped view.
                    DialogHelper.showCommunityDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int id = view.getId();
                            if (id == R.id.btn_return) {
                                // The reply editor opens 100 ms later via a Handler; replies pass
                                // the comment id, so commentCount is not raised for them.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        editView.show("回复 " + item.getUser().getName(),
                                                new EditView.OnSendListener() {
                                                    @Override
                                                    public void onSend(View view, String text) {
                                                        sendComment(Integer.parseInt(msgId), item.getId(), text);
                                                    }
                                                });
                                    }
                                }, 100);
                            } else if (id == R.id.btn_copy) {
                                CommonUtils.copyToClipboard(item.getContent(), getContext());
                                CommonUtils.showToast("已成功复制评论内容到剪切板", getContext());
                            } else if (id == R.id.btn_report) {
                                reportContent(item.getUser().getId(), msgId, item.getId(), 1002);
                            }
                        }
                    });
                }
            });

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    openCommentProfile(item);
                }
            });

            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    openCommentProfile(item);
                }
            });

            holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Taps on an already liked comment do nothing; otherwise a logged-out user is
                    // sent to login.
                    if (!PraiseManager.getInstance().isCommentLiked("" + item.getId())) {
                        if (!User.isLoggedIn()) {
                            LoginActivity.start((Context) getActivity(), (FragmentSpec) null);
                        } else {
                            likeComment();
                        }
                    }
                }

                private void likeComment() {
                    // Optimistic update: the stored count rises by one and the row shows it at
                    // once. Example: 0 likes becomes 1, replacing the "赞" label with "1".
                    int number = PraiseManager.getInstance().getCommentLikeCount("" + item.getId()) + 1;
                    PraiseManager.getInstance().setCommentLikeCount("" + item.getId(), number);
                    item.setPraiseCount(number);
                    holder.praiseText.setText(number == 0 ? "赞" : "" + number);
                    holder.praiseIcon.setSelected(true);
                    holder.praiseText.setTextColor(getResources().getColor(R.color.color_d91d36));
                    // The copy in the other section is refreshed before the liked flag is set and
                    // the request is sent. A failed request queues the id through upvoteComment.
                    updateCommentLike(item.getId(), item.getType());
                    PraiseManager.getInstance().setCommentLiked("" + item.getId(), true);
                    upvoteComment(item.getId());
                }
            });

            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editView.show("回复 " + item.getUser().getName(),
                                    new EditView.OnSendListener() {
                                        @Override
                                        public void onSend(View view, String text) {
                                            sendComment(Integer.parseInt(msgId), item.getId(), text);
                                        }
                                    });
                        }
                    }, 100);
                }
            });
        }


        /**
         * Finds the same comment id in the other section, such as a comment listed under both 精彩
         * and 最新, copies the stored like count into it and redraws only that row. Only the first
         * match is updated.
         */
        public void updateCommentLike(int commentId, int tappedSectionType) {
            for (int i = 0; i < getItemCount(); i++) {
                if (getItem(i) instanceof CommentItem) {
                    CommentItem item = (CommentItem) getItem(i);
                    if (item.getType() != tappedSectionType && item.getId() == commentId) {
                        item.setPraiseCount(PraiseManager.getInstance().getCommentLikeCount("" + commentId));
                        try {
                            notifyItemChanged(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
        }

        /**
         * Copies the stored like count for msgId into the first post row and redraws the whole
         * list, which rebinds the like text and heads.
         */
        public void refreshLiveMsgLike() {
            for (int i = 0; i < this.getItemCount(); i++) {
                if (this.getItem(i) instanceof LiveMsg) {
                    LiveMsg item = (LiveMsg) this.getItem(i);
                    int likeCount = PraiseManager.getInstance().getLikeCount(msgId);
                    item.thumbUpCount = likeCount;
                    this.notifyDataSetChanged();
                    return;
                }
            }
        }

        /**
         * Colours text from 0 to end; if end is beyond the text length the span call throws, the
         * exception is printed and the text is returned uncoloured.
         */
        public SpannableString buildNameSpan(String text, int end) {
            SpannableString sp = new SpannableString(text);
            try {
                sp.setSpan(new ForegroundColorSpan(Color.rgb(64, 100, 153)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sp;
        }

        @Override
        public void onSuccess(int type, Object result, Object token) {
            // The comments come from the "data" array; a null result would throw on optJSONArray.
            JSONObject json = (JSONObject) result;
            ArrayList<CommentItem> list = AdJsonParser.parseCommentArray(json.optJSONArray("data"));
            int num = list.size();
            if (num > 0) {
                // Example: a page with ids 105 down to 96 sets lastCommentId to "96" for the next
                // request; an empty page ends loading more.
                lastCommentId = "" + list.get(num - 1).getId();
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.loadMoreEnd();
            }
            addItems(list);
        }

        /**
         * Any failure ends load-more for this session; CommonUtils decides how the error is shown.
         */
        @Override
        public boolean onError(int type, Object error, Object token) {
            if (recyclerView != null)
                recyclerView.loadMoreEnd();
            return CommonUtils.handleError(context, error);
        }

        /**
         * Clears without notifying; callers follow with addItems, which redraws.
         */
        public void clearComments() {
            this.items.clear();
        }

        class StatusHolder extends RecyclerView.ViewHolder {

            public StatusHolder(View itemView) {
                super(itemView);
            }
        }

    }

    private void applyCommentInfo(JSONObject json) {
        // When parsing returns null the earlier values stay, and the footer is still toggled from
        // the old hasMore.
        CommentListInfo commentListInfo = AdJsonParser.parseCommentInfo(json);
        if (commentListInfo != null) {
            commentCount = commentListInfo.getCommentCount();
            msgId = commentListInfo.getMsgId();
            lastCommentId = commentListInfo.getLastCommentId();
            hasMore = commentListInfo.hasMore();
        }

        if (hasMore) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int type, Object result, Object token) {
        hideProgress();
        // A successful load always unlocks commenting, whatever liveMsg.locked was on entry.
        isLocked = false;
        recyclerView.refreshComplete();
        updateCommentButton();
        // applyCommentInfo must run first: bindComments reads the hasMore it sets.
        applyCommentInfo((JSONObject) result);
        bindComments((JSONObject) result);
    }

    @Override
    public boolean onError(int type, Object error, Object token) {
        hideProgress();
        if (recyclerView != null) {
            recyclerView.refreshComplete();
        }
        // The tip is shown only when the device has no network; other errors leave the list as it
        // was unless the post is locked.
        showNetworkError();
        // For a locked post the list is replaced with the post and the empty-comments row, and
        // hasMore is set false so the post shows its extra views.
        if (isLocked) {
            adapter.clearComments();
            ArrayList<Object> items = new ArrayList<>();
            items.add(liveMsg);
            items.add(loadMoreMarker);
            hasMore = false;
            adapter.addItems(items);
        }
        return true;
    }

    private void showNetworkError() {
        // Only a missing connection produces the Wi-Fi error tip.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            tipsRecyclerView.showTip(ErrorPageEnum.WIFI_ERROR, "");
        }
    }

    private void bindComments(JSONObject json) {
        // The whole list, including the loading row, is cleared and rebuilt from this response.
        adapter.clearComments();
        ArrayList list = AdJsonParser.parseComments(json);
        insertAdIfNeeded(list);
        // When the parsed list holds a single entry and no further page exists, the empty-comments
        // row is appended; with one entry no ad was inserted, so the count is unchanged.
        if (list.size() == 1 && !hasMore) {
            list.add(loadMoreMarker);
        }
        if (isRefreshing) {
            tipsRecyclerView.showTip(ErrorPageEnum.NONE, "");
        }
        // Resets the load-more state so paging can continue after a reload.
        recyclerView.loadMoreComplete();
        adapter.addItems(list);
    }

    private void insertAdIfNeeded(ArrayList jsonObjects) {
        try {
            // With more than one entry, the first SOCIAL_COMMENT ad goes in at index 2; for
            // exactly two entries that appends it at the end. Any exception is printed and the
            // list is kept without an ad.
            if (jsonObjects.size() > 1) {
                ArrayList<AdItem> items = AdOnlineSettings.getInstance().getAdItems(AdOnlineSettings.ADTypeEnum.SOCIAL_COMMENT, null);
                if (!CollectionUtils.isEmpty(items)) {
                    jsonObjects.add(2, items.get(0));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
