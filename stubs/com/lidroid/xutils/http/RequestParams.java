// Stand-in for xUtils' RequestParams (library not served by any registry): query string
// parameters, body parameters (text or file, in the order added) and an optional content type.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final List<String[]> queryParams = new ArrayList<String[]>();
    final List<Part> bodyParts = new ArrayList<Part>();
    String contentType;

    public RequestParams() {
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParts.add(new Part(name, value, null));
    }

    public void addBodyParameter(String name, File file) {
        bodyParts.add(new Part(name, null, file));
    }

    public void addBodyParameter(List<NameValuePair> nameValuePairs) {
        for (NameValuePair pair : nameValuePairs) {
            bodyParts.add(new Part(pair.getName(), pair.getValue(), null));
        }
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    boolean isMultipart() {
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            return true;
        }
        for (Part part : bodyParts) {
            if (part.file != null) {
                return true;
            }
        }
        return false;
    }

    static class Part {
        final String name;
        final String value;
        final File file;

        Part(String name, String value, File file) {
            this.name = name;
            this.value = value;
            this.file = file;
        }
    }
}
