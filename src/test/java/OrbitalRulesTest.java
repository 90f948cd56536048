/*
 * Checks the sketch's rules on an orbital object that is never run: percentBetween's clamping, how
 * updates move balls and lights, and the ranges in which they push each other. Helpers place every
 * body on the x axis, so each distance is a difference of x values.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

/** The rules that the jobs rest on, on a sketch that is not started. */
public class OrbitalRulesTest {
  /**
   * JUnit builds a fresh test object, and so a fresh sketch, for each test.
   */
  orbital sketch = new orbital();

  void assertVector(float x, float y, float z, PVector actual) {
    assertEquals(x, actual.x, 1e-4);
    assertEquals(y, actual.y, 1e-4);
    assertEquals(z, actual.z, 1e-4);
  }

  orbital.Ball ball(float x, float bsize, float mass, PVector dir) {
    orbital.Ball ball = sketch.new Ball();
    ball.pos = new PVector(x, 0, 0);
    ball.bsize = bsize;
    ball.mass = mass;
    ball.dir = dir;
    return ball;
  }

  orbital.Light light(float x, PVector dir) {
    // An unstarted sketch gets a graphics object here, RGB at 255 per channel, before a Light is
    // built.
    sketch.g = new PGraphics();
    sketch.g.colorMode(PApplet.RGB, 255);
    orbital.Light light = sketch.new Light(0);
    light.pos = new PVector(x, 0, 0);
    light.dir = dir;
    return light;
  }

  @Test
  public void percentBetweenClampsToZeroAndOne() {
    assertEquals(0, sketch.percentBetween(100, 256, 1024), 0);
    assertEquals(1, sketch.percentBetween(2000, 256, 1024), 0);
    // (640 - 256) / (1024 - 256) = 384 / 768 = 0.5.
    assertEquals(0.5f, sketch.percentBetween(640, 256, 1024), 0);
    assertEquals(0, sketch.percentBetween(5, 5, 5), 0);
    assertEquals(1, sketch.percentBetween(6, 5, 5), 0);
  }

  @Test
  public void ballIsPulledTowardsTheCentreOnlyBeyondHalfMaxSize() {
    orbital.Ball outside = ball(640, 8, 1, new PVector(0, 0, 0));
    outside.update();
    assertVector(640 - 0.5f * 2 * 0.95f, 0, 0, outside.pos);
    orbital.Ball inside = ball(100, 8, 1, new PVector(1, 0, 0));
    inside.update();
    assertVector(0.95f, 0, 0, inside.dir);
    assertVector(100.95f, 0, 0, inside.pos);
  }

  @Test
  public void touchingBallsPushEachOtherByMass() {
    orbital.Ball heavy = ball(0, 10, 8, new PVector(0, 0, 8));
    orbital.Ball light = ball(10, 10, 1, new PVector(0, 0, 8));
    heavy.collideBall(light);
    // Size 10 balls 10 apart: the mass 8 ball gets x speed -1 and the mass 1 ball 7, whichever one
    // calls collideBall.
    assertVector(-1, 0, 8, heavy.dir);
    assertVector(7, 0, 8, light.dir);
    heavy.dir = new PVector(0, 0, 8);
    light.dir = new PVector(0, 0, 8);
    light.collideBall(heavy);
    assertVector(-1, 0, 8, heavy.dir);
    assertVector(7, 0, 8, light.dir);
    light.pos = new PVector(20, 0, 0);
    heavy.collideBall(light);
    assertVector(-1, 0, 8, heavy.dir);
  }

  @Test
  public void lightPushesBallsOnlyWithinBallSizePlusOneAndAQuarterLightSize() {
    orbital.Light light = light(0, new PVector(0, 3, 4));
    // Balls sit one unit either side of 10 + 1.25 * lsize; only the near one is pushed along x, by
    // 5, the length of (0, 3, 4).
    orbital.Ball near = ball(10 + 1.25f * light.lsize - 1, 10, 1, new PVector(0, 0, 0));
    near.collideLight(light);
    assertVector(5, 0, 0, near.dir);
    orbital.Ball far = ball(10 + 1.25f * light.lsize + 1, 10, 1, new PVector(0, 0, 0));
    far.collideLight(light);
    assertVector(0, 0, 0, far.dir);
  }

  @Test
  public void lightIsPulledTowardsTheCentreAndKeepsItsTrail() {
    orbital.Light light = light(100, new PVector(0, 0, 0));
    light.update();
    assertVector(98, 0, 0, light.pos);
    // The trail holds lightTrail - 1 points, the last one the new position.
    assertEquals(light.lightTrail - 1, light.trails.size());
    assertVector(98, 0, 0, (PVector)light.trails.get(light.trails.size() - 1));
  }
}
