/*
 * Full-screen viewer for the image in the "uri" extra, which can be scaled up front through the
 * scaleX and scaleY extras. A double tap switches between 1x and 2x zoom, and a single confirmed
 * tap closes the page.
 */
package com.dw.jm.caijing.mine.pic;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.z.api.view.zoomableview.BaseZoomableDraweeView;
import com.z.api.view.zoomableview.TapListener;

public class PicShowActivity extends SlideBackActivity {

	@_ViewInject(R.id.aps_pic)
	private BaseZoomableDraweeView photoView;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pic_show;
	}

	@Override
	protected void initViews() {

		if (getIntent().getStringExtra("uri") != null) {
			photoView.setImageWithURI(getIntent().getStringExtra("uri"));
			photoView.setLimitType(7);
			// The default of 1.0 stands for "not given", so each axis is scaled only when its
			// extra differs from it.
			if (getIntent().getFloatExtra("scaleX", 1.0f) != 1.0f) photoView.setScaleX(getIntent().getFloatExtra("scaleX", 1.0f));
			if (getIntent().getFloatExtra("scaleY", 1.0f) != 1.0f) photoView.setScaleY(getIntent().getFloatExtra("scaleY", 1.0f));
		}

		photoView.setTapListener(new TapListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom other than 1 resets to 1, with the image center placed at the screen
				// center.
				if (photoView.getScaleFactor() != 1.0f) {
					photoView.zoomTo(1.0f, new PointF(0.5f, 0.5f), new PointF(getScreenWidth() / 2, getScreenHeight() / 2));
				} else {
					RectF bounds = photoView.getTransformedImageBounds();
					// The tap becomes a fraction of the image bounds, so the tapped point stays
					// under the finger at 2x. For example, an image spanning x 100 to 900 tapped
					// at x 300 gives 0.25.
					float percentX = (e.getX() - bounds.left) / (bounds.right - bounds.left);
					float percentY = (e.getY() - bounds.top) / (bounds.bottom - bounds.top);
					photoView.zoomTo(2.0f, new PointF(percentX, percentY), new PointF(e.getX(), e.getY()));
				}
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				finish();
				return super.onSingleTapConfirmed(e);
			}
		});
	}

}
