/*
 * Stand-in for ClickForce's banner view (an ad service, not served by any registry): only the
 * member the app calls. It shows no ads; releaseAd drops whatever the view holds.
 */
package com.clickforce.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void releaseAd() {
        removeAllViews();
    }
}
