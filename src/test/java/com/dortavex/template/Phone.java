package com.dortavex.template;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the game in MicroEmulator's Headless host at 240 x 320 and drives it through the host's
 * display, as the phone's keys and screen do. The record store is kept in files under a home of
 * this JVM's own, so that it lasts from one launch to the next.
 */
public final class Phone {

    private static File home;

    /**
     * Starts the MIDlet with the shipped Maze.jad, each "Key: value" line given replacing its own;
     * a bare "Key:" drops it.
     */
    public static void start(String... lines) throws Exception {
        if (home == null) {
            home = Files.createTempDirectory("phone").toFile();
            System.setProperty("user.home", home.getPath());
        }
        List<String> jad = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get("Maze.jad"))) {
            String key = line.substring(0, line.indexOf(':') + 1);
            boolean replaced = false;
            for (String given : lines) {
                replaced |= given.startsWith(key);
            }
            if (!replaced) {
                jad.add(line);
            }
        }
        for (String given : lines) {
            if (!given.endsWith(":")) {
                jad.add(given);
            }
        }
        File file = File.createTempFile("maze", ".jad", home);
        Files.write(file.toPath(), jad);
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "file",
            "--resizableDevice", "240", "320", MazeMidlet.class.getName(), "--propertiesjad", file.getPath()});
    }

    /** Forgets every stored setting. */
    public static void clearStore() throws Exception {
        File stores = new File(home, ".microemulator");
        if (stores.exists()) {
            Files.walk(stores.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length())
                    .forEach(File::delete);
        }
    }

    /** A server on 127.0.0.1 that answers every GET with reply and counts the requests. */
    public static HttpServer serve(final String reply, final AtomicInteger asked) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/status";
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static void key(int code) throws Exception {
        display().keyPressed(code);
        sync();
    }

    public static void touch(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        sync();
    }

    public static void drag(int x, int y) throws Exception {
        display().pointerDragged(x, y);
        sync();
    }

    /** Waits until the host has handled every event given so far (or has ended the game). */
    public static void sync() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        MazeMidlet.display.callSerially(done::countDown);
        while (!done.await(50, TimeUnit.MILLISECONDS) && MIDletBridge.getCurrentMIDlet() instanceof MazeMidlet) {
        }
    }

    public static Object current() {
        return MazeMidlet.display.getCurrent();
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
        sync();
    }

    /** A field of the object, of its class or of a superclass, private ones too. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object object, String name) throws Exception {
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == Object.class) {
                    throw e;
                }
            }
        }
    }

    /** Waits out the splash's five paints and presses a key to reach the menu. */
    public static MenuCanvas toMenu() throws Exception {
        waitFor("the splash to take keys", () -> current() instanceof SplashCanvas
                && Phone.<Integer>get(current(), "frameCount") > 5);
        key(-5);
        waitFor("the menu", () -> current() instanceof MenuCanvas);
        return (MenuCanvas) current();
    }
}
