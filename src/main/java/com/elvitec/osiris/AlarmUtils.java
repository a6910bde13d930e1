/*
 * Holds the unit and alarm type shared by an alarm screen and fills its title and unit-name text
 * views. snapshotUnitAndAlarm reads the app's current unit and derives the alarm type from its
 * alarm_type field. The title, unit name and type queries read that snapshot, so it must run
 * first. setTitle and setUnitName call back into the owning screen, which may in turn use the
 * default implementations here.
 */
package com.elvitec.osiris;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.json.JSONObject;

class AlarmUtils {

    String mActivityStr = null;
    AlarmType mAlarmType;
    Activity mActivity;
    Context mActivityContext;
    JSONObject mUnit;
    ParentActivity mActivityInterface;
    int mTitleId;
    int mUnitNameId;

    public interface ParentActivity {
        void setTitle();
        void setUnitName();
    }

    /**
     * activityInterface must also be an Activity, because it is cast to one. titleId and
     * unitNameId are text view ids looked up in that activity.
     */
    AlarmUtils(ParentActivity activityInterface, Context context, String activityStr, int titleId, int unitNameId) {
        mActivityInterface = activityInterface;
        mActivity = (Activity) mActivityInterface;
        mActivityContext = context;
        mActivityStr = activityStr;
        mTitleId = titleId;
        mUnitNameId = unitNameId;
    }

    void setCommonUI() {
        try {
            CommonUI.setTextViewFontToPlay(mActivity, mTitleId);
            CommonUI.setTextViewFontToPlay(mActivity, mUnitNameId);
        } catch (Exception e) {
        }
    }

    void setTitle() {
        mActivityInterface.setTitle();
    }

    void setTitleDefault() {
        try {
            // FLOW and an unset alarm type both keep the leak title.
            String alarmTypeText = "Possible Water Leak";
            if (mAlarmType == AlarmUtils.AlarmType.COLD) {
                alarmTypeText = "Pipe Freeze Alert";
            } else if (mAlarmType == AlarmUtils.AlarmType.HOT) {
                alarmTypeText = "Pipe Heat Alert";
            }

            final TextView alarmTitle = mActivity.findViewById(mTitleId);
            alarmTitle.setText(alarmTypeText);
        } catch (Exception e) {
        }
    }

    void setUnitName() { mActivityInterface.setUnitName(); }

    void setUnitNameDefault() {
        try {
            // Permission C shows the unit name followed by the real name in parentheses, such as
            // Basement (Home); any other permission shows only real_name.
            String unitName = (MyStr.cmp(mUnit.getString("permission"), "C")) ?
                    mUnit.getString("unit_name") + " (" + mUnit.getString("real_name") + ")" :
                    mUnit.getString("real_name");

            final TextView unitNameTextView = mActivity.findViewById(mUnitNameId);
            unitNameTextView.setText(unitName);
        } catch (Exception e) {
        }
    }

    JSONObject getUnit() {
        return mUnit;
    }

    public AlarmType getAlarmType() {
        return mAlarmType;
    }

    public boolean isFlowAlarm() {
        return (mAlarmType == AlarmUtils.AlarmType.FLOW);
    }

    public void snapshotUnitAndAlarm() {
        try {
            mUnit = App.getInstance().getCurrentUnit();
            // FLOW is assigned before the lookup, so a unit whose alarm_type is missing, making
            // getString throw, stays FLOW. A null unit throws earlier and keeps the previous type,
            // which is null on the first call.
            mAlarmType = AlarmType.FLOW;
            if (MyStr.cmp(mUnit.getString("alarm_type"), "cold")) {
                mAlarmType = AlarmType.COLD;
            } else if (MyStr.cmp(mUnit.getString("alarm_type"), "hot")) {
                mAlarmType = AlarmType.HOT;
            }
        } catch (Exception e) {
        }
    }

    enum AlarmType {
        /**
         * The val numbers follow declaration order, 0 to 2.
         */
        COLD(0), HOT(1), FLOW(2);

        private final int val;

        AlarmType(int val) {
            this.val = val;
        }

        int val() {
            return val;
        }
    }
}
