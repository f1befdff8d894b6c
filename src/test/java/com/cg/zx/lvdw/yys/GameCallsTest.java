/*
 * Drives AppActivity's static entry points and handler messages under Robolectric and checks what
 * they cause: dialogs, a queued EXIT_GAME, entries in the log that LaunchTest.calls() reads, and
 * answers from shadowed system services. Each test starts from an activity that launch() has fully
 * set up and whose startup log has been cleared, so calls() holds only what the test triggered.
 * Every exit flow goes through clickQueuesExit, which clicks one dialog button and inspects the
 * handler before the exit message can run. The int constants are the codes the tests post to
 * AppActivity.mHandler.
 */
package com.cg.zx.lvdw.yys;

import static com.cg.zx.lvdw.yys.LaunchTest.calls;
import static com.cg.zx.lvdw.yys.LaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
	/**
	 * Codes posted to AppActivity.mHandler; each test depends on these values being the ones that
	 * handler acts on, or its sends change nothing.
	 */
	private static final int OPEN_SOUND = 5;
	private static final int CLOSE_SOUND = 6;
	private static final int EXIT_GAME = 7;
	private static final int EXIT_CONFIRM = 8;
	private static final int EXIT_GAME_FOR_CMCC = 12;
	private AppActivity activity;

	@Before
	public void launch() {
		// setup() runs create, start, postCreate, resume and visible, so the activity is on screen
		// and able to show the dialogs these tests click.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Drops the SDK calls logged at launch so they never appear in a test's calls().
		ShadowLog.clear();
	}

	/**
	 * Clicks a button of the dialog on screen and tells whether that queued EXIT_GAME, which is taken off
	 * the queue before it can end the test's process.
	 */
	private static boolean clickQueuesExit(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		// Runs only the first queued task, which delivers the click to the dialog's listener; a
		// full idle here could also run an EXIT_GAME that listener queued before it is checked and
		// removed.
		shadowOf(Looper.getMainLooper()).runOneTask();
		boolean queued = AppActivity.mHandler.hasMessages(EXIT_GAME);
		AppActivity.mHandler.removeMessages(EXIT_GAME);
		// Runs what the click left queued, including the dismissal the next line checks.
		idle();
		assertFalse(dialog.isShowing());
		return queued;
	}

	@Test
	public void applicationExitAsksTelecomAndQueuesExitOnConfirm() {
		// The exit request is expected to show CheckTool's dialog, whose positive button calls the
		// callback's exit().
		AppActivity.onApplicationExit();
		idle();

		assertTrue(clickQueuesExit(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void cancellingAnExitDialogKeepsTheGame() {
		AppActivity.onApplicationExit();
		idle();
		// CheckTool's dialog is cancelled first and then the app's own EXIT_CONFIRM dialog;
		// neither cancel may queue EXIT_GAME, and the activity must still be running at the end.
		assertFalse(clickQueuesExit(AlertDialog.BUTTON_NEGATIVE));

		AppActivity.mHandler.sendEmptyMessage(EXIT_CONFIRM);
		idle();
		assertFalse(clickQueuesExit(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cmccAndOwnExitDialogsQueueExitOnConfirm() {
		// EXIT_GAME_FOR_CMCC is expected to show GameInterface's dialog, whose positive button
		// calls onConfirmExit().
		AppActivity.mHandler.sendEmptyMessage(EXIT_GAME_FOR_CMCC);
		idle();
		assertTrue(clickQueuesExit(AlertDialog.BUTTON_POSITIVE));

		AppActivity.mHandler.sendEmptyMessage(EXIT_CONFIRM);
		idle();
		// Only the app's own dialog sets a title, because the CheckTool and GameInterface dialogs
		// set just a message, so this tells the dialogs apart.
		assertEquals("退出游戏", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(clickQueuesExit(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void moreGamesAsksTelecom() {
		AppActivity.onViewMoreGame();
		idle();

		// An exact list, so the more-games request must also log no analytics event.
		assertEquals(List.of("CheckTool: more"), calls());
	}

	@Test
	public void soundMessagesReachTheGame() {
		AppActivity.mHandler.sendEmptyMessage(OPEN_SOUND);
		AppActivity.mHandler.sendEmptyMessage(CLOSE_SOUND);
		idle();

		// Both messages are queued before idle() runs them, so the log follows the order in which
		// they were sent.
		assertEquals(List.of("cocos2dcpp: onOpenSound()", "cocos2dcpp: onCloseSound()"), calls());
	}

	@Test
	public void versionIsTheManifestsOr10WhenTheLookupFails() {
		// Robolectric registers the package with the versionName from the manifest; after
		// removePackage the package lookup throws, and getVersion is expected to fall back to
		// "1.0".
		assertEquals("1.0.1", AppActivity.getVersion());

		shadowOf(activity.getPackageManager()).removePackage("com.cg.zx.lvdw.yys");
		assertEquals("1.0", AppActivity.getVersion());
	}

	@Test
	public void magicFileIsFoundInExternalStorageRoot() throws Exception {
		File magic = new File(Environment.getExternalStorageDirectory(), "dpl.tg");
		// Robolectric's external storage root starts without the file, so -1 is expected;
		// createNewFile returns true only because the file did not exist yet.
		assertEquals(-1, AppActivity.isMagicFileExist());

		assertTrue(magic.createNewFile());
		assertEquals(1, AppActivity.isMagicFileExist());
	}

	@Test
	public void imsiIsTheSubscriberIdOrEmpty() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId("460001234567890");
		assertEquals("460001234567890", AppActivity.getImsi(activity));

		shadowOf(telephony).setSubscriberId(null);
		// A null subscriber id is expected to come back as the empty string, not as null.
		assertEquals("", AppActivity.getImsi(activity));
	}

	@Test
	public void excuteGivesThatManyLettersAndDigits() {
		assertTrue(AppActivity.excute(40).matches("[0-9a-zA-Z]{40}"));
		assertEquals("", AppActivity.excute(0));
	}

	@Test
	public void pageAnalyseSendsKnownPagesOnly() {
		// The two calls differ only in their first argument, and only the second is expected to
		// log an event.
		AppActivity.onUmengPageAnalyse(3, 4);
		AppActivity.onUmengPageAnalyse(5, 4);

		assertEquals(List.of("MobclickAgent: onEvent PAGE_GARDEN {level=Level : 5}"), calls());
	}
}
