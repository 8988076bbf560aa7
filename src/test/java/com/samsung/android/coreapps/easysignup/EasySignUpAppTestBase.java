package com.samsung.android.coreapps.easysignup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.samsung.android.TestSetup;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.AccountService;

/** The device as the sign-up agent's tests need it: a SIM in service on the stand-in server. */
abstract class EasySignUpAppTestBase {

    static final String PKG = "com.samsung.android.coreapps.easysignup";

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The start's phone with the first test user's SIM, in service, pointing at the stand-in server. */
    void phoneInService() {
        TestSetup.server();
        TestSetup.phone(TestSetup.IMSI, TestSetup.MSISDN);
        AccountService.setSimNumber(TestSetup.IMSI, TestSetup.MSISDN);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(state);
    }

    /** Sends a broadcast and lets the receivers run. */
    void send(Intent intent) {
        app().sendBroadcast(intent);
        TestSetup.idle();
    }

    NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The next start of this service among the services started so far, or null. */
    Intent startedService(Class<?> type) {
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    /** The broadcasts sent so far with this action. */
    List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }
}
