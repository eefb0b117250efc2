package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Projectile that flies along its angle with growing speed until it lands, then adds a landing
 * effect once.
 */
public final class Arrow
{
	// 类型圖像路徑
	private String[] imagePaths =
	{
	  "/res/battle/arrow/ball0.png",
	  "/res/battle/arrow/ball1.png"
	};

	// 所需物件
	PlayerStats state;
	private EffectManager effects;
	private byte owner;
	private int frameCounter = 0;

	public Arrow(final int lane, final byte owner, EffectManager effects, final int x, final int y, final int angle, final int velocity)
	{
		this.effects = effects;
		ImageCache.loadImages(this.imagePaths);

		this.state = new PlayerStats();
		this.owner = owner;
		// animBase is owner * 2, so each owner has two consecutive frame indexes; owner 0 uses
		// imagePaths 0 and 1.
		this.state.animBase = (short)(owner << 1);
		this.state.angle = (short)angle;
		this.state.animOffset = 0;
		this.state.travelled = 0;
		this.state.velocity = (short)velocity;
		this.state.baseX = (short)x;
		this.state.baseY = (short)y;
		// The arrow lands once age exceeds 15, which is on the 16th update.
		this.state.lifeFrames = 15;
		this.state.active = true;
		this.state.lane = lane;
	}

	/**
	 * Renders the arrow projectile to the screen if it is currently active.
	 *
	 * @param g Graphics context used for drawing
	 */
	public final void draw(Graphics g, BattleScene battleScene)
	{
		// Clear the clipping area to prevent drawing outside intended bounds
		Painter.resetClip( g);

		// Skip rendering if the arrow is not active
		if ( !this.state.active)
			return;

		// Calculate the current frame index to display
		this.state.frameIndex = (short)(this.state.animBase + this.state.animOffset);

		// Compute the screen position based on the angle and distance traveled
		this.state.screenX = (short)(this.state.baseX + Trig.offsetX(state.angle, state.travelled));
		this.state.screenY = (short)(this.state.baseY + Trig.offsetY( state.angle, state.travelled));

		// Retrieve the image and its dimensions
		int height = ImageCache.getImage( this.imagePaths[this.state.frameIndex]).getHeight();

		// Set the clipping area and draw the arrow image at the calculated position
		g.setClip(
		  this.state.screenX - ImageCache.getImage( this.imagePaths[this.state.frameIndex]).getWidth() / 2,
		  this.state.screenY - ImageCache.getImage( this.imagePaths[this.state.frameIndex]).getHeight() / 2,
		  ImageCache.getImage( this.imagePaths[this.state.frameIndex]).getWidth(),
		  height
		);

		g.drawImage(
		  ImageCache.getImage( this.imagePaths[this.state.frameIndex]),
		  this.state.screenX,
		  this.state.screenY,
		  Graphics.VCENTER | Graphics.HCENTER
		);

		int width = ImageCache.getImage(this.imagePaths[this.state.frameIndex]).getWidth();
		// For shapes 2 and 6 the hit box uses the image height for both sides.
		if (state.shape == 2 || state.shape == 6)
			width = (ImageCache.getImage( this.imagePaths[this.state.frameIndex]).getHeight());

		// Hit box row 0 holds left, top, right and bottom in screen coordinates.
		this.state.boxes[0][0] = (short)(this.state.screenX - width / 2);
		this.state.boxes[0][1] = (short)(this.state.screenY - height / 2);
		this.state.boxes[0][2] = (short)(this.state.screenX - width / 2 + width);
		this.state.boxes[0][3] = (short)(this.state.screenY - height / 2 + height);

		// The arrow is drawn on every call but only moves and ages while menuEnabled.
		if (GameState.menuEnabled)
		{
			// Speed grows by 1 per update, so from speed v the distance covered runs v, 2v+1,
			// 3v+3.
			this.state.travelled += this.state.velocity;
			++this.state.velocity;
			++this.state.age;

			// Check if the arrow should land based on
			// lifespan, position, blocking, or collision
			if ( !this.state.landed)
			{
				if (this.state.age > this.state.lifeFrames
					|| this.state.screenY > GameState.panelHeight
					|| this.state.blocked
					|| battleScene.hitBattleTarget(this.state.lane, this.state.boxes, (short)(this.state.screenX - GameData.offsetX), 6, 0)
				)
				{
					// Clamped so the landing effect sits on the panel edge rather than below it.
					if (this.state.screenY > GameState.panelHeight)
						this.state.screenY = (short)GameState.panelHeight;

					this.state.landed = true;
				}
			}

			// Increment animation frame or reset based on frame delay
			if (this.frameCounter > 1)
			{
				++this.state.animOffset;
				if (this.state.animOffset > 1)
					this.state.animOffset = 0;

				this.frameCounter = 0;
			}
			else
			{
				++this.frameCounter;
			}

			// If landed, trigger landing effect and deactivate arrow
			if (this.state.landed)
			{
				this.state.age = 0;
				this.state.active = false;
				this.effects.spawnBoom(this.owner, this.state.screenX, this.state.screenY, 0, (byte)1, true);
			}
		}
	}
}
