/*
 * Static Android helpers that build a device identifier, open the app's store page and open a
 * group-join link. All of them read the context stored by setContext, which must be called first.
 * Without it, each identifier lookup fails inside its own catch and returns an empty string, so
 * getDeviceId returns "".
 */
package com.talvetro.cats;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

import java.util.UUID;

public class LdUtils 
{
	private static Context mContext = null;

	public static void setContext(Context context) 
	{
		mContext = context;
	}

	/**
	 * Tries sources in a fixed order and returns the first non-empty one with its prefix: MAC as
	 * "mac:", IMEI as "imie:", SIM serial as "sn:", then the stored UUID as "udid:". For example,
	 * with no usable MAC but an IMEI of "123", the result is "imie:123".
	 */
	public static String getDeviceId() 
	{
		StringBuilder sb = new StringBuilder("");
		try 
		{
			String address = getMacAddr();
			if (!TextUtils.isEmpty(address)) 
			{
				sb.append("mac:").append(address);
				return sb.toString();
			}
			
			String imei = getIMEI();
			if (!TextUtils.isEmpty(imei))
			{
				sb.append("imie:").append(imei);
				return sb.toString();
			}
			
			String serial = getSimSerialNumber();
			if (!TextUtils.isEmpty(serial)) 
			{
				sb.append("sn:").append(serial);
				return sb.toString();
			}
			
			String uuid = getDeviceUUID(mContext);
			if (!TextUtils.isEmpty(uuid))
			{
				sb.append("udid:").append(uuid);
				return sb.toString();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			sb.append("udid:").append(getDeviceUUID(mContext));
		}
		
		return sb.toString();
	}

	/**
	 * Returns the UUID kept under the key "uuid" in the private "OpUUID" preferences. On first use
	 * it generates and commits a random one, so later calls return the same value.
	 */
	private static String getDeviceUUID(Context context) 
	{
		String uuid = "";
		try
		{
			SharedPreferences prefs = context.getSharedPreferences("OpUUID", Context.MODE_PRIVATE);
			if(prefs != null)
			{
				uuid = prefs.getString("uuid", "");
			}
			
			if(TextUtils.isEmpty(uuid))
			{
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("uuid", uuid);
				editor.commit();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return uuid;
	}
	
	/**
	 * Returns the telephony device id, or "" when it is empty or the lookup throws.
	 */
	public static String getIMEI() 
	{
		try 
		{
			TelephonyManager manager = (TelephonyManager)
					mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = manager.getDeviceId();
			if (!TextUtils.isEmpty(imei)) 
			{
				return imei;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String getMacAddr()
	{
		try
		{
			WifiManager manager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			String address = info.getMacAddress();
			// From Android 6 every app gets the same placeholder address, which tells no device apart.
			if (!TextUtils.isEmpty(address) && !"02:00:00:00:00:00".equals(address)) 
			{
				return address;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String getSimSerialNumber()
	{
		try
		{
			TelephonyManager manager =(TelephonyManager)
					mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String sn = manager.getSimSerialNumber();
			if (!TextUtils.isEmpty(sn)) 
			{
				return sn;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * The store URI is built from the context's package name. If no activity handles it,
	 * startActivity throws and a short toast is shown instead.
	 */
	public static void openMarket(String markUrl)
	{
		ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable()
		{
			@Override
			public void run() 
			{
				try
				{
					Intent intent=new Intent(android.content.Intent.ACTION_VIEW); 
					intent.setData(Uri.parse("market://details?id=" + mContext.getPackageName()));   
					mContext.startActivity(intent); 
				}
				catch(Exception e)
				{
					Toast.makeText(mContext, "您的手机上没有安装Android应用市场", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * key is appended, unencoded, to the end of a fixed deep-link URI. If no app handles the
	 * intent, the exception is only printed.
	 */
	public static void joinQQGroup(final String key) 
	{
		ServiceLocator.instance().get(IThreadManager.class).runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{			
				try
				{
					Intent intent = new Intent();			
					intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
					mContext.startActivity(intent);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}	
			}
		});
	}
}
