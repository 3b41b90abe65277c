/*
 * Lets the user create a car or edit an existing one, reading it through CarDB by the id passed in
 * the launch extras and writing it back when saved. onCreate loads the record and reads the three
 * unit-code arrays, then setupViews finds the widgets and fills the spinners before displayViews
 * copies the car into them, so that order must stay. Saving comes from the base class menu
 * handling, which calls isValidInputData and then insertToDB. insertToDB also replaces the app's
 * current car when that car was edited, and starts a background fuel log update when a unit
 * changed.
 */
package com.telderix.mobile.mycarlog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.telderix.mobile.mycarlog.db.CarDB;
import com.telderix.mobile.mycarlog.domain.Car;
import com.telderix.mobile.mycarlog.task.GetDataFromDB;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Activity used for creating and editing car data
 */

public class AddCarActivity extends AddBaseActivity implements  AsyncActivity {

    private static final String TAG = AddCarActivity.class.getName() ;

    /**
     * Same key text as the base class constant, so a caller may use either one to pass the id.
     */
    public static final String _ID = "id";

    private TextInputEditText mInputName ;
    private AutoCompleteTextView mInputMake;
    private TextInputEditText mInputModel ;
    private TextInputEditText mInputYear ;
    private TextInputEditText mInputRegistration ;
    private TextInputEditText mInputVIN ;
    private TextInputEditText mInputInsurance ;
    private TextInputEditText mInputNote;
    private Spinner mSpinnerDistance ;
    private Spinner mSpinnerVolume ;
    private Spinner mSpinnerConsumption ;

    /**
     * Stored unit codes, each list parallel to the display array its spinner shows, so spinner
     * index i maps to code i in both displayViews and insertToDB.
     */
    private List<String> distanceUnitCode ;
    private List<String> volumeUnitCode ;
    private List<String> measurementUnitCode ;

    /**
     * Units as loaded from the database; for a new car they stay empty, so saving a new car always
     * differs from them and starts the fuel log update.
     */
    private String originalDistanceUnit = "" ;
    private String originalVolumeUnit = "" ;

    /**
     * Null until loadRecord finds a record or insertToDB creates one.
     */
    private Car car = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // set record id
            _id = extras.getLong(_ID);
            // Bundle.getLong gives 0 when the key is absent, so any extras bundle makes this an
            // edit; _id is set on the line before because loadRecord reads it.
            car = loadRecord();
            originalDistanceUnit = car.distanceUnit;
            originalVolumeUnit = car.volumeUnit;
        }

        // setup distance unit code
        distanceUnitCode = Arrays.asList(
                getResources().getStringArray(R.array.distance_unit_code));

        // setup volume unit code
        volumeUnitCode = Arrays.asList(
                getResources().getStringArray(R.array.volume_unit_code));

        // setup consumption unit code
        measurementUnitCode = Arrays.asList(
                getResources().getStringArray(R.array.measurement_code));

        // setupViews and displayViews run last, after the code lists are read, because
        // displayViews looks up spinner positions in those lists.
        setupToolbar(getString(R.string.add_car_title));

        setupViews();
        displayViews();
    }

    @Override
    void setupViews() {
        mInputName = findViewById(R.id.add_car_edit_name);
        mInputMake = findViewById(R.id.add_car_edit_make);
        mInputModel = findViewById(R.id.add_car_edit_model);
        mInputYear = findViewById(R.id.add_car_edit_year);
        mInputRegistration = findViewById(R.id.add_car_edit_registration);
        mInputVIN = findViewById(R.id.add_car_edit_vin);
        mInputInsurance = findViewById(R.id.add_car_edit_insurance);
        mInputNote = findViewById(R.id.add_car_edit_note);
        mSpinnerDistance = findViewById(R.id.add_car_spinner_distance);
        mSpinnerVolume = findViewById(R.id.add_car_spinner_volume);
        mSpinnerConsumption = findViewById(R.id.add_car_spinner_consumption);

        // setup make autocomplete
        String[] listMakeArray = getResources().getStringArray(R.array.car_maker);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this,android.R.layout.simple_list_item_1,listMakeArray);
        mInputMake.setAdapter(adapter);
        // Suggestions from the make list appear only after two characters are typed.
        mInputMake.setThreshold(2);

        // setup dropdown menu for distance
        ArrayAdapter<CharSequence> distanceAdapter = ArrayAdapter.createFromResource(this,
                R.array.distance_unit, android.R.layout.simple_spinner_item);
        distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerDistance.setAdapter(distanceAdapter);

        // setup dropdown menu for volume
        ArrayAdapter<CharSequence> volumeAdapter = ArrayAdapter.createFromResource(this,
                R.array.volume_unit, android.R.layout.simple_spinner_item);
        volumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerVolume.setAdapter(volumeAdapter);

        // setup dropdown menu for consumption
        ArrayAdapter<CharSequence> consumptionAdapter = ArrayAdapter.createFromResource(this,
                R.array.measurement_unit, android.R.layout.simple_spinner_item);
        consumptionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerConsumption.setAdapter(consumptionAdapter);
    }

    @Override
    void displayViews() {
        if (car != null) {
            mInputName.setText(car.name);
            mInputMake.setText(car.make);
            mInputModel.setText(car.model);
            mInputYear.setText(car.year);
            mInputRegistration.setText(car.registrationNo);
            mInputVIN.setText(car.vin);
            mInputInsurance.setText(car.insurance);
            mInputNote.setText(car.note);

            // indexOf returns -1 when the stored code is not in the list.
            int position = distanceUnitCode.indexOf(car.distanceUnit);
            mSpinnerDistance.setSelection(position);
            position = volumeUnitCode.indexOf(car.volumeUnit);
            mSpinnerVolume.setSelection(position);
            position = measurementUnitCode.indexOf(car.mpgUnit);
            mSpinnerConsumption.setSelection(position);
        }
    }

    @Override
    void insertToDB() {

        // A new Car is made only when adding; editing reuses the loaded object, so its id reaches
        // createUpdateRecord.
        if (car == null) car = new Car() ;

        car.name = mInputName.getText().toString();
        car.make = mInputMake.getText().toString();
        car.model = mInputModel.getText().toString();
        car.year = mInputYear.getText().toString();
        car.registrationNo = mInputRegistration.getText().toString();
        car.vin = mInputVIN.getText().toString();
        car.insurance = mInputInsurance.getText().toString();
        car.note = mInputNote.getText().toString() ;

        // Spinner positions become codes through the parallel lists; for example, selection 1
        // stores distanceUnitCode.get(1).
        car.distanceUnit = distanceUnitCode.get(mSpinnerDistance.getSelectedItemPosition());
        car.volumeUnit = volumeUnitCode.get(mSpinnerVolume.getSelectedItemPosition());
        car.mpgUnit = measurementUnitCode.get(mSpinnerConsumption.getSelectedItemPosition());

        CarDB carDB = new CarDB(this) ;
        carDB.open() ;
        carDB.createUpdateRecord(car) ;
        carDB.close() ;

        // When the saved car is the app's current car, the current car is replaced by the saved
        // object so later reads see the new values.
        if (MyApplication.getCar().id == car.id)
            MyApplication.setCar(car);

        // Update data if unit has been changed
        if (!originalDistanceUnit.equals(car.distanceUnit)
                || !originalVolumeUnit.equals(car.volumeUnit)) {
            // The update runs on the thread pool, with the update type and the current car's id as
            // a string rather than the saved car's id.
            new GetDataFromDB(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{GetDataFromDB.UPDATE_FUEL_LOG, MyApplication.getCar().id + ""});
        }
    }

    @Override
    boolean isValidInputData() {
        // Only the name is required; every other field may be saved empty.
        if (Utils.isEmpty(mInputName)) {
            showErrorMessage(getResources().getString(R.string.add_car_err_name));
            return false;
        }
        return true ;
    }

    private Car loadRecord() {
        Car car = null;
        // With no id there is nothing to read and null is returned, which displayViews treats as a
        // new car.
        if (_id != null) {
            CarDB carDB = new CarDB(this) ;
            carDB.open() ;
            car = carDB.getRecord(_id.toString()) ;
            carDB.close() ;
        }
        return car;
    }

    @Override
    void deleteCurrentRecord() {
        CarDB carDB = new CarDB(this) ;
        carDB.open() ;
        // deleteAll takes an array of ids; here it holds only this car's id.
        carDB.deleteAll(new String[]{"" + car.id}) ;
        carDB.close() ;
    }

    /**
     * Required by AsyncActivity; the empty body leaves this screen unchanged when it is called.
     */
    @Override
    public void setResult(Car car) {

    }
}
