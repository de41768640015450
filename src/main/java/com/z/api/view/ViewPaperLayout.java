/*
 * Pager with a row of indicator dots: addPage appends a view to the inner adapter and a matching
 * dot, and scroll callbacks recolour the dots and forward every page-change callback to an
 * optional outside listener. The adapter and the pager's listener are set in initViews, which
 * BaseLayout runs during construction, so addPage works once any constructor returns.
 */
package com.z.api.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;

import java.util.ArrayList;

/**
 * Pager with a row of page indicator points.
 */
public class ViewPaperLayout extends BaseLayout implements ViewPager.OnPageChangeListener{

    private PageAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last position reported by onPageScrolled; addPage uses it to decide whether a new dot starts
     * highlighted.
     */
    private int currentPage = 0;

    public ViewPaperLayout(Context context) {
        super(context);
    }

    public ViewPaperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPaperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        adapter = new PageAdapter();
        ViewPager viewPager = (ViewPager) findViewById(R.id.vpl_vp);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int currentPage, float positionOffset, int offsetX) {
        // ViewPager reports the leftmost visible page here, so swiping from page 1 toward page 2
        // keeps dot 1 on until page 2 settles, while swiping back from 2 turns dot 1 on at once.
        this.currentPage = currentPage;
        LinearLayout pointL = (LinearLayout) findViewById(R.id.vpl_points_l);
        for (int i = 0; i < pointL.getChildCount(); i++) {
            View point = pointL.getChildAt(i);
            if (i == currentPage) {
                point.setBackgroundResource(R.drawable.c_point_on2);
            }
            else {
                point.setBackgroundResource(R.drawable.c_point_off2);
            }
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(currentPage, positionOffset, offsetX);
        }
    }

    public void addPage(View view) {
        adapter.addView(view);

        LinearLayout pointL = (LinearLayout) findViewById(R.id.vpl_points_l);
        // Each dot is a 7dp square with 7dp margins on both sides; with oneDpPx 2.0 that is 14px
        // wide, taking 42px of row width per dot.
        final int width = (int) (7 * THApp.oneDpPx);
        int magin = width;
        View pointV = new View(context);
        // The new dot's index equals the child count before it is added, so it starts on only when
        // it sits at currentPage; the first page added at start gets the on dot.
        if (currentPage == pointL.getChildCount()) {
            pointV.setBackgroundResource(R.drawable.c_point_on2);
        }
        else {
            pointV.setBackgroundResource(R.drawable.c_point_off2);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.setMargins(magin, 0, magin, 0);
        pointV.setLayoutParams(params);
        pointL.addView(pointV);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }


    public void addImagePage(int imageResId) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(imageResId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addPage(imageView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_paper_layout;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }


    /**
     * Holds pages in insertion order; destroyItem only detaches a view from the pager and keeps it
     * in the list, so the same view can be attached again, and instantiateItem returns the view
     * itself, which is why isViewFromObject compares by identity.
     */
    private class PageAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        public void addView(View view) {
            views.add(view);
        }
    }

}
