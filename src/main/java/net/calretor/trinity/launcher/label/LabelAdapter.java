/*
 * Keeps the launcher's label list, stored in the file SystemConst.FILE_NAME_LABEL, where each
 * label also has its own item file, and draws those labels as list rows. getView builds each row
 * and can switch to a checkbox mode that records which labels a chosen bean should belong to. It
 * also follows drag-sort feedback through the selected and hover positions. The add, update and
 * delete methods edit the label file and copy the change into other labels' item files, the notice
 * launcher file, the auto-label preference and the caches held by _sync. The _context is cast to
 * LabelListActivity in getView and to TrinityActivityBase in update, so those methods need a
 * context of that kind.
 */
package net.calretor.trinity.launcher.label;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationBeanComparator;
import net.calretor.trinity.launcher.launch.LaunchAdapter;
import net.calretor.trinity.trinity.SwipeMenuAdapter;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

/**
 * The drag-and-drop list calls back into this adapter through setSelectedPosition,
 * setHoverPosition and setStopPosition, and getView uses those positions to choose row
 * backgrounds.
 */
public class LabelAdapter extends TrinityAdapterBase implements DragnDropListView.SortableAdapter {
	/**
	 * 通知キー
	 */
	public static final int	NOTICE_LAUNCH_KEY				= 122;
	/**
	 * 新規アプリランチャーキー
	 */
	public static final int	NEW_APP_LABEL_KEY				= 124;
	/**
	 * 全てアプリランチャーキー
	 */
	public static final int	ALL_APP_LABEL_KEY				= 2;
	/**
	 * 未登録アプリランチャーキー
	 */
	public static final int	NOT_LABEL_APP_LABEL_KEY			= 3;
	/**
	 * 実行中アプリランチャーキー
	 */
	public static final int	SPECIAL_LABLE_RUNNNING_TASK		= 4;

	/**
	 * クリップテキストランチャーキー
	 */
	public static final int	SPECIAL_LABLE_CLIP_TEXT		= 6;

	/**
	 * When set, getView shows a checkbox on each label row that reflects whether this bean is
	 * already stored in that label's item file, or the change kept in targetLabelSetting.
	 */
	public ApplicationBean targetBean = null;
	/**
	 * Holds checkbox changes the user has made but not confirmed, keyed by the label row bean that
	 * getView was drawing. It stays null until the first toggle, and nothing in this class writes
	 * these changes to a file.
	 */
	public HashMap<ApplicationBean,Boolean> targetLabelSetting = null;

	/**
	 * Fetched from _sync on the first getView that reaches the swipe code, and loadJumper runs
	 * only at that point; later rows reuse the same adapter.
	 */
	private SwipeMenuAdapter _swipeAdapter = null;
	ArrayList<ApplicationBean> _labels = null;
	/**
	 * Label item lists cached by bean filename while loadNotLabelApp runs. Entries stay for the
	 * life of this adapter, so a later change to an item file is not seen through it.
	 */
	HashMap<String, ArrayList<ApplicationBean>> _itemsCache = null;

	// コンストラクタ
	public LabelAdapter(final Context context) {
		super(context);
	}

	/**
	 * Key of the label whose name gets the rounded-corner background in getView; it is 0 when a
	 * constructor without callBackKeynum is used.
	 */
	private int callbackLblKey = 0;
	public LabelAdapter(final Context context, final int rowResourceID,
			final ArrayList<ApplicationBean> listData, final TrinitySync sync, final int callBackKeynum) {
		super(context, rowResourceID, listData, sync);
		callbackLblKey = callBackKeynum;
	}

	public LabelAdapter(final Context context, final TrinitySync sync) {
		super(context,sync);
	}

	/**
	 * スーパークラスのメソッドをオーバーライド
	 *
	 * 渡したbeanをそのまま返却させる
	 * @param bean　第一引数
	 * @return 第一引数
	 */
    @Override
    protected ApplicationBean buildRelationBean(ApplicationBean bean){
    	return bean;
    }

	public LabelAdapter(final Context context, final int rowResourceID,
			final ArrayList<ApplicationBean> listData, final TrinitySync sync) {
		// Passes callback key 0, so a label name is highlighted only if some label has key 0.
		this(context, rowResourceID, listData, sync, 0);
	}

	/**
	 * ラベル更新
	 *
	 * @param bean
	 */
	public void update(final ApplicationBean bean) {
		// ラベルデータを取得
		final ArrayList<ApplicationBean> labeles = super.load(SystemConst.FILE_NAME_LABEL);

		// A missing label file counts as zero labels, so only super.update runs.
		final int labelsSize = labeles == null ? 0 : labeles.size();
		for (int labelsCnt = 0; labelsCnt < labelsSize; labelsCnt++) {
			// ラベル単位でアイテムを更新
			final ApplicationBean label = labeles.get(labelsCnt);

			// 各ラベル内のアイテムを更新
			final LabelAdapter adapt = new LabelAdapter(_context, _sync);
			// A separate adapter on the same context and sync reads and writes each label's item
			// file.
			final ArrayList<ApplicationBean> labelItems = adapt.load(label
					.getBeanFilename());
			// Labels with no items cannot hold a reference to the bean, so they are skipped.
			if (labelItems == null || labelItems.size() < 1) {
				continue;
			}
			final int labelItemsSize = labelItems.size();
			boolean isUpdate = false;
			for (int labelItemsCnt = 0; labelItemsCnt < labelItemsSize; labelItemsCnt++) {
				final ApplicationBean labelItem = labelItems.get(labelItemsCnt);
				// Only entries of TYPE_LABEL with the updated label's key are refreshed; app
				// entries with an equal key number are left alone.
				if (labelItem.getType() == ApplicationBean.TYPE_LABEL
						&& labelItem.getKeyNum() == bean.getKeyNum()) {
					labelItem.setDisplayName(bean.getDisplayName());
					isUpdate = true;
					// アイコン差し込み
					labelItem.setImage(bean.getImage());
					// ファイルセーブ
					adapt.saveImage(label.getKeyNum(), labelItem);
				}
			}
			// An item file is rewritten only when one of its entries changed.
			if (isUpdate) {
				adapt.save(label.getBeanFilename(), labelItems);
				// When the changed item sits inside the notice label, the notice launcher cache is
				// cleared and then the notice launcher file gets the same item list. The boot
				// service is restarted after that.
				if (label.getKeyNum() == NOTICE_LAUNCH_KEY) {
					_sync.clearNoticeLaunchers();
					adapt.save(SystemConst.FILE_NAME_NOTICE_LAUNCHER, labelItems);
					((TrinityActivityBase)_context).restartBootService();
				}
			}
		}

		// The label's own entry in the label file is updated last, after the nested references
		// have been rewritten.
		super.update(bean, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 * リスト要素をViewへ変換
	 *
	 * @see android.widget.BaseAdapter#getView
	 */
	@Override
	public View getView(final int position, final android.view.View convertView, final ViewGroup parent) {
		// convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
		View view = convertView;
		if (view == null) {
			view = _inflater.inflate(this._rowStyleID, null);
		}

		// When no row is selected and none is hovered, both positions are -1 and this branch runs.
		// No position equals -1, so every row gets the default selector, for example rows 0, 1 and
		// 2 with selected=-1 and hover=-1.
		if(selectedPosition== hoverPosition){

			if (position == selectedPosition) {
				view.setBackgroundColor(HOVER_BG_COLOR);
			} else {
				view.setBackgroundResource(android.R.drawable.list_selector_background);
			}

		}else if (position == selectedPosition) {
			view.setBackgroundColor(SELECTED_BG_COLOR);
		}else if (position == hoverPosition) {
			view.setBackgroundColor(HOVER_BG_COLOR);
		} else {
			view.setBackgroundResource(android.R.drawable.list_selector_background);
		}
		// The bean is also set as the view tag, and setStopPosition reads it back from the dropped
		// view to learn which label moved.
		final ApplicationBean bean = this.getItem(position);

		// 画面へ表示
		view.setTag(bean);

		// 画像
		final ImageView labelIcon = (ImageView) view.findViewById(R.id.imgLabel);
		final Drawable icon = bean.getImage();
		// A null icon leaves whatever image a recycled view already showed.
		if (icon != null) {
			labelIcon.setImageDrawable(icon);
		}

		// テキスト
		final TextView lblName = (TextView) view
				.findViewById(R.id.txtLabelName);
		if (lblName != null) {
			lblName.setText(bean.getDisplayName());
		}

		// Checkbox mode runs only while targetBean is set; otherwise the checkbox keeps whatever
		// state the layout or a recycled row gave it.
		if(targetBean != null){
			final CheckBox cb = (CheckBox) view.findViewById(
					R.id.cb_checkedItem);
			// The listener is removed before the state is reset. Otherwise the resets below would
			// write this row's reused state into targetLabelSetting as if the user had toggled it.
			cb.setOnCheckedChangeListener(null);
			cb.setChecked(false);

			cb.setEnabled(true);
			cb.setVisibility(CheckBox.VISIBLE);
			// Item file name comes from getFileName, so a label with key 7 reads "7.dat".
			final ArrayList<ApplicationBean> labelBeans = load(getFileName(bean));

			// When the target is itself a label and this row is that same label, the box is
			// disabled. This keeps a label from being put inside itself.
			if(targetBean.getType() == ApplicationBean.TYPE_LABEL && bean.getKeyNum() == targetBean.getKeyNum()){
				cb.setEnabled(false);
				if(targetBean.getImage()==null){
					targetBean.setImage(loadImage(bean.getKeyNum(), targetBean));
				}
			}

			final int size;
			if(labelBeans != null && labelBeans.size() > 0){
				size = labelBeans.size();
				for(int i=0; i < size ; i++){
					// Membership is tested by getID equality. The loop does not stop at a match,
					// so duplicates only repeat the same check.
					if(labelBeans.get(i).getID().equals(targetBean.getID())){//アプリ
						cb.setChecked(true);

						if(targetBean.getImage()==null){
							targetBean.setImage(loadImage(bean.getKeyNum(), targetBean));
						}
					}
				}
			}

			//未登録・全てアプリ・実行中アプリ
			if(bean.getKeyNum() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY ||
					bean.getKeyNum() == LabelAdapter.ALL_APP_LABEL_KEY ||
					bean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK){
				// These three special labels still show the box, but it is disabled, so their
				// state can't be toggled here.
				cb.setEnabled(false);
			}
			// A change the user made and has not confirmed yet wins over the stored state.
			if (targetLabelSetting != null && targetLabelSetting.containsKey(bean)) {
				// targetLabelSetting is checked last, so an unconfirmed toggle wins over both the
				// stored membership and the disabled cases' stored state.
				cb.setChecked(targetLabelSetting.get(bean));
			}


			// The listener is attached only after all programmatic setChecked calls, so it records
			// real user toggles only.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView,
						final boolean isChecked) {

					if(targetLabelSetting == null ){
						targetLabelSetting = new HashMap<ApplicationBean,Boolean>();
					}
					targetLabelSetting.put(bean,isChecked);
				}


			});



		}
		try
		{
			// lblName is dereferenced here without the null check used above. A null lblName ends
			// up in the catch below, and the color and swipe setup is skipped for that row.
			if(bean.getKeyNum() == callbackLblKey)
				lblName.setBackgroundResource(R.drawable.shape_corners);
			else
				lblName.setBackgroundColor(0xFF000000);

			// The color strip shows the label's stored background color.
			view.findViewById(R.id.txtLabelColor).setBackgroundColor(bean.getBgColor());

			// スワイプアダプタ
			if (_swipeAdapter == null) {
				_swipeAdapter = _sync.getSwipeAdapter();
				_swipeAdapter.loadJumper();
			}

			final ImageView btnSwipeMenuLocete = (ImageView) view.findViewById(R.id.btnSwipeLocate);
			final LinearLayout llSort = (LinearLayout)view.findViewById(R.id.llSort);

			// Sort mode hides the locate button and shows llSort, which is hidden outside sort mode.
			if (((LabelListActivity) _context).isSortMode()) {
				btnSwipeMenuLocete.setVisibility(View.GONE);
				llSort.setVisibility(View.VISIBLE);
			} else {
				btnSwipeMenuLocete.setVisibility(View.VISIBLE);
				llSort.setVisibility(View.GONE);
				// The label's swipe slot is looked up by key and turned into the image resource
				// shown on the locate button.
				final int locate = _swipeAdapter
						.getSwipePosition(bean.getKeyNum());
				final int locateRid = _swipeAdapter.getSwipeLocateImage(locate);

				btnSwipeMenuLocete.setImageResource(locateRid);
				btnSwipeMenuLocete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						((LabelListActivity) _context).showSelectSwipe(bean);
					}
				});
			}
			// hideSwipe is checked after the sort-mode branch, so it hides the locate button even
			// outside sort mode.
			if (((LabelListActivity) _context).hideSwipe) {
				btnSwipeMenuLocete.setVisibility(View.GONE);
			}
		}catch(final Exception e)
		{

		}


		return view;
	}

	/**
	 * 順序の変更（ラベルのみ可能）
	 *
	 * @param bean
	 * @param position
	 */
	protected void changeSort(final ApplicationBean bean, final int position) {
		// The position argument is not used; the current label list is written by saving the bean
		// to the label file.
		this.getCount();
		this.save(bean, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 * 順序の変更（降順）
	 *
	 * @param bean
	 * @param position
	 */
	protected void changeSortDown(final ApplicationBean bean, final int position) {
		// 初めに自分を全リストからはずす
		int idx = position - 1;
		// The bean moves one slot up from the drop position, clamped at the top: position 3 gives
		// index 2, and position 0 gives index 0.
		if (idx < 0) {
			idx = 0;
		}
		// The bean is removed before it is inserted, so the target index refers to the list
		// without the bean.
		super.remove(bean);
		super.insert(bean, idx);
		this.save(bean, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 * The bean is appended to the adapter's list, and the label file is then saved.
	 */
	public void insert(final ApplicationBean bean) {
		super.add(bean);
		this.save(bean, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 * Reads the label file and then attaches each label's stored image before returning the list.
	 */
	public ArrayList<ApplicationBean> load() {
		final ArrayList<ApplicationBean> beans = super.load(SystemConst.FILE_NAME_LABEL);
		this.loadImage(beans);
		return beans;
	}

	/**
	 * The name is built from the key alone, for example key 12 gives "12.dat".
	 */
	public String getFileName(final ApplicationBean bean) {
		return String.valueOf(bean.getKeyNum()) + ".dat";
	}

	/**
	 * Each bean's image is read from the file named after its key. A missing file is caught per
	 * bean so the loop moves on, but any other exception ends the loop and later beans get no
	 * image.
	 */
	private void loadImage(final ArrayList<ApplicationBean> listData) {
		if (listData != null) {
			FileInputStream fis = null;
			try {
				final int size = listData.size();
				for (int i = 0; i < size; i++) {
					final ApplicationBean bean = listData.get(i);

					try
					{
						fis = _context.openFileInput(bean
								.getImageFileName(bean.getKeyNum()));
					}
					catch (final FileNotFoundException e) {
						e.printStackTrace();
						fis = null;
					}
					final BitmapDrawable bmd = new BitmapDrawable(fis);

					bean.setImage(bmd);
					if (fis != null) fis.close();
				}
			} catch (final Exception e) {
				;
			} finally {
				// Closes the last stream if the loop left the method through an exception before
				// its own close.
				if (fis != null) {
					try {
						fis.close();
					} catch (final IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void deleteImage(final ApplicationBean bean) {
		// 画像は削除しない。
	}

	/**
	 * ラベルの削除
	 *
	 * @param bean
	 */
	public void delete(final ApplicationBean bean) {
		// 削除するアイコンを取得する。
		// 内部でのデータ削除
		final int size = this.getCount();
		// One pass does two jobs: it finds the label to delete in this list, and it removes nested
		// references to that label from every other label's item file.
		int delIdx = -1;
		ApplicationBean removeBean = null;
		for (int i = 0; i < size; i++) {
			final ApplicationBean listBean = this.getItem(i);
			if (listBean.getKeyNum() == bean.getKeyNum()) {
				removeBean = listBean;
				delIdx = i;
			} else {
				// ラベルに登録されている場合は削除する。
				final LaunchAdapter adptLauncher = new LaunchAdapter(_context, _sync);
				final ArrayList<ApplicationBean> lblDatas = adptLauncher.load(listBean.getBeanFilename());
				// Labels without an item file are skipped.
				if(lblDatas == null){
					continue;
				}
				final int sizeLblDatas = lblDatas.size();
				for (int j = 0; j < sizeLblDatas; j++) {
					final ApplicationBean launchBean = lblDatas.get(j);
					if (launchBean.getKeyNum() == bean.getKeyNum()) {
						// The loop breaks right after the removal, so only the first reference per
						// label is taken out and the index never passes the shortened list.
						lblDatas.remove(launchBean);
						adptLauncher.save(listBean.getBeanFilename(), lblDatas);
						// The launcher cache for the label at index i is cleared so the edited
						// item list is reread.
						_sync.clearLaunchers(i);

						if (launchBean.getKeyNum() == NOTICE_LAUNCH_KEY) {
							_sync.clearNoticeLaunchers();
						}
						break;
					}
				}
			}
		}
		// Cleanup runs only if the label was found in this adapter's list. It deletes the images
		// of the label's items, the label's own image file and its item file, then saves the label
		// file without it.
		if (delIdx >= 0) {
			final ArrayList<ApplicationBean> labelData = this.load(bean.getBeanFilename());
			if(labelData != null){
				for (final ApplicationBean items : labelData) {
					this.deleteImage(bean.getKeyNum(), items);
				}
			}

			_context.deleteFile(removeBean.getImageFileName(bean.getKeyNum()));
			_context.deleteFile(getFileName(removeBean));
			this.remove(removeBean);
			this.save(SystemConst.FILE_NAME_LABEL);

			if (_sync != null) {
				_sync.restartSwipe();
			}
		}

		// スワイプの対象を無くさないために
		final ArrayList<ApplicationBean> allLabels = super.load(SystemConst.FILE_NAME_LABEL);
		// The label file is reread after the save above, so an empty result means the last label
		// is gone.
		if (allLabels == null || allLabels.size() < 1) {
			addEmptyLabel();
		}

		// This runs whether or not the label was found, so deleting the notice or new-app key
		// always resets their extra state.
		if (bean.getKeyNum() == NOTICE_LAUNCH_KEY) {
			clearNotice();
		}else if (bean.getKeyNum() == NEW_APP_LABEL_KEY) {
			clearAutoLabel();
		}

	}

	/**
	 * Removes the notice launcher file, clears the cached notice launchers when sync exists, and
	 * then stops the notice launcher.
	 */
	private void clearNotice() {
		this.removeFile(SystemConst.FILE_NAME_NOTICE_LAUNCHER);
		if (_sync != null ) {
			_sync.clearNoticeLaunchers();
		}
		stopNoticeLauncher();
	}

	/**
	 * 空のラベルを作成
	 */
	public void addEmptyLabel() {
		// newKeyNum gives the label a fresh key. The adapter's list is replaced by this single
		// label before it is saved.
		final ApplicationBean beanLaunch = new ApplicationBean();
		beanLaunch.newKeyNum();
		beanLaunch.setDisplayName(_context.getString(R.string.label));
		beanLaunch.setImage(_context.getResources().getDrawable(
				R.drawable.images));

		beanLaunch.setType(ApplicationBean.TYPE_LABEL);

		final ArrayList<ApplicationBean> labels = new ArrayList<ApplicationBean>();
		labels.add(beanLaunch);
		this.setListData(labels);
		this.save(beanLaunch, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 *  すべてのラベルから同じアプリを削除する
	 * @param bean
	 */
	public void deleteLabelItemAll(final ApplicationBean bean)
	{
		// For each label, only the first matching item is removed, either by equal ID or, when the
		// bean's class name is empty, by equal package name.
		final ArrayList<ApplicationBean> labels = super.load(SystemConst.FILE_NAME_LABEL);
		if(labels==null || labels.size()<1) return;

		final int sizeLabels = labels.size();
		for(int labelsCnt=0;labelsCnt<sizeLabels;labelsCnt++)
		{
			final ApplicationBean label = labels.get(labelsCnt);

			final ArrayList<ApplicationBean> labelData = load(label.getBeanFilename());
			if(labelData==null || labelData.size()<1) continue;

			final int sizeLabelDatas = labelData.size();
			for(int i=0;i<sizeLabelDatas;i++)
			{
				final ApplicationBean labelDataBean = labelData.get(i);
				if(labelDataBean.getID().equals(bean.getID()))
				{
					// The item is removed from the list before the file is saved. An error while
					// deleting its image is ignored, so the list change stays.
					labelData.remove(i);
					save(label.getBeanFilename(), labelData);
					try
					{
						super.deleteImage(label.getKeyNum(), labelDataBean);
					}
					catch(final Exception e)
					{
						;
					}
					break;
				}
				//クラス名がないかつパッケージ名が一致
				else if(bean.getClassName().equals("") && labelDataBean.getPkgName().equals(bean.getPkgName()))
				{
					labelData.remove(i);
					save(label.getBeanFilename(), labelData);
					try
					{
						super.deleteImage(label.getKeyNum(), labelDataBean);
					}
					catch(final Exception e)
					{
						;
					}
					break;
				}
			}
		}
	}

	/**
	 * Works on this adapter's current list, which is expected to hold one label's items, and
	 * matches the item by key. The image file name uses lblKey, and keyFileName is the file
	 * rewritten.
	 */
	public void deleteLabelItem(final int lblKey, final String keyFileName, final ApplicationBean bean) {
		// 削除するアイコンを取得する。
		// 内部でのデータ削除
		final int size = this.getCount();
		int delIdx = -1;
		ApplicationBean removeBean = null;
		for (int i = 0; i < size; i++) {
			final ApplicationBean listBean = this.getItem(i);
			if (listBean.getKeyNum() == bean.getKeyNum()) {
				removeBean = listBean;
				delIdx = i;
				break;
			}
		}

		if (delIdx >= 0) {
			_context.deleteFile(removeBean.getImageFileName(lblKey));
			this.remove(removeBean);
			this.save(keyFileName);
		}
		// The swipe menu is restarted even when no matching item was found.
		if (_sync != null) {
			_sync.restartSwipe();
		}

	}

	/**
	 * 通知項目の取得
	 *
	 * @return
	 */
	public ApplicationBean getNoticeLabel() {
		// The label file is reread on every call, and null is returned when no label has the
		// notice key.
		final ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		final int labelsSize = labels == null ? 0 : labels.size();
		for (int labelsCnt = 0; labelsCnt < labelsSize; labelsCnt++) {
			final ApplicationBean label = labels.get(labelsCnt);
			if (label.getKeyNum() == NOTICE_LAUNCH_KEY) {
				return label;
			}
		}
		return null;
	}

	public ApplicationBean getLabelBean(final int keyNum) {
		final ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		// As a side effect, the adapter's list is replaced with the freshly loaded labels before
		// the search.
		this.setListData(labels);
		final int labelsSize = labels == null ? 0 : labels.size();
		for (int labelsCnt = 0; labelsCnt < labelsSize; labelsCnt++) {
			final ApplicationBean label = labels.get(labelsCnt);
			if (label.getKeyNum() == keyNum) {
				return label;
			}
		}
		return null;
	}

	/**
	 * 全てアプリラベルの追加
	 */
	public void addSpecialLabelAllApp() {
		// Each special label has a fixed key. If a label with that key already exists, a toast is
		// shown and nothing is saved, so a special label is never added twice.
		final ApplicationBean newAppLabelBean = new ApplicationBean();
		newAppLabelBean.setKeyNum(ALL_APP_LABEL_KEY);
		newAppLabelBean.setImage(_context.getResources().getDrawable(
				R.drawable.statics));
		newAppLabelBean.setImageResource(R.drawable.statics);

		newAppLabelBean.setDisplayName(_context
				.getString(R.string.all_app_label));
		newAppLabelBean.setType(ApplicationBean.TYPE_LABEL);

		ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		if (labels == null) labels = new ArrayList<ApplicationBean>();
		for (final ApplicationBean label : labels) {
			if (label.getKeyNum() == newAppLabelBean.getKeyNum()) {
				Dialog.showToast(_context,
						_context.getString(R.string.label_not_add));
				return;
			}
		}

		labels.add(newAppLabelBean);
		this.save(SystemConst.FILE_NAME_LABEL, labels, false);

		// The image is saved under the label's own key so loadImage can find it by that key later.
		this.saveImage(newAppLabelBean.getKeyNum(), newAppLabelBean);
	}

	/**
	 * 未登録ラベルの追加
	 */
	public void addSpecialLabelNoLabelApp() {
		final ApplicationBean newAppLabelBean = new ApplicationBean();
		newAppLabelBean.setKeyNum(NOT_LABEL_APP_LABEL_KEY);
		newAppLabelBean.setImage(_context.getResources().getDrawable(
				R.drawable.label_31_));
		newAppLabelBean.setImageResource(R.drawable.label_31_);
		newAppLabelBean.setDisplayName(_context
				.getString(R.string.not_label_app_label));
		newAppLabelBean.setType(ApplicationBean.TYPE_LABEL);

		ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		if (labels == null) labels = new ArrayList<ApplicationBean>();
		for (final ApplicationBean label : labels) {
			if (label.getKeyNum() == newAppLabelBean.getKeyNum()) {
				Dialog.showToast(_context,
						_context.getString(R.string.label_not_add));
				return;
			}
		}

		labels.add(newAppLabelBean);
		this.save(SystemConst.FILE_NAME_LABEL, labels, false);

		this.saveImage(newAppLabelBean.getKeyNum(), newAppLabelBean);
	}

	/**
	 * 実行中アプリラベルの追加
	 */
	public void addSpecialLabelRunningApp() {
		final ApplicationBean newAppLabelBean = new ApplicationBean();
		newAppLabelBean.setKeyNum(SPECIAL_LABLE_RUNNNING_TASK);
		newAppLabelBean.setImage(_context.getResources().getDrawable(
				R.drawable.task_close));
		newAppLabelBean.setImageResource(R.drawable.task_close);
		newAppLabelBean.setDisplayName(_context
				.getString(R.string.tab_runningtask_title));
		newAppLabelBean.setType(ApplicationBean.TYPE_LABEL);

		ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		if (labels == null) labels = new ArrayList<ApplicationBean>();
		for (final ApplicationBean label : labels) {
			if (label.getKeyNum() == newAppLabelBean.getKeyNum()) {
				Dialog.showToast(_context,
						_context.getString(R.string.label_not_add));
				return;
			}
		}

		labels.add(newAppLabelBean);
		this.save(SystemConst.FILE_NAME_LABEL, labels, false);

		this.saveImage(newAppLabelBean.getKeyNum(), newAppLabelBean);
	}

	/**
	 * 通知ラベルの追加
	 */
	public void addSpecialLabelNotice() {
		// Unlike the other special labels, the notice label replaces the adapter's list and saves
		// through save(bean, file), and no image file is written for it.
		final ApplicationBean beanLaunch = new ApplicationBean();
		beanLaunch.setKeyNum(NOTICE_LAUNCH_KEY);
		beanLaunch.setDisplayName(_context
				.getString(R.string.label_noticeLauncher));
		beanLaunch.setImage(_context.getResources().getDrawable(
				R.drawable.chat));
		beanLaunch.setType(ApplicationBean.TYPE_LABEL);

		ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		if (labels == null) labels = new ArrayList<ApplicationBean>();
		for (final ApplicationBean label : labels) {
			if (label.getKeyNum() == beanLaunch.getKeyNum()) {
				Dialog.showToast(_context,
						_context.getString(R.string.label_not_add));
				return;
			}
		}

		labels.add(beanLaunch);
		this.setListData(labels);
		this.save(beanLaunch, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 * 新着ラベルの追加
	 */
	public void addSpecialLabelNewApp() {
		final ApplicationBean newAppLabelBean = new ApplicationBean();
		newAppLabelBean.setKeyNum(NEW_APP_LABEL_KEY);
		newAppLabelBean.setImage(_context.getResources().getDrawable(
				R.drawable.label_3_));
		newAppLabelBean.setImageResource(R.drawable.label_3_);
		newAppLabelBean.setDisplayName(_context
				.getString(R.string.new_app_label));
		newAppLabelBean.setType(ApplicationBean.TYPE_LABEL);

		ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		if (labels == null) labels = new ArrayList<ApplicationBean>();
		for (final ApplicationBean label : labels) {
			if (label.getKeyNum() == newAppLabelBean.getKeyNum()) {
				Dialog.showToast(_context,
						_context.getString(R.string.label_not_add));
				return;
			}
		}

		labels.add(newAppLabelBean);
		this.save(SystemConst.FILE_NAME_LABEL, labels, false);

		this.saveImage(newAppLabelBean.getKeyNum(), newAppLabelBean);

		// 自動ラベル設定を有効にする
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		// Setting "1" turns on automatic labeling of new installs, and the auto-label file then
		// names this label as its target.
		final SharedPreferences.Editor e = pref.edit();
		e.putString(_context
				.getString(R.string.lst_install_label_setting), "1");
		e.commit();

		final ArrayList<ApplicationBean> beansAutoLabel = new ArrayList<ApplicationBean>();
		beansAutoLabel.add(newAppLabelBean);

		// A separate adapter writes the auto-label file so this adapter's state stays apart from
		// it.
		final LabelAdapter adapterAutoLabel = new LabelAdapter(_context);
		adapterAutoLabel.save(SystemConst.FILE_NAME_AUTO_LABEL, beansAutoLabel);
	}

	private void clearAutoLabel() {
		// 自動ラベル設定を無効にする
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		// Only the preference is reset to "0"; the auto-label file written by
		// addSpecialLabelNewApp is left as it is.
		final SharedPreferences.Editor e = pref.edit();
		e.putString(_context
				.getString(R.string.lst_install_label_setting), "0");
		e.commit();
	}

	/***
	 *  テキストのリスト追加
	 */
	public void addSpecialLabelCliptext() {
		final ApplicationBean newAppLabelBean = new ApplicationBean();
		newAppLabelBean.setKeyNum(SPECIAL_LABLE_CLIP_TEXT);
		newAppLabelBean.setImage(_context.getResources().getDrawable(
				R.drawable.ic_tab_clip));
		newAppLabelBean.setImageResource(R.drawable.ic_tab_clip);
		newAppLabelBean.setDisplayName(_context
				.getString(R.string.clip_history));
		newAppLabelBean.setType(ApplicationBean.TYPE_LABEL);

		ArrayList<ApplicationBean> labels = this.load(SystemConst.FILE_NAME_LABEL);
		if (labels == null) labels = new ArrayList<ApplicationBean>();
		for (final ApplicationBean label : labels) {
			if (label.getKeyNum() == newAppLabelBean.getKeyNum()) {
				Dialog.showToast(_context,
						_context.getString(R.string.label_not_add));
				return;
			}
		}

		labels.add(newAppLabelBean);
		this.save(SystemConst.FILE_NAME_LABEL, labels, false);

		this.saveImage(newAppLabelBean.getKeyNum(), newAppLabelBean);
	}

	/**
	 * インストールされているすべてのアプリのリストを作成して返却する。
	 *
	 * @return
	 */
	public ArrayList<ApplicationBean> loadAllApp() {

		// Without a sync object, the application context is cast to TrinitySync, so the
		// application class must be one.
		if (_sync == null) {
			_sync = (TrinitySync) _context.getApplicationContext();
		}

		final ArrayList<ApplicationBean> allApp = _sync.getApps(_context);

		// The app list is built only when the cached list in sync is empty, then sorted and stored
		// back, so later calls reuse it.
		if (allApp.size() == 0) {
			final PackageManager pm = _context.getPackageManager();
			final HashMap<String,ResolveInfo> appList =_sync.getResolves();

			for (final ResolveInfo info : appList.values()) {
				final ApplicationBean bean = new ApplicationBean();
				bean.setDisplayName(info.loadLabel(pm).toString());
				bean.setPkgName(info.activityInfo.packageName);
				bean.setClassName(info.activityInfo.name);
				bean.setImageResource(info.activityInfo.getIconResource());
				// The install date is the last-modified time of the app's public source file.
				bean.setInstallDate(new File(info.activityInfo.applicationInfo.publicSourceDir).lastModified());
				bean.setType(ApplicationBean.TYPE_APPLICATION);

				allApp.add(bean);
			}
			Collections.sort(allApp,
					new ApplicationBeanComparator(String.valueOf(0)));
			_sync.setApps(allApp);
		}
		return allApp;
	}

	public ArrayList<ApplicationBean> loadNotLabelApp() {
		final ArrayList<ApplicationBean> allApps = this.loadAllApp();
		// The clone is what shrinks, so allApps can be iterated while apps are removed from
		// notLableApp.
		final ArrayList<ApplicationBean> notLableApp = (ArrayList<ApplicationBean>) allApps
				.clone();
		final ArrayList<ApplicationBean> allLabel = this.load(SystemConst.FILE_NAME_LABEL);

		for (final ApplicationBean app : allApps) {
			// 未割り当ての場合も特殊ラベル的な扱い
			boolean isFind = false;
			for (final ApplicationBean label : allLabel) {
				// Special labels have no membership list of their own, so they are not checked for
				// whether an app is labeled.
				if (label.getKeyNum() == ALL_APP_LABEL_KEY
						|| label.getKeyNum() == NOT_LABEL_APP_LABEL_KEY
						|| label.getKeyNum() == SPECIAL_LABLE_RUNNNING_TASK ||
						label.getKeyNum() == SPECIAL_LABLE_CLIP_TEXT
						) {

					continue;
				} else {
					// Once an app is found in one label, the next ordinary label breaks the scan,
					// so each app needs only one match.
					if (isFind == false) {
						ArrayList<ApplicationBean> items = null;
						// アイテムの取得
						if (_itemsCache == null) {
							_itemsCache = new HashMap<String, ArrayList<ApplicationBean>>();
						}
						if (_itemsCache.containsKey(label.getBeanFilename())) {
							items = _itemsCache.get(label.getBeanFilename());
						} else {
							// Each item file is read at most once per adapter, and a null result
							// is cached too.
							items = this.load(label.getBeanFilename());
							_itemsCache.put(label.getBeanFilename(), items);
						}
						if (items != null) {
							for (final ApplicationBean item : items) {
								// 登録されていたら削除
								if (item.getType() == ApplicationBean.TYPE_APPLICATION
										&& item.getID().equals(
												app.getID())) {
									notLableApp.remove(app);
									isFind = true;
									break;
								}
							}
						}
					} else {
						break;
					}
				}
			}
		}
		return notLableApp;
	}

	/**
	 * A value of -1 means no row is selected or hovered.
	 */
	private int selectedPosition = -1;
	private int hoverPosition = -1;




	@Override
	public void setSelectedPosition(final int position)
	{
		// The list redraws only when the position actually changes.
		if (selectedPosition != position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public void setStopPosition(final int position, final View v) {

		// The moved bean comes from the tag set in getView, and a null view is ignored.
		if (v != null) {
			final ApplicationBean bean = (ApplicationBean) v.getTag();
			this.changeSort(bean, position);
			this.notifyDataSetChanged();
		}
	}

	private static final int SELECTED_BG_COLOR = Color.parseColor("#99A8A8A8");
	private static final int HOVER_BG_COLOR = Color.parseColor("#99A8A8A8");





	@Override
	public void setHoverPosition(final int position)
	{
		// As with selection, the list redraws only when the hover row changes.
		if (hoverPosition != position) {
			hoverPosition = position;
			notifyDataSetChanged();
		}
	}


}
