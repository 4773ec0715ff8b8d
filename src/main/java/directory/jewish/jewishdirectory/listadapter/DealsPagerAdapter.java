/*
 * Shows one image page per deal in a ViewPager. instantiateItem inflates a page, starts its image
 * load and adds it to the pager. The page view itself is the key, which isViewFromObject checks by
 * identity and destroyItem removes.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.DealData;

public class DealsPagerAdapter extends PagerAdapter {
	DealData[] mDeals;
	Context mContext;

	public DealsPagerAdapter(Context ctx, DealData[] data) {
		mDeals = data;
		mContext = ctx;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		DealData deal = mDeals[position];
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.image_adapter, null);


		final ImageView iv = (ImageView) layout.findViewById(R.id.ivImage);

		Picasso.with(mContext).load(Uri.parse(deal.getImageUrl())).into(iv);


		((ViewPager) collection).addView(layout);
		// The returned view is the page key that isViewFromObject and destroyItem receive.
		return layout;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object object) {
		collection.removeView((View) object);
	}

	@Override
	public int getCount() {
		// A null deals array gives zero pages instead of throwing.
		return mDeals != null ? mDeals.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
