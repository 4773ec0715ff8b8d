/*
 * Sets up process-wide services and holds static state that the whole app shares. At startup it
 * opens a log file on external storage. addLog appends timestamped lines to that file and echoes
 * them to logcat, and sendEmailLog attaches the file to an email chooser. onCreate also configures
 * the analytics tracker and Crashlytics, and onTrimMemory records when the UI goes to the
 * background. The static lookups scan msCategoryList, where parent_id links a category to its
 * parent and 0 marks a top-level category.
 */
package directory.jewish.jewishdirectory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import directory.jewish.jewishdirectory.data.CategoryData;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("NewApi") 
public class MyApplication extends Application implements ComponentCallbacks2{

	private static final String TAG = "MyApplication";
	
	/**
	 * Nothing in this class fills the list; each lookup below scans it in order and returns the
	 * first match.
	 */
	public static ArrayList<CategoryData> msCategoryList = new ArrayList<>();
 
    public static GoogleAnalytics analytics;
    public static Tracker tracker; 


	
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			
			msFile = new File(Environment.getExternalStorageDirectory()+"/log.txt");
			// FileOutputStream truncates an existing file, so each process start begins an empty
			// log. If opening fails the stream stays null, addLog still writes to logcat, and the
			// exception from its file write is caught.
			msFileOutputStream = new FileOutputStream(msFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		addLog(TAG, "onCreate");
              
              
        analytics = GoogleAnalytics.getInstance(this);
		// Queued hits are dispatched every 1800 seconds, i.e. every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		
		tracker = analytics.newTracker("UA-XXXXXXXX-X"); // Send hits to tracker id UA-XXXX-Y 
		tracker.enableExceptionReporting(true); 
		tracker.enableAdvertisingIdCollection(true); 
		tracker.enableAutoActivityTracking(true); 
		Fabric.with(this, new Crashlytics());

	}

	
	private static File msFile; 
	private static FileOutputStream msFileOutputStream;
	public static void addLog(String tag, String mes){
		Log.e(tag, mes);
		try {
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
			// Each line has the form "dd/MM/yy HH:mm:ss : tag >>>> message" and ends in CRLF; a
			// failed write is printed and otherwise ignored.
			msFileOutputStream.write((sdf.format(new Date())+" : "+tag+" >>>> "+mes+"\r\n").getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Depends on msFile having been set in onCreate. Attaches it by file URI and stamps the
	 * subject with the current time in the same format as the log lines.
	 */
	public static void sendEmailLog(Activity ac){
		Log.e(TAG, "msFile.getAbsolutePath()="+msFile.getAbsolutePath());
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("vnd.android.cursor.dir/email");
		String to[] = {"developer@mail.example"};
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(msFile));
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "JewishDirectory log "+sdf.format(new Date()));
		ac.startActivity(Intent.createChooser(emailIntent, "Send email..."));
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	
		// TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden. The time and flag are
		// set here and never reset in this class.
		if(level == TRIM_MEMORY_UI_HIDDEN){
			msLastGoToBackground = System.currentTimeMillis();
			msFromBackground = true;
		}
		
	}
	
	/**
	 * Starts at class-load time, so it has a value before the app has ever gone to the background.
	 */
	public static long msLastGoToBackground = System.currentTimeMillis();
	public static boolean msFromBackground = false;
	
	
	public static CategoryData getCategoryForId(int id){
		for(CategoryData curr: msCategoryList){
			if(curr.id == id){
				return curr;
			}
		}
		return null;
	}
	
	/**
	 * Follows parent_id links up to a root. If 12 has parent 3 and 3 has parent 0, asking for 12
	 * returns category 3. Returns null if any id in the chain is missing.
	 */
	public static CategoryData getParentCategoryForId(int id){
		for(CategoryData curr: msCategoryList){
			if(curr.id == id){
				
				if(curr.parent_id ==0){
					return curr;
				}else{
					return getParentCategoryForId(curr.parent_id);
				}
			}
		}
		return null;
	}
	
	public static ArrayList<CategoryData> getMainCategory(){
		ArrayList<CategoryData> res = new ArrayList<CategoryData>();
		for(CategoryData curr: msCategoryList){
			if(curr.parent_id == 0){
				res.add(curr);
			}
		}
		return res;
	}
	
	public static CategoryData getCategoryFromName(String name){
		for(CategoryData curr: msCategoryList){
			// Case-insensitive, so "bakery" matches "Bakery"; the first match wins.
			if(curr.name.equalsIgnoreCase(name)){
				return curr;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns only direct children. Passing 0 returns the same categories as getMainCategory.
	 */
	public static ArrayList<CategoryData> getSubCategoryFrom(int categoryId){
		ArrayList<CategoryData> res = new ArrayList<CategoryData>();
		for(CategoryData curr: msCategoryList){
			if(curr.parent_id ==categoryId){
				res.add(curr);
			}
		}
		return res;
	}
	
	
	
}
