/*
 * Builds a self-destruct choice for a message and hands it to a listener. newInstance stores the
 * listener and the current settings; onCreateView reads the settings to fill in the amount, unit,
 * hour, minute and starting tab. onViewCreated then shows that tab and puts a TimeFragment into
 * the time slot. The TimeFragment reports picks back through onTimeChanged. On Set, the switch,
 * the tab and the fields become an array of zero or one SelfDestruct, which goes to the listener
 * after the dialog is dismissed.
 */
package de.cytelin.secom.customviews.selfdestructdialog;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import de.syvolio.R;
import de.syvolio.listener.DateTimeSetListener;
import de.cytelin.secom.basics.SelfDestruct;

import java.util.Calendar;

/**
 * The self-destruct dialog: on or off, and either a duration (tab 0: after reading) or a time of
 * day (tab 1: TimeFragment, the next time it comes). Set hands the choice to the listener.
 */
public class SlideDateTimeDialogFragment extends DialogFragment implements TimeFragment.TimeChangedListener {

    /**
     * Radio button ids in unit order: a unit's value indexes this array when a setting is shown,
     * and set() searches it for the checked id to get the value back.
     */
    private static final int[] UNIT_IDS = {R.id.self_destruct_unit_0, R.id.self_destruct_unit_1,
            R.id.self_destruct_unit_2, R.id.self_destruct_unit_3, R.id.self_destruct_unit_4};

    /**
     * Kept only in this field, not in the arguments, so it is null after the system recreates the
     * fragment; set() then looks to the parent fragment or the activity.
     */
    private DateTimeSetListener listener;
    private CompoundButton enabledView;
    private EditText amountView;
    private RadioGroup unitView;
    /**
     * Selected tab: 0 for a duration, 1 for a time of day; set from the stored setting, changed by
     * showTab and read by set().
     */
    private int tab = 0;
    /**
     * Kept here so that showTime can rebuild the TimeFragment with the latest pick.
     */
    private int hour;
    private int minute;

    /**
     * onCreateView reads back only the first element of selfDestructs; a null or empty array
     * leaves the defaults.
     */
    static SlideDateTimeDialogFragment newInstance(DateTimeSetListener listener, SelfDestruct[] selfDestructs, boolean enabled) {
        SlideDateTimeDialogFragment fragment = new SlideDateTimeDialogFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putParcelableArray("selfDestructs", selfDestructs);
        args.putBoolean("enabled", enabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_destruct, container, false);
        enabledView = view.findViewById(R.id.self_destruct_enabled);
        amountView = view.findViewById(R.id.self_destruct_amount);
        unitView = view.findViewById(R.id.self_destruct_units);
        enabledView.setChecked(getArguments().getBoolean("enabled"));
        enabledView.setOnCheckedChangeListener((button, checked) -> showTime());

        // The current setting, else one hour from now.
        SelfDestructDuration duration = SelfDestructDuration.fromMillis(3600);
        Calendar time = Calendar.getInstance();
        Parcelable[] current = getArguments().getParcelableArray("selfDestructs");
        if (current != null && current.length > 0) {
            SelfDestruct selfDestruct = (SelfDestruct) current[0];
            // A DEADLINE opens on the time tab at its own hour and minute; any other type keeps
            // the current time and replaces the default duration only if fromMillis recognises the
            // value.
            if (selfDestruct.getType() == SelfDestruct.DestructType.DEADLINE) {
                time.setTimeInMillis(selfDestruct.getTimeValue());
                tab = 1;
            } else if (SelfDestructDuration.fromMillis(selfDestruct.getTimeValue()) != null) {
                duration = SelfDestructDuration.fromMillis(selfDestruct.getTimeValue());
            }
        }
        amountView.setText(String.valueOf(duration.getAmount()));
        // The unit's value indexes UNIT_IDS, so it must lie between 0 and 4.
        unitView.check(UNIT_IDS[duration.getUnit().getValue()]);
        hour = time.get(Calendar.HOUR_OF_DAY);
        minute = time.get(Calendar.MINUTE);

        SlidingTabLayout tabs = view.findViewById(R.id.self_destruct_tabs);
        // Titles go in position order, and a tap calls showTab with the tapped position.
        tabs.setTabs(this::showTab, getString(R.string.self_destruct_after_reading), getString(R.string.self_destruct_at_time));
        tabs.select(tab);
        view.findViewById(R.id.self_destruct_set).setOnClickListener(v -> set());
        view.findViewById(R.id.self_destruct_cancel).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Run here, not in onCreateView, because showTab uses getView(), which returns the view
        // only after onCreateView has returned.
        showTab(tab);
        showTime();
    }

    private void showTab(int position) {
        tab = position;
        getView().findViewById(R.id.self_destruct_duration).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.self_destruct_time).setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }

    /** The time picker follows the on/off switch. */
    private void showTime() {
        // replace, not add, so each call leaves exactly one TimeFragment in the slot.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.self_destruct_time, TimeFragment.newInstance(hour, minute, enabledView.isChecked()))
                .commit();
    }

    @Override
    public void onTimeChanged(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    private void set() {
        SelfDestruct[] chosen;
        // With the switch off, the listener gets an empty array.
        if (!enabledView.isChecked()) {
            chosen = new SelfDestruct[0];
        } else if (tab == 0) {
            long amount;
            try {
                // Empty or non-numeric input counts as 0 and is rejected below, with an error on
                // the field and the dialog left open.
                amount = Long.parseLong(amountView.getText().toString().trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                amountView.setError(getString(R.string.self_destruct_amount_missing));
                return;
            }
            int unit = 0;
            while (UNIT_IDS[unit] != unitView.getCheckedRadioButtonId()) unit++;
            // Stored in seconds: an amount of 5 with a unit whose getSeconds() is 3600 gives
            // 18000.
            chosen = new SelfDestruct[]{new SelfDestruct(SelfDestruct.DestructType.TIMESPAN,
                    amount * DurationUnit.fromValue(unit).getSeconds())};
        } else {
            Calendar deadline = Calendar.getInstance();
            deadline.set(Calendar.HOUR_OF_DAY, hour);
            deadline.set(Calendar.MINUTE, minute);
            deadline.set(Calendar.SECOND, 0);
            // A time not after now moves to the next day: at 14:30, a pick of 09:00 becomes 09:00
            // tomorrow, while 15:00 stays today.
            if (deadline.getTimeInMillis() <= System.currentTimeMillis()) {
                deadline.add(Calendar.DAY_OF_MONTH, 1);
            }
            chosen = new SelfDestruct[]{new SelfDestruct(SelfDestruct.DestructType.DEADLINE, deadline.getTimeInMillis())};
        }
        // A fragment recreated by the system lost its listener; fall back to the host if it listens.
        DateTimeSetListener target = listener;
        if (target == null && getParentFragment() instanceof DateTimeSetListener) {
            target = (DateTimeSetListener) getParentFragment();
        } else if (target == null && getActivity() instanceof DateTimeSetListener) {
            target = (DateTimeSetListener) getActivity();
        }
        // The dialog closes first; if no listener is found, the choice is dropped.
        dismiss();
        if (target != null) {
            target.onDateTimeSet(chosen);
        }
    }
}
