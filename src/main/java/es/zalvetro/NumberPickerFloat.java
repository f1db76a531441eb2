package es.zalvetro;

import java.util.Locale;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Decimal picker built in code: a "-" button, an editable value field and a "+" button, showing
 * one decimal. Values are kept to one decimal. Holding a button repeats the step, faster and faster
 * (see {@link #setmRepeatAccel(int)}). The listener hears only the user's changes, never
 * {@link #setValue(float)}.
 * <p>
 * Until set, the range is 0.5..100 in steps of 0.5 and the value is 8.0: DaysByHours shows it as
 * the hours per day without setting it, and the template weight, a divisor, never reaches 0.
 */
public class NumberPickerFloat extends LinearLayout {
	/** Told of every value the user picks with the buttons or types. */
	public interface ValueChangeListener {
		void onNumberPickerValueChange(NumberPickerFloat picker, float newVal);
	}

	/** Delay of the first auto-repeat step and the shortest delay it can reach, in ms. */
	private static final int REPEAT_START = 300;
	private static final int REPEAT_MIN = 50;

	private Button mMinus;
	private Button mPlus;
	private EditText mText;
	private float mMinValue = 0.5f;
	private float mMaxValue = 100f;
	private float mIncrement = 0.5f;
	/** Last value set, stepped or typed; stands for the field while its text is not a number. */
	private float mValue = 8f;
	private int mRepeatAccel = 0;
	private int mRepeatDelay;
	private int mRepeatStep;
	/** True while setValue writes the field, so the text watcher does not report it. */
	private boolean mSetting = false;
	private ValueChangeListener mListener;

	private final Runnable mRepeater = new Runnable() {
		public void run() {
			step(mRepeatStep);
			mRepeatDelay = Math.max(REPEAT_MIN, mRepeatDelay - mRepeatAccel);
			postDelayed(this, mRepeatDelay);
		}
	};

	public NumberPickerFloat(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		mMinus = makeButton(context, "-", -1);
		mPlus = makeButton(context, "+", 1);
		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		mText.setSingleLine(true);
		mText.setGravity(Gravity.CENTER);
		setValue(mValue);
		mText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (!mSetting) {
					typed();
				}
			}
		});
		// Leaving the field shows the value in use (clamped, or the last one if the text is not a number)
		mText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					setValue(getValue());
				}
			}
		});

		LayoutParams buttonParams = new LayoutParams((int) (48 * density), (int) (48 * density));
		addView(mMinus, buttonParams);
		addView(mText, new LayoutParams((int) (80 * density), (int) (48 * density)));
		addView(mPlus, new LayoutParams(buttonParams));
	}

	/** A button that steps once per click and repeats while held; direction is +1 or -1. */
	private Button makeButton(Context context, String label, final int direction) {
		Button button = new Button(context);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				step(direction);
			}
		});
		button.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				mRepeatStep = direction;
				mRepeatDelay = REPEAT_START;
				post(mRepeater);
				return true;
			}
		});
		button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					removeCallbacks(mRepeater);
				}
				return false;
			}
		});
		return button;
	}

	private void step(int direction) {
		float old = getValue();
		setValue(old + direction * mIncrement);
		if (mValue != old) {
			fire();
		}
	}

	/** After a keystroke: tells the listener if the typed value differs from the last one. */
	private void typed() {
		float value = getValue();
		if (value != mValue) {
			mValue = value;
			fire();
		}
	}

	private void fire() {
		if (mListener != null) {
			mListener.onNumberPickerValueChange(this, mValue);
		}
	}

	/** Clamps to min..max and rounds to one decimal. */
	private float fit(float value) {
		return Math.round(Math.max(mMinValue, Math.min(mMaxValue, value)) * 10) / 10f;
	}

	public void setMinValue(float minValue) {
		mMinValue = minValue;
	}

	public void setMaxValue(float maxValue) {
		mMaxValue = maxValue;
	}

	/** Step of each press of "+" or "-". */
	public void setmIncrement(float increment) {
		mIncrement = increment;
	}

	/**
	 * Holding "+" or "-" repeats the step, first after 300 ms; each repeat comes this many ms sooner,
	 * down to 50 ms. 0 repeats at a steady pace.
	 */
	public void setmRepeatAccel(int repeatAccel) {
		mRepeatAccel = repeatAccel;
	}

	/** Shows the value, clamped to min..max, without telling the listener. */
	public void setValue(float value) {
		mValue = fit(value);
		mSetting = true;
		// Locale.US keeps the '.' that the decimal keyboard types and parseFloat reads
		mText.setText(String.format(Locale.US, "%.1f", mValue));
		mSetting = false;
	}

	/** The typed value clamped to min..max; the last value if the text is not a number. */
	public float getValue() {
		try {
			return fit(Float.parseFloat(mText.getText().toString()));
		} catch (NumberFormatException e) {
			return mValue;
		}
	}

	public void setOnValueChangeListener(ValueChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mRepeater);
		super.onDetachedFromWindow();
	}
}
