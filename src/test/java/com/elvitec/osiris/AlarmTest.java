/*
 * Exercises the alarm screen, the alarm details screen and the alarm setup screen against the
 * cloud server. flowAlarm seeds the server before signIn, so the downloaded units already carry
 * the active alarm and Ann's response. The status screen then opens the alarm screen by itself.
 * Clicks are followed by waits on job success or on downloads, and each test checks what the
 * screens show and the rows the server stores.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.json.JSONObject;
import org.junit.Test;

/** The alarm screen, its details and the alarm setup, from their screens. */
public class AlarmTest extends AppTestCase {

    /** Ann, in My Contacts and linked to the Kitchen unit, is getting it; the Kitchen has a flow alarm. */
    void flowAlarm() throws Exception {
        // Ann is added to the demo user's contacts, unblocked, so she can appear as a named
        // responder.
        cloud.insert("my_contacts", new JSONObject().put("owner_email", DEMO).put("email", "ann@example.com")
                .put("first_name", "Ann").put("last_name", "Lee").put("block_me", "N"));
        // Ann's existing link row is given response "G"; the alarm list later shows this as
        // AlarmActivity.GETTING_IT.
        cloud.rows("unit_user_links", "(email='ann@example.com')").get(0).put("alarm_response", "G");
        // An active flow alarm on unit 1001 with no cancel time; the status screen reacts to it.
        cloud.insert("alarms", new JSONObject().put("unit_id", 1001).put("ttype", "flow").put("is_active", "Y").put("time_cancelled", JSONObject.NULL));
        // Signing in comes last, so the download that signIn waits for already includes the rows
        // above.
        signIn();
    }

    static String row(ListView list, int i, int id) {
        // Builds a fresh row view from the adapter with no view to reuse, so a row can be read
        // without laying out the list.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void anAlarmIsAnsweredAndCancelled() throws Exception {
        flowAlarm();
        // The status screen starts the alarm screen by itself because of the seeded active alarm.
        Activity alarm = next(launch(StatusActivity.class));
        assertEquals(AlarmActivity.class, alarm.getClass());
        assertEquals("Kitchen (Osiris 1001)", ((TextView) alarm.findViewById(R.id.unitName)).getText().toString());
        ListView list = alarm.findViewById(R.id.listView);
        // The list has two rows: the demo user first and Ann second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dana Demo", row(list, 0, R.id.name));
        assertEquals(AlarmActivity.GETTING_IT, row(list, 1, R.id.response));

        click(alarm, R.id.illGetIt);
        // The user's own row changes at once, before the server replies; the wait below then
        // checks that the stored response is "G".
        assertEquals(AlarmActivity.GETTING_IT, row(list, 0, R.id.response));
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_ALARM_RESPONSE));
        assertEquals("G", cloud.rows("unit_user_links", "(unit_id=1001) and (email='" + DEMO + "')").get(0).getString("alarm_response"));

        click(alarm, R.id.phone_button);
        assertEquals(PlumbersActivity.class, next(alarm).getClass());
        click(alarm, R.id.moreInfo);
        assertEquals(AlarmManagementActivity.class, next(alarm).getClass());

        click(alarm, R.id.cancelAlert);
        assertEquals(StatusActivity.class, next(alarm).getClass());
        // Cancelling returns to the status screen at once, and the alarm row is marked inactive
        // once the delete job succeeds.
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.DELETE_ALARM));
        assertEquals("N", cloud.rows("alarms").get(0).getString("is_active"));
        Activity status = launch(StatusActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // With no active alarm left, a newly loaded status screen starts no screen.
        assertNull(shadowOf(status).getNextStartedActivity());
    }

    @Test
    public void alarmDetailsChartTheLastFourHoursOfFlow() throws Exception {
        flowAlarm();
        Activity details = launch(AlarmManagementActivity.class);
        assertTrue(((TextView) details.findViewById(R.id.graph_unit)).getText().toString().startsWith(details.getString(R.string.alarm_flow_graph)));
        LineChart chart = details.findViewById(R.id.alarmGraph);
        assertNotNull(chart.getData());
        // The chart must have data, with at least four points in its first data set.
        assertTrue(chart.getData().getDataSets().get(0).getYVals().size() >= 4);
        click(details, R.id.responding);
        assertEquals(AlarmActivity.class, next(details).getClass());
        click(details, R.id.returnMe);
        assertEquals(StatusActivity.class, next(details).getClass());
    }

    @Test
    public void alarmSetupSavesTheChangedLimits() throws Exception {
        signIn();
        Activity setup = launch(SetupAlarmActivity.class);
        waitFor(() -> app.osirisDreamAPI().getAllDownloadsDone());
        // The seeded values are 30 minutes for the leak time and 150 for the sensitivity bar.
        assertEquals("30", ((EditText) setup.findViewById(R.id.PromptLeakTime)).getText().toString());
        assertEquals(150, ((android.widget.SeekBar) setup.findViewById(R.id.sensitivityBar)).getProgress());

        type(setup, R.id.PromptLoTemp, "20");
        type(setup, R.id.PromptHiTemp, "10");
        click(setup, R.id.save_btn);
        // A low limit above the high limit is refused on the screen, and the stored hot limit
        // stays at 50.
        assertNotNull(((EditText) setup.findViewById(R.id.PromptHiTemp)).getError());
        assertEquals("50", cloud.rows("config", "(unit_id=1001) and (field='devAlarmHotC')").get(0).getString("val"));

        type(setup, R.id.PromptLoTemp, "2");
        type(setup, R.id.PromptHiTemp, "45");
        type(setup, R.id.PromptLeakTime, "20");
        click(setup, R.id.save_btn);
        assertEquals(SettingsActivity.class, afterJob(setup).getClass());
        assertEquals("45", cloud.rows("config", "(unit_id=1001) and (field='devAlarmHotC')").get(0).getString("val"));
        assertEquals("2", cloud.rows("config", "(unit_id=1001) and (field='devAlarmColdC')").get(0).getString("val"));
        assertEquals("20", cloud.rows("config", "(unit_id=1001) and (field='devAlarmFlowMin')").get(0).getString("val"));
        // The untouched bar at 150 is saved as 250, so the stored value is not simply the bar's
        // progress.
        assertEquals("250", cloud.rows("config", "(unit_id=1001) and (field='devFlowOnPercentOff')").get(0).getString("val"));

        // For unit 3003, the leak time and sensitivity controls are hidden.
        app.setCurrentUnit(app.findUnitById(3003));
        Activity trident = launch(SetupAlarmActivity.class);
        assertFalse(trident.findViewById(R.id.PromptLeakTime).isShown());
        assertFalse(trident.findViewById(R.id.sensitivityBar).isShown());
    }
}
