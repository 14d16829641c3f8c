/*
 * Tests SaintService's background loop, its notice XML parsing and its binder interface against
 * the Host rule's server. The loop sleeps about 60 s between turns, so tests wait on real time:
 * await polls a condition for up to 75 s, and one test sleeps 65 s outright. setClock pins
 * Robolectric's clock to a chosen hour so that whether the noon reminder is due is fixed. Changing
 * host.status and host.body between turns controls what the next turn of the loop receives.
 */
package com.android.leon;

import static com.android.leon.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SaintServiceTest
{
    @Rule
    public final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private static void setClock(int hour)
    {
        // Minutes are zero, so setClock(12) gives exactly noon and setClock(10) two hours before
        // it.
        SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 17, hour, 0).getTimeInMillis());
    }

    /** Waits out a turn of the service's loop, which sleeps 60 s. */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        // 75 s covers one 60 s sleep of the loop with 15 s to spare.
        long end = System.currentTimeMillis() + 75000;
        while (!done.getAsBoolean()) {
            // When the deadline passes, this fails with the message instead of waiting forever.
            assertTrue("no turn of the loop did it", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    private Notification posted() throws InterruptedException
    {
        // Waits until exactly one notification is up, then reads it under id 1.
        await(() -> shadowOf(notifications).size() == 1);
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void serverNoticeIsPostedAndTapOpensTheGameButNotOnHttpError() throws Exception
    {
        setClock(10);
        host.body = "<notify><id>42</id><title>新版本</title><content>快来体验</content></notify>";
        host.createService();

        Notification notice = posted();
        // Exactly one request so far: a POST to notify_url with "&ver=" appended and no value
        // after it.
        assertEquals(List.of("POST /index.php?r=site/notify&ver="), host.requests);
        assertEquals("新版本", notice.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("快来体验", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.tipicon, notice.icon);
        // Sending the content intent stands for a tap; it should start leon.
        notice.contentIntent.send();
        assertEquals(leon.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Clearing first means any notice posted after the server error would show up as size 1.
        notifications.cancelAll();
        host.status = 500;
        host.body = "<notify><id>43</id><title>t</title><content>c</content></notify>";
        // The notice body now carries a new id, 43, so only the 500 status can keep it from being
        // posted.
        await(() -> logged("SaintCard", "Check notification HTTP error, code:500") == 1);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void parseVersionXmlTakesOnlyANewIdAndThrowsOnBadXml() throws Exception
    {
        SaintService service = host.createService();

        assertTrue(service.parseVersionXML("<notify><id>7</id><title>t</title><content>c</content></notify>"));
        // The same id 7 a second time counts as not new, so the result is false.
        assertFalse(service.parseVersionXML("<notify><id>7</id><title>t</title><content>c</content></notify>"));
        // The mismatched closing tag makes the XML fail to parse, and the exception is expected to
        // propagate.
        assertThrows(Exception.class, () -> service.parseVersionXML("<notify><id>8</title></notify>"));
    }

    @Test
    public void dailyReminderIsPostedAtNoonOnlyWhileTheGameIsClosed() throws Exception
    {
        setClock(12);
        // With 404, any request to the server fails, so the reminder cannot come from a server
        // notice.
        host.status = 404;
        ISaintService game = ISaintService.Stub.asInterface(host.createService().onBind(null));
        game.gameStarted();

        // 65 s is longer than one turn of the loop; while the game is marked started, that turn
        // neither requests nor posts anything.
        Thread.sleep(65000);
        assertEquals(0, host.requests.size());
        assertEquals(0, shadowOf(notifications).size());

        game.gameEnded();
        Notification reminder = posted();
        assertEquals("香喷喷的新鲜烤肉出炉啦，立即恢复100体力，快快来战吧！",
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // By the time the reminder is up, the loop has made exactly one request to the server.
        assertEquals(1, host.requests.size());
    }

    @Test
    public void binderCarriesGameStartedAndEndedThroughTheProxy() throws Exception
    {
        IBinder local = host.createService().onBind(null);
        // A plain Binder with no attached interface makes asInterface return a proxy, so each call
        // is marshalled into a Parcel and forwarded to the service's binder through transact.
        IBinder remote = new Binder()
        {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
            {
                return local.transact(code, data, reply, flags);
            }
        };
        ISaintService proxy = ISaintService.Stub.asInterface(remote);

        // Confirms that the calls below take the proxy path rather than calling the stub directly.
        assertFalse(proxy instanceof ISaintService.Stub);
        proxy.gameStarted();
        assertEquals(1, logged("SaintCard", "Game started"));
        proxy.gameEnded();
        assertEquals(1, logged("SaintCard", "Game ended"));
    }

    @Test
    public void unescapeXmlCharsTurnsTheFiveEntitiesBack()
    {
        assertEquals("a&b 'c' \"d\" <e>", SaintService.unescapeXMLChars("a&amp;b &apos;c&apos; &quot;d&quot; &lt;e&gt;"));
    }
}
