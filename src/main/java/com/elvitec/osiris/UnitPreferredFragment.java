/*
 * Sets the user's default unit on the unit-selection board from UnitSelectFragment. It names the
 * selected column "Default Unit" and fills the board with the units the user can access. App's
 * preferred unit is shown as the current choice. When a unit is chosen, a toast is shown and the
 * unit is sent to the API as the preferred unit.
 */
package com.elvitec.osiris;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnitPreferredFragment extends UnitSelectFragment {
    final static String TAG= "[Preferred Unit]";

    public static UnitPreferredFragment newInstance() {
        UnitPreferredFragment fragment = new UnitPreferredFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnitsBoardUtils.setCallingClassStr(TAG);
        // Label of the selected column, set in onCreate before the inherited view is built.
        sSelectedColumnStr = "Default Unit";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((UnitsActivity) getActivity()).getTitleText().setText(titleStr());
        setSelectedMenuBtn(R.id.preferred_unit);
    }

    @Override
    List<JSONObject> getUnitsForBoard(JSONArray units) {
        MyLog.d("QWE Get Units = " + units);
        // Fills UNITS_COLUMN with the given units under the title "Units I Can Access".
        return UnitsBoardUtils.getUnits(this, mBoardView, mColumns, UNITS_COLUMN, units, "Units I Can Access", false);
    }

    @Override
    JSONObject getSelectedColumnUnit() {
        return App.getInstance().getPreferredUnit();
    }

    @Override
    void processUnitAction(JSONObject jUnit) {
        Toast.makeText(mBoardView.getContext(), actionToastStr(), Toast.LENGTH_SHORT).show();
        App.getInstance().osirisDreamAPI().setPreferredUnit(jUnit);
    }

    static String actionToastStr() {
        return "Saving Default Unit...";
    }

    static String titleStr() {
        return "Set Default Unit";
    }
}
