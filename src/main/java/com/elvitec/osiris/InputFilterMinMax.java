package com.elvitec.osiris;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * As example:
 *            When you connect two of them to your text input
 *            <EditText android:id="@+id/editText1"
 *            android:inputType="number"
 *            android:digits="0123456789" />
 *            <EditText android:id="@+id/editText2"
 *            android:inputType="number"
 *            android:digits="0123456789"  />
 * Then use the code behind this for connecting
 *            EditText input1 = (EditText) findViewById(R.id.editText1);
 *            EditText input2 = (EditText) findViewById(R.id.editText2);
 *            input1.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "31")});
 *            input2.setFilters(new InputFilter[]{ new InputFilterMinMax("1", "12")});
 */
public class InputFilterMinMax implements InputFilter {
    private int min; //lowest valid value
    private int max; //highest valid value

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    // Bounds given as strings; left unset if they are not integers
    public InputFilterMinMax(String min, String max) {
        try {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        } catch (NumberFormatException nfe) {}
    }

    /*
    this filter method is Call when the input changes.  It checks  if numeric filed is between a pre-set min and a max
    Returns null if OK, or zero length string if not valid
    Any partial entry outside of the range is rejected, even if it could end up in range
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            //build what the new string would be with current source - removing & inserting any deleted or added char
            // Remove the string out of destination that is to be replaced
            String newVal = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            // Add the new string in
            newVal = newVal.substring(0, dstart) + source.toString() + newVal.substring(dstart, newVal.length());
            // Empty text or a lone minus sign fails to parse, so clearing the field is rejected
            // too.
            int input = Integer.parseInt(newVal); //throws NumberFormatException if not integer

            // We know the entry is integer; return null if it's within expected range
            if(isInRange(min, max, input)) return null;

        } catch (NumberFormatException nfe) {}

        // Return if entry is invalid
        return "";
    }

    // Check if input c is in between min a and max b and returns corresponding boolean
    private boolean isInRange(int a, int b, int c) {
        // Bounds may be given in either order; both ends are inclusive, so with 1 and 12 the value
        // 12 passes and 13 fails.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
