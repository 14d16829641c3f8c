/*
 * Tests poem's static entry points. In the first test, host.launch() sets up the leon activity
 * first. quitConfirm should show a confirm dialog whose negative button only closes it and whose
 * positive button exits. quitApplication should end the game and call System.exit(0). userActivity
 * should log native heap figures in kilobytes.
 */
package org.quarolix;

import static com.android.leon.Host.exitStatus;
import static com.android.leon.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Debug;
import android.os.Looper;

import com.android.leon.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PoemTest
{
    @Rule
    public final Host host = new Host();

    private static AlertDialog askToQuit()
    {
        poem.quitConfirm();
        // Running the main looper until idle lets quitConfirm's work run, so the dialog exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("确定要退出游戏吗?", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    public void quitConfirmExitsOnlyWhenConfirmedAndQuitApplicationExits()
    {
        host.launch();

        AlertDialog dialog = askToQuit();
        // The negative button should close the dialog without exiting.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, logged("pgame", "ExitSuccess"));

        dialog = askToQuit();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, logged("pgame", "ExitSuccess"));

        // The looper is run inside exitStatus, so the System.exit reached from the work it runs is
        // caught and its status returned.
        assertEquals(0, exitStatus(() -> {
            poem.quitApplication();
            shadowOf(Looper.getMainLooper()).idle();
        }));
        assertEquals(1, logged("SaintCard", "Game ended"));
    }

    @Test
    public void userActivityLogsTheNativeHeapInKilobytes()
    {
        // ">> 10" divides by 1024, e.g. 2,097,152 bytes gives 2048 KB; the allocated size can
        // change between reads, so it is read before and after as bounds.
        long before = Debug.getNativeHeapAllocatedSize() >> 10;
        assertTrue(poem.userActivity());
        long after = Debug.getNativeHeapAllocatedSize() >> 10;

        assertEquals(1, logged("leon", "NativeHeapSizeTotal:" + (Debug.getNativeHeapSize() >> 10)));
        assertEquals(1, logged("leon", "NativeAllocatedFree:" + (Debug.getNativeHeapFreeSize() >> 10)));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("leon")) {
            if (item.msg.startsWith("NativeAllocatedHeapSize:")) {
                long kb = Long.parseLong(item.msg.substring("NativeAllocatedHeapSize:".length()));
                assertTrue(kb + " KB", Math.min(before, after) <= kb && kb <= Math.max(before, after));
            }
        }
        // Exactly one allocated-size line is logged, and the loop above has checked that it lies
        // within the bounds.
        assertEquals(1, logged("leon", "NativeAllocatedHeapSize:"));
    }
}
