/*
 * A RecyclerView subclass that reads spacing, column count, orientation and layout type from the
 * GRecyclerView XML attributes and feeds the spacings into one SpacingItemDecoration that it owns.
 * It then picks a linear, grid or staggered layout manager and turns nested scrolling off. Item
 * click listeners are stored on the view and handed to a BaseRecyclerAdapter whenever either the
 * adapter or a listener is set, so the two calls work in either order. Each spacing setter updates
 * both the field read by the getters and the decoration.
 */
package com.z.api.view.v7recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.app.api.BaseRecyclerAdapter;
import com.dw.jm.caijing.R;

import java.lang.reflect.Field;

public class GRecyclerView extends RecyclerView {

    private SpacingItemDecoration spacingDecoration;
    private int orientation;
    
    private int layoutType;

    private int horizontalSpacing;
    private int verticalSpacing;
    private int topSpacing;
    private int bottomSpacing;

    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;


    public GRecyclerView(Context context) {
        this(context, null);
    }

    public GRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The decoration is created before the attributes are read so each attribute that is
        // present can be forwarded to it straight away.
        spacingDecoration = new SpacingItemDecoration();
        orientation = LinearLayoutManager.VERTICAL;
        layoutType = -1;
        horizontalSpacing = 0;
        verticalSpacing = 0;
        topSpacing = 0;
        bottomSpacing = 0;

        // Stays 1 when the attribute is absent, so with layoutType -1 the view gets a linear
        // manager.
        int columnCount = 1;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.GRecyclerView);
            // The indexes are positions in R.styleable.GRecyclerView. setSpacing also turns on the
            // decoration's includeStart, so even a value of 0 changes how the edge columns are
            // handled.
            if (array.hasValue(1)) {
                horizontalSpacing = array.getDimensionPixelOffset(1, 0);
                spacingDecoration.setSpacing(horizontalSpacing);
            }
            // setDefaultSpacing also turns on includeEdge and includeTop, and copies this value
            // into topSpacing while that is still 0. Index 2 is read after this, so an explicit
            // top spacing overrides the copied value.
            if (array.hasValue(0)) {
                verticalSpacing = array.getDimensionPixelOffset(0, 0);
                spacingDecoration.setDefaultSpacing(verticalSpacing);
            }
            if (array.hasValue(2)) {
                topSpacing = array.getDimensionPixelOffset(2, 0);
                spacingDecoration.setTopSpacing(topSpacing);
            }
            if (array.hasValue(3)) {
                bottomSpacing = array.getDimensionPixelOffset(3, 0);
                spacingDecoration.setBottomSpacing(bottomSpacing);
            }

            if (array.hasValue(4)) {
                columnCount = array.getInteger(4, 1);
            }
            if (array.hasValue(5)) {
                orientation = array.getInteger(5, 1);
            }
            if (array.hasValue(6)) {
                layoutType = array.getInteger(6, -1);
            }
            
            array.recycle();
            // This only runs when attributes exist; otherwise the decoration keeps its own default
            // orientation of 1.
            spacingDecoration.setOrientation(orientation);
        }
        addItemDecoration(spacingDecoration);
        setupLayoutManager(context, columnCount);
        // With nested scrolling off, the view does not take part in nested scrolling with a
        // scrolling parent.
        setNestedScrollingEnabled(false);
    }

    /**
     * Type 0, or type -1 with at most one column, gives a linear manager. Type 2 gives the
     * staggered grid. Anything else gives GridLayoutManager, e.g. type -1 with 3 columns gives a
     * 3-span grid. Each manager takes the orientation field.
     */
    private void setupLayoutManager(Context context, int columnCount) {
        if(layoutType == 0 || (layoutType == -1 && columnCount <= 1)){
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(orientation);
            setLayoutManager(layoutManager);
        } else if (layoutType == 2) {
            GStaggeredGridLayoutManager layoutManager = new GStaggeredGridLayoutManager(columnCount, orientation);
            setLayoutManager(layoutManager);

        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(context, columnCount, orientation, false);
            setLayoutManager(layoutManager);
        }
    }


    public int getBottomSpacing() {
        return bottomSpacing;
    }
    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }
    public int getTopSpacing() {
        return topSpacing;
    }
    public int getVerticalSpacing() {
        return verticalSpacing;
    }


    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Listeners set before the adapter are applied here; adapters of any other type get
        // neither listener.
        if (adapter instanceof BaseRecyclerAdapter) {
            if (onItemClickListener != null)
                ((BaseRecyclerAdapter) adapter)
                        .setItemClickListener(onItemClickListener);
            if (onItemLongClickListener != null)
                ((BaseRecyclerAdapter) adapter)
                        .setItemLongClickListener(onItemLongClickListener);
        }
    }

    public void setBottomSpacing(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
        spacingDecoration.setBottomSpacing(bottomSpacing);
    }

    /**
     * Rebuilds the layout manager with the current layoutType and orientation; for example,
     * layoutType -1 and colNum 2 replace a linear manager with a 2-span GridLayoutManager.
     */
    public void setColNum(int colNum) {
    	setupLayoutManager(getContext(), colNum);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        spacingDecoration.setSpacing(horizontalSpacing);
    }


    /**
     * 设置最大滑动速度（通过反射修改 RecyclerView 的字段）
     * @param velocityY 最大滑动速度
     */
	public void setMaxFlingVelocity(int velocityY) {
		// Writes velocityY into RecyclerView's field "mMaxFlingVelocity" by reflection. If the field is absent or
		// access fails, the trace is printed and nothing changes.
		Field field;
		try {
			field = RecyclerView.class.getDeclaredField("mMaxFlingVelocity");
			field.setAccessible(true);
			try {
				field.set(this, velocityY);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

    /**
     * 设置 itemClick监听，已有适配器时同时设置给适配器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Keeping the listener lets a later setAdapter call pass it on.
        this.onItemClickListener = listener;
        if (getAdapter() != null && getAdapter() instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) getAdapter()).setItemClickListener(listener);
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
        if (getAdapter() != null && getAdapter() instanceof BaseRecyclerAdapter) {
            ((BaseRecyclerAdapter) getAdapter()).setItemLongClickListener(listener);
        }
    }

    /** 0:横向 1:纵向*/
    public void setOrientation(int orientation) {
        // Only the decoration and the field used by the next setupLayoutManager call change; the
        // current layout manager keeps its orientation.
        this.orientation = orientation;
        spacingDecoration.setOrientation(orientation);
    }
    
    public void setTopSpacing(int topSpacing) {
        this.topSpacing = topSpacing;
        spacingDecoration.setTopSpacing(topSpacing);
    }
    
    /**
     * Vertical spacing is the decoration's default bottom gap; it is copied to the top gap only
     * when no top spacing has been set yet.
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
        spacingDecoration.setDefaultSpacing(verticalSpacing);

    }
    

}
