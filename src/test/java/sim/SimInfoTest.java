/*
 * A test of getSimInfos with two active SIMs set on Robolectric's shadow SubscriptionManager. The
 * list stays empty with no phone permission, and it also stays empty when only READ_PHONE_NUMBERS
 * is granted and the shadow denies phone-state access. Once READ_PHONE_STATE is granted and the
 * shadow allows it, both SIMs are listed in slot order.
 */
package sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

import sim.model.SimSubscription;

@RunWith(RobolectricTestRunner.class)
public class SimInfoTest {
    @Test
    public void listsEachActiveSimOnlyWithAPhonePermission() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        subscriptions.setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Grameen")
                        .setMcc("470").setMnc("01").setCountryIso("bd").setIccId("8988").setNumber("+8801712345678")
                        .buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setCarrierName("Robi")
                        .setMcc("470").setMnc("02").setCountryIso("bd").buildSubscriptionInfo());
        assertTrue(SimInfoKt.getSimInfos(app).isEmpty());
        // the phone-numbers permission alone does not open the subscription list
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        // With this off, the shadow refuses the subscription list to callers without phone-state
        // access, so getSimInfos must cope with that and still give an empty list.
        subscriptions.setReadPhoneStatePermission(false);
        assertTrue(SimInfoKt.getSimInfos(app).isEmpty());

        subscriptions.setReadPhoneStatePermission(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        List<SimSubscription> sims = SimInfoKt.getSimInfos(app);
        assertEquals(2, sims.size());
        // The whole record is compared, including the ICCID and number that only this SIM was
        // given.
        assertEquals(new SimSubscription(0, "bd", "Grameen", "470", "01", null, "8988", "+8801712345678"), sims.get(0));
        // The second SIM was built without an ICCID or number, so only its carrier and MNC are
        // checked.
        assertEquals("Robi", sims.get(1).getCarrierName());
        assertEquals("02", sims.get(1).getMnc());
    }
}
