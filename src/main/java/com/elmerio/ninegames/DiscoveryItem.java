/*
 * Wraps the AdSdk singleton behind static methods that all use one stored Activity. The
 * constructor stores the activity and posts SDK setup to the UI thread: get the instance, set a
 * publisher string, start it, and set location quantity 4. Each static method first checks that an
 * activity was stored, logging and returning if not. It then posts its SDK call to the UI thread.
 * The exit popup creates an interstitial whose close or load failure finishes the activity and
 * ends the process.
 */
package com.elmerio.ninegames;

import android.app.Activity;
import android.util.Log;

import com.iinmobi.adsdk.AdListener;
import com.iinmobi.adsdk.AdSdk;

public class DiscoveryItem {
	/**
	 * Set only by the constructor, so a DiscoveryItem must be built before any static method does
	 * anything; each new instance replaces the activity used by all of them.
	 */
	static Activity mActivity = null;
	
	private static final String TAG = "9GamesDiscoveryItem";
	/**
	 * Assigned only inside the posted setup Runnable, so it stays null until that Runnable has run
	 * on the UI thread.
	 */
	static AdSdk m9GamesOb = null;
	
	/**
	 * 
	 * @param activity : main Activity
	 */
	public DiscoveryItem(Activity activity) {
		mActivity = activity;
		// Setup is queued rather than run directly, so the constructor returns before the SDK is
		// started.
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	// A setup failure is only printed; if getInstance itself throws, m9GamesOb remains
            	// null.
            	try { 
            		m9GamesOb = AdSdk.getInstance();
            		m9GamesOb.setAppPub("demo@Pub");
            		m9GamesOb.start(mActivity);
            		m9GamesOb.setLocationQuantity(4);
            	}
            	catch (Exception e) {
            		e.printStackTrace();
            	}
            }
		});
	}
	
	/**
	 * show Discovery Icon
	 */
	public static void startDiscoveryItem() {
		if ( mActivity == null ) {
			Log.d(TAG, "9Games-DiscoveryItem not initialized.. have you initialized it in your mainActivity ??");
			return;
		}
		Log.d(TAG, "show Discover Item");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
            	try { 
            		// Skips showing while setup has not yet run or getInstance failed.
            		if(m9GamesOb != null) {
	            		// The activity is handed to the SDK before the entry point is shown.
	            		m9GamesOb.activityStart(mActivity);  
            			m9GamesOb.showEntryPoint();
            		}
            	} catch (IllegalStateException e) {
            	} catch (Exception e) {
               }
            }
		});
	}
	
	public static void show9GameAdPopup() {
		if ( mActivity == null ) {
			Log.d(TAG, "9Games-DiscoveryItem not initialized.. have you initialized it in your mainActivity ??");
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
            		// Only registers the interstitial id with the SDK; no listener is attached on
            		// this path.
            		m9GamesOb.setInterstitialAd("ssr@SDKinterstitialdemo");
            }
		});		
	}
	
	public static void show9GameAdPopupForExit() {
		if ( mActivity == null ) {
			Log.d(TAG, "9Games-DiscoveryItem not initialized.. have you initialized it in your mainActivity ??");
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
            		
            		// Create an interstitial ad; the app exits once it is closed or fails to load.
				m9GamesOb.createInterstitialAd("ssr@SDKinterstitialdemo", new AdListener() {  
				    @Override  
				    public void onAdClosed() {  
				        System.out.println("-- DiscoveryItem::onAdClosed --");  
				         mActivity.finish();
						 // System.exit(0) ends the whole process right after finishing the
						 // activity.
						 System.exit(0); 
				    }  
				    @Override  
				    public void onAdFailedToLoad(int errorCode) {  
				        // The error code is printed to standard output, then the same
				        // finish-and-exit path as onAdClosed runs.
				        System.out.println("-- DiscoveryItem::onAdFailedToLoad(" + (errorCode) +") --");
				        mActivity.finish();
				        System.exit(0); 
				    }  
				}); 
            }
		});		
	}
	
	/**
	 * stop Discovery Icon
	 */
	public static void stopDiscoveryItem() {
		if ( mActivity == null ) {
			Log.d(TAG, "9Games-DiscoveryItem not initialized.. have you initialized it in your mainActivity ??");
			return;
		}
		mActivity.runOnUiThread(new Runnable() {
            public void run() {
            	try { 
            		// Undoes startDiscoveryItem in reverse order: hide the entry point first, then
            		// activityStop.
            		m9GamesOb.hideEntryPoint();
	        		m9GamesOb.activityStop(mActivity);  
	        		
                } catch (IllegalStateException e) {
            	} catch (Exception e) {
               }
            }
		});
	}
	
	/**
	 * set Discovery Icon position
	 */
	public static void setDiscoveryItemPos() {
		if ( mActivity == null ) {
			Log.d(TAG, "9Games-DiscoveryItem not initialized.. have you initialized it in your mainActivity ??");
			return;
		}
		Log.d(TAG, "set Discover Item position");
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
            	try { 
            		// Takes no position argument and reapplies the same quantity 4 that the
            		// constructor sets.
            		m9GamesOb.setLocationQuantity(4);
            	} catch (IllegalStateException e) {
            	} catch (Exception e) {
               }
            }
		});
	}
}
