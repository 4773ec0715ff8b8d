/*
 * Renders category header rows, each with a title, an image and an expand/collapse icon. For every
 * bind the listener decides which icon appears, and the separated adapter decides whether the icon
 * shows at all by reporting children for that header. Tapping the icon fetches the header's item
 * adapter from the separated adapter, flips its hidden state and notifies both adapters so the
 * outer list recomputes its rows. The header list is filled through add, remove and clear, and
 * none of these notify on their own.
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

public class SubCategoriesHeaderListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private SubCategoriesHeaderListAdapterInterface mSubCategoriesHeaderListAdapterInterface;
	SubCategoriesSeparatedListAdapter mSubCategoriesSeparatedListAdapter;

	/**
	 * The owner implements this to say whether a category's children are currently expanded.
	 */
	public interface SubCategoriesHeaderListAdapterInterface {
		boolean isSubCategoriesShown(CategoryData category);
	}
	
	private class HeaderViewHolder {
		TextView txtTitle;
        ImageView ivImage;
        ImageView ivCollapse;
	}

	
    private ArrayList<CategoryData> mCardList = new ArrayList<CategoryData>();

    public SubCategoriesHeaderListAdapter(Context context, SubCategoriesHeaderListAdapterInterface listener, SubCategoriesSeparatedListAdapter mainadapter) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mSubCategoriesHeaderListAdapterInterface = listener;
        mSubCategoriesSeparatedListAdapter = mainadapter;
    }

    public void add(CategoryData object) {
    	mCardList.add(object);
    }

    /**
     * Removes the first entry equal to the given category, if there is one.
     */
    public void remove(CategoryData object) {
    	mCardList.remove(object);
    }

    public void clear() {
    	mCardList.clear();
    }

    public int getCount() {
        return mCardList.size();
    }

    public Object getItem(int position) {
        return mCardList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        
        // A new row is inflated when there is no view, no tag, or a tag that is not a header
        // holder.
        if ((convertView == null) 
                || (convertView.getTag() == null || !(convertView.getTag() instanceof HeaderViewHolder))) {
        	convertView = mInflater.inflate(R.layout.sub_category_header_listadapter,
                    null);
            holder = new HeaderViewHolder();
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
            holder.ivCollapse = (ImageView) convertView.findViewById(R.id.ivCollapse);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        final CategoryData data = mCardList.get(position);

        Picasso.with(mContext).load(Uri.parse(data.getImageUrl())).into(holder.ivImage);

		holder.txtTitle.setText(data.name);
		
		// The icon reflects the listener's answer at bind time and changes only when the row is
		// bound again.
		holder.ivCollapse.setImageResource(mSubCategoriesHeaderListAdapterInterface.isSubCategoriesShown(data) ? R.drawable.ic_collapse : R.drawable.ic_expand);

		holder.ivCollapse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast assumes the adapter registered for this header is a
				// SubCategoriesItemListAdapter.
				SubCategoriesItemListAdapter adapter = (SubCategoriesItemListAdapter) mSubCategoriesSeparatedListAdapter.getAdapterForHeader(data);
                adapter.triggerHideShow();
                adapter.notifyDataSetChanged();
                
                // The outer adapter is notified after the inner one so its combined row count
                // includes the items just shown or hidden.
                mSubCategoriesSeparatedListAdapter.notifyDataSetChanged();
			}
		});
		
		// Headers without children get no toggle icon.
		boolean isHasChild = mSubCategoriesSeparatedListAdapter.isHeaderHasChilds(data);
		holder.ivCollapse.setVisibility(isHasChild ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
