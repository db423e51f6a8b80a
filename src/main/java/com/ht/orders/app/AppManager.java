/*
 * Holds the app's shared state as static fields that screens read and write directly: the
 * signed-in customer with their places, contacts, cards and orders, the order being built, town
 * and state lookup lists, and UI flags. resetUser and resetOrder replace parts of that state with
 * fresh values. The lookup helpers search townsCA and allStates, so those lists must be filled
 * before they are called. It also broadcasts messages, formats times and checks phone numbers.
 */
package com.ht.orders.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ht.orders.databeans.AppNotificationUserViewDataBean;
import com.ht.orders.databeans.AppOrderInvoice;
import com.ht.orders.databeans.CCOFPaymentDetailDataBean;
import com.ht.orders.databeans.Customer;
import com.ht.orders.databeans.CustomerCommonPlaceDataBean;
import com.ht.orders.databeans.CustomerContact;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.databeans.ExistingOrder;
import com.ht.orders.databeans.Order;
import com.ht.orders.databeans.OrderPaymentBean;
import com.ht.orders.databeans.OrderPickupBean;
import com.ht.orders.databeans.PlacesList;
import com.ht.orders.databeans.PublicPlace;
import com.ht.orders.databeans.State;
import com.ht.orders.databeans.Town;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppManager {
	
	  public static final String TAG = "AppManager";
	  /**
	   * Action of the broadcast sent by displayMessage. A receiver must register for this exact
	   * string and read the text under EXTRA_MESSAGE.
	   */
	  public static final String DISPLAY_MESSAGE_ACTION =
			    "com.ht.orders.ui.DISPLAY_MESSAGE";
	  public static final String EXTRA_MESSAGE = "message";
	  public static boolean isEditPickup = false;
	  public static boolean isEditDropoff = false; //edit pickup/dropoff address
	  /**
	   * Both pickup-kind flags start true, and resetUser and resetOrder set them back to true.
	   */
	  public static boolean isResidencePickup = true;
	  public static boolean isbusinessPickup = true;
	  
      public static String APP_USER = "ANDROIDORDERING";
      
      public static String citySelected = ""; 
      public static final String OHARE = "1156";
      public static final String MIDWAY = "1179";
      public static final String BUSINESS ="1";
      public static final String RESIDENCE = "0";

      public static String FLEET_ID = "4";
      /**
       * Page counts returned by getCount in CustomerProfilePagerAdapter and OrderAdapter. Changing
       * one changes how many list pages that pager builds.
       */
      public static final int CUSTOMER_PROFILE_NUM_ITEMS=3;
      public static final int ORDER_NUM_ITEMS=3;

       public static Customer customerInfo = new Customer();
       public static List<CustomerCommonPlaceDataBean>customerCommonPlaces = new ArrayList<CustomerCommonPlaceDataBean>();
       public static CustomerCommonPlaceDataBean editCustomerComonPlace = new CustomerCommonPlaceDataBean();
       public static List<CustomerContact> customerContacts = new ArrayList<CustomerContact>();
       public static CustomerContact editCustomerContact = new CustomerContact();
         
        public static List<CustomerCreditCard>customerCreditsList = new ArrayList<CustomerCreditCard>();
        public static CustomerCreditCard defaultCreditCard = new CustomerCreditCard();

        public static List<ExistingOrder> existingOrders = new ArrayList<ExistingOrder>();
        public static List<ExistingOrder> pastOrders = new ArrayList<ExistingOrder>();
        public static List<OrderPaymentBean> paymentOrders =new ArrayList<OrderPaymentBean>();
        public static List<CCOFPaymentDetailDataBean> CCOFPaymentHistory =new ArrayList<CCOFPaymentDetailDataBean>();
      
        public static List<Town> townsCA = new ArrayList<Town>();
        public static List<State> allStates = new ArrayList<State>();

        public static List<PublicPlace> businessesList = new ArrayList<PublicPlace>();
        public static List<String> streetList = new ArrayList<String>();
        public static Order order = new Order();
        /**
         * Unlike most fields here, this starts null, so readers must check it before use.
         */
        public static PlacesList nearPlaces;
        public static List<CustomerCreditCard>creditCardList = new ArrayList<CustomerCreditCard>();
        public static List<String>cabDrivers = new ArrayList<String>();
        public static AppOrderInvoice invoice = new AppOrderInvoice();
        public static OrderPaymentBean orderPaymentBean = new OrderPaymentBean();
        public static OrderPickupBean orderPickup = new OrderPickupBean();
       
       
        /**
         * Both start null, so readers must check them before use.
         */
        public static OrderPaymentBean recentOrder = null;
        public static AppNotificationUserViewDataBean driverRatingBean = null;
       
       public static String previousActivity = "";
       public static int airportPickupIndex = 0;
       public static Order editOrder = new Order();
 
       /**
        * These arrays are null until assigned. Once created with new Boolean[n], their elements
        * start as null, not false.
        */
       public static Boolean[]checkSelectedVehicleCondition;
       public static Boolean[]checkSelectedArrivalTime;
       public static Boolean[]checkSelectedDriver;
       public static Boolean[]checkSelectedPricing;
       public static Boolean[]checkSelectedDriving;

       public static boolean isCreditCardInfoAvailable = false;
       public static String rateText = "";
       public static Boolean exitApp = false;

       public static Boolean isChicagoCitySelected = false;
       public static Boolean tryAutoLogin = true;
       public static String macAddress = null;
       public static NotificationManager mNotificationManager = null;
       public static Boolean showNote = false;
      
	  
  	  public static final Integer PAY_IN_TAXI_PAYMENT_OPTION =0; 
	  public static final Integer MOBILE_PAY_PAYMENT_OPTION = 1;
	  public static final Integer PAYING_FOR_SOMEONE_ELSE = 2; 

	  /**
	   * Sends an implicit broadcast carrying the message. Nothing appears on screen unless some
	   * receiver is registered for DISPLAY_MESSAGE_ACTION.
	   */
	  public static void displayMessage(Context context, String message) {
		    Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		    intent.putExtra(EXTRA_MESSAGE, message);
		    context.sendBroadcast(intent);
		  }

	  /**
	   * Clears the signed-in customer's data. Credit cards, past and payment orders, allStates and
	   * order keep their values, and the two edit holders become null rather than empty objects.
	   */
	  public static void resetUser() {
	
	  customerInfo = new Customer();
	  customerCommonPlaces = new  ArrayList<CustomerCommonPlaceDataBean>();
	  customerContacts = new ArrayList<CustomerContact>();
	  townsCA = new ArrayList<Town>();
	  existingOrders = new ArrayList<ExistingOrder>();
	  businessesList = new	 ArrayList<PublicPlace>();
	  streetList = new ArrayList<String>();
	  previousActivity = "";
	  airportPickupIndex = 0;
	  isResidencePickup = true;
	  isbusinessPickup = true;
	  editCustomerComonPlace = null;
      editCustomerContact = null;
	  }
		// return local time
		public static String getCurrentTime(String datePattern) {
			// Builds a new SimpleDateFormat on each call, using the default locale and time zone.
			// An invalid pattern throws IllegalArgumentException. For example, pattern HH:mm at
			// half past two in the afternoon gives 14:30.
			SimpleDateFormat format = new SimpleDateFormat(datePattern);
			java.util.Date today = new java.util.Date();
			String currentDate = format.format(today);
			return currentDate;
		}
		
		public static String getFormattedTime(String date,String datePattern) {
			SimpleDateFormat format = new SimpleDateFormat(datePattern);
			// The deprecated Date(String) constructor parses the text, so it must be in a form
			// that constructor accepts; otherwise IllegalArgumentException is thrown.
			java.util.Date today = new java.util.Date(date);
			String currentDate = format.format(today);
			return currentDate;
		}

	  /**
	   * Starts a new order. Unlike resetUser, it keeps the customer data, and it replaces order
	   * but not editOrder.
	   */
	  public static void resetOrder() {
		  previousActivity = "";
		  airportPickupIndex = 0;
		  isResidencePickup = true;
		  isbusinessPickup = true;
		  order = new Order();
		    }
	  
	  public static String getTownName(String cityCode) {
			String cityName = null;
			
			// There is no break, so with duplicate ids the last match wins. A null cityCode throws
			// NullPointerException, and no match returns null.
			for(Town t : townsCA)
			{
				if(cityCode.equalsIgnoreCase(t.getTownId()))
				{
					cityName = t.getTownName();
				}
			}
			return cityName;
		}
	  
	  public static String getTownId(String cityName) {
			String cityId = null;
		  // Any exception, including one caused by a null cityName, is swallowed and null is
		  // returned. Here the first match wins.
		  try {
			for(Town t : townsCA)
			{
				if(cityName.equalsIgnoreCase(t.getTownName()))
			{
					cityId = t.getTownId();
					break;
			}
		 }
		  }
		  catch(Exception e) {
				
			}
			return cityId;
		}
	  
	  
	  public static String getStateId(String stateName) {
			String stateyId = null;
			if(stateName != null) {
			// A null stateName returns null. Duplicate names give the code of the last match.
			for(State s : allStates)
			{
				if(stateName.equalsIgnoreCase(s.getStateName()))
			{
					stateyId = s.getStateCode();
			}
		 }
			}
			return stateyId;
		}
	  
	  
	    // Google APIs key
	   public static final String YOUR_API_KEY  = "YOUR_GOOGLE_API_KEY" ;
	  public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	    // Match all valid us phone numbers
	    public static boolean validatePhoneNumber(String phoneNo) {
	        // Accepted forms include 3125550123, 312-555-0123, 312.555.0123, 312 555 0123,
	        // 312-555-0123 x123, 312-555-0123 ext12345 and (312)-555-0123. The form (312) 555-0123
	        // fails because the closing brace must be followed by a hyphen. A null phoneNo throws
	        // NullPointerException.
	        if (phoneNo.matches("\\d{10}"))
	            return true;
	        // validating phone number with -, . or spaces
	        else if (phoneNo.matches("\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}"))
	            return true;
	        // validating phone number with extension length from 3 to 5
	        else if (phoneNo.matches("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}"))
	            return true;
	        // validating phone number where area code is in braces ()
	        else if (phoneNo.matches("\\(\\d{3}\\)-\\d{3}-\\d{4}"))
	            return true;
	        // return false if nothing matches the input
	        else
	            return false;
	       
	    }
	    
	    /**
	     * Indexes of the open profile tab and order tab. Both start at 0, and neither reset method
	     * changes them.
	     */
	    public static int currentCustomerProfileTab=0;
	    public static int currentManageOrderTab=0;
	    public static boolean showCreditCardExpiryAlert = true;
}
