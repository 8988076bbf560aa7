/*
 * Bound service that takes sticker package download and cancel requests through a Messenger and
 * replies to each client's Messenger with numeric codes keyed by item id. A download request asks
 * ShopManager for the package, and the HTTP result arrives on httpHandler. httpHandler then starts
 * a StickerInstallWorker, whose status messages arrive on installHandler and are forwarded through
 * sendReplyMessage. mRequestInfoMap links an item id to the client's reply Messenger and pending
 * future until a reply with code 3, 4 or 5 removes the entry.
 */
package com.samsung.android.coreapps.shop.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.downloads.worker.InstallWorkerManager;
import com.samsung.android.coreapps.shop.downloads.worker.StickerInstallWorker;
import com.samsung.android.coreapps.shop.network.entries.DownloadItemEntry;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.network.manager.ShopManager;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.HashMap;
import java.util.Map;

public class StickerDownloadService extends Service {
    private static final String TAG = StickerDownloadService.class.getSimpleName();

    public static final int MESSAGE_DOWNLOAD_STICKER_PACKAGE = 1;
    public static final int MESSAGE_CANCEL_STICKER_PACKAGE = 2;

    // keys of data
    private static final String KEY_ITEM_ID = "key_item_id";
    private static final String KEY_PROGRESS = "key_progress";
    private static final String KEY_INSTALL = "key_install";

    /**
     * Clients get this messenger's binder from onBind; each request must carry the item id under
     * KEY_ITEM_ID and set replyTo to receive answers.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Keyed by item id; a second download request for the same id replaces the earlier client's
     * entry.
     */
    private Map<String, RequestInfo> mRequestInfoMap;

    private ShopManager mShopManager;

    private static class RequestInfo {
        private Messenger messenger;
        private RequestFuture<DownloadItemEntry> requestFuture;

        public RequestInfo(Messenger messenger, RequestFuture<DownloadItemEntry> requestFuture) {
            this.messenger = messenger;
            this.requestFuture = requestFuture;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        ShopLog.d("onBind()", TAG);
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ShopLog.d("onCreate()", TAG);
        mRequestInfoMap = new HashMap<String, RequestInfo>();

        // httpHandler is a field initializer, so it already exists when onCreate runs.
        mShopManager = ShopManager.buildShopManager(httpHandler);
    }

    private class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            ShopLog.d("IncomingHandler msg : " + msg.what, TAG);

            String itemId = msg.getData().getString(KEY_ITEM_ID);
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_STICKER_PACKAGE:
                    // The returned future is stored so a later cancel message can stop the request
                    // before it completes.
                    RequestFuture<DownloadItemEntry> future = mShopManager.downloadPackage(ShopConstants.ItemType.Sticker, itemId, false, false);
                    mRequestInfoMap.put(itemId, new RequestInfo(msg.replyTo, future));
                    break;

                case MESSAGE_CANCEL_STICKER_PACKAGE:
                    RequestInfo requestInfo;
                    // A cancel for an id with no entry, never requested or already finished, is
                    // ignored without a reply.
                    if (mRequestInfoMap.get(itemId) != null) {
                        requestInfo = mRequestInfoMap.get(itemId);
                    } else {
                        break;
                    }

                    future = requestInfo.requestFuture;
                    // cancel(true) returns false once the future has completed or was already
                    // cancelled, which sends control to the install worker path.
                    if (future != null && future.cancel(true)) {
                        // The request was cancelled before any download/install began,
                        // so no progress exists and progress is sent as '0'
                        sendReplyMessage(itemId, 3, 0, 0);
                    } else {
                        // request is downloading or sticker is installing on background
                        StickerInstallWorker worker = (StickerInstallWorker) InstallWorkerManager.getInstance()
                                .getManagedWorker(ShopConstants.ItemType.Sticker, itemId);
                        // If no worker is registered either, nothing is cancelled, no reply is
                        // sent and the map entry stays.
                        if (worker != null) {
                            // cancel sticker worker of background
                            worker.cancel(true);
                        }
                    }
                    break;

                default:
            }
        }

    }

    private Handler httpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            switch (msg.what) {
                case ShopConstants.TOKEN_DOWNLOADITEMPACKAGE:
                    ShopLog.d("httpHandler msg : " + msg, TAG);

                    // Any status other than 200 is treated as a failure. Only an ErrorEntry
                    // payload identifies the item, so for other payloads no client is told.
                    if (msg.arg1 != 200) {
                        ShopLog.e("httpHandler error msg : " + msg, TAG);
                        if (msg.obj instanceof ErrorEntry) {
                            ErrorEntry error = (ErrorEntry) msg.obj;
                            sendReplyMessage(String.valueOf(error.itemId), 5, 0, 0);
                        }
                        break;
                    }

                    DownloadItemEntry result = (DownloadItemEntry) msg.obj;
                    String packageUrl = result.item.downloadurl;
                    // The numeric item id is turned into a string to match the map keys.
                    String itemid = String.valueOf(result.item.itemid);

                    // Reply code 5 here is the same one sent for HTTP failures above.
                    if (packageUrl == null) {
                        sendReplyMessage(itemid, 5, 0, 0);
                        break;
                    }

                    StickerInstallWorker oldWorker = (StickerInstallWorker) InstallWorkerManager.getInstance()
                            .getManagedWorker(ShopConstants.ItemType.Sticker, itemid);

                    // An existing worker blocks a new one unless its install status is 5; the
                    // download result is then dropped without a reply.
                    if (oldWorker != null && oldWorker.getInstallStatus() != 5) {
                        // A worker for this item is still active, so we do nothing.
                        break;
                    }

                    StickerInstallWorker worker = new StickerInstallWorker(ShopConstants.ItemType.Sticker, itemid, packageUrl, result);
                    // The worker reports through installHandler, which relays each status to the
                    // client.
                    worker.addHandler(installHandler);
                    worker.execute();

                    break;
            }
        }

    };

    private Handler installHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The worker must arrive in msg.obj; messages without it are ignored.
            if (msg.obj == null) {
                return;
            }

            StickerInstallWorker worker = (StickerInstallWorker) msg.obj;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_ITEM_ID, worker.getItemId());

            switch (msg.what) {
                case 2:
                    sendReplyMessage(worker.getItemId(), 2, 0, 0);
                    break;
                // Only code 6 forwards the worker's progress, and only code 4 forwards a
                // timestamp, the current time in milliseconds.
                case 6:
                    sendReplyMessage(worker.getItemId(), 6, worker.getProgress(), 0);
                    break;
                case 4:
                    sendReplyMessage(worker.getItemId(), 4, 0, System.currentTimeMillis());
                    break;
                case 3:
                    sendReplyMessage(worker.getItemId(), 3, 0, 0);
                    break;
                case 5:
                    sendReplyMessage(worker.getItemId(), 5, 0, 0);
                    break;
                default:
            }
        }
    };


    /**
     * The client messenger is read before any removal, so a final code still reaches the client
     * whose entry it removes. For example, code 4 for item "7" reads the messenger, puts
     * KEY_INSTALL, removes "7", then sends.
     */
    private void sendReplyMessage(String itemId, int messageWhat, int progress, long install) {
        Message replyMsg = Message.obtain(null, messageWhat);
        // If the item has no entry, the reply is built but never sent.
        Messenger replayMessenger = null;

        if (mRequestInfoMap.get(itemId) != null) {
            replayMessenger = mRequestInfoMap.get(itemId).messenger;
        }

        Bundle bundle = new Bundle();
        bundle.putString(KEY_ITEM_ID, itemId);

        switch (messageWhat) {
            case 6:
                bundle.putInt(KEY_PROGRESS, progress);
                break;
            case 3:
            case 5:
                mRequestInfoMap.remove(itemId);
                break;
            case 4:
                bundle.putLong(KEY_INSTALL, install);
                mRequestInfoMap.remove(itemId);
                break;
            default:
        }

        replyMsg.setData(bundle);

        if (replayMessenger != null) {
            try {
                replayMessenger.send(replyMsg);
            } catch (RemoteException e) {
                ShopLog.e(e, TAG);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ShopLog.d("onDestroy()", TAG);
    }
}
