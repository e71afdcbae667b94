/*
 * Shows one product in three fragment tabs and lets the user pick spec and colour options before
 * adding to the cart or buying. onCreate takes the SKU from the data extra, restores the cookie,
 * requests the product attributes through ServiceUtil and then builds the views. The attribute
 * reply fills three shared lists: specs, colours, and every priced combination keyed by the chosen
 * values. A popup built on the first Add or Buy tap matches the user's picks against those
 * combinations to set originalprice, finalsku and the stock limit. The cart and checkout actions
 * proceed only once originalprice is set.
 */
package com.bralazo.mengwushe.product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.adapter.ColorGridAdapter;
import com.bralazo.mengwushe.adapter.SpecGridAdapter;
import com.bralazo.mengwushe.data.ProductColorData;
import com.bralazo.mengwushe.data.ProductCombinAttrData;
import com.bralazo.mengwushe.data.ProductSpecsData;
import com.bralazo.mengwushe.shopcart.CheckOutActivity;
import com.bralazo.mengwushe.shopcart.ShoppingCartActivity;
import com.bralazo.mengwushe.utils.CommUtilAndSet;
import com.bralazo.mengwushe.utils.ServiceUtil;
import com.bralazo.mengwushe.widgets.AddSubtractEdit;
import com.bralazo.mengwushe.widgets.HeadTabButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends FragmentActivity {

	
	private FragmentTabHost mTabHost;
	/**
	 * The header buttons act as one radio group. Index i of this array selects tab i of mTabHost,
	 * so its order must match fragments.
	 */
	private HeadTabButton[] head = new HeadTabButton[3];
	private Class[] fragments = { ProductInfoFragment.class, ProductdetailFragment.class,ProductcommentFragment.class};
	private SharedPreferences sp;
	private Context context;
	private TextView addshopcart,buynow;
	private PopupWindow productpopup;
	private TextView totalprice;	
	private String sku;
	private ArrayList<ProductColorData> colorlist;
	private ArrayList<ProductSpecsData> specslist;
	/**
	 * Holds every priced combination from the reply. The pick handlers scan it linearly for an
	 * exact key match, and if several entries match, the last one wins.
	 */
	private ArrayList<ProductCombinAttrData> combinlist;	
	private SpecGridAdapter specadapter;
	private ColorGridAdapter coloradapter;
	private String colorname;
	private String specsname;
	private AddSubtractEdit addsub;
	/**
	 * Unit price of the matched combination, or of the product itself when it has no attributes.
	 * Null means no valid choice has been made yet, and it blocks both popup actions.
	 */
	private BigDecimal originalprice = null;
	/**
	 * The SKU actually sent to the cart or to checkout. It is the matched combination's SKU, or
	 * the product SKU when the product has no attributes.
	 */
	private String finalsku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_productdetail);

		// The data extra is a query such as "id=42". The segment after the first '=' becomes the
		// SKU, which is "42" in this example.
		sku = this.getIntent().getExtras().getString("data").split("=")[1];
		specsname = "";
		colorname = "";
		sp = getSharedPreferences("mengws", MODE_PRIVATE);
		CommUtilAndSet.setCookie(sp.getString("cookie", "")); // 设置cookie
		// Attributes are requested before the views exist. The lists are created inside that call
		// and are filled only when the reply arrives.
		getProductattribute();
		initview();
	}

	private void initview() {

		LinearLayout back = (LinearLayout) findViewById(R.id.pageback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout shoppingcart = (LinearLayout) findViewById(R.id.shoppingcart);
		shoppingcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent _intent = new Intent(ProductDetailActivity.this, ShoppingCartActivity.class);
				startActivity(_intent);
			}
		});

		head[0] = (HeadTabButton) findViewById(R.id.headTab1);
		head[0].setInfo(R.drawable.productheadradioleft, R.drawable.productheadradioleftu);
		head[1] = (HeadTabButton) findViewById(R.id.headTab2);
		head[1].setInfo(R.drawable.productheadradiomid, R.drawable.productheadradiomidu);
		head[2] = (HeadTabButton) findViewById(R.id.headTab3);
		head[2].setInfo(R.drawable.productheadradioright, R.drawable.productheadradiorightu);

		head[0].setcheck();
		// Each listener captures its own index j. A click checks that header, switches to tab j
		// and unchecks the others. mTabHost is assigned further down but is only read on click.
		for (int i = 0; i < head.length; i++) {
			final int j = i;
			head[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int k = 0; k < head.length; k++) {
						if (j == k) {
							head[k].setcheck();
							mTabHost.setCurrentTab(k);
						} else {
							head[k].setuncheck();
						}
					}
				}
			});
		}

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragments.length;
		for (int i = 0; i < count; i++) {
			// Tab tags and indicators are simply the index as text, so setCurrentTab(k) from the
			// headers lines up with fragments[k].
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(i + "").setIndicator(i + "");
			mTabHost.addTab(tabSpec, fragments[i], null);
		}
		
		addshopcart = (TextView)this.findViewById(R.id.addshopcart);
		addshopcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built once, on the first tap, so it reflects whatever the attribute
				// lists hold at that moment. Later taps reuse the same popup.
				if(productpopup == null) initProductChoosePopup();
				productpopup.showAtLocation(addshopcart, Gravity.BOTTOM, 0, 0); // 创建在屏幕最底部
			}
		});	
		
		buynow = (TextView) this.findViewById(R.id.buynow);
		buynow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(productpopup == null) initProductChoosePopup();
				// Opens the same popup as the add button, also anchored on addshopcart.
				productpopup.showAtLocation(addshopcart, Gravity.BOTTOM, 0, 0); // 创建在屏幕最底部
			}
		});	
	}

	private void getProductattribute(){
		colorlist = new ArrayList<ProductColorData>();
		specslist = new ArrayList<ProductSpecsData>();
		combinlist = new ArrayList<ProductCombinAttrData>();
		ServiceUtil.getProductattribute(sku, new ServiceUtil.ServiceListener() {
			@Override
			public void operationfail() {
			}
			@Override
			public void operation(JSONObject js) {
				try {
					// Only the first two attributes are used. Index 0 fills the spec list and
					// name, index 1 fills the colour list and name, and any further attributes are
					// ignored.
					JSONArray attributearray = js.getJSONArray("attributeModel");
					for (int i = 0; i < attributearray.length(); i++) {
						JSONObject attribute = attributearray.getJSONObject(i);
						if (i == 0) {
							specsname = attribute.getString("attitebutename");
							JSONArray specsarray = attribute.getJSONArray("atttibuteValues");
							for (int j = 0; j < specsarray.length(); j++) {
								JSONObject spec = specsarray.getJSONObject(j);
								ProductSpecsData data = new ProductSpecsData();
								data.setSpec(spec.getString("value"));
								data.setId(spec.getInt("id"));
								specslist.add(data);
							}
						} else if (i == 1) {
							colorname = attribute.getString("attitebutename");
							JSONArray colorarray = attribute.getJSONArray("atttibuteValues");
							for (int j = 0; j < colorarray.length(); j++) {
								JSONObject color = colorarray.getJSONObject(j);
								ProductColorData data = new ProductColorData();
								data.setColor(color.getString("value"));
								data.setId(color.getInt("id"));
								colorlist.add(data);
							}
						}
					}
					// With no spec and no colour there is nothing to choose. The base price and
					// SKU are then used directly, so the popup actions work at once.
					if(specslist.size() == 0 && colorlist.size() == 0){
						originalprice = new BigDecimal(js.getString("price"));
						finalsku = sku;
					}
					// attrCombination arrives as a JSON string and is parsed a second time. Each
					// key names one option combination, e.g. "M_Red_", and maps to that
					// combination's price, SKU and stock.
					JSONObject combins = new JSONObject(js.getString("attrCombination"));
					Iterator<String> iter = combins.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						JSONObject obj = combins.getJSONObject(key);
						ProductCombinAttrData data = new ProductCombinAttrData();
						data.setKey(key);
						data.setPrice(new BigDecimal(obj.getString("price")));
						data.setSku(obj.getString("sku"));
						data.setStock(obj.getInt("stock"));					
						combinlist.add(data);
					}
				} catch (JSONException e) {
					// If the reply is malformed, entries added before the failure stay in the
					// lists, and originalprice may remain null.
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initProductChoosePopup(){
		
		View v = getLayoutInflater().inflate(R.layout.productpopup, null);
		// Row visibility is decided once here, from the list sizes at build time.
		if(colorlist.size() == 0){
			LinearLayout colorline = (LinearLayout) v.findViewById(R.id.colorline);
			colorline.setVisibility(View.GONE);
		}
		TextView colornametxt = (TextView) v.findViewById(R.id.colorname);
		colornametxt.setText(colorname);
		coloradapter = new ColorGridAdapter(context, colorlist);
		final GridView gridcolor = (GridView) v.findViewById(R.id.colorgrid);
		gridcolor.setAdapter(coloradapter);
		gridcolor.setEnabled(true);
		gridcolor.setClickable(true);
		gridcolor.setPressed(true);
		gridcolor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Single choice: every colour is unchecked before the tapped one is checked.
				for(int i = 0; i < colorlist.size(); i++){
					colorlist.get(i).setCheck(false);
				}
				colorlist.get(position).setCheck(true);
				coloradapter.notifyDataSetChanged();
				// A new pick drops the last combination until this one matches.
				originalprice = null;
				totalprice.setText("0");
				if(specslist.size() > 0){
					for(int j = 0; j < specslist.size(); j++){
						if(specslist.get(j).getCheck()){
							// The key is the spec and the colour, each followed by '_'. Spec "M"
							// with colour "Red" gives "M_Red_", which matches the combination
							// keys.
							String key = specslist.get(j).getSpec() + "_" + colorlist.get(position).getColor() + "_";
							for(int k = 0; k < combinlist.size(); k++){
								if(combinlist.get(k).getKey().equals(key)){
									originalprice = combinlist.get(k).getPrice();
									finalsku = combinlist.get(k).getSku();
									// The matched stock caps the quantity widget, and the total is
									// recomputed from the new price.
									addsub.setMaxCount(combinlist.get(k).getStock());
									chagetotalprice();
								}
							}
						}
					}
				}
				else{
					// Without specs, the key holds the colour alone, e.g. "Red_".
					String key = colorlist.get(position).getColor() + "_";
					for(int k = 0; k < combinlist.size(); k++){
						if(combinlist.get(k).getKey().equals(key)){
							originalprice = combinlist.get(k).getPrice();
							finalsku = combinlist.get(k).getSku();
							addsub.setMaxCount(combinlist.get(k).getStock());
							chagetotalprice();
						}
					}
				}
			}
		});
		
		if(specslist.size() == 0){
			LinearLayout specline = (LinearLayout) v.findViewById(R.id.specline);
			specline.setVisibility(View.GONE);
		}
		TextView specnametxt = (TextView) v.findViewById(R.id.specname);
		specnametxt.setText(specsname);
		specadapter = new SpecGridAdapter(context, specslist);
		final GridView gridspec = (GridView) v.findViewById(R.id.specgrid);
		gridspec.setAdapter(specadapter);
		gridspec.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Mirrors the colour handler with the roles swapped. A spec tap needs a checked colour
			// to complete the key, or uses the spec alone when there are no colours.
			for(int i = 0; i < specslist.size(); i++){
				specslist.get(i).setCheck(false);
			}
			specslist.get(position).setCheck(true);
			specadapter.notifyDataSetChanged();
			// Until a combination matches, the price stays null and the total shows 0, so an
			// incomplete choice cannot be ordered.
			originalprice = null;
			totalprice.setText("0");
			if(colorlist.size() > 0){
				for(int j = 0; j < colorlist.size(); j++){
					if(colorlist.get(j).getCheck()){
						String key = specslist.get(position).getSpec() + "_" + colorlist.get(j).getColor() + "_";
						for(int k = 0; k < combinlist.size(); k++){
							if(combinlist.get(k).getKey().equals(key)){
								originalprice = combinlist.get(k).getPrice();
								finalsku = combinlist.get(k).getSku();
								addsub.setMaxCount(combinlist.get(k).getStock());
								chagetotalprice();
							}
						}
					}
				}
			}
			else{
				// With no colours, spec "M" alone gives the key "M_".
				String key = specslist.get(position).getSpec() + "_";
				for(int k = 0; k < combinlist.size(); k++){
					if(combinlist.get(k).getKey().equals(key)){
						originalprice = combinlist.get(k).getPrice();
						finalsku = combinlist.get(k).getSku();
						addsub.setMaxCount(combinlist.get(k).getStock());
						chagetotalprice();
					}
				}
			}
			}
			
		});
		
		ImageView close = (ImageView) v.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				productpopup.dismiss();
			}
		});
		
		totalprice = (TextView) v.findViewById(R.id.totalprice);
		// A product without attributes already has a price from the reply, so that price is shown
		// as soon as the popup opens.
		if(originalprice != null)totalprice.setText(String.valueOf(originalprice));
		else totalprice.setText("0");
		addsub = (AddSubtractEdit) v.findViewById(R.id.addSubtractEdit);
		addsub.setChange(new AddSubtractEdit.CountChange() {		
			@Override
			public void changeprice(int count) {
				// Quantity changes rescale the total only when a price is known. Otherwise the
				// total stays at 0.
				if(originalprice != null)totalprice.setText(originalprice.multiply(new BigDecimal(count)).toString());
			}
		});
		
		 TextView addshopcartpopup = (TextView) v.findViewById(R.id.addshopcart);
		 addshopcartpopup.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A null price means no matching combination has been picked, so a prompt is shown
				// instead of sending a request.
				if(originalprice == null){
					Toast.makeText(context, context.getString(R.string.attributeempty), Toast.LENGTH_SHORT).show();
				}else{
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("productsku", finalsku);
				// The request sends the resolved SKU together with the current quantity.
				map.put("num", String.valueOf(addsub.getCount()));
				ServiceUtil.addShopcart(map, new ServiceUtil.ServiceListener() {
					@Override
					public void operationfail() {
					}
					@Override
					public void operation(JSONObject js) {								
						try {
							// State "0" means success and closes the popup. States "1" to "3" each
							// show their own message and leave the popup open, and any other state
							// shows nothing.
							if(js.getString("state").equals("0")){
								Toast.makeText(context, context.getString(R.string.addshopcartsuccess), Toast.LENGTH_SHORT).show();
								productpopup.dismiss();
							}else if(js.getString("state").equals("1")){
								Toast.makeText(context, context.getString(R.string.producterror), Toast.LENGTH_SHORT).show();
							}else if(js.getString("state").equals("2")){
								Toast.makeText(context, context.getString(R.string.exceedcapacity), Toast.LENGTH_SHORT).show();
							}else if(js.getString("state").equals("3")){
								Toast.makeText(context, context.getString(R.string.shopcartfull), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});}
			}
		});
		 
		 TextView buynow = (TextView) v.findViewById(R.id.buynow);
		 buynow.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(originalprice == null){
					Toast.makeText(context, context.getString(R.string.attributeempty), Toast.LENGTH_SHORT).show();
				}else{
				Intent _intent = new Intent(ProductDetailActivity.this, CheckOutActivity.class);
				// Checkout receives a query in the same style as the data extra: SKU 42 with
				// quantity 2 gives "simpleid=42&productnum=2".
				_intent.putExtra("data", "simpleid=" + finalsku + "&productnum=" + String.valueOf(addsub.getCount()));
				startActivity(_intent);
				productpopup.dismiss();}
			}
		});
					
		// Sized to the activity's content view as it measures at this moment. It is focusable so
		// it takes input while shown.
		productpopup = new PopupWindow(v, getWindow().findViewById(android.R.id.content).getWidth(), getWindow().findViewById(android.R.id.content).getHeight());
		productpopup.setFocusable(true);
	}
	
	private void chagetotalprice(){
		// Called only after originalprice has been set. For example, 19.90 times quantity 3 gives
		// "59.70", because BigDecimal keeps the two decimal places.
		totalprice.setText(originalprice.multiply(new BigDecimal(addsub.getCount())).toString());
	}
	
}
