/*
 * A discrete slider from startValue to endValue, built by inflating a layout that holds a SeekBar,
 * a row of dots and an optional row of labels. The SeekBar uses 10 progress units per whole step.
 * When a touch ends, updateProgress snaps the thumb to the nearest half step (5 units) or whole
 * step (10 units), and getCurrentValue turns the snapped progress back into a float for the
 * listener. setCurrentValue converts in the other direction, and setValues fills the label row
 * with the same spacing as the dots.
 */
package com.galveria.cso.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galveria.cso.R;
import com.galveria.cso.interfaces.OnValueSelectedListener;

import java.util.List;

public class SeekBarView extends FrameLayout {
    private View seekBarView;
    private SeekBar seekBar;
    private LinearLayout dotContainer;
    private LinearLayout valueContainer;
    private Context context;
    private int startValue;
    private int endValue;
    private int currentValue;
    private boolean halfSelectable = true;//值能否可以半选
    private OnValueSelectedListener onValueSelectedListener;
    private List<String> values;


    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        seekBarView = View.inflate(context, R.layout.view_seekbarview, this);
        seekBar = seekBarView.findViewById(R.id.pb);
        dotContainer = seekBarView.findViewById(R.id.dot_contanier);
        valueContainer = seekBarView.findViewById(R.id.value_container);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SeekBarView);
        startValue = ta.getInt(R.styleable.SeekBarView_sbv_start_value, 0);
        endValue = ta.getInt(R.styleable.SeekBarView_sbv_end_value, 4);
        currentValue = ta.getInt(R.styleable.SeekBarView_sbv_current_value, 0);
        halfSelectable = ta.getBoolean(R.styleable.SeekBarView_sbv_half_selectable, true);
        ta.recycle();

        // each whole step spans 10 progress units
        seekBar.setMax((endValue - startValue) * 10);
        // This must come after setMax, because SeekBar clamps progress to its max. For example,
        // with range 0 to 20 and current 15 the progress is 150, which would be clamped to the
        // default max of 100 if set earlier.
        setCurrentValue(currentValue);
        // Adds one dot per value and a weighted divider between each pair of neighbours. For the
        // defaults 0 to 4, the loop adds four dot-and-divider pairs and the line after it adds the
        // fifth dot, so the dots sit at equal gaps.
        for (int i = startValue; i < endValue; i++) {
            dotContainer.addView(createDotView());
            dotContainer.addView(createDivider());
        }
        dotContainer.addView(createDotView());
        // Only the end of a touch is handled, so the listener never fires during a drag or after
        // setCurrentValue.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snapping happens before the value is read, so the listener receives the snapped
                // value.
                updateProgress();
                if (onValueSelectedListener != null)
                    onValueSelectedListener.onValueSelected(getCurrentValue());

            }
        });
    }

    public SeekBarView(Context context) {
        this(context, null);
    }

    /**
     * A spacer 2px high with width 0 and weight 1, so all dividers in a row share the leftover
     * width equally. Both the dot row and the label row use it.
     */
    private View createDivider() {
        View view = new View(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 2);
        lp.weight = 1;
        view.setLayoutParams(lp);
        return view;
    }

    private View createDotView() {
        ImageView ivDot = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ivDot.setLayoutParams(lp);
        ivDot.setImageDrawable(getResources().getDrawable(R.drawable.shape_seekbar_dot));
        return ivDot;
    }

    /**
     * Rounds progress to the nearest multiple of 5 in half mode, or of 10 otherwise, with ties
     * rounding up. In half mode, 13 has remainder 3, which is not below 2.5, so it becomes 15,
     * while 12 becomes 10. In whole mode, 17 becomes 20 and 14 becomes 10. Max is a multiple of
     * 10, so rounding up never goes past it.
     */
    private void updateProgress() {
        int curProgress = seekBar.getProgress();
        if (halfSelectable) {
            if (curProgress % 5 != 0) {
                if (curProgress % 5 < 2.5f)
                    seekBar.setProgress(curProgress - curProgress % 5);
                else
                    seekBar.setProgress(5 - curProgress % 5 + curProgress);
            }
        } else {
            if (curProgress % 10 != 0) {
                if (curProgress % 10 < 5)
                    seekBar.setProgress(curProgress - curProgress % 10);
                else
                    seekBar.setProgress(10 - curProgress % 10 + curProgress);
            }
        }


    }

    ////0 0.5 1
    public float getCurrentValue() {
        // Integer division drops any remainder, so unsnapped progress is rounded down. For
        // progress 17, half mode gives count 3 and startValue + 1.5, and whole mode gives
        // startValue + 1.
        int curProgress = seekBar.getProgress();
        int count;
        float value;
        if (halfSelectable) {
            count = curProgress / 5;
            value = startValue + count * 0.5f;
        } else {
            count = curProgress / 10;
            value = startValue + count;
        }
        return value;
    }

    /**
     * Both branches map one unit of value to 10 progress units, because dividing by 0.5 and
     * multiplying by 5 is the same as multiplying by 10. With startValue 0, a value of 2.5 becomes
     * 25 in either mode. The result is cast, not rounded, and is not snapped here, so in whole
     * mode 25 stays until the next touch ends. SeekBar clamps values outside 0 to max.
     */
    public void setCurrentValue(float currentValue) {
        if (halfSelectable) {
            seekBar.setProgress((int) ((currentValue - startValue) / 0.5f * 5));
        } else {
            seekBar.setProgress((int) ((currentValue - startValue) * 10));
        }

    }

    /**
     * Only the field changes; the max, dots and progress set up in the constructor stay as they
     * were. setEndValue below behaves the same way.
     */
    public void setStartValue(int start) {
        this.startValue = start;
    }

    public void setEndValue(int end) {
        this.endValue = end;
    }

    public void setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener) {
        this.onValueSelectedListener = onValueSelectedListener;
    }

    /**
     * Rebuilds the label row from the list. A null or empty list returns early inside
     * initValuesShow and leaves any earlier labels in place.
     */
    public void setValues(List<String> values) {
        this.values = values;
        initValuesShow();
    }

    private void initValuesShow() {
        if (values == null || values.isEmpty())
            return;
        valueContainer.removeAllViews();
        // Labels are interleaved with the same weighted dividers as the dots, so n labels get n -
        // 1 dividers and spread across the row the same way.
        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                valueContainer.addView(createValueView(i));
            } else {
                valueContainer.addView(createDivider());
                valueContainer.addView(createValueView(i));
            }

        }
    }

    /**
     * 创建显示值的view
     */
    private View createValueView(int position) {
        TextView tvValue = new TextView(context);
        // A fixed width of 30dp, converted to pixels with the display density (for example 90px at
        // density 3).
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (30 * context.getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
        tvValue.setLayoutParams(lp);
        tvValue.setGravity(Gravity.CENTER_HORIZONTAL);
        tvValue.setText(values.get(position));
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvValue.setTextColor(Color.parseColor("#B5BEC9"));
        return tvValue;
    }

    /**
     * 设置值是否可以半分选择
     */
    public void setHalfSelectable(boolean halfSelectable) {
        this.halfSelectable = halfSelectable;
    }
}
