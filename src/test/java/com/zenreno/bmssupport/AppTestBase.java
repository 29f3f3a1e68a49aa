package com.zenreno.bmssupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;
import com.google.firebase.FirebaseApp;
import com.zenreno.bmssupport.database.MyPreference;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.RuntimeEnvironment;
import supportserver.SupportServer;

/** Starts a fresh server stand-in for each test and points the app's SOAP transport at it. */
public abstract class AppTestBase {
    protected SupportServer server;

    @Before
    public void startServer() throws Exception {
        server = SupportServer.start(0);
        System.setProperty(HttpTransportSE.SERVER_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (the app's AsyncTasks post their results there) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** A direct call to the server, as the app makes it (for checks of the server's state). */
    protected static String soap(String method, String... namesAndValues) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            PropertyInfo pi = new PropertyInfo();
            pi.setName(namesAndValues[i]);
            pi.setValue(namesAndValues[i + 1]);
            request.addProperty(pi);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        new HttpTransportSE("http://support.example/SupportApp.asmx").call("http://tempuri.org/" + method, envelope);
        return envelope.getResponse().toString();
    }

    /** Registers an account on the server (user id: mobile for clients, mail otherwise, as Register does); returns its UId. */
    protected static String register(String name, String mobile, String mail, String typeId, String password,
                                     String... productIds) throws Exception {
        JSONArray products = new JSONArray();
        for (String id : productIds) {
            products.put(new JSONObject().put("ProductId", id));
        }
        String userId = Integer.parseInt(typeId) > 2 ? mobile : mail;
        JSONObject reg = new JSONObject().put("CommonReg", new JSONObject().put("Name", name).put("MobileNo", mobile)
                .put("EmailId", mail).put("TypeId", typeId).put("UserId", userId).put("Password", password))
                .put("ProductDetails", products);
        assertTrue(soap("RegistrationDetails", "JsonObject", reg.toString()).contains("Success"));
        return new JSONObject(soap("GetLoginDetails", "UserId", userId, "Password", password))
                .getJSONArray("ResultArray").getJSONObject(0).getString("UId");
    }

    /** Stores a logged-in user in the preferences, as Login does after a successful login. */
    protected static void loggedInAs(String uid, String name, String typeId, String mobile) {
        MyPreference pref = new MyPreference(RuntimeEnvironment.getApplication());
        pref.setLogin(true);
        pref.setUId(uid);
        pref.setName(name);
        pref.setTypeId(typeId);
        pref.setMOBILE_NUMBER(mobile);
    }

    /** Robolectric does not run the manifest's FirebaseInitProvider: do the one host step it does. */
    protected static void initFirebase() {
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
    }

    /** Files a complaint on the server as SaveComplaintDetails takes it; returns its ticket number. */
    protected static String fileComplaint(String clientId, String productId, String text, String priority,
                                          JSONArray files) throws Exception {
        JSONObject c = new JSONObject().put("CommonComplaintDetails", new JSONObject().put("ClientId", clientId)
                .put("ProductId", productId).put("Complaint", text).put("Priority", priority))
                .put("MComplaintDetails", files == null ? new JSONArray() : files);
        return new JSONObject(soap("SaveComplaintDetails", "JsonObject", c.toString()))
                .getJSONArray("ResultArray").getJSONObject(0).getString("TicketNo");
    }

    /** The bytes the server serves at an attachment's URL. */
    protected static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** The row view at a position, after a layout pass. */
    protected static View row(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
