package main;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Color;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs a test class as MicroEmulator runs the MIDlet: its classes and the game's are loaded by
 * the emulator's class loader (which serves resources from the jar's folders), with a device
 * that makes images and fonts and a record store kept in memory. That loader drops annotations,
 * so the test methods are found on the plain class and run on the loaded one.
 */
public class Phone extends BlockJUnit4ClassRunner {
	private static ClassLoader loader;
	private final Class<?> inside;

	public Phone(Class<?> test) throws Exception {
		super(test);
		inside = loader().loadClass(test.getName());
	}

	protected Object createTest() throws Exception {
		return inside.newInstance();
	}

	protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				try {
					inside.getMethod(method.getName()).invoke(test);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}

	/** The emulator's class loader, with the device and the record store set up outside it. */
	private static synchronized ClassLoader loader() throws Exception {
		if (loader == null) {
			MIDletClassLoader l = new MIDletClassLoader(Phone.class.getClassLoader()) {
				public boolean classLoadByParent(String name) {
					return name.startsWith("org.") || super.classLoadByParent(name);
				}
			};
			MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
			config.setDelegationType("relaxed");
			l.configure(config, true);
			l.addURL(new File("target/classes").toURI().toURL());
			l.addURL(new File("target/test-classes").toURI().toURL());
			MIDletResourceLoader.classLoader = l;
			loader = l;
			J2SEDeviceDisplay display = new J2SEDeviceDisplay(null);
			display.setIsColor(true);
			display.setNumColors(1 << 24);
			display.setNumAlphaLevels(256);
			display.setBackgroundColor(new Color(0));
			display.setForegroundColor(new Color(0xFFFFFF));
			final Object[] parts = {new J2SEFontManager(), display, new MemoryRecordStoreManager()};
			InvocationHandler handler = new InvocationHandler() {
				public Object invoke(Object proxy, Method m, Object[] args) {
					String name = m.getName();
					if (name.equals("getResourceAsStream")) {
						return loader.getResourceAsStream(((String) args[0]).substring(1));
					}
					return name.equals("getFontManager") ? parts[0] : name.equals("getDeviceDisplay") ? parts[1]
							: name.equals("getRecordStoreManager") ? parts[2] : null;
				}
			};
			DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
					new Class[] {Device.class}, handler));
			MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
					new Class[] {MicroEmulator.class}, handler));
		}
		return loader;
	}

	/** Starts the game afresh, up to its title, with the same random draws every time. */
	static void boot() {
		try {
			Field random = unnamed.GameUtil.class.getDeclaredField("random");
			random.setAccessible(true);
			random.set(null, new java.util.Random(7));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		screen = Image.createImage(240, 320);
		g = screen.getGraphics();
		Game.actors = null;
		tick(0);
	}

	private static Graphics g;
	static Image screen;

	/** One game tick with the given keys pressed (GameCanvas key bits). */
	static void tick(int pressed) {
		GameCanvas.keyLatch |= pressed;
		Game.graphics = g;
		GameCanvas.tick(g);
	}

	/** Ticks n times with keys held down. */
	static void hold(int keys, int n) {
		GameCanvas.keyHeld = keys;
		for (int i = 0; i < n; i++) {
			tick(0);
		}
		GameCanvas.keyHeld = 0;
	}

	/** From the title: New game in slot 1 with the first class. */
	static void newGame() {
		boot();
		for (int i = 0; i < 3; i++) {
			tick(GameCanvas.FIRE);
		}
	}
}
