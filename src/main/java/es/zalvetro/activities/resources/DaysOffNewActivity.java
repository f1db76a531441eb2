/*
 * Creates a vacation for the resource last selected in the application. Both date buttons start at
 * today in display format. Tapping one opens a DatePickerFragment set to that button's date, and
 * the listeners keep start no later than end. Done builds a Vacation with both dates turned into
 * storage format and the current resource id, appends it to the auxiliary vacations, and returns
 * RESULT_FIRST_USER with the launching intent. Cancel returns RESULT_CANCELED.
 */
package es.zalvetro.activities.resources;

import android.app.DatePickerDialog;
import android.content.Intent;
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

public class DaysOffNewActivity extends FragmentActivity {

    Button                    btnStart;
    Button                    btnEnd;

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

        // On large or bigger screens the activity becomes a dimmed floating window of 515 x 270
        // dp. requestWindowFeature must come before setContentView.
        if (ss >= Configuration.SCREENLAYOUT_SIZE_LARGE) {

            requestWindowFeature(Window.FEATURE_ACTION_BAR);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = 0.1f;
            getWindow().setAttributes(params);
            getWindow().setLayout((int)(515 * density), (int)(270 * density));
        }

        setContentView(R.layout.daysoffnew);

        btnStart = (Button)findViewById(R.id.days_off_new_start_btn);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calendar.MONTH is zero-based like the picker's month, so the value passes
                // through unchanged here, and the listeners add 1.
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

                // Callback set before show so the chosen date reaches startDateChangedListener.
                newFragment.setCallback(startDateChangedListener);
                newFragment.show(getSupportFragmentManager(), "startdate");
            }
        });

        btnEnd = (Button)findViewById(R.id.days_off_new_end_btn);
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

                newFragment.setCallback(endDateChangedListener);
                newFragment.show(getSupportFragmentManager(), "enddate");
            }
        });

        // Buttons are filled straight in display format, unlike the edit screen, which converts
        // stored dates.
        String startDt = DateUtil.dateToStringShow(new Date());
        btnStart.setText(startDt);

        String endDt = DateUtil.dateToStringShow(new Date());
        btnEnd.setText(endDt);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menucanceldoneshort, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Unlike the edit screen, there is no default case: any other item returns true and leaves
        // the screen open.
        switch (item.getItemId()) {

            case R.id.menucanceldone_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.menucanceldone_done:

                ZalvetroApplication app = (ZalvetroApplication)getApplication();

                Vacation vacation = new Vacation();

                // update start date
                String date = DateUtil.getDateToStore(btnStart.getText().toString());
                vacation.setStart(date);

                // update end date
                date = DateUtil.getDateToStore(btnEnd.getText().toString());
                vacation.setEnd(date);

                // updating resource
                vacation.setResource(app.getLastResourceId());

                // storing vacation
                app.getAuxVacations().add(vacation);

                // update vacations for us
                Intent i = getIntent();
                // The launching intent is returned as the result data.
                setResult(RESULT_FIRST_USER,i);
                finish();
                break;
        }

        return true;
    }

    DatePickerDialog.OnDateSetListener startDateChangedListener = new DatePickerDialog.OnDateSetListener() {

        // monthOfYear is zero-based, so 0 is formatted as month 1. A start later than the end is
        // set to the end's text.
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

            btnStart.setText(DateUtil.genDateShow(year, monthOfYear+1, dayOfMonth));

            // START date must be lesser or equal than END date
            if (DateUtil.stringToDate(btnStart.getText().toString()).after(DateUtil.stringToDate(btnEnd.getText().toString())))
                btnStart.setText(btnEnd.getText().toString());
        }
    };

    DatePickerDialog.OnDateSetListener endDateChangedListener = new DatePickerDialog.OnDateSetListener() {

        // An end earlier than the start is set to the start's text, giving a one-day range.
        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

            btnEnd.setText(DateUtil.genDateShow(year, monthOfYear + 1, dayOfMonth));

            if (DateUtil.stringToDate(btnEnd.getText().toString()).before(DateUtil.stringToDate(btnStart.getText().toString())))
                btnEnd.setText(btnStart.getText().toString());
        }
    };

}
