/*
 * Keeps one process-wide Volley RequestQueue, created lazily from the application context, and
 * adds tagged requests to it. Requests can be cancelled in groups by a tag built from a category
 * id and an item id. getTag must match the tag used when a request was added for cancelRequest to
 * find it.
 */
package com.samsung.android.coreapps.shop.network.manager;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.shop.utils.ShopLog;

public class RequestQueueManager {

	private static final String TAG = RequestQueueManager.class.getSimpleName();
	private static RequestQueueManager mInstance;
	private RequestQueue mRequestQueue;

	private RequestQueueManager() {
	}

	public static RequestQueueManager getInstance(){

		if (mInstance == null) {
			mInstance =  new RequestQueueManager();
		}
		return mInstance;
	}

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on first use, so cancelRequest does nothing until some request has been added.
            mRequestQueue = Volley.newRequestQueue(CommonApplication.getContext());
        }
        
        return mRequestQueue;
    }
    
    public <T> void addToRequestQueue(Request<T> req, String tag) {
    	
    	 // A null or empty tag falls back to the class name, so those requests can only be
    	 // cancelled together under that tag.
    	 req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
         getRequestQueue().add(req);
    }

	public <T> Request<T> addToRequestQueue(Request<T> req) {

		req.setTag(TAG);
		return getRequestQueue().add(req);
	}
	
	public void cancelRequest(int categoryId, int itemId) {
		if (mRequestQueue != null) {
			String requestTag = getTag(categoryId, itemId);
			// getTag(3, 15) yields "3_15", which cancels only requests added with that exact tag.
			mRequestQueue.cancelAll(requestTag);
			ShopLog.d("RequestQueueManager",
					"Request cancelled for category: " + categoryId+ " and itemid: " + itemId, TAG);
		}
	}
	
	public String getTag(int categoryId, int itemId){
		return String.valueOf(categoryId) + "_" +String.valueOf(itemId);
	}
}
