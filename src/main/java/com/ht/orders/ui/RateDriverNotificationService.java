package com.ht.orders.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.OrderPaymentBean;

public class RateDriverNotificationService extends Service
{
	public static NotificationManager mNotificationManager;
	private Thread poller;
	private String notifiedOrderId;
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Binding is not supported, so the service can only be started.
		return null;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		
		(poller = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// Polls about every 10 seconds, until onDestroy interrupts it.
				while(true)
				{
					getCustomerRecentOrder();
					
					try 
					{
						Thread.sleep(10000);
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
						return;
					}
					
					// The fetch answers on its own thread, so the check comes after the wait, when
					// a reply may have arrived.
					if(AppManager.recentOrder != null)
					{
						displayNotification();
					}
				}
			}
		})).start();
	}
	
	@Override
	public void onDestroy() 
	{
		poller.interrupt();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		return super.onStartCommand(intent, flags, startId);
	}

	private void displayNotification()
	{
		Log.i("Start", "notification");
		
		System.out.println("displayNotification start..");
		
		OrderPaymentBean paymentBean = AppManager.recentOrder;
		// A blank reply may have cleared it since the poller looked, and an order already
		// notified of is not posted again.
		if (paymentBean == null || paymentBean.getOrderId().equals(notifiedOrderId))
		{
			return;
		}
		notifiedOrderId = paymentBean.getOrderId();
		
		String pickupAddress = "";
		
		// The public place name is preferred, and the street is used only when the name is empty.
		if("".equals(paymentBean.getPickupPublicPlaceName()))
		{
			pickupAddress += paymentBean.getPickupStreet1();
		}
		else
		{
			pickupAddress += paymentBean.getPickupPublicPlaceName();
		}
		// An all-digit city such as "12" is taken as a code and looked up with getTownName. Any
		// other value is shown as written.
		if(paymentBean.getPickupCity().matches("[0-9]+"))
		{
			String town = AppManager.getTownName(paymentBean.getPickupCity());
			pickupAddress += ", " + town;
		}
		else
		{
			pickupAddress += ", " + paymentBean.getPickupCity();
		}
		
		Intent resultIntent = new Intent(this, RateDriverActivity.class);

		PendingIntent pIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
		
		// Builder for notification
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		// Add title and content
		mBuilder.setContentTitle("Rate Your Driver");
		mBuilder.setContentText(pickupAddress);
		mBuilder.setTicker("Rate Your Driver Alert!");
		mBuilder.setSmallIcon(R.drawable.icon);
		// Add rate driver button
		mBuilder.addAction(R.drawable.icon, "Rate Driver", pIntent);

		// The stack builder object will contain an artificial back stack for the started Activity.
		// This ensures that navigating backward from the Activity leads out of your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(RateDriverActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching PendingIntent
		// rather than adding another.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 100 allows the notification to be updated later on.
		mNotificationManager.notify(100, mBuilder.build());
		
		System.out.println("displayNotification.. end");
	}

	private void getCustomerRecentOrder()
	{
		final String customerId = AppManager.customerInfo.getCustomerId();
		
		// Without a customer id no request is sent and recentOrder stays as it is.
		if(customerId == null || "".equals(customerId))
		{}
		else
		{
			new Thread(new Runnable() 
			{
				public void run() 
				{
					MessageManager.findCustomerMostRecentRide(customerId, AppManager.FLEET_ID, new Callback()
					{
						@Override
						public void onMessage(String message) 
						{
							System.out.println("message: "+message);
							// Error and connection-error replies are ignored and keep the last
							// known order.
							if(message!=null && !message.startsWith("ERROR") && !message.equals("CONNECTION ERROR"))
							{
								if(!"".equals(message.trim()))
								{
									try
									{
										// The limit of 11 keeps any further '|' characters inside
										// the last field. A reply with fewer than 11 fields
										// throws, and the catch below leaves the previous
										// recentOrder in place.
										String[] orderDetail=message.split("\\|", 11);
										OrderPaymentBean paymentOrder=new OrderPaymentBean();
										paymentOrder.setOrderId(orderDetail[0].trim());
										paymentOrder.setPickupPublicPlaceName(orderDetail[1].trim());
										paymentOrder.setPickupStreet1(orderDetail[2].trim());
										paymentOrder.setPickupCity(orderDetail[3].trim());
										paymentOrder.setPickupDate(orderDetail[4].trim());
										paymentOrder.setCabNumber(orderDetail[5].trim());
										paymentOrder.setCabId(orderDetail[6].trim());
										paymentOrder.setDriverId(orderDetail[7].trim());
										paymentOrder.setCustomerId(orderDetail[8].trim());
										paymentOrder.setConfNumber(orderDetail[9].trim());
										paymentOrder.setEstimatedRate(orderDetail[10].trim());
										
										AppManager.recentOrder = paymentOrder;
									} 
									catch (Exception e) 
									{}
								}
								else
								{
									// A blank reply clears the order, so the next pass shows no
									// notification.
									AppManager.recentOrder = null;
								}
							}
						}
					});
				}
			}).start();
		}
	}
}
