/*
 * Builds a horizontal row of ImageView dots and paints each one with one of two drawable
 * resources, depending on whether its index equals the selected index. setDotCount rebuilds the
 * children from the current margin and size values, so setLeftMargin, setDotHeight and setDotWide
 * must be called before it to take effect. The drawable and selection setters repaint the existing
 * dots at once.
 */
package qsbk.app.doll.ui.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots; the selected one shows the selected drawable.
 */
public class DotView extends LinearLayout {
    private int mLeftMargin;
    private int mDotHeight = LayoutParams.WRAP_CONTENT;
    private int mDotWide = LayoutParams.WRAP_CONTENT;
    private int mDotNormal;
    private int mDotSelected;
    /**
     * Index of the highlighted dot, starting at 0; an index outside 0..count-1 leaves every dot
     * with the normal drawable.
     */
    private int mSelected;

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
    }

    public void setDotHeight(int dotHeight) {
        mDotHeight = dotHeight;
    }

    public void setDotWide(int dotWide) {
        mDotWide = dotWide;
    }

    public void setDotCount(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams lp = new LayoutParams(mDotWide, mDotHeight);
            // The margin goes before every dot, the first one included, so the row is shifted
            // right by one margin.
            lp.leftMargin = mLeftMargin;
            addView(dot, lp);
        }
        refreshDots();
    }

    public void setDotNormal(int res) {
        mDotNormal = res;
        refreshDots();
    }

    public void setDotSelected(int res) {
        mDotSelected = res;
        refreshDots();
    }

    public void setSelectedDot(int index) {
        mSelected = index;
        refreshDots();
    }

    private void refreshDots() {
        for (int i = 0; i < getChildCount(); i++) {
            int res = i == mSelected ? mDotSelected : mDotNormal;
            // A zero resource id means that drawable was never set, so the dot is skipped and
            // keeps its current image, which is none for a freshly created dot.
            if (res != 0) {
                ((ImageView) getChildAt(i)).setImageResource(res);
            }
        }
    }
}
