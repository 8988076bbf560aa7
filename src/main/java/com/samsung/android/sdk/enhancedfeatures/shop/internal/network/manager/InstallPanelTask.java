/*
 * Installs the items of a received item list in the background and stores them through
 * ShopProvider in one batch, but only while ShopAgentManager.itemListContentTypeMap still holds
 * the task's content type. doInBackground starts the batch with removeUninstalledItem, then
 * installs and saves each item, logging and skipping any item whose install or save throws
 * JSONException. It then records the update time and removes the content type from the map, so a
 * later run for the same type returns false. onPostExecute turns the boolean into a listener
 * success or error call.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShopErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ItemListDownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.DownloadItemDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.AsyncWorker;
import com.samsung.android.sdk.ssf.shop.io.ItemListEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

class InstallPanelTask extends AsyncWorker<String, Void, Boolean> {
    private boolean running = true;
    ItemListEntry responseEntry;
    Context context;
    ItemListDownloadListener itemListDownloadListener;
    String contentType;

    /**
     * One static single-thread executor, so all these tasks run one at a time in the order they
     * were submitted.
     */
    private static final ExecutorService EXCUTERSERVICE = Executors.newSingleThreadExecutor();

    InstallPanelTask(ItemListEntry responseEntry, Context context, ItemListDownloadListener itemListDownloadListener, String contentType) {
        super(EXCUTERSERVICE);
        this.responseEntry = responseEntry;
        this.context = context;
        this.itemListDownloadListener = itemListDownloadListener;
        this.contentType = contentType;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // running is cleared by onCancelled. When it is false, or the content type is no longer
        // pending, the task returns false.
        if (running) {
            if (ShopAgentManager.itemListContentTypeMap.containsKey(contentType)) {
                ArrayList<CustomCPO> itemListBicCPOs = new ArrayList<CustomCPO>();
                itemListBicCPOs.add(DownloadItemDBHelper.removeUninstalledItem());

                for (int itemEntryLoop = 0; itemEntryLoop < responseEntry.items.size(); itemEntryLoop++) {
                    try {
                        ShopAgentManager.installPackagePanel(responseEntry.items.get(itemEntryLoop));
                        itemListBicCPOs.add(DownloadItemDBHelper.saveItemList((responseEntry.items.get(itemEntryLoop))));
                    } catch (JSONException e) {
                        ShopLog.e(e, ShopAgentManager.class.getSimpleName());
                    }
                }

                ShopProvider shopProvider = new ShopProvider(context);
                // The removal and every saved item are applied in a single applyBatch call after
                // the loop.
                shopProvider.applyBatch(itemListBicCPOs);

                // Stores the completion time under this preference key.
                CommonPref.putLong("panel_update_polling_time", System.currentTimeMillis());
                ShopAgentManager.itemListContentTypeMap.remove(contentType);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        ShopLog.e("calling onCancelled", "ShopLog");
        // Drops the item list and clears running, so a later doInBackground on this task returns
        // false.
        responseEntry.items = null;
        running = false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);
        if (isSuccess) {
            itemListDownloadListener.onSuccess();
        } else {
            // Every false result is reported as this deregistered error, whether the cause was
            // cancellation or a content type that was no longer pending.
            itemListDownloadListener.onError(EnhancedShopErrorCodes.USER_DEREGISTERED, "Account Deregistered");
        }
    }
}
