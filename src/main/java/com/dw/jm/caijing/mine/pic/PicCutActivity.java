/*
 * Lets the user pan and zoom a photo, given as a bare file path in the "uri" extra, beneath a
 * fixed crop frame. Pressing done starts a thread that fetches the bitmap. It maps the frame's
 * screen rectangle into bitmap pixels through the displayed image bounds, then crops and saves the
 * image and broadcasts the saved result under the photoUpdate action. The activity finishes with
 * RESULT_OK right away, so the caller receives the crop only through that broadcast.
 */
package com.dw.jm.caijing.mine.pic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.dw.jm.caijing.R;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.app.api.BaseActivity;
import com.app.api._PageName;
import com.app.api._ViewInject;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ImageCacheUtil;
import com.app.api.resources.ImageUtils;
import com.z.api.view.zoomableview.BaseZoomableDraweeView;

@_PageName("图片裁剪页面")
public class PicCutActivity extends BaseActivity implements View.OnClickListener {

	@_ViewInject(R.id.apc_pic)
	private BaseZoomableDraweeView photoView;

	@_ViewInject(R.id.apc_cut_frame)
	private ImageView cutFrame;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pic_cut;
	}

	@Override
	protected void initViews() {
		getActionBarHelper().setBackEnabled(true);

		getActionBarHelper().setRightContent(getString(R.string.done));
		getActionBarHelper().setRightClickListener(this);

		// The frame is 85% of the screen width, for example 918 px on a 1080 px wide screen.
		cutFrame.getLayoutParams().width = (int) (getScreenWidth() * 0.85f);
		if (getIntent().getStringExtra("uri") != null) {
			// The extra holds a bare path, so the scheme is added here. If the extra is missing,
			// the view stays empty.
			photoView.setImageWithURI("file://" + getIntent().getStringExtra("uri"));
			photoView.setLimitType(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionBarRightRl:
				// The fetch and the crop run on a separate thread. The subscriber reads the
				// positions of photoView and cutFrame only when the bitmap arrives.
				new Thread(new Runnable() {
					@Override
					public void run() {
						ImageCacheUtil.prefetchBitmap(asContext(), photoView.getImageUri(), new BaseBitmapDataSubscriber() {
							@Override
							public void onNewResultImpl(Bitmap bitmap) {
								RectF bounds = photoView.getTransformedImageBounds();
								// bitmap pixels per displayed pixel
								float scale = (bounds.right - bounds.left) / bitmap.getWidth();
								// Dividing screen distances by scale converts them to bitmap
								// pixels. Take a 2000 px wide bitmap shown 1000 px wide, so scale
								// is 0.5. A 900 px frame becomes 1800 bitmap pixels, and a frame
								// edge 50 px right of the image's left edge gives x = 100.
								int cutWidth = (int) ((cutFrame.getRight() - cutFrame.getLeft()) / scale);
								int cutHeight = (int) ((cutFrame.getBottom() - cutFrame.getTop()) / scale);
								int x = (int) ((cutFrame.getLeft() - bounds.left) / scale);
								int y = (int) ((cutFrame.getTop() - bounds.top) / scale);
								// frame outside the image: fall back to a centered square
								if (x < 0 || y < 0 || x + cutWidth > bitmap.getWidth() || y + cutHeight > bitmap.getHeight()) {
									// Example: a 3000x2000 bitmap gives limit 2000, x 500 and y 0,
									// which crops the middle 2000x2000 square.
									int limit = Math.min(bitmap.getWidth(), bitmap.getHeight());
									x = (bitmap.getWidth() - limit) / 2;
									y = (bitmap.getHeight() - limit) / 2;
									cutHeight = cutWidth = limit;
								}
								Intent intent = new Intent(ActionRegistry.getAction("photoUpdate"));
								// The extra carries whatever ImageUtils.saveBitmap returns for the
								// cropped bitmap.
								intent.putExtra("uri", ImageUtils.saveBitmap(ImageUtils.crop(bitmap, x, y, cutWidth, cutHeight)));
								sendBroadcast(intent);
							}

							@Override
							public void onFailureImpl(DataSource dataSource) {

							}
						});
					}
				}).start();
				// The result is set without waiting for the crop, which finishes
				// later.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			default:
				break;
		}

	}
}
