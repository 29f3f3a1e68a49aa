/*
 * Asks for the runtime permissions the app uses. Only once all of them are granted does it save
 * the device's Firebase messaging token and, after a three-second pause, open the screen that
 * matches the saved session. If any permission is refused, the activity shows a toast and closes.
 * In init, the asynchronous token callback and the delayed routing runnable both use the same
 * MyPreference instance, and both run on the main thread.
 */
package com.zenreno.bmssupport;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zenreno.bmssupport.database.MyPreference;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class SplashScreen extends AppCompatActivity {

    /**
     * Set only in init, so it stays null when permissions are refused and init never runs.
     */
    MyPreference myPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The report covers all five permissions together, so a single refusal makes
        // areAllPermissionsGranted false.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    init();
                }
                // Matches whenever at least one permission was refused, so the screen ends without
                // routing anywhere.
                if (!report.areAllPermissionsGranted()) {
                    showToast("Please grant all Permission");
                    finish();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Resumes the system prompt straight away without showing the user any
                // explanation.
                token.continuePermissionRequest();
            }
        }).onSameThread().check();
    }

    void init() {
        myPreference = new MyPreference(getApplicationContext());

        // The token arrives asynchronously. The callback saves it only when the task succeeded; a
        // failed task is logged with its exception and leaves the stored value as it was.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("ContentValues", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        myPreference.setFCM_TOKEN_ID(token);
                    }
                });

        // This runs right after the token request is issued, not inside its callback, so it logs
        // whatever the preferences hold at this moment, which is not necessarily the new token.
        Log.d("TAG_FIREBASE_TOKEN", myPreference.getFCM_TOKEN_ID());
        // Posting to the main looper delays routing by 3000 ms and runs it on the UI thread.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myPreference.isLogin()) {
                    // Type id 1 opens the admin dashboard, 2 opens the support dashboard, and any
                    // other number opens the client dashboard. A value that parseInt cannot read
                    // throws NumberFormatException.
                    if (Integer.parseInt(myPreference.getTypeId()) == 1) {
                        Intent intent =
                                new Intent(getApplicationContext(), AdminDashBoard.class);
                        startActivity(intent);
                    } else if (Integer.parseInt(myPreference.getTypeId()) == 2) {
                        Intent intent =
                                new Intent(getApplicationContext(), SupportDashBoard.class);
                        startActivity(intent);
                    } else {
                        Intent intent =
                                new Intent(getApplicationContext(), ClientDashBoard.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(SplashScreen.this, Login.class);
                    startActivity(intent);
                }
                // Finishing removes the splash from the back stack, so pressing Back on the next
                // screen does not return here.
                finish();
            }
        }, 3000);

    }

    /**
     * Shows a long toast centred vertically with zero offsets.
     */
    void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
