package com.zenbefen.android.factory.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zenbefen.android.factory.R;

import java.util.Calendar;

/**
 * A date picker of three wheels (year, month, day) with an OK and a cancel button. The wheels
 * work in zero-based offsets: year offset 0 is 1930, month and day offsets are one less than the
 * calendar value.
 */
public class DateView extends LinearLayout {

	public interface OnDateSelectListener {
		/** The picked year, month and day offsets, as numbers in strings. */
		void onDateSelect(String year, String month, String day);

		/** The picker is done (after a pick, or cancelled). */
		void goFinish();
	}

	public static final int START_YEAR = 1930;
	private final NumberPicker year, month, day;
	private OnDateSelectListener listener;

	public DateView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout wheels = new LinearLayout(context);
		addView(wheels, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// One entry per year, so the last year offset is the current year.
		int years = Calendar.getInstance().get(Calendar.YEAR) - START_YEAR + 1;
		year = wheel(wheels, years, START_YEAR, "年");
		// Month offsets 0 to 11 match Calendar months, where January is 0.
		month = wheel(wheels, 12, 1, "月");
		// Starts with all 31 days; fitDays shortens the wheel for each month.
		day = wheel(wheels, 31, 1, "日");
		NumberPicker.OnValueChangeListener fitDays = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		// The day wheel has no listener; only the year and month change its length.
		year.setOnValueChangedListener(fitDays);
		month.setOnValueChangedListener(fitDays);

		LinearLayout buttons = new LinearLayout(context);
		addView(buttons);
		button(buttons, R.string.profile_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.goFinish();
				}
			}
		});
		button(buttons, R.string.profile_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// These are offsets, not calendar values: the receiver adds START_YEAR to the
					// year and 1 to the month and day.
					listener.onDateSelect(String.valueOf(year.getValue()), String.valueOf(month.getValue()),
							String.valueOf(day.getValue()));
					listener.goFinish();
				}
			}
		});
	}

	private NumberPicker wheel(LinearLayout parent, int count, int first, String unit) {
		String[] names = new String[count];
		for (int i = 0; i < count; i++) {
			names[i] = (first + i) + unit;
		}
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(0);
		picker.setMaxValue(count - 1);
		picker.setDisplayedValues(names);
		parent.addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/** The day wheel ends at the last day of the chosen month. */
	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.set(START_YEAR + year.getValue(), month.getValue(), 1);
		// Month offset 1 is February, so in a leap year the day wheel ends at offset 28, shown as
		// 29日.
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH) - 1);
	}

	private Button button(LinearLayout parent, int text) {
		Button button = new Button(getContext());
		button.setText(text);
		parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/** Sets the wheels to the given offsets. */
	public void setTime(int yearOffset, int monthOffset, int dayOffset) {
		year.setValue(yearOffset);
		month.setValue(monthOffset);
		// setValue does not call the change listener, so the day range is fitted here. It comes
		// before the day is set, so the day is clamped to the new month.
		fitDays();
		day.setValue(dayOffset);
	}

	/** Whether the wheels wrap around from their last value to their first. */
	public void setCyclic(boolean cyclic) {
		year.setWrapSelectorWheel(cyclic);
		month.setWrapSelectorWheel(cyclic);
		day.setWrapSelectorWheel(cyclic);
	}

	public void setOnDateSelectListener(OnDateSelectListener listener) {
		this.listener = listener;
	}
}
