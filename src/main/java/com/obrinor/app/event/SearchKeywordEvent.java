package com.obrinor.app.event;

/**
 * Asks SearchActivity to search for keyword (a suggestion or history entry was tapped).
 */
public class SearchKeywordEvent {
    private String keyword;

    public SearchKeywordEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
