/*
 * Builds a horizontal row of a GIF image and a white line of HTML-formatted text, slides it across
 * this container with a translate animation, then removes the row once the animation ends. Each
 * scroll call adds its own row, so several messages can move at the same time.
 */
package com.app.api.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MarqueeLayout extends RelativeLayout {

    public MarqueeLayout(Context context) {
        super(context);
    }

    public void scroll(
            CharSequence message, long startOffset, long duration,
            Point start, Point end
    ) {

        // 合成布局
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        pl.droidsonroids.gif.GifImageView gifIv = new pl.droidsonroids.gif.GifImageView(getContext());

        TextView messageTv = new TextView(getContext());

        // The message is parsed as HTML, so tags in it are rendered rather than shown as text.
        messageTv.setText(Html.fromHtml(message.toString()));
        // The text is opaque white, and size 14 is in sp.
        messageTv.setTextColor(Color.WHITE);
        messageTv.setTextSize(14);

        // The image is added first, so it sits to the left of the text in the row.
        layout.addView(gifIv);
        layout.addView(messageTv);

        // 添加到跑马灯layout容器里面
        addView(layout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Start and end are pixel offsets from the row's laid-out position, which is the
        // container's top-left since no layout rules are set; x moves from start.x to end.x and y
        // from start.y to end.y.
        TranslateAnimation animation = new TranslateAnimation(start.x, end.x,
                start.y, end.y);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {

                // 动画回调结束移除我的跑马灯布局容器 持有外部跑马灯容器对象引用
                MarqueeLayout.this.post(new Runnable() {

                    @Override
                    public void run() {
                        // Runs as a posted task rather than inside the animation callback, so the
                        // row leaves the container on a later turn of the UI thread's queue.
                        removeView(layout);
                    }
                });

            }
        });

        // 开始动画
        layout.startAnimation(animation);

    }

}
