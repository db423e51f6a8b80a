/*
 * Builds request URLs and hands each one, together with the caller's Callback, to a new
 * MessageSender. Every request method reads its base URL from the static Resources set through
 * setResources, except the two forgotPassword variants, which use fixed base URLs, so setResources
 * has to run before the others are called. Most methods append a command= parameter and then their
 * arguments, passing most values through encode for UTF-8 form encoding. Most catch any exception
 * raised while building or sending, and pass its message to callback.onMessage with an "ERROR-"
 * prefix.
 */
package com.ht.cds;

import android.content.res.Resources;

import com.ht.callback.Callback;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Holds no instance state. All members are static, so the only shared state is the resources
 * field, which setResources writes and every resource-based request reads.
 */
public class MessageManager {

	/**
	 * Public error text for callers. The methods in this class report their own failures as
	 * "ERROR-" or "ERROR:-" followed by the exception message.
	 */
	public final static String CON_ERROR = "CONNECTION ERROR";

	/**
	 * Public and static, so one value is shared by all callers. Until setResources runs it is
	 * null, and resources.getString then throws inside each method's try block.
	 */
	public static Resources resources;

	/**
	 * Must run before any request that reads a string resource. A later call changes the base URLs
	 * for every request built after it.
	 */
	public static void setResources(Resources r) {
		resources = r;
	}

	/**
	 * customerId goes into the URL unencoded, so it must already be URL-safe; for customerId 12
	 * the URL ends in "?command=retrieveCustomer&customerId=12". Failures before or during execute
	 * reach the callback on the calling thread, before this method returns.
	 */
	public static void retrieveCustomer(String customerId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=retrieveCustomer&customerId=" + customerId;
			URL url = new URL(theUrl);
			// A fresh MessageSender is constructed for every request and given this request's
			// callback, so separate requests never share a sender instance.
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			// String concatenation turns a null exception message into the text "null", so the
			// callback can receive "ERROR-null".
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * Sends the retrieveCustomerCommonPlaces command with the raw customerId and no fleetId.
	 * getCustomerCommonPlaces sends the same command with encoded values, a u value and a fleetId.
	 */
	public static void retrieveCommonPlaces(String customerId,
			Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=retrieveCustomerCommonPlaces&customerId="
					+ customerId;
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * state is appended unencoded. getTowns sends the same getTownNamesOnly command with encode
	 * applied and adds u and fleetId.
	 */
	public static void retrieveTowns(String state, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getTownNamesOnly&state=" + state;
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * All three identifiers are encoded and u is fixed to FGApp; an orderId of "A 1" goes out as
	 * "orderId=A+1".
	 */
	public static void cancelOrder(String orderId, String customerId,
			String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=cancelOrder&u=FGApp&orderId="
					+ encode(orderId) + "&customerId=" + encode(customerId)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * Here u comes from cancelledBy and is encoded, while orderId and customerId are appended as
	 * given and must already be URL-safe. Java tells this overload apart from the three-String one
	 * by its argument count.
	 */
	public static void cancelOrder(String orderId, String customerId,
			String cancelledBy, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=cancelOrder&u=" + encode(cancelledBy)
					+ "&orderId=" + orderId + "&customerId=" + customerId
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * The Integer arguments become text through string concatenation, so orderId 42 and customerId
	 * 7 give "orderId=42&customerId=7", and a null Integer yields "null" rather than an exception.
	 * Calls made with int values select this overload through autoboxing.
	 */
	public static void cancelOrder(Integer orderId, Integer customerId,
			String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=cancelOrder&u=FGApp&orderId=" + orderId
					+ "&customerId=" + customerId + "&fleetId="
					+ encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * Both ids are encoded. No u parameter is sent with this command.
	 */
	public static void findOpenOrders(String customerId, String fleetId,
			Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=findOpenOrders&customerId="
					+ encode(customerId) + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * requestETA is keyed by orderId and checkETA by eventId. Both encode their values and send
	 * fleetId but no u parameter.
	 */
	public static void requestETA(String orderId, String fleetId,
			Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=requestETA&orderId=" + encode(orderId)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	public static void checkETA(String eventId, String fleetId,
			Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=checkETA&eventId=" + encode(eventId)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * Applies form encoding in UTF-8, so "a b&c" becomes "a+b%26c" and a literal '&' or '=' cannot
	 * split a parameter. The checked exception is declared because URLEncoder.encode(String,
	 * String) declares it, and every call here sits inside a catch (Exception). A null s makes
	 * URLEncoder throw, and that exception lands in the caller's catch.
	 */
	private static String encode(String s)
			throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * No '?' is appended after ht_login_url, and the first parameter starts with '&', so the query
	 * start has to come from that resource string. User name, password and fleetId are each
	 * encoded, so a password "a&b" arrives as "a%26b" instead of splitting into two parameters.
	 */
	public static void loginHT(String userName, String password,
			String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.ht_login_url)
					+ "&u=" + encode(userName) + "&p=" + encode(password)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * query is inserted verbatim between the ht_signup_url resource and fleetId, so the caller
	 * supplies its own separators and encoding.
	 */
	public static void signupHT(String query, String fleetId,
			Callback callback) {
		try {
			String theUrl = resources.getString(R.string.ht_signup_url)
					+ query + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the command spelled retrievecustomer along with u=ANDROIDORDERING and an encoded
	 * fleetId. retrieveCustomer sends the command spelled retrieveCustomer and sends neither of
	 * the other two.
	 */
	public static void getCustomerDetail(String customerId, String fleetId,
			Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=retrievecustomer&customerId=" + encode(customerId)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	public static void getCustomerCommonPlaces(String customerId,
			String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=retrieveCustomerCommonPlaces&customerId=" + encode(customerId)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Follows the getCustomerDetail layout of encoded customerId, fixed u and encoded fleetId,
	 * under the retrieveContacts command.
	 */
	public static void getCustomerContacts(String customerId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=retrieveContacts&customerId=" + encode(customerId)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * number and type are encoded like the ids, so a number "+1 555" goes out as "%2B1+555".
	 */
	public static void addContact(String customerId, String number, String type, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=addContact&customerId=" + encode(customerId)
					+ "&contact=" + encode(number) + "&type=" + encode(type)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * The entry to delete is sent as contactId, alongside the owning customerId.
	 */
	public static void removeContact(String customerId, String contactId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=removeContact&customerId=" + encode(customerId)
					+ "&contactId=" + encode(contactId)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * query follows the command with no separator, so it must start with '&' and already be
	 * encoded. For query "&customerId=5&name=Home" the URL reads
	 * "...?command=addCommonPlaces&customerId=5&name=Home&fleetId=...". No u parameter is added.
	 */
	public static void addCommonPlace(String query, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=addCommonPlaces"
					+ query + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	public static void removeCommonPlace(String customerId, String placeId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=removeCommonPlace&customerId=" + encode(customerId)
					+ "&placeId=" + encode(placeId)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * The encoded counterpart of retrieveTowns, with u and fleetId added.
	 */
	public static void getTowns(String state, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getTownNamesOnly&state=" + encode(state)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Uses the same leading-'&' query rule as addCommonPlace, under the addAirportOrderForId
	 * command.
	 */
	public static void addAirportOrder(String query, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=addAirportOrderForId"
					+ query + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Uses the same query rule. addOrder sends the same command but puts u before it and adds no
	 * fleetId.
	 */
	public static void addOrderForId(String query, String fleetId, Callback callback) {

		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=addOrderForId"
		    		+ query + "&fleetId=" + encode(fleetId);

			URL url = new URL(theUrl);

			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Reads public_place_finder_url and sends no command. ppName is appended unencoded, while city
	 * and fleetId are encoded, so "New York" goes out as "New+York".
	 */
	public static void findPublicPlaces(String city, String ppName, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.public_place_finder_url) + "?pp=" + ppName
					+ "&city=" + encode(city) + "&u=ANDROIDORDERING"
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * query sits between the getEstimatedRate command and the fixed u value, so it must begin with
	 * '&'.
	 */
	public static void getEstimateRate(String query, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getEstimatedRate"
					+ query + "&u=ANDROIDORDERING"
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Reads street_finder_url and sends no command. street is appended as given, while city and
	 * fleetId are encoded.
	 */
	public static void findStreets(String street, String city, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.street_finder_url)
					+ "?street=" + street + "&city=" + encode(city)
					+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Uses the same leading-'&' query rule under the updateOrder command.
	 */
	public static void updateOrder(String query, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=updateOrder"
					+ query + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * The orderId argument is sent under the parameter name refId, not orderId.
	 */
	public static void getOrderDetail(String orderId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getOrderDetails"
					+ "&refId=" + encode(orderId) + "&u=ANDROIDORDERING"
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Builds on a fixed base URL and never reads resources, so it does not depend on setResources
	 * having run.
	 */
	public static void forgotPassword(String email, String fleetId, Callback callback) {
		try {
			String theUrl =
					"http://www.fleet-one.example/ATOnlineOrderWeb/servlet/SmartApp?command=forgotPass&email="
					+ encode(email) + "&u=ANDROIDORDERING"
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Sends the same forgotPass parameters as forgotPassword to a different fixed base URL, again
	 * without reading resources.
	 */
	public static void forgotPasswordACET(String email, String fleetId, Callback callback)
	{
		try
		{
			String theUrl = "http://www.fleet-two.example/servlet/SmartApp?command=forgotPass&email=" + encode(email) + "&u=ANDROIDORDERING&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Sends the same encoded orderId, customerId, u and fleetId as getCabForOrder. Only the
	 * command differs.
	 */
	public static void processAPO(String orderId, String customerId, String fleetId, Callback callback)
	{
		try{
			String theUrl = resources.getString(R.string.cds_url) + "?command=processAPO&orderId="
		    		+ encode(orderId) + "&customerId=" + encode(customerId)
		    		+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);

		    URL url = new URL(theUrl);

		    new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	public static void getCabForOrder(String orderId, String customerId, String fleetId, Callback callback)
	{
		try{
			String theUrl = resources.getString(R.string.cds_url) + "?command=getCabForOrder&orderId="
		    		+ encode(orderId) + "&customerId=" + encode(customerId)
		    		+ "&u=ANDROIDORDERING" + "&fleetId=" + encode(fleetId);

		    URL url = new URL(theUrl);

		    new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * customerId is sent under the name cid, and agrt is fixed to ANDROID.
	 */
	public static void updateDisclaimerStatus(String customerId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=updateDisclaimerStatus"
					+ "&agrt=ANDROID" + "&cid=" + encode(customerId)
					+ "&u=ANDROIDORDERING"
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Sends the same three encoded parameters as agreeDouble, with no u value.
	 */
	public static void isDoublingEnabled(String customerId, String orderId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=isDoublingEnabled"
					+ "&customerId=" + encode(customerId) + "&orderId=" + encode(orderId)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * agreeDoubleAT sends this same command with an extra agree parameter.
	 */
	public static void agreeDouble(String customerId, String orderId, String fleetId, Callback callback) {

		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=agreeDouble"
					+ "&customerId=" + encode(customerId) + "&orderId=" + encode(orderId)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * operation is encoded and sent as agree, ahead of the ids.
	 */
	public static void agreeDoubleAT(String operation, String customerId, String orderId, String fleetId, Callback callback){

		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=agreeDouble"
					+ "&agree=" + encode(operation) + "&customerId=" + encode(customerId)
					+ "&orderId=" + encode(orderId) + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);

		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Carries nothing beyond the command, but it still reads cds_url and so needs setResources to
	 * have run.
	 */
	public static void getStates(Callback callback) {

		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getStates";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Sends getCreditCardsInfo. getCustomerCreditCards sends a separate command with the same two
	 * parameters.
	 */
	public static void getCustomerCreditCardDetails(String customerId, String fleetId, Callback callback)
	{
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getCreditCardsInfo"
					+ "&customerId=" + encode(customerId)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * The card id is sent as ccId, and no customerId accompanies it.
	 */
	public static void removeCreditCard(String creditCardId, String fleetId, Callback callback)
	{
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=deleteCreditCardInfo"
					+ "&ccId=" + encode(creditCardId) + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * The '&' is added before query here, so query must not start with one. For query
	 * "customerId=5&type=V" the URL contains
	 * "command=insertCreditCardInfo&customerId=5&type=V&fleetId=...".
	 */
	public static void insertCreditCardInfo(String query, String fleetId, Callback callback) {

		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=insertCreditCardInfo&" + query
					+ "&fleetId=" + encode(fleetId);

			URL url = new URL(theUrl);

			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Uses the same query rule as insertCreditCardInfo, where the '&' comes before query, under
	 * updateCreditCardInfo.
	 */
	public static void UpdateCreditCard(String query, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=updateCreditCardInfo&" + query
					+ "&fleetId=" + encode(fleetId);

			URL url = new URL(theUrl);

			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * user is placed first as u, unencoded, and query follows the command directly, so query must
	 * start with '&'. No fleetId is appended.
	 */
	public static void addOrder(String query, String user, Callback handler)
	{
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?u=" + user + "&command=addOrderForId" + query;

			URL url = new URL(theUrl);

			new MessageSender(handler).execute(url);
		}
		catch (Exception ex) {
			handler.onMessage("ERROR-" + ex.getMessage());
		}

	}

	/**
	 * In this two-argument overload the caller's query supplies every parameter, including any u
	 * or fleetId, and must begin with '&'.
	 */
	public static void cancelOrder(String query, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=cancelOrder" + query;

			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		}
		catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}

	}

	/**
	 * Reads cc_url and sends no command. The card id goes as creditCardId and userid as
	 * customerId, while userId is fixed to droid.
	 */
	public static void CheckCreditCard(String ccid, String userid,
			String fleetId, Callback callback) {

		try {
			String theUrl = resources.getString(R.string.cc_url)
					+ "?creditCardId=" + encode(ccid)
					+ "&customerId=" + encode(userid) + "&userId=droid"
					+ "&fleetId=" + encode(fleetId);

			URL url = new URL(theUrl);

			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * The URL carries only the findCustomerRecentOrders command and the customerId as given, which
	 * therefore must already be URL-safe.
	 */
	public static void findCustomerRecentOrdersForPayment(String customerId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=findCustomerRecentOrders&customerId=" + customerId;
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e1) {
			callback.onMessage("ERROR-" + e1.getMessage());
		}
	}

	public static void getCustomerCreditCards(String customerId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getCustomerCreditCards&customerId=" + encode(customerId)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	public static void getCabDrivers(String cabNumber, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getCabDrivers&cabNumber=" + encode(cabNumber)
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * query follows the command directly and must start with '&'. fleetId is appended as given,
	 * not encoded.
	 */
	public static void processCreditcardPayment(String query, String fleetId, Callback callback) {

		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=processCreditCard"
					+ query + "&fleetId=" + fleetId;

			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}

	}

	/**
	 * cabId, orderId and fleetId are all appended as given. Failures are reported as "ERROR:-"
	 * plus the message, which a startsWith("ERROR-") test does not match.
	 */
	public static void getCab104Coordinates(String cabId, String orderId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=get104Coords&cabId=" + cabId + "&orderId=" + orderId
					+ "&fleetId=" + fleetId;
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR:-" + ex.getMessage());
		}
	}

	/**
	 * isCabNumber is always sent as true. The ids are appended as given, and failures use the
	 * "ERROR:-" prefix.
	 */
	public static void getCabLocation(String orderId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=getOrderCabLocation&isCabNumber=true"
					+ "&orderId=" + orderId + "&fleetId=" + fleetId;
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR:-" + ex.getMessage());
		}
	}

	/**
	 * orderId and fleetId are appended as given, and failures use the usual "ERROR-" prefix.
	 */
	public static void getOrderCabNumber(String orderId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=retrieveOrderCabNumber&orderId="
					+ orderId + "&fleetId=" + fleetId;
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * The whole rating text travels as one encoded parameter, so a JSON text {"r":5} goes out as
	 * "%7B%22r%22%3A5%7D". fleetId is appended as given.
	 */
	public static void insertDriverRating(String driverRatingJson, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=insertDriverRating&driverRating="
					+ encode(driverRatingJson) + "&fleetId=" + fleetId + "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	public static void findCustomerMostRecentRide(String customerId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=findCustomerMostRecentRide&customerId=" + encode(customerId)
					+ "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * registrationId is sent as regId and deviceId as macAddress. This request carries no fleetId.
	 */
	public static void registerDeviceForNotification(String customerId, String registrationId,
			String deviceId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=registerDeviceForNotification&customerId=" + encode(customerId)
					+ "&regId=" + encode(registrationId) + "&macAddress=" + encode(deviceId)
					+ "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Identifies the device by customerId and regId only, without the macAddress sent at
	 * registration.
	 */
	public static void unregisterDeviceForNotification(String customerId, String registrationId,
			Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=unregisterDeviceForNotification&customerId=" + encode(customerId)
					+ "&regId=" + encode(registrationId) + "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Only the encoded customerId and the fixed u value are sent.
	 */
	public static void findPastOrders(String customerId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=findPastOrders&customerId=" + encode(customerId)
					+ "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception e) {
			callback.onMessage("ERROR-" + e.getMessage());
		}
	}

	/**
	 * Both ids go out unencoded. The card id is named creditCardId here, while removeCreditCard
	 * sends it as ccId.
	 */
	public static void markAsDefaultCard(String creditCardId, String customerId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=markAsDefaultCard&creditCardId=" + creditCardId + "&customerId="
					+ customerId + "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch(Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * None of the values pass through encode, so accountNumber, voucherType and fleetId must
	 * already be URL-safe.
	 */
	public static void validateCorporateAccount(String accountNumber, String voucherType,
			String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=validateCorpAcctAndVoucherType&accountNumber=" + accountNumber
					+ "&voucherType=" + voucherType + "&fleetId=" + fleetId + "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch(Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * customerId and fleetId are appended as given, with no u parameter.
	 */
	public static void customerPaymentHistory(String customerId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=paymentHistory"
					+ "&customerId=" + customerId + "&fleetId=" + fleetId;
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Sends the addContact fields plus customerContactId, all encoded. removeContact names its id
	 * parameter contactId instead.
	 */
	public static void updateContact(String customerId, String number, String type,
			String customercontactId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=updateContact&customerId=" + encode(customerId)
					+ "&contact=" + encode(number)
					+ "&type=" + encode(type)
					+ "&customerContactId=" + encode(customercontactId)
					+ "&fleetId=" + encode(fleetId) + "&u=ANDROIDORDERING";
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Uses the updateCommonPlacesV2 command with the same leading-'&' query rule as
	 * addCommonPlace.
	 */
	public static void updateCommonPlace(String query, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=updateCommonPlacesV2"
					+ query + "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

	/**
	 * Sends findOpenOrderDetail with orderId as given and fleetId encoded. getOrderDetail is a
	 * separate command that sends the id as refId.
	 */
	public static void findOrderDetail(String orderId, String fleetId, Callback callback) {
		try {
			String theUrl = resources.getString(R.string.cds_url)
					+ "?command=findOpenOrderDetail"
					+ "&orderId=" + orderId
					+ "&fleetId=" + encode(fleetId);
			URL url = new URL(theUrl);
			new MessageSender(callback).execute(url);
		} catch (Exception ex) {
			callback.onMessage("ERROR-" + ex.getMessage());
		}
	}

}
