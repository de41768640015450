/*
 * Stand-in for AndroidPdfViewer's PDFView (served by no registry, and built on PdfiumAndroid's
 * native code): reads a PDF from a stream, counts its pages, and shows them one under the other at
 * the view's width, scrolled by dragging. The pages are drawn by android.graphics.pdf.PdfRenderer
 * where the platform renders them, else each is a plain page outline.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    // Height over width of an A4 page, for outlines.
    private static final float OUTLINE_RATIO = 297f / 210f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private PdfRenderer renderer;
    private float[] pageRatios = new float[0];
    private Bitmap[] bitmaps = new Bitmap[0];
    private int spacing;
    private float scroll;
    private float lastY;
    private DefaultScrollHandle scrollHandle;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    // Scrolls to a share (0..1) of the document's height.
    public void setPositionOffset(float offset) {
        scrollToOffset(offset * (documentHeight() - getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float top = -scroll;
        for (int i = 0; i < pageRatios.length; i++) {
            float height = width * pageRatios[i];
            if (top + height > 0 && top < getHeight()) {
                drawPage(canvas, i, top, width, (int) height);
            } else if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
            top += height + spacing;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging scrolls this view; the library's PDFView also flings, pinch-zooms and
        // zooms on double tap, none of which happens here.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollToOffset(scroll + lastY - event.getY());
        }
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    private void drawPage(Canvas canvas, int index, float top, int width, int height) {
        if (renderer == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, top, width, top + height, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(0, top, width - 1, top + height - 1, paint);
            return;
        }
        Bitmap bitmap = bitmaps[index];
        if (bitmap == null || bitmap.getWidth() != width) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            PdfRenderer.Page page = renderer.openPage(index);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            bitmaps[index] = bitmap;
        }
        canvas.drawBitmap(bitmap, 0, top, null);
    }

    private float documentHeight() {
        float height = 0;
        for (float ratio : pageRatios) {
            height += getWidth() * ratio + spacing;
        }
        return height - spacing;
    }

    private void scrollToOffset(float offset) {
        scroll = Math.max(0, Math.min(offset, documentHeight() - getHeight()));
        if (scrollHandle != null) {
            float range = documentHeight() - getHeight();
            scrollHandle.setScroll(range > 0 ? scroll / range : 0, currentPage());
        }
        invalidate();
    }

    private int currentPage() {
        float top = 0;
        for (int i = 0; i < pageRatios.length; i++) {
            top += getWidth() * pageRatios[i] + spacing;
            if (top > scroll + getHeight() / 2f) {
                return i;
            }
        }
        return pageRatios.length - 1;
    }

    // The page objects ("/Type /Page", not "/Pages") of a PDF; 0 when the data is no PDF.
    private static int countPages(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            return 0;
        }
        Matcher matcher = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(text);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    // Opens the document with PdfRenderer; null where the platform cannot render it.
    private PdfRenderer openRenderer(byte[] data) {
        try {
            File file = File.createTempFile("pdf", ".pdf", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            PdfRenderer opened = new PdfRenderer(descriptor);
            if (opened.getPageCount() > 0) {
                return opened;
            }
            opened.close();
        } catch (Exception | LinkageError e) {
            // no platform renderer for this document: pages are outlined
        }
        return null;
    }

    public class Configurator {

        private final InputStream stream;
        private int defaultPage;
        private int spacingDp;
        private OnLoadCompleteListener onLoadCompleteListener;
        private DefaultScrollHandle handle;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        // defaultPage: the page shown first.
        public Configurator a(int page) {
            defaultPage = page;
            return this;
        }

        // enableAnnotationRendering: PdfRenderer draws a page's annotations as it draws them, so
        // there is nothing to switch.
        public Configurator a(boolean annotationRendering) {
            // The argument is ignored here, whereas the library draws annotations only after this
            // is set true.
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            handle = scrollHandle;
            return this;
        }

        // spacing: the gap between pages, in dp.
        public Configurator b(int dp) {
            spacingDp = dp;
            return this;
        }

        /**
         * Reads the stream on a background thread; a PDF is then shown and reported loaded on the
         * main thread with its page count. Data that is no PDF shows nothing.
         */
        public void load() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] data;
                    try {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = stream.read(buffer)) >= 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        data = bytes.toByteArray();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    final PdfRenderer opened = openRenderer(data);
                    final float[] ratios = new float[opened != null ? opened.getPageCount() : countPages(data)];
                    for (int i = 0; i < ratios.length; i++) {
                        if (opened != null) {
                            PdfRenderer.Page page = opened.openPage(i);
                            ratios[i] = (float) page.getHeight() / page.getWidth();
                            page.close();
                        } else {
                            ratios[i] = OUTLINE_RATIO;
                        }
                    }
                    if (ratios.length == 0) {
                        return;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(opened, ratios);
                        }
                    });
                }
            }).start();
        }

        private void show(PdfRenderer opened, float[] ratios) {
            renderer = opened;
            pageRatios = ratios;
            bitmaps = new Bitmap[ratios.length];
            spacing = (int) (spacingDp * getResources().getDisplayMetrics().density);
            scrollHandle = handle;
            if (handle != null) {
                handle.setupLayout(PDFView.this);
            }
            float top = 0;
            for (int i = 0; i < Math.min(defaultPage, ratios.length); i++) {
                top += getWidth() * ratios[i] + spacing;
            }
            scrollToOffset(top);
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(ratios.length);
            }
        }
    }
}
