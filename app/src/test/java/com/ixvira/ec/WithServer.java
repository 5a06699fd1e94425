package com.ixvira.ec;

import com.ixvira.hades.HadesServer;

import org.junit.After;
import org.junit.Before;

/** A test against the backend stand-in: started with fresh state before each test, stopped after. */
public abstract class WithServer {
    protected HadesServer server;

    @Before
    public void startServer() {
        server = Host.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
