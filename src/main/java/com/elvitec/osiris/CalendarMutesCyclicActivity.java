/*
 * Lets the user edit a cyclic mute schedule made of a start time, a duration in hours, seven day
 * toggles and an on/off switch. onCreate reads the stored values from the App object, shows them
 * and wires the controls. The time picker and the hours field change only hour_1, minute_1 and
 * hour_2. Send runs updateTheTimeArray, which copies those fields into the time array handed back
 * to App and writes the toggle states into the day and on/off arrays, then opens SettingsActivity.
 * Cancel and the weekly link leave without writing anything.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Also receives job callbacks from OsirisDreamFactoryAPI, which this screen only logs.
 */
public class CalendarMutesCyclicActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack {

    TextView clicked1;
    TextView clicked2;
    TextView clicked3;
    TextView clicked4;
    TextView clicked5;
    TextView clicked6;
    TextView clicked7;
    TextView clicked8;
    TextView weeklyLink;
    /**
     * The only view bound through ButterKnife; the rest are looked up with findViewById in
     * onCreate and the handlers.
     */
    @BindView(R.id.titleExceptionsCyc) TextView title;
    TextView timeDuration;

    int textHeight;
    int layoutHeight;
    int layoutWidth;

    // start time and duration
    int hour_1;
    int minute_1;
    int hour_2;
    int minute_2;

    boolean alarm;
    /**
     * Replaced in onCreate by the App's time array: index 0 is the start hour, 1 the start minute,
     * 2 the duration in hours.
     */
    int[] timeArrayCyc = new int[4];
    /**
     * Also replaced from App; indexes 0 to 6 match the toggles sunCyc through satCyc.
     */
    boolean[] cycDays = new boolean[7];
    /**
     * Single slot holding the on/off switch state, replaced from App in onCreate.
     */
    boolean[] onoffCyc = new boolean[1];

    /**
     * Last time chosen in the picker; both start at 0 and become the picker's initial time when
     * its dialog is first built.
     */
    int theHr;
    int theMn;

    int params;
    int whichTimeField;


    /**
     * Id of the managed start-time dialog; onCreateDialog builds a dialog only for this id.
     */
    static int DIALOGUE_ID1 = 0;

    int screenWidth;
    int screenHeight;

    double tempDouble;

    static final String TAG = "[Calendar Cyclic]";
    boolean imLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_calendar_cyclic);
        ButterKnife.bind(this);
        CommonUI.disableDownloads = true;

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Play-Regular.ttf");

        title.setTypeface(tf);

        imLocal = false;

        alarm = ((App) this.getApplication()).isAlarm();

        timeArrayCyc = ((App) this.getApplication()).getTimeCyc();

        cycDays = ((App) this.getApplication()).getCycDays();
        onoffCyc = ((App) this.getApplication()).getOnoffCyc();
        // Seeding the edit fields from storage means a send without edits writes the same values
        // back.
        hour_1 = timeArrayCyc[0];
        minute_1 = timeArrayCyc[1];
        hour_2 = timeArrayCyc[2];

        // Hour and minute are joined unpadded, so 7 and 5 show as "7:5".
        String start = timeArrayCyc[0] + ":" + timeArrayCyc[1];
        clicked1 = (TextView) findViewById(R.id.cycStart);
        clicked1.setText(start);
        clicked1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicketDialog1();
            }
        });

        timeDuration = (TextView) findViewById(R.id.timeDuration);
        int theDur = timeArrayCyc[2];
        // Shows the bare number, while updateStopTime later appends " Hours", so "3" becomes "3
        // Hours".
        timeDuration.setText("" + theDur);

        // Each toggle starts in the state stored for its day.
        ToggleButton disDaysButton1 = (ToggleButton) findViewById(R.id.sunCyc);
        if (!cycDays[0]) {
            disDaysButton1.setChecked(false);
        } else {
            disDaysButton1.setChecked(true);
        }
        ToggleButton disDaysButton2 = (ToggleButton) findViewById(R.id.monCyc);
        if (!cycDays[1]) {
            disDaysButton2.setChecked(false);
        } else {
            disDaysButton2.setChecked(true);
        }
        ToggleButton disDaysButton3 = (ToggleButton) findViewById(R.id.tuesCyc);
        if (!cycDays[2]) {
            disDaysButton3.setChecked(false);
        } else {
            disDaysButton3.setChecked(true);
        }
        ToggleButton disDaysButton4 = (ToggleButton) findViewById(R.id.wedsCyc);
        if (!cycDays[3]) {
            disDaysButton4.setChecked(false);
        } else {
            disDaysButton4.setChecked(true);
        }
        ToggleButton disDaysButton5 = (ToggleButton) findViewById(R.id.thursCyc);
        if (!cycDays[4]) {
            disDaysButton5.setChecked(false);
        } else {
            disDaysButton5.setChecked(true);
        }
        ToggleButton disDaysButton6 = (ToggleButton) findViewById(R.id.friCyc);
        if (!cycDays[5]) {
            disDaysButton6.setChecked(false);
        } else {
            disDaysButton6.setChecked(true);
        }
        ToggleButton disDaysButton7 = (ToggleButton) findViewById(R.id.satCyc);
        if (!cycDays[6]) {
            disDaysButton7.setChecked(false);
        } else {
            disDaysButton7.setChecked(true);
        }
        ToggleButton onoffButton = (ToggleButton) findViewById(R.id.onoffCycButt);
        if (!onoffCyc[0]) {
            onoffButton.setChecked(false);
        } else {
            onoffButton.setChecked(true);
        }

        // Goes to CalendarMutesActivity without calling updateTheTimeArray, so edits made here are
        // not written.
        weeklyLink = (TextView) findViewById(R.id.weeklyCyc);
        weeklyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent s = new Intent(getApplicationContext(), CalendarMutesActivity.class);
                s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(s);
            }
        });

        // cycStart is the same view as clicked1; this replaces its listener with one that opens
        // the same picker.
        TextView startTime = (TextView) findViewById(R.id.cycStart);
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicketDialog1();
            }
        });

        // Reads the hours field into hour_2 and shows it; nothing is stored until send.
        Button updateTime = (Button) findViewById(R.id.updateTm);
        updateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStopTime();
            }
        });

        // Leaves for SettingsActivity without writing, so edits since onCreate are dropped.
        Button canceler = (Button) findViewById(R.id.cancelExcCyc);
        canceler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent s = new Intent(getApplicationContext(), SettingsActivity.class);
                s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(s);
            }
        });

        Button sender = (Button) findViewById(R.id.sendExcepCyc);
        sender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs first, so the values are written before the next screen starts.
                updateTheTimeArray();
                Intent s = new Intent(getApplicationContext(), SettingsActivity.class);
                s.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(s);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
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
     * Parses the hours field as the duration; a blank or all-space field leaves hour_2 and the
     * display untouched.
     */
    private void updateStopTime() {
        EditText hr = (EditText) findViewById(R.id.hours);
        if (hr.getText().toString().trim().length() != 0) {

            timeDuration = (TextView) findViewById(R.id.timeDuration);

            hour_2 = 0;
            String chr = hr.getText().toString();
            if (chr == null)
                hour_2 = 0;
            else
                try {
                    // Surrounding spaces are trimmed first, so " 3 " gives 3.
                    hour_2 = Integer.parseInt(chr.trim());
                } catch (NumberFormatException e) {
                    // text that is no whole number counts as no hours, as a missing one does
                    hour_2 = 0;
                }


            final ToggleButton disDays = (ToggleButton) findViewById(R.id.disDays);

            timeDuration.setText(hour_2 + " Hours");


        }
    }

    private void updateTheTimeArray() {

        // hour_1, minute_1 and hour_2 start from the stored times; a pick or updateStopTime changes them.
        timeArrayCyc[0] = hour_1;
        timeArrayCyc[1] = minute_1;
        timeArrayCyc[2] = hour_2;


        ((App) this.getApplication()).setTimeCyc(timeArrayCyc);


        // Copies each day toggle into cycDays, the array taken from App in onCreate; unlike the
        // times, no App setter is called for it here.
        final ToggleButton disDays1 = (ToggleButton) findViewById(R.id.sunCyc);
        if (disDays1.isChecked()) {
            cycDays[0] = true;
        } else {
            cycDays[0] = false;
        }
        final ToggleButton disDays2 = (ToggleButton) findViewById(R.id.monCyc);
        if (disDays2.isChecked()) {
            cycDays[1] = true;
        } else {
            cycDays[1] = false;
        }
        final ToggleButton disDays3 = (ToggleButton) findViewById(R.id.tuesCyc);
        if (disDays3.isChecked()) {
            cycDays[2] = true;
        } else {
            cycDays[2] = false;
        }
        final ToggleButton disDays4 = (ToggleButton) findViewById(R.id.wedsCyc);
        if (disDays4.isChecked()) {
            cycDays[3] = true;
        } else {
            cycDays[3] = false;
        }
        final ToggleButton disDays5 = (ToggleButton) findViewById(R.id.thursCyc);
        if (disDays5.isChecked()) {
            cycDays[4] = true;
        } else {
            cycDays[4] = false;
        }
        final ToggleButton disDays6 = (ToggleButton) findViewById(R.id.friCyc);
        if (disDays6.isChecked()) {
            cycDays[5] = true;
        } else {
            cycDays[5] = false;
        }
        final ToggleButton disDays7 = (ToggleButton) findViewById(R.id.satCyc);
        if (disDays7.isChecked()) {
            cycDays[6] = true;
        } else {
            cycDays[6] = false;
        }

        // Same copy for the on/off switch into onoffCyc[0].
        final ToggleButton onoff = (ToggleButton) findViewById(R.id.onoffCycButt);
        if (onoff.isChecked()) {
            onoffCyc[0] = true;
        } else {
            onoffCyc[0] = false;
        }

    }

    /**
     * Marks field 1 and opens the start time picker.
     */
    @SuppressWarnings("deprecation")
    public void showTimePicketDialog1() {
        whichTimeField = 1;
        // A managed dialog is built through onCreateDialog only on its first showDialog; later
        // calls reuse it, so its initial time is whatever theHr and theMn held then.
        showDialog(DIALOGUE_ID1);
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        // Opens in 12-hour mode (last argument false) at theHr:theMn.
        if (id == DIALOGUE_ID1)
            return new TimePickerDialog(this, kTimePickerListener, theHr, theMn, false);

        return null;
    }

    protected TimePickerDialog.OnTimeSetListener kTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            theHr = hourOfDay;
            theMn = minute;

            // theHr and theMn are current only after a pick, so the label and fields update here
            // and not when the dialog opens.
            updateTimeField();
        }
    };

    public void updateTimeField() {
        TextView clicker = (TextView) findViewById(R.id.cycStart);
        clicker.setText(theHr + ":" + theMn);

        // Keeps the pick in the edit fields; it reaches App only through updateTheTimeArray on
        // send.
        hour_1 = theHr;
        minute_1 = theMn;

    }

    @Override
    public void refreshScreenOnDreamDownload() {
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        // Jobs are only logged; no UI reacts to them.
        MyLog.d("[Dream Job Done] = " + job);
    }
}
