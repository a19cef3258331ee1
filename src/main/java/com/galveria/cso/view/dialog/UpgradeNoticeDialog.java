package com.galveria.cso.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galveria.cso.R;
import com.talroro.jcommon.util.SizeUtil;

/**
 * Dialog with a title, a message, a download action and a close icon.
 */
public class UpgradeNoticeDialog extends BaseDialog {
    public UpgradeNoticeDialog(Context context) {
        super(context);
    }

    public UpgradeNoticeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;
        private String titleText;
        private String message;
        /**
         * In dp; converted to pixels when the dialog is created.
         */
        private int minHeight = 60;

        private View.OnClickListener onDownLoadListener;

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


        /**
         * 设置内容
         *
         * @param message the message to display in the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * 设置内容最小高度
         *
         * @param minHeight minimum height of the message, in dp
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setMessageMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }


        /**
         * Set the listener to be invoked when the download button is clicked
         *
         * @param onDownloadListener the listener that is going to be invoked
         *                           when the user clicks the download button.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setOnDownloadListener(View.OnClickListener onDownloadListener) {
            this.onDownLoadListener = onDownloadListener;
            return this;
        }


        public UpgradeNoticeDialog create() {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final UpgradeNoticeDialog dialog = new UpgradeNoticeDialog(context, R.style.Theme_AlertBox_Dialog);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.dialog_upgrade_notice, null);
            TextView tvTitle = layout.findViewById(R.id.tv_title);
            TextView tvMessage = layout.findViewById(R.id.tv_message);
            // The message keeps at least this height even when it is short or empty.
            tvMessage.setMinHeight(SizeUtil.dp2px(context, minHeight));
            TextView tvDownload = layout.findViewById(R.id.tv_download);
            ImageView ivCancel = layout.findViewById(R.id.iv_cancel);


            ivCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The listener runs before the dialog is dismissed, the reverse of the close icon,
            // which only dismisses.
            tvDownload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onDownLoadListener != null) {
                        onDownLoadListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });


            // With no title set, the text from the layout is left in place; the message is always
            // set, even when null.
            if (titleText != null) {
                tvTitle.setText(titleText);
            }
            tvMessage.setText(message);
            // Width matches the window so the theme decides the dialog's width, and height wraps
            // the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return dialog;
        }
    }
}
