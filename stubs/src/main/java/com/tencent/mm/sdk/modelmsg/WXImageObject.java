// Stand-in for the WeChat SDK's WXImageObject: a picture to share. The app only creates an empty
// one, so it holds nothing.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
}
