/*
 * Turns a JSON news response into NewsItem objects and keeps them for getLstNews after parse. The
 * JSON must hold an integer NewsCount and, when that is positive, a NewsItems array of objects
 * with id, title and url.
 */
package com.calvetro.pricepirates.android.news;

import com.calvetro.pricepirates.android.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParser {

    private ArrayList<NewsItem> mLstItems;

    public NewsParser() {
        mLstItems = new ArrayList<NewsItem>();
    }

    public ArrayList<NewsItem> getLstNews() {
        return (mLstItems);
    }

    public boolean parse(final String string) {
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(string);

            // A missing or non-integer NewsCount raises JSONException, and parse then returns
            // false.
            int countNews = json.getInt("NewsCount");
            if (countNews > 0) {
                JSONArray jsonLstNews = json.getJSONArray("NewsItems");

                // The loop follows the array's real length, not NewsCount: a count of 3 with two
                // array entries yields two items.
                for (int i = 0; i < jsonLstNews.length(); i++) {
                    JSONObject jsonCurrentNews = jsonLstNews.getJSONObject(i);

                    NewsItem ni = new NewsItem();
                    ni.newsId = jsonCurrentNews.getInt("id");
                    ni.newsTitle = jsonCurrentNews.getString("title");
                    ni.newsURL = jsonCurrentNews.getString("url");

                    mLstItems.add(ni);
                }
            }

            if (mLstItems.size() > 0) {
                ret = true;
            }

        } catch (JSONException e) {
            Logger.d("Error parsing data " + e.toString());
        }

        return ret;
    }
}
