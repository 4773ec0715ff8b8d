/*
 * Lists the subcategories of the category passed in the intent as sections. Each direct child
 * becomes a header, with its own children as items, and both levels are sorted by name ignoring
 * case. Tapping an item, or a header without children, starts GetBusinessThread for that category
 * at the current location. A header with children toggles its items instead. mMapAdapter links
 * each header to its item adapter for that toggle and for the header adapter's
 * isSubCategoriesShown callback.
 */
package directory.jewish.jewishdirectory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import directory.jewish.jewishdirectory.business.BusinessMainActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.listadapter.SubCategoriesHeaderListAdapter;
import directory.jewish.jewishdirectory.listadapter.SubCategoriesItemListAdapter;
import directory.jewish.jewishdirectory.listadapter.SubCategoriesSeparatedListAdapter;
import directory.jewish.jewishdirectory.thread.GetBusinessThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class SubCategoryActivity extends BaseFragmentActivity implements GetBusinessThread.GetBusinessThreadInterface, SubCategoriesHeaderListAdapter.SubCategoriesHeaderListAdapterInterface
{
	ListView lvListView;
	CategoryData mCategoryData;
	/**
	 * Overwritten on each tap and read when the thread returns, so a second tap before the first
	 * search answers makes the result open with the later category.
	 */
	CategoryData mSelectedCategoryData;
	private SubCategoriesSeparatedListAdapter mSeparatedListAdapter;
	ArrayList<CategoryData> subCategoryMain;

	/**
	 * Filled with the same header objects passed to addSection, which are also the keys later
	 * looked up from taps.
	 */
	public HashMap<CategoryData, SubCategoriesItemListAdapter> mMapAdapter = new HashMap<CategoryData, SubCategoriesItemListAdapter>();

	@Override
	public int getLayoutXML()
	{
		return R.layout.sub_categories_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The "category" extra must be present, or reading its name on the next lines throws.
		mCategoryData = (CategoryData) getIntent().getSerializableExtra("category");
		TextView txtCategoryName = (TextView) findViewById(R.id.txtCategoryName);
		// For example, a category named "Food" shows as "  in Food".
		txtCategoryName.setText("  in " + mCategoryData.name);
		mSeparatedListAdapter = new SubCategoriesSeparatedListAdapter(SubCategoryActivity.this, this);
		lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setFastScrollEnabled(true);
		lvListView.setAdapter(mSeparatedListAdapter);
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Object obj = mSeparatedListAdapter.getItem(position);
				// Rows that are not CategoryData are ignored.
				if (obj instanceof CategoryData)
				{
					mSelectedCategoryData = (CategoryData) obj;
					// Anything not among the direct children must be a nested item, so it searches
					// straight away.
					if (!subCategoryMain.contains(mSelectedCategoryData))
					{
						// User clicks on one of the subcategory
						// We need to do search now !
						showWait();
						new GetBusinessThread(SubCategoryActivity.this, mSelectedCategoryData.id, MyService.getLocation(), null, 1).start();
					}
					else if (mSeparatedListAdapter.isHeaderHasChilds(mSelectedCategoryData))
					{
						SubCategoriesItemListAdapter adapter = mMapAdapter.get(mSelectedCategoryData);
						// The item adapter flips its shown state. Both adapters are notified so
						// the combined list recounts its rows.
						adapter.triggerHideShow();
						adapter.notifyDataSetChanged();
						mSeparatedListAdapter.notifyDataSetChanged();
					}
					else
					{
						showWait();
						new GetBusinessThread(SubCategoryActivity.this, mSelectedCategoryData.id, MyService.getLocation(), null, 1).start();
					}
				}
			}
		});
		// Sections are built after the click listener is set; taps can only arrive once the list
		// is on screen.
		subCategoryMain = MyApplication.getSubCategoryFrom(mCategoryData.id);
		// Sorting before addSection makes the section order alphabetical, for example "bakery",
		// "Books", "cafe".
		Collections.sort(subCategoryMain, new SubcategoryDataComparator());
		for (CategoryData curr : subCategoryMain)
		{
			ArrayList<CategoryData> subList = MyApplication.getSubCategoryFrom(curr.id);
			Collections.sort(subList, new SubcategoryDataComparator());
			SubCategoriesItemListAdapter adapter = new SubCategoriesItemListAdapter(SubCategoryActivity.this, subList);
			mSeparatedListAdapter.addSection(curr, adapter);
			mMapAdapter.put(curr, adapter);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		hideWait();
	}

	/**
	 * Compares lower-cased names, so "Apple" and "apple" rank equal. A category with a null name
	 * throws here.
	 */
	class SubcategoryDataComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			CategoryData first = (CategoryData) o1;
			CategoryData second = (CategoryData) o2;
			return first.name.toLowerCase().compareTo(second.name.toLowerCase());
		}
	}

	@Override
	public void onGetBusinessThreadReturned(final ArrayList<BusinessData> result, final String rawData)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// On success the wait indicator stays up; onResume hides it when the user comes
				// back.
				if (result != null)
				{
					Intent intent = new Intent(mContext, BusinessMainActivity.class);
					intent.setAction(rawData);
					intent.putExtra("category", mSelectedCategoryData);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else
				{
					hideWait();
					showErrorConnectionDialog();
				}
			}
		});
	}

	@Override
	public boolean isSubCategoriesShown(CategoryData categoryData)
	{
		SubCategoriesItemListAdapter adapter = mMapAdapter.get(categoryData);
		// The argument must be a header that was added in onCreate, or the lookup yields null and
		// the call throws.
		return adapter.isShown();
	}

	@Override
	public void onError(final String error)
	{
		// Errors hide the wait indicator and show the message in a long toast.
		SubCategoryActivity.this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (SubCategoryActivity.this != null)
				{
					hideWait();
					Toast.makeText(SubCategoryActivity.this, error, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
