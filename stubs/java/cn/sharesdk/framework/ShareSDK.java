// Stand-in for ShareSDK (cn.sharesdk), which no registry serves: initSDK sets up one instance
// of each platform the app shares to (Wechat, WechatMoments, QQ, QZone), and getPlatform hands
// back that same instance for its name. Nothing is sent anywhere.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	/** 已初始化的平台，按名称 **/
	private static Map<String, Platform> platforms;

	/**
	 * 初始化，建立各平台；再次调用保留已有的平台
	 */
	public static synchronized void initSDK(Context context) {
		if (platforms != null) {
			return;
		}
		platforms = new HashMap<String, Platform>();
		Platform[] all = { new Wechat(), new WechatMoments(), new QQ(), new QZone() };
		for (Platform p : all) {
			platforms.put(p.getName(), p);
		}
	}

	/**
	 * 按名称取平台，未初始化或未知名称时为 null
	 */
	public static synchronized Platform getPlatform(String name) {
		if (platforms == null) {
			return null;
		}
		return platforms.get(name);
	}
}
