/*
 * Lists the child categories under one header and can be collapsed. While hidden, getCount reports
 * 0 so the list shows no rows, and triggerHideShow flips that state. The list starts hidden, and
 * each row shows a category name and its image loaded with Picasso.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.CategoryData;

import java.util.ArrayList;

public class SubCategoriesItemListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;

	private class ItemViewHolder {
		TextView txtTitle;
        ImageView ivImage;
	}

    /**
     * This initial empty list is replaced by the constructor's argument, which is kept by
     * reference.
     */
    private ArrayList<CategoryData> mCardList = new ArrayList<CategoryData>();
    /**
     * Starts true, so the items stay hidden until the first toggle.
     */
    private boolean isHide = true;

    public SubCategoriesItemListAdapter(Context context, ArrayList<CategoryData> categories) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCardList = categories;
    }

    public void triggerHideShow() {
    	isHide = !isHide;
    }
    
    public boolean isShown(){
        return !isHide;
    }

    public int getCount() {
    	// With 4 categories, hidden gives 0 rows and shown gives 4.
    	return isHide? 0 : mCardList.size();
    }

    /**
     * Returns the full list size regardless of the hidden state, unlike getCount.
     */
    public int getVisibleCount() {
        return mCardList.size();
    }

    /**
     * Reads the full list directly even while hidden.
     */
    public Object getItem(int position) {
        return mCardList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;
        
        // A new row is inflated unless the view's tag is already an item holder.
        if ((convertView == null) 
                || (convertView.getTag() == null || !(convertView.getTag() instanceof ItemViewHolder))) {
        	convertView = mInflater.inflate(R.layout.sub_category_item_listadapter,
                    null);
            holder = new ItemViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final CategoryData data = mCardList.get(position);

		holder.txtTitle.setText(data.name);
		
		Picasso.with(mContext).load(Uri.parse(data.getImageUrl())).into(holder.ivImage);
		
        return convertView;
    }
}
