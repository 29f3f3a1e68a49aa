// Stand-in for ksoap2's SoapSerializationEnvelope: holds the request and the server's answer.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: parameters are unqualified string elements inside the method element. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The text of the method's result element, as the server answered it. */
    public Object getResponse() {
        return bodyIn;
    }
}
