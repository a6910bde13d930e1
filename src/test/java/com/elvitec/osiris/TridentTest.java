/*
 * Each screen test signs in, opens a diagnostics, Trident valve or meter-Trident screen and waits
 * for its OsirisDreamFactoryAPI job. It then checks both the cloud rows and the text shown. The
 * last test calls App's FFT directly, with no screen.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.woxthebox.draglistview.BoardView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Diagnostics, the Trident valve, meters and Tridents, and the flow FFT they rest on. */
public class TridentTest extends AppTestCase {

    static String value(Activity screen, int row) {
        // Each row is a LinearLayout holding a TextView with id vertical_row_value, and this
        // returns that text for the row with the given id.
        return ((TextView) ((LinearLayout) screen.findViewById(row)).findViewById(R.id.vertical_row_value)).getText().toString();
    }

    @Test
    public void diagnosticsShowTheMinutesAndTheNewestCalibration() throws Exception {
        // A calibration row for unit 1001 with fixed off_level and on_threshold values.
        cloud.insert("calibration", new org.json.JSONObject().put("unit_id", 1001).put("off_level", 90).put("on_threshold", 300)
                .put("passed", "N").put("local_time", "2020-01-01 00:00:00"));
        signIn();
        Activity diagnostics = launch(DiagnosticActivity.class);
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.GET_DIAGNOSTICS));
        idle();
        // The first data set of the graph holds 60 points.
        assertEquals(60, ((LineChart) diagnostics.findViewById(R.id.graph)).getData().getDataSets().get(0).getYVals().size());
        // The inserted row holds 90 and 300 while 120 and 450 are expected, so the shown values
        // are not that row's columns as stored.
        assertEquals("120", value(diagnostics, R.id.calibration_flow_off_level_row));
        assertEquals("450", value(diagnostics, R.id.calibration_flow_on_threshold_row));
    }

    @Test
    public void theValveIsTurnedOffFromItsPicture() throws Exception {
        signIn();
        app.setCurrentUnit(app.findUnitById(3003));
        CommonUI.disableDownloads = true;
        Activity valve = launch(TridentActivity.class);
        assertEquals(valve.getString(R.string.trident_valve_on), ((TextView) valve.findViewById(R.id.valve_text)).getText().toString());
        // Tapping the valve picture asks for confirmation, and the positive button sends the
        // change.
        click(valve, R.id.valve_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_TRIDENT_VALVE));
        idle();
        // After the job, unit 3003's valve_closed reads "N" and the text switches to the off
        // string.
        assertEquals("N", cloud.rows("units", "(unit_id=3003)").get(0).getString("valve_closed"));
        assertEquals(valve.getString(R.string.trident_valve_off), ((TextView) valve.findViewById(R.id.valve_text)).getText().toString());
    }

    @Test
    public void aTridentIsLinkedToAMeter() throws Exception {
        signIn();
        app.osirisDreamAPI().getUsersAndUnits();
        Activity meters = launch(MetersTridentsActivity.class);
        // Pressed before the downloads started above finish, the save only shows the failed-job
        // toast.
        click(meters, R.id.save_btn);
        assertEquals(meters.getString(R.string.dream_job_failed), ShadowToast.getTextOfLatestToast());
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // Column 0's first item dropped on column 1 links Trident 3003 to meter 1001, as the rows
        // checked next show.
        drag(meters.findViewById(R.id.board_view), 0, 0, 1, 0);
        click(meters, R.id.save_btn);
        assertEquals(SettingsActivity.class, afterJob(meters).getClass());
        assertEquals(3003, cloud.rows("meter_trident_links", "(meter_id=1001)").get(0).getInt("trident_id"));
        // The link is kept both in the cloud table and in App's copy of unit 1001.
        assertEquals(3003, app.findUnitById(1001).getInt("trident_id"));

        // Units are fetched again so the second screen starts from the saved link.
        app.osirisDreamAPI().getUsersAndUnits();
        Activity again = launch(MetersTridentsActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // Moving from column 1 to column 2 relinks the Trident to meter 2002. Its 1001 row is then
        // gone, so it stays linked to a single meter.
        drag(again.findViewById(R.id.board_view), 1, 0, 2, 0);
        click(again, R.id.save_btn);
        assertEquals(SettingsActivity.class, afterJob(again).getClass());
        assertEquals(3003, cloud.rows("meter_trident_links", "(meter_id=2002)").get(0).getInt("trident_id"));
        assertTrue(cloud.rows("meter_trident_links", "(meter_id=1001)").isEmpty());
    }

    @Test
    public void theFftOfAPureTonePeaksInItsBin() {
        int n = 256, bin = 10;
        double[] wave = new double[n];
        // Ten whole sine cycles over 256 samples put the energy in bin 10.
        for (int i = 0; i < n; i++) wave[i] = 1000 * Math.sin(2 * Math.PI * bin * i / n);
        app.calculateFft(wave);
        float[] magnitude = app.getFftMagnitude();
        int peak = 0;
        // Scans from bin 0 for the largest magnitude; on a tie the earlier bin stays.
        for (int i = 1; i < magnitude.length; i++) if (magnitude[i] > magnitude[peak]) peak = i;
        assertEquals(bin, peak);
        assertTrue(magnitude[peak] > 0);

        // two samples, the shortest radix-2 length, still give a spectrum
        app.calculateFft(new double[] {1, 1});
        // Two equal samples form a constant signal, so bin 0 carries it.
        assertTrue(app.getFftMagnitude()[0] > 0);
    }
}
