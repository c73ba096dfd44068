// Stand-in for the Weibo users API (sign-in services are not rebuilt here); the app only declares a field of it.
package com.sina.weibo.sdk.openapi;

public class UsersAPI {
}
