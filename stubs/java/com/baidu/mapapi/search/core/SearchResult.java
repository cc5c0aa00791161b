// Stand-in for the Baidu search SDK: the base of every search result. The stand-in searches find
// nothing, so a result is marked RESULT_NOT_FOUND.
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_KEYWORD
    }

    public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
