package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.login.LoginManager;

/**
 * Change nickname (修改昵称): starts from "nickname"; the new name is checked by the server, saved,
 * and returned as "name" with result code 2001.
 */
public class ChangeNickNameFragment extends FragmentBase implements View.OnClickListener {
    private static final int REQUEST_CHECK = 0;
    private static final int REQUEST_UPDATE = 1;
    public static final int RESULT_NAME_CHANGED = 2001;

    private EditText nameEdit;
    private String newName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_nickname, container, false);
        setTitle(view, "修改昵称");
        bindBackButton(view);
        nameEdit = (EditText) view.findViewById(R.id.et_nickname);
        String nickname = getArguments() == null ? null : getArguments().getString("nickname");
        nameEdit.setText(nickname == null ? "" : nickname);
        view.findViewById(R.id.btn_nickname_save).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_nickname_save) {
            newName = nameEdit.getText().toString().trim();
            if (!LoginManager.isValidNickname(newName, getActivity())) {
                return;
            }
            showProgress();
            LoginManager.getInstance().checkNicknameAvailable(REQUEST_CHECK, newName, callback);
        }
    }

    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(int requestCode, Object result, Object extra) {
            if (requestCode == REQUEST_CHECK) {
                String[] answer = (String[]) result;
                if ("1".equals(answer[0]) || "true".equals(answer[0])) {
                    LoginManager.getInstance().updateInfo(REQUEST_UPDATE, CommonUtils.mapOf("name", newName), this);
                } else {
                    hideProgress();
                    CommonUtils.showToast(answer[1].isEmpty() ? "该昵称已被使用" : answer[1], getActivity());
                }
            } else if (requestCode == REQUEST_UPDATE) {
                hideProgress();
                User user = User.getCurrent();
                if (user != null) {
                    user.name = newName;
                    User.save(getActivity(), user);
                }
                CommonUtils.showToast("修改成功", getActivity());
                Intent data = new Intent();
                data.putExtra("name", newName);
                getActivity().setResult(RESULT_NAME_CHANGED, data);
                getActivity().finish();
            }
        }

        @Override
        public boolean onError(int requestCode, Object result, Object extra) {
            hideProgress();
            return ChangeNickNameFragment.this.onError(requestCode, result, extra);
        }
    };
}
