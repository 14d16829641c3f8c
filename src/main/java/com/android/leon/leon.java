/*
 * Serves as the game's main Cocos2d-x activity. It loads the native library pgame and forwards
 * lifecycle and activity-result events to PluginWrapper. onCreate stores the instance in a static
 * field, starts SaintService and binds to it; once connected, it calls gameStarted so the service
 * stops polling. The static methods OpenWeb and SdkExit reach the activity through that field and
 * post their work to the UI thread, so onCreate must run before they are called. The Back and Home
 * keys and the quit dialog all end in the native ExitSuccess, while SdkExit reports gameEnded,
 * unbinds and ends the process.
 */
package com.android.leon;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.anysdk.framework.PluginWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.quarolix.poem;

public class leon extends Cocos2dxActivity
{
    static { System.loadLibrary("pgame"); }
    /**
     * Set on connect and cleared on disconnect; SdkExit checks it for null before use.
     */
    private ISaintService saintService;
    /**
     * Time of the last Back press in milliseconds; its start value of 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;
    public Intent it;
    Cocos2dxGLSurfaceView mGlSurfaceView;

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
    	@Override
        public void onServiceConnected(ComponentName cn, IBinder binder) 
        {
            Log.i("currentInstance", "Service connected");
            // The direct cast needs the binder to be the service's local Stub object rather than a
            // proxy.
            saintService = (ISaintService)binder;
            try {
            	saintService.gameStarted();
            } catch (RemoteException e) {
            	e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName cn) 
        {
        	Log.i("currentInstance", "Service disconnected");
            saintService = null;
        }
    };
    
    /**
     * Static handle that OpenWeb, SdkExit and getInstance use; it stays null until onCreate runs.
     */
    private static leon currentInstance = null;
    
    public native static void ExitSuccess();
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        currentInstance = this;
    	PluginWrapper.init(this);
    	new poem(this);
    	Log.i("currentInstance", "onCreate.....................");
        startService(new Intent(currentInstance,SaintService.class));
        // The action string plus setPackage limit the bind to a service in this app's own package.
        bindService(new Intent("com.android.leon.SaintService").setPackage(getPackageName()), serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public static leon getInstance() { return currentInstance; }
    
    public static void OpenWeb(final String url)
    {
       currentInstance.runOnUiThread(new Runnable()
       {
           public void run()
           {
               // The Intent is also kept in the public field it.
               currentInstance.it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
               currentInstance.startActivity(currentInstance.it);
           }
       });
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() 
    {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // leon should create stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        mGlSurfaceView = glSurfaceView;
        PluginWrapper.setGLSurfaceView( mGlSurfaceView );
        return glSurfaceView;
    }
    
    @Override
    protected void onDestroy() 
    {
        ExitSuccess();
        // Unbinding here does not call gameEnded.
        unbindService(serviceConnection);
        super.onDestroy();
        PluginWrapper.onDestroy();
    }
    
    /**
     * gameEnded is sent before unbindService while the connection still holds; System.exit then
     * ends the process after finish.
     */
    public static void SdkExit()
    {
        currentInstance.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	Log.w("leon", "退出程序");
            	Toast.makeText(currentInstance, "退出程序", Toast.LENGTH_SHORT).show();
        		try {
        			if (currentInstance.saintService != null) {
        				currentInstance.saintService.gameEnded();
        			}
        		} catch (RemoteException e) {
        			e.printStackTrace();
        		}
        		currentInstance.unbindService(currentInstance.serviceConnection);
                currentInstance.finish();
                System.exit(0);
            }
        });
    }
    
    public void showQuitConfirm()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出游戏吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				ExitSuccess();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Example: a press at 10000 ms shows the hint and sets exitTime to 10000; a press at 11500
        // gives a gap of 1500 ≤ 2000 and calls ExitSuccess, while a press at 12500 would show the
        // hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (System.currentTimeMillis() - this.exitTime > 2000L)
            {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                this.exitTime = System.currentTimeMillis();
            }
            else
            {
                ExitSuccess();
            }
            // Consuming Back keeps the default handler from finishing the activity.
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_HOME)
        {
        	// After ExitSuccess, Home still falls through to the default handling.
        	ExitSuccess();
        }
        return super.onKeyDown(keyCode, event);
    }
    

    @Override
    protected void onNewIntent(Intent intent)
    {
    	PluginWrapper.onNewIntent(intent);
        super.onNewIntent(intent);
    }
    
    public void onPause()
    {
    	super.onPause();
    	PluginWrapper.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	PluginWrapper.onResume();
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	PluginWrapper.onStop();
    }
}
