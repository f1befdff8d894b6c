/*
 * Checks what AppActivity does when it is created and as it moves through its lifecycle, by
 * reading the SDK and native-game calls back from Robolectric's log. calls() and idle() are shared
 * with GameCallsTest and PayTest. calls() turns the log into an ordered list that can be compared
 * whole. idle() runs whatever handler messages are posted, so their effects are in place before
 * the checks.
 */
package com.cg.zx.lvdw.yys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	/**
	 * The log tags that count as calls; calls() drops entries with any other tag, such as
	 * Robolectric's own.
	 */
	private static final Set<String> STAND_INS = Set.of("cocos2dcpp", "CGSdkManager", "AnalyticsConfig",
			"MobclickAgent", "EgameAgent", "EgamePay", "GameInterface", "Utils", "CheckTool");

	/** What the native game and the SDK stand-ins logged, in order, as "tag: message". */
	static List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (STAND_INS.contains(item.tag)) {
				calls.add(item.tag + ": " + item.msg);
			}
		}
		return calls;
	}

	/** Runs what is queued on the main looper. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchStartsTheSdksAndShowsTheGameView() {
		// Only create() runs, so the list holds just what onCreate logs, in the order the SDKs are
		// set up.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();

		List<String> calls = calls();
		assertEquals(List.of("CGSdkManager: Init CG_PUSH_APP_ID_PLACEHOLDER ZX_CRUSH_LDW_TELCOM",
				"AnalyticsConfig: setAppkey UMENG_APP_KEY_PLACEHOLDER",
				"AnalyticsConfig: setChannel ZX_CRUSH_LDW_TELCOM",
				"AnalyticsConfig: enableEncrypt true",
				"GameInterface: initializeApp",
				"EgamePay: init"), calls);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The Cocos2dxActivity stub sets onCreateView()'s result as the content view, which makes
		// it the content's first child.
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) content.getChildAt(0);
		assertSame(Cocos2dxGLSurfaceView.getInstance(), view);
		// Reads GLSurfaceView's private chooser by field name. Each "Name=n" entry is checked
		// against the chooser field mNameSize; for example, "Depth=16" expects mDepthSize to be
		// 16. These are the six sizes given to setEGLConfigChooser.
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		for (String size : new String[] {"Red=5", "Green=6", "Blue=5", "Alpha=0", "Depth=16", "Stencil=8"}) {
			String[] field = size.split("=");
			assertEquals(size, Integer.parseInt(field[1]),
					(int) ReflectionHelpers.getField(chooser, "m" + field[0] + "Size"));
		}
	}

	@Test
	public void lifecycleTellsTheGameFirstAndThenTheSdks() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		// Clearing after create() limits the check to what happens from start() to destroy().
		ShadowLog.clear();

		controller.start().resume().pause().stop().destroy();

		// start and stop are expected to log nothing. resume and pause must reach the native game
		// before any SDK, and destroy ends with CGSdkManager.onExit.
		assertEquals(List.of("cocos2dcpp: onResumeEvent()", "CGSdkManager: onResume", "MobclickAgent: onResume",
				"EgameAgent: onResume", "Utils: onResume",
				"cocos2dcpp: onPauseEvent()", "MobclickAgent: onPause", "Utils: onPause", "EgameAgent: onPause",
				"CGSdkManager: onExit"), calls());
	}
}
