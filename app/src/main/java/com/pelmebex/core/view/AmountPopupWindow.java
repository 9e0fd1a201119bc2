/*
 * Lets the user pick an amount-and-type pair from a drop-down popup and saves the amount. Each
 * showAsDropDown call first makes this object the click listener of one of two fixed sets of item
 * views, chosen by lotteryType, so the content view must contain every id of the chosen set. A
 * click in onClick sets selectedAmount and selectedType from the tapped id. saveSelection then
 * writes the amount through PrefsManager and dismisses the popup.
 */
package com.pelmebex.core.view;

import android.view.View;
import android.widget.PopupWindow;

import com.pelmebex.core.R;
import com.pelmebex.core.util.PrefsManager;

public class AmountPopupWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * The constructor overwrites this default, and the value is compared on every showAsDropDown,
	 * so a null passed to the constructor makes showAsDropDown throw.
	 */
	private String lotteryType = "";
	/**
	 * Read by callers after a click; only this field is written to preferences, under
	 * key_selection_amount.
	 */
	public int selectedAmount;
	/**
	 * Held only in memory: saveSelection does not store it, so it lives only as long as this
	 * instance.
	 */
	public int selectedType;

	/**
	 * Sets both fields without touching preferences or dismissing; a later click overwrites them.
	 */
	public void setSelection(int amount, int type) {
		this.selectedAmount = amount;
		this.selectedType = type;
	}

	public AmountPopupWindow(View contentView, int width, int height, String lotteryType, boolean focusable) {
		super(contentView, width, height, focusable);
		this.lotteryType = lotteryType;
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// Listeners are attached right before showing, so every show rebinds them. A lotteryType
		// equal to 大乐透 gets the ten item_N_2 and item_N_3 views (N from 5 to 9); any other value
		// gets the eight item_N_1 and item_N_2 views (N from 6 to 9).
		if (lotteryType.equals("大乐透")) {
			bindDltItems();
		} else {
			bindSsqItems();
		}
		super.showAsDropDown(anchor, xoff, yoff);
	}

	public void bindSsqItems() {
		getContentView().findViewById(R.id.item_6_1).setOnClickListener(this);
		getContentView().findViewById(R.id.item_6_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_7_1).setOnClickListener(this);
		getContentView().findViewById(R.id.item_7_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_8_1).setOnClickListener(this);
		getContentView().findViewById(R.id.item_8_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_9_1).setOnClickListener(this);
		getContentView().findViewById(R.id.item_9_2).setOnClickListener(this);
	}

	public void bindDltItems() {
		getContentView().findViewById(R.id.item_5_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_5_3).setOnClickListener(this);
		getContentView().findViewById(R.id.item_6_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_6_3).setOnClickListener(this);
		getContentView().findViewById(R.id.item_7_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_7_3).setOnClickListener(this);
		getContentView().findViewById(R.id.item_8_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_8_3).setOnClickListener(this);
		getContentView().findViewById(R.id.item_9_2).setOnClickListener(this);
		getContentView().findViewById(R.id.item_9_3).setOnClickListener(this);
	}

	/**
	 * Stores the amount through the PrefsManager singleton, then closes the popup, so every
	 * handled click ends the selection.
	 */
	private void saveSelection() {
		PrefsManager.getInstance().putInt("key_selection_amount", selectedAmount);
		dismiss();
	}

	/**
	 * Each branch maps an id item_A_B to amount A and type B; for example item_7_3 gives amount 7
	 * and type 3. Ids outside the chain are ignored and leave the popup open.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.item_6_1) {
			selectedAmount = 6;
			selectedType = 1;
			saveSelection();
		} else if (v.getId() == R.id.item_6_2) {
			selectedAmount = 6;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_7_1) {
			selectedAmount = 7;
			selectedType = 1;
			saveSelection();
		} else if (v.getId() == R.id.item_7_2) {
			selectedAmount = 7;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_8_1) {
			selectedAmount = 8;
			selectedType = 1;
			saveSelection();
		} else if (v.getId() == R.id.item_8_2) {
			selectedAmount = 8;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_9_1) {
			selectedAmount = 9;
			selectedType = 1;
			saveSelection();
		} else if (v.getId() == R.id.item_9_2) {
			selectedAmount = 9;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_5_2) {
			selectedAmount = 5;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_5_3) {
			selectedAmount = 5;
			selectedType = 3;
			saveSelection();
		} else if (v.getId() == R.id.item_6_2) {
			selectedAmount = 6;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_6_3) {
			selectedAmount = 6;
			selectedType = 3;
			saveSelection();
		} else if (v.getId() == R.id.item_7_2) {
			selectedAmount = 7;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_7_3) {
			selectedAmount = 7;
			selectedType = 3;
			saveSelection();
		} else if (v.getId() == R.id.item_8_2) {
			selectedAmount = 8;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_8_3) {
			selectedAmount = 8;
			selectedType = 3;
			saveSelection();
		} else if (v.getId() == R.id.item_9_2) {
			selectedAmount = 9;
			selectedType = 2;
			saveSelection();
		} else if (v.getId() == R.id.item_9_3) {
			selectedAmount = 9;
			selectedType = 3;
			saveSelection();
		}
	}
}
