/*
 * Checks over HTTP whether localized terms and privacy-policy pages exist, and stores the URL to
 * use in preferences under tnc_url or pp_url, which AcceptDisclaimerActivity reads. requestSetUrl
 * resets two static flags, then starts tasks for each document in the device language and in the
 * default language. Each task builds its URL in onPreExecute and reads the response status in
 * doInBackground. In onPostExecute it stores its own URL on status 200, or a global default URL
 * otherwise. The static flags are shared by every task and let a default-language task keep a URL
 * already stored by a language task.
 */
package com.samsung.android.coreapps.easysignup.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.samsung.android.coreapps.common.CommonServerInterface;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

//Check url for tnc and privacy policy
public class CheckURLTask extends AsyncTask<String, Void, Integer> {

    private static final String TAG = CheckURLTask.class.getSimpleName();
    String cMCC = null;
    String cLNC = null;
    String mMenu = null;
    String mURL = null;
    String mDocType = null;
    String mTermsURL = CommonServerInterface.getPageUrl("http://static.docs.example/contents/legal/"); // tnc and pp  host url
    /**
     * Shared across all instances; set true when a page answered 200 and reset by requestSetUrl
     * before each round of checks.
     */
    public static boolean setTNC = false;
    public static boolean setPP = false;

    //mcc - Mobile Country Code , lnc - language code
    public CheckURLTask(String type, String Mcc, String Lnc, String docType) {
        // type selects which preference is written ("tnc" or "pp"), and docType is the page file
        // name appended to the URL.
        mDocType = docType;
        mMenu = type;
        this.cMCC = Mcc;
        this.cLNC = Lnc;
    }

    @Override
    protected void onPreExecute() {
        // The URL is host, country code, language and file; for example, country "450" with
        // language "eng" gives host + "450/eng/general_esu.html".
        mURL = mTermsURL + cMCC + "/" + cLNC + "/" + mDocType;
        ELog.d("CheckURLTask onPreExecute Url : " + mURL, TAG);
    }

    @Override
    protected Integer doInBackground(String... params) {

        ELog.d("CheckURLTask doInBackground URL : " + mURL, TAG);
        // Stays 0 when the URL is malformed or the connection fails, and onPostExecute treats that
        // like any other non-200 status.
        int responseCode = 0;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(mURL);
            URLConnection con = url.openConnection();
            connection = (HttpURLConnection) con;
            responseCode = connection.getResponseCode(); // response code : 200 (ok),404 - HTTP_NOT_FOUND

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
        // Tasks run serially, so the locale task has finished before its fallback; keep its URL
        if ("default".equals(cLNC) && ("tnc".equals(mMenu) ? setTNC : setPP)) {
            // A default-language task stops here when the language task for the same document has
            // already stored its URL.
            return;
        }
        //If response code is available, then set the URL
        if (result == 200) {
            if ("tnc".equals(mMenu)) {
                setTNC = true;
                EPref.putString("tnc_url", mURL);
            } else if ("pp".equals(mMenu)) {
                setPP = true;
                EPref.putString("pp_url", mURL);
            }
        } else {
            //if response code is unavailable from server, then set default url
            setResponseCode(result, mMenu, mDocType);
        }
    }

    // Set  default URL if response code is unavailable
    private void setResponseCode(int result, String menu, String docType) {
        // Any non-200 result, such as 404 or 0, stores the global default page for the document
        // and clears that document's flag.
        String defaultURL = CommonServerInterface.getPageUrl("http://static.docs.example/contents/legal/global/default/");
        if (result != 200) {
            String url = defaultURL + docType;

            if ("tnc".equals(menu)) {
                setTNC = false;
                EPref.putString("tnc_url", url);
            } else if ("pp".equals(menu)) {
                setPP = false;
                EPref.putString("pp_url", url);
            }
        }
    }

    public static void requestSetUrl(Context context) {

        String imsi = SimUtil.getIMSI();
        String mcc = SimUtil.getMCC(imsi);


        // A three-letter ISO 639-2 code taken from the configuration locale, such as "eng" for
        // English.
        String lnc = context.getResources().getConfiguration().locale.getISO3Language();

        // The flags are cleared so results from an earlier round do not make the new
        // default-language tasks skip storing their URL.
        setTNC = false;
        setPP = false;
        CheckURLTask tncURL = new CheckURLTask("tnc", mcc, lnc, "general_esu.html");
        tncURL.execute();

        if (!setTNC) {
            new CheckURLTask("tnc", mcc, "default", "general_esu.html").execute();
        }

        new CheckURLTask("pp", mcc, lnc, "pp_esu.html").execute();

        if (!setPP) {
            new CheckURLTask("pp", mcc, "default", "pp_esu.html").execute();
        }
    }
}
