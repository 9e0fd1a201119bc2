/*
 * Shows a full-width dialog that pages through a list of image files in a ViewPagerFixed, with
 * title and hint texts set for positions 0 to 2. The page position drives updateTitle and
 * updateButtons, both from the page-change listener and from the previous and next buttons. Submit
 * calls the caller's listener and closes the dialog. Tapping a photo toggles the title and bottom
 * bars, tracked in a static flag.
 */
package com.pelmebex.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.KeyValue;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class UploadImagDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private ViewPagerFixed imagesPager;
	private TextView nextButton, prevButton, hintText, titleText, submitButton;

	private LinearLayout bottomBar;
	private RelativeLayout titleBar;
	private ImageView deleteImageView;
	/**
	 * Static, so one value is shared by every instance; the constructor resets it to true, and a
	 * tap on any page flips it.
	 */
	private static boolean controlsVisible;
	private View.OnClickListener submitListener;
	private List<KeyValue> images;
	/**
	 * Only these three positions have titles and button states; for a page at index 3 or higher,
	 * updateTitle and updateButtons change nothing.
	 */
	private static int PAGE_FRONT = 0, PAGE_BACK = 1, PAGE_HAND = 2;

	public UploadImagDialog(Context context, List<KeyValue> images, View.OnClickListener submitListener) {
		super(context, R.style.common_dialog);
		this.context = context;
		this.images = images;
		this.submitListener = submitListener;
		controlsVisible = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_lookphoto_layout);
		// The cast needs the dialog to be built with an Activity context; otherwise onCreate
		// throws ClassCastException.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		getWindow().setAttributes(p); // 设置生效
		initViews();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.tv_title);
		bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
		titleBar = (RelativeLayout) findViewById(R.id.title);
		nextButton = (TextView) findViewById(R.id.show_after);
		prevButton = (TextView) findViewById(R.id.show_before);
		submitButton = (TextView) findViewById(R.id.submit);
		hintText = (TextView) findViewById(R.id.tv_hint);
		deleteImageView = (ImageView) findViewById(R.id.delete_image);

		imagesPager = (ViewPagerFixed) findViewById(R.id.imgs_viewpager);
		ImgBrowerPagerAdapter pagerAdapter = new ImgBrowerPagerAdapter();
		imagesPager.setAdapter(pagerAdapter);
		// Only the title is set for page 0 here; the buttons keep their layout-defined visibility
		// until the first page change or button click.
		updateTitle(0);
		imagesPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				updateButtons(arg0);
				updateTitle(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		submitButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		deleteImageView.setOnClickListener(this);
		prevButton.setOnClickListener(this);
	}

	private void updateButtons(int currentPosition) {
		if (currentPosition == PAGE_FRONT) {
			nextButton.setVisibility(View.VISIBLE);
			prevButton.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
		} else if (currentPosition == PAGE_BACK) {
			nextButton.setVisibility(View.VISIBLE);
			prevButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.GONE);
		} else if (currentPosition == PAGE_HAND) {
			nextButton.setVisibility(View.GONE);
			prevButton.setVisibility(View.VISIBLE);
			submitButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.show_after) {//next
			int currentPosition = imagesPager.getCurrentItem();
			// On the last page the position is not advanced, but the title and buttons are still
			// refreshed for the current page; when the page does change, onPageSelected repeats
			// the same updates.
			if (currentPosition < images.size() - 1)
				imagesPager.setCurrentItem(++currentPosition, true);
			updateTitle(currentPosition);
			updateButtons(currentPosition);
		} else if (v.getId() == R.id.show_before) {//prev
			int currentPosition = imagesPager.getCurrentItem();
			if (currentPosition - 1 >= 0)
				imagesPager.setCurrentItem(--currentPosition, true);
			updateTitle(currentPosition);
			updateButtons(currentPosition);
		} else if (v.getId() == R.id.submit) {//submit
			// The listener receives the submit button as its view and must be non-null; the dialog
			// is dismissed right after it returns.
			submitListener.onClick(submitButton);
			dismiss();
		} else if (v.getId() == R.id.delete_image) {
			dismiss();
		}
	}

	private void updateTitle(int currentPostion) {
		if (currentPostion == PAGE_FRONT) {
			titleText.setText(R.string.idcard_infront);
			hintText.setText(R.string.idcard_infront_hint);
		} else if (currentPostion == PAGE_BACK) {
			titleText.setText(R.string.idcard_reverse);
			hintText.setText(R.string.idcard_reverse_hint);
		} else if (currentPostion == PAGE_HAND) {
			titleText.setText(R.string.idcard_inhand);
			hintText.setText(R.string.idcard_inhand_hint);
		}
	}

	/**
	 * viewpager适配器
	 */
	public class ImgBrowerPagerAdapter extends PagerAdapter {

		/**
		 * POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
		 * pages are rebuilt through instantiateItem.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		/**
		 * createPage returns the inflated view itself as the page object, so an identity
		 * comparison is enough.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * 生成视图
		 */
		public View createPage(ViewGroup container, int position) {
			// Inflated without a parent and then added with MATCH_PARENT size, so destroyItem can
			// remove this same view.
			View view = LayoutInflater.from(context).inflate(R.layout.img_browser_item, null);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The KeyValue key is used as a local file path, which Glide loads into the zoomable
			// view.
			Glide.with(context).load(new File(images.get(position).getKey())).into(photoView);

			photoView.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View arg0, float arg1, float arg2) {
					if (controlsVisible) {
						titleBar.setVisibility(View.GONE);
						bottomBar.setVisibility(View.GONE);
					} else {
						titleBar.setVisibility(View.VISIBLE);
						bottomBar.setVisibility(View.VISIBLE);
					}
					controlsVisible = !controlsVisible;
				}
			});
			return view;
		}
	}

}
