/*
 * Shows a list of strings as a grid of single-choice text cells and highlights the selected one.
 * The adapter builds each cell, tags it with its position and routes clicks back to this view,
 * which records the selection, redraws the grid and forwards the click to the listener. Each data,
 * column or selection change goes through the adapter's notifyDataSetChanged.
 */
package com.galveria.cso.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.util.Quicker;
import com.talroro.jcommon.util.SizeUtil;

import java.util.List;

public class SectionSelectView extends LinearLayout implements View.OnClickListener {


    private Context  context;
    private LinearLayout rootView;
    private GridView gridView;
    private int  selectPosition;
    private List<String> datas;
    private int     cloumnCount = 3;
    private View.OnClickListener    onClickListener;
    /**
     * With null data the adapter reports zero items.
     */
    private BaseAdapter adapter = new BaseAdapter() {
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
            // A new TextView is made on every call and convertView is not reused, so each cell
            // gets fresh styling and a listener.
            TextView    textView = new TextView(context);
            // The position tag is what onClick reads to know which cell was tapped.
            textView.setTag(position);
            AbsListView.LayoutParams    lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    SizeUtil.dp2px(context, 30));
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            textView.setOnClickListener(SectionSelectView.this);
            textView.setText(datas.get(position));
            if(position == selectPosition) {
                textView.setTextColor(getResources().getColor(R.color.color_blue_50A7F4));
                textView.setBackgroundResource(R.drawable.shape_round_border_blue_1_r4);
            } else {
                textView.setTextColor(getResources().getColor(R.color.color_gray_8B9FB2));
                textView.setBackgroundResource(R.drawable.shape_round_border_silver_1_r4);
            }
            return textView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            gridView.setNumColumns(cloumnCount);
            Quicker.setViewGroupAutoHeight(gridView);
        }
    };


    public SectionSelectView(Context context) {
        this(context,null);
    }

    public SectionSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated into this view, so the returned root is this LinearLayout.
        rootView = (LinearLayout) View.inflate(context, R.layout.view_time_section_select,this);
        gridView = rootView.findViewById(R.id.gridview);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The selection is updated before the external listener runs, so the listener sees the new
        // selection.
        setSelectItem((int) v.getTag());
        if(onClickListener != null)
            onClickListener.onClick(v);
    }

    /**
     * The position is not range-checked; the whole grid is rebuilt to move the highlight.
     */
    public void  setSelectItem(int position) {
        this.selectPosition = position;
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The list is kept by reference, so later changes show only after another refresh.
     */
    public void  setDisplayDatas(List<String> datas) {
        this.datas = datas;
        adapter.notifyDataSetChanged();
    }

    public void setCloumnCount(int cloumnCount) {
        this.cloumnCount = cloumnCount;
        adapter.notifyDataSetChanged();
    }

}
