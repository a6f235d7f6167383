/*
 * Binds a list of BarrageItem to rows inflated from doll_barrage_item. A row shows item.h, or
 * item.t when h is empty, and item.p through the doll_barrage_price format. A click reports only
 * the row position, which it reads from the holder at the moment of the click.
 */
package qsbk.app.doll.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.BarrageItem;
import qsbk.app.doll.R;

/**
 * The barrage type picker: one row per configured type with its hint and price.
 */
public class BarrageAdapter extends RecyclerView.Adapter<BarrageAdapter.BarrageViewHolder> {
    private Context mContext;
    private List<BarrageItem> mItems;
    private OnBarrageItemClickListener mListener;

    public BarrageAdapter(Context context, List<BarrageItem> items) {
        this.mContext = context;
        // The list is held, not copied, so later changes to it need a notify call before they
        // show.
        this.mItems = items;
    }

    public void setBarrageItemClickListener(OnBarrageItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public BarrageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.doll_barrage_item, parent, false);
        final BarrageViewHolder holder = new BarrageViewHolder(view);
        // One listener per holder, set at creation; it asks for the position at click time, so it
        // stays right after inserts and moves.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or the data changed before a new
                // layout; such clicks are dropped.
                if (mListener != null && position != RecyclerView.NO_POSITION) {
                    mListener.onClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BarrageViewHolder holder, int position) {
        BarrageItem item = mItems.get(position);
        holder.name.setText(TextUtils.isEmpty(item.h) ? item.t : item.h);
        holder.price.setText(mContext.getString(R.string.doll_barrage_price, item.p));
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mItems != null ? mItems.size() : 0;
    }

    public static class BarrageViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView price;

        public BarrageViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tv_barrage_name);
            price = (TextView) view.findViewById(R.id.tv_barrage_price);
        }
    }

    public interface OnBarrageItemClickListener {
        void onClick(int position);
    }
}
