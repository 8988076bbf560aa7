/*
 * Lazily created singleton that submits each download as a FileDownloadTask to a cached pool and
 * blocks the calling thread until it ends. Both downloadSync forms meet in download, one passing
 * request properties, the other a progress handler and tag. A null task result becomes
 * InterruptedException, an interrupt of the waiting thread cancels the task, and every other
 * failure reaches the caller as IOException.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager;

import android.content.Context;
import android.os.Handler;

import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.IoUtils;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs FileDownloadTasks on its own threads and waits for them.
 */
public class FileDownloadManager {
    private static final String TAG = FileDownloadManager.class.getSimpleName();
    private static final String TEMP_DOWNLOAD_DIR_NAME = "download";
    /**
     * Thirty seconds in milliseconds; this class only hands it out through getConnectionTimeout
     * and does not apply it.
     */
    private static final int CONNECTION_TIMEOUT = 30 * 1000;

    private static FileDownloadManager sInstance;

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    private FileDownloadManager() {
    }

    /**
     * The folder for downloads in progress; it sits beside the files folder, so a downloaded file
     * can be renamed into it.
     */
    public static File getTempDownloadDirectory(Context context) {
        File dir = new File(IoUtils.getCacheDirectory(context), TEMP_DOWNLOAD_DIR_NAME);
        // A failed mkdirs is only logged; the folder is returned anyway, so the caller's first
        // write there fails instead.
        if (!dir.exists() && !dir.mkdirs()) {
            ShopLog.d("temp download directory mkdir fail", TAG);
        }
        return dir;
    }

    public int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    public File downloadSync(String url, File targetFile, Map<String, String> propOption)
            throws IOException, InterruptedException {
        return download(url, targetFile, propOption, null, null);
    }

    /**
     * Progress reaches the handler as what FILE_DOWNLOAD_PROGESS_CHANGED, arg1 the percent and obj
     * the tag.
     */
    public File downloadSync(Handler handler, String url, File targetFile, Object tag)
            throws IOException, InterruptedException {
        return download(url, targetFile, null, handler, tag);
    }

    void onFileDownloadTaskFinished(String url) {
        ShopLog.d("download finished: " + url, TAG);
    }

    private File download(String url, File targetFile, Map<String, String> propOption, Handler handler, Object tag)
            throws IOException, InterruptedException {
        FileDownloadTask task = new FileDownloadTask(url, targetFile, true, propOption);
        if (handler != null) {
            task.addHandler(handler, tag);
        }
        Future<File> future = mExecutor.submit(task);

        try {
            // Blocks until the task returns or throws, or until this thread is interrupted.
            File file = future.get();
            if (file == null) {
                // This is thrown inside the try, so it also passes through the catch below, which
                // calls cancel on the finished task before rethrowing; callers see a null result
                // as a cancellation.
                throw new InterruptedException("download cancelled: " + url);
            }
            return file;
        } catch (InterruptedException e) {
            // The waiting thread was interrupted (its worker was cancelled): stop the download.
            task.cancel();
            throw e;
        } catch (ExecutionException e) {
            // Unwraps the task's failure: an IOException is rethrown as is and anything else is
            // wrapped by IoUtils.buildIOException, so callers handle only IOException and
            // InterruptedException.
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            throw IoUtils.buildIOException(cause);
        }
    }
}
