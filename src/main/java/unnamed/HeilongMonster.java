/*
 * Moves a flying Enemy along spirals. specialAttack(), attackStep() and pursue() each pick a
 * centre near targetX2 on their first call and keep the boss's angle and radius around it in
 * fireDelay and cooldown. Each later call turns that angle by 2 and shrinks the radius. When the
 * radius reaches 0, specialAttack() dashes in a straight line while appending magic balls to the
 * shared bullets vector, attackStep() drops one ball after a pause, and pursue() picks a new
 * centre; the attacks end with setAction(4) and pursue() with setAction(-1). injure() puts the
 * boss in state 5 and seeds six sparks at its position; act() then plays them outward, waits, and
 * plays them inward at a random spot before resuming or entering state 6. Outside state 5, act()
 * blinks the sprite and clears alive after stateDuration.
 */
package unnamed;

import java.util.Vector;
import engineModule.GameCanvas;

/**
 * Flying boss that circles points near the target, dashes while dropping magic balls, and
 * reappears through a six-spark animation whenever injure() puts it in state 5.
 */
public final class HeilongMonster
   extends
      Enemy
{
   /**
    * Frame images loaded by the constructor; frame 1's width sizes the wings, so loadImages() must
    * run before setWings().
    */
   String[] framePaths =
   {
      "/res/battle/monster/heilong/0.png",
      "/res/battle/monster/heilong/1.png",
      "/res/battle/monster/heilong/2.png",
      "/res/battle/monster/heilong/3.png",
      "/res/battle/monster/heilong/4.png"
   };
   /**
    * One-element array handed to setUp(); the constructor sets its only entry to 2 before that
    * call.
    */
   private int[] hitCounts = new int[1];
   /**
    * pursue() forces frameNo to 0 before indexing this, so during pursuit the sprite is frame 1.
    */
   private int[] idleFrames2 =
   {
           1
   };
   /**
    * specialAttack() and attackStep() index this with frameNo, which they set to 0 while spiralling
    * and 1 once the spiral ends.
    */
   private int[] attackFrames2 =
   {
           1, 2
   };
   /**
    * injure() shows entry 0, frame 4, on entering state 5.
    */
   private int[] hitFrames =
   {
           4, 3
   };
   /**
    * Set to 1 in the constructor and passed to setUp() as its last argument.
    */
   private byte phase;
   /**
    * Target x in screen terms: compared with screenX() to set facing, and shifted by
    * GameData.offsetX when a spiral centre is placed.
    */
   int targetX2;
   /**
    * Target y that attackStep() and pursue() use to place their spiral centre.
    */
   int targetY;
   /**
    * List supplied by the caller; specialAttack() and attackStep() append MagicBallEffect objects
    * to it.
    */
   private Vector bullets;
   /**
    * Sparks of the appear animation in act(). injure() spaces them 360 / 6 = 60 degrees apart.
    */
   PlayerStats[] sparks;

   public HeilongMonster( int dataIndex, int startHp, SmokeEffect spawner, int startX, int startY, Vector bullets )
   {
      this.hitCounts[ 0 ] = 2;
      this.phase = 1;
      this.setUp( spawner, hitCounts, idleFrames2, attackFrames2, hitFrames, this.phase );
      this.bullets = bullets;
      this.state = (byte) 4;
      this.moveSpeed = (short) 2;
      this.maxAttackTimer = (short) 30;
      this.attackStates = new short[]
      {
              (short) 4, (short) 7
      };
      this.hpBar = new GaugeBar();
      // Overwrites the 30 set above with 50 plus a random amount; pursue() ends its phase once
      // attackTimer exceeds this.
      this.maxAttackTimer = (short) ( 50 + Painter.randomRange( 0, 20 ) );
      this.gravity = false;
      ImageCache.loadImages( this.framePaths );
      this.stateDuration = (short) 20;
      this.alive = true;
      this.hidden = false;
      // Spawn point is shifted 15 left and 40 up from the given start.
      this.worldX = (short) ( startX - 15 );
      this.worldY = (short) ( startY - 40 );
      this.hasSpecialAttack = true;
      this.hitRadius = (short) 58;
      this.heightOffset = (short) 75;
      this.loadData( dataIndex );
      this.resetHp( startHp );
      // Relies on frame 1 having been loaded earlier in this constructor; the wing x offset is a
      // quarter of its width minus 20.
      this.setWings( ImageCache.getImage( this.framePaths[ 1 ] ).getWidth() / 4 - 20, -42, (byte) 1 );
      // act() and injure() iterate over sparks.length, so this count sets both how many sparks fly
      // and how they are spaced.
      this.sparks = new PlayerStats[ 6 ];
      for( int i = 0; i < this.sparks.length; ++i )
      {
         this.sparks[ i ] = new PlayerStats();
      }
   }

   /**
    * Spiral-then-dash attack. The first call (actionFrame 0) sets up, each call while attacking is
    * false spirals inward, and once the radius hits 0 attacking turns true. After a pause the boss
    * then dashes in a straight line from where the spiral ended, and setAction(4) follows when the
    * radius reaches the screen width.
    */
   public final void specialAttack()
   {
      int ran;
      int offset = 0;
      if( this.actionFrame == 0 )
      {
         this.attacking = false;
         this.frameNo = 0;
         this.stunTimer = 2;
         // A non-negative ran puts the centre to the right of the target and a negative one to the
         // left; kind below picks the turning direction in the same way.
         ran = Painter.randomRange( -1, 1 );
         if( ran >= 0 )
         {
            offset = 20 + Painter.randomRange( 50, 50 );
         }
         else
         {
            offset = -20 - Painter.randomRange( 50, 50 );
         }
         this.animTimer = (short) ( this.targetX2 + GameData.offsetX + offset );
         // Unlike attackStep() and pursue(), the centre height is fixed at half the panel height
         // plus 30 and ignores targetY.
         this.tempX = (short) ( GameState.panelHeight / 2 + 30 );
         // fireDelay and cooldown become the angle and radius of the boss around the centre
         // (animTimer, tempX); every later spiral position is rebuilt from them with
         // Trig.offsetX/offsetY.
         this.fireDelay = (short) Trig.angleTo( this.animTimer, this.tempX, this.worldX, this.worldY );
         // Euclidean distance from the centre, rounded by SqrtUtil.isqrt().
         this.cooldown = (short) SqrtUtil.isqrt( ( this.worldX - this.animTimer ) * ( this.worldX - this.animTimer ) + ( this.worldY - this.tempX ) * ( this.worldY - this.tempX ) );
         ++this.actionFrame;
         this.kind = (byte) Painter.randomRange( 0, 1 );
      }
      else if( this.attacking )
      {
         // actionFrame is 1 when attacking starts, so the dash waits ten calls while it counts up
         // past 10.
         if( this.actionFrame > 10 )
         {
            // The dash starts from the spiral's end point (flapSpeed, flapCount). The radius grows
            // by stunTimer, which itself grows by 3, so from stunTimer 3 the positions use radius
            // 0, 3, 9, 18, 30 and the dash speeds up.
            this.worldX = (short) ( this.flapSpeed + Trig.offsetX( this.fireDelay, this.cooldown ) );
            this.worldY = (short) ( this.flapCount + Trig.offsetY( this.fireDelay, this.cooldown ) );
            this.cooldown += this.stunTimer;
            this.stunTimer += 3;
            // The dash ends once the radius reaches detectRange, which is set to the screen width
            // when the dash begins.
            if( this.cooldown >= this.detectRange )
            {
               this.cooldown = (short) this.detectRange;
               this.attacking = false;
               this.setAction( 4 );
            }
            else
            {
               ++this.waitCounter;
               // waitCounter is zeroed by injure() and attackStep(); once it passes 4, a ball
               // fires on each even count, one every two dash calls.
               if( this.waitCounter > 4 )
               {
                  if( this.waitCounter % 2 == 0 )
                  {
                     this.bullets.addElement( new MagicBallEffect( this.attackPower, this.screenX(), this.screenY() - 30, (byte) 1, (byte) this.facing, 10, 5 ) );
                  }
               }
            }
         }
         else
         {
            ++this.actionFrame;
         }
      }
      else
      {
         // The radius shrinks before the position is rebuilt, by stunTimer, which starts at 2 and
         // grows by 1 up to 10. From radius 100 the cumulative steps 2, 5, 9, 14, ..., 94, 104
         // reach 0 on the fourteenth call.
         this.cooldown -= this.stunTimer;
         ++this.stunTimer;
         if( this.stunTimer > 10 )
         {
            this.stunTimer = 10;
         }
         if( this.kind == 0 )
         {
            this.fireDelay += 2;
         }
         else
         {
            this.fireDelay -= 2;
         }
         this.worldX = (short) ( this.animTimer + Trig.offsetX( this.fireDelay, this.cooldown ) );
         this.worldY = (short) ( this.tempX + Trig.offsetY( this.fireDelay, this.cooldown ) );
         // Faces toward the target; when screenX() equals targetX2 the previous facing is kept.
         if( this.screenX() < this.targetX2 )
         {
            this.facing = 0;
         }
         else if( this.screenX() > this.targetX2 )
         {
            this.facing = 1;
         }
         // Reaching the panel bottom clamps worldY and records the end point, but only a radius of
         // 0 starts the dash; otherwise spiralling goes on at the next call.
         if( this.cooldown <= 0 || this.worldY + this.jumpOffset >= GameState.panelHeight )
         {
            this.flapSpeed = this.worldX;
            if( this.cooldown <= 0 )
            {
               this.cooldown = 0;
            }
            if( this.worldY + this.jumpOffset >= GameState.panelHeight )
            {
               this.worldY = (short) ( GameState.panelHeight - this.jumpOffset );
            }
            this.flapCount = this.worldY;
            if( this.cooldown == 0 )
            {
               if( this.facing == 0 )
               {
                  // Facing 0 (target to the right) dashes at angle 0 and facing 1 at angle 180,
                  // the opposite direction.
                  this.fireDelay = 0;
               }
               else
               {
                  this.fireDelay = 180;
               }
               this.detectRange = GameCanvas.screenWidth;
               this.frameNo = 1;
               this.stunTimer = 3;
               this.attacking = true;
            }
         }
      }
      this.spriteIndex = (short) this.attackFrames2[ this.frameNo ];
   }

   /**
    * Like specialAttack(), but the centre lies 120 px beside the target with random jitter. After
    * the spiral it waits, drops one ball near the target and hands back with setAction(4).
    */
   public final void attackStep()
   {
      int ran;
      int offset = 0;
      if( this.actionFrame == 0 )
      {
         this.attacking = false;
         this.frameNo = 0;
         this.stunTimer = 2;
         ran = Painter.randomRange( -1, 1 );
         if( ran >= 0 )
         {
            offset = 120;
         }
         else
         {
            offset = -120;
         }
         this.animTimer = (short) ( this.targetX2 + GameData.offsetX + offset + Painter.randomRange( -20, 40 ) );
         this.tempX = (short) ( this.targetY + Painter.randomRange( -80, 40 ) );
         this.fireDelay = (short) Trig.angleTo( this.animTimer, this.tempX, this.worldX, this.worldY );
         this.cooldown = (short) SqrtUtil.isqrt( ( this.worldX - this.animTimer ) * ( this.worldX - this.animTimer ) + ( this.worldY - this.tempX ) * ( this.worldY - this.tempX ) );
         ++this.actionFrame;
         this.kind = (byte) Painter.randomRange( 0, 1 );
      }
      else if( this.attacking )
      {
         // Each attacking call counts waitCounter. Once it exceeds 10, one ball with type argument
         // 0 is added, waitCounter is zeroed and setAction(4) ends the attack.
         if( this.actionFrame > 0 )
         {
            if( this.waitCounter > 10 )
            {
               // The ball's x is the target x plus a random amount and its y comes from
               // randomRange(centerY, 10), so it lands by the target rather than at the boss.
               this.bullets.addElement( new MagicBallEffect( this.attackPower, this.targetX2 + Painter.randomRange( -GameCanvas.screenWidth / 2, GameCanvas.screenWidth ),
                                                             Painter.randomRange( GameState.centerY, 10 ), (byte) 0, (byte) this.facing, 10, 5 ) );
               this.setAction( 4 );
               this.waitCounter = 0;
            }
            else
            {
               ++this.waitCounter;
            }
         }
         else
         {
            ++this.actionFrame;
         }
      }
      else
      {
         // Position is taken before the radius shrinks, the reverse of the order in
         // specialAttack().
         this.worldX = (short) ( this.animTimer + Trig.offsetX( this.fireDelay, this.cooldown ) );
         this.worldY = (short) ( this.tempX + Trig.offsetY( this.fireDelay, this.cooldown ) );
         // Shrink and turn follow the same rules as specialAttack(): stunTimer from 2 up to 10,
         // and 2 degrees per call in the direction kind picked.
         this.cooldown -= this.stunTimer;
         ++this.stunTimer;
         if( this.stunTimer > 10 )
         {
            this.stunTimer = 10;
         }
         if( this.kind == 0 )
         {
            this.fireDelay += 2;
         }
         else
         {
            this.fireDelay -= 2;
         }
         if( this.screenX() < this.targetX2 )
         {
            this.facing = 0;
         }
         else if( this.screenX() > this.targetX2 )
         {
            this.facing = 1;
         }
         if( this.cooldown <= 0 || this.worldY + this.jumpOffset >= GameState.panelHeight )
         {
            this.flapSpeed = this.worldX;
            if( this.worldY + this.jumpOffset >= GameState.panelHeight )
            {
               this.worldY = (short) ( GameState.panelHeight - this.jumpOffset );
            }
            this.flapCount = this.worldY;
            if( this.cooldown <= 0 )
            {
               this.cooldown = 0;
            }
            if( this.cooldown == 0 )
            {
               // At the centre, moveSpeed becomes 10, stunTimer 30 and frameNo 1 switches the
               // sprite; the attacking branch takes over on the next call.
               this.moveSpeed = (short) 10;
               this.stunTimer = (short) 30;
               this.frameNo = 1;
               this.attacking = true;
            }
         }
      }
      this.spriteIndex = (short) this.attackFrames2[ this.frameNo ];
   }

   /**
    * Runs state 5 as three steps chosen by actionLock: 1 spirals the sparks outward, 2 waits and
    * picks a new spot, and 3 spirals them inward there. Any other state blinks the boss and ends
    * it after stateDuration.
    */
   public final void act()
   {
      int i;
      if( this.state == 5 )
      {
         if( this.actionLock == 1 )
         {
            for( i = 0; i < this.sparks.length; ++i )
            {
               if( this.sparks[ i ].active )
               {
                  // Each spark's position is taken before it moves. The angle then advances by
                  // speed, the radius by half of it, and speed rises by 3; from speed 5 the angle
                  // steps are +5, +8, +11 and the radius steps +2, +4, +5.
                  this.sparks[ i ].posX = (short) ( ( this.sparks[ i ].originX + Trig.offsetX( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
                  this.sparks[ i ].posY = (short) ( ( this.sparks[ i ].originY + Trig.offsetY( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
                  this.sparks[ i ].angle += this.sparks[ i ].speed;
                  this.sparks[ i ].radius += this.sparks[ i ].speed / 2;
                  this.sparks[ i ].speed += 3;
                  if( this.sparks[ i ].angle > 360 )
                  {
                     this.sparks[ i ].angle -= 360;
                  }
                  // A spark stops once its radius passes the screen width, leaving the radius at
                  // screenWidth for the inward pass.
                  if( this.sparks[ i ].radius > GameCanvas.screenWidth )
                  {
                     this.sparks[ i ].radius = GameCanvas.screenWidth;
                     this.sparks[ i ].active = false;
                  }
               }
            }
            // Returns while any spark is still active; only when the loop reaches the last index
            // with none active does step 2 begin.
            for( i = 0; i < this.sparks.length; ++i )
            {
               if( this.sparks[ i ].active )
               {
                  return;
               }
               if( i == this.sparks.length - 1 )
               {
                  this.actionLock = 2;
               }
            }
         }
         else if( this.actionLock == 2 )
         {
            // stateTimer was zeroed by injure(), so step 2 lasts eleven calls before all sparks
            // gather at one random point.
            ++this.stateTimer;
            if( this.stateTimer > 10 )
            {
               this.stateTimer = 0;
               this.actionLock = 3;
               // Both coordinates come from Painter.randomRange() with bounds built from the
               // screen size; x is shifted by GameData.offsetX into world terms.
               short randX = (short) Painter.randomRange( 0 + GameData.offsetX, GameCanvas.screenWidth - this.hitRadius / 2 + GameData.offsetX );
               short randY = (short) Painter.randomRange( GameCanvas.screenHeight / 2 - 30, GameState.panelHeight - ( GameCanvas.screenHeight / 2 - 30 ) );
               for( i = 0; i < this.sparks.length; ++i )
               {
                  this.sparks[ i ].originX = randX;
                  this.sparks[ i ].originY = randY;
                  // Sparks keep the angle, radius and speed they had at the end of step 1, so they
                  // reappear on that circle around the new origin.
                  this.sparks[ i ].posX = (short) ( ( this.sparks[ i ].originX + Trig.offsetX( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
                  this.sparks[ i ].posY = (short) ( ( this.sparks[ i ].originY + Trig.offsetY( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
                  this.sparks[ i ].active = true;
               }
            }
         }
         else if( this.actionLock == 3 )
         {
            for( i = 0; i < this.sparks.length; ++i )
            {
               if( this.sparks[ i ].active )
               {
                  this.sparks[ i ].posX = (short) ( ( this.sparks[ i ].originX + Trig.offsetX( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
                  this.sparks[ i ].posY = (short) ( ( this.sparks[ i ].originY + Trig.offsetY( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
                  // Mirror of step 1: the angle and radius fall by speed and speed/2, and speed
                  // falls by 3 but not below 1. A spark stops when its radius drops below 0.
                  this.sparks[ i ].angle -= this.sparks[ i ].speed;
                  this.sparks[ i ].radius -= this.sparks[ i ].speed / 2;
                  this.sparks[ i ].speed -= 3;
                  if( this.sparks[ i ].speed < 1 )
                  {
                     this.sparks[ i ].speed = 1;
                  }
                  if( this.sparks[ i ].angle < 0 )
                  {
                     // Wraps a negative angle back into 0..360; step 1 wraps only above 360.
                     this.sparks[ i ].angle = (short) ( 360 + this.sparks[ i ].angle );
                  }
                  if( this.sparks[ i ].radius < 0 )
                  {
                     this.sparks[ i ].radius = 0;
                     this.sparks[ i ].active = false;
                  }
               }
            }
            for( i = 0; i < this.sparks.length; ++i )
            {
               if( this.sparks[ i ].active )
               {
                  return;
               }
               if( i == this.sparks.length - 1 )
               {
                  // Wings hidden by injure() return only after every spark has come back. A boss
                  // with no hp left enters state 6 here with the hit effect instead of resuming.
                  this.wingsVisible = true;
                  if( this.hp <= 0 )
                  {
                     this.state = 6;
                     this.stateTimer = 0;
                     this.frameNo = 0;
                     this.effects.spawn( this.screenX(), this.screenY(), this.hitRadius, this.heightOffset, 10, (byte) 1 );
                  }
                  else
                  {
                     this.setAction( -1 );
                  }
               }
            }
         }
      }
      else
      {
         // Outside state 5 the sprite shows while stateTimer % 5 is 0 to 2 and hides at 3 or 4,
         // and alive is cleared once stateTimer has passed stateDuration.
         if( this.stateTimer > this.stateDuration )
         {
            this.alive = false;
            return;
         }
         ++this.stateTimer;
         if( this.stateTimer % 5 < 3 )
         {
            this.hidden = false;
         }
         else
         {
            this.hidden = true;
         }
      }
   }

   /**
    * Unless the boss is in state 12 or 7, restarts the state 5 sequence: counters are cleared,
    * actionLock is set to 1, and the current position becomes the origin for the sparks and for
    * flapSpeed/flapCount.
    */
   public final void injure( short recoil, short jump, boolean chase )
   {
      int i;
      if( this.state != 12 && this.state != 7 )
      {
         this.appearing = true;
         this.spawnTimer = 0;
         this.actionFrame = 0;
         this.state = ( (byte) 5 );
         this.spriteIndex = (short) this.hitFrames[ 0 ];
         this.moveTimer = 0;
         this.waitCounter = 0;
         this.attackTimer = 0;
         this.stateTimer = 0;
         this.idleTimer = 0;
         this.stunTimer = 0;
         this.attacking = false;
         this.actionLock = 1;
         this.flapSpeed = this.worldX;
         this.flapCount = this.worldY;
         for( i = 0; i < this.sparks.length; ++i )
         {
            this.sparks[ i ].active = true;
            this.sparks[ i ].originX = this.worldX;
            this.sparks[ i ].originY = this.worldY;
            // Because i + 1 is used, the angles are 60, 120, ..., 360. With 7 sparks the integer
            // division would give 51 and stop at 357.
            this.sparks[ i ].angle = (short) ( 360 / this.sparks.length * ( i + 1 ) );
            this.sparks[ i ].posX = (short) ( ( this.sparks[ i ].originX + Trig.offsetX( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
            this.sparks[ i ].posY = (short) ( ( this.sparks[ i ].originY + Trig.offsetY( this.sparks[ i ].angle, this.sparks[ i ].radius ) ) );
            this.sparks[ i ].radius = (short) 0;
            this.sparks[ i ].speed = (short) 5;
         }
         this.wingsVisible = false;
      }
      // blinking is set on every hit, including in states 12 and 7.
      this.blinking = true;
      // Death is checked after the reset, so zero or negative hp goes straight to state 6 even
      // when state 5 was just entered.
      if( this.hp <= 0 )
      {
         this.state = (byte) 6;
         this.stateTimer = 0;
         this.effects.spawn( this.screenX(), this.screenY(), this.hitRadius, this.heightOffset, 10, (byte) 1 );
      }
   }

   /**
    * Repeated inward spirals around points beside the target. The radius shrinks by a fixed 2 per
    * call, and when it reaches 0 or the panel bottom, actionFrame 0 makes the next call choose a
    * new centre. attackTimer counts every call, so with maxAttackTimer 60 the 61st call ends
    * pursuit through setAction(-1).
    */
   public final void pursue( int value )
   {
      int ran;
      int offset = 0;
      if( this.actionFrame == 0 )
      {
         ran = Painter.randomRange( -1, 1 );
         if( ran >= 0 )
         {
            offset = 120;
         }
         else
         {
            offset = -120;
         }
         this.animTimer = (short) ( this.targetX2 + GameData.offsetX + offset );
         // Centre y is targetY plus a random offset, but never less than half the screen height.
         this.tempX = (short) ( this.targetY + Painter.randomRange( -40, 40 ) );
         if( this.tempX < GameCanvas.screenHeight / 2 )
         {
            this.tempX = (short) ( GameCanvas.screenHeight / 2 );
         }
         this.fireDelay = (short) Trig.angleTo( this.animTimer, this.tempX, this.worldX, this.worldY );
         this.cooldown = (short) SqrtUtil.isqrt( ( this.worldX - this.animTimer ) * ( this.worldX - this.animTimer ) + ( this.worldY - this.tempX ) * ( this.worldY - this.tempX ) );
         ++this.actionFrame;
         this.kind = (byte) Painter.randomRange( 0, 1 );
      }
      else
      {
         this.worldX = (short) ( this.animTimer + Trig.offsetX( this.fireDelay, this.cooldown ) );
         this.worldY = (short) ( this.tempX + Trig.offsetY( this.fireDelay, this.cooldown ) );
         this.cooldown -= 2;
         if( this.kind == 0 )
         {
            this.fireDelay += 2;
         }
         else
         {
            this.fireDelay -= 2;
         }
         if( this.screenX() < this.targetX2 )
         {
            this.facing = 0;
         }
         else if( this.screenX() > this.targetX2 )
         {
            this.facing = 1;
         }
         // Keeps worldY + jumpOffset from going above GameState.centerY by clamping without
         // restarting; only radius 0 or the panel bottom restarts the spiral.
         if( this.cooldown <= 0 || this.worldY + this.jumpOffset >= GameState.panelHeight || this.worldY + this.jumpOffset <= GameState.centerY )
         {
            if( this.worldY + this.jumpOffset <= GameState.centerY )
            {
               this.worldY = (short) ( GameState.centerY - this.jumpOffset );
            }
            if( this.cooldown <= 0 || this.worldY + this.jumpOffset >= GameState.panelHeight )
            {
               this.actionFrame = 0;
            }
         }
      }
      this.frameNo = 0;
      this.spriteIndex = (short) this.idleFrames2[ this.frameNo ];
      ++this.attackTimer;
      if( this.attackTimer > this.maxAttackTimer )
      {
         this.setAction( -1 );
         this.attackTimer = 0;
      }
   }
}
