/* Stand-in for the Facebook Audience Network SDK class of this name: only what the app calls. */
package com.facebook.ads;

/** The stand-in never fails to load, so no error is ever made. */
public class AdError {

    /**
     * Always "" in this stub, unlike the SDK, which gives the error's message.
     */
    public String getErrorMessage() {
        return "";
    }
}
