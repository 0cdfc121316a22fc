package com.bravaro.junglecastleboy.mobi.vserv.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Fetches the remote config from the "configUrl" setting and stores its "117" (ads on or off) and
 * "adposition" values in get_config_prefrence, where initializeTrackers reads them on the next
 * start. A failed request or a broken reply changes nothing.
 */
class VservConfigFetcher extends Thread{

	private final VservServiceManager serviceManager;

	VservConfigFetcher(VservServiceManager serviceManager){
		this.serviceManager = serviceManager;
	}

	@Override
	public void run(){
		try{
			HttpURLConnection connection = (HttpURLConnection) new URL(serviceManager.vservConfigBundle.getString("configUrl")).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			Scanner reply = new Scanner(connection.getInputStream(), "UTF-8");
			JSONObject config = new JSONObject(reply.useDelimiter("\\A").next());
			reply.close();
			
			SharedPreferences.Editor editor = serviceManager.getSharedPreferences("get_config_prefrence", Context.MODE_PRIVATE).edit();
			if(config.has("117")){
				editor.putBoolean("117", config.getBoolean("117"));
			}
			if(config.has("adposition")){
				editor.putInt("adposition", config.getInt("adposition"));
			}
			editor.commit();
		}catch(Exception e){
			Log.d("VservConfigFetcher", "No config: " + e);
		}
	}
}
