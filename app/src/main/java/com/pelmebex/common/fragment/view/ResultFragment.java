package com.pelmebex.common.fragment.view;

/**
 * The view that a ResultView presenter is attached to.
 */
public interface ResultFragment {
}
