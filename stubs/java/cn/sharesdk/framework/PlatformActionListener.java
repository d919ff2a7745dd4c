// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk), which no registry serves:
// the three answers a platform gives to an action.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	/** 操作完成 **/
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	/** 操作出错 **/
	void onError(Platform platform, int action, Throwable t);

	/** 操作取消 **/
	void onCancel(Platform platform, int action);
}
