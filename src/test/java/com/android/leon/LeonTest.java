package com.android.leon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.quarolix.poem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LeonTest
{
    private Host host;

    @Before
    public void setUp() throws Exception
    {
        host = new Host();
    }

    @After
    public void tearDown()
    {
        host.stop();
    }

    static boolean logged(String tag, String message)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) return true;
        }
        return false;
    }

    @Test
    public void launchShowsTheGameViewStartsTheSdkAndTellsTheServiceTheGameStarted()
    {
        leon game = host.launch();
        Application app = RuntimeEnvironment.getApplication();

        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(game.mGlSurfaceView, content.getChildAt(0));
        assertTrue(logged("PluginWrapper", "setGLSurfaceView " + Cocos2dxGLSurfaceView.class.getName() + "{"
                + Integer.toHexString(System.identityHashCode(game.mGlSurfaceView))));
        assertTrue(logged("PluginWrapper", "init " + game));
        assertNotNull(poem.getInstance());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SaintService.class.getName(), started.getComponent().getClassName());
        assertTrue(logged("SaintCard", "Game started"));
    }
}
