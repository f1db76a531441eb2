package es.zalvetro;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Whole-number picker built in code: a "-" button, an editable value field and a "+" button.
 * Holding a button repeats the step, faster and faster (see {@link #setmRepeatAccel(int)}).
 * The listener hears only the user's changes, never {@link #setValue(int)}.
 */
public class NumberPicker extends StepPicker {
	/** Told of every value the user picks with the buttons or types. */
	public interface ValueChangeListener {
		void onNumberPickerValueChange(NumberPicker picker, int value);
	}

	private ValueChangeListener mListener;

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, false, 48, 48, 80, 48);
	}

	/**
	 * Picker made in code. vertical false lays out "- value +" in a row, true stacks "+", value, "-";
	 * the sizes are of each button and of the value field, in dp.
	 */
	public NumberPicker(Context context, boolean vertical, int buttonWidth, int buttonHeight, int textWidth, int textHeight) {
		this(context, null, vertical, buttonWidth, buttonHeight, textWidth, textHeight);
	}

	private NumberPicker(Context context, AttributeSet attrs, boolean vertical, int buttonWidth, int buttonHeight,
			int textWidth, int textHeight) {
		super(context, attrs, vertical, buttonWidth, buttonHeight, textWidth, textHeight, InputType.TYPE_CLASS_NUMBER,
				0, 100, 1, 0);
	}

	@Override
	float round(float value) {
		return Math.round(value);
	}

	@Override
	String format(float value) {
		return String.valueOf((int) value);
	}

	@Override
	void fire() {
		if (mListener != null) {
			mListener.onNumberPickerValueChange(this, (int) mValue);
		}
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
	}

	/** Shows the value, clamped to min..max, without telling the listener. */
	public void setValue(int value) {
		show(value);
	}

	/** The typed value clamped to min..max; the last value if the text is not a number. */
	public int getValue() {
		return (int) value();
	}

	public void setOnValueChangeListener(ValueChangeListener listener) {
		mListener = listener;
	}
}
