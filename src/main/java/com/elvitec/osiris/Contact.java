/*
 * Represents one alarm contact read from a JSON object. The constructor pulls the email and the
 * first and last names, checks their lengths with MyStr.utf8Length, and can optionally read
 * block_me and alarm_response. Getters and setters then expose the values, and the setters do not
 * repeat the length checks.
 */
package com.elvitec.osiris;

import org.json.JSONObject;

public class Contact {
    /**
     * Upper bounds checked with MyStr.utf8Length in the constructor.
     */
    static final int EMAIL_ADR_SIZE = 255;
    static final int NAME_SIZE = 50;

    private String mEmail;
    private String mFirstName;
    private String mLastName;
    private String mBlockMe;
    private String mResponse;

    static final String BLOCK_ME_XML = "block_me";
    static final String ALARM_RESPONSE_XML = "alarm_response";

    /**
     * Reads the two optional keys only when they are present.
     */
    public Contact(JSONObject contact) throws Exception {
        this(contact,false, false);
    }

    public Contact(JSONObject contact, boolean forceBlockMe, boolean forceAlarmResponse) throws Exception {
        // JSONObject.getString throws JSONException when a key is absent, so all three of these
        // keys are required.
        mEmail = contact.getString("email");
        mFirstName = contact.getString("first_name");
        mLastName = contact.getString("last_name");

        // The email must measure 3 to 255 inclusive; a 2-character ASCII address, for example, is
        // rejected with "email length".
        if (MyStr.utf8Length(mEmail) < App.EMAIL_MINIMUM_SIZE || MyStr.utf8Length(mEmail) > EMAIL_ADR_SIZE)
            throw new Exception("email length");

        if (MyStr.utf8Length(mFirstName) < App.NAME_MINIMUM_SIZE || MyStr.utf8Length(mFirstName) > NAME_SIZE)
            throw new Exception("first length");

        if (MyStr.utf8Length(mLastName) < App.NAME_MINIMUM_SIZE || MyStr.utf8Length(mLastName) > NAME_SIZE)
            throw new Exception("last length");

        // With a force flag set, the key becomes required and getString throws if it is missing;
        // otherwise an absent key gives an empty string.
        mBlockMe = (forceBlockMe || contact.has(BLOCK_ME_XML)) ? contact.getString(BLOCK_ME_XML) :  "";
        mResponse = (forceAlarmResponse || contact.has(ALARM_RESPONSE_XML)) ? contact.getString(ALARM_RESPONSE_XML) : "";
    }

    public String toString() {
        return "{ First = " + mFirstName + ", Last = " + mLastName + ", Email = " + mEmail + ", Block Me = " + mBlockMe + ", Alarm Response = " + mResponse + "}";
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getFullName() { return mFirstName + " " + mLastName; }

    public String getEmailFullName() { return mEmail + " " + getFullName(); }

    public String getBlockMe() {
        return mBlockMe;
    }

    public void setBlockMe(String blockMe) {
        this.mBlockMe = blockMe;
    }

    public String getAlarmResponse() {
        return mResponse;
    }

    public void setAlarmResponse(String response) {
        this.mResponse = response;
    }
}
