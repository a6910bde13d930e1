/*
 * String command names for uploading config, sensor minute records, flows, waveforms, system tests
 * and calibration data, and for the flow-off, flow-on and temperature calibration steps.
 */
package com.elvitec.osiris;

public class Command {
	static final String UPLOAD_CONFIG_COMMAND = "upload_config";
	static final String UPLOAD_SENSOR_MINUTE_RECORD_COMMAND = "upload_sensor_minutes";
	static final String UPLOAD_SENSOR_FLOWS_COMMAND = "upload_sensor_flows";
	static final String UPLOAD_WAVEFORM_COMMAND = "upload_waveform";
	static final String UPLOAD_SYSTEM_TEST_COMMAND = "upload_system_test";
	static final String UPLOAD_CALIBRATION_COMMAND = "upload_calibration";
	static final String CALIBRATE_FLOW_OFF_COMMAND = "calibrate_flow_off";
	static final String CALIBRATE_FLOW_ON_COMMAND = "calibrate_flow_on";
	static final String CALIBRATE_TEMPERATURE_COMMAND = "calibrate_temperature";
}
