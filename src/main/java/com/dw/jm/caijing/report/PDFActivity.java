/*
 * Shows a PDF fetched from the "url" intent extra in a PDFView, with a loading view covering the
 * wait. initViews shows the loading view and starts a background thread that makes an HTTP GET
 * with 10-second connect and read timeouts. On a 200 reply it posts to the activity handler, which
 * hands the response stream to the viewer; the load-complete listener then hides the loading view.
 * Any IOException, including the one thrown for a non-200 reply, hides the loading view and sends
 * a failure message instead.
 */
package com.dw.jm.caijing.report;

import android.view.View;

import com.dw.jm.caijing.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.app.api._ViewInject;
import com.app.api.SlideBackActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFActivity extends SlideBackActivity
{
    @_ViewInject(R.id.pdfView)
    private PDFView pdfView;
    @_ViewInject(R.id.pdf_loading)
    private View loadingView;

    @Override
    protected void initViews()
    {
        // The bar gets colour value 0 and a back arrow drawn from action_bar_back2.
        getActionBarHelper().setBarBackgroundColor(0);
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setLeftContent(R.mipmap.action_bar_back2);

        // Shown before the thread starts, so the screen stays covered until the load ends; both
        // the success path and the failure path hide it again.
        loadingView.setVisibility(View.VISIBLE);

        // Built here on the main thread and held as final so that the posted runnable can attach
        // it to the viewer.
        final DefaultScrollHandle scrollHandle = new DefaultScrollHandle(this);


        // The PDF is downloaded off the main thread and streamed into the viewer
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A malformed or missing URL string throws MalformedURLException, which is an
                    // IOException, so it ends in the catch block below.
                    URL url = new URL(getIntent().getStringExtra("url"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    // Both limits are 10000 ms; a stalled server surfaces as a
                    // SocketTimeoutException, also an IOException, and takes the failure path.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.connect();
                    // getResponseCode blocks until the status line arrives; the check below reads
                    // the same reply again.
                    System.out.println("connection.getResponseCode()="+connection.getResponseCode());

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        // Held as final for the posted runnable; the viewer reads it after this
                        // thread has returned.
                        final InputStream input = connection.getInputStream();
                        // The viewer is set up on the main thread; it reads the stream on its own.
                        getHandler().post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The chained calls only configure the load; nothing is read or
                                // rendered until load() at the end of the chain.
                                pdfView.fromStream(input).a(0).a(true).onLoad(new OnLoadCompleteListener()
                                {
                                    @Override
                                    public void loadComplete(int nbPages)
                                    {
                                        // Posted to the handler so the view change runs on the
                                        // handler's thread, whichever thread calls the listener.
                                        getHandler().post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                loadingView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }).scrollHandle(scrollHandle).b(10).load();
                            }
                        });
                    }
                    else
                    {
                        // A failed reply ends as a failed connection does, below.
                        connection.disconnect();
                        throw new IOException(url.toString());
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    // The catch block runs on the worker thread, so hiding the view is posted to
                    // the handler.
                    getHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            loadingView.setVisibility(View.GONE);
                        }
                    });
                    sendStringMessage("加载失败");
                }
            }
        }).start();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_pdf;
    }
}
