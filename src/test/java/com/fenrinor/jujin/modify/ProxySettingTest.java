package com.fenrinor.jujin.modify;

import static org.junit.Assert.assertEquals;

import com.fenrinor.jujin.model.AreaAckModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ProxySettingTest {

	@Test
	public void theProxyPropertiesSendTheAppsRequestsToTheServerOnThisMachine() {
		BackendServer server = BackendServer.start();
		try {
			server.useAsProxy();
			AreaAckModel model = Core.getInstance().getAreaList();
			assertEquals(0, model.mError);
			assertEquals(2, model.mList.size());
			assertEquals("长沙", model.mList.get(0).name);
		} finally {
			server.stop();
		}
	}
}
