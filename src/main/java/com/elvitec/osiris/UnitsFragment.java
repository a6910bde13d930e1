/*
 * Base fragment that shows lists of units, held as JSON objects, as columns on a drag-and-drop
 * BoardView. onCreateView inflates the board, sets its snapping and drag look, and forwards board
 * events and drag/drop checks to package-private hook methods that subclasses override. Once the
 * activity exists, getUnits removes the columns this fragment added before and passes the App's
 * unit list to UnitsBoardUtils, with this fragment as the CallingFrag whose addColumnList builds a
 * column. mColumns counts the columns on the board so they can be removed later. mUnits keeps the
 * list that call returns, which unitFromRow reads by row.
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

/**
 * Abstract so that subclasses supply the behaviour; the defaults below allow every drag and drop
 * and only refresh header counts.
 */
public abstract class UnitsFragment extends Fragment implements UnitsBoardUtils.CallingFrag {

    static final String TAG = "[Units]";
    BoardView mBoardView;
    List<JSONObject> mUnits;

    /**
     * Static, so every instance of every subclass shares one counter, which gives each board item
     * a distinct long id; it is never reset.
     */
    static int sCreatedItems;
    /**
     * Number of columns this fragment has put on the board; removeUnits and addColumnList keep it
     * current.
     */
    int mColumns = 0;
    /**
     * Column index handed to UnitsBoardUtils.getUnits for the unit list.
     */
    final int UNITS_COLUMN = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds nothing to the options menu.
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.board_layout, container, false);
        mBoardView = (BoardView) view.findViewById(R.id.board_view);
        // Scrolling and dragging snap to whole columns, centred, but not in landscape, where more
        // than one column can be seen.
        mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);
        // The dragged copy is drawn from the same unit_item layout as the rows, so it looks like
        // the item being moved.
        mBoardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.unit_item));
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
        // The anonymous listener only forwards to the Fn hooks; position changes within a column
        // are ignored.
        mBoardView.setBoardListener(new BoardView.BoardListenerAdapter() {
            @Override
            public void onItemDragStarted(int column, int row) {
                onItemDragStartedFn(column, row);
            }

            @Override
            public void onItemDragEnded(int fromColumn, int fromRow, int toColumn, int toRow) {
                onItemDragEndedFn(fromColumn, fromRow, toColumn, toRow);
            }

            @Override
            public void onItemChangedPosition(int oldColumn, int oldRow, int newColumn, int newRow) {
            }

            @Override
            public void onItemChangedColumn(int oldColumn, int newColumn) {
                onItemChangedColumnFn(oldColumn, newColumn);
            }
        });
        // The board asks these before each drag and drop; returning false from a hook blocks that
        // move.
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

    boolean canDragItemAtPositionFn(int column, int dragPosition) {  // Override to drag only some items
        return true;
    }

    boolean canDropItemAtPositionFn(int oldColumn, int oldRow, int newColumn, int newRow) {    // Override to shield some columns
        return true;
    }

    void onItemDragStartedFn(int column, int row) {    // Override to gain access
    }

    /**
     * Reads each adapter's current item count into its column header, so both the column left and
     * the column entered show their new sizes; an override that skips this leaves stale counts.
     */
    void onItemChangedColumnFn(int oldColumn, int newColumn) {   // Override to know the column being dropped into
        TextView itemCount1 = (TextView) mBoardView.getHeaderView(oldColumn).findViewById(R.id.item_count);
        itemCount1.setText(String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()));
        TextView itemCount2 = (TextView) mBoardView.getHeaderView(newColumn).findViewById(R.id.item_count);
        itemCount2.setText(String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()));
    }

    void onItemDragEndedFn(int oldColumn, int oldRow, int newColumn, int newRow) {  // Override to gain access

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Run here, not in onCreateView, because addColumnList inflates headers with
        // getActivity().
        getUnits();
    }

    public static UnitsFragment newInstance()
    {
        return null;
    }

    /**
     * Shows which of the host's two buttons is selected by swapping white and bright blue; any id
     * other than name_units selects the preference button, and a host that is not a UnitsActivity
     * leaves both alone.
     */
    void setSelectedMenuBtn(int whichUnits)
    {
        if (!(getActivity() instanceof UnitsActivity)) return;

        if (whichUnits == R.id.name_units) {
            ((UnitsActivity) getActivity()).getNameUnitsBtn().setBackgroundColor(AppColor.WHITE);
            ((UnitsActivity) getActivity()).getNameUnitsBtn().setTextColor(AppColor.BRIGHT_BLUE);
            ((UnitsActivity) getActivity()).getPrefUnitBtn().setBackgroundColor(AppColor.BRIGHT_BLUE);;
            ((UnitsActivity) getActivity()).getPrefUnitBtn().setTextColor(AppColor.WHITE);
        }
        else {
            ((UnitsActivity) getActivity()).getNameUnitsBtn().setBackgroundColor(AppColor.BRIGHT_BLUE);
            ((UnitsActivity) getActivity()).getNameUnitsBtn().setTextColor(AppColor.WHITE);
            ((UnitsActivity) getActivity()).getPrefUnitBtn().setBackgroundColor(AppColor.WHITE);
            ((UnitsActivity) getActivity()).getPrefUnitBtn().setTextColor(AppColor.BRIGHT_BLUE);
        }
    }

    void getUnits()
    {
        // Old columns go first so that a reload does not stack a second set; on success mColumns
        // is then 0.
        mColumns = removeUnits(mBoardView, mColumns);
        mUnits = UnitsBoardUtils.getUnits(this, mBoardView, mColumns, UNITS_COLUMN,
                App.getInstance().getUnits(),"Units I Can Access", false);
    }

    /**
     * Always removes index 0, because the remaining columns shift left after each removal. Returns
     * how many are still left: with columns = 3 and the second removal throwing, one column is
     * removed and 2 is returned.
     */
    public int removeUnits(BoardView boardView, int columns)
    {
        try {
            while (columns > 0) {
                boardView.removeColumn(0);
                columns--;
            }
        } catch (Exception e) {
            MyLog.d("[Remove Units] Exception! " + e.toString());

        }
        return columns;
    }

    @Override
    public void addColumnList(int column, List<JSONObject> units, String mainHeading, Boolean verbose)
    {
        JSONObject unit;
        ArrayList<Pair<Long, String>> unitsToAdd = new ArrayList<>();
        mColumns = column;
        try {
            for (int i = 0; i < units.size(); i++) {
                unit = units.get(i);
                // The verbose flag picks how much of each unit sprintUnit puts into the row text.
                String s = UnitsBoardUtils.sprintUnit(unit, verbose);
                MyLog.d("[Add Column]Unit = " + unit + " = " + s);
                // Post-increment: the first item ever created gets id 0, the next gets 1, across
                // all columns and fragments.
                unitsToAdd.add(new Pair<>((long) sCreatedItems++, s));
            }

            ItemAdapter listAdapter = new ItemAdapter(unitsToAdd, R.layout.unit_item, R.id.item_layout, true);
            View header = View.inflate(getActivity(), R.layout.column_header, null);
            ((TextView) header.findViewById(R.id.text)).setText(mainHeading);
            ((TextView) header.findViewById(R.id.item_count)).setText("" +
                    unitsToAdd.size());
            mBoardView.addColumn(listAdapter, header, null, false);

            mColumns++;
        }
        catch (Exception e)
        {
            MyLog.d("[Add Column] Exception! " + e.toString());
        }
    }

    /**
     * Returns a deep clone, so a caller that edits the result does not change mUnits. With remove
     * set, the row is also dropped from mUnits. A bad row, a null mUnits or a failed clone returns
     * null and removes nothing.
     */
    JSONObject unitFromRow(int row, boolean remove)
    {
        JSONObject unit = null;
        try {
            unit = JsonUtils.deepCloneJsonObj(mUnits.get(row));
            if (remove) mUnits.remove(row);
        }
        catch (Exception e)
        {

        }
        return unit;
    }

    /**
     * Empty hook for subclasses.
     */
    public void processSelectedUnit(View v, int pos, int secs)
    {}

}
