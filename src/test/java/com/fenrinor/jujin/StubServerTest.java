package com.fenrinor.jujin;

import static org.junit.Assert.assertEquals;

import com.fenrinor.jujin.model.RegisterModel;
import com.fenrinor.jujin.modify.Core;
import com.fenrinor.jujin.util.Constant;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stubserver.BackendServer;

/**
 * A screen test class against the stub backend: one server for the class, with the app's HTTP
 * clients pointed at it, and a user signed in on it as the app signs one in.
 */
public abstract class StubServerTest {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() {
		server = BackendServer.start();
		server.useAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** As with the network down: the app's HTTP clients go to a port where nothing listens; {@code server.useAsProxy()} undoes it. */
	protected static void offline() {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * As with a network that hangs: the app's HTTP clients go to a socket that takes their requests
	 * and answers none; closing it fails them. {@code server.useAsProxy()} undoes it for new requests.
	 */
	protected static ServerSocket stall() throws IOException {
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		return silent;
	}

	/** Registers and logs in, in area 1, as the app does, and sets the login statics the screens read. */
	protected static RegisterModel login(String openId, String nickname, int regType) {
		Constant.AGENT_ID = 1;
		RegisterModel r = Core.getInstance().register(openId, nickname, regType, 1, "device-" + openId);
		assertEquals(0, r.mError);
		assertEquals(0, Core.getInstance().login(r.open_id, r.uid, r.token, r.reg_type).mError);
		Constant.UID = r.uid;
		Constant.TOKEN = r.token;
		Constant.islogin = true;
		return r;
	}

	/** No user signed in, area 1. */
	protected static void logout() {
		Constant.AGENT_ID = 1;
		Constant.UID = 0;
		Constant.TOKEN = "";
		Constant.islogin = false;
	}
}
