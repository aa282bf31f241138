/*
 * Sets up MicroEmulator once, so the game's classes can run under JUnit. A headless context
 * supplies the display, input, fonts and classpath resources, and Common is then initialised with
 * an in-memory record store and a resizable 640x360 device.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: sets up MicroEmulator's J2SE device headless on a 640x360 display with an in-memory
 * record store, so that the game's classes run under plain JUnit.
 */
final class Emulator
{
	private static boolean ready = false;

	static synchronized void setUp()
	{
		// Later calls return at once, so every test shares the one device.
		if (ready)
			return;
		// Set first, before the J2SE display classes are created, so AWT works without a screen.
		System.setProperty("java.awt.headless", "true");
		EmulatorContext context = new EmulatorContext()
		{
			private DisplayComponent displayComponent = new NoUiDisplayComponent();
			private InputMethod inputMethod = new J2SEInputMethod();
			private DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent()
			{
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod()
			{
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager()
			{
				return fontManager;
			}

			public InputStream getResourceAsStream(String name)
			{
				// Images and other resources are looked up on the test classpath.
				return Emulator.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		};
		Common common = new Common(context);
		List params = new ArrayList();
		// The options are parsed as if from the command line: "--rms memory" keeps record stores
		// in memory, so tests leave no files behind.
		params.add("--rms");
		params.add("memory");
		params.add("--resizableDevice");
		params.add("640");
		params.add("360");
		DeviceEntry entry = new DeviceEntry("Resizable device", null, "org/microemu/device/resizable/device.xml", true, false);
		common.initParams(params, entry, J2SEDevice.class);
		// Set only after initParams returns, so a setup that throws is tried again on the next
		// call.
		ready = true;
	}
}
