/*
 * Lets the user pick an installed app and shows the images found in that app's assets as a grid to
 * choose from. onCreate sets the layout, opens a picker dialog of launcher apps sorted by display
 * name, then binds listeners. Choosing an app in the picker calls showIconList, which walks the
 * package's assets recursively through loadIcon to fill _labeBeans and hands them to a
 * LabelFolderAdapter. Tapping a grid cell stores that bean in the application object and finishes
 * with RESULT_OK. Cancelling the picker, tapping the close image or touching outside rlMain
 * finishes the activity instead.
 */
package net.calretor.trinity.launcher.label;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.TrinitySync;

/**
 * アイコンパックインストールアプリ内部のアイコンをリスト化する
 *
 */
public class IconListActivity extends Activity {
	
	/**
	 * アイコンフォルダーリストアダプター
	 */
	LabelFolderAdapter _adapter = null;
	
	/**
	 * アイコンフォルダーアイテムビーン
	 */
	ArrayList<ApplicationBean> _labeBeans = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.icon_folder);
		
		// The picker dialog shows asynchronously, so onCreate returns before any icons are loaded;
		// the grid is filled later from the dialog's click handler.
		loadPackageList();

		loadDisplay();
		
		// bindListener looks up views by id, so it has to run after setContentView.
		bindListener();
	}

	private void loadDisplay() {
	}

	/**
	 * インストールしているアプリのリストを取得(アイコンパック判定する為の準備)
	 */
	private void loadPackageList(){
		PackageManager pm = getApplicationContext().getPackageManager();
		Intent intent = new Intent( Intent.ACTION_MAIN , null);
		intent.addCategory( Intent.CATEGORY_LAUNCHER);

		// There is one ResolveInfo per launcher activity, so a package with two launcher
		// activities appears twice in the picker.
		List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
		// Sorting by label makes the picker order match the names the user sees.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));

		ArrayList<String> appName = new ArrayList<String>();
		ArrayList<String> appPkgName = new ArrayList<String>();

		int appsSize = apps.size();
		int loopCnt = 0;
		Map<String, String> appFlg = new HashMap<String, String>();
		for( int i = 0; i < appsSize; i++) {
			String pkgName = apps.get(i).activityInfo.packageName;
			String labelName = apps.get(i).activityInfo.loadLabel(pm).toString();
			appPkgName.add(pkgName);
			appName.add(labelName);
			loopCnt++;
		}
		// pkgArray and appName were filled in the same loop, so the dialog's clicked index `which`
		// picks the package of the clicked name.
		final String[] pkgArray = appPkgName.toArray(new String[]{});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select app");
		// Backing out of the picker closes the activity rather than leaving an empty grid on
		// screen.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(final DialogInterface dialog) {
				finish();
			}
		});
		
		builder.setIcon(android.R.drawable.ic_dialog_info);
		
		builder.setItems(appName.toArray(new String[]{}), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				String selectPkgName = pkgArray[which];
				showIconList(selectPkgName);
			}
		});

		builder.create();
		builder.show();
	}
	
	/**
	 * PKG名が指定されたものがアイコンパックかビルド
	 * @param pkgName
	 * @return
	 */
	private boolean isIconPack(final String pkgName) {
		boolean ret = false;
		Context context = null;
		try{
			// A package context gives access to the other app's resources and assets.
			context = createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
		}catch(PackageManager.NameNotFoundException e){
			return ret;
		}
		final android.content.res.AssetManager asset = context.getResources().getAssets();
		ret = containIconFile(context,pkgName,asset,"");
		return ret;
		
	}
	
	private boolean containIconFile(final Context context,final String selectPkgName, final android.content.res.AssetManager asset,final String folder){
		ArrayList<ApplicationBean> labelBeans = new ArrayList<ApplicationBean>();
		// Passing false makes loadIcon stop at the first image, so this is true when the package
		// has at least one png or jpg asset.
		loadIcon(context,selectPkgName,asset,"",labelBeans,false);
		return (labelBeans.size() > 0 );
	}
	/**
	 * アイコンフォルダーアイコン一覧表示
	 * @param selectPkgName
	 */
	private void showIconList(final String selectPkgName) {
		// A fresh list per selection, so beans from an earlier selection are dropped.
		_labeBeans = new ArrayList<ApplicationBean>();
		Context context = null;
		try{
			context = createPackageContext(selectPkgName, Context.CONTEXT_IGNORE_SECURITY);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		android.content.res.AssetManager asset = context.getResources().getAssets();
		loadIcon(context,selectPkgName,asset,"",_labeBeans,true);
		_adapter  = new LabelFolderAdapter(IconListActivity.this, R.layout.icon_folder_row, _labeBeans, R.color.black);
		
		if(_labeBeans == null || _labeBeans.size() < 1){
			//アイコンパック持っていないエラーメッセージ
			Dialog.showToast(context, Gravity.BOTTOM,getString(R.string.not_icon_pack));
			// Reopens the picker so the user can choose another app.
			loadPackageList();
		}else{
			//アイコングリッド表示
			final GridView gv = (GridView) findViewById(R.id.gvLabelItem);
			gv.setAdapter(_adapter);
		}
	}

	/**
	 * アイコンパック内のアイコンをBeanにロードする
	 * @param context		Bean毎に対象のContext(アイコンパックContext移譲)
	 * @param selectPkgName		選択したアイコンパック名
	 * @param asset			アイコンパックAssets
	 * @param path			アイコンパック内のフォルダーパス
	 * @param labelBeans	アイコンパック内のアイコンをBeanにロードする
	 * @param isAllGet		true:全ロードまたは不要な物を除外 false:isIconPackから利用で1つでもアイコンが取得できるか
	 */
	private void loadIcon(
			final Context context,
			final String selectPkgName,
			final AssetManager asset,
			final String path,
			final ArrayList<ApplicationBean> labelBeans,
			final boolean isAllGet){
		try {
			// Lists the entries directly under path; the empty string lists the asset root.
			final String[] fileList = context.getResources().getAssets().list(path);
			final int fileListCnt = fileList.length;
			for(int loop = 0; loop < fileListCnt; loop++) {
				String fileName = fileList[loop];
				// Matching entries are skipped outright and never searched as folders.
				if(fileName.equals("")
						|| fileName.equals("sounds")
						|| fileName.equals("webkit")
						|| fileName.equals("android-logo-mask.png")
						|| fileName.equals("android-logo-shine.png")
						|| fileName.equals("combobox-disabled.png")
						|| fileName.equals("combobox-noHighlight.png")){
					continue;
				}
				// Builds the asset path: "a.png" at the root stays "a.png", while inside "icons"
				// it becomes "icons/a.png".
				String dirPath = fileName;
				if(!path.equals("")){
					dirPath = path + "/" + fileName;
				}
				//png,jpg
				if(fileName.indexOf(".png") > 0
						|| fileName.indexOf(".jpg") > 0
						|| fileName.indexOf(".jpeg") > 0){
					try{
						final ApplicationBean bean = new ApplicationBean();
						bean.setPkgName(selectPkgName);
						// In probe mode a bean without an image is enough to prove an icon exists,
						// so no file is decoded.
						if(!isAllGet){
							labelBeans.add(bean);
							return;
						}
						// Any failure opening or decoding one file is logged and only that file is
						// skipped.
						final InputStream in = asset.open(dirPath);
						final Drawable img= Drawable.createFromStream(in, "");
						in.close();
						bean.setImage(img);
						labelBeans.add(bean);
					}
					catch(Exception e){
						Log.d(e.getMessage());
					}
				}
				else{
					// Every non-image entry is treated as a folder and searched with the same list
					// and mode.
					loadIcon(context,selectPkgName,asset,dirPath,labelBeans,isAllGet);
					// Passes the probe's early stop up through every level of recursion.
					if(labelBeans.size() > 0 && !isAllGet){
						return;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/* (非 Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent motion) {
		
		// A press outside rlMain's bounds closes the activity, as for a dialog. For example, with
		// rlMain 400×600, a press at y=650 finishes.
		if (motion.getAction() == MotionEvent.ACTION_DOWN) {
			boolean isFinish = false;
			float pointX = motion.getX();
			float pointY = motion.getY();
			View topView = findViewById(R.id.rlMain);
			
			if(pointY < 0){
				isFinish = true;
			}else if(pointY > topView.getHeight()){
				isFinish = true;
			}else if(pointX < 0){
				isFinish = true;
			}
			else if(pointX > topView.getWidth()){
				isFinish = true;
			}
			if(isFinish){
				finish();
			}
		}
		// Every touch event reaching the activity is reported as consumed.
		return true;
	}

	/**
	 * イベントリスナーの設定
	 */
	private void bindListener() {
		
		
		final ImageView btnClose = (ImageView) findViewById(R.id.imgClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				finish();
			}
		});
		final GridView gv = (GridView) findViewById(R.id.gvLabelItem);
		//選択時ラベル設定画面にリターン
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				final ApplicationBean bean = (ApplicationBean) parent.getItemAtPosition(position);
				// The bean is handed to the caller through the application object, since the
				// result carries no Intent data.
				final TrinitySync sync = (TrinitySync) getApplicationContext();
				sync.setBean(bean);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
