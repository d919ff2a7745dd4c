// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the WeChat Moments platform,
// a Platform named "WechatMoments" whose share() only keeps the parameters and reports ClientNotExist.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}
}
