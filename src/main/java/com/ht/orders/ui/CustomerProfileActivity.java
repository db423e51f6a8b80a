/*
 * Shows a customer's profile as three pager tabs (contacts, common places and credit cards),
 * loaded from the server each time the screen resumes. onResume shows a progress dialog and calls
 * loadCustomerContacts. Its callback fills AppManager.customerContacts and calls
 * loadCustomerCommonPlaces, which in turn calls loadCustomerCreditCardDetails. Only that last
 * callback attaches the adapter, selects the saved tab and hides the progress. The public
 * getContactView, getCommonPlaceView and getCreditCardView fill one row per item, and their
 * delete, edit and mark-as-default handlers talk to the server and then call refresh, which
 * replaces this activity with a new instance so the whole chain runs again.
 */
package com.ht.orders.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.app.AppManager;
import com.ht.orders.app.CustomerProfilePagerAdapter;
import com.ht.orders.databeans.CustomerCommonPlaceDataBean;
import com.ht.orders.databeans.CustomerContact;
import com.ht.orders.databeans.CustomerCreditCard;
import com.ht.orders.ui.helper.UIHelper;

/**
 * Implements OnPageChangeListener so that swiping between pages updates the tab highlight and the
 * saved tab index, just as tapping a tab button does.
 */
public class CustomerProfileActivity extends SherlockFragmentActivity implements OnPageChangeListener {
	private static String TAG="CustomerProfileActivity";
	
	/**
	 * Created in onCreate but attached to the pager only at the end of
	 * loadCustomerCreditCardDetails, so the pager stays empty until all three loads have answered.
	 */
	CustomerProfilePagerAdapter mAdapter=null;
	ViewPager mPager=null;
	/**
	 * One dialog shared by the load chain and by the delete and mark-as-default actions;
	 * hideProgress dismisses it and sets it back to null.
	 */
	ProgressDialog pDialog=null;
	
	/**
	 * Tab buttons for page 0 (phone numbers), page 2 (credit card) and page 1 (common places),
	 * matching the indices used in their click listeners and in setPagerViewTabsTextColor.
	 */
	Button buttonPhoneNumber=null;
	Button buttonCreditCard=null;
	Button buttonCommonPlaces=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_profile);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		System.out.println("inside onCreate()..");
		
		mAdapter = new CustomerProfilePagerAdapter(getSupportFragmentManager(),this);

		mPager = (ViewPager) findViewById(R.id.pager);

		mPager.setOnPageChangeListener(this);
		
		buttonPhoneNumber=(Button)findViewById(R.id.button_phone_numbers);
		// Page 0 starts highlighted; the credit-card callback later recolours the tabs for the
		// saved tab.
		buttonPhoneNumber.setTextColor(getResources().getColor(R.color.blue));
		buttonCreditCard=(Button)findViewById(R.id.button_credit_card);
		buttonCommonPlaces=(Button)findViewById(R.id.button_common_places);
		
		// Each tab button both moves the pager and recolours the buttons, so the highlight follows
		// a tap as well as a swipe.
		buttonPhoneNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(0);
				setPagerViewTabsTextColor(0);
			}			
		});
		

		buttonCommonPlaces.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(1);
				setPagerViewTabsTextColor(1);
			}			
		});
		
		buttonCreditCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPager.setCurrentItem(2);
				setPagerViewTabsTextColor(2);
			}			
		});
	}
	
	

	/**
	 * Inflates the menu and puts a custom text button into the add item so the action bar shows a
	 * styled button; that button calls addContactOrPlaceScreen, the same path as selecting the
	 * item itself.
	 */
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {


		getSupportMenuInflater().inflate(R.menu.customer_profile, menu);
		
		try {
			
			int androidBuild = Build.VERSION.SDK_INT;
	        MenuItem menuItemAdd=menu.findItem(R.id.item_add_contact);
	        // If the inflated menu has no add item, one is created with the same id so the custom
	        // button still has a place to go.
	        if(menuItemAdd==null){
	        	menuItemAdd=menu.add(1, R.id.item_add_contact,  0, R.string.button_add);
	        }
	        Button buttonAdd=new Button(getApplicationContext());
	        buttonAdd.setText(R.string.button_add);
	        buttonAdd.setTextColor(getResources().getColor(R.color.white));
	        buttonAdd.setTextSize(17);
	        
	       
	        // View.setBackground exists only from API 16; older devices use setBackgroundResource
	        // with the same drawable.
	        if(androidBuild >= Build.VERSION_CODES.JELLY_BEAN) {
	            buttonAdd.setBackground(getResources().getDrawable(R.drawable.selector_black));
	        }else{
	        	buttonAdd.setBackgroundResource(R.drawable.selector_black);
	        }	        
	        buttonAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addContactOrPlaceScreen();
				}
			});

	        menuItemAdd.setActionView(buttonAdd);
	        
		}catch(Exception ee) {}
		return true;
		
	}
	
	
	/**
	 * Clears the current user and turns off auto-login before UIHelper.logout, so the next start
	 * does not sign the same user back in.
	 */
	private void logout() {
		AppManager.resetUser();
		AppManager.tryAutoLogin=Boolean.FALSE;
		UIHelper.logout(this,true,false);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Add, home and up are handled here and return true; logout also passes the item on to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.item_add_contact:
			addContactOrPlaceScreen();
			break;
		case R.id.item_nav_home:
			UIHelper.startActivityBringToFront(this,MainActivity.class);
			break;
		case R.id.item_logout:
			logout();
			return super.onOptionsItemSelected(item);
		case android.R.id.home:
			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onResume() {
		// Dismisses any dialog left over from an earlier load before loadCustomerContacts opens a
		// new one, so two progress dialogs are never stacked.
		super.onResume();
		try{
			hideProgress();
			// Once onRestart has finished this instance, the new one it started does the loading.
			if(!isFinishing()){
				loadCustomerContacts();
			}
		}catch(Exception e){
			hideProgress();
		}
	}

	/**
	 * Opens the add screen for whichever tab is showing. The contact and common-place edit fields
	 * are cleared first so those screens open empty rather than editing an earlier item. Any index
	 * other than 0 to 2 does nothing.
	 */
	private void addContactOrPlaceScreen(){
		
		int currentItem=mPager.getCurrentItem();
		switch(currentItem){
			case 0:
				AppManager.editCustomerContact=null;
				UIHelper.startActivityBringToFront(this,AddContactActivity.class);
				break;
			case 1:
				AppManager.editCustomerComonPlace=null;
				UIHelper.startActivityBringToFront(this,AddCommonPlaceActivity.class);
				break;
			case 2:
				UIHelper.startActivityBringToFront(this,AddCreditCardDetailsActivity.class);
				break;
		}
	}
	
	/**
	 * Second step of the load chain. The reply holds '|'-separated places with ':'-separated
	 * fields. Fields 0 to 4 are id, name, city, street and public place name, field 8 is the state
	 * and field 9 the public place id; fields 5 to 7 are not read. The split limit of 10 keeps any
	 * further colons inside field 9.
	 */
	private void loadCustomerCommonPlaces(){
		String customerId=AppManager.customerInfo.getCustomerId();
		
		MessageManager.getCustomerCommonPlaces(customerId,AppManager.FLEET_ID,new Callback() {
			public void onMessage(String responseMessage) {
				try {
					// An error, a connection error or a blank or whitespace-only reply keeps the
					// previous places, and the chain still goes on to the credit cards.
					if(responseMessage.startsWith("ERROR-") || responseMessage.equals("CONNECTION ERROR") || "".equals(responseMessage.trim())){
						//do nothing
					}else{
						String[] commonPlaces=responseMessage.split("\\|");
						int cpSize=commonPlaces.length;
						// cpSize is 0 only when the reply is nothing but '|' characters; in that
						// case the old list is kept. Otherwise it is cleared first so reloading
						// does not duplicate entries.
						if(cpSize > 0){
							AppManager.customerCommonPlaces.clear();
							for(int i=0;i<cpSize;i++){
								String[] placeDetail = commonPlaces[i].split(":",10);
								// Records with fewer than five fields are skipped. For example,
								// "12:Home:Boston:1 Main St:Home" gives five fields and a place
								// with no state.
								if(placeDetail.length>=5){
									CustomerCommonPlaceDataBean bean=new CustomerCommonPlaceDataBean();
									bean.setCommonPlaceId(placeDetail[0].trim());
									bean.setPlaceName(placeDetail[1].trim());
									bean.setCity(placeDetail[2].trim());
									bean.setStreet1((placeDetail[3].trim()));
									bean.setPublicPlaceName((placeDetail[4].trim()));
									if(placeDetail.length>=9){
										bean.setState(placeDetail[8].trim());
									}
									if(placeDetail.length>=10){
										bean.setPublicPlaceId(placeDetail[9].trim());
									}
									AppManager.customerCommonPlaces.add(bean);
								}
							}
						}
					}
					// Called whether or not the reply was usable. An exception instead hides the
					// progress and ends the chain, leaving the pager without an adapter.
					loadCustomerCreditCardDetails();
				}
				catch(Exception e){
					hideProgress();
				}
			}
		});
	}

	/**
	 * First step of the load chain, started from onResume. The reply holds '|'-separated contacts
	 * with '-'-separated fields: id, type id, data and an optional short name. Any fields after
	 * the fourth are ignored.
	 */
	private void loadCustomerContacts(){
		String customerId=AppManager.customerInfo.getCustomerId();
		pDialog = ProgressDialog.show(this, null, "Retrieving Profile Info...");
		MessageManager.getCustomerContacts(customerId,AppManager.FLEET_ID,new Callback() {
			public void onMessage(String responseMessage) {
				
				try {
					// An "ERROR-", connection error or blank response keeps the previous contacts
					// but still moves on to the next load.
					if(responseMessage.startsWith("ERROR-") || responseMessage.equals("CONNECTION ERROR") || "".equals(responseMessage.trim())){
						
						//do nothing	
					}else{
						String[] contacts=responseMessage.split("\\|");
						int contactSize=contacts.length;
						if(contactSize > 0){
							AppManager.customerContacts.clear();
							for(int i=0;i<contactSize;i++){
								String[] contactDetails=contacts[i].split("-");
								// At least three fields are needed. For example,
								// "7-2-5551234-Home" gives id 7, type 2, data 5551234 and short
								// name Home, while "7-2" is skipped.
								if(contactDetails.length>2){
									CustomerContact contact=new CustomerContact();
									contact.setContactId(contactDetails[0].trim());
									contact.setContactTypeId(contactDetails[1].trim());
									contact.setData(contactDetails[2].trim());
									if(contactDetails.length>3){
										contact.setShortName(contactDetails[3].trim());
									}
									
									AppManager.customerContacts.add(contact);
								}
							}
						}
					}
					// Moves on to the common places in every case except an exception, which stops
					// the chain after hiding the progress.
					loadCustomerCommonPlaces();
				}
				catch(Exception e){
					hideProgress();
				}
			}
		});
	}
	
	/**
	 * Last step of the load chain, also rerun after a card is deleted. Cards are separated by "&&"
	 * and fields by '|'. Fields 0 to 7 are type, name, number, expiry, CVV, first name, last name
	 * and email, 8 to 12 are the address parts, 13 is the US flag, 14 and 15 are the card and
	 * billing ids, 17 is the default flag and 18 is the days to expiry.
	 */
	private void loadCustomerCreditCardDetails(){
		String customerId=AppManager.customerInfo.getCustomerId();
		
		MessageManager.getCustomerCreditCardDetails(customerId,AppManager.FLEET_ID,new Callback() {
			public void onMessage(String responseMessage) {
				try {
					// Unlike the other two loads, the list and the default card are reset before
					// the reply is checked, so an error or blank reply leaves the card tab empty.
					// "CONNECTION ERROR" is not tested for here; it has no '|' fields, so it
					// parses to no cards.
					AppManager.customerCreditsList.clear();
					AppManager.defaultCreditCard=new CustomerCreditCard();
					if(responseMessage.startsWith("ERROR-") || "".equals(responseMessage.trim())){
						//do nothing
					}else{
						String[] creditCardData=responseMessage.split("&&");
						int ccSize=creditCardData.length;
						if(ccSize > 0){
							for(String ccd : creditCardData){
								String[] customerCreditCardDetail=ccd.trim().split("\\|");
								// A card needs at least 16 fields because ids are read from
								// indices 14 and 15; shorter records are skipped.
								if(customerCreditCardDetail.length>0 && customerCreditCardDetail.length>15){ 
									CustomerCreditCard customerCreditCard=new CustomerCreditCard();
									customerCreditCard.setCardId(customerCreditCardDetail[14].trim());
									customerCreditCard.setCardBillingId(customerCreditCardDetail[15].trim());
									customerCreditCard.setCardType(customerCreditCardDetail[0].trim());
									customerCreditCard.setCardName(customerCreditCardDetail[1].trim());
									customerCreditCard.setCardNumber(customerCreditCardDetail[2].trim());
									customerCreditCard.setCardExpiry(customerCreditCardDetail[3].trim());
									customerCreditCard.setCardCVV(customerCreditCardDetail[4].trim());
									customerCreditCard.setCardFirstName(customerCreditCardDetail[5].trim());
									customerCreditCard.setCardLastName(customerCreditCardDetail[6].trim());
									customerCreditCard.setCardEmail(customerCreditCardDetail[7].trim());
									
									String isOut=customerCreditCardDetail[13].trim();
									// For a flag other than "F" or "T", the address fields and the
									// outside-US flag keep the values the new bean starts with.
									if(isOut.equals("F")){ //outside US
										customerCreditCard.setIsOutSideUS(true);
										customerCreditCard.setCardState(customerCreditCardDetail[8].trim());
										customerCreditCard.setCardCity(customerCreditCardDetail[9].trim());
										customerCreditCard.setCardAddress(customerCreditCardDetail[10].trim());
										customerCreditCard.setCardAddress2(customerCreditCardDetail[11].trim());
										customerCreditCard.setCardZip(customerCreditCardDetail[12].trim());	
									}else if(isOut.equals("T")){ //inside US
										customerCreditCard.setIsOutSideUS(false);
										customerCreditCard.setCardState("");
										customerCreditCard.setCardCity("");
										customerCreditCard.setCardAddress("");
										customerCreditCard.setCardAddress2("");
										customerCreditCard.setCardZip("");
									}
									// Fields 17 and 18 are optional. A non-numeric day count is
									// ignored and leaves the bean's own value.
									if(customerCreditCardDetail.length > 17)
										customerCreditCard.setDefaultCard(customerCreditCardDetail[17]);
									
									if(customerCreditCardDetail.length > 18){
										try{
											customerCreditCard.setCardExpiryDays(Integer.parseInt(customerCreditCardDetail[18]));
										}catch(Exception ee){}
									}
									
									// A card flagged "1" becomes the default card and is kept out
									// of the list. If several are flagged, the last one wins.
									// Every parsed card marks the customer as having a card on
									// file.
									if("1".equals(customerCreditCard.getDefaultCard())){
										AppManager.defaultCreditCard=customerCreditCard;
									}else{
										AppManager.customerCreditsList.add(customerCreditCard);
									}
									AppManager.customerInfo.setHaveCCOFRegistered(Boolean.TRUE);
								}
							}
						}
					}
					// The adapter is attached only here, after all three lists are filled. The tab
					// saved by onPageSelected is restored so a refresh reopens the same page.
					mPager.setAdapter(mAdapter);
					mPager.setCurrentItem(AppManager.currentCustomerProfileTab);
					setPagerViewTabsTextColor(AppManager.currentCustomerProfileTab);
					hideProgress();
				}
				catch(Exception e){
					hideProgress();
				}
			}
		});
	}
	
	/**
	 * Fills a contact row only when both the contact and the row view are non-null; otherwise the
	 * given view is returned untouched. The row shows the data, a line break and the short name.
	 */
	public View getContactView(View convertView, final CustomerContact contact, final int position, CustomerContactsAdapter adapter){
		
		View contactView = convertView;
		
		if(contact != null && contactView != null){
			String contactText=contact.getData()+"\n"+contact.getShortName();
			TextView txt = (TextView)contactView.findViewById(R.id.text_view_contact__place_detail);
			txt.setText(contactText);
			
			Button btn = (Button)contactView.findViewById(R.id.button_contact_place_delete);
			// Delete asks for confirmation, then calls the server. On success it removes the
			// contact from the shared list, clears the stored recent callback if it matches, and
			// restarts the screen through refresh.
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CustomerProfileActivity.this);

					alert.setTitle("Delete Contact?");
					alert.setMessage("Do you really want to delete this contact?");

					alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(dialog!=null)
								dialog.dismiss();
							
							 pDialog = ProgressDialog.show(CustomerProfileActivity.this,null, "Please wait ...");
							 MessageManager.removeContact(AppManager.customerInfo.getCustomerId(),contact.getContactId(),AppManager.FLEET_ID,new Callback() {
								 public void onMessage(String responseMessage) {
									 if(pDialog != null && pDialog.isShowing()){
										 pDialog.dismiss();
									 }
									 // Success means any non-null reply that does not start with
									 // "ERROR", which also covers "ERROR-", and is not a
									 // connection error.
									 if(responseMessage!=null && !responseMessage.startsWith("ERROR") && !responseMessage.equals("CONNECTION ERROR")){
										 displayMessage("Your Contact "+contact.getData() +" has been deleted!");
										 AppManager.customerContacts.remove(contact);
										 removeFromSharedPreferences(contact.getData());		
										 refresh();
									 }else{
										 UIHelper.showAlert(CustomerProfileActivity.this,"Error!", "Failed to delete your contact!");
										 Log.w(TAG,"Failed to delete your contact, reason ["+responseMessage+"]");
									 }
								 }
							 });
						}
					});
					alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					});
					alert.show();
				}
			});
			
			Button buttonEdit = (Button)contactView.findViewById(R.id.button_contact_place_edit);
			// Edit stores this contact in AppManager so that AddContactActivity opens with it
			// filled in.
			buttonEdit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AppManager.editCustomerContact=contact;
					UIHelper.startActivityBringToFront(CustomerProfileActivity.this,AddContactActivity.class);
				}
			});
		}
		return contactView;
	}
	
	/**
	 * Fills a common-place row when the place is non-null. The row reads name, a line break, then
	 * street and city, with ", " and the state added only when the state is not the empty string,
	 * e.g. "Home\n1 Main St, Boston, MA".
	 */
	public View getCommonPlaceView(View convertView, final CustomerCommonPlaceDataBean placeBean, final int position, CustomerCommonPlacesAdapter adapter){
		
		View commonPlaceView = convertView;
		
		if(placeBean != null){
			StringBuilder placeText=new StringBuilder(placeBean.getPlaceName()+"\n"+placeBean.getStreet1()+", "+placeBean.getCity());
			if(!"".equals(placeBean.getState())){
				placeText.append(", "+placeBean.getState());
			}
			TextView txt = (TextView)commonPlaceView.findViewById(R.id.text_view_contact__place_detail);
			txt.setText(placeText.toString());
			
			Button btn = (Button)commonPlaceView.findViewById(R.id.button_contact_place_delete);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CustomerProfileActivity.this);

					alert.setTitle("Delete Common Place?");
					alert.setMessage("Do you really want to delete this Common Place?");

					alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(dialog!=null)
								dialog.dismiss();
							
							pDialog = ProgressDialog.show(CustomerProfileActivity.this,null, "Please wait ...");
							// On a successful delete the place is removed from the shared list and
							// the screen restarts; on failure an alert is shown and the reply is
							// logged.
							MessageManager.removeCommonPlace(AppManager.customerInfo.getCustomerId(),placeBean.getCommonPlaceId(),AppManager.FLEET_ID,new Callback() {
								public void onMessage(String responseMessage) {
									if(pDialog != null && pDialog.isShowing()){
										pDialog.dismiss();
									}
									if(responseMessage!=null && !responseMessage.startsWith("ERROR") && !responseMessage.equals("CONNECTION ERROR")){
										displayMessage("Your Common Place "+placeBean.getPlaceName() +" has been deleted!");
										AppManager.customerCommonPlaces.remove(placeBean);
										refresh();
									}else{
										UIHelper.showAlert(CustomerProfileActivity.this,"Error!", "Failed to delete your Common Place!");
										Log.w(TAG,"Failed to delete your Common Place, reason ["+responseMessage+"]");
									}
								}
							 });
						}
					});
					alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					});
					alert.show();
					
				}
			});
			
			Button buttonEdit = (Button)commonPlaceView.findViewById(R.id.button_contact_place_edit);
			buttonEdit.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AppManager.editCustomerComonPlace=placeBean;
					UIHelper.startActivityBringToFront(CustomerProfileActivity.this,AddCommonPlaceActivity.class);
				}
			});
		}
		return commonPlaceView;
	}
	
	/**
	 * Fills a credit-card row when the card is non-null. An expiry of four or more characters is
	 * shown as the first two, a slash, then the rest, so "MMYY" becomes "MM/YY"; shorter values
	 * are shown as they are.
	 */
	public View getCreditCardView(View convertView, final CustomerCreditCard card, final int position, CustomerCreditCardsAdapter adapter){
		
		View creditCardView = convertView;
		
		if(card != null){
			String cardExpiry=card.getCardExpiry();
			if(cardExpiry.length() >= 4){
				String mnth=cardExpiry.substring(0, 2);
				String yr=cardExpiry.substring(2);
				cardExpiry=mnth+"/"+yr;
			}
				
			String ccInfo=card.getCardName()+"\n"+card.getCardNumber()+"\nExpiray Date: "+cardExpiry;
			
			TextView txt = (TextView)creditCardView.findViewById(R.id.text_view_credit_card_detail);
			txt.setText(ccInfo);
			
			Button btn = (Button)creditCardView.findViewById(R.id.button_credit_card_delete);
			btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder alert = new AlertDialog.Builder(CustomerProfileActivity.this);

					alert.setTitle("Delete CCOF?");
					alert.setMessage("Do you really want to delete this Credit Card On File?");

					alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							if(dialog!=null)
								dialog.dismiss();
							
							 pDialog = ProgressDialog.show(CustomerProfileActivity.this,null, "Please wait ...");
							 String ccid=card.getCardId();
							 // The delete request sends only the card id and the fleet. On success
							 // the card-on-file flag and the list are cleared and the cards are
							 // reloaded before the screen restarts.
							 MessageManager.removeCreditCard(ccid,AppManager.FLEET_ID,new Callback() {
								 public void onMessage(String responseMessage) {
									 if(pDialog != null && pDialog.isShowing()){
										 pDialog.dismiss();
									 }
									 if(responseMessage!=null && !responseMessage.startsWith("ERROR") && !responseMessage.equals("CONNECTION ERROR")){
										 displayMessage("Your Credit Card Details has been deleted!");
										 AppManager.customerInfo.setHaveCCOFRegistered(Boolean.FALSE);
										 AppManager.customerCreditsList.clear();
										 loadCustomerCreditCardDetails();
										 refresh();
									 }else{
										 UIHelper.showAlert(CustomerProfileActivity.this,"Error!", "Failed to delete your Credit Card Details!");
										 Log.w(TAG,"Failed to delete your Credit Card Details, reason ["+responseMessage+"]");
									 }
								 }
							 });
						}
					});
					alert.setNegativeButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					});
					alert.show();
				}
			});
			
			// Only a card flagged "0" gets the clickable mark-as-default text; a card with any
			// other flag, including none, shows the default-card image instead.
			if("0".equals(card.getDefaultCard())){
				TextView textViewMarkAsDefault = (TextView)creditCardView.findViewById(R.id.text_view_mark_as_default);
				textViewMarkAsDefault.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						pDialog = ProgressDialog.show(CustomerProfileActivity.this,null, "Please wait ...");
						String ccid=card.getCardId();
						String customerId=AppManager.customerInfo.getCustomerId();
						
						// The reply is not checked: the progress is hidden and the screen restarts
						// whatever the server answered.
						MessageManager.markAsDefaultCard(ccid,customerId,new Callback() {
							public void onMessage(String responseMessage) {
								hideProgress();
								refresh();	
								
							}
						});
					}
				});	
				textViewMarkAsDefault.setVisibility(View.VISIBLE);
			}else{
				ImageView imageViewDefaultCard = (ImageView)creditCardView.findViewById(R.id.image_view_default_card);
				imageViewDefaultCard.setVisibility(View.VISIBLE);
				
			}
		}
		
		return creditCardView;
	}
	
	/**
	 * Dismisses the shared dialog unless, on API 18 and up, the activity that owns it is finishing
	 * or destroyed. pDialog is then set to null either way. Any exception here restarts the screen
	 * through refresh.
	 */
	public void hideProgress(){
		try{
			if (pDialog!=null){
			    if (pDialog.isShowing()){
			    	Context context = ((ContextWrapper)pDialog.getContext()).getBaseContext();
			    	Boolean isDestry=Boolean.FALSE;
			    	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2 && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
			    		isDestry=Boolean.TRUE;
			        }
			        
			    	if (context instanceof Activity) {
			        	if(!isDestry){
			        		pDialog.dismiss();
			        	}        	 
			        } else
			        	pDialog.dismiss();
			    }
			    
			    pDialog = null;
			}
		} catch (Exception e) {
			refresh();
		} 
	}
	
	/**
	 * Restarts the screen by calling onRestart, which starts a new instance and finishes this one;
	 * the new instance's onResume reloads all three lists.
	 */
	public void refresh(){
		onRestart();
	}
	
	/**
	 * The system also calls this when the user comes back from another screen, such as an add or
	 * edit screen, so returning always swaps in a fresh instance. This is why onResume skips
	 * loading once isFinishing is true.
	 */
	protected void onRestart() {
		super.onRestart();
		Intent i=new Intent(CustomerProfileActivity.this,CustomerProfileActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onBackPressed(){
		UIHelper.startActivityBringToFront(this,MainActivity.class);
	    finish();
	}
	
	private void showHomeScreen(){
		UIHelper.startActivityBringToFront(this,MainActivity.class);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Saves the selected page in AppManager so the next load and every refresh reopen it.
	 */
	@Override
	public void onPageSelected(int item) {
		AppManager.currentCustomerProfileTab=item;
		setPagerViewTabsTextColor(item);
	}
	
	/**
	 * Highlights the given tab in blue and the other two in black; any index other than 0 to 2
	 * leaves the colours unchanged.
	 */
	private void setPagerViewTabsTextColor(int tabId){
		switch(tabId){
			case 0:
				buttonPhoneNumber.setTextColor(getResources().getColor(R.color.blue));
				buttonCommonPlaces.setTextColor(getResources().getColor(R.color.black));
				buttonCreditCard.setTextColor(getResources().getColor(R.color.black));
				break;
			case 1:
				buttonPhoneNumber.setTextColor(getResources().getColor(R.color.black));
				buttonCommonPlaces.setTextColor(getResources().getColor(R.color.blue));
				buttonCreditCard.setTextColor(getResources().getColor(R.color.black));
				break;
			case 2:
				buttonPhoneNumber.setTextColor(getResources().getColor(R.color.black));
				buttonCommonPlaces.setTextColor(getResources().getColor(R.color.black));
				buttonCreditCard.setTextColor(getResources().getColor(R.color.blue));
				break;
		}
	}
	
	/**
	 * Clears the saved "callback" entry in the "recentcustomercallback" preferences only when it
	 * equals the trimmed deleted contact data. commit writes synchronously.
	 */
	private void removeFromSharedPreferences(String contact){	
		try{
			SharedPreferences settings = getSharedPreferences("recentcustomercallback", MODE_PRIVATE);
			String callback = settings.getString("callback", null);
			if(callback !=null && contact.trim().equals(callback)){
				SharedPreferences.Editor editor = settings.edit();
				// Per SharedPreferences, putting null removes the key.
				editor.putString("callback", null);
				editor.commit();
			}
		}catch(Exception e){}
	}
	
	/**
	 * Inflates the custom toast layout and shows it on the UI thread through runOnUiThread; any
	 * failure is ignored and no message appears.
	 */
	private void displayMessage(final String message){	
		try{
			runOnUiThread(new Runnable(){
				  public void run(){
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));
					UIHelper.displayToast(message,CustomerProfileActivity.this,layout);
				  }	 
			});
		}catch(Exception ee){}
			
	}
}
