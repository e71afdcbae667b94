// Stand-in for the QQ sign-in SDK's QQToken: the session handle that Tencent.getQQToken() gives UserInfo.
package com.tencent.connect.auth;

public class QQToken {
}
