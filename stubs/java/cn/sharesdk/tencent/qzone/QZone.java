// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the QZone platform,
// a Platform named "QZone" whose share() only keeps the parameters and reports ClientNotExist.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone() {
		super(NAME);
	}
}
