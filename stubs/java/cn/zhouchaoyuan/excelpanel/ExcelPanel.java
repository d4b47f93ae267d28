// Stand-in for ExcelPanel's ExcelPanel view (cn.zhouchaoyuan:excelpanel is not served here).
package cn.zhouchaoyuan.excelpanel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A table view scrolling both ways: the top-left view and the top items in the first row, then one
 * row per left item with its cells. The adapter's view holders are made when the table's size
 * changes and bound again on every data change. Scrolling to the bottom (top) asks the
 * OnLoadMoreListener for more (older) data if the adapter enabled its footer (header).
 */
public class ExcelPanel extends FrameLayout {

    private final ScrollView mScrollView;
    private final LinearLayout mTable;
    private final List<RecyclerView.ViewHolder> mTopHolders = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mLeftHolders = new ArrayList<>();
    private final List<List<RecyclerView.ViewHolder>> mCellHolders = new ArrayList<>();
    private BaseExcelPanelAdapter<?, ?, ?> mAdapter;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int mLastScrollY;

    public ExcelPanel(Context context) {
        this(context, null);
    }

    public ExcelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollView = new ScrollView(context);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        mTable = new LinearLayout(context);
        mTable.setOrientation(LinearLayout.VERTICAL);
        horizontalScrollView.addView(mTable);
        mScrollView.addView(horizontalScrollView);
        addView(mScrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(this::onScrollChanged);
    }

    public void setAdapter(BaseExcelPanelAdapter<?, ?, ?> adapter) {
        mAdapter = adapter;
        adapter.setExcelPanel(this);
        onDataSetChanged();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    void onDataSetChanged() {
        int rows = mAdapter.getLeftData().size();
        int columns = mAdapter.getTopData().size();
        if (rows != mLeftHolders.size() || columns != mTopHolders.size()) {
            createTable(rows, columns);
        }
        for (int column = 0; column < columns; column++) {
            mAdapter.onBindTopViewHolder(mTopHolders.get(column), column);
        }
        for (int row = 0; row < rows; row++) {
            mAdapter.onBindLeftViewHolder(mLeftHolders.get(row), row);
            for (int column = 0; column < columns; column++) {
                mAdapter.onBindCellViewHolder(mCellHolders.get(row).get(column), row, column);
            }
        }
    }

    private void createTable(int rows, int columns) {
        mTable.removeAllViews();
        mTopHolders.clear();
        mLeftHolders.clear();
        mCellHolders.clear();
        LinearLayout topRow = new LinearLayout(getContext());
        topRow.addView(mAdapter.onCreateTopLeftView());
        for (int column = 0; column < columns; column++) {
            // Every holder is created up front in plain LinearLayouts and none is recycled, always
            // with view type 0. The library's panel places its top, left and cell parts in
            // RecyclerViews.
            RecyclerView.ViewHolder holder = mAdapter.onCreateTopViewHolder(topRow, 0);
            topRow.addView(holder.itemView);
            mTopHolders.add(holder);
        }
        mTable.addView(topRow);
        for (int row = 0; row < rows; row++) {
            LinearLayout tableRow = new LinearLayout(getContext());
            RecyclerView.ViewHolder left = mAdapter.onCreateLeftViewHolder(tableRow, 0);
            tableRow.addView(left.itemView);
            mLeftHolders.add(left);
            List<RecyclerView.ViewHolder> cells = new ArrayList<>();
            for (int column = 0; column < columns; column++) {
                RecyclerView.ViewHolder cell = mAdapter.onCreateCellViewHolder(tableRow, 0);
                tableRow.addView(cell.itemView);
                cells.add(cell);
            }
            mCellHolders.add(cells);
            mTable.addView(tableRow);
        }
    }

    private void onScrollChanged() {
        int scrollY = mScrollView.getScrollY();
        if (scrollY == mLastScrollY || mOnLoadMoreListener == null || mAdapter == null) {
            return;
        }
        mLastScrollY = scrollY;
        if (mAdapter.isFooterEnabled() && !mScrollView.canScrollVertically(1)) {
            mOnLoadMoreListener.onLoadMore();
        } else if (mAdapter.isHeaderEnabled() && !mScrollView.canScrollVertically(-1)) {
            mOnLoadMoreListener.onLoadHistory();
        }
    }

    /** Asks for more data at the end (onLoadMore) or older data at the start (onLoadHistory). */
    public interface OnLoadMoreListener {
        void onLoadMore();

        void onLoadHistory();
    }
}
