/*
 * Adapter for the alive-app picker. It reuses the application list rows but keeps every row's
 * checkbox enabled, and it persists its selection to the alive file. save writes the values of the
 * selection map to SystemConst.FILE_NAME_ALIVE and load reads that same file, so the two stay
 * paired through one constant.
 */
package net.calretor.trinity.launcher.runningTask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.trinity.TrinitySync;

/**
 * アプリ一覧のアダプタ.
 */
public class AliveTaskAdapter extends ApplicationListAdapter {
    /**
     * Row-layout constructor used by AliveTaskActivity; lstBean is the list to display and sync is
     * the shared TrinitySync.
     */
    public AliveTaskAdapter(Context context, int textViewResourceId, ArrayList<ApplicationBean> lstBean, TrinitySync sync) {
        super(context, textViewResourceId, lstBean, sync);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public AliveTaskAdapter(Context context, TrinitySync sync) {
        super(context, sync);
    }

    /**
     * コンストラクタ.
     *
     * @param context コンテキスト
     */
    public AliveTaskAdapter(Context context) {
        super(context);
    }

    /**
     * 保存
     */
    @Override
    public void save() {
        // Nothing is written when there is no selection map, so the file keeps its earlier
        // content; an empty map writes an empty list.
        if (getSelectingBeans() != null) {
            ArrayList<ApplicationBean> list = new ArrayList<ApplicationBean>();
            for (ApplicationBean app : getSelectingBeans().values()) {
                list.add(app);
            }

            save(SystemConst.FILE_NAME_ALIVE, list);
        }
    }

    /**
     * 読み込み.
     *
     * @return リスト
     */
    @Override
    public ArrayList<ApplicationBean> load() {
        return super.load(SystemConst.FILE_NAME_ALIVE);
    }

    /**
     * 拡張されたBeanと標準のBeanを関連付けるBeanを生成する
     *
     * @param typeBean 拡張されたBean
     * @return 関連付けられたBean
     */
    @Override
    protected ApplicationBean buildRelationBean(ApplicationBean typeBean) {
        // No extra mapping is done here, so each bean is its own related bean.
        return typeBean;
    }

    /**
     * 行のViewを生成する.
     *
     * @param position 位置
     * @param convertView コンバートビュー
     * @param parent 親
     * @return 生成されたView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView = super.getView(position, convertView, parent);
        // Runs after the base class has built the row, so every checkbox ends up enabled whatever
        // state the base class gave it.
        holder.cbSelect.setEnabled(true);
        return resultView;
    }

}
