/*
 * Checks the first screen after start: panel 0 lists the phone roots c/ and e/, which the harness
 * creates, and the display shows the DisplayHost canvas.
 */
package elnenor;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.DisplayHost;

public class StartIT {

	@Test
	public void startsOnTheTwoPanelsListingThePhoneRoots() {
		MidletHarness.start();
		MidletHarness.entry(0, "c/", true);
		MidletHarness.entry(0, "e/", true);
		assertTrue(MidletHarness.current() instanceof DisplayHost);
	}
}
