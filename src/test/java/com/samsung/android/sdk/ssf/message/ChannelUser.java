/*
 * Builds a further message user whose own client is set up from the server URL, the given primary
 * proxy and a fixed secondary proxy. The constructor registers the user on StubServer and
 * configures the client. It then fetches a key set through key(), and the channel can only be
 * opened once that key set has arrived. Tests then call await to pick up recorded callbacks by
 * name, and setPublicKey to publish keys. Every wait loop runs Robolectric's main looper and
 * sleeps 20 ms between checks, giving up after 15 seconds.
 */
package com.samsung.android.sdk.ssf.message;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.PublicKeySet;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import server.ChatService;
import server.StubServer;

/**
 * A user of the stand-in server on "another phone": the SDK's message client with its own key set
 * and channel, recording every MessageChannelListener call as {method name, args}.
 */
public class ChannelUser {
    /**
     * Seed shared by all instances in the JVM; each constructor takes the next value and shifts it
     * left by 16, so the first user gets 70 << 16 = 4587520.
     */
    private static long sNext = 70;

    public final StubServer.User user;
    public final long duid;
    public final SsfClient client;
    public final MessageChannel channel;
    /**
     * Recorded calls in arrival order; every access synchronizes on the list itself.
     */
    private final List<Object[]> mCalls = new ArrayList<>();

    /** Registers a user on the server (DUID n << 16) and opens its channel for service 1. */
    public ChannelUser(StubServer server, String msisdn) throws InterruptedException {
        this(server, msisdn, "127.0.0.1:" + ChatService.tcpPort);
    }

    /** The same, with this primary proxy; the relay is the secondary. */
    public ChannelUser(StubServer server, String msisdn, String primaryProxy) throws InterruptedException {
        // The shift is done on a long, so large seeds do not wrap around as an int would.
        duid = (sNext++) << 16;
        StubServer.User u = new StubServer.User();
        u.duid = String.valueOf(duid);
        u.msisdn = msisdn;
        // The token is derived from the DUID, so every user's token is distinct.
        u.accessToken = "token-" + duid;
        user = server.addUser(u);
        // Each user gets its own Volley disk cache directory named after its DUID, so the clients
        // share no cached responses.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "volley-" + duid);
        client = new SsfClient("app", "secret", new BasicNetwork(new HurlStack()), new DiskBasedCache(cache));
        client.setConfigureInfo(u.duid, u.accessToken, null);
        client.setApiServerUrl(server.url());
        client.setPrimaryMessageProxy(primaryProxy);
        client.setSecondaryMessageProxy("127.0.0.1:" + ChatService.tcpPort);
        // A dynamic proxy implements every listener method at once; each invocation records its
        // name and argument array and returns null.
        MessageChannelListener listener = (MessageChannelListener) Proxy.newProxyInstance(
                MessageChannelListener.class.getClassLoader(), new Class<?>[] {MessageChannelListener.class},
                (proxy, method, args) -> {
                    synchronized (mCalls) {
                        mCalls.add(new Object[] {method.getName(), args});
                    }
                    return null;
                });
        // The channel for service 1 is opened with the key set fetched just before.
        channel = new MessageChannel(client, key(), 1, listener);
    }

    /**
     * Fetches this user's key set for service 1, pumping the main looper until onResponse fills
     * the slot; an error leaves the slot null, and the assertion fails after 15 seconds.
     */
    private KeySet key() throws InterruptedException {
        final KeySet[] keySet = new KeySet[1];
        MessageSecurity.getKey(client, 1, client.getDuid(), false, new SsfListener() {
            @Override
            public void onProgress(int what, int progress, Object id) {
            }

            @Override
            public void onResponse(int what, Object result, SsfResult error, Object id) {
                keySet[0] = (KeySet) result;
            }
        }, null);
        long end = System.currentTimeMillis() + 15000;
        while (keySet[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no key set", keySet[0]);
        return keySet[0];
    }

    /** Publishes this user's secure-talk keys (service 6) through MessageSecurity. */
    public void setPublicKey(String publicKey, String signKey) throws InterruptedException {
        // Any response, success or error, ends the wait; if none comes within 15 seconds the
        // method returns without failing.
        final boolean[] done = new boolean[1];
        MessageSecurity.setPublicKey(client, 6, new PublicKeySet(client.getDuid(), publicKey, signKey), new SsfListener() {
            @Override
            public void onProgress(int what, int progress, Object id) {
            }

            @Override
            public void onResponse(int what, Object result, SsfResult error, Object id) {
                done[0] = true;
            }
        }, null);
        long end = System.currentTimeMillis() + 15000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits (running the main looper) for the next listener call of that name and returns its args. */
    public Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (mCalls) {
                // Scans from the oldest entry, so calls with the same name come back in the order
                // they happened, and each one is returned only once.
                for (Object[] c : mCalls) {
                    if (c[0].equals(name)) {
                        // Removing inside the loop does not disturb the iteration, because the
                        // method returns at once.
                        mCalls.remove(c);
                        return (Object[]) c[1];
                    }
                }
            }
            Thread.sleep(20);
        }
        // On timeout, the names still recorded go into the error so the failure shows which
        // callbacks did arrive.
        List<String> names = new ArrayList<>();
        synchronized (mCalls) {
            for (Object[] c : mCalls) names.add((String) c[0]);
        }
        throw new AssertionError("no " + name + " in " + names);
    }
}
