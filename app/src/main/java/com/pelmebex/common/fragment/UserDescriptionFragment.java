/*
 * Edits the user's signature, shows how many of 30 characters remain, and submits the text to the
 * server. Callers open it through start to get a result back. After a successful update, the
 * trimmed text is returned in the "desc" extra with RESULT_OK and the activity finishes.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;

import mango.common.navigation.FragmentLauncher;

/**
 * 个人签名
 *
 */
public class UserDescriptionFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Opens this fragment for a result under requestCode; the bundle may carry "desc" as the
     * starting text.
     */
    public static void start(Activity activity, int requestCode, Bundle bundle){
        FragmentLauncher.launchForResult(activity, requestCode, UserDescriptionFragment.class, bundle);
    }
    private EditText descriptionEdit;
    private TextView countView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_description, group, false);
        setTitle(view, "我的签名");
        descriptionEdit = (EditText) view.findViewById(R.id.edit_description);
        // Cleared before the watcher is attached; the argument text is set after it, so the
        // counter reflects the starting text.
        descriptionEdit.setText("");
        countView=(TextView)view.findViewById(R.id.count);
        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
            }
        
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // shows how many of the 30 allowed characters are left
                int strLength=descriptionEdit.getText().toString().trim().toString().length();
                if(strLength>=0){
                    countView.setText(""+(30-strLength));
                }
            }
        
            @Override
            public void afterTextChanged(Editable s) {
        
            }
        });
        // An empty string when there is no "desc" argument; this setText fires onTextChanged,
        // which sets the counter's first value.
        String strDesc = getArguments().getString("desc","");
        descriptionEdit.setText(strDesc);
        // Wires only the submit button to this fragment's onClick.
        CommonUtils.setClickListenerAll(view, this, new int[]{R.id.submit});

        return view;
    }


    @Override
    public String getDefaultPageName() {
        return "user_description";
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.submit) {
            // Whitespace-only input counts as empty, so it shows a toast and sends no request.
            if (descriptionEdit.getText().toString().trim().length()>0){
                showProgress();
                // Sends the trimmed text as the last argument; the progress indicator is shown
                // before the request and hidden in onSuccess.
                MangoApi.getInstance().updateDesc(0, new ResultCallback() {
                    @Override
                    public void onSuccess(int statusCode, Object data, Object extra) {
                        hideProgress();
                        Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_LONG).show();
                        Intent data1 = new Intent();
                        // Reads the field again when the callback runs, so the returned value is
                        // whatever the field holds at that moment, trimmed.
                        data1.putExtra("desc", descriptionEdit.getText().toString().trim());
                        getActivity().setResult(Activity.RESULT_OK,data1);
                        getActivity().finish();
                    }

                    @Override
                    public boolean onError(int statusCode, Object data, Object extra) {
                        // Hands the error to FragmentBase's own onError handling.
                        UserDescriptionFragment.super.onError(statusCode, data, extra);
                        return false;
                    }
                },descriptionEdit.getText().toString().trim());

            }else{
                CommonUtils.showToast("请输入签名",getContext());
            }


        }


    }



}
