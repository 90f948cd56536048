/*
 * Starts the real sketch once, in a fresh temporary sketch folder, and checks it from outside:
 * frame and ball counts, a saved screenshot on key s, and recorded frame files toggled by r and R.
 * All tests share the one running sketch, drive it through posted key events, and wait by polling,
 * since the sketch draws on its own thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PVector;
import processing.event.KeyEvent;

/** The jobs, through the real sketch started as main starts it. Never calls exit(): that ends the JVM. */
public class OrbitalWindowTest {
  static orbital sketch;
  static File sketchPath;

  @BeforeClass
  public static void start() throws Exception {
    // A failed assumption here skips the whole class.
    Assume.assumeFalse("JOGL 2.1.5-01 ships no linux-aarch64 natives, so no window can open here",
        "aarch64".equals(System.getProperty("os.arch")));
    sketchPath = Files.createTempDirectory("orbital").toFile();
    sketch = new orbital();
    PApplet.runSketch(new String[] {"--sketch-path=" + sketchPath, "orbital"}, sketch);
    // Waiting past frame 2 makes sure draw has run several times before any test looks at the
    // sketch.
    waitFor(() -> sketch.frameCount > 2);
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    // Polls every 50 ms and fails with "timed out" after 60 seconds.
    long end = System.currentTimeMillis() + 60000;
    while (!condition.call()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(50);
    }
  }

  static void press(char key) {
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, key, key));
  }

  static String[] list(File folder, String pattern) {
    String[] names = folder.list((dir, name) -> name.matches(pattern));
    // Names are sorted so the four-digit numbers come out in order.
    Arrays.sort(names);
    return names;
  }

  @Test
  public void windowAnimatesBallsAndLights() throws Exception {
    assertEquals("Orbital", sketch.frame.getTitle());
    // The loop is paused and given a second to settle so counts are read between frames.
    sketch.noLoop();
    Thread.sleep(1000);
    int frames = sketch.frameCount;
    int balls = sketch.balls.size();
    PVector light = ((orbital.Light)sketch.lights.get(0)).pos.get();
    sketch.loop();
    waitFor(() -> sketch.frameCount > frames + 2);
    sketch.noLoop();
    Thread.sleep(1000);
    try {
      assertEquals("one ball a frame up to maxBalls",
          Math.min(sketch.maxBalls, balls + sketch.frameCount - frames), sketch.balls.size());
      assertNotEquals(light, ((orbital.Light)sketch.lights.get(0)).pos);
    } finally {
      sketch.loop();
    }
  }

  @Test
  public void keySSavesAScreenshot() throws Exception {
    press('s');
    waitFor(() -> list(sketchPath, "4woc07_\\d{4}\\.jpg").length == 1);
  }

  @Test
  public void keysRAndShiftRToggleRecording() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Output is captured, with autoflush, to see what the sketch prints.
    System.setOut(new PrintStream(printed, true));
    try {
      File output = new File(sketchPath, "output");
      press('r');
      waitFor(() -> output.isDirectory() && list(output, "frames\\d{4}\\.png").length >= 3);
      assertTrue(printed.toString().contains("Recording: true"));
      press('R');
      waitFor(() -> printed.toString().contains("Recording: false"));
      String[] frames = list(output, "frames\\d{4}\\.png");
      // Characters 6 to 10 are the four digits after "frames"; frames0012 to frames0020 means 9
      // files with no gap.
      int first = Integer.parseInt(frames[0].substring(6, 10));
      int last = Integer.parseInt(frames[frames.length - 1].substring(6, 10));
      assertEquals("one file a frame", frames.length, last - first + 1);
      int frameCount = sketch.frameCount;
      waitFor(() -> sketch.frameCount > frameCount + 2);
      assertEquals(frames.length, list(output, "frames\\d{4}\\.png").length);
    } finally {
      System.setOut(out);
    }
  }
}
