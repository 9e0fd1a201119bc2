/*
 * Renders one live message row: avatar and name, publish time or sending state, text, images, an
 * optional prediction block, an optional award block, and an error bar for a post that failed to
 * send. The constructor inflates the layout and looks up each child once, and bind then sets
 * content and visibility from a LiveMsg. setType should be called before bind, because type 1
 * changes the layout: a follow button, unfolded text and moved icons. setAdapter supplies the list
 * adapter that the delete action uses. Actions on the error bar either resend through
 * PostPublisher or open PublishActivity for editing.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.common.fragment.ImageBrowseFragment;
import com.pelmebex.common.fragment.more.MarketItem;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.ChineseCurrencyFormatter;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.publish.PostPublisher;
import com.pelmebex.publish.PublishActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class LiveMessageView extends RelativeLayout {

    private TextView publishTimeText = null;
    private CollapsibleTextView contentText = null;
    private ImageGridView gridImages = null;
    private TextView nameText = null;
    private HeadPortraitView headPortrait = null;
    private TextView attendButton = null;
    private ImageView reportButton = null;
    private LinearLayout movableLayout = null;
    private LivePredictionLayout predictionLayout = null;
    private TextView positionText, ignoreTypeText;
    private TextView adminText;

    private RelativeLayout awardLayout;

    /**
     * Used instead of the grid when a message has exactly one image.
     */
    private ImageView singleImage;// 单张图片

    /**
     * 0 by default; only the value 1 is tested in this class.
     */
    private int type = 0;

    private TextView deviceInfoText;

    private ImageView lotteryIcon;
    private TextView issueText, countText, awardRmbText;
    private TextView playingMethodText;
    private MoneyGridView moneyGrid;
    private LinearLayout issueGroup;
    private LinearLayout awardGradeLayout;
    /**
     * Copied from message.type in bind, and read by setAwardView to choose the award, lottery or
     * plain layout.
     */
    private int awardType;

    private ImageView rightIcon;
    private ImageView noRightIcon;

    private LinearLayout errorLayout;
    private LinearLayout errorBtnGroup;
    private TextView errorText, errorEditText, errorDeleteText;
    private TextView sendTipText;
    /**
     * May stay null, in which case the delete button does nothing.
     */
    private LiveMessageListAdapter adapter;

    public LiveMessageView(Context context) {
        this(context, null);
    }

    public void setType(int type) {
        this.type = type;
    }

    public LiveMessageView(Context context, AttributeSet attr) {
        super(context, attr);
        setupView(context);
    }

    private void setupView(Context context) {
        // Inflating with this as the root attaches the children directly, so the lookups below can
        // call findViewById on this view.
        inflate(context, R.layout.livemessage_view_layout, this);
        gridImages = (ImageGridView) findViewById(R.id.imgs_layout);
        nameText = (TextView) findViewById(R.id.name);
        ignoreTypeText = (TextView) findViewById(R.id.ignore_type);
        headPortrait = (HeadPortraitView) findViewById(R.id.icon);
        publishTimeText = (TextView) findViewById(R.id.publish_time);
        contentText = (CollapsibleTextView) findViewById(R.id.content);
        reportButton = (ImageView) findViewById(R.id.btn_report);// 举报
        lotteryIcon = (ImageView) findViewById(R.id.lottery);
        noRightIcon = (ImageView) findViewById(R.id.no_right);
        rightIcon = (ImageView) findViewById(R.id.right);
        movableLayout = (LinearLayout) findViewById(R.id.movable_layout);
        attendButton = (TextView) findViewById(R.id.btn_attend);

        awardGradeLayout = (LinearLayout) findViewById(R.id.award_grade);
        issueGroup = (LinearLayout) findViewById(R.id.issue_group);
        playingMethodText = (TextView) findViewById(R.id.playing_method);
        issueText = (TextView) findViewById(R.id.issue);
        countText = (TextView) findViewById(R.id.count);
        awardRmbText = (TextView) findViewById(R.id.award_rmb);

        predictionLayout = (LivePredictionLayout) findViewById(R.id.livePrediction_layout);
        deviceInfoText = (TextView) findViewById(R.id.device_info);
        positionText = (TextView) findViewById(R.id.positon);
        adminText = (TextView) findViewById(R.id.admin);
        awardLayout = (RelativeLayout) findViewById(R.id.award_layout);
        singleImage = (ImageView) findViewById(R.id.iv_single);

        errorLayout = (LinearLayout) findViewById(R.id.ll_error);
        moneyGrid = (MoneyGridView) findViewById(R.id.moneygridview);
        errorBtnGroup = (LinearLayout) findViewById(R.id.error_btn_group);
        errorText = (TextView) findViewById(R.id.tv_error);
        errorEditText = (TextView) findViewById(R.id.tv_error_edit);
        errorDeleteText = (TextView) findViewById(R.id.tv_error_delete);
        sendTipText = (TextView) findViewById(R.id.send_tip);
    }

    /**
     * Loads only the first URL, centre-cropped, into singleImage. Both branches issue the same
     * Glide request, so showOriginal only changes the item_type sent to the browser (200 or 201).
     * A tap opens the browser at position 0 with the whole list.
     */
    private void setImages(ArrayList<String> images, final boolean showOriginal) {
        if (showOriginal) {
            Glide.with(getContext())
                    .load(images.get(0)).asBitmap().thumbnail(0.3f)
                    .placeholder(R.drawable.si_default)
                    .error(R.drawable.si_default)
                    .centerCrop().into(singleImage);
        } else {
            Glide.with(getContext())
                    .load(images.get(0)).asBitmap().thumbnail(0.3f)
                    .placeholder(R.drawable.si_default)
                    .error(R.drawable.si_default)
                    .centerCrop().into(singleImage);
        }
        final ArrayList<String> imageUrls = images;
        singleImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Analytics.INSTANCE.trackElementClick("", "社区图片", new String[0]);
                FragmentSpec fragmentSpec = new FragmentSpec(
                        ImageBrowseFragment.class);
                fragmentSpec.put("item_type", showOriginal ? 200 : 201);
                fragmentSpec.put("item_position",
                        0);
                fragmentSpec.put("item_list", imageUrls);
                FragmentLauncher.launch(getContext(), fragmentSpec);
            }
        });
    }

    /**
     * If there is no network, an error dialog is shown. If the user is logged out, the login
     * screen opens with no follow-up spec. Otherwise the message is sent again through
     * PostPublisher with true as the second argument.
     */
    private void publishAgain(LiveMsg message) {
        if (!CommonUtils.isNetworkAvailable(getContext())) {
            CommonUtils.showNetworkErrorDialog(getContext());
        } else if (!User.isLoggedIn()) {
            LoginActivity.start(getContext(), (FragmentSpec) null);
        } else {
            PostPublisher.getInstance().sendMessage(message, true);
        }
    }

    /**
     * A null message changes nothing, so the view keeps the last bind's state. A non-empty contentOverride is
     * shown in place of the message content.
     */
    public void bind(final LiveMsg message, String contentOverride) {
        // A null message is ignored entirely. Rows can be recycled, so most branches below set
        // visibility both ways to clear state left by the previous message.
        if (message != null) {
            awardType = message.type;
            // Types 0 to 4 are displayable; any other type, for example 7, shows the upgrade hint
            // instead. The content is still bound after the hint.
            if (awardType == 0 || awardType == 1
                    || awardType == 2 || awardType == 3
                    || awardType == 4) {
                ignoreTypeText.setVisibility(View.GONE);
            } else {
                showUpgradeHint();
            }
            // For a failed post, the error bar and its buttons replace both the publish time and
            // the sending tip.
            if (message.abnormal) {
                sendTipText.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                publishTimeText.setVisibility(View.GONE);
                errorBtnGroup.setVisibility(View.VISIBLE);
                errorText.setText(message.errorTip);
                // Codes 101 and 104 show edit and delete, while 102 and 103 show only delete. Any
                // other code leaves both buttons as the previous bind set them.
                switch (message.errorType) {
                    case 101:
                    case 104:
                        errorEditText.setVisibility(View.VISIBLE);
                        errorDeleteText.setVisibility(View.VISIBLE);
                        break;
                    case 102:
                    case 103:
                        errorEditText.setVisibility(View.GONE);
                        errorDeleteText.setVisibility(View.VISIBLE);
                        break;
                }
                // The listeners are recreated on every bind, so each one captures the message
                // currently shown.
                errorEditText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPublish(message);
                    }
                });
                errorDeleteText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the pinned message from the list and then clears the publisher
                        // and notifies. Nothing happens if no adapter was set.
                        if (adapter != null) {
                            adapter.removePinnedMsg();
                            PostPublisher.getInstance().clearAndNotify();
                        }
                    }
                });
                errorLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a network, only a dialog is shown and the bar stays visible.
                        if (!CommonUtils.isNetworkAvailable(getContext())) {
                            CommonUtils.showCommonDialog(getContext(), "出错了",
                                    "请检查网络后重试", "知道了");
                        } else {
                            // Code 101 resends and 103 opens the editor, and both then hide the
                            // bar. Codes 102 and 104 return early, so the bar stays. Other codes
                            // just hide the bar.
                            switch (message.errorType) {
                                case 101:
                                    publishAgain(message);
                                    break;
                                case 102:
                                case 104:
                                    return;
                                case 103:
                                    startPublish(message);
                                    break;
                            }
                            errorLayout.setVisibility(View.GONE);
                            errorBtnGroup.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                errorLayout.setVisibility(View.GONE);
                // A cached message that is still sending shows the send tip instead of its publish
                // time.
                if (message.cached) {
                    sendTipText.setVisibility(View.VISIBLE);
                    publishTimeText.setVisibility(View.GONE);
                } else {
                    sendTipText.setVisibility(View.GONE);
                    publishTimeText.setVisibility(View.VISIBLE);
                }
                errorBtnGroup.setVisibility(View.GONE);
            }
            // Type 1 adds a 4dp left margin to the movable layout, shows the follow button, hides
            // report and removes the line limit. Nothing here undoes these for other types.
            if (type == 1) {
                int movableLayoutMargin = (int) (4 * getResources()
                        .getDisplayMetrics().density);// 4dp
                RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) movableLayout
                        .getLayoutParams();
                fl.leftMargin = movableLayoutMargin;
                attendButton.setVisibility(View.VISIBLE);
                reportButton.setVisibility(View.GONE);
                contentText.setMaxLines(Integer.MAX_VALUE);// 不折叠
            }

            // With no user attached, the avatar and name keep their previous contents. A vipFlag
            // of 1 selects the vip avatar transform.
            if (message.user != null) {
                headPortrait.loadImage(message.user.getIcon(),
                        message.user.getVipFlag() == 1 ? true : false);
                CommonUtils.setTextIfNotEmpty(nameText,
                        message.user.getName());
            }
            adminText.setVisibility(message.vip ? VISIBLE : GONE);
            CommonUtils.setTextIfNotEmpty(publishTimeText,
                    TimeUtil.formatPublishTime(message.publishTime));
            if (TextUtils.isEmpty(message.deviceInfo)) {
                deviceInfoText.setVisibility(GONE);
            } else {
                deviceInfoText.setVisibility(View.VISIBLE);
                deviceInfoText.setText(message.deviceInfo);
            }
            if (message.position != null
                    && !TextUtils.isEmpty(message.position.text)) {
                positionText.setVisibility(View.VISIBLE);
                positionText.setText(message.position.text);
            } else {
                positionText.setVisibility(View.GONE);
            }
            // A non-empty contentOverride replaces message.content. Type 1 sets the text directly,
            // since its line limit was already lifted; other types hand it to setFullString.
            String msgContent = TextUtils.isEmpty(contentOverride) ? message.content : contentOverride;
            if (type == 1) {
                contentText.setText(msgContent);
            } else {
                contentText.setFullString(msgContent);
            }
            // With zero images, both image views are hidden; one image goes to singleImage and two
            // or more go to the grid. message.images must be non-null.
            if (message.images.isEmpty()) {
                gridImages.setVisibility(View.GONE);
                singleImage.setVisibility(View.GONE);
            } else {
                if (message.images.size() == 1) {
                    gridImages.setVisibility(View.GONE);
                    singleImage.setVisibility(View.VISIBLE);
                    setImages(message.images, message.showOriginal);
                } else {
                    singleImage.setVisibility(View.GONE);
                    gridImages.setVisibility(View.VISIBLE);
                    gridImages.setImages(message.images, message.showOriginal);
                }
            }
            if (message == null || message.prediction == null) {
                predictionLayout.setVisibility(View.GONE);
            } else {
                // A prediction with a lottery key is shown. Without a key, the block is hidden,
                // and if the prediction failed the upgrade hint appears even for a supported
                // message type.
                if (!TextUtils.isEmpty(message.prediction.lotteryKey)) {
                    predictionLayout.setVisibility(View.VISIBLE);
                    predictionLayout.setLivePrediction(message.prediction);
                } else {
                    predictionLayout.setVisibility(View.GONE);
                    if (message.prediction.failed) {
                        showUpgradeHint();
                    }
                }
            }
            // Runs last because it reads awardType, which was set at the top of bind.
            setAwardView(message);
        }
    }

    /**
     * Makes the type hint visible with HTML-styled text, and a tap opens the app market through
     * MarketItem.
     */
    private void showUpgradeHint() {
        ignoreTypeText.setVisibility(View.VISIBLE);
        ignoreTypeText
                .setText(Html
                        .fromHtml("由于当前版本较低,无法查看<br><font color=\"#2c65ff\"><u>点击此处升级，立即查看</u></font>"));
        ignoreTypeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketItem.openMarket(getContext());
            }
        });
    }

    /**
     * Looks up the first entry in ApiPathMap.sendAwards whose name equals the message's winName,
     * and attaches it as "data" when found. The message, its type and its lottery key are always
     * sent as extras.
     */
    private void startPublish(LiveMsg message) {
        SendAwardBean sendAwardBean = null;
        if (message != null && message.winName != null) {
            ArrayList<SendAwardBean> sendAwardBeans = ApiPathMap.sendAwards;
            if (sendAwardBeans != null && sendAwardBeans.size() > 0) {
                for (int i = 0; i < sendAwardBeans.size(); i++) {
                    SendAwardBean s = sendAwardBeans.get(i);
                    if (s.name.equals(message.winName)) {
                        sendAwardBean = s;
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent(getContext(), PublishActivity.class);
        intent.putExtra("type", message.type);
        intent.putExtra("message", message);
        intent.putExtra("lottery_key", message.lotteryKey);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no activity task to join.
        if (getContext() instanceof DoubleBallApplication) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (sendAwardBean != null) {
            intent.putExtra("data", sendAwardBean);
        }
        getContext().startActivity(intent);
    }

    private void setAwardView(LiveMsg message) {
        // For type 1, the three status icons share one params object that is moved down to a 37dp
        // top margin.
        if (type == 1) {
            RelativeLayout.LayoutParams fl = (RelativeLayout.LayoutParams) rightIcon
                    .getLayoutParams();
            fl.topMargin = CommonUtils.dpToPx(getContext(), 37.0F);
            rightIcon.setLayoutParams(fl);
            noRightIcon.setLayoutParams(fl);
            lotteryIcon.setLayoutParams(fl);
        }
        // Type 3 shows the award block. An isCheck of 1 shows the right icon, and any other value
        // shows the no-right icon.
        if (awardType == 3) {
            awardLayout.setVisibility(View.VISIBLE);
            if (message.isCheck == 1) {
                rightIcon.setVisibility(View.VISIBLE);
                noRightIcon.setVisibility(View.GONE);
                lotteryIcon.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.GONE);
                noRightIcon.setVisibility(View.VISIBLE);
                lotteryIcon.setVisibility(View.GONE);
            }
            // The issue and grade rows appear only when an issue is present, and then show the
            // issue and the award text.
            if (TextUtils.isEmpty(message.issue)) {
                awardGradeLayout.setVisibility(View.GONE);
                issueGroup.setVisibility(View.GONE);
            } else {
                awardGradeLayout.setVisibility(View.VISIBLE);
                issueGroup.setVisibility(View.VISIBLE);
                issueText.setText(message.issue);
                countText.setText(message.award);
            }
            // winName and score are written only when non-empty, so an empty value leaves the text
            // from the previous bind.
            if (!TextUtils.isEmpty(message.winName)) {
                playingMethodText.setText(message.winName);
            }
            if (!TextUtils.isEmpty(message.score)) {
                // score must be numeric text, since new BigDecimal throws NumberFormatException
                // otherwise. The same string also feeds the money grid.
                awardRmbText.setText(ChineseCurrencyFormatter
                        .toChineseCurrency(new BigDecimal(message.score)));
                moneyGrid.setMoney(message.score);
            }
        } else if (awardType == 4) {
            awardLayout.setVisibility(View.GONE);
            lotteryIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
            noRightIcon.setVisibility(View.GONE);
        } else {
            awardLayout.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
            noRightIcon.setVisibility(View.GONE);
            lotteryIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The button is looked up in setupView, so listeners can be set any time after construction.
     */
    public void setOnReportClickListener(OnClickListener listener) {
        if (reportButton != null) {
            reportButton.setOnClickListener(listener);
        }
    }

    public void setOnAttendClickListener(OnClickListener listener) {
        if (attendButton != null) {
            attendButton.setOnClickListener(listener);
        }
    }

    /**
     * The same listener goes on both the avatar and the name, so a tap on either triggers it.
     */
    public void setOnHeaderClickListener(OnClickListener listener) {
        if (headPortrait != null && nameText != null) {
            headPortrait.setOnClickListener(listener);
            nameText.setOnClickListener(listener);
        }
    }

    /**
     * Only has an effect for type 1. A followed state selects the button and turns the text grey.
     * An unfollowed state uses the red colour and clears the compound drawables.
     */
    public void setFollowText(boolean followed) {
        if (type == 1) {
            attendButton.setText(followed ? "已关注" : " +  关注 ");
            attendButton.setSelected(followed);
            if (followed) {
                attendButton.setTextColor(getResources().getColor(R.color.color_888888));
            } else {
                attendButton.setTextColor(getResources().getColor(R.color.color_da5454));
                attendButton.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public void setAdapter(LiveMessageListAdapter adapter) {
        this.adapter = adapter;
    }


}
