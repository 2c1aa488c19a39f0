/*
 * Stand-in for MaterialStyledDialogs (not served by any registry), with the members the app calls.
 * The dialog is a MaterialDialog from the served material-dialogs library whose custom view is a
 * header (the header drawable with the icon on it), the title and the description; its positive
 * and negative buttons call the given callbacks.
 */
package com.github.javiersantos.materialstyleddialogs;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    public static class Builder {
        private final Context context;
        private final MaterialDialog.Builder dialog;
        private CharSequence title;
        private CharSequence description;
        private int headerDrawable;
        private int icon;
        private boolean iconAnimation = true;
        private boolean dialogAnimation;

        public Builder(Context context) {
            this.context = context;
            dialog = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.cancelable(cancelable);
            return this;
        }

        /** HEADER_WITH_ICON, the only style here: the icon sits on the header drawable. */
        public Builder setStyle(Style style) {
            // The style argument is ignored and the header always carries the icon, unlike
            // MaterialStyledDialogs, which also offers a title header.
            return this;
        }

        public Builder setHeaderDrawable(int drawableRes) {
            headerDrawable = drawableRes;
            return this;
        }

        public Builder setIcon(int drawableRes) {
            icon = drawableRes;
            return this;
        }

        public Builder withIconAnimation(boolean animate) {
            iconAnimation = animate;
            return this;
        }

        public Builder withDialogAnimation(boolean animate) {
            dialogAnimation = animate;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            dialog.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            dialog.negativeText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            dialog.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            dialog.onNegative(callback);
            return this;
        }

        public MaterialDialog show() {
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);

            FrameLayout header = new FrameLayout(context);
            if (headerDrawable != 0) {
                header.setBackgroundResource(headerDrawable);
            }
            ImageView iconView = new ImageView(context);
            if (icon != 0) {
                iconView.setImageResource(icon);
            }
            header.addView(iconView, new FrameLayout.LayoutParams(pad * 4, pad * 4, Gravity.CENTER));
            content.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, pad * 8);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(18);
            titleView.setPadding(pad, pad, pad, 0);
            content.addView(titleView);

            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setPadding(pad, pad / 2, pad, pad);
            content.addView(descriptionView);

            MaterialDialog shown = dialog.customView(content, false).build();
            if (dialogAnimation && shown.getWindow() != null) {
                shown.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
            }
            shown.show();
            if (iconAnimation) {
                ObjectAnimator.ofFloat(iconView, "alpha", 0f, 1f).setDuration(600).start();
            }
            return shown;
        }
    }
}
