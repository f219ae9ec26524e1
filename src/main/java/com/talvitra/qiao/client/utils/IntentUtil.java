/*
 * Starts the app's activities with their arguments packed into intent extras under two shared
 * keys. Most overloads put the main argument under MAPKEY and a second one under STRINGKEY. The
 * value type varies by overload: a String id, an int type, a HashMap or a float price. Each target
 * screen must therefore read the key with the matching getter. goLogin and goRegister also add the
 * invite code under a literal "inviteCode" key.
 */
package com.talvitra.qiao.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvitra.qiao.client.login.LoginActivity;
import com.talvitra.qiao.client.login.RegisterActivity;
import com.talvitra.qiao.client.mine.FeedBackActivity;
import com.talvitra.qiao.client.mine.MyNiceNameOrPhoneActivity;

import java.util.HashMap;
import java.util.Map;

public class IntentUtil {
	public static final String MAPKEY = "mapkey", STRINGKEY = "stringkey";
	public static final int FEEDBACK = 0, SIGNATURE = 1,REPLAY_COMMENTS=2;

	public static void jump(Context mContext,
			Class<? extends Activity> target) {
		Intent in = new Intent(mContext, target);
		mContext.startActivity(in);
	}

	public static void jump(Context mContext, Class<? extends Activity> target,
			String id) {
		Intent in = new Intent(mContext, target);
		in.putExtra(MAPKEY, id);
		mContext.startActivity(in);
	}

	public static void jump(Activity mContext,
			Class<? extends Activity> target, int type) {
		Intent in = new Intent(mContext, target);
		in.putExtra(MAPKEY, type);
		mContext.startActivity(in);
	}

	public static void jump(Activity mContext,
			Class<? extends Activity> target, String id, int requestCode) {
		Intent in = new Intent(mContext, target);
		in.putExtra(MAPKEY, id);
		// The target's result comes back to mContext's onActivityResult with this requestCode.
		mContext.startActivityForResult(in, requestCode);
	}

	public static void jump(Context mContext, Class<? extends Activity> target,
			String id, String imageUrl) {
		Intent in = new Intent(mContext, target);
		in.putExtra(MAPKEY, id);
		in.putExtra(STRINGKEY, imageUrl);
		mContext.startActivity(in);
	}

	public static void jump(Context mContext, Class<? extends Activity> target,
			Map map) {
		Intent in = new Intent(mContext, target);
		Bundle b = new Bundle();
		// The cast needs map to be a HashMap at runtime; any other Map type throws
		// ClassCastException before the activity starts.
		b.putSerializable(MAPKEY, (HashMap) map);
		in.putExtras(b);
		mContext.startActivity(in);
	}

	public static void FeedbackOrSignature(Context mContext, int type,
			String str) {
		Intent in = new Intent(mContext, FeedBackActivity.class);
		in.putExtra(MAPKEY, type);
		in.putExtra(STRINGKEY, str);
		mContext.startActivity(in);
	}

	public static void NiceNameOrPhone(Context mContext, Map map) {
		Intent in = new Intent(mContext, MyNiceNameOrPhoneActivity.class);
		Bundle b = new Bundle();
		b.putSerializable(MAPKEY, (HashMap)map);
		in.putExtras(b);
		mContext.startActivity(in);
	}
	
	/**
	 * goLogin:(课程编号、课程的价格、邀请码). <br/>  
	 */
	public static void goLogin(Context mContext, String lessonId,float price,String inviteCode) {
		Intent in = new Intent(mContext, LoginActivity.class);
		in.putExtra(MAPKEY, lessonId);
		// Despite the key name, the price goes in as a float, so the target must read it with
		// getFloatExtra.
		in.putExtra(STRINGKEY, price);
		in.putExtra("inviteCode", inviteCode);
		mContext.startActivity(in);
	}
	/**
	 * goRegister:(课程编号、课程的价格、邀请码). <br/>  
	 */
	public static void goRegister(Context mContext, String lessonId,float price,String inviteCode){
		Intent in = new Intent(mContext, RegisterActivity.class);
		in.putExtra(MAPKEY, lessonId);
		in.putExtra(STRINGKEY, price);
		in.putExtra("inviteCode", inviteCode);
		mContext.startActivity(in);
	}
}
