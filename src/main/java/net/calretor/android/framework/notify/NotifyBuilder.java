/*
 * Wraps the system NotificationManager so that one notification at a time can be built, posted and
 * then changed in place. Every notice or initialize call goes through noticeBase, which stores the
 * inputs, builds a fresh Notification and records its id; later update, body and number calls
 * change that stored Notification and post it again under the same id. A notice or initialize call
 * must therefore come before any update call, and dispose clears the manager and Notification,
 * which ends all later posting.
 */
package net.calretor.android.framework.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.InflateException;
import android.widget.RemoteViews;

import java.sql.Date;

/**
 * ノーティフィケーションの処理を行うクラス
 */
public class NotifyBuilder {




    /**
     * Null only after dispose; cancel and cancelAll check for this.
     */
    NotificationManager _nm = null;
    /**
     * The Notification last built by noticeBase, which every update method changes and posts
     * again.
     */
    Notification _notify = null;
    Context _context = null;
    /**
     * Id of the current notification; 0 means none has been set yet, which is what isNotice tests.
     */
    int _notifyID = 0 ;
    private CharSequence _title = "";
    public CharSequence _contentText = "";
    private String _ticker = "";
    private int _icon = 0;
    private PendingIntent _pedingIntent = null;
    public int _iconNumber = 0;
    
   
    
    /**
     * ノーティフィケーションビルダークラスのコンストラクタ
     * 
     * @param context アプリケーションのコンテキスト
     */
    public NotifyBuilder(Context context){

        this._context = context;
        this._nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
    }
    
    public int getNotifyID() {
    	return this._notifyID;
    }
    
    public Notification getNotify() {
    	return this._notify;
    }
    
    /**
     * True once an id other than 0 has been stored; a random id from getNewID is never 0, so any
     * notice without an explicit id makes this true.
     */
    public boolean isNotice() {
    	return this._notifyID != 0;
    }

    public void notice(int icon, String ticker, CharSequence title,
        CharSequence contentTxt, int iconNumber, Intent intent) {
    	// Fills in FLAG_ONGOING_EVENT as the flag, so this form posts an ongoing notification.
    	notice(icon, ticker, title, contentTxt, iconNumber, Notification.FLAG_ONGOING_EVENT, intent);
    }    
    
    
    /**
     * ノーティフィケーションパネルに履歴的ないノーティフィケーションを表示する
     * 	  NotificationIdは自動的にランダムで作成される。
     * 
     * @param icon ノーティフィケーションパネルの最も左に表示されるアイコン
     * @param ticker   ステータスバーに表示されるティッカーテキスト
     * @param title  ノーティフィケーションパネルの上のタイトルのテキスト
     * @param contentTxt ノーティフィケーションパネルの本文のテキスト
     * @param iconNumber ノーティフィケーションのパネル内のステータスバーのアイコンの上に表示される番号
     * @param flag ノーティフィケーションのフラグ
     * @param intent 呼び出し先（クリックしたとき）の次ページ
     */
    public void notice(int icon,
        String ticker,
        CharSequence title,
        CharSequence contentTxt,
        int iconNumber,
        int flag,
        Intent intent) {
    	// The id is random, so a second call can reuse the same id and replace the first
    	// notification.
    	int id = getNewID();
    	notice(id,icon,ticker,title,contentTxt,iconNumber,flag,intent);
    }    
    
    private int getNewID() {
	    // Math.random() is in [0,1), so ×6 is in [0,6), floor gives 0 to 5, and +1 gives an id
	    // from 1 to 6.
	    return (int)Math.floor(Math.random() * 6) + 1;
    }
    
    /**
     * ノーティフィケーションパネルに履歴しないノーティフィケーションを表示する
     * 
     * @param id ノーティフィケーションのID
     * @param icon ノーティフィケーションパネルの最も左に表示されるアイコン
     * @param ticker   ステータスバーに表示されるティッカーテキスト
     * @param title  ノーティフィケーションパネルの上のタイトルのテキスト
     * @param contentTxt ノーティフィケーションパネルの本文のテキスト
     * @param iconNumber ノーティフィケーションのパネル内のステータスバーのアイコンの上に表示される番号
     * @param flag ノーティフィケーションのフラグ
     * @param intent 呼び出し先（クリックしたとき）の次ページ
     * 
     */
    public void notice(int id,
    				int icon,
    				String ticker,
    				CharSequence title,
    				CharSequence contentTxt,
    				int iconNumber,
    				int flag,
    				Intent intent) {
    	
    	// Must run first: it creates _notify and _pedingIntent, which the next two calls use.
    	noticeBase(id,icon,ticker,title,contentTxt,iconNumber,flag,intent);
		_notify.setLatestEventInfo(_context, 
		title, contentTxt,
		_pedingIntent);
    	_nm.notify(this._notifyID, _notify);
    }
    
    private void noticeBase(int id,
    					int icon,
    					String ticker,
    					CharSequence title,
    					CharSequence contentTxt,
    					int iconNumber,
    					int flag,
    					Intent intent) {

    	Date.UTC(9999, 12, 31, 23, 59, 59);
    	
    	if (Build.VERSION.SDK_INT < 9) {
    		
    	}
    	// A fixed timestamp from Date.UTC that is used as the notification time for every notice
    	// built here.
    	long when = Date.UTC(9999, 12, 31, 23, 59, 59);
    	noticeBase(id, icon, ticker, title, contentTxt, iconNumber, flag, intent, when);
    }
    
    private void noticeBase(int id,
			int icon,
			String ticker,
			CharSequence title,
			CharSequence contentTxt,
			int iconNumber,
			int flag,
			Intent intent,
			long when) {
    	
    	// Request code 0 with FLAG_UPDATE_CURRENT means an equal intent reuses one PendingIntent
    	// and only its extras are updated.
    	PendingIntent pIntent = PendingIntent.getActivity(_context, 0,
    				intent,PendingIntent.FLAG_UPDATE_CURRENT
    				);
    	
    	this._icon = icon;
    	this._ticker = ticker;
    	this._title = title;
    	this._contentText = contentTxt;
    	this._iconNumber = iconNumber;
    	this._pedingIntent = pIntent;
    	// A new Notification each time drops any contentView set earlier by updateNotice.
    	this._notify = new Notification();
    	this._notify.icon = icon;
    	this._notify.tickerText = ticker;
    	this._notify.number = iconNumber;
    	this._notify.when = when;
    	// Or-ed into a new Notification, so only the caller's flag is set on it.
    	this._notify.flags |= flag;
    	this._notifyID = id;
    	
    }
    
    public void initialize(int noticeID, int icon, String ticker, int flag, Intent intent) {

    	// noticeBaseで使う時刻より1秒前にする
    	long when = Date.UTC(9999, 12, 31, 23, 59, 58);
    	initialize(noticeID, icon, ticker, flag, intent, when);

    }
    
    public void initialize(int noticeID, int icon, String ticker, int flag, Intent intent ,long when) {

    	// Blank title and text with number 1; nothing is posted here, the Notification is only
    	// prepared for later update calls.
    	noticeBase(noticeID, icon, ticker, "", "", 1, flag, intent, when);

    	_notify.contentIntent = _pedingIntent; // これやるとノーにフィケーションをクリックした時に飛ぶようになる。
    	
    }    

    /**
     * ノーティフィケーションパネルに履歴的なノーティフィケーションを表示する
     * 
     * @param conView ノーティフィケーションのビュー
     * @param id ノーティフィケーションのID
     * @param icon ノーティフィケーションパネルのアイコン
     * @param ticker   ステータスバーに表示されるティッカーテキスト
     * @param title  ノーティフィケーションパネルの上のタイトルのテキスト
     * @param contentTxt ノーティフィケーションパネルの本文のテキスト
     * @param iconNumber ノーティフィケーションのパネル内のステータスバーのアイコンの上に表示される番号
     * @param flag ノーティフィケーションのフラグ
     * @param intent 呼び出し先（クリックしたとき）の次ページ
     */
    public void notice(RemoteViews conView,int id,int icon, String ticker, CharSequence title, CharSequence contentTxt,  int iconNumber, int flag, Intent intent) {
    	
    	noticeBase(id, icon, ticker, title, contentTxt, iconNumber, flag, intent);
		_notify.setLatestEventInfo(_context,
		title, contentTxt,
		_pedingIntent);
    	// Set after setLatestEventInfo, so the custom view replaces the standard layout that call
    	// built.
    	_notify.contentView = conView;
    	_notify.contentIntent = _pedingIntent; // これやるとノーにフィケーションをクリックした時に飛ぶようになる。
    	_nm.notify(this._notifyID, _notify);
    }
    
    /**
     * ステータスバーに出ている既存のノーティフィケーションを更新する
     * @param conView ノーティフィケーションのビュー(nullの場合は変更しない)
     * @param iconNumber ノーティフィケーションのパネル内のステータスバーのアイコンの上に表示される番号
     * @param icon アイコン
     */
    public void updateNotice(RemoteViews conView,int iconNumber,int icon) {

    	// A null view keeps the current contentView instead of clearing it.
    	if (conView != null) {
    		_notify.contentView = conView;
    	}
    	_iconNumber = iconNumber;
    	_notify.number = iconNumber;
    	_icon = icon;
    	_notify.icon = icon;

    	// Errors from posting, including a layout that fails to inflate, are caught so an update
    	// never throws to the caller.
    	try {
    		_nm.notify(this._notifyID, _notify);
    	} catch (InflateException e) {
    		
    	} catch (Exception e) {
    		
    	}
    	
    }
    
    /**
     * ステータスバーに出ている既存のノーティフィケーションをティッカーテキスト付きで更新する
     * @param conView ノーティフィケーションのビュー(nullの場合は変更しない)
     * @param iconNumber ノーティフィケーションのパネル内のステータスバーのアイコンの上に表示される番号
     * @param icon アイコン
     * @param statusMsg ティッカーテキスト
     */
    public void updateNotice(RemoteViews conView,int iconNumber,int icon, String statusMsg) {

    	// Set before delegating because the three-argument updateNotice does not touch the ticker.
    	_notify.tickerText = statusMsg;

    	updateNotice(conView,iconNumber,icon);
    	
    	
    }
 
    /**
     * ステータスバーに出ている既存のノーティフィケーションの番号を更新する
     * @param icoNumber ノーティフィケーションのパネル内のステータスバーのアイコンの上に表示される番号
     */
    public void updateNotice(int icoNumber) {
    	
    	// Uses _notify directly, so a notice or initialize call must have run or this throws.
    	_notify.number = icoNumber;
    	_nm.notify(this._notifyID, _notify);
    }
    
    
    /**
     * ステータスバーに出ているノーティフィケーションの本文のみを変更する
     * @param contentTxt	ノーティフィケーションパネルの本文のテキスト
     */
    public void noticeBody(CharSequence contentTxt) {
    	this._contentText = contentTxt;
		// Rebuilds the standard layout from the stored title and PendingIntent, so only the body
		// text changes.
		_notify.setLatestEventInfo(_context, 
		this._title, this._contentText,
		_pedingIntent);
    	_nm.notify(this._notifyID, _notify);
    }
    
    
    /** 登録済みの通知を全て削除する */
    public void cancelAll(){
        if(this._nm != null){
            this._nm.cancelAll();
        }
        
    }

    /** 指定 notificationIdの通知を削除する */
    public void cancel(int notificationId){
    	if(this._nm != null) {
    		this._nm.cancel(notificationId);
    	}
    }

    /**
     * 登録済みの通知を全て削除する<br/>
     * アプリ終了時などに行う
     */
    public void dispose(){
        if(this._nm != null) {
            this._nm.cancelAll(); // ノーティフィケーションからすべて削除する (ステータスバーとプルダウンダイアログ)
        }
        
        // Both are cleared, so any later notice or update throws until a new builder is made.
        this._notify = null;
        this._nm = null;
    }
    
    /**
     * とりあずご通知テスト
     */
    public void noticeNormal(Drawable icon, String title, String msg) {
		
    	Notification notification = new Notification();
	
		notification.icon = -1;
		notification.iconLevel = -1;
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	
    	PendingIntent pIntent = PendingIntent.getActivity(_context, 0,
    				intent,PendingIntent.FLAG_UPDATE_CURRENT
    				);
    
    	notification.setLatestEventInfo(_context, 
    	title, msg,
    	pIntent);
		// Posted under the current _notifyID, so it takes the slot of the last notice, or id 0 if
		// none was set.
		_nm.notify(this._notifyID, notification);
    }
}
