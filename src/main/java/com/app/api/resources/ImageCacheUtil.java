/*
 * Copies a remote image into the app's src directory under an MD5-derived file name, reusing
 * Fresco's disk cache when possible. downloadImage first looks up the encoded cache key in the
 * main and then the small-image disk cache; on a hit it copies the cached file at once. Otherwise
 * fetchAndSave asks the pipeline to fetch and decode the image and, once a bitmap arrives, looks
 * up the now-cached file by the same key and copies it. Results, failures and progress reach the
 * caller through DownloadCallback, on whatever thread the data source signals, since
 * CallerThreadExecutor is used.
 */
package com.app.api.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * 下载图片，并缓存
 * 
 */
public class ImageCacheUtil {

    /**
     * onSuccess receives the copied file in the src directory, not the cache file; onProgress
     * receives the data source's progress value.
     */
    public static interface DownloadCallback {
        void onSuccess(File from);

        void onFailure();

        void onProgress(float progress);

    }

    /**
     * Decoded results go to the caller's subscriber, which runs on the thread that delivers them.
     */
    public static void prefetchBitmap(Context context, Uri uri,
            BaseBitmapDataSubscriber consumer) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);
        dataSource.subscribe(consumer, CallerThreadExecutor.getInstance());

    }

    public static void downloadImage(final Context context, String srcPath,
            final DownloadCallback callback) {

        // mkdir creates only the last path segment; the mkdirs calls further on create any missing
        // parents before a copy.
        File parent = new File(PathConfig.getPath(PathConfig.SRC));
        if (!parent.exists()) {
            parent.mkdir();
        }
        ImageRequest request = ImageRequest
                .fromUri(Uri.parse(srcPath));
        // Computed without a caller context; the same key is reused after a fresh fetch so the
        // file the pipeline just stored can be found.
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(request, null);
        final File src = findCachedFile(cacheKey);
        // The same URL always yields the same 32-character name, so a repeat download overwrites
        // the earlier copy.
        final File target = new File(parent, PathConfig.md5Name(srcPath));
        if (src == null) {
            Uri uri = Uri.parse(srcPath);
            fetchAndSave(uri, cacheKey, target, context, callback);
        } else {
            // 如果父目录不存在则创建父目录
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            // On a cache hit the callback fires synchronously, before downloadImage returns.
            boolean result = copyFile(src, target);
            if (result && callback != null) {
                callback.onSuccess(target);
            } else if (callback != null) {
                callback.onFailure();
            }
        }
    }

    private static void fetchAndSave(final Uri uri, final CacheKey cacheKey,
            final File targetFile, Context context,
            final DownloadCallback callback) {
        final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
        BaseBitmapDataSubscriber dataSubscriber =
                new BaseBitmapDataSubscriber() {

                    @Override
                    public void onNewResultImpl(Bitmap bitmap) {
                        if (bitmap != null) {
                            // If the encoded bytes are in neither disk cache by now, src is null,
                            // copyFile fails when opening it and the caller gets onFailure.
                            File src = findCachedFile(cacheKey);
                            // 如果父目录不存在则创建父目录
                            if (!targetFile.getParentFile().exists()) {
                                targetFile.getParentFile().mkdirs();
                            }
                            boolean result = copyFile(src, targetFile);
                            if (result && callback != null) {
                                callback.onSuccess(targetFile);
                            } else if (callback != null) {
                                callback.onFailure();
                            }
                        } else if (callback != null) {
                            callback.onFailure();
                        }
                    }


                    @Override
                    public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        super.onProgressUpdate(dataSource);
                        if (callback != null) {
                            callback.onProgress(dataSource.getProgress());
                        }
                    }

                };
        dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());
    }

    /**
     * Returns the backing file from the main disk cache, else from the small-image cache, else
     * null; a null key also gives null.
     */
    private static File findCachedFile(CacheKey cacheKey) {
        File src = null;
        if (cacheKey != null) {
            if (ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                src = ((FileBinaryResource) ImagePipelineFactory.getInstance().getMainFileCache().getResource(
                        cacheKey)).getFile();
            } else if (ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(
                    cacheKey)) {
                src = ((FileBinaryResource) ImagePipelineFactory.getInstance().getSmallImageFileCache()
                        .getResource(cacheKey)).getFile();
            }
        }
        return src;
    }

    /**
     * Copies the whole file through FileChannel.transferTo; any exception, including a null
     * source, returns false, and the target may already have been created or truncated by then.
     */
    private static boolean copyFile(File from, File to) {
        FileChannel in = null;
        FileChannel out = null;
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        boolean result;
        try {
            inputStream = new FileInputStream(from);
            in = inputStream.getChannel();
            outputStream = new FileOutputStream(to);
            out = outputStream.getChannel();
            in.transferTo(0, in.size(), out);
            result = true;
        } catch (Exception e) {
            result = false;
        } finally {
            // Close errors are only logged and do not change the returned result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (in != null) {
                    in.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
