/*
 * Builds each shop network request off the main thread and then queues it on the shared Volley
 * queue. execute posts to the main looper, and a RequestQueueTask starts there. Its doInBackground
 * calls the subclass's beforeRequest, and its onPostExecute applies the caching choice and queues
 * the request, linking it to mFuture. A finished request comes back through onAfterRequest to
 * afterRequest, where subclasses may queue one follow-up with addSecondRequest. Subclasses must
 * assign mFuture before execute, since both queuing paths call setRequest on it.
 */
package com.samsung.android.coreapps.shop.network.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.shop.network.RequestListener;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.network.manager.RequestQueueManager;
import com.samsung.android.coreapps.shop.utils.ShopLog;

public abstract class AbstractRequestTask<T> implements RequestListener.OnAfterRequestListener<T> {

    /**
     * Set by subclasses once a follow-up request has been queued for the current failure. While it
     * is set, the first attempt's error message is held back.
     */
    protected boolean mbRetried;
    protected int mResponseCode;
    protected String mDuid;
    protected String mAccessToken;
    protected String mDeviceId;

    protected String mShopAddress;
    protected String mUaAddress;
    protected String mRefreshToken;
    protected RequestFuture<T> mFuture;
    protected Handler mHandler;
    protected RequestListener.OnProcessAuthResultListener mProcessAuthResultListener;
    protected RequestListener.OnProcessResponseListener<T> mProcessResponseListener;

    public AbstractRequestTask(Handler handler, int responseCode, String shopAddress, String uaAddress,
            String duid, String accessToken, String refreshToken, String deviceId,
            RequestListener.OnProcessAuthResultListener processAuthResultListener,
            RequestListener.OnProcessResponseListener<T> processReponseListener) {
        mHandler = handler;
        mResponseCode = responseCode;
        mShopAddress = shopAddress;
        mUaAddress = uaAddress;
        mDuid = duid;
        mAccessToken = accessToken;
        mDeviceId = deviceId;
        mProcessAuthResultListener = processAuthResultListener;
        mProcessResponseListener = processReponseListener;
        mRefreshToken = refreshToken;
    }

    abstract protected void afterRequest(int statusCode, T response, final ErrorEntry error);

    abstract protected Request<T> beforeRequest();

    public void execute() {
        // The AsyncTask is created and started on the main thread whatever thread calls execute,
        // since the platform class expects to be started there.
        Handler tHandler = new Handler(Looper.getMainLooper());
        tHandler.post(new Runnable() {

            @Override
            public void run() {
                ShopLog.d("AbstractRequestTask", "RequestQueueTask execute",
                        AbstractRequestTask.class.getSimpleName());
                new RequestQueueTask().execute();
            }
        });
    }

    protected boolean isShouldCache() {
        return true;
    }

    /**
     * Builds nothing in the background: the given request is queued from the caller's thread with
     * the same caching choice. mFuture is then pointed at it, so getFuture follows the newest
     * attempt.
     */
    protected void addSecondRequest(Request<T> request) {
        request.setShouldCache(isShouldCache());
        mFuture.setRequest(RequestQueueManager.getInstance().addToRequestQueue(request));
    }

    @Override
    public void onAfterRequest(int statusCode, T response, ErrorEntry error) {
        afterRequest(statusCode, response, error);
    }

    public RequestFuture<T> getFuture() {
        return mFuture;
    }

    private class RequestQueueTask extends AsyncTask<Void, Void, Request<T>> {

        @Override
        protected Request<T> doInBackground(Void... params) {
            // Runs off the main thread, so the subclass can read device details and build URLs
            // without blocking the UI.
            return beforeRequest();
        }

        @Override
        protected void onPostExecute(Request<T> request) {
            // Implementations must return a request, because its caching flag is set here before
            // it is queued.
            request.setShouldCache(isShouldCache());
            mFuture.setRequest(RequestQueueManager.getInstance().addToRequestQueue(request));
        }
    }
}
