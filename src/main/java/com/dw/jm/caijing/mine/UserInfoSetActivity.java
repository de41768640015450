/*
 * Profile screen showing the avatar, nickname and intro, each of which can be edited. Nickname and
 * intro open ReviseActivity for a result under REQUEST_NICK or REQUEST_INTRO; onActivityResult
 * saves the returned text to the current User, syncs it and broadcasts userInfoUpdate. Tapping the
 * avatar passes this activity to UserInfoPermissionHelper for the storage permission, and
 * openPicWall is annotated as the granted-storage handler. A new picture arrives as a photoUpdate
 * broadcast; it is then shown, saved, uploaded and announced through userInfoUpdate.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.app.api.dialog.AppSettingsDialog;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.mine.pic.PicWallActivity;
import com.z.api.database.User;
import com.z.api.net.FileUploader;
import com.z.api.view.BaseDraweeView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 用户信息设置界面
 */
@RuntimePermissions
public class UserInfoSetActivity extends SlideBackActivity implements View.OnClickListener{

    @_ViewInject(R.id.au_name)
    private TextView nameText;
    @_ViewInject(R.id.au_intr)
    private TextView introText;
    @_ViewInject(R.id.au_photo)
    private BaseDraweeView photoView;

    /**
     * Request codes that tell the two ReviseActivity results apart in onActivityResult.
     */
    private final int REQUEST_NICK = 2003;
    private final int REQUEST_INTRO = 2004;


    /**
     * Announces a profile change to other screens; it is sent after each local change made here.
     */
    private void broadcastUserInfoUpdate() {
        sendBroadcast(new Intent(ActionRegistry.getAction("userInfoUpdate")));
    }

    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        //头像更新
        if(ActionRegistry.getAction("photoUpdate").equals(intent.getAction())){
            //设置头像
            String uri = "file://" + intent.getStringExtra("uri");
            photoView.setImageURI(uri);
            //更新头像信息
            User.getCurrentUser().putField("photo",uri);
            // Both photo fields get the same local URI, and save then persists them.
            User.getCurrentUser().putField("photo_s",uri);
            User.getCurrentUser().save();

            //上传到服务器
            FileUploader uploader = new FileUploader(ApiPaths.getUrl("updatePhoto"));
            uploader.setFilePath(intent.getStringExtra("uri"));
            uploader.start();

            //发送广播消息
            broadcastUserInfoUpdate();
        }
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showRationaleForStorage(PermissionRequest request) {
        new AppSettingsDialog(this, getString(R.string.permission_dialog_storage)).show();
    }

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("个人信息");
        getActionBarHelper().setBackEnabled(true);

        setOnClickListeners(this,R.id.au_name_l,R.id.au_intr_l,R.id.au_photo_l);
        photoView.setImageURI(User.getCurrentUser().getSmallPhoto());
        nameText.setText(User.getCurrentUser().getNick());
        introText.setText(User.getCurrentUser().getIntro());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_userinfo;
    }


    @Override
    protected String[] getActions() {
        // Only photoUpdate is registered, so that is the only action onReceiveBroadcast checks
        // for.
        return new String[]{ActionRegistry.getAction("photoUpdate")};
    }
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void openPicWall() {
        Intent intent = new Intent(this, PicWallActivity.class);
        intent.putExtra("type", "cut");
        // Started without a request code, so onActivityResult never handles the picture; photo
        // changes reach this screen only through the photoUpdate broadcast.
        startActivity(intent);
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageDenied() {
        sendStringResMessage(R.string.permission_toast_storage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits are ignored. data is read only on RESULT_OK, and ReviseActivity always
        // sets it in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_NICK://账户昵称
                    String nick = data.getStringExtra("data");
                    User.getCurrentUser().putField("nick", nick);
                    User.getCurrentUser().save();
                    // The user is saved locally before syncUserInfo, and the label is read back
                    // from the User rather than taken from the returned text.
                    User.syncUserInfo();
                    nameText.setText(User.getCurrentUser().getNick());

                    broadcastUserInfoUpdate();
                    break;
                case REQUEST_INTRO://账户简介
                    String intro = data.getStringExtra("data");
                    User.getCurrentUser().putField("intr", intro);
                    User.getCurrentUser().save();
                    User.syncUserInfo();
                    introText.setText(User.getCurrentUser().getIntro());

                    broadcastUserInfoUpdate();
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.au_photo_l://头像
                UserInfoPermissionHelper.checkStoragePermissions(this);
                break;
            case R.id.au_name_l://账户昵称
                intent = new Intent(this, ReviseActivity.class);
                intent.putExtra("title", "姓名");
                intent.putExtra("lines", 1);
                // Nickname: one line, up to 15 characters, empty not allowed. The intro below
                // allows 100 characters, is not single-line, and accepts empty text because
                // allowNull defaults to true.
                intent.putExtra("length", 15);
                intent.putExtra("singleLine", true);
                intent.putExtra("allowNull", false);
                intent.putExtra("text", User.getCurrentUser().getNick());
                startActivityForResult(intent, REQUEST_NICK);
                break;
            case R.id.au_intr_l://账户简介
                intent = new Intent(this, ReviseActivity.class);
                intent.putExtra("title", "签名");
                intent.putExtra("lines", 1);
                intent.putExtra("length", 100);
                intent.putExtra("singleLine", false);
                intent.putExtra("text", User.getCurrentUser().getIntro());
                startActivityForResult(intent, REQUEST_INTRO);
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each permission result is passed to the helper together with this activity.
        UserInfoPermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStorageNeverAskAgain() {
        new AppSettingsDialog(this, getString(R.string.permission_dialog_storage)).show();
    }
}
