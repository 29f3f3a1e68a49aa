/*
 * Tests the forgot-password screen: a mail and mobile ask the server for an OTP, the OTP read back
 * from the server opens the new-password section, and submitting changes the password on the
 * server. A second test checks that an unknown mobile and a wrong OTP keep the screen at its
 * earlier step.
 */
package com.zenreno.bmssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J4: forgot password, OTP by mobile, new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest extends AppTestBase {
    /**
     * The server must already hold an account with this mail and mobile; its password before the
     * reset is admin123.
     */
    private static final String ADMIN_MAIL = "admin@bms.local";
    private static final String ADMIN_MOBILE = "9000000001";

    private ForgotActivity open() {
        return Robolectric.buildActivity(ForgotActivity.class).setup().get();
    }


    private void requestOtp(ForgotActivity a, String mobile) throws Exception {
        type(a, R.id.et_username, ADMIN_MAIL);
        type(a, R.id.et_mobile, mobile);
        // Cleared so the wait ends only on the reply to this request.
        ShadowToast.reset();
        a.findViewById(R.id.btn_next).performClick();
        waitFor("the OTP reply", () -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void resetsThePasswordWithTheTextedOtp() throws Exception {
        ForgotActivity a = open();
        // The new-password section stays hidden until the OTP is verified.
        assertEquals(View.GONE, a.findViewById(R.id.ll2).getVisibility());
        requestOtp(a, ADMIN_MOBILE);
        assertEquals("OTP Send Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.et_otp).getVisibility());
        assertEquals("Verify OTP", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());

        type(a, R.id.et_otp, server.lastOtp(ADMIN_MOBILE));
        // The OTP check needs no wait: the sections switch as soon as the button is clicked.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ll1).getVisibility());

        type(a, R.id.et_new_pass, "newSecret1");
        type(a, R.id.et_confirm_pass, "newSecret1");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor("the success dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && "Password successfully changed.".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
        });

        // After the reset, the new password logs in and the old one no longer does.
        assertEquals("Success", new JSONObject(soap("GetLoginDetails", "UserId", ADMIN_MAIL, "Password", "newSecret1")).getString("Header"));
        assertNotEquals("Success", new JSONObject(soap("GetLoginDetails", "UserId", ADMIN_MAIL, "Password", "admin123")).getString("Header"));
    }

    @Test
    public void refusesAForeignMobileAndAWrongOtp() throws Exception {
        ForgotActivity a = open();
        // A mobile that does not belong to the account is refused, and no OTP field appears.
        requestOtp(a, "9999999999");
        assertEquals("Invalid UserId or Mobile No", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.et_otp).getVisibility());

        requestOtp(a, ADMIN_MOBILE);
        String otp = server.lastOtp(ADMIN_MOBILE);
        // Types a code that surely differs: 1111 if the real OTP is 0000, otherwise 0000.
        type(a, R.id.et_otp, otp.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.btn_next).performClick();
        assertEquals("Incorrect OTP", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ll2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll1).getVisibility());
    }
}
