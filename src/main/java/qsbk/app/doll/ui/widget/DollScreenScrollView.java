package qsbk.app.doll.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The room screen's scroll view: the doll detail lies below the video. While scrolling is
 * disabled (typing, the close swipe) touches don't scroll it.
 */
public class DollScreenScrollView extends ScrollView {
    private boolean mEnableScrolling = true;

    public DollScreenScrollView(Context context) {
        super(context);
    }

    public DollScreenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DollScreenScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableScrolling(boolean enableScrolling) {
        mEnableScrolling = enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mEnableScrolling && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mEnableScrolling && super.onTouchEvent(ev);
    }
}
