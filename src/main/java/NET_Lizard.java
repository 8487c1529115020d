/*
 * Runs the MIDlet lifecycle around a shared Game: the constructor stores the instance and creates
 * GameData and Game only if they are absent. startApp launches the game only when appState is 0,
 * so a resume from pause (2) just marks it running (1). destroyApp stops sounds, releases data,
 * clears the game and returns appState to 0.
 */
import javax.microedition.midlet.MIDlet;

final public class NET_Lizard extends MIDlet
{
	static NET_Lizard instance;
	static int appState = 0;
	static Game game;
	static boolean saveOnDestroy = true;

	public NET_Lizard()
	{
		instance = this;
		if (GameData.resources == null)
			GameData.init();
		if (game == null)
			game = new Game();
	}

	public final void destroyApp(boolean unconditional)
	{
		if (saveOnDestroy)
		{
			try {
				SoundManager.stopAll();
			}
			catch (Exception e) {
			}
		}

		GameData.release();

		try {
			Game.cachedData = null;
		}
		catch (Exception e) {
		}

		game = null;
		appState = 0;

		notifyDestroyed();
	}

	public final void pauseApp()
	{
		appState = 2;
		notifyPaused();
	}

	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public final void startApp()
	{
		if (appState == 0)
		{
			Game.firstStart = true;
			game.launch();
		}

		appState = 1;
		saveOnDestroy = true;
	}
}
