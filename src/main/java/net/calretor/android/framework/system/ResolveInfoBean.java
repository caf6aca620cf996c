/*
 * A ResolveInfo subclass that also carries a Drawable icon as a public field.
 */
package net.calretor.android.framework.system;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/** ResolveInfoにアイコン情報をJavaObjectとして保持するクラス */
public class ResolveInfoBean extends ResolveInfo{

	 public Drawable icon = null;
}
