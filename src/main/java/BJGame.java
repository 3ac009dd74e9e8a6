import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BJGame extends MIDlet
{

	/**
	 * Set once, so later startApp calls after a pause resume the engine without setting the
	 * display again.
	 */
	private static boolean displayShown;//显示标志

	public static GameEngine engine;//游戏引擎对象
	private static boolean ready = true;

	/**
	 * 构造函数，初始化游戏引擎
	 */
	public BJGame()
	{
		displayShown = false;
		// Other classes reach the engine through this static field; the engine stores itself here
		// before its thread starts.
		engine = new GameEngine(this);
	}

	/**
	 * 程序启动，首次启动时显示游戏屏幕，然后恢复游戏引擎。
	 */
	public void startApp()
	{
		if (!displayShown)
		{
			displayShown = true;
			Display.getDisplay(this).setCurrent(engine);
		}
		engine.resume();
	}

	/**
	 * 程序暂停挂起,暂停游戏引擎
	 */
	public void pauseApp()
	{
		engine.pause();
	}

	/**
	 * 程序退出时暂停游戏引擎
	 */
	public void destroyApp( boolean unconditional )
	{
		engine.pause();
	}

	/**
	 * 退出游戏
	 */
	public void exitGame()
	{
		// notifyDestroyed does not call destroyApp itself, so the engine is paused first.
		destroyApp( true );
		notifyDestroyed();
	}

	/**
	 * 由两个byte合并成一个int格式，前者为低字节，后者为高字节。
	 * @param b1 byte 低字节
	 * @param b2 byte 高字节
	 * @return int 返回int格式的数值
	 */
	public static int combineBytes( byte b1, byte b2 )
	{
		// Little-endian unsigned 16-bit; e.g. b1 0x34, b2 0x12 gives 0x1234 (4660).
		return ( ( b2 & 0xFF ) << 8 ) | ( b1 & 0xFF );
	}

}
