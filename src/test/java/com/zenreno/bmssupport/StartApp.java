/*
 * Runs the app from SplashScreen as a manual run and prints the name of each screen it reaches. It
 * grants the permissions the app asks for, initializes Firebase, advances the main looper three
 * seconds, then follows the started intent with next. If that screen is Login and a user is given
 * as a system property, it types the credentials, clicks login, polls for a reply and follows the
 * next started screen.
 */
package com.zenreno.bmssupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.google.firebase.FirebaseApp;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: runs the app from its launcher under Robolectric against a running server stand-in (the address
 * in -Dbmssupport.server, default http://127.0.0.1:8089) and prints each screen it reaches. With
 * -Dbmssupport.user and -Dbmssupport.password it then logs in through Login. See README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Granted up front so the splash screen's permission check does not stop at a request
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not run the manifest's FirebaseInitProvider: do the one host step it does
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("Screen: SplashScreen");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        screen = next(screen);
        // The password property defaults to empty when absent.
        String user = System.getProperty("bmssupport.user");
        if (screen instanceof Login && user != null) {
            ((EditText) screen.findViewById(R.id.et_user_id)).setText(user);
            ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("bmssupport.password", ""));
            screen.findViewById(R.id.btn_login).performClick();
            // Twenty-second wall-clock deadline; each pass idles the main looper so posted replies
            // run, then sleeps 50 ms to give background work time.
            long end = System.currentTimeMillis() + 20000;
            while (shadowOf(screen).peekNextStartedActivity() == null && ShadowToast.getLatestToast() == null
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            screen = next(screen);
        }
    }

    /**
     * Builds and sets up the activity named by the next started intent, passing that intent so its
     * extras reach the new screen. It returns the same activity when nothing was started, so the
     * caller stays put. A class that is not an Activity makes asSubclass throw ClassCastException.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return from;
        }
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        return screen;
    }
}
