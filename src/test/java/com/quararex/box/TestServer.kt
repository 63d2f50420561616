/*
 * Keeps one StubServer for the whole test run and gives tests helpers around it. ensureStarted
 * creates and starts it on the first call, and ServerTest's @BeforeClass makes that call.
 * whileDown stops and restarts that same instance around a block, so its in-memory state survives.
 * Both methods are synchronized on the object, so concurrent callers can't build two servers.
 * waitUntil polls a condition while running Robolectric's main looper, and standInForArt gives the
 * plugin a URLClassLoader over JVM classes.
 */
package com.quararex.box

import android.os.Looper
import com.quararex.stub.StubServer
import com.garvidex.plugin.framework.PluginManager
import com.garvidex.plugin.framework.model.PluginInfo
import java.io.File
import java.net.URLClassLoader
import org.junit.BeforeClass
import org.robolectric.Shadows.shadowOf

/** Starts the server stand-in from stubs/ once for the whole test run. */
object TestServer {
    /**
     * Null means not started. Only ensureStarted assigns this and nothing clears it, so the
     * catalogue and download folder are read on the first call only.
     */
    private var server: StubServer? = null

    @Synchronized
    fun ensureStarted() {
        if (server != null) return
        server = StubServer(File(System.getProperty("stub.catalogue")), File("target/plugin")).apply {
            start(File(System.getProperty("stub.keystore")), "changeit")
        }
    }

    /** Runs block with every server down (the same server, with its state, comes back after). */
    @Synchronized
    fun whileDown(block: () -> Unit) {
        // stop only closes the listening socket. The finally block reopens one on the same object
        // even if block throws. If the server was never started, block just runs.
        server?.stop()
        try {
            block()
        } finally {
            server?.start(File(System.getProperty("stub.keystore")), "changeit")
        }
    }
}

/** Test classes that talk to the server stand-in extend this: it starts the server first. */
abstract class ServerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = TestServer.ensureStarted()
    }
}

/** Runs the main looper until condition holds, for work that goes through IO threads. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling the shadow main looper runs work posted to the main thread, such as results
        // handed back from IO threads, before each check of the condition.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // This throws IllegalStateException. For example, with timeoutMs 10_000 the condition is
        // checked about every 10 ms plus idle time until 10 s have passed.
        check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/**
 * Robolectric can't load dex (no dalvik class loader loads a class here): this stands in for ART
 * by giving the installed plugin a JVM class loader over the same plugin classes, compiled by the
 * build beside its dex and kept off the test class path.
 */
fun standInForArt(info: PluginInfo) {
    val classes = File(System.getProperty("plugin.jvm.classes")).toURI().toURL()
    // The host class loader is the parent, so classes the host already has resolve to the host's
    // own Class objects.
    info.classLoader = URLClassLoader(arrayOf(classes), PluginManager.hostClassLoader)
}
