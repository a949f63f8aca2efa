package com.calvetro.pricepirates.android.ui.universal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetro.pricepirates.android.R;
import com.calvetro.pricepirates.android.SettingsManager;
import com.calvetro.pricepirates.android.watchlist.WatchlistItem;
import com.calvetro.pricepirates.android.watchlist.WatchlistManager;

/**
 * Dieses Fragment zeigt für ein in der Watchlist hinterlegtes Element detaillierte Informationen
 * an.
 */
public class WatchlistItemDetailsFragment extends Fragment {

    // Listener, welcher alle Callbacks verteilt.
    private OnFragmentInteractionListener mListener;

    // Eigenschaftsvariablen für Schlüssel in Übergabe-Bundle
    private static final String KEY_ITEM = "watchlist_item";

    // Watchlist-Element, dessen Details anzuzeigen sind
    private WatchlistItem mWatchlistItem;

    /**
     * The framework recreates fragments through this no-argument constructor. Any state must
     * therefore come from the arguments bundle, as newInstance does.
     */
    public WatchlistItemDetailsFragment() {
        // Benötigter leerer, öffentlicher Konstruktor
    }

    /**
     * Diese statische Methode wird genutzt, um
     * zur Anzeige eines Watchlist-Elements dieses Fragment vorzubereiten.
     *
     * @param wlItem Das anzuzeigende Watchlist-Element
     * @return Ein neues Fragment mit den übergebenen Argumenten
     */
    public static WatchlistItemDetailsFragment newInstance(WatchlistItem wlItem) {
        // Fragment erzeugen
        WatchlistItemDetailsFragment fragment = new WatchlistItemDetailsFragment();

        // Argumente setzen
        Bundle args = new Bundle();
        // The item is stored as a serialized copy. The sub-fragment instead looks the item up
        // again by uniqueId in the WatchlistManager, so its details come from the manager's
        // current entry.
        args.putSerializable(KEY_ITEM, wlItem);
        fragment.setArguments(args);

        // Zurückgeben
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout der Detail-Seite aufrufen
        View view = inflater.inflate(R.layout.fragment_universal_item_details, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Details für das angegebene Watchlist-Element aus der Watchlist ermitteln
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey(KEY_ITEM)) {
            // Watchlist-Element ermitteln
            WatchlistItem wi = (WatchlistItem)extras.getSerializable(KEY_ITEM);

            // Und nun dessen Details aktualisieren
            if (wi != null) {
                mWatchlistItem = wi;
                // This is called from onViewCreated so that getView() inside
                // refreshWatchlistItemDetails is not null.
                refreshWatchlistItemDetails();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Prüfen, ob die aktuelle Activity unseren Callback implementiert
        try {
            // The host activity has to implement the listener. If it does not, attaching fails at
            // once instead of failing silently later.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Und wenn nicht, ist Chaos angesagt
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // After detach the listener is null, which is why every callback call in this class first
        // checks it.
        super.onDetach();

        // Listener freigeben
        mListener = null;
    }

    /**
     * Diese Methode befüllt die Watchlist-Element-Detail-Ansicht mit Daten.
     */
    private void refreshWatchlistItemDetails() {
        // Views für Anzeige ermitteln
        TextView tvTitle = (TextView) getView().findViewById(R.id.universal_item_details_title);
        TextView tvSubTitle = (TextView) getView().findViewById(R.id.universal_item_details_subtitle);
        Space vwSubTitleLine = (Space) getView().findViewById(R.id.universal_item_details_subtitle_line);
        NetworkedCacheableImageView ivProductImage = (NetworkedCacheableImageView) getView().findViewById(R.id.universal_item_details_product_image);

        // Und zurücksetzen
        tvTitle.setVisibility(View.VISIBLE);
        // The subtitle and its spacer start hidden and are shown only when there is a non-empty
        // subtitle.
        tvSubTitle.setVisibility(View.GONE);
        vwSubTitleLine.setVisibility(View.GONE);
        ivProductImage.setVisibility(View.VISIBLE);

        // Titel des Watchlist-Elements anzeigen
        tvTitle.setText(mWatchlistItem.getTitle());

        // Ist ein Untertitel vorhanden
        if (mWatchlistItem.subTitle != null && !mWatchlistItem.subTitle.isEmpty())
        {
            // Ja, dann anzeigen
            tvSubTitle.setText(mWatchlistItem.subTitle);
            tvSubTitle.setVisibility(View.VISIBLE);
            vwSubTitleLine.setVisibility(View.VISIBLE);
        }

        // Produktbild-Identifizierer speichern
        ivProductImage.setTag(mWatchlistItem.uniqueId);

        // Standardbild anzeigen
        ivProductImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_missing_product_image));

        // Produktbild herunterladen
        if (SettingsManager.getInstance().getLoadProductImagesWatchlistDetails()
                && mWatchlistItem.getImageURL() != null && !mWatchlistItem.getImageURL().isEmpty()) {
            // The image is only downloaded when the setting allows it and a URL exists. Otherwise
            // the placeholder set just before stays. The uniqueId is passed along with the tag.
            ivProductImage.loadImage(mWatchlistItem.getImageURL(), getResources().getDrawable(R.drawable.ic_missing_product_image), mWatchlistItem.uniqueId, false, null);
        }

        /**
         * Detailinformationen danach sortieren, ob es sich um einen Auktionsartikel handelt oder nicht.
         */
        int idFragment = R.layout.fragment_universal_item_details_price_compare;
        // Only eBay items are treated as auctions. This must match the SearchresultEbay check in
        // UniversalItemDetailsSubDetailsFragment.
        if (mWatchlistItem.sourceType == WatchlistItem.WatchlistItemSourceType.WatchlistItemSourceTypeEbay) {
            idFragment = R.layout.fragment_universal_item_details_auction;
        }

        // Das Fragment zur Anzeige der Details zusammenstellen
        Fragment frgmnt = UniversalItemDetailsSubDetailsFragment.newInstanceForWatchlistItem(idFragment, mWatchlistItem.uniqueId);

        // Und das Fragment laden
        if (mListener != null) mListener.onFragmentInteractionLoadSubFragment(frgmnt, R.id.universal_item_details_fragment_placeholder);
    }

    /**
     * Diese Methode führt Standardaktionen durch, sollte ein Button innerhalb der Detailansicht
     * gedrückt werden.
     */
    public void onClick(View view) {
        // The image, the title and the website button all open the same item URL.
        switch (view.getId()) {
            case R.id.universal_item_details_product_image:
            case R.id.universal_item_details_title:
            case R.id.universal_item_details_btn_website:
                // Produkt im Browser öffnen
                if (mListener != null) mListener.onFragmentInteractionOpenItemURLWithTracker(mWatchlistItem.url, mWatchlistItem.marketplaceId);
                break;

            case R.id.universal_item_details_btn_recommend:

                // Produkt empfehlen
                if (mListener != null) mListener.onFragmentInteractionRecommendItemURLWithTracker(mWatchlistItem.url, mWatchlistItem.title, mWatchlistItem.marketplaceId);

                break;

            case R.id.universal_item_details_btn_watchlist:

                // Nach Bestätigung das Entfernen des Artikels aus der Watchlist versuchen
                AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                // The item is removed only after the user confirms. Cancelling or tapping outside
                // the dialog leaves it in the watchlist.
                adb.setTitle(R.string.txt_alert_remove_from_watchlist_title)
                        .setMessage(R.string.txt_alert_remove_from_watchlist_text)
                        .setCancelable(true)
                        .setPositiveButton(R.string.txt_yes,
                        new android.content.DialogInterface.OnClickListener() {
                            // If the removal fails, nothing else happens. After a success the
                            // watchlist is refreshed before the activity is closed.
                            public void onClick(
                                    DialogInterface dialog2,
                                    int whichButton) {

                                // Objekt aus Watchlist entfernen
                                boolean removed = WatchlistManager.getInstance().removeWatchlistItem(mWatchlistItem);

                                // War es erfolgreich?
                                if (removed) {
                                    // Dann Mitteilung anzeigen
                                    Toast.makeText(getActivity(), R.string.txt_item_removed_from_watchlist,
                                            Toast.LENGTH_SHORT).show();

                                    // Watchlist aktualisieren
                                    if (mListener != null) mListener.onFragmentInteractionWatchlistRefreshed();

                                    // Und die gesamte Activity schließen
                                    if (mListener != null) mListener.onFragmentInteractionCloseActivity();
                                }
                            }
                        }).setNegativeButton(R.string.txt_no,
                        new android.content.DialogInterface.OnClickListener() {
                            // "No" does nothing beyond the dialog's own dismissal.
                            public void onClick(
                                    DialogInterface dialog2,
                                    int whichButton) {
                            }
                        }).show();

                break;
        }
    }

    /**
     * The host activity implements this interface, and onAttach enforces that.
     */
    public interface OnFragmentInteractionListener {
        // Lade Unter-Fragment in den angegebenen Container
        void onFragmentInteractionLoadSubFragment(Fragment fragment, int targetContainerId);

        // Aktualisiere Watchlist-Anzeige
        void onFragmentInteractionWatchlistRefreshed();

        // Öffne Produktseite zu gegebener URL
        void onFragmentInteractionOpenItemURLWithTracker(String itemUrl, int targetMarketListingId);

        // Empfehle Produkt
        void onFragmentInteractionRecommendItemURLWithTracker(String itemUrl, String itemTitle, int targetMarketListingId);

        // Schließe Activity
        void onFragmentInteractionCloseActivity();
    }
}
