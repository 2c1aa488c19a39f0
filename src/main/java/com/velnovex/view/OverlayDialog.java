package com.velnovex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

/**
 * The dialog that shows an overlay ad.
 */
class OverlayDialog extends Dialog {

    OverlayDialog(Context context, int themeResId, HandlerAdListener listener, Handler handler) {
        super(context, themeResId);
    }

    static int getDisplayMode() {
        return 0;
    }
}
