/*
 * Lets the user fill in the pickup or drop-off address of an order, either by picking a business
 * from server search results or by typing a street and choosing from suggestions. Typing in the
 * business or street box restarts a shared one-second timer. When the timer fires, a query goes
 * through MessageManager, the callback parses the "-n"-separated reply into an AppManager list,
 * and the matching ListView replaces its search layout. Tapping a result fills the text boxes and
 * records the public place id and town id in fields. On Next, the static AppManager flags
 * isEditPickup, isEditDropoff and isbusinessPickup choose which of four save methods copies the
 * boxes into AppManager.order or AppManager.editOrder before the next screen opens.
 */
package com.ht.orders.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ht.callback.Callback;
import com.ht.cds.MessageManager;
import com.ht.orders.R;
import com.ht.orders.app.AppManager;
import com.ht.orders.databeans.PublicPlace;
import com.ht.orders.ui.helper.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for the Back and Next buttons and its own editor-action listener
 * for the second street and special-instructions boxes, so keyboard actions reach the same next()
 * path as the Next button.
 */
public class SearchBusinessActivity extends SherlockActivity implements View.OnClickListener, TextView.OnEditorActionListener{

    private String TAG = SearchBusinessActivity.class.getSimpleName();
    EditText editTextStreet = null;
    ListView listViewStreet = null;
    LinearLayout linearLayoutStreetSearch = null;
    /**
     * Town id looked up from the town name in a tapped business row. It changes only when
     * AppManager.getTownId returns an id; when it is non-empty, the save methods write it as the
     * pickup or destination city.
     */
    String businessTownId = "";
    EditText editTextBusiness = null;
    LinearLayout linearLayout = null;
    /**
     * Town id passed to the business search. resetForm sets it from the edit city or from the
     * order's pickup or destination city.
     */
    String selectedTownId = "";
    ListView listViewBusiness = null;
    LinearLayout parent = null;
    /**
     * Id of the chosen business, taken from the text after the dash in a tapped row or restored
     * from the order in resetForm. Empty means no business was chosen, and the save methods then
     * store an empty id.
     */
    String publicPlaceId = "";
    EditText editTextStreet2 = null;
    EditText editTextSpecialIns = null;
    /**
     * Street suggestion adapter. It is built on the first non-empty result and set back to null
     * whenever the list is reset, so the next result builds a new one over AppManager.streetList.
     */
    ArrayAdapter<String> adapter = null;
    List<String> streetList = null;

    /**
     * One debounce timer shared by both search boxes. Each edit in either box cancels the pending
     * search, so typing in one box also cancels a search still waiting for the other.
     */
    private CountDownTimer searchTimer = null;
    SimpleAdapter simpleAdapter = null;
    /**
     * Row maps for the business SimpleAdapter, keyed "Name" and "Address".
     */
    ArrayList<Map<String, String>> businessesList = null;
    final ForegroundColorSpan whiteTextSpan = new ForegroundColorSpan(Color.WHITE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_business);
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_next).setOnClickListener(this);

        parent = (LinearLayout)findViewById(R.id.parent_linear_layout);
        linearLayoutStreetSearch = (LinearLayout)findViewById(R.id.linear_layout_search1);
        editTextStreet2 = (EditText)findViewById(R.id.edit_text_street2_address);
        editTextSpecialIns = (EditText)findViewById(R.id.edit_text_special_instructions_address);
        listViewBusiness = (ListView)findViewById(R.id.list_view_businesses);
        editTextBusiness = (EditText)findViewById(R.id.edit_text_search_business);
        linearLayout = (LinearLayout) findViewById(R.id.linear_layout_search);
        editTextStreet = (EditText) findViewById(R.id.edit_text_street1_address);

        // Listens for keyboard actions here so that Done, or Next when special instructions are
        // hidden, saves and moves on.
        editTextStreet2.setOnEditorActionListener(this);
        // Business search is debounced. Each edit cancels the pending timer, and a new one-second
        // timer starts only while this box has focus. Edits made while the box lacks focus only
        // cancel.
        editTextBusiness.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if(searchTimer != null)
                    searchTimer.cancel();

                if(editTextBusiness.isFocused()){
                    final String str = s.toString();
                    // With total time and interval both one second, onFinish runs once, a second
                    // after the last edit. str is captured at that edit, so the search uses the
                    // text as it was then.
                    searchTimer = new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try{
                                // One or two characters search nothing, and an empty box hides the
                                // result list. For example, "Ca" does nothing and "Caf" sends a
                                // query.
                                if(str.length() >= 3){
                                    searchBusiness(str);
                                }else if(str.length() == 0){
                                    resetBusinessesListView();
                                }
                            }catch(Exception ex){
                                Log.e(TAG, "Failed to search Street Hint: "+ex.getMessage());
                            }
                        }
                    }.start();
                }
            }
        });
        // The row's second line has the form street(town)-id, as built in
        // updateBusinessesListView, for example "1 Main St(Springfield)-42". The town is read
        // between the parentheses, the id after the dash, and the street before the '('.
        listViewBusiness.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String publicPlaceName = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
                String address = ((TextView) view.findViewById(android.R.id.text2)).getText().toString();
                int startIndex = address.indexOf("(");
                int endIndex = address.indexOf(")");
                if(startIndex != -1 && endIndex != -1){
                    String townName = address.substring(startIndex+1, endIndex).trim();
                    if(townName != null && !"".equals(townName)){
                        // The town name is mapped to an id through AppManager. If no id is found,
                        // businessTownId keeps its previous value.
                        String townId = AppManager.getTownId(townName.trim());
                        if(townId != null)
                            businessTownId = townId;
                    }
                }
                // The second piece of a split on '-' is taken as the id; for "1 Main
                // St(Springfield)-42" that is "42".
                String[] arrAddress = address.split("-");
                publicPlaceId = arrAddress[1].trim();

                // While choosing a drop-off business, one equal to the order's pickup place is
                // rejected with an alert, and the boxes and list are left as they were.
                if((AppManager.isbusinessPickup == false)){
                    if((publicPlaceId.equals(AppManager.order.getPickupPublicPlaceId()))){
                        UIHelper.showAlert(SearchBusinessActivity.this, "Error:", "Pickup and Drop off cannot be same.");
                        return;
                    }
                }
                editTextBusiness.setText(publicPlaceName);
                // The first street box gets the text before '(', which is "1 Main St" in the
                // example above.
                editTextStreet.setText(address.substring(0, address.indexOf("(")));
                editTextStreet2.requestFocus();
                resetBusinessesListView();
            }
        });

        // Street search works like the business search, but it splits off a leading house number
        // first. The server gets only the street name, and the number is put back in front of each
        // suggestion in searchStreet.
        editTextStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(searchTimer != null)
                    searchTimer.cancel();

                if(editTextStreet.isFocused()){
                    String str = s.toString();
                    // Text with no leading digit gives an empty number, and replaceFirst then
                    // leaves the text unchanged.
                    final String streetNum = getStreetNumber(str);
                    // Removes the number so that only the street name is sent to the server. For
                    // "12 Main St" the number is "12" and the name sent is "Main St", once the
                    // leading space is dropped below.
                    String street = str.replaceFirst(streetNum, "");
                    if(street.length() >= 1 && street.substring(0, 1).equals(" "))
                        street = street.substring(1);
                    final String str2 = street;
                    searchTimer = new CountDownTimer(1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            try{
                                // Two characters of street name are enough to send a query, and an
                                // empty name hides the suggestions. For "12 M" the name "M" is too
                                // short, so nothing is sent.
                                if(str2.length() >= 2){
                                    searchStreet(str2, streetNum);
                                }else if(str2.length() == 0){
                                    resetlistViewStreet();
                                }
                            }catch(Exception ex){
                                Log.e(TAG, "Failed to search Street Hint: "+ex.getMessage());
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listViewStreet = (ListView) findViewById(R.id.list_view_streets);

        // The suggestion text, which already carries the house number, goes into the first street
        // box. Focus moves to the second box before setText, so the street watcher's focus check
        // keeps the filled-in text from starting another search.
        listViewStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try{
                    String street = ((TextView)view.findViewById(R.id.contacts_view_Target)).getText().toString();
                    editTextStreet2.requestFocus();
                    editTextStreet.setText(street);
                    resetlistViewStreet();
                }catch(Exception ex){
                }
            }
        });
        // A tap on the background moves focus to the second street box and hides whichever result
        // list is open. onClick already runs on the UI thread, so runOnUiThread runs the Runnable
        // at once.
        parent.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                SearchBusinessActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try{
                            editTextStreet2.requestFocus();
                            if(listViewBusiness.getVisibility() == View.VISIBLE)
                                resetBusinessesListView();
                            if(listViewStreet.getVisibility() == View.VISIBLE)
                                resetlistViewStreet();
                        }catch(Exception ex){
                        }
                    }
                });
            }
        });
        editTextSpecialIns.setOnEditorActionListener(this);
    }
    //========= OnResume ==========================
    public void onResume(){
        super.onResume();
        // Special instructions are shown only when isbusinessPickup is true and isEditDropoff is
        // false. This visibility also decides how the Next key behaves in onEditorAction.
        if(AppManager.isEditDropoff || (AppManager.isbusinessPickup == false))
            editTextSpecialIns.setVisibility(View.GONE);
        else
            editTextSpecialIns.setVisibility(View.VISIBLE);
        // The form is reset on every resume, so coming back to this screen drops any unsaved
        // typing and reloads whatever the order has stored.
        resetForm();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getSupportMenuInflater().inflate(R.menu.home_option_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;
        // The home item brings MainActivity to the front, and every other item goes to the
        // superclass.
        switch(item.getItemId()){
        case R.id.item_nav_home:
            UIHelper.startActivityBringToFront(this, MainActivity.class);
            break;
        default:
            result = super.onOptionsItemSelected(item);
        break;
        }
        return result;
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
        case R.id.button_back:
            moveToPreviousScreen();
            break;
        case R.id.button_next:
            next();
            break;
        default:
            break;
        }
    }
    /**
     * Edit modes write to AppManager.editOrder and return to EditOrderActivity, while new orders
     * write to AppManager.order and go to CallBackNumberActivity. The edit flags are checked
     * before isbusinessPickup, so they win when both are set. The screen changes only when the
     * save method returns true.
     */
    private void next(){
        if(AppManager.isEditPickup){
            if(updatePickupAddress())
                UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
        }else if(AppManager.isEditDropoff){
            if(updateDropoffAddress())
                UIHelper.startActivityBringToFront(this, EditOrderActivity.class);
        }else{
            if(AppManager.isbusinessPickup){
                if(setPickupAddress())
                    UIHelper.startActivityBringToFront(this, CallBackNumberActivity.class);
            }
            else{
                if(setDropoffAddress())
                    UIHelper.startActivityBringToFront(this, CallBackNumberActivity.class);
            }
        }
    }
    /**
     * Needs a non-empty first street; otherwise an error is set on that box and false keeps the
     * user here. The two streets are joined with ", ", so "1 Main St" and "Apt 3" give "1 Main St,
     * Apt 3". The location is the business name, or street1 when no name was entered.
     */
    private boolean setPickupAddress(){
        boolean result = false;
        String street1 = editTextStreet.getText().toString();
        if(street1 != null && !"".equals(street1)){
            String street2 = editTextStreet2.getText().toString();
            String specialInstructions = editTextSpecialIns.getText().toString();

            if(!("".equals(publicPlaceId)))
                AppManager.order.setPickupPublicPlaceId(publicPlaceId);
            else
                AppManager.order.setPickupPublicPlaceId("");
            // The city is overwritten only when a tapped business row supplied a town id; a typed
            // street keeps the order's existing city.
            if(!("".equals(businessTownId)))
                AppManager.order.setPickupCity(businessTownId);
            AppManager.order.setPickupStreet1(street1);
            AppManager.order.setPickupStreet2(street2);
            if("".equals(street2))
                AppManager.order.setPickupAddress(street1);
            else
                AppManager.order.setPickupAddress(street1+", "+street2);

            String businessName = editTextBusiness.getText().toString();
            if("".equals(businessName))
                AppManager.order.setPickupLocation(AppManager.order.getPickupStreet1());
            else
                AppManager.order.setPickupLocation(businessName);
            AppManager.order.setSpecialInstructions(specialInstructions);
            result = true;
        }else{
            String eMsg = getString(R.string.err_invalid_street_address);
            setErrorMessage(editTextStreet, eMsg, false);
        }
        return result;
    }
    /**
     * Runs the same steps as setPickupAddress, with the same empty-street check, but writes to
     * AppManager.editOrder.
     */
    private boolean updatePickupAddress(){
        boolean result = false;
        String street1 = editTextStreet.getText().toString();
        if(street1 != null && !"".equals(street1)){
            String street2 = editTextStreet2.getText().toString();
            String specialInstructions = editTextSpecialIns.getText().toString();

            if(!("".equals(publicPlaceId)))
                AppManager.editOrder.setPickupPublicPlaceId(publicPlaceId);
            else
                AppManager.editOrder.setPickupPublicPlaceId("");
            if(!("".equals(businessTownId)))
                AppManager.editOrder.setPickupCity(businessTownId);
            AppManager.editOrder.setPickupStreet1(street1);
            AppManager.editOrder.setPickupStreet2(street2);
            if("".equals(street2))
                AppManager.editOrder.setPickupAddress(street1);
            else
                AppManager.editOrder.setPickupAddress(street1+", "+street2);

            String businessName = editTextBusiness.getText().toString();
            if("".equals(businessName))
                AppManager.editOrder.setPickupLocation(AppManager.editOrder.getPickupStreet1());
            else
                AppManager.editOrder.setPickupLocation(businessName);
            AppManager.editOrder.setSpecialInstructions(specialInstructions);

            // This comes after the business town id is stored, so in edit mode the pickup city
            // always ends up as AppManager.citySelected.
            AppManager.editOrder.setPickupCity(AppManager.citySelected);
            result = true;
        }else{
            String eMsg = getString(R.string.err_invalid_street_address);
            setErrorMessage(editTextStreet, eMsg, false);
        }
        return result;
    }
    /**
     * Accepts an empty first street and always returns true, so Next always moves on from here.
     * With no business name, the location falls back to the combined drop-off address rather than
     * street1 alone.
     */
    private boolean setDropoffAddress(){
        String street1 = editTextStreet.getText().toString();
        String street2 = editTextStreet2.getText().toString();
        String specialInstructions = editTextSpecialIns.getText().toString();

        if(!("".equals(publicPlaceId)))
            AppManager.order.setDestinationPublicPlaceId(publicPlaceId);
        else
            AppManager.order.setDestinationPublicPlaceId("");
        if(!("".equals(businessTownId)))
            AppManager.order.setDestinationCity(businessTownId);
        AppManager.order.setDestinationStreet1(street1);
        AppManager.order.setDestinationStreet2(street2);
        if("".equals(street2))
            AppManager.order.setDropoffAddress(street1);
        else
            AppManager.order.setDropoffAddress(street1+", "+street2);

        String businessName = editTextBusiness.getText().toString();
        if("".equals(businessName))
            AppManager.order.setDropoffLocation(AppManager.order.getDropoffAddress());
        else
            AppManager.order.setDropoffLocation(businessName);
        AppManager.order.setSpecialInstructions(specialInstructions);
        return true;
    }
    /**
     * Follows setDropoffAddress step for step but writes to AppManager.editOrder.
     */
    private boolean updateDropoffAddress(){
        String street1 = editTextStreet.getText().toString();
        String street2 = editTextStreet2.getText().toString();
        String specialInstructions = editTextSpecialIns.getText().toString();

        if(!("".equals(publicPlaceId)))
            AppManager.editOrder.setDestinationPublicPlaceId(publicPlaceId);
        else
            AppManager.editOrder.setDestinationPublicPlaceId("");
        if(!("".equals(businessTownId)))
            AppManager.editOrder.setDestinationCity(businessTownId);
        AppManager.editOrder.setDestinationStreet1(street1);
        AppManager.editOrder.setDestinationStreet2(street2);
        if("".equals(street2))
            AppManager.editOrder.setDropoffAddress(street1);
        else
            AppManager.editOrder.setDropoffAddress(street1+", "+street2);

        String businessName = editTextBusiness.getText().toString();
        if("".equals(businessName))
            AppManager.editOrder.setDropoffLocation(AppManager.editOrder.getDropoffAddress());
        else
            AppManager.editOrder.setDropoffLocation(businessName);
        AppManager.editOrder.setSpecialInstructions(specialInstructions);

        // Set last, so the destination city in edit mode always ends up as
        // AppManager.citySelected, even when a business town id was stored above.
        AppManager.editOrder.setDestinationCity(AppManager.citySelected);
        return true;
    }
    //===Search Businesses===========
    private void searchBusiness(String searchText) throws UnsupportedEncodingException{
        String encodedPP = URLEncoder.encode(searchText, "UTF-8");
        MessageManager.findPublicPlaces(selectedTownId, encodedPP, AppManager.FLEET_ID, new Callback() {
            public void onMessage(String message) {
                try{
                    // A null reply, a reply starting with "ERROR-", or "CONNECTION ERROR" is shown
                    // in an alert, and the earlier results stay in place.
                    if(message == null || message.startsWith("ERROR-") || message.equals("CONNECTION ERROR")){
                        UIHelper.showAlert(SearchBusinessActivity.this, "Error", "Failed to Search Businesses: "+message);
                    }else{
                        // Records are separated by "-n", and each must split into exactly two
                        // parts on ':' and then on '-'; other records are skipped. For example,
                        // "Cafe:1 Main St(Springfield)-42" gives name "Cafe", street "1 Main St",
                        // town "Springfield" and id "42".
                        String[] businesses = message.split("-n");
                        // Earlier results are cleared first, so AppManager.businessesList holds
                        // only this reply.
                        AppManager.businessesList.clear();
                        for(int i=0; i<businesses.length; i++){
                            PublicPlace publicPlaceBean = new PublicPlace();
                            String[] businessDetail = businesses[i].split(":");
                            if(businessDetail.length == 2){
                                publicPlaceBean.setPublicPlaceName(businessDetail[0].trim());
                                String[] addressAndId = businessDetail[1].split("-");
                                if(addressAndId.length == 2){
                                    publicPlaceBean.setPublicPlaceId(addressAndId[1]);
                                    String street = addressAndId[0].substring(0, addressAndId[0].indexOf("(")).trim();
                                    String town = addressAndId[0].substring(addressAndId[0].indexOf("(")+1,addressAndId[0].indexOf(")")).trim();
                                    publicPlaceBean.setStreet(street);
                                    publicPlaceBean.setTown(town);
                                    AppManager.businessesList.add(publicPlaceBean);
                                }
                            }
                        }
                        // When no record parsed, the list view is left as it was.
                        if(AppManager.businessesList != null && AppManager.businessesList.size() > 0)
                            displayBusinessesList();
                    }
                }catch(Exception ex){
                }
            }
        });
    }
    /**
     * If focus left the business box while the request was out, the results are hidden instead of
     * shown.
     */
    private void displayBusinessesList(){
        runOnUiThread(new Runnable(){
            public void run() {
                if(editTextBusiness.isFocused()){
                    updateBusinessesListView();
                }else{
                    resetBusinessesListView();
                }
            }
        });
    }
    //===Update Businesses ListView======================
    private void updateBusinessesListView(){
        businessesList = new ArrayList<Map<String,String>>();
        for(PublicPlace publicPlace : AppManager.businessesList){
            Map<String, String> item = new HashMap<String, String>();
            item.put("Name", publicPlace.getPublicPlaceName());
            item.put("Address", publicPlace.getStreet()+"("+publicPlace.getTown()+")"+"-"+publicPlace.getPublicPlaceId());
            businessesList.add(item);
        }
        String[] from = {"Name","Address"};
        simpleAdapter = new SimpleAdapter(this, businessesList,
                android.R.layout.simple_list_item_2,from,
                new int[] {android.R.id.text1,android.R.id.text2}
                );
        listViewBusiness.setAdapter(simpleAdapter);
        linearLayout.setVisibility(View.GONE);
        listViewBusiness.setVisibility(View.VISIBLE);
    }
    //===Reset--ListView======================
    private void resetBusinessesListView(){
        businessesList = new ArrayList<Map<String,String>>();
        String[] from = {"Name","Address"};
        simpleAdapter = new SimpleAdapter(this, businessesList,
                android.R.layout.simple_list_item_2,from,
                new int[] {android.R.id.text1,android.R.id.text2}
                );
        linearLayout.setVisibility(View.VISIBLE);
        listViewBusiness.setVisibility(View.GONE);
    }
    /**
     * Hands Back to the superclass's back handling.
     */
    private void moveToPreviousScreen(){
        super.onBackPressed();
    }
    //==Reset==========
    private void resetForm(){
        // A null message clears any error left on the street box.
        setErrorMessage(editTextStreet, null, false);
        publicPlaceId = "";
        businessTownId = "";
        editTextBusiness.setText("");
        editTextStreet.setText("");
        editTextStreet2.setText("");
        editTextSpecialIns.setText("");
        if(AppManager.isEditPickup)
            selectedTownId = AppManager.citySelected;
        else if(AppManager.isEditDropoff)
            selectedTownId = AppManager.citySelected;
        else if(AppManager.isbusinessPickup)
            selectedTownId = AppManager.order.getPickupCity();
        else
            selectedTownId = AppManager.order.getDestinationCity();

        if(!(AppManager.isEditPickup) && !(AppManager.isEditDropoff)){
            if(AppManager.isbusinessPickup){
                if(!("".equals(AppManager.order.getPickupPublicPlaceId()))){
                    publicPlaceId = AppManager.order.getPickupPublicPlaceId();
                    if(!("".equals(AppManager.order.getPickupLocation())))
                        editTextBusiness.setText(AppManager.order.getPickupLocation());
                    if(!("".equals(AppManager.order.getPickupStreet1())))
                        editTextStreet.setText(AppManager.order.getPickupStreet1());
                    if(!("".equals(AppManager.order.getPickupStreet2())))
                        editTextStreet2.setText(AppManager.order.getPickupStreet2());
                    if(!("".equals(AppManager.order.getSpecialInstructions())))
                        editTextSpecialIns.setText(AppManager.order.getSpecialInstructions());
                }
            }else{
                if(!("".equals(AppManager.order.getDestinationPublicPlaceId()))){
                    publicPlaceId = AppManager.order.getDestinationPublicPlaceId();
                    if(!("".equals(AppManager.order.getDropoffLocation())))
                        editTextBusiness.setText(AppManager.order.getDropoffLocation());
                    if(!("".equals(AppManager.order.getDestinationStreet1())))
                        editTextStreet.setText(AppManager.order.getDestinationStreet1());
                    if(!("".equals(AppManager.order.getDestinationStreet2())))
                        editTextStreet2.setText(AppManager.order.getDestinationStreet2());
                    if(!("".equals(AppManager.order.getSpecialInstructions())))
                        editTextSpecialIns.setText(AppManager.order.getSpecialInstructions());
                }
            }
        }
    }
    //==Search Streets==============================================
    private void searchStreet(String street, final String streetNum) throws UnsupportedEncodingException{
        String encodedStreet = URLEncoder.encode(street, "UTF-8");
        String selectedTownID = "";
        if(AppManager.isEditPickup)
            selectedTownID = AppManager.citySelected;
        else if(AppManager.isEditDropoff)
            selectedTownID = AppManager.citySelected;
        else if(AppManager.isbusinessPickup)
            selectedTownID = AppManager.order.getPickupCity();
        else
            selectedTownID = AppManager.order.getDestinationCity();
        if(!("".equals(selectedTownID))){

            MessageManager.findStreets(encodedStreet, selectedTownID, AppManager.FLEET_ID, new Callback() {
                public void onMessage(String message) {
                    try{
                        // The list is cleared before the reply is checked, so an error reply
                        // produces an empty list, and showing an empty list hides the suggestions.
                        AppManager.streetList.clear();
                        if(message == null || message.startsWith("ERROR-") || message.equals("CONNECTION ERROR")){
                            displayStreeetsList();
                        }else{
                            String[] streets = message.split("-n");
                            for(int i=0; i<streets.length; i++){
                                if(!"".equals(streets[i])){
                                    // Empty records are skipped, and the typed house number is put
                                    // back in front of each name, so number "12" and reply "Main
                                    // St" give "12 Main St".
                                    if("".equals(streetNum))
                                        AppManager.streetList.add(streets[i].trim());
                                    else
                                        AppManager.streetList.add(streetNum+" "+streets[i].trim());
                                }
                            }
                            if(AppManager.streetList != null)
                                displayStreeetsList();
                        }
                    }catch(Exception ex){
                    }
                }
            });
        }else{
            runOnUiThread(new Runnable(){
                public void run() {
                }
            });
        }
    }
    /**
     * If focus left the street box while the request was out, the suggestions are hidden instead
     * of shown.
     */
    private void displayStreeetsList(){
        runOnUiThread(new Runnable(){
            public void run() {
                if(editTextStreet.isFocused())
                    updatelistViewStreet();
                else{
                    resetlistViewStreet();
                }
            }
        });
    }
    //===Update ListView======================
    private void updatelistViewStreet(){
        streetList = AppManager.streetList;
        if(streetList.size() == 0){
            resetlistViewStreet();
        }else{
            if(adapter == null){
                adapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout,  streetList);
                listViewStreet.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
            linearLayoutStreetSearch.setVisibility(View.GONE);
            listViewStreet.setVisibility(View.VISIBLE);
        }
    }
    //===Reset--ListView======================
    private void resetlistViewStreet(){
        streetList = new ArrayList<String>();
        if(adapter == null){
            adapter = new ArrayAdapter<String>(this, R.layout.view_contacts_layout,  streetList);
        }else{
            adapter.notifyDataSetChanged();
        }
        linearLayoutStreetSearch.setVisibility(View.VISIBLE);
        listViewStreet.setVisibility(View.GONE);
        adapter = null;
    }
    //==Error Message===========
    private void setErrorMessage(final EditText editText, final String eMsg, final boolean requestFocus){
        try{
            runOnUiThread(new Runnable() {
                public void run() {
                    UIHelper.setErrorMessage(editText, eMsg, requestFocus);
                }
            });
        }catch(Exception ex){
        }
    }
    /**
     * Inflates the custom toast layout and shows the message briefly through UIHelper, using the
     * UI thread.
     */
    private void displayMessage(final String message){
        try{
            runOnUiThread(new Runnable(){
                public void run() {
                    View layout = getLayoutInflater().inflate(R.layout.toast_layout, (ViewGroup)findViewById(R.id.toast_layout_root));
                    UIHelper.displayToast(message, SearchBusinessActivity.this, layout, Toast.LENGTH_SHORT);
                }
            });
        }catch(Exception ex){
        }
    }
    // The digit run the text starts with
    private String getStreetNumber(String street){
        // "12B Main 4" gives "12".
        StringBuilder streetNum = new StringBuilder();

        // Because of the '^' anchor, the loop finds at most one match, so the result is either the
        // leading digits or an empty string; "Main 4" gives "".
        Pattern p = Pattern.compile("^\\d+");
        Matcher m = p.matcher(street);
        while(m.find()){
            streetNum.append(m.group());
        }
        return streetNum.toString();
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        if(actionId == EditorInfo.IME_ACTION_DONE){
            next();
        }else if(actionId == EditorInfo.IME_ACTION_NEXT){
            if(editTextSpecialIns.getVisibility() == View.GONE)
                next();
        }
        return false;
    }
}
