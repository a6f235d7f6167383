/*
 * Keeps a list of usable line indexes (0..3 at start) and a list of busy ones; addBarrage takes
 * the first usable line that is not busy, or else queues the message. Each barrage is a TextView
 * placed at its line's top offset and animated at constant speed from the right edge until it is
 * fully off the left. The end action then removes it, frees its line and passes one queued message
 * back through addBarrage. The callback's overload check gates both fresh and re-queued messages,
 * and releaseResource cancels the animations and empties all state.
 */
package qsbk.app.doll.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import qsbk.app.core.utils.DpUtils;
import qsbk.app.doll.R;
import qsbk.app.doll.model.DollRankMessage;
import qsbk.app.doll.model.LoginUser;
import qsbk.app.doll.ui.live.LiveCallback;

/**
 * Barrage lines over the video. Each barrage slides from the right edge to the left on a free
 * line and is removed at the end; when every line is busy it waits its turn. While messages come
 * too fast, new barrages are dropped.
 */
public class BarrageLayout extends FrameLayout {
    private static final int LINE_COUNT = 4;
    private static final int LINE_HEIGHT_DP = 30;
    private static final int SPEED_DP_PER_SECOND = 100;

    /**
     * Usable lines in order; removeBarrageLine takes one out so findFreeLine no longer hands it
     * out, while a barrage already running on it finishes normally.
     */
    private final List<Integer> mLines = new ArrayList<>();
    private final List<Integer> mBusyLines = new ArrayList<>();
    /**
     * First-in first-out queue of messages that found every usable line busy.
     */
    private final LinkedList<DollRankMessage> mWaiting = new LinkedList<>();
    private final List<TextView> mBarrageViews = new ArrayList<>();
    private LiveCallback mLiveCallback;

    public BarrageLayout(Context context) {
        this(context, null);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < LINE_COUNT; i++) {
            mLines.add(i);
        }
    }

    public void setLiveMessageListener(LiveCallback callback) {
        mLiveCallback = callback;
    }

    public void removeBarrageLine(int line) {
        mLines.remove(Integer.valueOf(line));
    }

    public void addBarrage(DollRankMessage message) {
        // The same check runs for a message polled from the queue in an end action, so a queued
        // message can still be dropped if messages are overloaded at that moment.
        if (message == null || (mLiveCallback != null && mLiveCallback.isMessageOverload())) {
            return;
        }
        int line = findFreeLine();
        if (line < 0) {
            mWaiting.add(message);
            return;
        }
        showBarrage(message, line);
    }

    /**
     * Scans mLines in order and returns the first line not in mBusyLines, or -1 when all are busy
     * or no usable line is left.
     */
    private int findFreeLine() {
        for (Integer line : mLines) {
            if (!mBusyLines.contains(line)) {
                return line;
            }
        }
        return -1;
    }

    private void showBarrage(final DollRankMessage message, final int line) {
        // The line is marked busy before the view is added, so a message arriving while this
        // barrage runs is placed on another line or queued.
        mBusyLines.add(line);
        final TextView tv = new TextView(getContext());
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackgroundResource(R.drawable.doll_barrage_anim_bg);
        tv.setPadding(DpUtils.dp2Px(8), 0, DpUtils.dp2Px(8), 0);
        tv.setText(buildText(message));
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLiveCallback != null) {
                    mLiveCallback.onAnimAvatarClick(message.getConvertedUser());
                }
            }
        });

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, DpUtils.dp2Px(LINE_HEIGHT_DP - 4));
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.topMargin = line * DpUtils.dp2Px(LINE_HEIGHT_DP);
        // Measuring with unspecified specs gives the text's natural width before layout, which
        // both the travel distance and the end position need.
        tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // Before the first layout getWidth returns 0, so the screen width stands in.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Travel runs from translationX = width to -measuredWidth; with width 1080px, text 300px
        // and dp2Px(100) giving 300px, distance is 1380px and the duration 1380 * 1000 / 300 =
        // 4600ms.
        int distance = width + tv.getMeasuredWidth();
        tv.setTranslationX(width);
        addView(tv, lp);
        mBarrageViews.add(tv);

        tv.animate().translationX(-tv.getMeasuredWidth())
                .setDuration(distance * 1000L / DpUtils.dp2Px(SPEED_DP_PER_SECOND))
                .setInterpolator(new LinearInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The line is freed before polling so the retried message can take this
                        // same line.
                        removeView(tv);
                        mBarrageViews.remove(tv);
                        mBusyLines.remove(Integer.valueOf(line));
                        if (!mWaiting.isEmpty()) {
                            addBarrage(mWaiting.poll());
                        }
                    }
                });
    }

    private CharSequence buildText(DollRankMessage message) {
        LoginUser user = message.getUser();
        // A missing user or empty name leaves out the name prefix, so only the content is shown.
        String name = user != null && !TextUtils.isEmpty(user.n) ? user.n : "";
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(name)) {
            text.append(name).append("：");
            // The span is set before the content is appended, so only the name and the full-width
            // colon are colored, as in "Ann：" of "Ann：hello".
            text.setSpan(new ForegroundColorSpan(0xFFFFD54F), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String content = message.getContent();
        if (content != null) {
            text.append(content);
        }
        return text;
    }

    public void releaseResource() {
        mWaiting.clear();
        for (TextView tv : mBarrageViews) {
            // Cancelled ViewPropertyAnimator animations skip their withEndAction runnables, so no
            // queued message is re-posted during release.
            tv.animate().cancel();
        }
        mBarrageViews.clear();
        mBusyLines.clear();
        removeAllViews();
    }
}
