/*
 * Stand-in for the older platform's "Crypto" security provider, which current platforms no longer
 * have: the SHA1PRNG that the app's AES helpers ask for by this provider's name, handed on to the
 * JDK's SHA1PRNG (seeded before its first use, it gives the same bytes for the same seed). The
 * phone registers it (the tests' TestSetup).
 */
package org.apache.harmony.security.provider.crypto;

import java.security.Provider;

public final class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", "1.0", "SHA1PRNG of older platforms");
        put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
    }
}
