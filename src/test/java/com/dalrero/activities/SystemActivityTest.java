/*
 * Opens the systems guide list and checks that it has six rows, one per RouletteSystem in ordinal
 * order, each showing that system's name string and image. Tapping the Humble row must show a
 * dialog whose message is exactly the locked-guide notice.
 */
package com.dalrero.activities;

import static com.dalrero.AppSteps.dialog;
import static com.dalrero.AppSteps.message;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrero.R;
import com.dalrero.enums.RouletteSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemActivityTest {

	@Test
	public void listsTheSixSystemsAndTapsShowTheLockedNotice() {
		SystemActivity guide = Robolectric.buildActivity(SystemActivity.class).setup().get();
		ListView list = guide.getListView();
		assertEquals(6, list.getAdapter().getCount());
		for (RouletteSystem system : RouletteSystem.values()) {
			// Row position equals the enum ordinal, so the list must follow RouletteSystem's
			// declaration order.
			View row = list.getAdapter().getView(system.ordinal(), null, list);
			assertEquals(guide.getString(system.name), ((TextView) row.findViewById(R.id.systemName)).getText().toString());
			assertEquals(system.image, shadowOf(((ImageView) row.findViewById(R.id.systemImage)).getDrawable()).getCreatedFromResId());
		}
		shadowOf(list).performItemClick(RouletteSystem.HUMBLE.ordinal());
		assertEquals("The explanation guide for the systems are locked in Lite version.", message(dialog()));
	}
}
