/*
 * Shows a drag board whose column 0 lists all contacts, then one column per unit the user holds
 * with permission "C", then a final "Unassign Contact" column. Dragging from column 0 into a unit
 * copies the contact in as a new unit-user link with permission "E"; drags between units move
 * links; a drop on the last column removes a link. Tapping a unit item opens a dialog that changes
 * its permission. getContacts builds the backing lists from App data and the board columns
 * together, and uploadContacts sends every unit's links in one request.
 */
package com.elvitec.osiris;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsUnitsFragment extends ContactsFragment {
	
	static final String				TAG = "[Units Contacts]";
	
	public static ContactsUnitsFragment newInstance() {
		ContactsUnitsFragment fragment = new ContactsUnitsFragment();
		return fragment;
	}
	
	/**
	 * Unit k sits in board column k+1, so a unit column maps to mUnitsContacts[col-UNITS_COLUMN].
	 */
	final int	CONTACTS_COLUMN = 0;
	final int	UNITS_COLUMN = 1;
	
	/**
	 * Backing lists: mContacts for column 0, mUnits holding only the "C" units, and
	 * mUnitsContacts[k] holding the links of mUnits entry k.
	 */
	ArrayList<JSONObject>		mContacts;
	JSONArray					mUnits;
	ArrayList[]					mUnitsContacts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContactsBoardUtils.setCallingClassStr(TAG);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	void onItemDragEndedFn(int fromColumn, int fromRow, int toColumn, int toRow) {
		try {
			MyLog.d("ZZZ onItemDragEndedFn");
			// Start and end at the same cell means a tap, not a move.
			if((fromColumn == toColumn) && (fromRow == toRow)) {
				// If clicked at Contacts or Unassign section, do nothing.
				if(fromColumn == CONTACTS_COLUMN || fromColumn == mColumns-1) {
					return;
				}
				// Show dialog for permission selection.
				final JSONObject contact = contactsFromCol(toColumn).get(toRow);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// Customer permission cannot be changed.
				if(contact.has("permission") && MyStr.cmp(contact.getString("permission"), "C")) {
					return;
				}
				final View dialogView = inflater.inflate(R.layout.user_access_dialog, null);
				
				// Preselects the current access: 'U' checks User, 'F' checks Full, and any other
				// code checks Emergency; with no permission key nothing is checked.
				if(contact.has("permission")) {
					char access = contact.getString("permission").charAt(0);
					((RadioButton)dialogView.findViewById(R.id.accessEmergency)).setChecked(!(access == 'U' || access == 'F'));
					((RadioButton)dialogView.findViewById(R.id.accessUser)).setChecked(access == 'U');
					((RadioButton)dialogView.findViewById(R.id.accessFull)).setChecked(access == 'F');
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setView(dialogView)
						.setCancelable(false)
						.setPositiveButton("Set", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									// The checked button's label is matched against the access
									// string resources; a label that matches none of them becomes
									// CUSTOMER.
									int selectedAccess = ((RadioGroup)dialogView.findViewById(R.id.userAccess)).getCheckedRadioButtonId();
									String userAccess = (String) ((RadioButton)dialogView.findViewById(selectedAccess)).getText();
		
									// Check access.
									App.UserAccess ua;
									if(MyStr.cmp(userAccess, getResources().getString(R.string.user_access_emergency)))
										ua = App.UserAccess.EMERGENCY;
									else if ((MyStr.cmp(userAccess, getResources().getString(R.string.user_access_user))))
										ua = App.UserAccess.USER;
									else if ((MyStr.cmp(userAccess, getResources().getString(R.string.user_access_full))))
										ua = App.UserAccess.FULL;
									else
										ua = App.UserAccess.CUSTOMER;
	
									// The full enum value is stored only while sprintContact
									// renders the label, then cut to its first character, the
									// single-letter form compared elsewhere in this class.
									contact.put("permission", ua.getVal());
									// sCreatedItems++ gives each board item a new id.
									Pair<Long, String> item = new Pair<>((long)sCreatedItems++, sprintContact(contact));
									contact.put("permission", String.valueOf(ua.getVal().charAt(0)));
									mBoardView.replaceItem(toColumn, toRow, item, false);
								}
								catch (Exception e) {
								
								}
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) { dialog.cancel(); }
						});
				builder.create().show();
				return;
			}
			
			// Determine if we duplicate or move the item.
			boolean copyAndSort = ((fromColumn == CONTACTS_COLUMN) && (toColumn != CONTACTS_COLUMN));
			JSONObject contact = contactFromRowCol(fromRow, fromColumn, !copyAndSort);
			
			MyLog.d("ZZZ Copy = " + copyAndSort + ", toCol = " + toColumn + ", mCols = " + mColumns);
			// Check if removing contact. Only possible if originates from non Contacts section.
			if(toColumn == mColumns-1) {
				MyLog.d("ZZZ Del Col");
				String strAccess = "C";
				// Customer links cannot be removed, so the item and its link go back to their origin cell.
				if(contact.has("permission") && MyStr.cmp(contact.getString("permission"), strAccess)) {
					MyLog.d("ZZZ Customer");
					mBoardView.moveItem(toColumn, toRow, fromColumn, fromRow, true);
					contactToRowCol(contact, fromRow, fromColumn);
				}
				else {
					// A copy dragged straight from column 0 just goes back there; a unit link is
					// taken off the board.
					if (copyAndSort) {
						MyLog.d("ZZZ Move (" + fromColumn + ", " + fromRow + ")");
						mBoardView.moveItem(toColumn, toRow, fromColumn, fromRow, true);
					} else {
						mBoardView.removeItem(toColumn, toRow);
					}
					
					onItemChangedColumnFn(fromColumn, toColumn);
				}
				return;
			}
			
			
			if(copyAndSort) {
				// Put a copy back into the source column.
				Pair<Long, String> itemObj = new Pair<>((long)sCreatedItems++, ContactsBoardUtils.sprintContact(contact));
				mBoardView.addItem(fromColumn, fromRow, itemObj, false);
				// Now use the unit contact, not the original.
				contact = new JSONObject()
						.put("unit_id", mUnits.getJSONObject(toColumn-1).getInt("unit_id"))
						.put("email", contact.getString("email"))
						.put("unit_name", mUnits.getJSONObject(toColumn-1).getString("unit_name"))
						.put("permission", "E")
						.put("first_name", contact.getString("first_name"))
						.put("last_name", contact.getString("last_name"));
				MyLog.d("SSS Contact = " + contact);
			}
			// Find the sorted row for the contact in the destination column.
			int correctRow = ContactsBoardUtils.findCorrectRow(contactsFromCol(toColumn), contact);
			
			if(correctRow < 0) {
				return;
			}
			MyLog.d("SSS Alpha = " + correctRow);
			
			if (copyAndSort) {
				JSONObject sortedContact = contactFromRowCol(correctRow, toColumn, false);
				// If the contact at the sorted row has the same email, the unit already has this
				// person, so the dropped copy is removed instead of added twice.
				if((sortedContact != null) && MyStr.cmp(sortedContact.getString("email"), contact.getString("email"))) {
					// Duplicate. Remove inserted contact.
					MyLog.d("SSS Remove " + toRow);
					mBoardView.removeItem(toColumn, toRow);
				}
				else {
					Pair<Long, String> item = new Pair<>((long)sCreatedItems++, sprintContact(contact));
					MyLog.d("SSS Replace " + item);
					// The dropped item's text is replaced with the link's label, including its
					// permission, then the item is moved to its sorted row and stored in the
					// backing list at that row.
					mBoardView.replaceItem(toColumn, toRow, item, false);
					mBoardView.moveItem(toColumn, toRow, toColumn, correctRow, false);              // Move the item to its sorted row.
					contactToRowCol(contact, correctRow, toColumn);
				}
				
				onItemChangedColumnFn(fromColumn, toColumn);
			}
			else {
				// A moved link is repositioned to its sorted row and stored on its new unit, then
				// duplicates in the destination unit's list are removed.
				contact.put("unit_id", mUnits.getJSONObject(toColumn-1).getInt("unit_id"))
						.put("unit_name", mUnits.getJSONObject(toColumn-1).getString("unit_name"));
				mBoardView.moveItem(toColumn, toRow, toColumn, correctRow, false);              // Move the item to its sorted row.
				contactToRowCol(contact, correctRow, toColumn);
				
				// Remove duplicates introduced by copying.
				ContactsBoardUtils.removeDuplicates(mBoardView, toColumn, mUnitsContacts[toColumn-1]);
			}
		}
		catch (Exception e) {
			
		}
	}
	
	@Override
	boolean canDropItemAtPositionFn(int fromColumn, int fromRow, int toColumn, int toRow) {
		// An item may come from any column before the last and land in any column but the contacts
		// column; for example, with two units (mColumns = 4) items come from columns 0 to 2 and
		// land in columns 1 to 3.
		return (fromColumn < (mColumns-1)) && (toColumn > CONTACTS_COLUMN);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ContactsUnitsActivity)getActivity()).getTitleText().setText("Assign Contacts to My Units");
	}
	
	@Override
	public void getContacts() {
		// Existing columns are cleared first, so rebuilding after a download does not stack new
		// columns on the old ones.
		removeContacts();
		
		try {
			JSONArray contacts = App.getInstance().getMyContacts();
			JSONArray units = App.getInstance().getUnits();
			JSONArray uuls = App.getInstance().getUnitUserLinks(true);
			mContacts = new ArrayList<JSONObject>();
			
			if(contacts != null) {
				for (int i = 0; i < contacts.length(); ++i) {
					JSONObject contact = contacts.getJSONObject(i);
					mContacts.add(contact);
				}
			}
			
			MyLog.d("[Get Contacts] Contacts = " + mContacts);
			
			
			// Only assign contacts to units with customer permission.
			mUnits = new JSONArray();
			if(units == null) {
				mUnitsContacts = new ArrayList[0];
			}
			else {
				for(int i = 0; i < units.length(); ++i) {
					JSONObject unit = units.getJSONObject(i);
					MyLog.d("TTT Unit = " + unit);
					// Only units with permission "C" get a column, and mUnitsContacts is sized to
					// match so the two stay index-aligned.
					if(MyStr.cmp(unit.getString("permission"), "C")) {
						mUnits.put(unit);
					}
				}
				mUnitsContacts = new ArrayList[mUnits.length()];
			}
			// Every slot gets a list, so later code can index any unit without a null check.
			for(int i = 0; i < mUnitsContacts.length; ++i) mUnitsContacts[i] = new ArrayList<JSONObject>();
			
			if(uuls != null) {
				for(int i = 0; i < uuls.length(); ++i) {
					JSONObject uul = uuls.getJSONObject(i);
					// Without contacts no link can be given names, so every link is skipped.
					if(contacts == null) continue;
					
					// Add first and last name to uul.
					for (int j = 0; j < contacts.length(); ++j) {
						JSONObject contact = contacts.getJSONObject(j);
						if (MyStr.cmp(contact.getString("email"), uul.getString("email"))) {
							// A link whose email matches a contact with both names gets those
							// names, then is filed under the unit with the same unit_id; links
							// with no such contact or unit are neither shown nor uploaded.
							if (contact.has("first_name") && contact.has("last_name")) {
								uul.put("first_name", contact.getString("first_name"))
										.put("last_name", contact.getString("last_name"));
								
								// Find associated unit.
								for (int k = 0; k < mUnits.length(); ++k) {
									JSONObject unit = mUnits.getJSONObject(k);
									if (uul.has("unit_id") && unit.has("unit_id") && (uul.getInt("unit_id") == unit.getInt("unit_id"))) {
										mUnitsContacts[k].add(uul);
										// Ends the contact loop after the first placement, so each
										// link is added at most once.
										j = contacts.length();    // move to next uul
										break;
									}
								}
							}
						}
					}
				}
			}
			
			MyLog.d("[Get Contacts] Unit-Contacts = " + mUnitsContacts);
			
			// Contacts column first, then one column per unit, then the unassign column.
			ContactsBoardUtils.sortByName(mContacts, true);
			ContactsBoardUtils.removeDuplicates(mBoardView, CONTACTS_COLUMN, mContacts);
			addColumnList(mContacts, "Contacts", null);

			MyLog.d("TTT Units = " + mUnits);
			for(int i = 0; i < mUnitsContacts.length; ++i) {
				ContactsBoardUtils.sortByName(mUnitsContacts[i], true);
				ContactsBoardUtils.removeDuplicates(mBoardView, i+1, mUnitsContacts[i]);
				MyLog.d("TTT " + mUnits.getJSONObject(i) + " UnitsContacts = " + mUnitsContacts[i]);
				addColumnList(mUnitsContacts[i], UnitsBoardUtils.sprintUnit(mUnits.getJSONObject(i)), null);
			}
			
			// The final column starts empty and serves only as the drop target for removal.
			addColumnList(null, "Unassign Contact", null);
		}
		catch (Exception e) {
			MyLog.d("[Get Contacts] Exception! " + e.toString());
		}
	}
	
	
	// Assuming contact is unit-user-link
	@Override
	String sprintContact(JSONObject contact) {
		// A label is appended only when the base text exists; if permission is missing or maps to
		// no access, the exception leaves the base text as is.
		String result = ContactsBoardUtils.sprintContact(contact);
		if(result != null) {
			try {
				// Add access
				result += " [" + App.UserAccess.getEnum(contact.getString("permission")).getVal() + "]";
			}
			catch (Exception e) {
			
			}
		}
		return result;
	}

	@Override
	List<JSONObject> contactsFromCol(int col) {
		try {
			// Column 0 maps to mContacts and column c to mUnitsContacts[c-1]; an index past the
			// units, such as the unassign column, throws and returns null.
			return (col == CONTACTS_COLUMN) ? mContacts :
					mUnitsContacts[col-UNITS_COLUMN];
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	int colFromContacts(List<JSONObject> contacts) {
		// Matches by identity, not content, so only the exact backing lists are found; any other
		// list gives -1.
		if(contacts == mContacts) return CONTACTS_COLUMN;
		for(int i = 0; i < mUnitsContacts.length; ++i) {
			if(contacts == mUnitsContacts[i]) return i+UNITS_COLUMN;
		}
		return -1;
	}
	
	@Override
	public Boolean uploadContacts() {
		try {
			JSONArray uuls = new JSONArray();
			// Flattens every unit's links in column order, so the whole current assignment is
			// sent, not only the changes.
			for (int i = 0; i < mUnitsContacts.length; ++i) {
				for (int j = 0; j < mUnitsContacts[i].size(); ++j) {
					uuls.put((JSONObject) mUnitsContacts[i].get(j));
				}
			}
			
			// The API result is returned, and the activity shows the spinner only when it is true.
			return App.getInstance().osirisDreamAPI().setUnitUserLinks(uuls);
		}
		catch (Exception e) {
			MyLog.d("[Upload Contacts] Exception! " + e.toString());
			return false;
		}
	}
	
	@Override
	public OsirisDreamFactoryAPI.Job[] uploadJob() { return new OsirisDreamFactoryAPI.Job[] {OsirisDreamFactoryAPI.Job.SET_UNIT_USER_LINKS}; }
	
}
