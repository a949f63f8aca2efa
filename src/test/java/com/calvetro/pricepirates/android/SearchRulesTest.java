/*
 * Checks the search rules end to end against a fixed offer catalogue: dropping and merging
 * duplicate offers, a second search replacing one still running, sort orders, price and
 * marketplace filters, turning a keyword that equals a result's code into a code search, and how
 * each marketplace's reply is read into a result. Every test drives the SearchManager singleton
 * through the static helpers, which start a keyword search and read the visible results back as a
 * string of catalogue ids. State carries between tests through the SearchManager and
 * SearchHistoryManager singletons, and restoreStubs runs after every test.
 */
package com.calvetro.pricepirates.android;

import com.calvetro.pricepirates.android.search.SearchHistoryItem;
import com.calvetro.pricepirates.android.search.SearchHistoryManager;
import com.calvetro.pricepirates.android.search.SearchManager;
import com.calvetro.pricepirates.android.search.SearchManager.SearchresultsSortType;
import com.calvetro.pricepirates.android.search.SearchParams;
import com.calvetro.pricepirates.android.search.Searchresult;
import com.calvetro.pricepirates.android.search.SearchresultTypes;
import com.calvetro.pricepirates.android.search.SearchresultsItemFilter;
import com.calvetro.pricepirates.android.search.SearchresultsItemFilter.SearchresultsItemFilterType;
import com.calvetro.pricepirates.android.search.ebay.SearchresultEbay;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import static com.calvetro.pricepirates.android.SearchJobsTest.*;
import static org.junit.Assert.*;

/** The rules the search jobs rest on, against the stand-in's catalogue. US: PSM, SDC, eBay, Amazon, Kelkoo; DE: all eight. */
public class SearchRulesTest extends AppTestBase
{
	/**
	 * JUnit runs this after every test, whether it passed or failed.
	 */
	@After
	public void restore()
	{
		restoreStubs();
	}

	/**
	 * Starts a keyword search and returns without waiting, so a test can put hold and release
	 * around it to control when the replies arrive.
	 */
	static void startSearch(String keywords, int countryId)
	{
		SearchParams sp = new SearchParams();
		sp.searchType = SearchParams.SearchType.SearchTypeKeywords;
		sp.keywords = keywords;
		SearchManager.getInstance().startSearch(sp, countryId, RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns only once getIsSearching reports false, so every reply has been read before the
	 * caller looks at results or totals.
	 */
	static void search(String keywords, int countryId) throws InterruptedException
	{
		startSearch(keywords, countryId);
		await(() -> !SearchManager.getInstance().getIsSearching());
	}

	/** The catalogue ids of the visible results, in their order. */
	static String visible()
	{
		// Each id is the text after the last '/' in the URL, e.g. ".../psm-1001" gives "psm-1001";
		// a URL with no '/' gives lastIndexOf -1, so the whole URL is used; an empty list gives
		// "".
		StringBuilder sb = new StringBuilder();
		for (Searchresult r : SearchManager.getInstance().getLstVisibleSearchresults())
			sb.append(r.url.substring(r.url.lastIndexOf('/') + 1)).append(' ');
		return sb.toString().trim();
	}

	static SearchresultsItemFilter marketplace(String name)
	{
		// The name is compared with each result's marketplace name, and the test below shows the
		// comparison ignores case.
		SearchresultsItemFilter filter = new SearchresultsItemFilter();
		filter.type = SearchresultsItemFilterType.SearchresultsItemFilterTypeMarketplace;
		filter.marketplaceName = name;
		return filter;
	}

	static SearchresultsItemFilter price(int min, int max)
	{
		// The bounds are whole currency units and inclusive at both ends: in
		// priceAndMarketplaceFilters, 36.00 and 41.00 both pass price(36, 41).
		SearchresultsItemFilter filter = new SearchresultsItemFilter();
		filter.type = SearchresultsItemFilterType.SearchresultsItemFilterTypePrice;
		filter.priceMin = min;
		filter.priceMax = max;
		return filter;
	}

	@Test
	public void searchFinishedDropsAndMergesDuplicates() throws Exception
	{
		// Traced: p1 is kept; s1 and k2 match its merchant, title and price ignoring case, so they
		// are dropped; S2 repeats s2's id at SDC, so it is dropped; a0 has price 0 and is dropped;
		// k1 and k3 have no merchant and are kept, leaving 4.
		useCatalogue("{\"offers\": ["
				+ "{\"engine\": \"psm\", \"id\": \"p1\", \"title\": \"Test Gadget\", \"merchant\": \"Shop A\", \"price\": 10.00, \"currency\": \"USD\"},"
				// the same merchant, title and price at another marketplace (any case)
				+ "{\"engine\": \"sdc\", \"id\": \"s1\", \"title\": \"Test Gadget\", \"merchant\": \"SHOP A\", \"price\": 10.00, \"currency\": \"USD\"},"
				+ "{\"engine\": \"kelkoo\", \"id\": \"k2\", \"title\": \"test gadget\", \"merchant\": \"shop a\", \"price\": 10.00, \"currency\": \"USD\"},"
				// the same offer id at one marketplace (any case)
				+ "{\"engine\": \"sdc\", \"id\": \"s2\", \"title\": \"Test Gadget Pro\", \"merchant\": \"Shop B\", \"price\": 11.00, \"currency\": \"USD\"},"
				+ "{\"engine\": \"sdc\", \"id\": \"S2\", \"title\": \"Test Gadget Pro\", \"merchant\": \"Shop C\", \"price\": 12.00, \"currency\": \"USD\"},"
				// no price
				+ "{\"engine\": \"amazon\", \"id\": \"a0\", \"title\": \"Test Gadget\", \"merchant\": \"Shop D\", \"price\": 0, \"currency\": \"USD\"},"
				// no merchant: not compared by merchant, title and price
				+ "{\"engine\": \"kelkoo\", \"id\": \"k1\", \"title\": \"Test Gadget\", \"price\": 10.00, \"currency\": \"USD\"},"
				+ "{\"engine\": \"kelkoo\", \"id\": \"k3\", \"title\": \"Test Gadget Mini\", \"price\": 9.00, \"currency\": \"USD\"}"
				+ "]}");
		// the marketplaces answer in their order (PSM, SDC, eBay, Amazon, Kelkoo), so the first of two equal offers is kept
		hold();
		// Country 5 is the one whose results carry US marketplace names.
		startSearch("gadget", 5);
		release();
		// The search is already over at this point, with no wait in between.
		assertFalse(SearchManager.getInstance().getIsSearching());

		assertEquals(4, SearchManager.getInstance().getItemCountAllSearchresults());
		assertEquals("p1 s2 k1 k3", visible());
		// the totals lose the dropped offers; only marketplaces with results get a filter
		HashMap<String, Number> totals = SearchManager.getInstance().getHmMarketplaceNamesTotalSearchresultsCount();
		// Kelkoo counts 2 (k1 and k3), Amazon 0 because a0 was dropped, and eBay 0 because the
		// catalogue has no eBay offer.
		assertEquals(1, totals.get("PSM US").intValue());
		assertEquals(1, totals.get("SDC US").intValue());
		assertEquals(0, totals.get("Amazon US").intValue());
		assertEquals(2, totals.get("Kelkoo US").intValue());
		assertEquals(0, totals.get("eBay US").intValue());
		assertEquals(4, SearchManager.getInstance().getTotalSearchresultsCount());
		HashSet<String> filters = new HashSet<>();
		// A short caption reads "name (count)". The zero-count Amazon and eBay totals have no
		// filter.
		for (SearchresultsItemFilter filter : SearchManager.getInstance().getLstFilter())
			filters.add(filter.getCaptionShort());
		assertEquals(new HashSet<>(Arrays.asList("PSM US (1)", "SDC US (1)", "Kelkoo US (2)")), filters);
	}

	@Test
	public void aNewSearchWhileOneRunsShowsTheNewResults() throws Exception
	{
		useCatalogue("{\"offers\": ["
				+ "{\"engine\": \"psm\", \"id\": \"p1\", \"title\": \"Test Gadget\", \"merchant\": \"Shop A\", \"price\": 10.00, \"currency\": \"USD\"},"
				+ "{\"engine\": \"psm\", \"id\": \"p2\", \"title\": \"Test Widget\", \"merchant\": \"Shop A\", \"price\": 11.00, \"currency\": \"USD\"},"
				+ "{\"engine\": \"sdc\", \"id\": \"s2\", \"title\": \"Test Widget\", \"merchant\": \"Shop B\", \"price\": 12.00, \"currency\": \"USD\"}"
				+ "]}");
		hold();
		// Both searches are started while replies are held back, so the first has not finished
		// when the second begins.
		startSearch("gadget", 5);
		startSearch("widget", 5);
		release();
		assertFalse(SearchManager.getInstance().getIsSearching());
		// Only the widget offers show; p1 from the gadget search never appears.
		assertEquals("p2 s2", visible());
	}

	@Test
	public void sorts() throws Exception
	{
		search("coffee grinder", 5);
		// price + shipping: PSM 39.90 + 4.95, SDC 41.00 + 0, eBay 36.00 + 0, 12.50 + 5.00 and 8.00 + 4.00,
		// Amazon 37.49 (shipping on the website), Kelkoo 42.00 + 0
		assertEquals(SearchresultsSortType.SearchresultsSortTypeRelevanceAsc, SearchManager.getInstance().getSort());
		// Under relevance, eBay's first offer sits among the other marketplaces and its other two
		// come last.
		assertEquals("psm-1001 sdc-2001 110000000001 B000ACME01 kel-6001 110000000002 110000000003", visible());
		SearchManager.getInstance().setSort(SearchresultsSortType.SearchresultsSortTypePriceAsc);
		// Price only: 8.00, 12.50, 36.00, 37.49, 39.90, 41.00, 42.00.
		assertEquals("110000000003 110000000002 110000000001 B000ACME01 psm-1001 sdc-2001 kel-6001", visible());
		SearchManager.getInstance().setSort(SearchresultsSortType.SearchresultsSortTypePriceDesc);
		assertEquals("kel-6001 sdc-2001 psm-1001 B000ACME01 110000000001 110000000002 110000000003", visible());
		SearchManager.getInstance().setSort(SearchresultsSortType.SearchresultsSortTypePricePlusShippingAsc);
		// Price plus shipping: 12.00, 17.50, 36.00, 37.49 (Amazon adds nothing), 41.00, 42.00,
		// 44.85 (PSM 39.90 + 4.95).
		assertEquals("110000000003 110000000002 110000000001 B000ACME01 sdc-2001 kel-6001 psm-1001", visible());
		SearchManager.getInstance().setSort(SearchresultsSortType.SearchresultsSortTypePricePlusShippingDesc);
		assertEquals("psm-1001 kel-6001 sdc-2001 B000ACME01 110000000001 110000000002 110000000003", visible());
		SearchManager.getInstance().setSort(SearchresultsSortType.SearchresultsSortTypeTitleAsc);
		// Only the tail is checked: the two later eBay offers sort last by title.
		assertTrue(visible().endsWith(" 110000000002 110000000003"));
	}

	@Test
	public void priceAndMarketplaceFilters() throws Exception
	{
		search("coffee grinder", 5);
		SearchManager.getInstance().setSort(SearchresultsSortType.SearchresultsSortTypePriceAsc);
		// a price range holds its bounds (the price without shipping)
		SearchManager.getInstance().setFilter(new ArrayList<>(Arrays.asList(price(36, 41))));
		// eBay 36.00, Amazon 37.49, PSM 39.90 and SDC 41.00 fall in the range, while 8.00, 12.50
		// and 42.00 fall outside. PSM's 44.85 with shipping does not exclude it.
		assertEquals("110000000001 B000ACME01 psm-1001 sdc-2001", visible());
		// marketplace filters add up, names in any case; with a price range both must match
		SearchManager.getInstance().setFilter(new ArrayList<>(Arrays.asList(marketplace("ebay us"), marketplace("Amazon US"))));
		// Two marketplace filters give the union of both marketplaces, still in price order.
		assertEquals("110000000003 110000000002 110000000001 B000ACME01", visible());
		SearchManager.getInstance().setFilter(new ArrayList<>(Arrays.asList(marketplace("ebay us"), price(36, 41), marketplace("Amazon US"))));
		// Only offers from eBay or Amazon priced 36 to 41 remain.
		assertEquals("110000000001 B000ACME01", visible());
		// no filter at all shows nothing
		SearchManager.getInstance().setFilter(new ArrayList<>());
		assertEquals("", visible());
		// The filter only hides results: all seven are still held.
		assertEquals(7, SearchManager.getInstance().getItemCountAllSearchresults());
	}

	@Test
	public void aKeywordThatIsAResultsCodeBecomesACodeSearch() throws Exception
	{
		// The number equals the EAN carried by the grinder offers, so the search is recorded as a
		// scanned-code search, with the keywords taken from the matching title.
		search("2000000000015", 5);
		SearchParams sp = SearchHistoryManager.getInstance().getLstItems().get(0).searchParams;
		assertEquals(1, SearchHistoryManager.getInstance().getLstItems().size());
		assertEquals(SearchParams.SearchType.SearchTypeScannedCode, sp.searchType);
		assertEquals("2000000000015", sp.scannedCode);
		assertEquals("EAN", sp.scannedCodeType);
		assertEquals("Acme Coffee Grinder", sp.keywordsFromScannedCode);
		assertEquals(SearchresultsSortType.SearchresultsSortTypePricePlusShippingAsc, SearchManager.getInstance().getSort());
		// Five offers show, in price plus shipping order, with PSM's 44.85 last.
		assertEquals("110000000001 B000ACME01 sdc-2001 kel-6001 psm-1001", visible());

		// a number no result carries as its code stays a keyword search (PSM's reply has no codes)
		search("2000000000022", 5);
		assertEquals("psm-1002", visible());
		// The code search stays in the history beside the new keyword search.
		assertEquals(2, SearchHistoryManager.getInstance().getLstItems().size());
		for (SearchHistoryItem item : SearchHistoryManager.getInstance().getLstItems())
			if (item.searchParams.keywords.equals("2000000000022"))
				assertEquals(SearchParams.SearchType.SearchTypeKeywords, item.searchParams.searchType);
			else
				assertEquals("2000000000015", item.searchParams.scannedCode);
		// A keyword search sets the sort back to relevance.
		assertEquals(SearchresultsSortType.SearchresultsSortTypeRelevanceAsc, SearchManager.getInstance().getSort());
	}

	@Test
	public void eachEnginesReplyIsReadIntoResults() throws Exception
	{
		// Country 1 is the one whose results carry DE names, so each of the eight marketplaces
		// answers.
		search("coffee grinder", 1);
		// marketplace | offer (from its URL) | price | shipping | merchant | image | the scanned code it carries
		String[] expected = {
				"PSM DE|psm-1001|39.90 €*|+4.95 €*|Example Shop|img/psm-1001.png|false",
				"SDC DE|sdc-2001|41.00 €*|+0.00 €*|Demo Market|img/sdc-2001.png|true",
				"idealo DE|id-3001a|38.75 €*|+5.90 €*|Test Outlet|img/id-3001a.png|true",
				"eBay DE|110000000001|36.00 €*|0.00 €*|Example Seller|img/110000000001.png|true",
				"Billiger DE|bil-5001|40.25 €*|+4.50 €*|Demo Market|img/bil-5001.png|true",
				"Amazon DE|B000ACME01|37.49 €*|see|Amazon|img/B000ACME01.png|true",
				"Kelkoo DE|kel-6001|42.00 €*|+0.00 €*|Sample Store|img/kel-6001.png|true",
				"Shopping24 DE|s24-7001|39.00 €*|+3.95 €*|Example Shop|img/s24-7001.png|true"};
		for (String line : expected)
		{
			// split takes a regular expression, so the pipe is escaped; a bare "|" would split
			// between every character.
			String[] e = line.split("\\|");
			Searchresult r = null;
			// If several results match marketplace and title, the last one found is used.
			for (Searchresult tmp : SearchManager.getInstance().getLstAllSearchresults())
				if (tmp.marketplaceName.equals(e[0]) && tmp.getTitle().equals("Acme Coffee Grinder"))
					r = tmp;
			assertNotNull(e[0], r);
			// eBay's shipping text needs four arguments, and its free shipping reads "0.00 €*"
			// with no '+'. Amazon's shipping is shown as the given "see".
			String shipping = r instanceof SearchresultEbay ? ((SearchresultEbay) r).getShippingForList("see", "", "", "") : r.getShippingForList("see");
			// The last field tells whether the result is tied to code 2000000000015; PSM's is
			// false, since its reply has no codes.
			assertEquals(line, String.join("|", r.marketplaceName, r.url.substring(r.url.lastIndexOf('/') + 1),
					r.getPriceForList(), shipping, r.getMerchantNameForFilter(), r.getImageURL().substring(r.getImageURL().indexOf("img/")),
					String.valueOf(r.getGlobalUniqueIdTypeIfConnected("2000000000015") != SearchresultTypes.GlobalUniqueIdType.globalUniqueIdTypeNone)));
		}
		// idealo's ids are kept in upper case; eBay's reply brings its total and listing states: the ended auction is not reloadable
		assertNotNull(SearchManager.getInstance().getSearchresultForUniqueId("ID-3001A"));
		// The total is 3, the count eBay reports, not the one grinder offer found above.
		assertEquals(3, SearchManager.getInstance().getHmMarketplaceNamesTotalSearchresultsCount().get("eBay DE").intValue());
		assertTrue(SearchManager.getInstance().getSearchresultForUniqueId("110000000002").isProductReloadable());
		// The ended auction is the one result that cannot be reloaded.
		assertFalse(SearchManager.getInstance().getSearchresultForUniqueId("110000000003").isProductReloadable());
	}
}
