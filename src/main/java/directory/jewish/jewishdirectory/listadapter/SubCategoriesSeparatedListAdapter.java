/*
 * Flattens an ordered map from header category to child adapter into one list. Each section takes
 * its child count plus one slot, with the header first. getItem and getView subtract section sizes
 * until the position falls inside one. Header views come from a header adapter filled in step with
 * the map, so header index i matches the i-th entry.
 */
package directory.jewish.jewishdirectory.listadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import directory.jewish.jewishdirectory.data.CategoryData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One list of sections: each section is its header category followed by the rows of its own
 * adapter (none while that adapter is collapsed).
 */
public class SubCategoriesSeparatedListAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final Map<CategoryData, Adapter> mSections = new LinkedHashMap<CategoryData, Adapter>();
	private final SubCategoriesHeaderListAdapter mHeaders;

	public SubCategoriesSeparatedListAdapter(Context context, SubCategoriesHeaderListAdapter.SubCategoriesHeaderListAdapterInterface listener) {
		mHeaders = new SubCategoriesHeaderListAdapter(context, listener, this);
	}

	/**
	 * Add each header only once: a repeated key keeps a single map entry while the header adapter
	 * gets a second row, and the indexes would no longer line up.
	 */
	public void addSection(CategoryData header, Adapter adapter) {
		mHeaders.add(header);
		mSections.put(header, adapter);
	}

	public Adapter getAdapterForHeader(CategoryData header) {
		return mSections.get(header);
	}

	public boolean isHeaderHasChilds(CategoryData header) {
		// Assumes every section adapter is a SubCategoriesItemListAdapter.
		return ((SubCategoriesItemListAdapter) mSections.get(header)).getVisibleCount() > 0;
	}

	public int getCount() {
		int total = 0;
		for (Adapter adapter : mSections.values()) {
			// The header always counts, so a collapsed section still takes one row.
			total += adapter.getCount() + 1;
		}
		return total;
	}

	/**
	 * The header's CategoryData at a section start, else the row of that section's adapter.
	 */
	public Object getItem(int position) {
		// Example: with sections of 2 and 0 rows the sizes are 3 and 1. Position 2 returns row 1
		// of the first adapter. Position 3 drops to 0 after subtracting 3 and returns the second
		// header.
		for (Map.Entry<CategoryData, Adapter> section : mSections.entrySet()) {
			int size = section.getValue().getCount() + 1;
			if (position == 0) {
				return section.getKey();
			}
			if (position < size) {
				return section.getValue().getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return mSections.containsKey(getItem(position)) ? TYPE_HEADER : TYPE_ITEM;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (Adapter adapter : mSections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return mHeaders.getView(sectionIndex, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			sectionIndex++;
		}
		return null;
	}
}
