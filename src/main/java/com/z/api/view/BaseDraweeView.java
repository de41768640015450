package com.z.api.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.e.h.e;
import com.facebook.imagepipeline.c.d_2;

public class BaseDraweeView extends e {
    public BaseDraweeView(Context context, com.facebook.e.e.a_2 hierarchy) {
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

        com.facebook.imagepipeline.k.a_2 request = com.facebook.imagepipeline.k.b_2.a(uri)
            .a(new d_2(dstWidth, dstHeight)).l();
        com.facebook.e.a.a.b_2 controller = (com.facebook.e.a.a.b_2)
            ((com.facebook.e.a.a.c_2) com.facebook.e.a.a.a_2.a().b(request)).j();
        setController(controller);
    }

    /**
     * 显示与控件自适应的图片
     *
     * @param imageUrl 图片地址
     */
    public void setAdaptationImageURI(String imageUrl) {
        setAdaptationImageURI(imageUrl != null ? Uri.parse(imageUrl) : null);
    }

    /**
     * 自动旋转符合实际方向的图片
     *
     * @param uri 图片uri
     */
    public void setAutoRotateImageURI(Uri uri) {
        com.facebook.imagepipeline.k.a_2 request = com.facebook.imagepipeline.k.b_2.a(uri).a(true).l();
        com.facebook.e.a.a.b_2 controller = (com.facebook.e.a.a.b_2)
            ((com.facebook.e.a.a.c_2) com.facebook.e.a.a.a_2.a().b(request)).j();
        setController(controller);
    }

    public void setImageURI(int id) {
        super.setImageURI(new Uri.Builder().scheme("res")
            .path(String.valueOf(id))
            .build());
    }
}
