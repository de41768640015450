/*
 * Fetches upload keys, tokens and a compress quality from a URL, then sends the source to Qiniu
 * storage. start runs the GET, and its callback picks the files, byte or path array and hands it
 * to uploadBatch. uploadBatch uploads the head item and, from that item's completion handler,
 * calls itself on the remaining items. Progress shows as a percentage notice and also goes to the
 * listener. onComplete gets whether every response was OK, along with the collected responses.
 */
package com.z.api.net;

import android.content.Intent;

import com.dw.jm.caijing.R;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.app.api.resources.AppUtils;
import com.app.api.resources.ImageUtils;
import com.app.api.toast.DismissToast;

import java.io.File;
import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads one source (path, file or bytes) with keys and upload tokens fetched from keyUrl. Items
 * upload one at a time, and each one is started from the previous one's completion.
 */
public class ImageUploader {

    // 上传回调 主要是为了获取是否全部上传成功
    private UploadListener listener;
    // 取消上传开关
    private boolean cancelled = false;

    // 是否显示正在上传提示
    private boolean showProgress = false;

    private String keyUrl;
    private String saveDir;

    // true 对压缩的开关控制上传
    private boolean compressEnabled = true;

    /**
     * ANDed with each response's isOK, so one failed item makes the final onComplete report false.
     */
    private boolean allSucceeded = true;

    /**
     * Collects each completion's response JSON in upload order and is handed to onComplete.
     */
    private JSONArray results = new JSONArray();

    private String[] paths = null;
    private File[] files = null;
    private byte[][] byteSources = null;
    /**
     * Item count for progress numbering; the current item's position is totalCount minus the items
     * still in sources.
     */
    private int totalCount = 1;

    private void uploadFile(UploadManager uploader, File file, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        uploader.put(file, key, token, handler, options);
    }

    private void uploadPath(UploadManager uploader, String path, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        uploader.put(path, key, token, handler, options);
    }

    private void uploadBytes(UploadManager uploader, byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        uploader.put(data, key, token, handler, options);
    }

    // 数组里面的东西 会全部上传
    // 上传是一对一的 key token
    private <T> void uploadBatch(final T[] sources, final String[] keys, final String[] tokens, final String dir, final int saveQuality) {
        UploadManager uploader;
        // 上传域名由manifest的QINIU_UP_HOST配置
        Zone zone = new FixedZone(new String[]{AppUtils.getMetaDataValue("QINIU_UP_HOST")});
        try {
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // The recorder keeps upload progress files in dir so an interrupted upload can resume;
            // if the directory or recorder can't be set up, the catch builds a manager without
            // one.
            FileRecorder recorder = new FileRecorder(dir);
            // 自定义记录key: key + 文件名
            uploader = new UploadManager(new Configuration.Builder().zone(zone).recorder(recorder, new KeyGenerator() {
                @Override
                public String gen(String key, File file) {
                    return key + file.getName();
                }
            }).build());
        } catch (Exception e) {
            uploader = new UploadManager(new Configuration.Builder().zone(zone).build());
        }

        UpCompletionHandler handler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject response) {
                // Runs for every finished item, OK or not, so a failed item does not stop the ones
                // after it.
                results.put(response);
                allSucceeded = allSucceeded && respInfo.isOK();

                if (listener != null) {
                    // The index is that of the item just finished, counted from 0: with totalCount
                    // 3 and 3 sources still listed it is 0.
                    listener.onSuccess(key, respInfo, response, totalCount - sources.length, totalCount);
                }

                // keys and tokens are trimmed in step with sources, so each item uses the key and
                // token at its own index; the reply needs at least as many pairs as there are
                // sources.
                final Object[] leftSources = dropFirst(sources); // 上传最后一个 返回递归出口
                if (leftSources != null) {
                    uploadBatch(leftSources, dropFirst(keys), dropFirst(tokens), dir, saveQuality);
                } else {
                    if (listener != null) {
                        listener.onComplete(allSucceeded, results);
                    }
                }
            }
        };
        // No extra params or mime type and no CRC check; the cancel signal is polled by the
        // uploader and stops the upload once cancelled is true.
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // Example: percent 0.456 gives "45%", and with totalCount 3 and 2 sources left
                // "(2/3)" is appended.
                String progress = (int) (percent * 100) + "%";
                if (totalCount > 1) {
                    progress += "(" + (totalCount - sources.length + 1) + "/" + totalCount + ")";
                }
                // Each progress tick shows on the already visible shared DismissToast, which
                // resets its timer, so the notice stays up while progress arrives.
                DismissToast.getInstance().show(progress);

                if (listener != null) {
                    listener.onProgress(key, percent, totalCount - sources.length, totalCount);
                }
            }
        },
            // true 中断上传返回码 false 正常
            new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return cancelled;
                }
            });

        // Compression runs only when enabled with a nonzero server quality, and only for path or
        // File sources; byte sources leave data null. One upload starts per call: the compressed
        // bytes here, or the raw source below when compression was skipped or gave nothing.
        boolean compressed = true;
        if (compressEnabled && saveQuality != 0) {
            byte[] data = null;
            if (sources[0] instanceof String) {
                try {
                    // 压缩路径 返回字节
                    data = ImageUtils.compressPathToBytes((String) sources[0], saveQuality);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (sources[0] instanceof File) {
                try {
                    // 压缩文件 返回字节
                    data = ImageUtils.compressFileToBytes((File) sources[0], saveQuality);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // An empty or failed compression result clears compressed, so the original source is
            // uploaded instead.
            if (data != null && data.length > 0) {
                   uploadBytes(uploader, data, keys[0], tokens[0], handler, options);
            } else {
                compressed = false;
            }
        }

        // 压缩失败或不压缩时上传原始数据
        if (!compressed || !compressEnabled || saveQuality == 0) {
            if (sources[0] instanceof String) {
                uploadPath(uploader, (String) sources[0], keys[0], tokens[0], handler, options);
            } else if (sources[0] instanceof File) {
                uploadFile(uploader, (File) sources[0], keys[0], tokens[0], handler, options);
            } else {
                // 上传(原始)字节
                uploadBytes(uploader, (byte[]) sources[0], keys[0], tokens[0], handler, options);
            }
        }

    }

    /*
     * 返回去掉第一个元素后的数组副本, 只剩一个元素时返回 null。
     */
    private <T> T[] dropFirst(final T[] src) {
        // The copy is one element shorter; with a single element, null is returned instead, which
        // tells uploadBatch the last item finished. Example: a, b, c becomes b, c.
        T[] ret = (T[]) Array.newInstance(src.getClass().getComponentType(), src.length - 1);
        if (src.length == 1) {
            return null;
        }

        try {
            for (int i = 1; i < src.length; i++) {
                ret[i - 1] = src[i];
            }
        } catch (Exception e) {
            ret = null;
        }

        return ret;
    }

    // 启动器
    public void start() {
        // The notice goes to every view attached to the shared DismissToast, and stays up while
        // the key request runs.
        if (showProgress) {
            DismissToast.getInstance().showResource(R.string.uploading_please_wait);
        }
        // The reply gives the compress quality and one photoid/uptokenid pair per item. A failed
        // request or bad JSON ends the upload with onComplete(false).
        HttpGetTask getTask = new HttpGetTask(keyUrl);
        getTask.setCallback(new ResultCallback() {
            @Override
            public void onResult(String url, Intent req, String result, boolean success) {
                if (success) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // 1 压缩模式
                        int quality = jsonObject.getInt("compress");
                        // 2 取出一组上传 key
                        JSONArray photoids = jsonObject.getJSONArray("keys");
                        // 3.1 id
                        String[] incomingKeys = new String[photoids.length()];
                        // 3.2 凭据
                        String[] tokens = new String[photoids.length()];
                        for (int i = 0; i < photoids.length(); i++) {
                            incomingKeys[i] = photoids.getJSONObject(i).getString("photoid");
                            tokens[i] = photoids.getJSONObject(i).getString("uptokenid");
                        }

                        // Source precedence is files, then byteSources, then paths; the setters
                        // fill byteSources or paths with one item.
                        if (files != null) {
                            // 文件数组
                            uploadBatch(files, incomingKeys, tokens, saveDir, quality);
                        } else if (byteSources != null) {
                            // 字节数组
                            uploadBatch(byteSources, incomingKeys, tokens, saveDir, quality);
                        } else {
                            // 路径数组
                            uploadBatch(paths, incomingKeys, tokens, saveDir, quality);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                if (!success && listener != null) {
                    // results holds whatever has been collected so far, which is empty when no
                    // item has finished.
                    listener.onComplete(false, results);
                }
            }
        });
        getTask.start();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void setFileSource(String path, String url, String savePath) {
        // keyUrl is the given url with "1" appended, and start() requests the keys and tokens
        // with it.
        keyUrl = url + "1";
        // Wraps the single path so uploadBatch can treat every source kind as an array.
        paths = new String[] {path};
        saveDir = savePath;
    }

    public void setShowProgress(boolean show) {
        showProgress = show;
    }

    public void setBytesSource(byte[] bytes, String url, String savePath) {
        keyUrl = url + "1";
        // Wrapped as a one-item array; byte sources skip compression in uploadBatch, so they are
        // sent as given.
        byteSources = new byte[][] {bytes};
        saveDir = savePath;
    }
}
