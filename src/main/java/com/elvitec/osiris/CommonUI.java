/*
 * Static helpers shared by the app's activities. onResume runs a chain of redirect checks (login,
 * unit choice, alarms, access level), registers the activity's job callback with the API and may
 * refresh users and units. Other helpers build the bottom menu and status button, apply a font,
 * open a help link and crossfade a progress spinner. State lives in static fields seen by every
 * activity: a one-shot flag that skips a download, flags that make any activity count as a Wi-Fi
 * one, and three alarm latches that stop each alarm redirect from repeating. onCreate() or
 * onBackPressed() must come before onResume() for the skip to apply.
 */
package com.elvitec.osiris;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUI {
    static boolean isConnectUnitToWifiActivity;//Treated as a Wi-Fi activity, so no download is started on resume

    static boolean isCalibrateActivity;//Treated as a Wi-Fi activity, so no download is started on resume

    static boolean isTridentActivity;//Treated as a Wi-Fi activity, so no download is started on resume

    static boolean disableDownloads;//Set in onCreate() and onBackPressed() to skip the next download on resume

    static String TAG = "Common UI";
    public static boolean fromAlarm;
    private static boolean sRedirectedToAlarm;
    private static boolean sRedirectedToOtherAlarm;
    private static boolean sRedirectedToAlarmSelect;

    /**
     * Looks up the view by id and passes it to the overload; a failed cast or missing view throws,
     * and the exception is swallowed so the screen keeps its default font.
     */
    static void setTextViewFontToPlay(Activity activity, int componentId) {
        try {
            setTextViewFontToPlay(activity, (TextView) activity.findViewById(componentId));
        } catch (Exception e) {
        }
    }

    static void setTextViewFontToPlay(Activity activity, TextView component) {
        try {
            // The typeface is loaded from assets on every call; a missing asset or a null
            // component ends in the empty catch.
            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Play-Regular.ttf");
            component.setTypeface(typeface);
        } catch (Exception e) {
        }
    }

    static void onCreate() {
        disableDownloads = true;
    }

    static void onBackPressed() {
        disableDownloads = true;
    }

    /**
     * The redirect checks run first, but starting another activity does not stop this method, so
     * the callback is still set and a download may still start for this activity.
     */
    static void onResume(Context context, Activity activity, OsirisDreamFactoryAPI.JobDoneCallBack callback) {
        redirectOnNewEvent(context, activity);
        App.getInstance().osirisDreamAPI().setJobDoneCallback(callback);
        startDownloadsOnMaximingApp(activity);
    }

    /**
     * Uses disableDownloads as a one-shot latch. For example, onCreate() sets it, the first
     * onResume() clears it and downloads nothing, and a later resume from the background fetches
     * users and units. Wi-Fi activities never download here, since fetching could interfere with
     * their connection to the unit.
     */
    static void startDownloadsOnMaximingApp(Activity activity) {
        if (disableDownloads) {//Skip one download after onCreate() or onBackPressed()
            disableDownloads = false;
        } else if(!isActivityUsingWifi(activity))
        {
            // The server queue is cleared before the fetch, so requests left over from before the
            // app went to the background are not replayed.
            App.getInstance().osirisDreamAPI().clearGotServerQueue();
            App.getInstance().osirisDreamAPI().getUsersAndUnits();//If we are coming from background, get new users and units
        }
    }

    /**
     * True for the three Wi-Fi activity classes. While any of the static flags is set, it is true
     * for every activity.
     */
    static boolean isActivityUsingWifi(Activity activity)
    {
        return activity instanceof ConnectUnitToWiFiActivity
                || activity instanceof CalibrateActivity
                || activity instanceof TridentActivity
                || isConnectUnitToWifiActivity
                || isCalibrateActivity
                || isTridentActivity;
    }

    /**
     * The checks run in this order and none of them returns early, so one resume can start several
     * activities; for example, a login redirect and an alarm redirect in the same pass.
     */
    static void redirectOnNewEvent(Context context, Activity activity) {
        redirectOnNoUser(context, activity);
        redirectOnNoCurrentUnit(context, activity);
        redirectOnNewAlarm(context, activity);
        redirectOnNewUserAccessLevel(context, activity);
    }

    /**
     * Any exception counts as no user and leads to login: a null contact object, or a missing
     * "email" or "password" key, which makes getString throw a JSONException.
     */
    static void redirectOnNoUser(Context context, Activity activity)
    {
        try {
            JSONObject user = App.getInstance().getMyContactInfo();

            // the contact info holds the password, so only the email is logged
            MyLog.d("XYZ user = " + (user != null ? user.optString("email") : null));

            String userName = user.getString("email");
            String userPassword = user.getString("password");

            // Lengths outside 1..EMAIL_ADR_SIZE or 1..PASSWORD_SIZE are treated as no stored
            // credentials; for example, an empty email sends the user to login.
            if (userName.length() == 0
                    || userName.length() > App.EMAIL_ADR_SIZE
                    || userPassword.length() == 0
                    || userPassword.length() > App.PASSWORD_SIZE) {
                redirectToLogin(context, activity);
            }
        } catch (Exception e) {
            redirectToLogin(context, activity);
        }
    }

    /**
     * Only redirects when units exist but none is current. With no units the user stays put, and a
     * null units array is caught and ignored.
     */
    static void redirectOnNoCurrentUnit(Context context, Activity activity) {
        try {
            JSONObject currentUnit = App.getInstance().getCurrentUnit();
            JSONArray units = App.getInstance().getUnits();

            if (currentUnit == null && units.length() > 0) {
                redirectToSelectUnit(context, activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chooses which activities a unit's "permission" letter allows. "E" allows only the shared
     * list, "U" and "F" allow their own lists, and any other letter is checked only on Trident
     * units. A missing key or no current unit throws and is ignored, so no redirect happens.
     * Example: a "U" user on a non-Trident unit opening CalibrateActivity fails
     * userPermissionCanAccessOsirisActivity and is sent to StatusActivity.
     */
    static void redirectOnNewUserAccessLevel(Context context, Activity activity) {
        try {
            // Activities in the shared list skip the whole check.
            if(allPermissionsCanAccessActivity(activity)){}
            else {
                JSONObject unit = App.getInstance().getCurrentUnit();

                String accessLevel = unit.getString("permission");

                boolean isStatusOnlyAccess = MyStr.cmp(accessLevel, "E");
                boolean isUserAccess = MyStr.cmp(accessLevel, "U");
                boolean isFullAccess = MyStr.cmp(accessLevel, "F");

                if (isStatusOnlyAccess) {
                    redirectToStatus(context, activity);//Having the most important activity as default
                } else if (isUserAccess) {
                    if (App.getInstance().isCurrentUnitTrident()) {
                        if (!userPermissionCanAccessTridentActivity(activity)) {
                            redirectToStatus(context, activity);//Having the most important activity as default
                        }
                    } else if (!userPermissionCanAccessOsirisActivity(activity)) {
                        redirectToStatus(context, activity);//Having the most important activity as default
                    }
                } else if (isFullAccess) {
                    if (App.getInstance().isCurrentUnitTrident()) {
                        if (!fullPermissionCanAccessTridentActivity(activity)) {
                            redirectToStatus(context, activity);//Having the most important activity as default
                        }
                    } else if (!fullPermissionCanAccessOsirisActivity(activity)) {
                        redirectToStatus(context, activity);//Having the most important activity as default
                    }
                } else//Any other access level
                if (App.getInstance().isCurrentUnitTrident()) {
                    if (!customerPermissionCanAccessTridentActivity(activity)) {
                        redirectToStatus(context, activity);//Having the most important activity as default
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * StatusActivity is in this list, so the status redirect used for denied access never triggers
     * another access-level redirect.
     */
    static boolean allPermissionsCanAccessActivity(Activity activity)
    {
        return activity instanceof MainActivity
                || activity instanceof LoginActivity
                || activity instanceof AlarmActivity
                || activity instanceof AlarmManagementActivity
                || activity instanceof StatusActivity
                || activity instanceof SettingsActivity
                || activity instanceof ContactsActivity
                || activity instanceof UnitsActivity
                || activity instanceof MetersTridentsActivity
                || activity instanceof ContactsUnitsActivity
                || activity instanceof UnitSelectActivity
                || activity instanceof RegisterUnitActivity
                ;
    }

    static boolean userPermissionCanAccessOsirisActivity(Activity activity) {
        return activity instanceof HistoryDayActivity
                || activity instanceof HistoryWeekActivity
                || activity instanceof HistoryMonthActivity
                || activity instanceof HistoryYearActivity
                || activity instanceof MuteActivity
                || activity instanceof GoalActivity;
    }

    /**
     * On a Trident unit, user level allows only MuteActivity outside the shared list; the history
     * and goal screens are not included.
     */
    static boolean userPermissionCanAccessTridentActivity(Activity activity) {
        return activity instanceof MuteActivity;
    }

    /**
     * Full access is the user list plus the setup, diagnostic, calibration and calendar-mute
     * screens.
     */
    static boolean fullPermissionCanAccessOsirisActivity(Activity activity) {
        return userPermissionCanAccessOsirisActivity(activity)
                || activity instanceof TridentActivity
                || activity instanceof PlumbersActivity
                || activity instanceof ConnectUnitToWiFiActivity
                || activity instanceof BleScannerActivity
                || activity instanceof OsirisBleActivity
                || activity instanceof CalibrateActivity
                || activity instanceof DiagnosticActivity
                || activity instanceof SetupUserServerActivity
                || activity instanceof SetupAlarmActivity
                || activity instanceof CalendarMutesActivity
                || activity instanceof CalendarMutesCyclicActivity;
    }

    /**
     * Unlike the Osiris list, this one leaves out CalibrateActivity, DiagnosticActivity and the
     * calendar-mute screens.
     */
    static boolean fullPermissionCanAccessTridentActivity(Activity activity) {
        return userPermissionCanAccessTridentActivity(activity)
                || activity instanceof TridentActivity
                || activity instanceof PlumbersActivity
                || activity instanceof ConnectUnitToWiFiActivity
                || activity instanceof BleScannerActivity
                || activity instanceof OsirisBleActivity
                || activity instanceof SetupUserServerActivity
                || activity instanceof SetupAlarmActivity;
    }

    /**
     * Unrecognised access letters on Trident units get the same screens as full access.
     */
    static boolean customerPermissionCanAccessTridentActivity(Activity activity) {
        return fullPermissionCanAccessTridentActivity(activity);
    }

    /**
     * Accessors for the three alarm latches that redirectOnNewAlarm sets and clears.
     */
    static boolean getRedirectedToAlarm() {
        return(sRedirectedToAlarm);
    }
    static void setRedirectedToAlarm(boolean value){
        sRedirectedToAlarm = value;
    }
    static boolean getRedirectedToOtherAlarm() {
        return(sRedirectedToOtherAlarm);
    }
    static void setRedirectedToOtherAlarm(boolean value){
        sRedirectedToOtherAlarm = value;
    }
    static boolean getRedirectedToAlarmSelect() {
        return(sRedirectedToAlarmSelect);
    }
    static void setRedirectedToAlarmSelect(boolean value){
        sRedirectedToAlarmSelect = value;
    }
    /**
     * A latch-driven state machine. The first time the current unit is alarming, it opens
     * AlarmActivity and sets both latches. On later resumes, while an alarm remains, it opens unit
     * selection once. If only another unit is alarming, it switches to that unit once and starts
     * no activity. When no unit alarms, all three latches reset, so the next alarm redirects
     * again.
     */
    static void redirectOnNewAlarm(Context context, Activity activity) {
        try {
            if (App.getInstance().isCurUnitAlarming()) {//Current unit is in alarm
                MyLog.d("Cur Unit Alarming");
                MyLog.d("Cur Unit = " + App.getInstance().getCurrentUnit());
                if (!sRedirectedToAlarm) {
                    sRedirectedToAlarm = true;
                    // Also setting this latch stops the else branch from switching to another
                    // alarming unit until all alarms have cleared.
                    sRedirectedToOtherAlarm = true;
                    redirectToAlarm(context, activity);//Go straight to alarming unit
                } else if (App.getInstance().getAnyAlarm(false) != null){
                    if (!sRedirectedToAlarmSelect) {
                        sRedirectedToAlarmSelect = true;//Check if any of user's units is in alarm and go to Select Unit
                        redirectToSelectUnit(context, activity);
                    }
                }
            } else {
                JSONObject alarmingUnit = App.getInstance().getAnyAlarm(false);//Check if any of user's units is in alarm and switch to it
                if (alarmingUnit != null) {
                    if (!sRedirectedToOtherAlarm) {
                        sRedirectedToOtherAlarm = true;
                        App.getInstance().verifySetCurrentUnit(alarmingUnit);
                        // The previous unit's config and sensor data are dropped before the new
                        // unit's status is requested, so the screens don't mix data from two
                        // units.
                        App.getInstance().clearConfig();
                        App.getInstance().clearSensorData();
                        App.getInstance().osirisDreamAPI().getUnitStatus();
                    }
                }
                else {//no more Alarming units, so force choosing units when new Alarm arrives
                    sRedirectedToOtherAlarm = false;
                    sRedirectedToAlarmSelect = false;
                    sRedirectedToAlarm = false;
                }
            }
        } catch (Exception e) {
        }
    }

    static void redirectToLogin(Context context, Activity activity) {
        redirect(context, activity, LoginActivity.class);
    }

    static void redirectToAlarm(Context context, Activity activity) {
        redirect(context, activity, AlarmActivity.class);
    }

    static void redirectToStatus(Context context, Activity activity) {
        redirect(context, activity, StatusActivity.class);
    }

    static void redirectToSettings(Context context, Activity activity) {
        redirect(context, activity, SettingsActivity.class);
    }

    static void redirectToTridentValve(Context context, Activity activity) {
        redirect(context, activity, TridentActivity.class);
    }

    static void redirectToCallPlumber(Context context, Activity activity) {
        redirect(context, activity, PlumbersActivity.class);
    }

    static void redirectToSelectUnit(Context context, Activity activity) {
        redirect(context, activity, UnitSelectActivity.class);
    }

    static void redirectToConnectUnitToWifi(Context context, Activity activity) {
        redirect(context, activity, ConnectUnitToWiFiActivity.class);
    }

    static void redirectToCalibrate(Context context, Activity activity) {
        redirect(context, activity, CalibrateActivity.class);
    }

    /**
     * Unlike redirect(), this adds a no-animation flag and has no logging or catch, so a failed
     * start throws to the caller.
     */
    static void redirectToBleScanner(Context context, Activity activity) {
        Intent intent = new Intent(context.getApplicationContext(), BleScannerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * The Intent is built on the application context but started from the activity, and the caller
     * is not finished, so Back returns to it. Any failure is swallowed and the user stays where
     * they are.
     */
    static void redirect(Context context, Activity activity, Class class_) {
        try {
            MyLog.d(TAG + " Redirect to " + class_);
            Intent intent = new Intent(context.getApplicationContext(), class_);
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    static void launchHelpVideos(Activity activity) {
        // Placeholder address used when the server gives no usable value.
        String url = "https://www.youtube.com/channel/EXAMPLE_CHANNEL/videos";
        //Server-configured URL is used only when it is https
        String server = App.getInstance().getCfgVal("appHelpVideosUrl");
        if(server!=null) {
            if (server.regionMatches(0, "https:", 0, 6)) {
                url = server;
            }
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        activity.startActivity(browserIntent);
    }

    /**
     * Any id of -1 means that button is absent. When both the alarm and now buttons exist,
     * getAnyAlarm(true) decides which one is wired; the other is not hidden here. Any exception,
     * such as a missing button when its screen is highlighted, ends the method quietly, so later
     * steps are skipped.
     */
    static void setupMainMenu(Context context, Activity activity, int helpId, int alarmId, int nowId, int historyId, int muteId, int goalId, int settingsId) {
        Button alarm = null;
        Button now = null;

        try {

            if (alarmId != -1) alarm = (Button) activity.findViewById(alarmId);

            if (nowId != -1) now = (Button) activity.findViewById(nowId);

            if (alarm != null) {//Alarm button is shown in red
                // The alarm button is coloured red whenever it exists, whichever branch is wired
                // below.
                alarm.setTextColor(ContextCompat.getColor(context, R.color.red));
                alarm.setText(App.getContext().getString(R.string.menu_alarm));
            }

            if (alarm != null && now == null) {
                setupMenuBtn(context, activity, alarmId,  true, R.mipmap.menu_alarm, R.string.menu_alarm, AlarmActivity.class);
            } else if (alarm == null && now != null) {
                setupMenuBtn(context, activity, nowId,  true, R.mipmap.menu_now, R.string.menu_status, StatusActivity.class);
            } else if (alarm != null) {
                JSONObject unit = App.getInstance().getAnyAlarm(true);
                if (unit != null) {
                    setupMenuBtn(context, activity, alarmId, true, R.mipmap.menu_alarm, R.string.menu_alarm, AlarmActivity.class);
                } else {
                    setupMenuBtn(context, activity, nowId, true, R.mipmap.menu_now, R.string.menu_status, StatusActivity.class);
                }
            }

            // History and goal pass false for show_with_trident, so on a Trident unit they show a
            // toast instead of opening.
            Button history = setupMenuBtn(context, activity, historyId, false, R.mipmap.menu_history, R.string.menu_history, HistoryDayActivity.class);
            Button mute = setupMenuBtn(context, activity, muteId,  true, R.mipmap.menu_mute, R.string.menu_mute, MuteActivity.class);
            Button goal = setupMenuBtn(context, activity, goalId, false, R.mipmap.menu_goals, R.string.menu_goals, GoalActivity.class);
            Button settings = setupMenuBtn(context, activity, settingsId,  true, R.mipmap.menu_settings, R.string.menu_settings, SettingsActivity.class);


            // Only one button is highlighted. Any activity not listed, including AlarmActivity and
            // the history screens, highlights history.
            if (activity instanceof StatusActivity) now.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            else if (activity instanceof MuteActivity) mute.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            else if (activity instanceof GoalActivity) goal.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            else if (activity instanceof SettingsActivity) settings.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
            else history.setTextColor(ContextCompat.getColor(context, R.color.light_blue));
        } catch (Exception e) {
        }
    }

    /**
     * Shows exactly one of the two buttons. If any unit alarms, the alarm button is shown; it
     * opens AlarmActivity only when the current unit is the alarming one, and StatusActivity
     * otherwise.
     */
    static void setupStatusBtn(Context context, Activity activity, int alarmId, int nowId) {
        JSONObject unit = App.getInstance().getAnyAlarm(true);
        if (unit != null) {
            activity.findViewById(nowId).setVisibility(View.GONE);
            boolean alarming = App.getInstance().isCurUnitAlarming();
            setupMenuBtn(context, activity, alarmId, true, R.mipmap.menu_alarm, R.string.menu_alarm, alarming ? AlarmActivity.class : StatusActivity.class);
        } else {
            activity.findViewById(alarmId).setVisibility(View.GONE);
            setupMenuBtn(context, activity, nowId, true, R.mipmap.menu_now, R.string.menu_status, StatusActivity.class);
        }
    }

    /**
     * Returns null when the id is not in the layout, and no listener is set when clazz is null.
     * The Trident check runs at click time rather than setup, so switching units later changes
     * what a click does.
     */
    static Button setupMenuBtn(final Context context, final Activity activity, @IdRes int id, final boolean show_with_trident, @DrawableRes int drawableRes, @StringRes int txtRes, final Class clazz) {

        Button button = (Button) activity.findViewById(id);
        if (button != null) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
            button.setText(context.getString(txtRes));
            button.setVisibility(View.VISIBLE);
            if (clazz != null)
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!show_with_trident && App.getInstance().isCurrentUnitTrident()) {
                            String txt = context.getString(R.string.menu_trident_doesnt_support);
                            Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
                        } else {
                            redirect(context, activity, clazz);
                        }
                    }
                });
        }
        return button;
    }

    //Common progress spinner for activities
    static void showProgressSpinner(final Activity activity, final View noProgress, final View progressSpinner, final boolean show) {
        // Both fades use the platform's short animation duration.
        int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before the fade and again in onAnimationEnd, so each view ends in the
        // state matching show.
        noProgress.setVisibility(show ? View.GONE : View.VISIBLE);
        noProgress.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                noProgress.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
        progressSpinner.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Builds a log prefix; for example, classMethod("redirect") gives "[Common UI][redirect]".
     */
    static String classMethod(String method) {
        return "[" + TAG + "][" + method + "]";
    }


}
