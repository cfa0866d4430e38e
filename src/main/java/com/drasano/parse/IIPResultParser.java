package com.drasano.parse;

/**
 * Turns the body an IP service answered into the IP, and hears the failures of those requests.
 */
public interface IIPResultParser {
    String parse(String url, String body);

    void onError(String url, Exception e);
}
