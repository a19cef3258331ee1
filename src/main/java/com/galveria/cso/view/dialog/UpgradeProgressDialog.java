/*
 * Shows a download progress dialog. The Builder keeps the title, progress and max, and create()
 * inflates the layout and holds on to the progress bar and two text views. Callers can then change
 * the values with setProgress/setMax and call updateProgress on the same Builder to refresh those
 * views. The dialog cannot be dismissed by touching outside it, and it sets its width once its
 * window is attached.
 */
package com.galveria.cso.view.dialog;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galveria.cso.R;

public class UpgradeProgressDialog extends BaseDialog {

    /**
     * Width is set here because the window and its attributes exist by now; for example, a 1080 px
     * wide screen gives (int)(1080 × 0.76) = 820 px.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowManager windowManager = getWindow() == null ? null : getWindow().getWindowManager();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();  //获取对话框当前的参数值
            lp.width = (int) (display.getWidth() * 0.76F);    //宽度设置为屏幕的0.76
            getWindow().setAttributes(lp);     //设置生效
        }
    }


    public UpgradeProgressDialog(Context context) {
        super(context, 0);
    }

    public UpgradeProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {

        private Context context;
        private String titleText;
        private int progress;
        private int max;

        /**
         * These stay null until create() runs, so updateProgress before that only returns the
         * Builder.
         */
        ProgressBar progressBar;
        TextView tvPercent;
        TextView tvProgress;

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * 设置标题
         *
         * @param titleText the title to display in the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public Builder setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public Builder setMax(int max) {
            this.max = max;
            return this;
        }

        public Builder updateProgress() {
            // The max != 0 check prevents dividing by zero when the percentage is computed below.
            if (progressBar != null && max != 0) {
                progressBar.setMax(max);
                progressBar.setProgress(progress);

                // Integer math, with the multiply done first: 512 of 2048 gives 51200 / 2048 =
                // 25%, and fractions are cut off.
                tvPercent.setText(progress * 100 / max + "%");
                // Shows the raw counts, e.g. "512/2048kb".
                tvProgress.setText(String.format("%s/%skb", progress, max));
            }
            return this;
        }


        public UpgradeProgressDialog create() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpgradeProgressDialog dialog = new UpgradeProgressDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_upgrade_progress, null);
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            progressBar = layout.findViewById(R.id.pb);
            tvPercent = layout.findViewById(R.id.tv_percent);
            tvProgress = layout.findViewById(R.id.tv_progress);

            tvTitle.setText(titleText);
            // Applies the values set before create(); if max is still 0, the views keep their
            // layout defaults.
            updateProgress();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }
    }

}
