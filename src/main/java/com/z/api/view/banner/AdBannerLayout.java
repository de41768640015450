/*
 * Banner that shows one image at full screen width and opens the ad's web page on tap. initViews
 * does nothing; bindAd sizes the image, loads its URL and sets the whole layout's click listener,
 * replacing any set by an earlier call.
 */
package com.z.api.view.banner;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.api.BaseApplication;
import com.app.api.WebViewActivity;
import com.z.api.view.BaseDraweeView;
import com.z.api.view.BaseLayout;
import com.dw.jm.caijing.R;

import org.json.JSONObject;

public class AdBannerLayout extends BaseLayout {

    public AdBannerLayout(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {

    }

    public void bindAd(String imageUrl, final int width, int height, final JSONObject ad) {
        BaseDraweeView pic = (BaseDraweeView) findViewById(R.id.vbp_iv);
        RelativeLayout.LayoutParams picParams = (RelativeLayout.LayoutParams) pic.getLayoutParams();
        picParams.width = BaseApplication.getScreenWidth();
        // Scales height by screen width over image width to keep the aspect ratio: width 750,
        // height 300 on a 1080px screen gives 432; width 0 falls back to the raw height to avoid
        // dividing by zero.
        picParams.height = width == 0 ? height : (int) ((float) height / width * BaseApplication.getScreenWidth());
        pic.setLayoutParams(picParams);
        pic.setImageURI(imageUrl);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A missing type counts as "ad"; any other type does nothing.
                    String type = "ad";
                    if (ad.has("type")) {
                        type = ad.getString("type");
                    }
                    switch (type) {
                        case "ad" :
                            if (ad.has("url") && !"".equals(ad.getString("url"))) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                // A missing title makes getString throw before startActivity, so
                                // nothing opens; the catch below only prints it.
                                intent.putExtra("title", ad.getString("title"));
                                intent.putExtra("url", ad.getString("url"));
                                getContext().startActivity(intent);
                            }
                            break;
                        default :
                            break;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_banner_pager;
    }

}
