package com.pelmebex.common.fragment;

import com.pelmebex.rank.RankLandingFragment;

/**
 * A page that the web pages' JsBridge commands open by name: this app keeps the masters'
 * predictions, their submission and their history on the prediction landing page.
 */
public class RanklandingSocialTransferFragment extends RankLandingFragment {
}
