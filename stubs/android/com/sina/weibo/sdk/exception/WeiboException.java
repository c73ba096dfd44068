// Stand-in for the Weibo sign-in error (sign-in services are not rebuilt here); the stand-in never raises it.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
