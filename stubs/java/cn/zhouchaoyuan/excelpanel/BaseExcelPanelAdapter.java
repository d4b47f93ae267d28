// Stand-in for ExcelPanel's BaseExcelPanelAdapter (cn.zhouchaoyuan:excelpanel is not served here).
package cn.zhouchaoyuan.excelpanel;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of an ExcelPanel: top items (T), left items (L) and the cells (M), one list per left
 * item with one cell per top item. A subclass makes and binds the views.
 */
public abstract class BaseExcelPanelAdapter<T, L, M> implements OnExcelPanelListener {

    private List<T> mTopData = new ArrayList<>();
    private List<L> mLeftData = new ArrayList<>();
    private List<List<M>> mMajorData = new ArrayList<>();
    private boolean mHeaderEnabled;
    private boolean mFooterEnabled;
    private ExcelPanel mExcelPanel;

    public BaseExcelPanelAdapter(Context context) {
    }

    /** Lets the panel ask for older data (OnLoadMoreListener.onLoadHistory) when scrolled to the top. */
    public void enableHeader() {
        mHeaderEnabled = true;
    }

    /** Lets the panel ask for more data (OnLoadMoreListener.onLoadMore) when scrolled to the bottom. */
    public void enableFooter() {
        mFooterEnabled = true;
    }

    public void setAllData(List<L> leftData, List<T> topData, List<List<M>> majorData) {
        mLeftData = leftData;
        mTopData = topData;
        mMajorData = majorData;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (mExcelPanel != null) {
            mExcelPanel.onDataSetChanged();
        }
    }

    public List<T> getTopData() {
        return mTopData;
    }

    public List<L> getLeftData() {
        return mLeftData;
    }

    public List<List<M>> getMajorData() {
        return mMajorData;
    }

    boolean isHeaderEnabled() {
        return mHeaderEnabled;
    }

    boolean isFooterEnabled() {
        return mFooterEnabled;
    }

    void setExcelPanel(ExcelPanel excelPanel) {
        mExcelPanel = excelPanel;
    }
}
