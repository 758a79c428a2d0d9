/*
 * Wraps the "user_info" SharedPreferences file to store the logged-in user's profile, arbitrary
 * string and boolean settings, walkthrough, review and feedback flags, and a 20-character filter
 * string. Each setter writes through the one shared editor and commits synchronously, so values
 * are saved before the call returns. Logging out wipes everything except the two walkthrough
 * flags.
 */
package com.lanrolin;

import android.content.Context;
import android.content.SharedPreferences;

public class preferenceManager {

	// Shared preferences file name
	private static final String PREF_NAME = "user_info";


	private static final String ID = "id";
	private static final String FIRST_NAME = "first_name";
	private static final String LAST_NAME = "last_name";
	private static final String EMAIL = "email";
	private static final String IS_LOGGED_IN = "is_logged_in";
	private static final String BIRTHDAY = "birthday";
	private static final String GENDER = "gender";
	private static final String LOCATION = "location";
	private static final String PROFILE_PIC = "profile_pic";

	private static final String FILTERS = "filters";
	private static final String FILTER_CATEGORY = "category";
	private static final String FILTER_SUBCATEGORY = "subcategory";
	private static final String FILTER_SUBSUBCATEGORY = "subsubcategory";
	private static final String FILTER_BRAND = "brand";

	private static final String WALKTHROUGH_START = "walkthroughstarted";
	private static final Boolean WALKTHROUGH_ = false;
	private static final String WALKTHROUGH_WISHLIST = "walkthroughwishlist";
	private static final String REVIEWED = "hasReviewed";
	private static final String FEEDBACK = "hasGivenFeeback";


	SharedPreferences pref;

	SharedPreferences.Editor editor;
	Context _context;


	// shared pref mode
	int PRIVATE_MODE = 0;

	// Constructor
	public preferenceManager(Context context) {
		this._context = context;
		// Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		editor = pref.edit();
	}
	/**
	 * Keys are caller-chosen and can overwrite the fixed keys above, e.g. passing "gender"
	 * replaces the value stored by Login.
	 */
	public void setPreference(String KEY,String PREFERENCE ) {
		editor.putString(KEY, PREFERENCE);
		editor.commit();
	}
	public void setPreference(String KEY,boolean PREFERENCE ) {
		editor.putBoolean(KEY, PREFERENCE);
		editor.commit();
	}
	/**
	 * Returns null for a missing key, whereas getBooleanPreference returns false.
	 */
	public String getStringPreference(String KEY) {
		return pref.getString(KEY, null);
	}

	public boolean getBooleanPreference(String KEY) {
		return pref.getBoolean(KEY, false);
	}

	/**
	 * Writes all profile fields and the logged-in flag in a single commit.
	 */
	public void Login(String id, String first_name, String last_name,
			String email,String birthday,String gender, String profile_pic) {

		editor.putString(ID, id);
		editor.putString(FIRST_NAME, first_name);
		editor.putString(LAST_NAME, last_name);
		editor.putString(EMAIL, email);
		editor.putString(BIRTHDAY, birthday);
		editor.putString(PROFILE_PIC, profile_pic);
		editor.putBoolean(IS_LOGGED_IN, true);
		editor.putString(GENDER, gender);

		editor.commit();
	}

	public boolean isLoggedIn() {
		return pref.getBoolean(IS_LOGGED_IN, false);
	}
	/**
	 * The two walkthrough flags are read before clear() because clear wipes them. The first commit
	 * applies the clear, then the flags are restored and IS_LOGGED_IN is written explicitly as
	 * false. Profile data, review and feedback flags, and filters are lost.
	 */
	public void clearSession() {
		Boolean walkthroughStarted=pref.getBoolean(WALKTHROUGH_START,false);
		Boolean walkthroughWishlistShown=pref.getBoolean(WALKTHROUGH_WISHLIST,false);
		editor.clear();
		editor.commit();
		editor.putBoolean(WALKTHROUGH_START,walkthroughStarted);
		editor.putBoolean(WALKTHROUGH_WISHLIST,walkthroughWishlistShown);
		editor.putBoolean(IS_LOGGED_IN, false);
		editor.commit();
	}
	public void removePref(String key) {

		editor.remove(key);
		editor.commit();

	}
	public void setWalkthroughStarted() {
		editor.putBoolean(WALKTHROUGH_START, true);
		editor.commit();
	}
	public void setWishlistWalkthroughShown() {
		editor.putBoolean(WALKTHROUGH_WISHLIST, true);
		editor.commit();
	}

	public boolean isWalkthroughStarted() {
		return pref.getBoolean(WALKTHROUGH_START, false);		
	}
	public boolean isWalkthroughWishlistShown() {
		return pref.getBoolean(WALKTHROUGH_WISHLIST, false);
	}

	public void logout() {
		clearSession();
	}
	public boolean hasReviewed() {
		return pref.getBoolean(REVIEWED, false);
	}
	public boolean hasGivenFeedback() {
		return pref.getBoolean(FEEDBACK, false);
	}
	public void setFeedbackGiven() {
		editor.putBoolean(FEEDBACK, true);
		editor.commit();
	}
	public void setReviewed() {
		editor.putBoolean(REVIEWED, true);
		editor.commit();
	}

	/**
	 * Defaults to "female" when no gender is stored, e.g. after logout.
	 */
	public String getGender() {
		return pref.getString(GENDER, "female");
	}
	public void setFilters(String val) {
		editor.putString(FILTERS, val);
		editor.commit();
	}
	/**
	 * With nothing stored the result is twenty '0' characters. A shorter stored string is
	 * right-padded with '0' up to length 20, e.g. "101" gains seventeen zeros. Longer strings come
	 * back unchanged.
	 */
	public String getFilters() {
		String f=pref.getString(FILTERS, "00000000000000000000");
		while (f.length()<20) {
			f=f+"0";
		}
		return f;
	}
}
