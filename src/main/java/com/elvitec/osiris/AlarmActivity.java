/*
 * Shows the current unit's alarm and lists each linked user's alarm response, with the local user
 * first. On each resume it takes a snapshot of the unit and alarm through AlarmUtils. It then sets
 * the title, unit name and valve-button visibility and rebuilds the list for AlarmListViewAdapter.
 * The response and cancel buttons first make App download and select the unit to modify, then send
 * the request through the OsirisDreamFactoryAPI. clickGuard blocks further sends until
 * dreamJobDoneCallback reports the matching job, and refreshScreenOnDreamDownload repeats the
 * resume refresh when new data arrives.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmActivity extends Activity implements OsirisDreamFactoryAPI.JobDoneCallBack, AlarmUtils.ParentActivity {
    static final String TAG = "[Alarm]";

    @BindView(R.id.phone_button)
    ImageView callPlumberButton;

    @BindView(R.id.valve_button)
    ImageView valveButton;

    @BindView(R.id.listView)
    ListView mContactListView;

    /**
     * Row labels that AlarmListViewAdapter shows for the responses "G" and "C".
     */
    static final String GETTING_IT = "Getting It";
    static final String CANT_GET_IT = "Can't Get It";

    @BindView(R.id.cantGetIt)
    Button cantGetItButton;

    @BindView(R.id.illGetIt)
    Button willGetItButton;

    @BindView(R.id.cancelAlert)
    Button cancelButton;

    @BindView(R.id.moreInfo)
    Button moreInfoButton;

    /**
     * Set when a response or cancel request is sent. It is cleared only in dreamJobDoneCallback
     * for DELETE_ALARM or SET_ALARM_RESPONSE, so a second tap before that job reports back is
     * ignored.
     */
    boolean clickGuard = false;

    AlarmUtils alarmUtils = new AlarmUtils(this, this, TAG, R.id.alarm1, R.id.unitName);

    List<Contact> mContactList = new ArrayList<>();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alarm);
        ButterKnife.bind(this);
        CommonUI.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUI.onResume(this, this, this);
        // Clear the graph date.
        App.getInstance().setGraphDate(null);
        // The snapshot is taken before the setters below, in the same order that
        // refreshScreenOnDreamDownload repeats.
        alarmUtils.snapshotUnitAndAlarm();
        alarmUtils.setCommonUI();
        setTitle();
        setUnitName();
        setValveButtonVisibility();
        setAlarmResponses();
        CommonUI.fromAlarm = true;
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

    @Override
    public void setTitle() {
        alarmUtils.setTitleDefault();
    }

    @Override
    public void setUnitName() {
        alarmUtils.setUnitNameDefault();
    }

    /**
     * The valve button shows when the current unit is a Trident itself or has one; toggleValve
     * applies the same test before redirecting.
     */
    void setValveButtonVisibility() {
        if ( ! App.getInstance().isCurrentUnitTrident() &&
             ! App.getInstance().currentUnitHasTrident()) {
            valveButton.setVisibility(View.GONE);
        } else {
            valveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds mContactList from the unit's "users" array. Each user is looked up in the local
     * contacts by email and skipped when not found or when its block_me is "Y"; otherwise the two
     * entries are merged. The list is sorted by name, the local user is inserted at index 0 with
     * the unit's alarm_response, and a new adapter is set on the list view.
     */
    void setAlarmResponses() {

        JSONObject unit = alarmUtils.getUnit();
        // Each call makes a new list, so an adapter from an earlier call keeps its old list.
        mContactList= new ArrayList<>();
        // If the unit has no "users" array, or any entry fails to read, the exception ends the
        // loop and the users added so far are kept.
        try {
            // Get the alarm responses
            MyLog.d("XUnit = " + unit);
            JSONArray users = unit.getJSONArray("users");
            MyLog.d("Users = " + users);
            for (int i = 0; i < users.length(); i++) {
                JSONObject contact = users.getJSONObject(i);
                String email = contact.getString("email");
                JSONObject contactInfo = App.getInstance().findContactByEmail(email);

                // Skip this guy if he is not in my contacts (my own link, for one) or we blocked him.
                if (contactInfo == null || MyStr.cmp(contactInfo.getString("block_me"), "Y")) {
                    continue;
                }

                JSONObject mergedContact = new JSONObject();
                // Keys are copied from the user entry first and then from the contact, so on a
                // shared key the contact's value wins. For example, if both hold "email", the
                // merged entry gets the contact's value.
                for (JSONObject o : new JSONObject[] {contact, contactInfo}) {
                    Iterator<String> iter = o.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        mergedContact.put(key, o.get(key));
                    }
                }
                MyLog.d("Contact = " + mergedContact);
                Contact c = new Contact(mergedContact);
                MyLog.d("Them = "  + c);
                mContactList.add(c);
            }

        } catch (Exception ex) {}


        // Sorting happens before the local user is inserted, so that entry stays first whatever
        // its name.
        App.sortByName(mContactList);
        MyLog.d("1Contacts = " + mContactList);

        // me
        try {
            Contact me = new Contact(App.getInstance().getMyContactInfo());
            if (unit.has("alarm_response")) {
                me.setAlarmResponse(unit.getString("alarm_response"));
            }
            mContactList.add(0, me);
        } catch (Exception ex) {}


        MyLog.d("2Contacts = " + mContactList);
        AlarmListViewAdapter alarmListViewAdapter = new AlarmListViewAdapter(this, mContactList);
        mContactListView.setAdapter(alarmListViewAdapter);
    }

    @OnClick(R.id.phone_button)
    void callPlumber() {
        CommonUI.redirectToCallPlumber(this, this);
    }

    @OnClick(R.id.valve_button)
    void toggleValve() {
        if (App.getInstance().isCurrentUnitTrident() ||
            App.getInstance().currentUnitHasTrident()) {
            CommonUI.redirectToTridentValve(this, this);
        }
    }

    @OnClick(R.id.cantGetIt)
    void cantGetIt() {

        // Download and make sure we have our unit.
        if (!App.getInstance().downloadAndUnitToModify(this)){
            return;
        }

        if (clickGuard) {
            return;
        }
        clickGuard = true;
        // "C" is the code the adapter shows as CANT_GET_IT; willGetIt sends "G" instead.
        App.getInstance().osirisDreamAPI().setAlarmResponse("C");
        setAlarmResponses();
    }

    @OnClick(R.id.illGetIt)
    void willGetIt() {

        // Download and make sure we have our unit.
        if (!App.getInstance().downloadAndUnitToModify(this)){
            return;
        }

        if (clickGuard) {
            return;
        }
        clickGuard = true;
        App.getInstance().osirisDreamAPI().setAlarmResponse("G");
        setAlarmResponses();
    }

    @OnClick(R.id.cancelAlert)
    void cancelAlarm() {

        // Download and make sure we have our unit.
        if (!App.getInstance().downloadAndUnitToModify(this)){
            return;
        }

        if (clickGuard) {
            return;
        }
        clickGuard = true;
        // The status screen opens right after the delete is sent, without waiting for its result.
        CommonUI.setRedirectedToAlarm(false);

        App.getInstance().osirisDreamAPI().deleteAlarm();
        CommonUI.redirectToStatus(this, this);

    }

    @OnClick(R.id.moreInfo)
    void moreInfo() {
        CommonUI.redirect(this, this, AlarmManagementActivity.class);
    }

    //
    // JobDoneCallback
    @Override
    public void dreamJobDoneCallback(OsirisDreamFactoryAPI.Job theJob) {
        // The default handling runs first for every job; only the two jobs this screen sends
        // release clickGuard.
        App.getInstance().osirisDreamAPI().defaultDreamJobDoneCallback(
                this, this, theJob);

        switch (theJob) {

            case DELETE_ALARM:
            case SET_ALARM_RESPONSE:
                clickGuard = false;
                break;

            default:
                break;
        }
    }

    @Override
    public void refreshScreenOnDreamDownload() {
        alarmUtils.snapshotUnitAndAlarm();
        setTitle();
        setUnitName();
        setValveButtonVisibility();
        setAlarmResponses();
    }
}
