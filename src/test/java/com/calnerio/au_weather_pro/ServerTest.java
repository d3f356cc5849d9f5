package com.calnerio.au_weather_pro;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calnerio.au_weather_pro.stub.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Starts the server stand-in and points the app's server preference at it. */
public abstract class ServerTest {
    StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port.
        server = StubServer.start(0);
        // commit() stores the value at once, before any screen reads the server base.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_base", server.baseUrl()).commit();
        // Set for code that reads the context statically.
        Common.appContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // this test's background work ends in this test, not in the next one's looper
        settle();
        server.stop();
        // a fresh bus for the next test: this test's screens stay subscribed to the old one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // The field is static, so the target object is null.
        bus.set(null, null);
    }

    /**
     * Runs the main looper until background tasks (the AsyncTasks queued so far included) and what
     * they post are done, or 10 s pass.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // SERIAL_EXECUTOR runs one task after another, so this marker runs only after the
            // tasks queued before it.
            CountDownLatch queued = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
            try {
                queued.await(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                // Gives results posted from background threads time to reach the main looper.
                Thread.sleep(50);
            } catch (InterruptedException e) { return; }
        } while (!(Station.activeObservationStationIds.isEmpty() && Station.activeForecastStationIds.isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() && asyncTasksDone()) && System.currentTimeMillis() < end);
        // Runs main-looper messages posted with delays of up to 6 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
    }

    private static boolean asyncTasksDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both running and queued tasks count as not done.
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }
}
