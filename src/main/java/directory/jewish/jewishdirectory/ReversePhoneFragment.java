/*
 * Looks up a phone number in a remote directory. The number can be typed, spoken, picked from
 * suggestions, or tapped in a list of call-log numbers that have no cached contact name. Typing
 * three or more characters schedules an autocomplete request on mHandler, and its result becomes
 * the dropdown adapter. Submitting goes through doSearch, which shows a wait indicator and starts
 * SearchPhoneThread. The thread's callback is posted back through mHandler and opens
 * NearbyPeopleActivity or shows a dialog. The same handler also orders posted work, such as
 * placing the speech result after onResume has cleared the box.
 */
package directory.jewish.jewishdirectory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import directory.jewish.jewishdirectory.data.CallLogData;
import directory.jewish.jewishdirectory.data.ResidentialData;
import directory.jewish.jewishdirectory.listadapter.PhoneListAdapter;
import directory.jewish.jewishdirectory.people.NearbyPeopleActivity;
import directory.jewish.jewishdirectory.thread.GetBusinessAutoCompleteThread;
import directory.jewish.jewishdirectory.thread.SearchPhoneThread;

import java.util.ArrayList;

public class ReversePhoneFragment extends BaseFragment implements SearchPhoneThread.SearchPhoneThreadInterface, GetBusinessAutoCompleteThread.GetBusinessAutoCompleteThreadInterface
{
	public final String TAG = "ReversePhoneFragment";
	private PhoneListAdapter mPhoneListAdapter;
	/**
	 * Passed to PhoneListAdapter at view creation and filled by populateCallLogs. Call-log taps
	 * read it by row position, so its order must match what the list shows.
	 */
	private ArrayList<CallLogData> mCallList = new ArrayList<CallLogData>();
	AutoCompleteTextView etSearch;
	/**
	 * Request code for the speech recogniser, matched again in onActivityResult.
	 */
	protected static final int RESULT_SPEECH = 1;
	/**
	 * Bound to the looper of the thread that constructs the fragment. It debounces autocomplete
	 * and carries worker callbacks onto the UI.
	 */
	Handler mHandler = new Handler();
	/**
	 * Only the most recent request is held, so only that one can be detached when a newer one
	 * starts or the text gets shorter.
	 */
	GetBusinessAutoCompleteThread mGetBusinessAutoCompleteThread;
	/**
	 * Runs once typing has paused. It first detaches the previous request so its late result
	 * cannot replace the newer dropdown.
	 */
	private Runnable mAutoCompleteRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (mGetBusinessAutoCompleteThread != null)
			{
				mGetBusinessAutoCompleteThread.removeInterface();
			}
			// Checked again because the text may have shrunk during the delay.
			if (etSearch.getText().toString().length() >= 3)
			{
				mGetBusinessAutoCompleteThread = new GetBusinessAutoCompleteThread(getActivity(), ReversePhoneFragment.this, etSearch.getText().toString(), 2);
				mGetBusinessAutoCompleteThread.start();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.reverse_phone_fragment, null);

		final ImageView ibClear = (ImageView) view.findViewById(R.id.ibClear);
		ibClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Setting empty text fires onTextChanged, which hides this button and drops the
				// suggestion adapter.
				etSearch.setText("");
			}
		});
		etSearch = (AutoCompleteTextView) view.findViewById(R.id.etSearch);
		etSearch.setHint("Enter a number");
		// Brings up the phone keypad rather than the full keyboard.
		etSearch.setInputType(InputType.TYPE_CLASS_PHONE);
		etSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// show/hide the indicator so the user knows they can
				// clear the text when he has input text
				if (etSearch.getText().toString().length() < 1)
				{
					ibClear.setVisibility(View.GONE);
				}
				else
				{
					ibClear.setVisibility(View.VISIBLE);
				}
				// Below three characters the dropdown adapter is removed, so old suggestions are
				// not shown for a shorter prefix.
				// A request still on its way is detached too, so that it installs none.
				if (etSearch.getText().toString().length() < 3)
				{
					etSearch.setAdapter(null);
					if (mGetBusinessAutoCompleteThread != null)
					{
						mGetBusinessAutoCompleteThread.removeInterface();
					}
				}
				else if (mMySharedPref.isSearchSuggestions())
				{
					// Cancelling the pending run before posting restarts the one-second wait on
					// every keystroke. For example, five digits typed quickly send a single
					// request, 1000 ms after the last one. When suggestions are turned off,
					// nothing is scheduled.
					mHandler.removeCallbacks(mAutoCompleteRunnable);
					if (etSearch.getText().toString().length() >= 3)
					{
						mHandler.postDelayed(mAutoCompleteRunnable, 1000);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener()
		{
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Only ACTION_UP is acted on, so one Enter press searches once instead of on both
				// down and up. Returning true consumes the key.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
				{
					String phone = etSearch.getText().toString();
					doSearch(phone);
					return true;
				}
				return false;
			}
		});
		etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Suggestion items are Spannable, so toString keeps the text and drops any
				// styling.
				String item = parent.getItemAtPosition(position).toString();
				doSearch(item);
			}
		});

		Button btnSearch = (Button) view.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				String phone = etSearch.getText().toString();
				doSearch(phone);
			}
		});
		ImageView ivMic = (ImageView) view.findViewById(R.id.ivMic);
		ivMic.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
				try
				{
					// The recognised text comes back through onActivityResult under RESULT_SPEECH.
					startActivityForResult(intent, RESULT_SPEECH);
				}
				catch (ActivityNotFoundException a)
				{
					Toast t = Toast.makeText(getActivity(), "Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT);
					t.show();
				}
			}
		});

		mPhoneListAdapter = new PhoneListAdapter(getActivity(), mCallList);
		ListView lvListView = (ListView) view.findViewById(R.id.lvListView);
		lvListView.setAdapter(mPhoneListAdapter);
		lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A call-log tap starts the search directly rather than through doSearch, so no
				// analytics event is sent and no suggestion is stored.
				showWait();
				new SearchPhoneThread(getActivity(), ReversePhoneFragment.this, mCallList.get(position).mPhoneNumber).start();
			}
		});

		setupBottomContainer(view);
		// The call log is read once for each view creation, not on resume.
		populateCallLogs();

		return view;
	}

	/**
	 * An empty string shows a prompt instead of searching. Otherwise the query is logged, stored
	 * as a suggestion when that preference is on, and sent to SearchPhoneThread.
	 */
	private void doSearch(String phone)
	{
		if (phone.length() > 0)
		{
			try
			{
				// Any exception from analytics, including a tracker field that is still null, is
				// caught and printed so the search itself still runs.
				Tracker tracker = MyApplication.tracker;
				tracker.send(new HitBuilders.EventBuilder().setCategory("Search").setAction("Business").setLabel(phone).build());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if (mMySharedPref.isSearchSuggestions())
			{
				mDatabase.insertNewSuggestion(phone);
			}
			showWait();
			new SearchPhoneThread(getActivity(), ReversePhoneFragment.this, phone).start();
		}
		else
		{
			ShowSimpleDialog(null, "Please input the phone number");
		}
	}

	private void populateCallLogs()
	{
		mCallList.clear();
		Uri allCalls = Uri.parse("content://call_log/calls");
		@SuppressWarnings("deprecation")
		Cursor c = getActivity().managedQuery(allCalls, null, null, null, null);

		// An empty log makes moveToFirst false; the list stays empty but the adapter is still
		// notified.
		if (c.moveToFirst())
		{
			do
			{
				String num = c.getString(c.getColumnIndex(CallLog.Calls.NUMBER));
				String name = c.getString(c.getColumnIndex(CallLog.Calls.CACHED_NAME));
				c.getString(c.getColumnIndex(CallLog.Calls.DURATION));
				Integer.parseInt(c.getString(c.getColumnIndex(CallLog.Calls.TYPE)));
				// only numbers without a cached contact name, once each
				if (name == null)
				{
					// The linear check keeps the first occurrence in cursor order. For example, a
					// number that appears three times is listed once, where it first appeared.
					if (!isAlreadyExisted(num))
					{
						mCallList.add(new CallLogData(num));
					}
				}
			}
			while (c.moveToNext());
		}
		mPhoneListAdapter.notifyDataSetChanged();
	}

	/**
	 * Uses exact string equality, so differently formatted forms of the same number count as
	 * distinct entries.
	 */
	private boolean isAlreadyExisted(String num)
	{
		for (CallLogData curr : mCallList)
		{
			if (curr.mPhoneNumber.equals(num))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.e(TAG, "!!!!onAttach!!!!");
	}

	@Override
	public int getMenuId()
	{
		return 0;
	}

	@Override
	public void onOptionsItemSelected(MenuItem item, int id)
	{
	}

	@Override
	public void setCurrentActivePage(boolean isActive)
	{
	}

	@Override
	public void doRefresh()
	{
	}

	@Override
	public void onSearchPhoneThreadReturned(final ArrayList<ResidentialData> result, final String rawData)
	{
		// The thread calls back off the UI thread. A null result means a connection failure, while
		// an empty list means no match. Nothing is shown once the activity has gone.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				hideWait();
				if (getActivity() == null)
				{
					return;
				}
				// A result of size 3 gives the title "3 results found", and size 1 gives "1 result
				// found". The raw response travels as the intent action string.
				if (result != null)
				{
					if (result.size() > 0)
					{
						Intent intent = new Intent(getActivity(), NearbyPeopleActivity.class);
						intent.setAction(rawData);
						if (result.size() > 1)
						{
							intent.putExtra("title", result.size() + " results found");
						}
						else
						{
							intent.putExtra("title", "1 result found");
						}
						// NEW_TASK is set on the intent even though it is started from a fragment.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					else
					{
						ShowSimpleDialog(null, "No result found");
					}
				}
				else
				{
					showErrorConnection();
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume empties the box. Through the text watcher, that also hides the clear button
		// and removes any suggestion adapter.
		clearSearch();
	}

	public void clearSearch()
	{
		// etSearch is null until onCreateView has run.
		if (etSearch != null)
		{
			etSearch.setText("");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case RESULT_SPEECH:
				if (resultCode == Activity.RESULT_OK && null != data)
				{
					ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					// The first recognition result is taken as the best match and simply placed in
					// the box; no search starts until the user submits. It is posted so that it
					// lands after onResume, which empties the box on the way back from the
					// recogniser.
					if (text.size() > 0)
					{
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								etSearch.setText(text.get(0));
							}
						});
					}
				}
				break;
		}
	}

	@Override
	public void onGetBusinessAutoCompleteThreadReturned(final Spannable[] result)
	{
		// Posted to the UI thread. A null result installs nothing, so the previous adapter state
		// stays as it is.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (getActivity() == null)
				{
					return;
				}
				if (result != null)
				{
					Log.e(TAG, "onGetBusinessAutoCompleteThreadReturned size=" + result.length);
					// Each suggestion is rendered into txtTitle of the
					// searchsuggestion_listadapter row layout.
					ArrayAdapter<Spannable> adapter = new ArrayAdapter<Spannable>(getActivity(), R.layout.searchsuggestion_listadapter, R.id.txtTitle, result);
					etSearch.setAdapter(adapter);
					etSearch.invalidate();
					// Forces the dropdown open at once instead of waiting for the next keystroke.
					etSearch.showDropDown();
				}
			}
		});
	}
}
