package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import engineModule.Layer;

/**
 * Holds Emitters. Each render draws their particles and, while menuEnabled, steps them. An emitter
 * that goes inactive is dropped on the following render.
 */
public final class ParticleLayer extends Layer
{
	private Vector entities;

	public ParticleLayer()
	{
		this.entities = new Vector();
	}

	/**
	 * Renders all active particle entities onto the graphics context.
	 */
	public final void render( Graphics g)
	{
		Painter.resetClip( g);
		// Get an enumeration of all particle entities
		Enumeration emitters = this.entities.elements();
		Emitter entity;

		// Set drawing color to white
		g.setColor( 0xFFFFFF);

		while (emitters.hasMoreElements())
		{
			if ( (entity = (Emitter)emitters.nextElement()).active)
			{
				// Draw each active particle in the entity
				for (int i = entity.segments.length - 1; i >= 0; --i)
				{
					PlayerStats curParticle = entity.segments[i];
					// Only draw if this particle is active
					if (curParticle.active)
					{
						// size is a radius: the circle spans 2 * size pixels with (x, y) as its
						// top-left corner. x is in world coordinates and is shifted to the screen
						// by offsetX.
						g.fillArc(
						  curParticle.x - GameData.offsetX,
						  curParticle.y,
						  curParticle.size << 1,
						  curParticle.size << 1,
						  0,
						  360
						);
					}
				}

				// Update particle states if the menu system is enabled
				if (GameState.menuEnabled)
				{
					// Add a new particle if under maxCount and slot is free
						// At most one particle is emitted per update, into the first free slot,
						// and only while count is below maxCount.
						for (int i = 0; i < entity.segments.length; ++i)
						{
							if (entity.count < entity.maxCount && !entity.segments[i].active)
							{
								entity.segments[i].active = true;
								// Initialize particle position and attributes based on entity and type
								entity.segments[i].startX = (short)(entity.centerX - entity.spreadWidth / 2 + entity.spreadWidth / entity.segments.length * i + Painter.randomRange(0, 5) + GameData.offsetX);
								entity.segments[i].startY = (short)entity.baseY;
								// Slot i gets direction i % 3: 0 drifts left, 1 goes straight up
								// and 2 drifts right.
								entity.segments[i].direction = (byte)(i % 3);
								entity.segments[i].size = (byte)Painter.randomRange(1, 2);
								entity.segments[i].ticks = 0;
								entity.segments[i].turnDelay = (byte)Painter.randomRange(3, 3);
								entity.segments[i].velocity = (byte)Painter.randomRange(2, 1);
								entity.segments[i].x = entity.segments[i].startX;
								entity.segments[i].y = entity.segments[i].startY;

								// Special condition for type 2 entity
								if (entity.kind != 2)
								{
									++entity.count;
								}

								break;
							}
						}

					for (int i = 0; i < entity.segments.length; ++i)
					{
						if (entity.segments[i].active)
						{
							// Move particle horizontally based on direction
							switch (entity.segments[i].direction)
							{
								case 0:
									// Horizontal drift is half the speed with integer division, so
									// speed 1 gives no drift.
									entity.segments[i].x -= entity.segments[i].velocity / 2;
									break;
								case 2:
									entity.segments[i].x += entity.segments[i].velocity / 2;
									break;
							}

							// Move particle upward
							entity.segments[i].y -= entity.segments[i].velocity;

							// Accelerate upward movement for type 0 entity
							if (entity.kind == 0)
							{
								++entity.segments[i].velocity;
							}

							// Update direction after a set number of steps
							if (++entity.segments[i].ticks > entity.segments[i].turnDelay)
							{
								// Once ticks exceeds turnDelay, left and right swap and straight
								// picks a new direction at random.
								if (entity.segments[i].direction == 0)
									entity.segments[i].direction = (byte)2;
								else if (entity.segments[i].direction == 2)
									entity.segments[i].direction = (byte)0;
								else
									entity.segments[i].direction = (byte)Painter.randomRange(0, 2);

								entity.segments[i].turnDelay = (byte)Painter.randomRange(3, 3);
								entity.segments[i].ticks = 0;
							}

							// Deactivate particle if it moves too far
							if (entity.segments[i].y < entity.segments[i].startY - entity.riseHeight)
							{
								entity.segments[i].active = false;

								// Deactivate entity if all particles are inactive
								for (int j = 0; j < entity.segments.length && !entity.segments[j].active; ++j)
								{
									if (j == entity.segments.length - 1)
									{
										entity.active = false;
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// Remove inactive entity from the list
				this.entities.removeElementAt(this.entities.indexOf( entity));
			}
		}
	}

	/**
	 * Creates a new particle entity and adds it to the entity list.
	 *
	 * @param centerX     Horizontal center of the particles
	 * @param baseY       Starting Y coordinate of the particles
	 * @param spreadWidth Horizontal spread of the particles
	 * @param riseHeight  Height particles rise before disappearing
	 * @param maxCount    Number of particles to emit
	 * @param kind        Effect type (determines behavior)
	 */
	public final void spawn(final int centerX, final int baseY, final int spreadWidth, final int riseHeight, final int maxCount, final byte kind)
	{
		this.entities.addElement(new Emitter(centerX, baseY, spreadWidth, riseHeight, maxCount, kind));
	}
}
