/*
 * Tests the product screens: the category and search pages, the detail tabs, and the chooser
 * popup. The chooser picks a combination by spec and colour, then adds it to the cart or buys it.
 * popup() opens a product, waits until its attributes or its single sku are loaded, then opens the
 * chooser; pick(), total() and click() act on that popup view. Some tests change the test server
 * by reflection, or fill the cart through post(), before opening the chooser.
 */
package com.bralazo.mengwushe.product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.shopcart.CheckOutActivity;
import com.bralazo.mengwushe.shopcart.OrderlistActivity;
import com.bralazo.mengwushe.shopcart.ShoppingCartActivity;
import com.bralazo.mengwushe.utils.HttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ProductTest extends AppTestBase {

	/**
	 * Builds the form from key and value pairs and returns the server's raw answer text; a
	 * successful cart save answers "0".
	 */
	private String post(String path, String... kv) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			map.put(kv[i], kv[i + 1]);
		return HttpUtil.postRequest(server.getAddress() + path, map);
	}

	/** Opens the product as the list pages do, waits for its attributes and opens the chooser. */
	private View popup(String sku) throws Exception {
		final Activity a = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("data", "sku=" + sku)).setup().get();
		// Reads private fields by reflection: the attribute combinations for products that have
		// them, or finalsku for one without, whichever fills first.
		waitFor(() -> ((List<?>) ReflectionHelpers.getField(a, "combinlist")).size() > 0
				|| ReflectionHelpers.getField(a, "finalsku") != null);
		a.findViewById(R.id.addshopcart).performClick();
		// The latest popup is the chooser opened by the click just above.
		return popupWindow().getContentView();
	}

	private static PopupWindow popupWindow() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks grid cell pos as if it were tapped; the id argument is pos as well.
	 */
	private static void pick(View p, int grid, int pos) {
		((GridView) p.findViewById(grid)).performItemClick(null, pos, pos);
	}

	private static String total(View p) {
		return ((TextView) p.findViewById(R.id.totalprice)).getText().toString();
	}

	/** Clicks a button of the chooser and waits for the toast it leads to. */
	private static void click(View p, int button, final int toast) throws Exception {
		// Reset first so that a toast from an earlier click cannot satisfy the wait.
		ShadowToast.reset();
		p.findViewById(button).performClick();
		final String want = p.getContext().getString(toast);
		waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void categoryAndSearchLoadTheirPagesAndOpenTheProduct() {
		CategoryActivity c = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		WebView web = (WebView) c.findViewById(R.id.webView);
		assertEquals(server.getAddress() + "phone/home/category", loaded(web));
		// The query becomes the data: productinfo?sku=1001 passes sku=1001.
		assertTrue(clickLink(web, "bralazo://productinfo?sku=1001"));
		Intent i = started(c);
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("sku=1001", i.getStringExtra("data"));
		clickLink(web, "bralazo://search");
		assertEquals(ProductSearchActivity.class.getName(), started(c).getComponent().getClassName());

		ProductSearchActivity s = Robolectric.buildActivity(ProductSearchActivity.class).setup().get();
		web = (WebView) s.findViewById(R.id.webView);
		assertEquals(server.getAddress() + "phone/product/list?shopid=0", loaded(web));
		((EditText) s.findViewById(R.id.searchedit)).setText("dress");
		s.findViewById(R.id.search).performClick();
		// The keyword is appended to the list address: dress gives shopid=0&keyword=dress.
		assertEquals(server.getAddress() + "phone/product/list?shopid=0&keyword=dress", loaded(web));
		// Paging links stay in the WebView.
		assertFalse(clickLink(web, server.getAddress() + "phone/product/list?shopid=0&pageNo=2"));
		assertTrue(clickLink(web, "bralazo://productinfo?sku=1003"));
		assertEquals("sku=1003", started(s).getStringExtra("data"));
	}

	@Test
	public void detailTabsLoadInfoDetailAndCommentPages() {
		FragmentActivity d = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent().putExtra("data", "sku=1002")).setup().get();
		String[] pages = { "info", "detail", "comment" };
		int[] tabs = { R.id.headTab1, R.id.headTab2, R.id.headTab3 };
		for (int t = 0; t < 3; t++) {
			d.findViewById(tabs[t]).performClick();
			// Idling the main looper commits the fragment switch so that the tag lookup finds it;
			// the tags are the tab indexes "0" to "2".
			shadowOf(android.os.Looper.getMainLooper()).idle();
			WebView web = (WebView) d.getSupportFragmentManager().findFragmentByTag(t + "").getView()
					.findViewById(R.id.webView);
			assertEquals(server.getAddress() + "phone/product/" + pages[t] + "?sku=1002", loaded(web));
			assertTrue(clickLink(web, "bralazo://orderlist?state=1"));
			Intent i = started(d);
			assertEquals(OrderlistActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("state=1", i.getStringExtra("data"));
		}
		d.findViewById(R.id.shoppingcart).performClick();
		assertEquals(ShoppingCartActivity.class.getName(), started(d).getComponent().getClassName());
	}

	/** Spec and colour pick the combination's sku, price and stock; the cart answers by state. */
	@Test
	public void chosenCombinationIsAddedToCartOrBought() throws Exception {
		login("alice", "123456");
		View p = popup("1001");
		assertEquals(View.VISIBLE, p.findViewById(R.id.specline).getVisibility());
		// Before any choice the total reads "0", without decimals.
		assertEquals("0", total(p));
		click(p, R.id.addshopcart, R.string.attributeempty);
		pick(p, R.id.colorgrid, 0);// 红, no spec yet
		click(p, R.id.buynow, R.string.attributeempty);
		pick(p, R.id.specgrid, 1);// M_红_ = 1001-3, 65.00, stock 3
		assertEquals("65.00", total(p));
		// A touch-up on child id 2 of the quantity control raises the count to 2: 2 × 65.00 =
		// 130.00.
		p.findViewById(R.id.addSubtractEdit).findViewById(2)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("130.00", total(p));
		click(p, R.id.addshopcart, R.string.addshopcartsuccess);
		assertFalse(popupWindow().isShowing());
		click(p, R.id.addshopcart, R.string.exceedcapacity);// 2 + 2 > 3
		p.findViewById(R.id.buynow).performClick();
		Intent i = started((Activity) p.getContext());
		assertEquals(CheckOutActivity.class.getName(), i.getComponent().getClassName());
		// The checkout data carries the chosen combination's sku and the quantity, 2.
		assertEquals("simpleid=1001-3&productnum=2", i.getStringExtra("data"));
	}

	/** A sold-out combination drops the quantity to 0, which the server refuses; one not on sale picks nothing. */
	@Test
	public void soldOutCombinationIsRefused() throws Exception {
		login("alice", "123456");
		((Map<?, ?>) ReflectionHelpers.getField(((Map<?, ?>) ReflectionHelpers.getField(server, "_products")).get("1001"),
				"combins")).remove("M_白_");
		View p = popup("1001");
		pick(p, R.id.specgrid, 0);
		pick(p, R.id.colorgrid, 1);// S_白_ = 1001-2, stock 0
		// A picked combination with stock 0 shows 0.00 with decimals, unlike the "0" shown when
		// nothing is picked.
		assertEquals("0.00", total(p));
		click(p, R.id.addshopcart, R.string.producterror);
		pick(p, R.id.specgrid, 1);// M_白_ not on sale
		assertEquals("0", total(p));
		click(p, R.id.buynow, R.string.attributeempty);
		pick(p, R.id.colorgrid, 0);// M_红_ = 1001-3
		// Going back to colour 1 under spec M lands on M_白_ again, so nothing is picked and adding
		// reports missing attributes.
		pick(p, R.id.colorgrid, 1);
		click(p, R.id.addshopcart, R.string.attributeempty);
	}

	/** A single attribute (colour) fills the first row under its name and alone picks the combination. */
	@Test
	public void singleAttributeProductIsBoughtByItsValue() throws Exception {
		View p = popup("1003");
		// With a single attribute the colour row is hidden, and the first row takes that
		// attribute's name.
		assertEquals(View.GONE, p.findViewById(R.id.colorline).getVisibility());
		assertEquals("颜色", ((TextView) p.findViewById(R.id.specname)).getText().toString());
		pick(p, R.id.specgrid, 1);// 蓝_ = 1003-2, 19.00
		assertEquals("19.00", total(p));
		p.findViewById(R.id.buynow).performClick();
		// The quantity was not changed, so productnum is 1.
		assertEquals("simpleid=1003-2&productnum=1", started((Activity) p.getContext()).getStringExtra("data"));
	}

	/** A product without attributes is priced at once; a sixth kind does not fit the cart. */
	@Test
	public void productWithoutAttributesAndFullCart() throws Exception {
		login("alice", "123456");
		// Five different skus fill the cart, and each save answers "0".
		for (String sku : new String[] { "1001-1", "1001-3", "1001-4", "1003-1", "1003-2" })
			assertEquals("0", post("phone/buyer/shopcart/savetrolley", "productsku", sku, "num", "1"));
		View p = popup("1002");
		assertEquals(View.GONE, p.findViewById(R.id.specline).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.colorline).getVisibility());
		// Without attributes the price shows at once, with decimals: 25.50.
		assertEquals("25.50", total(p));
		click(p, R.id.addshopcart, R.string.shopcartfull);
	}
}
