/*
 * Static helpers over Android system services: storage and memory sizes, running tasks, processes
 * and services, queries for launchable activities, vibration, starting activities, display scaling
 * and the app's version string. Most methods read a system service from the given Context and
 * return its data with little change. The one shared state is the static list and maps of resolved
 * activities: getResolveInfo overwrites the list, getResolveInfoMap rebuilds both maps from it,
 * and getResolveInfoMapByKeyPkg only returns what the last getResolveInfoMap call built, which is
 * null before the first call.
 */
package net.calretor.android.framework.system;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.calretor.android.framework.util.NumberUtil;
import net.calretor.android.framework.view.dialog.Dialog;

public class Manager {

	/**
	 * Overwritten by every getResolveInfo call, and also by getResolveInfoMap.
	 */
	static List<ResolveInfo> listResult = null;
    static HashMap <String,ResolveInfo> resultMap = null;
    /**
     * Filled only by getResolveInfoMap; holds one entry per package.
     */
    static HashMap <String,ResolveInfo> resultMapByPkgKey = null;
    static HashMap <String,ResolveInfoBean> resultMapBean = null;

    /**
     * ストレージの総容量と空き容量を取得する
     * @return 内部総容量、内部空き容量、外部総容量、外部空き容量の順のリスト
     */
    public static ArrayList<String> getFreeSize() {
    	
        //内部ストレージと外部ストレージの容量を取得する
        String pathIn = Environment.getDataDirectory().getPath();
        // Each size below is in bytes and is then formatted by NumberUtil for display.
        String pathEx = Environment.getExternalStorageDirectory().getAbsolutePath();
        long exAvailableSize = getAvailableSize(pathEx);
        long exALLSize = getSize(pathEx);
    	long inAvailableSize = getAvailableSize(pathIn); 
    	long inALLSize = getSize(pathIn);
    	
    	//バイト数をサイズ表記に変換する
    	String totalIn = NumberUtil.convertToFileSize(inALLSize);
    	String freeIn  = NumberUtil.convertToFileSize(inAvailableSize);
    	String totalSd = NumberUtil.convertToFileSize(exALLSize);
    	String freeSd  = NumberUtil.convertToFileSize(exAvailableSize);
    	ArrayList<String> freeInfo = new ArrayList<String>();
    	// Added in a fixed order (internal total, internal free, external total, external free),
    	// which callers read by index 0 to 3.
    	freeInfo.add(totalIn);
    	freeInfo.add(freeIn);
    	freeInfo.add(totalSd);
    	freeInfo.add(freeSd);
    	
        return freeInfo;
    }
    
    private static String getSdMountedPath() {
    	File exMountedPath = Environment.getExternalStorageDirectory();
    	return exMountedPath == null ? null : exMountedPath.getPath();
    }
    
    /**
     * ストレージの空き容量を取得する
     * @param strPath
     * @return
     */
    private static long getAvailableSize(String strPath){
        
        long nAvailableSize = 0;
        StatFs statFs = new StatFs(strPath);
        
        //ブロックサイズを取得する
        long bkSize = statFs.getBlockSize();
        
        //空きブロック数を取得する
        long avaBlocks = statFs.getAvailableBlocks();
        // Both factors are long, so the product does not overflow int; for example 4096-byte
        // blocks × 1000 free blocks = 4,096,000 bytes.
        nAvailableSize = bkSize * avaBlocks;
        
        return nAvailableSize;
    }
    
    
    /**
     * ストレージの総容量を取得する
     * @param strPath
     * @return
     */
    private static long getSize(String strPath){
        
        long nSize = 0;
        StatFs statFs = new StatFs(strPath);
        
        //ブロックサイズを取得する
        long bkSize = statFs.getBlockSize();
        
        //ブロック数を取得する
        long bkCount = statFs.getBlockCount();
        
        //ストレージのサイズを求める
        nSize = bkSize * bkCount;
        // Uses the full block count rather than free blocks, so this is the storage's whole
        // capacity.
        return nSize;
    }
    
    
  
    /**
     * 空きメモリを取得する（メガバイト単位）
     * @param context
     * @return
     */
    public static int getFreeMemory(Context context) {

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        actManager.getMemoryInfo(mi);
        // The megabyte value is cut down to an int, so any fractional part is lost.
        return (int)NumberUtil.ConvertToMegaByte(mi.availMem);
    }

    
    /**
     * GC実行後の空きメモリを取得する（メガバイト単位）
     * @param context
     * @return
     */
    public static double getFreeMemoryDouble(Context context) {

    	// Asks for a garbage collection first; availMem is the system's free memory, so the result
    	// still depends on all running processes.
    	System.gc();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        actManager.getMemoryInfo(mi);
        long memory = mi.availMem;
        return NumberUtil.ConvertToMegaByte(memory);
    }
    
    
	/**
	 * 
	 * 実行中のタスク情報を取得する
	 * 	void ActivityManager.RunningTaskInfo
	 * @return
	 */
	public static List<ActivityManager.RunningTaskInfo> getRunningTaskInfo(Context context, int maxCnt) {
    	
    	ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	return actManager.getRunningTasks(maxCnt);
	}
    
	/**
	 * 実行中のタスクとプロセスの件数の合計を取得する
	 * @param context
	 * @return
	 */
	public static int getRunnningTask(Context context) {
		
		ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	List<ActivityManager.RunningTaskInfo> tasks = actManager.getRunningTasks(20);
    	List<ActivityManager.RunningAppProcessInfo> process = actManager.getRunningAppProcesses();
    	// Adds at most 20 tasks to all app processes, so one app can be counted once as a task and
    	// once as a process.
    	return tasks.size() + process.size();
	}
	
	/**
	 * 
	 * 実行中のタスク情報を取得する
	 * 	void ActivityManager.RunningTaskInfo
	 * @return
	 */
	public static List<ActivityManager.RunningTaskInfo> getRunningTaskInfo(Context context) {
    	
    	return getRunningTaskInfo(context,20);
	}
	
	
	
	/**
	 * 実行中のプロセス情報を取得する
	 * 	void ActivityManager.RunningAppProcessInfo
	 * @return
	 */
	public static List<ActivityManager.RunningAppProcessInfo> getRunningProcessInfo(Context context) {
    	
    	ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	return actManager.getRunningAppProcesses();
	
	}
	
	/**
	 * 前に立ち上げたタスクを取得する
	 * 	List<ActivityManager.RecentTaskInfo>
	 * @return
	 */
	public static List<ActivityManager.RecentTaskInfo> getRecentTaskInfo(Context context,int cnt) {
		
		ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	// Flag 0 passes no extra filter options for the recent tasks.
    	return actManager.getRecentTasks(cnt, 0);
	}
	
	
	
	/**
	 * 実行中のサービス情報を取得する
	 * 	void ActivityManager.RunningServiceInfo
	 * @return
	 */
	public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfo(Context context,int num) {
    	
		ActivityManager actManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    	return actManager.getRunningServices(num);
	}
	
    /**
	 * 実行中のサービス情報を取得する
	 * 	void ActivityManager.RunningServiceInfo
	 * @return
	 */
	public static List<ActivityManager.RunningServiceInfo> getRunningServiceInfo(Context context) {
    	// Caps the result at 10 services.
    	return getRunningServiceInfo(context,10);
	}
	
  
    /**
     * 起動可能なアプリケーションを取得する
     * 
     * @param context
     * @param strCategory    nullまたは空の場合はカテゴリを指定しない
     * @param isSort         表示名順にソートする
     * @return
     * 
     */
    public static List<ResolveInfo> getResolveInfo(Context context, String strCategory, boolean isSort) {
        
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);

        // A null or empty category leaves the query with no category, so it matches every
        // ACTION_MAIN activity.
        if(strCategory != null && !strCategory.equals("")){
            mainIntent.addCategory(strCategory);
        }
        
        PackageManager manager = context.getApplicationContext().getPackageManager();
        listResult =  manager.queryIntentActivities(mainIntent, 0);
        
         // Sorts the returned list in place, which is also the list held in the static listResult.
         if(isSort) {
        	// 表示名順にソート
             Collections.sort(listResult, 
                              new ResolveInfo.DisplayNameComparator(manager));
         
         }
        return listResult;
    }
    
    // パッケージ名+Activity名をキーにしたマップと、パッケージ名をキーにしたマップを作成する
    public static HashMap <String,ResolveInfo> getResolveInfoMap(Context context, String strCategory, boolean isSort) {

    	listResult = getResolveInfo(context, strCategory, isSort);
    	
        resultMap = new HashMap <String,ResolveInfo> ();
        resultMapByPkgKey = new HashMap<String, ResolveInfo> ();
        
        int size = listResult.size();
        for(int i = 0;i < size; i++) {
        	// Package name and class name are joined with no separator to make the key.
        	String key = listResult.get(i).activityInfo.packageName + listResult.get(i).activityInfo.name;
        	resultMap.put(key, listResult.get(i));
        	// Several activities in one package share this key, so the last one in list order
        	// remains; with sorting that is the last by display name.
        	resultMapByPkgKey.put(listResult.get(i).activityInfo.packageName, listResult.get(i));
        }
        
        return resultMap;
    }
    
    public static HashMap <String,ResolveInfo> getResolveInfoMapByKeyPkg() {
    	return resultMapByPkgKey;
    }
    
    public static List<ResolveInfo> getResolveInfo(Context context) {
        
        // Asks only for launcher activities, unsorted.
        return getResolveInfo(context, Intent.CATEGORY_LAUNCHER, false);
    }
    
    
    public static void vibrate(Context context){
        // Vibrates for 35 milliseconds.
        vibrate(context, 35);
    }
    
    public static void vibrate(Context context, long time){
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(time);
    }
    
    public static void startActivity(Context context, Class<? extends ListActivity> cls) {
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
    }
    
    public static void startPreferenceActivity(Context context, Class<? extends PreferenceActivity> preference) {
        Intent intent = new Intent(context, preference);
        context.startActivity(intent);
    }
    
    public static void startActivityOther(Context context, String pkgName, String clsName) {
        Intent intent = new Intent();
        intent.setClassName(pkgName, clsName);
        // FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start the activity in its
        // own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        try{
            context.startActivity(intent);
        }catch(ActivityNotFoundException e){
            // A missing activity shows a toast instead of throwing.
            Dialog.showToast(context, "Activity not found.");
        }
    }
    
    public static boolean isInstalledPackage(Context context, String pkg) {
    	PackageManager manager = context.getApplicationContext().getPackageManager();
    	Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
    	mainIntent.setPackage(pkg);
    	
    	List<ResolveInfo> listResult =  manager.queryIntentActivities(mainIntent, 0);
    	
   		
    	// True only when the package has at least one ACTION_MAIN activity, so a package installed
    	// without one reports false.
    	if (listResult != null && listResult.size() >= 1) {
    		return  true;
    	}
    	
    	return false;
    }
    
    
    /**
     * ディスプレイの大きさをスケール率を出す
     * @param context
     * @return
     */
    public static float getDisplayScale(Context context) {
        
            // Display情報取得
		 WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		 DisplayMetrics dm = new DisplayMetrics(); 
		 wm.getDefaultDisplay().getMetrics(dm);
		 // scaledDensity includes the user's font size setting, unlike density in
		 // getDisplayScale2.
		 return dm.scaledDensity;           
        
    }
    
    public static float getDisplayScale2(Context context) {
 
        return context.getResources().getDisplayMetrics().density;
    }
    
    /**
     * ドットサイズに即したアイコンの大きさを返す
     * @param context
     * @return
     */
    public static int getIconSize(Context context) {
        
        // The 40 dp base is scaled, so a scale of 1.5 gives an icon of 60 pixels.
        float scale = Manager.getDisplayScale(context);
        // -- 定数 --
        final int NORMAL_ICON_SIZE = 40;
        // -------
        
        return (int)(NORMAL_ICON_SIZE * scale);
    }
    
    public static int getScaleSize(Context context, int dp) {
    	
    	float scale = Manager.getDisplayScale(context);
    	// Rounds down: 15 dp at scale 1.5 gives 22.5, which becomes 22.
    	return (int)Math.floor(dp * scale);
    }
    
    public static float getScaleSizeFloat(Context context, float dp) {
    	float scale = Manager.getDisplayScale(context);
    	return scale * dp;
    }
    
    /**
     * ドットサイズに即したアイコンの大きさを返す
     * @param context
     * @return
     */
    public static int getQuickActionIconSize(Context context) {
        
        // The 35 dp base is scaled, so a scale of 2.0 gives 70 pixels.
        float scale = Manager.getDisplayScale(context);
        // -- 定数 --
        final int NORMAL_ICON_SIZE = 35;
        // -------
        
        return (int)(NORMAL_ICON_SIZE * scale);
    }
    
	/**
	 * 本アプリのバージョンを取得する
	 * @param context
	 * @return
	 */
	public static String getAppVersion(Context context) {
		PackageInfo packageInfo = null;
		
		try {
			String pkgName = context.getPackageName();
			packageInfo = context.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Builds "name(code)", for example "1.2(5)"; a null versionName becomes the text "null"
		// through string concatenation.
		String version = "" + packageInfo.versionName;
		version += "(" + packageInfo.versionCode + ")";
		return version;
	}

}
