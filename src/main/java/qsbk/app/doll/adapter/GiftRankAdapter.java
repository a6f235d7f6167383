/*
 * Binds gift-rank entries to rows that each show only the entry's avatar, loaded through the
 * app-wide image provider. Tapping an avatar passes the tapped view and the bound position to the
 * listener set through setOnItemClickListener, if one is set.
 */
package qsbk.app.doll.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import qsbk.app.core.utils.AppManager;
import qsbk.app.doll.R;
import qsbk.app.doll.model.GiftRankItem;

public class GiftRankAdapter extends RecyclerView.Adapter<GiftRankAdapter.AvatarViewHolder> {
	private Context mContext;
	private List<GiftRankItem> mItems;
	private LiveMessageAdapter.OnItemClickListener mOnItemClickLitener;
	public GiftRankAdapter(Context context, List<GiftRankItem> items){
		this.mContext = context;
		this.mItems = items;
	}
	@Override
	public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(mContext).inflate(R.layout.doll_giftrankrich_item, parent, false);
		AvatarViewHolder vh = new AvatarViewHolder(view);
		return vh;
	}
	@Override
	public void onBindViewHolder(final AvatarViewHolder holder, final int position) {
		// Positions outside the list are ignored; the list itself has to be non-null here and in
		// getItemCount.
		if(holder == null || position < 0 || position >= mItems.size()) return;
		final GiftRankItem contributeItem = mItems.get(position);
		AppManager.getInstance().getImageProvider().loadAvatar(holder.sd_avtar, contributeItem.avatar, true);
		holder.sd_avtar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnItemClickLitener != null){
					// The position is the one captured at bind time, so it stays correct only
					// while the list is unchanged since that bind.
					mOnItemClickLitener.onItemClick(view, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}
	public static class AvatarViewHolder extends RecyclerView.ViewHolder{
		public ImageView sd_avtar;
		public AvatarViewHolder(View view){
			super(view);
			sd_avtar = (ImageView)view.findViewById(R.id.iv_avatar);
		}
	}
	/**
	 * Passing null makes avatar taps do nothing, because onClick checks for a listener first.
	 */
	public void setOnItemClickListener(LiveMessageAdapter.OnItemClickListener onItemClickLitener)
	{
		this.mOnItemClickLitener = onItemClickLitener;
	}
}
