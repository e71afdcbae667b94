package com.bralazo.mengwushe.shopcart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.bralazo.mengwushe.AppTestBase;
import com.bralazo.mengwushe.R;
import com.bralazo.mengwushe.product.CategoryActivity;
import com.bralazo.mengwushe.product.ProductDetailActivity;
import com.bralazo.mengwushe.user.PersonalAddressActivity;
import com.bralazo.mengwushe.user.PersonalAddressAddActivity;
import com.bralazo.mengwushe.user.PersonalAddressEditActivity;
import com.bralazo.mengwushe.user.UserAddressActivity;
import com.bralazo.mengwushe.utils.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ShopcartTest extends AppTestBase {

	@After
	public void unpaid() {
		// Resets the payment status after every test so that a "8000" or "9000" set by one test
		// does not carry into the next; both checkout payment tests expect their first payment
		// under this status to end with the payfail toast.
		PayTask.setResultStatusForTest("4000");
	}

	/**
	 * Builds, creates, starts and resumes a screen; a null data leaves the "data" extra out
	 * entirely rather than storing a null string.
	 */
	private static <T extends Activity> T open(Class<T> c, String data) {
		Intent i = data == null ? new Intent() : new Intent().putExtra("data", data);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	/**
	 * The expected url is the server address followed by path, so path has no leading slash, e.g.
	 * "phone/buyer/shopcart/list".
	 */
	private void page(Activity a, String path) {
		assertEquals(server.getAddress() + path, loaded(web(a)));
	}

	/** Hands the page's link to the screen and returns the "data" of the screen it opens. */
	private static String go(Activity a, String link, Class<?> want) {
		// The screen must accept the link; started then yields the next intent it launched, whose
		// target class and "data" are checked.
		assertTrue(clickLink(web(a), link));
		Intent i = started(a);
		assertEquals(want.getName(), i.getComponent().getClassName());
		return i.getStringExtra("data");
	}

	private static void toast(Activity a, int id) throws Exception {
		// The text is read from the screen's resources, then polled for because the toast may
		// appear only after the work started by the click ends; the reset keeps a later call from
		// matching this same toast.
		final String want = a.getString(id);
		waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	@Test
	public void cartLinksToCheckoutProductAndCategory() {
		ShoppingCartActivity s = open(ShoppingCartActivity.class, null);
		page(s, "phone/buyer/shopcart/list");
		// The link's query string becomes the new screen's data unchanged, so "ids=3,4" keeps its
		// comma.
		assertEquals("ids=3,4", go(s, "bralazo://tocheckout?ids=3,4", CheckOutActivity.class));
		assertEquals("sku=1001", go(s, "bralazo://toproductdetail?sku=1001", ProductDetailActivity.class));
		// Opening the category list also finishes the cart.
		go(s, "bralazo://productlist", CategoryActivity.class);
		assertTrue(s.isFinishing());
	}

	/** Checkout asks the address page for an address; the chosen one comes back for the freight. */
	@Test
	public void checkoutGetsTheFreightOfTheChosenAddress() {
		CheckOutActivity c = open(CheckOutActivity.class, "simpleid=1001-3&productnum=2");
		page(c, "phone/buyer/order/checkout?simpleid=1001-3&productnum=2");
		// The address link must start the address screen for a result with request code 1000.
		assertTrue(clickLink(web(c), "bralazo://address?addressid=5"));
		IntentForResult r = shadowOf(c).getNextStartedActivityForResult();
		assertEquals(AddressActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(1000, r.requestCode);

		// Built from the very intent checkout started, so the address screen receives checkout's
		// addressid=5 data.
		AddressActivity a = Robolectric.buildActivity(AddressActivity.class, r.intent).setup().get();
		page(a, "phone/buyer/order/addresslist?addressid=5");
		// The back button does not close the page; it asks the page's script for the chosen
		// address id, which the page sends back through a returncheckout link.
		a.findViewById(R.id.pageback).performClick();
		assertEquals("javascript:getAddressid()", loaded(web(a)));
		assertEquals("12", go(a, "bralazo://address_edit?12", PersonalAddressEditActivity.class));
		go(a, "bralazo://address_add", PersonalAddressAddActivity.class);
		// The query arrives percent-encoded (%3D for '='), yet the freight call below gets '7', so
		// the link is decoded before the id reaches checkout; the result code is 1000, not
		// RESULT_OK.
		clickLink(web(a), "bralazo://returncheckout?id%3D7");
		assertTrue(a.isFinishing());
		assertEquals(1000, shadowOf(a).getResultCode());
		// Passing the address screen's result to checkout makes its page ask for the freight of
		// address 7.
		shadowOf(c).receiveResult(r.intent, 1000, shadowOf(a).getResultIntent());
		assertEquals("javascript:getFreight('7')", loaded(web(c)));

		// no address chosen, or the page closed without a result: freight stays
		shadowOf(c).receiveResult(r.intent, 1000, new Intent().putExtra("data", "id=undefined,,,"));
		// The cancelled result carries a null intent, so checkout must cope with a missing data
		// extra without failing.
		shadowOf(c).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:getFreight('7')", loaded(web(c)));
	}

	@Test
	public void checkoutPaysThroughAlipay() throws Exception {
		CheckOutActivity c = open(CheckOutActivity.class, "simpleid=1002&productnum=1");
		// The same link is clicked three times; only the status set beforehand differs, and it
		// alone decides which toast appears.
		String pay = "bralazo://zfbpay?productname=%E8%A3%99&productdetail=x&price=25.50&orderno=A100";
		clickLink(web(c), pay);
		toast(c, R.string.payfail);
		PayTask.setResultStatusForTest("8000");
		clickLink(web(c), pay);
		// "8000" gives the paydoubt toast and, as checked next, keeps checkout open.
		toast(c, R.string.paydoubt);
		assertFalse(c.isFinishing());
		PayTask.setResultStatusForTest("9000");
		clickLink(web(c), pay);
		toast(c, R.string.paysuccess);
		// Only the "9000" success closes checkout.
		assertTrue(c.isFinishing());
	}

	/** The payment fields are split before they are decoded, so an '&' in a name stays in it. */
	@Test
	public void checkoutPaysWithTheWholeProductName() throws Exception {
		CheckOutActivity c = open(CheckOutActivity.class, "simpleid=1002&productnum=1");
		// %26 is an encoded '&' inside the product name; decoding the whole query before splitting
		// it would cut the name at that point and turn the rest into a separate field.
		clickLink(web(c), "bralazo://zfbpay?productname=%E8%A1%AC%E8%A1%AB%26%E8%A3%99&productdetail=x&price=25.50&orderno=A100");
		toast(c, R.string.payfail);
		// The order string quotes each field, so the whole name appears between quotes, followed
		// by body and total_fee in that order.
		assertTrue(PayTask.lastOrderForTest().contains("&subject=\"衬衫&裙\"&body=\"x\"&total_fee=\"25.50\""));
	}

	@Test
	public void orderListOpensDetailsPayAndEvaluate() throws Exception {
		OrderlistActivity l = open(OrderlistActivity.class, "state=1");
		page(l, "phone/buyer/order/list?state=1");
		assertEquals("orderid=9", go(l, "bralazo://showdetails?orderid=9", OrderdetailActivity.class));
		assertEquals("orderid=9", go(l, "bralazo://toevaluate?orderid=9", EvaluateActivity.class));
		// The pay link's data is fed to the pay screen below, whose page path shows the orderno
		// arriving intact.
		String data = go(l, "bralazo://topay?orderno=A100", PayActivity.class);

		PayActivity p = open(PayActivity.class, data);
		page(p, "phone/buyer/order/pay?orderno=A100");
		PayTask.setResultStatusForTest("9000");
		// The pay screen handles the same zfbpay link and status hook as checkout, and it closes
		// on "9000".
		clickLink(web(p), "bralazo://zfbpay?productname=a&productdetail=b&price=1.00&orderno=A100");
		toast(p, R.string.paysuccess);
		assertTrue(p.isFinishing());

		OrderdetailActivity d = open(OrderdetailActivity.class, "orderid=9");
		page(d, "phone/buyer/order/showdetails?orderid=9");
		assertEquals("orderid=9", go(d, "bralazo://orderservice?orderid=9", OrderServiceActivity.class));
		assertEquals("sku=1002", go(d, "bralazo://toproductdetail?sku=1002", ProductDetailActivity.class));
		clickLink(web(d), "bralazo://refreshlist");
		assertTrue(d.isFinishing());
	}

	/** Picks a picture for the page's request: it is uploaded and the page's script gets its url. */
	private String pickPicture(Activity a, String link, String script) throws Exception {
		// The content resolver serves a real 16 x 16 JPEG for this uri, so the picked file decodes
		// as an image.
		Uri uri = Uri.parse("content://pictures/1");
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri,
				() -> new ByteArrayInputStream(jpg.toByteArray()));
		// The page's link must start a GET_CONTENT chooser for images, which is answered below
		// with the registered uri.
		assertTrue(clickLink(web(a), link));
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		assertEquals("image/*", r.intent.getType());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The upload completes later, so the test waits until the web view has run the page's
		// script call.
		waitFor(() -> loaded(web(a)).startsWith(script));
		String js = loaded(web(a));
		// Turns the script call into JSON by cutting off the prefix and the closing parenthesis
		// and swapping single quotes for double: javascript:showpic('7','<url>') becomes
		// ["7","<url>"], where the first argument is the page's id and the last is the uploaded
		// file's url.
		JSONArray args = new JSONArray("[" + js.substring(script.length(), js.length() - 1).replace('\'', '"') + "]");
		String url = args.getString(args.length() - 1);
		// Fetching the upload must return a non-empty body, which shows the server stored the
		// file.
		assertEquals(server.getAddress() + "upload/2.jpg", url);
		assertFalse(HttpUtil.getRequest(url).isEmpty());
		return args.getString(0);
	}

	@Test
	public void evaluateUploadsPicturesAndCloses() throws Exception {
		EvaluateActivity e = open(EvaluateActivity.class, "orderid=9");
		page(e, "phone/buyer/order/toevaluate?orderid=9");
		// The link's pid comes back as the first argument of showpic.
		assertEquals("7", pickPicture(e, "bralazo://totakepic?pid=7", "javascript:showpic("));
		clickLink(web(e), "bralazo://closeevaluate");
		toast(e, R.string.evaluatesuccess);
		assertTrue(e.isFinishing());
	}

	@Test
	public void orderServiceUploadsPicturesAndReturnsToDetails() throws Exception {
		OrderServiceActivity s = open(OrderServiceActivity.class, "orderid=9");
		page(s, "phone/buyer/order/orderservice?orderid=9");
		// This link has no pid, so only the uploaded url is checked.
		pickPicture(s, "bralazo://totakepic", "javascript:showreturnpic(");
		clickLink(web(s), "bralazo://refreshdetails");
		assertTrue(s.isFinishing());
	}

	@Test
	public void returnListOpensTheReturnDetail() {
		OrderListReturnActivity l = open(OrderListReturnActivity.class, null);
		page(l, "phone/buyer/order/listreturn");
		String data = go(l, "bralazo://orderreturndetail?returnid=3", OrderReturnDetailActivity.class);
		OrderReturnDetailActivity d = open(OrderReturnDetailActivity.class, data);
		page(d, "phone/buyer/order/orderreturndetail?returnid=3");
		// refreshlistreturn closes the return detail.
		clickLink(web(d), "bralazo://refreshlistreturn");
		assertTrue(d.isFinishing());
	}

	@Test
	public void personalAddressesListAddAndEdit() {
		PersonalAddressActivity l = open(PersonalAddressActivity.class, null);
		page(l, "phone/user/buyer/address_list");
		// The edit link's query, the bare id 12, becomes the edit screen's data and is placed
		// inside its page path below.
		String id = go(l, "bralazo://address_edit?12", PersonalAddressEditActivity.class);
		go(l, "bralazo://address_add", PersonalAddressAddActivity.class);
		PersonalAddressEditActivity e = open(PersonalAddressEditActivity.class, id);
		page(e, "phone/user/buyer/12/address_edit");
		clickLink(web(e), "bralazo://address_edit_success");
		assertTrue(e.isFinishing());
		PersonalAddressAddActivity a = open(PersonalAddressAddActivity.class, null);
		page(a, "phone/user/buyer/address_add");
		clickLink(web(a), "bralazo://address_add_success");
		assertTrue(a.isFinishing());
	}

	@Test
	public void userAddressReturnsTheChosenAddress() {
		UserAddressActivity u = open(UserAddressActivity.class, "addressid=5");
		page(u, "phone/user/buyer/address_list?addressid=5");
		// The back key, like the address screen's back button, asks the page for the chosen
		// address instead of closing.
		u.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:getAddressid()", loaded(web(u)));
		clickLink(web(u), "bralazo://returncheckout?id=5");
		assertTrue(u.isFinishing());
		assertEquals(1000, shadowOf(u).getResultCode());
		// The result holds the link's query, id=5, under result code 1000, the same code the
		// address screen uses.
		assertEquals("id=5", shadowOf(u).getResultIntent().getStringExtra("data"));
	}
}
