// Stand-in for ksoap2's SoapEnvelope (ksoap2-android is served by no registry reachable here):
// only the members this app calls. See stubs/README in the project README.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    /** The request object (a SoapObject). */
    public Object bodyOut;
    /** The text the server answered, set by the transport. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
