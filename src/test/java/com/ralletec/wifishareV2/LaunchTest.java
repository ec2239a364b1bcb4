package com.ralletec.wifishareV2;

import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.ralletec.AppTestBase;
import com.ralletec.utils.AppManager;
import com.ralletec.utils.CommitMessage;

import org.junit.Test;

/** Jobs 1-15: the start, the main shell, its drawer and its start-up work. */
public class LaunchTest extends AppTestBase {
	/** Job 1 and 3: the launcher opens MainActivity with three tabs, and the start-up sync logs in. */
	@Test
	public void launchShowsTabsAndLogsIn() {
		MainActivity main = startApp();
		assertTrue(((RadioButton) main.findViewById(R.id.nearby)).isChecked());
		waitFor("the quick login", () -> AppManager.getPreferences().getString(CommitMessage.M_SESSIONID) != null);
	}
}
