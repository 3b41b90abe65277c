/*
 * Creates or edits one expense log entry for the app's current car: a date, a cost, a note and an
 * item chosen from the stored expense items. The spinner lists the stored items followed by one
 * add entry at index addOption. Picking that entry opens ExpenseItemActivity, and onActivityResult
 * rebuilds the list from ExpenseItemDB. The chosen date lives in the static selectedTime shared
 * with the base class; displayViews resets it and DatePickerFragment updates it. Saving goes
 * through the base menu handling, which calls isValidInputData before insertToDB, and that order
 * keeps insertToDB from reading a code for the add entry.
 */
package com.telderix.mobile.mycarlog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.telderix.mobile.mycarlog.db.ExpenseItemDB;
import com.telderix.mobile.mycarlog.db.ExpenseLogDB;
import com.telderix.mobile.mycarlog.domain.ExpenseLog;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddExpenseLogActivity extends AddBaseActivity {

    private static final String TAG = AddExpenseLogActivity.class.getName() ;

    public static final String _ID = "id";

    /**
     * The static DatePickerFragment writes the chosen date here through its activity.
     */
    private Button mButtonDate;
    private EditText mEditCost;
    private Spinner mEditExpenses ;
    private EditText mEditNote ;

    /**
     * Null for a new entry until insertToDB creates it; when editing, its id is what
     * deleteCurrentRecord removes.
     */
    private ExpenseLog trxRecord = null;

    /**
     * Display names, one slot longer than expensesListCode because the last slot holds the add
     * entry label.
     */
    private String expensesList[] ;
    /**
     * Stored item ids as strings, at the same indexes as their names in expensesList.
     */
    private String expensesListCode[] ;

    /**
     * Request code for the expense item screen. onActivityResult rebuilds the list when it
     * returns with stored items, whatever the result code.
     */
    final static int UPDATE_EXPENSES = 888 ;
    /**
     * Index of the add entry, which equals the number of stored items; it is 0 when there are
     * none, making the add entry the only one.
     */
    private int addOption = 0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expense_log);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // set record id
            _id = extras.getLong(_ID);
            // Bundle.getLong gives 0 when the key is absent, so any extras bundle means editing
            // the record with that id.
            trxRecord = loadRecord();
        }

        // Setup Toolbar
        setupToolbar(getString(R.string.title_add_expense_log));

        populateExpensesList() ;

        // setupViews attaches the adapter before displayViews selects the stored item, since
        // setSelection needs the entries in place.
        setupViews();
        displayViews();
    }

    private ExpenseLog loadRecord() {
        ExpenseLog trxRecord = null;
        if (_id != null) {
            ExpenseLogDB expenseLogDB = new ExpenseLogDB(this) ;
            expenseLogDB.open() ;
            trxRecord = expenseLogDB.getRecord(_id.toString()) ;
            expenseLogDB.close() ;

        }
        return trxRecord;
    }

    @Override
    void setupViews() {
        mButtonDate = findViewById(R.id.add_expense_log_btn_date);
        mEditCost = findViewById(R.id.add_expense_log_edit_cost);
        mEditExpenses = findViewById(R.id.add_expense_log_spinner_expenses);
        mEditNote = findViewById(R.id.add_expense_log_edit_note) ;

        initializedExpensesDropList() ;

        // A spinner also reports its first selection once shown, so with no stored items
        // (addOption 0) the item editor opens as soon as the screen appears.
        mEditExpenses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == addOption) {
                    Intent i = new Intent(AddExpenseLogActivity.this, ExpenseItemActivity.class);
                    startActivityForResult(i, UPDATE_EXPENSES);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker reads and writes selectedTime itself, so nothing is passed to it.
                DatePickerFragment datePickerFrag = new DatePickerFragment() ;
                datePickerFrag.show(getSupportFragmentManager(), "datePicker");
            }
        });

        // handle form validation on amount
        final TextInputLayout amountLabel = findViewById(R.id.add_expense_log_label_cost);
        // Each change first clears the error, then sets it again for empty text or a value of zero
        // or less; for example, an empty field or 0 shows it, while 12.5 leaves it cleared. This
        // only warns; isValidInputData checks the cost again on save.
        amountLabel.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                amountLabel.setErrorEnabled(false);
                if (s != null && s.length() != 0 ) {
                    if (s.length() > 0) {
                        // display error message if zero is input
                        if (Utils.getDoubleValue(s.toString()) <= 0) {
                            amountLabel.setError(getString(R.string.add_expense_err_amount));
                            amountLabel.setErrorEnabled(true);
                        }
                    }
                }
                else {
                    amountLabel.setError(getString(R.string.add_expense_err_amount));
                    amountLabel.setErrorEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Re-reads the stored items and installs a fresh adapter, which puts the selection back at
     * position 0.
     */
    private void initializedExpensesDropList() {
        populateExpensesList() ;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,android.R.layout.simple_spinner_item,expensesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mEditExpenses.setAdapter(adapter);
    }

    @Override
    void displayViews() {
        if (trxRecord == null) {
            // selectedTime is static and shared with other screens, so a new entry resets it to
            // the current date and time.
            selectedTime.setTime(new Date());
            mButtonDate.setText(Utils.dateFormatter.format(selectedTime.getTime()));
        }
        else {
            // When editing, both the picker's starting date and the button text come from the
            // stored expense date.
            selectedTime.setTime(trxRecord.expenseDate);
            mButtonDate.setText(Utils.dateFormatter.format(trxRecord.expenseDate));
            mEditCost.setText(Utils.valueFormatter.format(trxRecord.cost));
            mEditNote.setText(trxRecord.note);

            // The codes share the spinner's indexes, so the stored item id finds the entry even
            // after the item is renamed.
            int position = Arrays.asList(expensesListCode).indexOf("" + trxRecord.expenseId);
            mEditExpenses.setSelection(position);
        }
    }

    @Override
    void insertToDB() {

        if (trxRecord == null) trxRecord = new ExpenseLog() ;

        // store data into ExpenseLog class
        trxRecord.carId = MyApplication.getCar().id ;
        // A new Date is built from the calendar's millis, so the record holds its own value rather
        // than the shared calendar.
        trxRecord.expenseDate = new Date(selectedTime.getTimeInMillis());
        trxRecord.note = mEditNote.getText().toString();
        trxRecord.cost = Utils.getInputValue(mEditCost) ;

        // store expense name and id
        trxRecord.name = (String) mEditExpenses.getSelectedItem() ;
        // Name and id come from the same spinner position; isValidInputData has already rejected
        // the add entry, whose index has no slot in expensesListCode.
        trxRecord.expenseId = Long.parseLong(expensesListCode[mEditExpenses.getSelectedItemPosition()]) ;

        ExpenseLogDB expenseLogDB = new ExpenseLogDB(this) ;
        expenseLogDB.open() ;
        expenseLogDB.createUpdateRecord(trxRecord) ;
        expenseLogDB.close() ;
    }

    @Override
    void deleteCurrentRecord() {
        ExpenseLogDB expenseLogDB = new ExpenseLogDB(this) ;
        expenseLogDB.open() ;
        expenseLogDB.delete(trxRecord.id + "") ;
        expenseLogDB.close() ;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity is back! " + requestCode + " -- " + resultCode);
        if (requestCode == UPDATE_EXPENSES) {
            Log.d(TAG, "initialize dropdown");
            // Refreshes names, codes and addOption from the database, whatever the editor did.
            populateExpensesList() ;
            // With still no stored items the list is unchanged; a new adapter would report the add
            // entry again and reopen the editor.
            if (addOption > 0) initializedExpensesDropList() ;
        }
    }

    @Override
    boolean isValidInputData() {

        // The add entry, or no entry, names no stored expense item.
        int position = mEditExpenses.getSelectedItemPosition();
        // With 3 stored items addOption is 3, so positions 0 to 2 pass and position 3 or -1 fails.
        if (position < 0 || position >= addOption) {
            showErrorMessage(getResources().getString(R.string.add_expense_err_item));
            return false;
        }

        // A null value or an amount of zero or less is rejected, matching the field's live error.
        Double cost = Utils.getInputValue(mEditCost);
        if (cost == null || cost <= 0) {
            showErrorMessage(getResources().getString(R.string.add_expense_err_amount));
            return false;
        }
        return true ;
    }

    /**
     * Each row from getExpenses is split at '|' into an id and a name. Rows 4|Parking and 7|Tolls
     * give codes [4, 7], names [Parking, Tolls, add label] and addOption 2.
     */
    private void populateExpensesList() {
        List<String> expList = new ArrayList<>() ;

        ExpenseItemDB edb = new ExpenseItemDB(this) ;
        edb.open() ;
        expList = edb.getExpenses();
        edb.close() ;

        int i = 0 ;
        expensesList = new String[expList.size() + 1] ;
        expensesListCode = new String[expList.size()] ;
        for (String exp : expList) {
            // The bar is escaped because split takes a regular expression, where a bare | would
            // match the empty string; a name containing another | keeps only the part before it.
            String [] result = exp.split("\\|") ;
            expensesListCode[i] = result[0] ;
            expensesList[i] = result[1] ;
            i++ ;
        }
        // After the loop i equals the number of rows, so the add label lands in the extra last
        // slot.
        expensesList[i] = getResources().getString(R.string.el_add_expenses) ;
        addOption = i ;
    }


    /**
     * Static nested fragment, so it reaches the screen through the static selectedTime and its
     * activity's mButtonDate.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Calendar.MONTH is zero-based, the same convention DatePickerDialog uses, so the values
         * pass straight through.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the selected date as the default date in the picker
            int year = selectedTime.get(Calendar.YEAR);
            int month = selectedTime.get(Calendar.MONTH);
            int day = selectedTime.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * set(year, month, day) leaves the other calendar fields as they were, so the time of day
         * set in displayViews is kept. The cast assumes the hosting activity is
         * AddExpenseLogActivity, whose date button shows this picker.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date and show it on the date button
            selectedTime.set(year, month, day) ;
            ((AddExpenseLogActivity) getActivity()).mButtonDate.setText(Utils.dateFormatter.format(selectedTime.getTimeInMillis()));
        }
    }
}
