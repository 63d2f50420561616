package com.quararex.box

import com.quararex.stub.StubServer
import java.io.File

/** Starts the server stand-in from stubs/ once for the whole test run. */
object TestServer {
    private var server: StubServer? = null

    @Synchronized
    fun ensureStarted() {
        if (server != null) return
        server = StubServer(File(System.getProperty("stub.catalogue")), File("target/plugin")).apply {
            start(File(System.getProperty("stub.keystore")), "changeit")
        }
    }
}
