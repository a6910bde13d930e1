/*
 * Runs a three-column drag board of Suggested, My Contacts and Delete, built from contact JSON
 * held by App. getContacts fills mSuggested and mActual and adds one board column per list, with
 * an empty Delete column last, so each list index matches its board row. Drags edit the lists and
 * the board together. A drop into Delete drops the contact, a drag out of Suggested copies it into
 * My Contacts, and every kept contact is placed at its sorted row. uploadContacts later sends
 * mActual to the server and trims the unit user links to match.
 */
package com.elvitec.osiris;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsActualFragment extends ContactsFragment {
    static final String TAG = "[Actual Contacts]";

    /**
     * Column indexes follow the order in which getContacts adds the columns: Suggested, then My
     * Contacts, then Delete.
     */
    final int SUGGESTED_COLUMN = 0;
    final int ACTUAL_COLUMN = 1;
    final int DELETE_COLUMN = 2;

    /**
     * Kept in the same sorted order as the rows of the first two board columns, so row n of a
     * column is entry n of its list.
     */
    List<JSONObject> mSuggested;
    List<JSONObject> mActual;

    public static ContactsActualFragment newInstance() {
        return new ContactsActualFragment();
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

    /**
     * Called once a drag ends, with the board already showing the item at toColumn/toRow; this
     * brings the lists in line with that view.
     */
    @Override
    public void onItemDragEndedFn(int fromColumn, int fromRow, int toColumn, int toRow) {
        // A drop back on the same spot changes nothing, so the lists are left as they are.
        if (fromColumn == toColumn && fromRow == toRow) {
            return;
        }
        // The contact is taken out of its source list and the item the board placed in Delete is
        // removed, so Delete stays empty; the header counts of both columns are then redrawn.
        if (toColumn == DELETE_COLUMN) {
            contactFromRowCol(fromRow, fromColumn, true);
            mBoardView.removeItem(toColumn, toRow);
            onItemChangedColumnFn(fromColumn, toColumn);
        } else { // We're in Actual Contacts or Suggested Contacts
            // Contacts dragged out of Suggested are copied, so the original stays in its column
            boolean duplicate = (fromColumn == SUGGESTED_COLUMN && toColumn != SUGGESTED_COLUMN);
            // With duplicate set the source entry is only cloned; otherwise it is removed, so
            // findCorrectRow sees the target list without it.
            JSONObject contact = contactFromRowCol(fromRow, fromColumn, !duplicate);
            if (duplicate) {
                // The board has already moved the item out of Suggested, so a fresh item with a
                // new id is put back at its old row.
                Pair<Long, String> item = new Pair<>(Long.valueOf(sCreatedItems++), ContactsBoardUtils.sprintContact(contact));
                mBoardView.addItem(fromColumn, fromRow, item, false);
            }
            // Example: a contact dropped at row 0 of My Contacts whose key sorts after both
            // existing entries gets toRowNum 2, and the board item is moved there so that board
            // and list agree.
            int toRowNum = ContactsBoardUtils.findCorrectRow(contactsFromCol(toColumn), contact);
            // A negative row means a key field could not be read; in that case the board move and
            // the list insert are both skipped.
            if (toRowNum >= 0) {
                mBoardView.moveItem(toColumn, toRow, toColumn, toRowNum, false);
                contactToRowCol(contact, toRowNum, toColumn);
            }
            if (duplicate) {
                // findCorrectRow puts a copy before any equal entry, so a contact already in My
                // Contacts ends up next to its copy and one of the two is dropped here.
                ContactsBoardUtils.removeDuplicates(mBoardView, ACTUAL_COLUMN, mActual);
            }
            // Redraws the Suggested and My Contacts header counts after the copy was added back
            // and any duplicate removed.
            if (duplicate)
                onItemChangedColumnFn(fromColumn, toColumn);
        }
    }

    /**
     * Runs after the base class has loaded the contacts, then sets the activity title and
     * highlights the My Contacts button.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ContactsActivity) getActivity()).getTitleText().setText("My Contacts");
        setSelectedMenuBtn(R.id.actual_contacts);
    }

    /**
     * Drops within a column, from Suggested to My Contacts, and from My Contacts to Delete remain
     * allowed.
     */
    @Override
    boolean canDropItemAtPositionFn(int fromColumn, int fromRow, int toColumn, int toRow) {
        // No drops from Actual to Suggested, from Suggested to Delete, or out of Delete
        return !((fromColumn == ACTUAL_COLUMN && toColumn == SUGGESTED_COLUMN) || fromColumn == DELETE_COLUMN ||
                (fromColumn == SUGGESTED_COLUMN && toColumn == DELETE_COLUMN));
    }

    /**
     * Rebuilds the board from scratch: the old columns go first, then both lists are reloaded from
     * App, so earlier unsaved moves are lost.
     */
    @Override
    public void getContacts() {
        JSONArray contactsArr;
        List<JSONObject> contacts;
        removeContacts();
        try {
            mSuggested = new ArrayList<>();
            mActual = new ArrayList<>();
            // Pass 0 reads suggested contacts into mSuggested and pass 1 reads my contacts into
            // mActual.
            for (int x = 0; x < 2; x++) {
                if (x == 0) contactsArr = App.getInstance().getSuggestedContacts();
                else contactsArr = App.getInstance().getMyContacts();
                contacts = (x == 0 ? mSuggested : mActual);
                for (int i = 0; i < contactsArr.length(); i++) {
                    JSONObject c = contactsArr.getJSONObject(i);
                    // Suggested contacts whose block_me is Y are left off the board; the check
                    // applies only to pass 0, and entries without the field are kept.
                    if (x == 0 && c.has("block_me") && MyStr.cmp(c.getString("block_me"), "Y")) {
                        continue;
                    }
                    contacts.add(c);
                }
            }
            // Both lists are sorted by last then first name, the same order that findCorrectRow
            // inserts into.
            ContactsBoardUtils.sortByName(mSuggested, true);
            ContactsBoardUtils.sortByName(mActual, true);

            addColumnList(mSuggested, "Suggested Contacts", null);
            // Only the My Contacts header takes clicks; it opens a dialog built from
            // new_contact_dialog that can't be dismissed without a button.
            addColumnList(mActual, "My Contacts  [Create]", new ClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater factory = LayoutInflater.from(getActivity());
                    final View dialogView = factory.inflate(R.layout.new_contact_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(dialogView)
                            .setCancelable(false)
                            .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The new contact is sent to the server and joins My Contacts on
                                    // the board as it stands.
                                    uploadNewContact(dialogView);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // A null list gives the Delete column no items, so it serves only as a drop target.
            addColumnList(null, "Delete Contact", null);
        } catch (Exception ex) {
            // A failed read is only logged, leaving any columns already added.
            MyLog.d("[Get Contacts] GetException! " + ex.toString());
        }
    }

    /**
     * Names the server jobs that match the two calls uploadContacts makes.
     */
    @Override
    public OsirisDreamFactoryAPI.Job[] uploadJob() {
        return new OsirisDreamFactoryAPI.Job[]{OsirisDreamFactoryAPI.Job.SET_MY_CONTACTS, OsirisDreamFactoryAPI.Job.SET_UNIT_USER_LINKS};
    }

    /**
     * Sends mActual as the new contact list, then rebuilds the unit user links; the result is that
     * of the link upload, and any exception gives false.
     */
    @Override
    public Boolean uploadContacts() {
        try {
            JSONArray contacts = new JSONArray();
            for (int i = 0; i < mActual.size(); i++) {
                contacts.put(mActual.get(i));
            }
            App.getInstance().osirisDreamAPI().setMyContacts(contacts);
            // Links are compared against App's my-contacts array read after setMyContacts, not
            // against mActual directly.
            JSONArray myUpdatedContacts = App.getInstance().getMyContacts();
            JSONArray origUsers = App.getInstance().getUnitUserLinks(true);
            JSONArray updatedUsers= new JSONArray();
            // Links with permission "C" are always kept; others only if still among my contacts
            for (int t = 0; t < origUsers.length(); t++) {
                JSONObject origUserLink = origUsers.getJSONObject(t);
                if (MyStr.cmp(origUserLink.getString("permission"), "C")) {
                    updatedUsers.put(origUserLink);
                } else {
                    // Example: a link with any other permission is kept if its email matches some
                    // updated contact, and left out if that email no longer appears.
                    for (int s = 0; s < myUpdatedContacts.length(); s++) {
                        if (MyStr.cmp(origUserLink.getString("email"), myUpdatedContacts.getJSONObject(s).getString("email"))) {
                            updatedUsers.put(origUserLink);
                            break;
                        }
                    }
                }
            }
            return App.getInstance().osirisDreamAPI().setUnitUserLinks(updatedUsers);
        } catch (Exception ex) {
            MyLog.d("[Upload Contacts] Exception! " + ex.toString());
            return false;
        }
    }

    /**
     * The Delete column has no list, so it gets null, and callers that index it fall into their
     * catch blocks.
     */
    @Override
    List<JSONObject> contactsFromCol(int col) {
        return (col == SUGGESTED_COLUMN ? mSuggested : col == ACTUAL_COLUMN ? mActual : null);
    }

    /**
     * Matches by reference, so only the lists held in the fields are recognised; an equal copy
     * gives -1.
     */
    @Override
    int colFromContacts(List<JSONObject> contacts) {
        return (contacts == mSuggested ? SUGGESTED_COLUMN : contacts == mActual ? ACTUAL_COLUMN : -1);
    }


    /**
     * Reads the dialog fields and checks them, then creates the contact on the server. On success
     * it inserts the contact into mActual and My Contacts at the same sorted row.
     */
    void uploadNewContact(View dialogView) {
        try {
            String firstName = ((EditText) dialogView.findViewById(R.id.firstNameEdit)).getText().toString();
            String lastName = ((EditText) dialogView.findViewById(R.id.lastNameEdit)).getText().toString();
            String email = ((EditText) dialogView.findViewById(R.id.emailEdit)).getText().toString();
            // Each field must pass validDreamfactoryField and meet its minimum length, and the
            // email must contain @; any failure shows a toast and nothing is sent.
            if (!App.validDreamfactoryField(firstName) || !App.validDreamfactoryField(lastName)
                    || !email.contains("@") || !App.validDreamfactoryField(email)
                    || firstName.length() < App.NAME_MINIMUM_SIZE || lastName.length() < App.NAME_MINIMUM_SIZE || email.length() < App.EMAIL_MINIMUM_SIZE) {
                Toast.makeText(mBoardView.getContext(), getString(R.string.error_invalid_dreamfactory_field), Toast.LENGTH_LONG).show();
                return;
            }
            JSONObject contact = new JSONObject()
                    .put("first_name", firstName)
                    .put("last_name", lastName)
                    .put("email", email);
            MyLog.d("[Upload New Contact] " + contact);
            if (!App.getInstance().osirisDreamAPI().createNewContact(contact)) {
                Toast.makeText(mBoardView.getContext(), "Please Enter Valid Contact Info", Toast.LENGTH_LONG).show();
            } else {
                // Added in place, as App keeps it, not by a reload, so unsaved moves on the board stay.
                JSONObject added = App.getInstance().getNewUserContactInfo();
                // The row is looked up before the insert, so the list index and the board row
                // given to addItem agree.
                int row = ContactsBoardUtils.findCorrectRow(mActual, added);
                contactToRowCol(added, row, ACTUAL_COLUMN);
                mBoardView.addItem(ACTUAL_COLUMN, row, new Pair<>((long) sCreatedItems++, sprintContact(added)), false);
                // Passing the same column twice just redraws the My Contacts count.
                onItemChangedColumnFn(ACTUAL_COLUMN, ACTUAL_COLUMN);
            }
        } catch (Exception ex) {
            MyLog.d("[Upload New Contact] Exception! " + ex.toString());
        }
    }
}
