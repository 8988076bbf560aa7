package com.samsung.android.coreapps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.easysignup.setting.SettingPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * The app's start (README: mvn -B -q test -Dtest=Start): the application from the manifest, the
 * stand-in server on loopback with the app pointed at it, a phone with a SIM and a network, the
 * number signed up, then the settings screen opened and what it shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        StubServer.User user = TestSetup.signUp();
        SettingPreferences screen = Robolectric.buildActivity(SettingPreferences.class).setup().get();
        TestSetup.idle();
        StringBuilder out = new StringBuilder("\n== " + screen.getActionBar().getTitle() + " ==  (server "
                + StubServer.get().url() + ", number " + user.msisdn + ")\n");
        print(screen.getPreferenceScreen(), "", out);
        System.out.println(out);
        assertFalse(screen.isFinishing());
        // the registered number heads the screen
        assertTrue(out.toString().contains(user.msisdn.substring(4, 8) + "-" + user.msisdn.substring(8)));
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
