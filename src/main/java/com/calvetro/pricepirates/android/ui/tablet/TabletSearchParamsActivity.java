/*
 * Shows the search-parameter screen and binds its two controls, an off/on selector for local
 * search and a postal code field, straight to the SettingsManager singleton. onCreate sets up the
 * selector with item ids 0 and 1, fills the postal code field and attaches a watcher that writes
 * every edit back. onResume selects the item that matches the stored flag, and onClick writes
 * toggles back to it. The activity result is set once to RESULT_CODE_NOTHING_CHANGED, and nothing
 * in this class sets it again.
 */
package com.calvetro.pricepirates.android.ui.tablet;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.ui.universal.GenericSelectorView;

import java.util.ArrayList;
import java.util.List;

public class TabletSearchParamsActivity extends TabletBaseActivity {
    public final static int RESULT_CODE_NOTHING_CHANGED = 102;

    /**
     * Colour of the "on" item in the selector.
     */
    private static final int COLOR_BLUE_ICE_CREAM_SANDWICH =  Color.argb(255, 51, 181, 229);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate your activity layout here!
        getLayoutInflater().inflate(R.layout.activity_tablet_search_params, mFrameLayout);

        // Used to load the localized off/on captions, which are upper-cased before display.
        Resources res = getResources();

        // initialize all GenericSelectorViews
        List<GenericSelectorView.GenericSelectorViewItem> lstOffOn = new ArrayList<>();
        // Item id 0 stands for "off" and id 1 for "on"; onResume and onClick rely on exactly this
        // mapping to convert to and from the boolean setting.
        lstOffOn.add(new GenericSelectorView.GenericSelectorViewItem(0, res.getString(R.string.txt_off).toUpperCase(), "", null, -4408132));
        lstOffOn.add(new GenericSelectorView.GenericSelectorViewItem(1, res.getString(R.string.txt_on).toUpperCase(), "", null, COLOR_BLUE_ICE_CREAM_SANDWICH));

        // Holds every selector that gets the same look and the same off/on items; at present it
        // contains only the local-search selector.
        List<GenericSelectorView> lstSlctr = new ArrayList<>();
        lstSlctr.add((GenericSelectorView)findViewById(R.id.search_params_selector_ebay_local_search));

        for(GenericSelectorView tmpSlctr : lstSlctr) {
            tmpSlctr.setDrawOnlySelectedItem(true);
            tmpSlctr.setItemShowBackgroundColor(true);
            tmpSlctr.setItemShowCaption(true);
            tmpSlctr.setItemWidth(54);
            tmpSlctr.setItemHeight(26);
            tmpSlctr.setBackgroundRounding(5);
            tmpSlctr.setItemRounding(5);
            tmpSlctr.setItemRoundingOnlyFirstLast(false);
            tmpSlctr.setSpaceBetweenItems(-20);
            try {
                tmpSlctr.setItems(lstOffOn);
            } catch (Exception exc) {}
        }

        // The field may be missing from the inflated layout, so each access to it is null-checked.
        EditText edtPostalcode = (EditText)findViewById(R.id.search_params_edittext_postalcode);
        if(edtPostalcode != null) {
            edtPostalcode.setText(SettingsManager.getInstance().getSearchParamsPostalcode());
            edtPostalcode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void afterTextChanged(Editable s) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires on every keystroke, so the setting always holds the field's current
                    // text without a separate save step.
                    SettingsManager.getInstance().setSearchParamsPostalcode(s.toString());
                }
            });

        }


        // Calling setText here also fires the watcher above, which stores the same postal code
        // back into the settings.
        _refreshVariableCellInfos();

        // set the results to "nothing changed"
        setResult(TabletSearchParamsActivity.RESULT_CODE_NOTHING_CHANGED);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update selectorview item
        GenericSelectorView gsvEbayLocal = (GenericSelectorView)findViewById(R.id.search_params_selector_ebay_local_search);
        // Maps the stored boolean to an item id: true selects 1 ("on") and false selects 0
        // ("off").
        gsvEbayLocal.setSelectedItemId(SettingsManager.getInstance().getSearchParamsEbayUseLocalSearch() ? 1 : 0);

        _refreshVariableCellInfos();
    }

    /**
     * Writes both kinds of click to the same setting: a tap on the label flips the selector
     * itself, while a tap on the selector stores whatever item the selector now reports.
     */
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.search_params_label_ebay_local_search:
                // toggle
                GenericSelectorView gsv = (GenericSelectorView) this.findViewById(R.id.search_params_selector_ebay_local_search);
                gsv.setSelectedItemId(gsv.getSelectedItemId() == 1 ? 0 : 1);
                SettingsManager.getInstance().setSearchParamsEbayUseLocalSearch(gsv.getSelectedItemId() == 1);
                break;
            case R.id.search_params_selector_ebay_local_search:
                SettingsManager.getInstance().setSearchParamsEbayUseLocalSearch(((GenericSelectorView)v).getSelectedItemId() == 1);
                break;
        }
    }

    // --------------------------------
    // REFRESH
    // --------------------------------
    private void _refreshVariableCellInfos() {
        EditText edtPostalcode = (EditText)findViewById(R.id.search_params_edittext_postalcode);
        if(edtPostalcode != null) {
            edtPostalcode.setText(SettingsManager.getInstance().getSearchParamsPostalcode());
        }
    }

}
