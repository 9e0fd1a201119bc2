/*
 * Loads the identity record as soon as the view is built. It then either locks the form to show
 * that record or leaves the name and ID fields open for input. The load and the save both go
 * through MangoApi with this fragment as callback, and onSuccess tells them apart by REQUEST_GET
 * and REQUEST_SET. A save with status 0 ends the host activity with RESULT_CHANGED. Any other
 * status shows the server's message and keeps the form.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

import org.json.JSONObject;

/**
 * Identity check (实名认证): shows the name the server holds or takes name and ID number; a
 * saved change finishes with result code 1 so the profile reloads.
 */
public class PersonInformationFragment extends FragmentBase implements View.OnClickListener, ResultCallback {
    /**
     * Request codes are echoed back to onSuccess to tell the initial load from a save.
     */
    private static final int REQUEST_GET = 0;
    private static final int REQUEST_SET = 1;
    /**
     * The value 1 is distinct from the platform's RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_CHANGED = 1;

    private EditText nameEdit;
    private EditText idEdit;
    private TextView stateText;
    private View saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_information, container, false);
        setTitle(view, "实名认证");
        bindBackButton(view);
        nameEdit = (EditText) view.findViewById(R.id.et_real_name);
        idEdit = (EditText) view.findViewById(R.id.et_id_no);
        stateText = (TextView) view.findViewById(R.id.tv_real_name_state);
        saveButton = view.findViewById(R.id.btn_real_name_save);
        saveButton.setOnClickListener(this);
        // The load starts with no progress shown; only the save shows one.
        MangoApi.getInstance().getRealName(REQUEST_GET, this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_real_name_save) {
            String name = nameEdit.getText().toString().trim();
            String idNo = idEdit.getText().toString().trim();
            // Both fields must be non-empty after trimming. The ID number's format is not checked
            // here.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNo)) {
                CommonUtils.showToast("请填写姓名和身份证号", getActivity());
                return;
            }
            showProgress();
            MangoApi.getInstance().setRealName(REQUEST_SET, name, idNo, this);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extra) {
        // Both request kinds are treated as returning a JSONObject; any other type makes this cast
        // throw.
        JSONObject json = (JSONObject) result;
        if (requestCode == REQUEST_GET) {
            JSONObject data = json.optJSONObject("data");
            // A record counts as present only when "name" is non-empty. The form then becomes
            // read-only and the save button disappears, so no save can start from this screen.
            if (data != null && !TextUtils.isEmpty(data.optString("name"))) {
                nameEdit.setText(data.optString("name"));
                idEdit.setText(data.optString("id_no"));
                nameEdit.setEnabled(false);
                idEdit.setEnabled(false);
                saveButton.setVisibility(View.GONE);
                stateText.setText("已认证");
            } else {
                stateText.setText("未认证");
            }
        } else if (requestCode == REQUEST_SET) {
            hideProgress();
            // Status 0 means accepted. Any other status, e.g. 1, shows the server's "msg" and lets
            // the user edit and retry.
            if (json.optInt("status") == 0) {
                CommonUtils.showToast("认证信息已提交", getActivity());
                getActivity().setResult(RESULT_CHANGED);
                getActivity().finish();
            } else {
                CommonUtils.showToast(json.optString("msg"), getActivity());
            }
        }
    }

    @Override
    public boolean onError(int requestCode, Object result, Object extra) {
        // This runs for both request codes, though only the save showed progress.
        hideProgress();
        return super.onError(requestCode, result, extra);
    }
}
