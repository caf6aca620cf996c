/*
 * Lists the apps that are running now and lets the user close them one by one or all at once, mark
 * them as alive, and open the alive-app picker. buildListBean asks a throwaway RunningTaskAdapter
 * for the running tasks, and initializeAdapter wraps that list in the adapter the screen uses.
 * Every close or alive change ends in reDrawList, which also refreshes the free-memory title. The
 * close actions read a preference to decide whether to ask first; when it is on, the kill happens
 * in the dialog callback. Context menu entries are matched by text and mapped by position to the
 * action IDs handled in onListClickAction.
 */
package net.calretor.trinity.launcher.runningTask;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class RunningTaskActivity extends TrinityActivityBase {

    /** メニューID:再読み込み. */
    final static int MENU_ID_RELOAD = 2;

    /** メニューID:タスククローズ. */
    final static int MENU_ID_TASK_CLOSE = 3;

    /** メニューID:一括タスククローズ. */
    final static int MENU_ID_TASK_ALL_CLOSE = 4;

    /** メニューID:生存アプリ制御. */
    final static int MENU_ID_ALIVE_LIST = 5;
    boolean isClose = false;

    /**
     * Constructor.
     */
    public RunningTaskActivity() {
        super(R.layout.running_task, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Reloads the list on every resume, before the base class's own resume logic runs; the
        // title is set afterwards.
        loadList();
        super.onResume();

        loadTitleMsg();

    }

    /**
     * タイトルメッセージ読み込み
     */
    public void loadTitleMsg() {
        // Example: a free memory of 123.5 becomes the text "123.5" through Double.toString and is
        // put into the title format string.
        double freeMem = Manager.getFreeMemoryDouble(this);
        setTitle(String.format(getString(R.string.tab_runningtask_title_with_free_memory), Double.toString(freeMem)));
    }

    @Override
    protected void bindListener() {
        // 選択タスクキルボタン
        Button btnKillSelectTask = (Button) findViewById(R.id.btnKillSelectTask);
        btnKillSelectTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // closeTask may only open a confirmation dialog, so this redraw can happen before
                // the kill; the dialog callback redraws again once it runs.
                closeTask();
                reDrawList();
            };
        });

        // 全タスクキルボタン
        Button btnKillAllTask = (Button) findViewById(R.id.btnKillAllTask);
        btnKillAllTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAllTask();
                reDrawList();
            };
        });
    }

    @Override
    public void reDrawList() {
        // Every redraw also refreshes the title, since closing tasks changes the free memory shown
        // there.
        super.reDrawList();
        loadTitleMsg();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 再読み込み
        menu.add(Menu.NONE, MENU_ID_RELOAD, Menu.NONE, R.string.menu_reload).setIcon(android.R.drawable.ic_menu_rotate);

        // タスククローズ
        menu.add(Menu.NONE, MENU_ID_TASK_CLOSE, Menu.NONE, R.string.menu_task_close).setIcon(
                android.R.drawable.ic_menu_close_clear_cancel);

        // 一括タスククローズ
        menu.add(Menu.NONE, MENU_ID_TASK_ALL_CLOSE, Menu.NONE, R.string.menu_all_task_close).setIcon(
                android.R.drawable.ic_menu_delete);

        // 生存アプリ制御画面を開く
        menu.add(Menu.NONE, MENU_ID_ALIVE_LIST, Menu.NONE, R.string.alive_list).setIcon(android.R.drawable.ic_menu_myplaces);

        // This screen's own items are added first, and the base class adds its items after them.
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The base class sees every item first; this method then returns true for all items,
        // including ones it does not handle here.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case MENU_ID_RELOAD:
                // Reload rebuilds the list itself, while the close actions below only redraw it.
                loadList();
                loadTitleMsg();
                break;
            case MENU_ID_TASK_CLOSE:
                closeTask();
                reDrawList();
                break;
            case MENU_ID_TASK_ALL_CLOSE:
                closeAllTask();
                reDrawList();
                break;
            case MENU_ID_ALIVE_LIST:
                // Opens the alive-app picker without waiting for its result; the list is reloaded
                // on the next onResume.
                Intent iAlive = new Intent(this, AliveTaskActivity.class);
                startActivity(iAlive);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 対象タスクをキルする.
     */
    private void closeTask() {
        // The confirmation preference defaults to false, so without a stored value the selected
        // tasks are closed at once.
        Boolean isConfirm = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                getString(R.string.cb_show_confirm_kill_task), false);
        if (isConfirm) {
            // With confirmation on, the close and the redraw happen only in the callback passed to
            // the dialog.
            Dialog.showConfirm(this, R.string.menu_task_close, android.R.drawable.ic_dialog_info, R.string.close_task_dialog_msg,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((RunningTaskAdapter) _adapterManager.getCurrentAdapter()).closeTask(getApplicationContext());
                            reDrawList();
                        }
                    });
        } else {
            ((RunningTaskAdapter) _adapterManager.getCurrentAdapter()).closeTask(this);
            reDrawList();
        }

    }

    /**
     * 全タスクをキルする.
     */
    private void closeAllTask() {
        // アプリが無いときはスルー
        if (_adapterManager != null) {
            // An empty list returns before any dialog is shown; when the adapter manager is null
            // this check is skipped.
            if (_adapterManager.getCurrentAdapter().getCount() < 1) {
                return;
            }
        }

        isClose = false;

        // Uses its own preference key, separate from the one for closing selected tasks; both
        // default to false.
        Boolean isConfirm = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                getString(R.string.cb_show_confirm_kill_alltask), false);
        if (isConfirm) {

            Dialog.showConfirm(this, R.string.menu_all_task_close, android.R.drawable.ic_dialog_info,
                    R.string.all_close_task_dialog_msg, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((RunningTaskAdapter) _adapterManager.getCurrentAdapter())
                                    .closeAllTask(getApplicationContext());
                            reDrawList();
                        }
                    });
        } else {
            ((RunningTaskAdapter) _adapterManager.getCurrentAdapter()).closeAllTask(this);
            reDrawList();
        }
    }

    @Override
    protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem) {
        // This adapter is built only to read the running tasks; the list shown is wrapped in a new
        // adapter by initializeAdapter.
        RunningTaskAdapter adapter = new RunningTaskAdapter(this, _sync);

        // 実行中タスクを読み込み
        return adapter.getRunningTasks();
    }

    /**
     * リストのキャッシュクリア
     */
    @Override
    protected void crearCashe() {
        // このアクティビティはキャッシュクリアしない
    }

    @Override
    protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> lstBean) {
        // pageIndex is not used; rows always use running_task_list_row.
        return new RunningTaskAdapter(this, R.layout.running_task_list_row, lstBean, _sync);
    }

    /**
     * コンテキストメニューを表示を構築する
     *
     * @param appBean Bean
     * @return メッセージ配列
     */
    @Override
    protected CharSequence[] buildContextMessage(ApplicationBean appBean) {

        String[] menuMsg = getResources().getStringArray(R.array.context_running_task_msg);

        // クローンを生成
        ArrayList<String> lstMsg = new ArrayList<String>(Arrays.asList(menuMsg));

        // 生存アプリのメニュー文字列差し替え
        if (appBean.isAlive()) {
            // Index 2 is swapped for a label matching the bean's state: an alive app reads
            // context_alive_off, any other app reads context_alive_on.
            lstMsg.set(2, getString(R.string.context_alive_off));
        } else {
            lstMsg.set(2, getString(R.string.context_alive_on));
        }

        // 配列として返す
        return lstMsg.toArray(new String[0]);
    }

    @Override
    protected void onContextClick(View view, Context context, int which, ApplicationBean appBean, CharSequence item,
                                  CharSequence[] menuMsg) {
        // The cast holds because buildContextMessage returns a String array.
        String[] resMsgs = (String[]) menuMsg;
        for (int i = 0; i < resMsgs.length; i++) {
            String resMsg = resMsgs[i];

            // メニューの位置をアクションIDに対応付ける
            if (resMsg.equals(item)) {
                // Position maps to action: 0 close, 1 alive toggle, 2 start, 3 action 10, 4
                // details, 5 market; other positions do nothing. Matching is by text, so two
                // entries with the same label would both run.
                if (i == 0) {
                    onListClickAction(view, _adapterManager.getCurrentAdapter(), appBean, LIST_CLICK_ACTION_TASK_CLOSE);
                    reDrawList();
                } else if (i == 1) {
                    onListClickAction(view, _adapterManager.getCurrentAdapter(), appBean, LIST_CLICK_ACTION_ALIVE_CHANGE);
                } else if (i == 2) {
                    onListClickAction(view, _adapterManager.getCurrentAdapter(), appBean, LIST_CLICK_ACTION_START_ACTION);
                } else if (i == 3) {
                    // Action 10 opens LabelListActivity for this app, handled in
                    // onListClickAction.
                    onListClickAction(view, _adapterManager.getCurrentAdapter(), appBean, 10);
                } else if (i == 4) {
                    onListClickAction(view, _adapterManager.getCurrentAdapter(), appBean, LIST_CLICK_ACTION_DETAIL);
                } else if (i == 5) {
                    onListClickAction(view, _adapterManager.getCurrentAdapter(), appBean, LIST_CLICK_MARKET);
                }
            }
        }
    }

    /**
     * リストのクリックアクションを実行する.
     *
     * @param view ビュー
     * @param appBean ビューに対応するアプリケーションBean
     * @param defaultActionID アクションID<br>
     *            0:アクションなし<br>
     *            1: アプリ起動<br>
     *            2: 直接起動<br>
     *            4: 詳細呼び出し<br>
     *            5: 生存アプリ切り替え<br>
     *            6: タスククローズ<br>
     *            7: 停止切り替え<br>
     *            8: ショートカットの作成<br>
     *            9: ランチャーモードへのウィジェットの作成<br>
     *            10:ラベル設定<br>
     *            11:Androidウィジェットの作成<br>
     *            <br>
     */
    @Override
    protected void onListClickAction(View view, TrinityAdapterBase listAdapter, ApplicationBean appBean, int defaultActionID) {

        // The adapter is given the bean and true. The row is removed only when that call reports
        // success, and the list redraws either way.
        if (defaultActionID == LIST_CLICK_ACTION_TASK_CLOSE) {
            // タスククローズ
            if (((RunningTaskAdapter) _adapterManager.getCurrentAdapter()).closeTask(this, appBean, true)) {
                _adapterManager.getCurrentAdapter().remove(appBean);
            }

            reDrawList();
        } else if (defaultActionID == LIST_CLICK_ACTION_START_ACTION) {
            super.startAction(appBean);
        } else if (defaultActionID == 10) {
            Intent intent = new Intent(this, LabelListActivity.class);
            // The bean is stored on TrinitySync and also sent as a serialized extra, so
            // LabelListActivity can read it from either place.
            _sync.setBean(appBean);
            intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, appBean);

            startActivity(intent);
        } else if (defaultActionID == LIST_CLICK_ACTION_ALIVE_CHANGE) {
            // Toggles the alive state through the adapter: an alive app is removed from the alive
            // list, any other app is added, then the list redraws.
            if (appBean.isAlive()) {
                _adapterManager.getCurrentAdapter().removeAlive(appBean);
            } else {
                _adapterManager.getCurrentAdapter().addAlive(appBean);
            }
            reDrawList();
        } else if (defaultActionID == LIST_CLICK_ACTION_DETAIL) {
            appBean.showAppDetails(this, 1);
        } else if (defaultActionID == LIST_CLICK_MARKET) {
            appBean.showMarkt(this);
        }

    }

    /**
     * デフォルトのアクションを取得する.
     *
     * @return デフォルトのアクションID
     */
    @Override
    protected String getDefaultClickActionID() {
        return getString(R.string.lst_default_click_action_running_task);
    }

    /**
     * デフォルトのロングクリックアクションを取得する.
     *
     * @return デフォルトのアクションID
     */
    @Override
    protected String getDefaultLongClickActionID() {
        return getString(R.string.lst_default_long_click_action_running_task);
    }

    /**
     * デフォルトクリックアクションの値を取得する.
     *
     * @return デフォルトのアクションID
     */
    @Override
    protected int getDefaultClickActionValue() {
        // Fixed click action value 1, which the action table above lists as app launch.
        return 1;
    }

    /**
     * デフォルトロングクリックアクションの値を取得する.
     *
     * @return デフォルトのアクションID
     */
    @Override
    protected int getDefaultLongClickActionValue() {
        // Fixed long-click action value 0, which the action table above lists as no action.
        return 0;
    }
}
