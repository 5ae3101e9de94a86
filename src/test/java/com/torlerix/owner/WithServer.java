/*
 * Starts one StubServer before the first test of each subclass and stops it after the last, so
 * those tests share its state.
 */
package com.torlerix.owner;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import stub.server.StubServer;

/** Test base: the stand-in backend runs while the tests of a class run (see StubServer). */
public abstract class WithServer {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}
}
