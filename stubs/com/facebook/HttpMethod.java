// Stand-in for the Facebook SDK 4.x HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET,
    POST
}
