/*
 * Entry point that keeps the game screen and distribution settings in static fields. startApp
 * records the instance, fills the partner and SMS settings for the selected version, then creates
 * and starts a GameScreen on the first call and resumes it on later ones. pauseApp and destroyApp
 * forward to that screen when it exists. The two static reset routines return the fields to their
 * initial values; the cleaning one also drops the screen and instance, so the next startApp builds
 * a new GameScreen.
 */
package galaxy;

import calrarel.FakeMIDlet;
import calrarel.CalraRel;

public class Midlet extends FakeMIDlet
{
	static
	{
		CalraRel.classLoaded("galaxy.Midlet");
	}

	public static final boolean DEBUG = false;

	public static final boolean SOUT = false;
	
	/**
	 * Debug sink with an empty body: messages passed to it are discarded.
	 */
	public static void sout(String string)
	{
	}

	public static final int VERSION_DEFAULT	=	0;
	public static final int VERSION_OVI		=	1;
	public static final int VERSION_KCELL	=	2;
	public static final int VERSION_IFREE	=	3;

	/**
	 * Chooses which partner and SMS values startApp assigns.
	 */
	private static int version = VERSION_DEFAULT;

	public static GameScreen game;
	public static int memoryFreeAtStart;
	
	public static String SERVER_PORT = null;
	
	public static String PARTNER_ID = null;
	public static String SMS_PHONE_NUMBER = null;
	public static String SMS_TEXT = null;;
	public static boolean BROWSER_ADDRESS_PANEL = false;

	public static Midlet instance;

	public static boolean fnIsCopyEnabled()
	{
		return true;
	}

	public static void staticClinitSuperClone()
	{
		CalraRel.classLoaded("galaxy.Midlet");
		
		version = VERSION_DEFAULT;
		
		SERVER_PORT = null;
		
		PARTNER_ID = null;
		SMS_PHONE_NUMBER = null;
		SMS_TEXT = null;;
		BROWSER_ADDRESS_PANEL = false;
	}

	/**
	 * Unlike staticClinitSuperClone, also clears the game, the instance and the memory reading,
	 * and leaves SERVER_PORT as it is.
	 */
	public static void staticSuperCleaningRoutine()
	{
		memoryFreeAtStart = 0;
		game = null;
		
		instance = null;
		
		version = VERSION_DEFAULT;
		
		PARTNER_ID = null;
		SMS_PHONE_NUMBER = null;
		SMS_TEXT = null;;
		BROWSER_ADDRESS_PANEL = false;
	}

	public Midlet()
	{
		super();
	}
	
	public static boolean fnIsVersionDefault()
	{
		if (version == VERSION_DEFAULT)
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean fnIsVersionIFree()
	{
		if (version == VERSION_IFREE)
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean fnIsVersionOvi() 
	{
		if (version == VERSION_OVI)
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean fnIsVersionKCell() 
	{
		if (version == VERSION_KCELL)
		{
			return true;
		}
		
		return false;
	}
	
	public void startApp()
	{
		Midlet.instance = this;
		Midlet.version = Midlet.version;

		// The default version sets none of these, so they keep their previous values.
		if (version == VERSION_IFREE)
		{
			Midlet.PARTNER_ID = "20";
			Midlet.SMS_PHONE_NUMBER = "4446";
			Midlet.SMS_TEXT = "HMGALAXY";
		}
		else if (version == VERSION_OVI)
		{
			Midlet.PARTNER_ID = "366";
		}
		else if (version == VERSION_KCELL)
		{
			Midlet.PARTNER_ID = "354";
		}
		
		// Free memory is read before GameScreen is allocated, so the value reflects the state at
		// first start.
		if (Midlet.game == null)
		{
			Midlet.memoryFreeAtStart = Util.freeMemory();

			Midlet.game = new GameScreen(this);
			Midlet.game.startGame();
		}
		else
		{
			Midlet.game.resumeGame();
		}
	}

	public void pauseApp()
	{
		if (Midlet.game != null)
		{
			Midlet.game.pauseGame();
		}
	}

	/**
	 * The screen is shut down but the static reference is kept.
	 */
	public void destroyApp(boolean val)
	{
		if (Midlet.game != null)
		{
			Midlet.game.shutdown();
		}
	}
}
