/*
 * A RecyclerView with the three standard constructors, so it can be built in code or inflated from
 * layout XML, with or without a style; it adds no behavior of its own.
 */
package qsbk.app.doll.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The row of the room's gift-rank avatars.
 */
public class GiftRichRecyclerView extends RecyclerView {

    public GiftRichRecyclerView(Context context) {
        super(context);
    }

    public GiftRichRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftRichRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
