/*
 * Lists the history items of one result. When the user taps a row, it asks the hosting activity to
 * show that item on a map. The result is read from the fragment arguments under
 * DetailPresenter.KEY_HISTORY_RESULT.
 */
package com.aldevio.android.history.fragment_route;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.history.details.DetailPresenter;
import com.aldevio.android.models.HistoryItem;

public class HistoryDetailFragment extends Fragment {

    /**
     * The host activity must implement this interface. The click handler casts getActivity() to
     * it, so a host that does not implement it causes a ClassCastException on the first tap.
     */
    public interface OpenMap {
        void displayMap(HistoryItem historyItem);
    }

    @BindView(R.id.lvHistoryRoute)
    ListView lvHistoryRoute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_route, container, false);
        ButterKnife.bind(this, view);

        GetHistoryResult getHistoryResult = (GetHistoryResult) getArguments().getSerializable(DetailPresenter.KEY_HISTORY_RESULT);
        lvHistoryRoute.setAdapter(new HistoryItemsAdapter(getContext(), getHistoryResult));
        // The position indexes getHistoryResult.items directly. This matches the row because the
        // adapter is built on that same list.
        lvHistoryRoute.setOnItemClickListener((parent, v, position, id) ->
                ((OpenMap) getActivity()).displayMap(getHistoryResult.items.get(position)));
        return view;
    }
}
