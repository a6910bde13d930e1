/*
 * The client of the Osiris cloud, a DreamFactory REST server: the session (user/session), the
 * account (user/register, user/password) and the database tables (<service>/_table/<table>, with
 * filter= and records wrapped as {"resource":[…]}). Like OsirisLocalServerAPI it runs one job at a
 * time from a queue, retries a failed job after a wait and reports each finished job, failed or
 * not, to the registered callback on the UI thread. The data it downloads goes into App.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Holds one running job at a time in mJob, with its try count in tries and its phase in state.
 * Every path, whether a reply, an error or a timer, goes back through nextServerState, which
 * either retries the job or ends it in finishJob.
 */
class OsirisDreamFactoryAPI {

	static final String TAG = "[Dream Server]";
	/**
	 * Passed to VolleyUtils.sendJson for every request.
	 */
	static final int TIMEOUT_SECONDS = 10;
	/**
	 * Used when maxTries is unset or outside 1..10.
	 */
	static final int MAX_TRIES = 5;
	static final int RETRY_SHORT_WAIT_SECONDS = 1;
	static final int RETRY_LONG_WAIT_SECONDS = 10;
	/**
	 * Table paths are serverUrl + "db/_table/" + the table name, as built by table().
	 */
	static final String SERVICE = "db/_table/";

	/** A job method's outcome: its first request is queued, it must be retried, or it is over. */
	static final int QUEUED = 0;
	static final int RETRY = 1;
	static final int FINISHED = 2;

	/**
	 * SEND_UNIT_INFO means a try is about to run, WAIT_TO_RETRY means the last try failed, and
	 * DONE means the job ended (well, or with FINISHED). nextServerState reads only these three
	 * values, never val().
	 */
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

	/**
	 * Each val equals the constant's position (0 to 25) and indexes needJob and jobSuccess, which
	 * are sized Job.values().length. A new job needs the next unused value below that length.
	 */
	enum Job {
		LOGIN(0),
		LOGOUT(1),
		CREATE_APP_USER(2),
		CREATE_MY_CONTACT_INFO(3),
		EMAIL_PASSWORD_RESET(4),
		RESET_PASSWORD(5),
		GET_USERS_AND_UNITS(6),
		GET_UNIT_STATUS(7),
		GET_DIAGNOSTICS(8),
		GET_LAST_UNIT_CONNECT_TIME(9),
		CREATE_API_USER(10),
		LINK_API_USER_TO_APP_USER(11),
		REGISTER_UNIT(12),
		SET_UNIT_NAME(13),
		SET_PREFERRED_UNIT(14),
		SET_CONFIG(15),
		SET_GOAL(16),
		SET_MUTE(17),
		SET_MY_CONTACTS(18),
		SET_BLOCK_USERS(19),
		CREATE_NEW_CONTACT(20),
		SET_UNIT_USER_LINKS(21),
		SET_METER_TRIDENT_LINKS(22),
		SET_ALARM_RESPONSE(23),
		DELETE_ALARM(24),
		SET_TRIDENT_VALVE(25);

		private final int value;

		Job(int val) {
			value = val;
		}

		int val() {
			return value;
		}

		/**
		 * A linear search that returns null for a value no job has. doNextJob only passes it
		 * values that startJob took from job.val().
		 */
		static Job getEnum(int val) {
			for (Job job : values()) {
				if (job.value == val) return job;
			}
			return null;
		}
	}

	/**
	 * dreamJobDoneCallback is called for every finished job except LOGOUT. finishJob does not
	 * start the next job in that case, so the queue moves on only when the callback (for example
	 * through defaultDreamJobDoneCallback) or a later startJob calls doNextJob.
	 */
	public interface JobDoneCallBack {
		void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job job);

		void refreshScreenOnDreamDownload();
	}

	/** Handles a server reply; a reply it can't take (an exception) fails the job. */
	interface Reply {
		void onReply(JSONObject reply) throws Exception;
	}

	/** Handles the rows of one table read. */
	interface Rows {
		void onRows(JSONArray rows) throws Exception;
	}

	/**
	 * setServerUrl can replace this later. Each request reads the field when it is built, so the
	 * change applies from the next request on.
	 */
	String serverUrl = App.getContext().getString(R.string.dream_factory_url);
	String apiKey = App.getContext().getString(R.string.dream_factory_api_key);
	/**
	 * Set by openSession and createAppUserJob, and cleared by logoutJob. runJob checks it to
	 * decide whether to open a session before a table job.
	 */
	String sessionToken;
	/**
	 * The three settings below start at zero; each getter falls back to its constant while a
	 * setting is zero or out of range.
	 */
	int maxTries;
	int shortWaitSec;
	int longWaitSec;
	JobDoneCallBack jobDoneCallBack;
	/**
	 * Holds Job vals in arrival order. Duplicates are kept, so a job started twice before it runs
	 * will run twice.
	 */
	Queue<Integer> mJobQueue = new LinkedList<>();
	/**
	 * Null when idle. startJob only starts work when this is null, and finishJob sets it back to
	 * null before reporting.
	 */
	Job mJob = null;
	State state;
	int tries;
	/**
	 * Reset to false at the start of each try. When set, by a refused request or a unit that can't
	 * be matched, the next failure ends the job without using its remaining tries.
	 */
	boolean giveUp;
	/**
	 * False while a status download runs; set true only when all of its reads succeed, so a failed
	 * download leaves it false.
	 */
	boolean sensorDataDone;
	CountDownTimer retryTimer;
	CountDownTimer delayedJobTimer;
	/**
	 * True from startJob until finishJob, whether the job succeeded or not.
	 */
	boolean[] needJob = new boolean[Job.values().length];
	/**
	 * Cleared when a job is queued. Set by jobDone, and directly where a job counts as done with
	 * nothing to send.
	 */
	boolean[] jobSuccess = new boolean[Job.values().length];

	/** What each queued job works on, kept from the call that queued it. */
	Map<Job, Object[]> jobArgs = new HashMap<>();

	OsirisDreamFactoryAPI() {
		Arrays.fill(needJob, false);
		Arrays.fill(jobSuccess, false);
	}

	public void setServerUrl(String url) {
		serverUrl = url;
	}

	public void setMaxTries(int max) {
		maxTries = max;
	}

	/**
	 * For example, unset (0) or 12 gives 5, and 3 gives 3.
	 */
	int getMaxTries() {
		if (maxTries > 0 && maxTries <= 10) return maxTries;
		else return MAX_TRIES;
	}

	public void setShortWaitSec(int numSecs) {
		shortWaitSec = numSecs;
	}

	/**
	 * Valid range is 1 to 180 seconds; anything else gives 1.
	 */
	int getRetryFailedJobShortWaitSec() {
		if (shortWaitSec > 0 && shortWaitSec <= 180) return shortWaitSec;
		else return RETRY_SHORT_WAIT_SECONDS;
	}

	public void setLongWaitSec(int numSecs) {
		longWaitSec = numSecs;
	}

	/**
	 * Valid range is 1 to 3600 seconds; anything else gives 10.
	 */
	int getRetryFailedJobLongWaitSec() {
		if (longWaitSec > 0 && longWaitSec <= 3600) return longWaitSec;
		else return RETRY_LONG_WAIT_SECONDS;
	}

	/** One cloud server: a login cycles through it alone. */
	int numServersInQueue() {
		return 1;
	}

	public void setJobDoneCallback(JobDoneCallBack cb) {
		jobDoneCallBack = cb;
	}

	/**
	 * Default handling of a finished job: starts the next queued job and, after a job that brought
	 * new data into App, has the screen redraw.
	 */
	public void defaultDreamJobDoneCallback(Context context, Activity activity, Job job) {
		// The screen redraws before the next job starts, and only if the job succeeded and the
		// activity implements the callback.
		MyLog.d(TAG + "[Job Done] = " + job + ", success = " + getJobSuccess(job));
		if (getJobSuccess(job) && (isDownloadJob(job) || job == Job.SET_UNIT_NAME || job == Job.SET_PREFERRED_UNIT
				|| job == Job.SET_TRIDENT_VALVE) && activity instanceof JobDoneCallBack) {
			((JobDoneCallBack) activity).refreshScreenOnDreamDownload();
		}
		doNextJob();
	}

	/* Jobs the screens start */

	public boolean login(JSONObject me) {
		// With a null argument, loginJob falls back to the account saved in App.
		jobArgs.put(Job.LOGIN, new Object[] {me});
		startJob(Job.LOGIN);
		return true;
	}

	/**
	 * True only after the latest LOGIN succeeded, because startJob clears the flag when the job is
	 * queued.
	 */
	public boolean loginDone() {
		return getJobSuccess(Job.LOGIN);
	}

	public void logout() {
		startJob(Job.LOGOUT);
	}

	public boolean createAppUser(JSONObject me) {
		jobArgs.put(Job.CREATE_APP_USER, new Object[] {me});
		startJob(Job.CREATE_APP_USER);
		return true;
	}

	public boolean createMyContactInfo() {
		startJob(Job.CREATE_MY_CONTACT_INFO);
		return true;
	}

	public boolean emailPasswordReset(String email) {
		jobArgs.put(Job.EMAIL_PASSWORD_RESET, new Object[] {email});
		startJob(Job.EMAIL_PASSWORD_RESET);
		return true;
	}

	/**
	 * me carries the new password; after the reset the job logs in with it.
	 */
	public boolean resetPassword(JSONObject me, String code) {
		jobArgs.put(Job.RESET_PASSWORD, new Object[] {me, code});
		startJob(Job.RESET_PASSWORD);
		return true;
	}

	public boolean createApiUser(JSONObject apiUser) {
		jobArgs.put(Job.CREATE_API_USER, new Object[] {apiUser});
		startJob(Job.CREATE_API_USER);
		return true;
	}

	public boolean linkApiUserToAppUser() {
		startJob(Job.LINK_API_USER_TO_APP_USER);
		return true;
	}

	/** Downloads the user's units, contacts and links, then the current unit's status, reporting once at the end. */
	public boolean getUsersAndUnits() {
		startJob(Job.GET_USERS_AND_UNITS);
		return true;
	}

	public boolean getUnitStatus() {
		startJob(Job.GET_UNIT_STATUS);
		return true;
	}

	public boolean getDiagnostics() {
		startJob(Job.GET_DIAGNOSTICS);
		return true;
	}

	public boolean getLastUnitConnectTime() {
		startJob(Job.GET_LAST_UNIT_CONNECT_TIME);
		return true;
	}

	/**
	 * The serial number is boxed to an Integer here, and registerUnitJob casts it back.
	 */
	public boolean registerUnit(int serialNum, String pin) {
		jobArgs.put(Job.REGISTER_UNIT, new Object[] {serialNum, pin});
		startJob(Job.REGISTER_UNIT);
		return true;
	}

	public boolean setUnitName(JSONObject unit, String name) {
		jobArgs.put(Job.SET_UNIT_NAME, new Object[] {unit, name});
		startJob(Job.SET_UNIT_NAME);
		return true;
	}

	public boolean setPreferredUnit(JSONObject unit) {
		jobArgs.put(Job.SET_PREFERRED_UNIT, new Object[] {unit});
		startJob(Job.SET_PREFERRED_UNIT);
		return true;
	}

	/** Uploads the given config rows, or with null App's modified ones, for the current unit. */
	public boolean setConfig(JSONArray config) {
		// The second argument records whether App's modified set was the source, so only then does
		// a successful upload clear that set in App.
		JSONArray rows = config != null ? config : App.getInstance().getModifiedConfigJson();
		// Nothing is queued when there are no rows or no current unit.
		if (rows == null || App.getInstance().getCurrentUnit() == null) return false;
		jobArgs.put(Job.SET_CONFIG, new Object[] {rows, config == null});
		startJob(Job.SET_CONFIG);
		return true;
	}

	public boolean setMute(int minutes) {
		// setMuteJob reads the current unit again when it runs, not the one checked here.
		if (App.getInstance().getCurrentUnit() == null) return false;
		jobArgs.put(Job.SET_MUTE, new Object[] {minutes});
		startJob(Job.SET_MUTE);
		return true;
	}

	/** App holds the new list before this returns; the upload follows. */
	public boolean setMyContacts(JSONArray contacts) {
		// No arguments are stored: the job uploads App's contact list as it is when the job runs,
		// so later edits are sent as well.
		App.getInstance().verifySetMyContacts(contacts);
		startJob(Job.SET_MY_CONTACTS);
		return true;
	}

	public boolean setBlockUsers(JSONArray contacts) {
		jobArgs.put(Job.SET_BLOCK_USERS, new Object[] {contacts});
		startJob(Job.SET_BLOCK_USERS);
		return true;
	}

	/** Adds a contact to My Contacts, in App at once and on the server; false for invalid contact info. */
	public boolean createNewContact(JSONObject contact) {
		// The job uploads the last entry of App's contact list as it is when the job runs.
		if (!App.getInstance().verifySetNewUserContactInfo(contact)) return false;
		startJob(Job.CREATE_NEW_CONTACT);
		return true;
	}

	public boolean setUnitUserLinks(JSONArray links) {
		jobArgs.put(Job.SET_UNIT_USER_LINKS, new Object[] {links});
		startJob(Job.SET_UNIT_USER_LINKS);
		return true;
	}

	public boolean setMeterTridentLinks(JSONArray links) {
		jobArgs.put(Job.SET_METER_TRIDENT_LINKS, new Object[] {links});
		startJob(Job.SET_METER_TRIDENT_LINKS);
		return true;
	}

	/** App holds my response for the current unit before this returns; the upload follows. */
	public boolean setAlarmResponse(String response) {
		// The unit is captured now, so the job updates this unit even if the user switches units
		// before it runs.
		JSONObject unit = App.getInstance().getCurrentUnit();
		App.getInstance().verifySetMyAlarmResponse(unit, response);
		jobArgs.put(Job.SET_ALARM_RESPONSE, new Object[] {unit, response});
		startJob(Job.SET_ALARM_RESPONSE);
		return true;
	}

	/** The current unit's alarm is off in App before this returns; the cancel is then uploaded. */
	public boolean deleteAlarm() {
		JSONObject unit = App.getInstance().getCurrentUnit();
		// Taken once, so App's cancel time and the uploaded time_cancelled are the same.
		String now = now();
		App.getInstance().deleteAlarm(unit);
		App.getInstance().verifySetAlarmCancelTime(unit, now);
		jobArgs.put(Job.DELETE_ALARM, new Object[] {unit, now});
		startJob(Job.DELETE_ALARM);
		return true;
	}

	public boolean setTridentValve(String valveClosed) {
		// If there is no current unit, the job ends without a request and without success.
		jobArgs.put(Job.SET_TRIDENT_VALVE, new Object[] {App.getInstance().getCurrentUnit(), valveClosed});
		startJob(Job.SET_TRIDENT_VALVE);
		return true;
	}

	/** Queues the job once no call has come for delayMs: a burst of calls leads to one upload. */
	public void setDelayedJobTimer(final Job job, int delayMs) {
		// A single timer serves all jobs, so a delayed call for another job cancels this one. For
		// example, with delayMs 1000 and calls at 0, 300 and 600 ms, startJob runs once, at 1600
		// ms.
		if (delayedJobTimer != null) delayedJobTimer.cancel();
		delayedJobTimer = new CountDownTimer(delayMs, delayMs) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				startJob(job);
			}
		}.start();
	}

	/* Queries */

	public boolean isDownloadJob(Job job) {
		// Exactly these four jobs bring data into App.
		return job == Job.GET_USERS_AND_UNITS || job == Job.GET_UNIT_STATUS || job == Job.GET_DIAGNOSTICS
				|| job == Job.GET_LAST_UNIT_CONNECT_TIME;
	}

	/**
	 * needJob is cleared on every finish, so this means none of the four is queued or running, not
	 * that they succeeded.
	 */
	public boolean getAllDownloadsDone() {
		for (Job job : Job.values()) {
			if (isDownloadJob(job) && needJob[job.val()]) return false;
		}
		return true;
	}

	public boolean getSensorDataDone() {
		return sensorDataDone;
	}

	public boolean isCreateUserSuccessful() {
		return getJobSuccess(Job.CREATE_APP_USER);
	}

	public boolean isCreateMyContactInfoSuccessful() {
		return getJobSuccess(Job.CREATE_MY_CONTACT_INFO);
	}

	public boolean isResetPasswordSuccessful() {
		return getJobSuccess(Job.RESET_PASSWORD);
	}

	public boolean isGetUsersAndUnitsSuccessful() {
		return getJobSuccess(Job.GET_USERS_AND_UNITS);
	}

	public boolean isCreateApiUserSuccessful() {
		return getJobSuccess(Job.CREATE_API_USER);
	}

	public boolean isLinkApiUserToAppUserSuccessful() {
		return getJobSuccess(Job.LINK_API_USER_TO_APP_USER);
	}

	public boolean getJobSuccess(Job job) {
		return jobSuccess[job.val()];
	}

	public void clearJobSuccess(Job job) {
		jobSuccess[job.val()] = false;
	}

	/** Drops the downloads still waiting in the queue, so a fresh one doesn't follow stale ones. */
	public void clearGotServerQueue() {
		for (Job job : Job.values()) {
			// The running job is left to finish. remove drops one queued copy and reports whether
			// it found one.
			if (isDownloadJob(job) && job != mJob && mJobQueue.remove((Integer) job.val())) needJob[job.val()] = false;
		}
	}

	/** Forgets every job, queued or running. */
	public void clearAllJobs() {
		// The session token is kept. With mJob set to null, replies still in flight fail the job
		// != mJob check in request and are dropped.
		if (retryTimer != null) retryTimer.cancel();
		if (delayedJobTimer != null) delayedJobTimer.cancel();
		mJobQueue.clear();
		mJob = null;
		jobArgs.clear();
		Arrays.fill(needJob, false);
		Arrays.fill(jobSuccess, false);
	}

	/* The job queue and state machine, as in OsirisLocalServerAPI */

	void startJob(Job job) {
		// Success is cleared when the job is queued, so getJobSuccess reads false until this run
		// ends well. If another job is running, this one waits in the queue.
		MyLog.d(TAG + "[Start Job] Add = " + job + "(" + job.val() + ")");
		mJobQueue.add(job.val());
		clearJobSuccess(job);
		needJob[job.val()] = true;
		if (mJob == null) {
			doNextJob();
		}
	}

	void doNextJob() {
		// This guard keeps two jobs from running at once.
		if (mJob != null || mJobQueue.isEmpty()) return;
		mJob = Job.getEnum(mJobQueue.remove());
		MyLog.d(TAG + " Do Next Job " + mJob);
		state = State.SEND_UNIT_INFO;
		tries = 0;
		nextServerState();
	}

	/**
	 * With the default settings, five failed tries end the job, with waits of 1, 1, 1 and 10
	 * seconds between them. A reply handler calls jobDone or resetServerState to come back here.
	 */
	void nextServerState() {
		if (mJob == null) return;
		while (state == State.SEND_UNIT_INFO) {
			// Set to DONE before the run, so a job that returns FINISHED ends, and a handler that
			// runs synchronously and calls jobDone finds the job complete.
			state = State.DONE;
			giveUp = false;
			// An exception from runJob leaves result at RETRY, so it counts as a failed try.
			int result = RETRY;
			try {
				result = runJob(mJob);
			} catch (Exception e) {
				MyLog.d(TAG + " Request Catch! " + e);
			}
			// A queued request returns control here later, through jobDone or resetServerState.
			if (result == QUEUED) return;
			if (result == RETRY) handleBadRequest();
		}
		if (state == State.WAIT_TO_RETRY) {
			// For example, with 5 tries the fifth failure makes tries 5 and ends the job.
			if (giveUp || ++tries >= getMaxTries()) {
				finishJob();
				return;
			}
			// Only the wait before the last try is long.
			int waitSec = tries < getMaxTries() - 1 ? getRetryFailedJobShortWaitSec() : getRetryFailedJobLongWaitSec();
			if (retryTimer != null) retryTimer.cancel();
			// The tick interval equals the duration, so only onFinish matters.
			retryTimer = new CountDownTimer(waitSec * 1000L, waitSec * 1000L) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					// The job runs again from its start: a multi-step job repeats its earlier
					// requests, and readTables starts again from the first read.
					state = State.SEND_UNIT_INFO;
					nextServerState();
				}
			}.start();
			return;
		}
		// Reached when state is DONE: the job succeeded, returned FINISHED, or a synchronous
		// handler ended it.
		finishJob();
	}

	/** Ends the running job, successful or not, and reports it but a logout; unreported, the queue goes on. */
	void finishJob() {
		Job job = mJob;
		MyLog.d(TAG + "[Finish Job] " + job + ", success = " + getJobSuccess(job));
		needJob[job.val()] = false;
		// Cleared before the callback, so the callback's doNextJob finds no running job.
		mJob = null;
		if (jobDoneCallBack != null && job != Job.LOGOUT) {
			jobDoneCallBack.dreamJobDoneCallback(job);
		} else {
			doNextJob();
		}
	}

	/**
	 * Call only while a job runs, since mJob is dereferenced. nextServerState then sees DONE and
	 * finishes the job.
	 */
	void jobDone() {
		jobSuccess[mJob.val()] = true;
		nextServerState();
	}

	/**
	 * The failure path: the job moves to WAIT_TO_RETRY, then retries or ends.
	 */
	void resetServerState() {
		handleBadRequest();
		nextServerState();
	}

	void handleBadRequest() {
		state = State.WAIT_TO_RETRY;
	}

	/* Requests */

	Map<String, String> buildHeaders(String method) {
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");
		headers.put("Content-Type", "application/json");
		headers.put("X-DreamFactory-API-Key", apiKey);
		// Without a token, only the API key is sent, as for login and registration.
		if (sessionToken != null) headers.put("X-DreamFactory-Session-Token", sessionToken);
		// PUT, PATCH and DELETE go as POST with DreamFactory's method override, which carries a body.
		if (!method.equals("GET") && !method.equals("POST")) headers.put("X-HTTP-Method", method);
		return headers;
	}

	/** Queues a request; its reply goes to the handler, an error retries the job, or ends it if the server refused it. */
	boolean request(final String method, String path, JSONObject body, final Reply reply) {
		// The job is captured when the request is sent.
		final Job job = mJob;
		VolleyResponseListener listener = new VolleyResponseListener() {
			@Override
			public void onResponse(Object response) {
				// Drops replies for a job that is no longer running, so they can't change the next
				// job's state.
				if (job != mJob) return;
				try {
					// Any exception from the handler, such as a missing field or a failed cast,
					// retries the job.
					reply.onReply((JSONObject) response);
				} catch (Exception e) {
					MyLog.d(TAG + " " + job + " Response Catch! " + e);
					resetServerState();
				}
			}

			@Override
			public void onError(String error) {
				if (job != mJob) return;
				MyLog.d(TAG + " " + job + " Error! " + error);
				// An error whose text names Volley's AuthFailureError or ClientError ends the job
				// at once. Other errors, such as timeouts, use up tries.
				giveUp = error.contains("AuthFailureError") || error.contains("ClientError");
				resetServerState();
			}
		};
		// A GET sends no body; every other method goes as POST, with an empty object when body is
		// null.
		boolean get = method.equals("GET");
		return VolleyUtils.sendJson(get ? com.android.volley.Request.Method.GET : com.android.volley.Request.Method.POST, serverUrl + path,
				buildHeaders(method), get ? null : body == null ? new JSONObject() : body, listener, TIMEOUT_SECONDS);
	}

	/** Sends the next request of a job from a reply handler; one that can't be queued retries the job. */
	void then(boolean queued) {
		// For example, if sendJson returns false, the job retries just as if the request had
		// failed.
		if (!queued) resetServerState();
	}

	static String table(String table, String filter) {
		// For example, table("units", null) gives "db/_table/units"; a filter is URL-encoded after
		// "?filter=".
		return SERVICE + table + (filter == null ? "" : "?filter=" + Uri.encode(filter));
	}

	static String eq(String field, Object val) {
		// For example, eq("email", "a@b") gives "(email='a@b')" and eq("unit_id", 7) gives
		// "(unit_id=7)": strings are quoted, other values are not.
		return "(" + field + "=" + (val instanceof String ? "'" + val + "'" : val) + ")";
	}

	static JSONObject resource(JSONArray rows) throws Exception {
		// Wraps the rows in the {"resource":[...]} body that table writes take.
		return new JSONObject().put("resource", rows);
	}

	static JSONObject resource(JSONObject row) throws Exception {
		return resource(new JSONArray().put(row));
	}

	/** A table read: its filter is computed when its turn comes; a null filter skips the request and hands on no rows. */
	interface Filter {
		/**
		 * An empty string reads the whole table; null skips the read.
		 */
		String get() throws Exception;
	}

	static class Read {
		final String table;
		final Filter filter;
		final String order;
		final Rows rows;

		Read(String table, Filter filter, String order, Rows rows) {
			this.table = table;
			this.filter = filter;
			this.order = order;
			this.rows = rows;
		}
	}

	/** Reads the tables one after another, then runs done. */
	void readTables(final List<Read> reads, final int index, final Runnable done) throws Exception {
		// Each read starts only from the previous read's reply handler. This makes reads run one
		// at a time in list order, and each filter is computed after the earlier handlers have
		// filled what it uses.
		if (index == reads.size()) {
			done.run();
			return;
		}
		final Read read = reads.get(index);
		String filter = read.filter.get();
		// A skipped read still calls its handler with an empty array, so state that depends on it
		// is reset.
		if (filter == null) {
			read.rows.onRows(new JSONArray());
			readTables(reads, index + 1, done);
			return;
		}
		String path = table(read.table, filter.isEmpty() ? null : filter);
		// For example, filter "" with order "unit_id" gives "db/_table/plumbers?order=unit_id",
		// while a non-empty filter puts "&order=" after it.
		if (read.order != null) path += (filter.isEmpty() ? "?" : "&") + "order=" + Uri.encode(read.order);
		then(request("GET", path, null, reply -> {
			read.rows.onRows(reply.getJSONArray("resource"));
			readTables(reads, index + 1, done);
		}));
	}

	/** Replaces the rows that a filter selects with new ones. */
	void replaceRows(String table, String filter, final JSONArray rows, final Reply done) {
		// A delete, then an insert. With no rows only the delete runs, and done gets its reply. A
		// retry repeats the whole job, so the delete runs again before the insert.
		then(request("DELETE", table(table, filter), null, deleted -> {
			if (rows.length() == 0) done.onReply(deleted);
			else then(request("POST", table(table, null), resource(rows), done));
		}));
	}

	/**
	 * For example, in("unit_id", [3, 7]) gives "(unit_id in (3,7))" and strings are quoted. Every
	 * caller checks for an empty list first, which would give "(field in ())".
	 */
	static String in(String field, List<?> vals) {
		List<String> quoted = new ArrayList<>();
		for (Object val : vals) quoted.add(val instanceof String ? "'" + val + "'" : String.valueOf(val));
		return "(" + field + " in (" + android.text.TextUtils.join(",", quoted) + "))";
	}

	String myEmail() {
		JSONObject me = App.getInstance().getMyContactInfo();
		// Null when there is no saved contact info or its email is blank.
		return me == null || me.optString("email").isEmpty() ? null : me.optString("email");
	}

	/** The units I own ("C"), whose links and Tridents I may set. */
	static List<Integer> ownedUnitIds() throws Exception {
		List<Integer> ids = new ArrayList<>();
		JSONArray units = App.getInstance().getUnits();
		for (int i = 0; units != null && i < units.length(); i++) {
			JSONObject unit = units.getJSONObject(i);
			if (MyStr.cmp(unit.getString("permission"), "C")) ids.add(unit.getInt("unit_id"));
		}
		return ids;
	}

	static String now() {
		// The current time in UTC, formatted with App's SQL date-time format.
		return App.mysqlDateTimeFormat.print(new DateTime(DateTimeZone.UTC));
	}

	/**
	 * Returns the arguments from the latest call that queued the running job; a second call before
	 * the job runs overwrites them. Entries stay after the job ends, and linkApiUserToAppUserJob
	 * relies on that.
	 */
	Object arg(int i) {
		Object[] args = jobArgs.get(mJob);
		return args == null ? null : args[i];
	}

	/* The jobs: each queues its first request (QUEUED), asks to be retried (RETRY) or ends at once (FINISHED) */

	/** Runs a job; one that works on the tables first opens a session with the saved account if none is open. */
	int runJob(final Job job) throws Exception {
		JSONObject me = App.getInstance().getMyContactInfo();
		// These six jobs work without a session; all others are table jobs.
		boolean needsSession = job != Job.LOGIN && job != Job.LOGOUT && job != Job.CREATE_APP_USER
				&& job != Job.EMAIL_PASSWORD_RESET && job != Job.RESET_PASSWORD && job != Job.CREATE_API_USER;
		// If no account is saved, the job runs as is, and most table jobs then end unsuccessful
		// because sessionToken is null.
		if (!needsSession || sessionToken != null || myEmail() == null || me.optString("password").isEmpty()) {
			return runJobNow(job);
		}
		// The job itself runs from the session reply. Its result is turned into the same steps
		// nextServerState would take: RETRY retries, FINISHED ends the job, and QUEUED waits for
		// its own reply.
		then(openSession(me, session -> {
			int result = runJobNow(job);
			if (result == RETRY) resetServerState();
			else if (result == FINISHED) nextServerState();
		}));
		return QUEUED;
	}

	int runJobNow(Job job) throws Exception {
		switch (job) {
		case LOGIN: return loginJob();
		case LOGOUT: return logoutJob();
		case CREATE_APP_USER: return createAppUserJob();
		case CREATE_MY_CONTACT_INFO: return createMyContactInfoJob();
		case EMAIL_PASSWORD_RESET: return emailPasswordResetJob();
		case RESET_PASSWORD: return resetPasswordJob();
		case GET_USERS_AND_UNITS: return getUsersAndUnitsJob();
		case GET_UNIT_STATUS: return getUnitStatusJob();
		case GET_DIAGNOSTICS: return getDiagnosticsJob();
		case GET_LAST_UNIT_CONNECT_TIME: return getLastUnitConnectTimeJob();
		case CREATE_API_USER: return createApiUserJob();
		case LINK_API_USER_TO_APP_USER: return linkApiUserToAppUserJob();
		case REGISTER_UNIT: return registerUnitJob();
		case SET_UNIT_NAME: return setUnitNameJob();
		case SET_PREFERRED_UNIT: return setPreferredUnitJob();
		case SET_CONFIG: return setConfigJob();
		case SET_GOAL: return setGoalJob();
		case SET_MUTE: return setMuteJob();
		case SET_MY_CONTACTS: return setMyContactsJob();
		case SET_BLOCK_USERS: return setBlockUsersJob();
		case CREATE_NEW_CONTACT: return createNewContactJob();
		case SET_UNIT_USER_LINKS: return setUnitUserLinksJob();
		case SET_METER_TRIDENT_LINKS: return setMeterTridentLinksJob();
		case SET_ALARM_RESPONSE: return setAlarmResponseJob();
		case DELETE_ALARM: return deleteAlarmJob();
		case SET_TRIDENT_VALVE: return setTridentValveJob();
		}
		return FINISHED;
	}

	/** Opens a session with email and password and keeps the account's contact info, password included. */
	boolean openSession(final JSONObject me, final Reply done) throws Exception {
		// The password comes from the argument, not the reply, and is stored so a later runJob can
		// reopen the session.
		final String password = me.getString("password");
		JSONObject body = new JSONObject().put("email", me.getString("email")).put("password", password);
		return request("POST", "user/session", body, reply -> {
			sessionToken = reply.getString("session_token");
			App.getInstance().verifySetMyContactInfo(new JSONObject().put("email", reply.getString("email"))
					.put("password", password).put("first_name", reply.optString("first_name"))
					.put("last_name", reply.optString("last_name")));
			done.onReply(reply);
		});
	}

	int loginJob() throws Exception {
		JSONObject me = arg(0) != null ? (JSONObject) arg(0) : App.getInstance().getMyContactInfo();
		// Without an email or password, the job ends unsuccessful, so loginDone stays false.
		if (me == null || me.optString("email").isEmpty() || me.optString("password").isEmpty()) return FINISHED;
		then(openSession(me, session -> jobDone()));
		return QUEUED;
	}

	int logoutJob() {
		// With no session open, there is nothing to end, and the logout counts as a success.
		if (sessionToken == null) {
			jobSuccess[Job.LOGOUT.val()] = true;
			return FINISHED;
		}
		// The session ends here: requests after this one go without it, even if the reply never comes.
		then(request("DELETE", "user/session", null, reply -> jobDone()));
		sessionToken = null;
		return QUEUED;
	}

	int createAppUserJob() throws Exception {
		final JSONObject me = (JSONObject) arg(0);
		// The reply must carry session_token; if it doesn't, getString throws and the job retries.
		then(request("POST", "user/register?login=true", me, reply -> {
			sessionToken = reply.getString("session_token");
			App.getInstance().verifySetMyContactInfo(me);
			jobDone();
		}));
		return QUEUED;
	}

	int createMyContactInfoJob() throws Exception {
		// Missing contact info or name fields make this throw, which nextServerState counts as a
		// failed try.
		JSONObject me = App.getInstance().getMyContactInfo();
		JSONObject row = new JSONObject().put("email", me.getString("email"))
				.put("first_name", me.getString("first_name")).put("last_name", me.getString("last_name"));
		then(request("POST", table("contact_info", null), resource(row), reply -> jobDone()));
		return QUEUED;
	}

	int emailPasswordResetJob() throws Exception {
		JSONObject body = new JSONObject().put("email", arg(0));
		then(request("POST", "user/password?reset=true", body, reply -> jobDone()));
		return QUEUED;
	}

	int resetPasswordJob() throws Exception {
		final JSONObject me = (JSONObject) arg(0);
		JSONObject body = new JSONObject().put("email", me.getString("email")).put("code", arg(1))
				.put("new_password", me.getString("password"));
		// Two steps: set the new password, then open a session with it, so the user ends up logged
		// in.
		then(request("POST", "user/password", body, reply -> then(openSession(me, session -> jobDone()))));
		return QUEUED;
	}

	int getUsersAndUnitsJob() throws Exception {
		final String me = myEmail();
		// Without an account or session there is nothing to read, and the job ends unsuccessful.
		if (me == null || sessionToken == null) return FINISHED;
		sensorDataDone = false;
		final App app = App.getInstance();
		// These lists are new for each try and are filled by earlier reads' handlers for later
		// reads' filters: ids by my links, owners by the rows that list me.
		final List<Integer> ids = new ArrayList<>();
		final List<String> owners = new ArrayList<>();
		// my links, my units, and the contact rows of those who list me
		final JSONArray[] got = new JSONArray[3];
		List<Read> reads = new ArrayList<>();
		// Only the first row is used. The saved password is carried over because the contact_info
		// row doesn't have one.
		reads.add(new Read("contact_info", () -> eq("email", me), null, rows -> {
			if (rows.length() == 0) return;
			JSONObject mine = rows.getJSONObject(0);
			app.verifySetMyContactInfo(new JSONObject().put("email", me).put("password", app.getMyContactInfo().getString("password"))
					.put("first_name", mine.getString("first_name")).put("last_name", mine.getString("last_name")));
		}));
		reads.add(new Read("unit_user_links", () -> eq("email", me), "unit_id", rows -> {
			got[0] = rows;
			for (int i = 0; i < rows.length(); i++) ids.add(rows.getJSONObject(i).getInt("unit_id"));
		}));
		// With no links, this read and the other unit-based reads are skipped, and their handlers
		// get empty arrays.
		reads.add(new Read("units", () -> ids.isEmpty() ? null : in("unit_id", ids), "unit_id", rows -> got[1] = rows));
		// The meter links come after my links and the units, so all three can be merged here.
		// findUnitById then searches the new list, and the old current unit is kept if it still
		// exists; otherwise the preferred one is used.
		reads.add(new Read("meter_trident_links", () -> ids.isEmpty() ? null : in("meter_id", ids), null, rows -> {
			app.verifySetUnits(unitRows(got[0], got[1], rows));
			JSONObject current = app.findUnitById(app.getCurrentUnitId());
			JSONArray units = app.getUnits();
			app.setPreferredUnit(null);
			for (int i = 0; units != null && i < units.length(); i++) {
				// Each unit flagged "Y" is passed on in list order.
				if (MyStr.cmp(units.getJSONObject(i).getString("is_preferred"), "Y")) app.verifySetPreferredUnit(units.getJSONObject(i));
			}
			app.setCurrentUnit(current != null ? current : app.getPreferredUnit());
			app.verifySetMeterTridentLinks(rows);
		}));
		// All users' links to my units, unlike the earlier read of my own links only.
		reads.add(new Read("unit_user_links", () -> ids.isEmpty() ? null : in("unit_id", ids), "unit_id", rows -> {
			app.verifySetUnitUserLinks(rows, false);
			app.verifySetUserAlarmResponses(rows);
		}));
		reads.add(new Read("alarms", () -> ids.isEmpty() ? null : in("unit_id", ids) + " and " + eq("is_active", "Y"), null, app::verifySetAlarms));
		reads.add(new Read("mutes", () -> ids.isEmpty() ? null : in("unit_id", ids), null, app::verifySetMutes));
		reads.add(new Read("my_contacts", () -> eq("owner_email", me), null, app::verifySetMyContacts));
		reads.add(new Read("my_contacts", () -> eq("email", me), null, rows -> {
			got[2] = rows;
			for (int i = 0; i < rows.length(); i++) owners.add(rows.getJSONObject(i).getString("owner_email"));
		}));
		// For example, if a@x lists me with block_me "Y", a@x's entry here gets "Y"; an owner with
		// no matching row gets "N".
		reads.add(new Read("contact_info", () -> owners.isEmpty() ? null : in("email", owners), null, rows -> {
			JSONArray suggested = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject owner = rows.getJSONObject(i);
				String blockMe = "N";
				for (int j = 0; j < got[2].length(); j++) {
					if (MyStr.cmp(got[2].getJSONObject(j).getString("owner_email"), owner.getString("email")))
						blockMe = got[2].getJSONObject(j).getString("block_me");
				}
				suggested.put(new JSONObject().put("email", owner.getString("email")).put("first_name", owner.getString("first_name"))
						.put("last_name", owner.getString("last_name")).put("block_me", blockMe));
			}
			app.verifySetSuggestedContacts(suggested);
		}));
		// An empty filter reads every plumbers row.
		reads.add(new Read("plumbers", () -> "", null, app::verifySetPlumbers));
		// Appended last, so their filters use the current unit set by the meter-links handler.
		addStatusReads(reads);
		readTables(reads, 0, () -> {
			sensorDataDone = true;
			jobDone();
		});
		return QUEUED;
	}

	/** A unit as App takes it: the unit's own fields, with my link's name, permission, preference and response. */
	static JSONArray unitRows(JSONArray myLinks, JSONArray units, JSONArray meterLinks) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = 0; i < units.length(); i++) {
			JSONObject unit = units.getJSONObject(i);
			JSONObject link = null;
			for (int j = 0; j < myLinks.length(); j++) {
				if (myLinks.getJSONObject(j).getInt("unit_id") == unit.getInt("unit_id")) link = myLinks.getJSONObject(j);
			}
			Object tridentId = JSONObject.NULL;
			for (int j = 0; j < meterLinks.length(); j++) {
				if (meterLinks.getJSONObject(j).getInt("meter_id") == unit.getInt("unit_id")) tridentId = meterLinks.getJSONObject(j).get("trident_id");
			}
			rows.put(new JSONObject().put("unit_id", unit.getInt("unit_id")).put("model", unit.getString("model"))
					.put("unit_name", link.getString("unit_name")).put("real_name", unit.getString("real_name"))
					.put("permission", link.getString("permission")).put("is_preferred", link.getString("is_preferred"))
					.put("alarm_response", link.opt("alarm_response")).put("trident_id", tridentId)
					.put("valve_closed", unit.opt("valve_closed")).put("last_connect_time", unit.getString("last_connect_time")));
		}
		return rows;
	}

	/** The current unit's config, forecast, sensor history and goals, read when their turn comes. */
	void addStatusReads(List<Read> reads) {
		final App app = App.getInstance();
		// Computed at read time. With no current unit, each read is skipped, and the config
		// handler checks the unit again before storing.
		Filter unit = () -> app.getCurrentUnit() == null ? null : eq("unit_id", app.getCurrentUnitId());
		reads.add(new Read("config", unit, null, rows -> {
			if (app.getCurrentUnit() != null) app.verifySetConfigJson(rows);
		}));
		reads.add(new Read("units", unit, null, rows -> {
			// The forecast is only updated when the unit's row came back.
			if (rows.length() > 0) app.verifySetForecast(rows.getJSONObject(0).optString("forecast", null));
		}));
		reads.add(new Read("sensor_hours", unit, "da,hr", app::verifySetSensorHours));
		reads.add(new Read("sensor_days", unit, "da", app::verifySetSensorDays));
		reads.add(new Read("sensor_months", unit, "da", app::verifySetSensorMonths));
		reads.add(new Read("goals", unit, "local_date", app::verifySetGoals));
	}

	int getUnitStatusJob() throws Exception {
		if (sessionToken == null || App.getInstance().getCurrentUnit() == null) return FINISHED;
		// Stays false if any read fails, because only the final step sets it.
		sensorDataDone = false;
		List<Read> reads = new ArrayList<>();
		addStatusReads(reads);
		readTables(reads, 0, () -> {
			sensorDataDone = true;
			jobDone();
		});
		return QUEUED;
	}

	int getDiagnosticsJob() throws Exception {
		final App app = App.getInstance();
		if (sessionToken == null || app.getCurrentUnit() == null) return FINISHED;
		Filter unit = () -> eq("unit_id", app.getCurrentUnitId());
		List<Read> reads = new ArrayList<>();
		// Minutes are ordered by day, hour and minute; calibration rows come newest first.
		reads.add(new Read("sensor_minutes", unit, "da,hr,mn", app::verifySetSensorMinutes));
		reads.add(new Read("calibration", unit, "local_time DESC", app::verifySetCalibration));
		readTables(reads, 0, this::jobDone);
		return QUEUED;
	}

	int getLastUnitConnectTimeJob() throws Exception {
		final JSONObject unit = App.getInstance().getCurrentUnit();
		if (sessionToken == null || unit == null) return FINISHED;
		// The current unit's object is updated in place. With no row returned, getJSONObject(0)
		// throws and the job retries.
		readTables(Arrays.asList(new Read("units", () -> eq("unit_id", unit.getInt("unit_id")), null, rows ->
				unit.put("last_connect_time", App.readableSqlDateTime(rows.getJSONObject(0).getString("last_connect_time"))))), 0, this::jobDone);
		return QUEUED;
	}

	int createApiUserJob() throws Exception {
		JSONObject apiUser = (JSONObject) arg(0);
		JSONObject me = App.getInstance().getMyContactInfo();
		JSONObject body = new JSONObject().put("email", apiUser.getString("api_email")).put("password", apiUser.getString("api_password"))
				.put("first_name", me.optString("first_name")).put("last_name", me.optString("last_name"));
		// Registration goes without login=true, and sessionToken is left unchanged.
		then(request("POST", "user/register", body, reply -> jobDone()));
		return QUEUED;
	}

	/** Links the API user made by the last createApiUser to the app user, whose session runJob reopens. */
	int linkApiUserToAppUserJob() throws Exception {
		// Uses the arguments of the last createApiUser. After clearAllJobs there are none, and the
		// job ends unsuccessful.
		Object[] apiArgs = jobArgs.get(Job.CREATE_API_USER);
		if (apiArgs == null || sessionToken == null) return FINISHED;
		final String apiEmail = ((JSONObject) apiArgs[0]).getString("api_email");
		then(request("POST", table("api_users", null), resource(new JSONObject().put("email", myEmail()).put("api_email", apiEmail)), reply -> {
			App.getInstance().verifySetMyApiEmail(new JSONObject().put("api_email", apiEmail));
			jobDone();
		}));
		return QUEUED;
	}

	/** Links the unit to me as its owner when its serial number and PIN match. */
	int registerUnitJob() throws Exception {
		final int serial = (Integer) arg(0);
		final String me = myEmail();
		if (me == null) return FINISHED;
		// Reads the unit only if both serial and PIN match. No row means a wrong pair, which
		// retrying can't change, so the job gives up.
		readTables(Arrays.asList(new Read("units", () -> eq("unit_id", serial) + " and " + eq("pin", arg(1)), null, rows -> {
			if (rows.length() == 0) {
				giveUp = true;
				resetServerState();
				return;
			}
			JSONObject link = new JSONObject().put("unit_id", serial).put("email", me)
					.put("unit_name", rows.getJSONObject(0).getString("real_name")).put("permission", "C")
					.put("is_preferred", "N").put("alarm_response", JSONObject.NULL);
			// Any earlier link of mine to this unit is replaced by an owner ("C") link named after
			// the unit's real name. The job ends from this handler, so readTables' done step does
			// nothing.
			replaceRows("unit_user_links", eq("unit_id", serial) + " and " + eq("email", me), new JSONArray().put(link), reply -> jobDone());
		})), 0, () -> { });
		return QUEUED;
	}

	int setUnitNameJob() throws Exception {
		final JSONObject unit = (JSONObject) arg(0);
		final String name = (String) arg(1);
		String filter = eq("unit_id", unit.getInt("unit_id")) + " and " + eq("email", myEmail());
		// The filter limits the change to my own link. App is updated only after the server
		// accepts it.
		then(request("PATCH", table("unit_user_links", filter), new JSONObject().put("unit_name", name), reply -> {
			App.getInstance().verifySetUnitName(unit, name);
			jobDone();
		}));
		return QUEUED;
	}

	int setPreferredUnitJob() throws Exception {
		final JSONObject unit = (JSONObject) arg(0);
		final String me = myEmail();
		// First clears the preferred flag on all my links, then sets it on the chosen one, so only
		// that unit stays flagged among my links.
		then(request("PATCH", table("unit_user_links", eq("email", me)), new JSONObject().put("is_preferred", "N"), cleared ->
				then(request("PATCH", table("unit_user_links", eq("unit_id", unit.getInt("unit_id")) + " and " + eq("email", me)),
						new JSONObject().put("is_preferred", "Y"), reply -> {
							App.getInstance().verifySetPreferredUnit(unit);
							jobDone();
						}))));
		return QUEUED;
	}

	int setConfigJob() throws Exception {
		JSONArray config = (JSONArray) arg(0);
		final boolean modified = (Boolean) arg(1);
		int unitId = App.getInstance().getCurrentUnitId();
		JSONArray rows = new JSONArray();
		List<String> fields = new ArrayList<>();
		for (int i = 0; i < config.length(); i++) {
			JSONObject row = config.getJSONObject(i);
			fields.add(row.getString("field"));
			// Rows get the current unit's id; a missing source defaults to "A".
			rows.put(new JSONObject().put("unit_id", unitId).put("field", row.getString("field"))
					.put("val", row.getString("val")).put("source", row.optString("source", "A")));
		}
		// An empty config counts as a success without any request.
		if (fields.isEmpty()) {
			jobSuccess[Job.SET_CONFIG.val()] = true;
			return FINISHED;
		}
		// Only the sent fields are replaced. For example, fields a and b on unit 7 give
		// "(unit_id=7) and (field in ('a','b'))", and other fields' rows stay.
		replaceRows("config", eq("unit_id", unitId) + " and " + in("field", fields), rows, reply -> {
			if (modified) App.getInstance().clearModifiedConfigJson();
			jobDone();
		});
		return QUEUED;
	}

	/** Uploads the goal of the graph's end month with its result and feedback. */
	int setGoalJob() throws Exception {
		App app = App.getInstance();
		String date = App.sensorDateFormat.print(app.getEndMonth());
		JSONObject goal = app.getGoal(date);
		// With no goal for that month or no current unit, the job ends unsuccessful.
		if (goal == null || app.getCurrentUnit() == null) return FINISHED;
		JSONObject analytic = app.getGoalAnalytic(date);
		int unitId = app.getCurrentUnitId();
		JSONObject row = new JSONObject().put("unit_id", unitId).put("local_date", date)
				.put("percent", goal.getInt("percent")).put("minutes", goal.getInt("minutes"))
				.put("results", analytic == null ? JSONObject.NULL : analytic.opt("results"))
				.put("feedback", analytic == null ? JSONObject.NULL : analytic.opt("feedback"));
		replaceRows("goals", eq("unit_id", unitId) + " and " + eq("local_date", date), new JSONArray().put(row), reply -> jobDone());
		return QUEUED;
	}

	int setMuteJob() throws Exception {
		final int minutes = (Integer) arg(0);
		final JSONObject unit = App.getInstance().getCurrentUnit();
		final String time = now();
		int unitId = unit.getInt("unit_id");
		JSONObject row = new JSONObject().put("unit_id", unitId).put("minutes", minutes).put("time_updated", time);
		// Each unit keeps one mute row: all of the unit's rows are deleted, then the new one is
		// added. App is updated after the server accepts it.
		replaceRows("mutes", eq("unit_id", unitId), new JSONArray().put(row), reply -> {
			App.getInstance().setMuteMinutes(unit, minutes);
			unit.put("mute_time_updated", time);
			jobDone();
		});
		return QUEUED;
	}

	static JSONObject contactRow(String owner, JSONObject contact) throws Exception {
		// block_me defaults to "N" when the contact has none.
		return new JSONObject().put("owner_email", owner).put("email", contact.getString("email"))
				.put("first_name", contact.getString("first_name")).put("last_name", contact.getString("last_name"))
				.put("block_me", contact.optString("block_me", "N"));
	}

	int setMyContactsJob() throws Exception {
		String me = myEmail();
		JSONArray contacts = App.getInstance().getMyContacts();
		JSONArray rows = new JSONArray();
		for (int i = 0; contacts != null && i < contacts.length(); i++) rows.put(contactRow(me, contacts.getJSONObject(i)));
		// All my contact rows are replaced; an empty list only deletes them.
		replaceRows("my_contacts", eq("owner_email", me), rows, reply -> jobDone());
		return QUEUED;
	}

	int createNewContactJob() throws Exception {
		JSONArray contacts = App.getInstance().getMyContacts();
		// The contact just added in App is expected to be the last entry of the list.
		JSONObject row = contactRow(myEmail(), contacts.getJSONObject(contacts.length() - 1));
		then(request("POST", table("my_contacts", null), resource(row), reply -> jobDone()));
		return QUEUED;
	}

	/** Sets, on each suggested contact's row that lists me, whether I block them. */
	int setBlockUsersJob() throws Exception {
		final JSONArray contacts = (JSONArray) arg(0);
		final String me = myEmail();
		blockNext(contacts, 0, me);
		return QUEUED;
	}

	void blockNext(final JSONArray contacts, final int i, final String me) throws Exception {
		// With an empty array, no request is sent and the job succeeds at once. App is updated
		// only after every request succeeds.
		if (i == contacts.length()) {
			App.getInstance().verifySetSuggestedContacts(contacts);
			jobDone();
			return;
		}
		JSONObject contact = contacts.getJSONObject(i);
		// For example, contact x@y gives "(owner_email='x@y') and (email='<my email>')", which is
		// x@y's row listing me.
		String filter = eq("owner_email", contact.getString("email")) + " and " + eq("email", me);
		then(request("PATCH", table("my_contacts", filter), new JSONObject().put("block_me", contact.getString("block_me")),
				reply -> blockNext(contacts, i + 1, me)));
	}

	/**
	 * Replaces the other users' links to the units I own, keeping each kept user's name, preference
	 * and response; the owners' ("C") links stay as they are.
	 */
	int setUnitUserLinksJob() throws Exception {
		final JSONArray links = (JSONArray) arg(0);
		final List<Integer> owned = ownedUnitIds();
		if (owned.isEmpty()) return FINISHED;
		// Owner links are excluded from both the read and the replacement, so they are never
		// deleted.
		final String filter = in("unit_id", owned) + " and (permission!='C')";
		readTables(Arrays.asList(new Read("unit_user_links", () -> filter, null, old -> {
			JSONArray rows = new JSONArray();
			for (int i = 0; i < links.length(); i++) {
				JSONObject link = links.getJSONObject(i);
				// Owner entries in the new list are skipped, matching the filter.
				if (MyStr.cmp(link.getString("permission"), "C")) continue;
				JSONObject row = new JSONObject().put("unit_id", link.getInt("unit_id")).put("email", link.getString("email"))
						.put("unit_name", link.getString("unit_name")).put("permission", link.getString("permission"))
						.put("is_preferred", "N").put("alarm_response", JSONObject.NULL);
				for (int j = 0; j < old.length(); j++) {
					JSONObject was = old.getJSONObject(j);
					// A user already linked to the unit keeps their own unit name, preference and
					// response; a new user starts with the given name, "N" and null.
					if (was.getInt("unit_id") == row.getInt("unit_id") && MyStr.cmp(was.getString("email"), row.getString("email"))) {
						row.put("unit_name", was.getString("unit_name")).put("is_preferred", was.getString("is_preferred"))
								.put("alarm_response", was.opt("alarm_response"));
					}
				}
				rows.put(row);
			}
			replaceRows("unit_user_links", filter, rows, reply -> {
				App.getInstance().verifySetUnitUserLinks(links, true);
				jobDone();
			});
		})), 0, () -> { });
		return QUEUED;
	}

	int setMeterTridentLinksJob() throws Exception {
		final JSONArray links = (JSONArray) arg(0);
		List<Integer> owned = ownedUnitIds();
		if (owned.isEmpty()) return FINISHED;
		JSONArray rows = new JSONArray();
		for (int i = 0; i < links.length(); i++) {
			rows.put(new JSONObject().put("meter_id", links.getJSONObject(i).getInt("meter_id"))
					.put("trident_id", links.getJSONObject(i).getInt("trident_id")));
		}
		replaceRows("meter_trident_links", in("meter_id", owned), rows, reply -> {
			App.getInstance().verifySetMeterTridentLinks(links);
			jobDone();
		});
		return QUEUED;
	}

	int setAlarmResponseJob() throws Exception {
		JSONObject unit = (JSONObject) arg(0);
		if (unit == null) return FINISHED;
		String filter = eq("unit_id", unit.getInt("unit_id")) + " and " + eq("email", myEmail());
		// App was already updated by setAlarmResponse, so only the server changes here.
		then(request("PATCH", table("unit_user_links", filter), new JSONObject().put("alarm_response", arg(1)), reply -> jobDone()));
		return QUEUED;
	}

	int deleteAlarmJob() throws Exception {
		JSONObject unit = (JSONObject) arg(0);
		if (unit == null) return FINISHED;
		// Cancels every active alarm of the unit, with the time taken in deleteAlarm.
		String filter = eq("unit_id", unit.getInt("unit_id")) + " and " + eq("is_active", "Y");
		then(request("PATCH", table("alarms", filter), new JSONObject().put("is_active", "N").put("time_cancelled", arg(1)),
				reply -> jobDone()));
		return QUEUED;
	}

	int setTridentValveJob() throws Exception {
		JSONObject unit = (JSONObject) arg(0);
		final String valveClosed = (String) arg(1);
		if (unit == null) return FINISHED;
		// App's valve state changes only after the server accepts it, and
		// defaultDreamJobDoneCallback then redraws the screen.
		then(request("PATCH", table("units", eq("unit_id", unit.getInt("unit_id"))), new JSONObject().put("valve_closed", valveClosed), reply -> {
			App.getInstance().verifySetTridentValveClosed(valveClosed);
			jobDone();
		}));
		return QUEUED;
	}
}
