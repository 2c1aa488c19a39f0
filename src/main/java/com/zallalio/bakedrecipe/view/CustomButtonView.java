package com.zallalio.bakedrecipe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class CustomButtonView extends Button {

    public interface OnClickListener {
        void onClick(View v);
    }

    /**
     * Only constructible with XML attributes, so it is meant for layouts.
     */
    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
