/*
 * Shows residential entries, passed in as JSON, as a numbered list that can be toggled to a map of
 * numbered pins. onCreate parses the entries and, when the device location is known, keeps
 * featured ones within two miles at the top. It sorts the rest by distance, puts entries without a
 * location last and numbers the located ones. mDataList then feeds both the list adapter and, on
 * the first switch to the map, the pin icons and markers. Submitting a search runs
 * GetResidentialThread, whose result reopens this same activity with the new JSON and a
 * result-count title.
 */
package directory.jewish.jewishdirectory.people;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import directory.jewish.jewishdirectory.BaseFragmentActivity;
import directory.jewish.jewishdirectory.MyService;
import directory.jewish.jewishdirectory.R;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.listadapter.HistoryListAdapter;
import directory.jewish.jewishdirectory.maptools.CustomMapFragment;
import directory.jewish.jewishdirectory.thread.GetResidentialThread;
import directory.jewish.jewishdirectory.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NearbyPeopleActivity  extends	BaseFragmentActivity implements SearchView.OnQueryTextListener, 
																GetResidentialThread.GetResidentialThreadInterface,
																CustomMapFragment.CustomMapFragmentInterface{

	
	/**
	 * Layout hook of the base activity; onCreate later looks up lvListView and
	 * flNearbyPeopleMapContainer, so this layout must contain both ids.
	 */
	@Override
	public int getLayoutXML() {
		return R.layout.nearby_people_activity;
	}

	
	ListView lvListView;
	HistoryListAdapter mStoreListAdapter;
	/**
	 * Entries in final display order; the list adapter and the map marker code both read this one
	 * list, so list rows and pin numbers stay in step.
	 */
	ArrayList<HistoryData> mDataList = new ArrayList<HistoryData>();
	ArrayList<Marker> mMarkers = new ArrayList<Marker>();
	/**
	 * Lets the info window adapter and the info window click handler find the entry behind a
	 * tapped marker; filled only in loadMap.
	 */
	private HashMap<Marker, ResidentialData> mMapping = new HashMap<Marker, ResidentialData>(); 
	/**
	 * Guards loadMap so markers are built and added once, however often the user toggles to the
	 * map.
	 */
	boolean isFirstLoad = true;
	/**
	 * Tracks which mode the toggle icon reflects; flipped in onOptionsItemSelected right after
	 * switchMap.
	 */
	boolean mIsListMode = true;
	MenuItem mToggleMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_green_bg));
		
		String title = getIntent().getStringExtra("title");
		if(title == null)
		{
			title = "Nearby People";
		}
		
		mActionBar.setTitle(title);
		
		Gson gson = new Gson();
		
		// The entry list arrives as JSON in the intent's action string, which
		// onGetResidentialThreadReturned sets from the raw search response.
		ArrayList<ResidentialData> residentialList = gson.fromJson(getIntent().getAction(), new TypeToken<List<ResidentialData>>(){}.getType());
		Location myLocation = MyService.getLocation();
		
		ArrayList<ResidentialData> featuredList;
		if(myLocation!=null)
		{
			// One scratch Location with an empty provider is reused for every entry; only its
			// coordinates matter for distanceTo.
			Location loc = new Location("");
			featuredList = new ArrayList<ResidentialData>();
			for(ResidentialData curr : residentialList)
			{
				if(curr.featured > 0)
				{
					loc.setLatitude(curr.latitude);
					loc.setLongitude(curr.longitude);
					if(myLocation.distanceTo(loc) <= 3218) // 2 miles radius
					{
						featuredList.add(curr);
					}else
					{
						// A featured entry outside the radius loses its flag here, so the
						// move-to-top step after sorting no longer lifts it.
						curr.featured = 0;
					}
				}
			}
			
			// Featured entries go first before the stable sort, so among entries that compare
			// equal they keep their place ahead of the others.
			if(featuredList.size() > 0 )
			{
				residentialList.removeAll(featuredList);
				residentialList.addAll(0, featuredList);
			}
		}
		
		// Order numbers count up only over entries with a valid location, so with three entries
		// where the second has none, the numbers are 1, -1, 2; the sort below reads them, and they
		// are counted again in the final order for the labels drawn on the map pins.
		int number = 0;
		for(ResidentialData data : residentialList)
		{
			if(Utils.isValidLocation(data.latitude, data.longitude)) // have location > label, else no-mark
			{
				data.mOrderNumber = ++number;
				Location loc = new Location("");
				loc.setLatitude(data.latitude);
				loc.setLongitude(data.longitude);
				// Without a device location the distance is -1 for everyone, and the comparator
				// then leaves located entries in their current order.
				data.mDistance = myLocation!=null?loc.distanceTo(myLocation):-1;
			}else
			{
				data.mOrderNumber = -1;
			}
		}
		
		//Sort by mDistance
		Collections.sort(residentialList, new DistanceComparator());
		
		// Move featured to top
		featuredList = new ArrayList<ResidentialData>();
		for(ResidentialData curr : residentialList)
		{
			if(curr.featured > 0)
			{
				featuredList.add(curr);
			}
		}		
		// Featured entries are lifted again after sorting; because they are collected in sorted
		// order, the nearest featured entry ends up first.
		residentialList.removeAll(featuredList);
		residentialList.addAll(0, featuredList);
		
		number = 0;
		for(ResidentialData curr : residentialList)
		{
			if(curr.mOrderNumber > 0)
				curr.mOrderNumber = ++number;
			// Every entry is added, including those numbered -1, so the list shows all of them
			// while the map only pins the numbered ones.
			mDataList.add(HistoryData.convert(curr));
		}
		
		
	
		
		mStoreListAdapter = new HistoryListAdapter(this, mDataList);
		lvListView = (ListView)findViewById(R.id.lvListView);
		lvListView.setAdapter(mStoreListAdapter);

		// The row position indexes mDataList directly, since the adapter was built on that same
		// list.
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, PeopleDetailActivity.class);
				intent.putExtra("data", (ResidentialData) mDataList.get(position).getObject());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			
		});

		// The map arrives asynchronously; onCustomMapFragmentReady stores it in map, which loadMap
		// needs before it can add markers.
		CustomMapFragment customMapFragment = CustomMapFragment.newInstance();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add (R.id.flNearbyPeopleMapContainer, customMapFragment);
		fragmentTransaction.commit();
		
		setupBottomContainer();		
	}
	
	/**
	 * Builds one numbered pin icon for each located entry, scaling the green marker to the pin
	 * dimensions. A single bitmap and canvas are reused, with the placeholder drawn again before
	 * each number. The text is centred horizontally; for a 40-pixel-wide pin and 10-pixel-wide
	 * text, x is (40 - 10) / 2 = 15. The baseline works out to half the height; for height 60 and
	 * text height 20 it is 20 + 10 = 30. Runs on the worker thread started by loadMap.
	 */
	private void initMapMarker()
	{
		Log.e(getClass().getSimpleName(), "initMapMarker!!!");
		int width = (int)getResources().getDimension(R.dimen.map_pin_width);
		int height = (int)getResources().getDimension(R.dimen.map_pin_height);
		int textSize = (int)getResources().getDimension(R.dimen.map_text_size);
		Bitmap tmp = BitmapFactory.decodeResource(getResources(), R.drawable.marker_green);
		Bitmap placeHolder = Bitmap.createScaledBitmap(tmp, width, height, false);
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;  
		Bitmap bmp = Bitmap.createBitmap(width, height, conf);  
		Canvas canvas1 = new Canvas(bmp);  
		// paint defines the text color, stroke width, size  
		Paint color = new Paint();  
		color.setTextSize(textSize);  
		color.setColor(Color.parseColor("#50cabd"));
		
		for (HistoryData c : mDataList) {
			if (c.mOrderNumber > 0)
			{
				String text = c.mOrderNumber + "";  
				Log.e("Nearby", "Add Marker c.mOrderNumber=" + c.mOrderNumber);
				
				Rect bounds = new Rect();
				color.getTextBounds(text, 0, text.length(), bounds);

				float textHeight = bounds.height();
				float textWidth = bounds.width();

				canvas1.drawBitmap(placeHolder, 0, 0, color);
				canvas1.drawText(text, (width - textWidth) / 2,(height - textHeight)/2 + textHeight / 2, color);
				c.mBitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
			}
		}
	}
	 
	/**
	 * The list is hidden rather than removed, so the map container behind it shows through; only
	 * the first switch to the map builds markers.
	 */
	public void switchMap()
	{		
		if(lvListView!=null && lvListView.getVisibility() == View.VISIBLE)
		{
			lvListView.setVisibility(View.INVISIBLE);
			
			loadMap();
		}else
		{
			lvListView.setVisibility(View.VISIBLE);			
		}
	}
	

	private void loadMap() {
		if(isFirstLoad)
		{
			isFirstLoad = false;
			showWait();
			// Icon drawing happens off the UI thread, while adding markers and moving the camera
			// are posted back to the UI thread, as the map requires.
			new Thread()
			{
				public void run() {
					initMapMarker();		
					runOnUiThread (new Runnable() {
						public void run() {
							for (HistoryData c : mDataList) {
								if (c.mOrderNumber > 0)
								{
									ResidentialData curr = (ResidentialData)c.getObject();
								
									LatLng loc = new LatLng(curr.latitude, curr.longitude);
									// The 0.5, 1.0 anchor puts the bottom centre of the pin, its
									// tip, on the entry's coordinates.
									Marker marker = map.addMarker (
											new MarkerOptions()
													.anchor (0.5f, 1.0f)
													.position (loc)
													.title (curr.name)
													.snippet (curr.address)
													.icon (c.mBitmapDescriptor));
									
									mMarkers.add(marker);	
									mMapping.put(marker, curr);
								}
							}						
							int counter = 0;
							LatLngBounds.Builder builder = new LatLngBounds.Builder ();
							for (Marker marker : mMarkers) {
								builder.include (marker.getPosition());
								counter++;
							}
							// The bounds are built only when at least one marker exists, since
							// LatLngBounds.Builder.build fails when no point was included;
							// otherwise the camera stays where it is.
							if(counter > 0)
							{
								final LatLngBounds bounds = builder.build();
								final int padding = 150; // offset from edges of the map in pixels
								final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds (bounds, padding);
								map.moveCamera (cu);
							}
							hideWait();
						}
				 	});
				}
			}.start();
		}
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.nearby_people_menu, menu);
	    // Kept so onOptionsItemSelected can swap the toggle icon later.
	    mToggleMenu = menu.findItem(R.id.action_map);
	    	    
	    SearchManager searchManager =
	            (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        SearchView searchView =
	            (SearchView) menu.findItem(R.id.search).getActionView();
	        searchView.setSearchableInfo(
	            searchManager.getSearchableInfo(getComponentName()));
	        searchView.setOnQueryTextListener(this);
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if(item.getItemId() == R.id.action_map)
		{
			switchMap();
			mIsListMode = !mIsListMode;
			// The icon shows the mode the next tap will switch to: a map icon while the list is
			// showing, a list icon while the map is showing.
			mToggleMenu.setIcon(mIsListMode?R.drawable.ic_map_green:R.drawable.ic_list_green);
		}
		return super.onOptionsItemSelected(item);	

	}
	
	@Override
	public void onGetResidentialThreadReturned(final ArrayList<ResidentialData> result, final String rawData) {
		runOnUiThread(new Runnable(){
	
			@Override
			public void run() {
				hideWait();
				
				if(result!=null)
				{
					if(result.size() <= 0)
					{
						ShowSimpleDialog(null, "No result found");
					}else
					{
						// The new activity receives the raw response as its action, which its
						// onCreate parses as the entry list.
						Intent intent = new Intent(mContext, NearbyPeopleActivity.class);
						intent.setAction(rawData);
						
						// For example, 3 results give the title "Found 3 results", while exactly
						// one gives the singular form.
						String title = "Found 1 result";
						if(result.size() > 1)
						{
							title = "Found " + result.size() + " results";
						}
						
						intent.putExtra("title", title);
						
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}else
				{
					showErrorConnectionDialog();
				}	
			}
			
		});		
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false leaves typing to the SearchView's default handling; searches run only on
		// submit.
		return false;
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		// An empty query starts nothing but still returns true, so the SearchView does not run its
		// own search.
		if(query.length() > 0)
		{
			showWait();
			// The device location, which may be null, is passed with the query; the result comes
			// back through onGetResidentialThreadReturned or onError.
			GetResidentialThread thread = new GetResidentialThread(NearbyPeopleActivity.this, MyService.getLocation(), query , 1);
			thread.start();	
		}
		return true;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	

	private GoogleMap map;
	@Override
	public void onCustomMapFragmentReady(GoogleMap googleMap) {
		map = googleMap;
		map.getUiSettings().setZoomControlsEnabled(true);
		// A tap on an info window opens the detail screen for the entry mapped to that marker.
		map.setOnInfoWindowClickListener (new GoogleMap.OnInfoWindowClickListener() {
				@Override
				public void onInfoWindowClick(Marker marker) {
					ResidentialData residentialData = mMapping.get(marker);
					Intent intent = new Intent(mContext, PeopleDetailActivity.class);
					intent.putExtra("data", residentialData);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}	
		});
		map.setInfoWindowAdapter(new MyInfoWindowAdapter());	
	}
	
	@Override
	public void onError(final String error) {
		runOnUiThread(new Runnable()
		{
			public void run() {
				if ((NearbyPeopleActivity.this != null)) {
					hideWait();
					Toast.makeText(NearbyPeopleActivity.this, error, Toast.LENGTH_LONG).show();
				}
			}
		});			
	}
	
	class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter 
	{
		/**
		 * One view is inflated once and refilled for every marker whose info window opens.
		 */
		private final View myContentsView;
		MyInfoWindowAdapter() 
		{
			myContentsView = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}	
	
		@Override
		public View getInfoWindow(Marker marker) 
		{
			// Returning null keeps the default window frame and uses getInfoContents for its
			// inside.
			return null;
		}
	
		@Override
		public View getInfoContents(Marker marker) 
		{
			ResidentialData data = mMapping.get(marker);
			// add pic
			ImageView ivImage = (ImageView) myContentsView.findViewById(R.id.ivImage);
			ivImage.setImageResource(R.drawable.people_info_window_icon);
			
			TextView tvTitle = (TextView) myContentsView.findViewById(R.id.title);
			tvTitle.setText(data.name);
			TextView txtAddress = (TextView) myContentsView.findViewById(R.id.txtAddress);
			TextView txtAddress2 = (TextView) myContentsView.findViewById(R.id.txtAddress2);
			TextView txtAddress3 = (TextView) myContentsView.findViewById(R.id.txtAddress3);
			txtAddress.setText(data.address);
			txtAddress2.setText(data.address2);
			txtAddress3.setText(data.getAddress3());
			
			// The second address line is hidden when it is null or empty, so no blank row is left
			// in the window.
			if(data.address2!=null && data.address2.length() > 0)
			{
				txtAddress2.setVisibility(View.VISIBLE);
			}else
			{
				txtAddress2.setVisibility(View.GONE);
			}

			if(data.getAddress3().length() > 0)
			{
				txtAddress3.setVisibility(View.VISIBLE);
			}else
			{
				txtAddress3.setVisibility(View.GONE);
			}
			
			return myContentsView;
		}	
	}
	
	 /* Compare Comparator */
	class DistanceComparator implements Comparator<Object>{

		@Override
		public int compare(Object o1, Object o2) {
			int result = 0;
			ResidentialData first = (ResidentialData) o1;
			ResidentialData second = (ResidentialData) o2;		
			// Entries with order number -1 have no location and sort after all located entries;
			// two such entries compare equal. Located entries compare by ascending distance, but
			// only while a device location exists; otherwise they compare equal, and the stable
			// sort keeps their order.
			if(first.mOrderNumber >= 0 || second.mOrderNumber >= 0 )
			{
				if(first.mOrderNumber < 0)
				{
					result = 1;
				}else if(second.mOrderNumber < 0)
				{
					result = -1;
				}
				else if(MyService.getLocation()!=null)
				{
					if(second.mDistance > first.mDistance)
					{
						result = -1;
					}else if(second.mDistance != first.mDistance)
					{
						result = 1;
					}
				}				
			}
			
			return result;
		}
		
	};

	
}
