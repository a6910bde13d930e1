/*
 * Holds the app-wide state of a water-monitoring client as an Application singleton. onCreate
 * stores the instance, creates the Volley request queue and both back-end API objects, and other
 * classes reach this state through getInstance. Server responses come in through the verifySet
 * methods, which pass rows through JsonUtils filters with the size limits declared here and then
 * replace or merge the cached contact, unit, config, alarm, mute, sensor and goal data. The unit
 * list is the hub: user links, Trident links, mutes and alarms are attached to unit objects found
 * by unit_id, so they only reach units already loaded, and verifySetUnits gives each unit a fresh
 * users array. Analytic methods read the cached hourly, daily and monthly sensor maps to build
 * water-use and goal messages, and the clear methods drop user, sensor or config data.
 */
package com.elvitec.osiris;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elvitec.osiris.JsonUtils.FieldFilter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class App extends Application {

	/**
	 * Default Volley tag. addToRequestQueue puts it on requests that have no tag or an empty one,
	 * so cancelRequests(TAG) cancels every request queued that way in one call.
	 */
	public static final String TAG = App.class.getName();

	static boolean ENABLE_DEBUG = true;

	static final char DEGREE_SYMBOL = '\u00B0';

	static final String LAUNCH_APP_URL = "https://app-host.example/launch_app";

	// sensor data
	static final int FFT_SAMPLE_FREQ_HZ = 4000;

	// data input limits
	static final int ALARM_TYPE_SIZE = 10;

	/**
	 * ALARM_TYPE_SIZE above and the sizes below are maximum string lengths. The verifySet methods
	 * hand them to JsonUtils FieldFilter entries, and verifySetMyEmail and verifySetCfgField
	 * compare them with length() directly.
	 */
	static final int ALARM_IS_ACTIVE_SIZE = 1;
	static final int ALARM_MSG_SIZE = 255;

	/**
	 * EMAIL_ADR_SIZE bounds contact, unit-user and alarm-response emails and the 1 to 35
	 * characters that verifySetMyEmail accepts. The user's own record in verifySetMyContactInfo is
	 * filtered with API_EMAIL_MAXIMUM_SIZE instead, which has the same value.
	 */
	static final int EMAIL_MINIMUM_SIZE = 3;
	static final int EMAIL_ADR_SIZE = 35;

	static final int API_EMAIL_MAXIMUM_SIZE = 35;
	static final int API_EMAIL_MINIMUM_SIZE = 3;

	/**
	 * verifySetCfgField returns false for config keys longer than 30 characters or values longer
	 * than 255, and verifySetConfigJson passes the same limits to its filter; a 31-character field
	 * name, for example, is refused.
	 */
	static final int CONFIG_FIELD_SIZE = 30;
	static final int CONFIG_VAL_SIZE = 255;

	static final int NAME_SIZE = 50;
	static final int NAME_MINIMUM_SIZE = 1;

	static final int UNIT_ID_SIZE = 10;
	static final int UNIT_ID_MIN_SIZE = 3;

	static final int UNIT_NAME_SIZE = 30;
	static final int UNIT_REAL_NAME_SIZE = 133;

	static final int UNIT_PIN_SIZE = 8;

	static final int MODEL_SIZE = 30;

	static final int PASSWORD_SIZE = 50;
	static final int PASSWORD_MINIMUM_SIZE = 8;

	static final int PASSWORD_RESET_CODE_MINIMUM_SIZE = 8;
	static final int PASSWORD_RESET_CODE_MAXIMUM_SIZE = 50;

	static final String ALARM_HOT = "hot";
	static final String ALARM_COLD = "cold";
	static final String ALARM_FLOW = "flow";

	static final String WIFI_STATION_SSID = "ssid";
	static final String WIFI_STATION_PASSWORD = "password";

	/**
	 * Request code passed with the permission request. The activity's permission-result callback
	 * receives the same number, which is how it tells this request apart from others.
	 */
	public static final int MY_APP_PERMISSIONS = 0;

	/**
	 * arePermissionsGrantedToApp returns true only if every entry is granted. Install-time
	 * permissions such as INTERNET normally report granted once declared in the manifest, so it is
	 * the runtime ones in this list that prompt the user.
	 */
	private static final String AppPermissions[] = new String[] {
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.CHANGE_NETWORK_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION, };

	// data input special fields
	static final String validDreamfactoryFieldRegex = "^[^|^`'\"{}()]+$";
	/**
	 * The DreamFactory pattern above rejects the characters |, ^, `, ', ", {, }, ( and ). This one
	 * accepts parentheses but rejects the rest. Both need at least one character, so an empty
	 * string does not match either.
	 */
	static final String validAzHomeFieldRegex = "^[^|^`'\"{}]+$";
	/**
	 * Accepts any non-empty text without a double quote; an empty string fails because of the +
	 * quantifier.
	 */
	static final String validLocalFieldRegex = "^[^\"]+$";

	// date/time
	static final DateTimeFormatter sensorDateFormat = DateTimeFormat
			.forPattern("yyyy-MM-dd");
	/**
	 * Sensor-map keys use these patterns. verifySetSensorHours builds keys of the form da-HH and
	 * parses them back with this formatter for the start and end hours. The analytics format
	 * DateTimes with it to look those keys up again, so the key layout and this pattern must stay
	 * in step.
	 */
	static final DateTimeFormatter sensorDateHourFormat = DateTimeFormat
			.forPattern("yyyy-MM-dd-HH");
	/**
	 * Matches the da-HH-mm minute keys built by verifySetSensorMinutes.
	 */
	static final DateTimeFormatter sensorDateHourMinuteFormat = DateTimeFormat
			.forPattern("yyyy-MM-dd-HH-mm");
	/**
	 * Parses mute and alarm-cancel timestamps of the form year-month-day hours:minutes:seconds.
	 * isUnitAlarming and unitMuteSecondsAgo apply withZoneUTC before parsing, so they read the
	 * stored times as UTC; verifySetAlarmCancelTime parses in the default zone.
	 */
	static final DateTimeFormatter mysqlDateTimeFormat = DateTimeFormat
			.forPattern("YYYY-MM-dd HH:mm:ss");

	/**
	 * 32 matches the 802.11 limit of 32 octets for an SSID, and 64 the longest WPA key, which is a
	 * 64-digit hex key (passphrases run 8 to 63 characters).
	 */
	static final int MAX_WIFI_SSID_LENGTH = 32;
	static final int MAX_WIFI_PASSWORD_LENGTH = 64;

	// user data singleton
	private static Context mContext;
	/**
	 * Both statics are set in onCreate and are null before it runs, so code that runs before the
	 * Application is created cannot use getInstance, getContext or showToast.
	 */
	private static App mInstance;
	RequestQueue mRequestQueue;

	// back end apis
	OsirisDreamFactoryAPI mOsirisDreamAPI;
	OsirisLocalServerAPI mOsirisLocalAPI;

	/**
	 * setCurrentUnit stores 0 here when the unit is null or has no unit_id, while clearAppData
	 * sets -1.
	 */
	int mCurrentUnitId = 0;
	boolean mUnitLocal = false;

	/**
	 * The contents depend on the last setter. getNvmUserData leaves only email and password,
	 * verifySetMyContactInfo adds names and old_email, verifySetMyApiEmail adds api_email, and
	 * verifySetMyName drops api_email again.
	 */
	JSONObject mMyContactInfo;
	JSONObject mNewUserContactInfo;

	JSONArray mSuggestedContacts;
	JSONArray mMyContacts;

	/**
	 * The link, mute and alarm setters change these unit objects in place. findUnit,
	 * verifySetCurrentUnit and verifySetPreferredUnit compare by reference, so mCurrentUnit,
	 * mSelectedUnit and mPreferredUnit are expected to be the very objects held in this array.
	 */
	JSONArray mUnits;
	JSONObject mSelectedUnit;
	JSONObject mCurrentUnit;
	JSONObject mRegisterUnit;
	JSONObject mPreferredUnit;
	/**
	 * Maps a config field name to an object with val, source and modified. modified is "Y" for
	 * values written by the app until clearModifiedConfigJson resets it, and "N" for values taken
	 * from the server.
	 */
	HashMap<String, JSONObject> mConfig = new HashMap<String, JSONObject>();
	HashMap<String, String> wifiStation = new HashMap<String, String>();

	JSONArray mCountries;

	/**
	 * The hour, day and month maps are keyed by date strings in the sensorDate* formats, and the
	 * date columns are removed from the stored row objects. clearSensorData sets these maps to
	 * null rather than emptying them.
	 */
	HashMap<String, JSONObject> mSensorMonth = new HashMap<String, JSONObject>();
	HashMap<String, JSONObject> mSensorDay = new HashMap<String, JSONObject>();
	HashMap<String, JSONObject> mSensorHour = new HashMap<String, JSONObject>();
	/**
	 * A LinkedHashMap keeps minute rows in the order the server sent them, so iteration follows
	 * arrival order; the other sensor maps are plain HashMaps with no defined iteration order.
	 */
	LinkedHashMap<String, JSONObject> mSensorMinute = new LinkedHashMap<String, JSONObject>();
	// for trident line chart only
	HashMap<String, JSONObject> mTridentSensorHour = new HashMap<String, JSONObject>();

	/**
	 * Each range comes from the first and last rows of the latest verifySet call for that map; it
	 * is not computed as a minimum or maximum.
	 */
	DateTime mStartMinute, mStartHour, mStartDay, mStartMonth;
	DateTime mEndMinute, mEndHour, mEndDay, mEndMonth;
	DateTime mTridentStartHour;
	DateTime mTridentEndHour;

	String mForecast;

	/**
	 * Keyed by local_date with that column removed. mLastGoalDate holds the local_date of the last
	 * row received, and getGoal uses it for "last".
	 */
	HashMap<String, JSONObject> mGoals;
	String mLastGoalDate;

	DateTime mGraphDate;

	String mHomeSsid; // where i use the phone
	String mCustomerSsid; // where the unit is
	String mCustomerPassword;

	String[] commands;

	Boolean mWifiConnected = false;

	private Boolean unitHasInternet = false;
	private Boolean unitHasWifi = false;

	/**
	 * Latest calibration row, after verifySetCalibration has reformatted local_time and passed.
	 */
	JSONObject mCalibration;
	double[] flowWaveform;
	long flowWaveformStdDev;
	String flowWaveformIsCalibrated;

	/**
	 * calculateFft fills these together: fftFreqs holds bin frequencies in whole hertz, while
	 * fftMagnitude and fftPhase hold the FFT output narrowed to float.
	 */
	int[] fftFreqs;
	float fftMagnitude[];
	float fftPhase[];

	/**
	 * Set to null when the server sends no plumbers, unlike the contact setters, which store an
	 * empty array.
	 */
	JSONArray mPlumbers;

	private char name;

	private boolean alarm = false;

	private boolean[] days = new boolean[7];
	private boolean[] onoff = new boolean[4];
	private int timeArray[] = new int[4 * 4];

	private boolean cycDays[] = new boolean[7];
	private boolean onoffCyc[] = new boolean[1];
	private int timeArrayCyc[] = new int[2 * 2];

	public App() {

	}

	/**
	 * Access levels reported by the server. getEnum maps a label to a level by its first letter
	 * only, which works because the four labels start with E, U, F and C.
	 */
	public enum UserAccess {
		EMERGENCY("Emergency"), USER("User"), FULL("Full"), CUSTOMER("Customer");
		private final String label;

		UserAccess(String label) {
			this.label = label;
		}

		String getVal() {
			return this.label;
		}

		/**
		 * Matching is on the first character, so "Full" and "F" both give FULL and an unrecognised
		 * letter such as "X" falls through to CUSTOMER. An empty label throws
		 * StringIndexOutOfBoundsException and a null one NullPointerException; neither is caught
		 * here.
		 */
		static UserAccess getEnum(String label) {
			char check = label.charAt(0);
			for (UserAccess e : UserAccess.values()) {
				if (check == e.getVal().charAt(0))
					return e;
			}
			return CUSTOMER;
		}
	}

	/**
	 * Asks for the whole AppPermissions list in one request. The outcome is not returned here; it
	 * is delivered later to the activity's callback with MY_APP_PERMISSIONS as the request code.
	 */
	public void requestAllPermissions(Activity a) {
		ActivityCompat.requestPermissions(a, AppPermissions, MY_APP_PERMISSIONS);
	}

	/**
	 * Checks permissions in array order and logs each state (0 granted, -1 denied). It stops at
	 * the first one not granted, so a single refusal makes the result false.
	 */
	public boolean arePermissionsGrantedToApp(Activity a) {
		for (int i = 0; i < AppPermissions.length; i++) {
			MyLog.d("Perm[" + i + "]=" + ContextCompat.checkSelfPermission(a, AppPermissions[i]));
			if (ContextCompat.checkSelfPermission(a, AppPermissions[i]) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	/**
	 * True as soon as any permission in the list should get a rationale. Android reports this
	 * after the user has denied a permission without choosing not to be asked again.
	 */
	public boolean shouldShowAppPermissionRationale(Activity a) {
		for (int i = 0; i < AppPermissions.length; i++) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(a, AppPermissions[i]))
				return true;
		}
		return false;
	}

	/**
	 * Uses the application instance as the context, so a toast can be shown without an activity,
	 * but only after onCreate has set mInstance.
	 */
	public static void showToast(String msg, int length) {
		Toast.makeText(App.getInstance(), msg, length).show();
	}

	/**
	 * Plain holder for one day's weather as read by getDayWeather. The fields start at 0, so a
	 * lookup that fails part-way leaves the unread fields at 0.
	 */
	public static class Weather {
		public float mHumid = 0f;
		public float mAvgTemp = 0f;
		public float mHighTemp = 0f;
		public float mLowTemp = 0f;

		Weather() {

		}

		/**
		 * Serialises the four readings into a JSON string. org.json put throws for NaN or infinite
		 * numbers, and in that case an empty string is returned.
		 */
		@Override
		public String toString() {
			try {
				return new JSONObject().put("low temp", mLowTemp).put("high temp", mHighTemp)
						.put("avg temp", mAvgTemp).put("humid", mHumid).toString();
			} catch (Exception e) {
				return new String();
			}
		}
	}

	/**
	 * Any exception, such as one from a null text, yields false. Callers get one yes/no answer for
	 * "non-empty and free of the excluded characters".
	 */
	static boolean validDreamfactoryField(String text) {
		try {
			return text.matches(validDreamfactoryFieldRegex);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same contract as validDreamfactoryField, using the pattern that allows parentheses.
	 */
	static boolean validAzHomeField(String text) {
		try {
			return text.matches(validAzHomeFieldRegex);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Same contract, rejecting only double quotes.
	 */
	static boolean validLocalField(String text) {
		try {
			return text.matches(validLocalFieldRegex);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The instance is published before the request queue and the two API objects are created, so
	 * anything they reach through getInstance already finds this object. The queue is built on the
	 * application context, which lives as long as the process.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mContext = this;
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());

		// back-end apis
		mOsirisDreamAPI = new OsirisDreamFactoryAPI();
		mOsirisLocalAPI = new OsirisLocalServerAPI();
	}

	/**
	 * Drops the per-user data, then the sensor and config caches. mCurrentUnitId becomes -1 here,
	 * unlike the 0 that setCurrentUnit stores for no unit. The countries list, API objects and
	 * request queue are kept.
	 */
	void clearAppData() {
		// remove user specific data
		mMyContactInfo = null;
		mNewUserContactInfo = null;
		mSuggestedContacts = null;
		mMyContacts = null;
		mUnits = null;
		mCurrentUnit = null;
		mSelectedUnit = null;
		mRegisterUnit = null;
		mPreferredUnit = null;
		mCurrentUnitId = -1;
		clearSensorData();
		clearConfig();
	}

	/**
	 * Sets the sensor maps, ranges, goals, forecast and calibration to null rather than emptying
	 * them. Until the next verifySet call, the getters return null. getLatestDailyWaterUseAnalytic
	 * answers "No data available" because mEndHour is null, and getGoalFeedback falls back to the
	 * same text. The Trident hour map is not touched.
	 */
	void clearSensorData() {
		MyLog.d("CLEAR SENSOR DATA");
		mCalibration = null;
		mSensorMinute = null;
		mEndMinute = null;
		mStartMinute = null;
		mSensorHour = null;
		mEndHour = null;
		mStartHour = null;
		mSensorDay = null;
		mEndDay = null;
		mStartDay = null;
		mSensorMonth = null;
		mEndMonth = null;
		mStartMonth = null;
		mGoals = null;
		mLastGoalDate = null;
		mForecast = null;
	}

	/**
	 * After this, mConfig is null. getCfgVal, getCfgIntVal and getCfgFloatVal return their empty,
	 * 0 and 0.0 defaults. verifySetCfgField, and updateConfigJson with a non-empty update, return
	 * false until verifySetConfigJson installs a new map.
	 */
	void clearConfig() {
		mConfig = null;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized App getInstance() {
		return mInstance;
	}

	public static synchronized Context getContext() {
		return mContext;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * An empty or null tag is replaced by TAG, so the request can still be cancelled with
	 * cancelRequests(TAG).
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		mRequestQueue.add(req);
	}

	/**
	 * Sets TAG on the request, overwriting any tag it already had.
	 */
	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		mRequestQueue.add(req);
	}

	/**
	 * Volley's cancelAll cancels every queued or in-flight request whose tag equals the given
	 * object.
	 */
	public void cancelRequests(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public OsirisDreamFactoryAPI osirisDreamAPI() {
		return mOsirisDreamAPI;
	}

	public OsirisLocalServerAPI osirisLocalServerAPI() {
		return mOsirisLocalAPI;
	}

	// create countries object only once
	JSONArray getCountries() {
		// Any exception from building the list is swallowed, and an empty array is returned in its
		// place.
		try {
			return getCountriesUnsafe();
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	/**
	 * Lazily built cache. Once mCountries is non-null, whether built here or installed by
	 * setCountries, it is returned as is. A server-supplied list therefore replaces the built-in
	 * one until setCountries is called again.
	 */
	JSONArray getCountriesUnsafe() throws Exception {
		if (mCountries != null)
			return mCountries;

		// Each row is an object with country_code and country_name. verifySetCountries requires
		// these same two keys of a server list, and getCountryByCode searches by the first.
		mCountries = new JSONArray();
		mCountries.put(new JSONObject().put("country_code", "AF").put("country_name", "Afghanistan"));
		mCountries.put(new JSONObject().put("country_code", "AX").put("country_name", "Aland Islands"));
		mCountries.put(new JSONObject().put("country_code", "AL").put("country_name", "Albania"));
		mCountries.put(new JSONObject().put("country_code", "DZ").put("country_name", "Algeria"));
		mCountries.put(new JSONObject().put("country_code", "AS").put("country_name", "American Samoa"));
		mCountries.put(new JSONObject().put("country_code", "AD").put("country_name", "Andorra"));
		mCountries.put(new JSONObject().put("country_code", "AO").put("country_name", "Angola"));
		mCountries.put(new JSONObject().put("country_code", "AI").put("country_name", "Anguilla"));
		mCountries.put(new JSONObject().put("country_code", "AQ").put("country_name", "Antarctica"));
		mCountries.put(new JSONObject().put("country_code", "AG").put("country_name", "Antigua and Barbuda"));
		mCountries.put(new JSONObject().put("country_code", "AR").put("country_name", "Argentina"));
		mCountries.put(new JSONObject().put("country_code", "AM").put("country_name", "Armenia"));
		mCountries.put(new JSONObject().put("country_code", "AW").put("country_name", "Aruba"));
		mCountries.put(new JSONObject().put("country_code", "AU").put("country_name", "Australia"));
		mCountries.put(new JSONObject().put("country_code", "AT").put("country_name", "Austria"));
		mCountries.put(new JSONObject().put("country_code", "AZ").put("country_name", "Azerbaijan"));
		mCountries.put(new JSONObject().put("country_code", "BS").put("country_name", "Bahamas"));
		mCountries.put(new JSONObject().put("country_code", "BH").put("country_name", "Bahrain"));
		mCountries.put(new JSONObject().put("country_code", "BD").put("country_name", "Bangladesh"));
		mCountries.put(new JSONObject().put("country_code", "BB").put("country_name", "Barbados"));
		mCountries.put(new JSONObject().put("country_code", "BY").put("country_name", "Belarus"));
		mCountries.put(new JSONObject().put("country_code", "BE").put("country_name", "Belgium"));
		mCountries.put(new JSONObject().put("country_code", "BZ").put("country_name", "Belize"));
		mCountries.put(new JSONObject().put("country_code", "BJ").put("country_name", "Benin"));
		mCountries.put(new JSONObject().put("country_code", "BM").put("country_name", "Bermuda"));
		mCountries.put(new JSONObject().put("country_code", "BT").put("country_name", "Bhutan"));
		mCountries.put(new JSONObject().put("country_code", "BO").put("country_name", "Bolivia"));
		mCountries.put(new JSONObject().put("country_code", "BQ").put("country_name", "Bonaire, Saint Eustatius and Saba "));
		mCountries.put(new JSONObject().put("country_code", "BA").put("country_name", "Bosnia and Herzegovina"));
		mCountries.put(new JSONObject().put("country_code", "BW").put("country_name", "Botswana"));
		mCountries.put(new JSONObject().put("country_code", "BV").put("country_name", "Bouvet Island"));
		mCountries.put(new JSONObject().put("country_code", "BR").put("country_name", "Brazil"));
		mCountries.put(new JSONObject().put("country_code", "IO").put("country_name", "British Indian Ocean Territory"));
		mCountries.put(new JSONObject().put("country_code", "VG").put("country_name", "British Virgin Islands"));
		mCountries.put(new JSONObject().put("country_code", "BN").put("country_name", "Brunei"));
		mCountries.put(new JSONObject().put("country_code", "BG").put("country_name", "Bulgaria"));
		mCountries.put(new JSONObject().put("country_code", "BF").put("country_name", "Burkina Faso"));
		mCountries.put(new JSONObject().put("country_code", "BI").put("country_name", "Burundi"));
		mCountries.put(new JSONObject().put("country_code", "KH").put("country_name", "Cambodia"));
		mCountries.put(new JSONObject().put("country_code", "CM").put("country_name", "Cameroon"));
		mCountries.put(new JSONObject().put("country_code", "CA").put("country_name", "Canada"));
		mCountries.put(new JSONObject().put("country_code", "CV").put("country_name", "Cape Verde"));
		mCountries.put(new JSONObject().put("country_code", "KY").put("country_name", "Cayman Islands"));
		mCountries.put(new JSONObject().put("country_code", "CF").put("country_name", "Central African Republic"));
		mCountries.put(new JSONObject().put("country_code", "TD").put("country_name", "Chad"));
		mCountries.put(new JSONObject().put("country_code", "CL").put("country_name", "Chile"));
		mCountries.put(new JSONObject().put("country_code", "CN").put("country_name", "China"));
		mCountries.put(new JSONObject().put("country_code", "CX").put("country_name", "Christmas Island"));
		mCountries.put(new JSONObject().put("country_code", "CC").put("country_name", "Cocos Islands"));
		mCountries.put(new JSONObject().put("country_code", "CO").put("country_name", "Colombia"));
		mCountries.put(new JSONObject().put("country_code", "KM").put("country_name", "Comoros"));
		mCountries.put(new JSONObject().put("country_code", "CK").put("country_name", "Cook Islands"));
		mCountries.put(new JSONObject().put("country_code", "CR").put("country_name", "Costa Rica"));
		mCountries.put(new JSONObject().put("country_code", "HR").put("country_name", "Croatia"));
		mCountries.put(new JSONObject().put("country_code", "CU").put("country_name", "Cuba"));
		mCountries.put(new JSONObject().put("country_code", "CW").put("country_name", "Curaçao"));
		mCountries.put(new JSONObject().put("country_code", "CY").put("country_name", "Cyprus"));
		mCountries.put(new JSONObject().put("country_code", "CZ").put("country_name", "Czech Republic"));
		mCountries.put(new JSONObject().put("country_code", "CD").put("country_name", "Democratic Republic of the Congo"));
		mCountries.put(new JSONObject().put("country_code", "DK").put("country_name", "Denmark"));
		mCountries.put(new JSONObject().put("country_code", "DJ").put("country_name", "Djibouti"));
		mCountries.put(new JSONObject().put("country_code", "DM").put("country_name", "Dominica"));
		mCountries.put(new JSONObject().put("country_code", "DO").put("country_name", "Dominican Republic"));
		mCountries.put(new JSONObject().put("country_code", "TL").put("country_name", "East Timor"));
		mCountries.put(new JSONObject().put("country_code", "EC").put("country_name", "Ecuador"));
		mCountries.put(new JSONObject().put("country_code", "EG").put("country_name", "Egypt"));
		mCountries.put(new JSONObject().put("country_code", "SV").put("country_name", "El Salvador"));
		mCountries.put(new JSONObject().put("country_code", "GQ").put("country_name", "Equatorial Guinea"));
		mCountries.put(new JSONObject().put("country_code", "ER").put("country_name", "Eritrea"));
		mCountries.put(new JSONObject().put("country_code", "EE").put("country_name", "Estonia"));
		mCountries.put(new JSONObject().put("country_code", "ET").put("country_name", "Ethiopia"));
		mCountries.put(new JSONObject().put("country_code", "FK").put("country_name", "Falkland Islands"));
		mCountries.put(new JSONObject().put("country_code", "FO").put("country_name", "Faroe Islands"));
		mCountries.put(new JSONObject().put("country_code", "FJ").put("country_name", "Fiji"));
		mCountries.put(new JSONObject().put("country_code", "FI").put("country_name", "Finland"));
		mCountries.put(new JSONObject().put("country_code", "FR").put("country_name", "France"));
		mCountries.put(new JSONObject().put("country_code", "GF").put("country_name", "French Guiana"));
		mCountries.put(new JSONObject().put("country_code", "PF").put("country_name", "French Polynesia"));
		mCountries.put(new JSONObject().put("country_code", "TF").put("country_name", "French Southern Territories"));
		mCountries.put(new JSONObject().put("country_code", "GA").put("country_name", "Gabon"));
		mCountries.put(new JSONObject().put("country_code", "GM").put("country_name", "Gambia"));
		mCountries.put(new JSONObject().put("country_code", "GE").put("country_name", "Georgia"));
		mCountries.put(new JSONObject().put("country_code", "DE").put("country_name", "Germany"));
		mCountries.put(new JSONObject().put("country_code", "GH").put("country_name", "Ghana"));
		mCountries.put(new JSONObject().put("country_code", "GI").put("country_name", "Gibraltar"));
		mCountries.put(new JSONObject().put("country_code", "GR").put("country_name", "Greece"));
		mCountries.put(new JSONObject().put("country_code", "GL").put("country_name", "Greenland"));
		mCountries.put(new JSONObject().put("country_code", "GD").put("country_name", "Grenada"));
		mCountries.put(new JSONObject().put("country_code", "GP").put("country_name", "Guadeloupe"));
		mCountries.put(new JSONObject().put("country_code", "GU").put("country_name", "Guam"));
		mCountries.put(new JSONObject().put("country_code", "GT").put("country_name", "Guatemala"));
		mCountries.put(new JSONObject().put("country_code", "GG").put("country_name", "Guernsey"));
		mCountries.put(new JSONObject().put("country_code", "GN").put("country_name", "Guinea"));
		mCountries.put(new JSONObject().put("country_code", "GW").put("country_name", "Guinea-Bissau"));
		mCountries.put(new JSONObject().put("country_code", "GY").put("country_name", "Guyana"));
		mCountries.put(new JSONObject().put("country_code", "HT").put("country_name", "Haiti"));
		mCountries.put(new JSONObject().put("country_code", "HM").put("country_name", "Heard Island and McDonald Islands"));
		mCountries.put(new JSONObject().put("country_code", "HN").put("country_name", "Honduras"));
		mCountries.put(new JSONObject().put("country_code", "HK").put("country_name", "Hong Kong"));
		mCountries.put(new JSONObject().put("country_code", "HU").put("country_name", "Hungary"));
		mCountries.put(new JSONObject().put("country_code", "IS").put("country_name", "Iceland"));
		mCountries.put(new JSONObject().put("country_code", "IN").put("country_name", "India"));
		mCountries.put(new JSONObject().put("country_code", "ID").put("country_name", "Indonesia"));
		mCountries.put(new JSONObject().put("country_code", "IR").put("country_name", "Iran"));
		mCountries.put(new JSONObject().put("country_code", "IQ").put("country_name", "Iraq"));
		mCountries.put(new JSONObject().put("country_code", "IE").put("country_name", "Ireland"));
		mCountries.put(new JSONObject().put("country_code", "IM").put("country_name", "Isle of Man"));
		mCountries.put(new JSONObject().put("country_code", "IL").put("country_name", "Israel"));
		mCountries.put(new JSONObject().put("country_code", "IT").put("country_name", "Italy"));
		mCountries.put(new JSONObject().put("country_code", "CI").put("country_name", "Ivory Coast"));
		mCountries.put(new JSONObject().put("country_code", "JM").put("country_name", "Jamaica"));
		mCountries.put(new JSONObject().put("country_code", "JP").put("country_name", "Japan"));
		mCountries.put(new JSONObject().put("country_code", "JE").put("country_name", "Jersey"));
		mCountries.put(new JSONObject().put("country_code", "JO").put("country_name", "Jordan"));
		mCountries.put(new JSONObject().put("country_code", "KZ").put("country_name", "Kazakhstan"));
		mCountries.put(new JSONObject().put("country_code", "KE").put("country_name", "Kenya"));
		mCountries.put(new JSONObject().put("country_code", "KI").put("country_name", "Kiribati"));
		mCountries.put(new JSONObject().put("country_code", "XK").put("country_name", "Kosovo"));
		mCountries.put(new JSONObject().put("country_code", "KW").put("country_name", "Kuwait"));
		mCountries.put(new JSONObject().put("country_code", "KG").put("country_name", "Kyrgyzstan"));
		mCountries.put(new JSONObject().put("country_code", "LA").put("country_name", "Laos"));
		mCountries.put(new JSONObject().put("country_code", "LV").put("country_name", "Latvia"));
		mCountries.put(new JSONObject().put("country_code", "LB").put("country_name", "Lebanon"));
		mCountries.put(new JSONObject().put("country_code", "LS").put("country_name", "Lesotho"));
		mCountries.put(new JSONObject().put("country_code", "LR").put("country_name", "Liberia"));
		mCountries.put(new JSONObject().put("country_code", "LY").put("country_name", "Libya"));
		mCountries.put(new JSONObject().put("country_code", "LI").put("country_name", "Liechtenstein"));
		mCountries.put(new JSONObject().put("country_code", "LT").put("country_name", "Lithuania"));
		mCountries.put(new JSONObject().put("country_code", "LU").put("country_name", "Luxembourg"));
		mCountries.put(new JSONObject().put("country_code", "MO").put("country_name", "Macao"));
		mCountries.put(new JSONObject().put("country_code", "MK").put("country_name", "Macedonia"));
		mCountries.put(new JSONObject().put("country_code", "MG").put("country_name", "Madagascar"));
		mCountries.put(new JSONObject().put("country_code", "MW").put("country_name", "Malawi"));
		mCountries.put(new JSONObject().put("country_code", "MY").put("country_name", "Malaysia"));
		mCountries.put(new JSONObject().put("country_code", "MV").put("country_name", "Maldives"));
		mCountries.put(new JSONObject().put("country_code", "ML").put("country_name", "Mali"));
		mCountries.put(new JSONObject().put("country_code", "MT").put("country_name", "Malta"));
		mCountries.put(new JSONObject().put("country_code", "MH").put("country_name", "Marshall Islands"));
		mCountries.put(new JSONObject().put("country_code", "MQ").put("country_name", "Martinique"));
		mCountries.put(new JSONObject().put("country_code", "MR").put("country_name", "Mauritania"));
		mCountries.put(new JSONObject().put("country_code", "MU").put("country_name", "Mauritius"));
		mCountries.put(new JSONObject().put("country_code", "YT").put("country_name", "Mayotte"));
		mCountries.put(new JSONObject().put("country_code", "MX").put("country_name", "Mexico"));
		mCountries.put(new JSONObject().put("country_code", "FM").put("country_name", "Micronesia"));
		mCountries.put(new JSONObject().put("country_code", "MD").put("country_name", "Moldova"));
		mCountries.put(new JSONObject().put("country_code", "MC").put("country_name", "Monaco"));
		mCountries.put(new JSONObject().put("country_code", "MN").put("country_name", "Mongolia"));
		mCountries.put(new JSONObject().put("country_code", "ME").put("country_name", "Montenegro"));
		mCountries.put(new JSONObject().put("country_code", "MS").put("country_name", "Montserrat"));
		mCountries.put(new JSONObject().put("country_code", "MA").put("country_name", "Morocco"));
		mCountries.put(new JSONObject().put("country_code", "MZ").put("country_name", "Mozambique"));
		mCountries.put(new JSONObject().put("country_code", "MM").put("country_name", "Myanmar"));
		mCountries.put(new JSONObject().put("country_code", "NA").put("country_name", "Namibia"));
		mCountries.put(new JSONObject().put("country_code", "NR").put("country_name", "Nauru"));
		mCountries.put(new JSONObject().put("country_code", "NP").put("country_name", "Nepal"));
		mCountries.put(new JSONObject().put("country_code", "NL").put("country_name", "Netherlands"));
		mCountries.put(new JSONObject().put("country_code", "AN").put("country_name", "Netherlands Antilles"));
		mCountries.put(new JSONObject().put("country_code", "NC").put("country_name", "New Caledonia"));
		mCountries.put(new JSONObject().put("country_code", "NZ").put("country_name", "New Zealand"));
		mCountries.put(new JSONObject().put("country_code", "NI").put("country_name", "Nicaragua"));
		mCountries.put(new JSONObject().put("country_code", "NE").put("country_name", "Niger"));
		mCountries.put(new JSONObject().put("country_code", "NG").put("country_name", "Nigeria"));
		mCountries.put(new JSONObject().put("country_code", "NU").put("country_name", "Niue"));
		mCountries.put(new JSONObject().put("country_code", "NF").put("country_name", "Norfolk Island"));
		mCountries.put(new JSONObject().put("country_code", "KP").put("country_name", "North Korea"));
		mCountries.put(new JSONObject().put("country_code", "MP").put("country_name", "Northern Mariana Islands"));
		mCountries.put(new JSONObject().put("country_code", "NO").put("country_name", "Norway"));
		mCountries.put(new JSONObject().put("country_code", "OM").put("country_name", "Oman"));
		mCountries.put(new JSONObject().put("country_code", "PK").put("country_name", "Pakistan"));
		mCountries.put(new JSONObject().put("country_code", "PW").put("country_name", "Palau"));
		mCountries.put(new JSONObject().put("country_code", "PS").put("country_name", "Palestinian Territory"));
		mCountries.put(new JSONObject().put("country_code", "PA").put("country_name", "Panama"));
		mCountries.put(new JSONObject().put("country_code", "PG").put("country_name", "Papua New Guinea"));
		mCountries.put(new JSONObject().put("country_code", "PY").put("country_name", "Paraguay"));
		mCountries.put(new JSONObject().put("country_code", "PE").put("country_name", "Peru"));
		mCountries.put(new JSONObject().put("country_code", "PH").put("country_name", "Philippines"));
		mCountries.put(new JSONObject().put("country_code", "PN").put("country_name", "Pitcairn"));
		mCountries.put(new JSONObject().put("country_code", "PL").put("country_name", "Poland"));
		mCountries.put(new JSONObject().put("country_code", "PT").put("country_name", "Portugal"));
		mCountries.put(new JSONObject().put("country_code", "PR").put("country_name", "Puerto Rico"));
		mCountries.put(new JSONObject().put("country_code", "QA").put("country_name", "Qatar"));
		mCountries.put(new JSONObject().put("country_code", "CG").put("country_name", "Republic of the Congo"));
		mCountries.put(new JSONObject().put("country_code", "RE").put("country_name", "Reunion"));
		mCountries.put(new JSONObject().put("country_code", "RO").put("country_name", "Romania"));
		mCountries.put(new JSONObject().put("country_code", "RU").put("country_name", "Russia"));
		mCountries.put(new JSONObject().put("country_code", "RW").put("country_name", "Rwanda"));
		mCountries.put(new JSONObject().put("country_code", "BL").put("country_name", "Saint Barthélemy"));
		mCountries.put(new JSONObject().put("country_code", "SH").put("country_name", "Saint Helena"));
		mCountries.put(new JSONObject().put("country_code", "KN").put("country_name", "Saint Kitts and Nevis"));
		mCountries.put(new JSONObject().put("country_code", "LC").put("country_name", "Saint Lucia"));
		mCountries.put(new JSONObject().put("country_code", "MF").put("country_name", "Saint Martin"));
		mCountries.put(new JSONObject().put("country_code", "PM").put("country_name", "Saint Pierre and Miquelon"));
		mCountries.put(new JSONObject().put("country_code", "VC").put("country_name", "Saint Vincent and the Grenadines"));
		mCountries.put(new JSONObject().put("country_code", "WS").put("country_name", "Samoa"));
		mCountries.put(new JSONObject().put("country_code", "SM").put("country_name", "San Marino"));
		mCountries.put(new JSONObject().put("country_code", "ST").put("country_name", "Sao Tome and Principe"));
		mCountries.put(new JSONObject().put("country_code", "SA").put("country_name", "Saudi Arabia"));
		mCountries.put(new JSONObject().put("country_code", "SN").put("country_name", "Senegal"));
		mCountries.put(new JSONObject().put("country_code", "RS").put("country_name", "Serbia"));
		mCountries.put(new JSONObject().put("country_code", "CS").put("country_name", "Serbia and Montenegro"));
		mCountries.put(new JSONObject().put("country_code", "SC").put("country_name", "Seychelles"));
		mCountries.put(new JSONObject().put("country_code", "SL").put("country_name", "Sierra Leone"));
		mCountries.put(new JSONObject().put("country_code", "SG").put("country_name", "Singapore"));
		mCountries.put(new JSONObject().put("country_code", "SX").put("country_name", "Sint Maarten"));
		mCountries.put(new JSONObject().put("country_code", "SK").put("country_name", "Slovakia"));
		mCountries.put(new JSONObject().put("country_code", "SI").put("country_name", "Slovenia"));
		mCountries.put(new JSONObject().put("country_code", "SB").put("country_name", "Solomon Islands"));
		mCountries.put(new JSONObject().put("country_code", "SO").put("country_name", "Somalia"));
		mCountries.put(new JSONObject().put("country_code", "ZA").put("country_name", "South Africa"));
		mCountries.put(new JSONObject().put("country_code", "GS").put("country_name", "South Georgia and the South Sandwich Islands"));
		mCountries.put(new JSONObject().put("country_code", "KR").put("country_name", "South Korea"));
		mCountries.put(new JSONObject().put("country_code", "SS").put("country_name", "South Sudan"));
		mCountries.put(new JSONObject().put("country_code", "ES").put("country_name", "Spain"));
		mCountries.put(new JSONObject().put("country_code", "LK").put("country_name", "Sri Lanka"));
		mCountries.put(new JSONObject().put("country_code", "SD").put("country_name", "Sudan"));
		mCountries.put(new JSONObject().put("country_code", "SR").put("country_name", "Suriname"));
		mCountries.put(new JSONObject().put("country_code", "SJ").put("country_name", "Svalbard and Jan Mayen"));
		mCountries.put(new JSONObject().put("country_code", "SZ").put("country_name", "Swaziland"));
		mCountries.put(new JSONObject().put("country_code", "SE").put("country_name", "Sweden"));
		mCountries.put(new JSONObject().put("country_code", "CH").put("country_name", "Switzerland"));
		mCountries.put(new JSONObject().put("country_code", "SY").put("country_name", "Syria"));
		mCountries.put(new JSONObject().put("country_code", "TW").put("country_name", "Taiwan"));
		mCountries.put(new JSONObject().put("country_code", "TJ").put("country_name", "Tajikistan"));
		mCountries.put(new JSONObject().put("country_code", "TZ").put("country_name", "Tanzania"));
		mCountries.put(new JSONObject().put("country_code", "TH").put("country_name", "Thailand"));
		mCountries.put(new JSONObject().put("country_code", "TG").put("country_name", "Togo"));
		mCountries.put(new JSONObject().put("country_code", "TK").put("country_name", "Tokelau"));
		mCountries.put(new JSONObject().put("country_code", "TO").put("country_name", "Tonga"));
		mCountries.put(new JSONObject().put("country_code", "TT").put("country_name", "Trinidad and Tobago"));
		mCountries.put(new JSONObject().put("country_code", "TN").put("country_name", "Tunisia"));
		mCountries.put(new JSONObject().put("country_code", "TR").put("country_name", "Turkey"));
		mCountries.put(new JSONObject().put("country_code", "TM").put("country_name", "Turkmenistan"));
		mCountries.put(new JSONObject().put("country_code", "TC").put("country_name", "Turks and Caicos Islands"));
		mCountries.put(new JSONObject().put("country_code", "TV").put("country_name", "Tuvalu"));
		mCountries.put(new JSONObject().put("country_code", "VI").put("country_name", "U.S. Virgin Islands"));
		mCountries.put(new JSONObject().put("country_code", "UG").put("country_name", "Uganda"));
		mCountries.put(new JSONObject().put("country_code", "UA").put("country_name", "Ukraine"));
		mCountries.put(new JSONObject().put("country_code", "AE").put("country_name", "United Arab Emirates"));
		mCountries.put(new JSONObject().put("country_code", "GB").put("country_name", "United Kingdom"));
		mCountries.put(new JSONObject().put("country_code", "US").put("country_name", "United States"));
		mCountries.put(new JSONObject().put("country_code", "UM").put("country_name", "United States Minor Outlying Islands"));
		mCountries.put(new JSONObject().put("country_code", "UY").put("country_name", "Uruguay"));
		mCountries.put(new JSONObject().put("country_code", "UZ").put("country_name", "Uzbekistan"));
		mCountries.put(new JSONObject().put("country_code", "VU").put("country_name", "Vanuatu"));
		mCountries.put(new JSONObject().put("country_code", "VA").put("country_name", "Vatican"));
		mCountries.put(new JSONObject().put("country_code", "VE").put("country_name", "Venezuela"));
		mCountries.put(new JSONObject().put("country_code", "VN").put("country_name", "Vietnam"));
		mCountries.put(new JSONObject().put("country_code", "WF").put("country_name", "Wallis and Futuna"));
		mCountries.put(new JSONObject().put("country_code", "EH").put("country_name", "Western Sahara"));
		mCountries.put(new JSONObject().put("country_code", "YE").put("country_name", "Yemen"));
		mCountries.put(new JSONObject().put("country_code", "ZM").put("country_name", "Zambia"));
		mCountries.put(new JSONObject().put("country_code", "ZW").put("country_name", "Zimbabwe"));

		return mCountries;
	}

	/**
	 * Accepts the list only if every row is an object with both keys, then replaces the cache. An
	 * empty array passes, and because it is non-null, getCountries then returns that empty array
	 * instead of rebuilding the built-in list.
	 */
	boolean verifySetCountries(JSONArray countries) {
		try {
			for (int i = 0; i < countries.length(); i++) {
				JSONObject row = countries.getJSONObject(i);
				if (!row.has("country_code") || !row.has("country_name"))
					return false;
			}
			setCountries(countries);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Linear, case-sensitive search on country_code that returns the first match. A miss, or a row
	 * without a code, gives an empty JSONObject rather than null.
	 */
	static JSONObject getCountryByCode(String code) {
		try {
			JSONArray array = App.getInstance().getCountries();
			for (int i = 0; i < array.length(); i++) {
				if (array.getJSONObject(i).getString("country_code").equals(code))
					return array.getJSONObject(i);
			}
		} catch (Exception e) {
		}
		return new JSONObject();
	}

	void setCountries(JSONArray countries) {
		MyLog.d("[App][Set Countries] = " + countries);
		mCountries = countries;
	}

	/**
	 * Guard used before changing a unit. It refuses with a short toast while the DreamFactory API
	 * reports downloads still pending, then if no current unit is set. The download check runs
	 * first, so only its message shows when both conditions fail.
	 */
	boolean downloadAndUnitToModify(Context context) {
		if (App.getInstance().osirisDreamAPI().getAllDownloadsDone() == false) {
			Toast.makeText(context, context.getString(R.string.dream_job_pending), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (App.getInstance().getCurrentUnit() == null) {
			Toast.makeText(context, context.getString(R.string.dream_no_unit_selected), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The same current-unit check, without waiting for downloads.
	 */
	boolean unitToModify(Context context) {
		if (App.getInstance().getCurrentUnit() == null) {
			Toast.makeText(context, context.getString(R.string.dream_no_unit_selected), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Restores the saved login from non-volatile storage. The contact info is replaced with just
	 * email and password, and the retry count and the short and long wait times are copied into
	 * the DreamFactory API. A failure returns false, and changes made before it stay in place.
	 */
	boolean getNvmUserData(Context context, Activity activity) {
		try {
			OsirisNvmRecord record = new OsirisNvmRecord();
			record.readNvm(context);
			setMyContactInfo(new JSONObject().put("email", record.getEmail()).put("password", record.getPassword()));
			osirisDreamAPI().setMaxTries(record.getMaxTries());
			osirisDreamAPI().setShortWaitSec(record.getShortWaitSec());
			osirisDreamAPI().setLongWaitSec(record.getLongWaitSec());
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public JSONObject getMyContactInfo() {
		// the contact info holds the password, so only the email is logged
		MyLog.d("[App][Get My Contact Info] " + (mMyContactInfo != null ? mMyContactInfo.optString("email") : null));
		return mMyContactInfo;
	}

	public void setMyContactInfo(JSONObject contactInfo) {
		MyLog.d("[App][Set My Contact Info] " + (contactInfo != null ? contactInfo.optString("email") : null));
		mMyContactInfo = contactInfo;
	}

	/**
	 * Filters the given object to email, password and names and carries the current email over as
	 * old_email. It installs the result, then persists email and password. The in-memory record is
	 * replaced even if the storage write fails, and the method returns that write's outcome.
	 */
	public boolean verifySetMyContactInfo(JSONObject self) {
		try {
			JSONObject filt = new JSONObject();
			if (JsonUtils.colFilter(filt, self, new FieldFilter[] { new FieldFilter("email", API_EMAIL_MAXIMUM_SIZE),
					new FieldFilter("password", PASSWORD_SIZE), new FieldFilter("first_name", NAME_SIZE),
					new FieldFilter("last_name", NAME_SIZE) })) {
				if (mMyContactInfo != null && mMyContactInfo.has("email"))
					filt.put("old_email", mMyContactInfo.getString("email"));
				setMyContactInfo(filt);
				return updateNvmContactInfo(filt);
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Accepts 1 to EMAIL_ADR_SIZE characters; a 36-character address, for example, returns false.
	 * The existing contact object is changed in place, or a new one is started if none is set, so
	 * the other fields survive.
	 */
	public boolean verifySetMyEmail(String email) {
		try {
			if (email.length() < 1 || email.length() > EMAIL_ADR_SIZE)
				throw new Exception("email invalid size");
			JSONObject myContact = getMyContactInfo();
			if (myContact == null)
				myContact = new JSONObject();
			myContact.put("email", email);
			setMyContactInfo(myContact);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Writes to storage only when the stored email or password differs from the filtered one, so
	 * an unchanged login causes no write. The object must contain both keys; otherwise getString
	 * throws and false is returned.
	 */
	boolean updateNvmContactInfo(JSONObject filteredContact) {
		try {
			OsirisNvmRecord nvm = new OsirisNvmRecord();
			nvm.readNvm(getApplicationContext());
			if (MyStr.cmp(nvm.getEmail(), filteredContact.getString("email")) == false
					|| MyStr.cmp(nvm.getPassword(), filteredContact.getString("password")) == false) {
				nvm.setEmail(filteredContact.getString("email"));
				nvm.setPassword(filteredContact.getString("password"));
				nvm.writeNvm(getApplicationContext());
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds the contact from the current email, password and any old_email, plus the filtered
	 * names. Keys outside that set, such as api_email, are dropped. With no contact info set, or
	 * no password in it, the call returns false.
	 */
	public boolean verifySetMyName(JSONObject self) {
		try {
			JSONObject myContact = getMyContactInfo();
			JSONObject filt = new JSONObject();
			if (myContact.has("old_email"))
				filt.put("old_email", myContact.getString("old_email"));
			filt.put("email", myContact.getString("email"));
			filt.put("password", myContact.getString("password"));
			if (JsonUtils.colFilter(filt, self, new FieldFilter[] { new FieldFilter("first_name", NAME_SIZE),
					new FieldFilter("last_name", NAME_SIZE) })) {
				setMyContactInfo(filt);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Null when no contact info is set or it lacks an email, because the exception in either case
	 * is swallowed.
	 */
	public String getMyEmail() {
		String ret = null;
		try {
			ret = mMyContactInfo.getString("email");
		} catch (Exception e) {
		}
		return ret;
	}

	public String getMyPassword() {
		String ret = null;
		try {
			ret = mMyContactInfo.getString("password");
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * The current contact must hold email, password, first_name and last_name, or getString throws
	 * and false is returned. api_email may be up to 100 characters, longer than the login email
	 * limit.
	 */
	public boolean verifySetMyApiEmail(JSONObject self) {
		try {
			JSONObject myContact = getMyContactInfo();
			JSONObject filt = new JSONObject();
			if (myContact.has("old_email"))
				filt.put("old_email", myContact.getString("old_email"));
			filt.put("email", myContact.getString("email"));
			filt.put("password", myContact.getString("password"));
			filt.put("first_name", myContact.getString("first_name"));
			filt.put("last_name", myContact.getString("last_name"));
			if (JsonUtils.colFilter(filt, self,
					new FieldFilter[] { new FieldFilter("api_email", 100) })) {
				setMyContactInfo(filt);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public JSONObject getNewUserContactInfo() {
		MyLog.d("[App][Get New User Contact Info] " + mNewUserContactInfo);
		return mNewUserContactInfo;
	}

	/**
	 * The same object is also appended to mMyContacts with block_me set to "N". The stored
	 * new-user info and the contact list therefore share one object, and later edits show in both.
	 */
	public void setNewUserContactInfo(JSONObject contactInfo) {
		MyLog.d("[App][Set New User Contact Info] " + contactInfo);
		mNewUserContactInfo = contactInfo;
		addNewUserToMyContacts(mNewUserContactInfo);
	}

	/**
	 * Filters to email and names and hands the result to setNewUserContactInfo, which appends it
	 * to the contact list. If that list is null, the append fails silently, but the new-user info
	 * is still stored.
	 */
	public boolean verifySetNewUserContactInfo(JSONObject newUserContact) {
		try {
			JSONObject filt = new JSONObject();
			if (JsonUtils.colFilter(filt, newUserContact, new FieldFilter[] {
					new FieldFilter("email", EMAIL_ADR_SIZE), new FieldFilter("first_name", NAME_SIZE),
					new FieldFilter("last_name", NAME_SIZE) })) {
				MyLog.d("Valid Contact = " + filt);
				setNewUserContactInfo(filt);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static JSONArray sortByName(List<Contact> l) {
		return sortByName(l, true);
	}

	/**
	 * Sorts the given list in place by last name, first name and email joined together, ignoring
	 * case, and reverses the order when ascending is false; "SmithAnn..." sorts before
	 * "SmithBob...". The caller sees the order through the list argument; the return value is
	 * null.
	 */
	public static JSONArray sortByName(List<Contact> l, final boolean ascending) {
		try {
			Collections.sort(l, new Comparator<Contact>() {
				public int compare(Contact contact1, Contact contact2) {
					String one = new String(), two = new String();
					try {
						one = contact1.getLastName() + contact1.getFirstName() + contact1.getEmail();
						two = contact2.getLastName() + contact2.getFirstName() + contact2.getEmail();
					} catch (Exception e) {
					}
					return ascending ? one.compareToIgnoreCase(two) : two.compareToIgnoreCase(one);
				}
			});
		} catch (Exception e) {
		}
		return null;
	}

	public JSONArray getSuggestedContacts() {
		MyLog.d("[App][Get Suggested Contacts] " + mSuggestedContacts);
		return mSuggestedContacts;
	}

	public void setSuggestedContacts(JSONArray suggestedContacts) {
		MyLog.d("[App][Set Suggested Contacts] " + suggestedContacts);
		mSuggestedContacts = suggestedContacts;
	}

	/**
	 * Null or empty input stores an empty array, so later readers get an array rather than null.
	 * Otherwise the list is replaced only if JsonUtils.colFilterArray accepts the rows under the
	 * email, name and one-character block_me limits, and its filtered copy is what gets stored.
	 */
	public boolean verifySetSuggestedContacts(JSONArray suggestedContacts) {
		try {
			if (suggestedContacts == null || suggestedContacts.length() == 0) {
				setSuggestedContacts(new JSONArray());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, suggestedContacts,
					new FieldFilter[] { new FieldFilter("email", EMAIL_ADR_SIZE), new FieldFilter("first_name", NAME_SIZE),
							new FieldFilter("last_name", NAME_SIZE), new FieldFilter("block_me", 1) })) {
				setSuggestedContacts(filt);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Picks the suggested contacts whose block_me is "Y" using JsonUtils.rowFilterArray. Returns
	 * null when that filter reports failure or throws.
	 */
	public JSONArray getBlockContacts() {
		try {
			MyLog.d("[App][Get Block Contacts] ");
			JSONArray filt = new JSONArray();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("block_me", "Y");
			MyLog.d("All = " + mSuggestedContacts);
			if (JsonUtils.rowFilterArray(filt, mSuggestedContacts, map)) {
				MyLog.d("Filt = " + mSuggestedContacts);
				return filt;
			}
		} catch (Exception e) {
		}
		return null;
	}

	public JSONArray getMyContacts() {
		MyLog.d("[App][Get My Contacts] " + mMyContacts);
		return mMyContacts;
	}

	public void setMyContacts(JSONArray myContacts) {
		MyLog.d("[App][Set My Contacts] " + myContacts);
		mMyContacts = myContacts;
	}

	/**
	 * Applies the same rules as verifySetSuggestedContacts to the user's own contact list.
	 */
	public boolean verifySetMyContacts(JSONArray myContacts) {
		try {
			if (myContacts == null || myContacts.length() == 0) {
				setMyContacts(new JSONArray());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, myContacts,
					new FieldFilter[] { new FieldFilter("email", EMAIL_ADR_SIZE), new FieldFilter("first_name", NAME_SIZE),
							new FieldFilter("last_name", NAME_SIZE), new FieldFilter("block_me", 1) })) {
				setMyContacts(filt);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Marks the contact as not blocked and appends it. A null contact list, or a null contact,
	 * throws inside and is ignored, so nothing is added.
	 */
	public void addNewUserToMyContacts(JSONObject newContact) {
		try {
			newContact.put("block_me", "N");
			mMyContacts.put(newContact);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "first last" joined by one space. If either name is missing, an empty string is
	 * returned rather than a partial name.
	 */
	public String getContactFullName(JSONObject contact) {
		try {
			return contact.getString("first_name") + " " + contact.getString("last_name");
		} catch (Exception e) {
			return new String();
		}
	}

	/**
	 * Returns the first contact whose email matches by MyStr.cmp, or null when there is no list or
	 * no match.
	 */
	public JSONObject findContactByEmail(String email) {
		try {
			JSONArray c = getMyContacts();
			for (int i = 0; i < c.length(); i++) {
				JSONObject contact = c.getJSONObject(i);
				if (MyStr.cmp(contact.getString("email"), email) == true) {
					MyLog.d("[App][Find Contact] Email = " + email + ", idx = " + i);
					return contact;
				}
			}
		} catch (Exception e) {
		}
		MyLog.d("[App][Find Contact] Email = " + email + " not found");
		return null;
	}

	public JSONArray getUnits() {
		MyLog.d("[App][Get Units] " + mUnits);
		return mUnits;
	}

	public void setUnits(JSONArray units) {
		MyLog.d("[App][Set Units] " + units);
		mUnits = units;
	}

	/**
	 * After filtering, each unit's last_connect_time is rewritten into readable form and the unit
	 * gets an empty users array. Earlier unit-user links are therefore gone until
	 * verifySetUnitUserLinks runs again. Null or empty input stores an empty array.
	 */
	public boolean verifySetUnits(JSONArray myUnits) {
		try {
			if (myUnits == null || myUnits.length() == 0) {
				setUnits(new JSONArray());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, myUnits,
					new FieldFilter[] { new FieldFilter("unit_id", 0), new FieldFilter("model", MODEL_SIZE),
							new FieldFilter("unit_name", UNIT_NAME_SIZE), new FieldFilter("real_name", UNIT_REAL_NAME_SIZE),
							new FieldFilter("permission", 1), new FieldFilter("is_preferred", 1),
							new FieldFilter("alarm_response", 0), new FieldFilter("trident_id", 0),
							new FieldFilter("valve_closed", 0), new FieldFilter("last_connect_time", 0) })) {
				for (int i = 0; i < filt.length(); i++) {
					JSONObject unit = filt.getJSONObject(i);
					// For example, "D 13:45:10", with D the date part, becomes "13:45 on D"; a
					// value without a space becomes an empty string.
					unit.put("last_connect_time", readableSqlDateTime(unit.getString("last_connect_time")));
					unit.put("users", new JSONArray());
				}
				setUnits(filt);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Drops the seconds after the last colon, then swaps the date and time around the last space,
	 * so "D 13:45:10" gives "13:45 on D". A string with no space throws inside and gives "", and
	 * so does null.
	 */
	public static String readableSqlDateTime(String str) {
		try {
			int idx = str.lastIndexOf(':');
			if (idx > 0)
				str = str.subSequence(0, idx).toString();
			idx = str.lastIndexOf(' ');
			String date = str.subSequence(0, idx).toString();
			String time = str.substring(idx + 1);
			return time + " on " + date;
		} catch (Exception e) {
		}
		return "";
	}

	public JSONObject getSelectedUnit() {
		MyLog.d("[App][Get Selected Unit] = " + mSelectedUnit);
		return mSelectedUnit;
	}

	/**
	 * Accepts only an object that is itself in mUnits; a copy with equal contents is refused.
	 */
	public boolean verifySetSelectedUnit(JSONObject unit) {
		try {
			MyLog.d("[App][Set Selected Unit] = " + unit);
			if (findUnit(unit) > -1) {
				mSelectedUnit = unit;
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Renames in place, and only for a unit object held in mUnits; the name is not length-checked
	 * here.
	 */
	public boolean verifySetUnitName(JSONObject unit, String name) {
		try {
			if (findUnit(unit) > -1) {
				unit.put("unit_name", name);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns the first unit whose unit_id, read as an int, equals the id. A unit without a
	 * numeric unit_id throws and ends the search with null, even if a later unit would match.
	 */
	public JSONObject findUnitById(int unitId) {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (unitId == unit.getInt("unit_id")) {
					MyLog.d("[App][Find Unit] id = " + unitId + ", idx = " + i);
					return unit;
				}
			}
		} catch (Exception e) {
		}
		MyLog.d("[App][Find Unit] id = " + unitId + " not found");
		return null;
	}

	/**
	 * Compares by reference, not by content. An index comes back only for the exact object stored
	 * in mUnits; copies, null and a null mUnits all give -1.
	 */
	public int findUnit(JSONObject unit) {
		try {
			for (int i = 0; i < mUnits.length(); i++)
				if (mUnits.getJSONObject(i) == unit)
					return i;
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Searches the users array that verifySetUnitUserLinks fills. Returns null when the unit has
	 * no users array or no matching email.
	 */
	public JSONObject findUnitUserByEmail(JSONObject unit, String email) {
		try {
			JSONArray users = unit.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				if (MyStr.cmp(user.getString("email"), email) == true) {
					MyLog.d("[App][Find Unit-User] Email = " + email + ", idx = " + i);
					return user;
				}
			}
		} catch (Exception e) {
		}
		MyLog.d("[App][Find Unit-User] Email = " + email + " not found");
		return null;
	}

	public int getCurrentUnitId() {
		MyLog.d("[App][Get Current Unit Id] = " + mCurrentUnitId);
		return mCurrentUnitId;
	}

	public void setCurrentUnitId(int currentUnitId) {
		MyLog.d("[App][Set Current Unit Id] = " + currentUnitId);
		mCurrentUnitId = currentUnitId;
	}

	/**
	 * Trident is checked before Poseidon. Any other case, including no current unit, is reported
	 * with the Osiris device string.
	 */
	public String getCurrentDevice() {
		return getString(
				isCurrentUnitTrident() ? R.string.trident_device : (isCurrentUnitPoseidon() ? R.string.poseidon_device : R.string.osiris_device));
	}

	public boolean isCurrentUnitRev1Osiris() {
		return isCurrentUnitOsiris() && isCurrentUnitRev1();
	}

	/**
	 * True for a revision-1 Osiris whose firmware revision lacks the "U" suffix.
	 */
	public boolean isCurrentUnitRev1BasicOsiris() {
		return isCurrentUnitRev1Osiris() && isCurrentUnitUpgraded() == false;
	}

	/**
	 * Reads the first dot-separated part of the firmware revision config value: "1.U" and "1.0"
	 * give true, "2.0" gives false. A missing value is read as an empty string and also gives
	 * false.
	 */
	public static boolean isCurrentUnitRev1() {
		try {
			return MyStr.cmp(
					getInstance().getCfgVal("devNextPic32FirmwareRev").split("\\.")[0], "1");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the second dot-separated part: "1.U" gives true and "1.0" gives false. A value with no
	 * dot throws on index 1 and gives false.
	 */
	public static boolean isCurrentUnitUpgraded() {
		try {
			return MyStr.cmp(
					getInstance().getCfgVal("devNextPic32FirmwareRev").split("\\.")[1], "U");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Case-insensitive match on the current unit's model. With no current unit or no model field,
	 * the exception is swallowed and false is returned; the Poseidon and Trident checks below work
	 * the same way.
	 */
	public boolean isCurrentUnitOsiris() {
		try {
			return getCurrentUnit().getString("model").equalsIgnoreCase("Osiris");
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isCurrentUnitPoseidon() {
		try {
			return getCurrentUnit().getString("model").equalsIgnoreCase("Poseidon");
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isCurrentUnitTrident() {
		try {
			return getCurrentUnit().getString("model").equalsIgnoreCase("Trident");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * org.json reports JSONObject.NULL as equal to null, so a trident_id of NULL, as written by
	 * deleteMeterTridentLinks, reads as no Trident. A missing key throws and also gives false.
	 */
	public boolean currentUnitHasTrident() {
		try {
			return getCurrentUnit().get("trident_id").equals(null) == false;
		} catch (Exception e) {
			return false;
		}
	}

	public JSONObject getCurrentUnit() {
		MyLog.d("[App][Get Current Unit] = " + mCurrentUnit);
		return mCurrentUnit;
	}

	/**
	 * Null when there is no current unit or it has no permission field.
	 */
	public String getCurrentUnitPermission() {
		try {
			MyLog.d("[App][Get Current Unit Permission] = " + getCurrentUnit().getString("permission"));
			return getCurrentUnit().getString("permission");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Resets CommonUI's redirected-to-alarm flag before switching. mCurrentUnitId is taken from
	 * unit_id, with 0 used for null or for a unit without one.
	 */
	public void setCurrentUnit(JSONObject unit) {
		try {
			MyLog.d("[App][Set Current Unit] = " + unit);
			CommonUI.setRedirectedToAlarm(false);
			mCurrentUnit = unit;
			setCurrentUnitId(unit != null && unit.has("unit_id") ? unit.getInt("unit_id") : 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Switches only to an object held in mUnits, compared by reference. Otherwise it returns false
	 * and the current unit stays unchanged.
	 */
	public boolean verifySetCurrentUnit(JSONObject unit) {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				if (mUnits.getJSONObject(i) == unit) {
					setCurrentUnit(unit);
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	boolean getUnitLocal() {
		MyLog.d("[App][Get Unit Local] = " + mUnitLocal);
		return mUnitLocal;
	}

	void setUnitLocal(boolean unitLocal) {
		MyLog.d("[App][Set Unit Local] = " + unitLocal);
		mUnitLocal = unitLocal;
	}

	public JSONObject getPreferredUnit() {
		MyLog.d("[App][Get Preferred Unit] = " + mPreferredUnit);
		return mPreferredUnit;
	}

	public void setPreferredUnit(JSONObject unit) {
		MyLog.d("[App][Set Preferred Unit] = " + unit);
		mPreferredUnit = unit;
	}

	/**
	 * Marks the given unit "Y" and every other unit "N". If the object is not in mUnits by
	 * reference, all units end up "N", mPreferredUnit is unchanged, and true is still returned.
	 */
	public boolean verifySetPreferredUnit(JSONObject unit) {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject check = mUnits.getJSONObject(i);
				if (check == unit) {
					check.put("is_preferred", "Y");
					setPreferredUnit(unit);
				} else {
					check.put("is_preferred", "N");
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public JSONObject getRegisterUnit() {
		MyLog.d("[App][Get Register Unit] = " + mRegisterUnit);
		return mRegisterUnit;
	}

	public void setRegisterUnit(JSONObject unit) {
		MyLog.d("[App][Set Register Unit] = " + unit);
		mRegisterUnit = unit;
	}

	/**
	 * Returns the units the user owns (permission "C") that are not Tridents, or null if a unit
	 * lacks permission or model.
	 */
	public JSONArray getMyMeters() {
		try {
			JSONArray allMeters = new JSONArray();
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (MyStr.cmp(unit.getString("permission"), "C") == true
						&& MyStr.cmp(unit.getString("model"), "Trident") == false) {
					allMeters.put(unit);
				}
			}
			return allMeters;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the owned Trident units, with the same failure rule.
	 */
	public JSONArray getMyTridents() {
		try {
			JSONArray allTridents = new JSONArray();
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (MyStr.cmp(unit.getString("permission"), "C") == true
						&& MyStr.cmp(unit.getString("model"), "Trident") == true) {
					allTridents.put(unit);
				}
			}
			return allTridents;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * For each owned non-Trident unit with a non-null trident_id, scans all units for the one
	 * whose unit_id equals it. It emits meter_id and trident_id with that Trident's unit_name and
	 * real_name. A meter pointing at an id not in the list produces no row.
	 */
	public JSONArray getMeterTridentLinks() {
		try {
			JSONArray allLinks = new JSONArray();
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (MyStr.cmp(unit.getString("permission"), "C") == true
						&& MyStr.cmp(unit.getString("model"), "Trident") == false && unit.has("trident_id")
						&& unit.get("trident_id") != null && unit.get("trident_id") != JSONObject.NULL) {
					// The inner loop runs over all units, so n units cost n by n comparisons; the
					// Trident's own permission is not checked.
					int tridentId = unit.getInt("trident_id");
					for (int j = 0; j < mUnits.length(); j++) {
						JSONObject trident = mUnits.getJSONObject(j);
						if (trident.getInt("unit_id") == tridentId) {
							allLinks.put(new JSONObject().put("meter_id", unit.getInt("unit_id"))
									.put("trident_id", unit.getInt("trident_id"))
									.put("unit_name", trident.getString("unit_name"))
									.put("real_name", trident.getString("real_name")));
						}
					}
				}
			}
			return allLinks;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sets trident_id to JSONObject.NULL on every owned non-Trident unit; currentUnitHasTrident
	 * and getMeterTridentLinks then read this as no link.
	 */
	public boolean deleteMeterTridentLinks() {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (MyStr.cmp(unit.getString("permission"), "C") == true
						&& MyStr.cmp(unit.getString("model"), "Trident") == false) {
					unit.put("trident_id", JSONObject.NULL);
					MyLog.d("[App][Delete Unit-Trident Links] Unit = " + unit);
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Clears the existing links first, so the server list replaces them rather than adding to
	 * them. Links to unknown units or units not owned are ignored, and an empty list just clears.
	 */
	public boolean verifySetMeterTridentLinks(JSONArray myLinks) {
		try {
			if (myLinks == null || myLinks.length() == 0) {
				return deleteMeterTridentLinks();
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, myLinks,
					new FieldFilter[] { new FieldFilter("meter_id", 0), new FieldFilter("trident_id", 0) })) {
				deleteMeterTridentLinks();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject link = filt.getJSONObject(i);
					MyLog.d("Meter Tri = " + link);
					JSONObject unit = findUnitById(link.getInt("meter_id"));
					if (unit != null) {
						MyLog.d("Perm = " + unit.getString("permission"));
						if (MyStr.cmp(unit.getString("permission"), "C")) {
							unit.put("trident_id", link.getInt("trident_id"));
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * With ownedOnly false, the users of every unit are gathered; otherwise only those of units
	 * with permission "C". The returned user objects are the stored ones, not copies.
	 */
	public JSONArray getUnitUserLinks(boolean ownedOnly) {
		try {
			JSONArray allLinks = new JSONArray();
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (ownedOnly == false || MyStr.cmp(unit.getString("permission"), "C")) {
					JSONArray users = unit.getJSONArray("users");
					for (int j = 0; j < users.length(); j++) {
						JSONObject user = users.getJSONObject(j);
						MyLog.d("[App][Get Unit-User Links] Unit Id = " + unit.getInt("unit_id") + ", User = " + user);
						allLinks.put(user);
					}
				}
			}
			return allLinks;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Gives a fresh empty users array to the same set of units that getUnitUserLinks would read.
	 */
	public boolean deleteUnitUserLinks(boolean ownedOnly) {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (ownedOnly == false || MyStr.cmp(unit.getString("permission"), "C")) {
					unit.put("users", new JSONArray());
					MyLog.d("[App][Delete Unit-User Links] Unit = " + unit);
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Clears first, then appends each filtered link to its unit's users array. That link object
	 * becomes the user entry that findUnitUserByEmail and the alarm-response setters later find by
	 * email. Links for unknown units, or for units not owned when ownedOnly is true, are dropped.
	 */
	public boolean verifySetUnitUserLinks(JSONArray myLinks, boolean ownedOnly) {
		try {
			if (myLinks == null || myLinks.length() == 0) {
				return deleteUnitUserLinks(ownedOnly);
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, myLinks, new FieldFilter[] { new FieldFilter("unit_id", 0),
					new FieldFilter("email", EMAIL_ADR_SIZE), new FieldFilter("unit_name", UNIT_NAME_SIZE),
					new FieldFilter("permission", 1) })) {
				deleteUnitUserLinks(ownedOnly);
				for (int i = 0; i < filt.length(); i++) {
					JSONObject link = filt.getJSONObject(i);
					JSONObject unit = findUnitById(link.getInt("unit_id"));
					if (unit != null && (ownedOnly == false || MyStr.cmp(unit.getString("permission"), "C"))) {
						unit.getJSONArray("users").put(link);
						MyLog.d("[App][Verify/Set Unit-User Links] Unit Id = " + unit.getInt("unit_id") + " Users = "
								+ link);
					}
				}
				MyLog.d("Units = " + getUnits());
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns the live map, so changes made by the caller alter the config directly.
	 */
	public HashMap<String, JSONObject> getConfigHash() {
		MyLog.d("[App][Get Config Hash] " + mConfig);
		return mConfig;
	}

	public void setConfigHash(HashMap<String, JSONObject> cfg) {
		MyLog.d("[App][Set Config Hash] " + cfg);
		mConfig = cfg;
	}

	/**
	 * Collects the entries whose modified flag is "Y" as rows of val, source and field. Each entry
	 * is deep-cloned first, so removing modified from the row leaves the stored entry intact. An
	 * entry without a modified key throws and makes the whole result null.
	 */
	public JSONArray getModifiedConfigJson() {
		try {
			JSONArray json = new JSONArray();
			JSONObject cfg;
			for (Map.Entry<String, JSONObject> entry : mConfig.entrySet()) {
				String key = entry.getKey();
				cfg = JsonUtils.deepCloneJsonObj(entry.getValue());
				MyLog.d("[App][Get Config JSON] Hash[" + key + "] = " + cfg);
				if (MyStr.cmp(cfg.getString("modified"), "Y") == true) {
					// In org.json, putting null under a key removes it, so the row loses modified
					// and gains field.
					cfg.put("field", key).put("modified", null);
					json.put(cfg);
					MyLog.d("[App][Get Config JSON] Add Hash[" + key + "] = " + cfg);
				}
			}
			MyLog.d("[App][Get Config JSON] Hash = " + json);
			return json;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sets modified to "N" on every entry in place; putting the same object back under its key
	 * does not change the map.
	 */
	public void clearModifiedConfigJson() {
		try {
			JSONObject cfg;
			for (Map.Entry<String, JSONObject> entry : mConfig.entrySet()) {
				String key = entry.getKey();
				cfg = mConfig.get(key);
				cfg.put("modified", "N");
				mConfig.put(key, cfg);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Replaces the whole map with the server's rows, each marked modified "N" with its given
	 * source, so app edits still marked "Y" are discarded. The retry timing in storage is then
	 * refreshed from the new values.
	 */
	public boolean verifySetConfigJson(JSONArray config) {
		try {
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, config, new FieldFilter[] { new FieldFilter("field", CONFIG_FIELD_SIZE),
					new FieldFilter("val", CONFIG_VAL_SIZE), new FieldFilter("source", 1) })) {
				HashMap<String, JSONObject> cfg = new HashMap<String, JSONObject>();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject c = filt.getJSONObject(i);
					cfg.put(c.getString("field"), new JSONObject().put("val", c.getString("val"))
							.put("source", c.getString("source")).put("modified", "N"));
				}
				setConfigHash(cfg);
				updateNvmServerTiming();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Merges rows into the existing map. Rows from the app get source "A" and modified "Y". Rows
	 * from the server keep their source with modified "N", but they are skipped for fields the app
	 * has already marked modified.
	 */
	public boolean updateConfigJson(JSONArray config, boolean setByApp) {
		try {
			JSONObject jsonObj;
			HashMap<String, JSONObject> cfg = getConfigHash();
			for (int i = 0; i < config.length(); i++) {
				JSONObject c = config.getJSONObject(i);
				String field = c.getString("field");
				// For example, if the app sets appDisplayTempUnit to "F" (modified "Y"), a later
				// server row with "C" for that field is ignored until clearModifiedConfigJson
				// resets the flag.
				if (setByApp == false && fieldInConfig(field)
						&& MyStr.cmp(cfg.get(field).getString("modified"), "Y") == true) {
					continue;
				}
				jsonObj = new JSONObject();
				jsonObj.put("val", c.getString("val"));
				if (setByApp == true)
					jsonObj.put("source", "A").put("modified", "Y");
				else
					jsonObj.put("source", c.getString("source")).put("modified", "N");
				cfg.put(field, jsonObj);
			}
			updateNvmServerTiming();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True only when the field exists with a non-null entry; throws if mConfig is null.
	 */
	boolean fieldInConfig(String field) {
		return mConfig.containsKey(field) && mConfig.get(field) != null;
	}

	/**
	 * Returns the stored entry itself, or null for an unknown field. A null mConfig throws
	 * NullPointerException here, unlike getCfgVal.
	 */
	public JSONObject getCfgField(String field) {
		MyLog.d("[Get Cfg Field] = " + mConfig.get(field));
		return mConfig.get(field);
	}

	/**
	 * Returns an empty string for a missing field, an entry without val, or a null map.
	 */
	public String getCfgVal(String field) {
		try {
			String ret = mConfig.get(field).getString("val");
			MyLog.d("[Get Cfg Str] = " + ret);
			return ret;
		} catch (Exception e) {
		}
		return new String();
	}

	/**
	 * Returns 0 for missing or non-integer values: "3.5" and "" both give 0, and so does a value
	 * beyond the int range.
	 */
	public int getCfgIntVal(String field) {
		try {
			int ret = Integer.parseInt(mConfig.get(field).getString("val"));
			MyLog.d("[Get Cfg Int] = " + ret);
			return ret;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Parses with Float.valueOf; missing or unparseable values give 0.0.
	 */
	public float getCfgFloatVal(String field) {
		try {
			float ret = Float.valueOf(mConfig.get(field).getString("val"));
			MyLog.d("[Get Cfg Float] = " + ret);
			return ret;
		} catch (Exception e) {
		}
		return 0.0f;
	}

	/**
	 * Records one app edit as source "A" and modified "Y", replacing any entry for the field. It
	 * then refreshes the retry timing in storage, which matters when the field is one of the three
	 * timing keys.
	 */
	public boolean verifySetCfgField(String field, String val) {
		try {
			if (field.length() > CONFIG_FIELD_SIZE || val.length() > CONFIG_VAL_SIZE)
				throw new Exception("field or value too large");
			JSONObject cfg = new JSONObject();
			cfg.put("val", val).put("source", "A").put("modified", "Y");
			mConfig.put(field, cfg);
			MyLog.d("HHHH Field = " + field + ", Args = " + cfg);
			updateNvmServerTiming();
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Any value other than "F" by MyStr.cmp, including a missing one, gives Celsius.
	 */
	String getConfigTemperatureUnit() {
		return MyStr.cmp(getCfgVal("appDisplayTempUnit"), "F") ? "F" : "C";
	}

	/**
	 * "Gallons" and "Liters" pass through; every other value, including a missing one, maps to
	 * "Minutes".
	 */
	String getConfigFlowUnit() {
		String val = getCfgVal("appDisplayFlowUnit");
		return MyStr.cmp(val, "Gallons") ? "Gallons" : (MyStr.cmp(val, "Liters") ? "Liters" : "Minutes");
	}

	/**
	 * Reads the three retry settings from config and writes them to storage only if one differs
	 * from the saved value. A missing setting reads as 0 and is compared and saved as 0.
	 */
	boolean updateNvmServerTiming() {
		try {
			OsirisNvmRecord nvm = new OsirisNvmRecord();
			nvm.readNvm(getApplicationContext());
			int maxTries = getCfgIntVal("appMaxServerTries");
			int shortWaitSec = getCfgIntVal("appShortServerRetrySec");
			int longWaitSec = getCfgIntVal("appLongServerRetrySec");
			if (nvm.getMaxTries() != maxTries || nvm.getShortWaitSec() != shortWaitSec
					|| nvm.getLongWaitSec() != longWaitSec) {
				nvm.setMaxTries(maxTries);
				nvm.setShortWaitSec(shortWaitSec);
				nvm.setLongWaitSec(longWaitSec);
				nvm.writeNvm(getApplicationContext());
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Null or empty input clears the list to null. Otherwise the filtered copy is stored when
	 * JsonUtils accepts name, slogan, phone_number and logo under their limits.
	 */
	public boolean verifySetPlumbers(JSONArray jsonArray) {
		try {
			if (jsonArray == null || jsonArray.length() == 0) {
				mPlumbers = null;
				return true;
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, jsonArray,
					new FieldFilter[] { new FieldFilter("name", 255), new FieldFilter("slogan", 255),
							new FieldFilter("phone_number", 15), new FieldFilter("logo", 0) })) {
				mPlumbers = filt;
				MyLog.d("mPlumbers = " + mPlumbers);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public JSONArray getPlumbers() {
		MyLog.d("Plumbers = " + mPlumbers);
		return mPlumbers;
	}

	public void setCommands(String[] commands) {
		this.commands = commands;
	}

	/**
	 * Wraps a single command in a one-element array, so getCommands returns an array whichever
	 * overload was used.
	 */
	public void setCommands(String commands) {
		this.commands = new String[] { commands };
	}

	public String[] getCommands() {
		return commands;
	}

	/**
	 * Sets both mute fields to JSONObject.NULL on every unit; isUnitAlarming treats this as not
	 * muted.
	 */
	public boolean deleteMutes() {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (unit != null) {
					unit.put("mute_minutes", JSONObject.NULL).put("mute_time_updated", JSONObject.NULL);
				}
				MyLog.d("[App][Delete Mutes] Unit = " + unit);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Clears all mutes first, then sets minutes and time_updated on each unit found by id, so
	 * units absent from the list end up unmuted. An empty list just clears.
	 */
	public boolean verifySetMutes(JSONArray myMutes) {
		try {
			if (myMutes == null || myMutes.length() == 0) {
				return deleteMutes();
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, myMutes,
					new FieldFilter[] { new FieldFilter("unit_id", 0), new FieldFilter("minutes", 0),
							new FieldFilter("time_updated", 0) })) {
				deleteMutes();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject mute = filt.getJSONObject(i);
					JSONObject unit = findUnitById(mute.getInt("unit_id"));
					if (unit != null) {
						unit.put("mute_minutes", mute.getInt("minutes")).put("mute_time_updated",
								mute.getString("time_updated"));
					}
					MyLog.d("[App][Set Mutes] Unit = " + unit);
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns null when the unit has no mute keys. A cleared mute still has the keys with NULL
	 * values, so an object holding two NULLs comes back.
	 */
	public JSONObject getMute(JSONObject unit) {
		try {
			if (unit.has("mute_minutes") && unit.has("mute_time_updated")) {
				JSONObject ret = new JSONObject().put("minutes", unit.get("mute_minutes")).put("time_updated",
						unit.get("mute_time_updated"));
				MyLog.d("[App][Get Mute] " + ret);
				return ret;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns 0 when the unit has no numeric mute_minutes, which includes after deleteMutes.
	 */
	public int getMuteMinutes(JSONObject unit) {
		try {
			return unit.getInt("mute_minutes");
		} catch (Exception e) {
		}
		return 0;
	}

	public boolean setMuteMinutes(JSONObject unit, int mute) {
		try {
			unit.put("mute_minutes", mute);
			MyLog.d("[App][Set Mute Minutes] " + mute);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public boolean curUnitIsMuted() {
		return unitIsMuted(getCurrentUnit());
	}

	/**
	 * The unit is muted while the seconds since mute_time_updated are at most mute_minutes × 60.
	 * With 30 minutes, the limit is 1,800 s, so a mute set 600 s ago gives true. Without a numeric
	 * mute_minutes, getInt throws and the result is false. This test includes the boundary, while
	 * isUnitAlarming compares whole minutes with <.
	 */
	public boolean unitIsMuted(JSONObject unit) {
		boolean ret = false;
		try {
			int secAgo = unitMuteSecondsAgo(unit);
			ret = (secAgo <= unit.getInt("mute_minutes") * 60);
			MyLog.d("[Is Muted] Mute = " + secAgo + " Sec Ago, Mute = " + (ret ? "T" : "F"));
		} catch (Exception e) {
			ret = false;
			MyLog.d("[Is Muted] Not Muted");
		}
		return ret;
	}

	/**
	 * Counts seconds from mute_time_updated, read as UTC, to now. Returns 0 when either mute key
	 * is missing or the time does not parse, and a negative count when the time lies in the
	 * future.
	 */
	public int unitMuteSecondsAgo(JSONObject unit) {
		int ret = 0;
		try {
			if (unit.has("mute_minutes") && unit.has("mute_time_updated")) {
				DateTime now = new DateTime().toDateTime(DateTimeZone.UTC);
				DateTime updated = mysqlDateTimeFormat.withZoneUTC().parseDateTime(unit.getString("mute_time_updated"));
				ret = Seconds.secondsBetween(updated, now).getSeconds();
				MyLog.d("[Mute Sec Ago] mute min = " + unit.get("mute_minutes") + ", time updated = "
						+ unit.get("mute_time_updated") + ", now = " + now);
				MyLog.d("[Mute Sec Ago] Mute = " + ret + " Sec Ago");
				return ret;
			}
		} catch (Exception e) {
		}
		ret = 0;
		MyLog.d("[Mute Sec Ago] None");
		return ret;
	}

	/**
	 * Marks every unit inactive; alarm_type and alarm_time_cancelled stay as they were.
	 */
	public boolean deleteAlarms() {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (unit != null) {
					unit.put("alarm_is_active", "N");
				}
				MyLog.d("[App][Delete Alarms] Unit = " + unit);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Clears every alarm first, then copies is_active, ttype and time_cancelled onto the unit
	 * found by unit_id. Units missing from the list are left inactive, and an empty list only
	 * clears.
	 */
	public boolean verifySetAlarms(JSONArray myAlarms) {
		try {
			if (myAlarms == null || myAlarms.length() == 0) {
				return deleteAlarms();
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, myAlarms,
					new FieldFilter[] { new FieldFilter("unit_id", 0), new FieldFilter("ttype", ALARM_TYPE_SIZE),
							new FieldFilter("is_active", 1), new FieldFilter("time_cancelled", 0) })) {
				deleteAlarms();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject alarm = filt.getJSONObject(i);
					JSONObject unit = findUnitById(alarm.getInt("unit_id"));
					if (unit != null) {
						unit.put("alarm_is_active", alarm.getString("is_active")).put("alarm_type",
								alarm.getString("ttype")).put("alarm_time_cancelled",
										alarm.getString("time_cancelled"));
					}
					MyLog.d("[App][Set Alarms] Unit = " + unit);
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns the first alarming unit in list order, checked against the current UTC time, or null
	 * if there is none. With other false, the current unit is skipped by reference; with other
	 * true, it counts as well.
	 */
	public JSONObject getAnyAlarm(boolean other) {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if ((other || mCurrentUnit != unit)
						&& isUnitAlarming(unit, new DateTime().toDateTime(DateTimeZone.UTC)) == true) {
					MyLog.d("[App][Get Any Alarm] Unit[" + i + "] = " + unit);
					return unit;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public boolean isCurUnitAlarming() {
		boolean ret = isUnitAlarming(getCurrentUnit(), new DateTime().toDateTime(DateTimeZone.UTC));
		MyLog.d("[App][Cur Unit Alarm] = " + ret);
		return ret;
	}

	/**
	 * A unit is alarming when alarm_is_active is "Y" and both alarm_type and alarm_time_cancelled
	 * are present, unless a mute is set and still running. The early checks throw to reach the
	 * false branch, so a null unit also gives false.
	 */
	public boolean isUnitAlarming(JSONObject unit, DateTime now) {
		try {
			getConfigHash();
			MyLog.d("[App][Get Alarm] Unit = " + unit);
			if (MyStr.cmp(unit.getString("alarm_is_active"), "Y") == false || unit.has("alarm_type") == false
					|| unit.has("alarm_time_cancelled") == false)
				throw new Exception("");
			MyLog.d("PAST TIME");
			// Both mute keys must be present and hold real values; JSONObject.NULL, as written by
			// deleteMutes, skips the mute test.
			if (unit.has("mute_minutes") && unit.has("mute_time_updated") && unit.get("mute_minutes") != null
					&& unit.get("mute_time_updated") != null && unit.get("mute_minutes") != JSONObject.NULL
					&& unit.get("mute_time_updated") != JSONObject.NULL) {
				MyLog.d("[App][Is Unit Alarming] Mute Min = " + unit.get("mute_minutes") + ", time updated = "
						+ unit.get("mute_time_updated"));
				// Counts whole minutes from the mute time (UTC) to now. With mute_minutes 30 and a
				// mute set 10 minutes ago, 10 < 30, so the unit is muted and not alarming; at 30
				// minutes it alarms again.
				int minAgo = Minutes
						.minutesBetween(
								mysqlDateTimeFormat.withZoneUTC().parseDateTime(unit.getString("mute_time_updated")),
								now)
						.getMinutes();
				boolean ret = minAgo < unit.getInt("mute_minutes");
				MyLog.d("[App][Is Unit Alarming] Mute = " + minAgo + " Min Ago, Mute = " + (ret ? "T" : "F"));
				if (ret)
					return false;
			}
			MyLog.d("PAST MUTE");
			MyLog.d("[App][Get Alarm] Yes Alarm");
			return true;
		} catch (Exception e) {
			MyLog.d("[App][Get Alarm] No Alarm");
		}
		return false;
	}

	/**
	 * Sets the unit inactive only if it is held in mUnits, but returns true whether or not it was
	 * found.
	 */
	public boolean deleteAlarm(JSONObject unit) {
		try {
			if (findUnit(unit) > -1) {
				unit.put("alarm_is_active", "N");
				MyLog.d("[App][Delete Alarm] Unit = " + unit);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Gathers the stored user objects of every unit, creating an empty users array for units that
	 * lack one. Returns null if the unit list is null.
	 */
	public JSONArray getUserAlarmResponses() {
		try {
			JSONArray allResponses = new JSONArray();
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (unit.has("users") == false) {
					unit.put("users", new JSONArray());
				}
				JSONArray users = unit.getJSONArray("users");
				for (int j = 0; j < users.length(); j++) {
					JSONObject user = users.getJSONObject(j);
					allResponses.put(users.getJSONObject(j));
					MyLog.d("[App][Delete Alarm Responses] Unit Id = " + unit.getInt("unit_id") + ", User = " + user);
				}
			}
			return allResponses;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sets alarm_response to JSONObject.NULL on every user of every unit, adding empty users
	 * arrays where they are missing.
	 */
	public boolean deleteUserAlarmResponses() {
		try {
			for (int i = 0; i < mUnits.length(); i++) {
				JSONObject unit = mUnits.getJSONObject(i);
				if (unit.has("users") == false) {
					unit.put("users", new JSONArray());
				}
				JSONArray users = unit.getJSONArray("users");
				for (int j = 0; j < users.length(); j++) {
					JSONObject user = users.getJSONObject(j);
					user.put("alarm_response", JSONObject.NULL);
				}
				MyLog.d("[App][Delete Alarm Responses] Unit = " + unit);
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Resets every response first, then sets each row's response on the user found by unit_id and
	 * email. Rows for unknown units or users are ignored, and an empty list only resets.
	 */
	public boolean verifySetUserAlarmResponses(JSONArray myAlarmResponses) {
		try {
			if (myAlarmResponses == null || myAlarmResponses.length() == 0) {
				return deleteUserAlarmResponses();
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, myAlarmResponses, new FieldFilter[] { new FieldFilter("unit_id", 0),
					new FieldFilter("email", EMAIL_ADR_SIZE), new FieldFilter("alarm_response", 0) })) {
				deleteUserAlarmResponses();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject alarmResponse = filt.getJSONObject(i);
					JSONObject unit = findUnitById(alarmResponse.getInt("unit_id"));
					if (unit != null) {
						JSONObject user = findUnitUserByEmail(unit, alarmResponse.getString("email"));
						if (user != null) {
							String resp = alarmResponse.getString("alarm_response");
							// A response that arrives as the text "null" is stored as
							// JSONObject.NULL, the same as a cleared one.
							user.put("alarm_response",
									(resp == null || MyStr.cmp(resp, "null") == true) ? JSONObject.NULL : resp);
							MyLog.d(
									"[App][Set Alarm Responses] Unit = " + unit.getInt("unit_id") + ", User Email = "
											+ user.getString("email") + ",  Response = "
											+ alarmResponse.getString("alarm_response"));
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
			MyLog.d("[App][Set Alarm Responses] Exception! " + e.toString());
		}
		return false;
	}

	/**
	 * Reads alarm_response on the unit object itself, not on its users. Returns null when the unit
	 * is not in mUnits or has no response.
	 */
	public String getMyAlarmResponse(JSONObject unit) {
		String ret = null;
		try {
			if (findUnit(unit) > -1) {
				ret = (unit.has("alarm_response") == false) ? null : unit.getString("alarm_response");
				MyLog.d("[App][Get My Alarm Response] unit id = " + unit.get("unit_id") + ", response = " + ret);
				return ret;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Keeps only the first character, so "Yes" becomes "Y". A null response removes the key,
	 * because putting null removes it in org.json; an empty string throws and gives false.
	 */
	public boolean verifySetMyAlarmResponse(JSONObject unit, String response) {
		try {
			if (findUnit(unit) > -1) {
				MyLog.d("[App][Set My Alarm Response] unit id = " + unit.get("unit_id") + ", response = " + response);
				unit.put("alarm_response", (response == null || response == JSONObject.NULL) ? null
						: Character.toString(response.charAt(0)));
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * A null time stores JSONObject.NULL. Otherwise the text is parsed with mysqlDateTimeFormat in
	 * the default zone, and the parsed DateTime object is stored rather than the string.
	 * Unparseable text gives false.
	 */
	public boolean verifySetAlarmCancelTime(JSONObject unit, String time) {
		try {
			if (findUnit(unit) > -1) {
				MyLog.d("[App][Set Alarm Cancel Time] unit id = " + unit.get("unit_id") + ", time = " + time);
				if (time == null)
					unit.put("alarm_time_cancelled", JSONObject.NULL);
				else {
					unit.put("alarm_time_cancelled", mysqlDateTimeFormat.parseDateTime(time));
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public String getForecast() {
		MyLog.d("[App][Get Forecast] " + mForecast);
		return mForecast;
	}

	public void setForecast(String forecast) {
		MyLog.d("[App][Set Forecast] " + forecast);
		mForecast = forecast;
	}

	/**
	 * Null becomes an empty string, so getForecast returns a non-null value after this call.
	 */
	public boolean verifySetForecast(String forecast) {
		try {
			if (forecast == null)
				setForecast(new String());
			else
				setForecast(forecast);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public LinkedHashMap<String, JSONObject> getSensorMinutes() {
		MyLog.d("[App][Get Sensor Minutes] = " + mSensorMinute);
		return mSensorMinute;
	}

	public void setSensorMinutes(LinkedHashMap<String, JSONObject> sensorMinute) {
		MyLog.d("[App][Set Sensor Minutes] = " + sensorMinute);
		mSensorMinute = sensorMinute;
	}

	/**
	 * Null or empty input stores an empty map. Each row is keyed by da-HH-mm with a zero-padded
	 * hour and minute, given an rd label of HH:mm, and stripped of da, hr and mn. For example, hr
	 * 7 and mn 5 give the key suffix -07-05 and rd 07:05.
	 */
	public boolean verifySetSensorMinutes(JSONArray sensorMinutes) {
		MyLog.d("[App][Verify/Set Sensor Minutes] = " + sensorMinutes);
		try {
			if (sensorMinutes == null || sensorMinutes.length() == 0) {
				setSensorMinutes(new LinkedHashMap<String, JSONObject>());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (validSensorMinutes(filt, sensorMinutes)) {
				LinkedHashMap<String, JSONObject> hash = new LinkedHashMap<String, JSONObject>();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject sensorMinute = filt.getJSONObject(i);
					String hour = String.format("%02d", sensorMinute.getInt("hr"));
					String minute = String.format("%02d", sensorMinute.getInt("mn"));
					String key = sensorMinute.getString("da") + "-" + hour + "-" + minute;
					// Putting null removes da, hr and mn from the stored row, leaving fl and rd;
					// the date survives only in the key.
					sensorMinute.put("rd", hour + ":" + minute).put("da", null).put("hr", null).put("mn", null);
					hash.put(key, sensorMinute);
				}
				setSensorMinutes(hash);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean validSensorMinutes(JSONArray filt, JSONArray sensorMinutes) {
		return JsonUtils.colFilterArray(filt, sensorMinutes, new FieldFilter[] { new FieldFilter("da", 0),
				new FieldFilter("hr", 0), new FieldFilter("mn", 0), new FieldFilter("fl", 0) });
	}

	public HashMap<String, JSONObject> getSensorHours() {
		MyLog.d("[App][Get Sensor Hours] = " + mSensorHour);
		return mSensorHour;
	}

	public void setSensorHours(HashMap<String, JSONObject> sensorHour) {
		MyLog.d("[App][Set Sensor Hours] = " + sensorHour);
		mSensorHour = sensorHour;
	}

	/**
	 * Keys are da-HH with a zero-padded hour, so hr 9 gives -09. The keys of the first and last
	 * rows are parsed into mStartHour and mEndHour, so the rows are expected in time order. Rows
	 * are stored without da and hr.
	 */
	public boolean verifySetSensorHours(JSONArray sensorHours) {
		MyLog.d("[App][Verify/Set Sensor Hours] = " + sensorHours);
		try {
			if (sensorHours == null || sensorHours.length() == 0) {
				setSensorHours(new HashMap<String, JSONObject>());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (validSensorHours(filt, sensorHours)) {
				HashMap<String, JSONObject> hash = new HashMap<String, JSONObject>();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject sensorHour = filt.getJSONObject(i);
					String hour = String.format("%02d", sensorHour.getInt("hr"));
					String key = sensorHour.getString("da") + "-" + hour;
					// The first row's key, parsed with sensorDateHourFormat in the default zone,
					// becomes the start hour; the last row's key becomes the end hour.
					if (i == 0)
						setStartHour(sensorDateHourFormat.parseDateTime(key));
					if (i == filt.length() - 1)
						setEndHour(sensorDateHourFormat.parseDateTime(key));
					sensorHour.put("da", null).put("hr", null);
					hash.put(key, sensorHour);
				}
				setSensorHours(hash);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * A Trident has no flow column, so its hourly rows are filtered on da, hr and tp only; other
	 * units also need fm.
	 */
	public boolean validSensorHours(JSONArray filt, JSONArray sensorHours) {
		if (isCurrentUnitTrident()) {
			return JsonUtils.colFilterArray(filt, sensorHours, new FieldFilter[] { new FieldFilter("da", 0),
					new FieldFilter("hr", 0), new FieldFilter("tp", 0) });
		} else {
			return JsonUtils.colFilterArray(filt, sensorHours, new FieldFilter[] { new FieldFilter("da", 0),
					new FieldFilter("hr", 0), new FieldFilter("fm", 0), new FieldFilter("tp", 0) });
		}
	}

	public DateTime getStartHour() {
		MyLog.d("[App][Get Start Hour] " + mStartHour);
		return mStartHour;
	}

	public void setStartHour(DateTime startHour) {
		MyLog.d("[App][Set Start Hour] " + startHour);
		mStartHour = startHour;
	}

	public DateTime getEndHour() {
		MyLog.d("[App][Get End Hour] " + mEndHour);
		return mEndHour;
	}

	public void setEndHour(DateTime endHour) {
		MyLog.d("[App][Set End Hour] " + endHour);
		mEndHour = endHour;
	}

	public HashMap<String, JSONObject> getTridentSensorHours() {
		MyLog.d("[App][Get Sensor Hours] = " + mTridentSensorHour);
		return mTridentSensorHour;
	}

	public void setTridentSensorHours(HashMap<String, JSONObject> sensorHour) {
		MyLog.d("[App][Set Trident Sensor Hours] = " + sensorHour);
		mTridentSensorHour = sensorHour;
	}

	/**
	 * Uses the same layout as verifySetSensorHours, but fills the separate Trident map and range
	 * and always applies the Trident column set, whatever the current unit's model.
	 */
	public boolean verifySetTridentSensorHours(JSONArray sensorHours) {
		MyLog.d("[App][Verify/Set Trident Sensor Hours] = " + sensorHours);
		try {
			if (sensorHours == null || sensorHours.length() == 0) {
				setTridentSensorHours(new HashMap<String, JSONObject>());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (validTridentSensorHours(filt, sensorHours)) {
				HashMap<String, JSONObject> hash = new HashMap<String, JSONObject>();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject sensorHour = filt.getJSONObject(i);
					String hour = String.format("%02d", sensorHour.getInt("hr"));
					String key = sensorHour.getString("da") + "-" + hour;
					if (i == 0)
						setTridentStartHour(sensorDateHourFormat.parseDateTime(key));
					if (i == filt.length() - 1)
						setTridentEndHour(sensorDateHourFormat.parseDateTime(key));
					sensorHour.put("da", null).put("hr", null);
					hash.put(key, sensorHour);
				}
				setTridentSensorHours(hash);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public boolean validTridentSensorHours(JSONArray filt, JSONArray sensorHours) {
		return JsonUtils.colFilterArray(filt, sensorHours, new FieldFilter[] { new FieldFilter("da", 0),
				new FieldFilter("hr", 0), new FieldFilter("tp", 0) });
	}

	public DateTime getTridentStartHour() {
		MyLog.d("[App][Get Trident Start Hour] " + mTridentStartHour);
		return mTridentStartHour;
	}

	public void setTridentStartHour(DateTime startHour) {
		MyLog.d("[App][Set Trident Start Hour] " + startHour);
		mTridentStartHour = startHour;
	}

	public DateTime getTridentEndHour() {
		MyLog.d("[App][Get Trident End Hour] " + mTridentEndHour);
		return mTridentEndHour;
	}

	public void setTridentEndHour(DateTime endHour) {
		MyLog.d("[App][Set Trident End Hour] " + endHour);
		mTridentEndHour = endHour;
	}

	public HashMap<String, JSONObject> getSensorDays() {
		MyLog.d("[App][Get Sensor Day] = " + mSensorDay);
		return mSensorDay;
	}

	public void setSensorDays(HashMap<String, JSONObject> sensorDay) {
		MyLog.d("[App][Set Sensor Day] = " + sensorDay);
		mSensorDay = sensorDay;
	}

	/**
	 * Days and months share verifySetSensorDaysMonthsYears and are told apart by the Calendar
	 * field.
	 */
	public boolean verifySetSensorDays(JSONArray sensorDays) {
		return verifySetSensorDaysMonthsYears(Calendar.DATE, sensorDays);
	}

	public DateTime getStartDay() {
		MyLog.d("[App][Get Start Day] " + mStartDay);
		return mStartDay;
	}

	public void setStartDay(DateTime startDay) {
		MyLog.d("[App][Set Start Day] " + startDay);
		mStartDay = startDay;
	}

	public DateTime getEndDay() {
		MyLog.d("[App][Get End Day] " + mEndDay);
		return mEndDay;
	}

	public void setEndDay(DateTime endDay) {
		MyLog.d("[App][Set End Day] " + endDay);
		mEndDay = endDay;
	}

	public HashMap<String, JSONObject> getSensorMonths() {
		MyLog.d("[App][Get Sensor Month] = " + mSensorMonth);
		return mSensorMonth;
	}

	public void setSensorMonths(HashMap<String, JSONObject> sensorMonth) {
		MyLog.d("[App][Set Sensor Month] = " + sensorMonth);
		mSensorMonth = sensorMonth;
	}

	public boolean verifySetSensorMonths(JSONArray sensorMonths) {
		return verifySetSensorDaysMonthsYears(Calendar.MONTH, sensorMonths);
	}

	public DateTime getStartMonth() {
		MyLog.d("[App][Get Start Month] " + mStartMonth);
		return mStartMonth;
	}

	public void setStartMonth(DateTime startMonth) {
		MyLog.d("[App][Set Start Month] " + startMonth);
		mStartMonth = startMonth;
	}

	public DateTime getEndMonth() {
		MyLog.d("[App][Get End Month] " + mEndMonth);
		return mEndMonth;
	}

	public void setEndMonth(DateTime endMonth) {
		MyLog.d("[App][Set End Month] " + endMonth);
		mEndMonth = endMonth;
	}

	/**
	 * For Calendar.DATE, the day map and range are set; for Calendar.MONTH, the month ones. Keys
	 * are the da strings as received and are parsed with sensorDateFormat, so monthly rows also
	 * carry a full year-month-day date. Any other field still returns true, stores no map, and
	 * writes its range into the month fields.
	 */
	public boolean verifySetSensorDaysMonthsYears(int calendarField, JSONArray sensors) {
		MyLog.d("[App][Verify/Set Sensor " + ((calendarField == Calendar.DATE) ? "Days"
				: ((calendarField == Calendar.MONTH) ? "Months" : "Years")) + "]" + " = " + sensors);
		try {
			if (sensors == null || sensors.length() == 0) {
				if (calendarField == Calendar.DATE)
					setSensorDays(new HashMap<String, JSONObject>());
				else if (calendarField == Calendar.MONTH)
					setSensorMonths(new HashMap<String, JSONObject>());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (isValidSensorDaysMonthsYears(filt, sensors)) {
				HashMap<String, JSONObject> hash = new HashMap<String, JSONObject>();
				for (int i = 0; i < filt.length(); i++) {
					JSONObject sensor = filt.getJSONObject(i);
					String key = sensor.getString("da");
					if (i == 0) {
						if (calendarField == Calendar.DATE)
							setStartDay(sensorDateFormat.parseDateTime(key));
						else
							setStartMonth(sensorDateFormat.parseDateTime(key));
					}
					if (i == filt.length() - 1) {
						if (calendarField == Calendar.DATE)
							setEndDay(sensorDateFormat.parseDateTime(key));
						else
							setEndMonth(sensorDateFormat.parseDateTime(key));
					}
					// Removes da from the stored row; the date lives in the key.
					sensor.put("da", null);
					hash.put(key, sensor);
				}
				if (calendarField == Calendar.DATE)
					setSensorDays(hash);
				else if (calendarField == Calendar.MONTH)
					setSensorMonths(hash);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Trident rows lack fm. Other units need fm plus the temperature and humidity columns that
	 * getDayWeather reads.
	 */
	public boolean isValidSensorDaysMonthsYears(JSONArray filt, JSONArray sensors) {
		if (isCurrentUnitTrident()) {
			return JsonUtils.colFilterArray(filt, sensors,
					new FieldFilter[] { new FieldFilter("da", 0), new FieldFilter("tp", 0), new FieldFilter("tl", 0),
							new FieldFilter("th", 0), new FieldFilter("ta", 0), new FieldFilter("hu", 0) });
		} else {
			return JsonUtils.colFilterArray(filt, sensors,
					new FieldFilter[] { new FieldFilter("da", 0), new FieldFilter("fm", 0), new FieldFilter("tp", 0),
							new FieldFilter("tl", 0), new FieldFilter("th", 0), new FieldFilter("ta", 0),
							new FieldFilter("hu", 0) });
		}
	}

	/**
	 * Reads tp from the hourly row for the key and clamps it to -90..60 °C, then converts to
	 * Fahrenheit when the display unit is "F". Returns -100 when the row or tp is missing, which
	 * lies below the Celsius clamp range.
	 */
	int getHourPipeTemperature(String date) {
		try {
			int ret = getInstance().getSensorHours().get(date).getInt("tp");
			MyLog.d("[Get Pipe Temp] Date = " + date + ", Pipe Temp = " + ret + "C");
			// For example, a reading of 75 is returned as 60 and one of -120 as -90.
			if (ret < -90)
				ret = -90;
			else if (ret > 60)
				ret = 60;
			if (MyStr.cmp(getInstance().getCfgVal("appDisplayTempUnit"), "F")) {
				ret = Math.round(UnitUtils.celsiusToFahrenheit(ret));
				MyLog.d("[Get Pipe Temp]Pipe Temp = " + ret + "F");
			}
			return ret;
		} catch (Exception e) {
			MyLog.d("[Get Pipe Temp] Exception = " + e.toString());
		}
		return -100;
	}

	/**
	 * Reads the day row and clamps low to -90..60, high to between low and 60, the average to
	 * between low and high, and humidity to 0..100. It then converts the three temperatures for a
	 * Fahrenheit display; humidity is not converted. On failure, the partly filled object is
	 * returned.
	 */
	Weather getDayWeather(String date) {
		Weather weather = new Weather();
		try {
			JSONObject sensorDay = getInstance().getSensorDays().get(date);
			weather.mLowTemp = sensorDay.getInt("tl");
			weather.mHighTemp = sensorDay.getInt("th");
			weather.mAvgTemp = sensorDay.getInt("ta");
			weather.mHumid = sensorDay.getInt("hu");
			MyLog.d("[Get Weather] Date = " + date + ", Low = " + weather.mLowTemp + "C, High = "
					+ weather.mHighTemp + "C, Avg = " + weather.mAvgTemp + ", Humid = " + weather.mHumid + "C");
			if (weather.mLowTemp < -90)
				weather.mLowTemp = -90;
			else if (weather.mLowTemp > 60)
				weather.mLowTemp = 60;
			// For example, low 10 and high 5 give high 10; an average of 12 is then cut to 10.
			if (weather.mHighTemp < weather.mLowTemp)
				weather.mHighTemp = weather.mLowTemp;
			else if (weather.mHighTemp > 60)
				weather.mHighTemp = 60;
			if (weather.mAvgTemp < weather.mLowTemp)
				weather.mAvgTemp = weather.mLowTemp;
			else if (weather.mAvgTemp > weather.mHighTemp)
				weather.mAvgTemp = weather.mHighTemp;
			if (weather.mHumid < 0)
				weather.mHumid = 0;
			else if (weather.mHumid > 100)
				weather.mHumid = 100;
			if (MyStr.cmp(getInstance().getCfgVal("appDisplayTempUnit"), "F")) {
				weather.mLowTemp = UnitUtils.celsiusToFahrenheit(weather.mLowTemp);
				weather.mHighTemp = UnitUtils.celsiusToFahrenheit(weather.mHighTemp);
				weather.mAvgTemp = UnitUtils.celsiusToFahrenheit(weather.mAvgTemp);
				MyLog.d("[Get Weather] Low = " + weather.mLowTemp + "F, High = " + weather.mHighTemp + "F, Avg = "
						+ weather.mAvgTemp + "F");
			}
			return weather;
		} catch (Exception e) {
			MyLog.d("[Get Weather] Exception = " + e.toString());
		}
		return weather;
	}

	/**
	 * Uses mEndHour, the last hour received, as "now", so the analytic is measured against the end
	 * of the data rather than the clock. With no hour range it answers "No data available".
	 */
	public String getLatestDailyWaterUseAnalytic() {
		if (App.getInstance().getEndHour() != null) {
			MyLog.d("End Hour = " + App.getInstance().getEndHour());
			return getDailyWaterUseAnalytic(App.getInstance().getEndHour());
		}
		return "No data available";
	}

	/**
	 * Sums fm for hours currentHour down to 0, on the day of curTime and on each of the seven days
	 * before, stopping a day's walk at its first missing hour. It scales today's sum by history
	 * rows over today's rows and compares it with the seven-day sum using 1.35 and 0.74 as
	 * thresholds.
	 */
	String getDailyWaterUseAnalytic(DateTime curTime) {
		String ret = "No data available";
		try {
			DateTime now = curTime;
			MyLog.d("Cur TIme = " + now);
			int currentHour = now.getHourOfDay();
			ret = "Your daily water use is average";
			double weekAverage = 0, averageScale, curHourAverage = 0;
			int dayCounter = 0, hourCounter = 0;
			// i runs 0, -1, ..., -7. Day 0 feeds the today sum, and the seven earlier days feed
			// the history sum.
			for (int i = 0; i >= -7; --i) {
				for (int h = currentHour; h >= 0; --h) {
					String date = now.plusDays(i).withHourOfDay(h).toString(sensorDateHourFormat);
					if (mSensorHour != null && mSensorHour.get(date) != null && mSensorHour.get(date).has("fm")) {
						double flow;
						if (isCurrentUnitPoseidon())
							flow = mSensorHour.get(date).getDouble("fm");
						else
							flow = mSensorHour.get(date).getInt("fm");
						if (i == 0) {
							curHourAverage += flow;
							++hourCounter;
						} else {
							weekAverage += flow;
							++dayCounter;
						}
					} else {
						// Leaves only the current day's walk; the earlier hours of that day are
						// not read, and the next day is still scanned.
						break;
					}
				}
			}
			MyLog.d("[Daily Water Analytic] Flow: Hist = " + weekAverage + ", Today = " + curHourAverage);
			// Worked case: at hour 9 with every hour present, today has 10 rows and history 70, so
			// today's sum is multiplied by 7. A today sum of 20 becomes 140, which is above 1.35 ×
			// 100 = 135 for a history sum of 100, giving the above-average message. Results
			// between 74 and 135 keep the average message, as does having no rows on one side.
			if (dayCounter > 0 && hourCounter > 0) {
				averageScale = (double) dayCounter / hourCounter;
				curHourAverage *= averageScale;
				final double HIGH_VOL = 1.35;
				final double LOW_VOL = 0.74;
				MyLog.d("[Daily Water Analytic] Flow: Weight = " + ((double) dayCounter / hourCounter) + ", Today = "
						+ curHourAverage);
				if (curHourAverage > weekAverage * HIGH_VOL)
					ret = "Your daily water use is on track to be above your 7 day average";
				else if (curHourAverage < weekAverage * LOW_VOL)
					ret = "Your daily water use is on track to be below your 7 day average";
			}
			MyLog.d("[Daily Water Analytic] Msg = " + ret);
		} catch (Exception e) {
			ret = "No data available";
		}
		return ret;
	}

	public HashMap<String, JSONObject> getGoals() {
		MyLog.d("[App][Get Goals] = " + mGoals);
		return mGoals;
	}

	public void setGoals(HashMap<String, JSONObject> goals) {
		MyLog.d("[App][Set Goals] = " + goals);
		mGoals = goals;
	}

	/**
	 * Stores each goal under its local_date with that key removed. The last row's date becomes
	 * mLastGoalDate, so the rows are expected oldest first. Empty input stores an empty map and
	 * leaves the last date unchanged.
	 */
	public boolean verifySetGoals(JSONArray goals) {
		MyLog.d("[App][Verify/Set Goals] = " + goals);
		try {
			if (goals == null || goals.length() == 0) {
				setGoals(new HashMap<String, JSONObject>());
				return true;
			}
			JSONArray filt = new JSONArray();
			if (JsonUtils.colFilterArray(filt, goals,
					new FieldFilter[] { new FieldFilter("local_date", 0), new FieldFilter("percent", 0),
							new FieldFilter("minutes", 0), new FieldFilter("results", 0),
							new FieldFilter("feedback", 0) })) {
				HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
				String date = null;
				for (int i = 0; i < filt.length(); i++) {
					JSONObject goal = filt.getJSONObject(i);
					date = goal.getString("local_date");
					goal.put("local_date", null);
					map.put(date, goal);
				}
				setLastGoalDate(date);
				setGoals(map);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public String getLastGoalDate() {
		MyLog.d("[App][Get Last Goal Date] = " + mLastGoalDate);
		return mLastGoalDate;
	}

	public void setLastGoalDate(String lastDate) {
		MyLog.d("[App][Set Last Goal Date] = " + lastDate);
		mLastGoalDate = lastDate;
	}

	/**
	 * Combines getGoalResult and getGoalFeedback for the date into results and feedback fields.
	 */
	public JSONObject getGoalAnalytic(String date) {
		try {
			JSONObject ret = new JSONObject();
			String err = getGoalResult(date);
			ret.put("results", (err == null) ? JSONObject.NULL : err);
			err = getGoalFeedback(date);
			ret.put("feedback", (err == null) ? JSONObject.NULL : err);
			MyLog.d("Date = " + date + " Goal Analytic = " + ret);
			return ret;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns "P" when the month's fm is below the goal's minutes, "F" when it is equal or above,
	 * and "X" when either the month row or the goal is missing. For example, 450 against a goal of
	 * 500 gives "P".
	 */
	public String getGoalResult(String date) {
		String result = "X";
		try {
			MyLog.d("[Get Goal Result]Month = " + mSensorMonth.get(date) + ", Goals = " + mGoals.get(date));
			if (mSensorMonth.get(date) == null || mGoals.get(date) == null)
				throw new Exception("No Month || Goal for Date = " + date);
			int curMinutes = mSensorMonth.get(date).getInt("fm");
			int goalMinutes = mGoals.get(date).getInt("minutes");
			result = (curMinutes < goalMinutes ? "P" : "F");
			MyLog.d("Cur Min = " + curMinutes + ", Goal Min = " + goalMinutes + ", Result = " + result);
		} catch (Exception e) {
			result = "X";
			MyLog.d("[Get Goal Result] Exception! " + e.toString());
		}
		return result;
	}

	/**
	 * Compares morning (5–11), evening (17–23) and weekend use in the month from the goal date
	 * against up to three months before it. The current totals are first scaled by the ratio of
	 * midnight counts, then one of the triggered messages is picked at random.
	 */
	public String getGoalFeedback(String date) {
		String result = "No data available";
		try {
			DateTime originalStart = DateTimeFormat.forPattern("yyyy-MM-dd").parseDateTime(date);
			// history: walk back hour by hour over the previous three months
			DateTime monthTime = originalStart.minusMonths(3);
			// subtract an hour to get into the previous day
			DateTime startDate = originalStart.minusHours(1);
			double startDateFlowMorn = 0, startDateFlowNight = 0, startDateFlowWeekend = 0;
			int startDateWeekendMidnights = 0, startDateMidnights = 0;
			// Walks back an hour at a time and stops at the first hour lacking either an hourly or
			// a daily row, so a gap ends the history early.
			while (startDate.isAfter(monthTime)) {
				String h = startDate.toString(sensorDateHourFormat);
				String d = startDate.toString(sensorDateFormat);
				if (mSensorHour.get(h) != null && mSensorDay.get(d) != null) {
					int curHour = startDate.hourOfDay().get();
					// Hours 5–11 add to the morning sum and 17–23 to the evening sum. Poseidon
					// flow is read as a double, other models as an int.
					if (curHour > 4 && curHour <= 11) {
						// 5am to 11am
						if (getInstance().isCurrentUnitPoseidon())
							startDateFlowMorn += mSensorHour.get(h).getDouble("fm");
						else
							startDateFlowMorn += mSensorHour.get(h).getInt("fm");
					} else if (curHour > 16 && curHour <= 23) {
						// 5pm to 11pm
						if (getInstance().isCurrentUnitPoseidon())
							startDateFlowNight += mSensorHour.get(h).getDouble("fm");
						else
							startDateFlowNight += mSensorHour.get(h).getInt("fm");
					}
					// Midnights count the days covered. A weekend day (Joda ISO day 6 or 7,
					// Saturday or Sunday) adds its whole daily fm once, at its midnight.
					if (curHour == 0)
						++startDateMidnights;
					int dayOfWeek = startDate.getDayOfWeek();
					if (curHour == 0 && (dayOfWeek == 6 || dayOfWeek == 7)) {
						startDateFlowWeekend += mSensorDay.get(d).getInt("fm");
						++startDateWeekendMidnights;
					}
				} else {
					break;
				}
				startDate = startDate.minusHours(1);
			}
			// current period: walk forward one month from the goal date
			DateTime curDate = originalStart;
			monthTime = curDate.plusMonths(1);
			double curDateFlowMorn = 0, curDateFlowNight = 0, curDateFlowWeekend = 0;
			int curDateWeekendMidnights = 0, curDateMidnights = 0;
			// Accumulates the same way, forward from the goal date for one month, again stopping
			// at the first gap.
			while (curDate.isBefore(monthTime)) {
				String h = curDate.toString(sensorDateHourFormat);
				String d = curDate.toString(sensorDateFormat);
				if (mSensorHour.get(h) != null && mSensorDay.get(d) != null) {
					int curHour = curDate.hourOfDay().get();
					if (curHour > 4 && curHour <= 11) {
						// 5am to 11am
						if (getInstance().isCurrentUnitPoseidon())
							curDateFlowMorn += mSensorHour.get(h).getDouble("fm");
						else
							curDateFlowMorn += mSensorHour.get(h).getInt("fm");
					} else if (curHour > 16 && curHour <= 23) {
						// 5pm to 11pm
						if (getInstance().isCurrentUnitPoseidon())
							curDateFlowNight += mSensorHour.get(h).getDouble("fm");
						else
							curDateFlowNight += mSensorHour.get(h).getInt("fm");
					}
					if (curHour == 0)
						++curDateMidnights;
					int dayOfWeek = curDate.getDayOfWeek();
					if (curHour == 0 && (dayOfWeek == 6 || dayOfWeek == 7)) {
						curDateFlowWeekend += mSensorDay.get(d).getInt("fm");
						++curDateWeekendMidnights;
					}
				} else {
					break;
				}
				curDate = curDate.plusHours(1);
			}
			// scale the current period to the length of the history period
			curDateFlowMorn = (int) (curDateFlowMorn * startDateMidnights / curDateMidnights);
			curDateFlowNight = (int) (curDateFlowNight * startDateMidnights / curDateMidnights);
			curDateFlowWeekend = curDateFlowWeekend * startDateWeekendMidnights / curDateWeekendMidnights;
			final double HIGH_VOL = 1.35;
			final double LOW_VOL = 0.74;
			// At most three slots are filled, one per period, and r.nextInt(errorAdded) picks only
			// among the filled ones.
			String[] whichPeriod = new String[6];
			int errorAdded = 0;
			// Worked case: 90 history midnights against 30 current ones triple the current sums. A
			// current morning sum of 200 becomes 600, which is above 1.35 × 400 = 540 for a
			// history of 400, so the morning-high message becomes a candidate.
			if (curDateFlowMorn > HIGH_VOL * startDateFlowMorn) {
				whichPeriod[errorAdded++] = "Your morning water use is higher than normal";
			} else if (curDateFlowMorn < LOW_VOL * startDateFlowMorn) {
				whichPeriod[errorAdded++] = "Your morning water use is lower than normal";
			}
			if (curDateFlowNight > HIGH_VOL * startDateFlowNight) {
				whichPeriod[errorAdded++] = "Your nightly water use is higher than normal";
			} else if (curDateFlowNight < LOW_VOL * startDateFlowNight) {
				whichPeriod[errorAdded++] = "Your nightly water use is lower than normal";
			}
			if (curDateFlowWeekend > HIGH_VOL * startDateFlowWeekend) {
				whichPeriod[errorAdded++] = "Your weekend water use is higher than normal";
			} else if (curDateFlowWeekend < LOW_VOL * startDateFlowWeekend) {
				whichPeriod[errorAdded++] = "Your weekend water use is lower than normal";
			}
			if (errorAdded > 0) {
				MyLog.d("Feedback[] = " + Arrays.toString(whichPeriod));
				// The choice is random, so repeated calls for the same date can return different
				// messages.
				Random r = new Random();
				result = whichPeriod[r.nextInt(errorAdded)];
			} else {
				result = "Your water use is average this month";
			}
			MyLog.d("Feedback = " + result);
		} catch (Exception e) {
			result = "No data available";
		}
		return result;
	}

	/**
	 * Null or "last" selects the last goal date received. local_date is put back into the stored
	 * goal, so the map entry itself gains the key. Returns null for an unknown date.
	 */
	public JSONObject getGoal(String date) {
		try {
			if (date == null || MyStr.cmp(date, "last") == true)
				date = getLastGoalDate();
			JSONObject ret = mGoals.get(date).put("local_date", date);
			MyLog.d("[App][Get Goal] date = " + date + ", goal = " + ret);
			return ret;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Only replaces a goal for a date that already exists. The replacement holds just percent and
	 * minutes, so that goal's results and feedback are dropped.
	 */
	public boolean verifySetGoal(String date, JSONObject goal) {
		try {
			MyLog.d("[App][Set Goal] date = " + date + ", goal = " + goal);
			if (mGoals.containsKey(date) == true) {
				JSONObject filt = new JSONObject();
				if (JsonUtils.colFilter(filt, goal,
						new FieldFilter[] { new FieldFilter("percent", 0), new FieldFilter("minutes", 0) })) {
					mGoals.put(date, filt);
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Updates the stored goal in place; an unknown date throws inside and gives false.
	 */
	public boolean setGoalTarget(String date, int percent, int minutes) {
		try {
			MyLog.d("[App][Set Goal] Date = " + date + ", Percent = " + percent + ", Minutes = " + minutes);
			mGoals.get(date).put("percent", percent).put("minutes", minutes);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Stores the text on the current unit; with no current unit it returns false.
	 */
	public boolean verifySetTridentValveClosed(String valve) {
		try {
			getCurrentUnit().put("valve_closed", valve);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public String getTridentValveClosed() {
		try {
			return getCurrentUnit().getString("valve_closed");
		} catch (Exception e) {
		}
		return null;
	}

	public DateTime getGraphDate() {
		MyLog.d(TAG + "[Get Graph Date] " + mGraphDate);
		return mGraphDate;
	}

	public void setGraphDate(DateTime graphDate) {
		MyLog.d(TAG + "[Set Graph Date] " + graphDate);
		mGraphDate = graphDate;
	}

	public String getHomeSsid() {
		return mHomeSsid;
	}

	public void setHomeSsid(String homeSsid) {
		mHomeSsid = homeSsid;
	}

	public String getCustomerSsid() {
		return mCustomerSsid;
	}

	public void setCustomerSsid(String customerSsid) {
		mCustomerSsid = customerSsid;
	}

	public String getCustomerPassword() {
		return mCustomerPassword;
	}

	public void setCustomerPassword(String customerPassword) {
		mCustomerPassword = customerPassword;
	}

	public boolean isWifiConnected() {
		return mWifiConnected;
	}

	public void setWifiConnected(boolean wifiConnected) {
		mWifiConnected = wifiConnected;
	}

	public void setUnitHasInternet(Boolean unitHasInternet) {
		this.unitHasInternet = unitHasInternet;
	}

	Boolean getUnitHasInternet() {
		return this.unitHasInternet;
	}

	public void setUnitHasWifi(Boolean unitHasWifi) {
		this.unitHasWifi = unitHasWifi;
	}

	Boolean getUnitHasWifi() {
		return this.unitHasWifi;
	}

	public void setFlowWaveformIsCalibrated(String isCalibrated) {
		this.flowWaveformIsCalibrated = isCalibrated;
	}

	public String getFlowWaveformIsCalibrated() {
		return this.flowWaveformIsCalibrated;
	}

	public void setFlowWaveformStdDev(long stdDev) {
		this.flowWaveformStdDev = stdDev;
	}

	public long getFlowWaveformStdDev() {
		return this.flowWaveformStdDev;
	}

	public void setFlowWaveform(double[] data) {
		this.flowWaveform = data;
	}

	public double[] getFlowWaveform() {
		return this.flowWaveform;
	}

	/**
	 * Takes only the first row, which needs off_level, on_threshold, passed and local_time. It
	 * rewrites local_time with readableSqlDateTime and sets passed to "Passed" for "Y" or "Failed"
	 * otherwise. An empty array throws and gives false.
	 */
	public boolean verifySetCalibration(JSONArray cal) {
		try {
			MyLog.d("Verify/Set Calibration = " + cal);
			JSONObject calObj = cal.getJSONObject(0);
			if (calObj.has("off_level") && calObj.has("on_threshold") && calObj.has("passed")
					&& calObj.has("local_time")) {
				calObj.put("local_time", readableSqlDateTime(calObj.getString("local_time")));
				calObj.put("passed", MyStr.cmp(calObj.getString("passed"), "Y") ? "Passed" : "Failed");
				setCalibration(calObj);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void setCalibration(JSONObject cal) {
		this.mCalibration = cal;
	}

	public JSONObject getCalibration() {
		return this.mCalibration;
	}

	/**
	 * Runs the FFT over the waveform and stores frequencies for half the sample count at
	 * FFT_SAMPLE_FREQ_HZ, along with magnitude and phase. On failure, a single zero is stored in
	 * each, so readers still find one-element arrays.
	 */
	public void calculateFft(double[] flowWaveformData) {
		try {
			FFT fft = new FFT(flowWaveformData);
			fft.fft(0.0, 1.0, false);
			// (N / 2) * Fs / N = Freqs
			setFftFreqs(App.FFT_SAMPLE_FREQ_HZ, flowWaveformData.length / 2);
			setFftMagnitude(fft.magnitude);
			setFftPhase(fft.phase);
		} catch (Exception e) {
			double[] fail = { 0 };
			setFftFreqs(0.0, fail.length);
			setFftMagnitude(fail);
			setFftPhase(fail);
		}
	}

	/**
	 * Bin i gets sampleFreqHz / 2 × i / n, truncated to an int. At 4000 Hz and n of 128, bin 1 is
	 * 15 Hz and bin 127 is 1984 Hz; an n of 0 gives an empty array.
	 */
	public void setFftFreqs(double sampleFreqHz, int n) {
		fftFreqs = new int[n];
		for (int i = 0; i < fftFreqs.length; i++) {
			fftFreqs[i] = (int) (sampleFreqHz / 2.0 * i / n);
		}
	}

	public int[] getFftFreqs() {
		return fftFreqs;
	}

	/**
	 * Copies into a new float array, narrowing each value; a null array throws
	 * NullPointerException, which is not caught here.
	 */
	public void setFftMagnitude(double[] data) {
		fftMagnitude = new float[data.length];
		for (int i = 0; i < data.length; i++) {
			fftMagnitude[i] = (float) data[i];
		}
	}

	public float[] getFftMagnitude() {
		return fftMagnitude;
	}

	public void setFftPhase(double[] data) {
		fftPhase = new float[data.length];
		for (int i = 0; i < data.length; i++) {
			fftPhase[i] = (float) data[i];
		}
	}

	public float[] getFftPhase() {
		return fftPhase;
	}

	public char getName() {
		return this.name;
	}

	public void setName(char name) {
		this.name = name;
	}

	public boolean isAlarm() {
		return this.alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public boolean[] getDays() {
		return this.days;
	}

	public void setDays(boolean[] days) {
		this.days = days;
	}

	public boolean[] getOnoff() {
		return this.onoff;
	}

	public void setOnoff(boolean[] onoff) {
		this.onoff = onoff;
	}

	public int[] getTime() {
		return this.timeArray;
	}

	public void setTime(int[] time) {
		this.timeArray = time;
	}

	public boolean[] getCycDays() {
		return this.cycDays;
	}

	public void setCycDays(boolean[] days) {
		this.cycDays = days;
	}

	public boolean[] getOnoffCyc() {
		return this.onoffCyc;
	}

	public void setOnoffCyc(boolean[] onoff) {
		this.onoffCyc = onoff;
	}

	public int[] getTimeCyc() {
		return this.timeArrayCyc;
	}

	public void setTimeCyc(int[] time) {
		this.timeArrayCyc = time;
	}

	/**
	 * Returns fixed text, whatever the unit state.
	 */
	public String getUnitStatus() {
		return "All Systems Go";
	}

	public void globalGarbageCollection() {

	}

}
