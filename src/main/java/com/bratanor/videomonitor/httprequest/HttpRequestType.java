/*
 * Chooses between a query-string GET and a form-body POST in DownloadStrategy.download.
 */
package com.bratanor.videomonitor.httprequest;

public enum HttpRequestType {
	Get, Post
}
