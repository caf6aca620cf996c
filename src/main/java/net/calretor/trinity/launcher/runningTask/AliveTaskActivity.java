/*
 * Lets the user pick which installed apps count as alive. It reuses the application list screen:
 * buildListBean supplies a copy of the app list held by the shared TrinitySync, and
 * initializeAdapter wraps it in an AliveTaskAdapter with the current ticks. The OK button writes
 * the ticked apps back to TrinitySync and to the alive file, then closes with RESULT_OK. Cancel
 * closes with RESULT_CANCELED and writes nothing.
 */
package net.calretor.trinity.launcher.runningTask;

import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

/**
 * アプリ一覧を表現するActivity.
 */
public class AliveTaskActivity extends ApplicationListActivity {

    /**
     * コンストラクタ.
     */
    public AliveTaskActivity() {
        super(R.layout.alive_list);
    }

    /**
     * アダプタを生成する.
     *
     * @param pageIndex ページ番号
     * @param lstBean Bean
     * @return 生成されたアダプタ
     */
    @Override
    protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> lstBean) {

        // Stays null when an adapter exists but has no selection map, so the new adapter then
        // receives null.
        ArrayList<ApplicationBean> lstSelectBean = null;

        // 初回以外の場合はSelectingを保持
        boolean isSelectAlive = true;
        // No current adapter means this is the first build, so ticks come from the alive list in
        // TrinitySync. On later rebuilds the user's unsaved ticks are carried over instead.
        if (_adapterManager.getCurrentAdapter() != null) {
            isSelectAlive = false;
            if (_adapterManager.getCurrentAdapter().getSelectingBeans() != null) {
                // Copies the map values into a fresh list so the new adapter does not share the
                // old adapter's collection.
                lstSelectBean = new ArrayList<ApplicationBean>();
                for (ApplicationBean bean : _adapterManager.getCurrentAdapter().getSelectingBeans().values()) {
                    lstSelectBean.add(bean);
                }
            }
        }

        AliveTaskAdapter adapter = new AliveTaskAdapter(this, R.layout.alive_list_row, lstBean, _sync);

        // aliveからセレクトを設定
        if (isSelectAlive) {
            // First build: both the adapter and restoreSelecting get the alive list held by
            // TrinitySync.
            adapter.setSelectingBeans(_sync.getAlives());
            restoreSelecting(_sync.getAlives());
        } else {
            adapter.setSelectingBeans(lstSelectBean);
            restoreSelecting(lstSelectBean);
        }

        return adapter;
    }

    @Override
    protected void bindListener() {
        // OKボタン
        Button btnOk = (Button) findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collects the ticked beans in the selection map's iteration order; an empty
                // selection stores an empty alive list.
                ArrayList<ApplicationBean> lstAlive = new ArrayList<ApplicationBean>();
                for (ApplicationBean applicationBean : _adapterManager.getCurrentAdapter().getSelectingBeans().values()) {
                    lstAlive.add(applicationBean);
                }
                // The selection goes to TrinitySync first, then the adapter writes the same
                // selection to the alive file.
                _sync.setAlives(lstAlive);

                ((AliveTaskAdapter) _adapterManager.getCurrentAdapter()).save();
                setResult(RESULT_OK);
                finish();
            };
        });

        // キャンセルボタン
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            };
        });
    }

    @Override
    protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem) {
        // Returns a shallow clone, so later changes to the screen's list do not change the list
        // TrinitySync holds; the beans themselves are shared.
        return (ArrayList<ApplicationBean>) _sync.getApps(this).clone();
    }
}
