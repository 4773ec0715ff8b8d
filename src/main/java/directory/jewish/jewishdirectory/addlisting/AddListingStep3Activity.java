/*
 * Runs the last step of adding a listing. The user picks a category and sub-category from
 * MyApplication's category lists, enters tags and sees photo thumbnails. On Complete, every text
 * field of AddBusinessData is assembled into an HTML summary and handed, with the listing name, to
 * CreateNewListingThread. That thread reports back through onCreateNewListingThreadReturned, which
 * hides the wait indicator and either confirms and finishes with RESULT_OK, or shows an error.
 * mMainList and mSubList hold the labels of the dialog currently open, so a tapped index maps back
 * to a name.
 */
package directory.jewish.jewishdirectory.addlisting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout2;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.MyApplication;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.AddBusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.thread.CreateNewListingThread;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;

public class AddListingStep3Activity 
extends BaseFragmentActivity
implements CreateNewListingThread.CreateNewListingThreadInterface
{
	final private String TAG = "AddListingStep3Activity";
	
	@Override
	public int getLayoutXML() {
		return R.layout.add_business_step3_activity;
	}
	
	AddBusinessData mAddBusinessData;
	
	FlowLayout2 flPhotosLayout;
	Button btnSubCategory;
	EditText etTags;
	
	/**
	 * The main list is replaced in onCreate from MyApplication; the sub list is refetched each
	 * time the sub-category picker opens.
	 */
	ArrayList<CategoryData> mMainCategoryList = new ArrayList<CategoryData>();
	ArrayList<CategoryData> mSubCategoryList = new ArrayList<CategoryData>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Add Listing");
		
		mMainCategoryList = MyApplication.getMainCategory();
		
		// The extra must be present with non-null mCategory and mSubCategory, since their length()
		// is called below.
		mAddBusinessData = (AddBusinessData) getIntent().getSerializableExtra("data");
		
		flPhotosLayout = (FlowLayout2) findViewById(R.id.flPhotosLayout);
		etTags = (EditText) findViewById(R.id.etTags);
		
		etTags.setText(mAddBusinessData.mTags);
		
		final Button btnCategory = (Button) findViewById(R.id.btnCategory);
		btnCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The labels are rebuilt on every click so that the dialog's which index lines up
				// with this array.
				mMainList = new CharSequence[mMainCategoryList.size()];
				for (int i=0; i< mMainCategoryList.size(); i++) {
					mMainList[i] = mMainCategoryList.get(i).name;
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Category");
				
				builder.setItems(mMainList, new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	mAddBusinessData.mCategory = mMainList[which].toString();
				    	
				    	// Picking a category clears the sub-category and its button label, since
				    	// the old choice may belong to another category.
				    	mAddBusinessData.mSubCategory = "";
						btnSubCategory.setText("Choose Sub Category");
						
				    	btnCategory.setText(mAddBusinessData.mCategory);
				    }
				});
				builder.setNegativeButton("Cancel", null);
				
				builder.show();
			}
		});
		
		// An empty category leaves the button with its layout text.
		if (mAddBusinessData.mCategory.length() > 0) {
			btnCategory.setText(mAddBusinessData.mCategory);
		}
		
		// The category listener uses btnSubCategory, but that listener only runs on a click, which
		// comes after this assignment.
		btnSubCategory = (Button) findViewById(R.id.btnSubCategory);
		btnSubCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup goes by name, so with no category chosen (empty string) or an unknown
				// name it yields null and the user is prompted instead.
				final CategoryData category = MyApplication.getCategoryFromName(mAddBusinessData.mCategory);
				if (category != null) {
					// Sub-categories are fetched by the chosen category's id.
					mSubCategoryList = MyApplication.getSubCategoryFrom(category.id);
					
					mSubList = new CharSequence[mSubCategoryList.size()];
					for (int i=0; i<mSubCategoryList.size(); i++) {
						mSubList[i] = mSubCategoryList.get(i).name;
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Sub Category");
					
					builder.setItems(mSubList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
					    	mAddBusinessData.mSubCategory = mSubList[which].toString();
					    	btnSubCategory.setText(mAddBusinessData.mSubCategory);
						}
					});
					builder.setNegativeButton("Cancel", null);
					
					builder.show();
					
				}
				else {
					ShowSimpleDialog(null, "Please select Category first");
				}
			}
		});
		
		if (mAddBusinessData.mSubCategory.length() > 0) {
			btnSubCategory.setText(mAddBusinessData.mSubCategory);
		}
		
		Button btnComplete = (Button) findViewById(R.id.btnComplete);
		btnComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are written into the data before the summary is built, so the summary
				// includes the latest text.
				save();
				
				sendEmail();
			}
		});
		
		ScrollView svScrollContainer = (ScrollView) findViewById(R.id.svScrollContainer);
		svScrollContainer.setFocusable(true);
		svScrollContainer.setFocusableInTouchMode(true);
		svScrollContainer.requestFocus();
		
		populatePhotosLayout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Saving on pause keeps the tags in the data object current whenever the screen leaves the
		// foreground.
		save();
	}
	
	private void save() {
		mAddBusinessData.mTags = etTags.getText().toString();
	}
	
	/**
	 * Clears the grid and rebuilds it as one thumbnail per path in mPhotoFiles, followed by the
	 * add button. It is called on create, after a deletion and after each photo result.
	 */
	private void populatePhotosLayout() {
		flPhotosLayout.removeAllViews();
		
		// Thumbnails are square, 100 dp converted to pixels by Utils; the same size is used for
		// the layout and for Picasso's resize.
		int imageSize = Utils.convertDiptoPix(this, 100);
		
		for (String curr : mAddBusinessData.mPhotoFiles) {
			ImageButton ivImage = new ImageButton(mContext);
			// The path is kept in the tag so the delete handler can remove it by value.
			ivImage.setTag(curr);
			ivImage.setLayoutParams(new LayoutParams(imageSize, imageSize));
			ivImage.setPadding(Utils.convertDiptoPix(this, 10), Utils.convertDiptoPix(this, 10), Utils.convertDiptoPix(this, 10), Utils.convertDiptoPix(this, 10));
			ivImage.setBackgroundColor(Color.TRANSPARENT);
			ivImage.setScaleType(ScaleType.FIT_CENTER);
			
			Picasso.with(mContext).load("file://" + curr).resize(imageSize, imageSize).into(ivImage);
			
			flPhotosLayout.addView(ivImage);
			
			ivImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("Delete this photo?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// List.remove(Object) removes only the first equal path; the grid is
							// then rebuilt from the updated list.
							mAddBusinessData.mPhotoFiles.remove(v.getTag());
							populatePhotosLayout();
						}
					});
					builder.setNegativeButton("No", null);
					builder.show();
				}
			});
		}
		
		// The add button is appended after all thumbnails, so it always comes last in the grid.
		ImageButton ibAdd = new ImageButton(mContext);
		LayoutParams p = new LayoutParams(imageSize, imageSize);
		ibAdd.setLayoutParams(p);
		ibAdd.setPadding(Utils.convertDiptoPix(this, 10), Utils.convertDiptoPix(this, 10), Utils.convertDiptoPix(this, 10), Utils.convertDiptoPix(this, 10));
		ibAdd.setScaleType(ScaleType.FIT_CENTER);
		ibAdd.setImageResource(R.drawable.add_image);
		ibAdd.setBackgroundColor(Color.TRANSPARENT);
		ibAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the add button only shows this notice.
				ShowSimpleDialog(null, "Photo feature temporarily disabled");
			}
		});
		flPhotosLayout.addView(ibAdd);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_listing_3, menu);
		return true;
	}


	private static final int REQUEST_IMAGE_CAPTURE = 443;
	private static final int REQUEST_IMAGE_SELECT = 446;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A camera path comes from Utils.getLastImage, and a gallery path from the Uri's DATA
		// column. Either is appended and the grid is rebuilt.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			String filePath = Utils.getLastImage(mContext);
			mAddBusinessData.mPhotoFiles.add(filePath);
			populatePhotosLayout();
		}
		else if (requestCode == REQUEST_IMAGE_SELECT && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = mContext.getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			final String file = cursor.getString(column_index);
			cursor.close();
			
			mAddBusinessData.mPhotoFiles.add(file);
			populatePhotosLayout();
		}
	}
	
	CharSequence[] mMainList;
	CharSequence[] mSubList;
	
	/**
	 * Builds the summary as one HTML string of bold labels and field values separated by br tags;
	 * for example, a name of Deli adds "<b>Name</b> : Deli". The photo paths and logo path are not
	 * part of this text.
	 */
	private void sendEmail() {
		String html = "<html><body>";
		
		String textList;
		textList = "<b>Ad Title</b> : " + mAddBusinessData.mAdTitle;
		textList += "<br/><b>Details</b> : " + mAddBusinessData.mDetails;
		textList += "<br/><br/>";
		
		textList += "<b>Name</b> : " + mAddBusinessData.mName;
		textList += "<br/><b>Address</b> : " + mAddBusinessData.mAddress;
		textList += "<br/><b>Address 2</b> : " + mAddBusinessData.mAddress2;
		textList += "<br/><b>City</b> : " + mAddBusinessData.mCity;
		textList += "<br/><b>State</b> : " + mAddBusinessData.mState;
		textList += "<br/><b>Country</b> : " + mAddBusinessData.mCountry;
		textList += "<br/><b>Zipcode</b> : " + mAddBusinessData.mPostalCode;
		textList += "<br/><b>Phone</b> : " + mAddBusinessData.mPhone;
		textList += "<br/><b>Fax</b> : " + mAddBusinessData.mFax;
		textList += "<br/><b>Email</b> : " + mAddBusinessData.mEmail;
		textList += "<br/><b>Website</b> : " + mAddBusinessData.mWebsite;
		textList += "<br/><br/>";
		
		textList += "<br/><b>Category</b> : " + mAddBusinessData.mCategory;
		textList += "<br/><b>Sub Category</b> : " + mAddBusinessData.mSubCategory;
		textList += "<br/><b>Tags</b> : " + mAddBusinessData.mTags;
		
		html += textList;
		html += "</body></html>";

		// The wait indicator shown here is hidden in onCreateNewListingThreadReturned, whatever
		// the result.
		showWait();
	
		// This activity fills both arguments; it implements the thread's callback interface.
		CreateNewListingThread t = new CreateNewListingThread(this, this, mAddBusinessData.mName, html);
		t.start();
	}

	@Override
	public void onCreateNewListingThreadReturned(final boolean result) {
		// The callback can be called from the worker thread, so the dialogs and hideWait are
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideWait();
				
				if (result) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Add Business");
					builder.setMessage("Thank you for your new listing!");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The OK result is passed back to step 2, which then finishes with OK
							// as well, closing the whole chain.
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
					// The dialog can't be cancelled, so the user has to press OK, which is the
					// only path that sets the result and finishes.
					builder.setCancelable(false);
					builder.show();
				}
				else {
					ShowSimpleDialog(null, "Unable to send new listing.");
				}
			}
		});
	}
}
