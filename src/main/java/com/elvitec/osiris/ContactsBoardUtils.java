/*
 * Static helpers shared by the contact boards for ordering, labelling and placing contact JSON
 * objects. sortByName and findCorrectRow both order by last then first name. findCorrectRow places
 * a new contact before any equal one, so duplicates end up adjacent, which removeDuplicates needs
 * because it compares only neighbours.
 */
package com.elvitec.osiris;

import com.woxthebox.draglistview.BoardView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONObject;

public class ContactsBoardUtils {
    private static String sCallingClassStr = null;

    public interface CallingFrag {
        void addColumnList(int col);
    }

    static void setCallingClassStr(String callingClassStr) {
        sCallingClassStr = callingClassStr;
    }

    /**
     * Sorts in place by last name plus first name, ignoring case; for example, SmithAnn sorts
     * before smithBob. A contact whose names can't be read keeps its initial key instead of
     * failing the sort.
     */
    static void sortByName(List<JSONObject> contacts, final boolean ascending) {
        Collections.sort(contacts, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                String l = new String(), r = new String();
                try {
                    l = (String) lhs.get("last_name") + (String) lhs.get("first_name");
                    r = (String) rhs.get("last_name") + (String) rhs.get("first_name");
                } catch (Exception ex) {
                }
                return (ascending ? l.compareToIgnoreCase(r) : r.compareToIgnoreCase(l));
            }
        });
    }

    /**
     * Builds the row label as first name, last name and the email in parentheses; any missing
     * field makes the result null, which addColumnList skips.
     */
    static String sprintContact(JSONObject contact) {
        String item = null;
        try {
            item = contact.getString("first_name") + " " + contact.getString("last_name") + " ("
                    + contact.getString("email") + ")";
        } catch (Exception ex) {
        }
        return item;
    }

    /**
     * Expects a sorted list. Each adjacent pair with equal first name, last name and email loses
     * one entry from both the list and the board column. Lists with fewer than two entries are
     * left alone, and an exception stops the pass where it is.
     */
    static void removeDuplicates(BoardView boardView, int column, List<JSONObject> jsonColumn) {
        try {
            if (jsonColumn.size() < 2) return;
            ListIterator<JSONObject> li = jsonColumn.listIterator();
            int i = 0;
            JSONObject prev = li.next();
            while (li.hasNext()) {
                JSONObject next = li.next();
                if (MyStr.cmp(prev.getString("first_name"), next.getString("first_name")) &&
                        MyStr.cmp(prev.getString("last_name"), next.getString("last_name")) &&
                        MyStr.cmp(prev.getString("email"), next.getString("email"))) {
                    boardView.removeItem(column, i);
                    li.remove();
                } else {
                    // Index i tracks the position of prev; it moves on only when no item was
                    // removed, since a removal leaves the equal entry at row i.
                    i++;
                }
                prev = next;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the first row whose last+first+email key is not less than the new one, ignoring
     * case, or the list size to append; an empty list gives 0. Example: with keys Adams and Brown,
     * a new Baker gives 1. A missing field or a null list gives -1.
     */
    static int findCorrectRow(List<JSONObject> contacts, JSONObject in) {
        int rowNum = 0;
        try {
            MyLog.d("[Correct Row] Contacts = " + contacts);
            String inKey = in.getString("last_name") + in.getString("first_name") + in.getString("email");
            for (rowNum = 0; rowNum < contacts.size(); rowNum++) {
                JSONObject contact = contacts.get(rowNum);
                String rowKey = contact.getString("last_name") + contact.getString("first_name") + contact.getString("email");
                MyLog.d("[Correct Row] In = " + in + ", Contact = " + contact);
                if (inKey.compareToIgnoreCase(rowKey) <= 0) {
                    return rowNum;
                }
            }
        } catch (Exception ex) {
            MyLog.d("[Correct Row]" + in + " Not Found");
            return -1;
        }
        return rowNum;
    }
}
