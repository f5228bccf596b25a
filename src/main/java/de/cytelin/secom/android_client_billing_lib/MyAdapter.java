/*
 * Shows billing ProductDetails as single-choice rows and keeps the index of the chosen row.
 * getView builds each row from the framework layout and checks only the row whose position equals
 * the stored selection.
 */
package de.cytelin.secom.android_client_billing_lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;

/**
 * Lists the products, one row each with name and description; the selected row is checked.
 */
public class MyAdapter extends ArrayAdapter<ProductDetails> {

    /**
     * -1 while no row is selected.
     */
    private int selectedPosition = -1;

    public MyAdapter(Activity activity, ArrayList<ProductDetails> products) {
        super(activity, android.R.layout.simple_list_item_single_choice, products);
    }

    /**
     * Returns -1 until setSelectedPosition stores an index.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; rows pick it up the next time getView draws them.
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework single-choice layout has a CheckedTextView as its root, which is why this
        // cast holds.
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        ProductDetails product = getItem(position);
        row.setText(product.getName() + "\n" + product.getDescription());
        // Rows are reused as convertView, so the checked state is set on every call to clear it on
        // reused rows.
        row.setChecked(position == selectedPosition);
        return row;
    }
}
