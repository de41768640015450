package com.z.api.view.zoomableview;

import android.view.GestureDetector;

/**
 * BaseZoomableDraweeView的点击回调，使用时重写onSingleTapConfirmed/onDoubleTap
 */
public class TapListener extends GestureDetector.SimpleOnGestureListener {
}
