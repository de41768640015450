/*
 * Creates a live session and opens the camera streaming screen. Tapping the start button runs a
 * background thread that requests "/zhibo/create" from the host stored in the STREAM_HOST
 * metadata. It then launches SWCameraStreamingActivity with the response text, or null, as the
 * "stream_json_str" extra.
 */
package com.dw.jm.caijing.live.push;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;
import com.app.api.resources.AppUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LivePushActivity extends SlideBackActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_push;
    }

    /**
     * Returns the body only for an HTTP 200 reply with a positive Content-Length. A reply without
     * a length (getContentLength gives -1) or with an empty body returns null. Any exception posts
     * "Network error!" and also returns null.
     */
    private String requestStreamJson() {
        InputStream is;
        byte[] data;
        String result = null;
        try {
            String path = AppUtils.getMetaDataValue("STREAM_HOST") + "/zhibo/create";
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int len = conn.getContentLength();
                if (len > 0) {
                    is = conn.getInputStream();
                    data = new byte[len];
                    // 单次 read 不一定读满，循环读到内容长度或流结束
                    int alen = 0;
                    int count;
                    // read returns -1 at end of stream, so the loop stops early if the body is
                    // shorter than announced, and only the alen bytes actually read are decoded.
                    while (alen < len && (count = is.read(data, alen, len - alen)) > 0) {
                        alen += count;
                    }
                    is.close();
                    if (alen > 0) {
                        // Decoded with the platform default charset.
                        result = new String(data, 0, alen);
                    }
                }
            }
        } catch (Exception e) {
            sendStringMessage("Network error!");
        }
        return result;
    }

    @Override
    protected void initViews() {
        Button btn = (Button) findViewById(R.id.start);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request runs off the main thread because Android rejects network I/O on the
                // UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            String str = requestStreamJson();
                            Intent intent = new Intent(asContext(), SWCameraStreamingActivity.class);
                            // This extra is null whenever requestStreamJson failed.
                            intent.putExtra("stream_json_str", str);
                            System.out.println("stream_json_str：" + str);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        });
    }
}
