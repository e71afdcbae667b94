// Stand-in for the WeChat SDK's WXWebpageObject: the shared page's address.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
