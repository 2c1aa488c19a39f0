package com.velnovex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The ad-choices badge drawn from AdChoiceIcon: its icon, and its label once tapped. The first tap
 * opens the label (onIconClicked, onStateChanged(true)); a tap on the open badge is an info click
 * (onInfoClicked) and closes it again.
 */
class AdChoice extends LinearLayout implements View.OnClickListener {

    /** Every method has a body; onLoaded hands the icon's load result on to onIconReady. */
    interface AdChoiceListener {
        /**
         * An implementation that overrides onLoaded no longer gets onIconReady unless it calls it
         * itself.
         */
        default void onLoaded(boolean loaded) {
            onIconReady(loaded);
        }

        default void onStateChanged(boolean expanded) {
        }

        default void onInfoClicked() {
        }

        default void onIconClicked() {
        }

        default void onResult(boolean success) {
        }

        default void onIconReady(boolean ready) {
        }
    }

    private final AdChoiceListener listener;
    private final TextView label;
    private boolean expanded;

    AdChoice(Context context, AdChoiceListener listener) {
        super(context);
        this.listener = listener;
        AdChoiceIcon icon = AdChoiceIcon.getInstance(context, listener);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // alpha is scaled to 0..255 for the white background. It is expected to lie in 0..1.
        setBackgroundColor(Color.argb((int) (icon.alpha * 255), 255, 255, 255));
        setPadding(icon.getInsetTiny(), icon.getInsetMinimal(), icon.getInsetTiny(), icon.getInsetMinimal());

        ImageView image = new ImageView(context);
        if (icon.getBitmap() != null) {
            image.setImageBitmap(icon.getBitmap());
        } else {
            image.setBackgroundColor(Color.GRAY);
        }
        // The icon is sized for the closed state, since expanded is still false here.
        addView(image, new LayoutParams(icon.sizeFor(expanded), icon.sizeFor(expanded)));

        label = new TextView(context);
        label.setText(icon.label);
        label.setTextColor(Color.DKGRAY);
        // The label is drawn at 70% of the icon's label size, in raw pixels.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, icon.getLabelSize() * 0.7f);
        label.setPadding(icon.getSpacingMicro(), 0, icon.getSpacingTiny(), 0);
        label.setVisibility(GONE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The event reports the state that was tapped, so it is sent before expanded flips.
        if (expanded) {
            listener.onInfoClicked();
        } else {
            listener.onIconClicked();
        }
        expanded = !expanded;
        label.setVisibility(expanded ? VISIBLE : GONE);
        // Gets the new state: true when the label has just opened.
        listener.onStateChanged(expanded);
    }
}
