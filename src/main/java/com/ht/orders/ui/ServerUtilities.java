/*
 * Tells the app server, through MessageManager, that a device's notification registration id
 * belongs to the current customer. It also updates GCMRegistrar's registered-on-server flag.
 * register retries up to MAX_ATTEMPTS times with a doubling, randomized backoff, while unregister
 * makes a single attempt. Both read the customer id from AppManager.customerInfo. register sleeps
 * between attempts, which blocks the calling thread for seconds.
 */
package com.ht.orders.ui;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;

import java.util.Random;

/**
 * Helper class used to register the device with the server.
 */
public final class ServerUtilities {

	private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * Shared source of the random jitter added to the first backoff.
     */
    private static final Random random = new Random();
    private static final String TAG = "ServerUtilities";

	/**
     * Register this account/device pair within the server.
     */
    static void register(final Context context, final String regId) {
        Log.i(TAG, "registering device (regId = " + regId + ")");
        
        String macAddr = "";
        // A null AppManager.macAddress is sent as an empty string.
        if(AppManager.macAddress != null)
        	macAddr = AppManager.macAddress;
                
        // The first wait is between 2000 and 2999 ms, and it doubles after each failed attempt.
        // For example, 2500 gives waits of 2500, 5000, 10000 and 20000 ms, a total of 37500 ms.
        // There are at most four waits, because none follows the fifth attempt.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // Retry registration on the server a few times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
            	// Success means this call returned without throwing. The callback passed in
            	// ignores any message.
            	MessageManager.registerDeviceForNotification(AppManager.customerInfo.getCustomerId(), regId, macAddr, new Callback() {
					@Override
					public void onMessage(String message) {
					}
                 });
               
                // The registered flag is set only here, right after a call that did not throw.
                GCMRegistrar.setRegisteredOnServer(context, true);
                String message = context.getString(R.string.server_registered);
                return;
            } catch (Exception e) {
                // Retry on any error.
                Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
               
                // After the fifth failure the loop ends without sleeping, and the registered flag
                // stays unchanged.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
               } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    // Restores the thread's interrupted status before giving up on the remaining
                    // attempts.
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *=2;
            }
        }
        
        // Reached only after every attempt has failed.
        String message = context.getString(R.string.server_register_error, MAX_ATTEMPTS);      
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context, final String regId) {
        Log.i(TAG, "unregistering device (regId = " + regId + ")");
        try{
            // Single attempt with no retry. Any exception skips setting the flag and lands in the
            // catch.
            MessageManager.unregisterDeviceForNotification(AppManager.customerInfo.getCustomerId(), regId, new Callback() {
				@Override
				public void onMessage(String message) {
				}
             });
            
            // Marks the device as no longer registered on the server, but only if the unregister
            // call did not throw.
            GCMRegistrar.setRegisteredOnServer(context, false);
            String message = context.getString(R.string.server_unregistered);
            
        } catch(Exception ex){
        	String message=context.getString(R.string.server_unregister_error, ex.getMessage());
        	
        }
        
    }


}
