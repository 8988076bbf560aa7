/*
 * Runs the terms calls and stubUpdateCheck through SDKInterface.getEnhancedAccount against the
 * AccountService stub, taking each answer with a Result. The terms test reads the required-terms
 * flag, creates the terms info and reads the flag again. It then calls AccountService.updateTerms
 * and expects the flag to go back to "Y". The upgrade test publishes the app's own version code,
 * then one higher.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup;

import static org.junit.Assert.assertEquals;

import com.samsung.android.TestSetup;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhanceAccountVerifyTNCResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AccountService;

/**
 * The terms calls and the self-upgrade check that the agent's terms and upgrade jobs rest on: XML
 * request bodies written and XML replies read by the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class TermsAndUpgradeCheckTest {

    /**
     * Blocks on the answer for service id 1 and fails the test on an error answer.
     */
    private EnhanceAccountVerifyTNCResponse verify(EnhancedAccount account) {
        Result r = new Result();
        account.getVerifyTNCForEasySignup(RuntimeEnvironment.getApplication(), TestSetup.IMSI, 1, r);
        return r.get();
    }

    @Test
    public void termsAgreedUntilTheyChange() {
        TestSetup.signUp();
        EnhancedAccount account = SDKInterface.getEnhancedAccount();
        // A freshly signed-up account reads "Y" before anything is agreed.
        assertEquals("Y", verify(account).mRequiredTNCAccepted);

        Result create = new Result();
        account.createTNCInfoForEasySignup(RuntimeEnvironment.getApplication(), TestSetup.IMSI, 1, true, create);
        // The create call's own answer already carries the new state, and a separate verify must
        // agree with it.
        assertEquals("N", ((EnhanceAccountVerifyTNCResponse) create.get()).mRequiredTNCAccepted);
        EnhanceAccountVerifyTNCResponse agreed = verify(account);
        assertEquals("N", agreed.mRequiredTNCAccepted);
        assertEquals("N", agreed.mRequiredPrivacyAccepted);
        assertEquals("N", agreed.mRequiredMarketingAgreementAccepted);

        AccountService.updateTerms();
        // After updateTerms the earlier agreement no longer counts.
        assertEquals("Y", verify(account).mRequiredTNCAccepted);
    }

    @Test
    public void upgradeFoundOnlyForANewerVersion() {
        TestSetup.signUp();
        EnhancedAccount account = SDKInterface.getEnhancedAccount();
        String pkg = PackageUtils.getAppPackageName();

        // With the same version code published the check answers false; with the code plus 1 it
        // answers true.
        AccountService.publish(pkg, PackageUtils.getAppVersionCode());
        Result same = new Result();
        account.stubUpdateCheck(same);
        assertEquals(false, same.get());

        AccountService.publish(pkg, PackageUtils.getAppVersionCode() + 1);
        Result newer = new Result();
        account.stubUpdateCheck(newer);
        assertEquals(true, newer.get());
    }
}
