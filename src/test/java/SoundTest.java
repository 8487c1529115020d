/*
 * Tests SoundManager inside a MIDlet started fresh for each test, waiting through Phone.awaitState
 * because players change state on SoundManager's worker thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/**
 * The game's sounds through SoundManager, with the blank MIDI placeholders.
 */
public class SoundTest {

	@Before
	public void startMidlet() {
		Phone.start();
	}

	@Test
	public void musicAtLaunchEventSoundsAndQuitStopsThem() throws Exception {
		// Game.db is the music slot; launch filled it with the first music file.
		assertEquals("the music slot holds the first music variant", "/mm0.mid", SoundManager.loadedNames[Game.db]);
		Phone.awaitState(Game.db, Player.STARTED);
		Game.notifyEvent(0);
		Phone.awaitState(0, Player.STARTED);
		// Kept aside, since quitting sets SoundManager.players to null.
		Player[] players = SoundManager.players;

		NET_Lizard.game.keyPressed(Game.KEY_QUIT);
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				assertEquals("stopAll closes every player", Player.CLOSED, players[i].getState());
			}
		}
		assertNull(SoundManager.players);
	}

	@Test
	public void quitWaitsForTheWorkerToEndItsTrack() throws Exception {
		// The latch proves the worker is inside start when quit comes; the proxy answers
		// PREFETCHED to getState and null to every other call.
		CountDownLatch starting = new CountDownLatch(1);
		// a player that takes 300 ms to start, the worker busy with it meanwhile
		SoundManager.players[1] = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				(proxy, method, args) -> {
					if (method.getName().equals("start")) {
						starting.countDown();
						Thread.sleep(300);
					}
					return method.getName().equals("getState") ? Player.PREFETCHED : null;
				});
		Thread worker = SoundManager.worker;
		SoundManager.getTrackName(1);
		assertTrue(starting.await(2, TimeUnit.SECONDS));
		NET_Lizard.game.keyPressed(Game.KEY_QUIT);
		// The worker is already dead when keyPressed returns, so quitting waited for it.
		assertFalse("a later start would leave it running beside a new worker", worker.isAlive());
	}

	@Test
	public void namesFallBackToMidiAndAbsentTracksStayEmpty() {
		assertEquals("/1.mid", SoundManager.getTrackName(1));
		// Track 2 is absent, so its slot stays null.
		assertNull(SoundManager.players[2]);
		assertEquals("/mm0.mid", SoundManager.selectTrack(3));
	}

	@Test
	public void lowerTrackDoesNotInterruptAHigherOne() throws Exception {
		SoundManager.getTrackName(1);
		Phone.awaitState(1, Player.STARTED);
		SoundManager.getTrackName(0);
		// Time for the worker to act on the track 0 request, which must leave track 1 playing and
		// track 0 unstarted.
		Thread.sleep(300);
		assertEquals(Player.STARTED, SoundManager.players[1].getState());
		assertNotEquals(Player.STARTED, SoundManager.players[0].getState());
	}
}
