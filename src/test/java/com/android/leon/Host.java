/*
 * A JUnit rule that, before each test, starts an HTTP server on a free loopback port and, after
 * the test, stops it and destroys each SaintService it built. The server records every request and
 * answers with whatever status and body the test last set. createService writes notify_url to
 * point at that server, so it only works once before() has run. launch builds a service, registers
 * its binder for binding to SaintService, then brings leon up. The static helpers count log lines
 * by prefix and turn a System.exit call into a returned status.
 */
package com.android.leon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The host's part in the tests: a notice server on 127.0.0.1, SaintService pointed at it, and leon bound to that service. */
public class Host extends ExternalResource
{
    /**
     * status and body are volatile because the server thread reads them on each request while the
     * test thread changes them mid-test.
     */
    public volatile int status = 200;
    public volatile String body = "<notify></notify>";
    /**
     * Copy-on-write because the server thread appends while the test thread reads; each entry is
     * the method, a space, then the URI, e.g. "POST /index.php?r=site/notify&ver=".
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<SaintService> services = new ArrayList<>();
    private HttpServer server;

    @Override
    protected void before() throws IOException
    {
        // Port 0 lets the OS pick a free port, which createService reads back through
        // getAddress(); backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so each request is answered and recorded.
        server.createContext("/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the body's UTF-8 byte count; an empty body gives 0, which HttpServer sends
        // as chunked rather than as no body.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        // Closing ends the exchange; without it the client would keep waiting for the response to
        // finish.
        exchange.close();
    }

    public SaintService createService()
    {
        // commit() writes synchronously, so the URL is stored before the service is built on the
        // next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("SaintCard", Context.MODE_PRIVATE).edit()
                .putString("notify_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php?r=site/notify")
                .commit();
        // create() runs onCreate; the service is kept so that after() can destroy it.
        SaintService service = Robolectric.buildService(SaintService.class).create().get();
        services.add(service);
        return service;
    }

    public ActivityController<leon> launch()
    {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService for the SaintService component; the
        // service comes from createService, so after() also destroys it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SaintService.class), createService().onBind(null));
        // setup() takes the activity through create, start, postCreate and resume, and makes it
        // visible.
        return Robolectric.buildActivity(leon.class).setup();
    }

    /** How many lines the tag logged that start with the text. */
    public static int logged(String tag, String text)
    {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A prefix match, so a count for "init X" also counts a line "init X and more".
            if (item.msg.startsWith(text)) count++;
        }
        return count;
    }

    /** Runs the call with System.exit caught, and returns the status that it exited with. */
    public static int exitStatus(Runnable call)
    {
        // The previous manager is saved so the finally block can put it back whether or not the
        // call exits.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager()
        {
            // Allowing every other permission lets the call run normally and lets the finally
            // block replace this manager.
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int status)
            {
                // The exit status travels in the exception message and is parsed back below, e.g.
                // System.exit(0) gives "0" and then 0.
                throw new SecurityException(Integer.toString(status));
            }
        });
        try {
            call.run();
        } catch (SecurityException e) {
            return Integer.parseInt(e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Reached only when the call returned without trying to exit.
        throw new AssertionError("did not exit");
    }

    /** Stops the server and destroys each service made here, so that its loop posts nothing into later tests. */
    @Override
    protected void after()
    {
        // stop(0) does not wait for exchanges in progress.
        server.stop(0);
        for (SaintService service : services) {
            service.onDestroy();
        }
    }
}
