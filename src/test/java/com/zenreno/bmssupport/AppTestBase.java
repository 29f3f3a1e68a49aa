package com.zenreno.bmssupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import java.util.function.BooleanSupplier;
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
}
