/*
 * A preference row with a radio button; its checked state lives in a field and is pushed to the
 * button at bind time and on setChecked. A tap on the row or on the button only notifies the
 * SelectionListener, which decides which preference to check by calling setChecked.
 */
package com.ek.emojikeyboard.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.ek.emojikeyboard.R;

public class RadioButtonPreference extends Preference {
    private boolean checked; // Can't check RadioButton here, so store state
    private RadioButton radioButton;
    private SelectionListener selectionListener;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifySelected();
        }
    };

    interface SelectionListener {
        void onSelected(RadioButtonPreference preference);
    }

    public RadioButtonPreference(Context context) {
        this(context, null);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public RadioButtonPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.radio_button_preference_widget);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    void notifySelected() {
        if (selectionListener != null) {
            selectionListener.onSelected(this);
        }
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        radioButton.setChecked(checked);
        // The button and the whole row share one listener, so either tap reports a selection
        // without changing checked itself.
        radioButton.setOnClickListener(clickListener);
        view.setOnClickListener(clickListener);
    }

    public void setChecked(boolean checked) {
        // Does nothing when the state is unchanged; otherwise notifyChanged asks the list to
        // rebind this row.
        if (checked != this.checked) {
            this.checked = checked;
            if (radioButton != null) {
                radioButton.setChecked(checked);
            }
            notifyChanged();
        }
    }
}
