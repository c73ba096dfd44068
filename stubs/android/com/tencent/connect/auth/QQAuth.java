// Stand-in for QQ's auth object (sign-in services are not rebuilt here); the app only declares a field of it.
package com.tencent.connect.auth;

public class QQAuth {
}
