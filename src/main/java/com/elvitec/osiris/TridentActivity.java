/*
 * Shows and toggles the valve state of the current unit's Trident device. Each resume registers
 * for local-server job callbacks, which onPause drops again, and redraws the valve image and text
 * from App's stored valve flag, sending the user to settings if no unit is selected. Tapping the
 * valve opens a confirmation dialog previewing the opposite state; confirming sends the flipped
 * "Y"/"N" flag through the DreamFactory API. Download callbacks from either API go to App's
 * default handlers.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.json.JSONObject;

public class TridentActivity extends Activity
        implements OsirisDreamFactoryAPI.JobDoneCallBack
            ,OsirisLocalServerAPI.JobDoneCallBack {

    static final String TAG = "[Trident]";

    @BindView(R.id.title)       TextView  title;
    @BindView(R.id.valve_text)  TextView  valveText;
    @BindView(R.id.valve_image) ImageView valveImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trident_activity);
        ButterKnife.bind(this);
        CommonUI.onCreate();

        setupTitle();
    }

    @Override
    protected void onPause() {
        // Undoes the registration made in onResume, so the local server does not call back into a
        // paused screen.
        App.getInstance().osirisLocalServerAPI().clearJobDoneCallback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Every step sits in one try, so a failure anywhere skips the rest of the resume work
        // without any message.
        try {
            super.onResume();

            CommonUI.isConnectUnitToWifiActivity = false;
            CommonUI.isCalibrateActivity = false;
            CommonUI.isTridentActivity = true;
            CommonUI.onResume(this, this, this);

            if (App.getInstance().getCurrentUnit() == null) {
                // Even after redirecting, execution continues to register the callback and draw
                // the page.
                CommonUI.redirectToSettings(this, this);
            }
            App.getInstance().osirisLocalServerAPI().setJobDoneCallback(this);
            this.updatePage();

        } catch (final Exception ex) {}
    }

    @Override
    public void onBackPressed() {
        CommonUI.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.getInstance().globalGarbageCollection();
    }

    // =================================================================== \\
    // UI

    void setupTitle() {
        CommonUI.setTextViewFontToPlay(this, R.id.title);
        title.setText(getString(R.string.trident_title));
    }

    @OnClick(R.id.valve_image)
    void toggleValveState() {
        // Does nothing, without any message, when the unit has no Trident; the toast appears only
        // on confirming a dialog.
        if (!this.hasValveData())
            return;

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.set_valve_dialog, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Checked again at confirm time because the dialog stays open until the user
                    // answers.
                    if (!hasValveData()) {
                        toastNoTridentSelected();
                        dialog.cancel();
                    } else {
                        // Sends the opposite of the current flag; for example, a stored "Y" sends
                        // "N", and anything other than "Y", null included, sends "Y".
                        String valveClosedNewState = MyStr.cmp(App.getInstance().getTridentValveClosed(), "Y") ? "N" : "Y";
                        App.getInstance().osirisDreamAPI().setTridentValve(valveClosedNewState);
                        updatePage();
                    }
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

        // The dialog shows the state that confirming would produce, so both helpers are given the
        // inverted valve flag.
        setValveDialogImage(dialogView.findViewById(R.id.valve_image));
        setValveDialogText(dialogView.findViewById(R.id.valve_text));

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    void toastNoTridentSelected() {
        Toast.makeText(getApplicationContext(), getString(R.string.trident_no_device), Toast.LENGTH_LONG).show();
    }

    void updatePage() {
        setValveImage();
        setValveText();
    }

    boolean hasValveData() {
        // Starts false, so a null unit or a missing or unreadable trident_id yields false.
        boolean gotData = false;
        try {
            JSONObject currentUnit = App.getInstance().getCurrentUnit();
            // A unit counts as having valve data when it is a Trident or has a positive
            // trident_id.
            if (App.getInstance().isCurrentUnitTrident() || currentUnit.getInt("trident_id") > 0) {
                gotData = true;
            }
        } catch (Exception ignore) {}

        return gotData;
    }

    boolean isValveClosed() {
        return MyStr.cmp(App.getInstance().getTridentValveClosed(), "Y");
    }

    void setValveImage() {
        setValveImage(valveImage, isValveClosed());
    }

    void setValveDialogImage(ImageView image) {
        setValveImage(image, !isValveClosed());
    }

    /**
     * The red-X picture is shown only when valve data exists and valveClosed is false; every other
     * case uses the plain valve picture.
     */
    void setValveImage(ImageView image, boolean valveClosed) {
        int imageRes = hasValveData() && !valveClosed ?
                R.drawable.water_valve_red_x_128x128 : R.drawable.water_valve_128x128;
        image.setImageResource(imageRes);
    }

    void setValveText() {
        boolean valveClosed = isValveClosed();
        // A "Y" flag reads as valve on, matching the Status screen. The colour still follows the
        // flag even when the text says no data.
        int valveDescription = !hasValveData() ? R.string.trident_no_data :
                valveClosed ? R.string.trident_valve_on : R.string.trident_valve_off;
        setValveText(valveText, valveDescription);
        setValveColor(valveText, valveClosed);
    }


    void setValveDialogText(TextView dialogText) {
        boolean valveTurnsOn = !isValveClosed();
        // The preview is worded as an action, so a current "Y" flag gives the turn-off wording in
        // dull red.
        int valveDialogDescription = !hasValveData() ? R.string.trident_no_data :
                valveTurnsOn ? R.string.trident_turn_valve_on : R.string.trident_turn_valve_off;
        setValveText(dialogText, valveDialogDescription);
        setValveColor(dialogText, valveTurnsOn);
    }

    void setValveText(TextView textView, int valveDescription) {
        textView.setText(getString(valveDescription));
    }

    void setValveColor (TextView textView, boolean valveOn) {
        // Teal is used for on and dull red for off, both on the page and in the dialog.
        textView.setTextColor(valveOn ? AppColor.TEAL : AppColor.DULL_RED);
    }


    @OnClick(R.id.done_btn)
    void done() {
        CommonUI.redirectToSettings(this, this);
    }

    // =================================================================== \\
    // JOB DONE INTERFACE


    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        // Only the valve image and text are redrawn; the title is set once in onCreate.
        this.updatePage();
    }

    @Override
    public void localJobDoneCallback(OsirisLocalServerAPI.Job job) {
        App.getInstance().osirisLocalServerAPI().defaultLocalJobDoneCallback(this, this, job);
    }

}
