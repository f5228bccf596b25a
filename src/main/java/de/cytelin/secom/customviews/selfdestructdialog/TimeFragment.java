/*
 * Shows a TimePicker inside a parent fragment and passes each hour and minute the user picks back
 * to that parent. newInstance stores the starting hour, minute and enabled flag as arguments.
 * onCreate then binds the parent fragment as the TimeChangedListener. onCreateView reads the
 * arguments, inflates the themed layout and wires the picker so its changes reach that listener.
 * The parent must implement TimeChangedListener.
 */
package de.cytelin.secom.customviews.selfdestructdialog;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import de.syvolio.R;
import de.cytelin.secom.SeComPrefs;

public class TimeFragment extends Fragment {

    private TimeChangedListener listener;
    private TimePicker timePicker;

    private void dispatchTimeChanged(TimePicker picker, int hour, int minute) {
        listener.onTimeChanged(hour, minute);
    }

    public interface TimeChangedListener {
        void onTimeChanged(int hour, int minute);
    }

    static TimeFragment newInstance(int currentHourMinute, int currentMinuteMinute, boolean enabled) {
        TimeFragment fragment = new TimeFragment();
        Bundle args = new Bundle();
        args.putInt("hour", currentHourMinute);
        args.putInt("minute", currentMinuteMinute);
        args.putBoolean("enabled", enabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The listener is bound here, before onCreateView registers the picker callback. A
            // parent of the wrong type fails at creation with the message below, not later when
            // the time first changes.
            listener = (TimeChangedListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "Calling fragment must implement TimeFragment.TimeChangedListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            final int theme = getArguments().getInt("theme");
            int hour = getArguments().getInt("hour");
            int minute = getArguments().getInt("minute");
            boolean enabled = getArguments().getBoolean("enabled");

        // Inflate a new LayoutInflater to take theming into account
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), SeComPrefs.chooseTheme(getActivity(), android.R.style.Theme_Holo, android.R.style.Theme_Holo_Light));
        // The cloned inflater uses a Holo or Holo Light wrapper, picked by the app preferences, so
        // the picker follows the app theme instead of the host activity's theme.
        LayoutInflater themedInflater = inflater.cloneInContext(contextThemeWrapper);

        View rootView = themedInflater.inflate(R.layout.fragment_time, container, false);

        timePicker = rootView.findViewById(R.id.timePicker);
        timePicker.setEnabled(enabled);
        // Keeps focus off the picker's inner views.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setOnTimeChangedListener((v, h, m) ->  {
            dispatchTimeChanged(v, h, m);
        });

        // Modify the view according to the time format
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getParentFragment().getActivity()));

        // Set the time
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        return rootView;
    }
}
