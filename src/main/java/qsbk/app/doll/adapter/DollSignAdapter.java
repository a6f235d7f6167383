/*
 * Binds a list of daily sign-in rewards to item rows, each showing a day label, a coin amount and,
 * for days up to the signed count, a signed overlay. The row right after the last signed day gets
 * a chained animation: the halo plays the coin animation first, then starts rotating while the
 * gold image shows either a frame animation (not yet signed) or the doll_sign_right image and
 * animation (signed). setIsSign flips that choice and rebinds every row, which restarts the chain.
 */
package qsbk.app.doll.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import qsbk.app.doll.R;
import qsbk.app.doll.model.SignDayItem;

public class DollSignAdapter extends RecyclerView.Adapter<DollSignAdapter.SignViewHolder>{
    private Context mContext;
    private List<SignDayItem> mItems;
    /**
     * Number of days already signed; rows with day <= this value show the signed overlay, and the
     * row with day == this value + 1 is the animated one.
     */
    private int mSignDay;
    /**
     * Whether today's sign-in is done; it is read only when the halo's first animation ends, so it
     * decides which gold animation plays.
     */
    private boolean mIsSign;
    public DollSignAdapter(Context context, List<SignDayItem> items, int signDay, boolean isSign){
        this.mContext = context;
        this.mItems = items;
        this.mSignDay = signDay;
        this.mIsSign = isSign;
    }

    @Override
    public SignViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_doll_sign,parent,false);
        SignViewHolder vh = new SignViewHolder(view);
        return vh;
    }
    @Override
    public void onBindViewHolder(final SignViewHolder holder, int position) {
        // A null item returns early, so the recycled row keeps whatever it showed for its previous
        // binding.
        final SignDayItem dayItem = mItems.get(position);
        if (dayItem == null) return;
        // For day 3 the label reads 第3天.
        holder.day.setText(String.format("第%s天",dayItem.day));
        holder.coin.setText(String.valueOf(dayItem.reward));

        // With mSignDay 2, days 1 and 2 show the overlay and day 3 does not.
        holder.signed.setVisibility(dayItem.day <= mSignDay?View.VISIBLE:View.GONE);

        // The day after the last signed day is the one to sign next: animate it
        if (dayItem.day == mSignDay + 1){
            holder.halo.setVisibility(View.VISIBLE);
            holder.gold.setVisibility(View.INVISIBLE);
            // The gold image stays hidden until this halo animation ends; its listener then starts
            // the second stage.
            Animation coinAnimation = AnimationUtils.loadAnimation(mContext, R.anim.doll_sign_coin);
            coinAnimation.setInterpolator(new LinearInterpolator());
            coinAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation haloRotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.doll_sign_halo_rotate);
                    haloRotateAnimation.setInterpolator(new LinearInterpolator());
                    holder.halo.startAnimation(haloRotateAnimation);
                    holder.gold.setVisibility(View.VISIBLE);
                    if (!mIsSign) {
                        holder.gold.setImageResource(R.drawable.doll_sign_signing_anim);
                        Animation signingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.doll_sign_coin);
                        signingAnimation.setInterpolator(new LinearInterpolator());
                        signingAnimation.setAnimationListener(new Animation.AnimationListener(){
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ((AnimationDrawable)holder.gold.getDrawable()).start();
                            }
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        holder.gold.startAnimation(signingAnimation);
                    }else{
                        holder.gold.setImageResource(R.drawable.doll_sign_right);
                        Animation signedAnimation = AnimationUtils.loadAnimation(mContext, R.anim.doll_sign_right);
                        signedAnimation.setInterpolator(new LinearInterpolator());
                        holder.gold.startAnimation(signedAnimation);
                    }
                }
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.halo.startAnimation(coinAnimation);
            // Both branches set the background, halo visibility and gold image, so a recycled row
            // does not carry over the animated look.
            holder.itemView.setBackgroundResource(R.drawable.doll_sign_signing_bg);
        }else {
            holder.halo.setVisibility(View.GONE);
            // The drawable is looked up by name at runtime, so day 5 resolves doll_sign_golden5;
            // each shown day needs a drawable with that name in the app package.
            holder.gold.setImageResource(mContext.getResources().getIdentifier("doll_sign_golden"+dayItem.day,
                    "drawable", mContext.getPackageName()));
            holder.itemView.setBackgroundResource(R.drawable.doll_sign_item_bg);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return mItems != null ? mItems.size() : 0;
    }
    /**
     * notifyDataSetChanged rebinds every visible row, so the animated row replays its whole chain
     * with the new flag.
     */
    public void setIsSign(boolean isSign){
        mIsSign = isSign;
        notifyDataSetChanged();
    }
    /**
     * Caches the row's views once per inflated layout so binding does no lookups.
     */
    public static class SignViewHolder extends RecyclerView.ViewHolder{
        public ImageView halo,gold;
        public TextView coin,day;
        public View signed;
        public SignViewHolder(View view){
            super(view);
            halo = (ImageView)view.findViewById(R.id.iv_halo);
            gold = (ImageView)view.findViewById(R.id.iv_gold);
            day = (TextView)view.findViewById(R.id.tv_day);
            coin = (TextView)view.findViewById(R.id.tv_coin);
            signed = view.findViewById(R.id.fl_signed);
        }
    }
}
