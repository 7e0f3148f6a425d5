/**
 * Callbacks made by the splash screen's thread: loadApp first, then startApp.
 */
interface Mformable
{
	public void startApp() throws javax.microedition.midlet.MIDletStateChangeException;
	public void loadApp();
}
