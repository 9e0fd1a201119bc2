package com.pelmebex.core.base;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * Base of every activity: a swipe from the left edge to the right closes the page. Pages that
 * use horizontal drags themselves turn it off with {@link #setEnableGesture(boolean)}.
 */
public class TranslucentActivity extends AppCompatActivity {
	private boolean enableGesture = true;
	private float downX = -1, downY;

	public void setEnableGesture(boolean enable) {
		this.enableGesture = enable;
	}

	public boolean isEnableGesture() {
		return enableGesture;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (enableGesture) {
			float density = getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = ev.getX() <= 24 * density ? ev.getX() : -1;
					downY = ev.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (downX >= 0) {
						float dx = ev.getX() - downX;
						float dy = Math.abs(ev.getY() - downY);
						downX = -1;
						if (dx > getWindow().getDecorView().getWidth() / 3f && dx > dy) {
							finish();
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					downX = -1;
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
