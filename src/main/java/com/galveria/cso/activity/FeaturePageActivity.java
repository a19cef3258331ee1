/*
 * Shows a swipeable four-image introduction with dot indicators and a button that appears only on
 * the last page and opens the main tab screen. initPicViews wraps each image resource in a
 * centered LinearLayout holding a screen-width scaled background, and the pager adapter hands
 * those prebuilt views to the ViewPager. initIndicator adds one dot per page, and the page-change
 * listener calls updateIndicator to recolour the dots and toggle the button. The views list must
 * exist and the dots must be added before the pager or updateIndicator reads them.
 */
package com.galveria.cso.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galveria.cso.R;
import com.talroro.jcommon.util.SizeUtil;

import java.util.ArrayList;

public class FeaturePageActivity extends BaseActivity {
    private ViewPager            viewPager;
    private Button               btnExperience;
    private LinearLayout         indicatorContainer;
    /**
     * Prebuilt page views, one per entry of pages and in the same order; the adapter reuses them
     * rather than inflating new ones.
     */
    private ArrayList<View>      views;
    /**
     * 引导图id
     */
    private int[]                pages   = { R.drawable.page_1, R.drawable.page_2, R.drawable.page_3,
            R.drawable.page_4 };

    /**
     * Serves the prebuilt views, and each page's key object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in the views list after removal, so it can be added again when the
            // pager returns to that page.
            views.get(position).destroyDrawingCache();
            container.removeView((View)object);
        }
    };

    private ViewPager.OnPageChangeListener mPagerChangeListener =  new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updateIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public int getLayoutView() {
        return R.layout.activity_feature_page;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.viewpager);
        btnExperience = findViewById(R.id.btn_experience);
        indicatorContainer = findViewById(R.id.indicator_container);
    }

    @Override
    protected void initEvent() {
        initPicViews();
        btnExperience.setOnClickListener(this);
        viewPager.addOnPageChangeListener(mPagerChangeListener);
    }

    @Override
    protected void initData() {
        viewPager.setAdapter(pagerAdapter);
        initIndicator();
        // Marks the first page as current, because the listener is not called for the page shown
        // at start; this needs the dots from initIndicator to exist already.
        updateIndicator(0);
    }

    private void initPicViews() {
        views = new ArrayList<View>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        for (int resId : pages) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(params);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(scaleImage(new View(this), resId));
            views.add(linearLayout);
        }
    }

    private void initIndicator() {
        for (int i = 0; i < pages.length; i++) {
            ImageView v = new ImageView(this);
            // Each dot is 14 by 7 dp, and every dot but the first gets a 14 dp left margin, so
            // spacing falls only between dots.
            int width = SizeUtil.dp2px(appContext, 14);
            int height = SizeUtil.dp2px(appContext, 7);

            LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(width, height);

            if (i != 0) {
                params.leftMargin = SizeUtil.dp2px(appContext, 14);
            }

            v.setLayoutParams(params);
            v.setImageResource(R.drawable.shape_circle_solid_gray_10);
            v.setScaleType(ImageView.ScaleType.CENTER);
            indicatorContainer.addView(v);
        }
    }

    /**
     * Highlights the dot at index and greys the rest, reading exactly pages.length children from
     * indicatorContainer. The button shows only on the last page, which with four pages is index
     * 3.
     */
    private void updateIndicator(int index) {
        for (int i = 0; i < pages.length; i++) {
            ImageView v = (ImageView)indicatorContainer.getChildAt(i);
            v.setImageResource(index == i ? R.drawable.shape_circle_solid_blue_10
                    : R.drawable.shape_circle_solid_gray_10);
        }
        btnExperience.setVisibility(index == pages.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_experience:
                // finish removes this screen from the back stack, so Back from the main tab screen
                // does not return to the introduction.
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
      * 按比例缩放图片，并设为view的背景
      *
      * @return 设置了背景的view，图片解码失败时为null
      */
     public View scaleImage(final View view, int drawableId) {
         // The bitmap is scaled to the display width with its height kept in proportion, then
         // trimmed equally top and bottom to the view's measured height on pre-draw. Example: a
         // display 1080 wide and an image 720 by 1280 give destH = round(1080 * 1280 / 720) =
         // 1920.
         Point outSize = new Point();
         getWindow().getWindowManager().getDefaultDisplay().getSize(outSize);

         Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableId);
         if (bmp == null) {
             return null;
         }
         int bmpWidth = bmp.getWidth();
         int bmpHeight = bmp.getHeight();

         int destH = Math.round(outSize.x * bmpHeight * 1.0F / bmpWidth);
         final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bmp, outSize.x, destH, false);
         // Cropping waits for pre-draw because the view's measured height is only known after
         // layout. With a measured height of 1800, margin is (1920 - 1800) / 2 = 60 and the crop
         // keeps rows 60 through 1859.
         view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
             @Override
             public boolean onPreDraw() {

                 if (!scaledBitmap.isRecycled()) {
                     int viewHeight = view.getMeasuredHeight();
                     int margin = (scaledBitmap.getHeight() - viewHeight) / 2;

                     Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, margin, scaledBitmap.getWidth(),
                             scaledBitmap.getHeight() - margin * 2);
                     // When the crop is a distinct bitmap, the scaled one is recycled, and the
                     // isRecycled check above then skips later pre-draw passes, so the crop is
                     // made once.
                     if (!croppedBitmap.equals(scaledBitmap)) {
                         scaledBitmap.recycle();
                         System.gc();
                     }
                     view.setBackgroundDrawable(new BitmapDrawable(view.getContext().getResources(), croppedBitmap));
                 }

                 // Returning true lets the pending draw go ahead.
                 return true;
             }
         });

         return view;
     }
}
