/*
 * Covers the terms-of-service flow across four tests. A registration schedules a
 * CheckTNCUpdateService alarm about 240 hours ahead. When that service runs after the stub server
 * publishes new terms, it sets is_tnc_updated and posts a notification that opens
 * UpdateTncActivity. Accepting both boxes there stores a fresh acceptance time, while declining
 * deregisters the phone only once the old acceptance is more than 29 days old. The other tests
 * check that CreateTNCInfoService is exported and replies on the caller's Messenger, and that
 * WebContentView loads a different server page for each view action.
 */
package com.samsung.android.coreapps.easysignup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.service.CheckTNCUpdateService;
import com.samsung.android.coreapps.easysignup.service.CreateTNCInfoService;
import com.samsung.android.coreapps.easysignup.ui.UpdateTncActivity;
import com.samsung.android.coreapps.easysignup.ui.WebContentView;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

import server.AccountService;
import server.StubServer;

/** New terms, accepting them again, the terms services and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest extends EasySignUpAppTestBase {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void newTermsAreNotifiedAndAcceptedAgain() {
        phoneInService();
        // Registers through the wrapper with service ids 0, 1 and 2; the token appears
        // asynchronously, so the next line waits for it.
        EnhancedAccountWrapper.register(app(), new Intent().putExtra("imsi", TestSetup.IMSI)
                .putIntegerArrayListExtra("service_id_list", new ArrayList<>(List.of(0, 1, 2))));
        TestSetup.waitFor(() -> AccountDBMgr.getAccessToken(TestSetup.IMSI) != null);
        // Makes the stub server report newer terms, so the check service run below finds an update
        // to notify.
        AccountService.updateTerms();
        // the registration armed the terms check, 240 hours ahead
        ShadowAlarmManager.ScheduledAlarm check = null;
        // Several alarms can be scheduled, so each saved intent is inspected and the one aimed at
        // CheckTNCUpdateService is kept; if several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && CheckTNCUpdateService.class.getName().equals(i.getComponent().getClassName())) check = a;
        }
        assertNotNull(check);
        // 239 hours is 860,400,000 ms, which leaves one hour of slack below the 240-hour delay for
        // time spent in the test.
        assertTrue(check.triggerAtTime > System.currentTimeMillis() + 239 * 60 * 60 * 1000L);
        // The alarm never fires on its own, so the service is built with the alarm's own intent
        // and started once.
        Robolectric.buildService(CheckTNCUpdateService.class, shadowOf(check.operation).getSavedIntent())
                .create().startCommand(0, 1);
        // The service records the update asynchronously, so the flag is polled rather than read
        // once.
        TestSetup.waitFor(() -> EPref.getBoolean("is_tnc_updated", false));

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the service's own id constant, and its content intent
        // must target UpdateTncActivity.
        Notification notification = shadowOf(nm).getNotification(CheckTNCUpdateService.TNC_UPDATED_NOTI_ID);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateTncActivity.class.getName(), open.getComponent().getClassName());

        // Resetting the acceptance time to 0 means the final assertion can only pass if accepting
        // wrote a new time.
        EnhancedAccountWrapper.setTNCsettingTime(TestSetup.IMSI, 0L);
        UpdateTncActivity update = Robolectric.buildActivity(UpdateTncActivity.class, open).setup().get();
        ((CheckBox) update.findViewById(R.id.update_tnc_check_accept_terms)).setChecked(true);
        ((CheckBox) update.findViewById(R.id.update_tnc_check_accept_pp)).setChecked(true);
        // The right button accepts the terms once both boxes are ticked; the activity then
        // finishes with RESULT_OK.
        update.findViewById(R.id.button_right).performClick();
        TestSetup.waitFor(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        // A time later than one day ago proves the acceptance was stamped just now and not left at
        // 0.
        assertTrue(EnhancedAccountWrapper.getTNCsettingTime(TestSetup.IMSI) > System.currentTimeMillis() - DAY);
    }

    @Test
    public void termsLeftUnacceptedForOver29DaysDeregisterOnDecline() {
        phoneInService();
        TestSetup.signUp();
        // Marks the terms as updated, so UpdateTncActivity treats them as awaiting acceptance.
        EPref.putBoolean("is_tnc_updated", true);
        // 28 days ago is still inside the 29-day window, so declining below must leave the
        // registration in place.
        EnhancedAccountWrapper.setTNCsettingTime(TestSetup.IMSI, System.currentTimeMillis() - 28 * DAY);
        UpdateTncActivity update = Robolectric.buildActivity(UpdateTncActivity.class).setup().get();
        // no pages stored: the links name the default pages on the server setting's host
        String pages = StubServer.get().url() + "/contents/legal/global/default/";
        assertEquals(pages + "general_esu.html",
                ((TextView) update.findViewById(R.id.update_tnc_text_accept_terms)).getUrls()[0].getURL());
        assertEquals(pages + "pp_esu.html", ((TextView) update.findViewById(R.id.update_tnc_text_accept_pp)).getUrls()[0].getURL());
        // The left button declines; it sets RESULT_CANCELED, and here the access token survives.
        update.findViewById(R.id.button_left).performClick();
        TestSetup.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(update).getResultCode());
        assertTrue(AccountDBMgr.getAccessToken(TestSetup.IMSI) != null);

        // 30 days ago is past the 29-day window, so this decline removes the registration and the
        // token is cleared asynchronously.
        EnhancedAccountWrapper.setTNCsettingTime(TestSetup.IMSI, System.currentTimeMillis() - 30 * DAY);
        update = Robolectric.buildActivity(UpdateTncActivity.class).setup().get();
        update.findViewById(R.id.button_left).performClick();
        TestSetup.waitFor(() -> AccountDBMgr.getAccessToken(TestSetup.IMSI) == null);
    }

    @Test
    public void createTermsServiceAnswersItsCaller() throws Exception {
        phoneInService();
        TestSetup.signUp();
        // other apps holding the SDK's permission reach it
        ServiceInfo info = app().getPackageManager().getServiceInfo(new ComponentName(app(), CreateTNCInfoService.class), 0);
        assertTrue(info.exported);
        assertEquals("com.samsung.android.coreapps.permission.ENHANCED_FEATURES", info.permission);
        final List<Message> replies = new ArrayList<>();
        // The handler runs on the main looper that TestSetup.waitFor drives. Each reply is copied
        // with Message.obtain because the looper recycles a message after handleMessage returns.
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        };
        // The caller's token 77 should come back as the reply's what, which lets the caller match
        // the reply to its request.
        Intent request = new Intent().putExtra("extra_cb_handler", new Messenger(caller)).putExtra("token", 77)
                .putExtra("imsi", TestSetup.IMSI);
        Robolectric.buildService(CreateTNCInfoService.class, request).create().startCommand(0, 1);
        TestSetup.waitFor(() -> !replies.isEmpty());
        assertEquals(77, replies.get(0).what);
        // An arg1 of 0 is the result code the test expects for a signed-up phone.
        assertEquals(0, replies.get(0).arg1);
    }

    @Test
    public void webContentViewOpensTheTermsPrivacyNoticeAndFaqPages() {
        phoneInService();
        // the manifest names no version; an installed app has one
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0";
        // the terms and privacy pages of the phone's country answer at once, so no fall-back runs
        String server = StubServer.get().url();
        WebView terms = Robolectric.buildActivity(WebContentView.class,
                new Intent("com.sec.orca.auth.ACTION_REQ_VIEW_TNC")).setup().get().findViewById(R.id.webView);
        TestSetup.waitFor(() -> shadowOf(terms).getLastLoadedUrl() != null);
        String termsUrl = shadowOf(terms).getLastLoadedUrl();
        // Only the start and end of the terms URL are fixed; the segment between /legal/ and /KOR/
        // is not checked.
        assertTrue(termsUrl, termsUrl.startsWith(server + "/legal/") && termsUrl.endsWith("/KOR/tnc.html"));
        WebView privacy = Robolectric.buildActivity(WebContentView.class,
                new Intent("com.sec.orca.auth.ACTION_REQ_VIEW_PRIVACY_POLICY")).setup().get().findViewById(R.id.webView);
        TestSetup.waitFor(() -> shadowOf(privacy).getLastLoadedUrl() != null);
        assertEquals(server + "/contents/legal/450/KOR/pp_esu.html", shadowOf(privacy).getLastLoadedUrl());

        WebContentView notice = Robolectric.buildActivity(WebContentView.class,
                new Intent("com.sec.orca.auth.ACTION_REQ_VIEW_NOTICE")).setup().get();
        // The notice URL is read without waiting, so the page must already be loaded by the end of
        // setup().
        String noticeUrl = shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(noticeUrl, noticeUrl.startsWith(server + "/mobile/easySignUpNotice.do"));

        WebContentView faq = Robolectric.buildActivity(WebContentView.class,
                new Intent("com.sec.orca.auth.ACTION_REQ_VIEW_FAQ")).setup().get();
        String faqUrl = shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(faqUrl, faqUrl.startsWith(server + "/csweb/auth/gosupport.do?serviceCd=coreapps"));
        // The close button finishes the activity.
        faq.findViewById(R.id.btn_Close).performClick();
        assertTrue(faq.isFinishing());

        // without the server setting the notice and FAQ pages are asked for over https
        ShadowSystemProperties.override(ServerInterface.SERVER_PROPERTY, "");
        // A new activity is built for each page after the override, so each URL is built from the
        // overridden setting.
        for (String page : new String[] {"NOTICE", "FAQ"}) {
            WebContentView view = Robolectric.buildActivity(WebContentView.class,
                    new Intent("com.sec.orca.auth.ACTION_REQ_VIEW_" + page)).setup().get();
            String url = shadowOf((WebView) view.findViewById(R.id.webView)).getLastLoadedUrl();
            assertTrue(url, url.startsWith("https://"));
        }
    }
}
