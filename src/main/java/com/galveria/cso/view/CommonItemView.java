/*
 * Builds a settings-style row from an inflated layout with a left image, left text, right text and
 * right image, set up from XML attributes and from setters. The constructor inflates the layout
 * and finds the four children. It routes the row's own click to the listener that setClickListener
 * stores, then reads the attributes and applies them. Each setter other than setClickListener
 * stores its value and calls update. update reapplies every field to the children at once, so the
 * latest stored value of each field is what shows.
 */
package com.galveria.cso.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galveria.cso.R;
import com.talroro.jcommon.util.SizeUtil;

public class CommonItemView extends LinearLayout {

    private View rootView;
    public ImageView ivLeft;
    public TextView tvLeft;
    public ImageView ivRight;
    public TextView tvRight;
    private int leftImageResourceId;
    private int leftImageMarginRight;
    /**
     * Only a default until initAttrs runs; getString there returns null when the attribute is
     * missing.
     */
    private String leftText = "-";
    private int leftTextColor;
    private float leftTextSize;
    private int rightImageResourceId;
    private int rightImageMarginLeft;
    private String rightText = "-";
    private int rightTextColor;
    private float rightTextSize;
    private LinearLayout llContainer;
    private View.OnClickListener onClickListener;
    private boolean leftImageVisiable;

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = inflate(context, R.layout.view_common_item_view, this);
        ivLeft = rootView.findViewById(R.id.left_image);
        tvLeft = rootView.findViewById(R.id.left_text);
        ivRight = rootView.findViewById(R.id.right_image);
        tvRight = rootView.findViewById(R.id.right_text);
        // Registered once; it forwards to the field, so setClickListener can swap the target
        // without re-registering, and with no listener set a click does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });

        // In the layout editor preview the attributes are not read and update does not run, so the
        // layout file's own content shows.
        if (!isInEditMode()) {
            initAttrs(attrs);
            update();
        }
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        leftImageResourceId = ta.getResourceId(R.styleable.CommonItemView_civ_left_img_src, R.drawable.arrow_left);
        leftImageVisiable = ta.getBoolean(R.styleable.CommonItemView_civ_left_img_visible, false);
        rightImageVisible = ta.getBoolean(R.styleable.CommonItemView_civ_right_img_visible, true);

        // Read as a plain integer and treated as dp in update; a value of 8 becomes dp2px(8)
        // pixels.
        leftImageMarginRight = ta.getInteger(R.styleable.CommonItemView_civ_left_img_margin, 0);

        rightImageResourceId = ta.getResourceId(R.styleable.CommonItemView_civ_right_img_src, R.drawable.arrow_right_gray_v2);
        rightImageMarginLeft = ta.getInteger(R.styleable.CommonItemView_civ_right_img_margin, 0);
        leftText = ta.getString(R.styleable.CommonItemView_civ_left_text);
        // getInt needs a literal color value in the attribute; when it is absent, the parsed
        // #333333 is used.
        leftTextColor = ta.getInt(R.styleable.CommonItemView_civ_left_text_color, Color.parseColor("#333333"));
        // Sizes are kept in pixels; the 18 dp and 16 dp defaults are converted to pixels here.
        leftTextSize = ta.getDimension(R.styleable.CommonItemView_civ_left_text_size, SizeUtil.dp2px(getContext(), 18));
        rightText = ta.getString(R.styleable.CommonItemView_civ_right_text);
        rightTextColor = ta.getInt(R.styleable.CommonItemView_civ_right_text_color, Color.parseColor("#999999"));
        rightTextSize = ta.getDimension(R.styleable.CommonItemView_civ_right_text_size, SizeUtil.dp2px(getContext(), 16));
        ta.recycle();
    }

    private void update() {
        //update left images
        ivLeft.setImageResource(leftImageResourceId);
        // New LayoutParams are built on every update, and only the right margin is set, so any
        // earlier margins are replaced.
        LayoutParams lpl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpl.setMargins(0, 0, SizeUtil.dp2px(getContext(), leftImageMarginRight), 0);
        ivLeft.setLayoutParams(lpl);

        //update left text
        tvLeft.setText(leftText);
        tvLeft.setTextColor(leftTextColor);
        // TextView.setTextSize(float) takes scaled pixels, so the stored pixel size is converted
        // back with px2dp; the text then also follows the user's font scale.
        tvLeft.setTextSize(SizeUtil.px2dp(getContext(), leftTextSize));

        //update right text
        tvRight.setText(rightText);
        tvRight.setTextColor(rightTextColor);
        tvRight.setTextSize(SizeUtil.px2dp(getContext(), rightTextSize));

        //update right imgs
        ivRight.setImageResource(rightImageResourceId);
        // The right image shows unless civ_right_img_visible is false, which is the attribute's
        // default of true.
        ivRight.setVisibility(rightImageVisible ? VISIBLE : GONE);
        LayoutParams lpr = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpr.setMargins(SizeUtil.dp2px(getContext(), rightImageMarginLeft), 0, 0, 0);
        ivRight.setLayoutParams(lpr);

        // The left image stays hidden unless civ_left_img_visible or setLeftImageVisiable turns it
        // on.
        ivLeft.setVisibility(leftImageVisiable ? VISIBLE : GONE);
    }

    public void setLeftImageResourceId(int leftImageResourceId) {
        this.leftImageResourceId = leftImageResourceId;
        update();
    }

    public void setLeftImageMarginRight(int leftImageMarginRight) {
        this.leftImageMarginRight = leftImageMarginRight;
        update();
    }

    public void setRightImageMarginLeft(int rightImageMarginLeft) {
        this.rightImageMarginLeft = rightImageMarginLeft;
        update();
    }

    public void setRightImageResourceId(int rightImageResourceId) {
        this.rightImageResourceId = rightImageResourceId;
        update();
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        update();
    }

    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        update();
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
        update();
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
        update();
    }

    /**
     * Expects pixels, like the attribute value, since update converts back to dp.
     */
    public void setLeftTextSize(float leftTextSize) {
        this.leftTextSize = leftTextSize;
        update();
    }

    public void setRightTextSize(float rightTextSize) {
        this.rightTextSize = rightTextSize;
        update();
    }

    public void setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    public void setLeftImageVisiable(boolean visiable) {
        this.leftImageVisiable = visiable;
        update();
    }

    private boolean rightImageVisible;

    public View getRightImageView() {
        return ivRight;
    }
}
