package es.zalvetro;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * What NumberPicker and NumberPickerFloat share: a "-" button, an editable value field and a "+"
 * button built in code. Holding a button repeats the step, faster and faster (see
 * {@link #setmRepeatAccel(int)}). The subclass says how a value is rounded and shown, and tells its
 * listener of the user's changes, never of a value set in code.
 */
abstract class StepPicker extends LinearLayout {

	/** Delay of the first auto-repeat step and the shortest delay it can reach, in ms. */
	private static final int REPEAT_START = 300;
	private static final int REPEAT_MIN = 50;

	private Button mMinus;
	private Button mPlus;
	private EditText mText;
	float mMinValue;
	float mMaxValue;
	float mIncrement;
	/** Last value set, stepped or typed; stands for the field while its text is not a number. */
	float mValue;
	private int mRepeatAccel = 0;
	private int mRepeatDelay;
	private int mRepeatStep;
	/** True while show writes the field, so the text watcher does not report it. */
	private boolean mSetting = false;

	private final Runnable mRepeater = new Runnable() {
		public void run() {
			step(mRepeatStep);
			mRepeatDelay = Math.max(REPEAT_MIN, mRepeatDelay - mRepeatAccel);
			postDelayed(this, mRepeatDelay);
		}
	};

	/**
	 * vertical false lays out "- value +" in a row, true stacks "+", value, "-"; the sizes are of each
	 * button and of the value field, in dp.
	 */
	StepPicker(Context context, AttributeSet attrs, boolean vertical, int buttonWidth, int buttonHeight, int textWidth,
			int textHeight, int inputType, float min, float max, float increment, float value) {
		super(context, attrs);
		mMinValue = min;
		mMaxValue = max;
		mIncrement = increment;
		float density = getResources().getDisplayMetrics().density;
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
		setGravity(Gravity.CENTER);

		mMinus = makeButton(context, "-", -1);
		mPlus = makeButton(context, "+", 1);
		mText = new EditText(context);
		mText.setInputType(inputType);
		mText.setSingleLine(true);
		mText.setGravity(Gravity.CENTER);
		show(value);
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
					show(value());
				}
			}
		});

		LayoutParams buttonParams = new LayoutParams((int) (buttonWidth * density), (int) (buttonHeight * density));
		LayoutParams textParams = new LayoutParams((int) (textWidth * density), (int) (textHeight * density));
		addView(vertical ? mPlus : mMinus, buttonParams);
		addView(mText, textParams);
		addView(vertical ? mMinus : mPlus, new LayoutParams(buttonParams));
	}

	/** The value as the picker holds it (whole, or to one decimal). */
	abstract float round(float value);

	/** The value as the field shows it. */
	abstract String format(float value);

	/** Tells the listener that the user changed the value to mValue. */
	abstract void fire();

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
		float old = value();
		show(old + direction * mIncrement);
		if (mValue != old) {
			fire();
		}
	}

	/** After a keystroke: tells the listener if the typed value differs from the last one. */
	private void typed() {
		float value = value();
		if (value != mValue) {
			mValue = value;
			fire();
		}
	}

	private float fit(float value) {
		return round(Math.max(mMinValue, Math.min(mMaxValue, value)));
	}

	/** Shows the value, clamped to min..max, without telling the listener. */
	void show(float value) {
		mValue = fit(value);
		mSetting = true;
		mText.setText(format(mValue));
		mSetting = false;
	}

	/** The typed value clamped to min..max; the last value if the text is not a number. */
	float value() {
		try {
			return fit(Float.parseFloat(mText.getText().toString()));
		} catch (NumberFormatException e) {
			return mValue;
		}
	}

	/**
	 * Holding "+" or "-" repeats the step, first after 300 ms; each repeat comes this many ms sooner,
	 * down to 50 ms. 0 repeats at a steady pace.
	 */
	public void setmRepeatAccel(int repeatAccel) {
		mRepeatAccel = repeatAccel;
	}

	/** Enables or disables the buttons and the field too. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mMinus.setEnabled(enabled);
		mPlus.setEnabled(enabled);
		mText.setEnabled(enabled);
		if (!enabled) {
			removeCallbacks(mRepeater);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mRepeater);
		super.onDetachedFromWindow();
	}
}
