// Stand-in for the WeChat Open SDK's WXWebpageObject. Not the real SDK: a shared web page link.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
