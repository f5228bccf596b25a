package de.cytelin.secom.customviews.selfdestructdialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.syvolio.listener.DateTimeSetListener;
import de.cytelin.secom.basics.SelfDestruct;

import java.util.Objects;

/**
 * A Dialog to set the self destruct
 */

public class SelfDestructDialog {
    private final FragmentManager fragmentManager;
    private DateTimeSetListener listener;
    private SelfDestruct[] selfDestructs;
    private boolean enabled;

    private SelfDestructDialog(FragmentManager fm) {

        FragmentTransaction ft = fm.beginTransaction();
        // This is the same tag that show uses, so a dialog left over from an earlier show is
        // found here.
        Fragment prev = fm.findFragmentByTag("tagSlideDateTimeDialogFragment");
        // Remove a dialog fragment that is still attached
        if (prev != null) {
            // Runs when the dialog is built, not when show is called, so only a fragment already
            // present at build time is removed.
            ft.remove(prev);
            ft.commit();
        }

        this.fragmentManager = fm;
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void setListener(DateTimeSetListener listener) {
        this.listener = listener;
    }

    private void setSelfDestructs(SelfDestruct[] selfDestructs) {
        this.selfDestructs = selfDestructs;
    }

    /**
     * A builder for {@link SelfDestructDialog}
     */
    public static class Builder {
        private final FragmentManager fragmentManager;
        private DateTimeSetListener listener;
        private SelfDestruct[] selfDestructs;
        private boolean enabled;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * @return a {@link SelfDestructDialog} with the given arguments
         */
        public SelfDestructDialog build() {

            // Fields the builder never set keep their defaults: a null listener or self-destruct
            // array, and enabled false.
            SelfDestructDialog dialog = new SelfDestructDialog(fragmentManager);
            dialog.setListener(listener);
            dialog.setSelfDestructs(selfDestructs);
            dialog.setEnabled(enabled);
            return dialog;
        }

        /**
         * Sets the date/time picker in enabled state
         *
         * @param enabled true if the period is in enabled state
         * @return the {@link Builder} with the date/time picker in given state
         */
        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }


        /**
         * Set the DateTimeSetListener which will be called back with
         * the self-destruct period when the dialog is set
         *
         * @param listener the callback
         * @return the {@link Builder} with given callback.
         */
        public Builder setListener(DateTimeSetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Set the available Self-destruct periods here.
         *
         * @param times the available values
         * @return the {@link Builder} with given values.
         */
        public Builder setSelfDestructs(SelfDestruct[] times) {
            this.selfDestructs = times;

            return this;
        }
    }

    /**
     * Displays the dialog.
     */
    public void show() {
        // Only the listener is checked. selfDestructs may still be null at this point.
        Objects.requireNonNull(listener, "Attempting to bind null listener to SlideDateTimePicker");
        // The fragment is registered under the tag the constructor searches for, so a later build
        // can remove it.
        SlideDateTimeDialogFragment.newInstance(listener, selfDestructs, enabled).show(fragmentManager, "tagSlideDateTimeDialogFragment");
    }

}
