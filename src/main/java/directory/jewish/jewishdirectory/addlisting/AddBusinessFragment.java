/*
 * Runs the first step of adding a listing. It collects an ad title and details into an
 * AddBusinessData object, then starts AddListingStep2Activity with that object under the key
 * "data", expecting a result. When that chain reports RESULT_OK, the hosting activity is finished.
 * Camera and gallery results go through processPhoto, which records the logo path. A worker thread
 * then reads the EXIF orientation and scales the image to the screen. The bitmap is posted back to
 * the UI thread, which owns mPhotoBitmap and recycles it when it is replaced or on destroy.
 */
package directory.jewish.jewishdirectory.addlisting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import directory.jewish.jewishdirectory.BaseFragment;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.AddBusinessData;
import directory.jewish.jewishdirectory.utils.Utils;

import java.io.IOException;

public class AddBusinessFragment 
extends BaseFragment
{
	/**
	 * The same object is reused on every Next press, so a logo path set earlier by processPhoto
	 * travels along with the typed text.
	 */
	AddBusinessData mAddBusinessData = new AddBusinessData();
	
	ImageButton ibLogo;
	EditText etAdTitle;
	EditText etDetails;
	
	/**
	 * Matched in onActivityResult; an OK result for this code means the whole add-listing chain
	 * has completed.
	 */
	private final int REQUEST_STEP2 = 232;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View 		view = inflater.inflate(R.layout.add_business_fragment, null);
		
		ibLogo = (ImageButton) view.findViewById(R.id.ibLogo);
		ibLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the logo only shows this notice.
				ShowSimpleDialog(null, "Icon feature temporarily disabled");
			}
		});
		
		etAdTitle = (EditText) view.findViewById(R.id.etAdTitle);
		etDetails = (EditText) view.findViewById(R.id.etDetails);
		
		Button btnNext = (Button) view.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is copied into the data before the intent is built, so step 2 receives
				// the current input.
				mAddBusinessData.mAdTitle = etAdTitle.getText().toString();
				mAddBusinessData.mDetails = etDetails.getText().toString();
				
				Intent intent = new Intent(getActivity(), AddListingStep2Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("data", mAddBusinessData);
				// Because the fragment itself starts the activity, the result comes back to this
				// fragment's onActivityResult.
				startActivityForResult(intent, REQUEST_STEP2);
			}
		});
		
		return view;
	}
	
	private static final int REQUEST_IMAGE_CAPTURE = 443;
	private static final int REQUEST_IMAGE_SELECT = 446;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			// For a camera result, the file path comes from Utils.getLastImage rather than from
			// the returned intent.
			String filePath = Utils.getLastImage(getActivity());
			processPhoto(filePath);
		}
		else if (requestCode == REQUEST_IMAGE_SELECT && resultCode == Activity.RESULT_OK) {
			// The gallery Uri is turned into a file path by querying its DATA column and reading
			// the first row.
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String file = cursor.getString(column_index);
			cursor.close();
			
			processPhoto(file);
		}
		else if (requestCode == REQUEST_STEP2 && resultCode == Activity.RESULT_OK) {
			// Step 2 finishes with OK only after step 3 did, so the host activity closes as well.
			getActivity().finish();
		}
	}
	
	private void processPhoto(final String file) {
		// The path is stored before decoding starts, so it is kept even though the thumbnail
		// appears later.
		mAddBusinessData.mLogoFilePath = file;
		
		showWait();
		
		new Thread() {
			public void run() {
				// These defaults mean no rotation and no swap, and they stand if the EXIF read
				// throws IOException.
				int orientation = 1; 
				int rotate = 0;
				boolean isSwapTarget = false;
				try {
					ExifInterface exifReader = new ExifInterface(file);
					orientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					// ROTATE_90 gives 90 with a swap, ROTATE_180 gives -180, and ROTATE_270 gives
					// -90 with a swap. Any other value keeps 0.
					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						isSwapTarget = true;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 0;
						rotate -= 180;
						isSwapTarget = false;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 0;
						rotate -= 90;
						isSwapTarget = true;
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				
				// A quarter turn swaps the image axes. For example, on a 1080x1920 display a
				// 90-degree photo is targeted at 1920x1080.
				int targetWidth = (isSwapTarget == false ? width : height);
				int targetHeight = (isSwapTarget == false ? height : width);
				
				final Bitmap tmp = Utils.resizePhoto(file, targetWidth, targetHeight, rotate);
				
				// Views may only be touched on the UI thread, so the result is handed back there.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideWait();
						
						// The new bitmap is shown before the old one is recycled, so the button
						// never displays a recycled bitmap.
						ibLogo.setImageBitmap(tmp);
						
						if (mPhotoBitmap!=null) {
							mPhotoBitmap.recycle();
							mPhotoBitmap = null;
						}
						
						mPhotoBitmap = tmp;
					}
				});
			}
		}.start();
	}
	
	/**
	 * Last decoded logo, written only on the UI thread; it is released when replaced and in
	 * onDestroy.
	 */
	private Bitmap mPhotoBitmap;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mPhotoBitmap != null) {
			mPhotoBitmap.recycle();
			mPhotoBitmap = null;
		}
	}
	
	@Override
	public void setCurrentActivePage(boolean visible) {
		
	}

	@Override
	public void doRefresh() {
		
	}

	@Override
	public int getMenuId() {
		return 0;
	}

	@Override
	public void onOptionsItemSelected(MenuItem item, int featureId) {
		
	}
}
