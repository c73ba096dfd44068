// Stand-in for the QQ sign-in error (sign-in services are not rebuilt here); the stand-in never reports one.
package com.tencent.tauth;

public class UiError {
}
