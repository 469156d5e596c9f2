/*
 * A date input that shows the chosen date as long-format text and picks dates through a date
 * picker dialog instead of the keyboard. The dialog is built once in the constructor, seeded from
 * the initial date or from today, and opened by taps on either the text or the layout. Picking a
 * date stores it in the mDate property, whose applier writes the formatted text and performs the
 * "change" action. The minimum and maximum date appliers bound the picker and pull its current
 * selection inside those bounds.
 */
package cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.date_field;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import cynelia.com.occasio.R;
import cynelia.com.occasio.io.property.SingleApplier;
import cynelia.com.occasio.io.types.data.individual.DateType;
import cynelia.com.occasio.io.types.data.individual.Text;
import cynelia.com.occasio.ui.presentation.interface_objects.Parent;
import cynelia.com.occasio.ui.presentation.interface_objects.views.controls.form_controls.BaseField;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateField extends BaseField<DateFieldProperties>
        implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Created once, reused by every tap, and adjusted by the bound appliers.
     */
    private final DatePickerDialog mDatePickerDialog;

    /**
     * Long locale date style, shared by the initial text and the mDate applier.
     */
    public final static DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);

    DateField(Parent parent, DateFieldProperties properties) {
        super(parent, properties);

        // Date fields show no clear icon.
        clearButton.setVisibility(GONE);

        editText.setOnClickListener(this);
        setOnClickListener(this);

        // The field is not focusable, so a tap opens the dialog rather than the soft keyboard.
        editText.setFocusable(false);

        // Read without subscribing to updates, because it only seeds the dialog and the first
        // text. With no date the text stays empty and the dialog opens on today.
        DateType initialDate = getProperties().mDate.getOptionalValueIgnoringUpdates();
        if (initialDate != null) {
            editText.setText(DATE_FORMAT.format(initialDate.toCalendar().getTime()));
        }
        else {
            initialDate = new DateType(new GregorianCalendar());
        }
        mDatePickerDialog = new DatePickerDialog(parent.getContext(), DatePickerDialog.THEME_HOLO_LIGHT,
                                                 this, initialDate.getYear(), initialDate.getMonth(),
                                                 initialDate.getDayOfMonth());
        mDatePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.native_general_dialog_options_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDatePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.native_general_dialog_options_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Focus is cleared first, so a value still being typed into the picker settles
                // before the year, month and day are read. They are then passed to onDateSet as if
                // the dialog had reported them.
                mDatePickerDialog.getDatePicker().clearFocus();
                onDateSet(mDatePickerDialog.getDatePicker(), mDatePickerDialog.getDatePicker().getYear(), mDatePickerDialog.getDatePicker().getMonth(), mDatePickerDialog.getDatePicker().getDayOfMonth());
            }
        });

        apply(getProperties().mPlaceholder, new SingleApplier<Text>() {

            @Override
            public void apply(Text placeholder) {
                if (placeholder != null) {
                    editText.setHint(placeholder.getValue());
                }
            }
        });

        apply(getProperties().mMinimumDate, new SingleApplier<DateType>() {

            @Override
            public void apply(DateType date) {
                if (date != null) {
                    // If the picker's current selection is earlier than the new minimum, the
                    // selection is moved to the minimum first.
                    DateType selectedDate = new DateType(mDatePickerDialog.getDatePicker().getYear(), mDatePickerDialog.getDatePicker().getMonth(), mDatePickerDialog.getDatePicker().getDayOfMonth());
                    if (selectedDate.isLessThan(date)) {
                        mDatePickerDialog.updateDate(date.getYear(), date.getMonth(), date.getDayOfMonth());
                    }

                    // The bound is the start of the minimum day (00:00:00.000), so the whole of
                    // that day stays selectable. DateType months go straight into both the picker
                    // and Calendar.MONTH, and both count from zero.
                    Calendar minDate = Calendar.getInstance();
                    minDate.set(Calendar.YEAR, date.getYear());
                    minDate.set(Calendar.MONTH, date.getMonth());
                    minDate.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
                    minDate.set(Calendar.HOUR_OF_DAY, 0);
                    minDate.set(Calendar.MINUTE, 0);
                    minDate.set(Calendar.SECOND, 0);
                    minDate.set(Calendar.MILLISECOND, 0);
                    mDatePickerDialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                }
            }
        });
        apply(getProperties().mMaximumDate, new SingleApplier<DateType>() {

            @Override
            public void apply(DateType date) {
                if (date != null) {
                    DateType selectedDate = new DateType(mDatePickerDialog.getDatePicker().getYear(), mDatePickerDialog.getDatePicker().getMonth(), mDatePickerDialog.getDatePicker().getDayOfMonth());
                    if (selectedDate.isGreaterThan(date)) {
                        mDatePickerDialog.updateDate(date.getYear(), date.getMonth(), date.getDayOfMonth());
                    }

                    // The bound is the last millisecond of the maximum day, so the picker's
                    // current time of day on that date, for example 18:00, still falls inside it.
                    Calendar maxDate = Calendar.getInstance();
                    maxDate.set(Calendar.YEAR, date.getYear());
                    maxDate.set(Calendar.MONTH, date.getMonth());
                    maxDate.set(Calendar.DAY_OF_MONTH, date.getDayOfMonth());
                    maxDate.set(Calendar.HOUR_OF_DAY, 23);
                    maxDate.set(Calendar.MINUTE, 59);
                    maxDate.set(Calendar.SECOND, 59);
                    maxDate.set(Calendar.MILLISECOND, 999);
                    mDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                }
            }
        });
        apply(getProperties().mDate, new SingleApplier<DateType>() {

            @Override
            public void apply(DateType date) {
                if (date != null) {
                    applyText(DATE_FORMAT.format(date.toCalendar().getTime()));
                } else {
                    // A cleared date empties the text; the change action runs in both cases.
                    applyText("");
                }

                getProperties().performAction(DateField.this, "change");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (mDatePickerDialog != null) {
            mDatePickerDialog.show();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Stores the picked date in mDate; the field's text is updated by the mDate applier.
        getProperties().mDate.setValue(new DateType(year, monthOfYear, dayOfMonth));
    }
}
