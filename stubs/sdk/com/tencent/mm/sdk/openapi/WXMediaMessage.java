// Stand-in for the WeChat SDK's openapi.WXMediaMessage: a shared message (title, description, thumbnail)
// around a media object.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public interface IMediaObject {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
