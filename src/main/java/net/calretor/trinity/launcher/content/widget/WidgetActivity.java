/*
 * Manages the list of app widgets hosted through the shared sync object. The add button allocates
 * a widget id and opens the system widget picker. onActivityResult then either sends the picked
 * widget through the provider's configure activity or adds it straight away, and addWidget turns
 * the provider info into an ApplicationBean that WidgetAdapter stores. List beans come from the
 * sync object's widget cache, which is loaded from the widget file when the cache is empty;
 * crearCashe drops that cache. initializeAdapter carries the current selection over to each new
 * adapter, and the context menu maps its first three message positions to select, run and delete.
 */
package net.calretor.trinity.launcher.content.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class WidgetActivity extends ContentActivityBase {

	/**
	 * The two request codes keep the picker result apart from the configure-activity result in
	 * onActivityResult.
	 */
	private static final int REQUEST_ADD_APP_WIDGET = 256;
	private static final int REQUEST_CREATE_APPWIDGET = 512;
	/**
	 * Replaced on every initializeAdapter call; the button handlers and context actions use
	 * whichever adapter was built last, so it must be set before they run.
	 */
	WidgetAdapter _adapter = null;

	@Override
	protected void bindListener() {
		super.bindListener();
		// 追加ボタン
		View btnAdd = findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 1つ追加されているかチェック
				if (_adapter.getCount() == 1) {
					String pack = R.class.getPackage().getName();
					if (pack.equals("net.calretor.skyfishfree")) {
						net.calretor.android.framework.view.dialog.Dialog
								.showLimitDialog(v.getContext(),
										R.string.limit_free_widget,
										new DialogInterface.OnClickListener() {

											// The listener does nothing; the add is abandoned by
											// the return below.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});
						return;
					}

				}
				AppWidgetHost appWidgetHost;
				appWidgetHost = _sync.getAppWidgetHost();
				// The id is allocated before picking so the picker can bind the chosen provider to
				// it; the same id comes back in the result intent's extras.
				int appWidgetId = appWidgetHost.allocateAppWidgetId();
				Intent pickIntent = new Intent(
						AppWidgetManager.ACTION_APPWIDGET_PICK);
				pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
						appWidgetId);
				startActivityForResult(pickIntent, REQUEST_ADD_APP_WIDGET);
			}
		});
		// すべて削除
		View btnAllDelete = findViewById(R.id.btnAllDelete);
		btnAllDelete.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Dialog.showConfirm(v.getContext(), R.string.delete_all,
						android.R.drawable.ic_dialog_info,
						R.string.all_delete_dialog_msg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes every stored widget, with its file entry and image, only
								// from the confirm dialog's listener.
								_adapter.deleteAllWidget();

							}
						});

			}
		});

	}

	/**
	 * If the provider declares a configure activity, the widget is added only after that activity
	 * returns RESULT_OK under REQUEST_CREATE_APPWIDGET; otherwise it is added at once from the
	 * picker's intent.
	 */
	void processWidget(Intent pickIntent) {
		int appWidgetId = pickIntent.getIntExtra(
				AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo info = _sync.getAppWidgetManager()
				.getAppWidgetInfo(appWidgetId);
		if (info.configure != null) {

			Intent createIntent = new Intent(
					AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
			createIntent.setComponent(info.configure);
			createIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			startActivityForResult(createIntent, REQUEST_CREATE_APPWIDGET);
		} else {
			addWidget(pickIntent);
		}
	}

	/**
	 * The widget id becomes the bean's key number, which also keys its saved image; the provider's
	 * package and class names are stored on the bean with it.
	 */
	private void addWidget(Intent data) {
		int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				-1);
		AppWidgetProviderInfo appWidgetInfo = _sync.getAppWidgetManager()
				.getAppWidgetInfo(appWidgetId);

		String label = appWidgetInfo.label;
		Drawable widgetIcon = getWidgetIcon(appWidgetInfo);

		ApplicationBean bean = new ApplicationBean();
		bean.setKeyNum(appWidgetId);
		bean.setDisplayName(label);
		bean.setType(ApplicationBean.TYPE_WIDGET);
		bean.setClassName(appWidgetInfo.provider.getClassName());
		bean.setPkgName(appWidgetInfo.provider.getPackageName());
		if (widgetIcon != null) {
			bean.setImage(widgetIcon);
		}
		_adapter.addWidget(bean);
		// The new bean is appended at the end, so after refreshing, the last row is selected and
		// the list is scrolled using the count, one past the last index.
		_adapterManager.getCurrentAdapter().notifyDataSetChanged();
		this.reDrawList();
		_adapterManager.getCurrentAdapter().selectLast();
		ListView lstView = (ListView) findViewById(android.R.id.list);
		lstView.setSelection(_adapterManager.getCurrentAdapter().getCount());
	}

	/**
	 * Loads the icon from the provider package's own resources; if that package is not found, the
	 * exception is swallowed and null is returned, so addWidget leaves the bean's image unset.
	 */
	private Drawable getWidgetIcon(AppWidgetProviderInfo appWidgetInfo) {
		Drawable drawable = null;
		try {
			Resources resources = null;
			PackageManager pm = this.getPackageManager();
			resources = pm.getResourcesForApplication(appWidgetInfo.provider
					.getPackageName());
			drawable = resources.getDrawable(appWidgetInfo.icon);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return drawable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK only free the widget id allocated for the picker.
		if (resultCode == RESULT_OK) {

			// A picker success goes through processWidget, which may start configuration; a
			// configure success adds the widget directly from the returned intent.
			switch (requestCode) {

			case REQUEST_ADD_APP_WIDGET:
				processWidget(data);
				break;
			case REQUEST_CREATE_APPWIDGET:
				addWidget(data);
				break;

			}
		} else if (data != null && data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1) != -1) {
			// The id is only freed when the returned intent carries one; a -1 extra means there is
			// nothing to release.
			_sync.getAppWidgetHost().deleteAppWidgetId(data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		}
	}

	public WidgetActivity() {
		super(R.layout.widget_list);
	}

	@Override
	protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem item) {
		ArrayList<ApplicationBean> beans = null;

		// The sync object's widget list acts as a cache. A non-empty list is reused as it is,
		// while an empty or null one triggers a reload from the widget file. A failed load is
		// replaced by an empty list, so later adds through _sync.getWidget() have a list to append
		// to.
		if (_sync.getWidget() != null && _sync.getWidget().size() > 0) {
			beans = _sync.getWidget();
		} else {
			WidgetAdapter adapter = new WidgetAdapter(this);
			beans = adapter.load(SystemConst.FILE_NAME_WIDGET);
			if (beans == null) {
				beans = new ArrayList<ApplicationBean>();
			}
			_sync.setWidgets(beans);
		}
		return beans;
	}

	@Override
	protected void crearCashe() {
		// A null cache forces the next buildListBean call to reload from the file.
		_sync.setWidgets(null);
	}

	@Override
	protected TrinityAdapterBase initializeAdapter(int index,
			ArrayList<ApplicationBean> beans) {

		// Selected beans are copied out of the outgoing adapter's selecting map before it is
		// replaced, so the selection survives a rebuild; with no current adapter or no map,
		// nothing is restored.
		ArrayList<ApplicationBean> selecting = null;
		if (_adapterManager.getCurrentAdapter() != null
				&& _adapterManager.getCurrentAdapter().getSelectingBeans() != null) {

			selecting = new ArrayList<ApplicationBean>();
			TrinityAdapterBase adapter = _adapterManager.getCurrentAdapter();

			for (ApplicationBean bean : adapter.getSelectingBeans().values()) {
				selecting.add(bean);
			}

		}

		_adapter = new WidgetAdapter(this, R.layout.content_list_row, beans,
				_sync);
		if (selecting != null) {
			_adapter.setSelectingBeans(selecting);
			restoreSelecting(selecting);
		}
		return _adapter;
	}

	@Override
	protected CharSequence[] buildContextMessage(ApplicationBean bean) {
		String[] retArray = this.getResources().getStringArray(
				R.array.context_widget_msg);
		// The order of this array defines the positions that onContextClick checks.
		ArrayList<String> lstMsg = new ArrayList<String>(Arrays.asList(retArray));
		return lstMsg.toArray(new String[0]);
	}

	@Override
	protected void onContextClick(View v, Context context, int which,
			ApplicationBean selectingBean, CharSequence selectingMsg,
			CharSequence[] msgs) {
		// 1:選択 2:実行 3:削除
		CharSequence[] resMsgs = msgs;
		// The chosen message is matched by text against every entry, and its index picks the
		// action: 0 toggles selection, 1 runs the widget and 2 deletes it. Entries past the third
		// do nothing.
		for (int j = 0; j < resMsgs.length; j++) {
			String resMsg = (String) resMsgs[j];
			if (resMsg.equals(selectingMsg)) {
				if (j == 0) {
					super.rowItemCheckedChange(v);
				} else if (j == 1) {
					super.startAction(selectingBean);
				} else if (j == 2) {
					_adapter.deleteWidget(selectingBean);
				}
			}
		}
	}

}
