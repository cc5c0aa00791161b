// Stand-in for the Baidu search SDK: the keyword and city of a suggestion request (not kept, as the
// stand-in SuggestionSearch suggests nothing).
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    public SuggestionSearchOption keyword(String keyword) {
        return this;
    }

    public SuggestionSearchOption city(String city) {
        return this;
    }
}
