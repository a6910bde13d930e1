/*
 * Each test signs in, fills a mute screen and reads back what its save stored, either in the mutes
 * and config tables or in App's own arrays. pickTime sets and confirms whichever time picker the
 * previous click opened. Weekly times live in getTime and cyclic ones in getTimeCyc, and the last
 * test checks that saving the cyclic mute leaves the weekly array alone.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Muting a unit, the weekly calendar mutes and the cyclic mute, from their screens. */
public class MuteTest extends AppTestCase {

    /** The time picker shown last, set and confirmed. */
    static void pickTime(int hour, int minute) {
        // The cast fails unless the last dialog shown is a time picker, so call this right after
        // the click that opens one.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // updateTime only moves the picker; the positive button hands the time to its listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void muteForTwoHours() throws Exception {
        signIn();
        Activity mute = launch(MuteActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        Spinner units = mute.findViewById(R.id.mute_unit_spinner);
        // Index 1 of the unit spinner is hours.
        units.setSelection(1);
        idle();
        assertEquals("Hours", units.getSelectedItem().toString());
        EditText time = mute.findViewById(R.id.mute_time_txt);
        time.setText("400");
        // Typing "400" is cut to fewer than three characters, so the field keeps at most two.
        assertTrue(time.getText().length() < 3);
        time.setText("2");
        click(mute, R.id.send_mute_btn);
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_MUTE));
        // Two hours are stored as 120 minutes.
        assertEquals(120, cloud.rows("mutes", "(unit_id=1001)").get(0).getInt("minutes"));
        mute = launch(MuteActivity.class);
        // A fresh screen reads the mute back and labels the pie "Muted".
        assertEquals("Muted", ((PieChart) mute.findViewById(R.id.pie)).getCenterText());
    }

    @Test
    public void weeklyCalendarMutesAreSavedAndShownAgain() throws Exception {
        signIn();
        Activity calendar = launch(CalendarMutesActivity.class);
        // The cyclic link must be laid out with a real height, not collapsed.
        assertTrue(calendar.findViewById(R.id.cyclicLink).getHeight() > 0);
        click(calendar, R.id.setRow1);
        click(calendar, R.id.startOne);
        pickTime(9, 30);
        click(calendar, R.id.mon);
        click(calendar, R.id.weds);
        click(calendar, R.id.set1);
        click(calendar, R.id.save_btn);
        assertEquals(SettingsActivity.class, afterJob(calendar).getClass());
        // The stored value starts with the picked 09:30 AM; the rest of the string is pinned
        // exactly as written.
        assertEquals("09:30+AM_06:00+AM_10_1", cloud.rows("config", "(unit_id=1001) and (field='devDisAlarmCalen1')").get(0).getString("val"));

        Activity again = launch(CalendarMutesActivity.class);
        // Reopening the screen shows row 1's set toggle on again.
        assertTrue(((ToggleButton) again.findViewById(R.id.set1)).isChecked());
    }

    @Test
    public void cyclicMuteIsKeptApartFromTheWeeklyTimes() throws Exception {
        signIn();
        // Gives the current unit "F", the permission that full access stores on the contacts
        // screen.
        app.getCurrentUnit().put("permission", "F");
        // The weekly times are held here for comparison after the cyclic save.
        int[] weekly = app.getTime();
        Activity calendar = launch(CalendarMutesActivity.class);
        click(calendar, R.id.cyclicLink);
        Activity cyclic = next(calendar);
        click(cyclic, R.id.cycStart);
        pickTime(7, 15);
        // The leading space in " 8" is still read as 8 hours.
        type(cyclic, R.id.hours, " 8");
        click(cyclic, R.id.updateTm);
        click(cyclic, R.id.onoffCycButt);
        click(cyclic, R.id.sendExcepCyc);
        assertEquals(SettingsActivity.class, next(cyclic).getClass());
        assertEquals(7, app.getTimeCyc()[0]);
        assertEquals(15, app.getTimeCyc()[1]);
        assertEquals(8, app.getTimeCyc()[2]);
        assertTrue(app.getOnoffCyc()[0]);
        assertArrayEquals(weekly, app.getTime());

        Activity unchanged = launch(CalendarMutesCyclicActivity.class);
        click(unchanged, R.id.sendExcepCyc);
        // A second save with nothing changed keeps start hour, minute and hours. Only the first
        // three entries are compared.
        assertArrayEquals(new int[] {7, 15, 8}, java.util.Arrays.copyOf(app.getTimeCyc(), 3));
    }
}
