/*
 * Shows a legal, notice or FAQ web page in a WebView, chosen by the launching intent's action, and
 * returns a result to the caller. onCreate picks a layout, derives a country code from the SIM MCC
 * and a terms base URL from the server environment, then checks the network. It may ask about data
 * use before proceedLoadingWebContents builds the URL. Terms and privacy pages go through
 * CheckURLTask, which probes each candidate URL with an HTTP request and falls back through other
 * country codes before loading. The task rewrites the shared mURL, mCountryCode and mDocType
 * fields, and the activity ends with RESULT_CANCELED on close or cancel, or RESULT_OK after the
 * information dialog's OK.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.common.ui.BaseActivity;
import com.samsung.android.coreapps.common.util.CscUtil;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.NumberUtils;
import com.samsung.android.coreapps.common.util.PackageUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.R;
import com.samsung.android.coreapps.easysignup.network.NetState;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * for displaying term&amp;condition, FAQ, Notice, Privacy policy
 */
public class WebContentView extends BaseActivity implements View.OnLongClickListener {

	protected static final String TAG = WebContentView.class.getSimpleName();
	/**
	 * Base for the last privacy-policy fallback in setResponseCode, which appends the document
	 * name directly.
	 */
	private static final String DEFAULT_URL = "https://static.legal-docs.example/contents/legal/global/default/";
    /**
     * Holds ten %s slots, filled in order by String.format in the FAQ branch of
     * proceedLoadingWebContents.
     */
    private static final String FAQ_URL = "https://help.support-portal.example/csweb/auth/gosupport.do?serviceCd=%s&chnlCd=%s&_common_country=%s&_common_lang=%s&saccountID=%s&targetUrl=/faq/searchFaq.do&mcc=%s&mnc=%s&dvcModelCd=%s&odcVersion=%s&isChn=%s";

	/**
	 * Used when no MCC can be read, and as the country segment of the final terms fallback URL.
	 */
	private static final String mDefaultCountryCode = "glb";
	private static final String mKoreaCountryCode = "kor";
	private static final String mChnlCd = "odc";
	/**
	 * Matched in onActivityResult to route the picked file back to the page's upload callback.
	 */
	private static final int REQUEST_CODE_UPLOAD_FILES = 1001;

	/**
	 * Chosen over the pre-production base only when the server environment is "PRD".
	 */
	private static final String TERMS_PRD_URL = "https://tnc.cloud-terms.example/legal/";
	private static final String TERMS_PREPRD_URL = "https://pre-tnc.cloud-terms.example/legal/";

	private static final String PRIVACY_POLICY_KOR_HTML = "pp.html";
	private static final String PRIVACY_POLICY_HTML = "pp_esu.html";
	private static final String TERMS_HTML = "tnc.html";
	private static final String TERMS_URL = "https://static.legal-docs.example/contents/legal/";

	private WebView mWebView = null;
	private Intent mIntent = null;
	private String intentAction = null;

	/**
	 * Target page URL, written by onPreExecute, setResponseCode and the notice and FAQ branches;
	 * if still null after loading starts, the activity finishes.
	 */
	private String mURL = null;
	private String mMcc = null;
	private String mDocType = null;
	/**
	 * Starts as the ISO3 code for the SIM MCC, but each CheckURLTask constructor overwrites it
	 * with the code it is probing.
	 */
	private String mCountryCode = null;
	private String mAppID = null;
	private String mAppVersion = null;
	private String mServer = null;
	private String mTermsURL = null;
	private String mLanguageCode = null;
	private int mServiceState = 1;
	private Dialog mDataPopup;
	private String mServiceCid = "coreapps";
	private ProgressHandler mProgressHandler;

	private Dialog mAlertDialog;
	/**
	 * Pending upload callback from the page; set by openFileChooser and answered once in
	 * onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		ELog.i("onCreate()", TAG);

		// The intent action selects both the app id and, later, which page is shown.
		mIntent = getIntent();
		intentAction = mIntent.getAction();

		if ("com.sec.android.app.SecSetupWizard.DEVICE_EULA_TC_CUSTOMIZATION".equals(intentAction)) {
			mAppID = "YOUR_EULA_APP_ID";
			CommonFeature.IS_EULA = true;
		} else {
			mAppID = "YOUR_APP_ID";
		}

        super.onCreate(savedInstanceState);

        // The EULA layout gets no close button listener; the other layout's button cancels and
        // finishes.
        if(CommonFeature.IS_EULA) {
            setContentView(R.layout.layout_eula_tnc);

        } else {
            setContentView(R.layout.layout_web_content);

            Button btnClose = (Button)findViewById(R.id.btn_Close);
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mWebView.clearHistory();

                    setResult(RESULT_CANCELED, mIntent);
                    finish();
                }
            });
        }

		// If the MCC cannot be read, the country falls back to "glb".
		mMcc = SimUtil.getMCC(SimUtil.getIMSI());

		if (mMcc == null) {

			mCountryCode = mDefaultCountryCode;
		} else {
			mCountryCode = NumberUtils.convertMCC2ISO3Code(mMcc);
		}

		mAppVersion = PackageUtils.getAppMajorMinorVersionName();
		mServer = CommonServerInterface.getServerEnv();
		// Any environment other than "PRD" uses the pre-production terms base.
		if (mServer.equals("PRD")) {
			mTermsURL = CommonServerInterface.getPageUrl(TERMS_PRD_URL);
		} else {
			mTermsURL = CommonServerInterface.getPageUrl(TERMS_PREPRD_URL);
		}

		init();

		// When this returns false it has already shown a dialog, so nothing is loaded here and the
		// dialog's buttons end the activity.
		if (isNetworkAvaliable() == false) {

			ELog.e("onCreate - isNetworkAvaliable() is false", TAG);
		} else {

			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			boolean isDataPopupShow = EPref.isChineseModelTermsAndConditionActivityDataDestrictionPopupShow();

            // If no Wi-Fi NetworkInfo is returned, nothing is loaded and the activity stays open
            // with only a log entry.
            if(wifi != null) {
                // Without a Wi-Fi connection, and while the preference asks for it, the data-use
                // popup must be accepted before loading starts.
                if (!wifi.isConnected() && isDataPopupShow) {
                    showDataPopup();
                } else {
                    proceedLoadingWebContents();
                }

            } else {
                ELog.e("onCreate - mWifi() is null", TAG );
            }
		}
	}

	@Override
	protected void onDestroy() {
		ELog.i("onDestroy", TAG);

		// Turns JavaScript off and drops history before the activity is torn down.
		if (mWebView != null) {
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.clearHistory();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setWindowConfiguration();
	}

	/**
	 * Runs at the end of proceedLoadingWebContents and on every configuration change, so the
	 * fullscreen flag follows the current orientation.
	 */
	private void setWindowConfiguration() {
		// Note + Landscape -> Full screen, Otherwise use normal screen policy.
		Window window = getWindow();
		if (CommonServerInterface.isNote()
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private void init() {
		ELog.i("init()", TAG );

        // Both layouts are looked up with the same ids, so the WebView may be absent and is
        // null-checked here.
        mWebView = (WebView) findViewById(R.id.webView);
        if (mWebView != null) {
            mWebView.requestFocus();
        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.webView_progress);
        TextView progressText = (TextView) findViewById(R.id.webView_progress_text);
        // The constructor throws if either progress view is missing, so any layout used here must
        // contain both or onCreate fails.
        mProgressHandler = new ProgressHandler(progressBar, progressText);
	}

    /**
     * Hides the WebView while loading so that only the progress views are visible.
     */
    private void showProgress() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        mProgressHandler.showProgress();
    }

    /**
     * Hides the progress views first, then reveals the WebView.
     */
    private void dismissProgress() {
        mProgressHandler.hideProgress();
        if (mWebView != null)
            mWebView.setVisibility(View.VISIBLE);
    }


    /**
     * Posts visibility changes as messages, so callers on any thread affect the views only on the
     * handler's thread.
     */
    private static class ProgressHandler extends Handler {

		private static final int SHOW_PROGRESS = 0;
		private static final int HIDE_PROGRESS = 1;

		private static final int PROGRESS_DELAY = 300;
		private ProgressBar mProgressBar;
		private TextView mProgressText;

		public ProgressHandler(ProgressBar progressBar, TextView progressText) {
			if (progressBar == null || progressText == null) {
				throw new RuntimeException("null parameter : " + progressBar + ", " + progressText);
			}
			mProgressBar = progressBar;
			mProgressText = progressText;
		}

		/**
		 * Clearing both pending messages first makes the latest show or hide call win over any
		 * queued one.
		 */
		public void showProgress() {
			removeMessages(HIDE_PROGRESS);
			removeMessages(SHOW_PROGRESS);
			sendEmptyMessage(SHOW_PROGRESS);
		}

		public void hideProgress() {
			removeMessages(SHOW_PROGRESS);
			removeMessages(HIDE_PROGRESS);
			sendEmptyMessageDelayed(HIDE_PROGRESS, 0);
		}

		@Override
		public void handleMessage(Message msg) {
			// Any other message code makes the views INVISIBLE rather than GONE.
			int visibility = View.INVISIBLE;
			if (msg.what == SHOW_PROGRESS) {
				ELog.d("show Progress", TAG);
				visibility = View.VISIBLE;
			} else if (msg.what == HIDE_PROGRESS) {
				ELog.d("hide Progress", TAG);
				visibility = View.GONE;
			}
			mProgressBar.setVisibility(visibility);
			mProgressText.setVisibility(visibility);
		}
	}

	/**
	 * Probes a candidate URL in the background and, on failure, starts a new task with a fallback
	 * country. Example: TNC for "fra" fails, so it retries "gbr"; if "gbr" also fails, the "glb"
	 * terms URL is loaded unchecked.
	 */
	public class CheckURLTask extends AsyncTask<String, Void, Integer> {
		String mMenu = null;

		public CheckURLTask(String type, String CountryCode, String docType) {
			mMenu = type;
			// These writes go to the activity's fields, so setResponseCode and later tasks see the
			// values of the most recent task.
			mCountryCode = CountryCode;
			mDocType = docType;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// execute() runs this on the calling thread before returning, so mURL is already set
			// when proceedLoadingWebContents checks it for null.
			if (mMenu.equals("NOTICE")) {
				mURL = CommonServerInterface.getPageUrl("https://account.accounts-portal.example/mobile/easySignUpNotice.do");
				ELog.d("CheckURLTask [NOTICE] onPreExecute Url : " + mURL, TAG);
			} else {
				// Only "pp_esu.html" uses the MCC and country path; "pp.html" and "tnc.html" use
				// the terms base with app id and version.
				if (mDocType.equals(PRIVACY_POLICY_HTML)) {
					mURL = CommonServerInterface.getPageUrl(TERMS_URL) + mMcc + "/" + mCountryCode + "/" + mDocType;
				} else {
					mURL = mTermsURL + mAppID + "/" + mAppVersion + "/" + mCountryCode + "/" + mDocType;
				}
			}

			ELog.d("CheckURLTask onPreExecute Url : " + mURL, TAG);
		}

		@Override
		protected Integer doInBackground(String... params) {
			ELog.d("CheckURLTask doInBackground URL : " + mURL, TAG);
			// Stays 0 if the URL is malformed or the connection fails, which counts as a failure
			// below.
			int responseCode = 0;
			HttpURLConnection connection = null;

			try {

				URL url = new URL(mURL);
				connection = (HttpURLConnection) url.openConnection();

				responseCode = connection.getResponseCode();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			ELog.i("CheckURLTask doInBackground responseCode : " + responseCode, TAG);
			return responseCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			ELog.d("result : " + result + ", mMenu : " + mMenu, TAG);

			// Any code other than 200, including 0 from an exception, goes through the fallback
			// chain.
			if (result != 200) {
				// A failure is final when the country is already the fallback for this menu: "gbr"
				// for TNC, or "kor"/"default" for PP. Korean privacy requests start at "kor", so
				// their first failure is already final.
				boolean lastTry = (mMenu.equals("TNC") && "gbr".equals(mCountryCode))
						|| (mMenu.equals("PP") && (CscUtil.isKoreaCountryCode() ? mKoreaCountryCode : "default").equals(mCountryCode));

				// On a final failure the URL is replaced by the default one and loaded without
				// being probed again.
				if (TextUtils.isEmpty(mCountryCode) || lastTry) {
					setResponseCode(result);

					// Loading a URL
					mWebView.loadUrl(mURL);
					mWebView.setWebChromeClient(new WebChromeClientClass());
					mWebView.setWebViewClient(new WebViewClientClass());
				} else if (mMenu.equals("TNC")) {
					new CheckURLTask("TNC", "gbr", TERMS_HTML).execute();
				} else if (mMenu.equals("PP")) {
					if (CscUtil.isKoreaCountryCode()) {
						new CheckURLTask("PP", mKoreaCountryCode, PRIVACY_POLICY_KOR_HTML).execute();
					} else {
						new CheckURLTask("PP", "default", PRIVACY_POLICY_HTML).execute();
					}
				}
			} else {
				// Loading a url for whole screen
				mWebView.loadUrl(mURL);
				mWebView.setWebChromeClient(new WebChromeClientClass());
				mWebView.setWebViewClient(new WebViewClientClass());
			}
		}

	}

	/**
	 * Example: after "default" fails for pp_esu.html, the result is DEFAULT_URL plus
	 * "pp_esu.html". For pp.html or tnc.html it is terms base/app id/version/glb/document.
	 */
	private void setResponseCode(int result) {
		if (result != 200) {
			mURL = null;
			if (mDocType.equals(PRIVACY_POLICY_HTML)) {
				mURL = CommonServerInterface.getPageUrl(DEFAULT_URL) + mDocType;
			} else {
				mURL = mTermsURL + mAppID + "/" + mAppVersion + "/" + mDefaultCountryCode + "/" + mDocType;
			}
		}
	}

	public class WebChromeClientClass extends WebChromeClient {
		/**
		 * Method for receiving file upload callback from WebView.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			// The chosen file comes back through onActivityResult with this request code.
			WebContentView.this.startActivityForResult(i, REQUEST_CODE_UPLOAD_FILES);
		}

		public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
			openFileChooser(uploadFile, "");
		}
	}

	private class WebViewClientClass extends WebViewClient {
		private static final String BLOCKED_ID_CANCEL_URL = "/mobile/account/deviceInterfaceCloseOAuth2.do";

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ELog.d("WebContentView::shouldOverrideUrlLoading URL = " + url, TAG);
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			ELog.i("onPageStarted " + url, TAG);
			// A page at this path with close=true ends the activity; the progress is still shown
			// below as the page starts.
			if (url.contains(BLOCKED_ID_CANCEL_URL)) {
				String close = Uri.parse(url).getQueryParameter("close");
				if ("true".equals(close)) {
					finish();
				}
			}

            WebContentView.this.showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			ELog.i("onPageFinished " + url, TAG);
			super.onPageFinished(view, url);

			// Skips touching the views once the activity is finishing.
			if (!isFinishing()) {
				WebContentView.this.dismissProgress();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			ELog.i("onLoadResource " + url, TAG);
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			ELog.e("onReceivedError errorCode : " + errorCode + " [" + description + "]", TAG);

			// Dismisses the progress on error so the spinner does not stay over a failed page;
			// exceptions here are only printed.
			try {
				if (!isFinishing()) {
					WebContentView.this.dismissProgress();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reports null when the picker was cancelled or returned no data, so the page's callback
		// is always answered, then clears it so it is answered only once.
		if (requestCode == REQUEST_CODE_UPLOAD_FILES && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
			mUploadMessage = null;
		}
	}

	@Override
	public void onBackPressed() {

		// Back steps through the page history first and leaves the activity only when there is
		// none.
		if(mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	 }

	private void showAlertDialog(String message) {
		ELog.i("showAlertDialog() dialog", TAG);

		// A second request while a dialog is showing is dropped, so only the first message
		// appears.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			ELog.i("already dialog is shown, ignore", TAG);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.esu_information))
				.setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
                        mAlertDialog = null;
						proceedOK();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
                mAlertDialog = null;
				sendCancelResult();
			}
		});
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private boolean isNetworkAvaliable() {
		// A missing SIM fails the check before the network state is read.
		if (SimUtil.isSimAbsent()) {
			showAlertDialog(getString(R.string.check_your_sim_card));
			ELog.e("isNetworkAvaliable() : SIM is absent!!", TAG);
			return false;
		}

		int netState = NetState.getNetState(CommonApplication.getContext());
		// Only these two state values count as no network; any other value lets loading go ahead.
		if (-3 == netState || -2 == netState) {
			showAlertDialog(getString(R.string.unable_to_connect_to_the_network));

			ELog.e("isNetworkAvaliable() : netState : " + netState + ", NetState.isMobileDataOn(this) "
					+ NetState.isMobileDataOn(this), TAG);
			return false;
		}
		return true;
	}

	private void proceedOK() {
		setResult(RESULT_OK);
		finish();
	}

	private void sendCancelResult() {
		// Guards against setting a result and finishing twice, since several cancel paths can
		// reach this.
		if (!isFinishing()) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return true;
	}

	private Dialog makeDataPopup() {

		Dialog dialog = null;

		try {

			int titleId = R.string.use_network_connections;
			String showMsg = "";

			// With mobile data on, the popup asks to use the network; otherwise it shows a Wi-Fi
			// title, and the message depends on whether Wi-Fi is switched on.
			if (NetState.isMobileDataOn(this)) {
				titleId = R.string.use_network_connections;
				showMsg = getString(R.string.needs_to_use_network, getString(R.string.app_name));
			} else {
				titleId = R.string.IDS_ST_HEADER_WLAN_NOT_AVAILABLE_CHN;
				if (NetState.isWifiOn(this)) {
					showMsg = getString(R.string.IDS_ST_POP_WLAN_CONNECTION_REQUIRED_CONNECT_TO_WLAN_AND_TRY_AGAIN_CHN);
				} else {
					showMsg = getString(R.string.IDS_ST_POP_WLAN_IS_NOT_TURNED_ON_TO_USE_THE_NETWORK_TURN_ON_WLAN_CHN);
				}
			}

			LayoutInflater inflater = LayoutInflater.from(this);
			final View body = inflater.inflate(R.layout.data_noti_popup, null);
			TextView bodyTextView = (TextView) body.findViewById(R.id.data_popup_content);
			final CheckBox bodyCheckBox = (CheckBox) body.findViewById(R.id.data_popup_checkbox);

			if (bodyTextView != null)
				bodyTextView.setText(showMsg);

			if (bodyCheckBox != null) {
				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
					int padding = (int) getResources().getDimension(R.dimen.check_box_padding);
					bodyCheckBox.setPadding(padding, 0, 0, 0);
				}
				// The checkbox starts checked, and its state is passed to onDataPopupOkClick when
				// OK is pressed.
				bodyCheckBox.setChecked(true);
			}

			// Negative button and back-cancel both go to onDataPopupCancelClick. Any exception
			// while building leaves this method returning null.
			dialog = new AlertDialog.Builder(this).setTitle(titleId).setView(body)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							boolean checked = false;
							if (bodyCheckBox != null) {
								checked = bodyCheckBox.isChecked();
							}
							onDataPopupOkClick(checked);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							onDataPopupCancelClick();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							onDataPopupCancelClick();
						}
					}).create();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dialog;
	}

	protected void onDataPopupCancelClick() {
		try {
			// The toast appears only when both Wi-Fi and mobile data are off, and the activity is
			// cancelled either way.
			if (!NetState.isWifiOn(this) && !NetState.isMobileDataOn(this)) {
				Toast.makeText(this, getString(R.string.IDS_ST_POP_WLAN_CONNECTION_REQUIRED_CONNECT_TO_WLAN_AND_TRY_AGAIN_CHN), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		sendCancelResult();
	}

	protected void onDataPopupOkClick(boolean checked) {

		// Stores the checkbox state before loading starts.
		EPref.putBoolean("terms_and_condition_activity_data_popup_hide", checked);
		proceedLoadingWebContents();
	}

	protected void showDataPopup() {
		// No popup is created once finishing, and nothing is shown if makeDataPopup returned null.
		if (!isFinishing()) {
			mDataPopup = makeDataPopup();
			if (mDataPopup != null) {
				mDataPopup.show();
			}
		}
	}

	private void proceedLoadingWebContents() {

        // Progress is shown before the action is checked, so an unknown or empty action still
        // finishes with the WebView hidden.
        showProgress();

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.clearCache(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Alpha 1 of 255 makes the background almost fully transparent.
		mWebView.setBackgroundColor(Color.argb(1, 0, 0, 0));

		mWebView.setOnLongClickListener(this);

		// An empty action cannot select a page, so the activity cancels at once.
		if (TextUtils.isEmpty(intentAction)) {
			ELog.i("onCreate() - intent Action is null.", TAG );
			setResult(RESULT_CANCELED, mIntent);
			finish();
			return;
		} else {
			mLanguageCode = getResources().getConfiguration().locale.getISO3Language();
            String version = PackageUtils.getAppVersionCode()+"."+PackageUtils.getAppVersionName();
            String isChina = CscUtil.isChinaCountryCode() ? "true" :"false";

			// Terms for both the normal and the EULA action go through CheckURLTask, starting from
			// the SIM-derived country.
			if (intentAction.equals("com.sec.orca.auth.ACTION_REQ_VIEW_TNC")
                    || intentAction.equals("com.sec.android.app.SecSetupWizard.DEVICE_EULA_TC_CUSTOMIZATION")) {
				new CheckURLTask("TNC", mCountryCode, TERMS_HTML).execute();
			} else if (intentAction.equals("com.sec.orca.auth.ACTION_REQ_VIEW_PRIVACY_POLICY")) {

				if (CscUtil.isKoreaCountryCode()) {
					new CheckURLTask("PP", mKoreaCountryCode, PRIVACY_POLICY_KOR_HTML).execute();
				} else {
					new CheckURLTask("PP", mCountryCode, PRIVACY_POLICY_HTML).execute();
				}
			} else if (intentAction.equals("com.sec.orca.auth.ACTION_REQ_VIEW_NOTICE")) {

				// The notice URL is built from the MCC's alpha-3 country name and loaded without
				// probing.
				String countryCode = NumberUtils.getMccToCountryNameAlpha3(getApplicationContext(), mMcc);
				mURL = CommonServerInterface.getPageUrl("https://account.accounts-portal.example/mobile/easySignUpNotice.do?countryCode=") + countryCode;
				mWebView.loadUrl(mURL);
				mWebView.setWebChromeClient(new WebChromeClientClass());
				mWebView.setWebViewClient(new WebViewClientClass());

			} else if (intentAction.equals("com.sec.orca.auth.ACTION_REQ_VIEW_FAQ")) {

                // The arguments follow the order of the slots in FAQ_URL: service, channel,
                // country, lower-cased language, account, MCC, MNC, model, version and China flag.
                mURL = String.format(CommonServerInterface.getPageUrl(FAQ_URL),
                        mServiceCid,
                        mChnlCd,
                        DeviceUtils.getCountryCode(),
                        DeviceUtils.getLanguageCode().toLowerCase(),
                        "" ,
                        DeviceUtils.getMCC() ,
                        DeviceUtils.getMNC(),
                        DeviceUtils.getDeviceModel(),
                        version,
                        isChina);
                ELog.i("FAQ URL = " + mURL, TAG);

				mWebView.loadUrl(mURL);
				mWebView.setWebChromeClient(new WebChromeClientClass());
				mWebView.setWebViewClient(new WebViewClientClass());
			}
		}

		// This catches actions that match none of the branches above, since those leave mURL
		// unset.
		if (mURL == null) {
			ELog.i("onCreate() - URL is null.", TAG );
			setResult(RESULT_CANCELED, mIntent);
			finish();
		}

		ELog.d("WebContentView::onCreate() Server URL = " + mURL, TAG );

		// Applies the fullscreen rule once at load time; onConfigurationChanged reapplies it after
		// rotation.
		setWindowConfiguration();

	}

}
