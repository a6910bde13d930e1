/*
 * Shows and toggles the valve state of the current unit's Trident device. On each resume it
 * registers itself for local-server job callbacks, and it drops that registration again in
 * onPause. It then redraws the valve image and text from App's stored valve flag, sending the user
 * to settings when no unit is selected. Tapping the valve image opens a confirmation dialog that
 * previews the opposite state; confirming sends the flipped "Y"/"N" flag through the DreamFactory
 * API. Download callbacks from either API are handed to App's default handlers, and the
 * DreamFactory refresh redraws the page.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Hours;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class StatusActivity extends Activity
    implements OsirisDreamFactoryAPI.JobDoneCallBack {

    /**
     * Short tag for this screen; it is separate from the "[Status]" prefix that classMethod builds
     * for log lines.
     */
    static final String      TAG     = "Status";
    static final char DEGREE_SYMBOL  = '\u00B0';

    /**
     * ButterKnife fills these fields in onCreate. The StatusActivity_ViewBinding class shows the
     * lookup by id.
     */
    @BindView(R.id.nowPage)       RelativeLayout    page;
    @BindView(R.id.title)         TextView          title;
    @BindView(R.id.date)          TextView          dateSubtitle;
    @BindView(R.id.tempHiLo)      TextView          highLowTempTxt;
    @BindView(R.id.stsTemp)       TextView          curTempTxt;
    @BindView(R.id.stsHumid)      TextView          humidTxt;
    @BindView(R.id.skyConditions) TextView          forecastTxt;
    @BindView(R.id.statusValue)   TextView          statusTxt;
    @BindView(R.id.degNow)        TextView          pipeTemperatureTxt;
    @BindView(R.id.valveValue)    TextView          valveTxt;
    @BindView(R.id.alarmValue)    TextView          alarmTxt;
    @BindView(R.id.bubble3)       ScrollView        bubble3;
    @BindView(R.id.msg3)          TextView          msgTxt;

    final DateTimeFormatter displayDateFormat = DateTimeFormat.forPattern("MMMM dd, YYYY");

    // Time and Sensor Data
    DateTime            mNow;           //current local dev time
    /**
     * Snapshot fields: takeDataSnapshot fills them, and the set* methods only read them, so it
     * must run before any of those.
     */
    JSONObject          mUnit;          //current unit
    String              mDispUnit;      //current display unit
    App.Weather         mWeather;
    /**
     * True only when App holds at least one sensor hour. While false, temperatures become zero,
     * which shows as "?", and the analytic bubble shows the no-data text.
     */
    boolean             gotData = false;
    /**
     * Kept in the display unit. A value of exactly 32 in F or 0 in C counts as unreliable, and
     * -100 is shown as "No Data".
     */
    int                 mPipeTemp = 0;  // from END_HOUR
    /**
     * Set only when a pipe reading other than the unreliable freezing-point value was found. While
     * false the pipe line shows "?".
     */
    boolean             gotPipe = false;
    /**
     * Chosen from the device hour; it picks the day or night background.
     */
    boolean             mIsDay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        // Must run before setupTitle, which uses the bound title view.
        ButterKnife.bind(this);
        CommonUI.onCreate();
        setupTitle();
        setupMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shared static flags on CommonUI. This screen clears all three, while TridentActivity
        // sets isTridentActivity to true.
        CommonUI.isConnectUnitToWifiActivity = false;
        CommonUI.isCalibrateActivity = false;
        CommonUI.isTridentActivity = false;
        CommonUI.onResume(this, this, this);

        // Runs before every setter because they all read the snapshot fields.
        takeDataSnapshot();

        setTitle();
        setDateSubtitle();
        setSkyBackground();
        setTemperatureBubble();
        setHumidityAndForecastBubble();
        setStatusBubble();
        setAnalyticBubble();


        setupStatusButton();

        // clear saved day, just in case
        App.getInstance().setGraphDate(null);
    }

    @Override
    public void onBackPressed() {
        CommonUI.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }


    // =================================================================== \\
    // DATA

    void takeDataSnapshot() {
        // Any exception jumps to the defaults below. Fields assigned before the failure keep their
        // new values.
        try {
            mNow = Config.getDevDateTime();

            mUnit = App.getInstance().getCurrentUnit();
            // Any config value other than "F", null included, gives "C".
            mDispUnit = MyStr.cmp(App.getInstance().getCfgVal("appDisplayTempUnit"),"F")? "F":"C";

            // pipe temp
            final DateTime dtEndHour = App.getInstance().getEndHour();
            // The hour key is printed in App's sensor hour format from the end hour, not from the
            // device clock.
            final String rowHourKey = App.sensorDateHourFormat.print(dtEndHour);
            gotPipe = false;
            mPipeTemp = App.getInstance().getHourPipeTemperature(rowHourKey);
            MyLog.d("XYZ = "+mPipeTemp);
            // must be reasonably reliable temp, or get from previous hours
            for (int i = 0; i <= 3; i++) {
                // Walks back up to three hours while the reading sits at the freezing-point value.
                // For example, if hours 14 and 13 both read 32 F and hour 12 reads 45, the check
                // at i = 2 accepts 45. A value fetched for the third earlier hour is still checked
                // at i = 3, where nothing older is fetched, and gotPipe stays false if it is
                // unreliable too.
                if ((MyStr.cmp(mDispUnit,"F") && mPipeTemp== 32) || (MyStr.cmp(mDispUnit,"C") && mPipeTemp== 0)) {
                    // the third earlier hour is checked here too, and nothing earlier is fetched
                    if (i == 3) break;
                    final DateTime dt = App.getInstance().getEndHour().minusHours((i + 1));
                    final String hourKey = App.sensorDateHourFormat.print(dt);
                    mPipeTemp = App.getInstance().getHourPipeTemperature(hourKey);
                } else {
                    gotPipe = true;
                    break;
                }
            }

            // The weather day follows the end hour, so it can differ from mNow's day.
            final String dayKey = App.sensorDateFormat.print(dtEndHour); // date from end hour
            mWeather = App.getInstance().getDayWeather(dayKey);

            final int hour = mNow.getHourOfDay();
            // Day covers hours 7 through 18 inclusive; for example, 18:59 is day and 19:00 is
            // night.
            mIsDay = hour >= 7 && hour < 19;
            gotData = App.getInstance().getSensorHours() != null && App.getInstance().getSensorHours().size() > 0;
        } catch (final Exception ex) {
            // defaults
            mDispUnit = "C";
            mWeather = new App.Weather();
            gotData = false;

            MyLog.d(classMethod("[Get Unit & Alarm]") + " Exception! " + ex.toString());
        }
    }


    // =================================================================== \\
    // UI SETUP

    void setupTitle() {
        title.setTextColor(ContextCompat.getColor(this, R.color.white));
        CommonUI.setTextViewFontToPlay(this, R.id.title);
    }

    void setTitle() {
        try {
            // The title reads as "unitName (devName unitId)". On any failure, such as a missing
            // key, the previous title text stays.
            final String devName  = App.getInstance().getCurrentDevice();
            final int    unitId   = App.getInstance().getCurrentUnit().getInt("unit_id");
            final String unitName = App.getInstance().getCurrentUnit().getString("unit_name");
            title.setText(unitName + " (" + devName + " " +unitId+ ")");
        } catch (Exception ignore) {}
    }

    void setDateSubtitle() {
        dateSubtitle.setText(displayDateFormat.print(mNow));
    }


    void setSkyBackground() {
        try {
            if (this.mIsDay) {
                // A null forecast (after clearSensorData) counts as no precipitation.
                final String forecast = App.getInstance().getForecast() == null ? null : App.getInstance().getForecast().toLowerCase();
                // Plain substring match on the lowercased forecast; for example, "Light Showers"
                // matches "shower" and gets the precipitation picture.
                if (forecast != null && (forecast.contains("flood")
                                      || forecast.contains("rain")
                                      || forecast.contains("shower")
                                      || forecast.contains("snow")
                                      || forecast.contains("sleet")
                                      || forecast.contains("storm"))) {
                    page.setBackgroundResource(R.drawable.pretty_precipitation);
                } else {
                    page.setBackgroundResource(R.drawable.sunny2);
                }
            } else {
                page.setBackgroundResource(R.drawable.starry_night);
            }
        } catch (Exception ignore) {}
    }


    // =================================================================== \\
    // BUBBLE 1 - Temperature

    void setTemperatureBubble() {
        try {
            final int lowTemp      = Math.round(mWeather.mLowTemp);
            final int hiTemp       = Math.round(mWeather.mHighTemp);
            final int curTemp      = Math.round(mWeather.mAvgTemp);
            // Without sensor data all three values are forced to 0. gotRealWeatherData then
            // rejects them, so "?" is shown rather than zeros.
            final int lowTemp_     = !gotData ? 0 : lowTemp;
            final int hiTemp_      = !gotData ? 0 : hiTemp;
            final int curTemp_     = !gotData ? 0 : curTemp;
            final String lowStr    = !this.gotRealWeatherData()? "?":(lowTemp_+"");
            final String hiStr     = !this.gotRealWeatherData()? "?":(hiTemp_+"");
            final String curStr    = !this.gotRealWeatherData()? "?":(curTemp_+"");
            // This reads low then high, for example "41° / 58°". The unit letter is added only to
            // the current temperature.
            final String hiLowTemp = lowStr + DEGREE_SYMBOL + " / " + hiStr + DEGREE_SYMBOL;
            final String curTempLabel = curStr +DEGREE_SYMBOL+ " " +mDispUnit;
            highLowTempTxt.setText(hiLowTemp);
            curTempTxt.setText(curTempLabel);
        } catch (Exception ignore) {}
    }

    /**
     * Repeats the rounding and zeroing from setTemperatureBubble. It treats the weather as
     * placeholder data when low, high and average all round to 32 or all round to 0, the latter
     * including every no-sensor-data case.
     */
    boolean gotRealWeatherData() {
        final int lowTemp      = Math.round(mWeather.mLowTemp);
        final int hiTemp       = Math.round(mWeather.mHighTemp);
        final int curTemp      = Math.round(mWeather.mAvgTemp);
        final int lowTemp_     = !gotData ? 0 : lowTemp;
        final int hiTemp_      = !gotData ? 0 : hiTemp;
        final int curTemp_     = !gotData ? 0 : curTemp;

        return !((lowTemp_ == 32 && hiTemp_ == 32 && curTemp_ == 32)
               ||(lowTemp_ == 0 && hiTemp_ == 0 && curTemp_ == 0));
    }

    void setHumidityAndForecastBubble() {
        // Unlike the other bubble setters this one has no try block of its own, and the forecast
        // text is shown without the "?" fallback.
        final String humidText = !gotRealWeatherData()? "? %" :(mWeather.mHumid+" %");
        humidTxt.setText(humidText);
        forecastTxt.setText(App.getInstance().getForecast());
    }


    // =================================================================== \\
    // BUBBLE 2 - Status


    void setStatusBubble() {
        try {
            // These run in order inside one try, so an exception escaping one skips the rest. Each
            // of the four also catches its own errors.
            setOsirisStatus();
            setPipeTemperature();
            setValveStatus();
            setAlarmStatus();
        } catch (final Exception ignore) {}
    }

    void setOsirisStatus() {
        try {
            // The alarm check uses the current wall-clock time in UTC, not the device time from
            // the snapshot.
            boolean isAlarming = App.getInstance().isUnitAlarming(mUnit, new DateTime().toDateTime(DateTimeZone.UTC));
            // An alarm takes precedence over missing data; "No Data Available" only shows when the
            // unit is not alarming.
            final String osirisStatus = isAlarming ? "There is a Problem" : (!gotData ? "No Data Available" : "No Alarm");
            statusTxt.setText(osirisStatus);
            if (isAlarming) {
                statusTxt.setTextColor(AppColor.BRIGHT_RED);
            } else {
                statusTxt.setTextColor(AppColor.DARK_BLUE);
            }
        } catch (final Exception ex) {
            // A failed alarm check reads as no data and never as a problem.
            statusTxt.setText("No Data Available");
            statusTxt.setTextColor(AppColor.DARK_BLUE);
        }
    }

    void setPipeTemperature() {
        try {
            // Also covers the case where takeDataSnapshot failed before the pipe search finished,
            // because gotPipe is cleared before the search.
            if (!gotPipe) {
                pipeTemperatureTxt.setText("?"+DEGREE_SYMBOL+" " +mDispUnit);
                pipeTemperatureTxt.setTextColor(AppColor.DARK_BLUE);
                return;
            }

            final DateTime devTime = Config.getDevDateTime();
            final DateTime gotTime = App.getInstance().getEndHour();
            // The gap is taken as an absolute value, so an end hour ahead of the device clock also
            // counts. For example, a 25-hour gap either way shows "No Data".
            final int noDataHours = Math.abs(Hours.hoursBetween(devTime, gotTime).getHours());

            if (noDataHours > 24 || mPipeTemp == -100) {
                pipeTemperatureTxt.setText("No Data");
                pipeTemperatureTxt.setTextColor(AppColor.DARK_BLUE);
                return;
            }
            final String pipe = mPipeTemp + "" + DEGREE_SYMBOL + " " +mDispUnit;
            pipeTemperatureTxt.setText(pipe);
        } catch (final Exception ex) {
            pipeTemperatureTxt.setText("No Data");
            pipeTemperatureTxt.setTextColor(AppColor.DARK_BLUE);
            return;
        }
        // This block runs only when a temperature was actually displayed, because every earlier
        // path returns.
        try {
            // pipe temperature if out of bounds
            boolean coldEnabled = App.getInstance().getCfgField("devAlarmColdC") != null;
            boolean hotEnabled = App.getInstance().getCfgField("devAlarmHotC") != null;
            int calcColdTemp = App.getInstance().getCfgIntVal("devAlarmColdC");
            int calcHotTemp = App.getInstance().getCfgIntVal("devAlarmHotC");
            // thresholds are stored in Celsius
            if (MyStr.cmp(App.getInstance().getCfgVal("appDisplayTempUnit"),"F")) {
                calcColdTemp = Math.round(UnitUtils.celsiusToFahrenheit(calcColdTemp));
                calcHotTemp = Math.round(UnitUtils.celsiusToFahrenheit(calcHotTemp));
            }
            // Both comparisons are inclusive, so a reading equal to a limit is already red.
            if ((coldEnabled && mPipeTemp <= calcColdTemp) || (hotEnabled && mPipeTemp >= calcHotTemp)) {
                pipeTemperatureTxt.setTextColor(AppColor.BRIGHT_RED);
            } else {
                pipeTemperatureTxt.setTextColor(AppColor.DARK_BLUE);
            }
        } catch (final Exception ignore) {
            pipeTemperatureTxt.setTextColor(AppColor.DARK_BLUE);
        }
    }

    void setValveStatus() {
        try {
            final String valveClosed = App.getInstance().getCurrentUnit().getString("valve_closed");
            // A "Y" flag is shown as " Valve On" in dark blue and "N" as " Valve Off" in red. Any
            // other value, or a missing key, shows no data.
            if (MyStr.cmp(valveClosed,"Y")) {
                valveTxt.setText(" Valve On");
                valveTxt.setTextColor(AppColor.DARK_BLUE);
            } else if (MyStr.cmp(valveClosed,"N")) {
                valveTxt.setText(" Valve Off");
                valveTxt.setTextColor(AppColor.BRIGHT_RED);
            } else {
                valveTxt.setText(" No Data Available");
                valveTxt.setTextColor(AppColor.DARK_BLUE);
            }
        } catch (final Exception ex) {
            valveTxt.setText(" No Data Available");
            valveTxt.setTextColor(AppColor.DARK_BLUE);
        }
    }

    void setAlarmStatus() {
        try {
            // A muted unit is shown in red; any exception from the check shows " Unknown".
            if (App.getInstance().unitIsMuted(mUnit)) {
                alarmTxt.setText(" Muted");
                alarmTxt.setTextColor(AppColor.BRIGHT_RED);
            } else {
                alarmTxt.setText(" Armed");
                alarmTxt.setTextColor(AppColor.DARK_BLUE);
            }
        } catch (final Exception ex) {
            alarmTxt.setText(" Unknown");
            alarmTxt.setTextColor(AppColor.DARK_BLUE);
        }
    }


    // =================================================================== \\
    // BUBBLE 3 - Analytic

    void setAnalyticBubble() {
        // Trident units always get the fixed advertisement string, whatever the data state.
        if (App.getInstance().isCurrentUnitTrident()) {
            msgTxt.setText(R.string.osiris_advertisement);
        } else {
            if (gotData) {
                final String longMsg = App.getInstance().getLatestDailyWaterUseAnalytic();
                msgTxt.setText(longMsg);
            } else {
                msgTxt.setText(getString(R.string.no_data_available));
            }
        }
    }

    // =================================================================== \\
    // MENU

    void setupMenu() {
        CommonUI.setupMainMenu(this, this, R.id.menu, R.id.alarm_btn, R.id.status_btn, R.id.history_btn, R.id.mute_btn, R.id.goals_btn, R.id.settings_btn);
    }

    void setupStatusButton() {
        CommonUI.setupStatusBtn(this, this, R.id.alarm_btn, R.id.status_btn);
    }

    // =================================================================== \\
    // JOB DONE INTERFACE

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Job results are handed to App's shared handler with this activity as both context and
        // callback.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // Repeats the resume drawing sequence, snapshot first, without the CommonUI setup or
        // clearing the graph date.
        takeDataSnapshot();
        setTitle();
        setDateSubtitle();
        setSkyBackground();
        setTemperatureBubble();
        setHumidityAndForecastBubble();
        setStatusBubble();
        setAnalyticBubble();
        setupStatusButton();
    }

    // =================================================================== \\
    // HELPERS

    String classMethod(String methodName) {
        // For example, classMethod("[Get Unit & Alarm]") returns "[Status][Get Unit & Alarm]".
        return "[Status]" + methodName;
    }

}
