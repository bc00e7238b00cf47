/*
 * Robolectric tests start FirstPage the way the launcher does, by resolving the package's launch
 * intent from the manifest. They check the launch button's text and the art of the three image
 * views, and that launch opens Test1Activity. They also check that each image and its label open
 * the same store listing.
 */
package fenleto.converse.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {

	/** The app's start: the launcher intent the manifest declares opens FirstPage and its screen. */
	static FirstPage start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("fenleto.converse.test");
		// The class comes from the manifest's launcher entry, so the cast below fails if that
		// entry is not FirstPage.
		Class<?> started = Class.forName(launch.getComponent().getClassName());
		return (FirstPage) Robolectric.buildActivity(started.asSubclass(Activity.class), launch).setup().get();
	}

	@Test
	public void launcherIntentOpensFirstPage() throws Exception {
		FirstPage page = start();
		assertTrue(((Button) page.findViewById(R.id.launch)).getText().length() > 0);
		int[] images = {R.id.lms, R.id.idiom, R.id.gre};
		int[] art = {R.drawable.lmsicon, R.drawable.flashcard, R.drawable.gre_02};
		for (int n = 0; n < images.length; n++) {
			ImageView image = (ImageView) page.findViewById(images[n]);
			assertEquals(art[n], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void launchOpensThePointList() throws Exception {
		FirstPage page = start();
		page.findViewById(R.id.launch).performClick();
		Intent list = shadowOf(page).getNextStartedActivity();
		assertEquals(Test1Activity.class.getName(), list.getComponent().getClassName());
		// A non-null match means the manifest declares the activity the intent names.
		assertNotNull(page.getPackageManager().resolveActivity(list, 0));
	}

	@Test
	public void eachImageAndLabelOpensItsStoreListing() throws Exception {
		FirstPage page = start();
		// Views come in pairs, image then label, for each of the three apps.
		int[] views = {R.id.lms, R.id.tvlms, R.id.idiom, R.id.tvidiom, R.id.gre, R.id.tvgre};
		String[] apps = {"fenleto.learning.lms", "fenleto.idioms.phrases", "fenleto.learn.flash"};
		for (int n = 0; n < views.length; n++) {
			page.findViewById(views[n]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			Intent store = shadowOf(page).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			// n / 2 maps both views of a pair to one app. For example, n = 3 (tvidiom) gives 1,
			// which is fenleto.idioms.phrases.
			assertEquals("market://details?id=" + apps[n / 2], store.getDataString());
		}
	}
}
