package com.talsaria.iotalk.egg.datamodels;

import java.io.Serializable;

/**
 * The data object of an OTP request reply; reference is sent back with the OTP.
 */
public class OtpData implements Serializable {

    private String reference;
    private String description;
    private String requester;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }
}
