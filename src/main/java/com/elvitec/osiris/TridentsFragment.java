/*
 * Shows a drag-and-drop board. Its first column lists the user's tridents, then comes one column
 * per meter holding that meter's trident links, and a last column removes whatever is dropped on
 * it. getMetersAndTridents copies tridents, meters and links from App into tridents, meters and
 * metersTridents, sorts them by trident_id and builds the columns in that order. The board's
 * listener sends each finished drag to onItemDragEnded, which keeps the backing lists in step with
 * the cards: a drag out of column 0 copies the trident as a new link, and a drag between meter
 * columns moves the link. uploadTridents later sends every meter's links in one call.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class TridentsFragment extends Fragment {
    BoardView boardView;

    JSONArray meters;
    /**
     * Parallel to meters: entry i holds the link objects of meters[i], which appear in board
     * column i + 1. Each list is sorted by trident_id when loaded, and new links are inserted in
     * trident_id order.
     */
    ArrayList[] metersTridents;
    /**
     * Backing list of board column 0. It is read by card row, so its order must follow the
     * column's cards.
     */
    ArrayList<JSONObject> tridents;
    /**
     * Number of columns added to the board. addColumnToBoard raises it and removeTridentsFromBoard
     * counts it down. The delete column is found as columns - 1.
     */
    int columns = 0;
    /**
     * Source of card ids. It is static, so ids keep rising across every fragment instance and
     * every rebuild of the board.
     */
    static int createdItems = 0;

    /**
     * Column 0 is the tridents column; meter columns follow it and the delete column comes last.
     */
    final int TRIDENTS_COLUMN = 0;
    final int UNITS_COLUMN = 1;

    final String TRIDENTS_COLUMN_NAME = "Tridents";
    final String DELETE_COLUMN_NAME = "Unassign Trident";
    final static String TAG = "[Tridents]";

    /**
     * Header click callback. Every column built in this class passes null, so no header gets a
     * click handler.
     */
    public interface ClickListener {
        void onClick(View view);
    }

    public TridentsFragment() {
    }

    public static TridentsFragment newInstance() {
        TridentsFragment fragment = new TridentsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.board_layout, container, false);
        boardView = (BoardView) view.findViewById(R.id.board_view);

        boardView.setSnapToColumnsWhenScrolling(true);
        boardView.setSnapToColumnWhenDragging(true);
        boardView.setSnapDragItemToTouch(true);
        boardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.user_item));

        boardView.setSnapToColumnInLandscape(false);
        boardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
        // Only column changes and finished drags do work; both are forwarded to this fragment's
        // methods of the same name.
        boardView.setBoardListener(new BoardView.BoardListenerAdapter() {
            @Override
            public void onItemDragStarted(int column, int row) {
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {
                TridentsFragment.this.onItemChangedColumn(oldColumn, newColumn);
            }

            @Override
            public void onItemDragEnded(int fColumn, int fRow, int tColumn, int tRow) {
                TridentsFragment.this.onItemDragEnded(fColumn, fRow, tColumn, tRow);
            }
        });
        // Drag and drop checks are forwarded. canDropItemAtPosition is what keeps cards out of
        // column 0 and out of columns that already hold a card.
        boardView.setBoardCallback(new BoardView.BoardCallback() {
            @Override
            public boolean canDragItemAtPosition(int column, int dragPosition) {
                return TridentsFragment.this.canDragItemAtPosition(column, dragPosition);
            }

            @Override
            public boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
                return TridentsFragment.this.canDropItemAtPosition(oldColumn, oldRow, newColumn, newRow);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the board once the view and boardView exist, since every step of the load writes
        // to the board.
        getMetersAndTridents();
    }

    /**
     * Rewrites the count shown in both column headers from their adapters' current item counts, so
     * it must run after the board has changed.
     */
    void onItemChangedColumn(int oldColumn, int newColumn) {
        TextView itemCount1 = (TextView) boardView.getHeaderView(oldColumn).findViewById(R.id.item_count);
        itemCount1.setText(String.valueOf(boardView.getAdapter(oldColumn).getItemCount()));
        TextView itemCount2 = (TextView) boardView.getHeaderView(newColumn).findViewById(R.id.item_count);
        itemCount2.setText(String.valueOf(boardView.getAdapter(newColumn).getItemCount()));
    }

    void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
        try {
            // A drop back on its own cell changes nothing, so neither the board nor the lists are
            // touched.
            if (!hasPositionChanged(fromColumn, fromRow, toColumn, toRow)) {
                return;
            }

            // Dragging out of the tridents column copies the trident instead of moving it
            boolean copy = (fromColumn == TRIDENTS_COLUMN && toColumn != TRIDENTS_COLUMN);
            boolean remove = !copy;
            // Gets a deep clone of the card's backing object. On a move the original also leaves
            // the source list now, while on a copy the trident stays in tridents.
            JSONObject tridentAtPos = tridentFromRowColumn(fromRow, fromColumn, remove);
            MyLog.d(TAG + " Copy = " + copy + ", toCol = " + toColumn + ", Cols = " + columns);

            // The delete column has no backing list, so it is handled before any insertion.
            if (isMovedToDeleteColumn(toColumn)) {
                processDelete(fromColumn, fromRow, toColumn, toRow, copy);
                return;
            }

            // A fresh card replaces the one dragged out of column 0, and the dragged card's data
            // becomes a link to the target meter.
            if (copy) {
                copyBackToTridentList(fromColumn, fromRow, tridentAtPos);
                tridentAtPos = changeTridentToMeterTrident(toColumn, tridentAtPos);
            }

            // Places the card and its backing object at the row their trident_id calls for, not at
            // the drop row.
            moveTridentToCorrectAlphabeticalRow(fromColumn, toColumn, toRow, copy, tridentAtPos);

        } catch (Exception e) {

        }
    }

    /**
     * With 3 meters the board has 5 columns (tridents, 3 meters, delete), so column 4 is the
     * delete column.
     */
    boolean isMovedToDeleteColumn(int toColumn) {
        return (toColumn == columns - 1);
    }

    /**
     * A copy from column 0 is sent back to its origin cell, so tridents stays intact. A moved link
     * was already taken from its meter list, so only its card is left to remove.
     */
    void processDelete(int fromColumn, int fromRow, int toColumn, int toRow, boolean copy) {
        MyLog.d(TAG + " Process delete");
        if (copy) {
            boardView.moveItem(toColumn, toRow, fromColumn, fromRow, true);
        } else {
            boardView.removeItem(toColumn, toRow);
        }
        onItemChangedColumn(fromColumn, toColumn);
    }

    /**
     * Adds a new card with a new id at the origin row of column 0. The tridents list is not
     * changed, because a copy never removed the trident from it.
     */
    void copyBackToTridentList(int fromColumn, int fromRow, JSONObject tridentAtPos) {
        Pair item = new Pair<>((long)createdItems++, sprintTrident(tridentAtPos));
        boardView.addItem(fromColumn, fromRow, item, false);
    }

    /**
     * Returns null when the meter index is out of range or a field is missing; the result carries
     * meter_id and trident_id plus the Trident's display names, as App's stored links carry them.
     */
    JSONObject changeTridentToMeterTrident(int toColumn, JSONObject tridentAtPos) {
        try {
            // Meter column 2 maps to meters[1], whose unit_id becomes meter_id; the link's
            // trident_id is the trident's unit_id.
            int meterIdx = boardViewColumnToMeterIndex(toColumn);
            JSONObject meter = meters.getJSONObject(meterIdx);

            return new JSONObject()
                    .put("meter_id", meter.getInt("unit_id"))
                    .put("trident_id", tridentAtPos.get("unit_id"))
                    .put("unit_name", tridentAtPos.getString("unit_name"))
                    .put("real_name", tridentAtPos.getString("real_name"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds where tridentAtPos belongs in the target column by trident_id and puts the card and
     * its data there. A negative row, meaning the lookup failed, leaves the board as the drop left
     * it.
     */
    void moveTridentToCorrectAlphabeticalRow(int fromColumn, int toColumn, int toRow, boolean copy, JSONObject tridentAtPos) {
        try {
            int correctRow = findCorrectAlphabeticalRow(tridentsFromColumn(toColumn), tridentAtPos);
            if (correctRow < 0) {
                return;
            }
            MyLog.d(TAG + "Correct Row = " + correctRow);

            // For a copy, the link now at that row is compared first. If it carries the same
            // email, the dropped card is removed and no link is added. When the row is past the
            // end there is no old link, so the compare gives false and the card is inserted.
            if (copy) {
                JSONObject oldTrident = tridentFromRowColumn(correctRow, toColumn, false);
                if (isReplacingIdenticalOldUnit(oldTrident, tridentAtPos)) {
                    removeNewUnitFromBoard(toColumn, toRow);
                } else {
                    moveUnitToNewRowOnBoard(toColumn, toRow, correctRow);
                    tridentToRowColumn(tridentAtPos, correctRow, toColumn);
                }

                onItemChangedColumn(fromColumn, toColumn);
            } else {
                // A move into another meter column is inserted, and then adjacent duplicates in
                // that meter's list are removed, card and data together.
                moveUnitToNewRowOnBoard(toColumn, toRow, correctRow);
                tridentToRowColumn(tridentAtPos, correctRow, toColumn);

                int meterIdx = boardViewColumnToMeterIndex(toColumn);
                removeAdjacentDuplicateTridents(toColumn, metersTridents[meterIdx]);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Equal when both objects hold the same email by MyStr.cmp. A missing email or a null object
     * gives false.
     */
    boolean isReplacingIdenticalOldUnit(JSONObject o, JSONObject n) {
        try {
            return MyStr.cmp(o.getString("email"), n.getString("email"));
        } catch (Exception e) {
            return false;
        }
    }

    void removeNewUnitFromBoard(int toColumn, int toRow) {
        MyLog.d(TAG + " Remove " + toRow);
        boardView.removeItem(toColumn, toRow);
    }

    void moveUnitToNewRowOnBoard(int toColumn, int toRow, int rowIdx) {
        boardView.moveItem(toColumn, toRow, toColumn, rowIdx, false);
    }

    /**
     * Returns the first row whose trident_id is at least the incoming one, or the list size to
     * append. Example: ids [3, 7, 9] with an incoming 7 give row 1, and an incoming 10 gives row
     * 3. A null list or an entry without trident_id gives -1.
     */
    int findCorrectAlphabeticalRow(List<JSONObject> list, final JSONObject tridentAtPos) {
        try {
            for (int row = 0; row < list.size(); row++) {
                JSONObject tri = list.get(row);

                MyLog.d("[Alphabetical Row] In = " + tridentAtPos + ", Unit = " + tri);

                if (tridentAtPos.getInt("trident_id") <= tri.getInt("trident_id")) {
                    return row;
                }
            }

            return list.size();
        } catch (Exception e) {
            MyLog.d("[Alphabetical Row]" + tridentAtPos + " Not Found");
            return -1;
        }
    }

    /**
     * Any card may be picked up; all restrictions are applied on drop.
     */
    boolean canDragItemAtPosition(int column, int dragPosition) {
        return true;
    }

    /**
     * Drops are refused on column 0 and on any column whose adapter already holds a card.
     */
    boolean canDropItemAtPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
        return (newColumn != TRIDENTS_COLUMN) && (boardView.getAdapter(newColumn).getItemCount() < 1);
    }

    boolean hasPositionChanged(int oldColumn, int oldRow, int newColumn, int newRow) {
        return (oldColumn != newColumn || oldRow != newRow);
    }

    /**
     * Old columns are removed first so that columns restarts at zero. Meters must be copied before
     * links, because link matching indexes into meters and metersTridents. Sorting comes before
     * dedupe because only adjacent duplicates are removed.
     */
    void getMetersAndTridents() {
        removeTridentsFromBoard();
        copyAppTridents();
        copyAppMeters();
        copyAppMeterTridents();
        sortByTridentId(tridents, true);
        removeAdjacentDuplicateTridents(TRIDENTS_COLUMN, tridents);
        populateBoard();
    }

    /**
     * Fills tridents from App's array in its order; a null array leaves the list empty.
     */
    void copyAppTridents() {
        try {
            JSONArray orgTridents = App.getInstance().getMyTridents();

            tridents = new ArrayList<>();
            if (orgTridents != null) {
                for (int i = 0; i < orgTridents.length(); i++) {
                    JSONObject tri = orgTridents.getJSONObject(i);
                    tridents.add(tri);
                }
            }

            MyLog.d("[Get Tridents] Tridents = " + tridents);
        } catch (Exception e) {
        }
    }

    /**
     * Copies App's meters and creates one empty link list per meter. With no meters,
     * metersTridents has length 0, so no meter columns are built.
     */
    void copyAppMeters() {
        try {
            JSONArray orgMeters = App.getInstance().getMyMeters();

            meters = new JSONArray();
            if (orgMeters == null) {
                metersTridents = new ArrayList[0];
            } else {
                for (int i = 0; i < orgMeters.length(); i++) {
                    JSONObject meter = orgMeters.getJSONObject(i);
                    meters.put(meter);
                }
                metersTridents = new ArrayList[meters.length()];
            }

            for (int i = 0; i < metersTridents.length; i++) {
                metersTridents[i] = new ArrayList<>();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sorts App's links into the meter lists. A link is kept only when some trident's unit_id
     * equals its trident_id and some meter's unit_id equals its meter_id, and it goes to that
     * meter's list.
     */
    void copyAppMeterTridents() {
        try {
            JSONArray myTridents = App.getInstance().getMyTridents();
            JSONArray orgMeterTridents = App.getInstance().getMeterTridentLinks();

            if (myTridents == null || orgMeterTridents == null) {
                return;
            }

            for (int i = 0; i < orgMeterTridents.length(); i++) {
                JSONObject meterTri = orgMeterTridents.getJSONObject(i);
                MyLog.d("Copy App MeterTridentsmeterTri = " + meterTri);

                for (int j = 0; j < myTridents.length(); j++) {
                    JSONObject tridentJSON = myTridents.getJSONObject(j);
                    MyLog.d("Copy App MeterTridentsTri = " + tridentJSON);

                    if (tridentJSON.has("unit_id") && meterTri.has("trident_id")
                            && tridentJSON.getInt("unit_id") == meterTri.getInt("trident_id")) {
                        for (int k = 0; k < meters.length(); k++) {
                            JSONObject meterJSON = meters.getJSONObject(k);
                            MyLog.d("Copy App MeterTridentsMeter = " + meterJSON);

                            if (meterTri.has("meter_id") && meterJSON.has("unit_id")
                                    && meterTri.getInt("meter_id") == meterJSON.getInt("unit_id")) {
                                metersTridents[k].add(meterTri);
                                MyLog.d("Copy App MeterTridents Meters-Tridents = " + metersTridents[k]);
                                // Setting j to the end and breaking ends both inner loops, so each
                                // link is added at most once.
                                j = myTridents.length();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        MyLog.d("Copy App MeterTridents Meters-Tridents = " + metersTridents);
    }

    /**
     * The column order fixes the indexes used elsewhere: tridents at 0, meters from 1, delete
     * last.
     */
    void populateBoard() {
        addTridentsColumnToBoard();
        addMeterColumnsToBoard();
        addDeleteColumnToBoard();
    }

    void addTridentsColumnToBoard() {
        addColumnToBoard(tridents, TRIDENTS_COLUMN_NAME, null);
    }

    /**
     * Each meter list is sorted and deduplicated before its column is built, and the column is
     * titled by UnitsBoardUtils.sprintUnit of the meter.
     */
    void addMeterColumnsToBoard() {
        try {
            MyLog.d("TTT Meters = " + meters);
            for (int i = 0; i < metersTridents.length; i++) {
                sortByTridentId(metersTridents[i], true);
                removeAdjacentDuplicateTridents(i + 1, metersTridents[i]);
                MyLog.d("TTT " + meters.getJSONObject(i) + " MetersTris = " + metersTridents[i]);
                addColumnToBoard(metersTridents[i], UnitsBoardUtils.sprintUnit(meters.getJSONObject(i)), null);
            }
        } catch (Exception e) {
        }
    }

    void addDeleteColumnToBoard() {
        addColumnToBoard(null, DELETE_COLUMN_NAME, null);
    }

    /**
     * Only neighbours are compared, so the list must be sorted first. Lists of fewer than two
     * entries are left alone.
     */
    void removeAdjacentDuplicateTridents(int column, List<JSONObject> upTridents) {
        try {
            if (upTridents.size() < 2) {
                return;
            }
            ListIterator<JSONObject> it = upTridents.listIterator();
            JSONObject nextData = it.next();
            // i is the row of currData; after a removal the equal entry stays at row i, so i stays
            // too.
            for (int i = 0; it.hasNext(); i++) {
                final JSONObject currData = nextData;
                nextData = it.next();
                if (JsonUtils.equals(currData, nextData, false)) {
                    // The board loses the card of the first entry of the equal pair while the list
                    // loses the second; since both are equal, board and list still show the same
                    // content.
                    boardView.removeItem(column, i);
                    it.remove();
                    --i;
                }
            }
        } catch (Exception e) {
        }
    }

    void sortByTridentId(List<JSONObject> upTridents, final boolean asc) {
        sortByJsonInt(upTridents, "trident_id", asc);
    }

    /**
     * When reading a value fails it stays 0, and if the left value fails the right one is not read
     * either, so the pair compares equal. Collections.sort is stable, so equal entries keep their
     * order.
     */
    void sortByJsonInt(List<JSONObject> upTridents, final String tag, final boolean asc) {
        Collections.sort(upTridents, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject l, JSONObject r) {
                int lv = 0, rv = 0;
                try {
                    lv = (Integer) l.get(tag);
                    rv = (Integer) r.get(tag);
                } catch (Exception e) {
                }
                return asc ? (lv - rv) : (rv - lv);
            }
        });
    }

    /**
     * Removes column 0 once per counted column, which empties the board when columns matched it.
     */
    void removeTridentsFromBoard() {
        try {
            while (columns > 0) {
                boardView.removeColumn(0);
                columns--;
            }
        } catch (Exception e) {
            MyLog.d("[Remove Tridents] Exception! " + e.toString());
        }
    }

    /**
     * The header count is the number of cards actually built, which can be less than the list
     * size.
     */
    void addColumnToBoard(List<JSONObject> upTridents, String colName, final ClickListener listener) {
        ArrayList<Pair<Long, String>> createdItems = newColumnItemArray(upTridents);

        ItemAdapter listAdapter = new ItemAdapter(createdItems, R.layout.user_item, R.id.item_layout, true);
        View header = newColumnHeader(colName, createdItems.size(), listener);
        boardView.addColumn(listAdapter, header, null, false);

        columns++;
        MyLog.d("ZZZ " + colName + " mCols = " + columns);
    }

    /**
     * Each entry takes the next id from the static counter. An entry whose text comes out empty
     * gets no card, although its id is used up. A null list gives an empty column.
     */
    ArrayList<Pair<Long, String>> newColumnItemArray(List<JSONObject> upTridents) {
        try {

            ArrayList<Pair<Long, String>> items = new ArrayList<>();
            if (upTridents != null) {
                for (int i = 0; i < upTridents.size(); i++) {
                    JSONObject jUnit = upTridents.get(i);
                    MyLog.d("jTri = " + jUnit);
                    long itemId = createdItems++;
                    String sprintTri = sprintTrident(jUnit);
                    MyLog.d("sprintTri = " + sprintTri);
                    if (sprintTri != null && sprintTri.length() > 0) {
                        Pair item = new Pair<>(itemId, sprintTri);
                        items.add(item);
                    }
                }
            }

            MyLog.d("NewColItems = " + items);
            return items;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The count is written as text. A listener that is not null handles clicks on the whole
     * header.
     */
    View newColumnHeader(String colName, int itemCount, final ClickListener listener) {
        View header = View.inflate(getActivity(), R.layout.column_header, null);
        ((TextView) header.findViewById(R.id.text)).setText(colName);
        ((TextView) header.findViewById(R.id.item_count)).setText("" + itemCount);

        if (listener != null) {
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }

        return header;
    }

    /**
     * Formats a card as unit_name (real_name), so names A and B give "A (B)". A missing field
     * gives an empty string.
     */
    String sprintTrident(JSONObject tridentJSON) {
        try {
            return tridentJSON.getString("unit_name") + " (" + tridentJSON.getString("real_name") + ")";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Column 0 gives tridents and column c gives metersTridents[c - 1]. The delete column has no
     * list and returns null, as does any other index out of range.
     */
    List<JSONObject> tridentsFromColumn(int col) {
        try {
            int meterIndex = boardViewColumnToMeterIndex(col);
            return (col == TRIDENTS_COLUMN) ? tridents : metersTridents[meterIndex];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns a copy made by JsonUtils.deepCloneJsonObj; when remove is true the original is also
     * taken out of the list. Any failure, such as a row past the end, returns null.
     */
    JSONObject tridentFromRowColumn(int cardIndex, int col, boolean remove) {
        try {
            List<JSONObject> tlist = tridentsFromColumn(col);
            JSONObject tridentAtPos = JsonUtils.deepCloneJsonObj(tlist.get(cardIndex));
            if (remove) {
                tlist.remove(cardIndex);
            }
            return tridentAtPos;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inserts at cardIndex and shifts later entries down; a null list or an index out of range is
     * ignored.
     */
    void tridentToRowColumn(JSONObject tridentJSON, int cardIndex, int col) {
        try {
            List<JSONObject> tlist = tridentsFromColumn(col);
            tlist.add(cardIndex, tridentJSON);
            MyLog.d("Now Tridents = " + tlist);
        } catch (Exception e) {

        }
    }

    /**
     * Returns what setMeterTridentLinks returns, or false when any step throws.
     */
    public Boolean uploadTridents() {
        try {
            MyLog.d("[Upload Tridents]");

            JSONArray changedTridents = new JSONArray();
            // Sends every meter's links in one array, each with the meter of the column it stands in;
            // with no links an empty array is sent.
            for (int i = 0; i < metersTridents.length; i++) {
                for (int j = 0; j < metersTridents[i].size(); j++) {
                    // put returns the same link object, so the stored link's meter_id is
                    // overwritten with its column's meter before it is added. This is what updates
                    // links that were moved between meters.
                    changedTridents.put(((JSONObject) metersTridents[i].get(j)).put("meter_id", meters.getJSONObject(i).getInt("unit_id")));
                }

            }
            MyLog.d("[Upload Tridents] = " + changedTridents);

            return App.getInstance().osirisDreamAPI().setMeterTridentLinks(changedTridents);
        } catch (Exception e) {
            MyLog.d("[Upload Tridents] Exception! " + e.toString());
        }
        return false;
    }

    // Board column 0 holds the tridents, so meter columns start at 1
    int boardViewColumnToMeterIndex(int column) {
        return column - 1;
    }
}
