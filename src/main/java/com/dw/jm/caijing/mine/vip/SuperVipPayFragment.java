/*
 * Normal VIP pay page for the super tier: prices are read from the "super" key, and the background
 * is swapped after the parent binds its views.
 */
package com.dw.jm.caijing.mine.vip;

import android.view.View;

import com.dw.jm.caijing.R;

public class SuperVipPayFragment extends VipPayFragment {
    @Override
    protected String getVipType() {
        return "super";
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        findView(R.id.fvp_bg).setBackgroundResource(R.mipmap.vip_super_bg);
    }
}
