/*
 * Shows and edits the signed-in user's profile screen: avatar, nickname, phone binding, password,
 * identity verification, signature and a fans/follow entry. The screen is drawn first from the
 * "user" argument, then redrawn when fetchMyInfo answers through onSuccess, and each redraw also
 * requests the signature. Changing the avatar runs camera or gallery, then crop (camera path
 * only), compression, a Qiniu token request, the file upload and finally updateInfo with the
 * uploaded URL. Each step hands off through onActivityResult, a completion callback or onSuccess.
 * Results from child screens arrive through dispatchActivityResult instead.
 */
package com.pelmebex.common.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.callback.DataCallback;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.PasswordRecoverFragment;
import com.pelmebex.publish.FilePathResolver;
import com.pelmebex.publish.PostPublisher;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class UserInfoFragment extends FragmentBase implements View.OnClickListener, DataCallback, ResultCallback {
    /**
     * Network request ids that come back through onSuccess and onError. UPLOAD_AVATAR_REQUEST_CODE
     * has the same value as the gallery activity request code 1, but the two never meet, because
     * network results arrive in onSuccess and activity results arrive in onActivityResult.
     */
    private static final int QINIU_AUTH_REQUEST_CODE = 0;
    private static final int UPLOAD_AVATAR_REQUEST_CODE = 1;

    private static final int REQUEST_DESCRIPTION = 1002;
    private static final int REQUEST_MY_INFO = 1001;
    /**
     * Replaced by each fetchMyInfo result; onClick ignores every click while it is null.
     */
    private User user;                                  //保存user信息
    private View rootView;
    /**
     * Request code for the signature editor; dispatchActivityResult checks it alongside 1100, 1101
     * and 2001.
     */
    private static final int REQUEST_CODE = 200;

    /**
     * Token from the Qiniu auth response, trimmed; an empty value makes uploadAvatar stop with an
     * error dialog.
     */
    private String uploadToken;
    /**
     * Address shown by the large-avatar viewer. It starts as the server icon and becomes the local
     * compressed file path once a new avatar is chosen.
     */
    private String avatarUrl = "";
    /**
     * Compressed local file waiting for upload; only setNewAvatar assigns it.
     */
    private String newAvatarPath;

    private HeadPortraitView avatarView;
    private RelativeLayout avatarLayout;
    private LoginManager accountManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        accountManager = LoginManager.getInstance();
        rootView = inflater.inflate(R.layout.fragment_userinfo, container, false);
        setTitle(rootView, "个人资料");
        avatarLayout = (RelativeLayout) rootView.findViewById(R.id.rv_userinfo_head);
        // lv_userinfo_phone is not in this list; showUserInfo wires it according to whether a
        // phone is bound.
        CommonUtils.setClickListenerAll(rootView, this, new int[]{R.id.rv_userinfo_head, R.id.lv_userinfo_nickname, R.id.lv_userinfo_pwd, R.id.zone4, R.id.lv_userinfo_signature
                , R.id.lv_userinfo_noid});

        // Registered here and removed in onDestroy, so the manager can reach this fragment for its
        // whole life.
        accountManager.addListener(this);
        avatarLayout.setOnClickListener(this);
        // Draws at once from the argument when one is present, then refreshes from the server; the
        // fetched user replaces this one in onSuccess.
        user = getArguments().getParcelable("user");
        if (user != null)
            showUserInfo(user);
        requestMyInfo();
        return rootView;
    }

    private void requestMyInfo() {
        accountManager.fetchMyInfo(REQUEST_MY_INFO, this);
        // Hidden again at the start of onSuccess.
        showProgress();
    }

    private void requestDescription() {
        MangoApi.getInstance().getUserDesc(REQUEST_DESCRIPTION, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accountManager.removeListener(this);
    }

    @Override
    public String getDefaultPageName() {
        return "user_info";
    }

    /**
     * Fills every row from the given user and then requests the signature, so each profile refresh
     * also refetches the description. The password hint and its colour come from
     * User.getCurrent(), not from the parameter.
     */
    private void showUserInfo(User user) {
        avatarView = (HeadPortraitView) rootView.findViewById(R.id.icon);
        avatarView.loadImage(user.icon, false);
        avatarUrl = user.icon;
        CommonUtils.setTextById(rootView, R.id.nickname, user.name);
        if(!TextUtils.isEmpty(user.getUserProfile().getPhone())){
            CommonUtils.setTextById(rootView, R.id.phone, CommonUtils.formatPhoneNumber(user.getUserProfile().getPhone()));
        }
        // The phone listener set here is overwritten by the phone check below. That check decides
        // the final state: the row is clickable only when no phone is bound.
        if (!User.getCurrent().hasPassword) {
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(UserInfoFragment.this);
        }else {
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(null);
        }
        ((TextView) rootView.findViewById(R.id.password)).
                setHintTextColor(User.getCurrent().hasPassword ? getResources().getColor(R.color.field_value_color_1) : getResources().getColor(R.color.color_cccccc));
      ((TextView)   rootView.findViewById(R.id.password)).setHint(User.getCurrent().hasPassword ? "修改密码" : "未填写");
        if (!TextUtils.isEmpty(user.getUserProfile().getPhone())) {
            ((TextView) rootView.findViewById(R.id.phone)).setText(user.getUserProfile().getPhone());
            rootView.findViewById(R.id.t1).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(null);
        }else {
            rootView.findViewById(R.id.lv_userinfo_phone).setOnClickListener(this);
        }
        if (user.getUserIdno() != null) {
            // A nonzero verify status shows the real name and number and makes the row
            // unclickable. Status 0 keeps the row clickable and shows the server's hint.
            if (user.getUserIdno().getVerifyStatus() != 0) {
                ((TextView) rootView.findViewById(R.id.id_no)).setText(user.getUserIdno().getRealName() + "    " + user.getUserIdno().getIdNumber());
                rootView.findViewById(R.id.id_no_sub).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.lv_userinfo_noid).setOnClickListener(null);
            } else {
                ((TextView) rootView.findViewById(R.id.id_no)).setHint(user.getUserIdno().getHint());
            }
        }

        requestDescription();
    }

    @Override
    public void onClick(View v) {

        // Clicks are dropped once the fragment is detached or before any user is known, because
        // several branches read user or need the activity.
        if (v.getContext() == null || getActivity() == null | user == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.rv_userinfo_head) {
            //修改头像
            DialogHelper.showHeadIconDialog(v.getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.tv_look_big_icon) {

                        Bundle bundle = new Bundle();
                        bundle.putString("head_img", avatarUrl);
                        FragmentLauncher.launch(getContext(), MyInfoHeadFragment.class, bundle);
                    } else if (v.getId() == R.id.tv_upload_icon) {
                        takePhoto();

                    } else if (v.getId() == R.id.tv_select_icon) {
                        pickImage();
                    }
                }
            });
        } else if (id == R.id.lv_userinfo_nickname) {
            // Result 2001 is handled in dispatchActivityResult, which shows the returned name
            // without refetching.
            FragmentLauncher.launchForResult(getActivity(), 2001, new FragmentSpec(ChangeNickNameFragment.class).put("nickname", LoginManager.getInstance().getCurrentUser().name));
        } else if (id == R.id.lv_userinfo_phone) {

            // Opens the binding screen only when no phone is bound; its return under 1101 triggers
            // a refetch.
            if(TextUtils.isEmpty(LoginManager.getInstance().getCurrentUser().getUserProfile().getPhone()))
            FragmentLauncher.launchForResult(getActivity(), 1101,
                    new FragmentSpec(PasswordRecoverFragment.class).put("binding_phone", 1));


        } else if (id == R.id.lv_userinfo_pwd) {

            // The dialog mode depends on whether the account already has a password.
            if (User.getCurrent().hasPassword) {
                new PasswordDialog((ActivityBase) v.getContext(), "password_change",user).show();
            } else {
                new PasswordDialog((ActivityBase) v.getContext(), "password_set",user).show();
            }

        } else if (id == R.id.zone4){
            FansFollowFragment.start(v.getContext(), true, user.id, true);
        } else if (id == R.id.lv_userinfo_signature) {
            Bundle bundle = new Bundle();
            bundle.putString("desc", ((TextView) rootView.findViewById(R.id.my_description)).getText().toString());
            // Passes the text currently on screen, so the editor starts from it.
            UserDescriptionFragment.start(getActivity(), REQUEST_CODE, bundle);

        } else if (id == R.id.lv_userinfo_noid) {
            // A return under 1100 with RESULT_CHANGED triggers a profile refetch.
            FragmentLauncher.launchForResult(getActivity(), 1100, new FragmentSpec(PersonInformationFragment.class));

        }
    }

    /**
     * Every event from the listener registered in onCreateView is ignored.
     */
    @Override
    public void onEvent(int eventCode, Object... args) {

    }

    // 拍照返回的图片文件保存的地点
    private File photoFile;
    /**
     * Set by takePhoto; request code 2 in onActivityResult sends it on to crop.
     */
    private Uri photoUri;

    /**
     * Starts the camera with request code 2, writing into a new cache file. Before Android N the
     * file Uri is passed directly. From N on, a MediaStore row pointing at the file is inserted,
     * and its content Uri is used and replaces photoUri. If no cache file is made, the camera
     * still starts but without EXTRA_OUTPUT.
     */
    private void takePhoto() {

        try {
            if(CommonUtils.checkCameraPermission(getContext())){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                photoFile = FileUtils.imageCacheFile("wangcaissq_", TimeUtil.getDateString() + ".jpg"); // 每次请求都重新命令
                if (photoFile != null && !TextUtils.isEmpty(photoFile.getCanonicalPath())) {
                    photoUri = Uri.fromFile(photoFile);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    } else {

                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                        photoUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    }
                }
                startActivityForResult(intent, 2);
            }else {
                CommonUtils.showToast("请在手机设置中，开启拍照权限",getActivity());

            }


        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast("打开相机时出错了",getActivity());
        }
    }

    /**
     * Sends the image to the system crop action with request code 3, asking for a square 256 by
     * 256 output. Without the storage permission only a toast is shown.
     */
    private void cropPhoto(Uri uri) {
        try{
            if(CommonUtils.checkPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                // 设置裁剪
                intent.putExtra("crop", "true");
                // aspectX , aspectY :裁剪框的宽高比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX , outputY : 裁剪图片宽高
                intent.putExtra("outputX", 256);
                intent.putExtra("outputY", 256);
                intent.putExtra("return-data", true);
                // photoFile now points at the crop target, and request code 3 reads the result
                // from it. Nothing may reassign photoFile before that result arrives.
                photoFile = FileUtils.imageCacheFile("wangcaissq_", TimeUtil.getDateString() + ".jpg"); // 每次请求都重新命令
                Uri imageUri = Uri.fromFile(photoFile);
                // Same split as takePhoto: a file Uri before N, and from N on a MediaStore content
                // Uri that points at the file.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                } else {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.DATA, photoFile.getAbsolutePath());
                    Uri croppedUri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, croppedUri);
                }
                startActivityForResult(intent, 3);
            }else {
                CommonUtils.showToast("请在手机设置中，开启相册选择权限",getActivity());
            }

        }catch (Exception e){
            e.printStackTrace();
            CommonUtils.showToast("出错了，请稍后重试",getActivity());

        }

    }

    /**
     * Gallery picker with request code 1; this path skips cropping and goes straight to
     * compression.
     */
    private void pickImage() {
        if(CommonUtils.checkPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})){
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        }else {
            CommonUtils.showToast("请在手机设置中，开启相册选择权限",getActivity());

        }

    }

    /**
     * Both error paths re-enable avatarLayout, so a failed avatar step does not leave the row
     * disabled.
     */
    @Override
    public boolean handleError(Object error) {
        avatarLayout.setEnabled(true);
        return CommonUtils.handleError(getActivity(), error);
    }

    @Override
    public boolean onError(int requestId, Object requestParam, Object error) {
        avatarLayout.setEnabled(true);
        return super.onError(requestId, requestParam, error);
    }

    /**
     * Runs on the main thread, posted from onSuccess. An empty token or empty newAvatarPath ends
     * with a message and no upload.
     */
    private void uploadAvatar() {
        if (TextUtils.isEmpty(uploadToken)) {
            avatarLayout.setEnabled(true);
            CommonUtils.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
            return;
        }

        // A new UploadManager is built from the app's upload configuration on every upload.
        Configuration config = AppConfig.getInstance().uploadConfiguration();
        UploadManager uploadManager = new UploadManager(config);

        try {
            if (!TextUtils.isEmpty(newAvatarPath)) {
                uploadFile(newAvatarPath, uploadManager, uploadToken);
            } else {
                avatarLayout.setEnabled(true);
                CommonUtils.showToast("请选择新头像后重试",getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
            avatarLayout.setEnabled(true);
        }

    }

    private void uploadFile(String imagePath, UploadManager uploadManager, String uploadToken) {

        // The storage key is a yyyyMMdd folder for the current day plus the MD5 hex of the local
        // path and ".jpg". The same path uploaded twice on one day therefore gets the same key.
        uploadManager.put(imagePath, new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()) + "/" + CommonUtils.md5Hex(imagePath) + ".jpg", uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {

                // The saved avatar URL is uploadUrlPrefix followed by the key Qiniu returned.
                if (info.isOK()) {
                    // 这个url就是已经上传的图片
                    LoginManager.getInstance().updateInfo(UPLOAD_AVATAR_REQUEST_CODE, CommonUtils.mapOf("icon",
                            AppConfig.getInstance().uploadUrlPrefix + key), UserInfoFragment.this);
                } else {
                    // On failure the row is enabled here. On success it stays disabled until
                    // updateInfo reports back through onSuccess or onError.
                    avatarLayout.setEnabled(true);
                    CommonUtils.showToast("发送出现错误，请稍后重试",getActivity());
                }
            }
        }, null);
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent is handled only for 1101, the phone-binding return; any other code without
        // data is ignored.
        if (intent == null) {
            // 绑定手机返回
            if (requestCode == 1101) {
                requestMyInfo();
                return;
            }
        } else {
            // The checks below are independent, and each matches one child screen by request code
            // and result code.
            if (requestCode == 2001 && resultCode == ChangeNickNameFragment.RESULT_NAME_CHANGED) {
                CommonUtils.setTextById(rootView, R.id.nickname, intent.getStringExtra("name"));
            }
            if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                String desc = intent.getExtras().getString("desc");
                // Posts "sign" on RxBus so other subscribers learn the signature changed, then
                // shows it here.
                RxBus.getInstance().post("sign");
                ((TextView) rootView.findViewById(R.id.my_description)).setText(desc);
            } else if (requestCode == 1100 && resultCode == PersonInformationFragment.RESULT_CHANGED) {
                requestMyInfo();
            }
        }



    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled camera, crop or gallery leaves all
        // state unchanged. Code 2 is the camera, 3 the crop and 1 the gallery.
        if (resultCode == Activity.RESULT_OK) {

            super.onActivityResult(requestCode, resultCode, data);
            // 拍照返回
            if (requestCode == 2) {
                try {
                    if (photoUri != null) {
                        // Camera output goes through the crop step before compression.
                        cropPhoto(photoUri);
                    }
                } catch (Exception e) {
                    showLoadError();
                    e.printStackTrace();
                }
            // 裁剪返回
            } else if (requestCode == 3) {
                try {
                    if (photoFile != null && photoFile.exists()) {
                        PostPublisher.getInstance().compressImage(photoFile.getAbsolutePath(), new PostPublisher.CompressCallback() {
                            @Override
                            public void onCompressed(final String path) {
                                // setNewAvatar touches views, so the compressed path is posted to
                                // the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setNewAvatar(path);
                                    }
                                });

                            }
                        });
                    } else {
                        showLoadError();
                    }
                } catch (Exception e) {
                    showLoadError();
                    e.printStackTrace();
                }
            // 相册选择返回
            } else if (requestCode == 1) {
                try {
                    if (data != null && data.getData() != null) {
                        // Turns the picked content Uri into a file path that compression can read.
                        String path = FilePathResolver.getInstance().resolvePath(getActivity(), data.getData());
                        PostPublisher.getInstance().compressImage(path, new PostPublisher.CompressCallback() {
                            @Override
                            public void onCompressed(final String path) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setNewAvatar(path);
                                    }
                                });
                            }
                        });

                    } else {
                        showLoadError();
                    }
                } catch (Exception e) {
                    showLoadError();
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Shows the local file at once, stores it as the pending upload and asks for a Qiniu token.
     * The avatar row stays disabled until the upload chain ends. An empty path only shows a toast
     * and starts nothing.
     */
    private void setNewAvatar(String path) {
        if (TextUtils.isEmpty(path)) {
            CommonUtils.showToast("请选择新头像后重试",getActivity());
        } else {
            newAvatarPath = path;
            avatarUrl = path;
            showProgress();
            avatarView.setImageFile(path);
            MangoApi.getInstance().getQiniuAuth(QINIU_AUTH_REQUEST_CODE, this);
            avatarLayout.setEnabled(false);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object param) {

        hideProgress();
        if (requestCode == REQUEST_MY_INFO) {
            User user = (User) result;
            this.user = user;
            // Redraws the screen, and through showUserInfo this also requests the signature again.
            showUserInfo(this.user);
        } else if (requestCode == REQUEST_DESCRIPTION) {
            // The signature text is overwritten only when the result is not empty.
            CommonUtils.setTextIfNotEmpty(rootView.findViewById(R.id.my_description), result.toString());
        } else if (requestCode == QINIU_AUTH_REQUEST_CODE) {

            JSONObject authParams = (JSONObject) result;
            if (authParams == null) {
                avatarLayout.setEnabled(true);
                CommonUtils.showErrorDialog(getActivity(), "发送出现错误，请稍后重试");
                return;
            }
            // A missing token becomes an empty string, which uploadAvatar rejects.
            uploadToken = authParams.optString("token", "").trim();
            // uploadAvatar touches views and shows dialogs, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadAvatar();
                }
            });
        } else if (requestCode == UPLOAD_AVATAR_REQUEST_CODE) {
            avatarLayout.setEnabled(true);
            // Refreshes the stored user and marks the activity result OK, so the opener can tell
            // the avatar changed.
            accountManager.refreshUser(getContext());
            CommonUtils.showToast("头像设置成功",getActivity());
            getActivity().setResult(Activity.RESULT_OK, new Intent());
        }
    }

    private void showLoadError() {
        CommonUtils.showToast("未加载，请稍后重试",getActivity());
    }

}
