/*
 * Sends shop server requests for the item list, single stickers, sticker packages and auth tokens,
 * and applies each response to local storage. The item list, sticker and package requests each
 * pick one of two credential sets: the shop address plus duid and tokens kept in ShopAgentPref
 * when EasySignUp has no access token, otherwise the EasySignUp URL and credentials. Each response
 * reaches a private handler through an OnProcessResponseListener. That handler downloads images
 * into a temp file before installing them, and writes rows to the shopagent content provider in
 * one batch. Token changes from any request go through the shared mProcessAuthResultListener,
 * which writes them back to ShopAgentPref.
 */
package com.samsung.android.coreapps.shop.network.manager;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.ShopAuthenticationManager;
import com.samsung.android.coreapps.shop.ShopDownloadManager;
import com.samsung.android.coreapps.shop.common.util.IoUtils;
import com.samsung.android.coreapps.shop.constant.ShopConstants.ItemType;
import com.samsung.android.coreapps.shop.database.DataBaseUtils;
import com.samsung.android.coreapps.shop.database.helper.DownloadItemDBHelper;
import com.samsung.android.coreapps.shop.database.helper.StickerDBHelper;
import com.samsung.android.coreapps.shop.downloads.StickerHelper;
import com.samsung.android.coreapps.shop.downloads.worker.InstallWorkerManager;
import com.samsung.android.coreapps.shop.downloads.worker.StickerInstallWorker;
import com.samsung.android.coreapps.shop.manager.StickerListUpdateManager;
import com.samsung.android.coreapps.shop.network.RequestListener.OnProcessAuthResultListener;
import com.samsung.android.coreapps.shop.network.RequestListener.OnProcessResponseListener;
import com.samsung.android.coreapps.shop.network.entries.AuthEntry;
import com.samsung.android.coreapps.shop.network.entries.AuthLoginEntry;
import com.samsung.android.coreapps.shop.network.entries.DownloadItemEntry;
import com.samsung.android.coreapps.shop.network.entries.DownloadStickerEntry;
import com.samsung.android.coreapps.shop.network.entries.ErrorEntry;
import com.samsung.android.coreapps.shop.network.entries.ItemList;
import com.samsung.android.coreapps.shop.network.entries.ItemListEntry;
import com.samsung.android.coreapps.shop.network.entries.Url;
import com.samsung.android.coreapps.shop.utils.DeviceInfo;
import com.samsung.android.coreapps.shop.utils.ServerAddressManager;
import com.samsung.android.coreapps.shop.utils.ServerAddressManager.ServerWhat;
import com.samsung.android.coreapps.shop.utils.ShopAgentPref;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ShopManager {
    private final static String TAG = ShopManager.class.getSimpleName();
    /**
     * Passed unchanged to every request and token call except getRefreshOrAccessTokenInSync, which
     * takes no handler.
     */
    private Handler mHandler;
    /**
     * Fixed for the life of the instance and sent with every request except getRefreshToken.
     */
    private String mDeviceId;

    /**
     * Builds a new instance on each call with no caching, so each call reads or creates the stored
     * device id again.
     */
    public static ShopManager buildShopManager(Handler handler) {
        return new ShopManager(handler);
    }

    private ShopManager(Handler handler) {
        mHandler = handler;
        mDeviceId = ShopAgentPref.getInstance().getString("device_id", "");
        // Only the first instance on a device finds no stored id. It generates an anonymous id and
        // stores it under "device_id" so later instances reuse the same value.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = DeviceInfo.getDeviceIDForAnonymous();
            ShopAgentPref.getInstance().putString("device_id", mDeviceId);
        }
    }

    public RequestFuture<ItemListEntry> getItemList() {
        ShopLog.i("getItemList.", TAG);
        // An empty EasySignUp access token selects the branch that reads stored prefs, where each
        // missing key becomes "". Either branch routes its result to onGetItemListResponse.
        if (TextUtils.isEmpty(EasySignUpInterface.getAccessToken(CommonApplication.getContext())))
            return ShopDownloadManager.getItemList(mHandler, ServerAddressManager.getServerAddress(ServerWhat.SHOP), ServerAddressManager.getServerAddress(ServerWhat.UA),
                    ShopAgentPref.getInstance().getString("duid", ""), ShopAgentPref.getInstance().getString("access_token", ""),
                    ShopAgentPref.getInstance().getString("refresh_token", ""), mDeviceId, mProcessAuthResultListener, new OnProcessResponseListener<ItemListEntry>() {
                        @Override
                        public void onProcessResponse(int resultCode, ItemListEntry result, ErrorEntry error) {
                            onGetItemListResponse(resultCode, result, error);
                        }
                    });
        else // Easy Signup
            return ShopDownloadManager.getItemList(mHandler, EasySignUpInterface.getUrl(CommonApplication.getContext(), "orca"),
                    ServerAddressManager.getServerAddress(ServerWhat.UA), EasySignUpInterface.getDuid(), EasySignUpInterface.getAccessToken(CommonApplication.getContext()),
                    EasySignUpInterface.getRefreshToken(), mDeviceId, mProcessAuthResultListener, new OnProcessResponseListener<ItemListEntry>() {
                        @Override
                        public void onProcessResponse(int resultCode, ItemListEntry result, ErrorEntry error) {
                            onGetItemListResponse(resultCode, result, error);
                        }
                    });
    }

    /**
     * Acts only on status 200 with a non-null body. Any other outcome is only logged, and the
     * ErrorEntry is not read.
     */
    private void onGetItemListResponse(int resultCode, ItemListEntry result, ErrorEntry error) {
        if (resultCode == 200 && result != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            // The removal is queued first, so within the single batch it runs before the save
            // operations added below.
            batch.add(DownloadItemDBHelper.removeUninstalledItem());

            for (ItemList itemList : result.itemlist) {
                // The panel image is saved before the row is built. A JSONException from
                // saveItemList drops only that item's row, and its panel image stays saved.
                try {
                    installStickerPanel(itemList);
                    batch.add(DownloadItemDBHelper.saveItemList(itemList));
                } catch (JSONException e) {
                    ShopLog.e(e,TAG);
                }

            }
            try {

                // All queued operations go to the provider in one applyBatch call. A failure is
                // logged and not retried.
                DataBaseUtils.applyBatch(CommonApplication.getContext(), "com.sec.orca.shopagent.provider", batch);

            } catch (RemoteException e) {
                ShopLog.e(e,TAG);
            } catch (OperationApplicationException e) {
                ShopLog.e(e,TAG);
            } finally {
                // Runs in finally, so the polling time is reset to now and the alarm is refired
                // even when the batch fails.
                ShopAgentPref.getInstance().putLong("panel_update_polling_time", System.currentTimeMillis());
                StickerListUpdateManager stickerListUpdateManager = StickerListUpdateManager.build();
                stickerListUpdateManager.firePollingAlarm(CommonApplication.getContext());
            }
        } else {
            String log = "getItemList: " + "Result Code[" + resultCode + "]";
            ShopLog.e(log,TAG);
        }
    }

    /**
     * Cancels the queued network request for the item first, then any install still running for
     * it.
     */
    public void canelItemDownloadTask(int categoryId, int itemId) {
        RequestQueueManager.getInstance().cancelRequest(categoryId, itemId);
        cancelItemInstalling(categoryId, itemId);
    }

    private void cancelItemInstalling(int categoryId, int itemId) {
        // category 1 is stickers
        if (categoryId == 1) {
            // Workers are looked up by the item id as a string, so the id given here must match
            // the one the install was registered under.
            StickerInstallWorker task = (StickerInstallWorker) InstallWorkerManager.getInstance().getManagedWorker(ItemType.Sticker, String.valueOf(itemId));
            if (task != null) {
                task.cancel(true);
            }
        }
    }

    public RequestFuture<DownloadStickerEntry> downloadSticker(final String stickerId) {
        // Uses the same credential choice as getItemList, and both branches deliver to
        // onDownloadStickerResponse.
        if (TextUtils.isEmpty(EasySignUpInterface.getAccessToken(CommonApplication.getContext())))
            return ShopDownloadManager.downloadSticker(stickerId, mHandler, ServerAddressManager.getServerAddress(ServerWhat.SHOP), ServerAddressManager.getServerAddress(ServerWhat.UA),
                    ShopAgentPref.getInstance().getString("duid", ""), ShopAgentPref.getInstance().getString("access_token", ""),
                    ShopAgentPref.getInstance().getString("refresh_token", ""), mDeviceId, mProcessAuthResultListener, new OnProcessResponseListener<DownloadStickerEntry>() {
                        @Override
                        public void onProcessResponse(int resultCode, DownloadStickerEntry result, ErrorEntry error) {
                            onDownloadStickerResponse(resultCode, result, error);
                        }
                    });
        else // Easy SignUp
            return ShopDownloadManager.downloadSticker(stickerId, mHandler, EasySignUpInterface.getUrl(CommonApplication.getContext(), "orca"),
                    ServerAddressManager.getServerAddress(ServerWhat.UA), EasySignUpInterface.getDuid(), EasySignUpInterface.getAccessToken(CommonApplication.getContext()),
                    EasySignUpInterface.getRefreshToken(), mDeviceId, mProcessAuthResultListener, new OnProcessResponseListener<DownloadStickerEntry>() {
                        @Override
                        public void onProcessResponse(int resultCode, DownloadStickerEntry result, ErrorEntry error) {
                            onDownloadStickerResponse(resultCode, result, error);
                        }
                    });
    }

    /**
     * Downloads the sticker image synchronously on the calling thread and passes the file
     * downloadSync returns to installSticker. IO and interrupt failures are only logged, so the
     * caller gets no sign that the install failed.
     */
    private void onDownloadStickerResponse(int resultCode, DownloadStickerEntry result, ErrorEntry error) {

        if (resultCode == 200 && result != null) {
            File tmpDownloadFile = null;
            File stickerImageFile = null;
            try {
                String stickerId = String.valueOf(result.sticker.stickerid);
                ShopLog.d("sticker url : " + result.sticker.stickerurl, TAG);
                // The temp name is the hash of the id string. For example, sticker id 5 gives
                // "5".hashCode() = 53, so the file is named "53" in the temp download directory.
                tmpDownloadFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(stickerId.hashCode()));
                stickerImageFile = FileDownloadManager.getInstance().downloadSync(result.sticker.stickerurl, tmpDownloadFile, null);
                StickerHelper.installSticker(CommonApplication.getContext(), stickerId, stickerImageFile);
            } catch (IOException e) {
                ShopLog.e(e, TAG);
            } catch (InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                // The temp file is deleted on success and on failure. The exists check skips the
                // delete when no file is left at that path.
                if (tmpDownloadFile != null && tmpDownloadFile.exists()) {
                    if (!tmpDownloadFile.delete()) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }

        } else {
            String log = "DownloadSticker: " + "Result Code[" + resultCode + "]";
            ShopLog.e(log,TAG);
        }

    }

    /**
     * The two flags are captured final so the response callback can pass them on to
     * onDownloadPackageResponse.
     */
    public RequestFuture<DownloadItemEntry> downloadPackage(ItemType type, final String itemId, final boolean isIncludeStickerPanel, final boolean isReconstructDB) {
        if (TextUtils.isEmpty(EasySignUpInterface.getAccessToken(CommonApplication.getContext())))
            return ShopDownloadManager.downloadPackage(itemId, isIncludeStickerPanel, mHandler, ServerAddressManager.getServerAddress(ServerWhat.SHOP), ServerAddressManager
                    .getServerAddress(ServerWhat.UA), ShopAgentPref.getInstance().getString("duid", ""), ShopAgentPref.getInstance().getString(
                    "access_token", ""), ShopAgentPref.getInstance().getString("refresh_token", ""), mDeviceId,
                    mProcessAuthResultListener, new OnProcessResponseListener<DownloadItemEntry>() {
                        @Override
                        public void onProcessResponse(int resultCode, DownloadItemEntry result, ErrorEntry error) {
                            onDownloadPackageResponse(resultCode, result, error, isIncludeStickerPanel, isReconstructDB);
                        }
                    });
        else // Easy SignUp
            return ShopDownloadManager.downloadPackage(itemId, isIncludeStickerPanel, mHandler, EasySignUpInterface.getUrl(CommonApplication.getContext(),
                    "orca"), ServerAddressManager.getServerAddress(ServerWhat.UA), EasySignUpInterface.getDuid(), EasySignUpInterface
                    .getAccessToken(CommonApplication.getContext()), EasySignUpInterface.getRefreshToken(), mDeviceId, mProcessAuthResultListener,
                    new OnProcessResponseListener<DownloadItemEntry>() {
                        @Override
                        public void onProcessResponse(int resultCode, DownloadItemEntry result, ErrorEntry error) {
                            onDownloadPackageResponse(resultCode, result, error, isIncludeStickerPanel, isReconstructDB);
                        }

                    });

    }

    /**
     * Runs two independent steps, the panel image and then the sticker rows. A failed image
     * download does not stop the database step.
     */
    private void onDownloadPackageResponse(int resultCode, DownloadItemEntry result, ErrorEntry error, boolean isIncludeStickerPanel, boolean isReconstructDB) {
        if (resultCode == 200 && result != null) {

            if (isIncludeStickerPanel) {
                String itemId = String.valueOf(result.item.itemid);
                File tmpDownloadFile = null;
                File stickerImageFile = null;
                try {

                    // Uses the same hash-named temp file pattern as the sticker download, keyed on
                    // the item id.
                    tmpDownloadFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(itemId.hashCode()));
                    stickerImageFile = FileDownloadManager.getInstance().downloadSync(result.item.panelurl, tmpDownloadFile, null);
                    StickerHelper.savePackagePanelImage(CommonApplication.getContext(), itemId, stickerImageFile);
                } catch (IOException e) {
                    ShopLog.e(e, TAG);
                } catch (InterruptedException e) {
                    ShopLog.e(e, TAG);
                } finally {
                    if (tmpDownloadFile != null && tmpDownloadFile.exists()) {
                        if (!tmpDownloadFile.delete()) {
                            ShopLog.d("tmpdownfile delete fail", TAG);
                        }
                    }
                }
            }

            // When the flag is set, one row per sticker id in the package is written, linked to
            // the package item id.
            if (isReconstructDB) {
                ShopLog.d("isReconstructDb", TAG);
                try {
                    ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

                    // An empty stickerids array gives an empty batch, which is still passed to
                    // applyBatch.
                    for (long stickerId : result.item.stickerids) {
                        batch.add(StickerDBHelper.saveStickerItem(Long.toString(result.item.itemid), stickerId));
                    }
                    DataBaseUtils.applyBatch(CommonApplication.getContext(), "com.sec.orca.shopagent.provider", batch);

                } catch (RemoteException e) {
                    // The provider exceptions are wrapped in an IOException only so they can be
                    // logged. Nothing is rethrown.
                    IOException exception = IoUtils.buildIOException(e);
                    ShopLog.e(exception, TAG);
                } catch (OperationApplicationException e) {
                    IOException exception = IoUtils.buildIOException(e);
                    ShopLog.e(exception, TAG);
                }

            }

        } else {
            String log = "downloadPackage: " + "Result Code[" + resultCode + "]";
            ShopLog.e(log,TAG);
        }

    }

    /**
     * Downloads and stores the package panel image for one item list entry, and skips the entry
     * when panelurl is null. It catches its own IO and interrupt failures, so one bad image does
     * not stop the item list loop.
     */
    private void installStickerPanel(final ItemList itemResponse) {

        String url = itemResponse.panelurl;
        String itemId = String.valueOf(itemResponse.itemid);
        if (url != null) {
            File tmpDownloadFile = null;
            File stickerImageFile = null;
            try {

                // The temp file is keyed on the item id hash, the same naming that
                // onDownloadPackageResponse uses for package panels.
                tmpDownloadFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(itemId.hashCode()));
                stickerImageFile = FileDownloadManager.getInstance().downloadSync(url, tmpDownloadFile, null);
                StickerHelper.savePackagePanelImage(CommonApplication.getContext(), itemId, stickerImageFile);

            } catch (IOException e) {
                ShopLog.e(e, TAG);
            } catch (InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                if (tmpDownloadFile != null && tmpDownloadFile.exists()) {
                    if (!tmpDownloadFile.delete()) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }

        }

    }

    /**
     * Shared by every request this class makes, so token updates from any call reach the same
     * prefs.
     */
    private OnProcessAuthResultListener mProcessAuthResultListener = new OnProcessAuthResultListener() {

        @Override
        public void onUpdateAccessToken(int resultCode, AuthLoginEntry result, ErrorEntry error) {

            onGetAccessTokenResponse(resultCode, result, error);
        }

        @Override
        public void onUpdateRefreshToken(int resultCode, AuthEntry result, ErrorEntry error) {
            onGetRefreshTokenResponse(resultCode, result, error);
        }

        @Override
        public void onTokenError(ErrorEntry error) {
            // Token errors are handed to ServerAddressManager to update prefs, and none of the
            // handlers here are called.
            ServerAddressManager.updatePrefInCaseInvalidTokens(error);
        }
    };

    /**
     * On status 200 with a body, stores the new duid, refresh token and access token. Any other
     * outcome is only logged.
     */
    private void onGetRefreshTokenResponse(int resultCode, AuthEntry result, ErrorEntry error) {
        if (resultCode == 200 && result != null) {
            ShopAgentPref.putString("duid", result.duid);
            ShopAgentPref.putString("refresh_token", result.refresh_token);
            ShopAgentPref.putString("access_token", result.access_token);
            if (result.urls != null) {
                for (Url url : result.urls) {
                    if ("orca".equals(url.type)) {
                        String shopAddress = url.scheme + "://" + url.address + ":" + url.port;
                        ShopAgentPref.putString("shop_address", shopAddress);
                        break;
                    }
                }
            }
        } else {
            String log = "GetRefreshToken: " + "Result Code[" + resultCode + "]";
            ShopLog.e(log,TAG);
        }
    }

    private void onGetAccessTokenResponse(int resultCode, AuthLoginEntry result, ErrorEntry error) {
        if (resultCode == 200 && result != null) {
            // Only the access token is replaced here. The refresh token and duid stay as they
            // were.
            ShopAgentPref.putString("access_token", result.access_token);
        } else {
            String log = "GetAccessToken: " + "Result Code[" + resultCode + "]";
            ShopLog.e(log,TAG);
        }
    }

    /**
     * Passes null for all four credential arguments. The returned AuthEntry is also handled by
     * mProcessAuthResultListener, which stores it.
     */
    public RequestFuture<AuthEntry> getRefreshToken() {
        return ShopAuthenticationManager.getRefreshToken(mHandler, ServerAddressManager.getServerAddress(ServerWhat.SHOP), ServerAddressManager.getServerAddress(ServerWhat.UA),
                null, null, null, null, mProcessAuthResultListener);
    }

    /**
     * Builds the request from the refresh token and duid stored in prefs, so the result depends on
     * an earlier refresh having saved them.
     */
    public RequestFuture<AuthLoginEntry> getAccessToken() {

        return ShopAuthenticationManager.getAccessToken(ShopAgentPref.getInstance().getString("refresh_token", ""), mHandler,
                ServerAddressManager.getServerAddress(ServerWhat.SHOP), ServerAddressManager.getServerAddress(ServerWhat.UA), ShopAgentPref.getInstance().getString(
                        "duid", ""), null, mDeviceId, mProcessAuthResultListener);
    }

    /**
     * Takes its tokens and duid from prefs and passes no handler. Any result reaches the shared
     * listener like the other calls.
     */
    public void getRefreshOrAccessTokenInSync() {
        ShopAuthenticationManager.getRefreshOrAccessTokenInSync(ShopAgentPref.getInstance().getString("refresh_token", ""),
                ServerAddressManager.getServerAddress(ServerWhat.SHOP), ServerAddressManager.getServerAddress(ServerWhat.UA), ShopAgentPref.getInstance().getString(
                        "duid", ""), ShopAgentPref.getInstance().getString("access_token", ""), mDeviceId,
                mProcessAuthResultListener);
    }
}
