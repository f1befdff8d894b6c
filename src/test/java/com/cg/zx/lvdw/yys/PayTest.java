/*
 * Exercises AppActivity.payPoint through each billing stub and compares the whole log that one pay
 * leaves: a PREPARE analytics event, the SDK's call, an OK or FAIL event and the native
 * payResultCode. The stubs decide each outcome from static switches that tests set; unpay() resets
 * those switches after every test, or they would carry into the next one. launch() puts
 * AppActivity on top of the task list, because a request is expected to be ignored while a pay is
 * running under another activity. The CMCC, Unicom and free-test paths are reached through post(),
 * which sends their message code once a payPoint's own log has been cleared.
 */
package com.cg.zx.lvdw.yys;

import static com.cg.zx.lvdw.yys.LaunchTest.calls;
import static com.cg.zx.lvdw.yys.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * Codes posted to AppActivity.mHandler to reach a pay path directly.
	 */
	private static final int PAY_RESULT_OK = 1;
	private static final int PAY_TEST_CONFIRM_POP = 9;
	private static final int PAY_START_CMCC = 11;
	private static final int PAY_START_UNICOM = 15;
	private AppActivity activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// A request is checked against the top activity (see
		// requestWhilePayingUnderAnotherActivityIsIgnored), so each test starts with the app's own
		// activity on top.
		topActivity("com.cg.zx.lvdw.yys.AppActivity");
		ShadowLog.clear();
	}

	@After
	public void unpay() {
		// Puts each stub back on its failing default: EgamePay unpaid, no CMCC payload, Unicom
		// status 2.
		EgamePay.setPaid(false);
		GameInterface.setPaid(null);
		Utils.setPayStatus(2);
	}

	private void topActivity(String className) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The package is everything before the last dot, so "com.example.OtherActivity" gives
		// "com.example"; only the shadow's task list changes, and no activity is started.
		task.topActivity = new ComponentName(className.substring(0, className.lastIndexOf('.')), className);
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(List.of(task));
	}

	/** The game asks for pay id {@code id} more than 3 s after the last pay, on page 3 at level 2. */
	private static void payPoint(String id) {
		// preSendPayTime holds AppActivity's time of the previous request; setting it to 0 keeps
		// an earlier pay in the same test from tripping the 3 s retry guard.
		ReflectionHelpers.setStaticField(AppActivity.class, "preSendPayTime", 0L);
		AppActivity.payPoint(id, 0, "title", "detail", 0, 0, 2, 3);
	}

	/** A pay id's earlier request, after which the game posts {@code what} itself. */
	private static void post(String id, int what) {
		payPoint(id);
		// The first idle lets payPoint's own handling run, and clearing its log leaves calls()
		// with only what the posted message produces.
		idle();
		ShadowLog.clear();
		AppActivity.mHandler.sendEmptyMessage(what);
		idle();
	}

	private static String event(String name, String sdk, String id, int rmb) {
		// Built as a HashMap because the expected text must match how the app's map prints, and
		// HashMap's toString order follows the keys' hashes, not the order of insertion.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pay_sdk_name", sdk);
		map.put("pay_id", id);
		map.put("pay_rmb", "" + rmb);
		map.put("pay_title", "title");
		// The page and level that payPoint's last two arguments (level 2, page 3) are expected to
		// produce.
		map.put("page_name", "PAGE_GARDEN");
		map.put("level", "Level : 3");
		return "MobclickAgent: onEvent " + name + " " + map;
	}

	/** What one pay logs: its PREPARE event, the SDK's call, its OK or FAIL event and the game's result. */
	private static List<String> pay(String name, String sdk, String id, int rmb, String sdkCall, boolean ok) {
		// For example, pay("PAY_BUY_ITEM_BAG", "sdk_telcom", "4", 20, call, false) gives the
		// PREPARE event, then call, then the PAY_BUY_ITEM_BAG_FAIL event, then "cocos2dcpp:
		// payResultCode(4, 1)". The native code is 0 for success and 1 for failure.
		return List.of(event(name + "_PREPARE", sdk, id, rmb), sdkCall,
				event(name + (ok ? "_OK" : "_FAIL"), sdk, id, rmb),
				"cocos2dcpp: payResultCode(" + id + ", " + (ok ? 0 : 1) + ")");
	}

	private static boolean waitingDialogShownAndGone() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// True only if the latest dialog is a ProgressDialog that has already been dismissed,
		// meaning a waiting dialog was shown for the pay and closed when its result came back.
		return dialog instanceof ProgressDialog && !dialog.isShowing();
	}

	@Test
	public void telecomPayFailsWhenUnpaid() {
		payPoint("4");
		// EgamePay answers inside pay(), so the whole pay is logged by the time idle() returns.
		idle();

		assertEquals(pay("PAY_BUY_ITEM_BAG", "sdk_telcom", "4", 20,
				"EgamePay: pay {toolsDesc=detail, toolsAlias=TOOL6}", false), calls());
		assertTrue(waitingDialogShownAndGone());
		assertEquals("交易失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void telecomPaySucceedsWhenPaid() {
		EgamePay.setPaid(true);
		payPoint("0");
		idle();

		assertEquals(pay("PAY_BUY_COIN_BAG_3", "sdk_telcom", "0", 10,
				"EgamePay: pay {toolsDesc=detail, toolsAlias=TOOL1}", true), calls());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachPayIdHasItsTelecomAliasAndPrice() {
		// Indexed by pay id. The aliases swap at the end: id 4 (ITEM_BAG, 20) uses TOOL6 and id 5
		// (PLANT_FOOD_BAG, 6) uses TOOL5.
		String[] aliases = {"TOOL1", "TOOL2", "TOOL3", "TOOL4", "TOOL6", "TOOL5"};
		String[] names = {"COIN_BAG_3", "COIN_BAG_2", "COIN_BAG_1", "LIFE_LIMIT", "ITEM_BAG", "PLANT_FOOD_BAG"};
		int[] prices = {10, 8, 4, 4, 20, 6};
		for (int id = 0; id < 6; id++) {
			// Cleared every round so that get(0) and get(1) are this id's PREPARE event and SDK
			// call; only those two are checked.
			ShadowLog.clear();
			payPoint("" + id);
			idle();
			List<String> calls = calls();
			assertEquals(event("PAY_BUY_" + names[id] + "_PREPARE", "sdk_telcom", "" + id, prices[id]), calls.get(0));
			assertEquals("EgamePay: pay {toolsDesc=detail, toolsAlias=" + aliases[id] + "}", calls.get(1));
		}
	}

	@Test
	public void unknownPayIdIsRefusedWithoutEvents() {
		// 6 is just past the known ids 0 to 5, so nothing may be logged and only the toast is
		// expected.
		payPoint("6");
		idle();

		assertEquals(List.of(), calls());
		assertEquals("无效的道具", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void secondRequestWithinThreeSecondsAsksToRetry() {
		payPoint("1");
		idle();
		ShadowLog.clear();
		// Calls payPoint directly, without resetting preSendPayTime, so this request falls within
		// 3 s of the first and is expected to be refused with nothing logged.
		AppActivity.payPoint("2", 0, "title", "detail", 0, 0, 2, 3);
		idle();

		assertEquals(List.of(), calls());
		assertEquals("支付间隔较短，请稍后重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void requestWhilePayingUnderAnotherActivityIsIgnored() {
		payPoint("1");
		// Nothing runs between the two requests, so the first pay is still pending when another
		// activity is put on top. The helper zeroes preSendPayTime, so the second request is
		// dropped by the top-activity check, not by the 3 s guard, and only id 1's log remains.
		topActivity("com.example.OtherActivity");
		payPoint("2");
		idle();

		assertEquals(pay("PAY_BUY_COIN_BAG_2", "sdk_telcom", "1", 8,
				"EgamePay: pay {toolsDesc=detail, toolsAlias=TOOL2}", false), calls());
	}

	@Test
	public void cmccPayUsesBillingIndexAndSucceedsWhenPaid() {
		// Any payload other than null or "10" is expected to count as paid.
		GameInterface.setPaid("0");
		post("5", PAY_START_CMCC);

		assertEquals(pay("PAY_BUY_PLANT_FOOD_BAG", "sdk_cmcc", "5", 6,
				"GameInterface: doBilling 006", true), calls());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cmccPayFailsWhenUnpaidOrWhenResultOneCarries10() {
		// With null the stub reports result 2. With "10" it reports result 1 carrying that
		// payload, which is still expected to end as a failure.
		for (Object payload : new Object[] {null, "10"}) {
			GameInterface.setPaid(payload);
			post("3", PAY_START_CMCC);

			assertEquals(pay("PAY_BUY_LIFE_LIMIT", "sdk_cmcc", "3", 4,
					"GameInterface: doBilling 004", false), calls());
			assertEquals("交易失败！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void unicomPaySucceedsOnStatus1() {
		Utils.setPayStatus(1);
		// The Unicom alias uses the same three-digit form, so id 2 gives 003.
		post("2", PAY_START_UNICOM);

		assertEquals(pay("PAY_BUY_COIN_BAG_1", "sdk_unicom", "2", 4,
				"Utils: pay 003", true), calls());
		assertTrue(waitingDialogShownAndGone());
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unicomPayFailsOnStatus2And3() {
		// Both status 2 and status 3 are expected to produce the same FAIL log, here with id 4 and
		// alias 005.
		for (int status = 2; status <= 3; status++) {
			Utils.setPayStatus(status);
			post("4", PAY_START_UNICOM);

			assertEquals(pay("PAY_BUY_ITEM_BAG", "sdk_unicom", "4", 20,
					"Utils: pay 005", false), calls());
			assertEquals("交易失败！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void freeTestDialogPaysOnConfirmAndFailsOnCancel() {
		// Each case gives a button, the native call expected for it and the toast expected after
		// it; no analytics event is expected from this dialog.
		Object[][] cases = {{AlertDialog.BUTTON_POSITIVE, "payResultCode(0, 0)", "交易成功！"},
				{AlertDialog.BUTTON_NEGATIVE, "payResultCode(0, 1)", "购买失败"}};
		for (Object[] c : cases) {
			post("0", PAY_TEST_CONFIRM_POP);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("免计费测试弹框", shadowOf(dialog).getTitle());
			// Cleared once the dialog is up, so only the effects of the click are compared.
			ShadowLog.clear();
			dialog.getButton((Integer) c[0]).performClick();
			idle();

			assertEquals(List.of("cocos2dcpp: " + c[1]), calls());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(dialog.isShowing());
		}
	}
}
