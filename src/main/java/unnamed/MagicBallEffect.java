/*
 * Runs a battle magic ball effect. On each call, tick draws one sprite frame, advances the frame
 * loop and, by mode, fires arrows (mode 0), fires beams (mode 1) or flies the ball in a straight
 * line (modes 2 and 3). Render draws the ball as two nested filled circles and grows it by pulling
 * particles into its centre. Render sets finished, angle, the anchor and the hit box bounds, and
 * later ticks read them, so render must run before a flight tick tests for hits. posX is a world
 * coordinate and GameData.offsetX is subtracted when drawing; clearing active ends the effect.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

public final class MagicBallEffect extends Layer {

	/**
	 * Pool of six particles built by activate; render respawns idle ones and pulls them inward.
	 */
	private PlayerStats[] particles;
	private int posX;
	private int posY;
	/**
	 * Cap on the ball radius; render adds 1 per collapsed particle and clamps here, and start
	 * lowers it to 6.
	 */
	private int maxRadius = 20;
	private int ownerId;
	private byte mode;
	private int innerColor = 16750336;
	private int outerColor = 16733952;
	/**
	 * Particles that must spawn and collapse before the ball is finished; spawning also stops at
	 * this count, so finished comes when the last of the 20 collapses.
	 */
	int maxHits = 20;
	private int spawnCount;
	/**
	 * Starts at 8, but on its first firing tick tick sets it to 6 in mode 0 and 2 in mode 1; until
	 * then the frame loop compares against 8.
	 */
	private int shotCount = 8;
	private int hitCount;
	/**
	 * Flight direction for modes 2 and 3, set by render when gathering finishes.
	 */
	private int angle;
	boolean active;

	// spic[帧动画图片下标][0=图片下标 +1=xoff +2=yoff +3=linew +4=lineh
	// +5=变化(可选)]
	private short[][] spic = { { 1, 0, 0, 35, 44 }, { 0, 0, 0, 58, 63 },
			{ 0, 0, 0, 58, 63, 5 }, { 0, 0, 0, 58, 63, 4 },
			{ 2, 0, 0, 71, 79, 4 }, { 2, 0, 0, 71, 79, 5 },
			{ 2, 0, 0, 71, 79 } };

	// frames[目标类型][i][帧下标][3n + 0=帧动画图片下标 +1=xoff +2=yoff]
	private short[][][][] frames = { { { { 0, 0, -4 }, { 1, 0, 5 },
			{ 2, 0, -7 }, { 3, 0, 5 }, { 4, -2, 6 }, { 5, -2, -6 },
			{ 6, -4, 6 } } } };

	/**
	 * Indexed by the first entry of each spic row.
	 */
	private String[] imagePaths = { "/res/battle/magicball/heidong.png",
			"/res/battle/magicball/heidong1.png",
			"/res/battle/magicball/heidong2.png" };

	private boolean hasTrail;
	private LightEffect trail;
	private int timer = 0;
	private int interval = 1;
	private int shotsFired;
	private int baseX;
	private int baseY;
	private int anchorX;
	private int anchorY;
	/**
	 * Length of the flight offset from the anchor.
	 */
	private int arcTime;
	/**
	 * Toggles between 0 and 1 on each render once radius is positive, so the drawn ball alternates
	 * by one pixel in size.
	 */
	private int pulsePhase;
	private int radius;
	private boolean finished;
	/**
	 * One box as left, top, right, bottom in screen coordinates, rewritten by every active render
	 * and passed to hitBattleTarget during flight.
	 */
	private short[][] bounds = { new short[4] };
	private int frameIndex = 0;
	private int frameTimer = 0;
	/**
	 * With delay 1 the frame advances every third tick: frameTimer counts 0, 1, 2, and the test 2
	 * > 1 advances the frame and resets the timer.
	 */
	private int frameDelay = 1;
	/**
	 * Counts mode 1 wraps after both beams; the second wrap ends the effect.
	 */
	private byte loopCount = 0;

	public MagicBallEffect() {
	}

	/**
	 * Adds the current GameData.offsetX so posX is stored in world coordinates; drawing subtracts
	 * the offset again.
	 */
	private void activate(int posX, int posY) {
		this.posX = posX + GameData.offsetX;
		this.posY = posY;

		// 初始化6个粒子
		particles = new PlayerStats[6];
		for (int idx = 0; idx < particles.length; ++idx) {
			particles[idx] = new PlayerStats();
		}

		active = true;
	}

	public final void setColors(int innerColor, int outerColor) {
		this.innerColor = innerColor;
		this.outerColor = outerColor;
	}

	public MagicBallEffect(int ownerId, int posX, int posY, byte mode,
			byte unusedFlag, int innerColor, int outerColor) {
		ImageCache.loadImages(imagePaths);
		this.mode = mode;
		this.ownerId = ownerId;
		setColors(innerColor, outerColor);
		activate(posX, posY);
	}

	public MagicBallEffect(boolean enableTrail) {
		// activate builds the particle pool that reset and render use; active is cleared so
		// nothing draws until start.
		activate(0, 0);
		active = false;

		hasTrail = enableTrail;
		if (hasTrail) {
			trail = new LightEffect();
		}
	}

	public final void start(int startPosX, int startPosY, int targetIndex,
			int duration) {
		// Unlike activate, start stores the position as given, without adding GameData.offsetX,
		// and caps growth at radius 6 in mode 0.
		posX = startPosX;
		posY = startPosY;
		maxRadius = 6;
		mode = 0;
		active = true;
	}

	/**
	 * Clears the trail's lights when there is a trail; only the boolean constructor creates one.
	 */
	public final void reset() {
		// Radius, frame, timer and shot counters keep their values; only gathering restarts, so
		// render will spawn and collapse another 20 particles.
		active = false;

		if (particles != null) {
			for (int idx = 0; idx < particles.length; ++idx) {
				if (particles[idx].active) {
					particles[idx].active = false;
				}
			}
		}

		if (trail != null) {
			trail.lights.removeAllElements();
		}
		spawnCount = 0;
		finished = false;
		hitCount = 0;
	}

	public final void tick(Graphics g, EffectManager em, Vector actorList,
			int owner, int side, BattleScene bs) {
		Painter.resetClip(g);

		// Each frames row holds one triple, so this loop draws one piece per tick.
		for (int i = 0; i < frames[0][0][frameIndex].length; i += 3) {
			short[] piece = spic[frames[0][0][frameIndex][i]];
			String imgName = imagePaths[piece[0]];
			short xRel = frames[0][0][frameIndex][i + 1];
			short yRel = frames[0][0][frameIndex][i + 2];
			// Clip offsets are taken relative to the image centre by subtracting half its width
			// and height.
			int clipX = piece[1] - ImageCache.getImage(imgName).getWidth() / 2;
			int clipY = piece[2] - ImageCache.getImage(imgName).getHeight() / 2;
			short pieceW = piece[3];
			short pieceH = piece[4];
			int transform = 0;
			// An optional sixth spic entry picks the transform: 5 gives 3, 4 gives 1, and anything
			// else leaves 0.
			if (piece.length > 5) {
				if (piece[5] == 5) {
					transform = 3;
				}

				if (piece[5] == 4) {
					transform = 1;
				}
			}
			ImageCache.drawClippedImage(g, ImageCache.getImage(imgName), posX
					- GameData.offsetX, posY, xRel, yRel, clipX, clipY,
					pieceW, pieceH, 3, transform);
		}

		// 帧动画推进
		if (GameState.menuEnabled) {
			if (frameTimer > frameDelay) {
				++frameIndex;
				// Mode 0 plays frames 0 to 3 once, then loops frames 4 to 6 while shots remain;
				// after the last shot, running past frame 6 ends the effect.
				if (mode == 0) {
					if (shotsFired > shotCount - 1) {
						if (frameIndex > frames[0][0].length - 1) {
							active = false;
						}
					} else if (frameIndex > frames[0][0].length - 1) {
						frameIndex = 4;
					}
				} else if (mode == 1) {
					// Mode 1 loops frames 1 to 3. Once both beams are out, each wrap adds to
					// loopCount.
					if (shotsFired > shotCount - 1 && frameIndex > 3) {
						++loopCount;
						if (loopCount > 1) {
							active = false;
						}
					}

					if (frameIndex > 3) {
						frameIndex = 1;
					}
				} else if (frameIndex > frames[0][0].length - 1) {
					// Modes 2 and 3 loop frames 4 to 6, as mode 0 does, while they gather and fly.
					frameIndex = 4;
				}
				frameTimer = 0;
			} else {
				++frameTimer;
			}
		}

		// 发射与移动
		if (GameState.menuEnabled) {
			if (mode == 0) {
				// With interval 1 an arrow can leave every third tick; before frame 4 the ticks
				// only reset the timer.
				if (timer > interval) {
					shotCount = 6;
					if (frameIndex >= 4 && shotsFired <= shotCount - 1) {
						// Across the six shots the fifth argument runs 60, 120, … 360, in equal
						// steps of 360/6.
						actorList.addElement(new Arrow(ownerId, (byte) 0, em,
								posX - GameData.offsetX, posY,
								(shotsFired + 1) * (360 / shotCount), 15));
						++shotsFired;
					}
					timer = 0;
					return;
				}
				++timer;
				return;
			}

			if (mode == 1) {
				// Interval 10 allows a beam every 12 ticks.
				interval = 10;
				if (timer > interval) {
					shotCount = 2;
					if (shotsFired <= shotCount - 1 && frameIndex >= 3) {
						int beamAngle = 90;
						// The first beam uses angle 90 and step 10, the second angle 270 and step
						// -10.
						if (shotsFired % 2 == 1) {
							beamAngle = 270;
						}

						int beamStep = 10;
						if (beamAngle == 270) {
							beamStep = -10;
						}

						bs.beams.addElement(new Beam(posX - 3, posY,
								beamAngle, beamStep, 0, 8, 30,
								GameState.panelHeight / 2 + 20, 2097197,
								12495818, 2, ownerId));
						++shotsFired;
					}
					timer = 0;
					return;
				}
				++timer;
				return;
			}

			if ((mode == 2 || mode == 3) && finished) {
				// Once the ball has gathered its particles, render sets the anchor and angle. The
				// position is then rebuilt each tick from the anchor plus a polar offset of length
				// arcTime. arcTime grows by 5 per tick, up to 210.
				baseX = (short) (anchorX + GameData.offsetX);
				baseY = (short) anchorY;
				posX = (short) (baseX - GameData.offsetX + Trig.offsetX(angle,
						arcTime));
				posY = (short) (baseY + Trig.offsetY(angle, arcTime));
				arcTime += 5;
				// 在屏幕内且未飞完时，未命中则继续飞行
				if (posY < GameState.panelHeight && arcTime < 210) {
					// Flight goes on only while the ball is above the panel bottom, arcTime is
					// under 210 and the box from the last render hits nothing. With steps of 5,
					// flight ends at most 42 ticks after gathering.
					if (!bs.hitBattleTarget(ownerId, bounds,
							(short) (posX - GameData.offsetX), 6, 0)) {
						return;
					}
				}

				// The final position is clamped to the panel bottom before the effect ends.
				if (posY >= GameState.panelHeight) {
					posY = GameState.panelHeight;
				}

				if (arcTime > 210) {
					arcTime = 210;
				}

				active = false;
				return;
			}

			if (mode == 4) {
				active = false;
			}
		}
	}

	public final void render(Graphics g) {
		if (active) {
			Painter.resetClip(g);
			g.setColor(outerColor);
			// The outer disc is 2 pixels wider and shifted up-left by 1, which leaves a one-pixel
			// rim in outerColor around the inner disc.
			g.fillArc(posX - GameData.offsetX - 1 - radius / 2 - pulsePhase
					/ 2, posY - 1 - radius / 2 - pulsePhase / 2, 2 + radius
					+ pulsePhase, 2 + radius + pulsePhase, 0, 360);
			g.setColor(innerColor);
			g.fillArc(posX - GameData.offsetX - radius / 2 - pulsePhase / 2,
					posY - radius / 2 - pulsePhase / 2, 0 + radius
							+ pulsePhase, 0 + radius + pulsePhase, 0, 360);
			// The hit box is the outer disc's square: at screen x 100, y 50, radius 6 and pulse 0
			// it spans 96 to 104 across and 46 to 54 down.
			bounds[0][0] = (short) (posX - GameData.offsetX - 1 - radius / 2 - pulsePhase / 2);
			bounds[0][1] = (short) (posY - 1 - radius / 2 - pulsePhase / 2);
			bounds[0][2] = (short) (posX - GameData.offsetX - 1 - radius / 2
					- pulsePhase / 2 + (2 + radius + pulsePhase));
			bounds[0][3] = (short) (posY - 1 - radius / 2 - pulsePhase / 2 + (2
					+ radius + pulsePhase));
			// While gathering, the particles are drawn; once finished, outline rings in fixed
			// colours are drawn at the radius without pulse.
			if (!finished) {
				if (particles != null) {
					for (int idx = 0; idx < particles.length; ++idx) {
						if (particles[idx].active) {
							g.setColor(outerColor);
							g.fillArc(particles[idx].posX - GameData.offsetX
									- 1, particles[idx].posY - 1,
									particles[idx].radius + 2,
									particles[idx].radius + 2, 0, 360);
							g.setColor(innerColor);
							g.fillArc(particles[idx].posX - GameData.offsetX,
									particles[idx].posY,
									particles[idx].radius,
									particles[idx].radius, 0, 360);
						}
					}
				}
			} else {
				g.setColor(4266929);
				g.drawArc(posX - GameData.offsetX - 1 - radius / 2, posY - 1
						- radius / 2, 2 + radius, 2 + radius, 0, 360);
				g.setColor(15789054);
				g.drawArc(posX - GameData.offsetX - radius / 2, posY - radius
						/ 2, 0 + radius, 0 + radius, 0, 360);
			}

			if (hasTrail && trail != null) {
				trail.render(g);
			}

			if (active) {
				if (radius > 0) {
					pulsePhase++;
					if (pulsePhase > 1)
						pulsePhase = 0;
				}
				// Gathering runs only in modes 0, 2 and 3, so in mode 1 finished is never set and
				// the ball stays at radius 0.
				if ((mode == 0 || mode == 2 || mode == 3) && !finished) {
					int originX = posX;
					int originY = posY;
					// 每帧最多激活一个空闲粒子
					if (spawnCount < maxHits)
						for (int idx = 0; idx < particles.length; ++idx)
							if (!particles[idx].active) {
								particles[idx].active = true;
								// Spreads the particles around the circle, index 0 near 60 and
								// index 5 near 360, plus random jitter.
								particles[idx].angle = (short) (360
										/ particles.length * (idx + 1) + Painter
										.randomRange(-5, 10));
								particles[idx].life = (short) Painter
										.randomRange(20, 20);
								int[] sizes = { 0, 2, 3, 4, 5, 6 };
								particles[idx].radius = (short) sizes[Painter
										.randomRange(0, sizes.length - 1)];
								particles[idx].speed = (short) Painter
										.randomRange(3, 2);
								++spawnCount;
								break;
							}
					// 粒子向球心收缩，收缩完毕后球体变大
					for (int i = 0; i < particles.length; i++)
						if (particles[i].active) {
							// Adding the offset and subtracting it again puts each particle at the
							// ball's world position plus a polar offset of length life, with half
							// the vertical travel. The particle moves inward as life drops.
							particles[i].targetX = (short) (posX + GameData.offsetX);
							particles[i].targetY = (short) posY;
							particles[i].posX = (short) (particles[i].targetX
									- GameData.offsetX + Trig.offsetX(
									particles[i].angle, particles[i].life));
							particles[i].posY = (short) (particles[i].targetY + Trig
									.offsetY(particles[i].angle,
											particles[i].life / 2));
							// At zero life the particle is counted, the ball grows one pixel up to
							// maxRadius, and the slot is freed for the next spawn.
							particles[i].life -= particles[i].speed;
							if (particles[i].life <= 0) {
								particles[i].life = 0;
								particles[i].active = false;
								++hitCount;
								++radius;
								if (radius > maxRadius)
									radius = maxRadius;
								if (hitCount >= maxHits) {
									finished = true;
									// On the 20th collapse, mode 2 takes its angle from
									// Trig.angleTo toward the position captured at the start of
									// this render, raised by 40, and mode 3 uses 90. The current
									// position becomes the anchor and arcTime restarts.
									if (mode == 2 || mode == 3) {
										if (mode == 2)
											angle = Trig.angleTo(posX
													- GameData.offsetX, posY,
													originX, originY - 40);
										else if (mode == 3)
											angle = 90;

										anchorX = posX;
										anchorY = posY;
										arcTime = 0;
									}
								}
							}
						}
					// The trail follows the ball's screen position with size radius.
					if (trail != null)
						trail.update(posX - GameData.offsetX, posY, radius,
								radius);
				}
			}
		}
	}
}
