/*
 * Residential search screen: it takes a typed, spoken or suggested name, logs it, and asks a
 * background GetResidentialThread for matches. It also offers nearby-people and nearby-business
 * lookups, which first wait for a location fix on a worker thread. Results return through the
 * thread interfaces this class implements; each callback posts to mHandler so that views and the
 * activity are touched only on the handler's thread, and most callbacks check getActivity() first.
 * Typing drives a delayed suggestion request: the text watcher reschedules mAutoCompleteRunnable,
 * which replaces any pending GetBusinessAutoCompleteThread and installs the returned suggestions
 * as the box's adapter. mSearchMode records whether the last residential request was a keyword
 * search, which decides whether the result screen gets a count title.
 */
package directory.jewish.jewishdirectory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import directory.jewish.jewishdirectory.business.BusinessMainActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.people.NearbyPeopleActivity;
import directory.jewish.jewishdirectory.thread.GetBusinessAutoCompleteThread;
import directory.jewish.jewishdirectory.thread.GetBusinessThread;
import directory.jewish.jewishdirectory.thread.GetResidentialThread;

import java.util.ArrayList;

public class ResidentialFragment extends BaseFragment implements GetBusinessThread.GetBusinessThreadInterface, GetResidentialThread.GetResidentialThreadInterface, GetBusinessAutoCompleteThread.GetBusinessAutoCompleteThreadInterface, MyService.MyServiceInterface{

    public final String TAG = "ResidentialFragment";
    AutoCompleteTextView etSearch;
    /**
     * Request code for the speech recognizer, matched again in onActivityResult.
     */
    protected static final int RESULT_SPEECH = 1;
    /**
     * Latest suggestion request, kept so that a newer request or a too-short query can detach it
     * with removeInterface and ignore its late reply.
     */
    GetBusinessAutoCompleteThread mGetBusinessAutoCompleteThread;
    /**
     * Set true by doSearch and false by the nearby-people lookup; read when residential results
     * return, to choose the screen title.
     */
    boolean mSearchMode=false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; the callbacks and the suggestion delay rely on that being the UI
     * thread.
     */
    Handler mHandler = new Handler();

	public ResidentialFragment() {
		super();
	}

    /**
     * Empties the box every time the fragment comes back into view, for example after a result
     * screen or the speech recognizer closes.
     */
    public void onResume(){
        super.onResume();
        clearSearch();
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.residential_fragment, null);
		
		final ImageView ibClear=(ImageView) view.findViewById(R.id.ibClear);
		ibClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Setting empty text runs the watcher, which hides this button and drops the
                // suggestion adapter.
                etSearch.setText("");
            }
        });
		
		LinearLayout llSearchBar = (LinearLayout) view.findViewById(R.id.llSearchBar);
		llSearchBar.setBackgroundColor(getActivity().getResources().getColor(R.color.green_on));
		
        etSearch=(AutoCompleteTextView) view.findViewById(R.id.etSearch);
        etSearch.setHint("Enter first & last name");
        etSearch.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){
                Log.e(TAG,"onTextChanged "+etSearch.getText().toString());
                
                // The clear button is visible only while the box holds at least one character.
                if(etSearch.getText().toString().length()<1)
                    ibClear.setVisibility(View.GONE);
                else
                    ibClear.setVisibility(View.VISIBLE);
                
                // Fewer than 3 characters drops any suggestion adapter so stale suggestions from a
                // longer query are not shown; suggestions only start from the third character.
                // A request still on its way is detached too, so that it installs none.
                if(etSearch.getText().toString().length()<3){
                    etSearch.setAdapter(null);
                    if(mGetBusinessAutoCompleteThread!=null)
                        mGetBusinessAutoCompleteThread.removeInterface();
                }
                else if(mMySharedPref.isSearchSuggestions()){
                    // Debounce: each keystroke cancels the pending run and schedules a new one a
                    // second later. Typing "Coh" and then "e" within a second sends one request,
                    // for "Cohe", a second after the last key.
                    mHandler.removeCallbacks(mAutoCompleteRunnable);
                    if(etSearch.getText().toString().length()>=3)
                        mHandler.postDelayed(mAutoCompleteRunnable, 1000); // 1second delay
                }
            }
        });
        
        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // if the event is a key up event on the enter button
                boolean b=false;
                // Only the key-up event counts, so Enter searches once per press rather than on
                // both down and up; other keys return false and are handled normally.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    // perform action on key press
                    String keyword=etSearch.getText().toString();
                    doSearch(keyword);
                    b=true;
                }
                return b;
            }
        });
        etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // toString turns the chosen suggestion into plain text, dropping its spans, before
                // it is searched.
                String selected = parent.getItemAtPosition(position).toString();
                doSearch(selected);
            }
        });
		
		Button btnSearch=(Button) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String keyword=etSearch.getText().toString();
                doSearch(keyword);
            }
        });
        
		
		ImageView ivMic = (ImageView) view.findViewById(R.id.ivMic);
		ivMic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Free-form speech in US English; the recognized phrases come back to
				// onActivityResult under RESULT_SPEECH.
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
				try {
					startActivityForResult(intent, RESULT_SPEECH);
				} catch (ActivityNotFoundException a) {
					Toast t = Toast
							.makeText(
									getActivity(),
									"Opps! Your device doesn't support Speech to Text",
									Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});
		
		LinearLayout llNearbyPeople=(LinearLayout) view.findViewById(R.id.llNearbyPeople);
		llNearbyPeople.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If registration fails, the dialog shows at once and no fix is awaited.
				boolean res=MyService.RegisterLocationUpdates();
				if(res==false){
					ShowSimpleDialog(null, "Unable to find your location. Please make sure your GPS is ON");
				}
				else{
					showWait();
					// The wait for a fix blocks, so it runs on its own thread; the wait indicator
					// stays up until the posted runnable hides it.
					Thread t=new Thread(){
						public void run(){
							final Location loc=MyService.GetAccurateLocation(8);
							// Posted through this fragment's handler, as the activity may be gone
							// by now.
							mHandler.post(new Runnable() {
								public void run() {
									hideWait();
									// Updates are unregistered whether or not a fix was found, so
									// the listener is released on every path, a closed screen too.
									MyService.UnregisterLocationUpdates();
									if(getActivity()==null)
										return;
									if(loc!=null){
									    // Clearing search mode makes the result screen open
									    // without a count title.
									    mSearchMode=false;
										showWait();
										// Searches with the service's current location and a null
										// keyword instead of a name.
										new GetResidentialThread(ResidentialFragment.this, MyService.getLocation(),null, 1).start();
									}
									else{
										ShowSimpleDialog(null, "Unable to find your location. Please make sure your GPS is ON");
									}										
								}
							});										
						}
					};
					t.start();
				}
			}
		});
		
		LinearLayout llNearbyBusiness=(LinearLayout) view.findViewById(R.id.llNearbyBusiness);
		// Same location flow as the nearby-people entry, but it starts a GetBusinessThread and
		// leaves mSearchMode unchanged.
		llNearbyBusiness.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean res=MyService.RegisterLocationUpdates();
				if(res==false){
					ShowSimpleDialog(null, "Unable to find your location. Please make sure your GPS is ON");
				}
				else{
					showWait();
					Thread t=new Thread(){
						public void run(){
							final Location loc=MyService.GetAccurateLocation(8);
							mHandler.post(new Runnable() {
								public void run() {
									hideWait();
									MyService.UnregisterLocationUpdates();
									if(getActivity()==null)
										return;
									if(loc!=null){
										showWait();											
										new GetBusinessThread(ResidentialFragment.this,-1,MyService.getLocation(),null, 1).start();
									}
									else{
										ShowSimpleDialog(null, "Unable to find your location. Please make sure your GPS is ON");
									}										
								}
							});										
						}
					};
					t.start();
				}
			}
		});
		
		setupBottomContainer(view);
		
		return view;
	}

    /**
     * An empty keyword only shows a prompt. Otherwise it sends an analytics event, stores the
     * keyword as a suggestion when suggestions are enabled, enters search mode, shows the wait
     * indicator and starts the residential query.
     */
    private void doSearch(String keyword) {
        if(keyword.length()>0){
	        // Analytics failures are caught and printed so that the search itself still runs.
	        try{
	            Tracker mTracker = MyApplication.tracker;
	            mTracker.send(new HitBuilders.EventBuilder()
	                    .setCategory("Search")
	                    .setAction("Residential")
	                    .setLabel(keyword)
	                    .build());
	        }
	        catch(Exception ex){
	            ex.printStackTrace();
	        }
            // The keyword goes into the local suggestion store only while the suggestions
            // preference is on.
            if(mMySharedPref.isSearchSuggestions())
                mDatabase.insertNewSuggestion(keyword);
            mSearchMode=true;
            showWait();
            new GetResidentialThread(ResidentialFragment.this,MyService.getLocation(),keyword, 1).start();
        }
        else
            ShowSimpleDialog(null, "Please input the keyword");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(TAG,"!!!!onAttach!!!!");
        
    }
	
    /**
     * Left empty; this page adds no behaviour when it becomes the active page.
     */
    @Override
    public void setCurrentActivePage(boolean isActivePage) {
        
    }
	
    @Override
    public void onOptionsItemSelected(MenuItem item, int id) {
        
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    /**
     * Opens the business result screen on success; a null result means the request failed and
     * shows the connection error instead.
     */
    @Override
    public void onGetBusinessThreadReturned(final ArrayList<BusinessData> result, final String rawData) {
        // Thread callbacks arrive off the UI thread, so view and activity work is posted to it,
        // and is dropped when the activity has gone meanwhile.
        mHandler.post(new Runnable() {
            public void run() {
                if(getActivity()==null)
                    return;
                if (result != null) {
                    Intent intent = new Intent(getActivity(),BusinessMainActivity.class);
                    // The raw response text rides in the intent's action string; the parsed list
                    // itself is not passed on.
                    intent.setAction(rawData);
                    intent.putExtra("title", "Nearby Business");
                    // NEW_TASK lets the result screen be started from this callback like a fresh
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    hideWait();
                } else {
                    hideWait();
                    showErrorConnection();
                }
            }
        });
    }

    @Override
    public void doRefresh() {
        
    }

    /**
     * etSearch stays null until onCreateView has run, so calls before then do nothing.
     */
    public void clearSearch() {
        if(etSearch!=null)
            etSearch.setText("");
    }

    /**
     * Opens the people result screen when the list is non-empty, shows "No result found" when it
     * is empty, and shows a connection error when it is null.
     */
    @Override
    public void onGetResidentialThreadReturned(final ArrayList<ResidentialData> result, final String rawData) {
        mHandler.post(new Runnable() {
            public void run() {
                // The wait indicator is hidden before the activity check, so it is dismissed even
                // when the results are dropped.
                hideWait();
                if(getActivity()==null)
                    return;
                if (result != null) {
                    if(result.size()>0){
	                    Intent intent = new Intent(getActivity(),NearbyPeopleActivity.class);
	                    intent.setAction(rawData);
	                    // Keyword searches get a count title: 1 match gives "Found 1 result", 3
	                    // give "Found 3 results". Nearby lookups get no title.
	                    if(mSearchMode){
	                        if(result.size()>0){
	                            String title="Found 1 result";
	                            if(result.size()>1)
	                                title="Found "+result.size()+" results";
	                            intent.putExtra("title", title);
	                        }
	                        else{
	                            ShowSimpleDialog(null,"No result found");
	                            return;
	                        }
	                    }
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    startActivity(intent);
                    }
                    else{
                        ShowSimpleDialog(null,"No result found");
                        // Returning here keeps the typed text so the user can edit it after seeing
                        // no matches.
                        return;
                    }
                } else {
                    showErrorConnection();
                }
                // Reached after a screen was launched or a connection error was shown; the box is
                // emptied in both cases.
                if(etSearch!=null)
                    etSearch.setText("");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
            case RESULT_SPEECH: {
                // A cancelled recognizer or one that returns no data leaves the box unchanged.
                if (resultCode == Activity.RESULT_OK && null != data) {

                    // Only the first, highest-ranked phrase is used; setting it goes through the
                    // watcher, so a long enough phrase can start suggestions.
                    ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first, highest-ranked recognizer match is used; setting the text
                    // goes through the watcher, so a long enough phrase can trigger suggestions.
                    // It is posted so that it lands after onResume, which empties the box on the
                    // way back from the recognizer.
                    if(text.size()>0)
                        mHandler.post(new Runnable() {
                            public void run() {
                                etSearch.setText(text.get(0));
                            }
                        });
                }
                break;
            }
        }
    }

    @Override
    public void onGetBusinessAutoCompleteThreadReturned(final Spannable[] result) {
        mHandler.post(new Runnable() {
            public void run() {
                if(getActivity()==null)
                    return;
                if (result != null) {
                    Log.e(TAG,"onGetBusinessAutoCompleteThreadReturned size="+result.length);
                    ArrayAdapter<Spannable> adapter = 
                            new ArrayAdapter<Spannable>(getActivity(),R.layout.searchsuggestion_listadapter,R.id.txtTitle,result);

                    etSearch.setAdapter(adapter);
                    etSearch.invalidate();
                    // Opens the list right away instead of waiting for the view's own filtering to
                    // show it.
                    etSearch.showDropDown();
                }
            }
        });
    }
    
    
    /**
     * Runs one second after the last keystroke. It first detaches any earlier request so its reply
     * cannot overwrite newer suggestions.
     */
    private Runnable mAutoCompleteRunnable = new Runnable() {
        public void run() {
            Log.e(TAG,"mAutoCompleteRunnable triggered");
            if(mGetBusinessAutoCompleteThread!=null)
                mGetBusinessAutoCompleteThread.removeInterface();

            // Checked again because the text may have dropped below three characters during the
            // delay; the watcher does not cancel this runnable in that case.
            if(etSearch.getText().toString().length()>=3){
                mGetBusinessAutoCompleteThread = new GetBusinessAutoCompleteThread(getActivity(), ResidentialFragment.this,etSearch.getText().toString(),1);
                mGetBusinessAutoCompleteThread.start();
            }
        }
    };

    @Override
    public void onError(final String error) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if(getActivity()!=null){
                    hideWait();
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
