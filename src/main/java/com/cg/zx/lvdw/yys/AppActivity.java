/*
 * Connects a Cocos2d-x game to carrier billing SDKs, analytics and exit dialogs from one activity.
 * Static entry points such as payPoint, onApplicationExit and onViewMoreGame store request data in
 * static fields and post message codes to the shared EventHandler, which runs the matching SDK
 * call on its own thread. A purchase walks PAY_MODE starting at mCurModeIndex: each SDK callback
 * either posts PAY_RESULT_OK or calls payFailedDo, which moves to the next mode or posts
 * PAY_RESULT_FAIL. Result messages are passed to native code on the GL thread, and bPaying and
 * mCurModeIndex are reset there for the next purchase. onCreate must run before any static entry
 * point, because they all use mContext and mHandler.
 */
package com.cg.zx.lvdw.yys;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.unicom.dcLoader.Utils;
import com.zx.cg.p.sdk.CGSdkManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity {
	private static final String TAG = "Lvdw";
	private static final String ACTIVITY_NAME = "AppActivity";
	private static final String ACTIVITY_PKG_NAME = "com.cg.zx.lvdw.yys";
	private static final boolean bFree = false;
	private static final String CG_PUSH_APP_ID = "CG_PUSH_APP_ID_PLACEHOLDER";
	private static final String CHANNEL_ID_NAME = "ZX_CRUSH_LDW_TELCOM"; 
	private static final String UMENG_APP_ID = "UMENG_APP_KEY_PLACEHOLDER";
	private static final String SDK_NAME_CMCC = "sdk_cmcc";
	private static final String SDK_NAME_TELCOM = "sdk_telcom";
	private static final String SDK_NAME_UNICOM = "sdk_unicom";
	/**
	 * Pay ids arrive as decimal strings in mPayId. These values index iPayMoneyYYS and choose SDK
	 * aliases and analytics event names. Note that COIN_BAG_3 is 0 and COIN_BAG_1 is 2.
	 */
	private final int PAY_BUY_COIN_BAG_3 = 0;
	private final int PAY_BUY_COIN_BAG_2 = 1;
	private final int PAY_BUY_COIN_BAG_1 = 2;
	private final int PAY_BUY_LIFE_LIMIT = 3;
	private final int PAY_BUY_ITEM_BAG = 4;
	private final int PAY_BUY_PLANT_FOOD_BAG = 5;
	private final int PAY_BUY_MAX = 6;
	/**
	 * Created in onCreate, so it is bound to the activity's thread, and messages posted from any
	 * thread are handled there.
	 */
	public static EventHandler mHandler;
	private static Context mContext;
	/**
	 * Request state from the latest payPoint call, read later by the SDK starters and the
	 * analytics events. mPayId must parse as an int for those readers.
	 */
	private static String mPayId = "";
	private static int  mPrice = 0;
	private static String mTitle = "";
	private static String mDetail = "";
	private static int mLevel = -1;
	private static int mPageId = -1;
	private static final int PAY_MODE_NULL = -1;
	private static final int PAY_MODE_ONLY_CMCC = 1;
	private static final int PAY_MODE_ONLY_TELCOM = 2;
	private static final int PAY_MODE_ONLY_UNICOM = 3;
	/**
	 * Order in which payment modes are tried. payFailedDo and the 3-second rule in payPoint move
	 * mCurModeIndex forward through it, and an index past the end means PAY_MODE_NULL.
	 */
	private static int[] PAY_MODE = {
		PAY_MODE_ONLY_TELCOM
	};
	private static int mCurModeIndex = 0;
	/**
	 * The index equals the PAY_BUY_* value, so PAY_BUY_ITEM_BAG (4) costs 20. getPayPrice reads it
	 * only for analytics fields.
	 */
	private static final int[] iPayMoneyYYS =                  //各计费点价格，按 pay id 顺序排列
	{
		10, 8, 4, 4, 20, 6
	};
	/**
	 * Message codes for EventHandler. These codes and VIEW_MORE_GAME (4) must stay distinct,
	 * because the handler tells requests apart only by msg.what.
	 */
	private static final int PAY_RESULT_OK = 1;
	private static final int PAY_RESULT_FAIL = 2;
	private static final int PAY_RESULT_CANCEL = 3;
	private static final int OPEN_SOUND = 5;
	private static final int CLOSE_SOUND = 6;
	private static final int EXIT_GAME = 7;
	private static final int EXIT_CONFIRM = 8;
	private static final int PAY_TEST_CONFIRM_POP = 9;
	private static final int PAY_WAITING = 10;
	private static final int PAY_START_CMCC = 11;
	private static final int EXIT_GAME_FOR_CMCC = 12;
	private static final int PAY_START_TELCOM = 13;
	private static final int EXIT_GAME_FOR_TELCOM = 14;
	private static final int PAY_START_UNICOM = 15;
	/**
	 * Shared single instances: showWaiting and showToast each create at most one and reuse it.
	 */
	private static ProgressDialog mProgressDialog = null;
	private static Toast mToast = null;
	private static final int VIEW_MORE_GAME = 4;
	/**
	 * Time of the last accepted pay request or waiting-dialog dismissal, compared with a 3000 ms
	 * window in payPoint.
	 */
	private static long preSendPayTime = 0;
	/**
	 * True while a purchase is in flight. It blocks new payPoint calls until a result message, the
	 * PAY_WAITING toast or the top-activity check clears it.
	 */
	private static boolean bPaying = false;
	/**
	 * Sets the static context and handler first, because every static entry point needs them. It
	 * then initialises promotion, analytics and both billing SDKs, with mCurModeIndex starting at
	 * the first mode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		mHandler = new EventHandler();
		// 推广SDK
		CGSdkManager.Init(this, CG_PUSH_APP_ID, CHANNEL_ID_NAME);
		// 统计 SDK
		AnalyticsConfig.setAppkey(UMENG_APP_ID);
		AnalyticsConfig.setChannel(CHANNEL_ID_NAME);
		AnalyticsConfig.enableEncrypt(true);
		
		mCurModeIndex = 0;
		
		// 移动 SDK
		GameInterface.initializeApp(this);
		
		// 电信 SDK
		EgamePay.init(this);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	/**
	 * Reached when payPoint found no mode to start. It clears bPaying so the next request is
	 * accepted.
	 */
	private void showWaitingToast() {
		bPaying = false;
		showToast(AppActivity.mContext, "支付间隔较短，请稍后重试！", Toast.LENGTH_SHORT);
	}
	
	/**
	 * Test dialog that posts PAY_RESULT_OK or PAY_RESULT_FAIL directly, without any billing SDK.
	 * It is reached only through the PAY_TEST_CONFIRM_POP branch.
	 */
	private void doShowBuyConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("免计费测试弹框");
		builder.setMessage("确认购买吗？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message msg = new Message();
						msg.what = PAY_RESULT_OK;
						mHandler.sendMessage(msg);
						showToast(mContext, "交易成功！", Toast.LENGTH_SHORT);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message msg = new Message();
						msg.what = PAY_RESULT_FAIL;
						mHandler.sendMessage(msg);
						showToast(mContext, "购买失败", Toast.LENGTH_SHORT);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * System.exit(0) ends the whole process, not just the activity.
	 */
	private void doFinishGame() {
		finish();
		System.exit(0);
	}
	
	/**
	 * Plain exit dialog for modes without an SDK exit screen. Only the confirm button posts
	 * EXIT_GAME.
	 */
	private void doShowExitConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("退出游戏");
		builder.setMessage("确认退出吗？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Message msg = new Message();
						msg.what = EXIT_GAME;
						mHandler.sendMessage(msg);
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * GameInterface shows its own exit screen. Confirming posts EXIT_GAME, and cancelling does
	 * nothing, so the game keeps running.
	 */
	private void exitGameForCmcc() {
		GameInterface.exit(mContext, new GameInterface.GameExitCallback() {
			public void onConfirmExit() {
				Message msg = new Message();
				msg.what = EXIT_GAME;
				mHandler.sendMessage(msg);
			}
			public void onCancelExit() {
			}
		});
	}
	
	/**
	 * Same pattern with CheckTool: its exit callback posts EXIT_GAME, and cancel leaves the game
	 * running.
	 */
	private void exitGameForTelcom() {
		CheckTool.exit(mContext, new ExitCallBack(){
			@Override
			public void exit() {
				Message msg = new Message();
				msg.what = EXIT_GAME;
				mHandler.sendMessage(msg);
			}

			@Override
			public void cancel() {

			}});
	}
	
	/**
	 * Opens the more-games screen of the SDK for the current mode. Other modes do nothing.
	 */
	private void doViewMoreGame() {
		if (getCurPayMode() == PAY_MODE_ONLY_CMCC) {
			GameInterface.viewMoreGames(this);
		} else if (getCurPayMode() == PAY_MODE_ONLY_TELCOM){
			CheckTool.more(this);
		}
	}
	
	/**
	 * PAY_MODE_ONLY_UNICOM purchase. It logs the prepare event, shows the waiting dialog, then
	 * pays with an alias of "00" plus pay id + 1. For example, mPayId "4" gives "005".
	 */
	private void startPayUnicom() {
		onUmengPreparePay(SDK_NAME_UNICOM, PAY_MODE_ONLY_UNICOM);
		showWaiting();
		int payid = Integer.parseInt(mPayId);
	   	String alias = "00"+(payid + 1);
		
		Utils.getInstances().pay(mContext,alias,new Utils.UnipayPayResultListener(){
		    /**
		     * @desc 购买完成，无论成功或失败
		     * @param orderInfo 计费点
		     * @param orderStatus 购买状态
		     */
			public void PayResult(String orderInfo, int orderStatus, int result, String msg) {
				// Status 1 reports PAY_RESULT_OK. Statuses 2 and 3 are both logged as failure and
				// handed to payFailedDo, which may try the next mode.
				switch( orderStatus ){
				case 1:
					onUmengAfterPay(true, SDK_NAME_UNICOM, PAY_MODE_ONLY_UNICOM);
					showToast(AppActivity.mContext, "支付成功", Toast.LENGTH_SHORT);
					cancelWaiting();
					Message m = new Message();
					m.what = PAY_RESULT_OK;
					mHandler.sendMessage(m);
					break;
				case 2:
					onUmengAfterPay(false, SDK_NAME_UNICOM, PAY_MODE_ONLY_UNICOM);
					payFailedDo();
					break;
				case 3:
					onUmengAfterPay(false, SDK_NAME_UNICOM, PAY_MODE_ONLY_UNICOM);
					payFailedDo();
					break;
				}
			}
		});
	}
	
	/**
	 * Logs the prepare event, then starts billing through GameInterface with the index built
	 * below. The callback decides between success and fallback.
	 */
	private void startPayCmcc() {
		onUmengPreparePay(SDK_NAME_CMCC, PAY_MODE_ONLY_CMCC);
		int id = Integer.parseInt(mPayId);
		boolean bAdmin = true;
		String s = "";
		// Zero-pads pay id + 1 to three digits: id 0 gives "001" and id 9 gives "010".
		if (id + 1 < 10) {
			s = "00"+(id + 1);
		} else {
			s = "0"+(id + 1);
		}
		GameInterface.doBilling(mContext, true, bAdmin, s, null,new GameInterface.IPayCallback() {
			@Override
			public void onResult(int resultCode, String billingIndex, Object obj) {
				if (resultCode == 1) {
					// A resultCode of 1 still counts as failure when the returned object reads
					// "10". Any other resultCode is failure too.
					if ("10".equals(obj.toString())) {
						onUmengAfterPay(false, SDK_NAME_CMCC, PAY_MODE_ONLY_CMCC);
						payFailedDo();
					} else {
						onUmengAfterPay(true, SDK_NAME_CMCC, PAY_MODE_ONLY_CMCC);
						showToast(AppActivity.mContext, "支付成功", Toast.LENGTH_SHORT);
						cancelWaiting();
						Message m = new Message();
						m.what = PAY_RESULT_OK;
						mHandler.sendMessage(m);
					}
				} else {
					onUmengAfterPay(false, SDK_NAME_CMCC, PAY_MODE_ONLY_CMCC);
					payFailedDo();
				}
			}
		});
	}
	
	/**
	 * Maps a pay id to a TOOLn alias whose number does not follow the pay id. For example,
	 * PAY_BUY_COIN_BAG_1 (2) gives "TOOL3" and PAY_BUY_ITEM_BAG (4) gives "TOOL6". Unknown ids
	 * give null, and parseInt throws on a non-numeric mPayId.
	 */
	private String getTelcomPayAlias() {
		String alias = "TOOL";
		int payId = Integer.parseInt(mPayId);
	   	if (payId == PAY_BUY_COIN_BAG_1) {
				alias += "3";
		} else if (payId == PAY_BUY_COIN_BAG_2) {
				alias += "2";
		} else if (payId == PAY_BUY_COIN_BAG_3) {
				alias += "1";
		} else if (payId == PAY_BUY_LIFE_LIMIT) {
				alias += "4";
		} else if (payId == PAY_BUY_ITEM_BAG) {
				alias += "6";
		} else if (payId == PAY_BUY_PLANT_FOOD_BAG) {
				alias += "5";
		} else {
			alias = null;
		}
		
		return alias;
	}
	
	private void startPayTelcom() {
		String payAlias = getTelcomPayAlias();
		// An unknown id stops here, before any analytics event, waiting dialog or result message.
		if (payAlias == null) {
			showToast(AppActivity.mContext, "无效的道具", Toast.LENGTH_SHORT);
			return;
		}
		onUmengPreparePay(SDK_NAME_TELCOM, PAY_MODE_ONLY_TELCOM);
		showWaiting();
		// The SDK receives the alias and the detail text passed to payPoint.
		HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", payAlias); //需要用于交易的道具别名
        payParams.put("toolsDesc", mDetail); //交易描述
		// Success reports PAY_RESULT_OK. Failure and cancel both go to payFailedDo, and failure
		// also logs the error code.
		EgamePay.pay(mContext, payParams, new EgamePayListener() {
            @Override
            public void paySuccess(Map<String, String> params) {
            	onUmengAfterPay(true, SDK_NAME_TELCOM, PAY_MODE_ONLY_TELCOM);
				showToast(AppActivity.mContext, "支付成功", Toast.LENGTH_SHORT);
				cancelWaiting();
            	Message m = new Message();
				m.what = PAY_RESULT_OK;
				mHandler.sendMessage(m);
            }

            @Override
            public void payFailed(Map<String, String> params, 
            		int errorInt) {
            	onUmengAfterPay(false, SDK_NAME_TELCOM, PAY_MODE_ONLY_TELCOM);
            	payFailedDo();
                Log.e(TAG, "错误代码 : " + errorInt);
            }

            @Override
            public void payCancel(Map<String, String> params) {
            	onUmengAfterPay(false, SDK_NAME_TELCOM, PAY_MODE_ONLY_TELCOM);
            	payFailedDo();
            }});
	}
	
	/**
	 * Moves to the next PAY_MODE entry and posts its start message, leaving the waiting dialog
	 * open. Once the list is used up, it posts PAY_RESULT_FAIL, shows a toast and closes the
	 * dialog. With PAY_MODE holding only the TELCOM entry, the index goes from 0 to 1 and the
	 * failure branch runs.
	 */
	private void payFailedDo() {
		mCurModeIndex ++;
		if (mCurModeIndex < PAY_MODE.length) {
			int mode = getCurPayMode();
			if (mode == PAY_MODE_NULL) {
				Message m = new Message();
				m.what = PAY_RESULT_FAIL;
				mHandler.sendMessage(m);
				showToast(AppActivity.mContext, "交易失败！", Toast.LENGTH_SHORT);
				cancelWaiting();
			} else {
				Message msg = new Message();
				msg.what = getPayStartByMode(mode);
				mHandler.sendMessage(msg);
			}
		} else {
			Message m = new Message();
			m.what = PAY_RESULT_FAIL;
			mHandler.sendMessage(m);
			showToast(AppActivity.mContext, "交易失败！", Toast.LENGTH_SHORT);
			cancelWaiting();
		}
	}
	
	/**
	 * Entry point for a purchase. It stores the request in static fields and posts the chosen
	 * mode's start message, so the SDK work runs on the handler's thread. The order and limit
	 * arguments are not read.
	 */
	public static void payPoint(String pay_id, int price, String title, String detail, int order, int limit, int lv, int pageid) {
		String topActivityName = getTopActivityName(mContext);
		Log.e(TAG, "paypoint : top activity name = "+topActivityName);
		String topPkgName = getTopActivityPackageName(mContext);
		Log.e(TAG, "paypoint : top package name = "+topPkgName);
		// When this game activity is on top, bPaying is cleared. A flag left set without a result
		// message then cannot block purchases while the game is in front.
		if (topActivityName.equals(ACTIVITY_NAME) && topPkgName.equals(ACTIVITY_PKG_NAME)) {
			bPaying = false;
		}
		if (bPaying) {
			Log.e(TAG, "payPoint --- now have a pay processing");
			return;
		} else {
			bPaying = true;
		}
		mPayId = pay_id;
		mPrice = price;
		mTitle = title;
		mDetail = detail;
		mLevel = lv;
		mPageId = pageid;
		mCurModeIndex = 0;
		int mode = getCurPayMode();
		// A request within 3000 ms of the previous one skips to the next mode. For example, with
		// PAY_MODE = {TELCOM}, index 1 yields PAY_MODE_NULL, getPayStartByMode returns -1, and
		// PAY_WAITING is posted instead of a payment.
		if (System.currentTimeMillis() - preSendPayTime <= 3000) {
			mCurModeIndex ++;
			mode = getCurPayMode();
		}
		// Stamped before dispatch, so each accepted request opens a new 3-second window.
		preSendPayTime = System.currentTimeMillis();
		int payStartIdx = getPayStartByMode(mode);
		Log.e(TAG, "payPoint, payStartIdx = "+payStartIdx);
		if (payStartIdx < 0) {
			cancelWaiting();
			Message m = new Message();
			m.what = PAY_WAITING;
			mHandler.sendMessage(m);
			return;
		}
	    Message msg = new Message();
		msg.what = payStartIdx;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * For the three known modes, the price comes from iPayMoneyYYS by pay id and the price
	 * argument is ignored. Otherwise mPrice is used. For example, mPayId "0" gives 10.
	 */
	private int getPayPrice(int paymode) {
		int price = mPrice;
		if (paymode == PAY_MODE_ONLY_CMCC || paymode == PAY_MODE_ONLY_TELCOM || paymode == PAY_MODE_ONLY_UNICOM) {
			price = iPayMoneyYYS[Integer.parseInt(mPayId)];
		}
		
		return price;
	}
	
	/**
	 * An index past the end of PAY_MODE means no mode is left.
	 */
	private static int getCurPayMode() {
		return (mCurModeIndex < PAY_MODE.length) ? PAY_MODE[mCurModeIndex] : PAY_MODE_NULL;
	}
	
	/**
	 * Turns a mode into its start message code. PAY_MODE_NULL and unknown modes give -1.
	 */
	private static int getPayStartByMode(int pay_mode) {
		int payStart = -1;
		if (pay_mode == PAY_MODE_ONLY_CMCC) {
			payStart = PAY_START_CMCC;
		} else if (pay_mode == PAY_MODE_ONLY_TELCOM) {
			payStart = PAY_START_TELCOM;
		} else if (pay_mode == PAY_MODE_ONLY_UNICOM) {
			payStart = PAY_START_UNICOM;
		}
		return payStart;
	}

	/**
	 * Runs the action for each posted code on the thread the handler was created on.
	 */
	class EventHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
		  if (msg.what == PAY_START_UNICOM) {
				startPayUnicom();
			} else if (msg.what == EXIT_GAME_FOR_TELCOM) {
				exitGameForTelcom();
			} else if (msg.what == PAY_START_TELCOM) {
				startPayTelcom();
			} else if (msg.what == EXIT_GAME_FOR_CMCC) {
				exitGameForCmcc();
			}else if (msg.what == PAY_START_CMCC) {
				startPayCmcc();
			}else if (msg.what == PAY_WAITING) {
				showWaitingToast();
			} else if (msg.what == PAY_TEST_CONFIRM_POP) {
				doShowBuyConfirmDialog();
			} else if (msg.what == OPEN_SOUND) {
				onOpenSound();
			} else if (msg.what == CLOSE_SOUND) {
				onCloseSound();
			} else if (msg.what == EXIT_GAME) {
				doFinishGame();
			} else if (msg.what == EXIT_CONFIRM) {
				doShowExitConfirm();
			} else if (msg.what == VIEW_MORE_GAME) {
				doViewMoreGame();
			} else if (msg.what == PAY_RESULT_FAIL || msg.what == PAY_RESULT_CANCEL) {
				// The result goes to native code on the GL thread through queueEvent, with reason
				// 1 for fail or cancel. bPaying and mCurModeIndex are reset in the same runnable,
				// after native code has the result.
				final Cocos2dxGLSurfaceView surfaceView = Cocos2dxGLSurfaceView.getInstance();
				surfaceView.queueEvent(new Runnable() {
				    @Override
					public void run() {
				        payResultCode(mPayId, 1); 
				        bPaying = false;
				        mCurModeIndex = 0;
				    }
				});
			} else if (msg.what == PAY_RESULT_OK) {				
				// Same as above with reason 0 for success.
				final Cocos2dxGLSurfaceView surfaceView = Cocos2dxGLSurfaceView.getInstance();
				surfaceView.queueEvent(new Runnable() {
				    @Override
					public void run() {
				        payResultCode(mPayId, 0);   
				        bPaying = false;
				        mCurModeIndex = 0;
				    }
				});
			}
		}  
	};
	/**
	 * Picks the exit flow of the SDK for the current mode, and modes without one get the plain
	 * confirm dialog. Every path reaches EXIT_GAME only on confirm.
	 */
	public static void onApplicationExit() {
		if (getCurPayMode() == PAY_MODE_ONLY_CMCC) {
			Message msg = new Message();
			msg.what = EXIT_GAME_FOR_CMCC;
			mHandler.sendMessage(msg);
		} else if (getCurPayMode() == PAY_MODE_ONLY_TELCOM) {
			Message msg = new Message();
			msg.what = EXIT_GAME_FOR_TELCOM;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = EXIT_CONFIRM;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Posts the request instead of calling it, so doViewMoreGame runs on the handler's thread.
	 */
	public static void onViewMoreGame() {
		Message msg = new Message();
		msg.what = VIEW_MORE_GAME;
		mHandler.sendMessage(msg);
	}
	
    /**
     * The native resume hook runs before super.onResume, and the SDK and analytics hooks run after
     * it.
     */
    @Override
    protected void onResume() {
    	onResumeEvent();
        super.onResume();
        CGSdkManager.onResume(this);
        MobclickAgent.onResume(this);
        EgameAgent.onResume(this);
        Utils.getInstances().onResume(this);
    }
    
    @Override
    protected void onPause() {
    	// Mirrors onResume: the native pause hook runs first, then super and the SDK hooks.
    	onPauseEvent();
        super.onPause();
        MobclickAgent.onPause(this);
        Utils.getInstances().onPause(this);
        EgameAgent.onPause(this);
    }
    
    @Override
	protected void onDestroy() {
	    // Only the promotion SDK gets a teardown call here.
	    super.onDestroy();
	    CGSdkManager.onExit(this);
	}
	
	/**
	 * Returns the package's versionName, or "1.0" if the lookup throws.
	 */
	public static String getVersion() {
		String version = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			version = "1.0";
		}
		return version;
	}

	/**
	 * Returns 1 if a file named dpl.tg exists at the root of external storage, and -1 otherwise,
	 * including when the check throws.
	 */
	public static int isMagicFileExist() {
		int ret = -1;
		String checkFilePath = Environment.getExternalStorageDirectory().getPath()+"/dpl.tg";
		try {
			File f = new File(checkFilePath);
			if (f.exists()) {
				ret = 1;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns the subscriber id, with null normalised to the empty string.
	 */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = tm.getSubscriberId();
		if (_imsi == null || _imsi.equals("")) {
			_imsi = "";
		}
		return _imsi;
	}

	/**
	 * Builds a string of length characters, each drawn uniformly from the 62 digits and letters. A
	 * zero or negative length gives "".
	 */
	public static String excute(int length) {
		StringBuffer buffer = new StringBuffer("0123456789" +
				"abcdefghijklmnopqrstuvwxyz" +
				"ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		int range = buffer.length();
		for (int i = 0; i < length; i++) {
			sb.append(buffer.charAt(r.nextInt(range)));
		}
		return sb.toString();
	}
	
	/**
	 * Event base name for analytics. An id outside 0-5 gives "", so onUmengPreparePay and
	 * onUmengAfterPay send nothing.
	 */
	private String mapPayIdToString() {
		String event_id = "";
		int payid = Integer.parseInt(mPayId);
		switch (payid) {
		case PAY_BUY_COIN_BAG_3:
			event_id = "PAY_BUY_COIN_BAG_3";
			break;
		case PAY_BUY_COIN_BAG_2:
			event_id = "PAY_BUY_COIN_BAG_2";
			break;
		case PAY_BUY_COIN_BAG_1:
			event_id = "PAY_BUY_COIN_BAG_1";
			break;
		case PAY_BUY_LIFE_LIMIT:
			event_id = "PAY_BUY_LIFE_LIMIT";
			break;
		case PAY_BUY_ITEM_BAG:
			event_id = "PAY_BUY_ITEM_BAG";
			break;
		case PAY_BUY_PLANT_FOOD_BAG:
			event_id = "PAY_BUY_PLANT_FOOD_BAG";
			break;
		default:
			break;
		}
		
		return event_id;
	}
	
	/**
	 * Shows levels one-based: lv 0 becomes "Level : 1".
	 */
	private static String getLevelInfo(int lv) {
		int level = lv+1;
		return "Level : "+level;
	}
	
	/**
	 * Sends one event named after the page, carrying the level. Unknown page ids send nothing.
	 */
	public static void onUmengPageAnalyse(int pageid, int lv) {
		String pageName = getPageName(pageid);
		if (pageName.length() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("level", getLevelInfo(lv));
			MobclickAgent.onEvent(mContext, pageName, map);
		}
	}
	
	private static final int PAGE_LOGIN = 0;
	private static final int PAGE_LV_CHOOSE = 1;
	private static final int PAGE_BET = 2;
	private static final int PAGE_GARDEN = 3;
	private static final int PAGE_GAME = 4;

	private static String getPageName(int pageid) {
		String page = "";
		switch (pageid) {
		case PAGE_LOGIN:
			page = "PAGE_LOGIN";
			break;
		case PAGE_LV_CHOOSE:
			page = "PAGE_LV_CHOOSE";
			break;
		case PAGE_BET:
			page = "PAGE_BET";
			break;
		case PAGE_GARDEN:
			page = "PAGE_GARDEN";
			break;
		case PAGE_GAME:
			page = "PAGE_GAME";
			break;
		default:
			break;
		}
		
		return page;
	}
	
	/**
	 * Sends <event>_PREPARE with SDK name, pay id, price, title, page and level. For example, pay
	 * id 4 gives PAY_BUY_ITEM_BAG_PREPARE.
	 */
	private void onUmengPreparePay(String sdkname, int paymode) {
		String event_id = mapPayIdToString();
		if (event_id.length() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();							
			map.put("pay_sdk_name", sdkname);
			map.put("pay_id", mPayId);		
			map.put("pay_rmb", ""+getPayPrice(paymode));
			map.put("pay_title", mTitle);
			map.put("page_name", getPageName(mPageId));
			map.put("level", getLevelInfo(mLevel));
						
			MobclickAgent.onEvent(this, event_id+"_PREPARE", map);
		}	
	}
	
	/**
	 * Same fields as the prepare event, sent under <event>_OK or <event>_FAIL.
	 */
	private void onUmengAfterPay(boolean ok, String sdkname, int paymode) {
		String s = ok?"_OK":"_FAIL";
		String event_id = mapPayIdToString();
		if (event_id.length() > 0) {
			HashMap<String, String> map = new HashMap<String, String>();							
			map.put("pay_sdk_name", sdkname);
			map.put("pay_id", mPayId);		
			map.put("pay_rmb", ""+getPayPrice(paymode));
			map.put("pay_title", mTitle);
			map.put("page_name", getPageName(mPageId));
			map.put("level", getLevelInfo(mLevel));
						
			MobclickAgent.onEvent(this, event_id+s, map);
		}	
	}
	
	/**
	 * Reuses one Toast, so a new message replaces the visible text instead of queueing. The
	 * context from the first call is kept.
	 */
	private static void showToast(Context context, String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, duration);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
	
	/**
	 * Creates the non-cancelable dialog only if none exists, so repeated calls during mode
	 * fallback keep a single dialog.
	 */
	private static void showWaiting() {
		if (mProgressDialog == null) {
			Log.e(TAG, "showWaiting");
			mProgressDialog = ProgressDialog.show(mContext, "", "Loading...", false, false);
		}
		
	}
	
	/**
	 * Also restamps preSendPayTime, so the 3-second window in payPoint counts from when the dialog
	 * closed.
	 */
	private static void cancelWaiting() {
		if (mProgressDialog != null) {
			Log.e(TAG, "cancelWaiting");
			mProgressDialog.dismiss();
			mProgressDialog = null;
			preSendPayTime = System.currentTimeMillis();
		}
	}
	
	/*** 栈顶 Activity 的简单类名 
	@param ctx 
	@return 
	*/
	private static String getTopActivityName(Context ctx) {
		// Takes the first running task's top activity and keeps the part after the last dot. For
		// example, com.cg.zx.lvdw.yys.AppActivity gives AppActivity, which payPoint matches
		// against ACTIVITY_NAME.
		String topActivityClassName = null; 
		ActivityManager activityManager = (ActivityManager) (ctx .getSystemService(android.content.Context.ACTIVITY_SERVICE )); 
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1); 
		if (null != runningTaskInfos) { 
			ComponentName component = runningTaskInfos.get(0).topActivity; 
			String[] temp = component.getClassName().split("\\."); 
			topActivityClassName = temp[temp.length - 1]; 
			System.out.println("topActivityName=" + topActivityClassName); 
		} 
		return topActivityClassName; 
	}
	
	/*** 栈顶 Activity 的包名 
	@param ctx 
	@return 
	*/
	private static String getTopActivityPackageName(Context ctx) {
		// Reads the package of the same top activity, which payPoint compares with
		// ACTIVITY_PKG_NAME.
		String currentPackageName = null; 
		ActivityManager activityManager = (ActivityManager) (ctx .getSystemService(android.content.Context.ACTIVITY_SERVICE )); 
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1); 
		if (null != runningTaskInfos) { 
			ComponentName component = runningTaskInfos.get(0).topActivity; 
			currentPackageName = component.getPackageName(); 
		} return currentPackageName; 
	}
	
	/**
	 * Native hooks: the pause and resume ones run from the lifecycle methods, and the sound ones
	 * from EventHandler.
	 */
	static native void onPauseEvent();
	static native void onResumeEvent();
	/**
	 * The reason is 0 for success and 1 for failure or cancel, as sent from EventHandler on the GL
	 * thread.
	 */
	static native void payResultCode(String payId, int reason);
	static native void onOpenSound();
	static native void onCloseSound();
}
