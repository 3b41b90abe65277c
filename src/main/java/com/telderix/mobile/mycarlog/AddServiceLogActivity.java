/*
 * Lets the user add a new service log entry for the current car or edit an existing one. onCreate
 * reads the service id, record id and service name from the intent. If the record id is above -1
 * it loads that record, then wires the views and fills them with either defaults or the record's
 * values. On save, isValidInputData checks the odometer for the chosen date, and insertToDB builds
 * or updates a ServiceLog from the inputs and writes it through ServiceLogDB. The chosen date
 * lives in the static selectedTime, which both the activity and DatePickerFragment read and write.
 */
package com.telderix.mobile.mycarlog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.db.ServiceLogDB;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.domain.ServiceLog;
import com.telderix.mobile.mycarlog.task.GetDataFromDB;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.Calendar;
import java.util.Date;

public class AddServiceLogActivity extends AddBaseActivity implements AsyncActivity {
    private static final String TAG = AddServiceLogActivity.class.getName();
    /**
     * The static DatePickerFragment updates the label through its activity.
     */
    private Button mButtonDate;
    private EditText mEditOdometer, mEditCost, mEditNote;
    private TextView mTextCurrency, mTextDistantUnit;
    /**
     * Id of the service this entry belongs to; -1 when the intent lacks it. It is copied only into
     * records created here, never into loaded ones.
     */
    private Long serviceId;
    private String serviceName;
    //not null when modify
    private ServiceLog trxRecord;
    public static final String SERVICE_NAME="service_name",
            SERVICE_ID="service_id",
            _ID="id";

    /**
     * Becomes true once the background odometer load calls back into setResult.
     */
    private boolean odometerReadingDone = false;

    public AddServiceLogActivity() {
        trxRecord = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service_log);
        // Keeps the soft keyboard closed when the screen opens, so the form is visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Loads the odometer list for the current car. Its only effect is to set
        // odometerReadingDone in setResult; the loaded Car is not used.
        new GetDataFromDB(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GetDataFromDB.RETRIEVE_ODOMETER_LIST, "" + MyApplication.getCar().id);

        // Missing extras default to -1. For _ID that means a new entry, since loadRecord only
        // queries ids above -1.
        serviceId = getIntent().getLongExtra(SERVICE_ID, -1);
        _id = getIntent().getLongExtra(_ID, -1);
        serviceName=getIntent().getStringExtra(SERVICE_NAME);

        // Order matters: displayViews picks its branch from trxRecord and writes into the fields
        // that setupViews assigns, so both must run before it.
        trxRecord = loadRecord();
        setupToolbar(serviceName);
        setupViews();
        displayViews();
    }

    @Override
    public void setResult(Car result) {
        odometerReadingDone = true;
    }

    /**
     * Returns null for a new entry (_id null or below 0). Otherwise it opens the DB, fetches by
     * the id as a string and closes it; an intent carrying 12 queries getRecord("12").
     */
    private ServiceLog loadRecord() {
        ServiceLog trx = null;
        if (_id != null && _id > -1) {
            ServiceLogDB db = new ServiceLogDB(this);
            db.open();
            trx = db.getRecord(_id.toString());
            db.close();
        }
        return trx;
    }

    @Override
    void deleteCurrentRecord() {
        ServiceLogDB db = new ServiceLogDB(this);
        db.open();
        db.delete("" + trxRecord.id);
        db.close();
    }

    void setupViews() {
        mEditOdometer = findViewById(R.id.add_service_log_edit_odometer);
        mEditCost = findViewById(R.id.add_service_log_edit_cost);
        mEditNote = findViewById(R.id.add_service_log_edit_note);

        mButtonDate = findViewById(R.id.add_service_log_btn_date);
        mButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh fragment is shown on each click, and it takes its starting date from
                // selectedTime.
                DialogFragment date = new DatePickerFragment();
                date.show(getSupportFragmentManager(), "datePicker");
            }
        });

        final TextInputLayout amountLabel = findViewById(R.id.add_service_log_label_cost);
        // The error is cleared on every change and set again when the field is empty or parses to
        // a value not above 0. The negated comparison also flags NaN. This only marks the field;
        // isValidInputData does not check the cost.
        amountLabel.getEditText().addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                amountLabel.setErrorEnabled(false);
                if (s == null || s.length() == 0) {
                    amountLabel.setError(getString(R.string.add_expense_err_amount));
                    amountLabel.setErrorEnabled(true);
                } else if (s.length() > 0) {
                    double val = Utils.getDoubleValue(s.toString());
                    if (!(val > 0)) {
                        amountLabel.setError(getString(R.string.add_expense_err_amount));
                        amountLabel.setErrorEnabled(true);
                    }
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    /**
     * New entry: the date is set to now and the odometer hint shows the car's current reading.
     * Edit: selectedTime takes the record's date, so the picker opens on it, and the fields are
     * filled with the record's formatted values.
     */
    void displayViews() {
        if (trxRecord == null) {
            selectedTime.setTime(new Date());
            mButtonDate.setText(Utils.dateFormatter.format(selectedTime.getTimeInMillis()));
            TextInputLayout odoLabel = findViewById(R.id.add_service_log_label_odometer);
            odoLabel.setHint(getString(R.string.odometer) + " (" + Utils.distanceFormatter.format(MyApplication.getCar().odometer) + ")");
        } else {
            Log.d(TAG, "cost=" + trxRecord.cost + " fmt=" + Utils.valueFormatter.format(trxRecord.cost));
            selectedTime.setTime(trxRecord.entryDate);
            mButtonDate.setText(Utils.dateFormatter.format(trxRecord.entryDate));
            mEditOdometer.setText(Utils.distanceFormatter.format(trxRecord.odometer));
            mEditCost.setText(Utils.valueFormatter.format(trxRecord.cost));
            mEditNote.setText(trxRecord.note);
        }
    }

    /**
     * A new record gets its service and car ids only once. Every later call reuses the same
     * object, so repeated saves pass the same ServiceLog to createUpdateRecord. Date, odometer,
     * note, cost and distance unit are overwritten from the current inputs each time, with the
     * unit taken from the current car even when editing.
     */
    void insertToDB() {
        if (trxRecord == null) {
            trxRecord = new ServiceLog();
            trxRecord.serviceId = serviceId;
            trxRecord.carId = MyApplication.getCar().id;
        }

        // A new Date built from the millis keeps later changes to the shared selectedTime from
        // altering the record.
        trxRecord.entryDate = new Date(selectedTime.getTimeInMillis());
        trxRecord.odometer = Utils.getInputValue(mEditOdometer);
        trxRecord.note = mEditNote.getText().toString();
        trxRecord.cost = Utils.getInputValue(mEditCost);
        trxRecord.distantUnit = MyApplication.getCar().distanceUnit;

        ServiceLogDB db = new ServiceLogDB(this);
        db.open();
        db.createUpdateRecord(trxRecord);
        db.close();
    }

    /**
     * Only the odometer is checked: validateOdometer returns a message or null for the selected
     * date, reading and the code "S", and any message is shown before returning false.
     */
    boolean isValidInputData() {
        String errorMsg = validateOdometer(new Date(selectedTime.getTimeInMillis()), Utils.getInputValue(mEditOdometer), "S");
        if (errorMsg != null) {
            showErrorMessage(errorMsg);
        }
        return errorMsg == null;
    }

    /**
     * Static nested class so the system can recreate the fragment. It shares the date through the
     * static selectedTime and its activity's mButtonDate.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * The dialog opens on the day currently held in selectedTime.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int y = selectedTime.get(Calendar.YEAR),
                    m = selectedTime.get(Calendar.MONTH),
                    d = selectedTime.get(Calendar.DATE);
            return new DatePickerDialog(getActivity(), this, y, m, d);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // Calendar.set(year, month, day) keeps the existing time of day. Both DatePicker and
            // Calendar count months from 0, so the value passes through unchanged. The cast
            // requires that this fragment is hosted by AddServiceLogActivity.
            selectedTime.set(year, month, day);
            ((AddServiceLogActivity) getActivity()).mButtonDate.setText(Utils.dateFormatter.format(selectedTime.getTimeInMillis()));
        }
    }

}
