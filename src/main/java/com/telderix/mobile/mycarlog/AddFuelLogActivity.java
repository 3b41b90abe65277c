/*
 * Screen for entering or editing one fuel fill-up of the current car, where the distance can be
 * typed either as an absolute odometer reading or as a trip distance from a reference reading.
 * onCreate optionally loads the stored record, builds the views, fills them, and only then
 * attaches the fuel, price and cost watchers. Those watchers keep the three amounts consistent by
 * recomputing one field from the other two, with getAutoField choosing which one. Saving goes
 * through isValidInputData and insertToDB, and both turn the typed distance into an absolute
 * reading with getOdometer. The date picker changes the shared selectedTime and moves
 * referenceOdometer to the chosen date.
 */
package com.telderix.mobile.mycarlog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.telderix.mobile.mycarlog.db.FuelLogDB;
import com.telderix.mobile.mycarlog.domain.FuelLog;
import com.telderix.mobile.mycarlog.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddFuelLogActivity extends AddBaseActivity{
    /**
     * Intent extra key; when any extras are present, its long value becomes _id and the screen
     * edits that stored record instead of creating one.
     */
    public static final String _ID = "id";
    /**
     * Tags handed to each CustomTextWatcher; the watcher stores them but picks its branch by the
     * view id, not by these strings.
     */
    public static final String EDIT_QTY = "qt";
    public static final String EDIT_PRICE = "pr";
    public static final String EDIT_COST = "ct";
    private Button mButtonDate;
    private final static String TAG = AddFuelLogActivity.class.getName();
    private List<String> fillUpCodes;
    private TextInputLayout mLabelOdometer;
    private TextInputLayout mLabelFuel;
    private TextInputLayout mLabelCost;
    private TextInputLayout mLabelPrice;

    private EditText mInputOdometer;
    private EditText mInputFuel;
    private EditText mInputPrice;
    private EditText mInputCost;
    private EditText mInputNote;

    /**
     * Starts as the car's current reading; it is replaced by the reading for the record's date
     * when editing, and again whenever the date changes. A trip-meter entry is added to it to get
     * the absolute odometer.
     */
    private double referenceOdometer = MyApplication.getCar().odometer;
    private double referenceTripMeter = 0;
    private double inputOdometer = 0;
    private List<String> odometerTypes;
    private Spinner mSpinnerOdometerType;
    private RadioButton mFillFull;
    private RadioButton mFillPartial;
    private RadioButton mFillMissed;
    private RadioGroup mFillType;

    /**
     * Codes naming the price, fuel and cost fields, used both for the field being typed in and for
     * the field that gets recomputed; 0 means no field has been chosen yet.
     */
    public static final int AUTO_PRICE = 1;
    public static final int AUTO_FUEL = 2;
    public static final int AUTO_COST = 3;

    /**
     * currentAutoField is the field being filled in automatically, and previousEditField lets
     * getAutoField keep that choice while the user stays in the same field.
     */
    private int currentAutoField = 0;
    private int previousEditField = 0;
    private int currentEditField = 0;
    private FuelLog trxRecord=null;
    /**
     * Lets the spinner listener skip its first selection callback when a stored record is shown,
     * so the loaded odometer value is not converted to a trip distance.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fuel_log);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _id = extras.getLong(_ID);
            trxRecord =loadRecord();
            // The reference is taken for the stored entry's date rather than for today, so trip
            // distances for an older record are measured from the reading in force at that date.
            referenceOdometer = getReferenceOdometer(trxRecord.entryDate, "F");
        }

        fillUpCodes = new ArrayList<String>(Arrays.asList(getResources()
                .getStringArray(R.array.fill_up_type_code)));

        setupToolbar(getString(R.string.title_add_fuel_log));
        setupViews();
        displayViews();

        // Attached after displayViews, so putting a stored record's values into the fields does
        // not start any recalculation.
        mInputFuel.addTextChangedListener(new CustomTextWatcher(mInputFuel, EDIT_QTY));
        mInputPrice.addTextChangedListener(new CustomTextWatcher(mInputPrice, EDIT_PRICE));
        mInputCost.addTextChangedListener(new CustomTextWatcher(mInputCost, EDIT_COST));


    }

    @Override
    void setupViews() {
        mLabelOdometer = findViewById(R.id.add_fuel_label_odometer);
        mLabelFuel = findViewById(R.id.add_fuel_label_fuel);
        mLabelCost = findViewById(R.id.add_fuel_label_cost);
        mLabelPrice = findViewById(R.id.add_fuel_label_price);

        fillUpCodes = new ArrayList<String>(Arrays.asList(getResources()
                .getStringArray(R.array.fill_up_type_code)));

        odometerTypes = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.odometer_type)));

        mInputOdometer = findViewById(R.id.add_fuel_edit_odometer);
        mInputFuel = findViewById(R.id.add_fuel_edit_fuel);
        mInputPrice = findViewById(R.id.add_fuel_edit_price);
        mInputCost = findViewById(R.id.add_fuel_edit_cost);
        mInputNote = findViewById(R.id.add_fuel_edit_note);
        mFillFull = findViewById(R.id.add_fuel_fill_full);
        mFillPartial = findViewById(R.id.add_fuel_fill_partial);
        mFillMissed= findViewById(R.id.add_fuel_fill_missed);
        mFillType = findViewById(R.id.add_fuel_fill_type);
        // New entries default to a full fill; displayViews overrides this for a stored record.
        mFillFull.setChecked(true);
        mFillPartial.setChecked(false);
        mFillMissed.setChecked(false);

        mSpinnerOdometerType = findViewById(R.id.add_fuel_spinner_odometer_type);
        mSpinnerOdometerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the first callback for a stored record is skipped; later spinner changes
                // convert the field's current value as usual.
                if((trxRecord!=null)&&firstLoad){
                    firstLoad = false;
                    return;
                }
                // Switching to trip mode turns the typed absolute reading into a distance: with
                // reference 12000 and input 12350, the field becomes 350.
                if(position==1){//trip meter
                    mInputOdometer.setHint("");
                    if(!Utils.isEmpty(mInputOdometer) ) {
                        Log.d(TAG,"odo to trip;"+mInputOdometer);
                        inputOdometer = Utils.getInputValue(mInputOdometer);
                        referenceTripMeter = inputOdometer - referenceOdometer;
                        mInputOdometer.setText(
                                Utils.distanceFormatter.format(referenceTripMeter));
                    }
                }else{//odometer
                    // Switching back adds the reference again (350 becomes 12350), and the label
                    // shows the reference reading so the user can see the base.
                    mLabelOdometer.setHint(getString(R.string.odometer)+
                                    " ("+Utils.distanceFormatter.format(referenceOdometer)+")");

                    if(!Utils.isEmpty(mInputOdometer) ) {
                        Log.d(TAG,"trip to odo;"+mInputOdometer);
                        referenceTripMeter = Utils.getInputValue(mInputOdometer);
                        inputOdometer = referenceOdometer + referenceTripMeter;
                        mInputOdometer.setText(
                                Utils.distanceFormatter.format(inputOdometer));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mInputOdometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing in the odometer clears any "empty value" error that isValidInputData set
                // on its label.
                mLabelOdometer.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mButtonDate = findViewById(R.id.add_fuel_btn_date);
        mButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        });
    }

    @Override
    void displayViews() {
        // A reference of zero or less leaves nothing to measure a trip from, so the spinner is
        // disabled and the entry stays absolute.
        if(referenceOdometer<=0)
            mSpinnerOdometerType.setEnabled(false);

        // New entries start dated now; stored ones show their saved date and values, and the
        // odometer is shown as the absolute reading.
        if(trxRecord==null) {
            selectedTime.setTime(new Date());
            mButtonDate.setText(
                    Utils.dateFormatter.format(selectedTime.getTimeInMillis()));
        }else{
            Log.d(TAG, "odometer readout = "+trxRecord.odometer + " fmt="+Utils.distanceFormatter.format(trxRecord.odometer));
            selectedTime.setTime(trxRecord.entryDate);
            mButtonDate.setText(
                    Utils.dateFormatter.format(trxRecord.entryDate));
            mInputOdometer.setText(
                    Utils.distanceFormatter.format(trxRecord.odometer));
            mInputFuel.setText(Utils.volumeFormatter.format(trxRecord.fuel));
            mInputPrice.setText(
                    Utils.priceFormatter.format(trxRecord.price));
            mInputCost.setText(
                    Utils.valueFormatter.format(trxRecord.cost));
            mInputNote.setText(trxRecord.note);
            initRadioGroup(trxRecord.fillType);
        }
    }

    /**
     * "F" checks full and "P" checks partial, while any other code, including an unknown one,
     * checks missed.
     */
    void initRadioGroup(String fillType){
        switch(fillType){
            case "F":
                mFillFull.setChecked(true);
                break;
            case "P":
                mFillPartial.setChecked(true);
                break;
            default:
                mFillMissed.setChecked(true);
        }
    }

    /**
     * Inverse of initRadioGroup; when neither full nor partial is checked, the missed code is
     * returned.
     */
    String getFillTypeValue(){
        if(mFillFull.isChecked())
            return "F";
        if(mFillPartial.isChecked())
            return "P";
        return "MF";
    }

    /**
     * Called from DatePickerFragment after a new date is picked. It recomputes the reference for
     * that date, and in trip mode shows it as the field's hint.
     */
    void updateSelectedTime(){
        Log.d(TAG,"updated selected time");
        referenceOdometer = getReferenceOdometer(new Date(selectedTime.getTimeInMillis()),"F");
        if(mSpinnerOdometerType.getSelectedItemPosition()==1)
            mInputOdometer.setHint(Utils.distanceFormatter.format(referenceOdometer));
    }

    @Override
    void insertToDB() {
        if(trxRecord == null)
            trxRecord = new FuelLog();
        Log.d(TAG, "Input value = " + mInputPrice + " fmt="+Utils.getInputValue(mInputPrice) );
        trxRecord.carId = MyApplication.getCar().id;
        trxRecord.entryDate = new Date(selectedTime.getTimeInMillis());
        // Stored as an absolute reading whatever mode the spinner is in, because getOdometer adds
        // the reference in trip mode.
        trxRecord.odometer = getOdometer(Utils.getInputValue(mInputOdometer));
        trxRecord.fuel = Utils.getInputValue(mInputFuel);

        trxRecord.price = Utils.getInputValue(mInputPrice);
        trxRecord.note = mInputNote.getText().toString();
        trxRecord.cost = Utils.getInputValue(mInputCost);
        // Car id and units are copied from the current car each time, so an edited record takes on
        // that car's present units.
        trxRecord.fillType = getFillTypeValue();
        trxRecord.volumeUnit = MyApplication.getCar().volumeUnit;
        trxRecord.distanceUnit = MyApplication.getCar().distanceUnit;

        FuelLogDB db = new FuelLogDB(this);
        db.open();
        // A record built here has no id of its own, while a loaded one keeps the id it was read
        // with, and createUpdateRecord receives either.
        db.createUpdateRecord(trxRecord);
        db.close();
    }

    /**
     * Returns null when no id was given; onCreate only calls it after setting _id from the extras.
     */
    private FuelLog loadRecord() {
        if(_id!=null){ //view
            FuelLogDB db = new FuelLogDB(this);
            db.open();
            FuelLog record = db.getRecord(_id.toString());
            db.close();
            return record;
        }

        return null;
    }

    /**
     * Uses the loaded record's id, so it depends on trxRecord having been loaded.
     */
    void deleteCurrentRecord(){
        FuelLogDB db = new FuelLogDB(this);
        db.open();
        db.delete(""+trxRecord.id);
        db.close();
    }

    /**
     * Position 0 means odometer mode and the value is returned as typed; in trip mode, reference
     * 12000 and input 350 give 12350.
     */
    private double getOdometer(double odometer){
        if(mSpinnerOdometerType.getSelectedItemPosition()==0) //odometer
            return odometer;
        else //trip meter
            return odometer+referenceOdometer;
    }

    /**
     * Checks every field instead of stopping at the first empty one, so all empty fields are
     * flagged at once. The odometer is then checked against other entries with validateOdometer,
     * using the absolute reading at the chosen date.
     */
    boolean isValidInputData(){
        boolean isInputValid = true;
        String errMsg = getString(R.string.error_empty_value);
        if(Utils.isEmpty(mInputOdometer)) {
            mLabelOdometer.setErrorEnabled(true);
            mLabelOdometer.setError(errMsg);
            isInputValid = false;
        }
        if(Utils.isEmpty(mInputFuel)) {
            mLabelFuel.setErrorEnabled(true);
            mLabelFuel.setError(errMsg);
            isInputValid = false;
        }
        if(Utils.isEmpty(mInputCost)) {
            mLabelCost.setErrorEnabled(true);
            mLabelCost.setError(errMsg);
            isInputValid = false;
        }
        if(Utils.isEmpty(mInputPrice)) {
            mLabelPrice.setErrorEnabled(true);
            mLabelPrice.setError(errMsg);
            isInputValid = false;
        }

        String odoError = validateOdometer(new Date(selectedTime.getTimeInMillis()),
                getOdometer(Utils.getInputValue(mInputOdometer)), "F");

        if(odoError!=null)
            showErrorMessage(odoError);

        Log.d(TAG, " data error="+isInputValid + " odoError="+odoError);
        return isInputValid && (odoError==null);
    }

    /**
     * The choice is recomputed only when the user moves to a different field; while they keep
     * typing in one field, the previous choice is returned. For example, editing price with fuel
     * 40 picks cost, but editing price with fuel 0 picks fuel. Editing fuel picks price when a
     * cost exists, and cost otherwise.
     */
    private int getAutoField(double fuel,double price, double cost){


        if(previousEditField == currentEditField)
            return  currentAutoField;

        previousEditField = currentEditField;
        switch(currentEditField){
            case AUTO_PRICE:
                return (fuel>0)?AUTO_COST:AUTO_FUEL;
            case AUTO_FUEL:
                return (cost>0)?AUTO_PRICE:AUTO_COST;
            case AUTO_COST:
                return (fuel>0)?AUTO_PRICE:AUTO_COST;
        }
        return 0;
    }

    /**
     * This is a static class, so it works through its activity's mButtonDate and the shared
     * selectedTime. It updates the date and the button label, then has the activity move the
     * reference reading to the chosen date.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * The dialog opens on the date already held in selectedTime.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new DatePickerDialog(getActivity(), this,
                    selectedTime.get(Calendar.YEAR), selectedTime.get(Calendar.MONTH),
                    selectedTime.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * set(year, month, day) changes only the date and keeps the time of day already in
         * selectedTime.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            selectedTime.set(year, month, day);
            ((AddFuelLogActivity) getActivity()).mButtonDate.setText(
                    Utils.dateFormatter.format(selectedTime.getTimeInMillis()));
            ((AddFuelLogActivity) getActivity()).updateSelectedTime();
        }
    }

    /**
     * Inner class sharing the activity's fields. Every change in fuel, price or cost clears the
     * errors and re-reads all three values before recomputing one of them.
     */
    private class CustomTextWatcher implements TextWatcher {
        private EditText mEditText;
        private String inputField;

        public CustomTextWatcher(EditText e, String field) {
            mEditText = e;
            inputField = field;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable s) {
            // Any edit to the amounts also clears the odometer error.
            mLabelOdometer.setErrorEnabled(false);
            mLabelFuel.setErrorEnabled(false);
            mLabelPrice.setErrorEnabled(false);
            mLabelCost.setErrorEnabled(false);

            double qty = Utils.getInputValue(mInputFuel);
            double price = Utils.getInputValue(mInputPrice);
            double cost = Utils.getInputValue(mInputCost);

            switch(mEditText.getId()){
                case R.id.add_fuel_edit_fuel:
                    // Only the focused field recalculates. A value this code writes into another
                    // field calls that field's watcher too, but it is not focused, so the chain
                    // stops after one step.
                    if(mInputFuel.isFocused()){
                        currentEditField = AUTO_FUEL;
                        currentAutoField = getAutoField(qty,price, cost);
                        if(AUTO_COST == currentAutoField){
                            // Cost is fuel times price: 40 units at 1.5 gives 60.
                            mInputCost.setText(Utils.valueFormatter.format(qty * price));
                        }else{
                            // Price is cost divided by fuel (60 / 40 = 1.5), skipped when fuel is
                            // zero to avoid dividing by zero.
                            if(qty>0)
                                mInputPrice.setText(Utils.priceFormatter.format(cost / qty));
                        }
                    }
                    break;
                case R.id.add_fuel_edit_price:
                    if(mInputPrice.isFocused()){
                        currentEditField = AUTO_PRICE;
                        currentAutoField = getAutoField(qty,price, cost);
                        if(AUTO_COST == currentAutoField){
                            mInputCost.setText(Utils.valueFormatter.format(qty * price));
                        }else{
                            // Fuel is cost divided by price, skipped when price is zero.
                            if(price>0)
                                mInputFuel.setText(Utils.volumeFormatter.format(cost / price));
                        }
                    }
                    break;
                case R.id.add_fuel_edit_cost:
                    if(mInputCost.isFocused()){
                        currentEditField = AUTO_COST;
                        currentAutoField = getAutoField(qty,price, cost);
                        // When cost is edited, price is derived if fuel is known. Otherwise fuel
                        // is derived from the price.
                        if(AUTO_PRICE == currentAutoField){
                            if(qty>0)
                                mInputPrice.setText(Utils.priceFormatter.format(cost / qty));
                        }else{
                            if(price>0)
                                mInputFuel.setText(Utils.volumeFormatter.format(cost / price));
                        }
                    }
                    break;
            }
        }
    }
}
