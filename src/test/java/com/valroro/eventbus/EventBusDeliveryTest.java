package com.valroro.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valroro.eventbus.delivery.Deliverer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Subscribe, deliver on the subscription's thread, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class EventBusDeliveryTest {

	enum Key { OPEN, CLOSE }

	static class KeyEvent extends Event<Key> {
		KeyEvent(Key key) {
			super(key);
		}
	}

	static class Recorder implements BusListener {
		final List<Key> keys = Collections.synchronizedList(new ArrayList<Key>());
		volatile Thread thread;

		@Override
		public void onEvent(Event<?> event) {
			thread = Thread.currentThread();
			keys.add(((KeyEvent) event).getAction());
		}
	}

	private final EventBus bus = EventBus.getInstance();
	private final Recorder first = new Recorder();
	private final Recorder second = new Recorder();

	@After
	public void tearDown() {
		bus.unsubscribe(first);
		bus.unsubscribe(second);
	}

	/** Runs the main looper until the recorder has n events or two seconds pass. */
	private static void await(Recorder recorder, int n) throws InterruptedException {
		for (int i = 0; i < 200 && recorder.keys.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void defaultDeliveryReachesOnlySubscribedKeysOnTheMainThread() throws Exception {
		bus.subscribe(first, KeyEvent.class, Key.OPEN);
		bus.post(new KeyEvent(Key.CLOSE));
		bus.post(new KeyEvent(Key.OPEN));
		await(first, 1);
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(Key.OPEN), first.keys);
		assertSame(Looper.getMainLooper().getThread(), first.thread);
	}

	@Test
	public void backgroundDeliveryRunsOnTheBusThread() throws Exception {
		bus.subscribe(first, KeyEvent.class, Key.CLOSE, EventBus.Delivery.BACKGROUND);
		bus.post(new KeyEvent(Key.CLOSE));
		for (int i = 0; i < 200 && first.keys.isEmpty(); i++) {
			Thread.sleep(10);
		}
		assertEquals(Collections.singletonList(Key.CLOSE), first.keys);
		assertTrue(first.thread instanceof BusThread);
		assertNotSame(Looper.getMainLooper().getThread(), first.thread);
	}

	@Test
	public void unsubscribedListenerGetsNothing() throws Exception {
		bus.subscribe(first, KeyEvent.class, new Enum[]{Key.OPEN, Key.CLOSE});
		bus.subscribe(second, KeyEvent.class, Key.OPEN, Deliverer.DEFAULT);
		bus.unsubscribe(first);
		bus.post(new KeyEvent(Key.OPEN));
		await(second, 1);
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(Key.OPEN), second.keys);
		assertTrue(first.keys.isEmpty());
	}
}
