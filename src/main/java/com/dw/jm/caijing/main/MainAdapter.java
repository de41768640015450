/*
 * Renders a mixed home-screen list of JSON items as RecyclerView rows, choosing a banner,
 * video-grid or web-page row from each item's "type" string. resolveViewType and bindItem read the
 * same item, so the layout id chosen for a row must match the holder cast in bindItem. Banner rows
 * write the selected page back into their JSON item so a rebind restores it. Banners flagged
 * "play" are handed to a shared list of pagers and a pausable thread.
 */
package com.dw.jm.caijing.main;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.video.VideoListActivity2;
import com.app.api.BaseApplication;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api.PausableThread;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseWebView;
import com.z.api.view.ViewPagerFixed;
import com.z.api.view.banner.AdBannerLayout;
import com.z.api.view.banner.ViewListPagerAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainAdapter extends BaseRecyclerAdapter{
    /**
     * Banner pagers registered through addPager; each appears once, checked by equals.
     */
    private ArrayList<ViewPager> pagers;
    /**
     * Thread that is unpaused whenever a new pager is registered.
     */
    private PausableThread autoPlayer;
    /**
     * Skips a pager already in the list by returning early; otherwise it appends it and unpauses
     * autoPlayer. Rebinding the same banner therefore never adds a second entry.
     */
    private void addPager(ViewPager pager){
        for(int i = 0;i<pagers.size();i++){
            if(pager.equals(pagers.get(i))){
                return;
            }
        }
        pagers.add(pager);
        autoPlayer.unpause();
    }
    /**
     * Uses the row's layout resource id as its view type: "banner", "video", and every other type
     * value maps to the message layout.
     */
    @Override
    protected int resolveViewType(int position) {
        JSONObject item = (JSONObject) getItem(position);
        int viewType = 0;
        try {
            if("banner".equals(item.getString("type"))){
                viewType = R.layout.item_main_banner;
            }else if("video".equals(item.getString("type"))){
                viewType = R.layout.item_main_video;
            }else{
                viewType = R.layout.item_main_msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewType;
    }

    /**
     * Fills a holder from the JSON item at position; the holder cast in each branch assumes
     * resolveViewType picked the matching layout for the same item.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        final JSONObject item = (JSONObject) getItem(position);
        try {
            if("banner".equals(item.getString("type"))){
                final ViewHolderBanner banner = (ViewHolderBanner) holder;
                JSONArray ls = item.getJSONArray("list");
                ArrayList<View> views = new ArrayList<>();
                // Indicator dot size is 4.5 dp in pixels; with oneDpPx of 2 this gives 9 px.
                int pointSize = (int) (THApp.oneDpPx*4.5f);

                // The page to show, stored in the item by onPageSelected, so a rebound banner
                // reopens on the page last selected.
                int index = 0;
                if(item.has("index"))
                    index = item.getInt("index");
                // width and height are overwritten on each loop pass, so only the last ad's size
                // decides the pager size below.
                int width = 0;
                int height = 0;

                // Rebuilding the dots from scratch keeps one dot per ad on a recycled holder.
                banner.pointLayout.removeAllViews();
                for(int i = 0;i<ls.length();i++){
                    final JSONObject advs = ls.getJSONObject(i);
                    AdBannerLayout av=new AdBannerLayout(context);
                    if(advs.has("width"))
                        width = advs.getInt("width");
                    else
                        width = 0;
                    // Without a "height" the pager's current layout height is used, but width
                    // still falls back to 0, which blocks the resize below.
                    if(advs.has("height"))
                        height = advs.getInt("height");
                    else
                        height = banner.vp.getLayoutParams().height;
                    av.bindAd(advs.getString("photo"), width, height, advs);
                    views.add(av);

                    View pointView = new View(context);
                    // Only the dot whose position equals the stored index starts highlighted.
                    pointView.setBackgroundResource(index == i ? R.drawable.c_point_on : R.drawable.c_point_off);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pointSize, pointSize);
                    // Each dot gets a margin equal to its own size on both sides, so dots sit two
                    // dot-widths apart.
                    layoutParams.setMargins(pointSize, 0, pointSize, 0);
                    pointView.setLayoutParams(layoutParams);
                    banner.pointLayout.addView(pointView);
                }

                ViewListPagerAdapter adapter=new ViewListPagerAdapter(views);
                // Scales the pager to full screen width while keeping the ad's aspect ratio: width
                // 750, height 300 on a 1080 px screen gives 300/750×1080 = 432 px tall.
                if(width != 0 && height != 0){
                    RelativeLayout.LayoutParams pagerParams =
                        new RelativeLayout.LayoutParams(
                                BaseApplication.getScreenWidth(), (int) (((float)height/width)*BaseApplication.getScreenWidth()));
                    banner.vp.setLayoutParams(pagerParams);
                }
                banner.vp.setAdapter(adapter);
                // Set before the listener is attached, so restoring the page does not write to the
                // item or repaint the dots.
                banner.vp.setCurrentItem(index);
                // A recycled holder drops the listener of the item it showed before.
                banner.vp.clearOnPageChangeListeners();
                banner.vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int arg0, float percentOffset, int pixelOffset2) {
                    }
                    @Override
                    public void onPageSelected(int curr) {
                        try {
                            // Persists the page into the shared JSON item so later binds of this
                            // position start there.
                            item.put("index", curr);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for(int i = 0;i<banner.pointLayout.getChildCount();i++){
                            banner.pointLayout.getChildAt(i).setBackgroundResource(curr == i ? R.drawable.c_point_on : R.drawable.c_point_off);
                        }
                    }
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                        // Passes true only when the pager is idle and false while it is being
                        // dragged or settling.
                        banner.vp.setParentEnabled(banner.vp, arg0 == ViewPager.SCROLL_STATE_IDLE);
                    }
                });
                // Only items whose "play" is true register their pager; a missing key leaves the
                // banner out of the list.
                if(item.has("play") && item.getBoolean("play")){
                    addPager(banner.vp);
                }
            }else if("video".equals(item.getString("type"))){
                ViewHolderVideo video = (ViewHolderVideo) holder;

                video.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoListActivity2.class);
                        context.startActivity(intent);
                    }
                });
                JSONArray ls = item.getJSONArray("list");
                // The grid has four fixed slots: entries past the fourth are ignored, and slots
                // with no entry are hidden.
                for(int i = 0;i < 4;i++){
                    if(ls.length() > i){
                        video.layouts[i].setVisibility(View.VISIBLE);
                        JSONObject temp = ls.getJSONObject(i);
                        video.pics[i].setImageURI(temp.getString("photo"));
                        video.names[i].setText(temp.getString("name"));
                        video.reads[i].setText(temp.getString("click"));
                        // Copied into a final local so each slot's click listener opens its own
                        // video by id.
                        final int id = temp.getInt("id");
                        temp.optString("video");
                        video.layouts[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, VideoPlayActivity.class);
                                intent.putExtra("id", id);
                                context.startActivity(intent);
                            }
                        });
                    }else{
                        // GONE rather than INVISIBLE, so empty slots take no space when a recycled
                        // holder shows fewer videos.
                        video.layouts[i].setVisibility(View.GONE);
                    }
                }
            }else{
                ViewHolderMsg msg = (ViewHolderMsg) holder;
                // Reloads the page from the item's "url" every time the row is bound.
                msg.web.loadUrl(item.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Passes null to the base adapter, so items come from whatever data the base class is given
     * later.
     */
    protected MainAdapter() {
        super(null);
    }

    /**
     * Holder for banner rows: the pager showing the ads and the row of page dots.
     */
    @_LayoutId(R.layout.item_main_banner)
    private class ViewHolderBanner extends ItemViewHolder{
        @_ViewInject(R.id.ib_vp)
        ViewPagerFixed vp;
        @_ViewInject(R.id.ib_points_l)
        LinearLayout pointLayout;
        public ViewHolderBanner(View rootView) {
            super(rootView);
        }
    }
    @_LayoutId(R.layout.item_main_msg)
    private class ViewHolderMsg extends ItemViewHolder{
        @_ViewInject(R.id.imw_web)
        BaseWebView web;
        public ViewHolderMsg(View rootView) {
            super(rootView);
        }
    }
    /**
     * Holder for the four-slot video grid plus a "more" button that opens the full video list.
     */
    @_LayoutId(R.layout.item_main_video)
    private class ViewHolderVideo extends ItemViewHolder{
        @_ViewInject(R.id.imv_video_pic_01)
        BaseDraweeView pic_01;
        @_ViewInject(R.id.imv_video_name_01)
        TextView name_01;
        @_ViewInject(R.id.imv_video_column_01)
        TextView column_01;
        @_ViewInject(R.id.imv_video_read_01)
        TextView read_01;
        @_ViewInject(R.id.imv_video_l_01)
        View layout_01;
        @_ViewInject(R.id.imv_video_pic_02)
        BaseDraweeView pic_02;
        @_ViewInject(R.id.imv_video_name_02)
        TextView name_02;
        @_ViewInject(R.id.imv_video_column_02)
        TextView column_02;
        @_ViewInject(R.id.imv_video_read_02)
        TextView read_02;
        @_ViewInject(R.id.imv_video_l_02)
        View layout_02;
        @_ViewInject(R.id.imv_video_pic_03)
        BaseDraweeView pic_03;
        @_ViewInject(R.id.imv_video_name_03)
        TextView name_03;
        @_ViewInject(R.id.imv_video_column_03)
        TextView column_03;
        @_ViewInject(R.id.imv_video_read_03)
        TextView read_03;
        @_ViewInject(R.id.imv_video_l_03)
        View layout_03;
        @_ViewInject(R.id.imv_video_pic_04)
        BaseDraweeView pic_04;
        @_ViewInject(R.id.imv_video_name_04)
        TextView name_04;
        @_ViewInject(R.id.imv_video_column_04)
        TextView column_04;
        @_ViewInject(R.id.imv_video_read_04)
        TextView read_04;
        @_ViewInject(R.id.imv_video_l_04)
        View layout_04;
        /**
         * The arrays let bindItem address slot i by index instead of by the numbered fields.
         */
        BaseDraweeView[] pics = {pic_01, pic_02, pic_03, pic_04};
        TextView[] names = {name_01, name_02, name_03, name_04};
        TextView[] columns = {column_01, column_02, column_03, column_04};
        TextView[] reads = {read_01, read_02, read_03, read_04};
        View[] layouts = {layout_01, layout_02, layout_03, layout_04};
        @_ViewInject(R.id.imv_more_video)
        View more;
        public ViewHolderVideo(View rootView) {
            super(rootView);
        }
    }
}
