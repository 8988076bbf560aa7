/*
 * Lets the user pick one or more registered SIM numbers to deregister and returns their subscriber
 * IDs (IMSIs) to the caller. On creation it collects the IMSI and MSISDN of each SIM slot that
 * EnhancedAccountWrapper holds an access token for, then shows them in a multiple-choice ListView
 * backed by SimListAdapter. Each tap flips the ListView's checked state for that position, redraws
 * the rows so their check boxes follow it, and re-evaluates whether OK is enabled. OK puts the
 * IMSIs of the checked positions in the "imsi_list" extra with RESULT_OK. Cancel and the up button
 * go back.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.coreapps.common.ui.BaseActivity;
import com.samsung.android.coreapps.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectSimActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = "SelectSimActivity";

    private Context mContext;
    private TextView mButtonOK, mButtonCancel;

    ListView mListView;
    /**
     * One listed SIM: the IMSI becomes the result value and the MSISDN is the row label.
     */
    private static class SimInfo {
        public boolean bChecked;
        public String msisdn;
        public String imsi;
    }

    /**
     * Filled once by initSimInfoList in onCreate. SimListAdapter reads it, so it must be built
     * before the adapter is attached.
     */
    List<SimInfo> simInfoList = null;

    SimListAdapter mAdapter = new SimListAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_sim);
        
        mContext = this;

        // Must run before setAdapter below, because SimListAdapter.getCount dereferences
        // simInfoList.
        initSimInfoList();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.deregister);

        TextView tv = (TextView)findViewById(R.id.body1);
        tv.setText(getString(R.string.select_the_phone_numbers_to_deregister) + " ("
                + getString(R.string.you_can_select_multiple_numbers) + ")");
        tv = (TextView)findViewById(R.id.body2);
        tv.setText(getString(R.string.after_deregister_the_number) + " "
                + getString(R.string.need_to_reverify));

        mListView = (ListView) findViewById(R.id.sim_list);
        // The empty header view takes ListView position 0, ahead of the adapter rows.
        mListView.addHeaderView(new View(this));
        mListView.setAdapter(mAdapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Rows get their check state only in getView, so notifyDataSetChanged is needed after the
        // flip to redraw every check box; checkIsReady then updates OK for the new count.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ELog.i("position(" + position + ") is checked : " + mListView.isItemChecked(position), TAG);
                if (mListView.isItemChecked(position)) {
                    mListView.setItemChecked(position, false);
                } else {
                    mListView.setItemChecked(position, true);
                }
                mAdapter.notifyDataSetChanged();
                checkIsReady();
            }
        });
        
        mButtonOK = (TextView)findViewById(R.id.button_right);
        // Locale.ENGLISH keeps upper-casing independent of the device locale, for example of the
        // Turkish dotted and dotless i rules.
        mButtonOK.setText(getString(R.string.ok).toUpperCase(Locale.ENGLISH));
        mButtonOK.setOnClickListener(this);

        mButtonCancel = (TextView)findViewById(R.id.button_left);
        mButtonCancel.setText(getString(R.string.cancel).toUpperCase(Locale.ENGLISH));
        mButtonCancel.setOnClickListener(this);

        // Nothing is checked yet, so OK starts disabled.
        checkIsReady();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_right:
                // ListView position i is used directly as the index into simInfoList. IMSIs are
                // added in position order, and the list would be empty if nothing were checked,
                // but OK is disabled then.
                final ArrayList<String> imsi_list = new ArrayList<String>();
                for (int i = 0; i < mListView.getCount(); i++) {
                    if (mListView.isItemChecked(i)) {
                        String imsi = simInfoList.get(i).imsi;
                        imsi_list.add(imsi);
                    }
                }
                final Intent intent = new Intent();
                intent.putStringArrayListExtra("imsi_list", imsi_list);
                // The caller reads the chosen IMSIs from the "imsi_list" string array-list extra.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.button_left:
            case android.R.id.home:
                onBackPressed();
                break;
        }
    }

    private void initSimInfoList() {
        simInfoList = new ArrayList<SimInfo>();

        // Walks slots 0 to count-1. With two slots where only slot 1 has an access token, the list
        // ends up with a single entry holding slot 1's IMSI.
        int simSlotCount = MultiSimManagerRef.getSimSlotCount();
        for (int i = 0; i < simSlotCount; i++) {
            String imsi = MultiSimManagerRef.getSubscriberId(i);
            // Slots with no access token for their IMSI are skipped, so only registered numbers
            // can be chosen.
            if (EnhancedAccountWrapper.getAccessToken(getApplicationContext(), imsi) == null) {
                continue;
            }
            SimInfo entry = new SimInfo();
            entry.imsi = imsi;
            entry.msisdn = EnhancedAccountWrapper.getMsisdn(imsi);
            entry.bChecked = false;
            simInfoList.add(entry);
        }
    }

    /**
     * OK is enabled only while at least one position is checked. For example, unchecking the last
     * of two checked rows brings the count to 0 and disables it.
     */
    private void checkIsReady() {
        if (mListView.getCheckedItemCount() == 0) {
            mButtonOK.setEnabled(false);
        } else {
            mButtonOK.setEnabled(true);
        }
    }

    /**
     * Each row is a check box labelled with the SIM's MSISDN. Its checked state is read from the
     * ListView, not from SimInfo.
     */
    private class SimListAdapter extends BaseAdapter {

        @Override
        public int getCount() {  
            return simInfoList.size();
        }

        @Override
        public Object getItem(int position) { 
            return simInfoList.get(position);
        }

        @Override
        public long getItemId(int position) { 
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. The holder caches the check box, so findViewById runs only when a
            // new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sim_info, parent, false);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is reattached on every bind, so a recycled row forwards its current
            // adapter position to the ListView's item-click listener.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListView.getOnItemClickListener().onItemClick(mListView, v, position, getItemId(position));
                }
            });

            holder.checkBox.setText(simInfoList.get(position).msisdn);
            holder.checkBox.setChecked(false);
            // The final checked state always comes from the ListView's own checked state for this
            // position.
            holder.checkBox.setChecked(((ListView) parent).isItemChecked(position));

            return convertView;
        }

        private class ViewHolder {
            CheckBox checkBox;
        }
    }
}
