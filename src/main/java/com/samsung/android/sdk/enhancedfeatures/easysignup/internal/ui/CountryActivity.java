/*
 * Builds the country list from three parallel resource arrays (names, calling codes, ISO codes).
 * It can drop every entry with one calling code, then fills three lookup maps from what remains.
 * The search box rebuilds countryMap and mFilteredCountry on each keystroke. CountryAdapter counts
 * rows from countryMap and draws them from mFilteredCountry, or straight from the arrays until the
 * first query. A 26-letter index column is created and handed to QuickScroll together with the
 * adapter, which calls back through the Scrollable methods to scroll and highlight letters. On
 * Android M and above the screen closes at once if the needed permissions are missing.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.andraskindler.quickscroll.QuickScroll;
import com.andraskindler.quickscroll.Scrollable;
import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.HangulJamoUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ui.BaseActivity;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Country picker with a search box and an A–Z index track. A tapped row returns, under
 * PARAMS_COUNTRY_NAME, the ISO code looked up from rowTextIsoMap.
 */
public class CountryActivity extends BaseActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    /**
     * Intent extra key; onCreate reads it with the literal "mode" into mMode, defaulting to
     * INTENT_MODE_UNMID.
     */
    public static final String INTENT_MODE = "mode";
    public static final int INTENT_MODE_MID = 0;
    public static final int INTENT_MODE_UNMID = 1;
    public static final String EXTRA_HIDE_COUNTRY_CALLING_CODE = "extra_hide_country_calling_code";
    public static final int MAXLENGTH_LANGNAME = 30;
    private static final String TAG = "CountryActivity";
    /**
     * Colour a letter in the index column takes while setHighlight marks it.
     */
    public static final int POPUP_TEXT_COLOR = Color.parseColor("#00CDFF");
    private CharSequence[] allCountries;
    private CharSequence[] countryCode;
    private CharSequence[] countryISO;
    private LinearLayout alphabetlayout;
    private LinearLayout editTextHolder;
    private ListView mListView;
    private View mNoSearchCountries;
    private String selectedCountry = null;
    private Context mContext;
    private ViewGroup listRoot;
    private TwSearchView editCountry;
    /**
     * Country name to calling code. Filled from all countries in onCreate, then cleared and
     * refilled with only the matches on every query, so getCount follows the current search.
     */
    Map<CharSequence, CharSequence> countryMap = new HashMap();
    Map<CharSequence, CharSequence> countryIsoMap = new HashMap();
    /**
     * Row text to ISO code, keyed exactly as getView renders a row: a name Foo with code 99 gives
     * the key "Foo (+99)". It is never cleared, so lookups still work after filtering.
     */
    Map<CharSequence, CharSequence> rowTextIsoMap = new HashMap();
    private CountryAdapter countryAdapter = null;
    /**
     * Names matching the last query, in array order; null until the first query arrives.
     */
    private ArrayList<String> mFilteredCountry = null;
    private final int WRITE_CODE_COUNTRY = 1;
    /**
     * Colour disableHighlight restores on an index letter.
     */
    public final int TEXT_COLOR = Color.parseColor("#80979797");
    private int mMode;

    QuickScroll fastTrack;
    /**
     * One slot per letter A to Z, filled by createAlphabetTrack and resized by
     * onConfigurationChanged.
     */
    TextView[] textview;

    private boolean needBackKey = false;

    public CountryActivity() {
        this.mMode = INTENT_MODE_UNMID;
        this.textview = new TextView[26];
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        // Must come before setContentView; Android rejects a window feature request once content
        // is set.
        window.requestFeature(Window.FEATURE_ACTION_BAR);
        Configuration config = this.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        this.getActionBar().setDisplayShowHomeEnabled(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getActionBar().setElevation(0.0F);
        }

        this.setContentView(R.layout.activity_country);
        this.mContext = this;
        this.getIntent();

        // Set to true just before the check below, so the action-bar up arrow is shown;
        // onOptionsItemSelected finishes on it.
        this.needBackKey = true;

        ActionBar ab = this.getActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        ab.setHomeButtonEnabled(false);

        if(this.needBackKey) {
            this.getActionBar().setDisplayHomeAsUpEnabled(true);
            this.getActionBar().setHomeButtonEnabled(true);
        }

        this.getActionBar().setTitle(R.string.regist_select_country_or_region_code);
        listRoot = (ViewGroup) this.findViewById(R.id.listRoot);
        editTextHolder = (LinearLayout) findViewById(R.id.edittext_holder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Resolves the theme's colorPrimary to a resource id and uses that drawable as the
            // search holder background.
            TypedArray a = mContext.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
            int attributeResourceId = a.getResourceId(0, 0);
            a.recycle();

            Drawable drawable = mContext.getResources().getDrawable(attributeResourceId);
            editTextHolder.setBackground(drawable);
        }
        editCountry = (TwSearchView) this.findViewById(R.id.editCountrySearch);
        editCountry.setOnQueryTextListener(this);
        // Shows the soft keyboard while the search view has focus and hides it when focus leaves.
        editCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.showSoftInputUnchecked(0, null);
                } else {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        editCountry.setImeOptions(268435462);
        editCountry.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // The three arrays are read in parallel by index, so the same position must describe the
        // same country in each.
        allCountries = this.getResources().getTextArray(R.array.ef_country);
        countryISO = this.getResources().getTextArray(R.array.ef_ISO_country_code_Letter2);
        mNoSearchCountries = this.findViewById(R.id.country_list_no_search_result);
        countryCode = this.getResources().getTextArray(R.array.ef_country_code);
        String hiddenCountryCallingCode = this.getIntent().getStringExtra(EXTRA_HIDE_COUNTRY_CALLING_CODE);
        // Each entry whose calling code equals the extra is skipped in a single pass that adds to
        // all three lists together. This keeps names, codes and ISO codes aligned at the same
        // index.
        if (hiddenCountryCallingCode != null) {
            ArrayList<CharSequence> countryList = new ArrayList();
            ArrayList<CharSequence> codeList = new ArrayList();
            ArrayList<CharSequence> isoList = new ArrayList();

            for(int i = 0; i < this.countryCode.length; ++i) {
                if (!hiddenCountryCallingCode.equals(this.countryCode[i])) {
                    countryList.add(this.allCountries[i]);
                    codeList.add(this.countryCode[i]);
                    isoList.add(this.countryISO[i]);
                }
            }

            this.allCountries = new CharSequence[countryList.size()];
            this.countryCode = new CharSequence[codeList.size()];
            this.countryISO = new CharSequence[isoList.size()];
            countryList.toArray(this.allCountries);
            codeList.toArray(this.countryCode);
            isoList.toArray(this.countryISO);
        }

        // Builds the lookup maps. If a name repeats, the later entry overwrites the earlier one in
        // countryMap and countryIsoMap.
        for(int i = 0; i < this.allCountries.length; ++i) {
            this.countryMap.put(this.allCountries[i], this.countryCode[i]);
            this.countryIsoMap.put(this.allCountries[i], this.countryISO[i]);
            CharSequence myCntry = this.allCountries[i] + " (+" + this.countryCode[i] + ")";
            this.rowTextIsoMap.put(myCntry, this.countryISO[i]);
        }

        this.mListView = (ListView) this.findViewById(R.id.list);
        countryAdapter = new CountryAdapter();
        this.mListView.setAdapter(countryAdapter);
        this.mListView.setItemsCanFocus(false);
        this.mListView.setOnItemClickListener(this);
        if (this.getIntent() != null) {
            this.mMode = this.getIntent().getIntExtra("mode", INTENT_MODE_UNMID);
        }

        // The index column must exist and textview must be filled before QuickScroll.init receives
        // the array.
        listRoot.addView(createAlphabetTrack());
        fastTrack=QuickScroll.class.cast(this.findViewById(R.id.quickscroll));
        fastTrack.init(0,mListView,listRoot,countryAdapter,0,textview,this);
        fastTrack.setFixedSize(2);

        // Samsung and other devices are checked against different permission sets; missing either
        // set closes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CommonFeature.getIsSamsungDevice()) {
                if (!PermissionUtils.checkPermission(this, Constant.SMS_PERMISSIONS_SAMSUNG_DEVICES)) {
                    ELog.e("It doesn't have permissions..." + this.getPackageName(), TAG);
                    this.finish();
                }

            } else if (!PermissionUtils.checkPermission(this, Constant.SMS_PHONE_STATE_PERMISSIONS_NON_SAMSUNG_DEVICES)) {
                ELog.e("It doesn't have permissions..." + this.getPackageName(), TAG);
                this.finish();
            }
        }

    }

    /**
     * Handles rotation in place: toggles fullscreen and resizes all 26 letters to the
     * orientation's dimension. This relies on createAlphabetTrack having filled textview.
     */
    public void onConfigurationChanged(Configuration options) {
        super.onConfigurationChanged(options);

        Window window = this.getWindow();

        float textsize;
        if (options.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            textsize = getResources().getDimension(R.dimen.layout_indexer_textsize_landscape);

        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            textsize = getResources().getDimension(R.dimen.layout_indexer_textsize);
        }

        for (int i=0;i<26;i++) {
            textview[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        }
    }

    /**
     * Hides the keyboard so it does not stay up after the screen is left.
     */
    protected void onPause() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
        imm.hideSoftInputFromWindow(this.editCountry.getWindowToken(), 0);
        super.onPause();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * A child result with request code 1 and RESULT_OK is copied into this activity's intent,
     * including PARAMS_COUNTRY_CODE, and returned as this screen's own RESULT_OK.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case 1:
                    Bundle bundle = data.getExtras();
                    this.getIntent().putExtras(bundle);
                    String countryCode = bundle.getString("PARAMS_COUNTRY_CODE");
                    Intent intent = this.getIntent().putExtra("PARAMS_COUNTRY_CODE", countryCode);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
            }
        }
    }

    /**
     * Returning false leaves submit to SearchView's default handling; filtering happens as the
     * user types.
     */
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Rebuilds the matches on every change. A country matches when HangulJamoUtil.isMatch accepts
     * its name, its calling code contains the query, or the query is exactly "+", but only if the
     * query is no longer than the name. So a five-character query skips a four-letter name even on
     * a code match.
     */
    public boolean onQueryTextChange(String query) {
        this.countryMap.clear();
        mFilteredCountry = new ArrayList();
        String searchable = query;
        // Drops a leading "+" so "+82" searches codes for "82". A lone "+" is kept and matches
        // every country through the last clause.
        if (query.startsWith("+") && query.length() > 1) {
            searchable = query.substring(1);
        }

        for(int i = 0; i < this.allCountries.length; ++i) {
            int j = searchable.length();
            // An empty query matches every row, because indexOf("") returns 0 on any code.
            if (j <= this.allCountries[i].length() && (HangulJamoUtil.isMatch(this.allCountries[i].toString(), searchable) || String.valueOf(this.countryCode[i]).indexOf(searchable) != -1 || searchable.equals("+" + ""))) {
                this.countryMap.put(this.allCountries[i], this.countryCode[i]);
                mFilteredCountry.add(this.allCountries[i].toString());
            }
        }
        this.countryAdapter.setSearchFilter(searchable);
        this.countryAdapter.notifyDataSetChanged();
        // No matches hides the list and shows the empty-result view.
        if (mFilteredCountry != null && mFilteredCountry.size() == 0) {
            ELog.e("YES", TAG);
            listRoot.setVisibility(View.GONE);
            mNoSearchCountries.setVisibility(View.VISIBLE);
        }else{
            listRoot.setVisibility(View.VISIBLE);
            mNoSearchCountries.setVisibility(View.GONE);
        }
        return true;
    }

    public void onClick(View v) {
        v.getId();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row text is read back as a plain string, so highlight spans do not affect the
        // rowTextIsoMap lookup. A missing key yields the string "null".
        selectedCountry = ((TextView)view.findViewById(R.id.text1)).getText().toString();
        String selectedISO = String.valueOf(this.rowTextIsoMap.get(selectedCountry));
        ELog.i("selectedCountry =" + selectedCountry + " selectedISO =" + selectedISO, TAG);
        // -1 is the value of Activity.RESULT_OK. This overrides Activity.finishActivity(int); here
        // the argument is used as the result code, not a request code.
        this.finishActivity(-1);
        CountryAdapter customAdapter = (CountryAdapter)adapterView.getAdapter();
        customAdapter.notifyDataSetChanged();
    }

    public void finishActivity(int result) {
        // Returns the ISO code for selectedCountry under PARAMS_COUNTRY_NAME, on the launching
        // intent.
        Intent i = this.getIntent().putExtra("PARAMS_COUNTRY_NAME", String.valueOf(this.rowTextIsoMap.get(selectedCountry)));
        this.setResult(result, i);
        this.finish();
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the vertical A to Z column. It is 22 dp wide, converted by density (22 px at 1.0, 66
     * px at 3.0), and sits on the left edge in right-to-left locales and on the right otherwise.
     */
    private ViewGroup createAlphabetTrack() {
        alphabetlayout = new LinearLayout(this);
        RelativeLayout.LayoutParams alpha_params = new RelativeLayout.LayoutParams((int) (22 * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT);
        if (isRtlLayout()) {
            alpha_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            alphabetlayout.setBackground(this.getResources().getDrawable(R.drawable.tw_scrollbar_handle_left_bg_mtrl));
        } else {
            alpha_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            alphabetlayout.setBackground(this.getResources().getDrawable(R.drawable.tw_scrollbar_handle_right_bg_mtrl));
        }

        alphabetlayout.setLayoutParams(alpha_params);
        alphabetlayout.setOrientation(LinearLayout.VERTICAL);
        float textsize;
        LinearLayout.LayoutParams innerLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        LinearLayout.LayoutParams dividerlayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        int DIVIDER_COLOR = Color.parseColor("#cecece");
        int TEXT_COLOR = Color.parseColor("#a0a0a0");
        // Letters have zero height and weight 1 in a sum of 26, so each gets 1/26 of the height
        // left after the 2-pixel dividers.
        innerLayout.weight = 1f;
        alphabetlayout.setWeightSum(26.0f);

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            textsize = getResources().getDimension(R.dimen.layout_indexer_textsize);
        } else {
            textsize = getResources().getDimension(R.dimen.layout_indexer_textsize_landscape);
        }

        // each letter's view id is its character, so it can be found again for highlighting
        for (char alpha = 'A', i = 0; alpha <= 'Z'; alpha++, i++) {
            textview[i] = new TextView(this);
            View divierview = new View(this);

            textview[i].setId((int)alpha);
            textview[i].setLayoutParams(innerLayout);
            textview[i].setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textview[i].setText(Character.toString(alpha));
            textview[i].setTextColor(TEXT_COLOR);
            textview[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

            divierview.setLayoutParams(dividerlayout);
            divierview.setBackgroundColor(DIVIDER_COLOR);
            alphabetlayout.addView(textview[i]);
            alphabetlayout.addView(divierview);

        }
        return alphabetlayout;
    }

    public boolean isRtlLayout() {
        // 1 is the value of View.LAYOUT_DIRECTION_RTL, so this is true for right-to-left default
        // locales.
        return (1 == TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }

    /**
     * Row source for the list and, through Scrollable, the link QuickScroll uses to scroll and
     * highlight index letters.
     */
    private class CountryAdapter extends BaseAdapter implements Scrollable {

        private String mSearchFilter = null;
        private TextView mText;
        String AlphabetIndex = null;

        private LayoutInflater mInflater;

        public CountryAdapter() {
            this.mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Equals the current match count after a query, and the full country count before one
         * unless names repeated.
         */
        public int getCount() {
            return CountryActivity.this.countryMap.size();
        }

        /**
         * Returns the calling code of the filtered row at position; null before the first query.
         */
        public Object getItem(int position) {
            Object returnValue = null;
            if (mFilteredCountry != null) {
                returnValue = CountryActivity.this.countryMap.get(mFilteredCountry.get(position));
            }

            return returnValue;
        }

        public long getItemId(int position) {
            return (long)position;
        }

        public void setSearchFilter(String searchFilter) {
            this.mSearchFilter = searchFilter;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_common_3, parent, false);
            }

            mText = (TextView) convertView.findViewById(R.id.text1);
            // With matches, rows come from mFilteredCountry and their codes from countryMap.
            // Otherwise rows are read by position from the arrays, which happens before any query;
            // after a query with no matches the count is 0, so no row is drawn.
            if (mFilteredCountry != null && mFilteredCountry.size() > 0) {
                mText.setText(mFilteredCountry.get(position));
                mText.append(" (+" + String.valueOf(CountryActivity.this.countryMap.get(mFilteredCountry.get(position))) + ")");
            } else {
                if (position < CountryActivity.this.allCountries.length) {
                    mText.setText(CountryActivity.this.allCountries[position].toString());
                }

                if (position < CountryActivity.this.countryCode.length) {
                    mText.append(" (+" + CountryActivity.this.countryCode[position].toString() + ")");
                }
            }

            // Colours the first case-insensitive occurrence of the query anywhere in the row. For
            // query "an" on "Canada (+1)", start is 1 and end 3; a digit query can highlight
            // inside the "(+code)" part.
            if (mSearchFilter != null && mSearchFilter.length() > 0) {
                int start = mText.getText().toString().toLowerCase().indexOf(mSearchFilter.toLowerCase());
                if (start >= 0) {
                    int end = start + mSearchFilter.length();
                    SpannableStringBuilder selectedWord = new SpannableStringBuilder(mText.getText().toString());
                    selectedWord.setSpan(new ForegroundColorSpan(CommonApplication.getContext().getResources().getColor(R.color.country_search_highlight)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mText.setText(selectedWord);
                }
            }

            if (AlphabetIndex != null && AlphabetIndex.length() > 0) {
                // Colours the row's first character when it equals the letter chosen on the index
                // column.
                if (mText.getText().toString().toLowerCase().charAt(0) == AlphabetIndex.toLowerCase().charAt(0)) {
                    SpannableStringBuilder selectedWord = new SpannableStringBuilder(mText.getText().toString());
                    selectedWord.setSpan(new ForegroundColorSpan(CommonApplication.getContext().getResources().getColor(R.color.country_search_highlight)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mText.setText(selectedWord);
                }
            }

            // Applied on each bind in right-to-left locales, so recycled rows always get the extra
            // start margin and end gravity.
            if (isRtlLayout()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mText.getLayoutParams();
                params.setMarginStart(getResources().getDimensionPixelOffset(R.dimen.layout_rtl_layout_extra_margin));
                mText.setLayoutParams(params);
                mText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }

            return convertView;
        }

        @Override
        public String getIndicatorForPosition(int childposition, int groupposition) {
            // Reads the first character of allCountries at that position, from the unfiltered
            // array.
            return Character.toString(allCountries[childposition].charAt(0));
        }

        @Override
        public int getScrollPosition(int childposition, int groupposition) {
            return childposition;
        }

        /**
         * Stores the chosen letter, or clears it on null, then redraws rows so getView can
         * recolour first letters.
         */
        @Override
        public void selectedAlphabet(String indexer) {
            if (indexer != null) {
                AlphabetIndex = indexer;
            } else {
                AlphabetIndex = null;
            }

            notifyDataSetChanged();
        }


        @Override
        public void setHighlight(int pos) {
            // Index letters use their character code as view id, so the country's first character
            // finds its letter. If no view has that id, null is returned and nothing changes.
            TextView currView = (TextView) listRoot.findViewById(allCountries[pos].charAt(0));
            if (currView == null) {
                return;
            }
            currView.setTextColor(POPUP_TEXT_COLOR);
            currView.setTypeface(null, Typeface.BOLD);
        }

        @Override
        public void disableHighlight(int pos) {
            TextView currView = (TextView) listRoot.findViewById(allCountries[pos].charAt(0));
            if (currView == null) {
                return;
            }
            // Restores the TEXT_COLOR field and a normal typeface.
            currView.setTextColor(TEXT_COLOR);
            currView.setTypeface(null, Typeface.NORMAL);
        }

    }
}
