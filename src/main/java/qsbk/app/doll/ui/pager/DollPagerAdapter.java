/*
 * Feeds a ViewPager one full-size, center-cropped image view per entry of the pictures list. It
 * creates each page view on demand, starts the image load into it and removes it again when the
 * pager discards the page.
 */
package qsbk.app.doll.ui.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.doll.DollHelper;

/**
 * One image page per picture url of the doll's design pictures.
 */
public class DollPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final List mPictures;

    public DollPagerAdapter(Context context, List pictures) {
        mContext = context;
        mPictures = pictures;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager stays empty instead of failing.
        return mPictures != null ? mPictures.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the page's key, so a view matches only
        // the key that is that same view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SimpleDraweeView view = new SimpleDraweeView(mContext);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Each entry goes through String.valueOf, so the list may hold any type; a null entry is
        // passed on as the text "null".
        DollHelper.loadImage(view, String.valueOf(mPictures.get(position)), false);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view added in instantiateItem, so this removes exactly that page's view
        // from the container.
        container.removeView((View) object);
    }
}
