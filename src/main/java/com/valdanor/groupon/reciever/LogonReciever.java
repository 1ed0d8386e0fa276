/*
 * Broadcast receiver that ignores the context and intent and simply calls the callback given at
 * construction for every broadcast it receives.
 */
package com.valdanor.groupon.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LogonReciever extends BroadcastReceiver {
	
	OnReceive onReceive;
	
	public LogonReciever(OnReceive onReceive){
		this.onReceive = onReceive;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		onReceive.onReceive();
	}
	
	public interface OnReceive {
		public void onReceive();
	}

}
