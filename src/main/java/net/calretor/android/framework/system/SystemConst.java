/*
 * String keys for intent extras, grouped in the nested Extra class.
 */
package net.calretor.android.framework.system;

/** システム共通の定数を保持するクラス */
public class SystemConst {

	/** エクストラフィールド用 */
	public class Extra {
		public static final String START_MODE = "START_MODE";
		public static final String PARENT_NAME = "PARENT_NAME";
		
	}
}
