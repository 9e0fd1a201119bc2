package com.pelmebex.doubleball;

import android.view.View;

import com.pelmebex.core.base.FragmentBase;

/**
 * A page of a pager that learns when it becomes visible to the user or leaves the screen, so it
 * can load its data only once it is first shown.
 */
public class LazyLoadingFragment extends FragmentBase {
    protected View rootView;
    private boolean visible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            changeVisibility(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            changeVisibility(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        changeVisibility(false);
    }

    private void changeVisibility(boolean nowVisible) {
        if (visible != nowVisible) {
            visible = nowVisible;
            onVisibilityChanged(nowVisible);
        }
    }

    /** Called when the page comes into view (true) or leaves it (false). */
    protected void onVisibilityChanged(boolean visible) {
    }

    /** The page's view; throws when it has none (before onCreateView or after onDestroyView). */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view");
        }
        return view;
    }

    /** Shows the page's progress indicator while a request runs. */
    protected void showLoading() {
        showProgress();
    }

    protected void hideLoading() {
        hideProgress();
    }
}
