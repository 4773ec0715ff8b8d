/*
 * Shows the stored history entries as a list and as map markers, with a result count above them.
 * Markers are placed once, on the map fragment's first global layout. mMapping ties each marker to
 * its BusinessData or ResidentialData so that tapping its info window opens the matching detail
 * screen. The options menu toggles the list's visibility. The residential-lookup callbacks either
 * open another HistoryActivity showing the results or report errors.
 */
package directory.jewish.jewishdirectory;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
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

import directory.jewish.jewishdirectory.business.details.BusinessDetailActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.HistoryData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.listadapter.HistoryListAdapter;
import directory.jewish.jewishdirectory.maptools.CustomMapFragment;
import directory.jewish.jewishdirectory.people.PeopleDetailActivity;
import directory.jewish.jewishdirectory.thread.GetResidentialThread;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends BaseFragmentActivity implements GetResidentialThread.GetResidentialThreadInterface {

	HistoryListAdapter mHistoryListAdapter;
	ListView lvListView;

	@Override
	public int getLayoutXML() {
		return R.layout.history_layout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("test", "history activity");
		// The database list replaces the empty field value before the adapter is built, so the
		// adapter and initMapMarker both use this list.
		mHistoryList = mDatabase.getHistoryList();
		TextView txtTotal = (TextView) findViewById(R.id.txtTotal);
		TextView txtNothing = (TextView) findViewById(R.id.txtNothing);

		mHistoryListAdapter = new HistoryListAdapter(this, mHistoryList);
		lvListView = (ListView) findViewById(R.id.lvListView);
		lvListView.setAdapter(mHistoryListAdapter);
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
			

		if (mHistoryList.size() > 0) {
			txtNothing.setVisibility(View.GONE);
			// With three entries the header reads "3 results found"; an empty history shows
			// txtNothing and a blank header.
			txtTotal.setText(mHistoryList.size() + " results found");
		} else {
			txtNothing.setVisibility(View.VISIBLE);
			txtTotal.setText("");
		}

		CustomMapFragment customMapFragment = (CustomMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
		map = customMapFragment.getMap();
		map.getUiSettings().setZoomControlsEnabled(true);
		// The listener fires on every layout pass, and isFirstLoad limits initMapMarker to the
		// first one. newLatLngBounds with padding needs the map's size, which is known only after
		// layout.
		customMapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(  
				new ViewTreeObserver.OnGlobalLayoutListener() {  
					@Override  
					public void onGlobalLayout() {  
						if(isFirstLoad){
							isFirstLoad = false;
							initMapMarker();
						}
					}  
				});


		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {  

			@Override
			public void onInfoWindowClick(Marker marker) {
				// Anything that is not BusinessData is cast to ResidentialData, which is the same
				// split initMapMarker used when it created the marker.
				Object data = mMapping.get(marker);
				if(data instanceof BusinessData){
					Intent intent = new Intent(mContext, BusinessDetailActivity.class);
					intent.putExtra("data", (BusinessData)data);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else{
					Intent intent = new Intent(mContext, PeopleDetailActivity.class);
					intent.putExtra("data", (ResidentialData)data);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});

		setupBottomContainer();

	}

	/**
	 * Adds a marker for every history entry and fits the camera around them.
	 */
	private void initMapMarker(){
		// Each entry gets a green marker anchored at bottom centre (0.5, 1) so the pin's tip sits
		// on the coordinates. The marker is recorded in mMarkers and as a key in mMapping for the
		// info-window listener.
		for(HistoryData curr:mHistoryList){
			Object obj = curr.getObject();
			LatLng loc;
			Marker marker;
			if(obj instanceof BusinessData){

				BusinessData businessData = (BusinessData)obj;
				loc = new LatLng(businessData.latitude, businessData.longitude);
				marker = map.addMarker(new MarkerOptions()  
				.anchor(0.5f, 1f)
				.position(loc)
				.title(businessData.name)
				.snippet(businessData.address)
				.icon(BitmapDescriptorFactory  
						.fromResource(R.drawable.marker_green)));  
			}else{
				ResidentialData residentialData = (ResidentialData)obj;
				loc = new LatLng(residentialData.latitude, residentialData.longitude);
				marker = map.addMarker(new MarkerOptions()  
				.anchor(0.5f, 1f)
				.position(loc)
				.title(residentialData.name)
				.snippet(residentialData.address)
				.icon(BitmapDescriptorFactory  
						.fromResource(R.drawable.marker_green)));  
			}
			mMarkers.add(marker);
			mMapping.put(marker,obj);

		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		// LatLngBounds.Builder.build throws when no point was included, so with an empty history
		// the camera is left where it is.
		int cnt = 0;
		for (Marker marker : mMarkers) {
			builder.include(marker.getPosition());
			cnt++;
		}
		if(cnt>0){
			LatLngBounds bounds = builder.build();

			// Keeps every marker at least 150 pixels inside each edge of the map view.
			int padding = 150; // offset from edges of the map in pixels
			CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

			map.moveCamera(cu);
		}


	}
	public void switchMap(){
		// A visible list becomes INVISIBLE, which keeps its layout space; any other state makes it
		// VISIBLE again.
		if(lvListView!=null && lvListView.getVisibility()==View.VISIBLE){
			lvListView.setVisibility(View.INVISIBLE);
		}else{
			lvListView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.history_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.action_map){
			switchMap();
		}

		// Handling action_map does not consume the event; it still goes on to the base class.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onGetResidentialThreadReturned(final ArrayList<ResidentialData> result,
			final String rawData) {
		// Results may arrive off the UI thread. A null list means the connection failed and gets
		// the error dialog. An empty list gets "No result found". Otherwise a new HistoryActivity
		// opens with rawData as its action and a title such as "Found 1 result" or, for 4 results,
		// "Found 4 results".
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideWait();
				if (result != null) {
					if (result.size() <= 0) {
						ShowSimpleDialog(null, "No result found");
					} else {
						Intent intent = new Intent(mContext, HistoryActivity.class);
						intent.setAction(rawData);
						String title = "Found 1 result";
						if(result.size()>1){
							title = "Found " + result.size() + " results";
						}
						intent.putExtra("title", title);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				} else {
					showErrorConnectionDialog();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Removes the map fragment as the activity is destroyed; any exception from the
			// transaction is only printed.
			Fragment fragment = (getSupportFragmentManager().findFragmentById(R.id.map));  
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();  
			ft.remove(fragment);  
			ft.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void onError(final String error) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(HistoryActivity.this!=null){
					// Hides the wait indicator and shows the error as a long toast, both on the UI
					// thread.
					hideWait();
					Toast.makeText(HistoryActivity.this, error, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	ArrayList<HistoryData> mHistoryList = new ArrayList<>();
	/**
	 * Filled once by initMapMarker and used only to build the camera bounds.
	 */
	ArrayList<Marker> mMarkers = new ArrayList<>();
	private GoogleMap map;
	/**
	 * Keys are the Marker objects returned by addMarker, the same objects the info-window listener
	 * receives.
	 */
	private HashMap<Marker, Object> mMapping = new HashMap<>();
	boolean isFirstLoad = true;
}
