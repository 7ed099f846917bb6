// Stand-in for the Facebook Android SDK's com.facebook.HttpMethod.
package com.facebook;

public enum HttpMethod {
    GET
}
