/*
 * Holds the state of one page: its adapter, the list of beans, the label bean the page stands for,
 * and the image and layout views that show that label in the label bar. PageAdapterManager fills
 * these fields. It sets the label bean and views when it builds the label bar, and the adapter and
 * beans when add registers an adapter. The item also builds the launcher broadcast that installs a
 * home-screen shortcut. getCreateShorcut assembles the intent, and the createShorcut overloads
 * send it, by default for the stored label bean.
 */
package net.calretor.trinity.trinity.page;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelFolderActivity;
import net.calretor.trinity.trinity.TrinityAdapterBase;

/**
 * ViewFlipper に登録されているアダブタ、データを管理
 *
 */
public class PageAdapterItem {
	// アダブタ
	private TrinityAdapterBase _adapter = null;
	// データリスト
	private ArrayList<ApplicationBean> _beans = null;
	// ラベル情報
	private ApplicationBean _labelBean = null;
	
	// ラベルのレイアウト
	private LinearLayout _lineaLay = null;
	// ラベルの画像
	private ImageView imgView = null;
	
	// constructor
	public PageAdapterItem() {}
	/**
	 * Keeps the adapter's list as given; the label bean stays null until setLabelBean is called.
	 */
	public PageAdapterItem(
			TrinityAdapterBase adapter,
			ArrayList<ApplicationBean> beans) {
		_adapter = adapter;
		_beans = beans;
	}
	
	/**
	 * _adapter を取得
	 * 
	 * @return
	 */
	public TrinityAdapterBase getAdapter() {
		return _adapter;
	}
	/**
	 * _adapter に設定
	 * 
	 * @param adapter
	 */
    public void setAdapter(TrinityAdapterBase adapter) {
		_adapter = adapter;
	}
    
	/**
	 * _beans を取得
	 * 
	 * @return
	 */
	public ArrayList<ApplicationBean> getBeans() {
		return _beans;
	}
	/**
	 * _beans に設定
	 * 
	 * @param beans
	 */
	public void setBeans(ArrayList<ApplicationBean> beans) {
		_beans = beans;
	}
    
	/**
	 * _labelBean を取得
	 * 
	 * @return
	 */
	public ApplicationBean getLabelBean() {
		return _labelBean;
	}
    /**
     * _labelBean に設定
     * 
     * @param labelBean
     */
    public void setLabelBean(ApplicationBean labelBean) {
		_labelBean = labelBean;
	}
 
	public ImageView getImgView() {
		return imgView;
	}

	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}

	public LinearLayout getLayoutView() {
		return _lineaLay;
	}

	public void setLayoutView(LinearLayout lay) {
		_lineaLay = lay;
	}
	
	/**
	 * ラベルをショートカットを作成する処理
	 * 
	 * @param context
	 */
    public void createShorcut(Context context) {
    	// Uses the label bean stored on this item, so setLabelBean must have been called first;
    	// while it is still null no shortcut intent is built.
    	this.createShorcut(context, _labelBean);
    }
    /**
     * Returns null when context or bean is null. Otherwise the inner intent opens
     * LabelFolderActivity and carries the bean's key number, file name, display name and colors as
     * extras. The outer intent wraps it with the shortcut name and icon under the launcher install
     * action.
     */
    public Intent getCreateShorcut(Context context, ApplicationBean applicationBean) {
		Intent resultAction = null;
		if(context==null || applicationBean==null) return resultAction;

		final Intent viewIntent = new Intent();
        viewIntent.setAction(Intent.ACTION_VIEW);
        viewIntent.setClassName(context, LabelFolderActivity.class.getName());
        viewIntent.putExtra(SystemConst.EXTRAS_SERIAL_LABEL_KEY_DATA, applicationBean.getKeyNum());
        viewIntent.putExtra(SystemConst.EXTRAS_SERIAL_FILENAME_DATA, applicationBean.getBeanFilename());
        viewIntent.putExtra(SystemConst.EXTRAS_SERIAL_DISPLAYNAME_DATA, applicationBean.getDisplayName());
        viewIntent.putExtra(SystemConst.EXTRAS_SERIAL_BG_COLOR, applicationBean.getBgColor());
        viewIntent.putExtra(SystemConst.EXTRAS_SERIAL_TEXT_COLOR, applicationBean.getTextColor());
        // NEW_TASK is needed because the shortcut starts the activity from outside any task, and
        // MULTIPLE_TASK makes each launch start a new task.
        viewIntent.setFlags(
        		Intent.FLAG_ACTIVITY_NEW_TASK
        		| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        		| Intent.FLAG_ACTIVITY_NO_ANIMATION
        		);

        
        resultAction = new Intent();
		resultAction.putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewIntent); 
		resultAction.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationBean.getDisplayName());
		// The icon extra is added only when the bean has an image, and that image must be a
		// BitmapDrawable or the cast throws.
		if(applicationBean.getImage() != null)
			resultAction.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					((BitmapDrawable)applicationBean.getImage()).getBitmap());
		resultAction.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

		return resultAction;
    }
    
    /**
     * ラベルをショートカットを作成する処理
     * 
     * @param context
     * @param applicationBean
     */
    public void createShorcut(Context context, ApplicationBean applicationBean) {
		Intent resultAction = this.getCreateShorcut(context, applicationBean);
		
		// Any exception from sending is caught and ignored, so the caller gets no sign that the
		// shortcut was not installed.
		try {
			context.sendBroadcast(resultAction);
		} catch(Exception e) {
		}    	
    }
    
    /**
     * ショートカットを作成する処理
     * 
     * @param context
     * @param viewIntent
     * @param applicationBean
     */
	public void createAppShorcut(Context context, Intent viewIntent, ApplicationBean applicationBean) {
            
		// Wraps the launch intent the same way as getCreateShorcut, but the caller supplies it, so
		// it may point anywhere. The bean gives only the name and icon and must not be null here.
		Intent	resultAction = new Intent();
		resultAction.putExtra(Intent.EXTRA_SHORTCUT_INTENT, viewIntent); 
		resultAction.putExtra(Intent.EXTRA_SHORTCUT_NAME, applicationBean.getDisplayName());
		if(applicationBean.getImage() != null)
			resultAction.putExtra(Intent.EXTRA_SHORTCUT_ICON,
					((BitmapDrawable)applicationBean.getImage()).getBitmap());
		resultAction.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		
		try {
			context.sendBroadcast(resultAction);
		} catch(Exception e) {
		}
            
	}
}
