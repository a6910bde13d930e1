/*
 * Edits the alarm settings of the selected unit: alarm delays for flow and temperature, high and
 * low temperature limits, the auto shutoff valve, display units and flow sensitivity. Each resume
 * copies stored config values into the views through configToUi, then shows or hides inputs by
 * unit model. The unit toggles change only the screen and the working unit fields. Save checks the
 * visible fields, writes them back with verifySetCfgField and starts an upload with setConfig.
 * dreamJobDoneCallback then leaves for settings on success or restores the buttons on failure.
 * Temperature limits are stored in Celsius and converted whenever Fahrenheit is shown.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SetupAlarmActivity extends Activity
        implements OsirisDreamFactoryAPI.JobDoneCallBack {

    static final String TAG = "[Setup Alarm]";

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.relativeLayoutSetLeakTime)
    View flowTimeView;
    @BindView(R.id.PromptLeakTime)
    EditText flowTimeInput;

    @BindView(R.id.PromptTempTime)
    EditText temperatureTimeInput;

    @BindView(R.id.PromptLoTemp)
    EditText lowTemperatureInput;
    @BindView(R.id.PromptHiTemp)
    EditText highTemperatureInput;

    @BindView(R.id.alarm_auto_shutoff_valve_btn)
    TextView autoShutoffValveButton;

    @BindView(R.id.temperature_unit_btn)
    TextView temperatureUnitButton;

    @BindView(R.id.LoTempDegrees)
    TextView lowTempUnit;
    @BindView(R.id.HiTempDegrees)
    TextView highTempUnit;

    @BindView(R.id.save_progress)
    View progressView;
    @BindView(R.id.save_cancel_btn)
    View saveCancelButtons;
    @BindView(R.id.save_btn)
    Button saveButton;
    @BindView(R.id.cancel_btn)
    Button cancelButton;

    @BindView(R.id.flow_unit_btn)
    TextView flowUnitButton;

    @BindView(R.id.flow_unit_layout)
    View flowUnitView;

    /**
     * Working temperature unit, compared against "C" and "F". It is loaded from config in
     * configToUi, flipped by toggleTemperatureUnit and written back on save for every model.
     */
    String temperatureUnit;
    /**
     * Working flow unit: "Gallons", "Liters", or anything else, which is shown as minutes. It is
     * written back only for Poseidon units, the only model that shows the flow unit row.
     */
    String flowUnit;

    @BindView(R.id.relativeLayoutSensorSensitivity)
    View sensitivityView;

    @BindView(R.id.sensitivityBar)
    SeekBar flowSensitivityBar;

    @BindView(R.id.current_sensitivity)
    TextView currentSensitivity;

    /**
     * Last progress reported by the sensitivity listener; onStopTrackingTouch uses it to rescale
     * the bar around where the user let go.
     */
    int currentSensitivityValue;

    /**
     * True only while onResume restores the bar, so the listener drops at most one progress
     * callback instead of treating it as user input.
     */
    boolean sensitivityCalledOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before ButterKnife.bind, because the @BindView fields resolve against this
        // layout.
        setContentView(R.layout.activity_setup_alarm);

        ButterKnife.bind(this);

        CommonUI.onCreate();

        setupTitle();
        // The listener is attached once here, so every later setProgress or setMax on the bar runs
        // through it.
        setupFlowSensitivityBar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CommonUI.onResume(this, this, this);

        if (App.getInstance().getCurrentUnit() == null) {
            CommonUI.redirectToSettings(this, this);
        }

        // Raised before configToUi so that setting the stored sensitivity on the bar does not
        // overwrite currentSensitivityValue as though the user had moved it.
        sensitivityCalledOnResume = true;

        configToUi();
        // The stored value is on the bar now, whether or not that fired a callback; the user's
        // next change counts.
        sensitivityCalledOnResume = false;

        // Runs after configToUi so the rows shown match the current model, which verifyUiFields
        // and uiToConfigFields also branch on.
        setInputVisibilityByModel();

        // makes sure progress bar hidden on return.
        showProgressSpinner(false);
    }

    /**
     * Trident units hide the flow delay and sensitivity rows, and only Poseidon units show the
     * flow unit row. Validation and saving skip the same fields for each model.
     */
    void setInputVisibilityByModel() {
        if (App.getInstance().isCurrentUnitTrident()) {
            flowTimeView.setVisibility(View.GONE);
            sensitivityView.setVisibility(View.GONE);
        } else {
            flowTimeView.setVisibility(View.VISIBLE);
            sensitivityView.setVisibility(View.VISIBLE);
        }

        if (App.getInstance().isCurrentUnitPoseidon()) {
            flowUnitView.setVisibility(View.VISIBLE);
        } else {
            flowUnitView.setVisibility(View.GONE);
        }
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

    void setupTitle() {
        title.setText(getString(R.string.setup_alarm_title));
        CommonUI.setTextViewFontToPlay(this, R.id.title);
    }

    /**
     * Bar progress is the stored percentage minus 100, so the label and the saved value add 100
     * back. On release the max is rescaled around the chosen value, so the bar keeps room on both
     * sides.
     */
    void setupFlowSensitivityBar() {
        flowSensitivityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Ignores the first change after resume, caused by restoring the config value.
                if (sensitivityCalledOnResume) {
                    sensitivityCalledOnResume = false;
                    return;
                }

                currentSensitivityValue = progress;

                String sensitivityLabelString = getString(R.string.setup_alarm_sensitivity_label);

                // Example: progress 50 is labelled "150%" and saved as "150" by
                // uiToFlowSensitivity.
                int percent = progress + 100;

                String sensitivityText = sensitivityLabelString + " " + percent + "%";

                currentSensitivity.setText(sensitivityText);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int maxProgress = flowSensitivityBar.getMax();

                // Example: with max 300, releasing at 290 passes the 80% test (290 > 240), so the
                // max becomes 484 and the thumb sits near 60%.
                setSensitivityBarMax(currentSensitivityValue, maxProgress);
            }
        });
    }

    /**
     * Both units are read before the fields are filled, because configToUiTemperatureLimits
     * converts by temperatureUnit and the unit buttons and labels show both units.
     */
    void configToUi() {
        temperatureUnit = App.getInstance().getConfigTemperatureUnit();
        flowUnit = App.getInstance().getConfigFlowUnit();

        configToUiFields();
        configToUiFieldUnits();
    }

    void configToUiFields() {
        configToUiAlarmTimes();
        configToUiTemperatureLimits();
        configToAutoShutoffValve();
        configToUiDisplayUnits();
        configToSensitivityBar();
    }

    void configToUiAlarmTimes() {
        String flowMinutes = App.getInstance().getCfgVal("devAlarmFlowMin");

        configToUiAlarmTime(flowTimeInput, flowMinutes);

        String tempMinutes = App.getInstance().getCfgVal("devAlarmTempMin");

        configToUiAlarmTime(temperatureTimeInput, tempMinutes);
    }

    /**
     * A stored value that is not numeric shows as empty, so verifyTextInput blocks saving until
     * the user types a value.
     */
    void configToUiAlarmTime(EditText inputField, String configAlarmTime) {
        if (!MyStr.isNumeric(configAlarmTime)) {
            configAlarmTime = "";
        }

        inputField.setText(configAlarmTime);
    }

    /**
     * Limits are stored in whole Celsius degrees. Both must parse as integers with high strictly
     * above low, or both fields are blanked. In Fahrenheit mode each is converted and rounded to a
     * whole number.
     */
    void configToUiTemperatureLimits() {
        String high = App.getInstance().getCfgVal("devAlarmHotC");
        String low = App.getInstance().getCfgVal("devAlarmColdC");

        String lowSetting;
        String highSetting;

        if (!MyStr.isInt(high) || !MyStr.isInt(low)) {
            lowSetting = "";
            highSetting = "";
        } else {
            try {
                int highInt = Integer.parseInt(high);
                int lowInt = Integer.parseInt(low);
                // Equal or reversed limits are blanked rather than shown. Save applies the same
                // high-above-low rule in verifyHighTemperatureLimitAboveLowLimit.
                if (highInt > lowInt) {
                    lowSetting = low;
                    highSetting = high;
                    if (MyStr.cmp(temperatureUnit, "F")) {
                        float conv = UnitUtils.celsiusToFahrenheit(highInt);
                        highSetting = Integer.toString(Math.round(conv));
                        conv = UnitUtils.celsiusToFahrenheit(lowInt);
                        lowSetting = Integer.toString(Math.round(conv));
                    }
                } else {
                    lowSetting = "";
                    highSetting = "";
                }
            } catch (Exception e) {
                highSetting = "";
                lowSetting = "";
            }
        }

        highTemperatureInput.setText(highSetting);
        lowTemperatureInput.setText(lowSetting);
    }

    void configToAutoShutoffValve() {
        String configVal = App.getInstance().getCfgVal("devAlarmAutoShutoffValve");
        boolean isYes = Config.isConfigFieldYes(configVal);
        String resultsString = getString(isYes ? R.string.yes : R.string.no);
        // The button text itself holds the valve state. uiToConfigAutoShutoffValve reads it back
        // by comparing against the localized yes string.
        autoShutoffValveButton.setText(resultsString);
    }

    void configToUiDisplayUnits() {
        configToUiTemperatureUnit();
        configToUiFlowUnit();
    }

    void configToUiTemperatureUnit() {
        String newText;
        if (MyStr.cmp(temperatureUnit, "F")) {
            newText = getString(R.string.unit_fahrenheit);
        } else {
            newText = getString(R.string.unit_celsius);
        }
        temperatureUnitButton.setText(newText);
    }

    void configToUiFlowUnit() {
        String newText;

        if (MyStr.cmp(flowUnit, "Gallons")) {
            newText = getString(R.string.unit_gallons);
        } else if (MyStr.cmp(flowUnit, "Liters")) {
            newText = getString(R.string.unit_liters);
        } else {
            // Any unit other than Gallons or Liters, including a missing one, is labelled as
            // minutes.
            newText = getString(R.string.unit_minutes);
        }

        flowUnitButton.setText(newText);
    }

    /**
     * Maps stored percentage P to progress P - 100 and an initial max of 2P - 100. Example: P =
     * 150 gives progress 50 and max 200, and setSensitivityBarMax keeps 200 because 50 lies
     * between 40 and 160. If the value is missing or not an integer, the exception is swallowed
     * and the bar and label stay as they were.
     */
    void configToSensitivityBar() {
        try {
            MyLog.d("Cfg -> Sen");

            String configVal = App.getInstance().getCfgVal("devFlowOnPercentOff");
            int percentOff = Integer.parseInt(configVal);

            int progressPercent = percentOff - 100;
            int maxPercent = 2 * percentOff - 100;

            // Clamps progress to 0..700: a stored 90 gives progress 0 and a stored 900 gives 700.
            // Saving then writes 100 or 800, not the original value.
            progressPercent = (progressPercent < 0) ? 0 : progressPercent > 700 ? 700 : progressPercent;

            // The max is rescaled first, so the bar does not cap the progress at its old max.
            setSensitivityBarMax(progressPercent, maxPercent);

            flowSensitivityBar.setProgress(progressPercent);

            // The label is set directly here because the listener may have dropped this change
            // while sensitivityCalledOnResume was set.
            String sensitivityLabelString = getString(R.string.setup_alarm_sensitivity_label);

            int percent = progressPercent + 100;

            String sensitivityText = sensitivityLabelString + " " + percent + "%";

            currentSensitivity.setText(sensitivityText);
        } catch (Exception e) {

        }
    }

    void configToUiFieldUnits() {
        // Builds the degree label from the working unit, for example the degree string followed by
        // "F".
        String degreesStr = getString(R.string.unit_degrees) + temperatureUnit;
        highTempUnit.setText(degreesStr);
        lowTempUnit.setText(degreesStr);
    }

    // Rescales the bar maximum so the current progress sits away from either end.
    protected void setSensitivityBarMax(int progressPercent, int maxPercent) {

        MyLog.d("B4 Max = " + maxPercent + ", Prog = " + progressPercent);

        // When progress lies above 80% of the max, the max becomes about progress × 1.67, which
        // puts progress near 60%.
        if (progressPercent > (int) (maxPercent * 0.8)) {
            maxPercent = (int) (progressPercent * 1.67);
        }

        // This test uses the max as changed above. When progress lies below 20%, the max becomes
        // progress × 2.5, which puts progress at 40%. Example: progress 10 with max 300 gives 25,
        // which the clamp below raises to 50.
        if (progressPercent < (int) (maxPercent * 0.2)) {
            maxPercent = (int) (progressPercent * 2.5);
        }

        // Clamps the max to 50..700. The upper bound matches the progress clamp in
        // configToSensitivityBar, so the largest saved percentage is 800.
        maxPercent = (maxPercent < 50) ? 50 : maxPercent > 700 ? 700 : maxPercent;

        flowSensitivityBar.setMax(maxPercent);

        MyLog.d("Max = " + maxPercent + ", Prog = " + progressPercent);
    }

    /**
     * Branches by model the same way as setInputVisibilityByModel, so hidden fields are never
     * required. Poseidon and Osiris run the same checks.
     */
    boolean verifyUiFields() {
        boolean isValid;

        if (App.getInstance().isCurrentUnitTrident()) {
            isValid = verifyTridentFields();
        } else if (App.getInstance().isCurrentUnitPoseidon()) {
            isValid = verifyPoseidonFields();
        } else {
            isValid = verifyOsirisFields();
        }

        return isValid;
    }

    boolean verifyTridentFields() {
        // The non-short-circuit & runs every check, so each empty field gets its own error marker
        // rather than only the first.
        return verifyTemperatureTimeInput()
                & verifyTemperatureLimitInputs();
    }

    boolean verifyPoseidonFields() {
        return verifyFlowTimeInput()
                & verifyTemperatureTimeInput()
                & verifyTemperatureLimitInputs();
    }

    boolean verifyOsirisFields() {
        return verifyFlowTimeInput()
                & verifyTemperatureTimeInput()
                & verifyTemperatureLimitInputs();
    }

    boolean verifyFlowTimeInput() {
        return verifyTextInput(flowTimeInput);
    }

    boolean verifyTemperatureTimeInput() {
        return verifyTextInput(temperatureTimeInput);
    }

    boolean verifyTemperatureLimitInputs() {
        boolean highIsValid = verifyHighTemperatureInput();
        boolean lowIsValid = verifyLowTemperatureInput();

        // The | is evaluated before ?:, so the order check runs whenever at least one limit is
        // filled. If the other is empty, its parse throws and the result is false, with the
        // required-field error already shown.
        return highIsValid | lowIsValid ? verifyHighTemperatureLimitAboveLowLimit() : false;
    }

    boolean verifyHighTemperatureLimitAboveLowLimit() {
        boolean valid = false;

        try {
            String highStr = highTemperatureInput.getText().toString();
            String lowStr = lowTemperatureInput.getText().toString();

            // Text that cannot be parsed, such as a lone "-", lands in the catch and returns false
            // without the limit error.
            valid = Integer.parseInt(highStr) > Integer.parseInt(lowStr);
            if (!valid) {
                highTemperatureInput.setError(getString(R.string.error_temperature_limit));
                lowTemperatureInput.setError(getString(R.string.error_temperature_limit));
            }
        } catch (Exception e) {
        }

        return valid;
    }

    boolean verifyHighTemperatureInput() {
        return verifyTextInput(highTemperatureInput);
    }

    boolean verifyLowTemperatureInput() {
        return verifyTextInput(lowTemperatureInput);
    }

    /**
     * Checks only that the field is not empty. A valid field has its error cleared, so markers
     * from an earlier failed save disappear.
     */
    boolean verifyTextInput(EditText inputField) {
        boolean valid = inputField.getText().toString().length() > 0;

        if (valid) {
            clrPromptError(inputField);
        } else {
            inputField.setError(getString(R.string.error_required_field));
        }

        return valid;
    }

    /**
     * Writes back only the fields shown for the model. Trident skips flow delay and sensitivity,
     * and only Poseidon writes the flow unit.
     */
    void uiToConfigFields() {
        if (App.getInstance().isCurrentUnitTrident()) {
            uiToTridentConfigFields();
        } else if (App.getInstance().isCurrentUnitPoseidon()) {
            uiToPoseidonConfigFields();
        } else {
            uiToOsirisConfigFields();
        }
    }

    void uiToTridentConfigFields() {
        uiToConfigAlarmTemperatureMinutes();
        uiToConfigTemperatureLimits();
        uiToConfigAutoShutoffValve();
        uiToDisplayTemperatureUnit();
    }

    void uiToPoseidonConfigFields() {
        uiToConfigAlarmFlowMinutes();
        uiToConfigAlarmTemperatureMinutes();
        uiToConfigTemperatureLimits();
        uiToConfigAutoShutoffValve();
        uiToDisplayTemperatureUnit();
        uiToDisplayFlowUnit();
        uiToFlowSensitivity();
    }

    void uiToOsirisConfigFields() {
        uiToConfigAlarmFlowMinutes();
        uiToConfigAlarmTemperatureMinutes();
        uiToConfigTemperatureLimits();
        uiToConfigAutoShutoffValve();
        uiToDisplayTemperatureUnit();
        uiToFlowSensitivity();
    }

    void uiToConfigAlarmFlowMinutes() {
        String configValue = flowTimeInput.getText().toString();
        App.getInstance().verifySetCfgField("devAlarmFlowMin", configValue);
    }

    void uiToConfigAlarmTemperatureMinutes() {
        String configValue = temperatureTimeInput.getText().toString();
        App.getInstance().verifySetCfgField("devAlarmTempMin", configValue);
    }

    /**
     * Shown values are converted back to rounded whole Celsius in Fahrenheit mode before storing.
     * If parsing fails, the raw text is passed through unchanged.
     */
    void uiToConfigTemperatureLimits() {
        String highStr = highTemperatureInput.getText().toString();
        String lowStr = lowTemperatureInput.getText().toString();

        String highConvStr;
        String lowConvStr;

        try {
            if (MyStr.cmp(temperatureUnit, "F")) {
                int highInt = Integer.parseInt(highStr);
                int lowInt = Integer.parseInt(lowStr);

                float conv = UnitUtils.fahrenheitToCelsius(highInt);
                highConvStr = Integer.toString(Math.round(conv));

                conv = UnitUtils.fahrenheitToCelsius(lowInt);
                lowConvStr = Integer.toString(Math.round(conv));
            } else {
                highConvStr = highStr;
                lowConvStr = lowStr;
            }
        } catch (Exception e) {
            highConvStr = highStr;
            lowConvStr = lowStr;
        }

        App.getInstance().verifySetCfgField("devAlarmHotC", highConvStr);
        App.getInstance().verifySetCfgField("devAlarmColdC", lowConvStr);
    }

    void uiToConfigAutoShutoffValve() {
        String valveOn = autoShutoffValveButton.getText().toString();
        // Compares against the localized yes string, so the result depends on the text set by
        // configToAutoShutoffValve or toggleAutoShutoffValve.
        boolean isYes = MyStr.cmp(valveOn, getString(R.string.yes));
        String setting = isYes ? "Y" : "N";
        App.getInstance().verifySetCfgField("devAlarmAutoShutoffValve", setting);
    }

    void uiToDisplayTemperatureUnit() {
        App.getInstance().verifySetCfgField("appDisplayTempUnit", temperatureUnit);
    }

    void uiToDisplayFlowUnit() {
        App.getInstance().verifySetCfgField("appDisplayFlowUnit", flowUnit);
    }

    void uiToFlowSensitivity() {

        // Inverse of configToSensitivityBar: progress 50 is stored as "150".
        int percentage = flowSensitivityBar.getProgress() + 100;
        String setting = Integer.toString(percentage);
        App.getInstance().verifySetCfgField("devFlowOnPercentOff", setting);
    }

    @OnClick(R.id.alarm_auto_shutoff_valve_btn)
    void toggleAutoShutoffValve() {
        // The same gate appears in each toggle: until downloads are done and a unit is selected,
        // the tap only shows a toast.
        boolean preconditionsSuccess = App.getInstance().osirisDreamAPI().getAllDownloadsDone()
                && App.getInstance().getCurrentUnit() != null;

        if (!preconditionsSuccess) {
            Toast.makeText(this, getString(R.string.dream_job_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        String yesStr = getString(R.string.yes);

        String oldOnOffStr = autoShutoffValveButton.getText().toString();

        String newOnOffStr = getString(MyStr.cmp(oldOnOffStr, yesStr) ? R.string.no : R.string.yes);

        autoShutoffValveButton.setText(newOnOffStr);
    }

    @OnClick(R.id.temperature_unit_btn)
    void toggleTemperatureUnit() {
        boolean preconditionsSuccess = App.getInstance().osirisDreamAPI().getAllDownloadsDone()
                && App.getInstance().getCurrentUnit() != null;

        if (!preconditionsSuccess) {
            Toast.makeText(this, getString(R.string.dream_job_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // Any value other than "C" becomes "C". The unit is flipped before the limit fields are
        // converted, because that conversion treats the new unit as its target.
        temperatureUnit = MyStr.cmp(temperatureUnit, "C") ? "F" : "C";

        toggleUiTemperatureLimitFields();

        configToUiDisplayUnits();

        configToUiFieldUnits();
    }

    @OnClick(R.id.flow_unit_btn)
    void toggleFlowUnit() {
        boolean preconditionsSuccess = App.getInstance().osirisDreamAPI().getAllDownloadsDone()
                && App.getInstance().getCurrentUnit() != null;

        if (!preconditionsSuccess) {
            Toast.makeText(this, getString(R.string.dream_job_failed), Toast.LENGTH_SHORT).show();
            return;
        }

        // Gallons and Liters swap with each other. Any other value becomes "Minutes", and later
        // taps leave it there.
        if (MyStr.cmp(flowUnit, "Gallons")) {
            flowUnit = "Liters";
        } else if (MyStr.cmp(flowUnit, "Liters")) {
            flowUnit = "Gallons";
        } else {
            flowUnit = "Minutes";
        }

        configToUiFlowUnit();
    }

    /**
     * Expects temperatureUnit to have just been flipped. The current text is read as the old unit
     * and converted to the new one, or both fields are blanked if either is not an integer.
     */
    void toggleUiTemperatureLimitFields() {
        String highIntStr = highTemperatureInput.getText().toString();
        String lowIntStr = lowTemperatureInput.getText().toString();

        String highSetting;
        String lowSetting;

        if (!MyStr.isInt(highIntStr) || !MyStr.isInt(lowIntStr)) {
            lowSetting = "";
            highSetting = "";
        } else {
            try {
                int highInt = Integer.parseInt(highIntStr);
                int lowInt = Integer.parseInt(lowIntStr);

                if (MyStr.cmp(temperatureUnit, "F")) {
                    highSetting = Integer.toString(Math.round(UnitUtils.celsiusToFahrenheit(highInt)));
                    lowSetting = Integer.toString(Math.round(UnitUtils.celsiusToFahrenheit(lowInt)));
                } else {
                    highSetting = Integer.toString(Math.round(UnitUtils.fahrenheitToCelsius(highInt)));
                    lowSetting = Integer.toString(Math.round(UnitUtils.fahrenheitToCelsius(lowInt)));
                }
            } catch (Exception e) {
                highSetting = "";
                lowSetting = "";
            }
        }

        highTemperatureInput.setText(highSetting);
        lowTemperatureInput.setText(lowSetting);
    }

    @OnClick(R.id.save_btn)
    void save() {
        // Stops here when the App check fails, before any field is checked or written.
        if (!App.getInstance().downloadAndUnitToModify(this)) {
            return;
        }

        if (!verifyUiFields()) {
            return;
        }

        // Runs only after every visible field passed, so a failed check writes nothing to config.
        uiToConfigFields();

        // The spinner is shown only when the upload starts. The outcome arrives later in
        // dreamJobDoneCallback.
        if (App.getInstance().osirisDreamAPI().setConfig(null)) {
            showProgressSpinner(true);
        }
    }

    @OnClick(R.id.cancel_btn)
    void cancel() {
        CommonUI.redirectToSettings(this, this);
    }

    void showProgressSpinner(boolean show) {
        CommonUI.showProgressSpinner(this, saveCancelButtons, progressView, show);
    }

    void setPromptError(EditText prompt, @StringRes int message) {
        prompt.setError(getString(message));
        prompt.requestFocus();
    }

    void clrPromptError(EditText prompt) {
        prompt.setError(null);
    }

    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job) {

        // Default handling runs first for every job. The screen-specific part below reacts only to
        // the config upload.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(this, this, job);

        if (job == OsirisDreamFactoryAPI.Job.SET_CONFIG) {
            if (App.getInstance().osirisDreamAPI().getJobSuccess(job)) {
                CommonUI.redirectToSettings(this, this);
            } else {
                // On failure the spinner is hidden and save and cancel come back, so the user can
                // correct the fields and retry.
                showProgressSpinner(false);
            }
        }
    }

    /**
     * Reloads every field after a download. sensitivityCalledOnResume is false here, so the
     * listener also updates currentSensitivityValue from the restored bar.
     */
    @Override
    public void refreshScreenOnDreamDownload() {
        configToUi();

        setInputVisibilityByModel();
    }
}
