/*
 * Runs as a long-lived Android service that starts the notice launcher and swipe menu according to
 * the default shared preferences, then wires broadcast receivers to a fixed set of actions.
 * startService sets the order: initialize drops old receivers and sets _sync, then startBootAction
 * starts the features. Next, createReceiverAction builds the action list, and createReceiver
 * attaches enabled actions to per-type receivers and registers them. onConfigurationChanged
 * restarts or clears the swipe menu on rotation, and onDestroy stops the features and unregisters
 * receivers.
 */
package net.calretor.bootloader;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import net.calretor.android.framework.Log;
import net.calretor.bootloader.receiver.BatteryStatusReceiver;
import net.calretor.bootloader.receiver.PackageAddedReceiver;
import net.calretor.bootloader.receiver.PackageRemoveReceiver;
import net.calretor.bootloader.receiver.ReceiverBase;
import net.calretor.bootloader.receiver.ScreenStatusReceiverOff;
import net.calretor.bootloader.receiver.ScreenStatusReceiverOn;
import net.calretor.bootloader.receiverAction.AutoTaskCloseAction;
import net.calretor.bootloader.receiverAction.PackageMnageAction;
import net.calretor.bootloader.receiverAction.ReceiverActionBase;
import net.calretor.bootloader.receiverAction.SwipeStartAction;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.launcher.launch.LaunchAdapter;
import net.calretor.trinity.trinity.SwipeMenuAdapter;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class BootLoaderService extends Service {
	/**
	 * Rebuilt by createReceiverAction on each start; createReceiver reads it, so it must be filled
	 * first.
	 */
	List<ReceiverActionBase> _actionBases = null;
	TrinitySync _sync = null;
	/**
	 * Each receiver stays null until an enabled action lists its type; registReceivers and
	 * unregistReceivers skip null ones.
	 */
	BatteryStatusReceiver _batteryReceiver = null;
	ScreenStatusReceiverOff _screenReceiverOff = null;
	ScreenStatusReceiverOn _screenReceiverOn = null;
	PackageAddedReceiver _packageAddReceiver = null;
	PackageRemoveReceiver _packageRemoveReceiver = null;
	SwipeMenuAdapter _swipeAdapter = null;
	TrinityAdapterBase _noticeAdapter = null;
	Context _context = null;
	/**
	 * Orientation last applied to the swipe menu; it starts as portrait and changes only when
	 * rotation handling is enabled.
	 */
	int _orientation = Configuration.ORIENTATION_PORTRAIT;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Clearing _sync makes the guard in startService pass, so creation always runs the full
		// start sequence.
		_sync = null;
		startService(getApplicationContext());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		stopBootAction();
		unregistReceivers();
		super.onDestroy();
	}

	/**
	 * @module
	 * サービス起動
	 */
	public void startService(Context context) {
		// This overloads Context.startService(Intent) with a Context argument. It runs only with
		// no sync yet or a boot not started; initialize must set _sync before startBootAction uses
		// it.
		if (_sync == null || !_sync.isStartBoot()) {
			_context = context;
			initialize(_context);
			// デフォルト実行処理
			startBootAction(_context);
			createReceiverAction(_context, _sync);
			createReceiver();
		}
	}

	/**
	 * @module
	 * 	ブートアクションの管理
	 * @function
	 * 	ブート時に処理するアクションの実行、ランチャー、スワイプメニュー
	 * @param context
	 */
	private void startBootAction(Context context) {
		// Stops the launcher and swipe menu left by any earlier start before new adapters replace
		// them.
		stopBootAction();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		TrinitySync sync = (TrinitySync) getApplicationContext();
		_noticeAdapter = new LaunchAdapter(this, sync);
		// The notice icon defaults to off; when on, its notification also makes the service
		// foreground, and a failure there is ignored so the rest still starts.
		if (pref.getBoolean(context.getResources().getString(R.string.cb_show_notice_icon), false)) {
			Notification noty = _noticeAdapter.showAppNoticeIcon();
			try{
			startForeground(1231882, noty);
			}catch(Exception e){
				
			}
		} else {
			_noticeAdapter.hideAppNoticeIcon();
		}
		// The notice launcher and swipe menu default to on when their preferences are unset.
		if (pref.getBoolean(context.getResources().getString(R.string.cb_start_notice_launcher), true)) {
			_noticeAdapter._sync.pref = pref;
			_noticeAdapter.startNoticeLauncher();
		}
		_swipeAdapter = new SwipeMenuAdapter(context, sync);
		_swipeAdapter._sync.pref = pref;
		if (pref.getBoolean(context.getResources().getString(R.string.cb_swipe_enable), true)) {
			_swipeAdapter.start();
		}else{
			_swipeAdapter.stop();
		}
		// Uses _sync from initialize, not the local sync, so initialize must have run first.
		_sync.setSwipeAdapter(_swipeAdapter);
	}

	/**
	 * 	スワイプメニューの回転用
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Example: with the stop preference at "2" and landscape (2) reported, the swipe menu
			// is cleared, and a later portrait (1) restarts it. With the default "0", neither
			// portrait nor landscape matches, so every rotation restarts it.
			if (newConfig.orientation != _orientation) {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				if (pref.getBoolean(getResources().getString(R.string.cb_swipe_enable), true) 
						&& pref.getBoolean(getResources().getString(R.string.cb_swipe_rotate_enable), true)) {
					int stopOrient = Integer.valueOf(
							pref.getString(
									getResources().getString(R.string.lst_swipe_rotate_stop), "0"));
					if (stopOrient == newConfig.orientation){
						_swipeAdapter.allSwipeClean();
					}else{
						_swipeAdapter.reStart();
					}
					// Recorded only when both swipe preferences are on, so with rotation handling
					// off each differing orientation is checked again.
					_orientation = newConfig.orientation;
				}
			}
		} catch (Exception ex) {
			// A non-numeric stop preference or a missing swipe adapter lands here; the swipe menu
			// is restarted when an adapter exists and the error is logged.
			try {
				if (_swipeAdapter != null)
					_swipeAdapter.reStart();
				else{
					Log.d("onConfigChange:siwpe null");
				}
			} catch (Exception ex1) {
				
			}
			Log.d(ex);
		}
	}

	/**
	 * @internal
	 * 	起動中アクションの停止
	 */
	private void stopBootAction(){
		if(_noticeAdapter != null){
			_noticeAdapter.stopNoticeLauncher();
		}
		// Reads _context, so startService must have set it; onDestroy relies on onCreate having
		// done so.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		TrinitySync sync = (TrinitySync) getApplicationContext();
		_noticeAdapter = new LaunchAdapter(this, sync);
		// Foreground, with its notification, is dropped only when the notice icon preference is on
		// at the time of stopping.
		if (pref.getBoolean(_context.getResources().getString(R.string.cb_show_notice_icon), false)) {
			try {
				stopForeground(true);
			} catch (Exception e) {

			}
		}
		if(_swipeAdapter != null) _swipeAdapter.stop();		
	}
	
	/**
	 * @module
	 * レシーバ管理
	 * @function
	 * レシーバタイプを管理して、アクションをレシーバオブジェクトに設定
	 */
	private void createReceiver() {
		// Only enabled actions get receivers. One receiver per type is shared by all actions that
		// list it; memory status gets none here.
		for (ReceiverActionBase actionBase : _actionBases) {
			if(actionBase.isStartEnable() == false) continue;
			for (EnmReceiverType receivTyp : actionBase.getReceiverTypes()) {
				if (receivTyp.equals(EnmReceiverType.BatteryStatus)) {
					if (_batteryReceiver == null) {
						_batteryReceiver = new BatteryStatusReceiver();
					}
					_batteryReceiver.addAction(actionBase);
				}
				if (receivTyp.equals(EnmReceiverType.ScreenStatusOff)) {
					if (_screenReceiverOff == null) {
						_screenReceiverOff = new ScreenStatusReceiverOff();
					}
					_screenReceiverOff.addAction(actionBase);
				}
				if (receivTyp.equals(EnmReceiverType.ScreenStatusOn)) {
					if (_screenReceiverOn == null) {
						_screenReceiverOn = new ScreenStatusReceiverOn();
					}
					_screenReceiverOn.addAction(actionBase);
				}
				if (receivTyp.equals(EnmReceiverType.PackageAdd)) {
					if (_packageAddReceiver == null) {
						_packageAddReceiver = new PackageAddedReceiver();
					}
					_packageAddReceiver.addAction(actionBase);
				}
				if (receivTyp.equals(EnmReceiverType.PackageRemove)) {
					if (_packageRemoveReceiver == null) {
						_packageRemoveReceiver = new PackageRemoveReceiver();
					}
					_packageRemoveReceiver.addAction(actionBase);
				}
			}
		}
		// Registration waits until every action is attached, so each receiver holds its full list
		// when broadcasts arrive.
		registReceivers();
	}
	
	/**
	 * @module
	 * 	レシーバ管理
	 * @function
	 * 	Android標準レシーバ、カスタムレシーバへの登録を行う
	 */
	private void registReceivers() {
		if (_batteryReceiver != null) {
			registerReceiver(_batteryReceiver, _batteryReceiver.getIntentFilter());
		}
		if (_screenReceiverOff != null) {
			registerReceiver(_screenReceiverOff,
					_screenReceiverOff.getIntentFilter());
		}
		if (_screenReceiverOn != null) {
			registerReceiver(_screenReceiverOn, _screenReceiverOn.getIntentFilter());
		}
		if (_packageAddReceiver != null) {
			registerReceiver(_packageAddReceiver,
					_packageAddReceiver.getIntentFilter());
		}
		if (_packageRemoveReceiver != null) {
			registerReceiver(_packageRemoveReceiver,
					_packageRemoveReceiver.getIntentFilter());
		}
	}

	/**
	 * @internal
	 * 	初期処理,Deviceイニシャライズ設定
	 */
	private void initialize(Context context) {
		// Receivers registered by an earlier start are removed before createReceiver registers
		// them again.
		unregistReceivers();
		_sync = (TrinitySync) getApplication();
		// Falls back to a new TrinitySync when the service has no application; otherwise the
		// existing one takes the caller's context.
		if (_sync == null) {
			_sync = new TrinitySync(context);
		} else {
			_sync._context = context;
		}
	}

	/**
	 * @internal
	 * 	レシーバの解除アンレジスト処理
	 */
	private void unregistReceivers() {
		if (_batteryReceiver != null) {
			unregisterReceiver(_batteryReceiver);
		}
		if (_screenReceiverOff != null) {
			unregisterReceiver(_screenReceiverOff);
		}
		if (_screenReceiverOn != null) {
			unregisterReceiver(_screenReceiverOn);
		}
		if (_packageAddReceiver != null) {
			unregisterReceiver(_packageAddReceiver);
		}
		if (_packageRemoveReceiver != null) {
			unregisterReceiver(_packageRemoveReceiver);
		}
	}

	/**
	 * 	未使用メソッド
	 */
	private void registReceiver(ReceiverBase receiver) {
		registerReceiver(receiver, receiver.getIntentFilter());
	}

	/**
	 * @module
	 * 	アクションべースの動的割り当て
	 * @function
	 * 	アクションべースに対してアクションを割り当てる
	 * @param context
	 */
	private void createReceiverAction(Context context, TrinitySync sync) {
		// Actions are created fresh on each start and share one context and sync. Their order here
		// is the order each receiver later calls them in.
		_actionBases = new ArrayList<ReceiverActionBase>();
		_actionBases.add(new AutoTaskCloseAction(context, sync));
		_actionBases.add(new PackageMnageAction(context, sync));
		_actionBases.add(new SwipeStartAction(context, sync));
	}
}
