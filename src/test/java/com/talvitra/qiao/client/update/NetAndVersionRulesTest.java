/*
 * Checks two readers in the update package. getNetType maps the active network to 1 for WIFI, 2
 * for mobile and -1 for none, and updateSoftVersionDetail parses the stub server's version row.
 */
package com.talvitra.qiao.client.update;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;

import com.talvitra.qiao.client.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Row;

@RunWith(RobolectricTestRunner.class)
public class NetAndVersionRulesTest extends Host {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void netTypeIsOneForWifiTwoForMobileAndMinusOneWithoutANetwork() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		StringBuilder got = new StringBuilder();
		for (String type : new String[] {"WIFI", "mobile", null}) {
			// Every case is a connected network and only the type name changes, set by reflection.
			// A null type stands for no active network at all.
			NetworkInfo n = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, 0, 0, true, State.CONNECTED);
			ReflectionHelpers.setField(n, "mTypeName", type);
			shadowOf(cm).setActiveNetworkInfo(type == null ? null : n);
			got.append(InternetAccessor.getNetType(app)).append(' ');
		}
		assertEquals("1 2 -1 ", got.toString());
	}

	@Test
	public void versionEntryIsReadAsGbkFromTheVendorHostAndAnIncompleteEntryGivesVersionMinusOne() throws Exception {
		VersionInfo v = UpdateApplication.updateSoftVersionDetail(app);
		assertEquals(2, v.getVerCode());
		assertEquals("1. 新增课程专题\n2. 修复已知问题", v.getVersionCharacter());
		Row entry = server.store.t("version").get(0);
		// Removing fileName from the first version row makes the entry incomplete. The finally
		// block restores it so the store stays as it was.
		Object name = entry.remove("fileName");
		try {
			v = UpdateApplication.updateSoftVersionDetail(app);
		} finally {
			entry.put("fileName", name);
		}
		// An incomplete entry yields verCode -1 and an empty description.
		assertEquals(-1, v.getVerCode());
		assertEquals("", v.getVersionCharacter());
	}
}
