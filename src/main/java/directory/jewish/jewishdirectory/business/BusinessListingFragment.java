/*
 * Shows a set of businesses as a list and, on demand, as map pins, ordered by one of three modes.
 * The data constructor copies the input, numbers each business with a valid location, measures its
 * distance from the current location, sorts by the mode, moves featured entries to the front and
 * wraps each one as a HistoryData for the list adapter. onCreateView picks a layout per mode and
 * adds a map child fragment, and onCustomMapFragmentReady stores the GoogleMap. switchMap toggles
 * the list's visibility. The first time the map is shown, loadMap draws numbered pin bitmaps on a
 * background thread, then adds markers on the UI thread and keeps a marker-to-business map that
 * the info window and its click handler read.
 */
package directory.jewish.jewishdirectory.business;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import directory.jewish.jewishdirectory.BaseFragment;
import directory.jewish.jewishdirectory.MyService;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.business.details.BusinessDetailActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.listadapter.HistoryListAdapter;
import directory.jewish.jewishdirectory.maptools.CustomMapFragment;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class BusinessListingFragment extends BaseFragment implements CustomMapFragment.CustomMapFragmentInterface {
	/**
	 * Mode values for mMode; the no-argument constructor leaves mMode at 0, which is
	 * BUSINESS_RECOMMENDED, with an empty list.
	 */
	public static int BUSINESS_RECOMMENDED = 0;
	public static int BUSINESS_DISTANCE = 1;
	public static int BUSINESS_NAME = 2;
	
	ListView lvListView;
	HistoryListAdapter mStoreListAdapter;
	ArrayList<HistoryData> mDataList = new ArrayList<HistoryData>();
	/**
	 * Markers added by loadMap, used to compute the camera bounds; mMapping resolves a marker back
	 * to its business for the info window and its click.
	 */
	ArrayList <Marker> mMarkers = new ArrayList<Marker>();
	CustomMapFragment customMapFragment;
	private GoogleMap map;
	private HashMap<Marker, BusinessData> mMapping = new HashMap<Marker, BusinessData>();
	/**
	 * Cleared on the first loadMap so markers are built and added once; later switches to the map
	 * only change list visibility.
	 */
	boolean isFirstLoad = true;
	int mMode;
	
	public BusinessListingFragment() {
	}
	
	/**
	 * Numbers are assigned in input order before sorting, so a pin shows the business's position
	 * in aData among located entries, not its place in the sorted list: input A (valid), B
	 * (invalid), C (valid) gives A=1, B=-1, C=2. Distance is in meters from Location.distanceTo,
	 * or -1 with no current location. Only the list is copied, so mOrderNumber and mDistance are
	 * written into the caller's BusinessData objects.
	 */
	public BusinessListingFragment(ArrayList<BusinessData> aData, int aMode) {
		if(aData != null) {
			ArrayList <BusinessData> temp = new ArrayList <BusinessData>();
			temp.addAll(aData);
			mMode = aMode;
			Location myLocation = MyService.getLocation();
			int number = 0;
			for(BusinessData curr : temp) {
				if(Utils.isValidLocation(curr.latitude, curr.longitude)) {
					curr.mOrderNumber = ++number;
					Location loc = new Location("");
					loc.setLatitude(curr.latitude);
					loc.setLongitude(curr.longitude);
					curr.mDistance = myLocation != null ? loc.distanceTo(myLocation) : -1;
				} else {
					curr.mOrderNumber = -1;
				}
			}
			if(mMode == BUSINESS_RECOMMENDED) {
				Collections.sort(temp, new RecommendedComparator());
			} else if(mMode == BUSINESS_DISTANCE) {
				Collections.sort(temp, new DistanceComparator());
			} else if(mMode == BUSINESS_NAME) {
				Collections.sort(temp, new NameComparator());
			}
			// Featured entries keep their sorted relative order but move ahead of all others:
			// sorted [X, F1, Y, F2] with F1 and F2 featured becomes [F1, F2, X, Y].
			ArrayList <BusinessData> featuredList = new ArrayList <BusinessData>();
			for(BusinessData curr : temp) {
				if(curr.featured > 0) {
					featuredList.add(curr);
				}
			}
			temp.removeAll(featuredList);
			temp.addAll(0, featuredList);
			
			for(BusinessData curr : temp) {
				mDataList.add(HistoryData.convert(curr));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// A new map fragment is created and added on each onCreateView; the map field is only set
		// once onCustomMapFragmentReady is called.
		customMapFragment = CustomMapFragment.newInstance();
		if (mMode == BUSINESS_RECOMMENDED) {
			v = inflater.inflate(R.layout.business_listing_recommended_fragment, null);
		} else if (mMode == BUSINESS_DISTANCE) {
			v = inflater.inflate(R.layout.business_listing_distance_fragment, null);
		} else if (mMode == BUSINESS_NAME) {
			v = inflater.inflate(R.layout.business_listing_name_fragment, null);
		}

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.add(R.id.flMapContainer, customMapFragment);
		ft.commit();
		mStoreListAdapter = new HistoryListAdapter(getActivity(), mDataList);

		lvListView = (ListView) v.findViewById(R.id.lvListView);
		lvListView.setAdapter(mStoreListAdapter);
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		setupBottomContainer(v);
		return v;
	}
	
	/**
	 * Runs on the worker thread started by loadMap. Each numbered entry gets a pin: the scaled
	 * marker image is drawn into bmp, its number is drawn on top in the pin text colour, and the
	 * result becomes the entry's mBitmapDescriptor. Entries numbered -1 get no descriptor and
	 * later no marker.
	 */
	private void initMapMarker() {
		int width = (int) getResources().getDimension(R.dimen.map_pin_width);
		int height = (int) getResources().getDimension(R.dimen.map_pin_height);
		int textSize = (int) getResources().getDimension(R.dimen.map_text_size);

		Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.map_marker);
		Bitmap placeHolder = Bitmap.createScaledBitmap(tmp, width, height, false);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		Bitmap bmp = Bitmap.createBitmap(width, height, conf);
		Canvas canvas1 = new Canvas(bmp);
		Paint color = new Paint();
		color.setTextSize(textSize);
		color.setColor(Color.parseColor("#9493f1"));
		for (HistoryData c : mDataList) {
			if (c.mOrderNumber > 0) {
				String text = c.mOrderNumber + "";
				Rect bounds = new Rect();
				color.getTextBounds(text, 0, text.length(), bounds);
				float textHeight = bounds.height();
				float textWidth = bounds.width();

				canvas1.drawColor(Color.TRANSPARENT);
				canvas1.drawBitmap(placeHolder, 0, 0, color);
				// x centres the text, and the y expression reduces to height / 2, putting the
				// baseline at the vertical middle: width 60 and text width 20 give x 20; height 80
				// and text height 16 give y 32 + 8 = 40.
				canvas1.drawText(text, (width - textWidth) / 2, (height - textHeight) / 2 + textHeight / 2, color);
				c.mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
			}
		}
	}
	
	/**
	 * Hiding the list reveals the map. loadMap does its work only on the first call, so later
	 * toggles reuse the markers already on the map.
	 */
	public void switchMap() {
		// list is showing: switch to the map
		if(lvListView != null && lvListView.getVisibility() == View.VISIBLE) {
			lvListView.setVisibility(View.INVISIBLE);
			loadMap();
		// map is showing: switch back to the list
		} else {
			lvListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadMap() {
		if(isFirstLoad) {
			isFirstLoad = false;
			showWait();

			// Bitmap drawing runs off the UI thread, while GoogleMap calls must run on it, hence
			// the runOnUiThread hand-off. The map field must already be set by
			// onCustomMapFragmentReady when the Runnable runs.
			new Thread() {
				public void run() {
					initMapMarker();
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							for (HistoryData c : mDataList) {
								if (c.mOrderNumber > 0) {
									BusinessData curr = (BusinessData) c.getObject();
									LatLng loc = new LatLng(curr.latitude, curr.longitude);
									// Anchor (0.5, 1.0) puts the bottom centre of the pin image on
									// the location, so the pin's tip marks the spot.
									Marker marker = map.addMarker(new MarkerOptions().anchor(0.5f, 1.0f).position(loc).title(curr.name).snippet(curr.address).icon(c.mBitmapDescriptor));
									mMarkers.add(marker);
									mMapping.put(marker, curr);
								}
							}

							int counter = 0;
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for (Marker marker : mMarkers) {
								builder.include(marker.getPosition());
								counter++;
							}

							// LatLngBounds.Builder.build throws when nothing was included, so the
							// camera moves only when at least one marker exists.
							if (counter > 0) {
								LatLngBounds bounds = builder.build();
								int padding = 150; // offset from edges of the map
													// in pixels
								CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
								map.moveCamera(cu);
							}

							// Matches the showWait in loadMap and runs only after the markers and
							// camera are set.
							hideWait();
						}
					});
				}
				
			}.start();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public int getMenuId() {
		return 0;
	}
	@Override
	public void setCurrentActivePage(boolean isActive) {
	}
	@Override
	public void doRefresh() {
	}
	@Override
	public void onOptionsItemSelected(MenuItem item, int id) {
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCustomMapFragmentReady(GoogleMap googleMap) {
		map = googleMap;
		map.getUiSettings().setZoomControlsEnabled(true);
		// Tapping a pin's info window opens BusinessDetailActivity with that pin's BusinessData
		// under the extra key "data".
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			
			@Override
			public void onInfoWindowClick(Marker marker) {
				BusinessData businessData = mMapping.get(marker);
				Intent intent = new Intent(getActivity(), BusinessDetailActivity.class);
				intent.putExtra("data", businessData);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		map.setInfoWindowAdapter(new MyInfoWindowAdapter());
	}
	
	/**
	 * Case-insensitive order by name; null names are written back as empty strings on the business
	 * objects themselves before comparing.
	 */
	class NameComparator implements Comparator{
		public int compare(Object a, Object b){
			BusinessData first = (BusinessData) a;
			BusinessData second = (BusinessData) b;
			if (first.name == null)
				first.name = ""; //$NON-NLS-1$
			if (second.name == null)
				second.name = ""; //$NON-NLS-1$
			return first.name.toLowerCase().compareTo(second.name.toLowerCase());
		}
	}
	
	/**
	 * Orders by featured ascending, so 0 comes before 2. Collections.sort is stable, so equal
	 * values keep their input order.
	 */
	class RecommendedComparator implements Comparator{
		public int compare(Object a, Object b){
			BusinessData first = (BusinessData) a;
			BusinessData second = (BusinessData) b;
			return second.featured > first.featured ? -1 : 
				second.featured == first.featured ? 0 :	1;
		}
	}
	
	/**
	 * Businesses without a valid location (mOrderNumber -1) go after all located ones, and located
	 * ones go by ascending mDistance. When no current location was known, every located distance
	 * is -1, so those entries compare equal and keep their input order.
	 */
	class DistanceComparator implements Comparator {
		public int compare(Object a, Object b){
			int returnType = 0;
			BusinessData one = (BusinessData) a;
			BusinessData two = (BusinessData) b;
		  
			if(one.mOrderNumber < 0 && two.mOrderNumber < 0) {
				returnType = 0;
			} else if (one.mOrderNumber < 0) {
				returnType = 1;
			} else if (two.mOrderNumber < 0) {
				returnType = -1;
			} else if(two.mDistance > one.mDistance) {
				returnType = -1;
			} else if(two.mDistance == one.mDistance) {
				returnType = 0;
			} else {
				returnType = 1;
			}
			return returnType;
		}
	}
	
	/**
	 * getInfoWindow returns null, so the map draws its default window frame and asks
	 * getInfoContents for the inner view. One contents view is inflated in the constructor and
	 * refilled for each marker.
	 */
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		private final View myContentsView;

		MyInfoWindowAdapter(){
			myContentsView = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			BusinessData data = mMapping.get(marker);
			
			ImageView ivImage = ((ImageView)myContentsView.findViewById(R.id.ivImage));
			// Picasso loads the image asynchronously into the reused ImageView.
			Picasso.with(getActivity())
				.load(Uri.parse(data.getImageUrl()))
				.into(ivImage);
			
			TextView tvTitle = ((TextView)myContentsView.findViewById(R.id.title));
			tvTitle.setText(data.name);
			
			TextView txtAddress = ((TextView)myContentsView.findViewById(R.id.txtAddress));
			TextView txtAddress2 = ((TextView)myContentsView.findViewById(R.id.txtAddress2));
			TextView txtAddress3 = ((TextView)myContentsView.findViewById(R.id.txtAddress3));
			
			txtAddress.setText(data.address);
			txtAddress2.setText(data.address2);
			txtAddress3.setText(data.getAddress3());
			
			// The second and third address lines are hidden when empty, so the window shrinks to
			// the lines present.
			if(data.address2 != null && data.address2.length() > 0) {
				txtAddress2.setVisibility(View.VISIBLE);
			} else {
				txtAddress2.setVisibility(View.GONE);
			}
			
			if(!data.getAddress3().isEmpty()) {
				txtAddress3.setVisibility(View.VISIBLE);
			} else {
				txtAddress3.setVisibility(View.GONE);
			}
			
			return myContentsView;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			
			return null;
		}
	}

}
