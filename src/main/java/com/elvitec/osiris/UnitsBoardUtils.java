/*
 * Shared helpers for the unit boards: getUnits turns a JSON unit array into a list sorted by
 * unit_id, drops neighbouring duplicates, and hands the list to the calling fragment to show as a
 * board column. findCorrectRow gives the id-ordered insertion row used when a unit goes back into
 * a list, and sprintUnit formats a unit's label with an optional alarm tag. CallingFrag is the
 * contract a fragment must meet to receive a column.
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

public class UnitsBoardUtils {
    private static String sCallingClassStr;

    static void setCallingClassStr(String str) {
        sCallingClassStr = str;
    }

    // Get Units from JS Object to List<JSONObject> (to fit board object)
    static List<JSONObject> getUnits(CallingFrag frag, BoardView bv, int columns, int column, JSONArray jUnits, String title, Boolean enabled) {
        List<JSONObject> list;

        try {
            MyLog.d("[Get Units] JS Units = " + jUnits);

            // Sort units by id
            list = new ArrayList<>();
            for (int j = 0; j < jUnits.length(); j++) {
                list.add(j, jUnits.getJSONObject(j));
            }
            // Sorting first puts duplicates next to each other, which removeDuplicates relies on
            // since it compares only neighbours.
            sortById(list, true);

            // Now remove ALL duplicates
            removeDuplicates(bv, column, list);

            frag.addColumnList(columns, list, title, enabled);
            MyLog.d("[Get Units] Units = " + list);
        } catch (Exception e) {
            MyLog.d("[Get Units] Exception! " + e.toString());
            list = null;
        }
        return list;
    }

    public interface ClickListener {
        void onClick(View view);
    }

    public interface CallingFrag {
        void addColumnList(int column, List<JSONObject> list, String title, Boolean enabled);
    }

    static void sortById(List<JSONObject> list, final boolean ascending) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject unit1, JSONObject unit2) {
                // A unit without an integer unit_id compares as id 0. With ids 5 and 3 in
                // ascending order the result is 2, so 5 sorts after 3.
                int id1 = 0, id2 = 0;
                try {
                    id1 = (Integer) unit1.get("unit_id");
                    id2 = (Integer) unit2.get("unit_id");
                } catch (Exception e) {
                }
                return ascending ? id1 - id2 : id2 - id1;
            }
        });
    }

    //=========================================
    // Utility utilousness to sprint / sprintf
    //=========================================
    static String sprintUnit(JSONObject unit) {
        return sprintUnit(unit, false);
    }

    static String sprintUnit(JSONObject unit, Boolean alarm) {
        try {
            String s = unit.getString("unit_name") + " (" + unit.getString("real_name") + ")";
            // The alarm tag is added only when alarm_is_active is "Y": a cold type reads Freeze,
            // hot reads Heat, anything else Flow, giving for example "Tank (Main) [Heat Alarm]". A
            // missing field returns null.
            if (alarm && MyStr.cmp(unit.getString("alarm_is_active"), "Y")) {
                String atype = "Flow";
                if (MyStr.cmp(unit.getString("alarm_type"), "cold"))
                    atype = "Freeze";
                else if (MyStr.cmp(unit.getString("alarm_type"), "hot"))
                    atype = "Heat";
                s += " [" + atype + " Alarm]";
            }
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    static void removeDuplicates(BoardView bv, int column, List<JSONObject> list) {
        int pos;

        pos = 0;
        try {
            if (list.size() < 2) return;
            JSONObject prevU;
            ListIterator<JSONObject> iter = list.listIterator();

            prevU = iter.next();
            // For ids A, A, B: at pos 1 the second A equals the first, so board row 0 and the list
            // entry go, then B, now at pos 1, is kept; pos counts the rows that remain.
            while (iter.hasNext()) {
                pos++;
                JSONObject u = iter.next();
                if (JsonUtils.equals(prevU, u, false)) {
                    bv.removeItem(column, (pos - 1));
                    iter.remove();
                    pos--;
                }
                prevU = u;
            }
        } catch (Exception e) {
        }
    }

    //=========================================
    // Find the row position by unit id
    // Returns -1 on error
    //=========================================
    static int findCorrectRow(List<JSONObject> units, JSONObject unit) {
        try {
            for (int i = 0; i < units.size(); i++) {
                JSONObject u = units.get(i);
                MyLog.d("[Alphabetical Row] In = " + unit + ", Unit = " + u);
                // Returns the first row whose id is at least the given id, so the unit is placed
                // before any larger id.
                if (unit.getInt("unit_id") <= u.getInt("unit_id")) {
                    return i;
                }
            }
            // No larger id found means the unit belongs after every other, for example row 3 in a
            // three-unit list.
            return units.size();   // Append to end of list
        } catch (Exception e) {
            MyLog.d("[Alphabetical Row]" + unit + " Not Found");
            return -1;
        }
    }
}
