// Stand-in for xUtils' HttpRequest (library not served by any registry): only the HttpMethod enum
// the app names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
