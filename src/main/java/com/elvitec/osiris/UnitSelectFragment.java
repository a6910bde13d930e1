/*
 * Fills a two-column drag board: column 0 lists the units the user can access except the current
 * one, and column 1 holds only the current unit. A drop is allowed only from column 0 into column
 * 1, and the drop swaps units: the dragged unit is taken out of the list, the old current unit is
 * put back at its id-ordered row, and the dragged unit becomes the app's current unit. getUnits
 * rebuilds both columns from the app's unit list whenever the board must be refreshed.
 */
package com.elvitec.osiris;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//=====================================================
// Choose single unit fragment for units hidden view
//=====================================================
public class UnitSelectFragment extends UnitsFragment {
    static final int SELECTED_COLUMN = 1;
    static final String TAG = "[Select Unit]";
    static String sSelectedColumnStr;   // Initialized in onCreate

    public static UnitSelectFragment newInstance() {
        return new UnitSelectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnitsBoardUtils.setCallingClassStr(TAG);
        // Static, so the column title is shared by every instance and is set only once onCreate
        // has run.
        sSelectedColumnStr = "Selected Unit";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Identical start and end positions mean nothing moved, so nothing is swapped.
     */
    void onItemDragEndedFn(int fromColumn, int fromRow, int toColumn, int toRow) {
        if ((fromColumn == toColumn) && (fromRow == toRow))
            return;  // Do nothing (no move/no swap)

        // Swap Drag/Dropped Unit With Current Unit
        try {
            // Remove Unit Dropped
            JSONObject droppedUnit = mUnits.remove(fromRow);

            // Add old unit back in (on same column as it got dragged out from)
            JSONObject oldUnit = getSelectedColumnUnit();
            // Row is the first position whose unit_id is at least the old unit's; for list ids 2,
            // 7, 9 and old id 5 it is 1, so the list stays in id order. A result of -1 skips the
            // reinsert.
            int alphaRow = UnitsBoardUtils.findCorrectRow(mUnits, oldUnit);
            if (alphaRow >= 0) {
                // toRow ^ 0x1 flips the lowest bit of the drop row, so row 0 becomes 1 and row 3
                // becomes 2.
                mBoardView.moveItem(toColumn, (toRow ^ 0x1), fromColumn, alphaRow, false);
                mUnits.add(alphaRow, oldUnit);
            }

            // Actually set current unit to that of new dropped unit
            processSelectedUnit(null, droppedUnit);
            onItemChangedColumnFn(fromColumn, toColumn);  // Process the column change of the moved unit
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof UnitSelectActivity) {
            ((UnitSelectActivity) getActivity()).getTitleText().setText(titleStr());
        }
    }

    void getUnits() {
        // Remove all columns
        mColumns = removeUnits(mBoardView, mColumns);

        // Get units that user has access to ...except current unit
        JSONArray units = App.getInstance().getUnits();
        // A null current unit keeps every unit in column 0 and leaves column 1 empty.
        JSONObject currentUnit = getSelectedColumnUnit();   // Current Unit
        JSONArray otherUnits = new JSONArray();

        try {
            for (int i = 0; i < units.length(); i++) {
                JSONObject unit = units.getJSONObject(i);
                // Units are matched by unit_id, so only the current unit is left out of column 0.
                if (currentUnit == null || unit.getInt("unit_id") != currentUnit.getInt("unit_id")) {
                    otherUnits.put(unit);
                }
            }
        } catch (Exception e) {
        }
        mUnits = getUnitsForBoard(otherUnits);

        // Add Current Unit to "Selected Units"
        JSONArray selUnits = new JSONArray();
        if (currentUnit != null)
            selUnits.put(currentUnit);
        // The current unit fills SELECTED_COLUMN as a list of zero or one entries, using the same
        // sort and duplicate pass as column 0.
        UnitsBoardUtils.getUnits(this, mBoardView, mColumns, SELECTED_COLUMN, selUnits, sSelectedColumnStr, true);
    }

    List<JSONObject> getUnitsForBoard(JSONArray units) {
        return UnitsBoardUtils.getUnits(this, mBoardView, mColumns, UNITS_COLUMN, units, "Units I Can Access", true);
    }

    //=================================================================
    // Special Additions For Units Classes
    //=================================================================
    JSONObject getSelectedColumnUnit() {
        return App.getInstance().getCurrentUnit();
    }

    //=================================================================
    // Method to process the unit selection
    //=================================================================
    public void processSelectedUnit(@Nullable View v, JSONObject unitObj) {
        try {
            final int unitId = unitObj.getInt("unit_id");
            // Only process units found in the list
            if (App.getInstance().findUnitById(unitId) != null) {
                processUnitAction(unitObj);
            }
        } catch (final Exception e) {
            MyLog.d("[Upload Unit] Exception! " + e.toString());
        }
    }

    //=================================================================
    // Make the selected unit the current unit
    //=================================================================
    void processUnitAction(JSONObject selectedUnit) {
        App.getInstance().setCurrentUnit(selectedUnit);
    }

    //==============================
    // "Static" Methods
    //==============================

    // Title for this particular fragment ...
    static String titleStr() {
        return "Select Another Unit";
    }

    boolean canDropItemAtPositionFn(int oldColumn, int oldRow, int newColumn, int newRow) {
        // Blocks reordering inside a column and drags out of the selected column; only a move from
        // column 0 to column 1 counts as a selection.
        return (oldColumn == UNITS_COLUMN) && (newColumn == SELECTED_COLUMN);
    }
}
