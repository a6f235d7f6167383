/*
 * Makes a ViewPager's height follow the width it is given once a positive aspect ratio is set.
 * Otherwise it measures exactly like a plain ViewPager.
 */
package qsbk.app.doll.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose height follows its width: height = width / aspect ratio (when the ratio is set).
 */
public class DollViewPager extends ViewPager {
    /**
     * 0, or any value not above 0, leaves measuring to ViewPager unchanged.
     */
    private float mAspectRatio = 0;

    public DollViewPager(Context context) {
        super(context);
    }

    public DollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        mAspectRatio = aspectRatio;
        // Requesting a layout makes a new ratio take effect in the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 1080 with ratio 1.5 gives an exact height of Math.round(720.0) =
            // 720, whatever height the parent offered.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.round(width / mAspectRatio), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
