// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the WeChat friends platform,
// a Platform named "Wechat" whose share() only keeps the parameters and reports ClientNotExist.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}
}
