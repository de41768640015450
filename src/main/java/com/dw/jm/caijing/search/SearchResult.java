/*
 * Holds one search hit. title and subtitle are set at construction, imageUrl stays null unless
 * assigned, and extra carries caller data such as the raw JSON row; the null fields decide which
 * layout the adapter uses.
 */
package com.dw.jm.caijing.search;

public class SearchResult {
    public String title;
    public String subtitle;
    public String imageUrl;
    public int position = -1;
    public Object extra;

    public SearchResult(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
