package es.zalvetro;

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
 * Whole-number picker built in code: a "-" button, an editable value field and a "+" button.
 * Holding a button repeats the step, faster and faster (see {@link #setmRepeatAccel(int)}).
 * The listener hears only the user's changes, never {@link #setValue(int)}.
 */
public class NumberPicker extends LinearLayout {
	/** Told of every value the user picks with the buttons or types. */
	public interface ValueChangeListener {
		void onNumberPickerValueChange(NumberPicker picker, int value);
	}

	/** Delay of the first auto-repeat step and the shortest delay it can reach, in ms. */
	private static final int REPEAT_START = 300;
	private static final int REPEAT_MIN = 50;

	private Button mMinus;
	private Button mPlus;
	private EditText mText;
	private int mMinValue = 0;
	private int mMaxValue = 100;
	/** Last value set, stepped or typed; stands for the field while its text is not a number. */
	private int mValue = 0;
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
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
		setGravity(Gravity.CENTER);

		mMinus = makeButton(context, "-", -1);
		mPlus = makeButton(context, "+", 1);
		mText = new EditText(context);
		mText.setInputType(InputType.TYPE_CLASS_NUMBER);
		mText.setSingleLine(true);
		mText.setGravity(Gravity.CENTER);
		mText.setText(String.valueOf(mValue));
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

		LayoutParams buttonParams = new LayoutParams((int) (buttonWidth * density), (int) (buttonHeight * density));
		LayoutParams textParams = new LayoutParams((int) (textWidth * density), (int) (textHeight * density));
		addView(vertical ? mPlus : mMinus, buttonParams);
		addView(mText, textParams);
		addView(vertical ? mMinus : mPlus, new LayoutParams(buttonParams));
	}

	/** A button that steps once per click and repeats while held. */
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

	private void step(int delta) {
		int old = getValue();
		setValue(old + delta);
		if (mValue != old) {
			fire();
		}
	}

	/** After a keystroke: tells the listener if the typed value differs from the last one. */
	private void typed() {
		int value = getValue();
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

	private int clamp(int value) {
		return Math.max(mMinValue, Math.min(mMaxValue, value));
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
	}

	/**
	 * Holding "+" or "-" repeats the step, first after 300 ms; each repeat comes this many ms sooner,
	 * down to 50 ms. 0 repeats at a steady pace.
	 */
	public void setmRepeatAccel(int repeatAccel) {
		mRepeatAccel = repeatAccel;
	}

	/** Shows the value, clamped to min..max, without telling the listener. */
	public void setValue(int value) {
		mValue = clamp(value);
		mSetting = true;
		mText.setText(String.valueOf(mValue));
		mSetting = false;
	}

	/** The typed value clamped to min..max; the last value if the text is not a number. */
	public int getValue() {
		try {
			return clamp(Integer.parseInt(mText.getText().toString()));
		} catch (NumberFormatException e) {
			return mValue;
		}
	}

	public void setOnValueChangeListener(ValueChangeListener listener) {
		mListener = listener;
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
