package com.samsung.android.coreapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.service.CheckTNCUpdateService;
import com.samsung.android.coreapps.easysignup.service.SelfUpgradeService;
import com.samsung.android.coreapps.easysignup.setting.SettingPreferences;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.AccountService;
import server.StubServer;

/**
 * The app's start (README: mvn -B -q test -Dtest=Start): the application from the manifest, the
 * stand-in server on loopback with the app pointed at it, a phone with a SIM and a network, the
 * number signed up through the app's own register path with every part attached, then the
 * settings screen opened and what it shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GlobalApplication);
        TestSetup.server();
        TestSetup.phone(TestSetup.IMSI, TestSetup.MSISDN);
        AccountService.setSimNumber(TestSetup.IMSI, TestSetup.MSISDN);
        // the phone's own messaging app is its default SMS app, as the chat part asks for
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
        // the app's own register path (as its screens and its EULA path take it), its result as
        // the phone's other apps receive it
        Intent[] result = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT"));
        EnhancedAccountWrapper.register(app, new Intent().putExtra("imsi", TestSetup.IMSI)
                .putIntegerArrayListExtra("service_id_list", new ArrayList<>(List.of(0, 1, 2))));
        TestSetup.waitFor(() -> result[0] != null);
        assertEquals(0, result[0].getIntExtra("extra_auth_result", -1));

        SettingPreferences screen = Robolectric.buildActivity(SettingPreferences.class).setup().get();
        TestSetup.idle();
        StringBuilder out = new StringBuilder("\n== " + screen.getActionBar().getTitle() + " ==  (server "
                + StubServer.get().url() + ", number " + TestSetup.MSISDN + ")\n");
        print(screen.getPreferenceScreen(), "", out);
        System.out.println(out);
        assertFalse(screen.isFinishing());
        // the registered number heads the screen
        assertTrue(out.toString().contains(TestSetup.MSISDN.substring(4, 8) + "-" + TestSetup.MSISDN.substring(8)));
        // the phone account, and the self-upgrade and terms-update checks armed
        assertEquals(1, AccountManager.get(app).getAccountsByType("com.samsung.android.coreapps").length);
        Set<String> armed = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a :
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent() != null) {
                armed.add(shadowOf(a.operation).getSavedIntent().getComponent().getClassName());
            }
        }
        assertTrue(armed.contains(SelfUpgradeService.class.getName()));
        assertTrue(armed.contains(CheckTNCUpdateService.class.getName()));
    }

    private static void print(PreferenceGroup group, String indent, StringBuilder out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            out.append(indent).append(p instanceof PreferenceGroup ? "[" + p.getTitle() + "]" : p.getTitle());
            if (p instanceof TwoStatePreference) out.append(((TwoStatePreference) p).isChecked() ? "  (on)" : "  (off)");
            if (p.getSummary() != null) out.append("\n").append(indent).append("    ").append(p.getSummary());
            out.append("\n");
            if (p instanceof PreferenceGroup) print((PreferenceGroup) p, indent + "  ", out);
        }
    }
}
