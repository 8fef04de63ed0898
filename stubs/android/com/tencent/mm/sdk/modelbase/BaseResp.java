// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp (WeChat SDK, served by no registry):
// WeChat's answer; errCode 0 = done, -1 = error, -2 = cancelled by the user.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
}
