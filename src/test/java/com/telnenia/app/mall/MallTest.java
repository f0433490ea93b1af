/*
 * Tests of the coin mall against the test server's seed data: three goods and 100 coins for a new
 * user. openMall waits until the goods list holds the expected rows. clickRow clicks a view in one
 * row and returns the intent it started. exchangeForm follows that intent to a filled-in exchange
 * form, and submit clicks confirm and waits for the result. The tests then check the screens and
 * the server's store of users and orders.
 */
package com.telnenia.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.mine.ExchangeGoodsActivity;
import com.telnenia.app.activity.mine.GoldMallActivity;
import com.telnenia.app.activity.mine.GoodsDetailsActivity;
import com.telnenia.app.activity.mine.OrderActivity;
import com.telnenia.app.activity.mine.OrderDetailsActivity;
import com.telnenia.app.activity.mine.TaskActivity;
import com.telnenia.app.widget.view.AutoTextView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The coin mall: goods and coins, details, exchanges, orders, tasks. */
public class MallTest extends AppTestBase {

	private GoldMallActivity openMall(int goods) {
		GoldMallActivity mall = launch(GoldMallActivity.class, null);
		ListView lv = mall.findViewById(R.id.pull_listview);
		// rows skips the header and footer views, so goods is compared with the goods rows only.
		await(() -> rows(lv).getCount() == goods);
		return mall;
	}

	/** Clicks view id of the mall's goods row i and returns the screen it asks for. */
	private Intent clickRow(GoldMallActivity mall, int i, int id) {
		ListView lv = mall.findViewById(R.id.pull_listview);
		rows(lv).getView(i, null, lv).findViewById(id).performClick();
		return shadowOf(mall).getNextStartedActivity();
	}

	/** Goes from the mall to goods row i's exchange form and fills it in. */
	private ExchangeGoodsActivity exchangeForm(int i, String name, String phone, String address, String remark) {
		// Opens a fresh mall of three goods each time, so the caller only picks the row.
		Intent form = clickRow(openMall(3), i, R.id.ui_exchange);
		ExchangeGoodsActivity ex = launch(ExchangeGoodsActivity.class, form);
		((EditText) ex.findViewById(R.id.ui_username)).setText(name);
		((EditText) ex.findViewById(R.id.ui_user_phone)).setText(phone);
		((EditText) ex.findViewById(R.id.ui_user_address)).setText(address);
		((EditText) ex.findViewById(R.id.ui_remark)).setText(remark);
		return ex;
	}

	private void submit(ExchangeGoodsActivity ex) {
		// Resetting first stops the await below from passing on a toast left by an earlier submit.
		ShadowToast.reset();
		ex.findViewById(R.id.ui_confirm).performClick();
		// The wait also needs confirm enabled again, so the checks after submit see a finished
		// attempt.
		await(() -> ShadowToast.getLatestToast() != null && ex.findViewById(R.id.ui_confirm).isEnabled());
	}

	@Test
	public void mallListsSeedGoodsAndMyCoins() {
		loginAs("mall-list");
		GoldMallActivity mall = openMall(3);
		// The coin count is awaited on its own after the goods rows appear.
		await(() -> text(mall, R.id.ui_my_golds).equals("我的金币数 100"));
		ListView lv = mall.findViewById(R.id.pull_listview);
		View row = rows(lv).getView(0, null, lv);
		assertEquals("旅行双肩背包", text(row, R.id.ui_goods_title));
		assertEquals("80", text(row, R.id.ui_gold));
		assertEquals("还剩5件", text(row, R.id.ui_inventory));
		assertEquals("兑换记录", text(mall, R.id.ui_handle));

		mall.findViewById(R.id.ui_handle).performClick();
		assertEquals(OrderActivity.class.getName(), next(mall));
	}

	/**
	 * Blanks the picture of the second seed goods, so row 1 has no picture while row 0 has one.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void aRowReusedForGoodsWithoutAPictureShowsNone() {
		((Map<String, Object>) server.store.seedList("goods").get(1)).put("goods_img", "");
		ListView lv = openMall(3).findViewById(R.id.pull_listview);
		View row = rows(lv).getView(0, null, lv);
		ImageView pic = row.findViewById(R.id.iv_goods_pic);
		// Waits until row 0 shows its loaded picture rather than the default header image.
		await(() -> pic.getDrawable() != null && shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.user_header_default_n);
		// Binding row 1 into row 0's view must clear the old picture rather than leave it showing.
		rows(lv).getView(1, row, lv);
		assertNull(pic.getDrawable());
	}

	@Test
	public void withoutLoginExchangeAndRecordsOpenLogin() {
		GoldMallActivity mall = openMall(3);
		assertEquals(View.GONE, mall.findViewById(R.id.ui_my_golds).getVisibility());
		// When logged out, the exchange button opens login instead of the form, and so does
		// toOrder.
		assertEquals(LoginActivity.class.getName(), clickRow(mall, 0, R.id.ui_exchange).getComponent().getClassName());
		mall.toOrder();
		assertEquals(LoginActivity.class.getName(), next(mall));
	}

	@Test
	public void goodsDetailsShowPriceStockAndMyCoins() {
		loginAs("mall-details");
		Intent details = clickRow(openMall(3), 1, R.id.ui_goods_title);
		GoodsDetailsActivity d = launch(GoodsDetailsActivity.class, details);
		assertEquals("10元话费", text(d, R.id.ui_goods_title));
		await(() -> text(d, R.id.ui_gold).equals("所需金币：50"));
		assertEquals("剩余库存：10", text(d, R.id.ui_inventory));
		assertEquals("已兑换：0", text(d, R.id.ui_sellcount));
		assertEquals("我的金币数 100", text(d, R.id.ui_my_golds));
	}

	@Test
	public void exchangeTakesCoinsAndStockAndListsTheOrder() throws Exception {
		int uid = loginAs("mall-buyer");
		// Row 0 costs 80 of the 100 coins. The first submit, with an empty name, is refused.
		ExchangeGoodsActivity ex = exchangeForm(0, "", "13800000000", "北京", "");
		submit(ex);
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());

		((EditText) ex.findViewById(R.id.ui_username)).setText("张三");
		submit(ex);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// 100 − 80 = 20 coins remain on the server after one exchange.
		assertEquals(20, server.store.user(uid).get("golds"));
		assertEquals(1, server.store.orders.size());

		// A successful exchange starts the order list, which is launched here with that intent.
		OrderActivity orders = launch(OrderActivity.class, shadowOf(ex).getNextStartedActivity());
		ListView lv = orders.findViewById(R.id.pull_listview);
		await(() -> rows(lv).getCount() == 1);
		View row = rows(lv).getView(0, null, lv);
		assertEquals("旅行双肩背包", text(row, R.id.ui_goods_title));
		assertEquals("等待审核", text(row, R.id.ui_state));

		GoldMallActivity mall = openMall(3);
		await(() -> text(mall, R.id.ui_my_golds).equals("我的金币数 20"));
		AutoTextView ticker = mall.findViewById(R.id.ui_user_exchange_info);
		// The ticker names the buyer as 用户 followed by the uid.
		assertEquals("［用户" + uid + "］ 成功兑换 旅行双肩背包", ((TextView) ticker.getCurrentView()).getText().toString());
		ListView goods = mall.findViewById(R.id.pull_listview);
		// Stock falls from 5 to 4 after the exchange.
		assertEquals("还剩4件", text(rows(goods).getView(0, null, goods), R.id.ui_inventory));

		// coming back to the mall loads the records again and keeps one copy of them
		server.store.user(uid).put("golds", 25);
		// callActivityOnStart repeats the mall's onStart, which reloads coins and exchange
		// records. The reflection check shows that the reload did not append a second copy of the
		// one record.
		new Instrumentation().callActivityOnStart(mall);
		await(() -> text(mall, R.id.ui_my_golds).equals("我的金币数 25"));
		Field records = GoldMallActivity.class.getDeclaredField("exchangeOrderList");
		records.setAccessible(true);
		assertEquals(1, ((List<?>) records.get(mall)).size());
	}

	@Test
	public void exchangeRefusedForTooFewCoins() {
		int uid = loginAs("mall-poor");
		// Row 2 costs more than the 100 coins, so coins and orders stay unchanged and no order
		// screen opens.
		ExchangeGoodsActivity ex = exchangeForm(2, "李四", "13900000000", "上海", "");
		submit(ex);
		assertEquals("金币不足，兑换失败", ShadowToast.getTextOfLatestToast());
		assertEquals(100, server.store.user(uid).get("golds"));
		assertTrue(server.store.orders.isEmpty());
		assertEquals(null, shadowOf(ex).getNextStartedActivity());
	}

	@Test
	public void goodsWithoutAddressNeedARemark() {
		loginAs("mall-remark");
		ExchangeGoodsActivity ex = exchangeForm(1, "", "", "", "");
		// Row 1, the phone credit, hides the address field, so the remark becomes the field that
		// must be filled.
		assertEquals(View.GONE, ex.findViewById(R.id.ui_address).getVisibility());
		submit(ex);
		assertEquals("请填写备注信息", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.orders.isEmpty());
	}

	@Test
	public void orderDetailsShowContactStateAndStock() {
		loginAs("mall-order");
		ExchangeGoodsActivity ex = exchangeForm(0, "王五", "13700000000", "广州", "");
		submit(ex);
		OrderActivity orders = launch(OrderActivity.class, shadowOf(ex).getNextStartedActivity());
		ListView lv = orders.findViewById(R.id.pull_listview);
		await(() -> rows(lv).getCount() == 1);
		// Clicks the first data row by its position after any header views.
		int pos = lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, 0);

		OrderDetailsActivity d = launch(OrderDetailsActivity.class, shadowOf(orders).getNextStartedActivity());
		assertEquals("王五", text(d, R.id.ui_name_text));
		assertEquals("广州", text(d, R.id.ui_address_text));
		TextView state = d.findViewById(R.id.ui_state);
		assertEquals("等待审核", state.getText().toString());
		// The waiting-review state shows in blue.
		assertEquals(d.getResources().getColor(R.color.blue), state.getCurrentTextColor());
		// Stock 4 reflects the exchange just made. It loads after the screen opens, so it is
		// awaited.
		await(() -> text(d, R.id.ui_inventory).equals("库存： 4"));
	}

	@Test
	public void taskListShowsOnlyTheRewardsItHas() {
		GoldMallActivity mall = openMall(3);
		mall.findViewById(R.id.howto_gold).performClick();
		TaskActivity tasks = launch(TaskActivity.class, shadowOf(mall).getNextStartedActivity());
		ListView lv = tasks.getListView();
		// Waits for the adapter to exist and hold all four tasks.
		await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("每日签到", text(first, R.id.name));
		assertEquals("金币 5", text(first, R.id.gold));
		assertEquals(View.VISIBLE, first.findViewById(R.id.remark).getVisibility());
		View share = lv.getAdapter().getView(3, null, lv);
		// The fourth task has an experience reward but no coin reward or remark, so those two
		// views are hidden.
		assertEquals(View.GONE, share.findViewById(R.id.gold).getVisibility());
		assertEquals(View.VISIBLE, share.findViewById(R.id.experience).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.remark).getVisibility());
	}
}
