/*
 * Builds a confirmation dialog with an optional title, a message and up to two buttons. Builder
 * collects text, sizes, gravity, padding and listeners through chained setters. create(mode)
 * inflates the alert box layout, applies those settings, and wires each requested button to
 * dismiss the dialog and then call its listener. mode is a bit mask of BUTTON_POSITIVE and
 * BUTTON_NEGATIVE; create() asks for both.
 */
package com.galveria.cso.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveria.cso.R;
import com.talroro.jcommon.util.SizeUtil;

/**
 * The type Confirm dialog.
 */
public class ConfirmDialog extends BaseDialog {

    /**
     * Bit flags combined with | for create(int): 1 is the confirm button, 2 the cancel button, and
     * 3 both.
     */
    private static final int BUTTON_POSITIVE = 1;
    private static final int BUTTON_NEGATIVE = 2;

    /**
     * Instantiates a new Confirm dialog.
     *
     * @param context the context
     */
    public ConfirmDialog(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Confirm dialog.
     *
     * @param context the context
     * @param theme   the theme
     */
    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Text sizes are in sp. minHeight, paddingTop and paddingBottom are dp values passed
         * through SizeUtil.dp2px in create, and the padding stays 0 unless set.
         */
        private int titleTextSize = 18;
        private int messageTextSize = 16;
        private Context context;
        private String titleText;
        /**
         * Held as a CharSequence so the resource overload keeps any styled text returned by
         * getText.
         */
        private CharSequence message;
        private String confirmText;
        private String cancelText;
        private DialogInterface.OnClickListener onConfirmListener;
        private DialogInterface.OnClickListener onCancelListener;
        private int messageGravity = Gravity.CENTER;
        private int minHeight = 120;
        private int paddingTop;
        private int paddingBottom;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setTitleTextSize(int size) {
            this.titleTextSize = size;
            return this;
        }

        public Builder setMessageTextSize(int size) {
            this.messageTextSize = size;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.messageGravity = gravity;
            return this;
        }

        public Builder setPositive(String positiveButtonText) {
            this.confirmText = positiveButtonText;
            return this;
        }

        public Builder setNegative(String negativeButtonText) {
            this.cancelText = negativeButtonText;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            this.onConfirmListener = listener;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setMessageMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public Builder setPaddingTopAndBottom(int paddingTop, int paddingBottom) {
            this.paddingTop = paddingTop;
            this.paddingBottom = paddingBottom;
            return this;
        }

        public ConfirmDialog create() {
            return create(BUTTON_POSITIVE | BUTTON_NEGATIVE);
        }

        public ConfirmDialog create(int mode) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Each call builds a new dialog and inflates a new layout, so one Builder can create
            // several separate dialogs.
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_alert_box, null);
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            View titleLine = layout.findViewById(R.id.v_title_line);
            TextView tvMessage = layout.findViewById(R.id.tv_message);
            tvMessage.setMinHeight(SizeUtil.dp2px(context, minHeight));
            // Side padding is fixed at 10dp; only the top and bottom padding come from the
            // builder.
            tvMessage.setPadding(SizeUtil.dp2px(context, 10), SizeUtil.dp2px(context, paddingTop), SizeUtil.dp2px(context, 10), SizeUtil.dp2px(context, paddingBottom));
            Button cancelButton = layout.findViewById(R.id.btn_cancel);
            View lineBtnDivider = layout.findViewById(R.id.line_button_divider);

            Button confirmButton = layout.findViewById(R.id.btn_confirm);
            // A null or empty title hides both the title and the line under it.
            if (TextUtils.isEmpty(titleText)) {
                tvTitle.setVisibility(View.GONE);
                titleLine.setVisibility(View.GONE);
            } else {
                tvTitle.setText(titleText);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            }

            tvMessage.setText(message);
            tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
            // Gravity is set both on the layout params, which place the view in its parent, and on
            // the TextView, which places the text inside it. The params also make the message
            // match the parent's width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = messageGravity;
            tvMessage.setLayoutParams(lp);
            tvMessage.setGravity(messageGravity);
            // Example: create(BUTTON_POSITIVE) passes 1, so this test passes and the cancel test
            // fails (1 & 2 = 0). That leaves only the confirm button and hides the divider.
            if ((mode & BUTTON_POSITIVE) == BUTTON_POSITIVE) {
                // A null text keeps whatever label the layout gives the button.
                if (confirmText != null) {
                    confirmButton.setText(confirmText);
                }
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissal comes first, so the listener runs on an already dismissed
                        // dialog and receives the dialog plus the matching DialogInterface button
                        // constant.
                        dialog.dismiss();
                        if (ConfirmDialog.Builder.this.onConfirmListener != null) {
                            onConfirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });
            } else {
                confirmButton.setVisibility(View.GONE);
                // Hiding either button also hides the divider, so the divider shows only when both
                // buttons do.
                lineBtnDivider.setVisibility(View.GONE);
            }
            if ((mode & BUTTON_NEGATIVE) == BUTTON_NEGATIVE) {
                if (cancelText != null) {
                    cancelButton.setText(cancelText);
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (ConfirmDialog.Builder.this.onCancelListener != null) {
                            onCancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            } else {
                cancelButton.setVisibility(View.GONE);
                lineBtnDivider.setVisibility(View.GONE);
            }
            // A tap outside closes the dialog without calling either button listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
