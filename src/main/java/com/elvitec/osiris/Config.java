/*
 * Holds the string keys under which app and device settings are looked up, the Y/N flag values,
 * and helpers that turn the stored device time zone name into Joda-Time objects. Both time helpers
 * read devTimezoneName through App.getInstance().getCfgVal and look up the zone id whose slashes
 * it holds as underscores. When that fails, getDevTimezone falls back to UTC and getDevDateTime
 * falls back to the phone's default zone.
 */
package com.elvitec.osiris;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Config {

	/**
	 * Each constant's value is spelled exactly like its own name, so the field name is the literal
	 * key passed to getCfgVal; renaming a value without renaming the stored setting breaks the
	 * lookup.
	 */
	static final String appCustomerApSsid = "appCustomerApSsid";
	static final String appWaterUseHighPercent = "appWaterUseHighPercent";
	static final String appWaterUseLowPercent = "appWaterUseLowPercent";
	static final String appGoalHighPercent = "appGoalHighPercent";
	static final String appGoalLowPercent = "appGoalLowPercent";
	static final String appDisplayTempUnit = "appDisplayTempUnit";
	static final String appDisplayFlowUnit = "appDisplayFlowUnit";
	static final String appGetUnitStatusSec = "appGetUnitStatusSec";
	static final String appGetUnitStatusDurAlarmSec = "appGetUnitStatusDurAlarmSec";
	static final String appGetUnitDataSec = "appGetUnitDataSec";
	static final String appHelpVideosUrl = "appHelpVideosUrl";
	static final String appShortServerRetrySec = "appShortServerRetrySec";
	static final String appLongServerRetrySec = "appLongServerRetrySec";
	static final String appMaxServerTries = "appMaxServerTries";


	static final String devApSsid = "devApSsid";
	static final String devApPassword = "devApPassword";
	static final String devTimezoneName = "devTimezoneName";
	static final String devCountry = "devCountry";
	static final String devZipCode = "devZipCode";

	static final String devDisAlarmCalen = "devDisAlarmCalen";
	static final String devAlarmHotC = "devAlarmHotC";
	static final String devAlarmColdC = "devAlarmColdC";
	static final String devAlarmHystC = "devAlarmHystC";

	static final String devAlarmTempMin = "devAlarmTempMin";
	static final String devAlarmTempHystSec = "devAlarmTempHystSec";

	static final String devAlarmFlowMin = "devAlarmFlowMin";
	static final String devAlarmFlowHystSec = "devAlarmFlowHystSec";

	static final String devAlarmAutoShutoffValve = "devAlarmAutoShutoffValve";

	static final String devTempOffsetC = "devTempOffsetC";
	static final String devFlowOnPercentOff = "devFlowOnPercentOff";
	static final String devTargetFlowOnPercentOff = "devTargetFlowOnPercentOff";
	static final String devFlowHystSec = "devFlowHystSec";

	static final String devTargetFlowOffLevel = "devTargetFlowOffLevel";
	static final String devTargetFlowOffPosEnvelope = "devTargetFlowOffPosEnvelope";
	static final String devTargetFlowOffNegEnvelope = "devTargetFlowOffNegEnvelope";
	static final String devTargetFlowOffNumRounds = "devTargetFlowOffNumRounds";

	static final String devShortServerRetrySec = "devShortServerRetrySec";
	static final String devMaxServerTries = "devMaxServerTries";

	static final String devCustHost = "devCustHost";
	static final String devCustPort = "devCustPort";
	static final String devCustSsl = "devCustSsl";

	static final String devListenerServer1 = "devListenerServer1";
	static final String devListenerServerPort1 = "devListenerServerPort1";

	static final String devHttpSocketConnectSec = "devHttpSocketConnectSec";
	static final String devHttpSocketTimeoutSec = "devHttpSocketTimeoutSec";

	static final String devMinBetweenUploads = "devMinBetweenUploads";
	static final String devMinBetweenDownloads = "devMinBetweenDownloads";
	static final String devMinBetweenRetryRequests = "devMinBetweenRetryRequests";


	static final String devNextPic32FirmwareRev = "devNextPic32FirmwareRev";
	static final String devNextEsp82FirmwareRev = "devNextEsp82FirmwareRev";

	static final String devHttpGeneralSourceDest = "devHttpGeneralSourceDest";
	static final String devHttpSensorAlarmDest = "devHttpSensorAlarmDest";

	// Possible configuration values
	static final String Yes = "Y";
	static final String No = "N";


	/**
	 * Compares val against Yes ("Y") with MyStr.cmp, so a field holding No or any other text that
	 * does not match yields false.
	 */
	static boolean isConfigFieldYes(String val)
	{
		return MyStr.cmp(val, Yes);
	}

    /**
     * The stored name is the zone id with each slash turned into an underscore (Europe_Berlin for
     * Europe/Berlin). Ids such as America/New_York hold underscores of their own, so the id is
     * looked up among the known zones; a name that matches none is returned as it is.
     */
    static String devTimezoneId() {
        String name = App.getInstance().getCfgVal(devTimezoneName);
        for (String id : DateTimeZone.getAvailableIDs()) {
            if (id.replace("/", "_").equals(name)) return id;
        }
        return name;
    }

    static DateTimeZone getDevTimezone() {
        try {
            // DateTimeZone.forID throws IllegalArgumentException for an unknown id, and the catch
            // below turns that, or any failure reading the setting, into the UTC result.
            return DateTimeZone.forID(devTimezoneId());
        } catch (Exception e) {
        }

        // Reached only when reading or parsing the zone threw.
        return DateTimeZone.UTC;
    }

    static DateTime getDevDateTime() {
        try {
            String devTimeZoneId = devTimezoneId();
            MyLog.d("Dev Timezone = " + devTimeZoneId);
            // An empty setting skips the conversion and falls through to local time, whereas
            // getDevTimezone would try to parse it and end at UTC.
            if (devTimeZoneId.length() > 0) {
                DateTimeZone devTimeZone = DateTimeZone.forID(devTimeZoneId);
                // Same instant as the phone clock, only expressed in the device's zone, so fields
                // such as hour of day reflect the unit's location rather than the phone's.
                return DateTime.now().withZone(devTimeZone);
            }
        } catch (Exception e) {
        }

        // Use local time zone
        return DateTime.now();
    }
}
