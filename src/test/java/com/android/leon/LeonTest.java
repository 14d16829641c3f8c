/*
 * Drives the leon activity under Robolectric against the Host rule's server and its bound
 * SaintService. The tests check its effects through log lines under the PluginWrapper, pgame and
 * SaintCard tags, and through toasts, started intents, unbound connections and exit statuses. Each
 * test begins with host.launch(), which binds a fresh service and takes the activity to resumed,
 * so counts such as one "onResume" already include that launch.
 */
package com.android.leon;

import static com.android.leon.Host.exitStatus;
import static com.android.leon.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quarolix.poem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The Robolectric runner resets logs, toasts and the application between tests, so every count
 * starts at zero.
 */
@RunWith(RobolectricTestRunner.class)
public class LeonTest
{
    @Rule
    public final Host host = new Host();
    /**
     * Set when each test instance is built, by which point Robolectric has already set up the
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchShowsTheGameViewStartsTheSdkAndTellsTheServiceTheGameStarted()
    {
        leon game = host.launch().get();

        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(game.mGlSurfaceView, content.getChildAt(0));
        // View.toString() begins with the class name, "{" and the view's identity hash in hex, and
        // the rest of the string varies, so only that prefix is matched.
        assertEquals(1, logged("PluginWrapper", "setGLSurfaceView " + Cocos2dxGLSurfaceView.class.getName() + "{"
                + Integer.toHexString(System.identityHashCode(game.mGlSurfaceView))));
        // The context logged by init is expected to be the activity itself.
        assertEquals(1, logged("PluginWrapper", "init " + game));
        assertNotNull(poem.getInstance());
        // Besides the binding made by launch, leon is expected to start the service explicitly.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SaintService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, logged("SaintCard", "Game started"));
    }

    @Test
    public void backTwiceWithinTwoSecondsOrHomeExits() throws Exception
    {
        leon game = host.launch().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press is consumed and shows a toast but does not exit.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(0, logged("pgame", "ExitSuccess"));
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The second press comes at once, inside the window, so it exits and shows no second
        // toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, logged("pgame", "ExitSuccess"));

        // Sleeping 2.1 s goes past the two-second window, so the next press counts as a first
        // press again: a new toast and no exit.
        Thread.sleep(2100);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, logged("pgame", "ExitSuccess"));

        // Home exits at once, whatever the back-press timing.
        game.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertEquals(2, logged("pgame", "ExitSuccess"));
    }

    @Test
    public void sdkExitEndsTheGameUnbindsFinishesAndExitsWithZero()
    {
        leon game = host.launch().get();
        assertEquals(0, exitStatus(leon::SdkExit));
        assertEquals("退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(1, logged("SaintCard", "Game ended"));
        // The single unbound connection is the binding made by launch.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(game.isFinishing());
    }

    @Test
    public void openWebViewsEachUrlInTurn()
    {
        leon game = host.launch().get();

        // Each URL should start its own ACTION_VIEW activity, checked in order.
        for (String url : new String[] {"http://127.0.0.1/first", "http://127.0.0.1/second"}) {
            leon.OpenWeb(url);
            Intent view = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // The field it holds the intent from the last OpenWeb call.
        assertEquals("http://127.0.0.1/second", game.it.getDataString());
    }

    @Test
    public void lifecycleReachesThePluginSdkAndDestroyExits()
    {
        ActivityController<leon> controller = host.launch();

        // 7 and 1 are arbitrary codes; they must show up unchanged in the log line, after the
        // Intent's toString.
        controller.get().onActivityResult(7, 1, new Intent("result"));
        controller.newIntent(new Intent("again"));
        // The activity is already resumed by launch, so after this only one onResume is logged,
        // and destroy is expected to exit once.
        controller.pause().stop().destroy();

        assertEquals(1, logged("PluginWrapper", "onActivityResult 7 1 Intent { act=result }"));
        assertEquals(1, logged("PluginWrapper", "onNewIntent Intent { act=again }"));
        assertEquals(1, logged("PluginWrapper", "onResume"));
        assertEquals(1, logged("PluginWrapper", "onPause"));
        assertEquals(1, logged("PluginWrapper", "onStop"));
        assertEquals(1, logged("PluginWrapper", "onDestroy"));
        assertEquals(1, logged("pgame", "ExitSuccess"));
    }
}
