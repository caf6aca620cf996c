/*
 * Abstract ArrayAdapter base that binds ApplicationBean rows to recycled row views and tracks
 * checked rows in an insertion-ordered map keyed by bean ID. It persists bean lists to app-private
 * files with Java serialization and bean icons as PNG files. The shared TrinitySync object holds
 * the page launcher lists, the alive list, the notice-launcher list, the preferences and a cached
 * ResolveInfo map; the add and remove methods change those lists and then rewrite the matching
 * file. Launcher notices are posted by addNotify as one status-bar entry per bean, keyed by its
 * key number. startNoticeLauncher replays the notice list up to a preference limit,
 * stopNoticeLauncher cancels every entry, and saving under one fixed file name first reconciles
 * the notice list with the saved list. Only the first constructor sets the inflater and rowBeans,
 * which getView relies on.
 */
package net.calretor.trinity.trinity;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.RejectedExecutionException;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.notify.NotifyBuilder;
import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.util.DateUtil;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.launch.LaunchActivity;

/**
 * trinity {@link ListView}の各行で表示するデータをサポートするためのアダプター
 * 
 */
public abstract class TrinityAdapterBase extends ArrayAdapter<ApplicationBean> {

	/**
	 * Caches a row's child views so a recycled row skips findViewById; getView sets only appName,
	 * appIcon, cbSelect, pkgName and txtType, and the other fields keep their defaults there.
	 */
	public static class ViewHolder {
		protected ViewHolder() {

		}

		public int runningTask = 0; // 実行中タスク
		public ArrayList<AsyncTask> taskList;
		public AsyncTask task;
		public AsyncTask task2;
		public TextView appName;
		public TextView pkgName;
		public TextView txtType;
		public TextView txtInstallDate;
		public ImageView imgNotify;
		public ImageView imgSort;
		public ImageView imgFavorite;
		public CheckBox cbSelect;
		public ImageView appIcon;
	}

	// context
	protected Context _context = null;
	// アプリケーションのリスト
	private ArrayList<ApplicationBean> _beans = null;
	// 選択されたアイテムのリスト
	protected LinkedHashMap<String, ApplicationBean> _selectingBeans = null;

	// 各行とアプリケーションのリストとの関連付けリスト
	public HashMap<Integer, ApplicationBean> rowBeans = null;
	/**
	 * Shared state read by most methods here; addNotifyLauncher and buildNoticeLauncher build a
	 * new TrinitySync when this is null.
	 */
	public TrinitySync _sync = null;

	// 行表示用スタイル
	protected int _rowStyleID = 0;

	// PackageManager
	PackageManager _pm = null;

	// ラベルアプリ
	ApplicationBean _noticeLabel = null;
	// 通知数
	int _noticeLaunchCont = 0;

	// 通知バーのID
	public static final int SKYFISH_NOTIFICATION_ID = 1231882;

	/**
	 * コンストラクター
	 * 
	 * @param context
	 * @param rowResourceID
	 *            行表示用スタイルID
	 * @param beans
	 *            アプリケーション情報リスト
	 * @param sync
	 */
	public TrinityAdapterBase(Context context, int rowResourceID,
			ArrayList<ApplicationBean> beans, TrinitySync sync) {
		// Resource ID -1 is passed because getView inflates _rowStyleID itself; the same list
		// object backs both ArrayAdapter and _beans, so changes made through getListData show up
		// in getItem.
		super(context, -1, beans);
		_context = context;
		_beans = beans;
		_sync = sync;
		_rowStyleID = rowResourceID;
		rowBeans = new HashMap<Integer, ApplicationBean>();
		_pm = _context.getPackageManager();
		// Used by getView to inflate a row when no recycled view is given.
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * コンストラクター
	 * 
	 * @param context
	 * @param sync
	 */
	public TrinityAdapterBase(Context context, TrinitySync sync) {
		// This constructor leaves _beans, rowBeans and _inflater null, so getCount reports 0 and
		// getView is never asked for a row.
		super(context, 0);
		_context = context;
		_sync = sync;
	}

	/**
	 * コンストラクター
	 * 
	 * @param context
	 */
	public TrinityAdapterBase(Context context) {
		super(context, 0);
		_context = context;
	}
	  /**
	   * Set only by the three-argument constructor.
	   */
	  protected LayoutInflater _inflater;

	/**
	 * Holder of the row most recently bound by getView; setOnCheckedChanged reads this field
	 * rather than its parameter, so it must run right after getView has set it.
	 */
	protected ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row that already carries its ViewHolder as its tag.
		View view = convertView;
	  try {
			ApplicationBean bean = null;
			if (view == null) {
				// Inflated with a null parent; the view is then tagged with its holder so later
				// recycling can skip the lookups.
				view = _inflater.inflate(this._rowStyleID, null);
				holder = new ViewHolder();
				TextView txtAppName = (TextView) view.findViewById(R.id.txtAppName);
				holder.appName = txtAppName;
				ImageView img_appIcon = (ImageView) view.findViewById(R.id.img_appIcon);
				holder.appIcon = img_appIcon;
				CheckBox cb_checkedItem = (CheckBox) view.findViewById(R.id.cb_checkedItem);
				holder.cbSelect = cb_checkedItem;
				TextView txtPkgName = (TextView) view.findViewById(R.id.txtPkgName);
				holder.pkgName = txtPkgName;
				TextView txtType = (TextView) view.findViewById(R.id.txtType);
				holder.txtType = txtType;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// The bean comes from ArrayAdapter's list, not from _beans.
			bean = this.getItem(position);
			
			// 表示するアプリケーション情報を取得
			
			rowBeans.put(position, buildRelationBean(bean));
			
			holder.appName.setText(bean.getDisplayName());
			// The placeholder is set first so a recycled row never keeps the previous row's icon
			// when this bean has no image.
			holder.appIcon.setImageResource(R.drawable.label_31_);
			if(bean.getImage() != null) {
				holder.appIcon.setImageDrawable(bean.getImage());
			}
			
			// The checkbox is rebound on every call because a recycled row's listener still refers
			// to the bean it showed before.
			setOnCheckedChanged(holder.cbSelect, bean);

    } catch (RejectedExecutionException e) {
    }

		// If a RejectedExecutionException is caught, the partly bound row is returned as it is.
		return view;
	}

	/**
	 * チェックボックスのステート変更リスナーをセットする
	 * 
	 * @param cbSelect
	 * @param bean
	 */
	protected void setOnCheckedChanged(CheckBox cbSelect, final ApplicationBean bean) {
		if(holder.cbSelect != null) {
			// The listener is removed before the reset so that setChecked(false) on a recycled row
			// does not fire the old bean's listener and drop that bean from the selection.
			holder.cbSelect.setOnCheckedChangeListener(null);
			holder.cbSelect.setChecked(false);
			holder.cbSelect.setOnCheckedChangeListener(
				new CheckBox.OnCheckedChangeListener() {
					// A check creates the map on first use and adds the bean under its ID; an
					// uncheck removes that ID; either way the bean's own checked flag follows.
					public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
						String key = bean.getID();
						if(flag) {
							if(_selectingBeans == null) {
								_selectingBeans = new LinkedHashMap<String, ApplicationBean>();
							}
							_selectingBeans.put(key, bean);
						} else {
							_selectingBeans.remove(key);
						}
						bean.setChecked(flag);
					}
				});
			// Restores the checked state from the map; because the listener is already attached,
			// this also re-puts the same key and value, which leaves the map unchanged.
			if(_selectingBeans != null) {
				boolean isChecked = _selectingBeans.containsKey(bean.getID());
				if(isChecked) {
					holder.cbSelect.setChecked(true);
				}
			}
		}
	}

	/**
   *
   * リストの要素を更新する
   *
   * @param bean
   * @param fileName
   */
  public void update(ApplicationBean bean, String fileName) {
    // Finds the first entry with the same key number and replaces it in place; the list and the
    // icon are written only on a match. For example, with keys 3, 7, 9, a bean with key 7 replaces
    // index 1 and is saved, while key 5 writes nothing.
    final int size = this.getCount();
    boolean isFind = false;
    for(int i = 0; i < size; i++) {
      ApplicationBean getBean = this.getListData().get(i);
      if(getBean.getKeyNum() == bean.getKeyNum()) {
        this.getListData().set(i,bean);
        isFind = true;
        break;
      }
    }
    if(isFind) {
      save(bean, fileName);
    }
  }

  /**
   *
   * データを保存する
   */
  public void save(ApplicationBean bean, String fileName) {
    // The whole list goes to fileName, then the bean's icon is stored using its own key number as
    // the label key.
    this.save(fileName, this.getListData());
    this.saveImage(bean.getKeyNum(), bean);
  }

  /**
   *
   * データを読み込む
   *
   * @param fileName
   * @return ArrayList<ApplicationBean>
   */
  @SuppressWarnings("unchecked")
  public ArrayList<ApplicationBean> load(String fileName) {
    // Returns null when the file does not exist or cannot be read or deserialized, so callers must
    // handle null.
    ArrayList<ApplicationBean> o = null;
    FileInputStream fis = null;
    try {
      fis = super.getContext().openFileInput(fileName);
      ObjectInputStream ois = new ObjectInputStream(fis);
      o = (ArrayList<ApplicationBean>)ois.readObject();
      ois.close();
    }
    catch (FileNotFoundException e) {
      //ファイルがない場合もある
    }catch (Exception e) {
    } finally {
      if(fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return o;
  }

  /**
   * ランチャー通知機能を追加する
   * 指定の通知数も確認する
   *
   * @param bean
   */
  public void addNotifyLauncher(ApplicationBean bean) {
  	// Rebuilds the sync object and its preferences when either is missing.
  	if(_sync == null || _sync.pref == null) {
  		_sync = new TrinitySync(_context);
  		_sync.pref = PreferenceManager.getDefaultSharedPreferences(_context);
  	}
  	// The limit is stored as a string preference with "10" as the default; Integer.valueOf throws
  	// NumberFormatException if the stored text is not a number.
  	int lmt = Integer.valueOf(_sync.pref.getString(_context.getString(R.string.lst_disp_notice_launch), "10"));
    // Once the notice list reaches the limit, the bean is not marked, not posted and not saved.
    // For example, with a limit of 10 and 10 posted, the 11th is ignored.
    if(lmt > _sync.getNoticeLaunchers().size()) {
	    // Fills in a missing icon from the ResolveInfo cache before the notice is built.
	    reLoadIconDraw(bean);
	    bean.setNotify(true);
	    // The notice is posted before the bean joins the list, and the list file is rewritten
	    // afterwards.
	    this.addNotify(bean);
	    _sync.getNoticeLaunchers().add(bean);
	    save(SystemConst.FILE_NAME_NOTICE_LAUNCHER, this._sync.getNoticeLaunchers());
    }
  }

  /**
   * ランチャーを追加する
   * 
   * @param pageIndex
   * @param bean
   */
  public void addLauncher(int pageIndex, ApplicationBean bean) {
    // Marks the bean, appends it to the page list through the sync object, and writes that page
    // list under the bean's own file name.
    bean.setLauncher(true);
    _sync.add(_sync.getPageLaunchers(pageIndex), bean);
	  this.save(bean.getBeanFilename(), _sync.getPageLaunchers(pageIndex));
  }

  /**
   * 起動チェック機能を追加する
   *
   * @param bean
   */
  public void addAlive(ApplicationBean bean) {
    // Marks the bean, appends it to the shared alive list, and rewrites the alive file.
    bean.setAlive(true);
	  _sync.getAlives().add(bean);
    this.save(SystemConst.FILE_NAME_ALIVE, this._sync.getAlives());
  }


  /**
   * ランチャー通知機能を削除する
   *
   * @param bean
   * @param isSave
   */
  public void removeNotifyLauncher(ApplicationBean bean, boolean isSave) {
    //ステータス通知を削除(一度開始するとキャンセルするまで表示し続ける)
    cancelNotify(bean);
  	//ランチャーの通知数を戻す
    _noticeLaunchCont--;
    // The list returned by _sync.remove is what gets written; the bean's notify flag is cleared
    // only after the write.
    ArrayList<ApplicationBean> saveObj = _sync.remove(_sync.getNoticeLaunchers(), bean);
    save(SystemConst.FILE_NAME_NOTICE_LAUNCHER, saveObj);
    bean.setNotify(false);
  }

  /**
   * ランチャー通知機能を全て削除する
   *
   */
  public void removeAllNotifyLauncher() {
  	// Each posted notice is cancelled by the bean's key number; then the shared list is cleared
  	// and an empty list is written to the notice file.
  	final int size = this._sync.getNoticeLaunchers().size();
  	ApplicationBean bean;
  	for(int i = 0; i < size; i++) {
  		bean = this._sync.getNoticeLaunchers().get(i);
      //ステータス通知を削除(一度開始するとキャンセルするまで表示し続ける)
      cancelNotify(bean);
  	}
	  this._sync.clearNoticeLaunchers();
    save(SystemConst.FILE_NAME_NOTICE_LAUNCHER, new ArrayList<ApplicationBean>());
  }

  public void removeLauncher(ApplicationBean bean, boolean isSave) {
    // Removes the bean from the adapter list and writes it under the label's file only when isSave
    // is set; the notice removal that follows runs in either case and always writes the notice
    // file.
    ArrayList<ApplicationBean> saveObj = _sync.remove(this.getListData(), bean);
    if(isSave) {
    	save(getFileName(), saveObj);
    }
    this.removeNotifyLauncher(bean, isSave);
    bean.setLauncher(false);
  }

  /**
   * 起動チェック機能を削除する
   *
   * @param bean
   */
  public void removeAlive(ApplicationBean bean) {
  	// Clears the checked flag before the bean leaves the alive list and the file is rewritten.
  	bean.setChecked(false);
    ArrayList<ApplicationBean> saveObj = _sync.remove(this._sync.getAlives(), bean);
    save(SystemConst.FILE_NAME_ALIVE, saveObj);
    bean.setAlive(false);
  }

  private void cancelNotify(ApplicationBean bean) {
    //ステータス通知を削除(一度開始するとキャンセルするまで表示し続ける)
    NotifyBuilder notifyBuilder = new NotifyBuilder(this.getContext());
    // Cancels by the bean's key number, which is the ID addNotify passes to initialize.
    notifyBuilder.cancel(bean.getKeyNum());
  }

  /**
   * BitmapDrawableで取得できるアイコンを再読み込みする
   *
   * @param bean
   */
  public void reLoadIconDraw(ApplicationBean bean) {
    // Loads an icon only when the bean has none; the ResolveInfo map is built once on first use
    // and then looked up by bean ID, and a missing entry leaves the image null.
    if (bean.getImage() == null) {
      if (this._sync.getResolves() == null) {
        this._sync.setResolves(Manager.getResolveInfoMap(this.getContext(), "", false));
      }
      PackageManager pm = this.getContext().getPackageManager();
      ResolveInfo ri = this._sync.getResolves().get(bean.getID());
      if (ri != null) {
        bean.setImage(ri.loadIcon(pm));
      }
    }
  }

  /**
   * リソースIDで取得できるアイコンを再読み込みする
   *
   * @param bean
   */
  public void reLoadIconResource(ApplicationBean bean) {
    // Unlike reLoadIconDraw, this overwrites the resource ID whenever a ResolveInfo matches, even
    // if one is already set.
    if (this._sync.getResolves() == null) {
      this._sync.setResolves(Manager.getResolveInfoMap(this.getContext(), "", false));
    }
    this.getContext().getPackageManager();
    ResolveInfo ri = this._sync.getResolves().get(bean.getID());
    if (ri != null) {
      // Stores the activity's icon resource ID rather than a loaded drawable.
      bean.setImageResource(ri.activityInfo.getIconResource());
    }
  }
	/**
   * ランチャー通知機能を実現する
   *
   * @param bean
   */
  private void addNotify(ApplicationBean bean) {
  	// The notice label is fetched on the first notice after a reset, or whenever it is missing;
  	// its colors are used only by color mode 3.
  	this._noticeLaunchCont++;
  	if(this._noticeLaunchCont == 1 || this._noticeLabel == null) {
	    LabelAdapter la = new LabelAdapter(this._context);
	    this._noticeLabel = la.getNoticeLabel();
  	}
    //ステータス通知に表示(一度開始するとキャンセルするまで表示し続ける)
    NotifyBuilder notifyBuilder = new NotifyBuilder(this.getContext());
    // A LaunchActivity instance is created only to build the start intent with the shared sync
    // state.
    LaunchActivity trinityActivity = new LaunchActivity();
    trinityActivity._sync = this._sync;
    Intent bgIntent = trinityActivity.getStartActionIntent(bean);
    // FLAG_ACTIVITY_NEW_TASK is needed because the intent is launched from a notification rather
    // than from an activity; the launched task also stays out of the recents list.
    bgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    // Label beans get no extra; widget beans get the notice-launch label key as the label ID
    // extra.
    if(bean.getType() == ApplicationBean.TYPE_LABEL) {
    } else if(bean.getType() == ApplicationBean.TYPE_WIDGET) {
    	bgIntent.putExtra(SystemConst.EXTRAS_LABEL_ID, LabelAdapter.NOTICE_LAUNCH_KEY);
    }
    // Priority 0 posts an ongoing notice with icon -1, 1 a no-clear notice with the bean's icon
    // resource, and 2 an auto-cancel notice; any other value skips initialize. Each of the three
    // branches then sets the bean's image resource to status_back, which updateNotice later uses
    // as the icon.
    int priority = Integer.valueOf(_sync.pref.getString(_context.getString(R.string.lst_notice_priority), "0"));
    if(priority == 0) {
      notifyBuilder.initialize(bean.getKeyNum(),
       -1, "",
       Notification.FLAG_ONGOING_EVENT,
       bgIntent);
      bean.setImageResource(R.drawable.status_back);
    } else if(priority == 1) {
      notifyBuilder.initialize(bean.getKeyNum(),
      bean.getImageResource(), "",
      Notification.FLAG_NO_CLEAR,
      bgIntent, 0L);
      bean.setImageResource(R.drawable.status_back);
    } else if(priority == 2) {
      notifyBuilder.initialize(bean.getKeyNum(),
      bean.getImageResource(), "",
      Notification.FLAG_AUTO_CANCEL,
      bgIntent, 0L);
      bean.setImageResource(R.drawable.status_back);
    }
    //通知バーを作成
    RemoteViews contentView = new RemoteViews(this.getContext().getPackageName(),
        R.layout.notification_launcher);
    contentView.setTextViewText(R.id.txtApplicationName, bean.getDisplayName());
    // Color mode 0 keeps the layout defaults, 1 gives white text on black, 2 black text on white,
    // and 3 the notice label's text and background colors; each non-default mode sets the
    // background resource before the background color.
    int clr = Integer.valueOf(_sync.pref.getString(_context.getString(R.string.lst_notice_color), "0"));
    if(clr == 0) {
    } else if(clr == 1) {
      //ベタ白とベタ黒
      contentView.setTextColor(R.id.txtApplicationName, Color.WHITE);
      contentView.setTextColor(R.id.txtApplicationText, Color.WHITE);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundResource",R.drawable.status_back);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundColor", Color.BLACK);
    } else if(clr == 2) {
      //ベタ黒とベタ白
      contentView.setTextColor(R.id.txtApplicationName, Color.BLACK);
      contentView.setTextColor(R.id.txtApplicationText, Color.BLACK);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundResource",R.drawable.status_back);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundColor", Color.WHITE);
    } else if(clr == 3) {
      //通知ラベルの色
      contentView.setTextColor(R.id.txtApplicationName, this._noticeLabel.getTextColor());
      contentView.setTextColor(R.id.txtApplicationText, this._noticeLabel.getTextColor());
      contentView.setInt(R.id.LinearLayout01, "setBackgroundResource",R.drawable.status_back);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundColor", this._noticeLabel.getBgColor());
    }
    // Contact text is the phone number, then " | " and the e-mail when both exist, then a line
    // break and the address with its own line breaks removed; for example tel "111", e-mail "m@x"
    // and address "A\nB" give "111 | m@x", a new line, then "AB".
    if(bean.getType() == ApplicationBean.TYPE_CONTACT) {
      String contactText = bean.getTel();
      if (!bean.getEmail().equals("")) {
        if(!contactText.equals("")) {
          contactText += " | ";
        }
        contactText += bean.getEmail();
      }
      if (!bean.getAddress().equals("")) {
        if(!contactText.equals("")) {
          contactText += System.getProperty("line.separator");
        }
        contactText += bean.getAddress().replace(System.getProperty("line.separator"), "");
      }
      contentView.setTextViewText(R.id.txtApplicationText, contactText);
    } else if(bean.getType() == ApplicationBean.TYPE_URL) {
      contentView.setTextViewText(R.id.txtApplicationText, bean.getPkgName());
    } else if(bean.getType() == ApplicationBean.TYPE_SHORTCUT) {
      contentView.setTextViewText(R.id.txtApplicationText, _context.getString(R.string.shortcutList));
    } else if(bean.getType() == ApplicationBean.TYPE_TEXT) {
      contentView.setTextViewText(R.id.txtApplicationText, "");
    } else if(bean.getType() == ApplicationBean.TYPE_LABEL) {
      contentView.setTextViewText(R.id.txtApplicationText, this.getContext().getString(R.string.label));
    } else if(bean.getType() == ApplicationBean.TYPE_APPLICATION) {
      contentView.setTextViewText(R.id.txtApplicationText, bean.getPkgName());
    } else {
      contentView.setTextViewText(R.id.txtApplicationText, bean.getPkgName());
    }
    //アイコンを戻す
    if(bean.isEmptyImage() || bean.getImage() == null) {
    	Drawable img;
      try {
        img = this.loadImage(LabelAdapter.NOTICE_LAUNCH_KEY, bean);
        bean.setImage(img);
      } catch (Exception e) {
        Log.d(e);
      }
    }
    if(bean.getImage() != null) {
      // The image is a BitmapDrawable here, as setImage gives it.
      Bitmap bitmap = ((BitmapDrawable)bean.getImage()).getBitmap();
      contentView.setImageViewBitmap(R.id.imgIcon, bitmap);
    }
    // Posts the built view; the icon is the bean's image resource, which is status_back whenever
    // one of the priority branches ran.
    notifyBuilder.updateNotice(contentView,
        -1,
        bean.getImageResource());
  }

  /**
   * ランチャーの通知を停止する
   *
   */
  public void stopNoticeLauncher() {
    // cancelAll also removes the app's own notice, so it is shown again when its preference is on.
    NotifyBuilder notifyBuilder = new NotifyBuilder(this.getContext());
    notifyBuilder.cancelAll();
    SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this._context);
    if(pref.getBoolean(this.getContext().getResources().getString(R.string.cb_show_notice_icon), false)) {
    	showAppNoticeIcon();
    }
  }

  /**
   * ランチャーの通知を再開する
   *
   */
  public void restartNoticeLauncher() {
  	// Every notice is cancelled before all of them are posted again from the notice list.
  	stopNoticeLauncher();
    startNoticeLauncher();
  }

  /**
   * ランチャーの通知を開始する
   * 
   */
  public void startNoticeLauncher() {
  	// Nothing is posted when the notice list is null; otherwise the count is reset so addNotify
  	// refetches the notice label.
  	if(_sync.getNoticeLaunchers() != null) {
	  	this._noticeLaunchCont = 0;
	    //指定の通知数まで取り出す
	  	int limitNoticeCnt = Integer.valueOf(_sync.pref.getString(_context.getString(R.string.lst_disp_notice_launch), "10"));
	    // The shallow copy lets the reverse below leave the shared list's order alone; when the
	    // list is over the limit only its first entries are kept. For example, 12 entries with a
	    // limit of 10 keep indices 0 to 9 and post them from 9 down to 0.
	    ArrayList<ApplicationBean> updateItems = (ArrayList<ApplicationBean>) this._sync.getNoticeLaunchers().clone();
	    final int nlSize = this._sync.getNoticeLaunchers().size();
	    if(nlSize > limitNoticeCnt) {
	      updateItems.clear();
	      for(int i = 0; i < limitNoticeCnt; i++) {
	        updateItems.add(this._sync.getNoticeLaunchers().get(i));
	      }
	    }
	    //逆順に処理をする
	    Collections.reverse(updateItems);
	    if(this._sync == null) {
	      this._sync = new TrinitySync(this._context);
	    }
	    //通知バーに表示
	  	final int size = updateItems.size();
	  	ApplicationBean bean;
	    for(int i = 0; i < size; i++) {
	    	bean = updateItems.get(i);
	      this.addNotify(bean);
	    }
  	}
  }

  /**
   * Writes the adapter's own list under the given name, with notice reconciliation on.
   */
  protected void save(String fileName) {
  	save(fileName, this._beans);
  }

  /**
   *
   * データを保存する
   */
  public void save() {
  	// Writes the adapter's own list under the current label's file name.
  	save(getFileName(), _beans);
  }

  /**
   * The two-argument form turns notice reconciliation on.
   */
  public void syncSave(int pageIndex, ArrayList<ApplicationBean> objs) {
  	syncSave(pageIndex, objs, true);
  }
  public void syncSave(int pageIndex, ArrayList<ApplicationBean> objs, boolean isNoticeCheck) {
    // Stores the list as the page's launcher list in the shared sync state before writing it under
    // the label's file name.
    this._sync.setLaunchers(pageIndex, objs);
  	save(getFileName(), objs, isNoticeCheck);
  }

  /**
   *
   * データを保存する
   */
  public void save(String fileName, ArrayList<ApplicationBean> baseItems) {
  	// Notice reconciliation is on by default.
  	save(fileName, baseItems, true);
  }

  /**
   *
   * データを保存する
   * SystemRunAppまたはSystemAppHistoryの値がtrueのものは保存しない
   */
  public void save(String fileName, ArrayList<ApplicationBean> baseItems, boolean isNoticeCheck) {
  	// A null list writes nothing and leaves any existing file untouched.
  	if(baseItems == null) {
  		return;
  	} else {
	    ArrayList<ApplicationBean> updateItems = new ArrayList<ApplicationBean>();
	    ApplicationBean bean = null;
	    final int max = baseItems.size();
	    for(int i = 0; i < max; i++) {
	      bean = baseItems.get(i);
	      // Beans flagged IsSystemRunApp or IsSystemAppHistory are left out of the file, except
	      // alive.dat; null entries are kept.
	      if(bean != null && !fileName.equals(SystemConst.FILE_NAME_ALIVE)
	          && (bean.IsSystemRunApp
	              || bean.IsSystemAppHistory)) {
	      } else {
	        updateItems.add(updateItems.size(), bean);
	      }
	    }
	    //保存対象がある場合のみ差し替える
	    if(updateItems.size() > 0) {
	    	baseItems = updateItems;
	    }
	  	//ランチャー通知の登録を確認する。
	  	if(isNoticeCheck
	  			&& fileName.equals("122.dat")) {
	  		// Reconciliation runs only for this one file name and only when isNoticeCheck is set;
	  		// syncSave can pass false to skip it.
	  		buildNoticeLauncher(baseItems);
	  	}
    	FileOutputStream fos = null;
      try {
        // MODE_PRIVATE replaces any earlier file; any exception is dropped without telling the
        // caller.
        fos = this.getContext().openFileOutput(fileName,
            Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(baseItems);
        oos.close();
        fos.close();
      }
      catch(Exception e) {
      } finally {
        if(fos != null) {
          try {
            fos.close();
          } catch (IOException e2) {
            e2.printStackTrace();
          }
        }
      }
  	}
  }

  /**
   * ランチャー通知の登録を編集後のリストに合わせる
   * @param baseItems
   */
  private void buildNoticeLauncher(ArrayList<ApplicationBean> baseItems) {
    // Reconciles in two ID-based passes: saved beans missing from the notice list are added
    // through addNotifyLauncher, which still applies the limit, then notice entries missing from
    // the saved list are removed. The nested saves write the notice file, whose name differs, so
    // they do not re-enter this method.
    if(this._sync == null) {
      this._sync = new TrinitySync(this._context);
    }
  	ArrayList<ApplicationBean> nowLists = _sync.getNoticeLaunchers();
  	
  	//編集後のリストからチェックして登録
  	final int newSize = baseItems.size();
  	// The inner size is re-read on each pass because addNotifyLauncher can grow the notice list
  	// during this loop.
  	for(int i = 0; i < newSize; i++) {
  		boolean isAdd = true;
  		ApplicationBean newBean = baseItems.get(i);
  		final int nowSize = nowLists.size();
  		for(int j = 0; j < nowSize; j++) {
  			ApplicationBean nowBean = nowLists.get(j);
  			if(nowBean.getID().equals(newBean.getID())) {
  				isAdd = false;
  				break;
  			}
  		}
  		
  		if(isAdd) {
  			this.addNotifyLauncher(newBean);
  		}
  	}
  	
  	//既存のリストから存在するかチェックして削除
  	int nowSize = nowLists.size();
  	// For example, with notice list A, B, C and saved list A, C, D, the first pass adds D, and
  	// this pass then removes B at index 1.
  	for(int i = 0; i < nowSize; i++) {
  		boolean isDel = true;
  		ApplicationBean nowBean = nowLists.get(i);
  		final int newRemoveSize = baseItems.size();
  		for(int j = 0; j < newRemoveSize; j++) {
  			ApplicationBean newBean = baseItems.get(j);
  			if(newBean.getID().equals(nowBean.getID())) {
  				isDel = false;
  				break;
  			}
  		}
  		
  		if(isDel) {
  			this.removeNotifyLauncher(nowBean, true);
  			nowSize--;
  			// Steps the index and size back so the entry that moves into slot i after a removal is
  			// checked next.
  			i--;
  		}
  	}
  }

  /**
   *
   * データを保存する
   */
  protected void save(String fileName, HashMap<String, ApplicationBean> saveBeans) {
  	// Writes the map exactly as given, with no filtering and no notice reconciliation.
  	FileOutputStream fos = null;
  try {
  	fos =
  	  this.getContext().openFileOutput(fileName,
  	      Context.MODE_PRIVATE);
  	ObjectOutputStream oos = new ObjectOutputStream(fos);
  	oos.writeObject(saveBeans);
  	oos.close();
  	fos.close();
  } catch(Exception e) {
  } finally {
    if(fos != null) {
      try {
        fos.close();
      } catch (IOException e2) {
        e2.printStackTrace();
      }
    }
  }
  }

  /**
   *
   * 選択済みのアプリ情報を戻す
   *
   * @return
   */
  public HashMap<String, ApplicationBean> getSelectingBeans() {
    // Returns the live map, which stays null until something has been selected or set.
    return this._selectingBeans;
  }

  /**
   *
   * 選択済みのアプリ情報をクリアする
   *
   */
  public void clearSelectingBeans() {
  	// Empties the map but keeps the same object, so later checks reuse it.
  	if(this._selectingBeans != null) {
  		this._selectingBeans.clear();
  	}
  }
  /**
   *
   * 全てのアプリを選択済みの状態にする
   *
   */
  public void selectAll() {
  	// Replaces the map with every item keyed by ID; items sharing an ID collapse into one entry.
  	// Visible checkboxes are not updated here.
  	_selectingBeans = new LinkedHashMap<String, ApplicationBean>();
  	final int size = this.getCount();
  	ApplicationBean bean;
  	for(int i = 0; i < size; i++) {
  		bean = this.getItem(i);
    	_selectingBeans.put(bean.getID(), bean);
  	}
  }

  public void selectLast() {
  	if(this._selectingBeans == null) {
  		_selectingBeans = new LinkedHashMap<String, ApplicationBean>();
  	}
  	final int size = this.getCount();
  	// Needs at least one item, because getItem(-1) throws.
  	ApplicationBean bean = this.getItem(size - 1);
  	bean.setChecked(true);
  	// This entry's key is the type name, a colon and the ID, unlike the ID-only keys used
  	// elsewhere in this class.
  	this._selectingBeans.put(bean.getTypeName(getContext()) + ":" + bean.getID(), bean);
  }

  /**
   * 各行とアプリケーションのリストとの関連付けリスト
   * @param bean 設定するApplicationBean
   * @return ApplicationBean
   */
  protected abstract ApplicationBean buildRelationBean(ApplicationBean bean);
  /**
   *
   * アプリケーションのリストを戻す
   *
   * @return
   */
  public ArrayList<ApplicationBean> getListData() {
    // Returns the same list object, so callers that edit it change what save() writes.
    return _beans;
  }

  /**
   *
   * アプリケーションのリストをセットする
   *
   * @param datas
   */
  public void setListData(ArrayList<ApplicationBean> datas) {
    // Replaces only _beans, which getListData, save() and getCount's fallback use; getItem still
    // reads the list given to the constructor.
    _beans = datas;
  }

  /**
   *
   * 選択済みのアプリ情報をセットする
   *
   */
  public void setSelectingBeans(ArrayList<ApplicationBean> selectingBeans) {
    // A null argument leaves the current selection as it is; otherwise the map is rebuilt by ID.
    if(selectingBeans != null) {
      this._selectingBeans = new LinkedHashMap<String, ApplicationBean>();
      for (ApplicationBean bean : selectingBeans) {
      	_selectingBeans.put(bean.getID(), bean);
      }
    }
  }

  /**
   * データファイルを削除する
   * @param fileName
   */
  public void removeFile(String fileName) {
    // Deletes the named file from app-private storage.
    _context.deleteFile(fileName);
  }

  /**
   * 通知バーにSkyfishのアイコンを表示する
   *
   */
  public Notification showAppNoticeIcon() {
    // Posts the app's own notice under the fixed ID, with a launcher intent marked as coming from
    // the notification.
    NotifyBuilder notifyBuilder = new NotifyBuilder(this._context);
  	Intent startIntent = new Intent(_context, LaunchActivity.class);
  	startIntent.setAction(Intent.ACTION_MAIN);
  	startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
  	startIntent.putExtra("FROM_NOTIFICATION", true);
    notifyBuilder.initialize(SKYFISH_NOTIFICATION_ID, R.drawable.skyfish,
        _context.getString(R.string.startSkyfish),
        Notification.FLAG_ONGOING_EVENT,
        startIntent);
    RemoteViews contentView = new RemoteViews(this.getContext().getPackageName(),
        R.layout.notification);

    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
    StringBuffer noticeBody = new StringBuffer();
    noticeBody.append(_context.getString(R.string.start_app, DateUtil.ToDateTimeShorFormat()));

    contentView.setTextViewText(R.id.txtNotice1, noticeBody.toString());

    // Modes 1 and 3 give white on black, 2 and 4 black on white; modes 3 and 4 also use
    // status_back as the icon instead of the app icon.
    int clr = Integer.valueOf(pref.getString(_context.getString(R.string.lst_notice_app_color), "0"));
    if(clr == 0) {
    } else if(clr == 1 || clr == 3) {
      contentView.setTextColor(R.id.txtApplicationName, Color.WHITE);
      contentView.setTextColor(R.id.txtNotice1, Color.WHITE);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundResource",R.drawable.status_back);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundColor", Color.BLACK);
    } else if(clr == 2 || clr == 4) {
      contentView.setTextColor(R.id.txtApplicationName, Color.BLACK);
      contentView.setTextColor(R.id.txtNotice1, Color.BLACK);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundResource",R.drawable.status_back);
      contentView.setInt(R.id.LinearLayout01, "setBackgroundColor", Color.WHITE);
    }

  	Notification notice = notifyBuilder.getNotify();
  	// The content view, number and icon are set directly on the Notification object from
  	// getNotify, and updateNotice then gets a null view.
  	notice.contentView = contentView;
  	notice.number = -1;

  	if(clr == 3 || clr == 4) {
    	notice.icon = R.drawable.status_back;
  	} else {
    	notice.icon = R.drawable.skyfish;
  	}
  	notifyBuilder.updateNotice(null, -1, notice.icon);
  	return notice;
  }

  /**
   * アプリ起動時表示中の通知バーアイコンを消す
   *
   */
  public Notification hideAppNoticeIcon() {
    NotifyBuilder notifyBuilder = new NotifyBuilder(_context);
    // Cancels only the app's own fixed-ID notice, so launcher notices stay.
    notifyBuilder.cancel(SKYFISH_NOTIFICATION_ID);
    return notifyBuilder.getNotify();
  }

  //設定されたラベルキー
  ApplicationBean _labelBean = null;

  /**
   * @param label the label to set
   */
  public void setLabelBean(ApplicationBean label) {
    _labelBean = label;
  }

  /**
   * @return the label
   */
  public ApplicationBean getLabelBean() {
    return _labelBean;
  }

  /**
   * ラベルファイル名を取得する
   * @return
   */
  public String getFileName() {
  	// Needs setLabelBean to have been called first, or this throws NullPointerException.
  	return this.getLabelBean().getBeanFilename();
  }

  public void saveImage(int labelKey, ApplicationBean bean) {
    FileOutputStream fos = null;
    try {
      // Writes nothing when the bean has neither a drawable nor a resource ID; when only the
      // resource ID exists, it is loaded into the bean first.
      if(bean != null && (bean.getImage() != null || bean.getImageResource() != 0)) {
        if(bean.getImageResource() != 0 && bean.getImage() == null) {
          bean.setImage(_context.getResources().getDrawable(bean.getImageResource()));
        }
        // The image is a BitmapDrawable, as setImage gives it; a write failure is swallowed and
        // leaves no complete file.
        Bitmap bmp = ((BitmapDrawable)bean.getImage()).getBitmap();
        // The file name comes from the bean and the label key, so each label keeps its own copy of
        // the icon.
        fos = _context.openFileOutput(bean.getImageFileName(labelKey), Context.MODE_PRIVATE);
        //in PNG format, quality is ignored
        bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
        fos.flush();
        fos.close();  
      }
    } catch(Exception e) {
    } finally {
      if(fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void deleteImage(int labelKey, ApplicationBean bean) {
  	// Deletes the PNG that saveImage wrote for this label key.
  	this._context.deleteFile(bean.getImageFileName(labelKey));
  }

  /**
   * イメージデータを読み込む
   * @param labelKey
   * @param bean
   * @return
   */
  public Drawable loadImage(int labelKey, ApplicationBean bean) {
    // Returns null when no file exists for this label key or when decoding fails.
    BitmapDrawable img = null;
    FileInputStream fis = null;
    try {
      String fileName = bean.getImageFileName(labelKey);
      fis = this._context.openFileInput(fileName);
      img = new BitmapDrawable(fis);
    } catch(FileNotFoundException fe) {
    } catch(Exception e) {
    	Log.d(e.getMessage());
    } finally {
      if(fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return img;
  }

  /**
   * リストからApplicationBeanを削除する
   * パッケージ名またはIDの情報により削除
   * @param beans
   * @param sarchBean
   * @return
   */
  public ArrayList<ApplicationBean> removeBean(
  		ArrayList<ApplicationBean> beans,
  		ApplicationBean sarchBean) {
		// A null or empty list returns null. Otherwise the search bean is matched by package name
		// when its class name is empty, or by ID when it is not, and only the first match is
		// removed in place. For example, with package names p, q, q, searching q removes index 1
		// only.
		if(beans != null && beans.size() >= 1) {
		  final int size = beans.size();
		  ApplicationBean bean;
		  for(int pos = 0; pos < size; pos++) {
		    bean = beans.get(pos);
		    if(sarchBean.getClassName().equals("")) {
		      if(bean.getPkgName().equals(sarchBean.getPkgName())) {
		        beans.remove(pos);
		        return beans;
		      }
		    } else {
		      if(bean.getID().equals(sarchBean.getID())) {
		        beans.remove(pos);
		        return beans;
		      }
		    }
		  }
		} else {
			beans = null;
		}
		return beans;
  }

  @Override
  public int getCount() {
  	// Reports 0 when _beans is null; otherwise it uses ArrayAdapter's count and falls back to the
  	// size of _beans when that count is 0. Any exception also gives 0.
  	int cont = 0;
  	try {
	  	if(_beans == null) {
	  		cont = 0;
	  	} else {
	  		cont = super.getCount();
	  	  if(cont == 0) {
	  	  	cont = _beans.size();
	  	  }
	  	}
		} catch (Exception e) {
			e.printStackTrace();
			cont = 0;
		}
		return cont;
  }

	/**
	 * Always returns null.
	 */
	public Notification getShowAppNoticeIcon() {
		return null;
	}
}
