package com.elvitec.osiris;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.StringRes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

class OsirisLocalServerAPI {
	
	private boolean enableToast = true;
	
	String serverUrl = SERVER_URL;
	int maxTries;
	public void setEnableToast(boolean enable){
		enableToast = enable;
		
	}
	public void setShortWaitSec(int numSecs){
		shortWaitSec = numSecs;
	}
	public void setServerUrl(String url){
		serverUrl = url;
	}
	public String getServerUrl(){
		return serverUrl;
	}
	public void setMaxTries(int max){
		maxTries = max;
	}
	int getMaxTries(){
		if (maxTries > 0 && maxTries <= 10) return maxTries;
		else return MAX_TRIES;
	}
	int getRetryFailedJobShortWaitSec(){
		if (shortWaitSec > 0 && shortWaitSec <= 180) return shortWaitSec;
		else return RETRY_SHORT_WAIT_SECONDS;
	}	
	
	/**
	 * Default callback for a finished local job: logs it and starts the next queued job.
	 */
	public void defaultLocalJobDoneCallback(Context context, Activity activity, OsirisLocalServerAPI.Job job){
		MyLog.d("[Local Job Done] = " + job);
		App.getInstance().osirisLocalServerAPI().doNextJob();
	}
	
	public interface JobDoneCallBack {
		void localJobDoneCallback(OsirisLocalServerAPI.Job job);
	}
	JobDoneCallBack jobDoneCallBack;
	public void setJobDoneCallback(JobDoneCallBack cb) {
		jobDoneCallBack = cb;
	}
	public void clearJobDoneCallback() {
		jobDoneCallBack = null;
	}
	/**
	 * Call this method to configure OsirisLocalServerAPI 
	 * to runs a job and queue up the next job when this one is done.
	 * Preferrably call one of these methods add jobs:
	 * 		sendWifiStation(), 
	 * 		sendNvmConfig(),
	 * 		sendNvmRecord(),
	 * 		sendCommands(), 
	 * 		queryHasInternet(),
	 * 
	 * When the job is done, use one of these methods to check it:
	 * 		sendWifiStationDone(), 
	 * 		sendNvmConfigDone(),
	 * 		sendNvmRecordDone(),
	 * 		sendCommandsDone(), 
	 * 		queryHasInternetDone(),
	 * 
	 * @return true
	 */
	public boolean sendWifiStation(){
		startJob(Job.SEND_WIFI_STATION);
		return true;
	}
	
	/**
	 * Call this method to configure OsirisLocalServerAPI 
	 * to runs a job and queue up the next job when this one is done.
	 * Preferrably call one of these methods add jobs:
	 * 		sendWifiStation(), 
	 * 		sendNvmConfig(),
	 * 		sendNvmRecord(),
	 * 		sendCommands(), 
	 * 		queryHasInternet(),
	 * 
	 * When the job is done, use one of these methods to check it:
	 * 		sendWifiStationDone(), 
	 * 		sendNvmConfigDone(),
	 * 		sendNvmRecordDone(),
	 * 		sendCommandsDone(), 
	 * 		queryHasInternetDone(),
	 * 
	 * @return true
	 */
	public boolean sendNvmConfig(){
		startJob(Job.SEND_NVM_CONFIG);
		return true;
	}
	
	/**
	 * Call this method to configure OsirisLocalServerAPI 
	 * to runs a job and queue up the next job when this one is done.
	 * Preferrably call one of these methods add jobs:
	 * 		sendWifiStation(), 
	 * 		sendNvmConfig(),
	 * 		sendNvmRecord(),
	 * 		sendCommands(), 
	 * 		queryHasInternet(),
	 * 
	 * When the job is done, use one of these methods to check it:
	 * 		sendWifiStationDone(), 
	 * 		sendNvmConfigDone(),
	 * 		sendNvmRecordDone(),
	 * 		sendCommandsDone(), 
	 * 		queryHasInternetDone(),
	 * 
	 * @return true
	 */
	public boolean sendNvmRecord(){
		startJob(Job.SEND_NVM_RECORD);
		return true;
	}

	/**
	 * Call this method to configure OsirisLocalServerAPI 
	 * to runs a job and queue up the next job when this one is done.
	 * Preferrably call one of these methods add jobs:
	 * 		sendWifiStation(), 
	 * 		sendNvmConfig(),
	 * 		sendNvmRecord(),
	 * 		sendCommands(), 
	 * 		queryHasInternet(),
	 * 
	 * When the job is done, use one of these methods to check it:
	 * 		sendWifiStationDone(), 
	 * 		sendNvmConfigDone(),
	 * 		sendNvmRecordDone(),
	 * 		sendCommandsDone(), 
	 * 		queryHasInternetDone(),
	 * 
	 * @return true
	 */
	public boolean sendCommands(String cmdList){
		App.getInstance().setCommands(cmdList);
		startJob(Job.SEND_COMMANDS);
		return true;
	}
	
	/**
	 * Call this method to configure OsirisLocalServerAPI 
	 * to runs a job and queue up the next job when this one is done.
	 * Preferrably call one of these methods add jobs:
	 * 		sendWifiStation(), 
	 * 		sendNvmConfig(),
	 * 		sendNvmRecord(),
	 * 		sendCommands(), 
	 * 		queryHasInternet(),
	 * 
	 * When the job is done, use one of these methods to check it:
	 * 		sendWifiStationDone(), 
	 * 		sendNvmConfigDone(),
	 * 		sendNvmRecordDone(),
	 * 		sendCommandsDone(), 
	 * 		queryHasInternetDone(),
	 * 
	 * @return true
	 */
	public boolean queryHasInternet(){
		startJob(Job.QUERY_HAS_INTERNET);
		return true;
	}
	
	/**
	 * Call this method to configure OsirisLocalServerAPI 
	 * to runs a job and queue up the next job when this one is done.
	 * Preferrably call one of these methods add jobs:
	 * 		sendWifiStation(), 
	 * 		sendNvmConfig(),
	 * 		sendNvmRecord(),
	 * 		sendCommands(), 
	 * 		queryHasInternet(),
	 * 
	 * When the job is done, use one of these methods to check it:
	 * 		sendWifiStationDone(), 
	 * 		sendNvmConfigDone(),
	 * 		sendNvmRecordDone(),
	 * 		sendCommandsDone(), 
	 * 		queryHasInternetDone(),
	 * 
	 * @return true
	 */
	public boolean getFlowWaveform(){
		startJob(Job.GET_FLOW_WAVEFORM);
		return true;
	}
	
	public boolean sendWifiStationDone(){
		return getJobSuccess(Job.SEND_WIFI_STATION);
	}
	public boolean sendNvmConfigDone(){
		return getJobSuccess(Job.SEND_NVM_CONFIG);
	}
	public boolean sendNvmRecordDone(){
		return getJobSuccess(Job.SEND_NVM_RECORD);
	}
	public boolean sendCommandsDone(){
		return getJobSuccess(Job.SEND_COMMANDS);
	}
	public boolean queryHasInternetDone(){
		return getJobSuccess(Job.QUERY_HAS_INTERNET);
	}
	public boolean getFlowWaveformDone(){
		return getJobSuccess(Job.GET_FLOW_WAVEFORM);
	}
	
	public void clearWifiStationDone(){
		clearJobSuccess(Job.SEND_WIFI_STATION);
	}
	public void clearNvmConfigDone(){
		clearJobSuccess(Job.SEND_NVM_CONFIG);
	}
	public void clearNvmRecordDone(){
		clearJobSuccess(Job.SEND_NVM_RECORD);
	}
	public void clearCommandsDone(){
		clearJobSuccess(Job.SEND_COMMANDS);
	}
	public void clearQueryHasInternetDone(){
		clearJobSuccess(Job.QUERY_HAS_INTERNET);
	}
	public void clearFlowWaveformDone(){
		clearJobSuccess(Job.GET_FLOW_WAVEFORM);
	}
	
	public void clearAllJobsDone(){
		clearWifiStationDone();
		clearNvmConfigDone();
		clearNvmRecordDone();
		clearCommandsDone();
		clearQueryHasInternetDone();
		clearFlowWaveformDone();
	}
	
	static final String SERVER_URL = "http://192.168.4.1/";
	static final int TIMEOUT_SECONDS = 10;
	static final int MAX_TRIES = 5;

	static final String WIFI_STATION = "Wifi_Station";
	static final String NVM_CONFIG = "Nvm_Config";
	static final String NVM_RECORD = "Nvm_Record";
	static final String COMMANDS = "Download_Local_Commands";
	
	static final String UPLOAD_WAVEFORM_COMMAND = "upload_waveform";
	static final String QUERY_HAS_INTERNET_COMMAND = "has_internet";
	static final String COMMAND_DELIMITER = "_";

	static final String URI = "uri";
	static final String LOCAL_CLIENT_PASSWORD = "LOCAL_CLIENT_PASSWORD_PLACEHOLDER";

	static final String WAVEFORM_FIELD = "waveform";
	static final String IS_CALIBRATED_FIELD = "is_calibrated";
	static final String STD_DEVIATION_FIELD = "flow_std_deviation";
	static final String COMMANDS_FIELD = "commands";
	
	static final String TAG = "[Local Server]";

	static final int RETRY_SHORT_WAIT_SECONDS = 1;

	int shortWaitSec;

	/** Represents the local server execution state machine */
	enum State {
		SEND_UNIT_INFO(0),
		WAIT_TO_RETRY(1),
		DONE(2);

		private final int value;

		State(int val) {
			value = val;
		}

		int val() {
			return value;
		}
	}
	
	enum Job {
		SEND_WIFI_STATION(0),
		SEND_NVM_CONFIG(1),
		SEND_NVM_RECORD(2),
		SEND_COMMANDS(3),
		QUERY_HAS_INTERNET(4),
		GET_FLOW_WAVEFORM(5);

		private final int value;

		Job(int val) {
			value = val;
		}

		int val() {
			return value;
		}

		static Job getEnum(int val) {
			switch (val) {
			case 0:
				return SEND_WIFI_STATION;
			case 1:
				return SEND_NVM_CONFIG;
			case 2:
				return SEND_NVM_RECORD;
			case 3:
				return SEND_COMMANDS;
			case 4:
				return QUERY_HAS_INTERNET;
			case 5:
				return GET_FLOW_WAVEFORM;
			default:
				return null;
				}
		}
	}

	Job cmdJob = null;
	Queue<Integer> mJobQueue = new LinkedList<>();
	Job mJob = null;
	/** Represents the local server execution state. */
	OsirisLocalServerAPI.State state;
	/** Represents the number of tries at each stage. */
	int tries;
	/** Represents the countdown timer to retry */
	CountDownTimer retryTimer;
	/** Represents the Nvm_Record to compare against */
	JSONObject nvmRecord;
	boolean[] needJob = new boolean[OsirisLocalServerAPI.Job.values().length];
	boolean[] jobSuccess = new boolean[OsirisLocalServerAPI.Job.values().length];
	/** Constructor*/
	OsirisLocalServerAPI() {
		Arrays.fill(needJob,false);
		Arrays.fill(jobSuccess,false);
	}

	void startJob(OsirisLocalServerAPI.Job job) {
		try {
			MyLog.d("[Start Job] Add = " + job.toString() + "(" + job.val() + ")");
			mJobQueue.add(job.val());
			setJob(job);
			cmdJob = job;
			if (mJob == null) {
				doNextJob();
			}
		} catch (Exception e) {
			MyLog.d("Exception! " + e.toString());
		}
	}

	void doNextJob() {
		try {
			if (mJobQueue.size() < 1) return;
			mJob = OsirisLocalServerAPI.Job.getEnum(mJobQueue.remove());
			MyLog.d("Do Next Job " + mJob);
			setStartState();
			tries = 0;
			nextServerState();
		} catch (Exception e) {
			MyLog.d("Do Next Job Exception! " + e);
		}
	}

	void setStartState() {
		state = OsirisLocalServerAPI.State.SEND_UNIT_INFO;
	}

	void setJob(OsirisLocalServerAPI.Job job) {
		clearJobSuccess(job);
		try {
			needJob[job.val()] = true;
		} catch (Exception e) {}
	}
	void clearJob(OsirisLocalServerAPI.Job job) {
		try {
			needJob[job.val()] = false;
		} catch (Exception e) {}
	}
	public boolean getJob(OsirisLocalServerAPI.Job job) {
		try {
			return needJob[job.val()];
		} catch (Exception e) {
			return false;
		}
	}

	void setCurrentJobSuccess() {
		setJobSuccess(mJob);
	}
	void setJobSuccess(OsirisLocalServerAPI.Job job) {
		try {
			jobSuccess[job.val()] = true;
		} catch (Exception e) {}
	}
	void clearJobSuccess(OsirisLocalServerAPI.Job job) {
		try {
			jobSuccess[job.val()] = false;
		} catch (Exception e) {}
	}
	public boolean getJobSuccess(OsirisLocalServerAPI.Job job) {
		try {
			return jobSuccess[job.val()];
		} catch (Exception e) {
			return false;
		}
	}

	boolean finishJob() {
		try {
			MyLog.d("[Finish Job] " + mJob.toString());
			clearJob(mJob);
			toastJobResults(true);
			if (mJob == cmdJob){
				mJob = null;
				return true;
			}
			mJob = null;
		} catch (Exception e) {}
		return false;
	}
	void toastJobResults(boolean done){	
		if(!enableToast) return;
		if (done && (mJob == OsirisLocalServerAPI.Job.SEND_WIFI_STATION)){
			if(App.getInstance().isCurrentUnitTrident()){
				localToast(R.string.send_wifi_station_worked_trident); 	
			}else if(App.getInstance().isCurrentUnitPoseidon()){
				localToast(R.string.send_wifi_station_worked_poseidon);
			}else{
				localToast(R.string.send_wifi_station_worked_osiris);
			}
		}
	}
	void localToast(@StringRes int resourceId){
		String message = App.getContext().getResources().getString(resourceId);
		localToast(message);
	}
	void localToast(String str){
		Toast.makeText(App.getContext(), str, Toast.LENGTH_LONG).show();
	}

	boolean quitJob() {
		try {
			MyLog.d("[Quit Job] " + mJob.toString());
		} catch (Exception e) {}
		toastJobResults(false);
		if (mJob == cmdJob){
			mJob = null;
			return true;
		}
		mJob = null;
		return false;
	}

	void nextServerState() {
		boolean jobDone = false;
		for(int i=0;i<2;++i) MyLog.d(".");
		MyLog.d("[State] " + state.toString());
		if (mJob == null) {
			// Nothing to do. Return.
			return;
		}
		while (state == OsirisLocalServerAPI.State.SEND_UNIT_INFO) {
			// Assume Finished
			state = OsirisLocalServerAPI.State.DONE;
			VolleyUtils.sRequestQueueLen = 1;
			// Check job statuses
			if (mJob == OsirisLocalServerAPI.Job.SEND_WIFI_STATION) {
				jobDone = sendWifiStationJob();
			} else if (mJob == OsirisLocalServerAPI.Job.SEND_NVM_CONFIG) {
				jobDone = sendNvmConfigJob();
			} else if (mJob == OsirisLocalServerAPI.Job.SEND_NVM_RECORD) {
				jobDone = sendNvmRecordJob();
			} else if (mJob == OsirisLocalServerAPI.Job.SEND_COMMANDS) {
				jobDone = sendCommandsJob();
			} else if (mJob == OsirisLocalServerAPI.Job.QUERY_HAS_INTERNET){
				jobDone = queryHasInternetJob();
			} else if (mJob == OsirisLocalServerAPI.Job.GET_FLOW_WAVEFORM){
				jobDone = getFlowWaveformJob();
			} else {
				// Unrecognized Cmd Job, set Finished it.
				continue;
			}
			if (jobDone) {
				return;
			} else{
				handleBadRequest();
			}
		}
		if(state == OsirisLocalServerAPI.State.WAIT_TO_RETRY){
			int waitSec = (VolleyUtils.sRequestQueueLen > 0 ? VolleyUtils.sRequestQueueLen : 1) * getRetryFailedJobShortWaitSec();
			MyLog.d("Tries = " + (tries+1) + " / " + getMaxTries());
			if (++tries >= getMaxTries()) {
				tries = 0;
			}
			if (retryTimer != null) retryTimer.cancel();
			retryTimer = new CountDownTimer(waitSec * 1000, waitSec * 1000) {
				public void onTick(long millisUntilFinished) {
					MyLog.d("[State] Seconds Left: " + millisUntilFinished / 1000);
				}
				public void onFinish() {
					boolean doneCBExists = false;
					MyLog.d("[State] Wait Done");
					if(tries == 0){
						if(quitJob()){
							doneCBExists = jobDoneCallBack != null;
							if(doneCBExists)
								jobDoneCallBack.localJobDoneCallback(cmdJob);
						}
						if(!doneCBExists)
							doNextJob();
					}else{
						setStartState();
						nextServerState();
					}
				}
			}.start();
			return;
		}else if(finishJob()){
			jobDone = jobDoneCallBack != null;
			if(jobDone)
				jobDoneCallBack.localJobDoneCallback(cmdJob);
		}
		if(!jobDone)
			doNextJob(); 
	}

	void resetServerState() {
		MyLog.d("[Reset State]");
		handleBadRequest();
		nextServerState();
	}

	void handleBadRequest(){
		VolleyUtils.cancelAllRequests();
		state = OsirisLocalServerAPI.State.WAIT_TO_RETRY;
	}

	/** Main case functions */

	boolean sendWifiStationJob() {
		try {
			final JSONObject body = buildWifiStationRequestBody();
			if (body == null) {
				return false;
			}
			return VolleyUtils.postJson(buildRequestUrl(WIFI_STATION),
					buildPostHeaders(),
					body, new VolleyResponseListener() {
						@Override
						public void onResponse(Object response) {
							try {
								setCurrentJobSuccess();
								nextServerState();
							} catch (Exception e) {
								MyLog.d("Set Wifi Station Response Catch! " + e.toString());
								resetServerState();
							}
						}

						@Override
						public void onError(String error) {
							MyLog.d("Set Wifi Station Error! " + error);
							resetServerState();
						}
					}, TIMEOUT_SECONDS);
		} catch (Exception e) {
			MyLog.d("Set Wifi Station Request Catch! " + e.toString());
		}
		return false;
	}

	JSONObject buildWifiStationRequestBody() {
		try {
			String ssid = App.getInstance().getCustomerSsid();
			String password = App.getInstance().getCustomerPassword();
			if (ssid != null & password != null) {
				return (new JSONObject()).put(URI, WIFI_STATION).put("ssid", ssid).put("password", password);
			}
		} catch (Exception e) {}
		return null;
	}

	boolean sendNvmConfigJob() {
		try {
			final JSONObject body = buildNvmConfigRequestBody();
			if (body == null) {
				return false;
			}
			return VolleyUtils.postJson(buildRequestUrl(NVM_CONFIG),
					buildPostHeaders(),
					body, new VolleyResponseListener() {
						@Override
						public void onResponse(Object response) {
							try {
								setCurrentJobSuccess();
								nextServerState();
							} catch (Exception e) {
								MyLog.d("Set Config Response Catch! " + e.toString());
								resetServerState();
							}
						}

						@Override
						public void onError(String error) {
							MyLog.d("Set Config Error! " + error);
							resetServerState();
						}
					}, TIMEOUT_SECONDS);
		} catch (Exception e) {
			MyLog.d("Set Config Request Catch! " + e.toString());
		}
		return false;
	}

	JSONObject buildNvmConfigRequestBody() {
		try {
			HashMap<String, JSONObject> configHash = App.getInstance().getConfigHash();
			String country = configHash.get("devCountry").getString("val");
			String zipCode = configHash.get("devZipCode").getString("val");
			String timeZoneName = configHash.get("devTimezoneName").getString("val");
			if (country != null
				& zipCode != null & timeZoneName != null) {
				return (new JSONObject()).put(URI, NVM_CONFIG)
						.put("devCountry", country).put("devZipCode", zipCode)
						.put("devTimezoneName", timeZoneName);
			}
		} catch (Exception e) {}
		return null;
	}

	boolean sendNvmRecordJob() {
		try {
			nvmRecord = buildNvmRecordRequestBody();
			if (nvmRecord == null) {
				return false;
			}
			return VolleyUtils.postJson(buildRequestUrl(NVM_RECORD),
					buildPostHeaders(), nvmRecord,
					new VolleyResponseListener() {
						@Override
						public void onResponse(Object response) {
							try {
								JSONObject responseJSON = (JSONObject) response;
								if(JsonUtils.equals(nvmRecord,responseJSON,false)){
									setCurrentJobSuccess();
									nextServerState();
									return;
								}
							} catch (Exception e) {
								MyLog.d("Set Record Response Catch! " + e.toString());
							}
							resetServerState();
						}

						@Override
						public void onError(String error) {
							MyLog.d("Set Record Error! " + error);
							resetServerState();
						}
					}, TIMEOUT_SECONDS);
		} catch (Exception e) {
			MyLog.d("Set Record Request Catch! " + e.toString());
		}
		return false;
	}

	JSONObject buildNvmRecordRequestBody() {
		try {
			String ssid = App.getInstance().getCustomerSsid();
			String password = App.getInstance().getCustomerPassword();
			if(!App.getInstance().isCurrentUnitRev1BasicOsiris()){
				// Must be base64 encoded for this unit.
				ssid = Base64.encodeToString(ssid.getBytes(), Base64.DEFAULT).replaceAll("(\r\n|\r|\n)", "");
				password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT).replaceAll("(\r\n|\r|\n)", "");
			}
			HashMap<String, JSONObject> configHash = App.getInstance().getConfigHash();
			String country = configHash.get("devCountry").getString("val");
			String zipCode = configHash.get("devZipCode").getString("val");
			String timeZoneName = configHash.get("devTimezoneName").getString("val");
			if (ssid != null & password != null 
				& country != null
				& zipCode != null & timeZoneName != null) {
				return (new JSONObject()).put(URI, NVM_RECORD)
						.put("ssid", ssid).put("password", password)
						.put("devCountry", country).put("devZipCode", zipCode)
						.put("devTimezoneName", timeZoneName);
			}
		} catch (Exception e) {}
		return null;
	}

	boolean sendCommandsJob() {
		try {
			final JSONObject body = buildCommandRequestBody();
			if (body == null) {
				return false;
			}
			return VolleyUtils.postJson(buildRequestUrl(COMMANDS),
					buildPostHeaders(),
					body, new VolleyResponseListener() {
						@Override
						public void onResponse(Object response) {
							try {
								setCurrentJobSuccess();
								nextServerState();
							} catch (Exception e) {
								MyLog.d("Send Commands Response Catch! " + e.toString());
								resetServerState();
							}
						}

						@Override
						public void onError(String error) {
							MyLog.d("Send Commands Error! " + error);
							resetServerState();
						}
					}, TIMEOUT_SECONDS);
		} catch (Exception e) {
			MyLog.d("Send Commands Request Catch! " + e.toString());
		}
		return false;
	}

	JSONObject buildCommandRequestBody() {
		try {
			String[] cmdList = App.getInstance().getCommands();
			if (cmdList == null) {
				return null;
			}
			StringBuilder commands = new StringBuilder();
			for (String command : cmdList) {
				commands.append(command).append(COMMAND_DELIMITER);
			}
			if (commands.length() > 0) {
				commands.setLength(commands.length() - 1);
				return (new JSONObject()).put(URI, COMMANDS).put(COMMANDS_FIELD, commands.toString());
			}
		} catch (Exception e) {}
		return null;
	}

	boolean queryHasInternetJob() {
		try {
			final JSONObject body = buildQueryHasInternetBody();
			if (body == null) {
				return false;
			}
			MyLog.d("Query Has Internet Send = " + body);
			return VolleyUtils.postJson(buildRequestUrl(COMMANDS),
					buildPostHeaders(),
					body, new VolleyResponseListener() {
						@Override
						public void onResponse(Object response) {
							try {
								JSONObject responseJSON = (JSONObject) response;
								MyLog.d("Response = " + responseJSON);
								String resource = responseJSON.getString("resource");
								Boolean hasInternet = MyStr.cmp(resource,"got_internet");
								Boolean hasWifi = MyStr.cmp(resource,"got_wifi");
								App.getInstance().setUnitHasInternet(hasInternet);
								App.getInstance().setUnitHasWifi(hasWifi);
								setCurrentJobSuccess();
								nextServerState();
							} catch (Exception e) {
								MyLog.d("Query Has Internet Response Catch! " + e.toString());
								resetServerState();
							}
						}

						@Override
						public void onError(String error) {
							MyLog.d("Query Has Internet Error! " + error);
							resetServerState();
						}
					}, TIMEOUT_SECONDS);
		} catch (Exception e) {
			MyLog.d("Query Has Internet Request Catch! " + e.toString());
		}
		return false;
	}

	JSONObject buildQueryHasInternetBody() {
		try {
			return (new JSONObject()).put(URI, COMMANDS).put(COMMANDS_FIELD, QUERY_HAS_INTERNET_COMMAND);
		} catch (Exception e) {
			return null;
		}
	}

	boolean getFlowWaveformJob() {
		try {
			final JSONObject body = buildFlowWaveformRequestBody();
			if (body == null) {
				return false;
			}
			MyLog.d("Get Flow Waveform Send = " + body);
			return VolleyUtils.postJson(buildRequestUrl(COMMANDS),
					buildPostHeaders(),
					body, new VolleyResponseListener() {
						@Override
						public void onResponse(Object response) {
							try {
								JSONObject responseJSON = (JSONObject) response;
								// Process is_calibrated field
								String isCalibrated = fieldFromResponse(responseJSON,0,OsirisLocalServerAPI.IS_CALIBRATED_FIELD);
								App.getInstance().setFlowWaveformIsCalibrated(isCalibrated);
								// Process std_dev field
								String stdDev = fieldFromResponse(responseJSON,0,OsirisLocalServerAPI.STD_DEVIATION_FIELD);
								App.getInstance().setFlowWaveformStdDev(Long.parseLong(stdDev));
								// Process waveform
								String row = fieldFromResponse(responseJSON,0,OsirisLocalServerAPI.WAVEFORM_FIELD);
								List<String> cmpList = Arrays.asList(row.split(","));
								int[] waveform = new int[cmpList.size()];
								for(int i=0;i<cmpList.size();++i){
									waveform[i] = (int)Long.parseLong(cmpList.get(i),16);
									waveform[i] = signExtend(waveform[i],24);
								}
								double dWaveform[] = new double[waveform.length];
								for(int i=0;i<dWaveform.length;++i){
									dWaveform[i] = waveform[i];
								}
								App.getInstance().setFlowWaveform(dWaveform);
								setCurrentJobSuccess();
								nextServerState();
							} catch (Exception e) {
								MyLog.d("Get Flow Waveform Response Catch! " + e.toString());
								resetServerState();
							}
						}

						@Override
						public void onError(String error) {
							MyLog.d("Get Flow Waveform Error! " + error);
							resetServerState();
						}
					}, TIMEOUT_SECONDS);
		} catch (Exception e) {
			MyLog.d("Get Flow Waveform Request Catch! " + e.toString());
		}
		return false;
	}

	JSONObject buildFlowWaveformRequestBody() {
		try {
			return (new JSONObject()).put(URI, COMMANDS).put(COMMANDS_FIELD, UPLOAD_WAVEFORM_COMMAND);
		} catch (Exception e) {
			return null;
		}
	}

	public static int signExtend(int number, int valueBits) {
		int unusedBits = Integer.SIZE - valueBits;
		return (number << unusedBits) >> unusedBits;
	}
	/** Utils */

	// Volley NetworkRequest Build Methods

	String buildRequestUrl(String uri) {
		String url = getServerUrl() + uri;
		MyLog.d("Build Url Url = " + url);
		return url;
	}

	// Volley NetworkRequest Header Methods

	HashMap<String, String> buildPostHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json");
		MyLog.d("Post Headers = " + headers);
		return headers;
	}

	HashMap<String, String> buildGetHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");
		MyLog.d("Get Headers = " + headers);
		return headers;
	}

	// Response Json Access Methods

	/**
	 * Takes the Json returned from the local server and returns
	 * row n for analysis.
	 * @param responseJSON whose "resource" field is the list of the rows.
	 * @param row the index of the row to return.
	 * @return JSONObject, or null on failure.
	 */
	JSONObject rowFromResponse(JSONObject responseJSON, int row){
		try {
			return responseJSON.getJSONArray("resource").getJSONObject(row);
		} catch (Exception e) {
			MyLog.d("[Osiris Local Server][Get Row] n = " + Integer.toString(row) + " Catch! " + e.toString());
			return null;
		}
	}

	/**
	 * Takes the Json returned from the local server and returns
	 * the field in row n for analysis.
	 * @param responseJSON
	 * @param row index of the row
	 * @param key is name of the field
	 * @return the field value, or null on failure.
	 */
	String fieldFromResponse(JSONObject responseJSON, int row, String key){
		try {
			return rowFromResponse(responseJSON,row).getString(key);
		} catch (Exception e) {
			MyLog.d("[Osiris Local Server][Get Field] n = " + Integer.toString(row) + ", " + "'" + key + "'" + ", Catch! " + e.toString());
			return null;
		}
	}
}
