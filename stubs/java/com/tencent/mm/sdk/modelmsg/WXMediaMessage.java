// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the message shown in a chat or the timeline.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	/** 缩略图 */
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject object) {
		mediaObject = object;
	}
}
