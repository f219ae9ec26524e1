/*
 * Wraps in-app broadcasts. Each send method builds an Intent with one of the action strings below,
 * attaches extras and broadcasts it. Each register method builds an IntentFilter for the same
 * action and registers the caller's receiver on the given Context. Senders and receivers share
 * only the action string and the extra keys "en", "type", "data", "FileBean" and "ok", so a key
 * renamed on one side must be renamed on the other.
 */
package com.talvitra.qiao.client.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.talvitra.qiao.client.sign.FileBean;

import java.util.HashMap;
import java.util.Map;

public class SendBroadUtil {

	/**
	 * Receivers match on these exact values, so changing a value changes which registered
	 * receivers hear the broadcast.
	 */
	public static final String Knowlege_update = "com.talvitra.qiao.client.Knowlege_update";
	public static final String KNOWLEGE = "com.talvitra.qiao.client.knowlege";
	public static final String COURSE = "com.talvitra.qiao.client.course";
	public static final String teach_home_comms = "com.talvitra.qiao.client.teach_home_comms";
	public static final String UpdatePerson = "com.talvitra.qiao.client.Update.Person";
	public static final String UpdateUI = "com.talvitra.qiao.client.Update.ui";
	public static final String login_register = "com.talvitra.qiao.client.login_register";
	public static final String login_exit_register = "com.talvitra.qiao.client.login_exit_register";
	public static final String apply_teacher = "com.talvitra.qiao.client.public.receiver";

	/**
	 * Sends the action with an optional map under "en". The map must be a HashMap because it is
	 * cast before being stored as a Serializable. A null map sends the broadcast with no extras at
	 * all.
	 */
	public static void sendBroadcast(Context mContext, String action, Map en) {
		Intent in = new Intent();
		in.setAction(action);
		// setPackage limits delivery to receivers inside this app's own package.
		in.setPackage(mContext.getPackageName());
		if (null != en) {
			Bundle b = new Bundle();
			b.putSerializable("en", (HashMap<String, Object>) en);
			in.putExtras(b);
		}
		mContext.sendBroadcast(in);
	}

	/**
	 * Puts en directly as a string extra, even when null, so receivers read it with getStringExtra
	 * rather than from a serialized map.
	 */
	public static void sendBroadcast(Context mContext, String action, String en) {
		Intent in = new Intent();
		in.setAction(action);
		in.setPackage(mContext.getPackageName());
		in.putExtra("en", en);
		mContext.sendBroadcast(in);
	}

	/**
	 * Generic counterpart of the action-specific register methods below. The registration lasts
	 * until the caller unregisters the receiver on the same Context.
	 */
	public static void registerReceiver(Context mContext,
			BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * Carries no extras, so receivers registered via registerLogin only learn that the event
	 * happened.
	 */
	public static void sendlogin(Context mContext) {
		Intent in = new Intent();
		in.setAction(SendBroadUtil.login_register);
		in.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(in);
	}

	public static void registerLogin(Context mContext,
			BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SendBroadUtil.login_register);
		mContext.registerReceiver(receiver, filter);
	}

	public static void exitlogin(Context mContext) {
		Intent in = new Intent();
		in.setAction(SendBroadUtil.login_exit_register);
		in.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(in);
	}

	public static void registerExitLogin(Context mContext,
			BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SendBroadUtil.login_exit_register);
		mContext.registerReceiver(receiver, filter);
	}

	public static void sendPublic(Context mContext) {
		// Passes null, which unlike sendBroadcast with a null map still attaches a Bundle whose
		// "en" entry is null.
		sendPublic(mContext, null);
	}

	public static void sendPublic(Context mContext, Map en) {
		Intent in = new Intent();
		in.setAction(SendBroadUtil.apply_teacher);
		in.setPackage(mContext.getPackageName());
		Bundle b = new Bundle();
		b.putSerializable("en", (HashMap<String, Object>) en);
		in.putExtras(b);
		mContext.sendBroadcast(in);
	}

	public static void registerPublic(Context mContext,
			BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SendBroadUtil.apply_teacher);
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * Receivers registered via registerUpdatePerson get type and data; UpdatePersonReceiver reads
	 * a missing type as 0.
	 */
	public static void sendUpdatePerson(Context mContext, int type, String data) {
		Intent in = new Intent();
		in.setAction(SendBroadUtil.UpdatePerson);
		in.setPackage(mContext.getPackageName());
		in.putExtra("type", type);
		in.putExtra("data", data);
		mContext.sendBroadcast(in);
	}

	/**
	 * Takes UpdatePersonReceiver rather than any BroadcastReceiver, so the registered receiver is
	 * one that decodes "type" and "data".
	 */
	public static void registerUpdatePerson(Context mContext,
			UpdatePersonReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SendBroadUtil.UpdatePerson);
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * Uses the same extras as sendUpdatePerson but on the Knowlege_update action, matched by
	 * registerKnowlege.
	 */
	public static void sendKnowlege(Context mContext, int type, String data) {
		Intent in = new Intent();
		in.setAction(SendBroadUtil.Knowlege_update);
		in.setPackage(mContext.getPackageName());
		in.putExtra("type", type);
		in.putExtra("data", data);
		mContext.sendBroadcast(in);
	}

	public static void registerKnowlege(Context mContext,
			KnowlegeReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SendBroadUtil.Knowlege_update);
		mContext.registerReceiver(receiver, filter);
	}

	/**
	 * FileBean is passed to putExtra, so it has to be Serializable or Parcelable for this to
	 * compile. ok travels as a plain string.
	 */
	public static void sendUpdateUi(Context mContext, FileBean mFileBean,
			String ok) {
		Intent in = new Intent();
		in.setAction(SendBroadUtil.UpdateUI);
		in.setPackage(mContext.getPackageName());
		in.putExtra("FileBean", mFileBean);
		in.putExtra("ok", ok);
		mContext.sendBroadcast(in);
	}

	public static void registerUpdateUi(Context mContext,
			BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SendBroadUtil.UpdateUI);
		mContext.registerReceiver(receiver, filter);
	}
}
