/*
 * Holds a finished request's body text (or the download path) and its HTTP status.
 */
package com.sysavan.http;

public class Response {
    public String result;
    public int responseCode;
}
