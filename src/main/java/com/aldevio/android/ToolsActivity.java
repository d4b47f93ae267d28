/*
 * Menu screen whose rows each launch one tool: alerts, GPRS commands, SMS commands or tasks. The
 * back arrow returns to the previous screen.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.Tasks.TasksActivity;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.tools.alert_data.AlertsListActivity;

public class ToolsActivity extends BaseActivity {

    @BindView(R.id.back_button)
    ImageView mBackButton;
    @BindView(R.id.tvAlerts)
    TextView tvAlerts;
    @BindView(R.id.tvGprsCommand)
    TextView tvGprsCommand;
    @BindView(R.id.tvSmsCommand)
    TextView tvSmsCommand;
    @BindView(R.id.tvTasks)
    TextView tvTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        ButterKnife.bind(this);

        // onBackPressed gives the same result as the system Back key.
        mBackButton.setOnClickListener(view -> onBackPressed());
        // Each row starts its activity on top of this one, so pressing Back in a tool returns to
        // this menu.
        tvAlerts.setOnClickListener(view -> startActivity(new Intent(this, AlertsListActivity.class)));
        tvGprsCommand.setOnClickListener(view -> startActivity(new Intent(this, GpsSendActivity.class)));
        tvSmsCommand.setOnClickListener(view -> startActivity(new Intent(this, SmsSendActivity.class)));
        tvTasks.setOnClickListener(view -> startActivity(new Intent(this, TasksActivity.class)));
    }
}
