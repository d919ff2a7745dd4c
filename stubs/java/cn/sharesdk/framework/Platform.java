// Stand-in for ShareSDK's Platform (cn.sharesdk), which no registry serves: share() keeps the
// parameters it was handed (getLastShareParams) and, as no client app can be reached here,
// answers the listener with onError(this, ACTION_SHARE, Throwable "ClientNotExist").
package cn.sharesdk.framework;

public class Platform {
	/** 分享文字 **/
	public static final int SHARE_TEXT = 1;
	/** 分享网页 **/
	public static final int SHARE_WEBPAGE = 4;
	/** 回调中的分享动作 **/
	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	private ShareParams lastShareParams;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * 记下分享参数；客户端不存在，回调 onError
	 */
	public void share(ShareParams params) {
		lastShareParams = params;
		if (listener != null) {
			listener.onError(this, ACTION_SHARE, new Throwable("ClientNotExist"));
		}
	}

	/**
	 * 最近一次交给 share() 的参数（供测试读取）
	 */
	public ShareParams getLastShareParams() {
		return lastShareParams;
	}

	/**
	 * 分享参数
	 */
	public static class ShareParams {
		private int shareType;
		private String title;
		private String text;
		private String url;
		private String imageUrl;
		private String titleUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}
	}
}
