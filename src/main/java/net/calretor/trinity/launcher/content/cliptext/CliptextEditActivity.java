/*
 * Edits one clip text's title and text and returns the bean to CliptextActivity as a result.
 * ACTION_UPDATE fills the form from the bean in the intent; any other action starts from a blank
 * text bean. OK, from the menu or the button, checks that both fields are filled, copies the title
 * into class and display names and the text into the package name, and returns the bean with
 * RESULT_OK; cancel finishes with RESULT_CANCELED and no intent.
 */
package net.calretor.trinity.launcher.content.cliptext;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;

public class CliptextEditActivity extends Activity {
	/**
	 * Only the action string is read here; the request codes are matched by
	 * CliptextActivity.onActivityResult.
	 */
	public static final String ACTION_UPDATE = "1";
	public static final String ACTION_INSERT = "2";
	public static final int REQUEST_UPDATE = 1;
	public static final int REQUEST_INSERT = 2;
	static final int MENU_OK = 0;
	static final int MENU_CANCEL = 1;
	/**
	 * For an update, fields not on the form, such as the key number editCliptext matches on, go
	 * back unchanged.
	 */
	ApplicationBean bean = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The soft keyboard stays hidden when the form opens, even though the title takes focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.clip_text_edit);
		
        Intent intent = getIntent();
        if (intent.getAction().equals(ACTION_UPDATE)) {
        	bean = (ApplicationBean)intent.getSerializableExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA);
        	beanToForm(bean);
        } else {
        	bean = newBean();
        }
        EditText title = (EditText)findViewById(R.id.txtTitle);
        title.requestFocus();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_OK, 0, R.string.ok).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, MENU_CANCEL, 0, R.string.cancel).setIcon(android.R.drawable.ic_menu_revert);
		return ret;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		case MENU_OK:
			update();
			break;
		case MENU_CANCEL:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		// Every item counts as handled, including ones not added here.
		return true;
	}
	
	private void beanToForm(ApplicationBean bean) {
		EditText title = (EditText)findViewById(R.id.txtTitle);
		// The title comes from the class name and the text from the package name, as update writes
		// them.
		title.setText(bean.getClassName());
		EditText clipText = (EditText)findViewById(R.id.txtClipText);
		clipText.setText(bean.getPkgName());
	}

	private ApplicationBean newBean() {
		ApplicationBean bean = new ApplicationBean();
		bean.setDisplayName("");
		bean.setClassName("");
		bean.setPkgName("");
		bean.setType(ApplicationBean.TYPE_TEXT);
		return bean;
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			update();
			break;
		case R.id.btnCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnTitleToClipText:
			copyTitle();
			break;
		}
	}
	
	private void update() {
		boolean isValid = true;
		EditText txtTitle = (EditText)findViewById(R.id.txtTitle);
		String title = txtTitle.getText().toString();
		EditText txtWord = (EditText)findViewById(R.id.txtClipText);
		String word = txtWord.getText().toString();
		
		// Empty fields are flashed and the result is not returned
		if (word.equals("")) {
			AlphaAnimation alpha = getValidAnimation();
			txtWord.requestFocus();
			txtWord.startAnimation(alpha);
			isValid = false;
		}
		if (title.equals("")) {
			AlphaAnimation alpha = getValidAnimation();
			txtTitle.startAnimation(alpha);
			txtTitle.requestFocus();
			isValid = false;
		}
		
		if (isValid) {
			bean.setClassName(title);
			bean.setDisplayName(title);
			bean.setPkgName(word);
			
			Intent intent = new Intent();
			intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, bean);
	        setResult(RESULT_OK, intent);
			finish();
		}
	}

	private AlphaAnimation getValidAnimation() {
		// Fades the field from transparent to opaque over 1000 ms, slowing toward the end.
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(1000);
		alpha.setInterpolator(new DecelerateInterpolator());
		return alpha;
	}

	/**
	 * The title replaces whatever the clip text field held.
	 */
	private void copyTitle() {
		EditText title = (EditText)findViewById(R.id.txtTitle);
		String copyWord = title.getText().toString();
		EditText clipText = (EditText)findViewById(R.id.txtClipText);
		clipText.setText(copyWord);
	}
}
