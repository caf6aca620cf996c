/*
 * Shows the label (group) list and changes its behavior according to how the activity was started:
 * managing labels, picking a label for a shortcut or a preference, assigning one app bean or
 * several selected beans to labels, or receiving a shared image, text or URL. onCreate works out
 * _mode and _selectedBean from the intent action or extras before it calls super.onCreate, and the
 * header, bindListener and row listeners all branch on that mode. The OK button writes each
 * toggled label's contents through LabelAdapter and pushes them into TrinitySync.
 * showLabelEditDialog edits a label's name, colors and icon. Icon choices from the gallery crop,
 * an icon pack or the built-in grid reach the dialog through the image-result bean and image view
 * held in TrinitySync.
 */
package net.calretor.trinity.launcher.label;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.util.BitmapResizable;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.file.ThumbnailUtil;
import net.calretor.trinity.launcher.content.url.UrlListAdapter;
import net.calretor.trinity.launcher.launch.LaunchActivity;
import net.calretor.trinity.trinity.ColorPickerDialog;
import net.calretor.trinity.trinity.SwipeMenuAdapter;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinityPreferenceActivity;
import net.calretor.trinity.trinity.TrinitySync;
import net.calretor.trinity.trinity.motion.LinearLayoutDragManager;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class LabelListActivity extends TrinityActivityBase{
	/**
	 * 呼び出しモード
	 * 通常
	 */
	final static int MODE_NORMAL = 0;
	/**
	 * 呼び出しモード
	 * ショートカット作成
	 */
	final static int MODE_SHORTCUT = 1;
	/**
	 * 呼び出しモード
	 * ラベル設定
	 */
	final static int MODE_LABEL_SETTING = 2;
	/**
	 * 呼び出しモード
	 * 設定画面からのラベル選択
	 */
	final static int MODE_PREFERENCE_LABEL_SETTING = 3;
	/**
	 * 呼び出しモード
	 * SHARE
	 */
	final static int MODE_SHARE = 4;
	/**
	 * 呼び出しモード
	 * SWIPE設定
	 */
	final static int MODE_PREFERENCE_SWIPE_SETTING = 5;
	/**
	 * 呼び出しID示すキー
	 */
	private int _callbackLblKey = 0;
	/**
	 * 呼び出しモード
	 */
	private int _mode = MODE_SHORTCUT;
	/**
	 * 高機能リスト
	 */
	LinearLayoutDragManager _dragMan = null;

	/**
	 * Holds a swipe id and starts at 0.
	 */
	int _swipeID = 0;

	/**
	 * ラベル設定アダプタ
	 */
	LabelAdapter _adapterLabel = null;

	/**
	 * スタートショートカットかいなか。
	 * MODE_NORMALの有無を確認。
	 */
	private boolean _isStartShortcut = true;

	/**
	 * MODE_LABEL_SETTING
	 */
	private ApplicationBean _selectedBean = null;

	/**
	 * Set to true by webClient.onPageStarted.
	 */
	boolean isLoad = false;
	/**
	 * Set to true by bindListener in every mode except MODE_NORMAL.
	 */
	public boolean hideSwipe = false;
	/**
	 * Working bitmaps: bm holds the last decoded built-in icon or cropped image, and imgThum holds
	 * the shared-image thumbnail; onDestroy recycles whichever are still set.
	 */
	Bitmap resize = null;
	Bitmap bm = null;
	Bitmap imgThum = null;
	ArrayList<ApplicationBean> _editBeans = null;
	/**
	 * Carries the color picker's "with list color" flag from the dialog callback to the dialog's
	 * OK handler; it starts as the edited bean's value.
	 */
	Boolean _withColor = false;

	LinearLayout _llIconList = null;
	/**
	 * Starts as this activity, but showLabelEditDialog replaces it with the caller's activity, so
	 * gallery and icon-pack requests are started from, and answered to, that activity.
	 */
	private Activity _activity = this;
	
	/**
	 * ラベル編集のアイコンの大きさ
	 */
	public static final int LABEL_SIZE_W = 64;	//イメージ画像の大きさに変換
	/**
	 * 64x64 is the crop output size and the resize target for icon-pack images in
	 * onActivityResult; the built-in grid icons are resized to 48x48 instead.
	 */
	public static final int LABEL_SIZE_H = 64;	//イメージ画像の大きさに変換
	
	/**
	 * MENU ID スタートスカイフィッシュ
	 */
	static final int MENU_ID_START_SKYFISH = 4;

	/**
	 * Only REQUEST_GALLERY, REQUEST_CROP_PICK and REQUEST_ICON_PACK are matched in
	 * onActivityResult below.
	 */
	public static final int REQUEST_GALLERY = 2229;
	public static final int REQUEST_CROP_PICK = 8;
	public static final int REQUEST_GALLERY_APP_ICON = 49;
	public static final int REQUEST_CROP_PICK_APP_ICON = 11;
	public static final int REQUEST_ICON_PACK = 3588;
	public static final int REQUEST_SWIPE_SETTING = 5;

	/**
	 * Hands the label_list layout and a flag to the base activity.
	 */
	public LabelListActivity() {
		super(R.layout.label_list,true);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before loadExtras and are only consulted when the intent has no
		// action.
		Bundle b = super.getIntent().getExtras();
		super.loadExtras();
		
		// タイトル設定
		String title = getString(R.string.title_label_edit);
		this.setTitle(title);

		// An intent action takes precedence over extras: SEND and VIEW switch to share mode, and
		// the color-for-all action only opens a picker.
		if (this.getIntent().getAction() != null) {
			if (this.getIntent().getAction().equals(Intent.ACTION_SEND)) {
				this._mode = MODE_SHARE;
				//画像共有の場合
				String type = this.getIntent().getType();
				// Matches by substring of the MIME type, so "image/png" and "image/jpeg" both take
				// the image path.
				if(type.indexOf("image") > -1){
					Uri stream = this.getIntent().getParcelableExtra(
							Intent.EXTRA_STREAM);
					this._selectedBean = buildApplicationBeanImage(stream);
				//テキスト共有の場合
				}else if(type.indexOf("text")>-1){
					String text =
						(String)this.getIntent().getExtras().getCharSequence(Intent.EXTRA_TEXT);
					// An Activity must still call super.onCreate before returning early; the
					// header setup below is then skipped.
					if (text == null || text.length() < 1){
						super.onCreate(savedInstanceState);
						return;
					}
					if(text.indexOf("http") == 0){
						this._selectedBean = buildApplicationBeanUrl(text);
					}else{
						this._selectedBean = buildApplicationBeanText(text);
					}
				}else if(type.indexOf("3gp")>-1){
					
				}
			}else if (this.getIntent().getAction().equals(Intent.ACTION_VIEW)) {
				// The view intent's data string is treated as the URL to store.
				this._mode = MODE_SHARE;
				String text = this.getIntent().getDataString();
				this._selectedBean = buildApplicationBeanUrl(text);
			}else if(this.getIntent().getAction().equals(TrinityPreferenceActivity.ACTION_LABEL_COLOR_SETTING_ALL)){
				ApplicationBean beanColor = new ApplicationBean();
				List<Integer> colors = new ArrayList<Integer>();
				colors.add(beanColor.getBgColor());
				colors.add(beanColor.getTextColor());
				new ColorPickerDialog(this,new ColorPickerDialog.OnColorChangedListener(){

					public void colorChanged(int color1, int color2,Boolean withColor) {
						// The callback gives color1 as the text color and color2 as the
						// background, which matches the argument order (text, background) passed
						// to the picker below.
						LabelAdapter adptLbl = new LabelAdapter(LabelListActivity.this,_sync);
						ArrayList<ApplicationBean> labelDatas = adptLbl.load();
						for(ApplicationBean beanLabel :labelDatas){
							beanLabel.setBgColor(color2);
							beanLabel.setTextColor(color1);
							beanLabel.setWithListColor(withColor);
							// Each pass reloads the whole label file before updating one bean, so
							// each update starts from what the previous pass saved.
							TrinitySync sync = new TrinitySync(_activity);
							LabelAdapter adaptLoad = new LabelAdapter(LabelListActivity.this,sync);
							LabelAdapter adapt = new LabelAdapter(LabelListActivity.this,0, adaptLoad.load(SystemConst.FILE_NAME_LABEL),sync);
							adapt.update(beanLabel);
						}
						LabelFolderActivity.ClearChache();
						LabelListActivity.this.finish();	//終了
					}
					
				},colors.get(1),colors.get(0)).show();
			}
		}else if (b != null) {
			// When the start-shortcut flag is absent it defaults to false, and the other extras
			// then choose among the preference, swipe and normal modes.
			this._isStartShortcut = b.getBoolean(SystemConst.EXTRAS_BOOL_START_SHORTCUT,false);
			if(_isStartShortcut){
				this._mode = LabelListActivity.MODE_SHORTCUT;
			}else{
				// The checks run in this order: "Pre_label" wins over a swipe id, and a missing
				// swipe id (-1) falls through to MODE_NORMAL.
				if (b.getBoolean("Pre_label",false)) {
					this._mode = LabelListActivity.MODE_PREFERENCE_LABEL_SETTING;
				}else if(b.getInt(SystemConst.EXTRAS_SWIPE_ID, -1) != -1){
					b.getInt(SystemConst.EXTRAS_SWIPE_ID, -1);
					this._mode = LabelListActivity.MODE_PREFERENCE_SWIPE_SETTING;
				}else{
					this._mode = LabelListActivity.MODE_NORMAL;
				}
				// The label key is read only on this non-shortcut path and is later handed to the
				// adapter in initializeAdapter.
				this._callbackLblKey = b.getInt("LABEL_ID", 0);
			}
			// A serialized bean switches to MODE_LABEL_SETTING whatever mode was chosen above,
			// which is how onListClickAction action 10 opens a nested instance.
			this._selectedBean = (ApplicationBean)b.getSerializable(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA);

			if (this._selectedBean != null) {
				// The "icon" bitmap extra is applied first, and an image waiting in TrinitySync
				// then replaces it; the sync bean is cleared so it is used only once.
				if (b.get("icon")!=null) {
					Drawable bm = new BitmapDrawable((Bitmap)b.get("icon"));
					this._selectedBean.setImage(bm);
				}
				if (this._sync.getBean()!= null) {
					this._selectedBean.setImage(this._sync.getBean().getImage() );
					this._sync.ClearBean();
				}

				this._mode = LabelListActivity.MODE_LABEL_SETTING;
			}
		}
		
		// Runs after _mode and _selectedBean are set, so the header code below can read them.
		super.onCreate(savedInstanceState);
		
		if (this._selectedBean != null) {
			String headerTitle = this._selectedBean.getDisplayName();

			// When several beans are selected for label setting, the header shows their count plus
			// a suffix string, for example 3 selections give "3" followed by R.string.select_item.
			if (this._sync != null && this._sync.getSetSelectionData4LabelSettng().values() != null && this._sync.getSetSelectionData4LabelSettng().values().size() > 0) {
				
				headerTitle =  this._sync.getSetSelectionData4LabelSettng().values().size() + getString(R.string.select_item);

			}

			((TextView)this.findViewById(R.id.txtTitle_setting)).setText(headerTitle);
			if (this._selectedBean.getImage() != null) {
				((ImageView)this.findViewById(R.id.imgTitle_setting)).setImageDrawable(this._selectedBean.getImage());
			}

			// The memo text is formatted with the same header title, so it names either the single
			// bean or the selection count.
			String txtMemo = String.format(getString(R.string.labelSetting_memo),headerTitle);
			((TextView)this.findViewById(R.id.txtTitle_memo)).setText(txtMemo);
		}else if(_mode == MODE_PREFERENCE_SWIPE_SETTING) {
			((TextView)this.findViewById(R.id.txtTitle_memo)).setText(getString(R.string.labelSetting_memo3));
		}else if(_mode == MODE_PREFERENCE_LABEL_SETTING) {		
			((TextView)this.findViewById(R.id.txtTitle_memo)).setText(getString(R.string.labelSetting_memo4));
		}else {		
			((TextView)this.findViewById(R.id.txtTitle_memo)).setText(getString(R.string.labelSetting_memo2));
		}


		// Share mode shows an editable title field prefilled with the bean's name; the OK handler
		// reads it back and rejects an empty title.
		if (this._mode == MODE_SHARE) {
			this.setTitle(R.string.app_name);
			((LinearLayout)this.findViewById(R.id.ll_addTitle)).setVisibility(View.VISIBLE);
			((LinearLayout)this.findViewById(R.id.ll_title)).setVisibility(View.GONE);
			if (this._selectedBean != null) {
				((EditText)this.findViewById(R.id.txtTitle)).setText(this._selectedBean.getDisplayName());
			}
			((EditText)this.findViewById(R.id.txtTitle)).setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						((EditText)v.findViewById(R.id.txtTitle)).selectAll();
					}
				}
			});
		}else if(this._mode == MODE_NORMAL){
			// The plain management list needs no header describing a target bean.
			this.findViewById(R.id.llHeader).setVisibility(View.GONE);
		}
	}

	/**
	 * LABEL情報の作成
	 * @param text
	 * @return
	 */
	private ApplicationBean buildApplicationBeanText(String text) {
		// Sets the field as well as returning it, and stores the shared text as display name,
		// class name and package name with the paper image.
		this._selectedBean = new ApplicationBean();
		this._selectedBean.setDisplayName(text);
		this._selectedBean.setClassName(text);
		this._selectedBean.setPkgName(text);
		this._selectedBean.setImage(this.getResources().getDrawable(R.drawable.paper));
		this._selectedBean.setIsEmptyImage(false);
		this._selectedBean.setType(ApplicationBean.TYPE_TEXT);
		return this._selectedBean;
	}

	/**
	 * LABEL情報の作成
	 * @param stream
	 * @return
	 */
	private ApplicationBean buildApplicationBeanImage(Uri stream) {

		// Queries the shared URI for its name, id, title, bucket and file path, reading only the
		// first row.
		Cursor cursor = MediaStore.Images.Media.query(this.getContentResolver(), stream,
				new String[] { Images.Media.DISPLAY_NAME,
						Images.Media._ID,
						Images.Media.TITLE,
						Images.Media.BUCKET_DISPLAY_NAME,
						Images.Media.DATA }, null, null);
		// A null or empty cursor yields null, and onResume then finishes the share. The file path
		// from DATA is used as both class and package name, with type 3.
		if (cursor != null) {
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			this._selectedBean = new ApplicationBean();
			String data = cursor.getString(cursor.getColumnIndex(Images.Media.DATA));
			this._selectedBean.setDisplayName(cursor.getString(cursor.getColumnIndex(Images.Media.DISPLAY_NAME)));
			this._selectedBean.setClassName(data);
			this._selectedBean.setPkgName(data);
			this._selectedBean.setType(ApplicationBean.TYPE_FILE);
			// The MediaStore id selects the micro-kind thumbnail that becomes the bean's image;
			// the bitmap is also kept in imgThum so onDestroy can recycle it.
			Long id = cursor.getLong(cursor.getColumnIndex(Images.Media._ID));
			imgThum = ThumbnailUtil.getThumbnailBitmap(
					this.getContentResolver(),
					id,
					MediaStore.Images.Thumbnails.MICRO_KIND,
					null, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
			this._selectedBean.setImage(new BitmapDrawable(imgThum));
			this._selectedBean.setIsEmptyImage(false);
			cursor.close();
			return this._selectedBean;
		}
		return null;
	}
	
	/**
	 * LABEL情報の作成
	 * @param url
	 * @return
	 */
	private ApplicationBean buildApplicationBeanUrl(String url) {

		// Fills defaults first (URL as name, class and package, plus the empty URL image), so the
		// bean is complete even if the WebView steps throw.
		this._selectedBean = new ApplicationBean();

		this._selectedBean.setDisplayName(url);
		this._selectedBean.setClassName(url);
		this._selectedBean.setPkgName(url);
		this._selectedBean.setImage(this.getResources().getDrawable(UrlListAdapter.EMPTY_IMAGE));
		this._selectedBean.setIsEmptyImage(false);
		this._selectedBean.setType(ApplicationBean.TYPE_URL);
		WebView wv = null;
		try{

			wv = new WebView(this);
			WebViewClient client=new WebViewClient();
			wv.setWebViewClient(client);
			// WebView.loadUrl loads asynchronously, so the title and favicon are used only if the
			// WebView already reports them; otherwise the URL and the default image stay.
			wv.loadUrl(url);

			if(wv.getTitle() != null && !wv.getTitle().equals("")){
				this._selectedBean.setDisplayName(wv.getTitle());
			}

			if(wv.getFavicon() != null){
				this._selectedBean.setImage(new BitmapDrawable(wv.getFavicon()));
			}

		}catch(Exception ex){
			Log.d(ex.getStackTrace().toString());
		}
		// Runs after the try block whether or not it threw, as long as the WebView was created.
		if (wv != null) wv.destroy();

		return this._selectedBean;
	}

	/**
	 * WebViewClient that only raises isLoad when a page starts; its onPageFinished does nothing.
	 */
	public class webClient extends WebViewClient{

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LabelListActivity.this.isLoad = true;
		}
	}


	@Override
	public void onResume() {
		super.onResume();

		if (this._sync != null && this._sync.getImgLabelIcon() != null) {
			ImageView imgLabel = (ImageView)this.findViewById(R.id.imgLabel);
			this._sync.getImgLabelIcon();
		}


		// Share mode needs a bean; a null bean comes from an empty text share, an unread image, or
		// a share type with no handler.
		if (this._mode == LabelListActivity.MODE_SHARE && this._selectedBean == null) {
			finish();
		}
	}

	/**
	 * Adds one menu item, handled in onOptionsItemSelected, that opens LaunchActivity.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_START_SKYFISH, 0, R.string.start_skyfish).setIcon(R.drawable.skyfish);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_START_SKYFISH: 
			Intent intent = new Intent(this,LaunchActivity.class);
			this.startActivity(intent);
			break;
		}
		// Reports every item as handled, including unknown ids.
		return true;
	}
	/**
	 * Toggled by the sort button in MODE_NORMAL and pushed to the list view as its sort mode.
	 */
	boolean _isSortMode = false;
	public boolean isSortMode(){
		return _isSortMode;
	}

	@Override
	protected void bindListener() {
		this._isMakeContextMenuCommon = false;
		final Button btnAdd = (Button)this.findViewById(R.id.btnAdd);
		final Button btnClose = (Button)this.findViewById(R.id.btnClose);
		// The picker modes hide the bottom buttons and never get button listeners (see the check
		// below); picking a row ends them instead.
		if(this._mode == MODE_SHORTCUT || this._mode == MODE_PREFERENCE_LABEL_SETTING || this._mode == MODE_PREFERENCE_SWIPE_SETTING){
			this.hideSwipe = true;
			this.findViewById(R.id.txtTitle_memo).setVisibility(View.GONE);
			this.findViewById(R.id.lblAddSpecialLabel).setVisibility(View.GONE);
			((LinearLayout)this.findViewById(R.id.ll_bottom)).setVisibility(View.GONE);
			this.findViewById(R.id.lblAddSpecialLabel).setVisibility(View.GONE);

		}else if(this._mode == MODE_LABEL_SETTING || this._mode == MODE_SHARE){
			// In the assignment modes the add button confirms the checked labels and the close
			// button cancels.
			this.hideSwipe = true;
			this.findViewById(R.id.lblAddSpecialLabel).setVisibility(View.GONE);
			btnAdd.setText(this.getString(R.string.ok));
			btnClose.setText(this.getString(R.string.cancel));
		}else if(this._mode == MODE_NORMAL){
			//ソートボタンの設定。
			final Button btnSort = (Button)this.findViewById(R.id.btnSort);
			btnSort.setVisibility(View.VISIBLE);
			btnSort.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Set to true on every press, both when sorting starts and when it ends.
					_sync.setLabelSort(true);
					_isSortMode = !_isSortMode; 
					DragnDropListView lstView = (DragnDropListView)findViewById(android.R.id.list);
					lstView.setSortMode(_isSortMode);

					if(_isSortMode){
						Dialog.showToast(getApplicationContext(),getString(R.string.sort_label_start), Toast.LENGTH_SHORT, Gravity.BOTTOM);
						btnAdd.setVisibility(View.GONE);
						btnClose.setVisibility(View.GONE);
						btnSort.setText(R.string.sort_end);
						LabelListActivity.this.findViewById(R.id.lblAddSpecialLabel).setVisibility(View.GONE);
					}else{
						btnSort.setText(R.string.sort);
						btnAdd.setVisibility(View.VISIBLE);
						btnClose.setVisibility(View.VISIBLE);
						LabelListActivity.this.findViewById(R.id.lblAddSpecialLabel).setVisibility(View.VISIBLE);
					}
					// Reloads the list so the rows reflect the new sort mode.
					reloadList();
				}
			});

			//スペシャルページ追加
			this.findViewById(R.id.lblAddSpecialLabel).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Entries 0 to 5 of R.array.special_label map in order to the special labels
					// all apps, no-label apps, running apps, clipboard text, notice and new apps,
					// so the array order must match these branches; each branch reloads the list
					// afterward.
					Dialog.showSelectDialog(v.getContext(),
							R.string.add_special_label,
							android.R.drawable.ic_dialog_info,
							R.array.special_label,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if(which == 0)
									{
										LabelListActivity.this._adapterLabel.addSpecialLabelAllApp();
										loadList();
									}
									else if(which == 1)
									{
										LabelListActivity.this._adapterLabel.addSpecialLabelNoLabelApp();
										loadList();
									}
									else if(which == 2)
									{
										LabelListActivity.this._adapterLabel.addSpecialLabelRunningApp();
										loadList();
									}
									else if(which == 3)
									{

										// Shows an explanation before the clipboard label is
										// added.
										Dialog.showToast(LabelListActivity.this.getBaseContext(),LabelListActivity.this.getString(R.string.special_label_clipborad_summary), Toast.LENGTH_SHORT,Gravity.TOP);

										LabelListActivity.this._adapterLabel.addSpecialLabelCliptext();
										loadList();
									}
									else if(which == 4)
									{
										LabelListActivity.this._adapterLabel.addSpecialLabelNotice();
										loadList();
									}
									else if(which == 5)
									{
										LabelListActivity.this._adapterLabel.addSpecialLabelNewApp();
										loadList();
									}
								}
							});

				}
			});
		}

		// Only MODE_NORMAL, MODE_LABEL_SETTING and MODE_SHARE get button listeners.
		if(this._mode != MODE_SHORTCUT && this._mode != MODE_PREFERENCE_LABEL_SETTING && this._mode != MODE_PREFERENCE_SWIPE_SETTING){
			btnAdd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// With no target bean (MODE_NORMAL), OK means "create a new label" and opens
					// an empty edit dialog.
					if (LabelListActivity.this._selectedBean == null) {
						showLabelEditDialog(null);
					}else{
						if (LabelListActivity.this._mode == LabelListActivity.MODE_SHARE) {
							if (LabelListActivity.this._selectedBean == null) {
								finish();
								return ;
							}else{
								// The title entered in share mode replaces the bean's display name
								// before it is stored.
								String title = ((EditText)LabelListActivity.this.findViewById(R.id.txtTitle)).getText().toString();
								if (title.equals("")) {
									Dialog.showToast(LabelListActivity.this.getBaseContext(), LabelListActivity.this.getString(R.string.valid_msg_title));
									return ;
								}
								LabelListActivity.this._selectedBean.setDisplayName(title);
							}
						}

						// Maps each label the user toggled to its checked state; a null map means
						// nothing was toggled, which leads to the "select a label" toast below.
						HashMap<ApplicationBean,Boolean> selectList = ((LabelAdapter)LabelListActivity.this._adapterManager.getCurrentAdapter()).targetLabelSetting;
						boolean isEdit = false;
						if (selectList!=null) {
							LabelAdapter adapter = new LabelAdapter(LabelListActivity.this.getBaseContext(),LabelListActivity.this._sync);

							Set<Map.Entry<ApplicationBean, Boolean>> set = selectList.entrySet();

							for (Iterator<Map.Entry<ApplicationBean, Boolean>> it = set.iterator(); it.hasNext();) {
								ApplicationBean labelBean;
								Boolean checked;

								Map.Entry<ApplicationBean, Boolean> entry = it.next();
								labelBean = entry.getKey();
								checked = entry.getValue();
								// Any toggled entry counts as an edit, even an unchecked one, so
								// unchecking alone still saves and closes.
								isEdit = true;

								// Loads the contents of this label from its own file; the result
								// may be null for a label with no saved contents.
								ArrayList<ApplicationBean> labelDatas = adapter.load(labelBean.getBeanFilename());

								// With a multi-selection in TrinitySync, every selected bean is
								// added to or removed from this label, and _selectedBean is
								// reassigned in turn, ending as the last bean.
								if (LabelListActivity.this._sync.getSetSelectionData4LabelSettng().values().size() > 0 ) {
									//複数設定モード

									for (ApplicationBean beanMulti : LabelListActivity.this._sync.getSetSelectionData4LabelSettng().values()) {
										LabelListActivity.this._selectedBean = beanMulti;

										if (checked) {
											if (labelDatas == null) {
												labelDatas = new ArrayList<ApplicationBean>();
											}
											// A false result returns at once, so labels handled
											// earlier in this loop are already saved and later
											// labels are left unchanged.
											if (isValidFree(labelDatas, _selectedBean) == false) {
												return ;
											}

											// A bean without an image loads it through a fresh
											// LaunchActivity given this sync; any failure is
											// ignored and the bean is stored without an image.
											if (LabelListActivity.this._selectedBean.getImage() == null) {
												try {
													LaunchActivity act = new LaunchActivity();
													act._sync = LabelListActivity.this._sync;
													LabelListActivity.this._selectedBean.loadImage(act);
												} catch (Exception e) {
												}
											}
											labelDatas.add(LabelListActivity.this._selectedBean);
											// The bean's image is stored under the label's key
											// number, next to the label's list data.
											adapter.saveImage(labelBean.getKeyNum(), LabelListActivity.this._selectedBean);
											LabelFolderActivity.ClearChache();
										}else{
											// An unchecked label with no saved contents is skipped
											// through continue, so nothing is written for it.
											if (labelDatas == null) {
												continue;
											}
											int j = labelDatas.size();
											// Removes at most the first item with the same ID,
											// then also removes by equals below, so removal works
											// whether the stored copy matches by ID or by
											// equality.
											for (int i =0 ; i < j;i++) {
												if (labelDatas.get(i).getID().equals(LabelListActivity.this._selectedBean.getID())) {
													//アンインストール時やキャッシュをクリアした時に同じアイテムが存在しないときがある。
													labelDatas.remove(i);
													break;
												}
											}
											labelDatas.remove(LabelListActivity.this._selectedBean);
											adapter.deleteImage(labelBean.getKeyNum(), LabelListActivity.this._selectedBean);
										}
									}

								}else{
									//1個編集モード
									if (checked) {
										if (labelDatas == null) {
											labelDatas = new ArrayList<ApplicationBean>();
										}
										if (isValidFree(labelDatas, _selectedBean) == false) {
											return ;
										}

										if (LabelListActivity.this._selectedBean.getImage() == null) {
											try {
												LaunchActivity act = new LaunchActivity();
												act._sync = LabelListActivity.this._sync;
												LabelListActivity.this._selectedBean.loadImage(act);
											} catch (Exception e) {}
										}
										labelDatas.add(LabelListActivity.this._selectedBean);
										adapter.saveImage(labelBean.getKeyNum(), LabelListActivity.this._selectedBean);
										LabelFolderActivity.ClearChache();
									}else{
										if (labelDatas == null) {
											continue;
										}
										int j = labelDatas.size();
										for (int i =0 ; i < j;i++) {
											if (labelDatas.get(i).getID().equals(LabelListActivity.this._selectedBean.getID())) {
												//アンインストール時やキャッシュをクリアした時に同じアイテムが存在しないときがある。
												labelDatas.remove(i);
												break;
											}
										}
										labelDatas.remove(LabelListActivity.this._selectedBean);
										adapter.deleteImage(labelBean.getKeyNum(), LabelListActivity.this._selectedBean);
									}
								}
								//個々ラベル内情報の保存
								adapter.save(labelBean.getBeanFilename(), labelDatas);
								LabelListActivity.this._sync.setLaunchers(labelBean.getIndex(), labelDatas);
								validNoticeCount(labelBean,labelDatas.size());
							}
							// Clears the multi-selection only after every label has been
							// processed.
							LabelListActivity.this._sync.CleareSelectingData4LabelSetting(); //選択済み情報の削除
						}
						if (isEdit == false) {
							Dialog.showToast(LabelListActivity.this.getBaseContext(), LabelListActivity.this.getString(R.string.valid_msg_select_label));
						}else{
							if (LabelListActivity.this._mode == LabelListActivity.MODE_SHARE ) {

								Dialog.showToast(view.getContext(), LabelListActivity.this.getString(R.string.insert_msg),
										Toast.LENGTH_SHORT, Gravity.BOTTOM);
								// Share mode confirms the insert with a toast and restarts the
								// boot service.
								LabelListActivity.this.restartBootService();
							}
							LabelFolderActivity.ClearChache();
							//設定項目を更新
							if(_sync != null){
								// The swipe settings are restarted so they pick up the changed
								// labels before the activity returns RESULT_OK.
								_sync.restartSwipe();
							}
							LabelListActivity.this.setResult(RESULT_OK);
							LabelListActivity.this.finish();
						}
					}
				}
			});
			
			btnClose.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Only MODE_NORMAL returns RESULT_OK on close; other modes finish with the
					// default result, which Android reports as RESULT_CANCELED.
					if(LabelListActivity.this._mode == MODE_NORMAL){
						LabelListActivity.this.setResult(RESULT_OK);
					}
					LabelFolderActivity.ClearChache();
					LabelListActivity.this.finish();
				}
			});
		}

	}

	/**
	 * Row clicks act by mode: shortcut mode returns a shortcut intent, the preference modes return
	 * the chosen bean as an extra, share and label-setting modes toggle the row's check, and
	 * MODE_NORMAL runs the base click action.
	 */
	@Override
	protected void bindListenerList(PageAdapterItem adapterItem) {
		ListView lstView = (ListView)this.findViewById(android.R.id.list);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
				ApplicationBean bean = LabelListActivity.this._adapterManager.getCurrentAdapter().getItem(index);
				// Stores the row position in the bean, which later saves use through getIndex.
				bean.setIndex(index);
				if(LabelListActivity.this._mode == MODE_SHORTCUT){
					Intent intent = LabelListActivity.this._adapterManager.getCurrentPageAdapterItem().getCreateShorcut(view.getContext(),bean);
					LabelListActivity.this.setResult(RESULT_OK, intent);
					finish();
				}else if(LabelListActivity.this._mode == MODE_PREFERENCE_LABEL_SETTING || LabelListActivity.this._mode == MODE_PREFERENCE_SWIPE_SETTING){
					Intent i = new Intent();
					i.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, bean);
					LabelListActivity.this.setResult(RESULT_OK, i);
					finish();
				}else if(LabelListActivity.this._mode == MODE_SHARE){
					rowItemCheckedChange(view);
				}else if(LabelListActivity.this._mode == MODE_LABEL_SETTING){
					rowItemCheckedChange(view);
				}else{
					onListClickActionBase(view,_adapterManager.getCurrentAdapter(),bean,getDefaultClickActionID(),getDefaultClickActionValue());
				}
			}
		});

		// Long click works only in MODE_NORMAL, but it always returns true so the event is
		// consumed in every mode.
		lstView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View view, int index, long arg3) {
				if(LabelListActivity.this._mode == MODE_NORMAL){
					ApplicationBean bean = LabelListActivity.this._adapterManager.getCurrentAdapter().getItem(index);
					bean.setIndex(index);
					onListClickActionBase(view,_adapterManager.getCurrentAdapter(),bean,getDefaultLongClickActionID(),getDefaultLongClickActionValue());
				}
				return true;
			}
		});
	}



	@Override
	protected CharSequence[] buildContextMessage(ApplicationBean bean) {
		// Every label gets the same context menu entries, whatever the bean.
		return getResources().getStringArray(R.array.context_label_list_msg);
	}

	/**
	 * Finds the chosen entry by comparing its text and maps positions 0 to 4 to action codes 7, 8,
	 * 10, 13 and 14; if two entries had the same text, both actions would run.
	 */
	@Override
	protected void onContextClick(View v, Context context,int which, ApplicationBean bean, CharSequence msg,CharSequence[] msgs) {
		CharSequence[] resMsgs = msgs;
		for (int i = 0 ;i < resMsgs.length;i++) {
			CharSequence resMsg = resMsgs[i];
			if (resMsg.equals(msg)) {
				if (i == 0) {
					this.onListClickAction(v,_adapterManager.getCurrentAdapter(),bean,7);//編集
				}else if (i == 1) {
					this.onListClickAction(v,_adapterManager.getCurrentAdapter(),bean,8);//削除
				}else if (i == 2) {
					this.onListClickAction(v,_adapterManager.getCurrentAdapter(),bean,10);//階層移動
				}else if (i == 3) {
					this.onListClickAction(v,_adapterManager.getCurrentAdapter(),bean,13);//SWIPE
				}else if (i == 4) {
					this.onListClickAction(v,_adapterManager.getCurrentAdapter(),bean,14);//SHT
				}
			}
		}
	}
	@Override
	protected void onListClickAction(View view, TrinityAdapterBase adapter, ApplicationBean bean, int defaultActionID) {
		// Action codes: 7 edit, 8 delete, 10 open the label for bean assignment, 13 swipe
		// positions, 14 create shortcut; 15 does nothing.
		if (defaultActionID == 7) {//編集
			LabelListActivity.this.showLabelEditDialog(bean);
			LabelFolderActivity.ClearChache();
		}else if (defaultActionID == 8) {//削除
			((LabelAdapter)LabelListActivity.this._adapterManager.getCurrentAdapter()).delete(bean);
			loadList();
			LabelFolderActivity.ClearChache();
		}else if (defaultActionID == 10) { //階層移動
			// The nested activity receives the bean and its bitmap, which puts it into
			// MODE_LABEL_SETTING; the bean's image must be a BitmapDrawable for this cast.
			Intent intent = new Intent(view.getContext(),LabelListActivity.class);
			intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, bean);
			intent.putExtra("icon",((BitmapDrawable)bean.getImage()).getBitmap());
			LabelListActivity.this.startActivity(intent);
		}else if (defaultActionID == 14) { //ショートカット作成
			_adapterManager.getCurrentPageAdapterItem().createShorcut(view.getContext(), bean);
		}else if (defaultActionID == 15) {

		}else if (defaultActionID == 13) { //SWIPE
			showSelectSwipe(bean);
		}
	}

	/**
	 * Fetched from TrinitySync once, on the first swipe dialog, and reused afterward.
	 */
	SwipeMenuAdapter _swipAdapter = null;
	public void showSelectSwipe(final ApplicationBean bean){
		if(_swipAdapter == null){
			_swipAdapter = _sync.getSwipeAdapter();
		}
		_swipAdapter.loadJumper();
		// The checkbox array has one entry per swipe menu item, prefilled from the label's current
		// swipe positions.
		final boolean[] selectValues = 	_swipAdapter.getSwipePositionMulti(bean.getKeyNum(), this.getResources().getStringArray(R.array.swipe_menu_list).length);
		Dialog.showCheckListDialog
		(this,
				R.string.swipe_select,
				android.R.drawable.ic_dialog_info,
				R.array.swipe_menu_list,
				selectValues,
				new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(
					DialogInterface dialog, int which,
					boolean isChecked) {
				// The checkbox listener edits the array in place, and the OK listener hands that
				// array to setLabel and reloads the list.
				selectValues[which] = isChecked;
			}
		},
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				_swipAdapter.setLabel(selectValues, bean);
				reloadList();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns false only for the notice launcher and new-app labels, and true for every other key.
	 */
	private boolean isValideRemove(ApplicationBean bean){
		if(bean.getKeyNum() != LabelAdapter.NOTICE_LAUNCH_KEY && bean.getKeyNum() != LabelAdapter.NEW_APP_LABEL_KEY){
			return true;
		}else{
			return false;
		}
	}
	@Override
	protected String getDefaultClickActionID() {
		// The default action ids come from string resources specific to the label list.
		return this.getString(R.string.lst_default_click_action_label_list);
	}

	@Override
	protected String getDefaultLongClickActionID() {
		return this.getString(R.string.lst_default_long_click_action_label_list);

	}



	/**
	 * Loads the saved labels; if none are stored it creates, saves and returns a single
	 * notice-launcher label with its image.
	 */
	@Override
	protected ArrayList<ApplicationBean> buildListBean(
			PageAdapterItem adapterItem) {

		// A null load is treated like an empty one.
		LabelAdapter adapt = new LabelAdapter(this,this._sync);
		ArrayList<ApplicationBean> data = adapt.load();
		if (data == null) data = new ArrayList<ApplicationBean>();

		if (data.size() < 1) {
			//万が一削除されて1個も存在しない場合。
			ApplicationBean beanLaunch = new ApplicationBean();
			beanLaunch.setKeyNum(LabelAdapter.NOTICE_LAUNCH_KEY);
			beanLaunch.setDisplayName(this.getString(R.string.label_noticeLauncher));
			beanLaunch.setImage(this.getResources().getDrawable(R.drawable.chat));
			beanLaunch.setType(ApplicationBean.TYPE_LABEL);				
			LabelAdapter adapter = new LabelAdapter(this.getBaseContext());
			ArrayList<ApplicationBean> labels = new ArrayList<ApplicationBean>();
			labels.add(beanLaunch);
			adapter.setListData(labels);
			// Writes the new label into the label file, so the next load finds it instead of
			// creating it again.
			adapter.save(beanLaunch, SystemConst.FILE_NAME_LABEL);
			//イメージの保存
			if (beanLaunch.getImage() != null) {
				int labelKey = beanLaunch.getKeyNum();
				adapter.saveImage(labelKey, beanLaunch);
			}		

			data = labels;
		}
		return data;
	}
	@Override
	protected void crearCashe() {

	}


	@Override
	protected TrinityAdapterBase initializeAdapter(int pageIndex,ArrayList<ApplicationBean> data) {
		// The callback key from the intent and the target bean go to the adapter, which uses them
		// to draw and track the rows for this mode.
		this._adapterLabel = new LabelAdapter(this,R.layout.label_list_row,data,this._sync,this._callbackLblKey);
		this._adapterLabel.targetBean = this._selectedBean;
		return this._adapterLabel;
	}

	/**
	 * Recycles each held bitmap not already recycled and clears the field; failures are printed so
	 * super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try{
			if(bm != null){
				if (!bm.isRecycled()) {
					bm.recycle();
				}
				bm = null;
			}
			if(this.resize != null){
				if (!resize.isRecycled()) {
					resize.recycle();
				}
				resize = null;
			}

			if(this.imgThum != null){
				if (!imgThum.isRecycled()) {
					imgThum.recycle();
				}
				imgThum = null;
			}
		}catch(Exception eEx){
			eEx.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: asks the system crop activity for a square 1:1 image scaled to 64x64 and
		// returned inline as the "data" extra.
		if ((resultCode == RESULT_OK) && (requestCode == REQUEST_GALLERY)) {
			Uri mUri = data.getData();

			Intent intent = new Intent("com.android.camera.action.CROP");

			intent.setData(mUri);
			intent.putExtra("outputX", LABEL_SIZE_W);
			intent.putExtra("outputY", LABEL_SIZE_H);
			intent.putExtra("aspectX", 1);							//アスペクト比 X
			intent.putExtra("aspectY", 1);							//アスペクト比 Y
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CROP_PICK);
		}else if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CROP_PICK)) {
			// Crop result: puts the returned bitmap into the sync's image-result bean and the edit
			// dialog's image view, where the dialog's OK handler reads it.
			if (data != null) {
				try {
					bm = (Bitmap)data.getExtras().getParcelable("data");
					if (bm != null) {

						if (this._sync == null) {
							this._sync = new TrinitySync(this._activity);
						}
						this._sync.getImageResultBean().setImage(new BitmapDrawable(bm));
						this._sync.getImgLabelIcon().setImageDrawable(this._sync.getImageResultBean().getImage() );
						this.resize = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if ((resultCode == RESULT_OK) && (requestCode == REQUEST_ICON_PACK)) {
			resize = null;

			try {
				// The icon-pack choice is passed through the sync bean, which is cleared before
				// use so it is read only once; its bitmap is resized to 64x64.
				ApplicationBean returnBean = this._sync.getBean();
				this._sync.ClearBean();
				if (returnBean != null) {
					if (returnBean.getImage() != null) {

						BitmapResizable bmpResize = new BitmapResizable(((BitmapDrawable)returnBean.getImage()).getBitmap(),this._activity);
						this.resize = bmpResize.resize(LABEL_SIZE_W,LABEL_SIZE_H);
						if (this._sync == null) {
							this._sync = new TrinitySync(this._activity);
						}
						this._sync.getImageResultBean().setImage(new BitmapDrawable(resize));
						this._sync.getImgLabelIcon().setImageDrawable(this._sync.getImageResultBean().getImage() );
						this.resize = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 



	}


	/**
	 * ラベル編集ダイアログ
	 * @param bean
	 */
	public void showLabelEditDialog(ApplicationBean bean){
		// Edits with this activity as context and caller and the current list adapter, with
		// isContext false so the list reloads after saving.
		showLabelEditDialog(bean,false,this,(LabelAdapter)this._adapterManager.getCurrentAdapter(),this,this._sync);
	}
	/**
	 * ラベル編集ダイアログ
	 * @param bean
	 */
	public void showLabelEditDialog(ApplicationBean bean,boolean isContext,Context context,LabelAdapter labelAdapter,Activity activity,TrinitySync sync){
		// The list position is saved before the dialog opens, and the caller's activity and sync
		// replace this activity's fields for later results.
		this.saveListLocation();
		this._activity = activity;
		this._sync = sync;
		// A null bean starts a new label: key -1 marks it for insert when OK is pressed, and the
		// folder icon is its default.
		if (bean == null) {
			bean = new ApplicationBean();
			bean.setKeyNum(-1);
			bean.setImage(this.getResources().getDrawable(R.drawable.folder));
		}
		if (this._editBeans == null) {
			this._editBeans = new ArrayList<ApplicationBean>();
		}
		final ApplicationBean beanEdit = bean;
		this._withColor = bean.isWithListColor();

		LayoutInflater factory = LayoutInflater.from(context);
		final View inputView = factory.inflate(R.layout.label_edit, null);
		final android.app.Dialog confirm = new android.app.Dialog(context);
		confirm.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		confirm.setContentView(inputView);
		this._llIconList = (LinearLayout)inputView.findViewById(R.id.llIconList);
		final EditText txtLabelName = (EditText)inputView.findViewById(R.id.txtLabelName);
		txtLabelName.setText(bean.getDisplayName());
		// Hides the soft keyboard once the name field loses focus.
		txtLabelName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false)
					{
						InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
		final ImageView imgLabel = (ImageView)inputView.findViewById(R.id.imgLabel);
		imgLabel.setImageDrawable(bean.getImage());
		// The preview is sized to the launcher's icon size and cropped to fill it.
		int laySize = Manager.getIconSize(activity);
		imgLabel.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgLabel.setLayoutParams(new LinearLayout.LayoutParams(laySize,laySize));
		imgLabel.setAdjustViewBounds(true);
		imgLabel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				android.view.inputmethod.InputMethodManager inputMethodManager = (android.view.inputmethod.InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		if (this._sync == null) {
			this._sync = new TrinitySync(this._activity);
		}
		// TrinitySync holds the edited bean and its image view, so crop, icon-pack and grid
		// choices made outside this method can update the preview.
		this._sync.setImageResultBean(beanEdit);//イメージ確定用ステータス
		this._sync.setImageLabelIcon(imgLabel);//イメージ編集用ステータス

		//イメージの変更
		final TextView txtOtherImage = (TextView)inputView.findViewById(R.id.lblOtherIcon);
		txtOtherImage.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Dialog.showSelectDialog(v.getContext(),
						R.string.selectImportIcon,
						android.R.drawable.ic_dialog_info,
						R.array.selectImportIconArray,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Position 1 opens the icon pack list and position 0 the
									// gallery, both started from _activity, so that activity's
									// onActivityResult receives the result.
									if (which == 1) {
										Intent intent = new Intent(LabelListActivity.this._activity,IconListActivity.class);
										LabelListActivity.this._activity.startActivityForResult(intent, LabelListActivity.REQUEST_ICON_PACK);
									}else if(which == 0){
										Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
										intent.setType("image/*");
										LabelListActivity.this._activity.startActivityForResult(intent, LabelListActivity.REQUEST_GALLERY);
									}
								} catch (Exception e) {
									Log.d(e.getMessage());
								}
							}
						});
			}
		});

		//色の変更
		final TextView txtOtherColor = (TextView)inputView.findViewById(R.id.lblOtherColor);
		// colors holds [background, text]; the picker is opened with text first and background
		// second.
		final List<Integer> colors = new ArrayList<Integer>();
		colors.add(bean.getBgColor());
		colors.add(bean.getTextColor());
		txtLabelName.setTextColor(bean.getTextColor());
		txtLabelName.setBackgroundColor(bean.getBgColor());

		txtOtherColor.setOnClickListener(new android.view.View.OnClickListener() {
			/**
			 *  カラーの再設定
			 */
			public void onClick(View v) {

				ColorPickerDialog color = new ColorPickerDialog(context,new ColorPickerDialog.OnColorChangedListener(){

					// The picker gives color1 as text and color2 as background, so choosing white
					// text on black stores [black, white], and the field shows white text on a
					// black background.
					public void colorChanged(int color1, int color2, Boolean withColor) {
						colors.clear();
						colors.add(color2);
						colors.add(color1);
						// The view tag is what OK reads; if no color was picked the tag stays null
						// and the bean's current colors are kept.
						txtOtherColor.setTag(colors);
						txtLabelName.setTextColor(colors.get(1));
						txtLabelName.setBackgroundColor(colors.get(0));

						LabelListActivity.this._withColor = withColor;
					}

				},colors.get(1),colors.get(0));
				color.show();

			}
		});

		//あらかじめ指定したアイコンの表示
		final GridView gv = (GridView)inputView.findViewById(R.id.gvLabelImage);
		ArrayList<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.users);
		icons.add(R.drawable.task_history);
		icons.add(R.drawable.task_close);
		icons.add(R.drawable.register);
		icons.add(R.drawable.login);
		icons.add(R.drawable.invoice);
		icons.add(R.drawable.folder);
		icons.add(R.drawable.edit);
		icons.add(R.drawable.database);
		icons.add(R.drawable.chat);
		icons.add(R.drawable.add);
		icons.add(R.drawable.label_31_);
		icons.add(R.drawable.label_30_);
		icons.add(R.drawable.label_29_);
		icons.add(R.drawable.label_28_);
		icons.add(R.drawable.label_27_);
		icons.add(R.drawable.label_26_);
		icons.add(R.drawable.label_25_);
		icons.add(R.drawable.label_24_);
		icons.add(R.drawable.label_23_);
		icons.add(R.drawable.label_22_);
		icons.add(R.drawable.label_21_);
		icons.add(R.drawable.label_20_);
		icons.add(R.drawable.label_19_);
		icons.add(R.drawable.label_18_);
		icons.add(R.drawable.label_17_);
		icons.add(R.drawable.label_16_);
		icons.add(R.drawable.label_15_);
		icons.add(R.drawable.label_14_);
		icons.add(R.drawable.label_13_);
		icons.add(R.drawable.label_12_);
		icons.add(R.drawable.label_11_);
		icons.add(R.drawable.label_10_);
		icons.add(R.drawable.label_9_);
		icons.add(R.drawable.label_8_);
		icons.add(R.drawable.label_7_);
		icons.add(R.drawable.label_6_);
		icons.add(R.drawable.label_5_);
		icons.add(R.drawable.label_4_);
		icons.add(R.drawable.label_3_);
		icons.add(R.drawable.label_2_);
		icons.add(R.drawable.label_1_);
		icons.add(R.drawable.users);

		icons.add(R.drawable.world);
		icons.add(R.drawable.screen);
		icons.add(R.drawable.rss);
		icons.add(R.drawable.piechart);
		icons.add(R.drawable.pencil);
		icons.add(R.drawable.paper);
		icons.add(R.drawable.mail);
		icons.add(R.drawable.list);
		icons.add(R.drawable.info);
		icons.add(R.drawable.home);
		icons.add(R.drawable.folder);
		icons.add(R.drawable.config);
		icons.add(R.drawable.clock);
		icons.add(R.drawable.checkmark);
		icons.add(R.drawable.chat);
		icons.add(R.drawable.briefcase);
		icons.add(R.drawable.bookmark);
		icons.add(R.drawable.addressbook);
		icons.add(R.drawable.directory);
		icons.add(R.drawable.bookmark2);
		icons.add(R.drawable.sort2);
		icons.add(R.drawable.sort1);
		icons.add(R.drawable.player);
		icons.add(R.drawable.people);
		icons.add(R.drawable.phone);
		icons.add(R.drawable.video);
		icons.add(R.drawable.dustbox2);
		icons.add(R.drawable.statics);
		icons.add(R.drawable.dustbox);
		icons.add(R.drawable.camera);
		icons.add(R.drawable.images2);
		icons.add(R.drawable.calendar2);
		icons.add(R.drawable.calendar1);
		icons.add(R.drawable.guiter3);
		icons.add(R.drawable.guiter2);
		icons.add(R.drawable.tools);
		icons.add(R.drawable.images);
		icons.add(R.drawable.home2);
		icons.add(R.drawable.business);
		icons.add(R.drawable.cd);
		icons.add(R.drawable.guiter1);
		icons.add(R.drawable.onpu2);
		icons.add(R.drawable.playlist3);
		icons.add(R.drawable.text_cut);
		icons.add(R.drawable.movie3);
		icons.add(R.drawable.playlist2);
		icons.add(R.drawable.playlist);
		icons.add(R.drawable.movie2);
		icons.add(R.drawable.movie1);
		icons.add(R.drawable.cd2);
		icons.add(R.drawable.cd1);
		icons.add(R.drawable.onpu);
		icons.add(R.drawable.speaker);

		gv.setAdapter(new labelIconAdapter(context,0,icons));

		((Button)inputView.findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving needs a non-empty name; the icon is taken from the preview, so the last
				// crop, icon-pack or grid choice wins.
				if (isValid(inputView)) {
					beanEdit.setDisplayName(txtLabelName.getText().toString());
					beanEdit.setImage(imgLabel.getDrawable());
					List<Integer> colors = (List<Integer>)txtOtherColor.getTag();
					if (colors == null) {
						colors = new ArrayList<Integer>();
						colors.add(beanEdit.getBgColor());
						colors.add(beanEdit.getTextColor());
					}
					beanEdit.setBgColor(colors.get(0));
					beanEdit.setTextColor(colors.get(1));
					beanEdit.setWithListColor(LabelListActivity.this._withColor);
					beanEdit.setType (ApplicationBean.TYPE_LABEL);
					// Key -1 gets a fresh key and is inserted; any other key is updated in place.
					if (beanEdit.getKeyNum() == -1) {
						beanEdit.newKeyNum();
						labelAdapter.insert(beanEdit);
					}else{
						// Without an adapter from the caller, the label file is reloaded, updated
						// and pushed to TrinitySync, and the calling LaunchActivity or
						// LabelFolderActivity is refreshed, matched by its class name.
						if (labelAdapter == null) {
							TrinitySync sync = new TrinitySync(LabelListActivity.this._activity);
							LabelAdapter adaptLoad = new LabelAdapter(context,sync);
							LabelAdapter adapt = new LabelAdapter(context,0, adaptLoad.load(SystemConst.FILE_NAME_LABEL),sync);
							adapt.update(beanEdit);
							
							sync.setLaunchers(beanEdit.getIndex(),adapt.getListData());

						    String clsName = 	LabelListActivity.this._activity.getClass().getName();
							// 呼び出し元の画面を再読み込み
							if (clsName.equals("net.calretor.trinity.launcher.launch.LaunchActivity")) {
								((LaunchActivity)LabelListActivity.this._activity).loadLabelLayout();
								((LaunchActivity)LabelListActivity.this._activity).loadList();
							}else if(clsName.equals("net.calretor.trinity.launcher.label.LabelFolderActivity")){
								((LabelFolderActivity)LabelListActivity.this._activity).currentReload();
							}
						}else{
							labelAdapter.update(beanEdit);
						}
					}
					// Editing the notice launcher label restarts the notice launcher so the change
					// shows there.
					if (beanEdit.getKeyNum() == LabelAdapter.NOTICE_LAUNCH_KEY) {
						LabelAdapter adapt = new LabelAdapter(v.getContext(),LabelListActivity.this._sync);
						adapt.restartNoticeLauncher();
					}
					confirm.dismiss();
					// Context-menu callers refresh themselves, so only a non-context edit reloads
					// this list.
					if(!isContext){
						loadList();
					}
				}
			}
		});

		((Button)inputView.findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm.dismiss();
			}
		});
		confirm.setTitle(context.getString(R.string.title_label_edit));
		confirm.show();
	}

	/**
	 * Fails with a toast when the label name is empty; nothing else is checked.
	 */
	private boolean isValid(View v) {
		boolean returnVal = true;

		EditText txtLabelName = (EditText)v.findViewById(R.id.txtLabelName);
		if (txtLabelName.getText().toString().equals("")) {
			Dialog.showToast(v.getContext(), v.getContext().getString(R.string.valid_msg_label));
			returnVal = false;
		}

		return returnVal;
	}

	@Override
	protected int getDefaultClickActionValue() {
		// Code 7 opens the edit dialog in onListClickAction.
		return 7;
	}



	@Override
	protected int getDefaultLongClickActionValue() {
		// Code 0 matches none of the codes handled in onListClickAction above.
		return 0;
	}

	@Override
	protected void onLoadBeanComplete() {
		super.onLoadBeanComplete();
	}
	@Override
	protected void createList() {
		// After the list is built, the swipe settings are restarted so they match it.
		super.createList();
		//設定項目を更新
		if(_sync != null){
			_sync.restartSwipe();
		}

	}

	//==============================================================
	// PRIVATE CLASS
	//==============================================================
	/**
	 * LABELアイコン選択用のアダプタ
	 */
	private class labelIconAdapter extends ArrayAdapter {
		protected LayoutInflater _inflater = null;

		/**
		 * Adapter over drawable resource ids that fills the built-in icon grid of the edit dialog.
		 */
		public labelIconAdapter(Context context, int textViewResourceId, ArrayList<Integer> objects){
			super(context,textViewResourceId,objects);
			_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			try {
				// Reuses the recycled row view and inflates a new one only when none is given.
				if(view == null){
					view =  _inflater.inflate(R.layout.label_image_row, null);  
				}
				try {
					final Integer resId = (Integer)this.getItem(position);
					int laySize = Manager.getIconSize(view.getContext());
					ImageView imgLabel = (ImageView)view.findViewById(R.id.imgLabel);
					// Each cell shows its resource at launcher icon size with 3 pixels of padding.
					imgLabel.setImageResource(resId);
					imgLabel.setPadding(3, 3, 3, 3);

					imgLabel.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgLabel.setLayoutParams(new AbsListView.LayoutParams(laySize,laySize));

					imgLabel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {	

							// Picking a cell decodes its resource, resizes it to 48x48 and puts it
							// into the sync's image-result bean and the dialog preview.
							LabelListActivity.this.bm = BitmapFactory.decodeResource(v.getResources(), resId);
							BitmapResizable	bmpResize = new BitmapResizable(LabelListActivity.this.bm,
									LabelListActivity.this._activity);
							resize = bmpResize.resize(48,48);
							_sync.getImageResultBean().setImage(new BitmapDrawable(resize));
							_sync.getImgLabelIcon().setImageDrawable(_sync.getImageResultBean().getImage() );
							resize = null;
						}
					});
				} catch (Exception sEx) {
					Log.d(sEx.getMessage());
				}
			} catch (Exception sEx) {
				// Failures are logged and the row view is still returned, so the grid keeps
				// drawing.
				Log.d(sEx.getMessage());
			}



			return view;
		}
	}


}
