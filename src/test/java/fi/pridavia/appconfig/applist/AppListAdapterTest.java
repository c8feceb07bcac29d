/*
 * Tests the list adapter's filter and its section index on a fixed list of five entries: one
 * defaults row, one launcher and three normal apps. The filter helper runs both filter steps
 * directly on the test thread and returns the visible labels, so no waiting is needed.
 */
package fi.pridavia.appconfig.applist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppListAdapterTest {

	/**
	 * Given already sorted by type and label, as the activity's load would give; null is the
	 * filter callback.
	 */
	private final AppListAdapter adapter = new AppListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
			new AppEntry("system defaults", "System defaults", AppType.DEFAULTS, false),
			new AppEntry("l", "Launcher", AppType.LAUNCHER, true),
			new AppEntry("a", "Alpha", AppType.NORMAL, false),
			new AppEntry("b", "apple", AppType.NORMAL, true),
			new AppEntry("c", "Beta", AppType.NORMAL, false)), null);

	private List<String> filter(String constraint) {
		AppListFilter filter = new AppListFilter(adapter);
		filter.publishResults(constraint, filter.performFiltering(constraint));
		List<String> labels = new ArrayList<String>();
		for (AppEntry app : adapter.getVisibleItems()) {
			labels.add(app.label);
		}
		return labels;
	}

	@Test
	public void filterParsesTypeAndValue() {
		// Matching ignores case, and the stored filter text is upper-cased, as the next check
		// shows; "aL" is found only in Alpha.
		assertEquals(Arrays.asList("Alpha"), filter("filter:label;aL"));
		assertEquals("AL", adapter.filterText);
		assertEquals(Arrays.asList("Launcher", "apple"), filter("filter:enabled;"));
		assertNull(adapter.filterText);
		// An unknown type, or no semicolon at all, matches nothing.
		assertEquals(0, filter("filter:size;a").size());
		assertEquals(0, filter("Alpha").size());
		// An empty constraint shows all five rows.
		assertEquals(5, filter("").size());
	}

	@Test
	public void sectionsAreFirstLettersOfNormalApps() {
		assertArrayEquals(new Object[] {"A", "B"}, adapter.getSections());
		// Section 1 is B; Beta sits at position 4, after the defaults, launcher, Alpha and apple
		// rows.
		assertEquals(4, adapter.getPositionForSection(1));
		// Past the last section, the last one.
		assertEquals(4, adapter.getPositionForSection(5));
		// Special rows, and positions past the end, map to the nearest section.
		assertEquals(0, adapter.getSectionForPosition(1));
		assertEquals(0, adapter.getSectionForPosition(3));
		assertEquals(1, adapter.getSectionForPosition(9));
	}
}
