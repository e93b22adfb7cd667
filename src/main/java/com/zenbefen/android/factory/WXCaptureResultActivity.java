/*
 * Shows a scanned QR or barcode result in the app's own style by subclassing the zxing
 * CaptureResultActivity and overriding its hooks for URL, Wi-Fi, product, plain-text and contact
 * results. The header colors come from ConfigureUtils.config_map. Each layout hook fills the
 * passed view with rows built from mBundle or oriData and wires the action buttons. A URL result
 * gets no layout: openWebUrlAction routes it to an in-app module, an in-app page or an external
 * viewer, and the activity finishes.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureResultActivity;
import com.google.zxing.client.android.LocaleManager;
import com.zenbefen.android.factory.actionbar.HogeActionBar;
import com.zenbefen.android.factory.compscan.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ConvertUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WXCaptureResultActivity extends CaptureResultActivity implements HogeActionBar.OnMenuClickListener{

	RelativeLayout view;
	
	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		// Inflated with a null parent, which is why InflateParams is suppressed, and before
		// super.onCreate so the field is already set when the base class's creation logic runs.
		view = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.ewm_capture_result2, null);
		super.onCreate(savedInstanceState);
		
		
	}
	
	@Override
	protected void initCaptureResultViews() {
		super.initCaptureResultViews();
		
		// Without config entries the title falls back to white and the header to a bisque color.
		// The alpha must come after setBackgroundColor because it changes the drawable that call
		// just installed.
		ewm_title.setTextColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/navBarTitleColor", "#ffffff"));
		header_layout.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/navBarBackground", "#FFE4C4"));
		header_layout.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		ewm_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void setUrlLayoutDate(View view) {
		// A leading "url:" prefix is dropped, so "url:abc" becomes "abc". The link is routed at
		// once and the activity finishes instead of showing a result page.
		if(oriData.startsWith("url:")){
			oriData = oriData.substring("url:".length());
		}
		openWebUrlAction(oriData);
		finish();
	}

	
	@Override
	protected void webSearch(String query) {
			// Hands the query to whatever activity handles the system web-search action.
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.putExtra(SearchManager.QUERY, query);
			launchIntent(intent);
	}
	
	@Override
	protected void openProductSearch(String upc) {
		// The first %s takes the country top-level domain from LocaleManager and the second takes
		// the scanned product code.
		String productSearchUriTemplate
				= "http://www.google.%s/m/products?q=%s&source=zxing";
		String uri = String.format(productSearchUriTemplate,
		                            LocaleManager.getProductSearchCountryTLD(),
		                            upc);	
		
		try{
	         // Tries the app's own web view first, whose action is the package name plus
	         // ".webview", with the URL under "url" inside an "extra" bundle. If anything in this
	         // block throws, the same URI is opened with a plain ACTION_VIEW intent.
	         Intent it=new Intent(getPackageName()+".webview");
	         Bundle bundle=new Bundle();
	         bundle.putString("url", uri);
	         it.putExtra("extra", bundle);
			 launchIntent(it);

	    }catch(Exception e){	        
			  	launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		
	    }
			
		
	}
	

	
    @Override
    @SuppressLint("InflateParams")
    protected void setWifiLayoutDate(View view) {
    	// Builds three rows for SSID, password and encryption type, with the values inserted
    	// unescaped into HTML. The first two rows are followed by 1-pixel light dividers and the
    	// last by a 2-pixel darker one.
    	LinearLayout wifi=(LinearLayout) view.findViewById(R.id.ewm_capture_result_wifi_container);
    	final String ssid=mBundle.getString("ssid");
    	final String networkEncryption=mBundle.getString("networkEncryption");
    	final String password=mBundle.getString("password");
    	TextView tv1=(TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
    	tv1.setText(Html.fromHtml("SSID："+"<font color=#808080>"+ssid+"</font>"));
    	tv1.setBackgroundResource(R.drawable.card_list_item_selected_bg);
    	TextView tv2=(TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
    	tv2.setText(Html.fromHtml("密码："+"<font color=#808080>"+password+"</font>"));
    	tv2.setBackgroundResource(R.drawable.card_list_item_selected_bg);
    	TextView tv3=(TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
    	tv3.setText(Html.fromHtml("加密类型："+"<font color=#FF6347>"+networkEncryption+"</font>"));
    	tv3.setBackgroundResource(R.drawable.card_list_item_selected_bg);
    	TextView h1 = Util.getNewTextView(mContext);
		h1.setHeight(1);
		h1.setBackgroundColor(Color.parseColor("#dddddd"));
		TextView h2 = Util.getNewTextView(mContext);
		h2.setHeight(1);
		h2.setBackgroundColor(Color.parseColor("#dddddd"));
		TextView h3 = Util.getNewTextView(mContext);
		h3.setHeight(2);
		h3.setBackgroundColor(Color.parseColor("#cbcbcb"));
		
		wifi.addView(tv1);
		wifi.addView(h1);
		wifi.addView(tv2);
		wifi.addView(h2);
		wifi.addView(tv3);
		wifi.addView(h3);
		// The connect handler is attached, but the button is then hidden, so it shows no connect
		// action while it stays GONE.
		findViewById(R.id.wifi_connect_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					   wifiConnect(ssid,networkEncryption,password);	
					}
				});
		findViewById(R.id.wifi_connect_btn).setVisibility(View.GONE);
		
    }
    

	@Override
	protected void setProductLayoutDate(View view) {
		// The normalized product ID is shown underlined. Both buttons act on that same ID: one
		// runs a general web search and the other opens the product-search page.
		final String productId = mBundle.getString("NormalizedProductID");
		TextView tv = (TextView) view.findViewById(R.id.addressbook_text);
		tv.setText(Html.fromHtml("条形码："+"<u><font color=#808080>"+productId+"</font></u>"));		
		tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		findViewById(R.id.search_in_web_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					   webSearch(productId);	
					}
				});
		findViewById(R.id.search_product_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openProductSearch(productId);
					}
				});
	}
	

	@Override
	protected void setTextLayoutDate(View view) {
		TextView tv = (TextView) view.findViewById(R.id.addressbook_text);
		tv.setText(Html.fromHtml("<u><font color=#808080>"+oriData+"</font></u>"));		
		tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		// The two search buttons are reused for text results. They are recolored with the
		// colorScheme entry and relabeled as SMS share and email share.
		Button btn1 = (Button) findViewById(R.id.search_in_web_btn);
		Button btn2 = (Button) findViewById(R.id.search_product_btn);
		
		btn2.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#ffffff"));
		btn1.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.config_map, "attrs/colorScheme", "#ffffff"));
		btn1.setText("短信分享");
		btn2.setText("邮件分享");
		btn1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					   // Failures from sending are only printed, so the tap does nothing visible
					   // when they occur.
					   try {
						sendMsg("", oriData);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					}
				});
		btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 try {
							sendEmail("", oriData);
						} catch (Exception e) {
							e.printStackTrace();
						}	
					}
				});
	}

	@Override
	protected void setAddressBookLayoutDate(View view) {
		// names[0] is read directly, so a contact bundle without a non-empty names array throws
		// here.
		final String[] names = mBundle.getStringArray("names");
		String pronunciation = mBundle
				.getString("pronunciation");
		final String[] phoneNumbers = mBundle
				.getStringArray("phoneNumbers");
		final String[] emails = mBundle.getStringArray("emails");
		final String note = mBundle.getString("note");
		final String[] addresses = mBundle
				.getStringArray("addresses");
		final String org = mBundle.getString("org");
		String birthday = mBundle.getString("birthday");
		final String title = mBundle.getString("title");
		final String url = mBundle.getString("url");

		addressbookList = new ArrayList<>();
		// Rows are added in this fixed order with Chinese labels. The last argument is true only
		// for phone, email, homepage and address entries.
		setDataToList(names[0], null, addressbookList, "姓名", false);
		setDataToList(pronunciation, null, addressbookList, "拼音", false);
		setDataToList(birthday, null, addressbookList, "生日", false);
		setDataToList(org, null, addressbookList, "公司", false);
		setDataToList(title, null, addressbookList, "职务", false);
		setDataToList(null, phoneNumbers, addressbookList, "电话", true);
		setDataToList(null, emails, addressbookList, "邮箱", true);
		setDataToList(url, null, addressbookList, "主页", true);
		setDataToList(null, addresses, addressbookList, "地址", true);
		setDataToList(note, null, addressbookList, "备注", false);
		LinearLayout lin = (LinearLayout) view
				.findViewById(R.id.addressbook_linearlayout);
		int l = addressbookList.size();
		// Each row gets a divider after it: 1 pixel light for inner rows and 2 pixels darker after
		// the last one. For three rows that gives row, 1px, row, 1px, row, 2px. The divider made
		// first is discarded on the last pass.
		for (int i = 0; i < l; i++) {
			TextView item = createAddressItem(i, l,addressbookList.get(i));
			lin.addView(item);
			TextView h = Util.getNewTextView(mContext);
			h.setHeight(1);
			h.setBackgroundColor(Color.parseColor("#dddddd"));
			if(i==l-1){
				h = Util.getNewTextView(mContext);
				h.setHeight(2);
				h.setBackgroundColor(Color.parseColor("#cbcbcb"));
				lin.addView(h);
			}else {
				lin.addView(h);
			}
		}

		findViewById(R.id.addressbook_addcontacts_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Pronunciation, birthday and homepage are shown but not passed to
						// addContact.
						addContact(names, phoneNumbers, emails, note,
								addresses, org, title);
					}
				});

	}


	@Override
	protected void openWebUrlAction(String url) {
		// A null or empty URL does nothing at all.
		if(!TextUtils.isEmpty(url)){      
		      if (!url.startsWith("http://") && !url.startsWith("https://")) {
		        url = "http://" + url;
		      }
		      // Outlink form: <outlink key>#<target>
		      try {
		    	  // Tried first: the text before the first '#' must contain the ewm_outlink_key
		    	  // string, and the text after it must be non-empty. With no '#', substring(0, -1)
		    	  // throws, and any failure falls through to the next form.
		    	  String key = url.substring(0,url.indexOf("#"));
		    	  String zxValue = url.substring(url.indexOf("#")+1,url.length());
					if (TextUtils.isEmpty(key)||!key.contains(getResources().getString(R.string.ewm_outlink_key))||TextUtils.isEmpty(zxValue)) {
						throw new Exception();
					}
					Bundle bundle = new Bundle();
					bundle.putString("sign", "sign");
					Go2Util.goTo(mContext,"",zxValue, "", bundle);
					return;
				
		      } catch (Exception e) {
				} 
		      
		      // Module link form: <zqh key>#<sign>/<path>&id=<id>&cssid=<cssid>
		      try {
		    	  // Tried second: the key must contain the ewm_outlink_zqhkey string. After
		    	  // splitting on '&', id is read only from the second piece and cssid only from
		    	  // the third. For example, "mod/list&id=7&cssid=2" yields sign "mod", id "7" and
		    	  // cssid "2". If the order is swapped, the lookup misses and yields null.
		    	  String zqhkey = url.substring(0,url.indexOf("#"));
		    	  String zxValue = url.substring(url.indexOf("#")+1,url.length());
		    	  String id = "";
		    	  String cssid = "";
		    	  String sign = "";
					if (TextUtils.isEmpty(zqhkey)||!zqhkey.contains(getResources().getString(R.string.ewm_outlink_zqhkey))||TextUtils.isEmpty(zxValue)) {
						throw new Exception();
					}
					Bundle bundle = new Bundle();
					String[] array = zxValue.split("&");
					Map<String, String> paramMap = new HashMap<String, String>();
					if (array.length > 1 && !TextUtils.isEmpty(array[1])) {
						String[] zx_id = array[1].split("=");
						if (zx_id != null && zx_id.length > 1) {
							paramMap.put(zx_id[0], zx_id[1]);
						}
						id = paramMap.get("id");
					}
					if (array.length > 2 && !TextUtils.isEmpty(array[2])) {
						String[] zx_cssid = array[2].split("=");
						if (zx_cssid != null && zx_cssid.length > 1) {
							paramMap.put(zx_cssid[0], zx_cssid[1]);
						}
						cssid = paramMap.get("cssid");
					}
					if (!TextUtils.isEmpty(array[0])) {
						sign = array[0].split("/")[0];
					}
					bundle.putString("sign",sign);
					if(!Util.isEmpty(id))
						bundle.putString("id", id);
					
					
					// A detail screen opens only when both id and cssid are present. cssid 1 or 2
					// selects ModGovEnterpriseStyle1List, so the example above does, and any other
					// number selects ModGovEnterpriseStyle1ListCommon.
					if(!Util.isEmpty(cssid)&&!Util.isEmpty(id)){
						int css_id = ConvertUtils.toInt(cssid, 1);
						String className = "";
						switch(css_id){
							case 1:
							case 2:
								className="ModGovEnterpriseStyle1List";
							break;
							default:
								className="ModGovEnterpriseStyle1ListCommon";
						}
						Go2Util.startDetailActivity(mContext, sign, className, null, bundle);
					}
					else{
						// Without both parameters, the whole first piece is passed on, for example
						// "mod/list", together with the sign and any id.
						Go2Util.goTo(mContext,"",array[0], "", bundle);
					}
					return;
					
				
		      } catch (Exception e) {
				} 
		      try {
					// This is the fallback for any other link, which the app tries to handle
					// itself. If that throws, the link is opened with ACTION_VIEW.
					Go2Util.goTo(mContext, "",url,"", null);
		      } catch (Exception e) {
			      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			      launchIntent(intent);
		    }
		  
		}
	}
	
	@Override
	protected void setBackgroundRes(int which, int size, final String s, TextView textView) {
		// All three position branches set the same background. The only difference is
		// clickability, which is on only for text containing an underline tag. Row position
		// therefore has no visible effect here.
		if (which == 0) {
			if (s.contains("<u>")) {
				textView.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				textView.setClickable(true);
				
			} else {
				textView.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				textView.setClickable(false);
			}
			
		} else if (which == size - 1) {
			if (s.contains("<u>")) {
				textView.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				textView.setClickable(true);
			} else {
				textView.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				textView.setClickable(false);
			}
			
		} else {
			if (s.contains("<u>")) {
				textView.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				textView.setClickable(true);
			} else {
				textView.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				textView.setClickable(false);
			}
		}
		// The listener passes the row's raw HTML string to onItemClickAction.
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onItemClickAction(s);
			}

		});
	}



	@Override
	public void onMenuClick(int mid, View view) {
		// Only menu id -2, which closes the screen, is handled. Other ids are ignored.
		switch (mid) {
			case -2: 
				finish();
			   break;
		}
	
		
	}
	


}
