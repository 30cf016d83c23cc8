import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * EXIT ends the MIDlet, so this runs in a JVM of its own.
 */
public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Harness.start();
		for (int i = 0; i < 4; i++) {
			Harness.press(-2);
		}
		Harness.press(-5);
		// Polls up to 200 x 25 ms, 5 seconds, for the current MIDlet to change.
		for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == bluelava.instance; i++) {
			Thread.sleep(25);
		}
		assertNotSame(bluelava.instance, MIDletBridge.getCurrentMIDlet());
		assertNull(MIDletBridge.getMIDletContext(bluelava.instance));
		// Exiting must leave no track current.
		assertNull(SoundPlayer.currentTrack);
	}
}
