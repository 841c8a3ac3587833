// Stand-in for the QQ connect SDK's tauth.UiError: a request's error; this stand-in raises none.
package com.tencent.tauth;

public class UiError {
}
