/*
 * A Processing 3D sketch in which a few glowing lights orbit the origin and up to 256 grey spheres
 * drift inside a wire box. The lights pull themselves toward the centre and shove any sphere they
 * touch. The spheres push each other apart and are drawn back when they stray too far. Each draw
 * frame renders the lights first, because each one also places a point light, then spawns at most
 * one sphere and collides, moves and renders every sphere in a single pass.
 */
import java.util.ArrayList;

import peasy.PeasyCam;

import processing.core.PApplet;
import processing.core.PVector;

public class orbital extends PApplet
{
  PeasyCam cam;
  
  int maxBalls = 256;
  int maxLights = 2;
  /**
   * Edge length of the drawn box; it also scales the camera range, the light radius and the sphere
   * sizes and distances.
   */
  float maxSize = 512;
  
  /**
   * Counts every insertion, and the list never shrinks, so it always equals balls.size() and each
   * new ball is appended at the end.
   */
  int ballIndex = 0;
  int gMinBallRes = 8;
  int gMaxBallRes = 16;
  PVector gCenter = new PVector(0, 0, 0);
  float gGravity = 2;
  
  ArrayList balls = new ArrayList();
  ArrayList lights = new ArrayList();
  
  
  float gStrokeMult;
  
  boolean recording = false; //if true it saves frames to disk

  public void setup() {
    size(displayWidth - 4, displayHeight - 64, P3D);
    // Integer division happens before the float assignment: 1916 + 1016 = 2932, and 2932 / 50
    // gives 58, not 58.64.
    gStrokeMult = (width + height) / 50;
    
    cam = new PeasyCam(this, maxSize);
    cam.setMinimumDistance(32);
    cam.setMaximumDistance(maxSize * 4);
    
    smooth();
    strokeJoin(ROUND);
    strokeCap(ROUND);
    
    for(int i = 0; i < maxLights; i++) {
      Light light = new Light(i);
      lights.add(light);
    }
    
    background(16);
    frame.setTitle("Orbital");
    frameRate(30);
  }

  public void draw()
  {
    background(16);
    
    fill(255, 255, 255);
    sphere(maxSize / 64);
    
    for(int i = 0; i < maxLights; i++) {
      Light light = (Light)lights.get(i);
      light.compute();
    }
    
    directionalLight(128, 64, 0, 0, 1 , 0);
    pointLight(255, 255, 255, 0, 0, 0);
    
    noFill();
    stroke(32);
    strokeWeight(2);
    box(maxSize);

    // One ball is spawned per frame, so the full 256 exist after 256 frames, about 8.5 seconds at
    // 30 fps.
    if(balls.size() < maxBalls) {
      Ball ball = new Ball();
      balls.add(ballIndex, ball);
      ballIndex++;
    }
    
    // Each ball moves and renders inside the same pass, so later balls test against positions
    // already moved this frame. Every pair is tested twice, once from each side.
    for(int i = 0; i < balls.size();i++) {
      Ball ball = (Ball)balls.get(i);
      for(int j = 0; j < maxLights;j++) {
        Light light = (Light)lights.get(j);
        ball.collideLight(light);
      }
      for(int j = 0; j < balls.size();j++) {
        if(i != j) {
          ball.collideBall((Ball)balls.get(j));
        }
      }
      ball.update();
      ball.render();
    }
    
    if(recording) {
      saveFrame("output/frames####.png");
    }
  }
  
  public void keyPressed() {
      if (key == 's') {
        saveFrame("4woc07_####.jpg");
      }
      if(key == 'r' || key == 'R') {
        recording = !recording;
        println("Recording: " + recording);
      }
  }
  
  class Light {
    /**
     * Only three colours exist, so the constructor index must stay below 3.
     */
    int[] colors = new int[] {color(64, 0, 255), color(0, 64, 255), color(64, 64, 255)};
    int[] col;
    int lightTrail = 64;
    ArrayList trails = new ArrayList();
    float lsize = maxSize / 32;
    float dirForce = 20.0f;
    
    PVector pos;
    PVector dir;
    
    Light(int c) {
      pos = new PVector(random(-maxSize / 2, maxSize / 2), random(-maxSize / 2, maxSize / 2), random(-maxSize / 2, maxSize / 2));
      dir = new PVector(random(-dirForce, dirForce), random(-dirForce, dirForce), random(-dirForce, dirForce));
      int mycol = colors[c];
      col = new int[] {(int)red(mycol), (int)green(mycol), (int)blue(mycol)};
      // The trail is prefilled with copies of the start position; update adds one point and drops
      // the oldest, so it always holds 63 points.
      for(int i = 0; i < lightTrail - 1; i++) {
        trails.add(pos.get());
      }
    }
    
    public void compute() {
      update();
      render();
    }
    
    public void update() {
      PVector dirAdjust = PVector.sub(gCenter, pos);
      dirAdjust.normalize();
      dirAdjust.mult(gGravity);
      dir.add(dirAdjust);
      pos.add(dir);
      trails.add(pos.get());
      trails.remove(0);
    }
    
    public void render() {
      noFill();
      stroke(col[0], col[1], col[2]);
      beginShape();
      
      for(int i = 0; i < lightTrail - 1; i++) {
        float p = (float)i / lightTrail;
        PVector trail = (PVector)trails.get(i);
        float[] camPos = cam.getPosition();
        float dist = dist(trail.x, trail.y, trail.z, camPos[0], camPos[1], camPos[2]);
        
        // Works out to 2 * lsize * gStrokeMult / dist. With lsize 16, gStrokeMult 58 and dist 512,
        // mult is 3.625, so the newest point (p = 62/64) gets a weight of about 56.
        float mult = (1 / (dist / (lsize * 2))) * gStrokeMult;
        
        strokeWeight((p * lsize) * mult);
        curveVertex(trail.x, trail.y, trail.z);
      }
      
      // curveVertex treats the first and last points only as control points, so the head is
      // repeated to let the curve reach it.
      curveVertex(pos.x, pos.y, pos.z);
      endShape();
      
      noStroke();
      sphereDetail(16);
      
      pushMatrix();
        translate(pos.x, pos.y, pos.z);
        fill(col[0], col[1], col[2]);
        sphere(lsize);
        // Sits after translate, so a light at the local origin lands at the orb's position.
        pointLight(col[0], col[1], col[2], 0, 0, 0);
      popMatrix();
    }
  }
  
  class Ball {
    PVector pos;
    PVector dir;
    float bsize;
    float damp = 0.95f;
    float mass;
    
    Ball() {
      pos = new PVector(random(-maxSize / 2, maxSize / 2), random(-maxSize / 2, maxSize / 2), random(-maxSize / 2, maxSize / 2));
      dir = new PVector(random(-1, 1), random(-1, 1), random(-1, 1));
      bsize = random(8, maxSize / 16);
      mass = PI * pow(bsize, 3);
    }
    
    public void update() {
      float distToCenter = dist(pos.x, pos.y, pos.z, 0, 0, 0);
      // Pull-back acts only beyond radius 256 and grows linearly up to gGravity at 1024. At
      // distance 640, adjust is (640 - 256) / 768 * 2 = 1.
      if(distToCenter > maxSize / 2) {
        float adjust = percentBetween(distToCenter, maxSize / 2, maxSize * 2);
        adjust = adjust * gGravity;
        PVector dirAdjust = PVector.sub(gCenter, pos);
        dirAdjust.normalize();
        dirAdjust.mult(adjust);
        dir.add(dirAdjust);
      }
      // Speed falls 5% each frame, so shoves fade out.
      dir.mult(damp);
      pos = PVector.add(pos, dir);
    }
    
    public void render() {
      float[] camPos = cam.getPosition();
      float dist = dist(pos.x, pos.y, pos.z, camPos[0], camPos[1], camPos[2]);
      float p = percentBetween(dist, maxSize / 4, maxSize * 4);
      // Detail runs from 16 at distance 128 or less down to 8 at 2048 or more, truncated toward
      // zero.
      int res = (int)lerp(gMaxBallRes, gMinBallRes, p);
      noStroke();
      fill(128);
      pushMatrix();
        translate(pos.x, pos.y, pos.z);
        sphereDetail(res);
        sphere(bsize);
      popMatrix();
    }
    
    public void collideLight(Light light) {
      float dist = dist(pos.x, pos.y, pos.z, light.pos.x, light.pos.y, light.pos.z);
      // Contact uses 1.25 times the light radius. The push equals the light's speed, directed from
      // the light to the ball.
      if(dist < bsize + (light.lsize * 1.25f)) {
        PVector diff = PVector.sub(pos, light.pos);
        diff.normalize();
        diff.mult(light.dir.mag());
        dir.add(diff);
      }
    }
    
    public void collideBall(Ball ball) {
      float dist = dist(pos.x, pos.y, pos.z, ball.pos.x, ball.pos.y, ball.pos.z);
      if(dist < bsize + ball.bsize) {
        float m_this = 0;
        float m_ball = 0;
        PVector diff_this = PVector.sub(ball.pos, pos);
        PVector diff_ball = PVector.sub(pos, ball.pos);
        diff_this.normalize();
        diff_ball.normalize();
        // Weights sum to 1. With a mass ratio of 0.25, this ball is pushed by a quarter of the
        // other's speed, and the other by three quarters of this one's. Equal masses give 1 and 0,
        // balanced by the reverse test.
        if(ball.mass <= mass) {
          m_ball = ball.mass / mass;
          m_this = 1 - m_ball;
        } else {
          m_this = mass / ball.mass;
          m_ball = 1 - m_this;
        }
        diff_this.mult(dir.mag() * m_this);
        diff_ball.mult(ball.dir.mag() * m_ball);
        dir.add(diff_ball);
        ball.dir.add(diff_this);
      }
    }
  }
  
  /**
   * Clamps the result to the range 0 to 1; v2 must be greater than v1.
   */
  public float percentBetween(float v, float v1, float v2) {
    if(v <= v1) {
      return 0;
    } else if(v >= v2) {
      return 1;
    }
    return (v - v1) / (v2 - v1);
  }
  
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "orbital" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
