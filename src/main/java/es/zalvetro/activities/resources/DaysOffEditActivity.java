/*
 * Lets the user change or delete one vacation (days off) of the resource last selected in the
 * application. It gets a "dates" extra holding the text of a list row, splits it on " ... " into
 * start and end, converts both to storage format, and scans the application's auxiliary vacations
 * for that resource to keep a copy of the matching entry in original. Two buttons show the start
 * and end dates, and tapping one opens a DatePickerFragment set to the date on that button. Its
 * listeners keep start no later than end. Done finds the stored entry through contains and indexOf
 * on original and changes its dates in place. Delete, once confirmed, removes it. Both return
 * RESULT_FIRST_USER, and cancel returns RESULT_CANCELED.
 */
package es.zalvetro.activities.resources;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import es.zalvetro.ZalvetroApplication;
import es.zalvetro.activities.tasks.dialogs.DatePickerFragment;
import es.zalvetro.model.Vacation;
import es.zalvetro.util.DateUtil;
import es.zalvetro.util.ScreenUtil;
import es.solbetor.R;

import java.util.Calendar;
import java.util.Date;

public class DaysOffEditActivity extends FragmentActivity {

    /*
     *  Date format is:
     *
     *  Starting date
     *  " ... "
     *  Ending date
     *
     */

    Button btnStart;
    Button btnEnd;
    /**
     * Raw "dates" extra as received, such as "start ... end" in display format; stays null when
     * the activity starts without extras.
     */
    String dateOriginal;
    /**
     * Copy of the vacation matching the received dates, used later to find the stored entry. It
     * stays null when there are no extras, when the split does not give two parts, or when nothing
     * matches. If several entries match, the last one scanned wins because the loop never breaks.
     */
    Vacation original;

    float density;

    static final int startDateDialogId = 0;
    static final int endDateDialogId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get the screen parameters
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;  // screen density

        //
        /// setting screen size
        //
        int ss = ScreenUtil.getScreenSize(this);

        // On large or bigger screens the activity shows as a small dimmed floating window.
        // requestWindowFeature has to run before setContentView. The size is given in dp and
        // turned into pixels by density, so density 2.0 gives 1030 x 270*2 = 540 px.
        if (ss >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = 0.1f;
            getWindow().setAttributes(params);
            getWindow().setLayout((int)(515 * density), (int)(270 * density));
        }

        setContentView(R.layout.daysoffedit);

        btnStart = (Button)findViewById(R.id.days_off_edit_start_btn);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the picker on the date the button shows now. Calendar.MONTH is zero-based,
                // as the picker's monthOfYear is, which is why the listeners add 1 before
                // formatting.
                Calendar cal = DateUtil.stringToCalendar(btnStart.getText().toString());
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                Bundle b = new Bundle();
                b.putInt("year", year);
                b.putInt("month", month);
                b.putInt("day", day);

                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setArguments(b);

                // The callback is attached before show so the chosen date reaches
                // startDateChangedListener, which updates btnStart and clamps it.
                newFragment.setCallback(startDateChangedListener);
                newFragment.show(getSupportFragmentManager(), "startdate");
            }
        });

        btnEnd = (Button)findViewById(R.id.days_off_edit_end_btn);
        btnEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Calendar cal = DateUtil.stringToCalendar(btnEnd.getText().toString());
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                Bundle b = new Bundle();
                b.putInt("year", year);
                b.putInt("month", month);
                b.putInt("day", day);

                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.setArguments(b);

                // Same as the start button, but the result goes to endDateChangedListener.
                newFragment.setCallback(endDateChangedListener);
                newFragment.show(getSupportFragmentManager(), "enddate");
            }
        });

        // retrieving vacation data
        String startDt = "", endDt = "";
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            // Expected form is the list row text: start date, " ... ", end date, both in display
            // format.
            dateOriginal = extras.getString("dates");

            // splitting into starting and ending dates
            String[] dates = dateOriginal.split(" ... ");

            // Any other number of parts, for example no separator, leaves startDt and endDt as
            // empty strings and original null.
            if (dates.length == 2) {

                // converting to storage format
                startDt = DateUtil.getDateToStore(dates[0]);
                endDt = DateUtil.getDateToStore(dates[1]);

                // keeping a copy of the original vacation so it can be found later
                ZalvetroApplication app = (ZalvetroApplication) getApplication();

                // Only vacations of the last selected resource are searched, and done and delete
                // check the same resource list.
                int resource = app.getLastResourceId();

                for (Vacation v : app.getAuxVacatiosByResource(resource)) {
                    // Compared in storage format, since the dates were converted from display
                    // format just above.
                    if (v.getStart().equals(startDt) && v.getEnd().equals(endDt)) {
                        original = new Vacation();
                        original.setStart(v.getStart());
                        original.setEnd(v.getEnd());
                        original.setResource(v.getResource());
                    }
                }
            }

        } else {

            // Without extras both dates start at today.
            startDt = DateUtil.dateToStringStore(new Date());
            endDt = DateUtil.dateToStringStore(new Date());
        }

        // show dates on screen with correct format
        btnStart.setText(DateUtil.getDateToShow(startDt));
        btnEnd.setText(DateUtil.getDateToShow(endDt));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menucanceldonedelete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays null unless done finds the stored entry.
        Vacation vacToUpdate = null;

        switch (item.getItemId()) {

            case R.id.menucanceldone_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;

            case R.id.menucanceldone_delete:

                // The delete choice only opens a confirmation dialog. The activity closes from the
                // dialog buttons, not from this case.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_confirmation);
                builder.setTitle(R.string.lbl_cal_holi_delete);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // contains is checked on this resource's list, but remove runs on the
                        // whole auxiliary list. If original is null or not found, nothing is
                        // removed, yet RESULT_FIRST_USER is still returned so the caller
                        // refreshes.
                        ZalvetroApplication app = (ZalvetroApplication)getApplication();

                        // removing original vacation
                        if (app.getAuxVacatiosByResource(app.getLastResourceId()).contains(original))
                            app.getAuxVacations().remove(original);

                        // update vacations for us
                        setResult(RESULT_FIRST_USER);
                        finish();
                    }
                });

                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Answering no closes the screen as a cancel, not back to editing.
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

                builder.show();
                break;

            case R.id.menucanceldone_done:
                // Get vacation from existing vacations in application
                ZalvetroApplication app = (ZalvetroApplication) getApplication();

                // The stored vacation object is changed in place, so nothing is added to or
                // removed from the list. With no stored vacation to match, nothing is changed.
                if (app.getAuxVacatiosByResource(app.getLastResourceId()).contains(original)) {

                    // pos indexes the resource's list, so get must use the same list to return the
                    // stored object.
                    int pos = app.getAuxVacatiosByResource(app.getLastResourceId()).indexOf(original);

                    // The object from the list is changed directly, so the setters below update
                    // the shared application data.
                    vacToUpdate = app.getAuxVacatiosByResource(app.getLastResourceId()).get(pos);

                    // updating startDate
                    String date = DateUtil.getDateToStore(btnStart.getText().toString());
                    // Button text is in display format and is converted back to the storage format
                    // the vacations keep.
                    vacToUpdate.setStart(date);

                    // updating endDate
                    date = DateUtil.getDateToStore(btnEnd.getText().toString());
                    vacToUpdate.setEnd(date);
                }

                // Returned even when no entry matched, so the caller refreshes either way.
                setResult(RESULT_FIRST_USER);
                finish();
                break;

            // Any other menu item closes the screen as cancelled.
            default:
                setResult(RESULT_CANCELED);
                finish();
        }

        return true;
    }

    /**
     * monthOfYear is zero-based, so 0 (January) is passed as 1 to genDateShow. If the new start
     * falls after the end, start takes the end's text, giving a one-day range.
     */
    DatePickerDialog.OnDateSetListener startDateChangedListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

            btnStart.setText(DateUtil.genDateShow(year, monthOfYear+1, dayOfMonth));

            // START date must be lesser or equal than END date
            if (DateUtil.stringToDate(btnStart.getText().toString()).after(DateUtil.stringToDate(btnEnd.getText().toString())))
                btnStart.setText(btnEnd.getText().toString());
        }
    };

    /**
     * The mirror of the start listener: an end before the start is set to the start's text.
     */
    DatePickerDialog.OnDateSetListener endDateChangedListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

            btnEnd.setText(DateUtil.genDateShow(year,monthOfYear+1,dayOfMonth));

            if (DateUtil.stringToDate(btnEnd.getText().toString()).before(DateUtil.stringToDate(btnStart.getText().toString())))
                btnEnd.setText(btnStart.getText().toString());
        }
    };
}
