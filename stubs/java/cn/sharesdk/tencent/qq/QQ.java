// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the QQ friends platform,
// a Platform named "QQ" whose share() only keeps the parameters and reports ClientNotExist.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
	public static final String NAME = "QQ";

	public QQ() {
		super(NAME);
	}
}
