/*
 * Pages through an array of photos, inflating one image layout per page and loading it with
 * Picasso. instantiateItem returns the page's own View as its key, which is why isViewFromObject
 * compares by identity and destroyItem removes the object as a View. A null array gives zero
 * pages.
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
import directory.jewish.jewishdirectory.data.PhotoData;

public class PhotosPagerAdapter extends PagerAdapter {
    PhotoData[] mPhotos;
	Context mContext;

    public PhotosPagerAdapter(Context ctx, PhotoData[] data) {
        this.mPhotos = data;
        this.mContext = ctx;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoData photo = mPhotos[position];
        View view = ((LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.image_adapter, null);
       
     	ImageView ivImage = (ImageView) view.findViewById(R.id.ivImage);
    	// Picasso uses the adapter's stored context, while inflation uses the container's context.
    	Picasso.with(mContext).load(Uri.parse(photo.getImageUrl())).into(ivImage);
    	
        ((ViewPager) container).addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
    	return mPhotos != null ? mPhotos.length : 0;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
