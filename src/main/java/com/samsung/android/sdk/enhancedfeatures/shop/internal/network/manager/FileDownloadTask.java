/*
 * Downloads one URL into a target file as a Callable, writing first to a randomly named temporary
 * file in the target's directory and then renaming it over the target, and reports progress and
 * one final outcome to registered Android Handlers. A single lock guards the handler list, the tag
 * map, the stop flag and the notification flag, so addHandler, removeHandler and cancel can run
 * from other threads while call() runs. call() runs download(), turns its result into a done,
 * canceled or failed message, and then tells FileDownloadManager that the URL has finished. Once
 * the first final message has gone out, no further messages are sent and the handlers are cleared.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

public final class FileDownloadTask implements Callable<File> {
    /**
     * Message "what" codes. A progress message carries the percent in arg1 and the handler's tag
     * as obj, and a final message carries one of the result objects below as obj.
     */
    public static final int FILE_DOWNLOAD_PROGESS_CHANGED = 1;
    public static final int FILE_DOWNLOAD_DONE = 2;
    public static final int FILE_DOWNLOAD_CANCELED = 3;
    public static final int FILE_DOWNLOAD_FAILED = 4;
    /**
     * Bytes read per loop pass, and each pass that reads data sends one progress message.
     */
    private static final int BUFFER_SIZE = 1024;

    private static final String TAG = FileDownloadTask.class.getSimpleName();
    /**
     * Shared by every task and seeded once at class load, and its nextLong values name the
     * temporary files.
     */
    private static final Random FILE_NAME_GENERATOR = new Random(System.currentTimeMillis());

    /**
     * Guards both handler collections, mIsStopped and mIsNotifyToHandler.
     */
    private final Object mLockObject = new Object();

    /**
     * Handlers in the order they were added, with each handler's tag kept in the map beside it.
     */
    private List<Handler> mHandlerList = new ArrayList<Handler>();
    private Map<Handler, Object> mHandlerTagMap = new HashMap<Handler, Object>();

    private String mUrl;
    private File mFile;

    /**
     * Set by the first final message and then checked first in notifyToHandler, so progress
     * messages also stop after it.
     */
    private boolean mIsNotifyToHandler = false;
    private boolean mIsStopped = false;
    private boolean mUseCache;
    private Map<String, String> mPropertyOption;

    /**
     * Defaults to using an existing target file and to adding no extra request headers.
     */
    FileDownloadTask(String url, File file) {
        this(url, file, true, null);
    }

    FileDownloadTask(String url, File file, boolean useCache, Map<String, String> property) {
        this.mUrl = url;
        this.mFile = file;
        this.mUseCache = useCache;
        this.mPropertyOption = property;
    }

    /**
     * A handler that is already registered is ignored, so the tag it was first added with is kept.
     */
    void addHandler(Handler handler, Object tag) {
        synchronized (mLockObject) {
            if (!mHandlerList.contains(handler)) {
                mHandlerList.add(handler);
                mHandlerTagMap.put(handler, tag);
            }
        }
    }

    /**
     * Returns how many handlers remain, even when the given handler was never registered.
     */
    int removeHandler(Handler handler) {
        synchronized (mLockObject) {
            if (mHandlerList.contains(handler)) {
                mHandlerList.remove(handler);
                mHandlerTagMap.remove(handler);
            }
            return mHandlerList.size();
        }
    }

    @Override
    public File call() throws Exception {
        try {
            // True means the file is ready, whether it was downloaded or already there, and false
            // means a stop was seen during the read loop.
            if (download()) {
                notifyToHandler(FILE_DOWNLOAD_DONE, 0, 0, mFile);
                return mFile;
            } else {
                notifyToHandler(FILE_DOWNLOAD_CANCELED, 0, 0, null);
            }
        } catch (IOException e) {
            notifyToHandler(FILE_DOWNLOAD_FAILED, 0, 0, null);
            ShopLog.e(e, TAG);
            throw e;
        } finally {
            // Runs on every exit path, including the rethrown IOException.
            FileDownloadManager.getInstance().onFileDownloadTaskFinished(mUrl);
        }

        // Reached only after a cancel, so the Future result is null.
        return null;
    }

    private boolean download() throws IOException {
        // doesTargetFileExist first deletes a zero-length target, so an empty leftover file is
        // downloaded again.
        if (mUseCache && doesTargetFileExist()) {
            ShopLog.d("Discovering cached file.", TAG);
            return true;
        }

        InputStream input = null;
        FileOutputStream output = null;
        File tempFile = null;
        HttpURLConnection connection = null;
        // The temporary file goes into the target's own directory, so the final rename stays
        // within one directory.
        String tempFileName = String.valueOf(FILE_NAME_GENERATOR.nextLong());

        try {
            String url = mUrl;
            ShopLog.d("Execute download: " + url, TAG);

            URL downloadUrl = new URL(url);
            connection = (HttpURLConnection) downloadUrl.openConnection();

            if (connection == null) {
                throw new IOException("UrlConnection must be not null.");
            }

            connection.setDoInput(true);
            // Turns off caching for this request, and the no-transform header asks intermediaries
            // not to alter the body.
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("cache-control", "no-transform");
            // The manager's one timeout value is used both for connecting and for each blocking
            // read.
            connection.setConnectTimeout(FileDownloadManager.getInstance().getConnectionTimeout());
            connection.setReadTimeout(FileDownloadManager.getInstance().getConnectionTimeout());

            // Caller headers are added after the defaults, and addRequestProperty appends rather
            // than replaces, so a caller cache-control value adds a second value.
            if (mPropertyOption != null && mPropertyOption.size() > 0) {
                for (Map.Entry<String, String> property : mPropertyOption.entrySet()) {
                    connection.addRequestProperty(property.getKey(), property.getValue());
                }
            }

            connection.connect();
            // HttpURLConnection gives -1 when the length is unknown, and in that case progress
            // stays at 0.
            final int contentLength = connection.getContentLength();

            File directory = mFile.getParentFile();
            if (directory != null && !directory.exists()) {
                // mkdirs can fail because another thread created the directory in the meantime, so
                // that case is not treated as an error.
                if (!directory.mkdirs() && !directory.exists()) {
                    throw new IOException("Can't make directory. " + directory.getCanonicalPath());
                }
            }

            // With no parent directory, the temporary file is resolved like a bare relative name.
            tempFile = new File(directory, tempFileName);
            output = new FileOutputStream(tempFile);
            input = new BufferedInputStream(connection.getInputStream());

            byte[] buffer = new byte[BUFFER_SIZE];
            int readLength;

            long totalReadBytes = 0;

            while (true) {
                readLength = input.read(buffer);

                // A stop request is honoured after every read, including the final one
                synchronized (mLockObject) {
                    if (mIsStopped || Thread.currentThread().isInterrupted()) {
                        ShopLog.w("FileDownloadTask is stopped.", TAG);
                        if (tempFile != null) {
                            try {
                                tempFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Returning false leads call() to send the canceled message, and the
                        // finally block still closes the connection and streams.
                        return false;
                    }
                }

                if (readLength == -1) {
                    break;
                }

                totalReadBytes += readLength;

                int progress = 0;
                // Example: with a content length of 2048, the first 1024 bytes give 1024*100/2048
                // = 50. totalReadBytes is a long, so the product does not overflow for large
                // files.
                if (contentLength != 0 && contentLength != -1) {
                    progress = (int) (totalReadBytes * 100 / contentLength);
                }

                // Progress is sent before the chunk is written, under the lock in notifyToHandler.
                publishProgress(progress);

                output.write(buffer, 0, readLength);
            }

            // An empty body counts as a failure, and the catch below deletes the temporary file.
            if (tempFile.length() <= 0) {
                throw new IOException("File length is 0.");
            }

            // An existing target is replaced by the new download.
            if (!mFile.exists() || mFile.delete()) {
                if (!tempFile.renameTo(mFile)) {
                    throw new IOException("Can't rename file.");
                }
            } else {
                throw new IOException("Can't delete file.");
            }

            ShopLog.d("file name: " + mFile.getPath() + ", size: " + mFile.length(), TAG);
        } catch (IOException e) {
            ShopLog.e(e.getMessage(), TAG);
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            throw e;
        } finally {
            // Runs on success, stop and failure alike, and each close only logs its own error so
            // the remaining resources still get closed.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    ShopLog.e(e, TAG);
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    ShopLog.e(e, TAG);
                }
            }

            if (output != null) {
                try {
                    output.close();
                } catch (Exception e) {
                    ShopLog.e(e, TAG);
                }
            }
        }

        return true;
    }

    /**
     * Only sets the flag. download() checks it after its next read returns, so a blocked read can
     * delay the stop until the read timeout.
     */
    void cancel() {
        synchronized (mLockObject) {
            mIsStopped = true;
        }
    }

    private void publishProgress(int value) {
        notifyToHandler(FILE_DOWNLOAD_PROGESS_CHANGED, value, 0, null);
    }

    // An empty target file is deleted and treated as missing
    private boolean doesTargetFileExist() {
        // A missing file also reports a length of 0. delete() then returns false and exists()
        // returns false, so the result is false.
        return !(mFile.length() == 0 && mFile.delete()) && mFile.exists();
    }

    private void clearHandler() {
        synchronized (mLockObject) {
            mHandlerList.clear();
            mHandlerTagMap.clear();
        }
    }

    /**
     * The lock is held while messages are queued, and sendToTarget only queues each message for
     * its handler's thread.
     */
    private void notifyToHandler(int what, int arg1, int arg2, Object param) {
        synchronized (mLockObject) {
            if (mIsNotifyToHandler) {
                return;
            }

            switch (what) {
            case FILE_DOWNLOAD_PROGESS_CHANGED:
                for (Handler handler : mHandlerList) {
                    Message.obtain(handler, what, arg1, arg2, mHandlerTagMap.get(handler)).sendToTarget();
                }
                break;
            case FILE_DOWNLOAD_DONE:
                // The flag is set before sending, and clearHandler takes the same lock again,
                // which Java's reentrant monitors allow.
                mIsNotifyToHandler = true;
                for (Handler handler : mHandlerList) {
                    // Each handler gets its own result object carrying the tag it registered with.
                    DownloadDoneResult result = new DownloadDoneResult();
                    result.setFile(mFile);
                    result.setDownloadUrl(mUrl);
                    result.setTag(mHandlerTagMap.get(handler));
                    Message.obtain(handler, what, result).sendToTarget();
                }
                clearHandler();
                break;
            case FILE_DOWNLOAD_CANCELED:
                mIsNotifyToHandler = true;
                for (Handler handler : mHandlerList) {
                    AbstractResult cancelResult = new DownloadCanceledResult();
                    cancelResult.setTag(mHandlerTagMap.get(handler));
                    Message.obtain(handler, what, cancelResult).sendToTarget();
                }
                clearHandler();
                break;
            case FILE_DOWNLOAD_FAILED:
                mIsNotifyToHandler = true;
                for (Handler handler : mHandlerList) {
                    AbstractResult failedResult = new DownloadFailedResult();
                    failedResult.setTag(mHandlerTagMap.get(handler));
                    Message.obtain(handler, what, failedResult).sendToTarget();
                }
                clearHandler();
                break;
            }
        }
    }

    /**
     * Base of the final-message payloads, carrying the registering handler's tag. These are inner
     * classes, so each instance belongs to the task that created it.
     */
    public class AbstractResult {
        protected Object tag;

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }
    }

    /**
     * Payload of the done message, with the target file and the URL it came from.
     */
    public class DownloadDoneResult extends AbstractResult {
        private File mFile;
        private String mDownloadUrl;

        public File getFile() {
            return mFile;
        }

        public void setFile(File file) {
            mFile = file;
        }

        public String getDownloadUrl() {
            return mDownloadUrl;
        }

        public void setDownloadUrl(String url) {
            mDownloadUrl = url;
        }
    }

    public class DownloadCanceledResult extends AbstractResult {
    }

    public class DownloadFailedResult extends AbstractResult {
    }
}
