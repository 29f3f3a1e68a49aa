/*
 * Checks, under Robolectric, where the launcher's splash screen leads, how the login form routes
 * each account type, and that a client dashboard sends a deactivated account back to login.
 * startFromLauncher builds SplashScreen, advances the main looper three seconds and reads the
 * started screen through startedBy and classOf. The login helper fills both fields, clears old
 * toasts, clicks and waits for either a toast or a started activity. After each login the stored
 * state is read back through MyPreference.
 */
package com.zenreno.bmssupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.karumi.dexter.DexterActivity;
import com.zenreno.bmssupport.database.MyPreference;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J1 start, J2 log in, and the dashboards' account check. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestBase {

    /**
     * Returns the class of the next activity a started, or null when nothing was started or the
     * intent has no component. The intent is taken off the shadow's queue, so a second call sees
     * the one after it.
     */
    private static Class<?> startedBy(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent i) {
        try {
            // A component naming a class missing from the test classpath fails the test as an
            // AssertionError instead of a checked exception.
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Class<?> startFromLauncher() {
        initFirebase();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Moves the main looper's clock three seconds ahead, so main-thread work the splash screen
        // posted within that window runs before the started screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        return startedBy(splash);
    }

    @Test
    public void startOpensLoginOrTheStoredUsersDashboard() {
        // With nothing stored the launcher opens Login; once loggedInAs stores a support account,
        // the same launch opens SupportDashBoard instead.
        assertEquals(Login.class, startFromLauncher());
        loggedInAs("7", "Sam Support", "2", "9000000007");
        assertEquals(SupportDashBoard.class, startFromLauncher());
    }

    @Test
    public void aPermissionDeniedOnceClosesTheSplashScreenWithAMessage() {
        initFirebase();
        // Denying fine location and marking its rationale as showable makes the permission request
        // come back as a refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash screen's permission request starts DexterActivity; building it from that very
        // intent lets the test answer the request.
        DexterActivity ask = Robolectric.buildActivity(DexterActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ask.onRequestPermissionsResult(42, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Runs the posted callback that shows the toast and finishes the splash screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please grant all Permission", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    private Login login(String userId, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_id)).setText(userId);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // Clears earlier toasts so one left over from a previous login cannot satisfy the wait
        // below.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // The reply arrives asynchronously: success shows as a started activity and refusal as a
        // toast. peek leaves the intent queued so startedBy can still take it.
        waitFor("the login reply", () -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    @Test
    public void eachTypeLogsIntoItsDashboard() throws Exception {
        String supportId = register("Sam Support", "9000000002", "sam@bms.local", "2", "sup123", "1");
        String clientId = register("Cara Client", "9000000003", "cara@bms.local", "3", "cli123", "1");
        MyPreference pref = new MyPreference(RuntimeEnvironment.getApplication());

        // The admin account already exists with UId "1"; the support user logs in by email and the
        // client by mobile number.
        assertEquals(AdminDashBoard.class, startedBy(login("admin@bms.local", "admin123")));
        assertEquals("1", pref.getUId());
        assertEquals(SupportDashBoard.class, startedBy(login("sam@bms.local", "sup123")));
        assertEquals(supportId, pref.getUId());
        assertEquals("2", pref.getTypeId());
        assertEquals(ClientDashBoard.class, startedBy(login("9000000003", "cli123")));
        assertEquals(clientId, pref.getUId());
        assertEquals("Cara Client", pref.getName());
        assertEquals("9000000003", pref.getMOBILE_NUMBER());
        assertEquals("3", pref.getTypeId());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        Login login = login("admin@bms.local", "wrong");
        assertEquals("Invalid UserId or Password", ShadowToast.getTextOfLatestToast());
        // A refused login starts nothing and leaves the stored state logged out.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new MyPreference(RuntimeEnvironment.getApplication()).isLogin());

        ((EditText) login.findViewById(R.id.et_password)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        // The empty password is caught without waiting for any reply, so the field error is set
        // during the click itself.
        assertEquals("Enter Password", ((EditText) login.findViewById(R.id.et_password)).getError().toString());
    }

    @Test
    public void dashboardLogsOutADeactivatedUserAndKeepsAnActiveOne() throws Exception {
        String clientId = register("Cara Client", "9000000003", "cara@bms.local", "3", "cli123", "1");
        loggedInAs(clientId, "Cara Client", "3", "9000000003");
        ClientDashBoard active = Robolectric.buildActivity(ClientDashBoard.class).setup().get();
        RecyclerView products = active.findViewById(R.id.recyclerView);
        // Exactly one product row shows the dashboard finished loading; an active account is not
        // redirected.
        waitFor("the product list", () -> products.getAdapter() != null && products.getAdapter().getItemCount() == 1);
        assertNull(shadowOf(active).getNextStartedActivity());

        // After this server call the client's account is deactivated, as the logout below shows.
        soap("UpdateActiveDeactiveFlag", "UId", clientId, "TypeId", "3");
        ClientDashBoard dash = Robolectric.buildActivity(ClientDashBoard.class).setup().get();
        // A fresh dashboard checks the account as it starts; the wait ends when it starts another
        // screen.
        waitFor("the logout", () -> shadowOf(dash).peekNextStartedActivity() != null);
        assertEquals(Login.class, startedBy(dash));
        assertFalse(new MyPreference(RuntimeEnvironment.getApplication()).isLogin());
    }
}
