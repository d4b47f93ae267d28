/*
 * Language picker. A spinner lists the names from setup_language_names and starts on the stored
 * language's code. Picking an entry saves its code through LanguageHelper.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.LanguageHelper;

import java.util.Arrays;
import java.util.List;

public class SetupActivity extends BaseActivity {

    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.spLanguage)
    Spinner spLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        ButterKnife.bind(this);

        mBackButton.setOnClickListener(view -> onBackPressed());

        // Names and codes are parallel arrays: spinner position N maps to code N, so both arrays
        // must keep the same order and length.
        List<String> codes = Arrays.asList(getResources().getStringArray(R.array.setup_language_codes));
        spLanguage.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.setup_language_names)));
        // indexOf returns -1 for a stored code that is not in the list, and Math.max turns that
        // into 0, the first entry.
        spLanguage.setSelection(Math.max(0, codes.indexOf(LanguageHelper.getUserLanguage(this))));
        spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LanguageHelper.setUserLanguage(SetupActivity.this, codes.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
