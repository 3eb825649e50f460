package unnamed;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.microemu.app.Headless;

/** Starts the MIDlet once in MicroEmulator's headless phone and drives it on the display's thread. */
final class Phone {
	static final int LEFT = -6, RIGHT = -7, CLEAR = -8, UP = -1, DOWN = -2, WEST = -3, EAST = -4, FIRE = -5;

	private static volatile Thread uiThread;

	static synchronized EventDispatcher start() {
		if (null == EventDispatcher.getInstance()) {
			System.setProperty("java.awt.headless", "true");
			Headless.main(new String[] {"--appclassloader", "system", Messenger.class.getName()});
		}
		return EventDispatcher.getInstance();
	}

	/** Runs the call on the display's thread and returns its result. */
	static <T> T ui(Callable<T> call) throws Exception {
		if (Thread.currentThread() == uiThread) {
			return call.call();
		}
		AtomicReference<Object> result = new AtomicReference<>();
		CountDownLatch done = new CountDownLatch(1);
		start().display.callSerially(() -> {
			uiThread = Thread.currentThread();
			try {
				result.set(call.call());
			} catch (Throwable t) {
				result.set(t);
			}
			done.countDown();
		});
		done.await();
		if (result.get() instanceof Throwable) {
			throw new AssertionError(result.get());
		}
		@SuppressWarnings("unchecked") T t = (T) result.get();
		return t;
	}

	/** Presses and releases each key. */
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			ui(() -> {
				start().dispatch(key, 1);
				start().dispatch(key, 3);
				return null;
			});
		}
	}

	static Event top() throws Exception {
		return ui(() -> start().top());
	}

	/** Waits up to ten seconds for the condition, checked on the display's thread. */
	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100; ++i) {
			if (ui(condition)) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out with " + ui(() -> start().stack));
	}

	/** Back to the main menu alone, over the first screen. */
	static MainMenu home() throws Exception {
		return ui(() -> {
			EventDispatcher d = start();
			while (1 < d.stack.size()) {
				d.stack.removeElementAt(d.stack.size() - 1);
			}
			MainMenu main = (MainMenu) d.stack.elementAt(0);
			main.openMenu();
			d.showCanvas();
			return main;
		});
	}

	static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); null != c; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look further up
			}
		}
		throw new NoSuchFieldException(name);
	}
}
