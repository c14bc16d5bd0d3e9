/*
 * A dialog preference that edits an int with a seek bar between minValue and maxValue, snapping to
 * stepSize. Reading, formatting and saving go through a ValueStore, which bindValueStore must
 * attach before the dialog opens, because dialog binding and every button and drag handler use it.
 * Bar progress is the value minus minValue, and each value shown or saved is first clamped and
 * snapped. OK saves the snapped value under the key, Default shows the default and removes the
 * key, and Cancel changes nothing.
 */
package com.ek.emojikeyboard.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ek.emojikeyboard.R;

public final class SeekBarDialogPreference extends DialogPreference implements
        SeekBar.OnSeekBarChangeListener {
    /**
     * Storage contract: loadDefaultValue supplies the value shown after a reset, and saveValue
     * receives the snapped value at the end of each drag.
     */
    public interface ValueStore {
        int loadValue(final String key);

        int loadDefaultValue(final String key);

        void resetKey(final String key);

        String formatValue(final int value);

        void saveValue(final int value);

        void saveValueForKey(int value, String key);
    }

    private final int maxValue;
    private final int minValue;
    private final int stepSize;

    private ValueStore valueStore;
    private TextView valueText;
    private SeekBar seekBar;

    public SeekBarDialogPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypedArray attr = context.obtainStyledAttributes(attrs,
                R.styleable.SeekBarDialogPreference, 0, 0);
        // An unset attribute reads as 0.
        maxValue = attr.getInt(R.styleable.SeekBarDialogPreference_maxValue, 0);
        minValue = attr.getInt(R.styleable.SeekBarDialogPreference_minValue, 0);
        stepSize = attr.getInt(R.styleable.SeekBarDialogPreference_stepSize, 0);
        attr.recycle();
        setDialogLayoutResource(R.layout.seek_bar_dialog);
    }

    public void bindValueStore(final ValueStore valueStore) {
        this.valueStore = valueStore;
        final int value = valueStore.loadValue(getKey());
        // The summary shows the stored value as the store formats it, without clamping.
        setSummary(valueStore.formatValue(value));
    }

    @Override
    protected View onCreateDialogView() {
        final View view = super.onCreateDialogView();
        seekBar = (SeekBar)view.findViewById(R.id.seek_bar_dialog_bar);
        // Progress runs from 0 to maxValue - minValue; with min 10 and max 100 the bar spans 0 to
        // 90, and progress 30 means value 40.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
        valueText = (TextView)view.findViewById(R.id.seek_bar_dialog_value);
        return view;
    }

    private int valueToProgress(final int value) {
        return value - minValue;
    }

    private int progressToValue(final int progress) {
        return minValue + progress;
    }

    /**
     * Clamps to the range, then rounds down to a multiple of stepSize; a stepSize of 0 or 1 turns
     * snapping off. Example with min 0, max 100 and step 20: 57 becomes 40, and 130 becomes 100.
     */
    private int clampAndSnap(final int value) {
        int boundedValue = Math.min(maxValue, Math.max(minValue, value));
        // Snap the value to a step size value.
        return stepSize > 1 ? boundedValue - boundedValue % stepSize : boundedValue;
    }

    private int progressToSnappedValue(final int progress) {
        return clampAndSnap(progressToValue(progress));
    }

    @Override
    protected void onBindDialogView(View view) {
        final int value = valueStore.loadValue(getKey());
        valueText.setText(valueStore.formatValue(value));
        // The bar is placed at the clamped and snapped value, while the label shows the value as
        // stored.
        seekBar.setProgress(valueToProgress(clampAndSnap(value)));
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setNeutralButton(R.string.button_default, this);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        super.onClick(dialog, which);
        final String key = getKey();
        // The default is shown in the summary, then the key is removed so the store falls back to
        // that default.
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            final int value = valueStore.loadDefaultValue(key);
            setSummary(valueStore.formatValue(value));
            valueStore.resetKey(key);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            final int value = progressToSnappedValue(seekBar.getProgress());
            setSummary(valueStore.formatValue(value));
            valueStore.saveValueForKey(value, key);
        }
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final
    boolean isFromUser) {
        final int value = progressToSnappedValue(progress);
        valueText.setText(valueStore.formatValue(value));
        // A programmatic setProgress is moved to the snapped position. During a user drag only the
        // label snaps, and the bar stays where the finger is.
        if (!isFromUser) {
            seekBar.setProgress(valueToProgress(value));
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        valueStore.saveValue(progressToSnappedValue(seekBar.getProgress()));
    }
}
