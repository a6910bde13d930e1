/*
 * Edits four weekly mute windows stored in the current unit's configuration as fields
 * devDisAlarmCalen1 to devDisAlarmCalen4. refreshScreenOnDreamDownload parses those fields into
 * mMutes and paints four table rows. One shared set of seven day toggles shows the days of
 * whichever row mMuteIdx selects. Changing rows copies the toggles back into the old mute, then
 * loads the new mute's days, so mMuteIdx must change only through selectMuteRow. Save encodes all
 * four mutes into config and sends them with setConfig, and the SET_CONFIG job callback then
 * leaves for settings on success or brings the buttons back on failure.
 */
package com.elvitec.osiris;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.PorterDuff;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarMutesActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack {
    /**
     * Matches the four entries of mMutes, the four table rows and the four-entry id arrays below.
     */
    static final int NUM_CALEN_MUTES = 4;
    static final String TAG = "[Calendar Mutes]";
    @BindView(R.id.cancel_btn)
    Button cancelButton;
    @BindView(R.id.set1)
    ToggleButton enableButton1;
    @BindView(R.id.set2)
    ToggleButton enableButton2;
    @BindView(R.id.set3)
    ToggleButton enableButton3;
    @BindView(R.id.set4)
    ToggleButton enableButton4;
    @BindView(R.id.fri)
    ToggleButton fridayButton;
    int mMuteIdx;
    @BindView(R.id.save_cancel_btn)
    LinearLayout mSaveCancelBtn;
    @BindView(R.id.save_progress)
    ProgressBar mSaveProgress;
    @BindView(R.id.mon)
    ToggleButton mondayButton;
    @BindView(R.id.setRow1)
    TableRow row1;
    @BindView(R.id.setRow2)
    TableRow row2;
    @BindView(R.id.setRow3)
    TableRow row3;
    @BindView(R.id.setRow4)
    TableRow row4;
    @BindView(R.id.sat)
    ToggleButton saturdayButton;
    @BindView(R.id.save_btn)
    Button saveButton;
    @BindView(R.id.startOne)
    TextView start1;
    @BindView(R.id.startTwo)
    TextView start2;
    @BindView(R.id.startThree)
    TextView start3;

    /**
     * The same 12-hour pattern with an AM/PM marker prints the row labels and the config string,
     * so text parsed in configToCalendar must have been printed in this pattern.
     */
    final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("hh:mm a");
    /**
     * Indexed by mute index, so startTxt[i] and stopTxt[i] give the view ids of row i+1;
     * blueSelectedRow and the time picker listener use them to reach a row's labels by number.
     */
    final int[] startTxt = new int[]
            {R.id.startOne, R.id.startTwo, R.id.startThree, R.id.startFour};
    @BindView(R.id.startFour)
    TextView start4;
    @BindView(R.id.stopOne)
    TextView stop1;
    @BindView(R.id.stopTwo)
    TextView stop2;
    @BindView(R.id.stopThree)
    TextView stop3;
    @BindView(R.id.stopFour)
    TextView stop4;
    @BindView(R.id.sun)
    ToggleButton sundayButton;

    final int[] stopTxt = new int[]{R.id.stopOne, R.id.stopTwo, R.id.stopThree, R.id.stopFour};
    @BindView(R.id.thurs)
    ToggleButton thursdayButton;

    /**
     * One model per row, created with defaults (midnight start and stop, no days, disabled) that
     * stay in place for any config field that is empty or has the wrong number of parts.
     */
    CalendarMute[] mMutes = new CalendarMute[]{new CalendarMute(), new CalendarMute(), new CalendarMute(), new CalendarMute()};
    @BindView(R.id.tues)
    ToggleButton tuesdayButton;

    @BindView(R.id.weds)
    ToggleButton wednesdayButton;

    /**
     * Any id other than rows one to three falls through to index 3, so an unknown id lands on the
     * last row.
     */
    int rowIdToMuteIdx(int rowId) {
        if (rowId == R.id.setRow1)
            return 0;
        else if (rowId == R.id.setRow2)
            return 1;
        else if (rowId == R.id.setRow3)
            return 2;
        else
            return 3;
    }

    /**
     * Maps mMuteIdx to a row id: 0, 1 and 2 give rows one to three, and any other value gives row
     * four.
     */
    int muteIdxToRowId(int idx) {
        return (mMuteIdx == 0 ? R.id.setRow1 :
                mMuteIdx == 1 ? R.id.setRow2 :
                        mMuteIdx == 2 ? R.id.setRow3 : R.id.setRow4);
    }

    int getCurMuteIdx() {
        MyLog.d(TAG + "[Get Cur Mute Idx] = " + mMuteIdx);
        return mMuteIdx;
    }

    void setCurMuteIdx(int idx) {
        MyLog.d(TAG + "[Set Cur Mute Idx] = " + idx);
        mMuteIdx = idx;
    }

    /**
     * An index outside 0..3 is logged and yields null instead of throwing.
     */
    CalendarMute getCurMute() {
        try {
            return mMutes[mMuteIdx];
        } catch (Exception e) {
            MyLog.d("Get Cur Mute Exception idx = " + mMuteIdx);
            return null;
        }
    }

    /**
     * An out-of-range index is ignored without a log, here and in setCurMuteStop.
     */
    void setCurMuteStart(DateTime t) {
        try {
            mMutes[mMuteIdx].start = t;
        } catch (Exception e) {
        }
    }

    void setCurMuteStop(DateTime t) {
        try {
            mMutes[mMuteIdx].stop = t;
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_calendar);
        ButterKnife.bind(this);

        CommonUI.disableDownloads = true;
        CommonUI.setTextViewFontToPlay(this, R.id.titleExceptions);
        // The cyclic link opens the cyclic mute screen, as that screen's weekly link opens this one.
        findViewById(R.id.cyclicLink).setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), CalendarMutesCyclicActivity.class)));

        View views[] = new View[]{sundayButton, mondayButton, tuesdayButton, wednesdayButton,
                thursdayButton, fridayButton, saturdayButton};
        for (int i = 0; i < views.length; i++) {
            ViewGroup.LayoutParams layoutParams = views[i].getLayoutParams();
            // Layout params hold the size from the XML before measuring, so this squares the
            // button only when that width is an exact size.
            layoutParams.height = layoutParams.width; // make button square
            views[i].setLayoutParams(layoutParams);
        }

        setupSaveCancelButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
        // Execution continues after the redirect, so the rows are still selected and refreshed
        // below.
        if (App.getInstance().getCurrentUnit() == null)
            CommonUI.redirectToSettings(this, this);

        // Passing true keeps the current toggle states from being copied into the mute at the old
        // mMuteIdx; the refresh that follows reloads every mute from config and repaints the
        // toggles for mute 0.
        selectMuteRow(true, 0);

        refreshScreenOnDreamDownload();
        showProgressSpinner(false);
    }

    @Override
    public void onBackPressed() {
        CommonUI.disableDownloads = true;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    /**
     * Copies the seven toggles into the selected mute's day bits. It must run before mMuteIdx
     * changes and before encoding, or toggle edits for that row are lost.
     */
    void readDayButtons() {
        getCurMute().setDay(CalendarMute.SUN, sundayButton.isChecked());
        getCurMute().setDay(CalendarMute.MON, mondayButton.isChecked());
        getCurMute().setDay(CalendarMute.TUE, tuesdayButton.isChecked());
        getCurMute().setDay(CalendarMute.WED, wednesdayButton.isChecked());
        getCurMute().setDay(CalendarMute.THUR, thursdayButton.isChecked());
        getCurMute().setDay(CalendarMute.FRI, fridayButton.isChecked());
        getCurMute().setDay(CalendarMute.SAT, saturdayButton.isChecked());
    }

    /**
     * Reverse of readDayButtons: each toggle is checked when its bit is set in the selected mute.
     */
    void writeDayButtons() {
        sundayButton.setChecked(getCurMute().getDay(CalendarMute.SUN));
        mondayButton.setChecked(getCurMute().getDay(CalendarMute.MON));
        tuesdayButton.setChecked(getCurMute().getDay(CalendarMute.TUE));
        wednesdayButton.setChecked(getCurMute().getDay(CalendarMute.WED));
        thursdayButton.setChecked(getCurMute().getDay(CalendarMute.THUR));
        fridayButton.setChecked(getCurMute().getDay(CalendarMute.FRI));
        saturdayButton.setChecked(getCurMute().getDay(CalendarMute.SAT));
    }

    void selectMuteRow(int idx) {
        selectMuteRow(false, idx);
    }

    /**
     * Order matters: read the toggles into the old mute, switch the index, repaint the highlight,
     * then load the new mute's days into the same toggles.
     */
    void selectMuteRow(boolean skipReadDays, int idx) {
        if (!skipReadDays)
            readDayButtons();
        setCurMuteIdx(idx);
        blueSelectedRow(muteIdxToRowId(getCurMuteIdx()));
        writeDayButtons();
    }

    /**
     * Repaints every row gray, then gives the chosen row a blue background and white start and
     * stop text. rowIdToMuteIdx turns the row id back into the index for startTxt and stopTxt. Any
     * exception leaves the rows as far as they got.
     */
    void blueSelectedRow(int rowId) {
        try {
            grayAllRows();
            findViewById(rowId).setBackgroundResource(R.drawable.blue_gradient_buttonshape);
            int rowIdx = rowIdToMuteIdx(rowId);
            ((TextView) findViewById(startTxt[rowIdx])).setTextColor(AppColor.WHITE);
            ((TextView) findViewById(stopTxt[rowIdx])).setTextColor(AppColor.WHITE);
        } catch (Exception e) {
        }
    }

    void grayAllRows() {
        row1.setBackgroundColor(AppColor.SILVER);
        row2.setBackgroundColor(AppColor.SILVER);
        row3.setBackgroundColor(AppColor.SILVER);
        row4.setBackgroundColor(AppColor.SILVER);

        start1.setTextColor(AppColor.SLIGHTLY_DARKER_GREEN);
        stop1.setTextColor(AppColor.DULL_RED);
        start2.setTextColor(AppColor.SLIGHTLY_DARKER_GREEN);
        stop2.setTextColor(AppColor.DULL_RED);
        start3.setTextColor(AppColor.SLIGHTLY_DARKER_GREEN);
        stop3.setTextColor(AppColor.DULL_RED);
        start4.setTextColor(AppColor.SLIGHTLY_DARKER_GREEN);
        stop4.setTextColor(AppColor.DULL_RED);
    }

    @OnClick(R.id.setRow1)
    public void onClickRow1(View v) {
        selectMuteRow(0);
    }

    @OnClick(R.id.startOne)
    public void onClickStart1(View v) {
        newSelectedRowTimePicker(0, "Start Time");
        // show() does not block, so this prints the value held before the user picks; the dialog
        // listener sets the label again once a time is chosen. The other start and stop handlers
        // behave the same way.
        start1.setText(timeFormat.print(mMutes[0].start));
    }

    @OnClick(R.id.stopOne)
    public void onClickStop1(View v) {
        newSelectedRowTimePicker(0, "Stop Time");
        stop1.setText(timeFormat.print(mMutes[0].stop));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.set1)
    public void onClickEnable1(View v) {
        // A ToggleButton flips its own checked state before the click listener runs. When another
        // row is selected, toggle() undoes that flip and the tap only selects this row. When this
        // row is already selected, the enable flag is flipped to match the button. The handlers
        // for rows two to four follow the same rule.
        if (getCurMuteIdx() != 0) {
            enableButton1.toggle();
            selectMuteRow(0);
        } else
            mMutes[0].enable = !mMutes[0].enable;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.setRow2)
    public void onClickRow2(View v) {
        selectMuteRow(1);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.startTwo)
    public void onClickStart2(View v) {
        newSelectedRowTimePicker(1, "Start Time");
        start2.setText(timeFormat.print(mMutes[1].start));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.stopTwo)
    public void onClickStop2(View v) {
        newSelectedRowTimePicker(1, "Stop Time");
        stop2.setText(timeFormat.print(mMutes[1].stop));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.set2)
    public void onClickEnable2() {
        if (getCurMuteIdx() != 1) {
            enableButton2.toggle();
            selectMuteRow(1);
        } else
            mMutes[1].enable = !mMutes[1].enable;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.setRow3)
    public void onClickRow3(View v) {
        selectMuteRow(2);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.startThree)
    public void onClickStart3(View v) {
        newSelectedRowTimePicker(2, "Start Time");
        start3.setText(timeFormat.print(mMutes[2].start));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.stopThree)
    public void onClickStop3(View v) {
        newSelectedRowTimePicker(2, "Stop Time");
        stop3.setText(timeFormat.print(mMutes[2].stop));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.set3)
    public void onClickEnable3() {
        if (getCurMuteIdx() != 2) {
            enableButton3.toggle();
            selectMuteRow(2);
        } else
            mMutes[2].enable = !mMutes[2].enable;
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.setRow4)
    public void onClickRow4(View v) {
        selectMuteRow(3);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.startFour)
    public void onClickStart4(View v) {
        newSelectedRowTimePicker(3, "Start Time");
        start4.setText(timeFormat.print(mMutes[3].start));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.stopFour)
    public void onClickStop4(View v) {
        newSelectedRowTimePicker(3, "Stop Time");
        stop4.setText(timeFormat.print(mMutes[3].stop));
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.set4)
    public void onClickEnable4() {
        if (getCurMuteIdx() != 3) {
            enableButton4.toggle();
            selectMuteRow(3);
        } else
            mMutes[3].enable = !mMutes[3].enable;
    }

    void setMuteRowStartStops() {
        start1.setText(timeFormat.print(mMutes[0].start));
        stop1.setText(timeFormat.print(mMutes[0].stop));
        start2.setText(timeFormat.print(mMutes[1].start));
        stop2.setText(timeFormat.print(mMutes[1].stop));
        start3.setText(timeFormat.print(mMutes[2].start));
        stop3.setText(timeFormat.print(mMutes[2].stop));
        start4.setText(timeFormat.print(mMutes[3].start));
        stop4.setText(timeFormat.print(mMutes[3].stop));
    }

    /**
     * The first tap on a time in an unselected row only selects that row. A tap on the selected
     * row opens a 24-hour picker set to the current start or stop time, and the title passed by
     * the click handler decides which of the two is edited.
     */
    void newSelectedRowTimePicker(final int idx, String title) {
        final boolean isStart = MyStr.cmp(title, "Start Time");
        if (getCurMuteIdx() == idx) {
            TimePickerDialog.OnTimeSetListener callback = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    try {
                        if (isStart) {
                            // Only hour and minute are replaced, so the date part of the DateTime
                            // stays as it was; the label for idx is then reprinted from mMutes.
                            DateTime dt = getCurMute().start.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
                            setCurMuteStart(dt);
                            ((TextView) findViewById(startTxt[idx])).setText(timeFormat.print(mMutes[idx].start));
                        } else {
                            DateTime dt = getCurMute().stop.withHourOfDay(hourOfDay).withMinuteOfHour(minute);
                            setCurMuteStop(dt);
                            ((TextView) findViewById(stopTxt[idx])).setText(timeFormat.print(mMutes[idx].stop));
                        }
                    } catch (Exception e) {
                        MyLog.d("Exception! " + e);
                    }
                }
            };
            TimePickerDialog timePickerDialog;
            int hr = (isStart ? getCurMute().start.getHourOfDay() : getCurMute().stop.getHourOfDay());
            int mi = (isStart ? getCurMute().start.getMinuteOfHour() : getCurMute().stop.getMinuteOfHour());
            // The final true asks for 24-hour mode in the dialog, while the labels are printed
            // with the 12-hour pattern.
            timePickerDialog = new TimePickerDialog(this, callback, hr, mi, true);
            timePickerDialog.setTitle(title);
            timePickerDialog.show();

        } else
            selectMuteRow(idx);
    }

    void setMuteRowButtons() {
        try {
            ToggleButton[] buttons = new ToggleButton[]{enableButton1, enableButton2, enableButton3, enableButton4};
            // buttons has four entries, so this relies on mMutes holding exactly four mutes; any
            // exception is logged and ends the loop.
            for (int i = 0; i < mMutes.length; i++)
                buttons[i].setChecked(mMutes[i].enable);
        } catch (Exception e) {
            MyLog.d("[Set Mute Row Btns] Exception! " + e.toString());
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.save_btn)
    void save() {
        // When this returns false, nothing is read or sent.
        if (!App.getInstance().downloadAndUnitToModify(this))
            return;
        // Pulls in day toggle edits for the selected row, which are otherwise stored only when the
        // row changes.
        readDayButtons();
        calendarToConfig();
        // The spinner replaces the buttons only when setConfig returns true; dreamJobDoneCallback
        // brings the buttons back on failure.
        if (App.getInstance().osirisDreamAPI().setConfig(null))
            showProgressSpinner(true);
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.cancel_btn)
    void cancel() {
        CommonUI.redirectToSettings(this, this);
    }

    void setupSaveCancelButtons() {
        mSaveProgress.getIndeterminateDrawable().
                setColorFilter(ContextCompat.getColor(CalendarMutesActivity.this, R.color.green),
                        PorterDuff.Mode.SRC_IN);
    }

    /**
     * Swaps the save and cancel bar with the spinner. Visibility is set at once and again when
     * each fade ends, while alpha fades over the platform's short animation time.
     */
    void showProgressSpinner(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        mSaveCancelBtn.setVisibility(show ? View.GONE : View.VISIBLE);
        ViewPropertyAnimator vpa = mSaveCancelBtn.animate();
        vpa.setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSaveCancelBtn.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        mSaveProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        vpa = mSaveProgress.animate();
        vpa.setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSaveProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    void configToCalendar() {
        try {
            for (int i = 0; i < mMutes.length; ++i) {
                // Stored values use '+' for spaces, so '+' is turned back into a space before
                // parsing. For example, "10:00+PM_06:00+AM_62_1" becomes start 10:00 PM, stop
                // 06:00 AM, days 62 (Monday to Friday: 2+4+8+16+32) and enabled.
                String val = App.getInstance().getCfgVal("devDisAlarmCalen" + (i + 1)).replace("+", " ");
                if (val.length() >= 1) {
                    String v[] = val.split("_");
                    // Empty values and values without exactly four parts leave the mute as it was.
                    // One try wraps the whole loop, so a parse error also stops processing of the
                    // later fields.
                    if (v.length == 4) {
                        mMutes[i].start = timeFormat.parseDateTime(v[0]);
                        mMutes[i].stop = timeFormat.parseDateTime(v[1]);
                        mMutes[i].days = Integer.parseInt(v[2]);
                        mMutes[i].enable = (Integer.parseInt(v[3]) == 1);
                    }
                }
            }
        } catch (Exception e) {
            MyLog.d("[Get Cfg Calendar] Exception! " + e.toString());
        }
    }

    void calendarToConfig() {
        try {
            for (int i = 0; i < mMutes.length; ++i) {
                // Builds the form configToCalendar reads, start_stop_days_enable with spaces
                // replaced by '+'. A mute from 07:30 AM to 05:00 PM on Saturday and Sunday
                // (64+1=65), disabled, becomes "07:30+AM_05:00+PM_65_0".
                String cal = (
                        timeFormat.print(mMutes[i].start) + "_" +
                                timeFormat.print(mMutes[i].stop) + "_" +
                                mMutes[i].days + "_" +
                                (mMutes[i].enable ? "1" : "0")).replace(" ", "+");
                MyLog.d("[Set Cfg Calendar] cal = " + cal);
                // Fields are numbered from 1, so mute i goes to devDisAlarmCalen(i+1); because the
                // try surrounds the loop, an exception skips the remaining fields.
                App.getInstance().verifySetCfgField("devDisAlarmCalen" + (i + 1), cal);
            }
        } catch (Exception e) {
            MyLog.d("[Set Cfg Calendar] Exception! " + e.toString());
        }
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
        // Runs after the default handling; only a SET_CONFIG result changes this screen.
        if (job == OsirisDreamFactoryAPI.Job.SET_CONFIG) {
            if (App.getInstance().osirisDreamAPI().getJobSuccess(job)) {
                CommonUI.redirectToSettings(this, this);
            } else {
                showProgressSpinner(false);
            }
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // Order matters: the model is filled from config first, then the day toggles, time labels
        // and enable buttons are painted from it.
        configToCalendar();
        writeDayButtons();
        setMuteRowStartStops();
        setMuteRowButtons();
    }

    class CalendarMute {
        /**
         * Day bit flags, one bit per weekday from Sunday (1) to Saturday (64). days is their sum,
         * so Monday, Wednesday and Friday give 2+8+32 = 42.
         */
        static final int FRI = 32;
        static final int MON = 2;
        static final int SAT = 64;
        static final int SUN = 1;
        static final int THUR = 16;
        static final int TUE = 4;
        static final int WED = 8;
        boolean enable = false;

        /**
         * Both times start at midnight of the day the object is created, in the default time zone.
         */
        DateTime start = new DateTime().withTimeAtStartOfDay();
        DateTime stop = new DateTime().withTimeAtStartOfDay();
        int days = 0;

        /**
         * Tests the bit in the mute at the outer mMuteIdx, not this object's own days. Callers
         * reach it through getCurMute, so the two are the same object. An out-of-range index gives
         * false.
         */
        boolean getDay(int day) {
            boolean ret = false;
            try {
                ret = ((mMutes[mMuteIdx].days & day) != 0) ? true : false;
            } catch (Exception e) {
            }
            return ret;
        }

        /**
         * Sets or clears the bit in the mute at mMuteIdx, so clearing WED (8) from 42 leaves 34;
         * an out-of-range index is ignored.
         */
        void setDay(int day, boolean set) {
            try {
                if (set)
                    mMutes[mMuteIdx].days |= day;
                else
                    mMutes[mMuteIdx].days &= ~day;

            } catch (Exception e) {
            }
        }

    }

}
