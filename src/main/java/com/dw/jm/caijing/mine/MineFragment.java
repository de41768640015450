/*
 * Renders the profile screen from the current User and routes row taps to other screens. bindViews
 * wires the clicks and the pull-to-refresh, then renders once, and handleIntent renders again each
 * time it is called. refreshUserInfo picks one of three layouts from login state, user type and
 * VIP level. A logged-out user's tap always goes to login. The live row runs through
 * LivePermissionHelper, which calls back into the four annotated permission methods, with results
 * fed to it from onRequestPermissionsResult.
 */
package com.dw.jm.caijing.mine;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.live.push.SWCameraStreamingActivity;
import com.dw.jm.caijing.mine.bought.BoughtActivity;
import com.dw.jm.caijing.mine.vip.VipPayActivity;
import com.dw.jm.caijing.tearcher.FollowedTeacherListActivity;
import com.app.api.BaseFragment;
import com.app.api._ViewInject;
import com.z.api.database.User;
import com.app.api.dialog.AppSettingsDialog;
import com.app.api.resources.ActionRegistry;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.v4swiperefresh.GSwipeRefreshLayout;
import com.z.api.view.v4swiperefresh.SwipeRefreshEvent;
import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The live permission flow here is routed by hand through LivePermissionHelper, which calls the
 * annotated methods below directly.
 */
@RuntimePermissions
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * refreshUserInfo uses every one of these views without a null check.
     */
    @_ViewInject(R.id.fmine_photo)
    private BaseDraweeView photoView;
    @_ViewInject(R.id.fmine_v)
    private ImageView vipBadge;
    @_ViewInject(R.id.fmine_name)
    private TextView nameView;
    @_ViewInject(R.id.fmine_intr)
    private TextView introView;

    @_ViewInject(R.id.fmine_vip_pic)
    private ImageView vipPicView;
    @_ViewInject(R.id.fmine_vip_go)
    private ImageView vipGoView;
    @_ViewInject(R.id.fmine_vip_name)
    private TextView vipNameView;
    @_ViewInject(R.id.fmine_vip_intr)
    private TextView vipIntroView;
    @_ViewInject(R.id.fmine_money)
    private TextView moneyView;

    /**
     * Each row has a divider line, and every branch of refreshUserInfo toggles a row and its line
     * together.
     */
    @_ViewInject(R.id.fmine_vip_l)
    private View vipLayout;
    @_ViewInject(R.id.fmine_vip_line)
    private View vipLine;

    @_ViewInject(R.id.fmine_account_l)
    private View accountLayout;
    @_ViewInject(R.id.fmine_account_line)
    private View accountLine;
    @_ViewInject(R.id.fmine_buy_l)
    private View buyLayout;
    @_ViewInject(R.id.fmine_buy_line)
    private View buyLine;
    @_ViewInject(R.id.fmine_live_l)
    private View liveLayout;
    @_ViewInject(R.id.fmine_live_line)
    private View liveLine;

    @_ViewInject(R.id.fmine_refresh_layout)
    private GSwipeRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.frame_mine;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        // Neither context nor intent is read; any call simply re-renders from the current user.
        refreshUserInfo();
    }

    /**
     * Re-reads User.getCurrentUser() for every field. Type 2 users see only the live row, other
     * logged-in users see the VIP, account and purchase rows with a VIP tier, and a null user gets
     * logged-out placeholders.
     */
    private void refreshUserInfo() {
        if (User.getCurrentUser() != null) {
            nameView.setText(User.getCurrentUser().getNick());
            introView.setText(User.getCurrentUser().getIntro());
            photoView.setImageURI(User.getCurrentUser().getAvatar());
            // The badge is shown for every logged-in user and hidden only in the logged-out
            // branch.
            vipBadge.setVisibility(View.VISIBLE);

            // This branch changes only the badge and row visibility; moneyView and the VIP card
            // views keep whatever they last showed.
            if (User.getCurrentUser().getType() == 2) {
                //主播
                vipBadge.setImageResource(R.mipmap.v);

                vipLayout.setVisibility(View.GONE);
                vipLine.setVisibility(View.GONE);
                accountLayout.setVisibility(View.GONE);
                accountLine.setVisibility(View.GONE);
                buyLayout.setVisibility(View.GONE);
                buyLine.setVisibility(View.GONE);
                liveLayout.setVisibility(View.VISIBLE);
                liveLine.setVisibility(View.VISIBLE);
            } else {
                //普通用户
                vipLayout.setVisibility(View.VISIBLE);
                vipLine.setVisibility(View.VISIBLE);
                accountLayout.setVisibility(View.VISIBLE);
                accountLine.setVisibility(View.VISIBLE);
                buyLayout.setVisibility(View.VISIBLE);
                buyLine.setVisibility(View.VISIBLE);
                liveLayout.setVisibility(View.GONE);
                liveLine.setVisibility(View.GONE);

                // Concatenation turns the number into text, so setText receives a CharSequence
                // rather than a number it could take as a resource id.
                moneyView.setText("" + User.getCurrentUser().getMoney());
                // Tiers by vipLevel: 150 takes this branch, 100 fails it and lands in the next
                // (above 0), and 0 or below falls to the not-joined card.
                if (User.getCurrentUser().getVipLevel() > 100) {
                    vipBadge.setImageResource(R.mipmap.mine_tip_vip_super);
                    vipPicView.setImageResource(R.mipmap.mine_vip_super);
                    vipNameView.setText("钻石会员");
                    vipGoView.setImageResource(R.mipmap.mine_go_yellow);
                    vipIntroView.setText(User.getCurrentUser().getVipIntro());

                    vipNameView.setTextColor(Color.parseColor("#F6A623"));
                    vipIntroView.setTextColor(Color.parseColor("#F6A623"));
                } else if (User.getCurrentUser().getVipLevel() > 0) {
                    vipBadge.setImageResource(R.mipmap.mine_tip_vip);
                    vipPicView.setImageResource(R.mipmap.mine_vip);
                    vipNameView.setText("普通会员");
                    vipGoView.setImageResource(R.mipmap.mine_go_blue);
                    vipIntroView.setText(User.getCurrentUser().getVipIntro());

                    vipNameView.setTextColor(Color.parseColor("#13B4FF"));
                    vipIntroView.setTextColor(Color.parseColor("#13B4FF"));
                } else {
                    // Unlike the paid tiers, the intro here is fixed text rather than
                    // getVipIntro().
                    vipBadge.setImageResource(R.mipmap.mine_vip_un);
                    vipPicView.setImageResource(R.mipmap.mine_vip);
                    vipNameView.setText("VIP会员");
                    vipIntroView.setText("去开通");
                    vipGoView.setImageResource(R.mipmap.mine_go_blue);

                    vipNameView.setTextColor(Color.parseColor("#13B4FF"));
                    vipIntroView.setTextColor(Color.parseColor("#13B4FF"));
                }
            }
        } else {
            nameView.setText("未登录");
            introView.setText("点击登录");
            photoView.setImageURI("");
            // Every view the logged-in branches set is reset here, so nothing from a previous user
            // stays on screen after logout.
            vipBadge.setVisibility(View.GONE);

            vipPicView.setImageResource(R.mipmap.mine_vip);
            vipNameView.setText("VIP会员");
            vipIntroView.setText("去开通");
            vipGoView.setImageResource(R.mipmap.mine_go_blue);

            vipNameView.setTextColor(Color.parseColor("#13B4FF"));
            vipIntroView.setTextColor(Color.parseColor("#13B4FF"));

            moneyView.setText("0");

            vipLayout.setVisibility(View.VISIBLE);
            vipLine.setVisibility(View.VISIBLE);

            accountLayout.setVisibility(View.VISIBLE);
            accountLine.setVisibility(View.VISIBLE);
            buyLayout.setVisibility(View.VISIBLE);
            buyLine.setVisibility(View.VISIBLE);
            liveLayout.setVisibility(View.GONE);
            liveLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindViews(View parentView) {

        // Each of these eight ids has a matching case in onClick.
        setClickListeners(this,
                R.id.fmine_live_l,
                R.id.fmine_set_l,
                R.id.fmine_userinfo_l,
                R.id.fmine_about_l,
                R.id.fmine_vip_l,
                R.id.fmine_account_l,
                R.id.fmine_buy_l,
                R.id.fmine_follow_l);

        // Rendering at bind time makes the screen reflect the current user before any refresh or
        // delivered action.
        refreshUserInfo();

        refreshLayout.setOnRefreshListener(new SwipeRefreshMessage.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshEvent refreshEvent) {
                // A user reload and the spinner start only when isRefresh accepts the event.
                if (GSwipeRefreshLayout.isRefresh(refreshEvent)) {
                    User.refreshUserInfo();
                    stopRefreshing(refreshLayout);
                }
            }
        });
    }

    @Override
    protected String[] getActions() {
        // Holds a single action looked up by key; handleIntent does not check which action
        // arrived.
        return new String[]{
                ActionRegistry.getAction("userInfoUpdate"),
        };
    }

    @Override
    public void onClick(View v) {
        // This guard comes before the switch, so even settings and about send a logged-out user to
        // login.
        if (User.getCurrentUser() == null) {
            startActivity(new Intent(getContext(), LoginActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.fmine_live_l:
                    // Goes through the permission check rather than straight to startLive, which
                    // runs only once all three permissions are held or granted.
                    LivePermissionHelper.checkLivePermissions(this);
                    break;
                case R.id.fmine_vip_l:
                    startActivity(new Intent(getContext(), VipPayActivity.class));
                    break;
                case R.id.fmine_userinfo_l:
                    startActivity(new Intent(getContext(), UserInfoSetActivity.class));
                    break;
                case R.id.fmine_account_l:
                    startActivity(new Intent(getContext(), AccountActivity.class));
                    break;
                case R.id.fmine_buy_l:
                    startActivity(new Intent(getContext(), BoughtActivity.class));
                    break;
                case R.id.fmine_follow_l:
                    startActivity(new Intent(getContext(), FollowedTeacherListActivity.class));
                    break;
                case R.id.fmine_set_l:
                    startActivity(new Intent(getContext(), SettingActivity.class));
                    break;
                case R.id.fmine_about_l:
                    startActivity(new Intent(getContext(), AboutActivity.class));
                    break;
            }
        }
    }

    @NeedsPermission({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO})
    void startLive() {
        startActivity(new Intent(getContext(), SWCameraStreamingActivity.class));
    }

    @OnShowRationale({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO})
    void showRationaleForLive(PermissionRequest request) {
        // Shows the same settings dialog as onLiveNeverAskAgain.
        new AppSettingsDialog(getContext(), getStringResource(R.string.permission_dialog_live)).show();
    }

    @OnPermissionDenied({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO})
    void onLiveDenied() {
        // Reached from a refusal, a cancelled rationale, or a missing permission when targeting
        // below SDK 23.
        showStringResource(R.string.permission_toast_live);
    }

    @OnNeverAskAgain({
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO})
    void onLiveNeverAskAgain() {
        new AppSettingsDialog(getContext(), getStringResource(R.string.permission_dialog_live)).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on its own request code, so results for other requests reach only
        // the base call.
        LivePermissionHelper.onLivePermissionResult(MineFragment.this, requestCode, grantResults);
    }
}
