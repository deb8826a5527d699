/* Stand-in for the Facebook Audience Network SDK class of this name: only what the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The AdChoices mark of an ad. */
public class AdOptionsView extends TextView {

    public AdOptionsView(Context context, NativeBannerAd ad, NativeAdLayout layout) {
        super(context);
        setText("AdChoices");
    }
}
