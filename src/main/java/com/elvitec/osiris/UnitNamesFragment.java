/*
 * Lets the user rename units from a board. Picking up a card opens a name dialog, and any drop is
 * undone, so cards never move. On Save, processSelectedUnit checks the typed text and asks the API
 * to set the name of the unit at the card's row. The board itself comes from UnitsFragment; this
 * class adds the title, the menu selection and the drag handling.
 */
package com.elvitec.osiris;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;

public class UnitNamesFragment extends UnitsFragment {
    final static String TAG= "[Name Units]";

    public static UnitNamesFragment newInstance() {
        UnitNamesFragment fragment = new UnitNamesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UnitsBoardUtils.setCallingClassStr(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    void onItemDragStartedFn(int fColumn, int fRow) {
        // The dialog can only be closed through its buttons. Save reads the typed name from
        // dialogView, which the listener captures.
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.name_unit_dialog, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton("Save",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                processSelectedUnit(dialogView, fRow, fColumn);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    void onItemDragEndedFn(int fromColumn, int fromRow, int toColumn, int toRow) {
        // Any drop is moved back to its start cell, so renaming never reorders the board.
        if (fromColumn != toColumn || fromRow != toRow) {
            mBoardView.moveItem(toColumn, toRow, fromColumn, fromRow, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((UnitsActivity) getActivity()).getTitleText().setText("Set Unit Names");
        setSelectedMenuBtn(R.id.name_units);
    }

    @Override
    public void processSelectedUnit(View view, int fRow, int fColumn) {
        try {
            String newName = ((EditText) view.findViewById(R.id.nameEdit)).getText().toString();
            // A name must pass App.validAzHomeField and be 1 to App.UNIT_NAME_SIZE characters
            // long; otherwise only an error toast is shown.
            if (App.validAzHomeField(newName) && (newName.length() > 0) && (newName.length() <= App.UNIT_NAME_SIZE)) {
                // The unit is taken from mUnits by the card's row alone, then matched to App's own
                // unit object before renaming.
                int unitId = mUnits.get(fRow).getInt("unit_id");
                JSONObject userUnit = App.getInstance().findUnitById(unitId);
                if (userUnit != null) {
                    App.getInstance().osirisDreamAPI().setUnitName(userUnit, newName);
                }
            } else {
                Toast.makeText(mBoardView.getContext(), getString(R.string.error_invalid_field), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            MyLog.d("[Upload Unit] Exception! " + e.toString());
        }
    }
}
