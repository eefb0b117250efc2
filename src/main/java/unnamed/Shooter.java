/*
 * Runs an enemy that spirals in toward a point beside its home x and then fires. attackStep and
 * pursue share a pattern: on actionFrame 0 they pick a centre 120 units left or right of homeX and
 * take the enemy's current angle and distance from it. On later calls they walk the enemy along a
 * shrinking orbit around that centre. attackStep then launches a magic ball and a beam and
 * recoils, while pursue just restarts the orbit; both set spriteIndex at the end.
 */
package unnamed;

import engineModule.GameCanvas;

public final class Shooter extends Enemy {
   String[] imagePaths = {"/res/battle/monster/shuyao/0.png", "/res/battle/monster/shuyao/1.png", "/res/battle/monster/shuyao/2.png"};
   private int[] rowsA = new int[1];
   private int[] rowsB = new int[1];
   private int[] framePattern = new int[]{0, 1, 2};
   private int[] frameIndexes = new int[]{2};
   private byte frameStep = 1;
   /**
    * A screen x: compared with screenX() for facing, and shifted by GameData.offsetX into world
    * units for the orbit centre.
    */
   int homeX;
   Beam beam;
   MagicBallEffect magicBall;
   BattleScene battleScene;

   public Shooter(int dataId, int hp, EffectManager effects, SmokeEffect smoke, int startX, int startY, BattleScene battleScene) {
      this.setUp(smoke, this.rowsA, this.rowsB, this.framePattern, this.frameIndexes, this.frameStep);
      this.battleScene = battleScene;
      this.state = 0;
      this.magicBall = new MagicBallEffect(true);
      this.moveSpeed = 0;
      this.frameInterval = (short)3;
      this.attackStates = new short[]{0, 7};
      this.hpBar = new GaugeBar();
      ImageCache.loadImages(this.imagePaths);
      this.moveInterval = (short)Painter.randomRange(30, 20);
      this.stateDuration = 20;
      this.alive = true;
      this.hidden = false;
      this.worldX = (short)startX;
      this.worldY = (short)startY;
      this.hitRadius = 64;
      this.heightOffset = 51;
      this.loadData(dataId);
      this.resetHp(hp);
      // The images are loaded earlier in the constructor because setWings is given values derived
      // from the first image's width and height.
      this.setWings(ImageCache.getImage(this.imagePaths[0]).getWidth() / 4 - 20, -ImageCache.getImage(this.imagePaths[0]).getHeight() / 2 - 12, (byte)0);
      this.beam = new Beam();
   }

   public final void attackStep() {
      if(this.actionFrame == 0) {
         this.attacking = false;
         this.stunTimer = (short)2;
         // In this method animTimer and tempX hold the orbit centre, fireDelay the angle in
         // degrees from centre to enemy, cooldown the distance, stunTimer the per-step shrink and
         // kind the turn direction. Because of this, the first orbit step puts the enemy back near
         // where it stands.
         int side = Painter.randomRange(-1, 1);
         short offset;
         if(side >= 0) {
            offset = 120;
         } else {
            offset = -120;
         }

         // A side of 0 or 1 gives +120 and -1 gives -120; the centre x is in world units.
         this.animTimer = (short)(this.homeX + GameData.offsetX + offset);
         this.tempX = (short)(this.attackRange + Painter.randomRange(-80, 40));
         this.fireDelay = (short)Trig.angleTo(this.animTimer, this.tempX, this.worldX, this.worldY);
         this.cooldown = (short)SqrtUtil.isqrt((this.worldX - this.animTimer) * (this.worldX - this.animTimer) + (this.worldY - this.tempX) * (this.worldY - this.tempX));
         ++this.actionFrame;
         this.kind = (byte)Painter.randomRange(0, 1);
         this.beam.progress = 0;
      } else {
         // Here attacking marks the firing phase. It is cleared again on every frame-0 setup.
         if(this.attacking) {
            if(this.actionFrame > 30) {
               this.magicBall.reset();
               this.frameNo = 2;
               int puffDirection = 0;
               // Recoil moves the enemy by -moveSpeed when facing 0 and +moveSpeed when facing 1,
               // slowing by 1 per call. On the ground it leaves a puff at every even nonzero
               // speed.
               if(this.facing == 0) {
                  this.moveX(-this.moveSpeed);
                  puffDirection = 1;
               }

               if(this.facing == 1) {
                  this.moveX(this.moveSpeed);
               }

               --this.moveSpeed;
               if(this.moveSpeed < 0) {
                  this.moveSpeed = 0;
               }

               if(this.worldY + this.jumpOffset == GameState.panelHeight && this.moveSpeed % 2 == 0 && this.moveSpeed != 0) {
                  this.spawner.addPuff(this.worldX - GameData.offsetX, GameState.panelHeight - 5, (byte)puffDirection);
               }

               // The beam grows by an increasing step. From a distance of 0 with stunTimer 30 it
               // goes 30, 80, 150, 240, then 350 capped at 300, with beam.progress one call
               // behind.
               this.beam.progress = this.cooldown;
               this.cooldown += this.stunTimer;
               this.stunTimer += 20;
               if(this.cooldown >= 300) {
                  this.cooldown = 300;
                  this.beam.finished = true;
                  // The attack ends only after the beam reports it is no longer visible;
                  // setAction(4) then hands control on.
                  if(!this.beam.visible) {
                     this.attacking = false;
                     this.setAction(4);
                  }
               }
            } else {
               ++this.actionFrame;
            }
         } else {
            // Each step the distance shrinks by stunTimer, which grows by one up to 10, while the
            // angle turns 2 degrees. Shrinks of 2 through 10 remove 54, then 10 per call, so a
            // 200-unit distance runs out in about 24 steps.
            this.worldX = (short)(this.animTimer + Trig.offsetX(this.fireDelay, this.cooldown));
            this.worldY = (short)(this.tempX + Trig.offsetY(this.fireDelay, this.cooldown));
            this.cooldown -= this.stunTimer;
            ++this.stunTimer;
            if(this.stunTimer > 10) {
               this.stunTimer = 10;
            }

            if(this.kind == 0) {
               this.fireDelay += 2;
            } else {
               this.fireDelay -= 2;
            }

            // When screenX() equals homeX the old facing is kept.
            if(this.screenX() < this.homeX) {
               this.facing = 0;
            } else if(this.screenX() > this.homeX) {
               this.facing = 1;
            }

            // The spiral ends when the distance runs out or the enemy reaches the ground line, and
            // y is pinned to that line. The stop point goes into flapSpeed and flapCount, and the
            // ball and beam fire along angle 0 or 180, with the ball 30 units out toward the side
            // the beam points.
            if(this.cooldown <= 0 || this.worldY + this.jumpOffset >= GameState.panelHeight) {
               this.flapSpeed = this.worldX;
               if(this.worldY + this.jumpOffset >= GameState.panelHeight) {
                  this.worldY = (short)(GameState.panelHeight - this.jumpOffset);
               }

               this.flapCount = this.worldY;
               int ballOffset = 30;
               if(this.facing == 0) {
                  this.fireDelay = 0;
               } else {
                  ballOffset = -30;
                  this.fireDelay = 180;
               }

               if(this.cooldown <= 0) {
                  this.cooldown = 0;
               }

               this.magicBall.setColors(15517951, 12611839);
               this.magicBall.start(this.worldX + ballOffset, this.worldY + this.jumpOffset - 17, 6, 0);
               this.beam.setColors(15517951, 12611839);
               this.beam.setup(this.worldX, this.worldY + this.jumpOffset - 20, this.worldX, this.worldY, this.fireDelay, 0, 0, 2, this.attackPower);
               this.beam.segments = 9;
               // moveSpeed 10 drives the recoil and stunTimer 30 becomes the first beam growth
               // step. actionFrame is still 1 here, so the firing phase counts 30 calls before
               // either takes effect.
               this.moveSpeed = 10;
               this.stunTimer = 30;
               this.frameNo = 1;
               this.attacking = true;
            }
         }
      }

      this.spriteIndex = (short)this.framePattern[this.frameNo];
   }

   /**
    * Same orbit setup as attackStep, but the centre y stays within 40 of attackRange and at least
    * at half the screen height, and the distance shrinks by a steady 2. Reaching centerY or above
    * only pins y there; running out of distance or reaching the ground restarts from actionFrame
    * 0.
    */
   public final void pursue(int value) {
      if(this.actionFrame == 0) {
         int side = Painter.randomRange(-1, 1);
         short offset;
         if(side >= 0) {
            offset = 120;
         } else {
            offset = -120;
         }

         this.animTimer = (short)(this.homeX + GameData.offsetX + offset);
         this.tempX = (short)(this.attackRange + Painter.randomRange(-40, 40));
         if(this.tempX < GameCanvas.screenHeight / 2) {
            this.tempX = (short)(GameCanvas.screenHeight / 2);
         }

         this.fireDelay = (short)Trig.angleTo(this.animTimer, this.tempX, this.worldX, this.worldY);
         this.cooldown = (short)SqrtUtil.isqrt((this.worldX - this.animTimer) * (this.worldX - this.animTimer) + (this.worldY - this.tempX) * (this.worldY - this.tempX));
         ++this.actionFrame;
         this.kind = (byte)Painter.randomRange(0, 1);
      } else {
         this.worldX = (short)(this.animTimer + Trig.offsetX(this.fireDelay, this.cooldown));
         this.worldY = (short)(this.tempX + Trig.offsetY(this.fireDelay, this.cooldown));
         this.cooldown -= 2;
         if(this.kind == 0) {
            this.fireDelay += 2;
         } else {
            this.fireDelay -= 2;
         }

         if(this.screenX() < this.homeX) {
            this.facing = 0;
         } else if(this.screenX() > this.homeX) {
            this.facing = 1;
         }

         if(this.cooldown <= 0 || this.worldY + this.jumpOffset >= GameState.panelHeight || this.worldY + this.jumpOffset <= GameState.centerY) {
            if(this.worldY + this.jumpOffset <= GameState.centerY) {
               this.worldY = (short)(GameState.centerY - this.jumpOffset);
            }

            if(this.cooldown <= 0 || this.worldY + this.jumpOffset >= GameState.panelHeight) {
               this.actionFrame = 0;
            }
         }
      }

      this.spriteIndex = (short)this.rowsB[this.frameNo];
      // The pursuit ends after a random length. Each call compares the counter with maxAttackTimer
      // minus a fresh random 0 to 10, then calls setAction(-1) and resets the counter.
      ++this.attackTimer;
      if(this.attackTimer > this.maxAttackTimer - Painter.randomRange(0, 10)) {
         this.setAction(-1);
         this.attackTimer = 0;
      }

   }
}
