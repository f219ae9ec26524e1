// Stand-in for ShareSDK's PlatformDb, written from the app's calls: the local account of a platform,
// made from its name.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String name;

	PlatformDb(String name) {
		this.name = name;
	}

	public String getUserId() {
		return "local_" + name;
	}

	public String getToken() {
		return "local_token_" + name;
	}

	public String getUserName() {
		return name + "用户";
	}

	public String getUserIcon() {
		return "";
	}
}
