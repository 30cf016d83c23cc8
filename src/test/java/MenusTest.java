/*
 * Drives the running MIDlet through Harness key presses and checks the title menu and the records
 * screen. It also checks help paging, applying and persisting options, the preference stream round
 * trip and MenuPopup value stepping. Before each test, toTitle switches to the title with its
 * first item selected, so no test depends on the screen another one left.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/**
 * The jobs of the title menu, driven by key presses on the running MIDlet.
 */
public class MenusTest {
	/**
	 * Raw canvas codes for Harness.press, not the action codes that MenuPopup.onKey takes directly
	 * in the last test.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT = -6;

	TitleScreen title;

	@Before
	public void toTitle() throws Exception {
		Harness.start();
		bluelava.setScreen("mainmenu", null);
		title = (TitleScreen) bluelava.currentScreen();
		title.selected = 0;
	}

	/**
	 * Resets the selection, then steps down: 1 is RECORDS, 2 HELP, 3 OPTIONS, following the label
	 * order checked below.
	 */
	void choose(int item) throws Exception {
		title.selected = 0;
		for (int i = 0; i < item; i++) {
			Harness.press(DOWN);
		}
		Harness.press(FIRE);
	}

	@Test
	public void startShowsSplashThenTitleWithMusic() throws Exception {
		assertTrue(Harness.splashSeen);
		Harness.RecordingFont font = new Harness.RecordingFont(Background.font);
		BitmapFont normal = Background.font, selected = Background.smallFont;
		// Both fonts record into one list, so the check below sees every string of one repaint in
		// drawing order; finally puts the real fonts back even if painting throws.
		Background.font = Background.smallFont = font;
		try {
			bluelava.requestRepaint();
		} finally {
			Background.font = normal;
			Background.smallFont = selected;
		}
		assertEquals("[PLAY, RECORDS, HELP, OPTIONS, EXIT]", font.drawn.toString());
		assertEquals("music", SoundPlayer.currentTrack);
		assertEquals(Sound.SOUND_PLAYING, SoundPlayer.currentSound.getState());

		// Pausing the MIDlet stops the music, resuming starts it again.
		bluelava.instance.pauseApp();
		// Pausing releases the sound object, not just stops it.
		assertNull(SoundPlayer.currentSound);
		bluelava.instance.resume();
		assertEquals(Sound.SOUND_PLAYING, SoundPlayer.currentSound.getState());
	}

	@Test
	public void titleMenuMovesAndOpensItems() throws Exception {
		// UP on the first item stays at 0, and six DOWNs stop at 4, the last item, without
		// wrapping.
		Harness.press(UP);
		assertEquals(0, title.selected);
		for (int i = 0; i < 6; i++) {
			Harness.press(DOWN);
		}
		assertEquals(4, title.selected);
		Harness.press(UP);
		assertEquals(3, title.selected);

		// Slot 0 is unused because PLAY would start a game; toTitle is called by hand since
		// @Before runs only once per test.
		String[] screens = { null, "records", "help", "options" };
		for (int item = 1; item < 4; item++) {
			toTitle();
			choose(item);
			assertTrue(screens[item], bluelava.isCurrentScreen(screens[item]));
		}
	}

	@Test
	public void recordsShowTheBestsAndAnyKeyReturns() throws Exception {
		GameState.highScore = 4321;
		GameState.bestLevel = 7;
		GameState.bestLines = 56;
		GameState.bestCascades = 3;
		Harness.RecordingFont font = new Harness.RecordingFont(Background.font);
		BitmapFont normal = Background.font;
		Background.font = font;
		try {
			choose(1);
		} finally {
			Background.font = normal;
		}
		assertTrue(font.drawn.contains("4321"));
		assertTrue(font.drawn.contains("7"));
		assertTrue(font.drawn.contains("56"));
		assertTrue(font.drawn.contains("3"));
		// Records returns on any key; 48 is simply a code that no other screen action depends on
		// here.
		Harness.press(48);
		assertTrue(bluelava.isCurrentScreen("mainmenu"));
	}

	@Test
	public void helpIsWrappedPagedAndLeaves() throws Exception {
		choose(2);
		HelpScreen help = (HelpScreen) bluelava.currentScreen();
		// Each wrapped line, trimmed, must fit the width divided by 6; on a 176 pixel screen that
		// is 29 characters.
		int charsPerLine = bluelava.getScreenWidth() / 6;
		for (int i = 0; i < help.lineCount; i++) {
			assertTrue(((String) help.wrappedLines.elementAt(i)).trim().length() <= charsPerLine);
		}
		assertTrue(help.pageCount > 1);
		// RIGHT and DOWN each advance a page, taking page 0 to 2; LEFT goes back one.
		Harness.press(RIGHT);
		Harness.press(DOWN);
		assertEquals(2, help.pageIndex);
		Harness.press(LEFT);
		assertEquals(1, help.pageIndex);
		Harness.press(SOFT);
		assertTrue(bluelava.isCurrentScreen("mainmenu"));

		// Forward from the last page leaves as well.
		choose(2);
		// Each FIRE advances a page, so pageCount presses walk past the last page and leave.
		for (int i = 0; i < help.pageCount; i++) {
			assertTrue(bluelava.isCurrentScreen("help"));
			Harness.press(FIRE);
		}
		assertTrue(bluelava.isCurrentScreen("mainmenu"));
	}

	@Test
	public void optionsChangeAndAreSavedAndLoaded() throws Exception {
		SoundPlayer.setMuted(false);
		GameState.ghostEnabled = true;
		choose(3);
		assertTrue(bluelava.isCurrentScreen("options"));
		// RIGHT flips sound from 1 to 0; DOWN moves to ghost and FIRE flips it to 0. This assumes
		// the sound item is present.
		Harness.press(RIGHT);
		Harness.press(DOWN);
		Harness.press(FIRE);
		// Nothing applies until a soft key leaves.
		assertFalse(SoundPlayer.isMuted());
		Harness.press(SOFT);
		assertTrue(bluelava.isCurrentScreen("mainmenu"));
		assertTrue(SoundPlayer.isMuted());
		assertNull(SoundPlayer.currentTrack);
		assertFalse(GameState.ghostEnabled);

		// What the next start loads.
		bluelava.settings.reset();
		// Reset first, so only what savePrefs wrote on leaving can restore the changed values.
		bluelava.loadPrefs();
		assertTrue(SoundPlayer.isMuted());
		assertFalse(GameState.ghostEnabled);

		choose(3);
		// LEFT flips the on/off item back to 1 as well, so sound returns and the music plays
		// again.
		Harness.press(LEFT);
		Harness.press(SOFT);
		assertFalse(SoundPlayer.isMuted());
		assertEquals(Sound.SOUND_PLAYING, SoundPlayer.currentSound.getState());
	}

	@Test
	public void prefsRoundTripAndFallBackToDefaults() throws Exception {
		GameState.highScore = 900;
		GameState.bestLevel = 4;
		GameState.bestLines = 33;
		GameState.bestCascades = 2;
		SoundPlayer.muted = true;
		GameState.ghostEnabled = false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Write, reset, then read the same bytes, proving read and write agree on the field order.
		bluelava.settings.write(new DataOutputStream(bytes));
		bluelava.settings.reset();
		assertEquals(0, GameState.highScore);
		bluelava.settings.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(900, GameState.highScore);
		assertEquals(4, GameState.bestLevel);
		assertEquals(33, GameState.bestLines);
		assertEquals(2, GameState.bestCascades);
		assertTrue(SoundPlayer.muted);
		assertFalse(GameState.ghostEnabled);

		// No record yet: the defaults.
		bluelava.savePrefs();
		RecordStore.deleteRecordStore("prefs");
		bluelava.loadPrefs();
		assertEquals(0, GameState.highScore);
		assertEquals(0, GameState.bestCascades);
		assertFalse(SoundPlayer.muted);
		assertTrue(GameState.ghostEnabled);
	}

	@Test
	public void menuPopupStepsAndWrapsValues() throws Exception {
		MenuPopup menu = new MenuPopup("basic", "TEST");
		MenuItem onOff = new MenuItem(1, "ON OFF");
		onOff.setKind(3);
		onOff.setValue(1);
		menu.addItem(onOff);
		MenuItem number = new MenuItem(2, "NUMBER");
		number.setKind(1);
		number.maxValue = 3;
		menu.addItem(number);

		// On/off values flip on 3, 4 and 5 alike: 1 to 0 to 1 to 0 to 1; key 1 on the first item
		// is refused.
		assertTrue(menu.onKey(3));
		assertEquals(0, menu.valueOf(1));
		assertTrue(menu.onKey(3));
		assertEquals(1, menu.valueOf(1));
		assertTrue(menu.onKey(4));
		assertEquals(0, menu.valueOf(1));
		assertTrue(menu.onKey(5));
		assertEquals(1, menu.valueOf(1));
		assertFalse(menu.onKey(1));

		// Key 2 moves to the number item and is refused there at the bottom.
		assertTrue(menu.onKey(2));
		assertEquals(2, menu.selectedId());
		assertFalse(menu.onKey(2));
		// Fire skips numbers; left wraps below the minimum to the maximum.
		assertFalse(menu.onKey(5));
		// From 0, key 3 wraps to the maximum 3, and key 4 from 3 wraps back to 0; an unknown id
		// gives -1.
		assertTrue(menu.onKey(3));
		assertEquals(3, menu.valueOf(2));
		assertTrue(menu.onKey(4));
		assertEquals(0, menu.valueOf(2));
		assertEquals(-1, menu.valueOf(9));
	}
}
