/*
 * Keeps a string preference chosen from a fixed list through a dialog holding a number picker. XML
 * attributes supply the list, a starting position and a default. When the dialog opens, the
 * pending string starts as the stored value. Each picker change replaces it with the displayed
 * string at the new index, and any button except the negative one persists it. Dismissing the
 * dialog clears it.
 */
package com.qualatra.pill.pickers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;

import com.qualatra.pill.R;

import java.util.Arrays;

public class NumberPickerPreference extends DialogPreference implements
		 NumberPicker.OnValueChangeListener {

	private static final String TAG = "NumberPickerPreference";
	private static final boolean D = true;

    String  tmpSummaryValue;
    public NumberPicker np;
    String defaultValue = "7";
    String[] arr = {"4",  "7"};
	
	private String	tmpPersistString;
	int position = 0;
	/**
	 * Highest picker index; it stays 0 unless XML entries are given, so with the built-in array
	 * the picker offers only its first value.
	 */
	int maxVal = 0;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleCustomAttributes(context, attrs);
		initialize();
	}


	public NumberPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		handleCustomAttributes(context, attrs);
		initialize();
	}

	private void initialize() {
		setPersistent(true);
	}
	
	private void handleCustomAttributes(Context context, AttributeSet attrs) {
		
        // custom attributes from XML
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerPreference);
        // The position attribute defaults to 0 and indexes arr when no default value is given, so
        // it must be below arr's length.
        position = attributes.getInt(R.styleable.NumberPickerPreference_position, 0);
        CharSequence[] entries = attributes.getTextArray(R.styleable.NumberPickerPreference_android_entries);

        if(entries != null) {
	    	arr = new String[entries.length];
	    	int k = 0;
	        for (CharSequence t : entries) {
	        	arr[k++] = t.toString();
			}
	        
	        maxVal = arr.length - 1;
        }
        
        
        // An explicit default value is used as given; otherwise the entry at position becomes the
        // default, which also replaces the fallback string through setDefaultValue.
        CharSequence def = attributes.getString(R.styleable.NumberPickerPreference_android_defaultValue);
        
        if(def != null) {
        	setTimeByDefault (def.toString());
        	Log.i(TAG, def.toString());
        }
        else
        	setDefaultValue(arr[position]);
        	
        attributes.recycle();
	}
	
	public void setTimeByDefault(Object defvalue) {
		setDefaultValue(defvalue);
	}	
	protected View onCreateDialogView() {
		np = new NumberPicker(getContext());
		np.setOnValueChangedListener(this);
		np.setMaxValue(maxVal);
		np.setMinValue(0);
		np.setWrapSelectorWheel(false);
		np.setDisplayedValues( arr );
		// The pending string starts as the stored value, or defaultValue when nothing is stored,
		// so confirming without moving the picker writes that value again.
		tmpPersistString = getPersistedString(defaultValue);
		// A stored value found in arr selects its index, otherwise |position| - 1:
		// position 0 gives 1, position 1 gives 0.
		int index = Arrays.asList(arr).indexOf(tmpPersistString);
		np.setValue(index >= 0?index:Math.abs(Math.abs(position) - 1));
		return(np);
	}

	public void onClick(DialogInterface dialog, int which) {
		super.onClick(dialog, which);
		
		if(D)Log.i(TAG, "which " + which + " " + tmpPersistString);
		// Cancelling never persists the choice.
		if(which != DialogInterface.BUTTON_NEGATIVE) {
			// An empty pending string, as left after a dismissal, writes nothing; after writing,
			// it is cleared and the written value is kept in tmpSummaryValue.
			if (!tmpPersistString.equals("")) {
				persistString(tmpPersistString);
				tmpSummaryValue = tmpPersistString;
				tmpPersistString = "";
			}
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		tmpPersistString = "";
	}

	@Override	
	public void setDefaultValue(Object defValue) {
		Log.e(TAG, "calling setDefaultValue");
	    super.setDefaultValue(defValue);
	    // Integer defaults and the String passed from XML replace the fallback "7".
	    if (defValue instanceof Integer || defValue instanceof String) {
	    	defaultValue = defValue.toString();
	    }
	}

	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// newVal is an index from 0 to maxVal, mapped to its displayed string.
		tmpPersistString = arr[newVal];
		if (D)Log.i(TAG, oldVal + " " + newVal +" " + tmpPersistString);		
	}
	
}
