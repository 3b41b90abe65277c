/*
 * Lists the expense items of the current car and lets the user add one through a dialog. onCreate
 * sets up the toolbar and an adapter over an empty list, then calls loadData. loadData queries the
 * database for the car from MyApplication.getCar() and passes this activity as the receiver of the
 * Car handed to setResult. The floating button opens ExpenseItemDialog. On OK the dialog writes
 * the item through ExpenseItemDB and calls reload on this activity, so the list is queried again
 * after each save.
 */
package com.telderix.mobile.mycarlog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.adapter.MyExpenseItemRecyclerViewAdapter;
import com.telderix.mobile.mycarlog.db.ExpenseItemDB;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ExpenseItem;
import com.telderix.mobile.mycarlog.task.GetDataFromDB;

import java.util.ArrayList;
import java.util.List;

public class ExpenseItemActivity extends AppCompatActivity implements AsyncActivity {

    private static final int REQUEST_CODE = 0x3F;
    private static final String TAG = ExpenseItemActivity.class.getName();
    private EditText expensesName;
    private List<ExpenseItem> mDataset;
    private RecyclerView listView;
    private TextView emptyView;
    private MyExpenseItemRecyclerViewAdapter adapter;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_expense_item);
        setupToolbar();

        listView = findViewById(R.id.expenses_item_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));

        // Empty placeholder so the adapter can be attached before the query returns; setResult
        // later replaces the adapter's data.
        mDataset = new ArrayList<>();
        adapter = new MyExpenseItemRecyclerViewAdapter(mDataset);
        listView.setAdapter(adapter);

        fab = findViewById(R.id.expenses_item_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpenseItemDialog dialog = new ExpenseItemDialog();
                dialog.show(getSupportFragmentManager(), "watchlist_item");
            }
        });

        loadData();

    }

    /**
     * Called by ExpenseItemDialog after it writes an item.
     */
    public void reload() {
        loadData();
    }

    private void loadData() {
        // Sends the expenses request type with the car id as text, for example id 5 becomes "5".
        new GetDataFromDB(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{GetDataFromDB.RETRIEVE_EXPENSES, "" + MyApplication.getCar().id});
    }

    @Override
    public void setResult(Car car) {
        // Replaces the adapter contents with the car's expense items from the query result.
        adapter.setData(car.expenses);
    }

    public static class ExpenseItemDialog extends DialogFragment implements View.OnClickListener {

        private EditText editName;
        private Button btnOK;
        private Button btnCancel;
        public final String TAG = ExpenseItemDialog.class.getName();
        /**
         * Host activity, kept so that OK can call reload on it.
         */
        private ExpenseItemActivity context;
        /**
         * Item being edited; null means OK creates a new item.
         */
        private ExpenseItem data = null;

        public ExpenseItemDialog() {

        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The dialog only works inside ExpenseItemActivity; attaching it to any other host
            // makes this cast throw ClassCastException.
            this.context = ((ExpenseItemActivity) context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.dialog_expense_item, null, false);
            editName = rootView.findViewById(R.id.expense_item_name);
            btnOK = rootView.findViewById(R.id.expense_item_dialog_ok);
            btnCancel = rootView.findViewById(R.id.expense_item_dialog_cancel);

            btnCancel.setOnClickListener(this);
            btnOK.setOnClickListener(this);

            getDialog().setTitle("Watchlist");

            // The name is copied into the field only here, so setData must be called before the
            // view is built for the field to be prefilled.
            if (data != null) {
                editName.setText(data.name);
            }

            return rootView;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.expense_item_dialog_cancel) {
                dismiss();
                return;
            }

            if (id == R.id.expense_item_dialog_ok) {
                String name = editName.getText().toString();
                // With no existing item, an empty name closes the dialog without writing anything.
                // An existing item is written with whatever name is typed, even an empty one.
                if (data == null) {
                    if (name.isEmpty()) {
                        dismiss();
                        return;
                    }
                    data = new ExpenseItem();
                }
                data.name = name;
                // The database is opened, written and closed within this click, so the dialog
                // holds no connection between saves.
                ExpenseItemDB db = new ExpenseItemDB(context);
                db.open();
                db.createUpdateRecord(data);
                db.close();
                // The write above completes before this call, so the new query already sees the
                // saved item.
                context.reload();
                dismiss();

            }
        }

        public void setData(ExpenseItem data) {
            this.data = data;
        }
    }

    private void setupToolbar() {

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        // SRC_ATOP keeps the icon's shape and paints it white.
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitle("Expense Item");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's navigation icon reports android.R.id.home, so tapping it closes the
            // screen.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
