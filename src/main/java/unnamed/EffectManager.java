/*
 * Keeps a list of short animated effects, hit splashes and booms, that callers spawn at world
 * positions. render draws each active effect from one of two five-frame image sets, refreshes its
 * hit box and passes it to the battle scene. It also steps its frame forward, but the hit check
 * and frame stepping run only while GameState.menuEnabled is set. Effects that have run past their
 * last frame are dropped from the list at the end of the same render call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {
   /**
    * Holds EntityFactory objects; each one's entity carries the position, frame, timer and flags
    * that render reads and changes.
    */
   private Vector effects;
   private String[] hitImagePaths = new String[]{"/res/battle/effect/xue1.png", "/res/battle/effect/xue2.png", "/res/battle/effect/xue3.png", "/res/battle/effect/xue4.png", "/res/battle/effect/xue5.png"};
   private String[] boomImagePaths = new String[]{"/res/battle/boom/1.png", "/res/battle/boom/2.png", "/res/battle/boom/3.png", "/res/battle/boom/4.png", "/res/battle/boom/5.png"};
   /**
    * Set by each spawnBoom call and read by render for every boom, so the latest call decides the
    * frame set for all booms on screen.
    */
   private byte variant;

   public EffectManager() {
      // Both image sets are loaded up front because render fetches them by path on every call.
      ImageCache.loadImages(this.hitImagePaths);
      ImageCache.loadImages(this.boomImagePaths);
      this.effects = new Vector();
   }

   public final void spawnBoom(byte variant, int x, int y, int kind, byte flip, boolean large) {
      this.variant = variant;
      this.effects.addElement(new EntityFactory(x, y, 0, (byte)1, true));
   }

   public final void spawnHit(int x, int y, int kind, byte flip, boolean large) {
      this.effects.addElement(new EntityFactory(x, y, kind, (byte)0, false));
   }

   public final void render(Graphics graphics, BattleScene scene) {
      Enumeration items = this.effects.elements();

      EntityFactory effect;
      while(items.hasMoreElements()) {
         if((effect = (EntityFactory)items.nextElement()).entity.active) {
            int flip = 0;
            if(effect.entity.flipped == 1) {
               flip = 1;
            }

            // Hit frames are the default; only entities with boomType 1 switch to the boom set.
            String path = this.hitImagePaths[effect.entity.frameIndex];
            if(effect.entity.boomType == 1) {
               if(this.variant == 0) {
                  path = this.boomImagePaths[effect.entity.frameIndex];
               } else {
                  path = this.boomImagePaths[effect.entity.frameIndex + 5];
               }
            }

            // Only x is shifted by GameData.offsetX, so effects scroll sideways with the view
            // while y stays as given.
            ImageCache.drawClippedImage(graphics, ImageCache.getImage(path), effect.entity.x - GameData.offsetX, effect.entity.y, 0, 0, -ImageCache.getImage(path).getWidth() / 2, -ImageCache.getImage(path).getHeight() / 2, ImageCache.getImage(path).getWidth(), ImageCache.getImage(path).getHeight(), 3, flip);
            // The box is the image's width by height, centred on the effect's screen x and its y.
            if(effect.entity.hasBounds) {
               effect.entity.boxes[0][0] = (short)(effect.entity.x - GameData.offsetX - ImageCache.getImage(path).getWidth() / 2);
               effect.entity.boxes[0][1] = (short)(effect.entity.y - ImageCache.getImage(path).getHeight() / 2);
               effect.entity.boxes[0][2] = (short)(effect.entity.x - GameData.offsetX + ImageCache.getImage(path).getWidth() / 2);
               effect.entity.boxes[0][3] = (short)(effect.entity.y + ImageCache.getImage(path).getHeight() / 2);
            }

            if(GameState.menuEnabled && effect.entity.active) {
               if(effect.entity.hasBounds) {
                  scene.hitBattleTarget(effect.entity.kind, effect.entity.boxes, (short)(effect.entity.x - GameData.offsetX), 6, 0);
               }

               // With frameTimer at 0, each frame lasts three calls: the timer goes 0 to 1, then 1
               // to 2, and on the third call frameIndex advances and the timer resets. Once
               // frameIndex passes 4, the last index of the five-path sets, the effect turns
               // inactive.
               if(effect.entity.frameTimer > 1) {
                  ++effect.entity.frameIndex;
                  if(effect.entity.frameIndex > 4) {
                     effect.entity.active = false;
                  }

                  effect.entity.frameTimer = 0;
               } else {
                  ++effect.entity.frameTimer;
               }
            }
         }
      }

      // A second pass removes effects that went inactive, including ones that finished during the
      // loop above.
      items = this.effects.elements();

      while(items.hasMoreElements()) {
         if(!(effect = (EntityFactory)items.nextElement()).entity.active) {
            this.effects.removeElementAt(this.effects.indexOf(effect));
         }
      }

   }
}
