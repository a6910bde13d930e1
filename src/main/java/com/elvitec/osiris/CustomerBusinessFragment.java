/*
 * Hosts a drag-and-drop board of plumbers. onCreateView builds and configures the BoardView, and
 * onActivityCreated clears any existing columns and then asks BusinessBoardUtils.getPlumbers to
 * fill the board from the app's plumber list. Columns arrive through addColumnList, the
 * CallingFrag hook, which turns each JSON record into a labelled item and keeps mColumns in step
 * with the board. Board events go to package-private hook methods that subclasses can override. As
 * written here, every item may be dragged but no drop is accepted.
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

public abstract class CustomerBusinessFragment extends Fragment implements BusinessBoardUtils.CallingFrag {

    static final String TAG = "[Plumbers]";
    /**
     * Shared by every instance and never reset, so each item that addColumnList adds gets a
     * distinct id across all columns and all boards.
     */
    static int sCreatedItems = 0;
    /**
     * Count of columns this fragment believes are on the board; removePlumbers and addColumnList
     * both rely on it matching the board.
     */
    int mColumns = 0;
    final int PLUMBERS_COLUMN = 0;
    List<JSONObject> mPlumbers;
    BoardView mBoardView;


    public CustomerBusinessFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.board_layout, container, false);
        mBoardView = (BoardView) view.findViewById(R.id.board_view);

        mBoardView.setSnapToColumnsWhenScrolling(true);
        mBoardView.setSnapToColumnWhenDragging(true);
        mBoardView.setSnapDragItemToTouch(true);
        // The dragged copy is drawn with the same row layout that addColumnList gives its
        // ItemAdapter, so it looks like the row being moved.
        mBoardView.setCustomDragItem(new MyDragItem(getActivity(), R.layout.plumber_item));
        mBoardView.setSnapToColumnInLandscape(false);
        mBoardView.setColumnSnapPosition(BoardView.ColumnSnapPosition.CENTER);
        // The listener and the callback only forward to the ...Fn hooks below, so behaviour is
        // changed by overriding those hooks. Moves within one column are ignored.
        mBoardView.setBoardListener(new BoardView.BoardListenerAdapter() {
            @Override
            public void onItemDragStarted(int column, int row) {
                onItemDragStartedFn(column, row);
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
                onItemDragEndedFn(fromColumn, fromRow, toColumn, toRow);
            }
        });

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

    /**
     * Called after an item crosses columns. It rereads both adapters' sizes so both headers stay
     * current; moving one item out of a 4-item column into a 2-item column shows 3 and 3.
     */
    void onItemChangedColumnFn(int oldColumn, int newColumn) {
        TextView itemCount1 = (TextView) mBoardView.getHeaderView(oldColumn).findViewById(R.id.item_count);
        itemCount1.setText(String.valueOf(mBoardView.getAdapter(oldColumn).getItemCount()));
        TextView itemCount2 = (TextView) mBoardView.getHeaderView(newColumn).findViewById(R.id.item_count);
        itemCount2.setText(String.valueOf(mBoardView.getAdapter(newColumn).getItemCount()));
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already set mBoardView by this point, so the columns can be rebuilt
        // here.
        getPlumbers();
    }

    void getPlumbers() {
        // Clearing first keeps a repeated load from stacking duplicate columns. The returned
        // count, normally 0, becomes the new base.
        mColumns = removePlumbers(mBoardView, mColumns);
        mPlumbers = BusinessBoardUtils.getPlumbers(this, mBoardView, mColumns, PLUMBERS_COLUMN, App.getInstance().getPlumbers(), "Local Plumbers", false);
    }

    /**
     * Always removes index 0, because the remaining columns shift down after each removal. It
     * returns how many columns are left: 3 columns give 0, but if the second removal throws, 2 is
     * returned and the error is logged.
     */
    public int removePlumbers(BoardView boardView, int columnsOfBoard) {
        try {
            while (columnsOfBoard > 0) {
                boardView.removeColumn(0);
                columnsOfBoard--;
            }
        } catch (Exception e) {
            MyLog.d("[Remove Plumbers] Exception! " + e.toString());
        }
        return columnsOfBoard;
    }

    @Override
    public void addColumnList(int columns, List<JSONObject> theseItems, String textHeader, Boolean allowDrag) {
        final ArrayList<Pair<Long, String>> list = new ArrayList<>();
        // Starts from the caller's count. The count is incremented only once the column is really
        // added, so an exception leaves it unchanged and adds no column.
        mColumns = columns;
        try {
            for (int i = 0; i < theseItems.size(); i++) {
                JSONObject thisItem = theseItems.get(i);
                MyLog.d("[Add Column]Plumber = " + thisItem + " = " + BusinessBoardUtils.sprintPlumber(thisItem));
                // Ids come from the shared counter, which has already advanced for any items
                // handled before an exception.
                list.add(new Pair<>((long) sCreatedItems++, BusinessBoardUtils.sprintPlumber(thisItem)));
            }
            ItemAdapter listAdapter = new ItemAdapter(list, R.layout.plumber_item, R.id.item_layout, true);
            // The header shows the caption and the item count at creation time;
            // onItemChangedColumnFn keeps that count current afterwards.
            View header = View.inflate(getActivity(), R.layout.column_header, null);
            ((TextView) header.findViewById(R.id.text)).setText(textHeader);
            ((TextView) header.findViewById(R.id.item_count)).setText("" + list.size());
            mBoardView.addColumn(listAdapter, header, null, false);
            mColumns++;
        } catch (Exception e) {
            MyLog.d("[Add Column] Exception! " + e.toString());
        }
    }

    public static CustomerBusinessFragment newInstance() {
        return null;
    }

    boolean canDragItemAtPositionFn(int column, int row) {
        return true;
    }

    /**
     * Refusing every drop keeps the board's contents in place by default, even though drags can
     * start.
     */
    boolean canDropItemAtPositionFn(int oldColumn, int oldRow, int newColumn, int newRow) {
        return false;
    }

    void onItemDragEndedFn(int oldColumn, int oldRow, int newColumn, int newRow) {
    }

    void onItemDragStartedFn(int column, int row) {
    }
}
