/*
 * Runs a two-column board that splits suggested contacts into Blocked and Unblocked by their
 * block_me flag. getContacts fills mBlocked and mUnblocked, and drags use the base class's sorted
 * move, with every drop allowed. uploadContacts then sets each contact's flag from the list it
 * ended in and sends them all at once.
 */
package com.elvitec.osiris;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsSuggestedFragment extends ContactsFragment {
    static final String TAG = "[Suggested Contacts]";

    /**
     * Indexes follow the order in which getContacts adds the two columns.
     */
    final int BLOCKED_COLUMN = 0;
    final int UNBLOCKED_COLUMN = 1;

    List<JSONObject> mBlocked;
    List<JSONObject> mUnblocked;


    public static ContactsSuggestedFragment newInstance() {
        return new ContactsSuggestedFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ContactsBoardUtils.setCallingClassStr(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ContactsActivity) getActivity()).getTitleText().setText("Block Suggested Contacts");
        setSelectedMenuBtn(R.id.suggested_contacts);
    }

    @Override
    public void getContacts() {
        JSONArray contactsArr;
        removeContacts();
        try {
            mBlocked = new ArrayList<>();
            mUnblocked = new ArrayList<>();
            contactsArr = App.getInstance().getSuggestedContacts();
            for (int i = 0; i < contactsArr.length(); i++) {
                JSONObject c = contactsArr.getJSONObject(i);
                // Every entry must have block_me; a missing one throws, and the load stops before
                // any column is added. Values other than Y count as unblocked.
                if (MyStr.cmp(c.getString("block_me"), "Y")) {
                    mBlocked.add(c);
                } else {
                    mUnblocked.add(c);
                }
            }
            ContactsBoardUtils.sortByName(mBlocked, true);
            ContactsBoardUtils.sortByName(mUnblocked, true);
            // These run before the columns exist; the board skips a removal from a column it
            // lacks, so only the lists are pruned.
            ContactsBoardUtils.removeDuplicates(mBoardView, BLOCKED_COLUMN, mBlocked);
            ContactsBoardUtils.removeDuplicates(mBoardView, UNBLOCKED_COLUMN, mUnblocked);

            addColumnList(mBlocked, "Blocked Contacts", null);
            addColumnList(mUnblocked, "Unblocked Contacts", null);
        } catch (Exception ex) {
            MyLog.d("[Parse Contacts] Exception! " + ex.toString());
        }
    }


    /**
     * Only two columns exist here, so any other index gives null.
     */
    @Override
    List<JSONObject> contactsFromCol(int col) {
        return (col == BLOCKED_COLUMN ? mBlocked : col == UNBLOCKED_COLUMN ? mUnblocked : null);
    }

    @Override
    int colFromContacts(List<JSONObject> contacts) {
        return (contacts == mBlocked ? BLOCKED_COLUMN : contacts == mUnblocked ? UNBLOCKED_COLUMN : -1);
    }

    /**
     * Names the single job that matches the setBlockUsers call in uploadContacts.
     */
    @Override
    public OsirisDreamFactoryAPI.Job[] uploadJob() {
        return new OsirisDreamFactoryAPI.Job[]{OsirisDreamFactoryAPI.Job.SET_BLOCK_USERS};
    }

    /**
     * Moving a contact between columns only moves its JSON object, so the flag is rewritten here
     * from its current list: Y for Blocked, N for Unblocked. put changes the list entries
     * themselves, so the lists keep the new flags.
     */
    @Override
    public Boolean uploadContacts() {
        try {
            JSONArray contacts = new JSONArray();
            for (int i = 0; i < mBlocked.size(); i++) {
                contacts.put(mBlocked.get(i).put("block_me", "Y"));
            }
            for (int i = 0; i < mUnblocked.size(); i++) {
                contacts.put(mUnblocked.get(i).put("block_me", "N"));
            }
            return (App.getInstance().osirisDreamAPI().setBlockUsers(contacts));
        } catch (Exception ex) {
            MyLog.d("[Upload Contacts] Exception! " + ex.toString());
            return false;
        }
    }


}
