package com.fentevik.iot_device.location.bean;

import com.baidu.mapapi.search.sug.SuggestionResult;

/**
 * A place suggested by the map search, and whether it is the chosen one.
 */
public class SuggestionResultBean {

    public SuggestionResult.SuggestionInfo suggestionInfo;
    public boolean isSelect;
}
