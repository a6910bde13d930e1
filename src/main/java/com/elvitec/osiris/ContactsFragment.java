/*
 * Base for the contact board screens: it builds a BoardView, routes its drag events and drop
 * checks to overridable methods, and keeps one JSON list per column in step with the board rows.
 * onActivityCreated calls the subclass's getContacts, which clears old columns with removeContacts
 * and adds new ones through addColumnList. During a drag, contactFromRowCol and contactToRowCol
 * move entries between lists so that list index and board row stay equal. onItemChangedColumnFn
 * keeps each header's count current.
 */
package com.elvitec.osiris;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.woxthebox.draglistview.BoardView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ContactsFragment extends Fragment {
    static final String TAG = "[Contacts]";
    /**
     * Static, so every board in the process draws item ids from one counter; each contact passed
     * to addColumnList takes an id even when its label is skipped.
     */
    static int sCreatedItems = 0;

    BoardView mBoardView;
    /**
     * Counts the columns added by addColumnList so that removeContacts knows how many to take off.
     */
    int mColumns = 0;

    public interface ClickListener {
        void onClick(View view);
    }


    public static ContactsFragment newInstance() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.board_layout, container, false);
        mBoardView = (BoardView) view.findViewById(R.id.board_view);
        mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);
        mBoardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.user_item));
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);


        // Only the column-change and drag-end events are acted on; the start and position events
        // are left empty.
        mBoardView.setBoardListener(new BoardView.BoardListenerAdapter() {
            @Override
            public void onItemDragStarted(int column, int row) {
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {
                onItemChangedColumnFn(oldColumn, newColumn);
            }

            @Override
            public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
                onItemDragEndedFn(fromColumn, fromRow,  toColumn,  toRow);
            }
        });
        // The board asks these before starting a drag and before accepting a drop; subclasses
        // decide through the Fn methods.
        mBoardView.setBoardCallback(new BoardView.BoardCallback() {
            @Override
            public boolean canDragItemAtPosition(int column, int dragPosition) {
                return canDragItemAtPositionFn(column, dragPosition);
            }

            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                return canDropItemAtPositionFn(oldColumn, oldRow, newColumn, newRow);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Contacts load only here, after the view exists, since getContacts adds columns to
        // mBoardView.
        getContacts();
    }

    /**
     * Reads each column's adapter count and writes it into that column's header; the same column
     * may be passed twice.
     */
    void onItemChangedColumnFn(int oldColumn, int newColumn) {
        TextView itemCount1 = (TextView) mBoardView.getHeaderView(oldColumn).findViewById(R.id.item_count);
        itemCount1.setText(String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()));
        TextView itemCount2 = (TextView) mBoardView.getHeaderView(newColumn).findViewById(R.id.item_count);
        itemCount2.setText(String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()));
    }

    abstract int colFromContacts(List<JSONObject> contacts);

    // Moves the dropped contact to its sorted row in the target column
    void onItemDragEndedFn(int fromColumn, int fromRow, int toColumn, int toRow) {
        // The entry leaves its source list first, so findCorrectRow sees the target list without
        // it, and the returned index is also the board row to move to.
        if (fromColumn != toColumn || fromRow != toRow) {
            JSONObject contact = contactFromRowCol(fromRow, fromColumn, true);
            int toRowNum = ContactsBoardUtils.findCorrectRow(contactsFromCol(toColumn), contact);
            if (toRowNum >= 0) {
                mBoardView.moveItem(toColumn, toRow, toColumn, toRowNum, true);
                contactToRowCol(contact, toRowNum, toColumn);
            }
        }
    }


    /**
     * Defaults that let any item be dragged and dropped anywhere; subclasses override them to
     * restrict moves.
     */
    boolean canDragItemAtPositionFn(int column, int dragPosition) {
        return true;
    }

    boolean canDropItemAtPositionFn(int oldColumn, int oldRow, int newColumn, int newRow) {
        return true;
    }

    /**
     * Highlights one of the two screen buttons by swapping white and blue; any id other than
     * suggested_contacts selects the My Contacts button.
     */
    void setSelectedMenuBtn(int id) {
        if (id == R.id.suggested_contacts) {
            ((ContactsActivity) getActivity()).getSuggestedContactsBtn().setBackgroundColor(AppColor.WHITE);
            ((ContactsActivity) getActivity()).getSuggestedContactsBtn().setTextColor(AppColor.BRIGHT_BLUE);
            ((ContactsActivity) getActivity()).getActualContactsBtn().setBackgroundColor(AppColor.BRIGHT_BLUE);
            ((ContactsActivity) getActivity()).getActualContactsBtn().setTextColor(AppColor.WHITE);
        } else {
            ((ContactsActivity) getActivity()).getSuggestedContactsBtn().setBackgroundColor(AppColor.BRIGHT_BLUE);
            ((ContactsActivity) getActivity()).getSuggestedContactsBtn().setTextColor(AppColor.WHITE);
            ((ContactsActivity) getActivity()).getActualContactsBtn().setBackgroundColor(AppColor.WHITE);
            ((ContactsActivity) getActivity()).getActualContactsBtn().setTextColor(AppColor.BRIGHT_BLUE);
        }
    }


    abstract OsirisDreamFactoryAPI.Job[] uploadJob();

    abstract void getContacts();
    abstract List<JSONObject> contactsFromCol(int col);
    abstract Boolean uploadContacts();

    String sprintContact(JSONObject contact) {
        return ContactsBoardUtils.sprintContact(contact);
    }

    /**
     * Always removes column 0, so columns go from the front until the count reaches zero; an
     * exception stops the loop with mColumns still counting the rest.
     */
    void removeContacts() {
        try {
            while (mColumns > 0) {
                mBoardView.removeColumn(0);
                mColumns--;
            }
        } catch (Exception ex) {
            MyLog.d("[Remove Contacts] Exception! " + ex.toString());
        }
    }

    /**
     * A null list gives an empty column. The header shows the title and the number of items added,
     * and a listener, if given, handles clicks on the header.
     */
    void addColumnList(List<JSONObject> contacts, String text, ClickListener listener) {
        ArrayList<Pair<Long, String>> itemArray = new ArrayList<>();
        try {
            if (contacts != null) {
                for (int i = 0; i < contacts.size(); i++) {
                    JSONObject c = contacts.get(i);
                    long id = sCreatedItems++;
                    String item = sprintContact(c);
                    if (item != null && item.length() > 0)
                        itemArray.add(new Pair<>(id, item));
                }
            }
            final ItemAdapter listAdapter = new ItemAdapter(itemArray, R.layout.user_item, R.id.item_layout, true);
            final View header = View.inflate(getActivity(), R.layout.column_header, null);
            ((TextView) header.findViewById(R.id.text)).setText(text);
            ((TextView) header.findViewById(R.id.item_count)).setText(String.valueOf(itemArray.size()));
            if (listener != null) {
                header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(v);
                    }
                });
            }

            // The count is raised only after the board accepts the column, so a failure leaves
            // mColumns unchanged.
            mBoardView.addColumn(listAdapter, header, null, false);
            mColumns++;
            MyLog.d("ZZZ " + text + " mCols = " + mColumns);
        } catch (Exception ex) {
            MyLog.d("[Add Column] Exception! " + ex.toString());
        }
    }

    /**
     * Returns a deep copy of the entry at row, so later edits to the result don't touch the list;
     * with toRemove the entry is also taken out. Any failure, such as a column with no list or a
     * bad row, gives null.
     */
    JSONObject contactFromRowCol(int row, int col, boolean toRemove) {
        try {
            List<JSONObject> contactList = contactsFromCol(col);
            JSONObject contact = JsonUtils.deepCloneJsonObj(contactList.get(row));
            if (toRemove)
                contactList.remove(row);
            return contact;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Inserts at row, shifting later entries down; failures such as a null list are ignored.
     */
    void contactToRowCol(JSONObject contact, int row, int col) {
        try {
            List<JSONObject> contactList = contactsFromCol(col);
            contactList.add(row, contact);
        } catch (Exception ex) {
        }
    }
}
