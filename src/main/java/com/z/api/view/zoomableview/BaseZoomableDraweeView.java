/*
 * Draws a Fresco image fitted with FIT_CENTER, then applies the transform matrix on top in onDraw,
 * so zoom and pan are only a canvas transform. Touch events feed a ScaleGestureDetector and a
 * GestureDetector: pinches post a scale about the focus point, drags post a translation, and taps
 * go to the TapListener. Every change goes through applyTransform, which clamps scale and position
 * by the limitType bits and then redraws. setImageWithURI resets the matrix, so each new image
 * starts at the fitted size.
 */
package com.z.api.view.zoomableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeView;

/**
 * 可拖动、双指缩放的图片控件，图片按FIT_CENTER显示后再用transform矩阵变换
 */
public class BaseZoomableDraweeView extends DraweeView<GenericDraweeHierarchy> {

    // setLimitType的标志位，0为不限制
    private static final int LIMIT_TRANSLATION_X = 1;// 图片宽于控件时不能拖出边缘，窄于控件时水平居中
    private static final int LIMIT_TRANSLATION_Y = 2;// 同上，竖直方向
    private static final int LIMIT_SCALE = 4;// 缩放倍数限制在MIN_SCALE~MAX_SCALE

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Only uniform scales and translations are ever posted, so the matrix has no rotation or skew
     * and MSCALE_X alone gives the zoom.
     */
    private final Matrix transform = new Matrix();
    /**
     * Stays 0 until setLimitType is called, so by default the image can be zoomed and dragged
     * without bounds.
     */
    private int limitType = 0;
    private Uri imageUri;
    private TapListener tapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public BaseZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public BaseZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseZoomableDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources())
            .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
            .build());
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags are ignored during a pinch, so the two gestures do not both move the
                // image.
                if (!scaleDetector.isInProgress()) {
                    // The distance is the last position minus the current one, so it is negated to
                    // move the image with the finger.
                    transform.postTranslate(-distanceX, -distanceY);
                    applyTransform();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return tapListener != null && tapListener.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return tapListener != null && tapListener.onSingleTapConfirmed(e);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Scaling about the focus keeps the point between the fingers fixed on screen.
                transform.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyTransform();
                return true;
            }
        });
    }

    public void setImageWithURI(String uri) {
        imageUri = Uri.parse(uri);
        // Clearing the matrix shows the new image at its fitted size rather than at the previous
        // image's zoom.
        transform.reset();
        setController(Fresco.newDraweeControllerBuilder()
            .setUri(imageUri)
            .setOldController(getController())
            .build());
        invalidate();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    /**
     * @param limitType LIMIT_TRANSLATION_X(1) | LIMIT_TRANSLATION_Y(2) | LIMIT_SCALE(4)，0为不限制
     */
    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * 当前缩放倍数，1为FIT_CENTER原始大小
     */
    public float getScaleFactor() {
        float[] values = new float[9];
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 变换后图片在控件中的位置
     */
    public RectF getTransformedImageBounds() {
        RectF bounds = new RectF();
        // getActualImageBounds gives the fitted image rect in view coordinates; mapping it through
        // the matrix gives where the image is drawn.
        getHierarchy().getActualImageBounds(bounds);
        transform.mapRect(bounds);
        return bounds;
    }

    /**
     * 缩放到scale倍，并把图片上的相对位置imagePoint(0~1)移到控件上的viewPoint
     */
    public void zoomTo(float scale, PointF imagePoint, PointF viewPoint) {
        RectF bounds = new RectF();
        getHierarchy().getActualImageBounds(bounds);
        // With fitted bounds (0,100)-(1080,910), imagePoint (0.5,0.5) is view point (540,505).
        // Scale 2 with viewPoint (540,960) then translates by (540-1080, 960-1010) = (-540,-50),
        // which places that image point at (540,960) before applyTransform clamps.
        float x = bounds.left + imagePoint.x * bounds.width();
        float y = bounds.top + imagePoint.y * bounds.height();
        // setScale replaces any previous zoom instead of adding to it.
        transform.setScale(scale, scale);
        transform.postTranslate(viewPoint.x - x * scale, viewPoint.y - y * scale);
        applyTransform();
    }

    private void applyTransform() {
        if ((limitType & LIMIT_SCALE) != 0) {
            float scale = getScaleFactor();
            float limited = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
            // A pinch that reaches 4 is scaled by 3/4 about the view centre, back to 3.
            if (limited != scale) {
                transform.postScale(limited / scale, limited / scale, getWidth() / 2f, getHeight() / 2f);
            }
        }
        // Bounds are measured after the scale fix, so the position limits apply to the final size.
        RectF bounds = getTransformedImageBounds();
        float dx = (limitType & LIMIT_TRANSLATION_X) != 0 ? limitOffset(bounds.left, bounds.right, getWidth()) : 0;
        float dy = (limitType & LIMIT_TRANSLATION_Y) != 0 ? limitOffset(bounds.top, bounds.bottom, getHeight()) : 0;
        transform.postTranslate(dx, dy);
        invalidate();
    }

    /**
     * 图片[start, end]要移动的距离：比控件小则居中，否则不留空边
     */
    private float limitOffset(float start, float end, float limit) {
        if (end - start <= limit) {
            // An image at 100..500 in a 1000-wide view moves by (1000-500-100)/2 = 200, to
            // 300..700, which is centred.
            return (limit - end - start) / 2;
        } else if (start > 0) {
            // A larger image with a gap at the start, 50..2000, moves by -50 to 0..1950.
            return -start;
        } else if (end < limit) {
            // A gap at the end, -500..800 in 1000, moves by 200 to -300..1000.
            return limit - end;
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scale goes first, so isInProgress is current when the same event reaches onScroll.
        // Returning true keeps the whole touch stream coming to this view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring keeps the matrix confined to this view's image drawing.
        int saveCount = canvas.save();
        canvas.concat(transform);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
