// Stand-in for ExcelPanel's OnExcelPanelListener (cn.zhouchaoyuan:excelpanel is not served here).
package cn.zhouchaoyuan.excelpanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** Makes and binds the views of an ExcelPanel: top row, left column, cells and the top-left corner. */
public interface OnExcelPanelListener {

    RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    void onBindCellViewHolder(RecyclerView.ViewHolder holder, int verticalPosition, int horizontalPosition);

    RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType);

    void onBindTopViewHolder(RecyclerView.ViewHolder holder, int position);

    RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType);

    void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int position);

    View onCreateTopLeftView();
}
