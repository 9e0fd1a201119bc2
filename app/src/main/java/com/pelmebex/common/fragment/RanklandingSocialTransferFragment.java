package com.pelmebex.common.fragment;

import android.os.Bundle;

import com.pelmebex.core.base.FragmentBase;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * Where a sign-in started by a web page with need_goto_social lands: it opens the community
 * (CommunityFragment, with the same arguments) in its place and closes itself.
 */
public class RanklandingSocialTransferFragment extends FragmentBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        FragmentLauncher.launch(getActivity(), new FragmentSpec(CommunityFragment.class, getArguments()));
        getActivity().finish();
    }
}
