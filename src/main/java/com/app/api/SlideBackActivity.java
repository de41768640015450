/*
 * Base activity that finishes itself when its content panel is swiped fully open. onPreCreate
 * builds an EdgeSwipeLayout holding a background layer and a row with a shadow strip and a content
 * container. setContentView installs that layout as the window content and puts the caller's view
 * inside the container. As the panel slides, the background shifts and the shadow fades. When
 * fully open, the activity finishes with no transition, and closing restores the background.
 */
package com.app.api;

import android.graphics.Color;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.jm.caijing.R;
import com.z.api.view.EdgeSwipeLayout;

import java.lang.reflect.Field;

public abstract class SlideBackActivity extends BaseActivity implements
	SlidingPaneLayout.PanelSlideListener {

	/**
	 * This and shadowWidth start as dp and are converted to pixels once in onPreCreate. Read
	 * before then, they still hold dp.
	 */
	private int slideDistance = 100;
	private int shadowWidth = 20;

	private EdgeSwipeLayout slidingLayout;
	private FrameLayout contentContainer;
	private ImageView background;
	private ImageView shadow;


	public int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest for non-negative values. For example, 7dp
		// at density 1.5 is 10.5, plus 0.5 gives 11.
		return (int) (dp * density + 0.5f);// +0.5会造成四舍五入
	}


	@Override
	public void onPanelSlide(View p_panel, float p_slideOffset) {
		// Offset 0 leaves the background slideDistance pixels to the left and offset 1 brings it
		// to 0. For example, 300px at offset 0.5 gives -150.
		background.setTranslationX((slideDistance * p_slideOffset - slideDistance));
		// The shadow stays fully opaque below offset 0.8, then follows 1.5 minus offset: 0.6 at
		// offset 0.9 and 0.5 at offset 1.
		shadow.setAlpha(p_slideOffset < 0.8 ? 1 : 1.5f - p_slideOffset);
		setDecorBackground(Color.TRANSPARENT);
	}

	@Override
	public void onPanelClosed(View p_panel) {
		applyBackground();
	}

	@Override
	public void onPanelOpened(View p_panel) {
		finish();
		// 禁用转场动画
		overridePendingTransition(0, 0);
	}

	@Override
	public void setContentView(int p_layoutId) {
		setContentView(getLayoutInflater().inflate(p_layoutId, null));
	}

	@Override
	public void setContentView(View p_view) {
		setContentView(p_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View p_view, LayoutParams p_params) {
		// Installs the layout built in onPreCreate, so onPreCreate must have run first. The
		// caller's view is made clickable so it consumes touches instead of passing them to the
		// layers behind it.
		super.setContentView(slidingLayout, p_params);
		p_view.setClickable(true);
		contentContainer.removeAllViews();
		contentContainer.addView(p_view, p_params);
		// The window is made transparent so whatever lies behind the activity can show while the
		// panel slides.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
	}

	@Override
	protected void onPreCreate() {
		super.onPreCreate();

		try {
			slidingLayout = new EdgeSwipeLayout(this);

			// 通过反射将 SlidingPaneLayout 的私有字段置为 0
			Field declaredField = SlidingPaneLayout.class.getDeclaredField("mOverhangSize");
			declaredField.setAccessible(true);
			declaredField.set(slidingLayout, 0);

			slidingLayout.setPanelSlideListener(this);
			slidingLayout.setSliderFadeColor(Color.TRANSPARENT);

		} catch (Exception e) {
			e.printStackTrace();
		}

		slideDistance = dpToPx(slideDistance);
		shadowWidth = dpToPx(shadowWidth);

		FrameLayout fl = new FrameLayout(this);
		background = new ImageView(this);
		background.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		fl.addView(background, 0);
		fl.setBackgroundColor(Color.TRANSPARENT);
		background.setVisibility(View.INVISIBLE);

		LinearLayout innerll = new LinearLayout(this);
		innerll.setOrientation(LinearLayout.HORIZONTAL);
		innerll.setBackgroundColor(Color.TRANSPARENT);
		// The row is screen width plus shadowWidth. Shifting it left by shadowWidth at rest puts
		// the shadow just off-screen and the content at full width.
		innerll.setLayoutParams(new LayoutParams(getWindowManager().getDefaultDisplay().getWidth() + shadowWidth,
				LayoutParams.MATCH_PARENT));

		contentContainer = new FrameLayout(this);
		contentContainer.setBackgroundColor(Color.WHITE);
		contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		shadow = new ImageView(this);

		shadow.setBackgroundResource(R.mipmap.shadow);
		shadow.setLayoutParams(new LinearLayout.LayoutParams(shadowWidth, LinearLayout.LayoutParams.MATCH_PARENT));

		innerll.addView(shadow);
		innerll.addView(contentContainer);

		innerll.setTranslationX(-shadowWidth);

		// Index 0 is the background layer and index 1 is the sliding panel that carries the
		// content.
		slidingLayout.addView(fl, 0);
		slidingLayout.addView(innerll, 1);


	}


}
