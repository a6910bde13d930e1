/*
 * Turns a JSON array of business entries into a list and sorts it. It then drops neighbouring
 * entries that JsonUtils reports as equal, removing board items along the way, and hands the list
 * to a CallingFrag to add as a board column. Every step swallows exceptions. getPlumbers logs the
 * failure and returns null, while sorting and duplicate removal simply stop.
 */
package com.elvitec.osiris;

import android.view.View;

import com.woxthebox.draglistview.BoardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessBoardUtils {

    /**
     * A single static shared by all callers, so the last value set wins.
     */
    private static String sCallingClassStr;

    static void setCallingClassStr(String callingClassStr) {
        sCallingClassStr = callingClassStr;
    }

    /**
     * Implemented by the host of the board; getPlumbers calls it once, after the list is sorted
     * and deduplicated.
     */
    public interface CallingFrag {
        void addColumnList(int columnNumber, List<JSONObject> businesses, String listBGColorStr, Boolean isFirstItemGone);
    }

    public interface ClickListener {
        void onClick(View v);
    }

    /**
     * Returns null on any exception, including a null array or a failure inside addColumnList.
     */
    static List<JSONObject> getPlumbers(CallingFrag callingFrag, BoardView boardView, int columns, int column, JSONArray jsPlumbers, String listBGColorStr, Boolean isFirstItemGone) {
        List<JSONObject> plumbers;
        try { // List-ify JS
            MyLog.d("[Get Plumbers] JS Plumbers = " + jsPlumbers);
            plumbers = new ArrayList<>();
            for (int i = 0; i < jsPlumbers.length(); ++i) {
                plumbers.add(jsPlumbers.getJSONObject(i));
            }
            // The sort must come first because removeDuplicates compares only adjacent entries.
            sortByName(plumbers, true);
            removeDuplicates(boardView, column, plumbers);
            callingFrag.addColumnList(columns, plumbers, listBGColorStr, isFirstItemGone);
            MyLog.d("[Get Plumbers] Plumbers = " + plumbers);
        } catch (Exception e) {
            plumbers = null;
            MyLog.d("[Get Plumbers] Exception! " + e.toString());
        }
        return plumbers;
    }

    /**
     * Compares the "name" values as text. When a read throws, the value being read and any not
     * yet read stay empty, so such entries compare as equal.
     */
    static void sortByName(List<JSONObject> plumbers, final boolean ascending) {
        Collections.sort(plumbers, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject businessA, JSONObject businessB) {
                String nameA = "", nameB = "";
                try {
                    nameA = businessA.getString("name");
                    nameB = businessB.getString("name");
                } catch (Exception e) { /* ignore */ }
                return ascending ? nameA.compareTo(nameB) : nameB.compareTo(nameA);
            }
        });
    }

    static String sprintPlumber(JSONObject plumber) {
        try {
            return plumber.getString("name");
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Lists with fewer than two entries are left untouched. An exception stops the pass, and
     * removals already made stay.
     */
    static void removeDuplicates(BoardView boardView, int column, List<JSONObject> plumbers) {
        try {
            // Return if only one item in plumbers (or less!)
            if (plumbers.size() < 2) return;

            // Get an iterator and advance once
            ListIterator<JSONObject> iterator = plumbers.listIterator();
            JSONObject prevPlumber = iterator.next();

            // Remove any neighbouring duplicates
            for (int i=0; iterator.hasNext(); ++i) {
                JSONObject currPlumber = iterator.next();
                if (JsonUtils.equals(prevPlumber, currPlumber, false)) {
                    boardView.removeItem(column, i);
                    // Removes currPlumber, the element last returned by next. prevPlumber still
                    // moves on to it, so for A, A, A, B the result is A, B. The equal entry stays
                    // at row i, so i stays too.
                    iterator.remove();
                    --i;
                }
                prevPlumber = currPlumber;
            }
        } catch (Exception e) { /* ignore */ }
    }
}
