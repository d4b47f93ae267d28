/*
 * Lets the user pick an alert type from a spinner and then edit that type's first attribute,
 * either as a single integer field or as a checkable multiselect list. The types arrive as a JSON
 * string in the fragment arguments, are parsed in onCreate and handed to the presenter. The
 * presenter holds the selected position, the attribute value and the checkable lists; the view
 * reads from it and pushes user edits back. setPresenter must run before onCreate and onResume,
 * because both call the presenter at once. The search field, list item clicks and the
 * select/deselect buttons all change presenter state and then refresh mAdapter.
 */
package com.aldevio.android.tools.alert_data.types;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.internal.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldevio.android.R;
import com.aldevio.android.base.BaseFragment;
import com.aldevio.android.tools.alert_data.devices.list.CheckboxListAdapter;
import com.aldevio.android.tools.alert_data.model.add_alert.Attribute;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;

import java.util.ArrayList;

public class TypesFragment extends BaseFragment implements TypesContract.View, View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private static final String TAG = TypesFragment.class.getSimpleName();
    /**
     * Bundle key for the JSON list of types; newInstance writes it and onCreate reads it back.
     */
    private static final String ARGUMENT_TYPES = "types";
    /**
     * Set only through setPresenter; every lifecycle method below dereferences it without a null
     * check.
     */
    private TypesContract.Presenter mPresenter;

    /**
     * Although named like an autocomplete field, this is a Spinner listing the available types.
     */
    private Spinner sTypeAutoCompleteText;
    /**
     * Container that holds exactly one attribute editor at a time; it is cleared on each spinner
     * selection.
     */
    private RelativeLayout rlDataHolder;
    private ListView lvItems;
    /**
     * Replaced every time a multiselect list is built, so the buttons, the search filter and item
     * clicks always act on the most recent list.
     */
    public CheckboxListAdapter mAdapter;
    /**
     * Assigned only when a multiselect layout is inflated; isFilterApplied and the search filter
     * depend on it.
     */
    private EditText etSearch;
    private EditText etIntegerValue;

    private Button bSelectAllDevices;
    private Button bDeselectAllDevices;

    /**
     * The list is stored as a Gson JSON string rather than as parcelables, and onCreate parses it
     * back with a parameterized TypeToken.
     */
    public static TypesFragment newInstance(ArrayList<Type> types) {
        Gson gson = new Gson();
        String typesJson  = gson.toJson(types);
        TypesFragment fragment = new TypesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT_TYPES, typesJson);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void setPresenter(TypesContract.Presenter presenter) {
        // checkNotNull throws on a null presenter, so a missing presenter fails here rather than
        // later in onCreate.
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void onError(int errorResourceId) {
        // -1 serves as the "no resource" value. Both a missing view and -1 fall through to the
        // log.
        if (getView() != null && errorResourceId != -1) {
            Snackbar.make(getView(), errorResourceId, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||" +
                    "                 errorResourceId == null");
        }
    }

    @Override
    public void onError(String errorMessage) {
        // A "-" message is treated as unset, matching the "-" check on the type name in updateUi.
        if (getView() != null && errorMessage != null && !errorMessage.equals("-")) {
            Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
        } else {
            Log.e(TAG, "onError: getView() == null ||" +
                    "                 errorMessage == null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's own onCreate runs before it receives the parsed types.
        mPresenter.onCreate();
        if (getArguments() != null && getArguments().containsKey(ARGUMENT_TYPES)) {
            Gson gson = new Gson();
            // Without the parameterized ArrayList<Type> token, Gson would not know the element
            // class and would not build Type objects.
            java.lang.reflect.Type listOfTypes = TypeToken.getParameterized(ArrayList.class, Type.class).getType();
            String typesJson = getArguments().getString(ARGUMENT_TYPES);
            ArrayList<Type> types = gson.fromJson(typesJson, listOfTypes);
            mPresenter.setTypes(types);
        } else {
            Log.e(TAG, "onCreate: getArguments() == null ||" +
                    " ARGUMENT_TYPES need to be passed as argument");
            // At this point in the fragment lifecycle getView() is still null, so this onError
            // only writes to the log.
            onError(R.string.errorHappened);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_types, container, false);
        sTypeAutoCompleteText = (Spinner) root.findViewById(R.id.type_auto_complete_text);
        rlDataHolder = (RelativeLayout) root.findViewById(R.id.type_items_layout);
        // The spinner and the holder must be looked up before initViews, which uses both and reads
        // the presenter's types.
        initViews();
        return root;
    }

    private void initViews() {
        // The ArrayAdapter fills R.id.type_item in each row with the Type object's toString().
        ArrayAdapter<Type> adapter = new ArrayAdapter<>
                (getContext(), R.layout.item_device, R.id.type_item, mPresenter.getTypes());
        sTypeAutoCompleteText.setAdapter(adapter);
        sTypeAutoCompleteText.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position is stored first, so the presenter calls below and later list
                // lookups use the new selection.
                mPresenter.setSelectedTypePosition(position);
                // Removes the previous type's editor, so switching types never stacks layouts.
                rlDataHolder.removeAllViews();
                Object o = parent.getItemAtPosition(position);

                if (o instanceof Type) {
                    Type type = (Type) o;
                    View linearLayout;
                    Log.d("SelectedType: ", type.getType());

                    // Type names not listed here leave the holder empty. "custom" builds nothing
                    // here and goes through the presenter instead.
                    switch (type.getType()) {
                        case "overspeed":
                        case "stop_duration":
                        case "driver":
                        case "geofence_in":
                        case "geofence_out":
                        case "geofence_inout":
                            // Only the first attribute decides the editor, so a type with an empty
                            // attribute list would throw here.
                            switch (type.getAttributes().get(0).getType()) {
                                //for case integer
                                case "integer":
                                    linearLayout = View.inflate(getContext(), R.layout.item_type_integer, null);
                                    TextView integerTitle = (TextView) linearLayout.findViewById(R.id.integer_title);
                                    etIntegerValue = (EditText) linearLayout.findViewById(R.id.name_et);
                                    // A freshly inflated field is empty, so in practice the stored
                                    // value is restored unless the presenter reports -1.
                                    if (etIntegerValue.getText().toString().equals("") && !mPresenter.getSelectedAttributeValue().equals(-1)) {
                                        etIntegerValue.setText(String.valueOf(mPresenter.getSelectedAttributeValue()));
                                    }
                                    etIntegerValue.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            // Empty text is not sent to the presenter, so clearing
                                            // the field keeps the last stored value.
                                            if (etIntegerValue != null && etIntegerValue.getText() != null && !etIntegerValue.getText().toString().equals("")) {
                                                mPresenter.setSelectedAttributeValue(etIntegerValue.getText().toString());
                                            } else {
                                                Log.e(TAG, "afterTextChanged: etIntegerValue == null ||" +
                                                        "etIntegerValue.getText() == null");
                                            }
                                        }
                                    });
                                    integerTitle.setText(type.getAttributes().get(0).getTitle());
                                    rlDataHolder.addView(linearLayout);
                                    break;

                                //for multiselect items use multiselect layout
                                case "multiselect":
                                    linearLayout = View.inflate(getContext(), R.layout.item_type_multiselect, null);
                                    TextView tvListTitle = (TextView) linearLayout.findViewById(R.id.listTitle);
                                    tvListTitle.setText(type.getAttributes().get(0).getTitle());

                                    bSelectAllDevices = (Button) linearLayout.findViewById(R.id.selectAll_btn);
                                    bSelectAllDevices.setOnClickListener(TypesFragment.this);
                                    bDeselectAllDevices = (Button) linearLayout.findViewById(R.id.deselectAll_btn);
                                    bDeselectAllDevices.setOnClickListener(TypesFragment.this);
                                    etSearch = (EditText) linearLayout.findViewById(R.id.multiselect_search_et);
                                    lvItems = (ListView) linearLayout.findViewById(R.id.multiselect_lv);

                                    // The checkable list for this position must be generated
                                    // before the adapter below reads it.
                                    mPresenter.generateCheckableItemList(position);
                                    mAdapter = new CheckboxListAdapter(getContext(), mPresenter.getCheckableItemList(position));
                                    mAdapter.notifyDataSetChanged();
                                    lvItems.setAdapter(mAdapter);
                                    // The actual narrowing is done by the fragment's
                                    // afterTextChanged, which calls the adapter's filter.
                                    lvItems.setTextFilterEnabled(true);

                                    // The fragment is the TextWatcher here; only its
                                    // afterTextChanged does work.
                                    etSearch.addTextChangedListener(TypesFragment.this);
                                    lvItems.setOnItemClickListener(TypesFragment.this);

                                    rlDataHolder.addView(linearLayout);
                                    break;
                            }
                            break;
                        case "custom":
                            // Custom types are loaded per device by the presenter; no layout is
                            // added at this point.
                            mPresenter.getCustomEventsByDevices(type, position);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores a stored selection; the spinner then reports that position to the listener
        // above, which rebuilds the editor.
        if (mPresenter.getSelectedTypePosition() != -1) {
            sTypeAutoCompleteText.setSelection(mPresenter.getSelectedTypePosition());
        }
    }

    @Override
    public void createCustomItemsLayout(Type type, int position) {
        View linearLayout = View.inflate(getContext(), R.layout.item_type_multiselect, null);
        TextView tvListTitle = (TextView) linearLayout.findViewById(R.id.listTitle);
        tvListTitle.setText(type.getAttributes().get(0).getTitle());

        bSelectAllDevices = (Button) linearLayout.findViewById(R.id.selectAll_btn);
        bSelectAllDevices.setOnClickListener(this);
        bDeselectAllDevices = (Button) linearLayout.findViewById(R.id.deselectAll_btn);
        bDeselectAllDevices.setOnClickListener(this);
        etSearch = (EditText) linearLayout.findViewById(R.id.multiselect_search_et);
        lvItems = (ListView) linearLayout.findViewById(R.id.multiselect_lv);

        etSearch.setVisibility(View.GONE);

        // The list is generated for the given position before the adapter is created over it.
        mPresenter.generateCheckableItemList(position);
        mAdapter = new CheckboxListAdapter(getContext(), mPresenter.getCheckableItemList(position));
        mAdapter.notifyDataSetChanged();
        lvItems.setAdapter(mAdapter);

        lvItems.setOnItemClickListener(this);

        rlDataHolder.addView(linearLayout);
    }

    @Override
    public TypesContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void updateUi() {
        if (mPresenter.getSelectedTypePosition() != -1 && !mPresenter.getSelectedTypeName().equals("-")) {
            initViews();
        } else {
            Log.e(TAG, "updateUi: mPresenter.getSelectedTypePosition() == null ||" +
                    " mPresenter.getSelectedTypeName().equals(Default.UNSET_STRING)");
            onError(R.string.errorHappened);
        }
    }

    @Override
    public void onLoadingStarted() {
        showLoading();
    }

    @Override
    public void onLoadingFinished() {
        hideLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.selectAll_btn:
                mPresenter.toggleCheckableItemList(true);
                mAdapter.notifyDataSetChanged();
                break;

            case R.id.deselectAll_btn:
                mPresenter.toggleCheckableItemList(false);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Depends on mAdapter being set, which happens when a multiselect list is built or
        // setTypes runs.
        mAdapter.getFilter().filter(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, which may show a filtered subset rather than the
        // presenter's full list.
        CheckableItemDTO fromAdapter = (CheckableItemDTO) parent.getAdapter().getItem(position);
        int index = -1;
        // While filtered, adapter positions differ from presenter indexes, so the item is matched
        // by id. Example: with ids [5, 7, 9] and only 9 shown at position 0, the loop finds index
        // 2.
        if (isFilterApplied()) {
            //find the right item to click on
            for (int i = 0; i < mPresenter.getCheckableItemList(mPresenter.getSelectedTypePosition()).size(); i++) {
                if (mPresenter.getCheckableItemList(mPresenter.getSelectedTypePosition()).get(i).getId() == fromAdapter.getId()) {
                    index = i;
                    break;
                }
            }
        } else {
            // Without a filter, the adapter and the presenter list share the same order, so the
            // position is the index.
            index = position;
        }
        // index stays -1 only when no id matched in the filtered search.
        if (index != -1) {
            // Flips the checked state stored in the presenter, then redraws the row.
            mPresenter.toggleCheckableItem(index, !mPresenter.getCheckableItemList(mPresenter.getSelectedTypePosition()).get(index).isChecked());
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAG, "onItemClick: position == null");
            onError(R.string.errorHappened);
        }
    }

    @Override
    public boolean isFilterApplied() {
        // Any non-empty search text counts as an active filter.
        return !etSearch.getText().toString().equals("");
    }

    @Override
    public void setTypes(ArrayList<Type> types) {
        if (types != null) {
            mPresenter.setTypes(types);
            // The adapter is built over the presenter's list for -1 before initViews rebuilds the
            // spinner from the new types.
            mAdapter = new CheckboxListAdapter(getContext(), mPresenter.getCheckableItemList(-1));
            mAdapter.notifyDataSetChanged();
            initViews();
        } else {
            Log.e(TAG, "setTypes: list == null");
        }
    }

    /**
     * Required by TextWatcher; only afterTextChanged reacts to search input.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
