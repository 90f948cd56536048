/*
 * Stand-in for the PeasyCam camera library, which no package registry reachable here serves.
 * Only what orbital.java calls: a camera that looks at the centre (0, 0, 0), turned around it by a
 * left-button drag and zoomed by the mouse wheel between a minimum and a maximum distance.
 */
package peasy;

import processing.core.PApplet;
import processing.core.PMatrix3D;
import processing.event.MouseEvent;

public class PeasyCam {
  static final float RADIANS_PER_PIXEL = 0.01f;
  static final float ZOOM_PER_WHEEL_STEP = 0.1f;

  PApplet parent;
  PMatrix3D rotation = new PMatrix3D();
  double distance;
  double minimumDistance = 0;
  double maximumDistance = Double.MAX_VALUE;
  int lastX;
  int lastY;

  public PeasyCam(PApplet parent, double distance) {
    this.parent = parent;
    this.distance = distance;
    parent.registerMethod("pre", this);
    parent.registerMethod("mouseEvent", this);
  }

  public void setMinimumDistance(double minimumDistance) {
    this.minimumDistance = minimumDistance;
    distance = Math.max(distance, minimumDistance);
  }

  public void setMaximumDistance(double maximumDistance) {
    this.maximumDistance = maximumDistance;
    distance = Math.min(distance, maximumDistance);
  }

  public float[] getPosition() {
    return rotation.mult(new float[] {0, 0, (float)distance}, new float[3]);
  }

  public void pre() {
    float[] eye = getPosition();
    float[] up = rotation.mult(new float[] {0, 1, 0}, new float[3]);
    parent.camera(eye[0], eye[1], eye[2], 0, 0, 0, up[0], up[1], up[2]);
  }

  public void mouseEvent(MouseEvent event) {
    if (event.getAction() == MouseEvent.PRESS) {
      lastX = event.getX();
      lastY = event.getY();
    } else if (event.getAction() == MouseEvent.DRAG && event.getButton() == PApplet.LEFT) {
      rotation.rotateY(-(event.getX() - lastX) * RADIANS_PER_PIXEL);
      rotation.rotateX((event.getY() - lastY) * RADIANS_PER_PIXEL);
      lastX = event.getX();
      lastY = event.getY();
    } else if (event.getAction() == MouseEvent.WHEEL) {
      distance *= 1 + event.getCount() * ZOOM_PER_WHEEL_STEP;
      distance = Math.min(Math.max(distance, minimumDistance), maximumDistance);
    }
  }
}
