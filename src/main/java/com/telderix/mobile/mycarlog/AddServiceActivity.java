/*
 * Screen for adding or editing a service item of the current car: a name, an optional distance
 * interval, an optional month interval and a note. onCreate loads the stored record when an id is
 * passed, then builds and fills the views. Saving validates that a name is given and writes the
 * record through ServicesDB.
 */
package com.telderix.mobile.mycarlog;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.telderix.mobile.mycarlog.db.ServicesDB;
import com.telderix.mobile.mycarlog.domain.Services;
import com.telderix.mobile.mycarlog.util.Utils;

public class AddServiceActivity extends AddBaseActivity {
    private static final String TAG = "com.telderix.mobile.mycarlog.AddServiceActivity";

    public static final String _ID = "id";
    private EditText mEditName;
    private EditText mEditEveryMileage;
    private EditText mEditEveryMonth;
    private EditText mEditNote;
    private TextView mDistantUnit;
    private Services trxRecord = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);

        // Any extras switch the screen to edit mode, with the id read under the _ID key.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _id = extras.getLong(_ID);
            trxRecord =loadRecord();
        }
        setupToolbar(getString(R.string.title_add_services));
        setupViews();
        displayViews();
    }

    @Override
    void setupViews(){
        mEditName = findViewById(R.id.add_service_edit_name);
        mEditEveryMileage =findViewById(R.id.add_service_edit_after_mileage);
        mEditEveryMonth = findViewById(R.id.add_service_edit_after_month);
        mEditNote = findViewById(R.id.add_service_edit_note);
        mDistantUnit = findViewById(R.id.add_service_text_dist_unit);
    }

    @Override
    void displayViews(){
        // The distance unit label comes from the current car whether the screen is adding or
        // editing.
        mDistantUnit.setText(MyApplication.getCar().distanceUnit);
        if(trxRecord!=null){
            mEditEveryMileage.setText("");
            mEditEveryMileage.setText("");
            mEditName.setText(trxRecord.name);
            mEditNote.setText(trxRecord.note);
            // Intervals of zero or less are stored as "not set", so the field is left empty
            // instead of showing 0.
            if(trxRecord.afterXmileage > 0)
                mEditEveryMileage.setText(""+trxRecord.afterXmileage);
            if(trxRecord.afterXmonths > 0)
                mEditEveryMonth.setText(""+trxRecord.afterXmonths);
        }
    }


    private Services loadRecord() {
        if(_id!=null){ //view
            ServicesDB db = new ServicesDB(this);
            db.open();
            Services record = db.getRecord(_id.toString());
            db.close();
            return record;
        }

        return null;
    }

    @Override
    void deleteCurrentRecord(){
        ServicesDB db = new ServicesDB(this);
        db.open();
        // deleteAll takes an array of ids; here it holds only the loaded record's id.
        db.deleteAll(new String[]{""+trxRecord.id});
        db.close();
    }

    @Override
    void insertToDB(){
        if(trxRecord==null)
            trxRecord = new Services();

        trxRecord.carId = MyApplication.getCar().id;
        trxRecord.name = mEditName.getText().toString();
        trxRecord.note = mEditNote.getText().toString();
        // Both intervals are reset to 0 first, so clearing a field stores "not set" instead of
        // keeping the old value.
        trxRecord.afterXmileage = 0;
        trxRecord.afterXmonths = 0;

        // An empty field keeps 0. Text that is not a whole number makes Integer.valueOf throw
        // NumberFormatException.
        if(!Utils.isEmpty(mEditEveryMileage))
            trxRecord.afterXmileage =
                    Integer.valueOf(mEditEveryMileage.getText().toString());
        if(!Utils.isEmpty(mEditEveryMonth))
            trxRecord.afterXmonths =
                Integer.valueOf(mEditEveryMonth.getText().toString());

        ServicesDB db = new ServicesDB(this);
        db.open();
        db.createUpdateRecord(trxRecord);
        db.close();
    }

    @Override
    boolean isValidInputData(){
        if(Utils.isEmpty(mEditName)){
            showErrorMessage(getResources().getString(R.string.add_services_err_name));
            return false;
        }
        return true;
    }
}
