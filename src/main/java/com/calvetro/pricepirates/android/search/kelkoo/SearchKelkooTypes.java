/*
 * Declares an empty class in the Kelkoo search package with no fields or methods.
 */
package com.calvetro.pricepirates.android.search.kelkoo;

public class SearchKelkooTypes {

}
