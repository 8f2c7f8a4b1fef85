/*
 * Chooses how SysavanHttp runs a request: Download writes to a file, and the rest go through
 * IHttpUrlConnect.
 */
package com.sysavan.http;

public enum RequestType {
    /** params as a form body */
    Form,
    /** params as a JSON body */
    JSON,
    /** body saved to the download file path */
    Download
}
