/*
 * Adapts categories to grid cells, each showing a name and a Picasso-loaded image. Because the
 * list is held by reference, changes made to it by its owner appear once notifyDataSetChanged is
 * called.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.CategoryData;

import java.util.ArrayList;

/**
 * Category grid cells, each setSize pixels square; the list is kept by reference.
 */
public class CategoriesListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<CategoryData> mDataList;
	/**
	 * Stays WRAP_CONTENT until setSize is called; the value becomes both the width and the height
	 * of each cell.
	 */
	private int mSize = AbsListView.LayoutParams.WRAP_CONTENT;

	public CategoriesListAdapter(Context context, ArrayList<CategoryData> categories) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = categories;
	}

	/**
	 * Only cells inflated after this call get the new size, since a recycled view keeps the layout
	 * params it was created with.
	 */
	public void setSize(int size) {
		mSize = size;
	}

	public int getCount() {
		return mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sub_category_item_listadapter, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(mSize, mSize));
		}
		CategoryData data = mDataList.get(position);
		((TextView) convertView.findViewById(R.id.txtTitle)).setText(data.name);
		// Starting a new Picasso load into a recycled ImageView cancels its pending one, so fast
		// scrolling does not leave an old picture in a reused cell.
		Picasso.with(mContext).load(Uri.parse(data.getImageUrl())).placeholder(R.drawable.placeholder)
				.into((ImageView) convertView.findViewById(R.id.ivImage));
		return convertView;
	}
}
