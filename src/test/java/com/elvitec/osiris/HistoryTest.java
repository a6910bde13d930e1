/*
 * Each test signs in, opens a history or goal screen and checks the chart data it built: one bar
 * per hour, weekday, day of the month or month. Bars are hit through real touch events. A tapped
 * bar sets App's graph date before the next screen opens, so expected dates are taken from App
 * before the tap. A goal change is uploaded only after a delay, which the test covers by advancing
 * the main looper's clock. Poseidon 2002 and Trident 3003 cases are picked with setCurrentUnit.
 */
package com.elvitec.osiris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Day, week, month and year history and the goals, from their screens. */
public class HistoryTest extends AppTestCase {

    /** A tap on the chart at the middle of bar slot i of n, as a finger makes it. */
    static void tapBar(View chart, int i, int n) {
        // Slot i spans i/n to (i+1)/n of the width, so i + 0.5 aims at its centre. For i = 2 of 7
        // on a 700-pixel chart, x is 250, at half the height.
        tap(chart, chart.getWidth() * (i + 0.5f) / n, chart.getHeight() / 2f);
    }

    /** A finger's tap: a view that is not clickable ignores it. */
    static void tap(View view, float x, float y) {
        View chart = view;
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time and one point, with the up 50 ms later.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the main looper run what the tap posted before the caller asserts.
        idle();
    }

    static String text(Activity screen, int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void dayHistoryShowsTwentyFourHoursAndPagesWithinTheData() {
        signIn();
        Activity day = launch(HistoryDayActivity.class);
        BarChart bars = day.findViewById(R.id.bar_graph);
        // One x value per hour of the day.
        assertEquals(24, bars.getData().getXValCount());
        assertTrue(text(day, R.id.lo_temp_cell).endsWith("C"));
        // Switching to the line view must make graph1 visible.
        click(day, R.id.line_bar_btn);
        assertEquals(View.VISIBLE, day.findViewById(R.id.graph1).getVisibility());
        String today = text(day, R.id.date);
        View left = day.findViewById(R.id.left_day_arrow), right = day.findViewById(R.id.right_day_arrow);
        // The arrows are tapped at (1, 1) inside the view rather than clicked, so they respond
        // through their touch handling.
        tap(left, 1, 1);
        assertNotEquals(today, text(day, R.id.date));
        tap(right, 1, 1);
        assertEquals(today, text(day, R.id.date));
        // A second right tap past today leaves the date unchanged, so paging goes no later than
        // today.
        tap(right, 1, 1);
        assertEquals(today, text(day, R.id.date));
    }

    @Test
    public void tappingAWeekBarOpensThatDay() throws Exception {
        signIn();
        Activity week = launch(HistoryWeekActivity.class);
        BarChart bars = week.findViewById(R.id.flow_graph);
        assertEquals(7, bars.getData().getXValCount());
        // Taken before the tap, which changes the graph date. Joda numbers Sunday 7 and runs weeks
        // Monday to Sunday, so for Thursday the 11th this is Sunday the 7th, and bar 2 is then
        // Tuesday the 9th.
        DateTime sunday = App.getInstance().getGraphDate().withDayOfWeek(7).minusWeeks(1);
        tapBar(bars, 2, 7);
        assertEquals(HistoryDayActivity.class, next(week).getClass());
        assertEquals(sunday.plusDays(2).toLocalDate(), App.getInstance().getGraphDate().toLocalDate());
    }

    @Test
    public void monthAndYearHistoryHaveABarPerDayAndPerMonth() throws Exception {
        signIn();
        Activity month = launch(HistoryMonthActivity.class);
        // One bar per day of the graph date's month, for example 29 for a leap-year February.
        assertEquals(App.getInstance().getGraphDate().dayOfMonth().getMaximumValue(),
                ((BarChart) month.findViewById(R.id.flow_graph)).getData().getXValCount());
        Activity year = launch(HistoryYearActivity.class);
        BarChart bars = year.findViewById(R.id.flow_graph);
        assertEquals(12, bars.getData().getXValCount());
        // Bar 0 of 12 is January, so the month screen opens with month 1.
        tapBar(bars, 0, 12);
        assertEquals(HistoryMonthActivity.class, next(year).getClass());
        assertEquals(1, App.getInstance().getGraphDate().getMonthOfYear());
    }

    @Test
    public void movingTheGoalUploadsItFiveSecondsLater() throws Exception {
        signIn();
        Activity goals = launch(GoalActivity.class);
        assertEquals(2, ((BarChart) goals.findViewById(R.id.progressChart)).getData().getDataSetCount());
        SeekBar goal = goals.findViewById(R.id.seekShowers);
        goal.setProgress(4200);
        // setProgress alone does not run the stop-tracking callback, so the listener is called
        // directly, as a finger's release would call it.
        shadowOf(goal).getOnSeekBarChangeListener().onStopTrackingTouch(goal);
        // Advances the main looper six seconds, past the five-second delay, so the upload gets
        // posted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.SET_GOAL));
        // The goal row is keyed by the end month in the sensor date format.
        String month = App.sensorDateFormat.print(App.getInstance().getEndMonth());
        assertEquals(4200, cloud.rows("goals", "(unit_id=1001) and (local_date='" + month + "')").get(0).getInt("minutes"));

        // lessG swaps in the trophy area, hiding the seek bar, with one of two messages.
        click(goals, R.id.lessG);
        assertEquals(View.VISIBLE, goals.findViewById(R.id.trophyArea).getVisibility());
        assertFalse(goal.isShown());
        String congrats = text(goals, R.id.congrats);
        assertTrue(congrats.equals("Congratulations") || congrats.equals("Keep Trying"));
    }

    @Test
    public void theGoalAreasHaveTheirHeightInLandscape() {
        // The qualifier is set before launch so the landscape layout is the one inflated.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        signIn();
        Activity goals = launch(GoalActivity.class);
        // MATCH_PARENT and WRAP_CONTENT are negative, so a height above 0 means a fixed pixel
        // height.
        assertTrue(goals.findViewById(R.id.relativeLayoutGoalsGraph).getLayoutParams().height > 0);
        assertTrue(goals.findViewById(R.id.progressOrTrophyArea).getLayoutParams().height > 0);
    }

    @Test
    public void poseidonHistoryIsInItsFlowUnitAndFindsItsGoal() throws Exception {
        // Unit 2002's display flow unit is changed before sign-in and the status fetch read it.
        cloud.rows("config", "(unit_id=2002) and (field='appDisplayFlowUnit')").get(0).put("val", "Gallons");
        signIn();
        app.setCurrentUnit(app.findUnitById(2002));
        app.osirisDreamAPI().getUnitStatus();
        waitFor(() -> app.osirisDreamAPI().getJobSuccess(OsirisDreamFactoryAPI.Job.GET_UNIT_STATUS));
        assertTrue(text(launch(HistoryWeekActivity.class), R.id.current_progress_btn).endsWith("Gallons"));
        // A second screen reads the goal found for unit 2002.
        assertEquals(5000, ((SeekBar) launch(GoalActivity.class).findViewById(R.id.seekShowers)).getProgress());
    }

    @Test
    public void tridentsHaveNoHistory() {
        signIn();
        app.setCurrentUnit(app.findUnitById(3003));
        CommonUI.disableDownloads = true;
        Activity status = launch(StatusActivity.class);
        // For unit 3003 the history button only shows the not-supported toast.
        click(status, R.id.history_btn);
        assertEquals(status.getString(R.string.menu_trident_doesnt_support), ShadowToast.getTextOfLatestToast());
    }
}
