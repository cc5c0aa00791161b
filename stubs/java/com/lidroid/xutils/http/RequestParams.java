// Small working replacement for xUtils 2 RequestParams: written from this app's calls, not the
// library's source. Keeps the body parameters (text or File) in the order they are added;
// HttpUtils sends them as a URL-encoded form, or as multipart/form-data when a File is among them.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
    /** Name and value of each parameter; a value is a String (maybe null) or a File. */
    public final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
    }

    public boolean hasFile() {
        for (Map.Entry<String, Object> param : bodyParams) {
            if (param.getValue() instanceof File) {
                return true;
            }
        }
        return false;
    }
}
