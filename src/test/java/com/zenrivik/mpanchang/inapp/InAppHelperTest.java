/*
 * Registers a billing service with Robolectric for the Play billing bind intent, builds an
 * InAppHelper with a freshly generated RSA public key, and checks what the helper reports for an
 * empty store, a purchase flow and signed or mis-signed owned purchases. Setup must succeed before
 * each test. Owned purchases are cleared after each test so that no test sees another's items.
 */
package com.zenrivik.mpanchang.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class InAppHelperTest {

    /**
     * The key pair is made per test: the helper holds the public half and sign() uses the private
     * half, so only data signed in this class can verify.
     */
    private KeyPair keys;
    private InAppHelper helper;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bind intent must match this action and package for the shadow application to hand
        // back the registered service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), new InAppBillingService.StandIn());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit key keeps generation quick and works with the SHA1withRSA signatures made in
        // sign().
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // The helper takes the public key as Base64 of its X.509 encoding, with no line breaks.
        helper = new InAppHelper(app, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        final BillingResult[] setup = new BillingResult[1];
        // startSetup reports through a callback on the main looper, so the looper is idled before
        // the result is read; the one-element array lets the lambda store the result.
        helper.startSetup(result -> setup[0] = result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setup[0].isSuccess());
    }

    @After
    public void tearDown() {
        // Owned purchases are held by the service class, not by an instance, so without clearing
        // they would carry into the next test.
        InAppBillingService.clearOwnedPurchases();
    }

    @Test
    public void standInLeavesEverythingUnpaid() {
        Inventory inventory = new Inventory();
        // With nothing owned, the query still succeeds and the inventory has no entry for the
        // product.
        assertTrue(helper.queryPurchases(inventory).isSuccess());
        assertNull(inventory.getPurchase("single_kundli"));

        final Object[] finished = new Object[2];
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // 10001 is the request code that a later result must carry to be matched to this flow.
        helper.launchPurchaseFlow(activity, "single_kundli", "inapp", 10001, (result, purchase) -> {
            finished[0] = result;
            finished[1] = purchase;
        }, "");
        // The callback has already run by the time launchPurchaseFlow returns, reporting failure
        // and no purchase.
        assertTrue(((BillingResult) finished[0]).isFailure());
        assertNull(finished[1]);

        // A result claiming success, with no flow started, is not taken as a purchase.
        Intent forged = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"single_kundli\"}").putExtra("INAPP_DATA_SIGNATURE", "x");
        // The failed launch left no flow pending, so handleActivityResult returns false even with
        // request code 10001 and RESULT_OK.
        assertFalse(helper.handleActivityResult(10001, Activity.RESULT_OK, forged));
    }

    @Test
    public void ownedPurchaseCountsOnlyWithAValidSignature() throws Exception {
        String good = "{\"orderId\":\"GPA.1\",\"productId\":\"kundali_match\",\"purchaseToken\":\"t1\"}";
        String forged = "{\"orderId\":\"GPA.2\",\"productId\":\"love_calculator\",\"purchaseToken\":\"t2\"}";
        InAppBillingService.addOwnedPurchase("kundali_match", good, sign(good));
        // This entry carries the signature of the other purchase's JSON, so it cannot verify
        // against its own data.
        InAppBillingService.addOwnedPurchase("love_calculator", forged, sign(good));

        Inventory inventory = new Inventory();
        assertTrue(helper.queryPurchases(inventory).isSuccess());
        assertNotNull(inventory.getPurchase("kundali_match"));
        assertEquals("GPA.1", inventory.getPurchase("kundali_match").getOrderId());
        // Only the verified purchase enters the inventory, with its order id taken from its JSON;
        // the mis-signed one is left out while the query as a whole still succeeds.
        assertNull(inventory.getPurchase("love_calculator"));
    }

    private String sign(String data) throws Exception {
        // Signs the UTF-8 bytes with SHA-1 RSA and Base64-encodes without wrapping, the same form
        // that is checked against the public key given to the helper.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
