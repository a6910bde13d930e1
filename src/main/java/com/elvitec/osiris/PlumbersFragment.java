/*
 * Shows a list of plumbers taken from the parent fragment's mPlumbers data and turns the start of
 * a drag on a row into a call dialog. The dialog shows the row's name and phone number. Choosing
 * Call opens the phone dialer with that number prefixed by "+", and Cancel just closes it. Lookups
 * of the row's fields fall back to defaults instead of throwing, so a malformed record still shows
 * a dialog.
 */
package com.elvitec.osiris;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

public class PlumbersFragment extends CustomerBusinessFragment {

    static final String TAG = "[Name Units]";

    public static PlumbersFragment newInstance() {
        PlumbersFragment fragment = new PlumbersFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared calling-class string in UnitsBoardUtils on each create, so the fragment
        // created last decides its value.
        UnitsBoardUtils.setCallingClassStr(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * A drag start on any row opens the dialog; column is ignored and row indexes mPlumbers
     * directly.
     */
    @Override
    void onItemDragStartedFn (final int column, final int row) {
        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.call_plumber_dialog, null);

        // Not cancelable, so back and outside taps do not close it; only the two buttons do.
        AlertDialog callPlumberDialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton("Call",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // Reads the number again at click time instead of reusing the
                                    // one shown; any failure makes Call do nothing.
                                    String phNo = mPlumbers.get(row).getString("phone_number");
                                    callSelectedPlumber(phNo);
                                } catch (Exception e) {
                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).create();
        // Title and number are set after create() but before show(), on views inside the inflated
        // layout.
        String title = callPlumberDialogTitle(row);
        ((TextView) dialogView.findViewById(R.id.title)).setText(title);
        String phNo = callPlumberPhoneNumber(row);
        ((TextView) dialogView.findViewById(R.id.phone_number)).setText(phNo);

        callPlumberDialog.show();
    }

    /**
     * Dropping a dragged row does nothing, so the list order never changes.
     */
    @Override
    void onItemDragEndedFn (final int fromColumn, final int fromRow,
                                 final int toColumn, final int toRow) {

    }

    /**
     * A stored name N gives "Call N"; a missing row or name field gives "Call Plumber".
     */
    String callPlumberDialogTitle(int row) {
        try {
            return "Call " + mPlumbers.get(row).getString("name");
        } catch (Exception e) {

        }
        return "Call Plumber";
    }

    /**
     * Returns an empty string when the row or field is missing, so the dialog shows a blank
     * number.
     */
    String callPlumberPhoneNumber(int row) {
        try {
            return mPlumbers.get(row).getString("phone_number");
        } catch (Exception e) {

        }
        return "";
    }

    public void callSelectedPlumber(String phoneNo) {
        try {
            // Only opens the dialer with the number filled in, and the user still places the call.
            // A stored 15551234567 becomes tel:+15551234567, so stored numbers are expected
            // without a leading plus.
            startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", "+" + phoneNo, null)));
        } catch (Exception e) {
            MyLog.d("[Call Plumber] Exception! " + e.toString());
        }
    }
}
