/*
 * Takes a typed prediction for one lottery and sends it. onCreateView labels the form with the
 * lottery name, resolved from lotteryKey(). The submit button checks the input, locks itself and
 * calls MangoApi.publishPrediction with this fragment as callback. onSuccess shows a toast and
 * finishes the activity; onError unlocks the button so the user can try again.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

/**
 * An expert's prediction for the next draw of one lottery: the numbers typed in are sent with
 * MangoApi.publishPrediction (signed with the current user, so the server refuses a guest). The
 * lottery is the "lotterykey" argument, or the one lotteryKey() names. A sent prediction closes
 * the page.
 */
public class MasterSubmitFragment extends FragmentBase implements ResultCallback {

    private EditText input;
    private View submit;

    /**
     * Subclasses override this to fix the lottery; the base version gives null when there are no
     * arguments. It is called again at submit time, so the label and the request use the same key.
     */
    protected String lotteryKey() {
        return getArguments() == null ? null : getArguments().getString("lotterykey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_submit, container, false);
        ((TextView) view.findViewById(R.id.master_submit_lottery)).setText(TrendUtil.getNameByCode(lotteryKey()));
        input = (EditText) view.findViewById(R.id.master_submit_input);
        submit = view.findViewById(R.id.master_submit_button);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input made only of spaces counts as empty and is refused with a
                // toast.
                String prediction = input.getText().toString().trim();
                if (TextUtils.isEmpty(prediction)) {
                    CommonUtils.showToast(getString(R.string.master_submit_empty), getActivity());
                    return;
                }
                // Locked until a reply arrives, so a second tap cannot send the same prediction
                // twice.
                submit.setEnabled(false);
                MangoApi.getInstance().publishPrediction(0, MasterSubmitFragment.this, lotteryKey(), prediction);
            }
        });
        return view;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        // A reply that arrives after the fragment is detached does nothing.
        if (getActivity() == null) {
            return;
        }
        CommonUtils.showToast(getString(R.string.master_submit_done), getActivity());
        getActivity().finish();
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        // Unlocks the button so the user can resubmit after a failure.
        if (submit != null) {
            submit.setEnabled(true);
        }
        return getActivity() != null && CommonUtils.handleError(getActivity(), error);
    }
}
