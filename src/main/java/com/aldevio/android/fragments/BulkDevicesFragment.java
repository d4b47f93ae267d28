/*
 * Shows a closable, searchable list of devices passed in through the fragment's arguments.
 * onCreateView reads the parcelable list, hands it to BulkDevicesAdapter together with the
 * activity and this fragment, and wires the close button and the search field to the adapter.
 */
package com.aldevio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.adapters.BulkDevicesAdapter;
import com.aldevio.android.models.Device;

import java.util.ArrayList;

public class BulkDevicesFragment extends Fragment {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.search_view)
    SearchView searchView;

    @BindView(R.id.close_drawer)
    ImageView closeDrawer;

    private ArrayList<Device> devicesArray = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bulk_devices_fragment, container, false);
        ButterKnife.bind(this, view);
        // The fragment must be created with an arguments bundle; a missing bundle throws here, and
        // a missing devicesArray key hands null to the adapter.
        devicesArray = getArguments().getParcelableArrayList("devicesArray");
        final BulkDevicesAdapter adapter = new BulkDevicesAdapter(devicesArray, getActivity(), this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        closeDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing removes this fragment through the activity's support fragment manager;
                // the transaction is committed asynchronously and adds no back-stack entry.
                getActivity().getSupportFragmentManager().beginTransaction().remove(BulkDevicesFragment.this).commit();
            }
        });

        // Both submitting and every text change filter the adapter, and returning true marks the
        // event as handled so the SearchView runs no default action.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }
        });

        return view;
    }

    public void itemSelected(int id) {

    }
}
