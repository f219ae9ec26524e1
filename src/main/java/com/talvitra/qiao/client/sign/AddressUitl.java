/*
 * Keeps one address per user in a SharedPreferences file named address_ plus the user id. Each
 * read builds a new Address, and each save writes all seven fields in one commit.
 */
package com.talvitra.qiao.client.sign;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 每个用户各存一份收货地址；getAddress 从不返回 null
 */
public class AddressUitl {

	private String userId;

	private AddressUitl(String userId) {
		this.userId = userId;
	}

	public static AddressUitl getIntance(String userId) {
		return new AddressUitl(userId);
	}

	public Address getAddress(Context mContext) {
		SharedPreferences sp = getSp(mContext);
		Address a = new Address();
		// Missing keys read as empty strings, so an address that was never saved comes back with
		// every field empty.
		a.setUsername(sp.getString("username", ""));
		a.setMobileno(sp.getString("mobileno", ""));
		a.setAreaname(sp.getString("areaname", ""));
		a.setAreaid(sp.getString("areaid", ""));
		a.setAddres(sp.getString("addres", ""));
		a.setPostcode(sp.getString("postcode", ""));
		a.setRemark(sp.getString("remark", ""));
		return a;
	}

	public void saveAddress(Context mContext, Address a) {
		// commit writes to disk before it returns. Putting a null value removes that key, which
		// later reads back as an empty string.
		getSp(mContext).edit().putString("username", a.getUsername())
				.putString("mobileno", a.getMobileno())
				.putString("areaname", a.getAreaname())
				.putString("areaid", a.getAreaid())
				.putString("addres", a.getAddres())
				.putString("postcode", a.getPostcode())
				.putString("remark", a.getRemark()).commit();
	}

	private SharedPreferences getSp(Context mContext) {
		return mContext.getSharedPreferences("address_" + userId, Context.MODE_PRIVATE);
	}
}
