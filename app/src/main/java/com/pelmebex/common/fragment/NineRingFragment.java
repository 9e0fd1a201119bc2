/*
 * Shows one drawable chart in a PhotoView, built in code instead of from a layout, and sized to
 * fill the screen.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;

import uk.co.senab.photoview.PhotoView;

/** The 九转连环图 reference chart: one fixed picture, zoomable. It takes no arguments. */
public class NineRingFragment extends FragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PhotoView chart = new PhotoView(inflater.getContext());
        // Fills the container both ways, so the chart gets the whole screen to zoom in.
        chart.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        chart.setImageResource(R.drawable.nine_ring_chart);
        return chart;
    }
}
