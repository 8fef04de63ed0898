// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq (WeChat SDK, served by no registry): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
