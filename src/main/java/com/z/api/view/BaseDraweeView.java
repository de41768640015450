/*
 * Extends the Fresco drawee view with helpers that build image requests: one decodes to the view's
 * size, one honours orientation metadata, and one loads a drawable resource by id. Each request
 * helper replaces the view's controller, so it supersedes any image set earlier.
 */
package com.z.api.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class BaseDraweeView extends SimpleDraweeView {
    public BaseDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public BaseDraweeView(Context context) {
        super(context);
    }

    public BaseDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BaseDraweeView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * 显示与控件自适应的图片
     *
     * @param uri 图片uri
     */
    public void setAdaptationImageURI(Uri uri) {
        int dstWidth = 0;
        int dstHeight = 0;
        // A laid-out size wins. Before layout the declared layout params are used, which may be
        // fixed pixel sizes or the negative match_parent and wrap_content constants.
        if (getWidth() != 0 && getHeight() != 0) {
            dstWidth = getWidth();
            dstHeight = getHeight();
        } else if (getLayoutParams() != null) {
            dstWidth = getLayoutParams().width;
            dstHeight = getLayoutParams().height;
        }

        // 尺寸未知(含match_parent/wrap_content)时按原图显示
        if (dstWidth <= 0 || dstHeight <= 0) {
            setImageURI(uri);
            return;
        }

        // Resize options let the pipeline decode a smaller bitmap, e.g. a 4000x3000 photo shown in
        // a 300x200 view is downsampled instead of decoded at full resolution.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setResizeOptions(new ResizeOptions(dstWidth, dstHeight)).build();
        PipelineDraweeController controller = (PipelineDraweeController)
            Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        setController(controller);
    }

    /**
     * 显示与控件自适应的图片
     *
     * @param imageUrl 图片地址
     */
    public void setAdaptationImageURI(String imageUrl) {
        // A null string is passed on as a null Uri rather than parsed.
        setAdaptationImageURI(imageUrl != null ? Uri.parse(imageUrl) : null);
    }

    /**
     * 自动旋转符合实际方向的图片
     *
     * @param uri 图片uri
     */
    public void setAutoRotateImageURI(Uri uri) {
        // Auto-rotation applies the image's orientation metadata so it displays upright however it
        // was stored.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setAutoRotateEnabled(true).build();
        PipelineDraweeController controller = (PipelineDraweeController)
            Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
        setController(controller);
    }

    public void setImageURI(int id) {
        // Builds a Uri with scheme res and the numeric id as its path, which the pipeline resolves
        // as a local resource.
        super.setImageURI(new Uri.Builder().scheme("res")
            .path(String.valueOf(id))
            .build());
    }
}
