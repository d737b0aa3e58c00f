/*
 * Base Android activity for a Unity game that connects game-side calls to an AdMgr, native
 * dialogs, link, share and mail intents, a runtime-permission flow and a hashed device ID.
 * Initialize must run first: it creates m_Handler on the calling thread, hides the system bars and
 * hands the player to AdMgr. Most UI work is then posted to m_Handler, and lifecycle, back-key,
 * activity-result and permission events are passed to AdMgr. The permission path runs
 * requestRunTimePermission, then either StartAdMgr directly or a request under code 100001 whose
 * result is split into granted and denied hooks before StartAdMgr posts OnAdMgrInit. Results go
 * back to Unity as messages to the "AdsManager" object.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.garvivik.Wedo1RedemptionCodeListener;
import com.garvivik.Wedo1SDK;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WDKernel extends Activity implements VideoAdListener {
	public  AdMgr admgr = new AdMgr();
	protected Handler m_Handler;
	private boolean needShowFullAd = false;
	private boolean enableAD = true;
	
	public void Initialize(UnityPlayer player)
	{
		// The Handler binds to the looper of the thread calling Initialize. Every method that
		// posts to m_Handler would fail on a null handler if called before this.
		m_Handler = new Handler();
		UnshowSystemUI();
		if (admgr != null) {
			admgr.Init(WDKernel.this, player,player,WDKernel.this);
		}
		
	}


	/**
	 * Subclass hook. Here it returns -1, which never equals PERMISSION_GRANTED (0), so unless
	 * overridden every permission counts as missing.
	 */
	protected int callSysCheckSelfPermission(String permission) {
		return -1;
	}

	protected void callSysRequestPermissions(String[] permissions, int requestCode) {
	}

	public void SendAnalycis(String type) {
	}

	/**
	 * Posted rather than run inline, so OnAdMgrInit runs on the handler's thread after the current
	 * callback returns.
	 */
	protected void StartAdMgr()
	{
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				if(admgr!=null)
					OnAdMgrInit();
			}});
	}
	protected void OnAdMgrInit()
	{

	}



	@Override
	protected void onPause() {
		if (admgr != null) {
			admgr.OnPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (admgr != null) {
			admgr.OnResume();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (admgr != null) {
			admgr.OnDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (admgr != null) {
			admgr.OnActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		if (admgr != null) {
			admgr.OnRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 100001 is the request code used by requestRunTimePermission, so only results of that
		// request are split and followed by StartAdMgr.
		if(requestCode==100001) {
			// An empty result array, as when the request is interrupted, skips both hooks and
			// StartAdMgr. The ad manager is then not started from this path.
			if (grantResults.length > 0) {
				List<String> lstDeniedPms = new ArrayList<String>();
				List<String> lstGrantPms = new ArrayList<String>();
				// permissions and grantResults are parallel arrays. Example: ["A","B"] with [0,-1]
				// gives granted ["A"] and denied ["B"], so both hooks fire.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						lstDeniedPms.add(permissions[i]);
					} else {
						lstGrantPms.add(permissions[i]);
					}
				}
				if (!lstGrantPms.isEmpty()) onPermissionGranted(lstGrantPms);
				if (!lstDeniedPms.isEmpty()) onPermissionDenied(lstDeniedPms);
				StartAdMgr();
			}
		}
	}
	protected void onPermissionGranted(List<String> permission){
	}
	protected void onPermissionDenied(List<String> permission){
	}
	/**
	 * Returns true at the first permission not reported as granted. An empty array returns false.
	 */
	protected boolean hasDenyPermissions(String[] permissions){
		for(String permission:permissions){
				if(callSysCheckSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED){
					return true;
			}
		}
		return false;
	}
	/**
	 * Returns true only when nothing needs asking; the ad manager is then started at once.
	 * Otherwise it returns false and StartAdMgr waits for onRequestPermissionsResult. An empty
	 * array takes the immediate path.
	 */
	protected boolean requestRunTimePermission(String[] permissions) {
		List<String> needAskPermission = new ArrayList<>();
		for(String permission:permissions){
			if(callSysCheckSelfPermission(permission) != PackageManager.PERMISSION_GRANTED){
				needAskPermission.add(permission);
			}
		}
		if(!needAskPermission.isEmpty()){
			callSysRequestPermissions(needAskPermission.toArray(new String[needAskPermission.size()]),100001);
			return false;
		}else{
			StartAdMgr();
			return true;
		}
	}

    public void ShowMoreGames()
    {
		Wedo1SDK.Share().ShowMoreGames();
    }
    
    public void showMessageBox(final String title,final String message)
    {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(WDKernel.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create().show();
			}
		});
    }
    
    public void ShowLink(final String url)
    { 	
		m_Handler.post(new Runnable() { 
			@Override
			public void run(){
				try {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Store links are pinned to the package com.android.vending when it is
					// installed, so they open there rather than in a chooser or browser.
					if (url.startsWith("market://")
							||url.startsWith("https://play.google.com")) {

						List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
						for (int i = 0; i < packages.size(); i++) {
							PackageInfo packageInfo = packages.get(i);
							if (packageInfo.packageName.equals("com.android.vending")) {
								it.setPackage("com.android.vending");
								break;
							}
						}
					}
					safedkStartActivity(WDKernel.this, it);
				} catch (Exception e) {
					try {
						Uri uri = Uri.parse(url);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						safedkStartActivity(WDKernel.this, it);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}		
			}
			
		});
		
    }
     
    public void ShowRateDlg(final String title,final String message,final String strUrl)
    {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(WDKernel.this)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									Uri uri = Uri.parse(strUrl);
									Intent it = null;
									// Same routing as ShowLink, but here any failure is swallowed
									// and the dialog is dismissed either way.
									if (strUrl.startsWith("market://")
											||strUrl.startsWith("https://play.google.com")) {
										PackageManager pm = getPackageManager();
										boolean bOK = false;
										List<PackageInfo> packages = pm.getInstalledPackages(0);
										for (int i = 0; i < packages.size(); i++) {
											PackageInfo packageInfo = packages.get(i);
											if (packageInfo.packageName.equals("com.android.vending")) {
												bOK = true;
												it = new Intent(Intent.ACTION_VIEW, uri);
												it.setPackage("com.android.vending");
												break;
											}
										}
										if (!bOK) {
											it = new Intent(Intent.ACTION_VIEW, uri);
										}
									} else {
										it = new Intent(Intent.ACTION_VIEW, uri);
									}
									it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									safedkStartActivity(WDKernel.this, it);
								} catch (Exception e) {
								}
								dialog.dismiss();
					        }
						})
						.setNeutralButton("No", new DialogInterface.OnClickListener() {		
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
					        }
						}); 			
				builder.create().show();
			}
		});
    }
    
    public String getCurrentLanguage() {
        // Returns only the language code of the default locale, for example "en" for English
        // (United States), without region.
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is forwarded to AdMgr, and super still runs, so the default back handling also
		// takes place.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (admgr != null) {
				admgr.OnBack();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void EnableAd(boolean bEnable) {
		enableAD = bEnable;
	}

	public void ShowAd() {
		admgr.ShowBannerAd();
	}

	public void HideAd() {
		admgr.HideBannerAd();
	}

	public void TopAd(boolean bTop, int pos) {
		admgr.TopAd(bTop, pos);
	}

	public boolean IsBannerAdReady() {
		return admgr.IsBannerReady();
	}

	public boolean IsBannerShowed() {
		return admgr.IsBannerShowed();
	}

	public String GetCfgValue(String key) {
		return admgr.GetCfgString(key);
	}

	public void ShowSerialNumUI(final String szNum)
	{
		Wedo1SDK.Share().ShowRedemptionCodeDlg(new Wedo1RedemptionCodeListener() {
			@Override
			public boolean OnResult(String serialNum, int resCode, String resVal) {
				// resVal is passed to new String, so a null resVal would throw here. Example:
				// serial "ABC", code 0, value "ok" gives "[serialNum]ABC[resCode]0[resVal]ok".
				String dstRet = "[serialNum]" + serialNum + "[resCode]" + resCode + "[resVal]" + (new String(resVal));
				UnityPlayer.UnitySendMessage("AdsManager", "GetSerialResult", dstRet);
				// Returning true reports the result as handled to the listener's caller.
				return true;
			}
		},szNum);
	}

	public void ShowQuitAd(boolean bOnlyExit) {
		Wedo1SDK.Share().Quit(this, bOnlyExit);
	}

	public boolean IsVideoADReady() {
		return admgr.IsVideoAdReady();
	}

	public void ShowVideoAD() {
		admgr.ShowVideoAd();
	}

	@Override
	public void onVideoAdCompleted(boolean bComplete) {
		// Unity receives the flag as the text "true" or "false".
		UnityPlayer.UnitySendMessage("AdsManager", "OnVideoAdCompleted", bComplete?"true":"false");
	}

	public void Share(final String imgFileName, final String lpText,final String toolname) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				// toolname must not be null. An empty name or an app that is not installed falls
				// back to the generic share.
				if(!toolname.isEmpty()&&ShareUtil.hasApp(WDKernel.this,toolname)){
					ShareUtil.fixtoolshare(toolname,WDKernel.this, lpText, imgFileName);
				}else{
					ShareUtil.shareDirect(WDKernel.this, imgFileName, lpText);
				}
			}
		});
	}
	public void ShowTips(final String msgStr, final int showTime) {
		m_Handler.post(new Runnable() {
				@Override
				public void run() {
					// Skips the toast once the activity is finishing, since the post may run after
					// finish was called.
					if (isFinishing()) {
						return;
					}
					// 0 selects a short toast; any other value, including negatives, selects a
					// long one.
					Toast.makeText(WDKernel.this, msgStr, showTime == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
				}
			});
	}
	protected void UnshowSystemUI() {
		// The system-UI flags need API level 11 (Honeycomb), so older devices keep the default
		// bars.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return;
		getWindow()
				.getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	protected void onStart() {
		if (admgr != null) {
			admgr.OnStart();
		}
		// Reapplied on every start because the system bars can return after the activity leaves
		// the foreground.
		UnshowSystemUI();
		if (needShowFullAd && enableAD) {
			ShowFullSceneAd();
		}

		needShowFullAd = false;

		super.onStart();

	}

	@Override
	protected void onStop() {
		if (admgr != null) {
			admgr.OnStop();
		}
		super.onStop();
	}


	public boolean IsSelfAdReady() {
		return admgr.IsSelfAdReady();
	}

	public void ShowSelfAd() {
		admgr.ShowSelfAd();
	}

	public void ShowFullSceneAd() {
		admgr.ShowFullAd();
	}

	public boolean IsFullScreenAdShowing() {
		return admgr.IsFullAdShowing();
	}

	public boolean IsFullADReady() {
		return admgr.IsFullAdReady();
	}

	public void ShowSplashAd() {
		admgr.ShowSplashAd();
	}

	public boolean IsSplashADReady() {
		return admgr.IsSplashAdReady();
	}

	public void OpenWedo1SNSUrl(final int type) {
		m_Handler.post(new Runnable() { 
	    	@Override
			public void run() {
	    		Intent intent;
		        try {
		        	// Each case opens the service's app link when its package is installed and a
		        	// web URL otherwise. Types other than 0, 1 and 2 do nothing.
		        	switch (type)
		        	{
		        	case 0:
		        		{
		        			if(HasApp("com.twitter.android"))
		        		        intent= new Intent(Intent.ACTION_VIEW,Uri.parse("twitter://user?screen_name=examplestudio"));
		        			else
			        			intent= new Intent(Intent.ACTION_VIEW,Uri.parse("https://twitter.com/#!/examplestudio"));

		                    safedkStartActivity(WDKernel.this, intent);
		        		}
		        		break;
		        	case 1:
		        		{
		        			if(HasApp("com.facebook.katana"))
		        			{
		        				intent=new Intent(Intent.ACTION_VIEW,Uri.parse("fb://page/100000000000001"));
		        				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			}
		        			else
		        				intent= new Intent(Intent.ACTION_VIEW,Uri.parse("https://facebook.com/examplestudio"));
		        			safedkStartActivity(WDKernel.this, intent);
		        		}		        	
		        		break;
		        	case 2:
		        		{
		        			if(HasApp("com.google.android.apps.plus"))
		        			{
		        				intent= new Intent(Intent.ACTION_VIEW);
		        				intent.setData(Uri.parse("https://plus.google.com/100000000000000000001/"));
		        				intent.setPackage("com.google.android.apps.plus");
		        			}
		        			else
		        				intent= new Intent(Intent.ACTION_VIEW,Uri.parse("https://plus.google.com/100000000000000000001/"));
		        			safedkStartActivity(WDKernel.this, intent);
		        		}		        		
		        		break;
		        	}
		       } catch (Exception e) {
		    	   e.printStackTrace();
		       }
			}		
		});	
	}
	
	public boolean HasApp(String pkgName)
	{
		return ShareUtil.hasApp(this, pkgName);
	}

	public void MailSendTo(final String mailAddr,final String title,final String msg)
	{
		m_Handler.post(new Runnable() { 
	    	@Override
			public void run(){
					try{
						// ACTION_SENDTO with a mailto URI limits the choice to email apps. The
						// subject and body travel as extras.
						Intent intent=new Intent(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("mailto:" + mailAddr));
						intent.putExtra(Intent.EXTRA_SUBJECT, title);
						intent.putExtra(Intent.EXTRA_TEXT, msg);
						safedkStartActivity(WDKernel.this, intent);
					}
					catch(Exception e)
					{
						// The toast is posted again through m_Handler, so it shows after this
						// runnable returns.
						ShowTips("Failed to send",0);
					}
				}
			});
	}

	/**
	 * Opens the system details page for this package, where the user can change permissions the
	 * app was denied. It starts directly, without posting to m_Handler.
	 */
	public void ShowRightSettings(){
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", this.getPackageName(),null));
		safedkStartActivity(this, intent);
	}

	// Logs the call and starts the activity, skipping null intents
	public static void safedkStartActivity(WDKernel activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/engine/WDKernel;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public String GetPublishPlatform() {
		return "googleplay";
	}
	public String GetDeviceID(){
		// The hashed text is "ANDROID", then build properties, then the device's ANDROID_ID,
		// joined by single spaces. The same device and ANDROID_ID give the same ID on every call.
		String m_szDevIDShort = "ANDROID " + Build.BOARD; //主板     
		m_szDevIDShort += " " + Build.BRAND;
		m_szDevIDShort += " " + Build.DEVICE;
		m_szDevIDShort += " " + Build.DISPLAY;
		m_szDevIDShort += " " + Build.HOST;
		m_szDevIDShort += " " + Build.ID; 
		m_szDevIDShort += " " + Build.MANUFACTURER; 
		m_szDevIDShort += " " + Build.MODEL; 
		m_szDevIDShort += " " + Build.PRODUCT; 
		m_szDevIDShort += " " + Build.TAGS; 
		m_szDevIDShort += " " + Build.TYPE; 
		m_szDevIDShort += " " + Build.USER;
		
		String serial = null; 
		m_szDevIDShort += " "+Settings.Secure.getString(
				getContentResolver(),
				Settings.System.ANDROID_ID);	
		  try { 
		   // getBytes uses the platform default charset, and MD5 yields 16 bytes.
		   byte[] bs = MessageDigest.getInstance("md5").digest(  
				   m_szDevIDShort.getBytes()  
		                  );  
		      // Signum 1 reads the digest as an unsigned number. toString(16) drops leading zero
		      // digits, so a digest whose first byte is 0x0a gives 31 hex characters, and the loop
		      // below adds one "0".
		      BigInteger bi = new BigInteger(1,bs);               
		      serial = bi.toString(16); 
		  } 
		  catch (Exception e) 
		  { 
		   // Any failure to obtain or run the digest ends the call with an unchecked exception, so
		   // callers never receive a null ID.
		   throw new RuntimeException("没有这个md5算法！"); 
		  }  
		   // 如不是32位，前面补0
		   while (serial.length() < 32) 
		   { 
		    serial = "0" + serial; 
		  }  
		   return serial; 
	}
}
