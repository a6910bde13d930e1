/*
 * Holds credentials and retry timing values and saves or loads them as one group in the private
 * "OsirisPref" shared preferences. writeNvm stores every field under a fixed key, and readNvm
 * overwrites every field from those same keys. A record can therefore be built empty and filled by
 * readNvm, or built with values and then written. Both methods catch any exception and log it
 * instead of throwing.
 */
package com.elvitec.osiris;

import android.content.Context;
import android.content.SharedPreferences;

public class OsirisNvmRecord {

    public OsirisNvmRecord(String email, String password, int maxTries, int shortWaitSec, int longWaitSec) {
        mEmail = email;
        mPassword = password;
        mMaxTries = maxTries;
        mShortWaitSec = shortWaitSec;
        mLongWaitSec = longWaitSec;
    }

    public String getEmail() {
        return mEmail;
    }

    public OsirisNvmRecord() {

    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    String mEmail;

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    String mPassword;

    public int getMaxTries() {
        return mMaxTries;
    }

    public void setMaxTries(int mMaxTries) {
        this.mMaxTries = mMaxTries;
    }

    public int getShortWaitSec() {
        return mShortWaitSec;
    }

    public void setShortWaitSec(int mShortWaitSec) {
        this.mShortWaitSec = mShortWaitSec;
    }

    public int getLongWaitSec() {
        return mLongWaitSec;
    }

    public void setLongWaitSec(int mLongWaitSec) {
        this.mLongWaitSec = mLongWaitSec;
    }

    int mMaxTries;
    int mShortWaitSec;
    int mLongWaitSec;

    public void writeNvm(Context context) {
        try {
            // These key names must match the ones read in readNvm exactly, or saved values will
            // read back as defaults.
            SharedPreferences sp = context.getSharedPreferences("OsirisPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed;
            ed = sp.edit();
            ed.putString("email", mEmail);
            ed.putString("password", mPassword);
            ed.putInt("maxTries", mMaxTries);
            ed.putInt("shortWaitSec", mShortWaitSec);
            ed.putInt("longWaitSec", mLongWaitSec);
            // commit saves synchronously, blocking the calling thread until the write finishes.
            ed.commit();
        } catch (Exception e) {
            MyLog.d("Wr NVM Exception = " + e);
        }
    }

    /**
     * Returns true even when nothing was ever saved: absent keys give null strings and zero ints,
     * so a first run shows up as a null email rather than as false.
     */
    public boolean readNvm(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("OsirisPref", Context.MODE_PRIVATE);
            mEmail = sp.getString("email", null);
            mPassword = sp.getString("password", null);
            mMaxTries = sp.getInt("maxTries", 0);
            mShortWaitSec = sp.getInt("shortWaitSec", 0);
            mLongWaitSec = sp.getInt("longWaitSec", 0);
            return true;
        } catch (Exception e) {
            // On failure every field is reset, so no mix of old and newly read values survives;
            // for example, a maxTries of 5 left from before becomes 0.
            mEmail = mPassword = null;
            mMaxTries = mShortWaitSec = mLongWaitSec = 0;
            MyLog.d("Rd NVM Exception = " + e);
            return false;
        }
    }

}
