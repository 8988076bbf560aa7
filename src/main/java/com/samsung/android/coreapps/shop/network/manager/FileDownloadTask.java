/*
 * Downloads one URL to a target file as a Callable, so it can be submitted to an executor, and
 * reports progress and the final outcome to registered Android Handlers. call() runs download(),
 * which may reuse a cached non-empty target file or stream the HTTP body into a randomly named
 * temporary file beside the target and then rename it into place. addHandler, removeHandler and
 * cancel can be called from other threads; they share handler state and the stop flag with the
 * download thread under one lock. Whatever the outcome, call() tells FileDownloadManager that the
 * task for this URL has finished.
 */
package com.samsung.android.coreapps.shop.network.manager;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * This class is executed to download a file.
 */
public final class FileDownloadTask implements Callable<File> {

    private final static String TAG = FileDownloadTask.class.getSimpleName();
    /**
     * Shared by all tasks and seeded with the current time; it only supplies temporary file names.
     */
    private final static Random FILE_NAME_GENERATOR = new Random(System.currentTimeMillis());
    private final static int BUFFER_SIZE = 1024;

    public final static int FILE_DOWNLOAD_PROGESS_CHANGED = 1;
    public final static int FILE_DOWNLOAD_DONE = 2;
    public final static int FILE_DOWNLOAD_CANCELED = 3;
    public final static int FILE_DOWNLOAD_FAILED = 4;

    private String mUrl;
    private File mFile;
    /**
     * Set by cancel() and read by the download loop after each read, always under mLockObject.
     */
    private boolean mIsStopped = false;
    /**
     * Becomes true on the first terminal notification (done, canceled or failed), after which
     * notifyToHandler sends nothing more, progress included.
     */
    private boolean mIsNotifyToHandler = false;
    private boolean mUseCache;

    private final Object mLockObject = new Object();
    /**
     * Keeps registration order for delivery; mHandlerTagMap holds the tag that is returned to each
     * handler with every message.
     */
    private List<Handler> mHandlerList = new ArrayList<Handler>();
    private Map<Handler, Object> mHandlerTagMap = new HashMap<Handler, Object>();
    private Map<String, String> mPropertyOption;

    /**
     * @param url
     *            - url to download from
     * @param targetFile
     *            - target file to be downloaded
     */
    FileDownloadTask(String url, File targetFile) {
        // Cache reuse is on by default and no extra request headers are sent.
        this(url, targetFile, true, null);
    }

    /**
     * @param propOption
     *            - HTTP property options
     */
    FileDownloadTask(String url, File targetFile, boolean useCache,
            Map<String, String> propOption) {
        mUrl = url;
        mFile = targetFile;
        mUseCache = useCache;
        mPropertyOption = propOption;
    }

    void addHandler(Handler handler, Object tag) {
        synchronized (mLockObject) {
            // A handler that is already registered is ignored, so its first tag stays in effect.
            if (mHandlerList.contains(handler) == false) {
                mHandlerList.add(handler);
                mHandlerTagMap.put(handler, tag);
            }
        }
    }

    /**
     * removes handler from the list.
     * 
     * @param handler
     * @return number of remaining handlers
     */
    int removeHandler(Handler handler) {
        synchronized (mLockObject) {
            if (mHandlerList.contains(handler)) {
                mHandlerList.remove(handler);
                mHandlerTagMap.remove(handler);
            }

            // The caller can use the remaining count, for example to decide whether to cancel a
            // task nobody listens to any more; removing an unknown handler just returns the
            // current count.
            return mHandlerList.size();
        }
    }

    /**
     * @return downloaded file
     * @throws IOException
     *             if any IoError occurs.
     */
    @Override
    public File call() throws Exception {
        try {
            if (download() == true) {
                // DONE is sent before the method returns, so handlers get the file even if the
                // Future result is ignored.
                notifyToHandler(FILE_DOWNLOAD_DONE, 0, 0, mFile);
                return mFile;
            } else {
                // A cancelled download returns null from call(); only IOException leads to the
                // FAILED message, and it is rethrown to the Future.
                notifyToHandler(FILE_DOWNLOAD_CANCELED, 0, 0, null);
            }
        } catch (IOException e) {
            ShopLog.e(e,TAG);
            notifyToHandler(FILE_DOWNLOAD_FAILED, 0, 0, null);
            throw e;
        } finally {
            // Runs on success, cancel and any exception, so the manager can forget this URL.
            FileDownloadManager.getInstance().onFileDownloadTaskFinished(mUrl);
        }
        return null;
    }

    /**
     * 
     * @return returns true if the file is downloaded.
     */
    private boolean download() throws IOException {
        // With caching on, an existing non-empty target counts as downloaded and no network
        // request is made.
        if (mUseCache && doesTargetFileExist()) {
            ShopLog.d("Discovering cached file.", TAG);
            return true;
        }

        // The random long, possibly negative, becomes the file name, for example "-4821…", so
        // parallel tasks writing to the same directory are unlikely to collide.
        String tmpFileName = String.valueOf(FILE_NAME_GENERATOR.nextLong());
        File tmpFile = null;
        FileOutputStream fos = null;
        int contentLength = 0;
        long totalContentLength = 0;
        HttpURLConnection conn = null;
        BufferedInputStream is = null;
        try {
            String urlString = mUrl;
            ShopLog.d("Execute download: " + urlString, TAG);
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            if (conn == null) {
                throw new IOException("UrlConnection must be not null.");
            }
            conn.setDoInput(true);
            // HTTP caching is turned off, so every request reaches the server; the same manager
            // value is used for both connect and read timeouts.
            conn.setUseCaches(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("cache-control", "no-transform");
            conn.setConnectTimeout(FileDownloadManager.getInstance()
                    .getConnectionTimeout());
            conn.setReadTimeout(FileDownloadManager.getInstance()
                    .getConnectionTimeout());

            if (mPropertyOption != null && mPropertyOption.size() > 0) {
                for (Map.Entry<String, String> entry : mPropertyOption.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            conn.connect();

            // This is -1 when the server gives no length, and then progress stays at 0.
            contentLength = conn.getContentLength();
            File parentDir = mFile.getParentFile();
            if (parentDir != null && parentDir.exists() == false) {
                if (parentDir.mkdirs()
                        && parentDir.exists() == false) {
                    throw new IOException("Can't make directory. "
                            + parentDir.getCanonicalPath());
                }
            }

            // The temporary file sits in the target's own directory, so the later renameTo stays
            // within one directory.
            tmpFile = new File(parentDir, tmpFileName);
            fos = new FileOutputStream(tmpFile);
            is = new BufferedInputStream(conn.getInputStream());
            int read;
            byte[] buffer = new byte[BUFFER_SIZE];

            // Loop to read byte from InputStream; a stop request is honoured even at end of stream.
            while (true) {
                read = is.read(buffer);
                synchronized (mLockObject) {
                    if (mIsStopped || Thread.currentThread().isInterrupted()) {
                        ShopLog.w("FileDownloadTask is stopped.", TAG);
                        if (tmpFile != null) {
                            try {
                                tmpFile.delete();
                            } catch (Exception inner) {
                                ShopLog.e(inner, TAG);
                            }
                        }
                        return false;
                    }
                }

                if (read == -1) {
                    break;
                }

                totalContentLength += read;
                int percent = 0;
                if (contentLength != 0 && contentLength != -1) {
                    // The product is computed in long, so 100 times a large byte count cannot
                    // overflow int; for example 1024 of 2048 bytes gives 50.
                    long percentLong = 100 * totalContentLength / contentLength;
                    percent = (int) percentLong;
                }

                // notify progress to handlers
                publishProgress(percent);
                fos.write(buffer, 0, read);
            }

            // Raise IOException if size is 0.
            if (tmpFile.length() <= 0) {
                throw new IOException("File length is 0.");
            }

            // When the target already exists, it is replaced by the fresh download.
            if (!mFile.exists() || mFile.delete()) {
                // Change name to actual saved file name.
                if (!tmpFile.renameTo(mFile)) {
                    throw new IOException("Can't rename file.");
                }
            } else {
                throw new IOException("Can't delete file.");
            }
            ShopLog.w("file name: " + mFile.getPath() + ", size: "
                    + mFile.length(), TAG);
            return true;
        } catch (IOException e) {
            // Any IOException, including the ones thrown above, removes the partial temporary file
            // before it is rethrown to call().
            ShopLog.e(e.getMessage(), TAG);

            // delete the temp file.
            if (tmpFile != null) {
                try {
                    tmpFile.delete();
                } catch (Exception inner) {
                    ShopLog.e(inner, TAG);
                }
            }
            throw e;
        } finally {
            // The connection and both streams are released on success, on cancel and on error; a
            // failure while closing one is logged and does not stop the others.
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    ShopLog.e(e, TAG);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    ShopLog.e(e, TAG);
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    ShopLog.e(e, TAG);
                }
            }
        }
    }

    /**
     * cancels file download.
     */
    void cancel() {
        synchronized (mLockObject) {
            // Only sets the flag; the download thread notices it after its next read returns, so a
            // blocked read delays the cancel.
            mIsStopped = true;
        }
    }

    /**
     * notifies the downloading progress to handlers.
     * 
     * @param percent
     *            - percentage of downloading progress
     */
    private void publishProgress(int percent) {
        notifyToHandler(FILE_DOWNLOAD_PROGESS_CHANGED, percent, 0, null);
    }

    private boolean doesTargetFileExist() {
        // A zero-length target is deleted and reported as missing so it gets downloaded again; if
        // the delete fails, exists() decides.
        if (mFile.length() == 0) {
            if (mFile.delete()) {
                return false;
            }
        }

        return mFile.exists();
    }

    private void clearHandler() {
        synchronized (mLockObject) {
            // Called from notifyToHandler while it already holds mLockObject, which Java locks
            // allow again on the same thread.
            mHandlerList.clear();
            mHandlerTagMap.clear();
        }
    }

    /**
     * notify to handlers with result code.
     * 
     * @param what
     *            - result code of the task. eg.
     *            {@link #FILE_DOWNLOAD_CANCELED}
     */
    private void notifyToHandler(int what, int arg1, int arg2, Object obj) {
        synchronized (mLockObject) {
            // Terminal results are delivered at most once, and the handler list is cleared
            // afterwards.
            if (mIsNotifyToHandler) {
                return;
            }

            switch (what) {
                case FILE_DOWNLOAD_PROGESS_CHANGED:
                    for (Handler handler : mHandlerList) {
                        // Progress messages carry the percent in arg1 and the handler's own tag as
                        // obj.
                        Message.obtain(handler, what, arg1, arg2,
                                mHandlerTagMap.get(handler)).sendToTarget();
                    }
                    break;
                case FILE_DOWNLOAD_DONE:
                    AbstractResult result;
                    mIsNotifyToHandler = true;
                    for (Handler handler : mHandlerList) {
                        // A new result object is built for each handler, because every handler
                        // gets its own tag.
                        result = new DownloadDoneResult();
                        ((DownloadDoneResult) result).setFile(mFile);
                        ((DownloadDoneResult) result).setDownloadUrl(mUrl);
                        result.setTag(mHandlerTagMap.get(handler));
                        Message.obtain(handler, what, result).sendToTarget();
                    }
                    clearHandler();
                    break;
                case FILE_DOWNLOAD_CANCELED:
                    mIsNotifyToHandler = true;
                    for (Handler handler : mHandlerList) {
                        result = new DownloadCanceledResult();
                        result.setTag(mHandlerTagMap.get(handler));
                        Message.obtain(handler, what, result).sendToTarget();
                    }
                    clearHandler();
                    break;
                case FILE_DOWNLOAD_FAILED:
                    mIsNotifyToHandler = true;
                    for (Handler handler : mHandlerList) {
                        result = new DownloadFailedResult();
                        result.setTag(mHandlerTagMap.get(handler));
                        Message.obtain(handler, what, result).sendToTarget();
                    }
                    clearHandler();
                    break;
            }
        }
    }

    /**
     * These are inner, non-static classes, so each result also holds a reference to the task that
     * created it.
     */
    public class AbstractResult {
        protected Object tag;

        /**
         * @return the tag
         */
        public Object getTag() {
            return tag;
        }

        /**
         * @param tag
         *            the tag to set
         */
        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    public class DownloadDoneResult extends AbstractResult {
        private File mFile;
        private String mDownloadUrl;

        /**
         * @return the file
         */
        public File getFile() {
            return mFile;
        }

        /**
         * @param file
         *            the file to set
         */
        public void setFile(File file) {
            this.mFile = file;
        }

        /**
         * @return the downloadUrl
         */
        public String getDownloadUrl() {
            return mDownloadUrl;
        }

        /**
         * @param downloadUrl
         *            the downloadUrl to set
         */
        public void setDownloadUrl(String downloadUrl) {
            this.mDownloadUrl = downloadUrl;
        }
    }

    public class DownloadCanceledResult extends AbstractResult {

    }

    public class DownloadFailedResult extends AbstractResult {

    }
}
