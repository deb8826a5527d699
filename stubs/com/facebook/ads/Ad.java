/* Stand-in for the Facebook Audience Network SDK class of this name: only what the app calls. */
package com.facebook.ads;

public interface Ad {
}
