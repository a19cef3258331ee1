package com.galveria.cso.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galveria.cso.R;
import com.talroro.jcommon.util.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists string items with a check box on each row and lets several be selected; one
 * optional mutually exclusive item is never selected together with any other.
 */
public class MultiSelectDialog extends BaseDialog {

    public MultiSelectDialog(Context context) {
        super(context);
    }

    public MultiSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private Context context;

        private String titleText;
        private String cancelText;
        private String confirmText;
        private int titleSize = 19;
        private int titleColor;
        private View.OnClickListener positiveClickListener;
        private View.OnClickListener negativeClickListener;
        private List<String> datas;
        private List<Integer> selectItemPositions = new ArrayList<>();
        private ListView listView;
        /**
         * -1 means no mutually exclusive item; any other value is a position in datas.
         */
        private int mutexPosition = -1;//互斥项 位置

        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return datas != null ? datas.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return datas != null ? datas.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.view_multi_select_dialog_item, null);
                }
                TextView tvContent = convertView.findViewById(R.id.tv_content);
                CheckBox checkBox = convertView.findViewById(R.id.checkbox);
                tvContent.setText(datas.get(position));
                // Rows are recycled, so the selected state is reset on every bind from
                // selectItemPositions rather than kept by the view.
                checkBox.setSelected(selectItemPositions.contains(position));
                // A clickable check box would take the tap itself and the list's item click would
                // not fire; the row handles all toggling.
                checkBox.setClickable(false);
                return convertView;
            }
        };

        public Builder(Context context) {
            this.context = context;
        }


        /**
         * @param titleText the title to display in the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * @param cancelText the cancelText to display in the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * @param confirmText the confirmText to display in the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        /**
         * @param titleSize the titleSize to display in the dialog.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setTitleSize(int titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            this.titleColor = titleColor;
            return this;
        }


        /**
         * Set the listener to be invoked when the positive button is clicked
         *
         * @param positiveClickListener the listener that is going to be invoked
         *                              when the user clicks the positive button.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setPositiveClickListener(View.OnClickListener positiveClickListener) {
            this.positiveClickListener = positiveClickListener;
            return this;
        }

        /**
         * Set the listener to be invoked when the negative button is clicked
         *
         * @param negativeClickListener the listener that is going to be invoked
         *                              when the user clicks the negative button.
         * @return This Builder object to allow for chaining of calls to set methods
         */
        public Builder setNegativeClickListener(View.OnClickListener negativeClickListener) {
            this.negativeClickListener = negativeClickListener;
            return this;
        }

        public Builder setDatas(List<String> datas) {
            this.datas = datas;
            return this;
        }

        /**
         * Items come back in selection order, not list order, because positions are appended as
         * they are clicked.
         */
        public ArrayList<String> getSelectItems() {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < selectItemPositions.size(); i++) {
                list.add(datas.get(selectItemPositions.get(i)));
            }
            return list;
        }

        public Builder setMutexPosition(int mutexPosition) {
            this.mutexPosition = mutexPosition;
            return this;
        }

        /**
         * Returns the live list, not a copy, so changes made by the caller change the dialog's
         * selection.
         */
        public List<Integer> getSelectItemPositions() {
            return selectItemPositions;
        }

        public void setSelectItemPositions(List<Integer> selectItemPositions) {
            // A null or empty list is ignored and the current selection is kept, so this cannot be
            // used to clear it.
            if (selectItemPositions == null || selectItemPositions.isEmpty()) return;
            this.selectItemPositions.clear();
            this.selectItemPositions.addAll(selectItemPositions);
            adapter.notifyDataSetChanged();
        }

        public MultiSelectDialog create() {

            final MultiSelectDialog dialog = new MultiSelectDialog(context, R.style.Theme_AlertBox_Dialog);


            ViewGroup layout = (ViewGroup) View.inflate(context, R.layout.dialog_multi_select, null);
            TextView title = layout.findViewById(R.id.tv_title);
            View titleLine = layout.findViewById(R.id.v_title_line);
            Button btnCancel = layout.findViewById(R.id.btn_cancel);
            Button btnConfirm = layout.findViewById(R.id.btn_confirm);
            listView = layout.findViewById(R.id.listview);

            LinearLayout.LayoutParams lp = null;
            // From 5 items up the list is held at 220dp and scrolls; below that it wraps its rows.
            if (datas.size() >= 5) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtil.dp2px(context, 220));
            } else {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            listView.setLayoutParams(lp);
            listView.setAdapter(adapter);
            if (cancelText != null) btnCancel.setText(cancelText);
            if (confirmText != null) btnConfirm.setText(confirmText);
            if (TextUtils.isEmpty(titleText)) {
                title.setVisibility(View.GONE);
                titleLine.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.VISIBLE);
                titleLine.setVisibility(View.VISIBLE);
                title.setText(titleText);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                // 0 means no color was set and falls back to the default, so a color value of 0
                // cannot be chosen.
                title.setTextColor(titleColor == 0 ? context.getResources().getColor
                        (R.color.color_black_383F42) : titleColor);

            }


            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CheckBox checkBox = view.findViewById(R.id.checkbox);
                    // Flips the tapped row at once; the other rows are only redrawn when the
                    // exclusion rule changes the selection.
                    checkBox.setSelected(!checkBox.isSelected());

                    updateSelectedPositions(position);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; the selection is still
                    // readable from the builder inside the listener.
                    dialog.dismiss();
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(v);
                    }
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(v);
                    }
                }
            });
            // An outside touch dismisses the dialog without calling either button listener.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 更新选中的 position 值
         */
        private void updateSelectedPositions(int position) {
            // Boxed so that remove() below removes by value; with an int it would remove by index.
            Integer selectPosition = position;
            if (selectItemPositions.contains(selectPosition)) {
                selectItemPositions.remove(selectPosition);
            } else {
                selectItemPositions.add(selectPosition);
            }
            //判断互斥 是否需要更新
            if (mutexPosition != -1 && selectItemPositions.contains(mutexPosition) && selectItemPositions.size() > 1) {
                if (mutexPosition == selectItemPositions.get(0)) {
                    // Integer.valueOf for the same reason as above: remove by value, not by index.
                    selectItemPositions.remove(Integer.valueOf(mutexPosition));
                } else {
                    selectItemPositions.clear();
                    selectItemPositions.add(mutexPosition);
                }
                adapter.notifyDataSetChanged();
            }

        }
    }
}
