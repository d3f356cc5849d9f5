/*
 * Stand-in for net.margaritov.preference.colorpicker.ColorPickerPreference, written for this
 * project. A colour preference, inflatable from preference XML, that persists its colour as an int.
 * Its dialog takes the colour as text (#RRGGBB or #AARRGGBB); onColorChanged(int) sets the colour from code.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class ColorPickerPreference extends DialogPreference {

    private int value = Color.BLACK;
    private EditText colourText;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the colour, when the change listener accepts it, and stores it. */
    public void onColorChanged(int color) {
        if (!callChangeListener(color)) return;
        value = color;
        persistInt(color);
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getColor(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedInt(value);
        } else {
            value = (Integer) defaultValue;
            persistInt(value);
        }
    }

    @Override
    protected View onCreateDialogView() {
        colourText = new EditText(getContext());
        colourText.setSingleLine(true);
        colourText.setText(String.format("#%08X", value));
        return colourText;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (!positiveResult) return;
        String text = colourText.getText().toString().trim();
        if (!text.startsWith("#")) text = "#" + text;
        try {
            onColorChanged(Color.parseColor(text));
        } catch (IllegalArgumentException e) {
            // Text that is not a colour leaves the preference as it was.
        }
    }
}
