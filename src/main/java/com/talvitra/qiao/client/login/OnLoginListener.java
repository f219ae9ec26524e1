/*
 * Callback contract for third-party sign-in results and sign-up with user details.
 */
package com.talvitra.qiao.client.login;

import java.util.HashMap;

public interface OnLoginListener {
	boolean onSignin(String platform, HashMap<String, Object> res);

	boolean onSignUp(UserInfo info);

}
