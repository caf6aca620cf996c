/*
 * Binds ApplicationBean items to grid rows holding a label TextView and an icon ImageView, reading
 * text color, visibility, icon size and font size once in the constructor. getView reuses rows
 * through ViewHolder tags. When _lblKey is ALL_APP_LABEL_KEY or NOT_LABEL_APP_LABEL_KEY and the
 * bean has no image, the icon is loaded off the UI thread from the bean's package resources by
 * LoadAppIconTask. For any other key the image is read synchronously from a private file by
 * loadImage. Each async task remembers the ImageView tag it started with and drops its result if
 * the row has been rebound since. The static setLabelEffect applies a blur chosen in preferences
 * to label text.
 */
package net.calretor.trinity.launcher.label;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.MaskFilterSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import net.calretor.android.framework.Log;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.trinity.TrinityPreferenceActivity;
import net.calretor.trinity.trinity.TrinitySync;

/**
 * アイコンフォルダー用のLabelAdapter
 *
 */
public class LabelFolderAdapter extends LabelAdapter {
	
	/**
	 * Defaults to -1; getView compares it with ALL_APP_LABEL_KEY and NOT_LABEL_APP_LABEL_KEY to
	 * choose between async resource loading and file loading.
	 */
	public int _lblKey = -1;
	/**
	 * プレファレンス
	 */
	SharedPreferences _pref = null;
	
	/**
	 * テキストカラー
	 */
	int _textColor = Color.argb(255, 255, 255, 255);
	
	/**
	 * false:テキストを表示しない true:テキストを表示する
	 */
	boolean _visibleAppName = true;
	
	/**
	 * ラベルサイズ
	 */
	int _icon_size = 0;
	/**
	 * Replaced by the stored preference in the constructor.
	 */
	int _fontSize = 20;
	
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param textViewResourceId
	 * @param labeBeans
	 * @param textColor
	 */
	public LabelFolderAdapter(final Context context, final int textViewResourceId,final ArrayList<ApplicationBean> labeBeans,final int textColor) {
		super(context,  textViewResourceId, labeBeans,new TrinitySync(context));
		_pref = PreferenceManager.getDefaultSharedPreferences(context);
		_textColor = textColor;
		// The preference keys are string resources; the app name is shown when no value has been
		// stored.
		_visibleAppName= _pref.getBoolean(_context.getResources().getString(R.string.cb_visible_app_name), true);
		// Sizes are stored as strings, so a non-numeric value makes Integer.valueOf throw from the
		// constructor.
		_icon_size = Integer.valueOf(_pref.getString(context.getString(R.string.ids_pref_label_icon_size), TrinityPreferenceActivity.DEFAULT_LABEL_ICON_SIZE));
		_fontSize = Integer.valueOf(_pref.getString(context.getString(R.string.ids_pref_label_font_size), TrinityPreferenceActivity.DEFAULT_LABEL_FONT_SIZE));
	}
	
	/**
	 * Kept as a field and reassigned on every getView, so it only points at the row being bound.
	 */
	protected ViewHolder holder = null;
	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		try {
			final ApplicationBean bean = getItem(position);
			// A new row is inflated only when the grid supplies no recycled view; a recycled view
			// brings its holder back via the tag.
			if (convertView == null) {
				convertView = _inflater.inflate(
						R.layout.label_folder_row,
						null);
				holder = new ViewHolder();
				TextView appName;
				 appName = (TextView) convertView.findViewById(R.id.txtAppName);
				if(appName != null){
					appName.setTextColor(_textColor);
				}
				holder.appName = appName;
				final ImageView img = (ImageView) convertView.findViewById(R.id.imgLabel);
				holder.appIcon = img;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.appName.setText(bean.getDisplayName());
			// Sets the text again, with a blur span when a blur type is chosen.
			setLabelEffect(_context,_pref,holder.appName,bean.getDisplayName());

			// Shows a placeholder until the real image is set below or by a task.
			holder.appIcon.setImageResource(R.drawable.label_31_);
			//ラベルはアイコンパックからの読み込み
			if(_lblKey == ALL_APP_LABEL_KEY || _lblKey == NOT_LABEL_APP_LABEL_KEY){
				if(bean.getImage() == null){
					if(holder.taskList == null){
						holder.taskList = new ArrayList<AsyncTask>();
					}
					final ImageView img = holder.appIcon;
					// The bean id in the tag lets a finishing task tell whether the row still
					// shows this bean.
					img.setTag(bean.getID());
					// Only slot 0 is used: a task still running for the row's previous item is
					// cancelled, and this bind always starts its own.
					if (holder.taskList.size() >= 1) {
						for (int i = 0; i < 1; i++) {
							if ((holder.taskList.get(i) != null) &&
									(holder.taskList.get(i).getStatus() == AsyncTask.Status.RUNNING)) {
								holder.taskList.get(i).cancel(false);
							}
							holder.taskList.set(i, new LoadAppIconTask(img, bean, convertView));
							holder.taskList.get(i).execute((Void[]) null);
							break;
						}
					} else {
						// A row's first async load creates the single-task list that later binds
						// reuse.
						final LoadAppIconTask task = new LoadAppIconTask(img, bean, convertView);
						holder.taskList.add(task);
						task.execute((Void[]) null);
					}
				}
			}
			else{
				//Beanに画像情報がない場合
				if((bean.getImage() == null || bean.isEmptyImage())){
					// A non-null image marked empty is left as is; only a missing image triggers
					// the file load.
					if(bean.getImage() == null){
						Drawable d = loadImage(_lblKey,bean);
						bean.setImage(d);
					}
				}
			}

			if(_visibleAppName){
				holder.appName.setVisibility(View.VISIBLE);
			}else{
				holder.appName.setVisibility(View.GONE);
			}
			
			// Running apps get the highlight drawable behind the label; other cases get a
			// transparent (0) background.
			if(bean.getImage() != null){
				try{
					//起動履歴のアプリを表示する
					if(bean.IsSystemAppHistory){
						holder.appName.setBackgroundColor(0);
					}
					// システムのプロセスを適用させる。
					else if(bean.IsSystemRunApp){
						holder.appName.setBackgroundDrawable(this._context.getResources().getDrawable(R.drawable.app_running_item));
					}
					else{
						holder.appName.setBackgroundColor(0);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				holder.appIcon.setImageDrawable(bean.getImage());
			}
			holder.appIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

			bean.getType();

			// Writes into the existing layout params, so the size change takes effect on the next
			// layout pass.
			holder.appIcon.getLayoutParams().height = _icon_size;
			holder.appIcon.getLayoutParams().width = _icon_size;
			// setTextSize with one argument treats the value as scaled pixels.
			holder.appName.setTextSize(_fontSize);
		}
		catch(Exception e){
			// Any failure while binding is logged and the view, possibly still null, is returned.
			Log.d(e);
		}
		return convertView;
	}
	
	/**
	 * Labelのエフェクトをかける
	 * @param context		コンテキス
	 * @param pref			プレファレンス
	 * @param appName		エフェクトかけるTextView
	 * @param displayName	小項目のラベル名
	 */
	public static void setLabelEffect(
			final Context context,
			final SharedPreferences pref,
			final TextView appName,
			final String displayName){
		
		// The blur radius is stored as a string preference.
		float effectValue = Float.valueOf(pref.getString(context.getString(R.string.ids_pref_label_font_blur_size), TrinityPreferenceActivity.DEFAULT_LABEL_FONT_EFFECT_SIZE));
		
		BlurMaskFilter.Blur type = getBlurType(context,pref);
		if(type == null){
			appName.setText(displayName);
		}
		else{
			// BlurMaskFilter needs a positive radius; inside getView an exception here is caught
			// by the outer handler.
			BlurMaskFilter txtBlurFilter = new BlurMaskFilter(effectValue, type);
			MaskFilterSpan txtfilter = new MaskFilterSpan(txtBlurFilter);
			SpannableString txtFilterString = new SpannableString(displayName);
			// The span covers the whole label.
			txtFilterString.setSpan(txtfilter, 0, txtFilterString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			appName.setText(txtFilterString);
		}
	}
	
	/**
	 * テキストエフェクトのタイプを取得
	 * @param context	コンテキスト
	 * @param pref		プレファレンス
	 * @return Blur エフェクトタイプ
	 */
	private static Blur getBlurType(final Context context,final SharedPreferences pref){
		// Every branch below reassigns this value, so the initial NORMAL never survives.
		Blur type =  Blur.NORMAL;
		
		//エフェクト無し
		String prefType = pref.getString(context.getString(R.string.ids_pref_label_font_blur_type), "0");
		
		// "1" to "4" map to NORMAL, INNER, OUTER and SOLID; "0" (the default) or any other value
		// yields null, which means no effect.
		if(prefType.equals("1")){
			type = Blur.NORMAL;
		}
		else if(prefType.equals("2")){
			type = Blur.INNER;
		}
		else if(prefType.equals("3")){
			type = Blur.OUTER;
		}
		else if(prefType.equals("4")){
			type = Blur.SOLID;
		}
		else{
			type = null;
		}
		return type;
	}

	@Override
	public Drawable loadImage(final int lblKey, final ApplicationBean bean) {
		Drawable d = null;
		FileInputStream fis = null;
		try {
			// The file name depends on the label key; openFileInput reads from this app's private
			// files directory.
			final String fileName = bean.getImageFileName(lblKey);
			fis = this._context.openFileInput(fileName);
			d = new BitmapDrawable(fis);
		} 
		catch(FileNotFoundException fe){

		}
		catch (Exception e) {
			Log.d(e);
		}
		finally{
			try{
				if(fis != null){fis.close();}
			}catch(IOException ie){ie.printStackTrace();}
		}
		return d;
	}


	/**
	 * Resolves the bean's image resource id against the bean's own package and shows it if the row
	 * still belongs to that bean.
	 */
	public class LoadAppIconTask extends AsyncTask<Void, Void, Drawable> {
		public ImageView imgView = null;
		public ApplicationBean bean = null;
		public String id = null;
		public View rowView = null;

		public LoadAppIconTask(
				final ImageView view,
				final ApplicationBean beanImg,
				final View resultView)
		{
			imgView = view;
			// getView sets the tag before constructing the task, so this captures the bean id
			// being bound.
			id = imgView.getTag().toString();
			rowView = resultView;
			bean = beanImg;
		}

		@Override
		protected void onPreExecute() {
			imgView.setImageResource(ApplicationListAdapter.EMPTY_IMAGE);
		}
		@Override
		protected Drawable doInBackground(final Void... params) {
			Drawable result = null;
			try{
				Context context = null;
				try{
					// The resource id belongs to the other package, so it must be resolved through
					// that package's context.
					context = _context.createPackageContext(bean.getPkgName(), Context.CONTEXT_IGNORE_SECURITY);
				}catch(PackageManager.NameNotFoundException e){
					return result;
				}
				final int resId = bean.getImageResource();
				Drawable drawable = null;
				// A resource id of 0 means the bean has none, and the task yields null.
				if (resId != 0) {
					drawable = context.getResources().getDrawable(resId);
				}
				result = drawable;
			}
			catch(final Exception e){
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Drawable draw) {
			if (draw != null) {
				// If the row was rebound, its tag differs from the captured id and the result is
				// discarded; otherwise the image is also cached on the bean so later binds skip
				// the task.
				if (imgView.getTag().toString().equals(id)) {
					imgView.setImageDrawable(draw);
					bean.setImage(draw);
				}
			}
		}
	}
	/**
	 * Same tag-checked pattern as LoadAppIconTask, but reads the image off the UI thread through
	 * loadImage with the current _lblKey.
	 */
	protected class LoadAppIconTaskForBean extends AsyncTask<Void, Void, Drawable> {
		public ImageView imgView = null;
		public ApplicationBean bean = null;
		public String id = null;
		public View rowView = null;

		public LoadAppIconTaskForBean(
				final ImageView view,
				final ApplicationBean beanImg,
				final View resultView)
		{
			imgView = view;
			id = imgView.getTag().toString();
			rowView = resultView;
			bean = beanImg;
		}

		@Override
		protected void onPreExecute() {
			imgView.setImageResource(ApplicationListAdapter.EMPTY_IMAGE);
		}
		@Override
		protected Drawable doInBackground(final Void... params) {
			Drawable d= null;
			try{
				d= loadImage(_lblKey,bean);
			}
			catch(final Exception e){
			}
			return d;
		}

		@Override
		protected void onPostExecute(final Drawable draw) {
			if (draw != null) {
				if (imgView.getTag().toString().equals(id)) {
					imgView.setImageDrawable(draw);
					bean.setImage(draw);
				}
			}
		}
	}
	
	
	/**
	 * Caches one row's views and the task list used to cancel a load still running for the row's
	 * previous item.
	 */
	protected class ViewHolder {
		public TextView appName;
		public ImageView appIcon;
		public ArrayList<AsyncTask> taskList;
	}
}
