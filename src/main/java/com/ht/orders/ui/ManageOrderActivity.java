/*
 * Fetches upcoming orders, past orders and card payment history in a fixed chain. Each callback
 * parses its "&&"-separated records into a shared AppManager list and then starts the next
 * request, and only the last callback attaches the pager adapter and drops the progress dialog.
 * The tab fragments build their rows through getOrderView, getPastOrderView and
 * getPaymentHistoryView. Editing first fetches the full order detail, and rating hands the ride
 * over through AppManager.recentOrder. Cancelling an order, or returning to the screen, relaunches
 * it so all lists reload.
 */
package com.ht.orders.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.OrderAdapter;
import com.ht.orders.databeans.CCOFPaymentDetailDataBean;
import com.ht.orders.databeans.ExistingOrder;
import com.ht.orders.databeans.Order;
import com.ht.orders.databeans.OrderPaymentBean;
import com.ht.orders.ui.helper.UIHelper;

import java.util.List;

/**
 * Existing orders in three tabs: upcoming (findOpenOrders), past (findPastOrders) and payment
 * history (customerPaymentHistory). The lists load one after the other, and the pager is filled
 * once all three are in.
 */
public class ManageOrderActivity extends SherlockFragmentActivity implements OnPageChangeListener {

	/**
	 * Made in onCreate but only set on the pager after the last list loads, so the tab fragments
	 * never read a half-filled list.
	 */
	OrderAdapter mAdapter = null;
	ViewPager mPager = null;
	/**
	 * Shared by the load chain, edit and cancel. hideProgress dismisses it and sets it back to
	 * null.
	 */
	ProgressDialog pDialog = null;
	/**
	 * Button i stands for page i of the pager, so the order must match the fragments' pages:
	 * upcoming, past, payment history.
	 */
	Button[] tabs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_order);
		mAdapter = new OrderAdapter(getSupportFragmentManager(), this);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setOnPageChangeListener(this);
		tabs = new Button[] { (Button) findViewById(R.id.button_upcoming_orders),
				(Button) findViewById(R.id.button_past_orders), (Button) findViewById(R.id.button_payment_history) };
		for (int i = 0; i < tabs.length; i++) {
			// A final copy of i is taken because the anonymous listener cannot capture the
			// changing loop variable.
			final int tab = i;
			tabs[i].setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(tab);
					setPagerViewTabsTextColor(tab);
				}
			});
		}
		// The dialog stays up across all three requests; the callback in loadPaymentHistory is
		// what dismisses it.
		pDialog = ProgressDialog.show(this, null, "Retrieving Orders...");
		loadOpenOrders();
	}

	/** Coming back from another screen relaunches this one, which reloads all three lists. */
	@Override
	protected void onRestart() {
		super.onRestart();
		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_nav_home) {
			UIHelper.startActivityBringToFront(this, MainActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A null reply, one starting with "ERROR", or the connection-error constant counts as failure.
	 * Anything else passes, including an empty string, so callers check for blank text themselves.
	 */
	private static boolean isError(String message) {
		return message == null || message.startsWith("ERROR") || MessageManager.CON_ERROR.equals(message);
	}

	private void loadOpenOrders() {
		MessageManager.findOpenOrders(AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
			public void onMessage(String message) {
				// Clearing first keeps a reload from appending to orders from an earlier visit. A
				// failed reply therefore leaves the list empty.
				AppManager.existingOrders.clear();
				parseOrders(message, AppManager.existingOrders);
				// Chained from this callback so past orders are requested only after the open ones
				// are in, even when this request failed.
				loadPastOrders();
			}
		});
	}

	private void loadPastOrders() {
		MessageManager.findPastOrders(AppManager.customerInfo.getCustomerId(), new Callback() {
			public void onMessage(String message) {
				AppManager.pastOrders.clear();
				parseOrders(message, AppManager.pastOrders);
				loadPaymentHistory();
			}
		});
	}

	private void loadPaymentHistory() {
		MessageManager.customerPaymentHistory(AppManager.customerInfo.getCustomerId(), AppManager.FLEET_ID, new Callback() {
			public void onMessage(String message) {
				AppManager.CCOFPaymentHistory.clear();
				// A failed or blank reply leaves the history empty but still falls through to show
				// the pager.
				if (!isError(message) && !"".equals(message.trim())) {
					// approval code | entered date | amount | cab number, payments split by "&&"
					for (String payment : message.split("&&")) {
						// The -1 limit keeps trailing empty fields, so a payment with an empty cab
						// number still splits into four parts. Parts with fewer than four fields
						// are skipped.
						String[] p = payment.split("\\|", -1);
						if (p.length > 3) {
							CCOFPaymentDetailDataBean bean = new CCOFPaymentDetailDataBean();
							bean.setApprovalCode(p[0].trim());
							bean.setEnteredDate(p[1].trim());
							bean.setAmount(p[2].trim());
							bean.setCabNumber(p[3].trim());
							AppManager.CCOFPaymentHistory.add(bean);
						}
					}
				}
				// The reply can arrive after refresh or Back has finished this screen; in that
				// case the pager is left alone.
				if (isFinishing()) {
					return;
				}
				mPager.setAdapter(mAdapter);
				// Reopens on the tab last selected, which onPageSelected keeps in AppManager
				// across relaunches.
				mPager.setCurrentItem(AppManager.currentManageOrderTab);
				setPagerViewTabsTextColor(AppManager.currentManageOrderTab);
				hideProgress();
			}
		});
	}

	/**
	 * Orders are split by "&&", fields by "|" in the order of findOpenOrderDetail (see
	 * OrderReviewActivity); 18 to 20 are the driver id, the rated flag and the star rating.
	 */
	private void parseOrders(String message, List<ExistingOrder> orders) {
		// Nothing is added on an error or empty reply, so the tab shows its no-orders text.
		if (isError(message) || "".equals(message.trim())) {
			return;
		}
		for (String record : message.split("&&")) {
			// With limit -1, a record ending in "|" keeps its trailing empty field. That keeps the
			// field count stable, and the count decides which optional groups are read.
			String[] d = record.split("\\|", -1);
			// A record needs at least 11 fields (indexes 0 to 10); shorter ones are dropped
			// without notice.
			if (d.length > 10) {
				ExistingOrder order = new ExistingOrder();
				order.setPickupStreet1(d[0].trim());
				order.setPickupCity(d[1].trim());
				order.setPickupDate(d[2].trim());
				order.setDestinationCity(d[3].trim());
				order.setCabNumber(d[4].trim());
				order.setDesiredCabTypeName(d[5].trim());
				order.setStatusCode(d[6].trim());
				order.setOrderId(d[7].trim());
				order.setConfNumber(d[8].trim());
				order.setEnteredBy(d[9].trim());
				order.setCustomerName(d[10].trim());
				// The group of public place, user name, estimate and PIN is read only when all 16
				// fields (0 to 15) are present.
				if (d.length > 15) {
					order.setPickupPublicPlaceId(d[11].trim());
					order.setPickupPublicPlaceName(d[12].trim());
					order.setUserName(d[13].trim());
					order.setEstimatedRate(d[14].trim());
					order.setPinNumber(d[15].trim());
				}
				// Needs 21 fields to reach index 20; fields 16 and 17 are not read here.
				if (d.length > 20) {
					order.setDriverId(d[18].trim());
					order.setIsOrderRated(d[19].trim());
					order.setStarRating(d[20].trim());
				}
				orders.add(order);
			}
		}
	}

	static String orderText(ExistingOrder order) {
		// The public place name is shown when set, otherwise the street. For example, with name ""
		// and street "12 Main St" the first line starts "12 Main St".
		String place = "".equals(order.getPickupPublicPlaceName()) ? order.getPickupStreet1() : order.getPickupPublicPlaceName();
		// getTownName looks up a name from the stored pickup city. When it returns null, the ",
		// city" part is left out instead of printing null.
		String city = AppManager.getTownName(order.getPickupCity());
		String text = place + (city == null ? "" : ", " + city) + "\n" + order.getPickupDate() + "\nConf# " + order.getConfNumber();
		// The cab number is appended only when it is non-empty.
		if (!"".equals(order.getCabNumber())) {
			text += "  Cab# " + order.getCabNumber();
		}
		return text;
	}

	/**
	 * Fills a row that has already been inflated. The orders, position and adapter arguments are
	 * not used here.
	 */
	public View getOrderView(View convertView, final ExistingOrder order, List<ExistingOrder> orders, int position, UpcomingOrderViewAdapter adapter) {
		((TextView) convertView.findViewById(R.id.text_view_order_detail)).setText(orderText(order));
		Button edit = (Button) convertView.findViewById(R.id.button_edit_order);
		// APO rows have neither button.
		if (edit != null) {
			edit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					editOrder(order);
				}
			});
			convertView.findViewById(R.id.button_cancel_order).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					cancelOrder(order);
				}
			});
		}
		return convertView;
	}

	public View getPastOrderView(View convertView, final ExistingOrder order, List<ExistingOrder> orders, int position, PastOrderViewAdapter adapter) {
		String text = orderText(order);
		// Only the flag "1" counts as rated; any other value, including an empty one from a short
		// record, shows the Rate button.
		boolean rated = "1".equals(order.getIsOrderRated());
		if (rated) {
			text += "\nYour rating: " + order.getStarRating();
		}
		((TextView) convertView.findViewById(R.id.text_view_order_detail)).setText(text);
		Button rate = (Button) convertView.findViewById(R.id.button_rate_driver);
		rate.setVisibility(rated ? View.GONE : View.VISIBLE);
		// The listener is set even when the button is hidden, since a recycled row may switch
		// between rated and unrated.
		rate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Copies what the rating screen needs into a new OrderPaymentBean and stores it in
				// AppManager.recentOrder before starting RateDriverActivity.
				OrderPaymentBean ride = new OrderPaymentBean();
				ride.setOrderId(order.getOrderId());
				ride.setConfNumber(order.getConfNumber());
				ride.setDriverId(order.getDriverId());
				ride.setCabNumber(order.getCabNumber());
				ride.setPickupStreet1(order.getPickupStreet1());
				ride.setPickupPublicPlaceName(order.getPickupPublicPlaceName());
				ride.setPickupCity(order.getPickupCity());
				ride.setPickupDate(order.getPickupDate());
				ride.setCustomerId(AppManager.customerInfo.getCustomerId());
				AppManager.recentOrder = ride;
				UIHelper.startActivityBringToFront(ManageOrderActivity.this, RateDriverActivity.class);
			}
		});
		return convertView;
	}

	/**
	 * The row layout is a single TextView, so convertView is cast directly. The date, "$12.50
	 * Cab# 42" and the approval line appear on three lines.
	 */
	public View getPaymentHistoryView(View convertView, CCOFPaymentDetailDataBean payment, List<CCOFPaymentDetailDataBean> payments, int position, PaymentHisotryViewAdapter adapter) {
		((TextView) convertView).setText(payment.getEnteredDate() + "\n$" + payment.getAmount() + "  Cab# "
				+ payment.getCabNumber() + "\nApproval: " + payment.getApprovalCode());
		return convertView;
	}

	/**
	 * Fills AppManager.editOrder from the listed order and, for what the list lacks, from the
	 * getOrderDetail record (the list's fields, then 21 pickup street2, 22 drop-off street1, 23
	 * drop-off name, 24 passengers, 25 callback number, 26 special instructions).
	 */
	private void editOrder(final ExistingOrder order) {
		pDialog = ProgressDialog.show(this, null, "Please wait ...");
		// The dialog is kept in the shared field so hideProgress in the callback dismisses it.
		MessageManager.getOrderDetail(order.getOrderId(), AppManager.FLEET_ID, new Callback() {
			public void onMessage(String message) {
				hideProgress();
				// An error reply becomes an empty array, so the length check below rejects it with
				// the same alert.
				String[] d = isError(message) ? new String[0] : message.split("\\|", -1);
				// At least 27 fields are needed because index 26, the special instructions, is the
				// last one read.
				if (d.length < 27) {
					UIHelper.showAlert(ManageOrderActivity.this, "Error", "Failed to retrieve the order.");
					return;
				}
				Order o = new Order();
				o.setOrderId(order.getOrderId());
				o.setConfNumber(order.getConfNumber());
				o.setCustomerId(AppManager.customerInfo.getCustomerId());
				o.setDate(order.getPickupDate());
				o.setPickupStreet1(order.getPickupStreet1());
				// Street1 fills both the pickup street and the address text; likewise, field 22
				// fills both the drop-off street and address below.
				o.setPickupAddress(order.getPickupStreet1());
				o.setPickupCity(order.getPickupCity());
				o.setPickupPublicPlaceId(order.getPickupPublicPlaceId());
				o.setPickupLocation(order.getPickupPublicPlaceName());
				o.setDestinationCity(order.getDestinationCity());
				o.setPickupStreet2(d[21].trim());
				o.setDestinationStreet1(d[22].trim());
				o.setDropoffAddress(d[22].trim());
				o.setDropoffLocation(d[23].trim());
				o.setNumPassengers(d[24].trim());
				o.setCallbackNumber(d[25].trim());
				o.setSpecialInstructions(d[26].trim());
				// The edit screen reads the order from AppManager.editOrder, so it must be set
				// before that activity starts.
				AppManager.editOrder = o;
				UIHelper.startActivityBringToFront(ManageOrderActivity.this, EditOrderActivity.class);
			}
		});
	}

	private void cancelOrder(final ExistingOrder order) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Cancel Order?");
		alert.setMessage("Do you really want to cancel this order?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Runs only after the user confirms; "No" just closes the dialog without any
				// request.
				pDialog = ProgressDialog.show(ManageOrderActivity.this, null, "Please wait ...");
				MessageManager.cancelOrder(order.getOrderId(), AppManager.customerInfo.getCustomerId(), AppManager.APP_USER, AppManager.FLEET_ID, new Callback() {
					public void onMessage(String message) {
						hideProgress();
						// Success is any reply that isError does not flag; its content is not
						// read.
						if (!isError(message.trim())) {
							displayMessage("Your order has been cancelled!");
							// Relaunching drops the cancelled order from the upcoming list.
							refresh();
						} else {
							UIHelper.showAlert(ManageOrderActivity.this, "Error!", "Failed to cancel your order!");
						}
					}
				});
			}
		});
		alert.setNegativeButton("No", null);
		alert.show();
	}

	public void hideProgress() {
		// Skips the dismiss on a finishing activity. The field is cleared either way, so repeat
		// calls do nothing.
		if (pDialog != null && pDialog.isShowing() && !isFinishing()) {
			pDialog.dismiss();
		}
		pDialog = null;
	}

	/** Relaunches this screen, which reloads all three lists. */
	public void refresh() {
		// The new instance starts before this one finishes, and its onCreate shows the dialog and
		// runs the whole load chain again.
		startActivity(new Intent(this, ManageOrderActivity.class));
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int item) {
		// Stored in AppManager so that a relaunch through refresh opens on the same tab.
		AppManager.currentManageOrderTab = item;
		setPagerViewTabsTextColor(item);
	}

	private void setPagerViewTabsTextColor(int tabId) {
		for (int i = 0; i < tabs.length; i++) {
			// Only the tab whose index equals tabId turns blue; every other tab is set to black.
			tabs[i].setTextColor(getResources().getColor(i == tabId ? R.color.blue : R.color.black));
		}
	}

	private void displayMessage(String message) {
		// Inflates the custom toast layout, with toast_layout_root as parent when this screen has
		// that view, and passes it to UIHelper to show the message.
		View layout = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
		UIHelper.displayToast(message, this, layout);
	}
}
