/*
 * Shows the stored user's name, phone and avatar, and lets the user pick a new avatar, preview the
 * current one, or open the contact address screen. initData reads the user from spm under "user".
 * A picked image is shown in the avatar view right away and then uploaded as base64. When the
 * upload succeeds, the returned image URL replaces headPath and is saved back into the stored
 * user. A delayed message then closes the activity with RESULT_OK. MyHandler holds the activity
 * only weakly, and onDestroy clears its queue, so a pending message does nothing once the activity
 * is gone.
 */
package com.galveria.cso.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galveria.cso.R;
import com.galveria.cso.common.BaseResponse;
import com.galveria.cso.common.BaseSubscriber;
import com.galveria.cso.interfaces.MyObservableTransformer;
import com.galveria.cso.model.User;
import com.galveria.cso.util.ImageUtil;
import com.galveria.cso.util.Quicker;
import com.galveria.cso.util.glid.GlideImgManager;
import com.galveria.cso.view.CommonItemView;
import com.talroro.jcommon.util.ToastUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.LocalImage;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {

    /**
     * The request code for the image picker, matched in onActivityResult.
     */
    private final int REQ_CODE_SELECT_PICTURE = 10;
    private ImageView ivAvatar;
    private LinearLayout llAvatar;
    private CommonItemView civName, civPhone, civAddress;
    private User user;
    /**
     * Starts as the stored avatar URL, becomes the local file path after a pick, and becomes the
     * server URL after a successful upload.
     */
    private String headPath;
    private final MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * Held weakly so that a queued message does not keep a finished activity in memory.
         */
        private final WeakReference<UserInfoActivity> mActivity;

        MyHandler(UserInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UserInfoActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // 34 is the message saveHeadPic sends 400 ms after a successful upload, and it
                    // closes the screen with RESULT_OK for the caller.
                    case 34:
                        activity.setResult(RESULT_OK);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView() {
        ivAvatar = findView(R.id.iv_avatar);
        llAvatar = findView(R.id.ll_avatar);
        civName = findView(R.id.civ_name);
        civPhone = findView(R.id.civ_phone);
        civAddress = findView(R.id.civ_address);
    }

    @Override
    protected void initEvent() {
        ivAvatar.setOnClickListener(this);
        llAvatar.setOnClickListener(this);
        civPhone.setOnClickListener(this);
        civAddress.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The stored user must exist here, because its fields are read right away.
        user = spm.get("user", User.class);
        headPath = user.getHeadimgurl();
        civName.setRightText(user.getName());
        civPhone.setRightText(user.getMobile());
        GlideImgManager.setAvatar(this, headPath, ivAvatar);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending close message so it never runs against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Only the picker's result with non-null data is handled; any other result leaves the
            // avatar unchanged.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                switch (requestCode) {
                    case REQ_CODE_SELECT_PICTURE:
                        ArrayList<LocalImage> selectPictures = (ArrayList<LocalImage>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS); // 返回选择的图片集合
                        // The picker is set to single mode, so the first item is the one chosen
                        // image.
                        headPath = selectPictures.get(0).path;
                        GlideImgManager.setAvatar(this, headPath, ivAvatar);
                        // The upload starts only after the local image is shown, so the new avatar
                        // appears before the server replies.
                        saveHeadPic();
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same handling as a click on tvLeft.
        tvLeft.performClick();
    }

    @Override
    public void onClick(View v) {
        Intent intentPreview;
        switch (v.getId()) {
            case R.id.ll_avatar:
                selectPicture();
                break;
            case R.id.iv_avatar:
                // With no avatar yet, a URI for the default drawable is used so the preview still
                // has an image to show.
                if (TextUtils.isEmpty(headPath)) {
                    headPath = Quicker.getUriByResource(this, R.drawable.avatar_default).toString();
                }
                intentPreview = new Intent(this, ImagePreviewDelActivity.class);
                ArrayList<LocalImage> pictureList = new ArrayList<>();
                LocalImage localImage = new LocalImage();
                localImage.path = headPath;
                pictureList.add(0, localImage);
                intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, pictureList);
                intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
                startActivityForResult(intentPreview, 1003);
                break;
            case R.id.civ_address:
                gotoActivity(UserInfoActivity.this, ContactAddressDetailActivity.class);
                break;
        }
    }

    /**
     * 选择照片 设置头像等
     */
    private void selectPicture() {
        // ImagePicker is a shared instance, so these settings apply to the grid opened next: one
        // image, cropped.
        ImagePicker.getInstance().setMultiMode(false);
        ImagePicker.getInstance().setCrop(true);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, REQ_CODE_SELECT_PICTURE);
    }

    private void saveHeadPic() {
        Map<String, String> map = new HashMap<>();
        map.put("userPid", user.getPid());
        // The image file at headPath is sent as base64 text, along with the user's pid.
        map.put("headContent", ImageUtil.imgToBase64(appContext, headPath));
        Observable<BaseResponse<Map>> obs = apiService.updateUserHeadPic(map);
        obs.compose(new MyObservableTransformer<>())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        if (!Quicker.somethingHappened(response, appContext)) {
                            ToastUtil.show(appContext, response.getMsg());
                            Map data = response.getData();
                            headPath = String.valueOf(data.get("imageUrl"));
                            user.setHeadimgurl(headPath);
                            // Saves the updated user so that later reads of "user" from spm get
                            // the new avatar URL.
                            spm.set("user", user);
                            // The 400 ms delay comes after the toast is shown; MyHandler then
                            // closes the screen.
                            mHandler.sendEmptyMessageDelayed(34, 400);
                        }
                    }
                });

    }
}
