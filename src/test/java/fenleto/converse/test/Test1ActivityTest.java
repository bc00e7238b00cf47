/*
 * A Robolectric test checks that Test1Activity lists all twelve Point titles from its raw topic in
 * document order. It also checks that tapping a row starts Conversation, a declared activity, with
 * that row's index in "pos".
 */
package fenleto.converse.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Test1ActivityTest {

	@Test
	public void listsEveryPointAndOpensTheTappedOne() {
		Test1Activity list = Robolectric.buildActivity(Test1Activity.class).setup().get();
		ListView selection = (ListView) list.findViewById(R.id.selection);
		String[] titles = {"Point 1", "Point 2", "Point 3", "Point 4", "Point 5", "Point 6", "Point 7",
				"Point 8", "Point 9", "Point 10", "Summary", "Next steps"};
		assertEquals(titles.length, selection.getAdapter().getCount());
		for (int n = 0; n < titles.length; n++) {
			assertEquals(titles[n], selection.getAdapter().getItem(n));
		}
		// Row 3 shows "Point 4": indexes are zero-based, so pos must be 3.
		shadowOf(selection).performItemClick(3);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Conversation.class.getName(), open.getComponent().getClassName());
		// The -1 default makes a missing extra fail instead of reading as 0.
		assertEquals(3, open.getIntExtra("pos", -1));
		assertNotNull(list.getPackageManager().resolveActivity(open, 0));
	}
}
