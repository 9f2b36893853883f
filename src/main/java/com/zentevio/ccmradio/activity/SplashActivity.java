/*
 * Runs the launch screen. It asks the server for version and configuration data and stores the
 * answers in app preferences. Then it forces or offers an update, shows an interstitial ad, or
 * moves on to MainActivity. Leaving needs two events in either order: the version check finishing
 * (checkDone), and a screen tap or the 3-second timer (tapPending). The update, ad and error paths
 * end the flow themselves, launched makes startMain act only once, and back presses are ignored
 * while the ad is up.
 */
package com.zentevio.ccmradio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zentevio.ccmradio.R;
import com.zentevio.ccmradio.ads.InterstitialAdHolder;
import com.zentevio.ccmradio.adapter.WaitDialog;
import com.zentevio.ccmradio.config.AppSettings;
import com.zentevio.ccmradio.config.AppUtils;
import com.zentevio.ccmradio.config.ConfigPrefs;
import com.zentevio.ccmradio.net.ApiTask;
import com.zentevio.ccmradio.net.HttpTaskManager;
import com.zentevio.ccmradio.xwlib.HttpUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class SplashActivity extends Activity
{
	HttpTaskManager apiClient;
	WaitDialog waitDialog;

	ImageView splashImage;

	InterstitialAdHolder splashAd;

	/**
	 * checkDone means the response was handled and no dialog is blocking; tapPending means a tap
	 * or the timer came before that, so finishing the check should launch main at once.
	 */
	boolean checkDone = false;
	boolean tapPending = false;
	boolean launched = false;
	/**
	 * Splash ad type taken from sp_sptype; the default 1 never passes the == 2 test, so there is
	 * no splash ad until the server sets it.
	 */
	int stPopAdType = 1;
	boolean adReady = false;
	boolean adShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.activity_splash);

        // The return stops all further setup, so no timer or version request is started on an
        // unsupported device.
        if (AppUtils.isSupportedDevice(this) == false) 
        {

            finish();
            Toast.makeText(this,
            	getResources().getString(R.string.not_supported_device),
            	Toast.LENGTH_LONG)
            	.show();
            return;

        }

		// Reset to 0 on every launch; it gets the current time only when a splash ad is closed.
		ConfigPrefs.setLastPopupTime(this, 0L);

		apiClient = new HttpTaskManager(this);
		waitDialog = new WaitDialog();

        splashImage = (ImageView) findViewById(R.id.ivSplash);
        splashImage.setOnClickListener(splashClickListener);
        splashImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Install time is written once, on the first launch where it is still 0.
        if (AppSettings.getInstallTime(this) == 0)
        {

        	AppSettings.setInstallTime(this, AppUtils.currentTimeMillis());
        	
        }

		// After 3000 ms the timer either starts main or, if the check is not done yet, marks a tap
		// as pending.
		launchHandler.sendEmptyMessageDelayed(0, 3000);

        requestVersion();
		
	}

	@Override
	public void onBackPressed()
	{

		// While an ad is showing, back is swallowed. Otherwise launched is set and the timer
		// cancelled, so a late response or timer cannot open MainActivity after the user has left.
		if (!adShowing)
		{

			launched = true;
			launchHandler.removeMessages(0);

			super.onBackPressed();
			
		}
			
	}

	@Override
	public void onResume() 
	{

		super.onResume();
		
	}

	@Override
	public void onPause() 
	{

		super.onPause();
		
	}

	private void startMain()
	{

		// The timer, a tap, the response and the ad callbacks can all reach here, but the launched
		// guard lets only the first one open MainActivity.
		if (!launched)
		{

			launchHandler.removeMessages(0);

			launched = true;

			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

			finish();
			
		}

	}

    Handler launchHandler = new Handler()
	{
    	
		public void handleMessage(Message msg)
		{

			if (checkDone)
			{

				startMain();

			}
			else
			{

				tapPending = true;

			}
			
		}
		
	};

	View.OnClickListener splashClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{

			case R.id.ivSplash:

				// A tap before the check ends is remembered. A tap after it launches main unless a
				// splash ad is due, in which case the ad path does the launching.
				if (checkDone)
				{

					if (!adReady)
					{

						startMain();
						
					}

				}
				else
				{

					tapPending = true;
					
				}

			    break;
			    
			}
	
		}
		
	};

    void requestVersion()
	{

    	ApiTask apiTask = apiClient.createTask(1, apiCallback);
		// Device identifiers and locale go with the version request; only the Android ID passes
		// through AppUtils.encode first.
		apiTask.addParam("user_id", AppUtils.encode(AppUtils.getAndroidId(this)));
		apiTask.addParam("mac", AppUtils.getMacAddress(this));
		apiTask.addParam("lang", AppUtils.getLanguage(this));
		apiTask.addParam("country", AppUtils.getCountry(this));
	    apiTask.addParam("os_ver", AppUtils.getOsVersion());
		apiTask.addParam("model", AppUtils.getModel());
		apiTask.execute();
		
	}

	ApiTask.ResponseListener apiCallback = new ApiTask.ResponseListener()
	{

		@Override
		public void onResult(ApiTask task, int apiType, String retData)
		{

			switch (apiType)
			{

			case 1:

				onVersionResponse(retData);
				
				break;
				
			}

		}

	};

	Handler idleHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
		}

	};

    void onVersionResponse(String retData)
    {

    	try
    	{

    		// A null or empty body counts as a network failure and ends the app through the error
    		// dialog.
    		if (retData == null || retData.length() == 0)
    		{

    			showErrorAndExit(getResources().getString(R.string.err_network));
    			
    			return;
    			
    		}
    		
    		JSONObject json = new JSONObject(retData);
    		
        	// Each getInt or getString here throws if its key is missing or has the wrong type,
        	// sending the whole response to the catch and the communication error. first_login's
        	// value is discarded, but its key must still be present.
        	int retCode = json.getInt("res_code");
        	String retMsg = json.getString("res_msg");
    		
        	if (retCode != 0)
        	{

        		showErrorAndExit(retMsg);
        		
        		return;
        		
        	}
        	
        	String userKey = json.getString("user_key");

    		int appVerCode = json.getInt("app_ver_code");
    		String appVerName = json.getString("app_ver_name");
    		int minVerCode = json.getInt("min_ver_code");
    		json.getInt("first_login");
    		String marketUrl = json.getString("market_url");
    		int rmode = json.getInt("rmode");
    		boolean hitSend = json.getInt("hit_send") == 1;

			String spType = json.getString("sp_type");
			int spSpType = json.getInt("sp_sptype");
			String spExt = json.getString("sp_ext");

			String spAmId = json.getString("sp_am_id");
			String spAmBan1 = json.getString("sp_am_ban1");
			String spAmBan2 = json.getString("sp_am_ban2");
			String spAmPop1 = json.getString("sp_am_pop1");
			String spAmPop2 = json.getString("sp_am_pop2");
			String spAmPop3 = json.getString("sp_am_pop3");
			String spAmNat1 = json.getString("sp_am_nat1");
			String spAmNat2 = json.getString("sp_am_nat2");

			String spBaGkey1 = json.getString("sp_ba_gkey1");
			String spPoGkey1 = json.getString("sp_po_gkey1");
			String spAnPop1 = json.getString("sp_an_pop1");
			String spAnPop2 = json.getString("sp_an_pop2");

			// sp_pitv arrives in seconds and is stored in milliseconds: 30 becomes 30000.
			int spPit = json.getInt("sp_pitv") * 1000;

    		boolean allUp = json.getInt("allup") == 1;
    		boolean review = json.getInt("review") == 1;

    		int userType = json.getInt("utype");
    		int updateType = json.getInt("update_type");
    		boolean updateGroup = json.getInt("group") == 1;

			int spTypeCode = AppUtils.parseSpType(spType);
			int spExtCode = AppUtils.parseSpType(spExt);

			this.stPopAdType = spSpType;

        	// The user key is stored only after AppUtils.decrypt is applied to it.
        	AppSettings.setUserKey(this, AppUtils.decrypt(userKey));

        	AppSettings.setAppVersionCode(this, appVerCode);
        	AppSettings.setAppVersionName(this, appVerName);
        	AppSettings.setMarketUrl(this, marketUrl);
        	AppSettings.setUserType(this, userType);
        	AppSettings.setUpdateType(this, updateType);
        	AppSettings.setUGroup(this, updateGroup);

			ConfigPrefs.setRMode(this, rmode);
			AppSettings.setHitSend(this, hitSend);
        	AppSettings.setEnableReviewPopup(this, review);

			ConfigPrefs.setAdType(this, spTypeCode);
			ConfigPrefs.setExAdType(this, spExtCode);

			ConfigPrefs.setStPopAdType(this, spSpType);

			ConfigPrefs.setPrefSpId(this, spAmId);
			ConfigPrefs.setPrefAmBan1(this, spAmBan1);
			ConfigPrefs.setPrefAmBan2(this, spAmBan2);
			ConfigPrefs.setPrefAmPop1(this, spAmPop1);
			ConfigPrefs.setPrefAmPop2(this, spAmPop2);
			ConfigPrefs.setPrefAmPop3(this, spAmPop3);
			ConfigPrefs.setPrefAmPlayNat1(this, spAmNat1);
			ConfigPrefs.setPrefAmPlayNat2(this, spAmNat2);

			ConfigPrefs.setPrefBagKey1(this, spBaGkey1);
			ConfigPrefs.setPrefPogKey1(this, spPoGkey1);
			ConfigPrefs.setPrefInAnPop1(this, spAnPop1);
			ConfigPrefs.setPrefInAnPop2(this, spAnPop2);

			ConfigPrefs.setPAdInterval(this, spPit);

			// an interstitial is shown on the splash only for this ad setup
			if (this.stPopAdType == 2 &&
				spTypeCode == 2 &&
				!spAmPop3.isEmpty())
			{

				// Only a flag at this point; the ad is requested in showInterstitial once the
				// version check completes.
				adReady = true;
				
			}
			else
			{

				// Without a splash ad, the last-popup time is reset to 0 again.
				ConfigPrefs.setLastPopupTime(this, 0L);
				
			}
			
        	// Below min_ver_code the forced dialog offers only update or exit, and checkDone is
        	// never set. Below app_ver_code, checkNewVersion takes over finishing the check.
        	if (AppUtils.getVersionCode(this) < minVerCode)
        	{

				showForceUpdateDialog();
        		
        		return;
        		
        	}
        	else if (AppUtils.getVersionCode(this) < appVerCode)
        	{

        		checkNewVersion(appVerCode, allUp);
        		
        		return;

        	}
    		   		
    	}
		catch (Exception e)
		{
			
			Log.e("SplashActivity", "version exception : " + retData);
			
			showErrorAndExit(getResources().getString(R.string.err_comm));
			
			return;
			
		}

    	// Reached only when no update dialog is shown; a due ad takes priority, otherwise a
    	// pending tap or elapsed timer launches main now.
    	checkDone = true;

    	if (adReady)
    	{

			showInterstitial();

		}
		else if (tapPending)
		{

			startMain();
			
		}
    	
    }

    void showErrorAndExit(String msg)
    {
    
		// Not cancelable, so the only way out is the exit button, which finishes the splash.
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		
		dlgBuilder.setMessage(msg);
		dlgBuilder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();

				SplashActivity.this.finish();
				
			}
			
		});
		
		dlgBuilder.setCancelable(false);
		
		dlgBuilder.create().show();
		
    }

	/**
	 * Always true, so downloadUpdate always proceeds.
	 */
	boolean isUpdateAllowed()
	{

		return true;

	}

    void checkNewVersion(int lastVer, boolean allUp)
    {

    	// The week is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int. Example:
    	// notice last shown for version 12 three days ago with 12 still the latest and allup off
    	// gives no dialog, and the check completes at once.
    	int oldVer = AppSettings.getLastNewVersionPopup(this);
    	long showTime = AppSettings.getNewVersionPopupTime(this);
    	long curTime = AppUtils.currentTimeMillis();

    	// notice again for a forced update, a newer version or after a week
    	if (allUp ||
    		oldVer != lastVer || showTime < curTime - (7 * 24 * 60 * 60 * 1000))
    	{

        	// Version and time are recorded before the dialog, so within a week the notice does
        	// not repeat unless allup is set or the version changes.
        	AppSettings.setLastNewVersionPopup(this, lastVer);
        	AppSettings.setNewVersionPopupTime(this, curTime);

        	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

    		dlgBuilder.setMessage(getResources().getString(R.string.new_version_msg));
    		dlgBuilder.setNegativeButton(R.string.btn_close, new DialogInterface.OnClickListener()
    		{

    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{

    				dialog.dismiss();

    				// Closing the notice finishes the check the same way as the no-dialog branch
    				// below.
    				checkDone = true;

    				if (adReady)
    				{

    			    	showInterstitial();

    				}
    				else if (tapPending)
    				{

    					startMain();
    					
    				}
    				
    			}
   			
    		});
    		dlgBuilder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener()
    		{

    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{

    				// Update type 2 downloads the APK directly; any other value opens the market
    				// URL and closes the splash.
    				if (AppSettings.getUpdateType(SplashActivity.this) == 2)
    				{

    					downloadUpdate();
    					
    				}
    				else
    				{

    					AppUtils.openMarket(SplashActivity.this, AppSettings.getMarketUrl(SplashActivity.this));
    					
    					SplashActivity.this.finish();
    					
    				}
    				
    			}
    			
    		});
    		
    		dlgBuilder.setCancelable(false);
    		
    		dlgBuilder.create().show();
    		
    	}
    	else
    	{

        	checkDone = true;

        	if (adReady)
        	{

    			showInterstitial();

    		}
    		else if (tapPending)
    		{

    			startMain();
    			
    		}
        	
    	}

    }

    void downloadUpdate()
    {

    	if (isUpdateAllowed())
    	{

    		String apkUrl = AppSettings.getMarketUrl(this);
    		// The file name is everything after the last '/', so a path ending /files/app-2.apk
    		// gives app-2.apk in the public Downloads folder; an older file with that name is
    		// deleted first.
    		String apkFileName = apkUrl.substring(apkUrl.lastIndexOf('/') + 1, apkUrl.length());
    		String apkPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    		apkPath += "/" + apkFileName;

			File file = new File(apkPath);
			if (file.exists())
				file.delete();

			new ApkDownloadTask().execute(apkUrl, apkPath);

    	}
    	
    }

    /**
     * Accepts the archive only if it parses, carries at least one signature, names this app's
     * package, and its signature set equals the installed app's. Comparing HashSets ignores order.
     * Any other case, including an unknown installed package, returns false.
     */
    private boolean hasMatchingSignature(String path)
    {

    	try
    	{

    		PackageManager pm = getPackageManager();
    		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
    		if (archive == null || archive.signatures == null || archive.signatures.length == 0 ||
    			!getPackageName().equals(archive.packageName))
    		{

    			return false;

    		}

    		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    		if (installed.signatures == null)
    		{

    			return false;

    		}

    		return new HashSet<Signature>(Arrays.asList(archive.signatures))
    			.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));

    	}
    	catch (PackageManager.NameNotFoundException e)
    	{

    		return false;

    	}

    }

    void showInterstitial()
	{

		// The timer is cancelled first so it cannot jump to MainActivity while the ad loads or
		// shows; from here, an empty id or the ad listener ends the splash.
		launchHandler.removeMessages(0);

		String adId = ConfigPrefs.getPrefAmPop3(this);
		if (adId.isEmpty())
		{

			startMain();
			
		}
		else
		{

			splashAd = new InterstitialAdHolder();
			splashAd.init(this, adId, false);
			splashAd.setListener(splashAdListener);
			splashAd.load(this);

			// Set right after the load request, so back is blocked while the ad is loading as
			// well.
			adShowing = true;
			
		}

	}

	InterstitialAdHolder.InterstitialListener splashAdListener = new InterstitialAdHolder.InterstitialListener()
	{
		@Override
		public void onLoaded()
		{

			// The ad is shown as soon as it finishes loading.
			splashAd.show(SplashActivity.this);

		}

		@Override
		public void onClosed()
		{

			adShowing = false;

			// Only a closed ad records the popup time; a failed load just moves on.
			ConfigPrefs.setLastPopupTime(SplashActivity.this, AppUtils.currentTimeMillis());

			startMain();
			
		}

		@Override
		public void onFailed()
		{

			adShowing = false;

			startMain();
			
		}
	};

	void showForceUpdateDialog()
	{

		// Like the new-version notice, but the negative button exits instead of continuing, so an
		// outdated version cannot reach MainActivity.
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);

		dlgBuilder.setMessage(getResources().getString(R.string.low_version_msg));
		dlgBuilder.setPositiveButton(R.string.btn_update, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();

				if (AppSettings.getUpdateType(SplashActivity.this) == 2)
				{

					downloadUpdate();

				}
				else
				{

					AppUtils.openMarket(SplashActivity.this, AppSettings.getMarketUrl(SplashActivity.this));

					SplashActivity.this.finish();

				}

			}

		});
		dlgBuilder.setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				dialog.dismiss();

				SplashActivity.this.finish();

			}

		});

		dlgBuilder.setCancelable(false);

		dlgBuilder.create().show();

	}

	class ApkDownloadTask extends AsyncTask<String, Void, Boolean>
	{

		/**
		 * Set in doInBackground and read later in onPostExecute, which runs on the UI thread after
		 * the background work.
		 */
		String apkUrl;
		String apkPath;

		@Override
		protected Boolean doInBackground(String... params)
		{

			return downloadApk(params);
			
		}

		@Override
		protected void onPostExecute(Boolean result)
		{

			showInstallResult(result);
			
		}

		protected void showInstallResult(Boolean result)
		{

			if (result)
			{

				Intent intent = new Intent(Intent.ACTION_VIEW);
				// A file URI with the package-archive MIME type is handed to the system installer
				// in a new task, and the splash then closes.
				intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(intent);
				SplashActivity.this.finish();

			}
			else
			{

				// A failed download or a rejected signature shows this fixed message and exits
				// through the error dialog.
				showErrorAndExit("업데이트 하지 못했습니다.\n잠시후 다시 시도해 주세요.");

			}

		}

		protected Boolean downloadApk(String... params)
		{

			apkUrl = params[0];
			apkPath = params[1];

			boolean dlResult;
			dlResult = HttpUtil.downloadFile(apkUrl, apkPath);
			if (!dlResult)
			{

				return false;

			}

			// An APK whose signatures do not match is deleted and reported as a failure, so only
			// matching files reach the installer.
			if (!hasMatchingSignature(apkPath))
			{

				File file = new File(apkPath);
				if (file.exists())
					file.delete();

				return false;

			}

			return true;

		}

	}

}
