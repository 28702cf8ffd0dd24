/*
 * Walks the app from its launcher entry the way a device would start it, under Robolectric with
 * native graphics so views draw real pixels. It asks the package manager for the one activity that
 * answers a MAIN/LAUNCHER intent in this package and starts it. It then waits until the current
 * screen either starts another activity or shows a filled list, saves a PNG of that screen, and
 * moves to the started activity if there is one. The walk ends at the first screen that starts
 * nothing, or after five screens.
 */
package com.elderel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

/**
 * The start: runs the launcher activity that the manifest names, as Android would start the app, against
 * the server stand-in, follows each screen it opens, prints what it reached and saves a PNG of each
 * screen under target/screens/. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Exactly one launcher activity is required. With none or several, the starting screen
		// would be ambiguous, so the test fails instead of picking one.
		assertEquals(1, launchers.size());
		Class<?> cls = Class.forName(launchers.get(0).activityInfo.name);
		// The same intent, now with an explicit component, is what the activity receives, so it
		// still carries the MAIN action and the launcher category.
		Activity screen = start(cls.asSubclass(Activity.class), main.setClassName(RuntimeEnvironment.getApplication(), cls.getName()));
		// The cap of five screens bounds the walk if screens keep starting one another.
		for (int i = 0; screen != null && i < 5; i++) {
			Activity current = screen;
			// A one-element array lets the lambda store the started intent, since a lambda can
			// only capture effectively final locals.
			Intent[] next = new Intent[1];
			// The intent is kept as soon as it is seen and not asked for again, because
			// getNextStartedActivity hands out each started intent only once.
			waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null || listShown(current));
			save(current, i);
			if (next[0] == null) {
				break;
			}
			screen = start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
		}
	}

	/**
	 * Counts as loaded when the xListview is shown and its adapter has more than two entries. The
	 * printout in save subtracts the same two, so an adapter count of 5 is reported as 3
	 * assessments.
	 */
	private static boolean listShown(Activity a) {
		View list = a.findViewById(R.id.xListview);
		return list instanceof ListView && list.isShown() && ((ListView) list).getAdapter() != null
				&& ((ListView) list).getAdapter().getCount() > 2;
	}

	private static void save(Activity a, int i) throws Exception {
		View root = a.getWindow().getDecorView();
		// The decor view has a size only after layout, and createBitmap rejects a zero width.
		waitFor(() -> root.getWidth() > 0);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The name puts the step first so the files sort in visiting order; step 1 on a screen
		// class X gives 1-X.png.
		File png = new File(dir, i + "-" + a.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Screens without this id, or where it is not a ListView, leave the count out of the
		// message.
		ListView list = a.findViewById(R.id.xListview) instanceof ListView ? (ListView) a.findViewById(R.id.xListview) : null;
		System.out.println("reached " + a.getClass().getSimpleName()
				+ (list != null && list.getAdapter() != null ? " with " + (list.getAdapter().getCount() - 2) + " assessments" : "")
				+ ", screen saved to " + png.getPath());
	}
}
