/*
 * Shows a list of picture URLs as full-screen, zoomable pages with a "current/total" counter. The
 * URL list and the starting page come from the arguments. A PagerAdapter builds one PhotoView per
 * page and loads it with Glide. A page-change listener keeps the counter in step with the pager.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen pictures, one page each, zoomable. Arguments: item_list (ArrayList of picture
 * URLs) and item_position (the page shown first). The line at the bottom shows page/count.
 */
public class ImageBrowseFragment extends FragmentBase {

    /**
     * Starts empty, so with no arguments or a bad "item_list" the pager has zero pages and the
     * counter stays blank.
     */
    private ArrayList<String> urls = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_browse, container, false);
        Bundle args = getArguments();
        int position = 0;
        if (args != null) {
            Object list = args.getSerializable("item_list");
            // Any value other than an ArrayList is ignored and the list stays empty; the element
            // type is not checked.
            if (list instanceof ArrayList) {
                urls = (ArrayList<String>) list;
            }
            position = args.getInt("item_position", 0);
        }
        final TextView indexView = (TextView) view.findViewById(R.id.image_browse_index);
        ViewPager pager = (ViewPager) view.findViewById(R.id.image_browse_pager);
        // instantiateItem returns the PhotoView itself as the page key, which is why
        // isViewFromObject compares by identity and destroyItem can cast the key back to a View to
        // remove it.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Glide.with(fragment) ties each load to this fragment's lifecycle.
                Glide.with(ImageBrowseFragment.this).load(urls.get(position)).into(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages count from 0, so page 2 of 5 shows "3/5".
                indexView.setText((position + 1) + "/" + urls.size());
            }
        });
        // An out-of-range start position is ignored and the pager stays on page 0.
        if (position >= 0 && position < urls.size()) {
            pager.setCurrentItem(position, false);
        }
        // Moving to page 0, or staying there, selects no new page, so onPageSelected never fires
        // and this line sets the first counter text; an empty list shows "" rather than "1/0".
        indexView.setText(urls.isEmpty() ? "" : (pager.getCurrentItem() + 1) + "/" + urls.size());
        return view;
    }
}
