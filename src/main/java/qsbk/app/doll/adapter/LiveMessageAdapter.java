/*
 * Binds LiveMessage items to doll_live_message_item rows and picks the look from getMessageType().
 * Notices (-1, -2) hide the level and tint the whole text. Any other type shows white text,
 * prefixed by the sender's name and a full-width colon in the name color, plus a level label when
 * the message has a user. Clicks and long clicks report the view and the position to one
 * ItemClickListener.
 */
package qsbk.app.doll.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.doll.R;
import qsbk.app.doll.model.LiveMessage;
import qsbk.app.doll.model.LoginUser;

/**
 * The room's message rows: a user message shows its sender's level, name and text; the local
 * system (-1) and connect (-2) notices show only their text.
 */
public class LiveMessageAdapter extends RecyclerView.Adapter<LiveMessageAdapter.MessageViewHolder> {
    private static final int COLOR_NAME = Color.parseColor("#FFD27F");
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_SYSTEM = Color.parseColor("#FFE600");
    private static final int COLOR_CONNECT = Color.parseColor("#8FD8FF");

    private Context mContext;
    private List<LiveMessage> mItems;
    private ItemClickListener mOnItemClickLitener;

    public LiveMessageAdapter(Context context, List<LiveMessage> items, boolean isAnchor) {
        this.mContext = context;
        this.mItems = items;
    }

    /**
     * Both the click and the long click go to this one listener; with none set, long presses are
     * not consumed.
     */
    public void setOnItemClickLitener(ItemClickListener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.doll_live_message_item, parent, false);
        final MessageViewHolder holder = new MessageViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickLitener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickLitener.onItemClick(v, position);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemClickLitener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickLitener.onItemLongClick(v, position);
                    // Returning true consumes the long press so no click follows; with no listener
                    // it returns false and the view may still deliver a click.
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        LiveMessage message = mItems.get(position);
        // A null content shows as an empty string.
        String text = message.getContent() != null ? message.getContent() : "";
        int type = message.getMessageType();
        // Rows are reused, so each branch sets the level's visibility and the text color again
        // instead of relying on an earlier bind.
        if (type == -1 || type == -2) {
            holder.level.setVisibility(View.GONE);
            holder.content.setTextColor(type == -1 ? COLOR_SYSTEM : COLOR_CONNECT);
            holder.content.setText(text);
            return;
        }
        LoginUser user = message.getUser();
        holder.content.setTextColor(COLOR_TEXT);
        if (user != null) {
            holder.level.setVisibility(View.VISIBLE);
            // user.l is formatted through doll_message_level.
            holder.level.setText(mContext.getString(R.string.doll_message_level, user.l));
        } else {
            holder.level.setVisibility(View.GONE);
        }
        // Example: name "abc" and text "hi" make "abc：hi", with its first 4 characters in
        // COLOR_NAME.
        String name = user != null && user.n != null ? user.n : "";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(name)) {
            builder.append(name).append("：");
            // The span is exclusive at its end, so the text appended after the colon keeps
            // COLOR_TEXT.
            builder.setSpan(new ForegroundColorSpan(COLOR_NAME), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(text);
        holder.content.setText(builder);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView level;
        public TextView content;

        public MessageViewHolder(View view) {
            super(view);
            level = (TextView) view.findViewById(R.id.tv_message_level);
            content = (TextView) view.findViewById(R.id.tv_message_content);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Extends OnItemClickListener so the one object set on the adapter handles both the click and
     * the long click.
     */
    public interface ItemClickListener extends OnItemClickListener {
        void onItemLongClick(View view, int position);
    }
}
