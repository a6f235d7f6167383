/*
 * Queues tip messages and shows them one at a time in an inflated tip view. showNext polls the
 * queue, fills the text and optional picture, and schedules mHideRunnable 4 seconds later; the
 * hide runnable schedules the next tip after a 300ms gap while the queue is not empty. mShowing
 * links the two: addGlobalGift starts showNext only when no tip is on screen. releaseResource
 * drops the queue and both pending runnables.
 */
package qsbk.app.doll.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import qsbk.app.core.utils.AppManager;
import qsbk.app.doll.R;
import qsbk.app.doll.model.DollTipMessage;
import qsbk.app.doll.model.MessageContentTemplate;

/**
 * Shows global tips (message 91) one after another, each for a few seconds: the text and its
 * picture. The room hides or shows this whole view itself; the tip inside comes and goes here.
 */
public class GlobalGiftView extends FrameLayout {
    private static final long SHOW_DURATION = 4000;
    private static final long GAP_DURATION = 300;

    private final LinkedList<DollTipMessage> mQueue = new LinkedList<>();
    private View mTipView;
    private ImageView mPicture;
    private TextView mText;
    /**
     * Set while a tip is on screen and cleared when it hides.
     */
    private boolean mShowing;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mTipView.setVisibility(View.GONE);
            mShowing = false;
            if (!mQueue.isEmpty()) {
                // With an empty queue nothing more is scheduled, and the next addGlobalGift shows
                // its tip at once.
                postDelayed(mShowNextRunnable, GAP_DURATION);
            }
        }
    };

    private final Runnable mShowNextRunnable = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public GlobalGiftView(Context context) {
        this(context, null);
    }

    public GlobalGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.doll_global_gift_view, this, true);
        mTipView = findViewById(R.id.doll_global_gift_tip);
        mPicture = (ImageView) findViewById(R.id.doll_global_gift_picture);
        mText = (TextView) findViewById(R.id.doll_global_gift_text);
    }

    public void addGlobalGift(DollTipMessage message) {
        if (message == null) {
            return;
        }
        mQueue.add(message);
        if (!mShowing) {
            showNext();
        }
    }

    private void showNext() {
        DollTipMessage message = mQueue.poll();
        if (message == null) {
            return;
        }
        // The content is cast to MessageContentTemplate, whose c is the text and p the picture
        // loaded through the image provider; null content gives empty text and no picture.
        MessageContentTemplate content = (MessageContentTemplate) message.getLiveMessageContent();
        mShowing = true;
        mText.setText(content != null ? content.c : "");
        if (content != null && !TextUtils.isEmpty(content.p)) {
            mPicture.setVisibility(View.VISIBLE);
            AppManager.getInstance().getImageProvider().loadImage(mPicture, content.p);
        } else {
            mPicture.setVisibility(View.GONE);
        }
        mTipView.setVisibility(View.VISIBLE);
        // The tip stays 4000ms before the hide runnable runs.
        postDelayed(mHideRunnable, SHOW_DURATION);
    }

    public void releaseResource() {
        mQueue.clear();
        removeCallbacks(mHideRunnable);
        removeCallbacks(mShowNextRunnable);
        mTipView.setVisibility(View.GONE);
        // Resetting the flag lets the next added tip show at once.
        mShowing = false;
    }
}
