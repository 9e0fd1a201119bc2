package com.pelmebex.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 计算图片的显示尺寸: 保持宽高比, 放入屏幕宽度/wtRatio 乘 屏幕高度/htRatio 的区域
 */
public class ImageSizeUtil {
	private final DisplayMetrics metrics;
	private int width;
	private int height;

	public ImageSizeUtil(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public void measure(int rawWidth, int rawHeight, int wtRatio, int htRatio) {
		float boxWidth = metrics.widthPixels / (float) Math.max(1, wtRatio);
		float boxHeight = metrics.heightPixels / (float) Math.max(1, htRatio);
		if (rawWidth <= 0 || rawHeight <= 0) {
			width = (int) boxWidth;
			height = (int) boxHeight;
			return;
		}
		float scale = Math.min(boxWidth / rawWidth, boxHeight / rawHeight);
		width = Math.max(1, Math.round(rawWidth * scale));
		height = Math.max(1, Math.round(rawHeight * scale));
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
