package es.zalvetro;

import java.util.Locale;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Decimal picker built in code: a "-" button, an editable value field and a "+" button, showing
 * one decimal. Values are kept to one decimal. Holding a button repeats the step, faster and faster
 * (see {@link #setmRepeatAccel(int)}). The listener hears only the user's changes, never
 * {@link #setValue(float)}.
 * <p>
 * Until set, the range is 0.5..100 in steps of 0.5 and the value is 8.0: DaysByHours shows it as
 * the hours per day without setting it, and the template weight, a divisor, never reaches 0.
 */
public class NumberPickerFloat extends StepPicker {
	/** Told of every value the user picks with the buttons or types. */
	public interface ValueChangeListener {
		void onNumberPickerValueChange(NumberPickerFloat picker, float newVal);
	}

	private ValueChangeListener mListener;

	public NumberPickerFloat(Context context, AttributeSet attrs) {
		super(context, attrs, false, 48, 48, 80, 48, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				0.5f, 100f, 0.5f, 8f);
	}

	@Override
	float round(float value) {
		return Math.round(value * 10) / 10f;
	}

	@Override
	String format(float value) {
		// Locale.US keeps the '.' that the decimal keyboard types and parseFloat reads
		return String.format(Locale.US, "%.1f", value);
	}

	@Override
	void fire() {
		if (mListener != null) {
			mListener.onNumberPickerValueChange(this, mValue);
		}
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

	/** Shows the value, clamped to min..max, without telling the listener. */
	public void setValue(float value) {
		show(value);
	}

	/** The typed value clamped to min..max; the last value if the text is not a number. */
	public float getValue() {
		return value();
	}

	public void setOnValueChangeListener(ValueChangeListener listener) {
		mListener = listener;
	}
}
