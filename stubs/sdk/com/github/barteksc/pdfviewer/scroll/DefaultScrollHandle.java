/*
 * Stand-in for AndroidPdfViewer's DefaultScrollHandle (served by no registry): a handle at the
 * right edge of the PDFView that shows the current page number, follows the scroll position, and
 * scrolls the document when dragged.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultScrollHandle extends TextView {

    private PDFView pdfView;

    public DefaultScrollHandle(Context context) {
        super(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(0xCC333333);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void setupLayout(PDFView view) {
        pdfView = view;
        view.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    // offset is the scrolled share (0..1) of the document, page the page in the middle of the view.
    public void setScroll(float offset, int page) {
        setText(String.valueOf(page + 1));
        setTranslationY(offset * (pdfView.getHeight() - getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float y = getY() + event.getY() - getHeight() / 2f;
            pdfView.setPositionOffset(y / (pdfView.getHeight() - getHeight()));
        }
        return true;
    }
}
