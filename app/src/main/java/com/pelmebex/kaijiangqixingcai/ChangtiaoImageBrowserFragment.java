/*
 * Shows a swipeable pager of images, loaded either from local files or from remote addresses
 * depending on the item type, with a title bar and a bottom bar for view count, upvote, save and
 * share. The arguments supply a start position, a type and parallel per-item lists (views, upvote
 * counts, upvote status, ids). All of these lists are indexed by the shared `position` field,
 * which the page-change listener keeps current; each page change refreshes the upvote display and
 * reports a view through MangoApi. When a titles list is passed, the fragment also takes
 * replacement item and title lists from RxBus CharacterEntity events, and it posts
 * "pervious_load_data" when the last page is selected. Save and share draw the current page's
 * drawable into a bitmap on a worker thread, and the share bitmaps are kept in fields so they can
 * be recycled on reuse and in onDestroy.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.base.glidemodule.AlternateImageModel;
import com.pelmebex.core.base.glidemodule.BaseImageModel;
import com.pelmebex.core.base.glidemodule.DefaultImageModel;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.kaijiangqixingcai.util.SeekBarDialogHelper;
import com.pelmebex.kotlin.model.entity.CharacterEntity;
import com.pelmebex.kotlin.model.history.HistoryItem;
import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.core.util.apache.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

/**
 * Fragment holding one image pager plus the overlay bars; every per-page control reads its state
 * through the shared `position` index.
 */
public class ChangtiaoImageBrowserFragment extends FragmentBase
{
    private ImgBrowserPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the page being shown; it starts at the "item_position" argument and the page-change
     * listener overwrites it on every selection.
     */
    private int position = 0;
    private ImageView backButton;
    /**
     * Image sources, either file paths (type 200) or remote addresses (type 201); the adapter's
     * page count is this list's size.
     */
    private ArrayList<String> itemList = new ArrayList<>();
    /**
     * Non-null only when opened with "from_picture_secret"; that case turns on the title bar, the
     * RxBus reloading and the end-of-list toast.
     */
    private ArrayList<String> titles;
    /**
     * seeList, upCountList, upStatusList and idList are parallel to itemList and hold text values;
     * upStatusList uses "1" for already upvoted.
     */
    private ArrayList<String> seeList = new ArrayList<>();
    private ArrayList<String> upCountList = new ArrayList<>();
    private ArrayList<String> upStatusList = new ArrayList<>();
    private ArrayList<String> idList = new ArrayList<>();
    private TextView seeText, upCountText;
    private LinearLayout saveLayout, upLayout, shareLayout, titleLayout, bottomLayout;
    private int itemType;
    private ImageView upImage;
    /**
     * Read when a remote page is built to pick AlternateImageModel over DefaultImageModel; it
     * starts false.
     */
    private boolean preferAlternateLoader;
    private boolean barsHidden = false;
    /**
     * Copied from the last CharacterEntity; true means no further pages will be loaded.
     */
    private boolean reachedEnd;
    /**
     * Set while a thumbs-up request is pending so repeated taps send only one request.
     */
    private boolean upvoteInFlight;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Titles are read ahead of super.onCreate so that pageName already holds its value when
        // the base onCreate runs.
        titles = (ArrayList<String>) getArguments().getSerializable("from_picture_secret");
        if (titles != null)
        {
            pageName = "图谜页面";
        }
        else
        {
            pageName = "浏览图片页面";
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // SCREEN_ORIENTATION_SENSOR lets the screen follow the device sensor, so tall images can
        // be viewed in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        View view = inflater.inflate(R.layout.changtiao_image_browser, container, false);
        // readArguments must run before initViews, which reads itemType and position;
        // refreshUpState and recordView in turn need both the views and the argument lists.
        readArguments();
        initViews(view);
        refreshUpState();
        recordView();
        loadCharacters();
        return view;
    }

    private void initViews(View view)
    {


        seeText = view.findViewById(R.id.see_text);
        upLayout = (LinearLayout) view.findViewById(R.id.up);
        upLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Skips the request while one is pending or when the current page is already
                // marked "1", so a page is never upvoted twice from this screen.
                if (!upvoteInFlight && !upStatusList.get(position).equals("1"))
                {
                    submitUpvote(position);
                }
            }
        });
        upImage = (ImageView) view.findViewById(R.id.up_image);
        upCountText = view.findViewById(R.id.up_count);
        saveLayout = (LinearLayout) view.findViewById(R.id.save);

        viewPager = (ViewPager) view
                .findViewById(R.id.imgs_viewpager);
        final TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        LinearLayout ll_titles = view.findViewById(R.id.ll_title);
        if (titles != null)
        {
            ll_titles.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_titles.setVisibility(View.INVISIBLE);
        }
        shareLayout = (LinearLayout) view.findViewById(R.id.share);
        // The override below builds its own ShareInfo and does not read these three arguments.
        setupShareButton(view, "手机上非常强大的走势图软件，推荐你试试",
                "专业彩票资讯，预测，技巧文章大全", "http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName);
        backButton = (ImageView) view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                getActivity().finish();
            }
        });
        titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
        bottomLayout = (LinearLayout) view.findViewById(R.id.bottom);

        // 200：本地图片，201：网络图片
        if (itemType == 201 || itemType == 200)
        {
            // Replaces the empty default list with the caller's list, so itemList must hold at
            // least position + 1 entries for the pager and showTitle.
            itemList = (ArrayList<String>) getArguments().getSerializable(
                    "item_list");

        }
        else
        {
            Toast.makeText(getActivity(), "图片加载错误", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // Saving is offered only for remote images; local files already sit on the device.
        if (itemType == 201)
        {
            saveLayout.setVisibility(View.VISIBLE);
            saveLayout.setEnabled(true);
            saveLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // primaryView is the page the adapter last received in setPrimaryItem, and its
                    // first child is taken to be the PhotoView from img_browser_item.
                    View primaryView = pagerAdapter.getPrimaryView();
                    if (primaryView != null)
                    {
                        PhotoView photoView = (PhotoView) ((ViewGroup)primaryView).getChildAt(0);
                        if (photoView != null)
                        {
                            final Drawable drawable = photoView.getDrawable();
                            if (drawable == null)
                            {
                                Toast.makeText(getActivity(), "保存出错了...", Toast.LENGTH_SHORT).show();
                            } else
                            {
                                showProgress();
                                // Bitmap creation and file writing run off the main thread; the
                                // result code from saveBitmap travels back as msg.what to the
                                // handler, which shows the toast.
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Message msg = new Message();
                                        int i = saveBitmap(getActivity(), drawableToBitmap(drawable));
                                        msg.what = i;
                                        handler.sendMessage(msg);
                                    }
                                }).start();
                            }
                        }
                    }
                }
            });
        }

        showTitle(titleView);
        if (titles != null)
        {
            // With titles the list can grow, so only one page on each side is kept alive.
            viewPager.setOffscreenPageLimit(1);

        }
        else
        {
            // Keeps every page alive, e.g. 5 images give a limit of 4; ViewPager raises any value
            // below 1 to its default of 1.
            viewPager.setOffscreenPageLimit(itemList.size() - 1);
        }
        // The adapter must be attached before setCurrentItem, otherwise the start position cannot
        // be applied.
        pagerAdapter = new ImgBrowserPagerAdapter();
        viewPager
                .setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {
                    public void onPageScrolled(int pos, float arg1, int arg2)
                    {

                        if (titles != null)
                        {
                            // onPageScrolled fires many times during a drag, so this toast can
                            // repeat while the user drags on the last page after reachedEnd is
                            // set.
                            if (pos == itemList.size() - 1 && reachedEnd)
                            {
                                CommonUtils.showToast("没有更多长条了～", getActivity());
                            }
                        }

                    }

                    public void onPageSelected(int pos)
                    {
                        if (titles != null)
                        {


                        }

                        // position is updated first because showTitle, refreshUpState and
                        // recordView all read it.
                        position = pos;
                        showTitle(titleView);

                        if (itemType == 201)
                        {
                            saveLayout.setVisibility(View.VISIBLE);
                            saveLayout.setEnabled(true);
                        }
                        if (titles != null)
                        {
                            // Asks another part of the app for the next batch; the new items come
                            // back as a CharacterEntity handled in loadCharacters, and reachedEnd
                            // stops further requests.
                            if (itemList.size() - 1 == pos && !reachedEnd)
                            {
                                RxBus.getInstance().post("pervious_load_data");
                            }
                        }
                        refreshUpState();
                        recordView();
                    }

                    public void onPageScrollStateChanged(int arg0)
                    {
                    }
                });
    }

    @Override
    public void setupShareButton(View rootView, String title, String content, String url)
    {
        // Taps run the whole share build on a new thread, so the progress indicator covers the
        // bitmap work.
        shareLayout.setOnClickListener(new android.view.View.OnClickListener()
        {
            public void onClick(View view)
            {

                showProgress();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The share title, text and address are fixed here rather than taken
                            // from the current page.
                            final ShareInfo shareInfo = new ShareInfo("", "七星彩", "专业彩票资讯、预测、技巧文章大全", "http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName);
                            // Each buildShareBitmap call recycles the bitmaps from the previous call.
                            // The full-size result must therefore be written to disk before the
                            // second call builds the image that SeekBarDialogHelper scales.
                            shareInfo.localImagePath = BitmapSaver.saveBitmap(getActivity(),
                                    buildShareBitmap(), "wangcai");
                            shareInfo.cachedImagePath = BitmapSaver.saveBitmap(getActivity(),
                                    SeekBarDialogHelper.INSTANCE.scaleBitmap(buildShareBitmap()), "wangcai");
                            // The extra marks the ShareInfo as a long-image share, matching the
                            // label sent with the analytics event below.
                            shareInfo.extra = "长条分享";
                            // The share dialog needs the main thread, so it is posted back with
                            // runOnUiThread.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    hideProgress();
                                    DialogHelper.showShareDialog(getActivity(), shareInfo);
                                }
                            });
                        }
                        catch (final Exception e)
                        {
                            // The catch blocks run on the worker thread; Exception and
                            // OutOfMemoryError are caught separately so that each one gets its own
                            // message.
                            hideProgress();
                            CommonUtils.showToast("分享失败", getActivity());
                            e.printStackTrace();

                        }
                        catch (OutOfMemoryError e)
                        {
                            hideProgress();
                            CommonUtils.showToast("内存不足", getActivity());
                            e.printStackTrace();
                        }
                    }
                }).start();

                // The event is logged on the tap itself, before the worker thread finishes and
                // whether or not the share succeeds.
                EventLogger.logEventWithValues("SHARE_QIXINGCAI", getActivity(), new String[]{"type", "长条分享"});
            }
        });
    }

    // 在当前图片下方拼接长条底图，生成分享用的图片
    private Bitmap buildShareBitmap()
    {
        // Returns null when the page has no PhotoView, and returns the previous composedBitmap
        // unchanged when no page is primary yet.
        View primaryView = pagerAdapter.getPrimaryView();
        Drawable drawable;
        if (primaryView != null)
        {
            PhotoView photoView = (PhotoView) ((ViewGroup)primaryView).getChildAt(0);
            if (photoView == null) return null;
            drawable = photoView.getDrawable();

            // paint and bottomBitmap are created once and reused, and the shader is attached only
            // when the footer image is first decoded.
            if (paint == null)
            {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
            }
            if (bottomBitmap == null)
            {
                bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.changtiao_bottom);
                // CLAMP in both directions draws the footer at its own size from the rectangle's
                // top-left, and if the picture is wider, the footer's edge pixels are repeated to
                // fill the rest.
                BitmapShader mBitmapShader = new BitmapShader(bottomBitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setShader(mBitmapShader);
            }
            // Both the old result and the old picture copy are recycled before being replaced, so
            // at most one pair of share bitmaps stays in these fields.
            if (composedBitmap != null && !composedBitmap.isRecycled())
            {
                composedBitmap.recycle();
            }
            if (pictureBitmap != null && !pictureBitmap.isRecycled())
            {
                pictureBitmap.recycle();
            }
            int bottomHeight = bottomBitmap.getHeight();
            pictureBitmap = drawableToBitmap(drawable);
            // The canvas is as wide as the picture and tall enough for the picture plus the
            // footer, e.g. a 1080x3000 picture with a 200 px footer gives 1080x3200.
            composedBitmap = Bitmap.createBitmap(pictureBitmap.getWidth(), pictureBitmap.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composedBitmap);
            canvas.drawBitmap(pictureBitmap, 0, 0, new Paint());
            // save/translate/restore moves the origin to the picture's bottom edge so the footer
            // rectangle and its shader both start there, then puts the canvas back.
            canvas.save();
            canvas.translate(0, pictureBitmap.getHeight());
            canvas.drawRect(0, 0, pictureBitmap.getWidth(), bottomHeight, paint);
            canvas.restore();

            return composedBitmap;
        }

        return composedBitmap;
    }

    /**
     * Kept as fields so that buildShareBitmap can recycle the previous set and onDestroy can
     * release what is left.
     */
    Bitmap composedBitmap = null;
    Paint paint = null;
    Bitmap bottomBitmap = null;
    Bitmap pictureBitmap = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, and each
     * saveBitmap result code picks one toast; any other code is ignored.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 0)
            {
                hideProgress();
                Toast.makeText(getContext(), "保存成功,保存图片路径为:手机存储/Images",
                        Toast.LENGTH_SHORT).show();
            } else if (msg.what == -1)
            {
                hideProgress();
                Toast.makeText(getContext(), "保存出错了...", Toast.LENGTH_SHORT)
                        .show();
            }else if (msg.what == 1)
            {
                hideProgress();
                Toast.makeText(getContext(),  "文件保存失败，请开启文件保存权限",
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

        ;
    };
    /**
     * Held so the RxBus subscription can be disposed in onDestroy.
     */
    private io.reactivex.disposables.Disposable disposable;

    private void loadCharacters() {
        // Each CharacterEntity replaces itemList and titles wholesale, so a title must be non-null
        // whenever an event arrives.
        disposable = RxBus.getInstance().toObservable(CharacterEntity.class).subscribe(new io.reactivex.functions.Consumer<CharacterEntity>() {
            @Override
            public void accept(CharacterEntity characterEntity) {
                ArrayList<HistoryItem> items = characterEntity.getItems();
                itemList.clear();
                titles.clear();

                for(HistoryItem item : items) {
                    itemList.add(item.getImageUrl());
                    // A title is the entity name, the issue followed by 期, a space, then the item
                    // title, e.g. name "A", issue "5", title "B" gives "A5期 B".
                    titles.add(String.format("%s%s期 %s", characterEntity.getName(), item.getIssue(), item.getTitle()));
                }
                reachedEnd = characterEntity.isEnd();

                // Because getItemPosition returns POSITION_NONE, this rebuilds every live page
                // from the new lists.
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showTitle(TextView tv_title)
    {

        if (titles != null)
        {

            // Needs a title at the current position; titles and itemList are filled together, so
            // they stay the same length.
            tv_title.setText(titles.get(position));
        }

    }

    /**
     * 将图片保存到外部存储(不可用时为应用内部存储)的Images目录下，并通知图库
     *
     * @param context
     * @param bitmap
     * @return 0 成功，1 保存失败，-1 图片为空
     */
    private int saveBitmap(Context context, Bitmap bitmap)
    {
        // Reached when the drawable produced no bitmap; the handler maps -1 to the error toast.
        if (bitmap == null)
        {
            return -1;
        }
        File appDir;
        // Uses external storage only when it is mounted; otherwise it writes under the app's
        // private files directory.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            appDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "Images");
        }
        else
        {
            appDir = new File(context.getFilesDir(), "Images");
        }
        if (!appDir.exists())
        {
            // mkdir creates only the last directory level, which is enough because the parent
            // directory already exists.
            appDir.mkdir();
        }
        // Files are named by the current time in milliseconds plus ".jpg".
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(file);
            // JPEG at quality 100 keeps the best quality JPEG allows, and transparent areas are
            // not kept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Closes the stream if the write failed after it was opened, then reports code 1.
            IOUtils.closeQuietly(fos);
            return 1;
        }
        try
        {
            if (file != null && file.exists())
            {
                // The file is decoded first to check that it reads back as an image before it is
                // added to the gallery; the decoded bitmap is used only for that check.
                final Bitmap newBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (newBitmap != null)
                {
                    //将保存的图片插入系统图库
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return 1;
        }
        // The media scanner broadcast makes the new file visible in gallery apps, separately from
        // the MediaStore insert above.
        Intent intentBroadcast = new android.content.Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intentBroadcast.setData(Uri.fromFile(file));
        context.sendBroadcast(intentBroadcast);
        return 0;
    }

    /**
     * Pages are created and removed as the user swipes, and the adapter records which page is
     * current for save and share.
     */
    public class ImgBrowserPagerAdapter extends PagerAdapter
    {
        private View primaryView;


        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // ViewPager calls this on each settle with the object from instantiateItem, which is
            // the page view itself.
            primaryView = (View) object;
        }

        public View getPrimaryView()
        {
            return primaryView;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every live page, which is
            // needed because the lists are replaced in place.
            return POSITION_NONE;
        }

        ImgBrowserPagerAdapter()
        {
            super();
        }

        @Override
        public int getCount()
        {
            return itemList.size();

        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // instantiateItem returns the inflated view, so the object and the view are the same
            // instance.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            return instantiatePage(container, position);
        }


        public View instantiatePage(ViewGroup container, int position)
        {

            // The page is inflated without a parent and then added with MATCH_PARENT in both
            // directions to fill the pager.
            View view = LayoutInflater.from(
                    getActivity()).inflate(
                    R.layout.img_browser_item, null);
            final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            final LinearLayout loading = (LinearLayout) view.findViewById(R.id.loading);

            if (itemType == 200)
            {
                // Local files load directly, with a 1% size thumbnail shown first.
                com.bumptech.glide.Glide.with(getActivity()).load(new File(itemList.get(position))).thumbnail(0.01F).into(photoView);

            }
            else if (itemType == 201)
            {
                // The size checks leave the page blank instead of reading past the end when the
                // list is shorter than expected.
                if (itemList.size() > 0)
                {
                    if (itemList.size() > position)
                    {
                        loading.setVisibility(View.VISIBLE);
                        final BaseImageModel data;
                        if (preferAlternateLoader)
                        {
                            data = new AlternateImageModel(itemList.get(position));
                        } else
                        {
                            data = new DefaultImageModel(itemList.get(position));
                        }
                        // Glide caches the transformed result on disk and shows a placeholder
                        // while loading; both listener methods hide the spinner and return false,
                        // so Glide still updates the view itself.
                        com.bumptech.glide.Glide.with(getActivity()).load(data).dontAnimate().thumbnail(0.1F).diskCacheStrategy(DiskCacheStrategy.RESULT).placeholder(R.drawable.img_default).listener(new com.bumptech.glide.request.RequestListener<BaseImageModel, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, BaseImageModel model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                // getActivity is checked because the load can finish after the
                                // fragment has left its activity.
                                if (getActivity() != null)
                                    Toast.makeText(getActivity(), "加载错误", Toast.LENGTH_SHORT).show();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, BaseImageModel model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                loading.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(photoView);
                    }

                }

            }
            // A tap on any page toggles both bars, and the shared barsHidden flag keeps all pages
            // in the same state.
            photoView.setOnViewTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleBars();
                }
            });
            return view;
        }

        private void toggleBars()
        {
            barsHidden = !barsHidden;
            if (barsHidden)
            {
                titleLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            }
            else
            {
                titleLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Before the page is removed, a live Glide bitmap is cleared from the PhotoView so the
         * removed view no longer holds it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            View view = (View) object;
            if (view != null)
            {
                PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
                Drawable drawable = photoView.getDrawable();
                if (drawable != null)
                {
                    if (drawable != null && drawable instanceof com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable)
                    {
                        com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable standardDrawable = (com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) drawable;
                        Bitmap bitmap = standardDrawable.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            photoView.setImageResource(0);
                        }
                    }
                }
                container.removeView(view);
            }
        }


    }

    private void readArguments()
    {
        // Missing arguments fall back to 0; an item type of 0 takes the error path in initViews.
        position = getArguments().getInt("item_position", 0);
        itemType = getArguments().getInt("item_type", 0);
        seeList = (ArrayList<String>) getArguments().getSerializable("item_see");
        upCountList = (ArrayList<String>) getArguments().getSerializable("item_up_count");
        upStatusList = (ArrayList<String>) getArguments().getSerializable("item_up_status");
        idList = (ArrayList<String>) getArguments().getSerializable("item_id");
    }

    /**
     * Updates the view count, the upvote icon, the colour and the count for the current page.
     */
    private void refreshUpState()
    {
        seeText.setText(seeList.get(position));
        if (upStatusList.get(position).equals("1"))
        {
            upImage.setImageDrawable(getResources().getDrawable(R.drawable.white_up_pressed));
            upCountText.setTextColor(getResources().getColor(R.color.red1));
        }
        else
        {
            // A locally cached flag, keyed "changtiao" plus the id (e.g. id "42" gives
            // "changtiao42"), overrides a server status that is not "1".
            if (CacheUtils.getCacheBoolean(getActivity(), "changtiao" + idList.get(position)))
            {
                // The list is updated so later checks, including the click guard, see the page as
                // upvoted.
                upStatusList.set(position, "1");
                upImage.setImageDrawable(getResources().getDrawable(R.drawable.white_up_pressed));
                upCountText.setTextColor(getResources().getColor(R.color.red1));
            }
            else
            {
                upImage.setImageDrawable(getResources().getDrawable(R.drawable.white_up_normal));
                upCountText.setTextColor(getResources().getColor(R.color.white));
            }
        }
        upCountText.setText(upCountList.get(position));
    }

    private void recordView()
    {
        // A view is reported with a null callback, so the response is not used.
        MangoApi.getInstance().getPicInfo(0, null, idList.get(position));
    }

    /**
     * The parameter shadows the field, so the callback works with the page that was tapped even if
     * the user swipes before the reply arrives.
     */
    private void submitUpvote(final int position)
    {
        upvoteInFlight = true;
        MangoApi.getInstance().thumbUpPic(0, new ResultCallback()
        {
            @Override
            public void onSuccess(int requestId, Object result, Object tag)
            {
                upvoteInFlight = false;
                JSONObject json = (JSONObject) result;
                // The reply's "data" field is taken as the new total, and optInt gives 0 when it
                // is missing.
                int count = json.optInt("data");
                // The same id can appear at several indexes; each is marked upvoted and given the
                // new count, which relies on idList matching upCountList in length.
                for (int j = 0; j < upCountList.size(); j++)
                {
                    if (idList.get(j).equals(idList.get(position)))
                    {
                        upStatusList.set(j, "1");
                        upCountList.set(j, "" + count);
                    }
                }
                // The flag is cached so refreshUpState keeps showing the upvote after the screen
                // is reopened, even if server status says otherwise.
                CacheUtils.putCacheBoolean(getActivity(), "changtiao" + idList.get(position), true);
                // Redraws using the field position, so the page now on screen is refreshed.
                refreshUpState();
            }

            @Override
            public boolean onError(int requestId, Object result, Object tag)
            {
                // Clearing the flag on failure lets the user tap again; returning false passes the
                // error on for any default handling in ResultCallback.
                upvoteInFlight = false;
                return false;
            }
        }, idList.get(position));
    }

    /**
     * Draws the drawable at its intrinsic size into a new bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // Opaque drawables use RGB_565 at 2 bytes per pixel, half of ARGB_8888, e.g. 1000x2000
        // takes about 4 MB instead of 8 MB.
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        // 将drawable绘制到新的bitmap上
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Disposing stops CharacterEntity events from reaching lists and an adapter whose views
        // are gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // Releases the share bitmaps still held in fields; drawableToBitmap results that were
        // never stored here are not released.
        if (composedBitmap != null && !composedBitmap.isRecycled())
        {
            composedBitmap.recycle();
        }

        if (bottomBitmap != null && !bottomBitmap.isRecycled())
        {
            bottomBitmap.recycle();
        }


        if (pictureBitmap != null && !pictureBitmap.isRecycled())
        {
            pictureBitmap.recycle();
        }
    }
}
