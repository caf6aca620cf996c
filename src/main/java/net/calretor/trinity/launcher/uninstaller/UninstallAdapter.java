/*
 * Fills each uninstall-list row, on top of the base row, with app, total, cache and data sizes and
 * the install date. Sizes are formatted by ConvertFileSize, which the activity also uses for the
 * selection total in its title. Cache size is drawn bold green when the stored sort index is 3,
 * and data size when it is 4, except when the size is zero.
 */
package net.calretor.trinity.launcher.uninstaller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import net.calretor.android.framework.util.DateUtil;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.trinity.TrinitySync;

public class UninstallAdapter extends ApplicationListAdapter {

	HashMap<String, ResolveInfo> _resolves = null;
	PackageManager _pm = null;

	public SharedPreferences _pref;
	public int _sortIndex;

	public UninstallAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> beans, TrinitySync sync) {
		super(context, rowResourceID, beans, sync);
		_pm = context.getPackageManager();

		_pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Read once here, so a new sort choice shows its highlight only when a new adapter is
		// built. The shorter constructors leave it 0, meaning no highlight.
		_sortIndex = _pref.getInt(context.getString(R.string.lst_uninstall_sort), 0);
	}

	public UninstallAdapter(Context context, TrinitySync sync) {
		super(context, sync);
	}

	public UninstallAdapter(Context context) {
		super(context);
	}

	@Override
	protected ApplicationBean buildRelationBean(ApplicationBean bean) {
		return bean;
	}

	private HashMap<String, ResolveInfo> getResolves() {
		return getResolves(_context);
	}

	/**
	 * Creates a TrinitySync on demand when none was passed in.
	 */
	private HashMap<String, ResolveInfo> getResolves(Context context) {
		if (_sync == null) {
			_sync = new TrinitySync(context);
		}
		return this._sync.getResolves();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final ApplicationBean bean = this.getItem(position);
		// The checkbox is enabled again on every row, whatever the base row set.
		holder.cbSelect.setEnabled(true);

		final TextView txtAppSize = (TextView) view.findViewById(R.id.txtAppSize);
		String appSizeString = ConvertFileSize(bean.getAppSize());
		txtAppSize.setText(appSizeString);
		txtAppSize.setTypeface(Typeface.DEFAULT);

		// total
		final TextView txtTotalSize = (TextView) view.findViewById(R.id.txtTotalSize);
		appSizeString = ConvertFileSize(bean.getAppTotalSize());
		txtTotalSize.setText(appSizeString);

		// cache
		final TextView txtCachSize = (TextView) view.findViewById(R.id.txtCachSize);
		appSizeString = ConvertFileSize(bean.getCacheSize());
		txtCachSize.setText(appSizeString);

		txtCachSize.setTypeface(Typeface.DEFAULT);
		txtCachSize.setTextColor(Color.WHITE);
		// Only a size of exactly zero formats to "0B"; any other value, even a negative one, gets
		// the highlight check.
		if (!appSizeString.equals("0B")) {

			if (_sortIndex == 3) {
				txtCachSize.setTypeface(Typeface.DEFAULT_BOLD);
				txtCachSize.setTextColor(Color.GREEN);
			}
		}

		// txtDataSize
		final TextView txtDataSize = (TextView) view.findViewById(R.id.txtDataSize);
		appSizeString = ConvertFileSize(bean.getDataSize());
		txtDataSize.setText(appSizeString);
		txtDataSize.setTypeface(Typeface.DEFAULT);
		txtDataSize.setTextColor(Color.WHITE);

		if (!appSizeString.equals("0B")) {

			if (_sortIndex == 4) {
				txtDataSize.setTypeface(Typeface.DEFAULT_BOLD);
				txtDataSize.setTextColor(Color.GREEN);
			}
		}

		// InstallDate
		final TextView txtInstallDate = (TextView) view.findViewById(R.id.txtInstallDate);
		final String dateString = DateUtil.ConvertLongToDateShortString(bean.getInstallDate());
		txtInstallDate.setText(dateString);

		return view;
	}

	/**
	 * Sums file lengths recursively; a null path gives 0, and a directory whose listFiles returns
	 * null adds 0.
	 */
	static long size(File path) {
		long count = 0;
		if (path != null) {
			if (path.isDirectory()) {
				File[] files = path.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						count += size(files[i]);
					}
				}
			} else {
				count = path.length();
			}
		}
		return count;
	}

	/**
	 * Units step at 1024 and 1048576 bytes. For example, 500 gives "500.0B" because MathRound
	 * returns a double, 1536 gives "1.5K", and 2 GiB stays in megabytes as "2048.0M".
	 */
	public static String ConvertFileSize(long bytes) {
		String str = "";
		if (bytes == 0) {
			str = "0B";
		} else if (bytes < 1024) {
			str = MathRound(bytes) + "B";
		} else if ((bytes >= 1024) && (bytes < 1048576)) {
			// 小数点以下2桁に四捨五入
			str = MathRound(((double) bytes / 1024.0)) + "K";
		} else if (bytes >= 1048576) {
			str = MathRound(((double) bytes / 1048576.0)) + "M";
		}
		return str;
	}

	/**
	 * Rounds half-up to two decimals, then returns a double, so trailing zeros drop when printed:
	 * 1.50 prints as "1.5".
	 */
	private static double MathRound(double value) {
		BigDecimal b1 = new BigDecimal(value);
		BigDecimal b2 = b1.setScale(2, BigDecimal.ROUND_HALF_UP);
		return b2.doubleValue();
	}

	@Override
	protected void checkedChangedBase() {
		super.checkedChangedBase();
	}
}
