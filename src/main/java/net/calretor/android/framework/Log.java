package net.calretor.android.framework;

/**
 * LogCatへのデバッグログ出力をまとめたクラス
 * 
 * ログ出力タグ: CalreTor
 */
public class Log {

    /**
     * ログ書き込み処理
     * LogCatにデバッグログを出力する。
     * 
     * @param strMessage メッセージ(nullの場合は"null"を出力する)
     */
    public static void d(String strMessage) {
        //ログ出力処理
    	android.util.Log.d("CalreTor", strMessage == null ? "null": strMessage);
    }
    
    /**
     * ログ書き込み処理
     * LogCatに例外のメッセージを出力する。
     * 
     * @param ex 例外(nullの場合は空文字を出力する)
     */
    public static void d(Exception ex) {
        //ログ出力処理
    	String msg = "";
    	
    	// A null exception logs an empty string, and an exception with no message logs "null", so
    	// android.util.Log.d never gets a null message.
    	if(ex != null) {
    		msg = ex.getMessage();
    		msg = msg == null ? "null" : msg;
    	}
    	
    	android.util.Log.d("CalreTor", msg);
    }
    
    /**
     * ログ書き込み処理
     * LogCatに数値を出力する。
     * 
     * @param value 値
     */
    public static void d(int value) {
    	// Goes through the String overload, so it uses the same tag.
    	d(Integer.toString(value));
    }
    
    /**
     * ログ書き込み処理
     * LogCatに数値を出力する。
     * 
     * @param value 値
     */
    public static void d(long value) {
    	d(String.valueOf(value));
    }
    
}
