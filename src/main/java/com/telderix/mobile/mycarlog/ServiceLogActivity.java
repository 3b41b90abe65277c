package com.telderix.mobile.mycarlog;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.telderix.mobile.mycarlog.adapter.MyServiceLogRecyclerViewAdapter;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ServiceLog;
import com.telderix.mobile.mycarlog.task.GetDataFromDB;

import java.util.ArrayList;

/**
 * Service history of one service item, newest first
 */
public class ServiceLogActivity extends AppCompatActivity implements AsyncActivity {

    private static final String TAG = ServiceLogActivity.class.getName();
    private long serviceId;
    private String serviceName;
    private MyServiceLogRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_log);

        serviceId = getIntent().getLongExtra(AddServiceLogActivity.SERVICE_ID, -1);
        serviceName = getIntent().getStringExtra(AddServiceLogActivity.SERVICE_NAME);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        toolbar.getNavigationIcon().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle(serviceName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView listView = findViewById(R.id.service_log_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new MyServiceLogRecyclerViewAdapter(new ArrayList<ServiceLog>());
        listView.setAdapter(adapter);

        findViewById(R.id.service_log_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceLogActivity.this, AddServiceLogActivity.class);
                intent.putExtra(AddServiceLogActivity.SERVICE_ID, serviceId);
                intent.putExtra(AddServiceLogActivity.SERVICE_NAME, serviceName);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        new GetDataFromDB(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                GetDataFromDB.RETRIEVE_SERVICE_LOG, "" + MyApplication.getCar().id, "" + serviceId);
    }

    @Override
    public void setResult(Car car) {
        adapter.setData(car.serviceLogs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
