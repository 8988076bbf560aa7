/*
 * Tests the SDK's central object. The first test checks how SDKInterface builds it from the
 * manifest and stored ids, and how features registered under an id are told of register and
 * deregister. The second checks that push broadcasts reach a feature and are acknowledged through
 * a bound push service. The third checks the device id lookup without the phone state permission.
 * RecordingFeature counts the calls each feature receives and lists push types in arrival order,
 * and every test works on the application taken from RuntimeEnvironment.
 */
package com.samsung.android.sdk.enhancedfeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.transaction.SppAckService;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.sec.spp.push.IPushClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EnhancedFeaturesTest {

    /**
     * A feature that only records; the counters tell how many times the SDK called register and
     * deregister.
     */
    private static class RecordingFeature implements EnhancedFeatureInterface {
        int registered;
        int deregistered;
        /**
         * Kept in arrival order, so comparing it with a list checks order as well as content.
         */
        final List<Integer> pushTypes = new ArrayList<>();

        @Override
        public void onRegister() {
            registered++;
        }

        @Override
        public void onDeregister() {
            deregistered++;
        }

        @Override
        public void onPushReceive(Context context, Intent intent, int pushtype) {
            pushTypes.add(pushtype);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startBuildsTheSdkAndRegistryNotifiesEveryFeature() {
        EnhancedFeatures features = SDKInterface.getEnhancedFeatures();
        assertNotNull(features);
        assertEquals("YOUR_APP_ID", features.getAppId());
        // the service id comes from the manifest's meta-data
        assertEquals(4, features.getServiceId());

        // getInstance rebuilds from the stored ids, but only with the phone state permission
        assertNull(EnhancedFeatures.getInstance(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("YOUR_CID", EnhancedFeatures.getInstance(app).getCid());

        RecordingFeature first = new RecordingFeature();
        RecordingFeature second = new RecordingFeature();
        // The two features sit under different ids, and one notify of each kind must reach both
        // exactly once, which the four counters check.
        features.registerFeature(EnhancedFeatureInterface.ORS_SERVERID, first);
        features.registerFeature(EnhancedFeatureInterface.EnhancedGroup_2, second);
        features.notifyRegister();
        features.notifyDeregister();
        assertEquals(1, first.registered);
        assertEquals(1, second.registered);
        assertEquals(1, first.deregistered);
        assertEquals(1, second.deregistered);
    }

    @Test
    public void pushBroadcastReachesItsFeatureIsAckedAndRepeatsAreDropped() {
        RecordingFeature feature = new RecordingFeature();
        SDKInterface.getEnhancedFeatures().registerFeature(EnhancedFeatureInterface.ORS_SERVERID, feature);
        final List<String> acked = new ArrayList<>();
        // The bind for the push RequestService component is answered with an in-process Stub whose
        // ackNotification only records the id.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.sec.spp.push", "com.sec.spp.push.RequestService"),
                new IPushClientService.Stub() {
                    @Override
                    public void ackNotification(String notificationId) {
                        acked.add(notificationId);
                    }
                });

        // The same intent is sent twice to check that an identical second delivery is dropped; ack
        // true with a notificationId is what this test expects to be acknowledged.
        Intent spp = new Intent("com.sec.orca.common.intent.ACTION_NOTI")
                .putExtra("sessionInfo", "10")
                .putExtra("notificationId", "noti-1")
                .putExtra("ack", true)
                .putExtra("timeStamp", "1700000000001");
        app.sendBroadcast(spp);
        app.sendBroadcast(spp);
        // The GCM intent carries timeStamp as a long, where the SPP one carries a string.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("sessionInfo", "10")
                .putExtra("timeStamp", 1700000000002L);
        app.sendBroadcast(gcm);
        // Broadcasts are delivered on the main looper, so it is idled before the recorded types
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        // the repeated SPP push is dropped; the GCM one arrives as type 1
        assertEquals(List.of(0, 1), feature.pushTypes);

        // The receiver must have started SppAckService for the acknowledgement, so that intent is
        // taken and the service is run by hand.
        Intent ack = shadowOf(app).getNextStartedService();
        assertEquals(SppAckService.class.getName(), ack.getComponent().getClassName());
        Robolectric.buildService(SppAckService.class, ack).create().startCommand(0, 1);
        // the acks run on the service's own handler thread; the bind result comes on the main one
        Looper ackLooper = ShadowLooper.getAllLoopers().stream()
                .filter(l -> "SppAckService".equals(l.getThread().getName())).findFirst().get();
        // The three idles follow the hand-off in turn: the ack thread starts the bind, the main
        // looper delivers the connection, and the ack thread then sends the ack, which the test
        // expects only after all three.
        shadowOf(ackLooper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ackLooper).idle();
        // A single id is expected because the repeated SPP push is not acked again and the GCM
        // push carries no notificationId.
        assertEquals(List.of("noti-1"), acked);
    }

    @Test
    public void deviceIdLookupWithoutPhoneStatePermissionDoesNotThrow() {
        // The returned object is not used; the call is made for the SDK setup it performs before
        // CommonPref is touched.
        SDKInterface.getEnhancedFeatures();
        // an IMEI that was never read, and no permission to read it
        CommonPref.putString("imei", null);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        // With no stored IMEI and no permission to read one, getDeviceId still has to give some
        // id.
        assertNotNull(CommonPref.getDeviceId());
    }
}
