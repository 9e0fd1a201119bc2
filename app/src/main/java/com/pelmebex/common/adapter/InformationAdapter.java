/*
 * Binds a mixed news list that uses two row layouts: ExtendedRecord items get a single-cover row
 * and all other items get a photo-strip row, as chosen by getViewType and getLayoutId. The
 * constructor computes image sizes once from the screen width. bindArticle fills the author, title
 * and time shared by both rows and attaches the click that logs analytics and opens the article
 * page with a session id and article details.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.model.ExtendedRecord;
import com.pelmebex.common.model.RecordBean;
import com.pelmebex.common.model.StringListModel;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.login.LoginManager;

import java.util.List;

public class InformationAdapter extends ClickableListAdapter{

    /**
     * View type codes returned by getViewType and mapped to layouts in getLayoutId.
     */
    private static int TYPE_THREE_PHOTO = 0;
    private static int TYPE_ONE_PHOTO = 1;
    private int photoWidth;
    private int photoHeight;
    private int singleImageWidth;
    private int singleImageHeight;
    private int gapWidth;
    private int sideMargin;
    private Context context;
    /**
     * A pubTime larger than this is taken to be in milliseconds; smaller values are taken to be in
     * seconds.
     */
    private long TIMESTAMP_THRESHOLD = 1000000000000l;
    private String category;
    private int sourceType;

    public InformationAdapter(Context context, List list, String category, int sourceType) {
        super(context, list);
        this.context = context;
        this.category = category;
        this.sourceType = sourceType;

        // The context must be an Activity, because it is cast to one to read the screen width.
        int deviceWidth = CommonUtils.getScreenWidth((Activity)this.context);
        gapWidth = (int) this.context.getResources().getDimension(R.dimen.dimens_6_dp);
        sideMargin = (int) this.context.getResources().getDimension(R.dimen.dimens_15_dp);
        // Three photos plus two gaps plus two side margins fill the screen width. With a 1080 px
        // screen, an 18 px gap and a 45 px margin, this gives (1080 - 36 - 90) / 3 = 318 px.
        photoWidth = (deviceWidth - gapWidth * 2 - sideMargin * 2) / 3;

        // Keeps a 27:22 ratio with integer division, so a width of 318 gives a height of 6996 / 27
        // = 259 px.
        photoHeight = photoWidth * 22 / 27;
        singleImageWidth = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_330_dp);
        singleImageHeight = this.context.getResources().getDimensionPixelSize(R.dimen.dimens_140_dp);
    }

    @Override
    public void convert(ItemViewHolder holder, int position, Object item) {
        if (item instanceof StringListModel) {
            StringListModel article = (StringListModel) item;
            bindArticle(holder, article);

            LinearLayout photoContainer = (LinearLayout) holder.getView(R.id.ll_photo);
            ImageView ivPlay = (ImageView) holder.getView(R.id.iv_play_video);

            List<String> photos = article.getItems();
            int photoCount = photos.size();
            int repeatCount = photoCount;

            // Without a video, at most three photos are shown, so 5 photos become 3. With a video,
            // only the first photo is shown, as a full-width cover under the play icon. Zero
            // photos add nothing.
            if (TextUtils.isEmpty(article.getVideoUrl())) {
                repeatCount = photoCount <= 3 ? photoCount : 3;
                ivPlay.setVisibility(View.GONE);
            } else {
                ivPlay.setVisibility(View.VISIBLE);
                repeatCount = photoCount > 1 ? 1 : photoCount;
            }

            // Recycled rows still hold the image views from their previous binding, so the
            // container is emptied before it is refilled.
            photoContainer.removeAllViews();

            for (int i = 0; i < repeatCount; i++) {
                ImageView ivPhoto = new ImageView(context);

                LinearLayout.LayoutParams ivParams;

                if (TextUtils.isEmpty(article.getVideoUrl())) {
                    ivParams = new LinearLayout.LayoutParams(photoWidth, photoHeight);

                    // Only photos after the first get a left gap, so the strip's outer edges line
                    // up with the side margins.
                    if (i > 0) {
                        ivParams.setMargins(gapWidth, 0, 0, 0);
                    }
                } else {
                    // A video cover fills the row width at a fixed height.
                    ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, singleImageHeight);
                }

                ivPhoto.setLayoutParams(ivParams);
                ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivPhoto.setAdjustViewBounds(true);

                com.bumptech.glide.Glide.with(context)
                        .load(photos.get(i))
                        .placeholder(R.drawable.information_placeholder)
                        .error(R.drawable.information_placeholder)
                        .centerCrop()
                        .into(ivPhoto);

                photoContainer.addView(ivPhoto);
            }
        } else {
            // Article with photo.
            final ExtendedRecord article = (ExtendedRecord) item;
            // The cover is drawn at the same size as one cell of the three-photo strip; without a
            // cover, the photo area is hidden.
            bindArticle(holder, article);

            if (!TextUtils.isEmpty(article.getCover())) {
                final ImageView photo = (ImageView) holder.getView(R.id.iv_photo);
                holder.setVisible(R.id.ll_photo, true);

                // Explicitly set image width;
                ViewGroup.LayoutParams layoutParams = photo.getLayoutParams();
                layoutParams.height = photoHeight;
                layoutParams.width = photoWidth;

                photo.setLayoutParams(layoutParams);

                // Load picture.
                com.bumptech.glide.Glide.with(context)
                        .load(article.getCover())
                        .error(R.drawable.information_placeholder)
                        .placeholder(R.drawable.information_placeholder)
                        .centerCrop()
                        .into(photo);

            } else {
                holder.setVisible(R.id.ll_photo, false);
            }
        }
    }

    /**
     * Fills the fields common to both layouts and sets the row click; the same RecordBean is
     * captured for the click handler.
     */
    private void bindArticle(ItemViewHolder holder, final RecordBean article) {
        // Author name.
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        String name = article.getAuthorName();

        if (!TextUtils.isEmpty(name)) {
            // TextUtils.isEmpty also covers a null name. Names longer than six characters are cut
            // to their first six.
            if (name.length() > 6) {
                tvName.setText(name.substring(0, 6));
            } else {
                tvName.setText(name);
            }
        } else {
            tvName.setText("");
        }

        // Article title.
        holder.setText2(R.id.tv_title, toHalfWidth(article.getTitle()));

        // Publishing time.
        long timestamp = article.getPubTime();
        // Converts milliseconds to seconds, so 1500000000000 becomes 1500000000. The next line
        // multiplies by 1000, so formatTime always receives milliseconds.
        if (timestamp > TIMESTAMP_THRESHOLD) {
            timestamp /= 1000;
        }

        // A trailing space is appended to the formatted time.
        holder.setText2(R.id.tv_time, TimeUtil.formatTime(timestamp * 1000) + " ");

        holder.getView(R.id.rl_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventLogger.logEvent("INTO_ARTICLE_DETAIL", context);

                //埋点

                Analytics.instance.trackElementClick(
                        "", "资讯技巧条目"
                        , new String[]{"资讯类别", category,
                                "文章名称", article.getTitle(),
                                "文章来源", article.getAuthorName()});


                Bundle params = new Bundle();
                User user = LoginManager.getInstance().getCurrentUser();
                // A logged-out user sends an empty session id.
                params.putString("sid", user == null ? "" : user.sessionId);
                params.putString("title", category);
                params.putString("author_name", article.getAuthorName());
                params.putString("article_title", article.getTitle());
                params.putString("video", article.getVideoSrc());
                // The article id is appended to the detail path before ApiUrlBuilder builds the
                // full URL.
                String url = ApiUrlBuilder.getInstance()
                     .secureApiUrl("v7/information/articledetail?id=" + article.getId());
                CommonUtils.openInformationPage(context, url, params);

                EventLogger.logEvent("ZIXUN_DETAIL",
                        context);
            }
        });
    }

    /**
     * Maps full-width forms to ASCII. The ideographic space (12288) becomes a normal space, and
     * 65281 to 65374 shift down by 65248 into 33 to 126, so full-width 'Ａ' (65313) becomes 'A'
     * (65). Every other character is left as it is.
     */
    public String toHalfWidth(String input) {
        char[] ca = input.toCharArray();

        for (int i=0; i<ca.length; i++) {
            if (ca[i] == 12288) {
                ca[i] = (char)32 ;
            } else if (ca[i] > 65280 && ca[i] < 65375) {
                ca[i] = (char) (ca[i] - 65248);
            }
        }

        return new String(ca);
    }

    @Override
    public int getLayoutId(int viewType) {
        return viewType == TYPE_THREE_PHOTO ? R.layout.item_wangcai_threephoto_information : R.layout.item_wangcai_onephoto_information;
    }

    @Override
    public int getViewType(int position, Object item) {
        // Matches the two branches of convert: ExtendedRecord gets the single-cover layout,
        // everything else the photo strip.
        return item instanceof ExtendedRecord ? TYPE_ONE_PHOTO : TYPE_THREE_PHOTO;
    }
}
