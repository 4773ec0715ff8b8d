/*
 * Shows business categories in a grid, narrows that grid as the user types, and starts business
 * lookups either for a tapped category or for a typed, spoken or suggested keyword. Categories
 * come from the hosting MainActivity and are copied into mCategoryList. doFilterData rebuilds
 * mFilteredList, the list handed to the grid adapter, from that copy and the search box text.
 * Lookups run on GetBusinessThread and GetBusinessAutoCompleteThread, whose callbacks arrive
 * through this class's interface methods and are posted to mHandler before they touch any view.
 * mSearchMode and mCategoryData are set when a lookup starts, and they decide what the returned
 * results carry to BusinessMainActivity.
 */
package directory.jewish.jewishdirectory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import directory.jewish.jewishdirectory.business.BusinessMainActivity;
import directory.jewish.jewishdirectory.data.BusinessData;
import directory.jewish.jewishdirectory.data.CategoryData;
import directory.jewish.jewishdirectory.listadapter.CategoriesListAdapter;
import directory.jewish.jewishdirectory.thread.GetBusinessAutoCompleteThread;
import directory.jewish.jewishdirectory.thread.GetBusinessThread;

import java.util.ArrayList;

public class BusinessFragment extends BaseFragment implements
    GetBusinessThread.GetBusinessThreadInterface,
    GetBusinessAutoCompleteThread.GetBusinessAutoCompleteThreadInterface {

  private final String TAG = "BusinessFragment";
  /**
   * Request code for the speech recogniser; onActivityResult acts only on this code.
   */
  protected static final int RESULT_SPEECH    = 1;

  AutoCompleteTextView etSearch;

  /**
   * The full category copy from the activity. The grid never shows it directly; it only feeds
   * doFilterData.
   */
  ArrayList<CategoryData> mCategoryList       = new ArrayList<CategoryData>();
  /**
   * This list is handed to the grid adapter. It is only cleared and refilled in place, each time
   * followed by notifyDataSetChanged.
   */
  ArrayList<CategoryData> mFilteredList       = new ArrayList<CategoryData>();
  /**
   * True for a keyword search and false for a grid tap. It is read when GetBusinessThread returns,
   * to choose between a result title and the category extra.
   */
  boolean                 mSearchMode         = false;

  /**
   * The category tapped last in the grid; it is sent as the "category" extra when its businesses
   * return.
   */
  CategoryData            mCategoryData;

  CategoriesListAdapter   mCategoriesListAdapter;

  /**
   * The most recent suggestion request. It is kept so that a newer request, or text shorter than
   * three characters, can detach it with removeInterface.
   */
  GetBusinessAutoCompleteThread mGetBusinessAutoCompleteThread;

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    MyApplication.addLog(TAG, "!!!!!onCreateView!!!!!");
    View v = inflater.inflate(R.layout.business_fragment, null);

    // Final so that the text watcher below can show or hide it.
    final ImageView ibClear = (ImageView)v.findViewById(R.id.ibClear);
    ibClear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        etSearch.setText("");
      }
    });

    etSearch = (AutoCompleteTextView)v.findViewById(R.id.etSearch);
    etSearch.setHint("Keyword or Business name");
    etSearch.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {}
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      // Each change refilters the grid at once. Suggestions are asked for only from the third
      // character, and only when the preference allows them.
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        doFilterData();
        if (etSearch.getText().toString().length() < 1) {
          ibClear.setVisibility(View.GONE);
        } else {
          ibClear.setVisibility(View.VISIBLE);
        }
        if (etSearch.getText().toString().length() < 3) {
          // Below 3 characters the suggestion adapter is dropped so that old suggestions stop
          // showing, and a request still on its way is detached so that it installs none.
          etSearch.setAdapter(null);
          if (mGetBusinessAutoCompleteThread != null) {
            mGetBusinessAutoCompleteThread.removeInterface();
          }
        } else {
          if (mMySharedPref.isSearchSuggestions()) {
            // Debounce suggestion requests while the user is typing
            mHandler.removeCallbacks(mAutoCompleteRunnable);
            if (etSearch.getText().toString().length() >= 3) {
              // Typing "bak" and then "e" within a second cancels the first post, so only one
              // request goes out, for "bake".
              mHandler.postDelayed(mAutoCompleteRunnable, 1000);
            }
          }
        }
      }
    });

    etSearch.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the key-up event searches, so one press of Enter starts one search and not two.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
          String keyword = etSearch.getText().toString();
          doSearch(keyword);
          ret = true;
        }
        return ret;
      }
    });

    etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Suggestion items are Spannable values from the adapter built in
        // onGetBusinessAutoCompleteThreadReturned.
        String keyword = parent.getItemAtPosition(position).toString();
        doSearch(keyword);
      }
    });

    Button btnSearch = (Button)v.findViewById(R.id.btnSearch);
    btnSearch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String keyword = etSearch.getText().toString();
        doSearch(keyword);
      }
    });
    ImageView ivMic = (ImageView)v.findViewById(R.id.ivMic);
    ivMic.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Asks for free-form English recognition. Its result comes back to onActivityResult under
        // RESULT_SPEECH.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        try {
          startActivityForResult(intent, RESULT_SPEECH);
        } catch (ActivityNotFoundException a) {
          Toast t = Toast.makeText(getActivity(),
              "Opps! Your device doesn't support Speech to Text",
              Toast.LENGTH_SHORT);
          t.show();
        }
      }
    });

    final Display display = getActivity().getWindowManager().getDefaultDisplay();
    mCategoriesListAdapter = new CategoriesListAdapter(getActivity(), mFilteredList);
    // Each grid cell gets a third of the display width, for example 360 px on a screen 1080 px
    // wide.
    mCategoriesListAdapter.setSize(display.getWidth()/3);
    GridView gvGridView = (GridView)v.findViewById(R.id.gvGridView);
    gvGridView.setAdapter(mCategoriesListAdapter);
    gvGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSearchMode = false;
        mCategoryData = mFilteredList.get(position);
        ArrayList<CategoryData> subs = MyApplication.getSubCategoryFrom(mCategoryData.id);
        // A category with no subcategories is fetched directly. Otherwise SubCategoryActivity is
        // opened with the category so that a subcategory can be chosen.
        if(subs.size() <= 0) {
          showWait();
          new GetBusinessThread(BusinessFragment.this, mCategoryData.id, MyService.getLocation(), null, 1).start();
        } else {
          Intent intent = new Intent(getActivity(), SubCategoryActivity.class);
          intent.putExtra("category", mCategoryData);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(intent);
        }
      }
    });

    LinearLayout llRootContainer =(LinearLayout)v.findViewById(R.id.llRootContainer);
    llRootContainer.setFocusable(true);
    llRootContainer.setFocusableInTouchMode(true);
    // Giving the root layout the focus keeps it off the search box when the view opens.
    llRootContainer.requestFocus();

    setupBottomContainer(v);
    MainActivity main = (MainActivity)getActivity();
    if (main != null) {
      // Takes a copy of whatever the activity has loaded so far, in place of an earlier view's
      // copy. If that was empty, onResume or onCategoryReady fill it in later.
      mCategoryList.clear();
      mCategoryList.addAll(main.mCategoryList);
      MyApplication.addLog(TAG, "!!!!!onCreateView getActivity not null. get category! size=" + mCategoryList.size());
    } else {
      MyApplication.addLog(TAG, "!!!!!onCreateView getActivity null!");
    }

    // Fills the grid from whatever mCategoryList now holds; with an empty box that is every
    // top-level category.
    doFilterData();

    return v;
  }

  @Override
  public void onResume() {
    super.onResume();
    hideWait();
    clearSearch();
    if(mCategoryList.size() <= 0) {
      MainActivity main = (MainActivity)getActivity();
      if (main != null) {
        mCategoryList.addAll(main.mCategoryList);
        doFilterData();
        MyApplication.addLog(TAG, "!!!!!onResume getActivity not null. get category! size=" + mCategoryList.size());
      } else {
        MyApplication.addLog(TAG, "!!!!!onResume getActivity null!");
      }
    }
  }

  /**
   * An empty keyword only shows a prompt. A keyword of spaces alone is not empty and is searched.
   * Otherwise the search is logged to analytics, saved as a suggestion when suggestions are on,
   * and started as a keyword lookup with -1 as the category id.
   */
  private void doSearch(String keyword) {

    if(keyword.length() > 0) {
      try {
        Tracker t = MyApplication.tracker;

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder()
            .setCategory("Search")
            .setAction("Business")
            .setLabel(keyword)
            .build());
      } catch(Exception ex) {
        // A failed analytics send is only printed, so the search still runs.
        ex.printStackTrace();
      }
      if (mMySharedPref.isSearchSuggestions()) {
        mDatabase.insertNewSuggestion(keyword);
      }
      mSearchMode = true;
      showWait();
      new GetBusinessThread(BusinessFragment.this, -1, MyService.getLocation(), keyword, 1).start();
    } else {
      ShowSimpleDialog(null, "Please input the keyword");
    }
  }

  /**
   * Replaces the local copy with the activity's freshly loaded categories and refilters against
   * the current box text.
   */
  public void onCategoryReady(ArrayList<CategoryData> data) {
    MyApplication.addLog(TAG, "onCategoryReady " + data.size());
    mCategoryList.clear();
    mCategoryList.addAll(data);
    doFilterData();
  }

  /**
   * With text in the box, the grid gets every category, subcategory and sub-subcategory whose
   * lower-cased name contains the trimmed, lower-cased text. Each level is checked on its own, so
   * a child can appear without its parent. With an empty box, only the top-level categories are
   * added.
   */
  private void doFilterData() {
    mFilteredList.clear();
    String keyword = "";
    // etSearch is still null if this runs before onCreateView, for example from onCategoryReady,
    // and then the keyword stays empty.
    if (etSearch != null) {
      keyword = etSearch.getText().toString().toLowerCase().trim();
    }
    MyApplication.addLog(TAG, "doFilterData mCategoryList size=" + mCategoryList.size() + ", keyword=" + keyword);
    if(keyword.length() > 0) {
      for (CategoryData curr : mCategoryList) {
        if (curr.name.toLowerCase().contains(keyword)) {
          mFilteredList.add(curr);
        }
        ArrayList<CategoryData> childs = MyApplication.getSubCategoryFrom(curr.id);
        for (CategoryData child : childs) {
          if (child.name.toLowerCase().contains(keyword)) {
            mFilteredList.add(child);
          }
          ArrayList<CategoryData> childsSubs = MyApplication.getSubCategoryFrom(child.id);
          for (CategoryData childSub : childsSubs) {
            if (childSub.name.toLowerCase().contains(keyword)) {
              mFilteredList.add(childSub);
            }
          }
        }
      }
      MyApplication.addLog(TAG, "doFilterData mCategoryList.size()=" + mCategoryList.size());
      // The adapter exists only after onCreateView. Before that only the lists change, and the
      // adapter made later is given the filled list.
      if (mCategoriesListAdapter != null) {
        MyApplication.addLog(TAG, "doFilterData mCategoriesListAdapter not null!");
        mCategoriesListAdapter.notifyDataSetChanged();
      } else {
        MyApplication.addLog(TAG, "doFilterData mCategoriesListAdapter null!");
      }
    } else {
      mFilteredList.addAll(mCategoryList);
      MyApplication.addLog(TAG, "doFilterData ADD ALL");
      if (mCategoriesListAdapter != null) {
        MyApplication.addLog(TAG, "doFilterData mCategoriesListAdapter not null");
        mCategoriesListAdapter.notifyDataSetChanged();
      } else {
        MyApplication.addLog(TAG, "doFilterData mCategoriesListAdapter null");
      }
    }
  }

  @Override
  public int getMenuId() { return 0; }
  @Override
  public void setCurrentActivePage(boolean isActive) {}
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Log.e(TAG, "!!!!onAttach!!!!");
  }

  @Override
  public void doRefresh() {
  }
  @Override
  public void onOptionsItemSelected(MenuItem item, int id) {
  }

  @Override
  public void onGetBusinessThreadReturned(final ArrayList<BusinessData> result, final String rawData) {
    // Posted through this fragment's handler: the activity may be gone by the time the result
    // comes, and then there is nothing to show it on.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (getActivity() == null) {
          return;
        }

        Intent intent = new Intent(getActivity(), BusinessMainActivity.class);
        // The raw response travels in the intent's action string, not in an extra.
        intent.setAction(rawData);
        // In search mode, an empty result ends with a dialog. Otherwise the title counts the
        // results, for example 5 gives "Found 5 results". In category mode the tapped category is
        // passed instead.
        if(mSearchMode) {
          if(result.size() <= 0) {
            hideWait();
            ShowSimpleDialog(null, "No result found");
            return;
          }
          String title = "Found 1 result";
          if(result.size()>1) {
            title = "Found " + result.size() + " results";
          } else if (result.size() == 1) {
            title = "Found 1 result";
          }
          intent.putExtra("title", title);
          intent.putExtra("isSearchMode", true);
        } else {
          intent.putExtra("category", mCategoryData);
        }
        // The wait indicator stays open here; onResume hides it when the user comes back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
      }
    });
  }

  public void clearSearch() {
    if(etSearch != null) {
      etSearch.setText("");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case RESULT_SPEECH: {
        // A cancelled recognition or missing data leaves the box unchanged.
        if (resultCode == Activity.RESULT_OK && null != data) {
          ArrayList<String> text = data
              .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
          // Only the top recognition hypothesis is used. Setting the text then triggers filtering
          // and suggestions. It is posted so that it lands after onResume, which empties the box
          // on the way back from the recogniser.
          if (text.size() > 0)
            mHandler.post(new Runnable() {
              @Override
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
      @Override
      public void run() {
        if (getActivity() == null) {
          return;
        }
        if (result != null) {
          Log.e(TAG, "onGetBusinessAutoCompleteThreadReturned size=" + result.length);
          // Each Spannable is shown in txtTitle of the suggestion row layout. Tapping one runs
          // doSearch through the item click listener.
          ArrayAdapter<Spannable> adapter = new ArrayAdapter<Spannable>(getActivity(), R.layout.searchsuggestion_listadapter, R.id.txtTitle, result);
          etSearch.setAdapter(adapter);
          etSearch.invalidate();
          // Opens the list at once, without waiting for the next keystroke.
          etSearch.showDropDown();
        }
      }
    });
  }

  @Override
  public void onError(final String error) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        if (getActivity() != null) {
          hideWait();
          Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }
      }
    });
  }

  /**
   * Created along with the fragment, so runnables posted to it run on the thread that created the
   * fragment.
   */
  Handler mHandler = new Handler();
  /**
   * Runs after the one-second pause. It detaches any earlier request, then starts a new suggestion
   * lookup for the current text.
   */
  private Runnable mAutoCompleteRunnable = new Runnable() {
    @Override
    public void run() {
      if (mGetBusinessAutoCompleteThread != null) {
        mGetBusinessAutoCompleteThread.removeInterface();
      }
      // Needed because dropping below three characters detaches the running request but does not
      // cancel this pending post.
      if (etSearch.getText().toString().length() >= 3) {
        mGetBusinessAutoCompleteThread = new GetBusinessAutoCompleteThread(getActivity(), BusinessFragment.this, etSearch.getText().toString(), 0);
        mGetBusinessAutoCompleteThread.start();
      }
    }
  };
}
