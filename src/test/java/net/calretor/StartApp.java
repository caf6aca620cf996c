/*
 * Starts the launcher through Host and prints its title, label names and list rows to standard
 * output. It then lays the content view out at 480 by 800 and draws it into a PNG file. Native
 * graphics mode is what makes the drawing produce real pixels.
 */
package net.calretor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import net.calretor.skyfishfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: opens the app as Android does, prints its first screen and saves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Activity activity = Host.startLauncher().get();
		System.out.println("Title: " + activity.getTitle());
		ViewGroup labels = (ViewGroup) activity.findViewById(R.id.llLabels);
		for (int i = 0; i < labels.getChildCount(); i++) {
			View group = labels.getChildAt(i);
			// A label group with at least two children shows its name in child 1; any other child
			// is printed as "(icon)".
			CharSequence name = group instanceof ViewGroup && ((ViewGroup) group).getChildCount() > 1
					? ((TextView) ((ViewGroup) group).getChildAt(1)).getText() : "(icon)";
			System.out.println("Label: " + name);
		}
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The adapter check runs on every pass, so a list with no adapter prints no rows. Rows
		// print through their items' toString.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			System.out.println("Row: " + list.getAdapter().getItem(i));
		}
		View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The content is measured and laid out by hand at exactly 480 by 800, so the drawing does
		// not depend on the test window's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless and ignores the quality of 100. The file goes to target/ under the
			// working directory, which must already exist.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
