/*
 * Shows a list of image URLs as a grid that measures every row, so it can sit inside a scrolling
 * parent. setImages stores the list and chooses one column for a single image and two otherwise.
 * It then installs a fresh adapter and a click listener that records an analytics event and opens
 * an image browser at the tapped position. The adapter reads the same list field, so setImages
 * must run before the grid lays out. A touch that lands in the empty cells after a short last row
 * is refused, so it falls through to the views behind.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelmebex.common.fragment.ImageBrowseFragment;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.kotlin.stats.Analytics;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class ImageGridView extends GridView {

    /**
     * showOriginal chooses the placeholder drawable and the browser's item_type. columnCount is
     * used by the touch hit test in onTouchEvent.
     */
    private ArrayList<String> imageUrls;
    private boolean showOriginal;
    private int columnCount;

    public ImageGridView(Context context) {
        this(context, null);
    }

    public ImageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalSpacing(CommonUtils.dpToPx(getContext(), 5.0F));
        setHorizontalSpacing(CommonUtils.dpToPx(getContext(), 5.0F));
    }

    /**
     * Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec. Measuring AT_MOST
     * that height makes GridView report the height of all its rows instead of a scrolling
     * viewport.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 展开GridView, 显示全部行
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public void setImages(final ArrayList<String> imageUrls, final boolean showOriginal) {
        this.showOriginal = showOriginal;
        this.imageUrls = imageUrls;
        // An empty list hides the grid but still installs an adapter and listener. columnCount
        // keeps whatever value it had before.
        if (imageUrls.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            int imageCount = imageUrls.size();
            // Both branches below overwrite this value, so columnCount ends as 1 or 2. For
            // example, 3 images give 2 columns and 2 rows.
            columnCount = imageCount;
            if (imageCount == 1) {
                setNumColumns(1);
                columnCount = 1;
            } else {
                setNumColumns(2);
                columnCount = 2;
            }
        }
        ImageAdapter adapter = new ImageAdapter();
        setAdapter(adapter);
        // The listener captures this call's list and flag, so a tap always opens the list from the
        // latest bind; item_type is 200 when showOriginal is set, else 201.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Analytics.INSTANCE.trackElementClick("", "社区图片", new String[0]);
                FragmentSpec fragmentSpec = new FragmentSpec(ImageBrowseFragment.class);
                fragmentSpec.put("item_type", showOriginal ? 200 : 201);
                fragmentSpec.put("item_position", position);
                fragmentSpec.put("item_list", imageUrls);
                FragmentLauncher.launch(getContext(), fragmentSpec);
            }
        });
    }

    /*
     * 拦截布局的空白点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Example: 3 images, 2 columns, width 400px. Then last = 1 and imageW = 200, and a down at
        // x > 200 and y > 200 (one full row times 200) lies in the empty cell, so false is
        // returned. Row height is taken to equal the column width. Returning false on ACTION_DOWN
        // means this view gets no more events from that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int childCount = getAdapter().getCount();
            int last = childCount % columnCount;
            if (last != 0) {
                float x = ev.getX();
                float y = ev.getY();
                int imageW = getWidth() / columnCount;
                if (x > last * imageW && y > (childCount / columnCount * imageW)) {
                    return false;
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Reads the outer imageUrls field on every call, so it reflects whatever list setImages stored
     * last.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getUrl(position);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        public String getUrl(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a recycled row keeps its ImageView in the tag, so findViewById
            // runs once per inflated row.
            ImageViewHolder holder = null;
            if (convertView == null) {
                holder = new ImageViewHolder();
                convertView = LayoutInflater.from(ImageGridView.this.getContext()).inflate(
                        R.layout.image_gridview_item, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.sq_view);
                convertView.setTag(holder);
            } else {
                holder = (ImageViewHolder) convertView.getTag();
            }
            String imageUrl = getUrl(position);
            // Both paths request a 30% thumbnail first, skip the memory cache and keep only the
            // transformed result on disk. The non-original path also turns an empty or "null" URL
            // into "" and uses a different default drawable.
            if (showOriginal) {
                Glide.with(ImageGridView.this.getContext())
                        .load(imageUrl).asBitmap().thumbnail(0.3f).skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.si_default)
                        .error(R.drawable.si_default)
                        .into(holder.imageView);
            } else {
                Glide.with(ImageGridView.this.getContext())
                        .load(StringUtil.isEmpty(imageUrl) || "null".equals(imageUrl) ?
                                "" : imageUrl).asBitmap().thumbnail(0.3f).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.img_default)
                        .error(R.drawable.img_default)
                        .into(holder.imageView);
            }
            return convertView;
        }

    }

    class ImageViewHolder {
        ImageView imageView;
    }
}
