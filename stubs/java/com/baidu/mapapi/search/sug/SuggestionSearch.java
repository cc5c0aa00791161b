// Stand-in for the Baidu search SDK: a suggestion request answers at once with a result that finds
// nothing.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public void requestSuggestion(SuggestionSearchOption option) {
        if (listener != null) {
            listener.onGetSuggestionResult(new SuggestionResult());
        }
    }

    public void destroy() {
        listener = null;
    }
}
