/*
 * Lists selectable country dialing codes and hands the chosen code to LoginActivity. The rows are
 * built once from a string-array resource into two static caches: code/name pairs, and the map
 * list that SimpleAdapter displays. Both caches are filled in the same order, so a list position
 * is also an index into the pairs, and onItemClick relies on this. On some builds an extra entry
 * is placed first. getCountryName looks up a name by its code in the same pairs.
 */
package de.cytelin.secom;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import de.syvolio.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryListActivity extends MainActivityClass implements AdapterView.OnItemClickListener {
    // [][0] -> code
    // [][1] -> name
    private static String[][] countryRows = null;

    // SimpleAdapter Map<String, String> -> line1 name, line2 code
    private static ArrayList<HashMap<String, String>> countryItems = null;

    /**
     * The caches are built only when one is null and are filled together, so the first caller's
     * context decides the build-dependent extra entry for the rest of the process.
     */
    private static String[][] getCountryRows(Context context) {
        if (countryRows == null || countryItems == null) {
            countryItems = new ArrayList<>();

            // get country list
            Resources res = context.getResources();
            final String[] countriesRaw = res.getStringArray(R.array.country_codes_and_names);

            // The flag is true only for whitelabel builds other than the two named variants; for
            // all other builds the offset of 1 reserves row 0 for the extra entry. Example: 200
            // resource entries give 201 rows.
            boolean whitelabel = SeComResources.isWhitelabel(context) && !SeComResources.isWhitelabelBirch(context) && !SeComResources.isWhitelabelWillow(context);
            int offset = !whitelabel ? 1 : 0;
            countryRows = new String[countriesRaw.length + offset][2];

            if (!whitelabel) {
                // set Syvolio item
                if (SeComResources.isWhitelabelBirch(context)) {
                    countryRows[0] = new String[]{"28", "Acktung"};
                } else if (SeComResources.isWhitelabelWillow(context)) {
                    countryRows[0] = new String[]{"28", "Mobilisec"};
                } else {
                    countryRows[0] = new String[]{"28", "Syvolio Premium"};
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("line1", countryRows[0][1]);
                // The second line shows the code with a leading "+" and a trailing space.
                map.put("line2", "+" + countryRows[0][0] + " ");
                countryItems.add(map);
            }

            for (int i = 0; i < countriesRaw.length; i++) {
                // Each resource entry is split on commas into code at index 0 and name at index 1.
                countryRows[i + offset] = countriesRaw[i].split(",");
                HashMap<String, String> map = new HashMap<>();
                map.put("line1", countryRows[i + offset][1]);
                map.put("line2", "+" + countryRows[i + offset][0] + " ");
                countryItems.add(map);
            }
        }

        return countryRows;
    }

    private static ArrayList<HashMap<String, String>> getCountryItems(Context context) {
        if (countryRows == null || countryItems == null) {
            CountryListActivity.getCountryRows(context);
        }

        return countryItems;
    }

    /**
     * Returns the name of the first row whose code matches exactly; when none matches it throws
     * UnknownHostException.
     */
    public static String getCountryName(Context context, String code) throws java.net.UnknownHostException {
        for (String[] elem : CountryListActivity.getCountryRows(context)) {
            if (elem[0].equals(code)) {
                return elem[1];
            }
        }

        throw new java.net.UnknownHostException();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_list);
        ListView country_list = findViewById(R.id.activity_country_list_listview);

        String[] from = {"line1", "line2"};
        int[] to = {R.id.country_list_elem_name, R.id.country_list_elem_code};

        // The adapter shows the cached map list, whose order matches the code/name pairs.
        SimpleAdapter adapter = new SimpleAdapter(this, CountryListActivity.getCountryItems(this), R.layout.county_list_elem_layout, from, to);
        country_list.setAdapter(adapter);
        country_list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickedView, int position, long id) {
        // get code
        LoginActivity.setCountryCode(CountryListActivity.getCountryRows(this)[position][0]);

        finish();
    }
}
