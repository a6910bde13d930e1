/*
 * Each test signs in as DEMO, whose units include Kitchen, an Osiris with id 1001, Basement, a
 * Poseidon with id 2002, and Trident 3003. It drives one screen: status, settings, register,
 * select or units. Results are read from the widgets, from App's current or preferred unit, and
 * from unit_user_links rows written by the awaited job. Some tests set a unit as current, or none,
 * and turn downloads off before launching.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.woxthebox.draglistview.BoardView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Status, settings, registering, selecting, naming and preferring units, from their screens. */
public class UnitsTest extends AppTestCase {

    static String text(Activity screen, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static BoardView board(Activity screen) {
        // Every board screen here uses the same board_view id.
        return screen.findViewById(R.id.board_view);
    }

    @Test
    public void statusShowsTheCurrentUnitFromTheCloud() {
        signIn();
        Activity status = launch(StatusActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // The title joins the unit name with its model and id.
        assertEquals("Kitchen (Osiris 1001)", text(status, R.id.title));
        assertEquals("Light rain", text(status, R.id.skyConditions));
        assertEquals("No Alarm", text(status, R.id.statusValue));
        assertTrue(text(status, R.id.degNow).endsWith("° C"));
        assertTrue(text(status, R.id.msg3).startsWith("Your daily water use"));
        // the unit's zone is stored with underscores for slashes, and a city may hold one of its own
        app.verifySetCfgField("devTimezoneName", "America_New_York");
        assertEquals("America/New_York", Config.getDevTimezone().getID());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        // Adds a help videos URL for unit 1001 with source "D", which the help row opens.
        cloud.insert("config", new JSONObject().put("unit_id", 1001).put("field", "appHelpVideosUrl")
                .put("val", "https://help.example/osiris").put("source", "D"));
        signIn();
        Activity settings = launch(SettingsActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        click(settings, R.id.units_row);
        // The units row is checked through the next started intent's class name.
        assertEquals(UnitsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.about_app_row);
        // About shows a toast ending with the app revision string.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(settings.getString(R.string.app_rev)));
        click(settings, R.id.help_videos_row);
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/osiris", browser.getDataString());

        app.setCurrentUnit(app.findUnitById(3003));
        Activity tridentSettings = launch(SettingsActivity.class);
        // With a Trident current, the calibration row is gone.
        assertEquals(View.GONE, tridentSettings.findViewById(R.id.calibrate_row).getVisibility());

        app.setCurrentUnit(null);
        CommonUI.disableDownloads = true;
        Activity noUnit = launch(SettingsActivity.class);
        // Takes the next started activity, if any, off the queue left by launching with no current
        // unit.
        shadowOf(noUnit).getNextStartedActivity();
        click(noUnit, R.id.trident_row);
        // Without a current unit, the Trident row only shows a toast.
        assertEquals(noUnit.getString(R.string.settings_no_unit_selected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerAUnitLinksItAndMakesItCurrent() throws Exception {
        signIn();
        Activity register = launch(RegisterUnitActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        type(register, R.id.serial_num_prompt, "4004");
        type(register, R.id.pin_prompt, "123");
        click(register, R.id.save_btn);
        // Pin "123" is refused on the form: the pin field gets an error, no job is set and
        // downloads remain done.
        assertNotNull(((EditText) register.findViewById(R.id.pin_prompt)).getError());
        assertTrue(app.osirisDreamAPI().getAllDownloadsDone() && app.osirisDreamAPI().mJob == null);

        type(register, R.id.pin_prompt, "00000000");
        click(register, R.id.save_btn);
        EditText serial = register.findViewById(R.id.serial_num_prompt);
        // "00000000" gets past the form, but the serial field gets its error only later, so that
        // error is polled.
        waitFor(() -> serial.getError() != null);

        type(register, R.id.pin_prompt, "42345678");
        click(register, R.id.save_btn);
        // The accepted pin "42345678" leads to settings, makes 4004 current and gives DEMO a "C"
        // link to it.
        assertEquals(SettingsActivity.class, afterJob(register).getClass());
        assertEquals(4004, app.getCurrentUnitId());
        assertEquals("C", cloud.rows("unit_user_links", "(unit_id=4004) and (email='" + DEMO + "')").get(0).getString("permission"));
    }

    @Test
    public void selectingAUnitWithNoneCurrentFetchesItsStatus() throws Exception {
        signIn();
        app.setCurrentUnit(null);
        CommonUI.disableDownloads = true;
        Activity select = launch(UnitSelectActivity.class);
        // With no current unit, the naming control is hidden.
        assertFalse(select.findViewById(R.id.name_units).isShown());
        // Column 0's second item dropped on column 1 makes 2002 current.
        drag(board(select), 0, 1, 1, 0);
        assertEquals(2002, app.getCurrentUnitId());
        click(select, R.id.done_btn);
        // Done starts a status fetch for 2002, which is awaited before the move to settings is
        // checked.
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.GET_UNIT_STATUS));
        assertEquals(SettingsActivity.class, next(select).getClass());
        Activity status = launch(StatusActivity.class);
        // The status screen shows 2002's name, model and weather from that fetch.
        assertEquals("Basement (Poseidon 2002)", text(status, R.id.title));
        assertEquals("Sunny", text(status, R.id.skyConditions));
    }

    @Test
    public void namingAUnitRenamesItOnTheBoardAndInTheCloud() throws Exception {
        signIn();
        Activity units = launch(UnitsActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // Dropping the first unit on its own place opens the rename dialog.
        drag(board(units), 0, 0, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEdit)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // An empty name gives the invalid-field toast.
        assertEquals(units.getString(R.string.error_invalid_field), ShadowToast.getTextOfLatestToast());

        drag(board(units), 0, 0, 0, 0);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameEdit)).setText("Laundry");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_UNIT_NAME));
        // The idle after the job lets the board show the new name.
        idle();
        assertEquals("Laundry", cloud.rows("unit_user_links", "(unit_id=1001) and (email='" + DEMO + "')").get(0).getString("unit_name"));
        assertTrue(boardTexts(board(units)).contains("Laundry"));
    }

    @Test
    public void theDefaultUnitIsSavedAndDownloadedAgain() throws Exception {
        signIn();
        Activity units = launch(UnitsActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // This click sets the board so the next drag chooses the preferred unit.
        click(units, R.id.preferred_unit);
        // Dropping column 0's first item on column 1 makes 2002 preferred and clears 1001.
        drag(board(units), 0, 0, 1, 0);
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_PREFERRED_UNIT));
        assertEquals("Y", cloud.rows("unit_user_links", "(unit_id=2002) and (email='" + DEMO + "')").get(0).getString("is_preferred"));
        assertEquals("N", cloud.rows("unit_user_links", "(unit_id=1001) and (email='" + DEMO + "')").get(0).getString("is_preferred"));
        // Units are fetched again so the preference is read back from the cloud.
        app.osirisDreamAPI().getUsersAndUnits();
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        assertEquals(2002, app.getPreferredUnit().getInt("unit_id"));
    }
}
