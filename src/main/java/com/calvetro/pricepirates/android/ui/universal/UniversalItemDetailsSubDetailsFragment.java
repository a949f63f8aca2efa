/*
 * Shows the detail table for one search result or watchlist entry inside a layout that the caller
 * chooses. Each factory method stores the layout id and one identifier in the fragment arguments.
 * onCreate turns that identifier into a Searchresult: it either looks the id up in SearchManager
 * or copies a WatchlistManager entry into the Searchresult subclass that matches the entry's
 * source. onCreateView inflates the stored layout, and onResume fills it from mSearchresult, using
 * an auction set of views for eBay results and a price-comparison set for every other result. Rows
 * whose value is missing are collapsed through hideRow, so the table shows only lines that carry
 * data.
 */
package com.calvetro.pricepirates.android.ui.universal;

import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.amazon.SearchresultAmazon;
import com.calvetro.pricepirates.android.search.billiger.SearchresultBilliger;
import com.calvetro.pricepirates.android.search.ebay.SearchresultEbay;
import com.calvetro.pricepirates.android.search.idealo.SearchresultIdealo;
import com.calvetro.pricepirates.android.search.kelkoo.SearchresultKelkoo;
import com.calvetro.pricepirates.android.search.psm.SearchresultPSM;
import com.calvetro.pricepirates.android.search.sdc.SearchresultSDC;
import com.calvetro.pricepirates.android.search.shopping24.SearchresultShopping24;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

/**
 * Dies ist ein Fragment für die Anzeige der eigentlichen Details.
 * Es bekommt ein Layout und einen Watchlist- bzw. Suchergebnis-Identifizierer übergeben und zeigt
 * die gewünschten Details im Layout an.
 */
public class UniversalItemDetailsSubDetailsFragment extends Fragment {

     // ID des anzuzeigenden Layouts
    private int mRessourceId;

    // Eigenschaftsvariablen zur Identifizierung/Prüfung der übergebenen Argumente
    private static final String KEY_RESSOURCE_ID = "ressourceId";
    /**
     * Argument keys for the two kinds of identifier. Each factory method puts only one of them.
     * onCreate checks the search result key first, so a bundle holding both keys would be treated
     * as a search result.
     */
    private static final String KEY_SEARCHRESULT_UNIQUEID = "searchresultUniqueId";
    private static final String KEY_WATCHLIST_UNIQUEID = "watchlistUniqueId";

    // Geladenes Suchergebnis bzw. umgewandeltes Watchlist-Objekt
    protected Searchresult mSearchresult;

    /**
     * Diese statische Methode wird vom umgebenden Fragment genutzt, um
     * zur Anzeige von Suchergebnis-Details die Erzeugung diese Fragments
     * anzustoßen.
     *
     * @param ressourceId Layout-ID der Details-Ansicht
     * @param searchresultUniqueId Identifizierer des anzuzeigenden Suchergebnisses
     * @return Ein neues Fragment mit den übergebenen Argumenten
     */
    public static UniversalItemDetailsSubDetailsFragment newInstanceForSearchresult(int ressourceId, String searchresultUniqueId) {

        // The values go into the argument Bundle rather than into fields because Android
        // re-creates fragments through the no-argument constructor and restores their arguments.
        // onCreate can then rebuild mSearchresult after such a re-creation.
        UniversalItemDetailsSubDetailsFragment fragment = new UniversalItemDetailsSubDetailsFragment();
        Bundle args = new Bundle();
        // onCreateView inflates this layout id, so it decides which set of view ids onResume will
        // find; it must fit the branch that the identifier's result type selects.
        args.putInt(KEY_RESSOURCE_ID, ressourceId);
        args.putString(KEY_SEARCHRESULT_UNIQUEID, searchresultUniqueId);
        // setArguments must be called before the fragment is added to a FragmentManager, which is
        // why it happens here while the new instance is still detached.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Diese statische Methode wird vom umgebenden Fragment genutzt, um
     * zur Anzeige von Watchlist-Details die Erzeugung diese Fragments
     * anzustoßen.
     *
     * @param ressourceId Layout-ID der Details-Ansicht
     * @param watchlistUniqueId Identifizierer des anzuzeigenden Watchlist-Elements
     * @return Ein neues Fragment mit den übergebenen Argumenten
     */
    public static UniversalItemDetailsSubDetailsFragment newInstanceForWatchlistItem(int ressourceId, String watchlistUniqueId) {

        // WatchlistItemDetailsFragment calls this with the auction layout for eBay sources and the
        // price-comparison layout for every other source, which matches the two branches in
        // onResume.
        UniversalItemDetailsSubDetailsFragment fragment = new UniversalItemDetailsSubDetailsFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_RESSOURCE_ID, ressourceId);
        // Only the watchlist key is put, so onCreate takes the watchlist branch and converts the
        // stored entry instead of looking up a search result.
        args.putString(KEY_WATCHLIST_UNIQUEID, watchlistUniqueId);
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Resolves the arguments into mSearchresult once each time the fragment is created. If there
     * are no arguments, or the identifier leads to nothing, mSearchresult stays null and onResume
     * leaves the inflated layout unfilled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The framework requires the superclass call; the argument handling below only reads the
        // arguments and does not depend on savedInstanceState.
        super.onCreate(savedInstanceState);

        // Both factory methods always put the layout id, so it is read before the check that
        // decides which identifier follows.
        if (getArguments() != null) {

            // Layout der Details-Ansicht ermitteln
            mRessourceId = getArguments().getInt(KEY_RESSOURCE_ID);

            // Wurde ein Suchergebnis-Identifizierer übergeben
            if (getArguments().containsKey(KEY_SEARCHRESULT_UNIQUEID)) {

                // Geladenes Suchergebnis ermitteln
                String searchresultUniqueId = getArguments().getString(KEY_SEARCHRESULT_UNIQUEID);
                // The lookup goes through the shared SearchManager singleton, so the result must
                // still be held there when this fragment is created. A null answer is ignored
                // below.
                Searchresult searchresult = SearchManager.getInstance().getSearchresultForUniqueId(searchresultUniqueId);

                // Und abspeichern
                if (searchresult != null) {
                    // Assigned only when the lookup succeeds, so otherwise mSearchresult keeps its
                    // default null and onResume skips both branches.
                    mSearchresult = searchresult;
                }
            }
            // Wurde ein Watchlist-Identifizierer übergeben
            else if (getArguments().containsKey(KEY_WATCHLIST_UNIQUEID)) {

                // Geladenes Watchlist-Objekt laden
                String watchlistUniqueId = getArguments().getString(KEY_WATCHLIST_UNIQUEID);
                // Watchlist entries come from the WatchlistManager singleton and are not
                // Searchresult objects. They are converted below so that the same display code in
                // onResume can serve both kinds of item.
                WatchlistItem wi = WatchlistManager.getInstance().getWatchlistItem(watchlistUniqueId);

                // Und in ein Searchresult-Objekt umwandeln
                if (wi != null) {

                    // Passenden Suchergebnis-Typ anhand der Quelle wählen
                    if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypePSM) {
                        // Each source type gets a fresh instance of its own Searchresult subclass,
                        // which copyFromWatchlistItem then fills from the entry. The runtime class
                        // chosen here decides the branch in onResume. A source type not listed in
                        // this chain leaves mSearchresult null, and nothing is filled.
                        mSearchresult = new SearchresultPSM();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                    else if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeSDC) {
                        mSearchresult = new SearchresultSDC();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                    else if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeIdealo) {
                        mSearchresult = new SearchresultIdealo();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                    else if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
                        // Mapping to SearchresultEbay sends watchlist eBay entries to the auction
                        // branch in onResume, which matches the auction layout the caller inflates
                        // for them.
                        mSearchresult = new SearchresultEbay();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                    else if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeBilliger) {
                        mSearchresult = new SearchresultBilliger();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                    else if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeAmazon) {
                        mSearchresult = new SearchresultAmazon();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                    else if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeKelkoo) {
                        mSearchresult = new SearchresultKelkoo();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                    else if (wi.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeShopping24) {
                        mSearchresult = new SearchresultShopping24();
                        mSearchresult.copyFromWatchlistItem(wi);
                    }
                }
            }
        }
    }



    /**
     * Inflates the layout id stored in onCreate, which the framework runs before this method.
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Das benötigte Layout der Details-Seite wird aufgerufen
        return inflater.inflate(mRessourceId, container, false);
    }

    /**
     * Diese Methode wird beim Wieder-Einblenden des Fragments aufgerufen und füllt die
     * Details-Seite mit Daten.
     */
    @Override
    public void onResume() {
        // Filling happens here because getView() returns the inflated layout only after
        // onCreateView has run, and because this runs again each time the fragment resumes. The
        // eBay test compares the exact runtime class, so a subclass of SearchresultEbay would take
        // the general branch.
        super.onResume();

        // Ressourcen für die anzuzeigenden Texte
        Resources res = getResources();

        // Ebay-spezifische Details
        if (mSearchresult != null && mSearchresult.getClass() == SearchresultEbay.class)
        {
            // Alle anzuzeigenden Elemente einlesen
            TextView tvPriceValue = (TextView) getView().findViewById(R.id.searchresult_details_price_value);
            // Every id looked up in this branch must exist in the auction layout with the type it
            // is cast to. Rows are fetched alongside their value views so that a whole line can be
            // collapsed, not just its text.
            TableRow trPricePerUnitInfoRow = (TableRow) getView().findViewById(R.id.searchresult_details_price_per_unit_info_row);
            TextView tvPricePerUnitInfoValue = (TextView) getView().findViewById(R.id.searchresult_details_price_per_unit_info_value);
            TableRow trBestOfferRow = (TableRow) getView().findViewById(R.id.searchresult_details_best_offer_enabled_row);
            TextView tvBestOfferValue = (TextView) getView().findViewById(R.id.searchresult_details_best_offer_enabled_value);
            TableRow trPriceBuyItNowRow = (TableRow) getView().findViewById(R.id.searchresult_details_price_buy_it_now_row);
            TextView tvPriceBuyItNowValue = (TextView) getView().findViewById(R.id.searchresult_details_price_buy_it_now_value);
            // Shipping, merchant, ratings, location, ship-to and eBay id have no row reference
            // because they are always written and never hidden.
            TextView tvShippingValue = (TextView) getView().findViewById(R.id.searchresult_details_shipping_value);
            TableRow trItemConditionRow = (TableRow) getView().findViewById(R.id.searchresult_details_item_condition_row);
            TextView tvItemConditionValue = (TextView) getView().findViewById(R.id.searchresult_details_item_condition_value);
            TableRow trItemEnergyEfficiencyClassRow = (TableRow) getView().findViewById(R.id.searchresult_details_item_energy_efficiency_class_row);
            TextView tvItemEnergyEfficiencyClassValue = (TextView) getView().findViewById(R.id.searchresult_details_item_energy_efficiency_class_value);
            TableRow trQuantityRow = (TableRow) getView().findViewById(R.id.searchresult_details_quantity_row);
            TextView tvQuantityValue = (TextView) getView().findViewById(R.id.searchresult_details_quantity_value);
            TableRow trBidCountRow = (TableRow) getView().findViewById(R.id.searchresult_details_bid_count_row);
            TextView tvBidCountValue = (TextView) getView().findViewById(R.id.searchresult_details_bid_count_value);
            // Both the label and the value of the time line are set below, because the same line
            // shows either the remaining time or the end time.
            TextView tvTimeLeftLabel = (TextView) getView().findViewById(R.id.searchresult_details_time_left_label);
            TextView tvTimeLeftValue = (TextView) getView().findViewById(R.id.searchresult_details_time_left_value);
            TextView tvMerchantValue = (TextView) getView().findViewById(R.id.searchresult_details_merchant_value);
            TableRow trMerchantBusinessTypeRow = (TableRow) getView().findViewById(R.id.searchresult_details_merchant_business_type_row);
            TextView tvMerchantBusinessTypeValue = (TextView) getView().findViewById(R.id.searchresult_details_merchant_business_type_value);
            TextView tvMerchantRatingsValue = (TextView) getView().findViewById(R.id.searchresult_details_merchant_ratings_value);
            TextView tvMerchantLocationValue = (TextView) getView().findViewById(R.id.searchresult_details_merchant_location_value);
            TextView tvShipsToLocationsValue = (TextView) getView().findViewById(R.id.searchresult_details_ships_to_locations_value);
            // The eBay Plus line takes no text from the result. Its value is the fixed yes string,
            // and the row is hidden when the flag is false.
            TableRow trEbayPlusRow = (TableRow) getView().findViewById(R.id.searchresult_details_ebay_plus_row);
            TextView tvEbayPlusValue = (TextView) getView().findViewById(R.id.searchresult_details_ebay_plus_value);
            TableRow trReturnsAcceptedRow = (TableRow) getView().findViewById(R.id.searchresult_details_returns_accepted_row);
            TextView tvReturnsAcceptedValue = (TextView) getView().findViewById(R.id.searchresult_details_returns_accepted_value);
            TextView tvEbayIdValue = (TextView) getView().findViewById(R.id.searchresult_details_ebay_id_value);

            // Suchergebnis umwandeln
            SearchresultEbay srEbay = (SearchresultEbay) mSearchresult;
            // Shared holder for the optional fields below. For each field, a null return from the
            // result means there is nothing to show, and the matching row is collapsed instead of
            // showing an empty cell.
            String tmpValue;

            // Preis
            tvPriceValue.setText(mSearchresult.getPriceForDetails());

            // Preis/Stück-Info
            if (!srEbay.isPricePerUnitInfoAvailable())
            {
                // Reihe ausblenden
                hideRow(trPricePerUnitInfoRow);
            }
            else
            {
                // Text anzeigen
                tvPricePerUnitInfoValue.setText(srEbay.getPricePerUnitInfo());
            }

            // "Best Offer enabled"-Info
            tmpValue = srEbay.getBestOfferEnabledForDetails(
                    res.getString(R.string.txt_or),
                    res.getString(R.string.txt_ebay_best_offer_enabled_label));
            // Localized text fragments are passed in so the result object can assemble its display
            // text without access to resources. The result object decides when to return null.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trBestOfferRow);
            }
            else
            {
                // Text anzeigen
                tvBestOfferValue.setText(tmpValue);
            }

            // Sofortkauf-Preis
            tmpValue = srEbay.getPriceBuyItNowForDetails();
            // A null buy-it-now price hides only its own row; the main price above is always
            // written.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trPriceBuyItNowRow);
            }
            else
            {
                // Text anzeigen
                tvPriceBuyItNowValue.setText(tmpValue);
            }

            // Versandkosten
            tvShippingValue.setText(srEbay.getShippingForDetails(
                    res.getString(R.string.txt_for_shipping_see_website),
                    res.getString(R.string.txt_ebay_pickup_available),
                    res.getString(R.string.txt_ebay_only_pickup),
                    res.getString(R.string.txt_ebay_zip_code_label)));

            // Artikelzustand
            tmpValue = srEbay.getItemConditionForDetails(
                    res.getString(R.string.txt_condition_new),
                    res.getString(R.string.txt_condition_used),
                    res.getString(R.string.txt_condition_refurbished));
            // The three condition texts are localized names that the result picks from; a null
            // return collapses the condition row.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trItemConditionRow);
            }
            else
            {
                // Text anzeigen
                tvItemConditionValue.setText(tmpValue);
            }

            // Energieklasse
            tmpValue = srEbay.getEnergyEfficiencyClass();
            // The energy class is taken from the result as it is, with no localized parts; a null
            // value collapses its row.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trItemEnergyEfficiencyClassRow);
            }
            else
            {
                // Energieklasse anzeigen
                tvItemEnergyEfficiencyClassValue.setText(tmpValue);
            }

            // Zahl der verkauften Artikel
            tmpValue = srEbay.getQuantityForDetails(
                    res.getString(R.string.txt_ebay_quantity_sold_format));
            // The sold-quantity text is built from a format string taken from resources, so its
            // wording and placeholder are set by that resource.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trQuantityRow);
            }
            else
            {
                // Text anzeigen
                tvQuantityValue.setText(tmpValue);
            }

            // Zahl der Gebote
            tmpValue = srEbay.getBidCountForDetails();
            // The bid count is likewise optional; a null value removes the row rather than showing
            // zero.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trBidCountRow);
            }
            else
            {
                // Text anzeigen
                tvBidCountValue.setText(tmpValue);
            }

            // Restlaufzeit bzw. Zeitpunkt des Auktionsendes
            // -> und entsprechende Überschrift anzeigen
            if (srEbay.isTimeLeft()) {
                // When time remains, the label reads as time left. The value is composed from the
                // ended text and separate unit labels for days, a single day, hours, minutes and
                // seconds.
                tvTimeLeftLabel.setText(R.string.fragment_searchresult_details_table_label_time_left_text);
                tvTimeLeftValue.setText(srEbay.getTimeLeftForDetails(
                        res.getString(R.string.txt_ebay_listing_status_ended),
                        res.getString(R.string.txt_time_left_days_label),
                        res.getString(R.string.txt_time_left_day_label),
                        res.getString(R.string.txt_time_left_hours_label),
                        res.getString(R.string.txt_time_left_minutes_label),
                        res.getString(R.string.txt_time_left_seconds_label)));
            }
            else {
                // Otherwise the label switches to the ended wording, and the value is the end time
                // from getTimeEndedForDetails, which takes no localized parts.
                tvTimeLeftLabel.setText(R.string.fragment_searchresult_details_table_label_time_ended_text);
                tvTimeLeftValue.setText(srEbay.getTimeEndedForDetails());
            }

            // Verkäufername
            tvMerchantValue.setText(srEbay.getMerchantForDetails());

            // Geschäftstyp
            tmpValue = srEbay.getBusinessTypeForDetails(
                    res.getString(R.string.txt_business_type_commercial),
                    res.getString(R.string.txt_business_type_private));
            // The result returns either the commercial or the private text, or null, and null
            // hides the business type row.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trMerchantBusinessTypeRow);
            }
            else
            {
                // Text anzeigen
                tvMerchantBusinessTypeValue.setText(tmpValue);
            }

            // Bewertungen
            tvMerchantRatingsValue.setText(srEbay.getMerchantRatingsForDetails());

            // Standort
            tvMerchantLocationValue.setText(srEbay.getMerchantLocationForDetails());

            // Versende an ...
            tvShipsToLocationsValue.setText(srEbay.getShipsToLocationsForDetails());

            // Ebay Plus-Status
            if (!srEbay.isEbayPlusAvailable)
            {
                // Reihe ausblenden
                hideRow(trEbayPlusRow);
            }
            else
            {
                // Text anzeigen
                tvEbayPlusValue.setText(res.getString(R.string.txt_yes));
            }

            // "Returns accepted"-Info
            tmpValue = srEbay.getReturnsAcceptedForDetails(
                    res.getString(R.string.txt_ebay_returns_are_accepted),
                    res.getString(R.string.txt_ebay_returns_are_not_accepted));
            // The result chooses between the accepted and not-accepted texts, or returns null,
            // which collapses the row.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trReturnsAcceptedRow);
            }
            else
            {
                // Text anzeigen
                tvReturnsAcceptedValue.setText(tmpValue);
            }

            // Ebay-ID
            tvEbayIdValue.setText(srEbay.getEbayIdForDetails());

        }
        else if (mSearchresult != null) {
            // Alle anzuzeigenden Elemente einlesen
            TextView tvPriceValue = (TextView) getView().findViewById(R.id.searchresult_details_price_value);
            // The price-comparison layout uses partly different ids from the auction one, such as
            // total price, offer source, merchant infos, and an energy class row without the item
            // prefix. This branch therefore needs that layout.
            TableRow trPricePerUnitInfoRow = (TableRow) getView().findViewById(R.id.searchresult_details_price_per_unit_info_row);
            TextView tvPricePerUnitInfoValue = (TextView) getView().findViewById(R.id.searchresult_details_price_per_unit_info_value);
            // Price, shipping, total, offer, merchant and merchant info values are always written,
            // so only the three optional lines fetch their TableRow.
            TextView tvShippingValue = (TextView) getView().findViewById(R.id.searchresult_details_shipping_value);
            TextView tvPriceTotalValue = (TextView) getView().findViewById(R.id.searchresult_details_price_total_value);
            TextView tvOfferFromValue = (TextView) getView().findViewById(R.id.searchresult_details_offer_from_value);
            TextView tvMerchantValue = (TextView) getView().findViewById(R.id.searchresult_details_merchant_value);
            TextView tvMerchantInfosValue = (TextView) getView().findViewById(R.id.searchresult_details_merchant_infos_value);
            TableRow trEnergyEfficiencyClassRow = (TableRow) getView().findViewById(R.id.searchresult_details_energy_efficiency_class_row);
            TextView tvEnergyEfficiencyClassValue = (TextView) getView().findViewById(R.id.searchresult_details_energy_efficiency_class_value);
            TableRow trItemConditionRow = (TableRow) getView().findViewById(R.id.searchresult_details_item_condition_row);
            TextView tvItemConditionValue = (TextView) getView().findViewById(R.id.searchresult_details_item_condition_value);

            // Daten ermitteln und einsetzen

            // Preis
            tvPriceValue.setText(mSearchresult.getPriceForDetails());

            // Versandkosten
            tvShippingValue.setText(mSearchresult.getShippingForDetails(res.getString(R.string.txt_for_shipping_see_website)));

            // Gesamtpreis
            tvPriceTotalValue.setText(mSearchresult.getPriceTotalForDetails());

            // Angebot von
            tvOfferFromValue.setText(mSearchresult.getOfferFromForDetails());

            // Verkäufer
            tvMerchantValue.setText(mSearchresult.getMerchantForDetails(
                    res.getString(R.string.txt_format_unknown_merchant_on_amazon_marketplace),
                    res.getString(R.string.txt_format_sold_on_amazon_marketplace)));

            // Verkäufer-Infos
            tvMerchantInfosValue.setText(mSearchresult.getMerchantInfosForDetails(
                    res.getString(R.string.txt_stock_status_in_stock)));

            // Preis/Stück-Info
            String tmpValue = mSearchresult.getPricePerUnitInfo();
            // The eBay branch asks isPricePerUnitInfoAvailable, but this branch treats a null
            // per-unit text as the signal to collapse the row.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trPricePerUnitInfoRow);
            }
            else
            {
                // Text anzeigen
                tvPricePerUnitInfoValue.setText(tmpValue);
            }

            // Energieklasse
            tmpValue = mSearchresult.getEnergyEfficiencyClass();
            // A null energy class from the result collapses this row, as in the auction branch.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trEnergyEfficiencyClassRow);
            }
            else
            {
                // Energieklasse anzeigen
                tvEnergyEfficiencyClassValue.setText(tmpValue);
            }

            // Artikelzustand
            tmpValue = mSearchresult.getItemConditionForDetails(
                    res.getString(R.string.txt_condition_new),
                    res.getString(R.string.txt_condition_used),
                    res.getString(R.string.txt_condition_refurbished));

            // The same localized condition names as in the auction branch are passed; null hides
            // the condition row.
            if (tmpValue == null)
            {
                // Reihe ausblenden
                hideRow(trItemConditionRow);
            }
            else
            {
                // Text anzeigen
                tvItemConditionValue.setText(tmpValue);
            }

        }
    }


    /**
     * Blendet eine Tabellenzeile aus. Das Layout der Zeile muss entsprechend
     * gewählt werden, damit sich das Ausblenden durchführen lässt.
     *
     * @param row Die auszublendende Tabellenzeile
     */
    private void hideRow(TableRow row)
    {
        // Layout für ausgeblendete Elemente
        TableRow.LayoutParams trlpGone = new TableRow.LayoutParams(0, 0, 0.0F);

        // Alle Kindelemente ausblenden
        for (int i = 0; i < row.getChildCount(); i++)
        {
            // Nächstes Element ermitteln
            View nextChild = row.getChildAt(i);

            // Ist es ein Textfeld?
            if (nextChild.getClass() == TextView.class)
            {
                // Dann Layout ändern, Text löschen und Sichtbarkeit ausschalten
                nextChild.setLayoutParams(trlpGone);
                ((TextView) nextChild).setText("");
                // Only children whose class is exactly TextView are cleared, given the shared
                // zero-size params and set to GONE. Any other child keeps its own size and
                // visibility but disappears together with the row below.
                nextChild.setVisibility(View.GONE);
            }
        }

        // Zeile noch ausblenden
        row.setLayoutParams(trlpGone);
        // A width, height and weight of zero for the row, together with GONE, keep the collapsed
        // row from taking space in the table. The same params object is shared with the cleared
        // children.
        row.setVisibility(View.GONE);
        // Clearing the minimum height removes any height the row's layout would still demand after
        // it has been shrunk to zero.
        row.setMinimumHeight(0);
    }

}
