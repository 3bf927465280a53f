/*
 * Reads and writes the app's values in the default SharedPreferences: the device UDID, the push
 * token and whether it reached the server, two call counters that decide when a reminder is due,
 * and a per-place favorite flag with a running favorite count. Each method opens the preferences
 * from the given Context and commits at once. C2DMReceiver stores the token here, reads it back
 * with the UDID when informing the server, and marks it sent only after a successful reply.
 */
package nl.zendavia.bizztravel.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.Set;

public class Preferences {
	//
	// Use this class for all preference related functions
	//
	
	// Keys for different preferences
	static String[] keys = {"udid", "token", "token_sent", "favo_cnt", "review_cnt", "snowciety_cnt"};
	
	// some constants
	static int remindInterval = 3;
	
	// Snow ciety implementation
	static int snowCietyTipCount = 10;
	
	// favorites
	static String fav = "fav";
	
	public static void setUDID(Context context, String udid) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(keys[0], udid);
		edit.commit();
	}
	
	public static String getUDID(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		return prefs.getString(keys[0], null);
	}
	
	public static void setToken(Context context, String token) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(keys[1], token);
		edit.commit();
	}
	
	public static String getToken(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Defaults to an empty string rather than null when no token is stored.
		return prefs.getString(keys[1], "");
	}
	
	public static void setTokenSent(Context context, boolean tokenSent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(keys[2], tokenSent);
		edit.commit();
	}
	
	public static Boolean getTokenSent(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		return prefs.getBoolean(keys[2], false);
	}
	
	public static void setReviewReminder(Context context, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(keys[4], value);
		edit.commit();
	}
	
	/**
	 * Keeps track of the amount of calls to this method and returns true when the specified interval has been reached.
	 */
	public static boolean getReviewReminder(Context context) {
		// From a fresh start the calls store 1, 2, 3 and return true from the third on, until
		// setReviewReminder resets the counter. A negative stored value is never incremented, so
		// currentValue+1 stays at or below 0 and true is never returned.
		boolean showDialog = false;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		int currentValue = prefs.getInt(keys[4], 0);
		
		SharedPreferences.Editor edit = prefs.edit();
		if (currentValue >= 0) {
			edit.putInt(keys[4], currentValue + 1);
		}
		edit.commit();
		
		if (currentValue+1 >= remindInterval) showDialog = true;
		
		return showDialog;
	}
	
	public static void setSnowCietyReminder(Context context, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(keys[5], value);
		edit.commit();
	}
	
	/**
	 * Keeps track of the amount of calls to this method and returns true when the specified interval has been reached.
	 */
	public static boolean getSnowCietyReminder(Context context) {
		// Same scheme as getReviewReminder with a threshold of 10, so the tenth call from zero is
		// the first to return true.
		boolean showDialog = false;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		int currentValue = prefs.getInt(keys[5], 0);
		
		SharedPreferences.Editor edit = prefs.edit();
		if (currentValue >= 0) {
			edit.putInt(keys[5], currentValue + 1);
		}
		edit.commit();
		
		if (currentValue+1 >= snowCietyTipCount) showDialog = true;
		
		return showDialog;
	}
	
	public static void addFavorite(Context context, int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		int favCount = prefs.getInt(keys[3], 0);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(fav+Integer.toString(id), 1);
		// The count rises even if the id is already flagged, so adding one id twice leaves one key
		// but a count of 2.
		edit.putInt(keys[3], favCount+1);
		edit.commit();
	}
	
	public static void removeFavorite(Context context, int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		int favCount = prefs.getInt(keys[3], 0);
		
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(fav+Integer.toString(id));
		// The count drops whether or not the key existed.
		edit.putInt(keys[3], favCount-1);
		edit.commit();
	}
	
	public static boolean isFavorite(Context context, int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Any nonzero stored value counts as a favorite; a missing key reads as 0.
		if (prefs.getInt(fav+Integer.toString(id), 0) != 0) return true;
		
		return false;
	}
	
	public static int getFavoriteCount(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		return prefs.getInt(keys[3], 0);
	}
	
	public static void removeAllFavorites(Context context) {
		// CLEAR PREFERENCES
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
			// CLEAR ALL FAVORITES PREFERENCES
				Set<String> keys = prefs.getAll().keySet();
				
				// favo_cnt itself starts with the "fav" prefix, so taking the fixed keys out of
				// the set keeps the loop from deleting it; the count is set to 0 below instead.
				keys.remove(Preferences.keys[5]);
				keys.remove(Preferences.keys[4]);
				keys.remove(Preferences.keys[3]);
				keys.remove(Preferences.keys[2]);
				keys.remove(Preferences.keys[1]);
				keys.remove(Preferences.keys[0]);
				
				Iterator<String> iter = keys.iterator();
				
				SharedPreferences.Editor editor = prefs.edit();
				
				String key;
				while (iter.hasNext()) {
					key = iter.next();
					// Any other stored key beginning with "fav" is deleted, clearing all favorite
					// flags in one commit.
					if (key.startsWith(Preferences.fav)) editor.remove(key);
				}
				
				// SET NO FAVORITES
				editor.putInt(Preferences.keys[3], 0);
				
				editor.commit();
	}
}
