/*
 * Runs one side-scrolling battle against the foes listed in GameSession.slots. load picks
 * background layers by map tier and builds the shared effect managers, the player and one
 * EntityHolder per foe, counting them into GameSession.counter. update, gated by GameData.paused,
 * drives the intro camera pan, tutorial dialog, fleeing gauge and reward queue. render draws every
 * layer and also moves iron balls, ticks foes, resolves strikes through hitBattleTarget (foe on
 * player) and attackUnits (player on foe), and removes dead foes with their drops. When counter
 * reaches zero, victory is queued; each key press then lets update consume one reward message, and
 * after the last the scene returns to MapScene.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engineModule.GameCanvas;
import engineModule.Layer;
import engineModule.SceneStack;

/**
 * Battle scene. load sets up the background, HUD, player and foes; update drives the intro pan,
 * scripted dialog, rewards and fleeing; render draws and also advances the fight.
 */
public final class BattleScene extends Layer {
   /**
    * Layer paths copied from bgPathList by load. drawBackground reads index 0 as the far layer, 1
    * as the middle layer and 2 as the ground, and reads index 3 as the parallax strip only when
    * parallax is set, which only the four-entry sets do.
    */
   private String[] bgFiles;
   /**
    * Grouped by map tier in load: entries 0 to 3 for tier 4, 4 to 6 for tier 3, 7 to 10 for tier
    * 5, and 11 to 13 for tiers 1 and 2. Within each four-entry group, the first three are the far,
    * middle and ground layers and the last is the parallax strip.
    */
   private String[] bgPathList = new String[]{"/res/battle/bg/tree/3.png", "/res/battle/bg/tree/1.png", "/res/battle/bg/tree/2.png", "/res/battle/bg/tree/4.png", "/res/battle/bg/cave/0.png", "/res/battle/bg/cave/1.png", "/res/battle/bg/cave/2.png", "/res/battle/bg/bigtree/3.png", "/res/battle/bg/bigtree/1.png", "/res/battle/bg/bigtree/2.png", "/res/battle/bg/bigtree/4.png", "/res/battle/bg/base/0.png", "/res/battle/bg/base/1.png", "/res/battle/bg/base/2.png"};
   /**
    * Two scratch slots for drawBackground. Slot 0 is reused for each layer in turn (far, then
    * middle, then ground), and slot 1 holds only the parallax strip.
    */
   private Image[] bgImages;
   /**
    * Screen-sized offscreen image that drawBackground composes the layers into. render blits it
    * once per frame at the shake offset, so the per-tile drawing stays out of the main Graphics.
    */
   private Image bgBuffer;
   /**
    * Index 0 is the HP bar image, 1 the fuel bar image, and 2 the player panel drawn at the top
    * left. The bar images are clipped to the current share rather than scaled.
    */
   private String[] hpSlotPaths = new String[]{"/res/battle/player/hpimg/slot0.png", "/res/battle/player/hpimg/slot1.png", "/res/battle/player/hpimg/player.png"};
   /**
    * Indexes 0 to 5 are slot icons, chosen by itemCounts[i] - 1 for slots 0 and 1 and fixed at 4
    * and 5 for slots 2 and 3. Index 6 is the head drawn over the panel.
    */
   private String[] hpIconPaths = new String[]{"/res/battle/player/hpimg/icon/1.png", "/res/battle/player/hpimg/icon/2.png", "/res/battle/player/hpimg/icon/3.png", "/res/battle/player/hpimg/icon/4.png", "/res/battle/player/hpimg/icon/5.png", "/res/battle/player/hpimg/icon/6.png", "/res/battle/player/hpimg/icon/head.png"};
   /**
    * Digit strip that render cuts into ten equal columns for the slot key numbers and stock
    * counts.
    */
   private String smallNumPath = "/res/alluse/smallnum.png";
   /**
    * Digit strip that render cuts into twelve equal columns for the two numbers over the bottom
    * frame.
    */
   private String numPath = "/res/alluse/num1.png";
   private String hpFramePath = "/res/battle/player/hpimg/bgframe.png";
   /**
    * Skill level images for the bottom frame, read with itemCounts[i] - 1, so they cover slot
    * values 1 to 4.
    */
   private String[] hpLevelPaths = new String[]{"/res/battle/player/hpimg/1.png", "/res/battle/player/hpimg/2.png", "/res/battle/player/hpimg/3.png", "/res/battle/player/hpimg/4.png"};
   private Graphics bgGraphics;
   private BattlePlayer player;
   /**
    * Last camera values used by drawBackground. That method always sets mapScrollX to -offsetX
    * clamped and mapScrollY to -35, so the redraw test in render, which compares mapScrollX with
    * +offsetX and mapScrollY with 0, holds on every frame.
    */
   private int mapScrollX;
   private int mapScrollY;
   private StoneEffect stoneEffect;
   private ParticleLayer particleLayer;
   private DamageNumberView damageNumbers;
   private BulletManager[] obstacles = new BulletManager[2];
   /**
    * One EntityHolder per foe, filled in load in slot order. render removes an actor once it is no
    * longer alive, after paying out its drops.
    */
   private Vector actors;
   /**
    * Player skill shot groups, shared with BattlePlayer by reference. It is null unless load finds
    * a qualifying slot value, and render checks for null before using it.
    */
   private Vector shots;
   private EffectManager effectManager;
   private SkillEffects skillEffects;
   private Vector arrows;
   private Vector magicBalls;
   private SmokeEffect smokeEffect;
   /**
    * Queue of RewardMessage entries. render shows only the head, and update pays out and removes
    * the head after a key press sets winEndDone.
    */
   private Vector rewards;
   /**
    * Arrow drawn under the victory panel while more than one message is queued. render moves it
    * each frame to bob by winScrollY.
    */
   private ArrowIndicator msgBar;
   private MainMenu systemMenu;
   private String[] sysLabels = new String[]{"系統"};
   private String[] arrowBallPaths = new String[]{"/res/battle/arrow/ball0.png", "/res/battle/arrow/ball1.png"};
   private String[] comboPaths = new String[]{"/res/battle/lianji.png", "/res/battle/num.png"};
   /**
    * Player attack from calcAttack, added to the power of every strike in attackUnits.
    */
   private int hitBase = 0;
   /**
    * Player defense from calcDefense, subtracted from foe power in hitBattleTarget.
    */
   private int defense = 0;
   /**
    * Critical chance in percent from calcSpeed. attackUnits compares it, plus the caller's bonus,
    * against a roll from randomRange(0, 100).
    */
   private int critBase = 0;
   private GlowEffect glowEffect;
   private SuperSkillManager superSkills;
   private LightEffect lightEffect;
   /**
    * Package-visible list of Beam objects. render draws every beam and then drops the ones whose
    * visible flag is false.
    */
   Vector beams;
   /**
    * Dialog lines parsed in load for the tutorial battle. update reads them in pairs indexed by
    * GameData.tutorialLine.
    */
   private String[] talkLines;
   private IronBallManager ironBallManager;
   /**
    * Scroll of the far layer when parallax is on. drawBackground decrements it and wraps it back
    * by one tile width when it passes a whole tile.
    */
   private int bgOffsetX = 0;
   /**
    * Frame counter that makes bgOffsetX move one pixel on about every second drawBackground call.
    */
   private int bgAnimFrame = 0;
   /**
    * True while the player stands at the flee position. update sets and clears it, and render
    * shows the flee text and gauge while it holds.
    */
   private boolean fleeing;
   /**
    * Ticks waited before the next dialog pair is shown. It is forced to 50 for the "-3" and "-2"
    * lines.
    */
   private int talkWait = 0;
   /**
    * Intro pan state used by update while GameSession.muted is set: 0 pans right, -1 holds, and 1
    * pans back. load starts it at 0.
    */
   private byte phase = -1;
   /**
    * The pair of lines handed to EventScript. Slot 0 is read when a wait begins, and slot 1 just
    * before the scene change.
    */
   private String[] talkText = new String[2];
   private int phaseTimer;
   /**
    * Set by load for tiers 4 and 5. It enables the far-layer drift and the extra strip in
    * drawBackground.
    */
   private boolean parallax = false;
   private String lastCountText = "";
   /**
    * Frames the revive notice has been shown. render clears player.revived after 11 frames.
    */
   private byte warnTimer = 0;
   /**
    * Created once, on the first flee, with snap set. Each new flee resets it to 100, and update
    * drains it.
    */
   private GaugeBar fleeGauge;
   /**
    * Alternates 0 and 1 while fleeing, so the gauge drains only on every second tick.
    */
   private int fleeStep = 0;
   /**
    * Vertical offset of the combo digits. render lowers it to -2 and then resets it, and each
    * reset advances comboCount by one.
    */
   private int comboY;
   private String winFramePath = "/res/frame.png";
   /**
    * Bob offset from 0 to 3 for the message arrow, stepped in update from winScrollTimer.
    */
   private int winScrollY;
   private int winScrollTimer;
   /**
    * Set by the first key press after victory. update consumes one reward and clears it, so each
    * press advances one message.
    */
   private boolean winEndDone;
   /**
    * Set once, when counter reaches zero. It blocks player input and foe strikes in
    * hitBattleTarget and turns on the victory panel.
    */
   private boolean winEnded;
   /**
    * Combo number on screen. It climbs toward enemyCount - 1 one step at a time, so it shows only
    * from the second hit on.
    */
   private int comboCount;
   /**
    * Frames since the last hit once the display has caught up. Past 30, render calls resetCombo.
    */
   private short comboTimer;
   /**
    * Hits landed by attackUnits since the last resetCombo.
    */
   private int enemyCount;
   /**
    * Key digits drawn under the four slots, in slot order.
    */
   private int[] slotKeys = new int[]{1, 3, 7, 9};
   /**
    * Stock counts for slots 2 and 3, filled by refreshItemCounts and drawn right-aligned over
    * those slots when non-zero.
    */
   private int[] extraCounts = new int[2];
   /**
    * Sum of exp from killed foes. At victory it is shown and applied, and render copies it into
    * lastCountText each frame.
    */
   private int expEarned = 0;
   private int moneyEarned = 0;
   /**
    * Quest items queued this battle. It is added to the collected count so that queued drops
    * cannot exceed the quest target.
    */
   private byte rewardCount = 0;

   public BattleScene() {
      super(new LoadingScreen((byte)0));
   }

   /**
    * The order of steps matters. bgFiles and bgBuffer must exist before drawBackground runs.
    * glowEffect and superSkills must be built before BattlePlayer, which receives them. shots must
    * be decided before the player is built, because the player gets the list reference, null
    * included.
    */
   public final void load() {
      GameSession.locked = true;
      ImageCache.clearCache();
      ImageCache.loadImage(this.hpFramePath);
      ImageCache.loadImages(this.hpLevelPaths);
      ImageCache.loadImage(this.numPath);
      int mapTier;
      // Tier 4 takes entries 0 to 3 with parallax, tier 3 takes 4 to 6, tier 5 takes 7 to 10 with
      // parallax, and tiers 1 and 2 take 11 to 13. Only the two parallax tiers get a fourth entry,
      // which drawBackground reads as the strip.
      if((mapTier = new MapTables().getMapTier(GameData.mapId)) == 4) {
         this.bgFiles = new String[4];
         this.bgFiles[0] = this.bgPathList[0];
         this.bgFiles[1] = this.bgPathList[1];
         this.bgFiles[2] = this.bgPathList[2];
         this.bgFiles[3] = this.bgPathList[3];
         this.parallax = true;
      } else if(mapTier == 3) {
         this.bgFiles = new String[3];
         this.bgFiles[0] = this.bgPathList[4];
         this.bgFiles[1] = this.bgPathList[5];
         this.bgFiles[2] = this.bgPathList[6];
      } else if(mapTier == 5) {
         this.bgFiles = new String[4];
         this.bgFiles[0] = this.bgPathList[7];
         this.bgFiles[1] = this.bgPathList[8];
         this.bgFiles[2] = this.bgPathList[9];
         this.bgFiles[3] = this.bgPathList[10];
         this.parallax = true;
      } else if(mapTier == 1 || mapTier == 2) {
         this.bgFiles = new String[3];
         this.bgFiles[0] = this.bgPathList[11];
         this.bgFiles[1] = this.bgPathList[12];
         this.bgFiles[2] = this.bgPathList[13];
      }

      // Two slots are enough because drawBackground fetches each layer image into slot 0 just
      // before drawing it.
      this.bgImages = new Image[2];
      ImageCache.loadImages(this.bgFiles);
      // The buffer matches the screen, so drawBackground fills and clips tiles against the screen
      // size, and render can blit it at the shake offset in a single call.
      this.bgBuffer = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.bgGraphics = this.bgBuffer.getGraphics();
      if(this.parallax) {
         new BulletManager();
      }

      // Save slot 0 turns on the tutorial battle. That fixes the foes to ids 2 and 7, adds the
      // maximum HP and fuel, sets slots 0 and 1 to 3 and 4 and sets two skill levels. update undoes this once the
      // rewards are consumed.
      if(GameData.saveSlot == 0) {
         GameData.tutorialBattle = true;
      }

      if(GameData.tutorialBattle) {
         this.talkLines = new ResourceParser().parseEntries("/talk/talk1");
         (GameSession.slots = new int[2])[0] = 2;
         GameSession.slots[1] = 7;
         GameData.addHp(GameData.calcMaxHp());
         GameData.addFuel(GameData.calcMaxFuel());
         GameData.itemCounts[0] = 3;
         GameData.itemCounts[1] = 4;
         GameData.skillLevels[0][2] = 1;
         GameData.skillLevels[0][3] = 1;
      }

      // Setting muted with phase 0 starts the intro pan in update. With menuEnabled false,
      // keyPressed ignores player actions until the pan returns and re-enables it.
      GameSession.muted = true;
      GameState.menuEnabled = false;
      this.phase = 0;
      // drawBackground, called next, overwrites mapScrollX with -offsetX clamped, so this value
      // lasts only until that call.
      this.mapScrollX = GameData.offsetX;
      this.mapScrollY = 0;
      this.drawBackground();
      // The menu gets a single label. keyPressed routes keys to it while GameState.screen is not
      // 0.
      this.systemMenu = new MainMenu(this.sysLabels);
      this.beams = new Vector();
      this.stoneEffect = new StoneEffect();
      this.particleLayer = new ParticleLayer();
      this.damageNumbers = new DamageNumberView();
      this.effectManager = new EffectManager();
      this.smokeEffect = new SmokeEffect();
      this.ironBallManager = new IronBallManager(this.smokeEffect);
      this.skillEffects = new SkillEffects();

      // The shot list exists only when slot 0 or 1 holds 1, 2 or 4. Otherwise it stays null and
      // render skips it.
      for(int i = 0; i < 2; ++i) {
         if(GameData.itemCounts[i] == 1 || GameData.itemCounts[i] == 2 || GameData.itemCounts[i] == 4) {
            this.shots = new Vector();
         }
      }

      // glowEffect is shared. Either slot holding 2 creates it, and a 4 creates it if still
      // missing, because SuperSkillManager needs it.
      if((GameData.itemCounts[0] == 2 || GameData.itemCounts[1] == 2) && this.glowEffect == null) {
         this.glowEffect = new GlowEffect();
      }

      if(GameData.itemCounts[0] == 4 || GameData.itemCounts[1] == 4) {
         if(this.glowEffect == null) {
            this.glowEffect = new GlowEffect();
         }

         this.superSkills = new SuperSkillManager(this.glowEffect, this);
      }

      this.arrows = new Vector();
      this.magicBalls = new Vector();
      this.actors = new Vector();
      this.lightEffect = new LightEffect();
      // The player gets the same shot list (possibly null), effect managers and this scene. What
      // it adds there is drawn and hit-tested by render.
      this.player = new BattlePlayer(this.smokeEffect, this.stoneEffect, this.particleLayer, this.damageNumbers, this.effectManager, this.shots, this.obstacles, this.skillEffects, this.glowEffect, this.superSkills, this.lightEffect, this);
      ImageCache.loadImages(this.hpSlotPaths);
      ImageCache.loadImages(this.hpIconPaths);
      ImageCache.loadImage(this.smallNumPath);
      ImageCache.loadImages(this.arrowBallPaths);
      // These three values are read once per battle. attackUnits and hitBattleTarget use them
      // without recalculating.
      this.hitBase = GameData.calcAttack();
      this.defense = GameData.calcDefense();
      this.critBase = GameData.calcSpeed();
      // counter counts living foes. It is set here to the number of slots, decremented in render
      // for each removed foe, and read by update, where zero means victory.
      GameSession.counter = 0;
      MonsterTable levels = new MonsterTable();

      for(int i = 0; i < GameSession.slots.length; ++i) {
         // Each foe starts off the first screen, at x = 2 * screenWidth - 90 + 30 * index,
         // standing on panelHeight. With screenWidth 240, two foes start at x 390 and 420, which
         // the intro pan to offsetX 240 brings into view.
         this.actors.addElement(new EntityHolder(GameSession.slots[i], 0, this.magicBalls, this.effectManager, this.smokeEffect, levels.lookup(GameSession.slots[i], (byte)2), (short)(2 * GameCanvas.screenWidth - 90 + i * 30), (short)GameState.panelHeight, levels.lookup(GameSession.slots[i], (byte)1), this.ironBallManager, this));
         ++GameSession.counter;
      }

      ImageCache.loadImages(this.comboPaths);
      ImageCache.loadImage(this.winFramePath);
      this.rewards = new Vector();
      // Initial position only. render repositions the arrow every frame before drawing it under
      // the victory panel.
      this.msgBar = new ArrowIndicator(GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 + 60);
      // Run here so extraCounts is valid before the first render, and so slots 2 and 3 with no
      // stock are cleared before the HUD draws them.
      this.refreshItemCounts();
      MusicPlayer.play("/mid/1.mid", -1);
      GameData.isPlaying = true;
   }

   /**
    * Counts stock for the quick slots itemCounts[2] and [3] into extraCounts[0] and [1]. A slot
    * with no stock left is cleared to 0.
    */
   private void refreshItemCounts() {
      for(int i = 0; i < 2; ++i) {
         if(GameData.itemCounts[i + 2] != 0) {
            // With no weapons table, or an empty one, the count is 0. The check below then clears
            // the slot. For example, itemCounts[2] = 15 with a weapons value of 0 ends with
            // itemCounts[2] = 0, and render hides that slot's icon and count.
            if(GameData.weapons != null && GameData.weapons.entries != null && GameData.weapons.entries.length != 0) {
               this.extraCounts[i] = GameData.weapons.getValue(GameData.itemCounts[i + 2]);
            } else {
               this.extraCounts[i] = 0;
            }

            if(this.extraCounts[i] == 0) {
               GameData.itemCounts[i + 2] = 0;
            }
         } else {
            this.extraCounts[i] = 0;
         }
      }

   }

   /**
    * Composes the whole background into bgBuffer: a black fill, the far layer tiled from
    * bgOffsetX, the parallax strip and middle layer tiled from mapScrollX, and then the ground
    * drawn in two stacked rows. Every tile is offset by shakeX and shakeY.
    */
   private void drawBackground() {
      // Clamping keeps mapScrollX between -screenWidth and 0, so the camera covers two screen
      // widths. With screenWidth 240, an offsetX of 300 gives -300, which is clamped to -240.
      this.mapScrollX = -GameData.offsetX;
      this.mapScrollY = -35;
      if(this.parallax) {
         // Trace from bgAnimFrame 0: it decrements and goes to 1, decrements and goes to 2, then
         // resets to 0 and rises to 1, decrements and goes to 2, and so on. After the first call,
         // bgOffsetX drops one pixel every second call.
         if(this.bgAnimFrame % 5 < 2) {
            --this.bgOffsetX;
         } else {
            this.bgAnimFrame = 0;
         }

         ++this.bgAnimFrame;
      }

      if(this.mapScrollX > 0) {
         this.mapScrollX = 0;
      }

      if(this.mapScrollX < -GameCanvas.screenWidth) {
         this.mapScrollX = -GameCanvas.screenWidth;
      }

      this.bgGraphics.setColor(0);
      this.bgGraphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.bgImages[0] = ImageCache.getImage(this.bgFiles[0]);
      if(this.parallax) {
         this.bgImages[1] = ImageCache.getImage(this.bgFiles[3]);
      }

      int width = this.bgImages[0].getWidth();

      // The index runs from -1 to 2 * screenWidth / width, so it spans two screens plus a spare
      // tile, and the test skips tiles wholly off screen. With screenWidth 240 and width 100, i
      // runs from -1 to 4.
      for(int i = -1; i < 2 * GameCanvas.screenWidth / width + 1; ++i) {
         if(this.bgOffsetX + i * width >= -width && this.bgOffsetX + i * width <= GameCanvas.screenWidth) {
            this.bgGraphics.drawImage(this.bgImages[0], this.bgOffsetX + GameData.shakeX + i * width, this.mapScrollY + GameData.shakeY, 20);
         }
      }

      if(this.parallax) {
         // Wrapping after the far layer is drawn keeps bgOffsetX within one tile of zero. With
         // width 100, a value of -101 becomes -1, and the tiling looks the same.
         if(this.bgOffsetX < -this.bgImages[0].getWidth()) {
            this.bgOffsetX = this.bgImages[0].getWidth() + this.bgOffsetX;
         }

         for(int i = -1; i < 2 * GameCanvas.screenWidth / width + 1; ++i) {
            if(this.mapScrollX + i * width >= -width && this.mapScrollX + i * width <= GameCanvas.screenWidth) {
               // The strip sits 32 pixels above the bottom edge of the far layer image and scrolls
               // with the camera, not with bgOffsetX.
               this.bgGraphics.drawImage(this.bgImages[1], this.mapScrollX + GameData.shakeX + i * width, this.mapScrollY + GameData.shakeY + this.bgImages[0].getHeight() - 32, 20);
            }
         }
      }

      this.bgImages[0] = ImageCache.getImage(this.bgFiles[1]);
      int midWidth = this.bgImages[0].getWidth();

      for(int i = -1; i < 2 * GameCanvas.screenWidth / midWidth + 1; ++i) {
         if(this.mapScrollX + i * midWidth >= -midWidth && this.mapScrollX + i * midWidth <= GameCanvas.screenWidth) {
            // The middle layer is placed so that its top is three of its own heights above the
            // screen bottom, shifted by mapScrollY.
            this.bgGraphics.drawImage(this.bgImages[0], this.mapScrollX + GameData.shakeX + i * midWidth, this.mapScrollY + GameCanvas.screenHeight - this.bgImages[0].getHeight() * 3 + GameData.shakeY, 20);
         }
      }

      // The middle height is saved before slot 0 is reused, because the ground rows start two
      // middle heights above the screen bottom.
      int midHeight = this.bgImages[0].getHeight();
      this.bgImages[0] = ImageCache.getImage(this.bgFiles[2]);
      int groundWidth = this.bgImages[0].getWidth();

      // The ground loop spans three screen widths. Each visible column is drawn twice, one ground
      // image height apart.
      for(int i = -1; i < 3 * GameCanvas.screenWidth / groundWidth + 1; ++i) {
         if(this.mapScrollX + i * groundWidth >= -groundWidth && this.mapScrollX + i * groundWidth <= GameCanvas.screenWidth) {
            for(int row = 0; row < 2; ++row) {
               this.bgGraphics.drawImage(this.bgImages[0], this.mapScrollX + GameData.shakeX + i * groundWidth, this.mapScrollY - (midHeight << 1) + row * this.bgImages[0].getHeight() + GameCanvas.screenHeight + GameData.shakeY, 20);
            }
         }
      }

   }

   /**
    * All of update runs only while GameData.paused is true. The foe updates in render and
    * keyPressed test the same flag, so clearing it freezes the battle logic while render keeps
    * drawing.
    */
   public final void update() {
      if(GameData.paused) {
         // ready kills every living actor once: each gets a hit, then its HP is lowered by its
         // full amount. render then removes them and pays out their drops as for normal kills.
         if(GameSession.ready) {
            Enumeration actorEnum = this.actors.elements();

            while(actorEnum.hasMoreElements()) {
               EntityHolder actor = (EntityHolder)actorEnum.nextElement();
               if(actor.isAlive()) {
                  actor.applyInjury((short)0, (short)0, false);
                  actor.takeDamage(-actor.getHp());
               }
            }

            GameSession.ready = false;
         }

         // Screen 1 is the system menu opened from keyPressed. Keeping menuEnabled false there
         // stops player input and the combo logic.
         if(GameState.screen == 1) {
            GameState.menuEnabled = false;
         }

         // The pan moves offsetX by 10 per tick. From 0 with screenWidth 240, it takes 24 ticks
         // out, holds until phaseTimer passes 10 (11 ticks), and takes 24 ticks back. At the end
         // it unmutes and enables the menu, which lets the player act.
         if(GameSession.muted) {
            if(this.phase == 0) {
               if((GameData.offsetX += 10) >= GameCanvas.screenWidth) {
                  GameData.offsetX = GameCanvas.screenWidth;
                  this.phase = -1;
               }
            } else if(this.phase == -1) {
               ++this.phaseTimer;
               if(this.phaseTimer > 10) {
                  this.phaseTimer = 0;
                  this.phase = 1;
               }
            } else if(this.phase == 1 && (GameData.offsetX -= 10) <= 0) {
               GameData.offsetX = 0;
               this.phase = -1;
               GameSession.muted = false;
               GameState.menuEnabled = true;
            }
         }

         // Scripted dialog, only in the tutorial battle with saveSlot 0. talkLines is read in pairs
         // starting at tutorialLine, so each pair needs its second line. The wait counts 50 ticks
         // while soundOn is true; lines "-3" and "-2" skip the wait.
         if(!GameSession.muted && GameData.tutorialBattle && GameData.saveSlot == 0) {
            if(this.talkWait == 0) {
               this.talkText[0] = this.talkLines[GameData.tutorialLine];
            }

            if(GameSession.soundOn) {
               ++this.talkWait;
            }

            if(this.talkText[0].equals("-3") || this.talkText[0].equals("-2")) {
               this.talkWait = 50;
            }

            if(this.talkWait >= 50) {
               this.talkText[1] = this.talkLines[GameData.tutorialLine + 1];
               // A back buffer is created before EventScript replaces the scene, and menuEnabled
               // is cleared so that no player input slips through while the dialog shows.
               SceneStack.createBackBuffer(GameCanvas.screenWidth, GameCanvas.screenHeight);
               SceneStack.changeScene(new EventScript(this.talkText, true));
               GameData.tutorialLine += 2;
               GameState.menuEnabled = false;
               // Once every pair is used, saveSlot becomes 1. This ends this block and lets
               // attackUnits damage foes, since it skips every foe while saveSlot is 0. The player
               // is also centred on screen.
               if(GameData.tutorialLine > this.talkLines.length - 1) {
                  GameData.saveSlot = 1;
                  this.player.setPosX(GameCanvas.screenWidth / 2);
               }

               // Clearing soundOn stops talkWait from counting, so the next pair waits until
               // soundOn is set true again.
               GameSession.soundOn = false;
               this.talkWait = 0;
            }
         }

         if(this.player != null) {
            this.player.update();
            // After the player uses an item, the stock for slots 2 and 3 is recounted, and slots
            // that ran out are cleared.
            if(this.player.usedItem) {
               this.refreshItemCounts();
               this.player.usedItem = false;
            }

            // Fleeing starts when the player sits exactly at x = bodyWidth in animState 4. Each
            // new start resets the gauge to 100 and fleeStep to 0. Moving away or changing
            // animState ends it, and the gauge keeps its value until the next start.
            if(!this.fleeing && this.player.getPosX() == this.player.bodyWidth && this.player.animState == 4) {
               this.fleeing = true;
               if(this.fleeGauge == null) {
                  this.fleeGauge = new GaugeBar();
                  this.fleeGauge.snap = true;
               }

               this.fleeGauge.initValue(100);
               this.fleeStep = 0;
            } else if(this.fleeing && (this.player.getPosX() != this.player.bodyWidth || this.player.animState != 4)) {
               this.fleeing = false;
            }
         }

         // Victory is queued once, behind any drop messages already waiting: a kind 0 message with
         // moneyEarned, a kind 9998 message with expEarned, and a kind 9999 message with the level
         // read before addExpToNext, added only when addExpToNext returns true.
         if(!this.winEnded && GameSession.counter == 0) {
            this.winEnded = true;
            this.rewards.addElement(new RewardMessage(0, this.moneyEarned));
            this.rewards.addElement(new RewardMessage(9998, this.expEarned));
            short level = GameData.getLevel();
            if(GameData.addExpToNext(-this.expEarned)) {
               this.rewards.addElement(new RewardMessage(9999, level));
            }
         } else if(this.winEnded) {
            Enumeration rewardEnum;
            if((rewardEnum = this.rewards.elements()).hasMoreElements()) {
               RewardMessage reward = (RewardMessage)rewardEnum.nextElement();
               if(this.winEndDone) {
                  if(reward.kind == 0) {
                     GameData.addMoney(reward.amount);
                  }

                  if(reward.kind > 0 && reward.kind < 9998) {
                     if(reward.kind < 100) {
                        GameData.weapons.add(reward.kind, 1);
                     } else if(reward.kind < 600) {
                        GameData.armors.add(reward.kind, 1);
                     } else if(reward.kind >= 600) {
                        ++GameData.slotData[1][3];
                        if(GameData.slotData[1][3] > GameData.slotData[1][2]) {
                           GameData.slotData[1][3] = GameData.slotData[1][2];
                        }
                     }
                  }

                  // The head is the first element, so indexOf returns 0 here.
                  this.rewards.removeElementAt(this.rewards.indexOf(reward));
                  this.winEndDone = false;
                  // When the last message is consumed, the session flags are cleared, the tutorial
                  // setup from load is undone, and the scene returns to the map.
                  if(this.rewards.size() == 0) {
                     GameSession.encounter = 0;
                     GameSession.dirty = false;
                     GameSession.locked = false;
                     if(GameData.tutorialBattle) {
                        GameData.tutorialBattle = false;
                        GameData.itemCounts[0] = 1;
                        GameData.itemCounts[1] = 0;
                        GameData.skillLevels[0][2] = 0;
                        GameData.skillLevels[0][3] = 0;
                     }

                     SceneStack.restart(new MapScene());
                  }
               }
            }

            // winScrollY gains 1 on odd timer ticks and wraps after 3. winScrollTimer cycles from
            // 0 to 5, so the arrow steps through 0, 1, 2, 3 and back to 0.
            if(GameState.menuEnabled) {
               this.winScrollY += this.winScrollTimer % 2;
               if(this.winScrollY > 3) {
                  this.winScrollY = 0;
               }

               ++this.winScrollTimer;
               if(this.winScrollTimer > 5) {
                  this.winScrollTimer = 0;
               }
            }
         }

         // Clearing both held flags whenever input is off stops the player walking on through the
         // pan, dialog or menu, even if a key release is missed.
         if(!GameState.menuEnabled) {
            this.player.leftHeld = false;
            this.player.rightHeld = false;
         }

         // Fleeing drains the gauge every second tick, because fleeStep alternates between 0 and 1
         // and each drain resets it. From 100 at 2 per drain that is 50 drains, about 100 ticks.
         // With unlockFlags[5] set it is 10 per drain, so 10 drains, about 20 ticks. The drain is
         // blocked while dirty or in the tutorial, where render shows the cannot-flee text instead.
         if(this.fleeing && !GameSession.dirty && !GameData.tutorialBattle && GameState.menuEnabled) {
            if(this.fleeStep > 0) {
               int drain = -2;
               if(GameData.unlockFlags[5] == 1) {
                  drain = -10;
               }

               this.fleeGauge.adjust(drain);
               if(this.fleeGauge.current <= 0) {
                  this.fleeGauge.current = 0;
                  GameSession.encounter = 0;
                  GameSession.locked = false;
                  SceneStack.restart(new MapScene());
               }

               this.fleeStep = 0;
               return;
            }

            ++this.fleeStep;
         }
      }

   }

   /**
    * Game logic runs here as well as drawing: iron balls move and hit, actors update and attack,
    * dead actors pay out and are removed, and the combo counter advances. All of it ticks once per
    * render call.
    */
   public final void render(Graphics g) {
      // The clip is reset to the full screen before the background blit, so an earlier clip left
      // by HUD or effect drawing cannot cut it.
      Painter.setClipRect(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if(this.mapScrollX != GameData.offsetX || this.mapScrollY != 0) {
         this.drawBackground();
      }

      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // The whole background moves by the shake offset in one blit, on top of the per-tile shake
      // applied in drawBackground.
      g.drawImage(this.bgBuffer, GameData.shakeX, GameData.shakeY, 20);
      this.smokeEffect.render(g);
      // The first pass draws, moves and hit-tests each active ball. The second pass removes the
      // inactive ones, and a landed thrown ball first spawns five swung fragments.
      if(this.ironBallManager != null) {
         IronBallManager balls = this.ironBallManager;
         Painter.resetClip(g);
         Enumeration effectEnum = balls.effects.elements();

         while(effectEnum.hasMoreElements()) {
            IronBall effect;
            if((effect = (IronBall)effectEnum.nextElement()).stats.active) {
               if(effect.stats.kind == 0) {
                  int flip = 0;
                  // Thrown balls are flipped when facing is 0. Swung balls use the transform
                  // stored in their stats instead.
                  if(effect.stats.facing == 0) {
                     flip = 1;
                  }

                  ImageCache.drawClippedImage(g, ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]), effect.stats.x - GameData.offsetX - ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getWidth() / 2, effect.stats.y - ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getHeight() / 2, 0, 0, 0, 0, ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getWidth(), ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getHeight(), 20, flip);
               } else {
                  ImageCache.drawClippedImage(g, ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]), effect.stats.x - GameData.offsetX - ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getWidth() / 2, effect.stats.y - ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getHeight() / 2, 0, 0, 0, 0, ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getWidth(), ImageCache.getImage(balls.ironballImagePaths[effect.stats.frame]).getHeight(), 20, effect.stats.transform);
               }

               if(effect.stats.kind == 0) {
                  // thrown ball: fly forward, fall, stop on the ground
                  if(effect.stats.facing == 1) {
                     effect.stats.x -= effect.stats.speedX;
                  } else {
                     effect.stats.x += effect.stats.speedX;
                  }

                  // Rising by speedY and then lowering speedY by one gives an arc. With speedY 4,
                  // the ball rises 4, 3, 2, 1, 0 and then falls 1, 2, and so on, until its centre
                  // is within 8 pixels of panelHeight. There it is pinned and deactivated.
                  effect.stats.y -= effect.stats.speedY;
                  --effect.stats.speedY;
                  if(effect.stats.y + 8 >= GameState.panelHeight) {
                     effect.stats.y = (short)(GameState.panelHeight - 8);
                     effect.stats.active = false;
                  }

                  // The sprite frame advances every second tick and cycles through 0, 1 and 2.
                  if(effect.stats.tick > 0) {
                     ++effect.stats.frame;
                     if(effect.stats.frame > 2) {
                        effect.stats.frame = 0;
                     }

                     effect.stats.tick = 0;
                  } else {
                     ++effect.stats.tick;
                  }
               } else if(effect.stats.kind != 0) {
                  // swung ball: circle around its origin while the spin runs down
                  if(effect.stats.tick > 1) {
                     --effect.stats.spin;
                     if(effect.stats.spin <= 0) {
                        effect.stats.spin = 0;
                        effect.stats.active = false;
                     } else {
                        balls.smoke.addPuff(effect.stats.x - GameData.offsetX, effect.stats.y, (byte)effect.stats.facing);
                     }

                     effect.stats.tick = 0;
                  } else {
                     ++effect.stats.tick;
                  }

                  effect.stats.angle += effect.stats.spin;
                  effect.stats.x = (short)(effect.stats.originX + Trig.offsetX(effect.stats.angle, effect.stats.radius));
                  effect.stats.y = (short)(effect.stats.originY + Trig.offsetY(effect.stats.angle, effect.stats.radius));
               }

               // The strike box is 16 by 16, centred on the ball in screen coordinates. Power 0
               // means hitBattleTarget falls back to randomRange(1, 9) whenever defense is not
               // negative.
               if(effect.stats.active) {
                  effect.stats.boxes[0][0] = (short)(effect.stats.x - GameData.offsetX - 8);
                  effect.stats.boxes[0][1] = (short)(effect.stats.y - 8);
                  effect.stats.boxes[0][2] = (short)(effect.stats.x - GameData.offsetX + 8);
                  effect.stats.boxes[0][3] = (short)(effect.stats.y + 8);
                  int hitType = 5;
                  if(effect.stats.kind != 0) {
                     hitType = 7;
                  }

                  this.hitBattleTarget(0, effect.stats.boxes, (short)(effect.stats.x - GameData.offsetX), hitType, 0);
               }
            }
         }

         Enumeration finishedEnum = balls.effects.elements();

         while(finishedEnum.hasMoreElements()) {
            IronBall effect;
            if(!(effect = (IronBall)finishedEnum.nextElement()).stats.active) {
               if(effect.stats.kind == 0) {
                  // Fragment angles start at 230, 270 and 310 plus a random term for the first
                  // three. The fourth is near 180, and the fifth is 0 or a little below. Fragments
                  // with an angle above 270 get direction 0, so the one starting at 310 goes one
                  // way and those near 230 the other.
                  for(int i = 0; i < 5; ++i) {
                     int angle = 230 + i % 5 * 40 + Painter.randomRange(-10, 20);
                     int direction = 1;
                     if(i % 5 == 3) {
                        angle = 180 + Painter.randomRange(0, 30);
                     } else if(i % 5 == 4) {
                        angle = -Painter.randomRange(0, 30);
                     }

                     if(angle > 270) {
                        direction = 0;
                     }

                     balls.addBall(effect.stats.x, effect.stats.y, 1, direction, 0, 0, angle, Painter.randomRange(3, 5));
                  }
               }

               balls.effects.removeElementAt(balls.effects.indexOf(effect));
            }
         }
      }

      // The combo label is anchored at its top right on the screen edge at y 30. The digits, each
      // one tenth of the strip width, are placed to its left, so more digits start further left.
      short screenWidth = GameCanvas.screenWidth;
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if(this.comboCount >= 1) {
         g.drawImage(ImageCache.getImage(this.comboPaths[0]), screenWidth, 30, 24);
         Painter.drawSymbols(g, ImageCache.getImage(this.comboPaths[1]), screenWidth - ImageCache.getImage(this.comboPaths[0]).getWidth() - String.valueOf(this.comboCount).length() * ImageCache.getImage(this.comboPaths[1]).getWidth() / 10, 31 + this.comboY, ImageCache.getImage(this.comboPaths[1]).getWidth() / 10, ImageCache.getImage(this.comboPaths[1]).getHeight(), 0, String.valueOf(this.comboCount));
      }

      // comboY reaches -2 every second frame, so comboCount steps up by one every two frames until
      // it equals enemyCount - 1. With enemyCount 5, it reaches 4 after 8 frames. Once it has
      // caught up, comboTimer runs, and after 31 frames with no hit it calls resetCombo, unless
      // superReady is set or the skill mode is 4.
      if(GameState.menuEnabled) {
         if(this.comboCount < this.enemyCount - 1) {
            --this.comboY;
            if(this.comboY < -1) {
               this.comboY = 0;
               ++this.comboCount;
               if(this.comboCount > this.enemyCount - 1) {
                  this.comboCount = this.enemyCount - 1;
               }
            }
         } else if(this.enemyCount - 1 > 0 && !this.player.superReady) {
            byte skillMode = this.player.getSkillMode();
            if(skillMode != 4) {
               if(this.comboTimer > 30) {
                  this.resetCombo();
               } else {
                  ++this.comboTimer;
               }
            }
         }
      }

      // For each living foe, the code draws it when on screen, updates it when input is on and
      // paused is true, rebuilds its hit and attack boxes in screen coordinates, and then checks
      // its strike on the player. Dead foes drop through to the payout block below.
      Enumeration actorEnum = this.actors.elements();

      while(actorEnum.hasMoreElements()) {
         EntityHolder actor;
         if((actor = (EntityHolder)actorEnum.nextElement()).isAlive()) {
            short targetX = (short)this.player.getPosX();
            short targetY = (short)this.player.getBottomY();
            switch(actor.kind) {
            case 1: {
               ChengguanMonster monster = actor.chengguan;
               // A foe is drawn only when its screen x lies within half a hit radius of the screen
               // edges and it has not risen above the top.
               if(monster.worldX - GameData.offsetX >= -monster.hitRadius / 2 && monster.worldX - GameData.offsetX <= GameCanvas.screenWidth + monster.hitRadius / 2 && monster.worldY + monster.jumpOffset >= 0) {
                  monster.render(g, monster.frameImagePaths[monster.spriteIndex], 0, 0);
               }

               if(GameState.menuEnabled && GameData.paused) {
                  monster.update(targetX, targetY);
               }

               // The hit box is hitRadius wide, centred on screenX, and heightOffset tall, ending
               // at the feet. For screenX 100, hitRadius 40, heightOffset 60 and screenY 200, the
               // box is (80, 140, 120, 200).
               monster.hitBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
               monster.hitBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
               monster.hitBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
               monster.hitBoxes[0][3] = (short)monster.screenY();
               // During state 7 on lungeFrame, the attack box covers the half of the body on the
               // facing side, right of centre for facing 0. At any other time the box is zeroed
               // and attacking is cleared.
               if(monster.state == 7 && monster.spriteIndex == monster.lungeFrame) {
                  monster.attacking = true;
                  if(monster.facing == 0) {
                     monster.attackBoxes[0][0] = (short)monster.screenX();
                     monster.attackBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
                     monster.attackBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
                     monster.attackBoxes[0][3] = (short)monster.screenY();
                     // This break leaves the switch, not the actor loop, so the strike check below
                     // still runs for this foe.
                     break;
                  }

                  monster.attackBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
                  monster.attackBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
                  monster.attackBoxes[0][2] = (short)monster.screenX();
                  monster.attackBoxes[0][3] = (short)monster.screenY();
                  break;
               }

               monster.attackBoxes[0][0] = 0;
               monster.attackBoxes[0][1] = 0;
               monster.attackBoxes[0][2] = 0;
               monster.attackBoxes[0][3] = 0;
               monster.attacking = false;
               break;
            }
            case 2: {
               HudieMonster monster = actor.hudie;
               int effectDy = 0;
               int effectDx = 0;
               // The player's x and bottom y are passed into these two fields each frame before
               // drawing and updating.
               monster.tempY = targetX;
               monster.attackRange = targetY;
               if(monster.worldX - GameData.offsetX >= -monster.hitRadius / 2 && monster.worldX - GameData.offsetX <= GameCanvas.screenWidth + monster.hitRadius / 2 && monster.worldY + monster.jumpOffset >= 0) {
                  // The foot is pinned at panelHeight, so a drop never draws the foe below the
                  // ground line.
                  if(monster.worldY + monster.jumpOffset >= GameState.panelHeight) {
                     monster.worldY = (short)(GameState.panelHeight - monster.jumpOffset);
                  }

                  monster.render(g, monster.hudieFrames[monster.spriteIndex], 0, 0);
                  // The attack effect sits height + 13 pixels above the foot and loops through
                  // effectFrames. Its box is armed only once actionFrame (the swoop's wait count)
                  // reaches 10, and it uses the image the frame counter has just advanced to.
                  if(monster.attacking) {
                     int flip = 0;
                     effectDx = -monster.hitRadius / 2;
                     if(monster.facing == 0) {
                        flip = 1;
                        effectDx = -monster.hitRadius / 2;
                     }

                     effectDy = 0 - (monster.heightOffset + 13);
                     monster.phase = 0;
                     ImageCache.drawClippedImage(g, ImageCache.getImage(monster.effectFrames[monster.effectFrame]), monster.worldX + effectDx - GameData.offsetX, monster.worldY + effectDy + monster.jumpOffset, 0, 0, 0, 0, ImageCache.getImage(monster.effectFrames[monster.effectFrame]).getWidth(), ImageCache.getImage(monster.effectFrames[monster.effectFrame]).getHeight(), 20, flip);
                     ++monster.effectFrame;
                     if(monster.effectFrame > monster.effectFrames.length - 1) {
                        monster.effectFrame = 0;
                     }
                  } else {
                     monster.phase = 1;
                  }
               }

               if(GameState.menuEnabled && GameData.paused) {
                  monster.update(targetX, targetY);
               }

               monster.hitBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
               monster.hitBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
               monster.hitBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
               monster.hitBoxes[0][3] = (short)monster.screenY();
               // effectDx and effectDy stay 0 when the foe was not drawn this frame, so an
               // off-screen armed box is placed at the foe's own position.
               if(monster.attacking && monster.actionFrame >= 10) {
                  monster.attackBoxes[0][0] = (short)(monster.worldX + effectDx - GameData.offsetX);
                  monster.attackBoxes[0][1] = (short)(monster.worldY + effectDy + monster.jumpOffset);
                  monster.attackBoxes[0][2] = (short)(monster.worldX + effectDx - GameData.offsetX + ImageCache.getImage(monster.effectFrames[monster.effectFrame]).getWidth());
                  monster.attackBoxes[0][3] = (short)(monster.worldY + effectDy + monster.jumpOffset + ImageCache.getImage(monster.effectFrames[monster.effectFrame]).getHeight());
                  break;
               }

               monster.attackBoxes[0][0] = 0;
               monster.attackBoxes[0][1] = 0;
               monster.attackBoxes[0][2] = 0;
               monster.attackBoxes[0][3] = 0;
               break;
            }
            case 3: {
               Shooter monster = actor.shooter;
               // The player's x and bottom y go into homeX and attackRange each frame.
               monster.homeX = targetX;
               monster.attackRange = targetY;
               if(monster.worldX - GameData.offsetX >= -monster.hitRadius / 2 && monster.worldX - GameData.offsetX <= GameCanvas.screenWidth + monster.hitRadius / 2 && monster.worldY + monster.jumpOffset >= 0) {
                  if(monster.worldY + monster.jumpOffset >= GameState.panelHeight) {
                     monster.worldY = (short)(GameState.panelHeight - monster.jumpOffset);
                  }

                  monster.render(g, monster.imagePaths[monster.spriteIndex], 0, 0);
               }

               // The beam and magic ball are drawn even when the body is off screen. This case
               // sets no attack box, so only attacking as set by the shooter itself reaches the
               // strike check below.
               monster.beam.draw(g, monster.battleScene);
               if(monster.magicBall != null && monster.magicBall.active) {
                  monster.magicBall.render(g);
               }

               if(GameState.menuEnabled && GameData.paused) {
                  monster.update(targetX, targetY);
               }

               // In states 5 and 6 the magic ball is reset and the beam hidden after each update.
               if(monster.state == 6 || monster.state == 5) {
                  monster.magicBall.reset();
                  monster.beam.visible = false;
               }

               monster.hitBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
               monster.hitBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
               monster.hitBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
               monster.hitBoxes[0][3] = (short)monster.screenY();
               break;
            }
            case 4: {
               HooliganMonster monster = actor.hooligan;
               int shakeX = 0;
               if(monster.worldX - GameData.offsetX >= -monster.hitRadius / 2 && monster.worldX - GameData.offsetX <= GameCanvas.screenWidth + monster.hitRadius / 2 && monster.worldY + monster.jumpOffset >= 0) {
                  // In state 4 the body shakes sideways using a four-entry table indexed by
                  // frameNo and mirrored by facing, so frameNo must stay within 0 to 3.
                  if(monster.state == 4) {
                     int[] shake = new int[]{-5, 5, -5, -8};
                     if(monster.facing == 1) {
                        shakeX = shake[monster.frameNo];
                     } else {
                        shakeX = -shake[monster.frameNo];
                     }
                  }

                  monster.render(g, monster.imagePaths[monster.spriteIndex], shakeX, 0);
               }

               if(GameState.menuEnabled && GameData.paused) {
                  monster.update(targetX, targetY);
               }

               monster.hitBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
               monster.hitBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
               monster.hitBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
               monster.hitBoxes[0][3] = (short)monster.screenY();
               if(monster.state == 7 && monster.spriteIndex == monster.lungeFrame) {
                  monster.attacking = true;
                  if(monster.facing == 0) {
                     monster.attackBoxes[0][0] = (short)monster.screenX();
                     monster.attackBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
                     monster.attackBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
                     monster.attackBoxes[0][3] = (short)monster.screenY();
                     break;
                  }

                  monster.attackBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
                  monster.attackBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
                  monster.attackBoxes[0][2] = (short)monster.screenX();
                  monster.attackBoxes[0][3] = (short)monster.screenY();
                  break;
               }

               monster.attackBoxes[0][0] = 0;
               monster.attackBoxes[0][1] = 0;
               monster.attackBoxes[0][2] = 0;
               monster.attackBoxes[0][3] = 0;
               monster.attacking = false;
               break;
            }
            case 5: {
               HuoyaojingMonster monster = actor.huoyaojing;
               // The player's position goes into originX and originY each frame.
               monster.originX = targetX;
               monster.originY = targetY;
               if(monster.worldX - GameData.offsetX >= -monster.hitRadius / 2 && monster.worldX - GameData.offsetX <= GameCanvas.screenWidth + monster.hitRadius / 2 && monster.worldY + monster.jumpOffset >= 0) {
                  if(monster.worldY + monster.jumpOffset >= GameState.panelHeight) {
                     monster.worldY = (short)(GameState.panelHeight - monster.jumpOffset);
                  }

                  // Sprite 2 is drawn with drawOffset 2, and every other sprite with 0.
                  if(monster.spriteIndex == 2) {
                     monster.drawOffset = 2;
                  } else {
                     monster.drawOffset = 0;
                  }

                  monster.render(g, monster.huoyaojingFrames[monster.spriteIndex], 0, 0);
               }

               monster.beam.draw(g, monster.battleScene);
               if(monster.magicBall != null && monster.magicBall.active) {
                  monster.magicBall.render(g);
               }

               if(GameState.menuEnabled && GameData.paused) {
                  monster.update(targetX, targetY);
               }

               if(monster.state == 6 || monster.state == 5) {
                  monster.magicBall.reset();
                  monster.beam.visible = false;
               }

               monster.hitBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
               monster.hitBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
               monster.hitBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
               monster.hitBoxes[0][3] = (short)monster.screenY();
               break;
            }
            case 6: {
               ManMonster monster = actor.man;
               if(monster.worldX - GameData.offsetX >= -monster.hitRadius / 2 && monster.worldX - GameData.offsetX <= GameCanvas.screenWidth + monster.hitRadius / 2 && monster.worldY + monster.jumpOffset >= 0) {
                  monster.render(g, monster.manFrames[monster.spriteIndex], 0, 0);
               }

               if(GameState.menuEnabled && GameData.paused) {
                  monster.update(targetX, targetY);
               }

               monster.hitBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
               monster.hitBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
               monster.hitBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
               monster.hitBoxes[0][3] = (short)monster.screenY();
               // Unlike the other melee types, the box stays armed on every frame from lungeFrame
               // onward.
               if(monster.state == 7 && monster.spriteIndex >= monster.lungeFrame) {
                  monster.attacking = true;
                  if(monster.facing == 0) {
                     monster.attackBoxes[0][0] = (short)monster.screenX();
                     monster.attackBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
                     monster.attackBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
                     monster.attackBoxes[0][3] = (short)monster.screenY();
                     break;
                  }

                  monster.attackBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
                  monster.attackBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
                  monster.attackBoxes[0][2] = (short)monster.screenX();
                  monster.attackBoxes[0][3] = (short)monster.screenY();
                  break;
               }

               monster.attackBoxes[0][0] = 0;
               monster.attackBoxes[0][1] = 0;
               monster.attackBoxes[0][2] = 0;
               monster.attackBoxes[0][3] = 0;
               monster.attacking = false;
               break;
            }
            case 7: {
               HeilongMonster monster = actor.heilong;
               monster.targetX2 = targetX;
               monster.targetY = targetY;
               // While hidden, nothing is drawn, but update and the box rebuild still run.
               if(!monster.hidden) {
                  if(monster.facing == 0) {
                     monster.setWingOffset(ImageCache.getImage(monster.framePaths[1]).getWidth() / 4, -42);
                  } else {
                     monster.setWingOffset(ImageCache.getImage(monster.framePaths[1]).getWidth() / 4 - 20, -42);
                  }

                  // In state 5 the body is drawn once at each active spark. This leaves worldX and
                  // worldY at the last active spark, which the boxes below then use.
                  if(monster.state == 5) {
                     for(int i = 0; i < monster.sparks.length; ++i) {
                        if(monster.sparks[i].active) {
                           monster.worldX = monster.sparks[i].posX;
                           monster.worldY = monster.sparks[i].posY;
                           monster.render(g, monster.framePaths[monster.spriteIndex], 0, 0);
                        }
                     }
                  } else {
                     monster.render(g, monster.framePaths[monster.spriteIndex], 0, 0);
                  }
               }

               if(GameState.menuEnabled && GameData.paused) {
                  monster.update(targetX, targetY);
               }

               monster.hitBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
               monster.hitBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
               monster.hitBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
               monster.hitBoxes[0][3] = (short)monster.screenY();
               // This type arms a full-width box on sprite 3 of state 7, covering both sides, and
               // does not clear attacking here.
               if(monster.state == 7 && monster.spriteIndex == 3) {
                  monster.attackBoxes[0][0] = (short)(monster.screenX() - monster.hitRadius / 2);
                  monster.attackBoxes[0][1] = (short)(monster.screenY() - monster.heightOffset);
                  monster.attackBoxes[0][2] = (short)(monster.screenX() + monster.hitRadius / 2);
                  monster.attackBoxes[0][3] = (short)monster.screenY();
                  break;
               }

               monster.attackBoxes[0][0] = 0;
               monster.attackBoxes[0][1] = 0;
               monster.attackBoxes[0][2] = 0;
               monster.attackBoxes[0][3] = 0;
               break;
            }
            default:
               break;
            }

            // Strikes are checked only in state 7 and while the player is not flinching. Types 6
            // and 7 use hit type 6 with knock 8, type 1 uses hit type 6 with knock 6, and the
            // others use hit type 5 with no knock.
            if(!this.player.flinching && actor.getState() == 7) {
               boolean attacking;
               switch(actor.kind) {
               case 1:
                  attacking = actor.chengguan.attacking;
                  break;
               case 2:
                  attacking = actor.hudie.attacking;
                  break;
               case 3:
                  attacking = actor.shooter.attacking;
                  break;
               case 4:
                  attacking = actor.hooligan.attacking;
                  break;
               case 5:
                  attacking = actor.huoyaojing.attacking;
                  break;
               case 6:
                  attacking = actor.man.attacking;
                  break;
               case 7:
                  attacking = actor.heilong.attacking;
                  break;
               default:
                  attacking = false;
                  break;
               }

               if(attacking) {
                  int hitType = 5;
                  int knock = 0;
                  if(actor.kind != 6 && actor.kind != 7) {
                     if(actor.kind == 1) {
                        hitType = 6;
                        knock = 6;
                     }
                  } else {
                     hitType = 6;
                     knock = 8;
                  }

                  int power;
                  switch(actor.kind) {
                  case 1:
                     power = actor.chengguan.attackPower;
                     break;
                  case 2:
                     power = actor.hudie.attackPower;
                     break;
                  case 3:
                     power = actor.shooter.attackPower;
                     break;
                  case 4:
                     power = actor.hooligan.attackPower;
                     break;
                  case 5:
                     power = actor.huoyaojing.attackPower;
                     break;
                  case 6:
                     power = actor.man.attackPower;
                     break;
                  case 7:
                     power = actor.heilong.attackPower;
                     break;
                  default:
                     power = 0;
                     break;
                  }

                  short[][] attackBoxes;
                  switch(actor.kind) {
                  case 1:
                     attackBoxes = actor.chengguan.attackBoxes;
                     break;
                  case 2:
                     attackBoxes = actor.hudie.attackBoxes;
                     break;
                  case 3:
                     attackBoxes = actor.shooter.attackBoxes;
                     break;
                  case 4:
                     attackBoxes = actor.hooligan.attackBoxes;
                     break;
                  case 5:
                     attackBoxes = actor.huoyaojing.attackBoxes;
                     break;
                  case 6:
                     attackBoxes = actor.man.attackBoxes;
                     break;
                  case 7:
                     attackBoxes = actor.heilong.attackBoxes;
                     break;
                  default:
                     System.out.println("null数组1");
                     attackBoxes = null;
                     break;
                  }

                  // After a landed strike, attacking is set true and the loop goes straight to the
                  // next actor.
                  if(this.hitBattleTarget(power, attackBoxes, actor.getScreenX(), hitType, knock)) {
                     switch(actor.kind) {
                     case 1:
                        actor.chengguan.attacking = true;
                        continue;
                     case 2:
                        actor.hudie.attacking = true;
                        continue;
                     case 3:
                        actor.shooter.attacking = true;
                        continue;
                     case 4:
                        actor.hooligan.attacking = true;
                        continue;
                     case 5:
                        actor.huoyaojing.attacking = true;
                        continue;
                     case 6:
                        actor.man.attacking = true;
                        continue;
                     case 7:
                        actor.heilong.attacking = true;
                        continue;
                     default:
                        continue;
                     }
                  }
               }
            }

            // Living actors end here. The code below only runs for an actor that isAlive reports
            // as dead.
            continue;
         }

         // dead actor: hand out its drops and experience, then remove it
         int[] drops;
         switch(actor.kind) {
         case 1:
            drops = actor.chengguan.dropItems;
            break;
         case 2:
            drops = actor.hudie.dropItems;
            break;
         case 3:
            drops = actor.shooter.dropItems;
            break;
         case 4:
            drops = actor.hooligan.dropItems;
            break;
         case 5:
            drops = actor.huoyaojing.dropItems;
            break;
         case 6:
            drops = actor.man.dropItems;
            break;
         case 7:
            drops = actor.heilong.dropItems;
            break;
         default:
            drops = null;
            break;
         }

         // Drops are (id, value) pairs. Id 0 adds its value to moneyEarned, tripled when
         // unlockFlags[1] is 1. A positive id is an item whose value is a chance compared against
         // a roll from randomRange(0, 100). Negative ids are skipped.
         for(int i = 0; i < drops.length; i += 2) {
            if(drops[i] == 0) {
               int multiplier = 1;
               if(GameData.unlockFlags[1] == 1) {
                  multiplier = 3;
               }

               this.moneyEarned += drops[i + 1] * multiplier;
            } else if(drops[i] > 0) {
               int roll = Painter.randomRange(0, 100);
               // With unlockFlags[4] set, the roll is 0, so any positive chance succeeds. For a
               // drop (120, 30), a roll of 45 fails normally but succeeds with the flag. A chance
               // of 0 never drops, since 0 < 0 is false.
               if(GameData.unlockFlags[4] == 1) {
                  roll = 0;
               }

               if(roll < drops[i + 1]) {
                  if(drops[i] < 600) {
                     byte grade = 0;
                     // Ids above 100 are checked with armorType as the grade. Ids up to and
                     // including 100 use grade 0.
                     if(drops[i] > 100) {
                        grade = GameData.armorType;
                     }

                     // When getItemCount returns 99, a kind -1 message carrying the item id is queued
                     // in place of the item message.
                     if(GameData.getItemCount(drops[i], grade) == 99) {
                        this.rewards.addElement(new RewardMessage(-1, drops[i]));
                     } else {
                        this.rewards.addElement(new RewardMessage((short)drops[i], 1));
                     }
                  } else if(drops[i] == 600) {
                     // The quest table row whose second column is the item id gives the required
                     // quest. The drop is queued only while that quest is active and the collected
                     // count plus rewardCount is below the target. With target 5 and 3 collected,
                     // two drops queue and a third is refused.
                     QuestTable table = new QuestTable();
                     short questId = GameData.slotData[1][0];
                     int itemId = drops[i];
                     int requiredQuest = 0;

                     for(int j = 0; j < table.table.length; ++j) {
                        if(table.table[j][1] == itemId) {
                           requiredQuest = table.table[j][0];
                           break;
                        }
                     }

                     if(questId == requiredQuest && GameData.slotData[1][3] + this.rewardCount < GameData.slotData[1][2]) {
                        this.rewards.addElement(new RewardMessage((short)drops[i], 1));
                        ++this.rewardCount;
                     }
                  }
               }
            }
         }

         // On mapId values 26 to 28 with quest 3 active, each kill advances the quest count
         // directly, capped at the target.
         if(GameData.mapId >= 26 && GameData.mapId <= 28 && GameData.slotData[1][0] == 3 && GameData.slotData[1][3] < GameData.slotData[1][2]) {
            ++GameData.slotData[1][3];
         }

         int exp;
         switch(actor.kind) {
         case 1:
            exp = actor.chengguan.exp;
            break;
         case 2:
            exp = actor.hudie.exp;
            break;
         case 3:
            exp = actor.shooter.exp;
            break;
         case 4:
            exp = actor.hooligan.exp;
            break;
         case 5:
            exp = actor.huoyaojing.exp;
            break;
         case 6:
            exp = actor.man.exp;
            break;
         case 7:
            exp = actor.heilong.exp;
            break;
         default:
            exp = 0;
            break;
         }

         // The actor's exp value is summed into expEarned. At victory that sum becomes the 9998
         // message and is passed negated to addExpToNext.
         this.expEarned += exp;
         // counter drops once per removed foe, so the last removal lets update queue the victory
         // messages on its next tick.
         --GameSession.counter;
         this.actors.removeElementAt(this.actors.indexOf(actor));
      }

      // Magic balls, arrows and beams are all drawn in one pass and the dead ones removed in a second,
      // so a draw pass never sees its list shrink.
      Enumeration partEnum = this.magicBalls.elements();

      while(partEnum.hasMoreElements()) {
         ((MagicBallEffect)partEnum.nextElement()).tick(g, this.effectManager, this.arrows, this.player.getPosX(), this.player.getBottomY(), this);
      }

      Enumeration deadPartEnum = this.magicBalls.elements();

      while(deadPartEnum.hasMoreElements()) {
         MagicBallEffect part;
         if(!(part = (MagicBallEffect)deadPartEnum.nextElement()).active) {
            this.magicBalls.removeElementAt(this.magicBalls.indexOf(part));
         }
      }

      Enumeration arrowEnum = this.arrows.elements();

      while(arrowEnum.hasMoreElements()) {
         ((Arrow)arrowEnum.nextElement()).draw(g, this);
      }

      Enumeration deadArrowEnum = this.arrows.elements();

      while(deadArrowEnum.hasMoreElements()) {
         Arrow arrow;
         if(!(arrow = (Arrow)deadArrowEnum.nextElement()).state.active) {
            this.arrows.removeElementAt(this.arrows.indexOf(arrow));
         }
      }

      Painter.resetClip(g);
      // The panel is anchored top left at y 10, and the head icon sits at (12, -7), partly above
      // the screen top.
      g.drawImage(ImageCache.getImage(this.hpSlotPaths[2]), 0, 10, 20);
      g.drawImage(ImageCache.getImage(this.hpIconPaths[6]), 12, -7, 20);

      // Four item slots, 17 pixels apart starting at x 61. Slots 0 and 1 show icon id - 1; slots 2
      // and 3 always show icons 4 and 5. In the tutorial, slots 0 and 1 are forced to 3 and 4 but stay
      // hidden until tutorialLine reaches 36.
      for(int i = 0; i < 4; ++i) {
         int iconId = GameData.itemCounts[i];
         if(GameData.tutorialBattle && i == 0) {
            iconId = 3;
         }

         if(GameData.tutorialBattle && i == 1) {
            iconId = 4;
         }

         if((i == 0 || i == 1) && GameData.tutorialBattle && GameData.tutorialLine < 36) {
            iconId = 0;
         }

         if(iconId != 0) {
            int iconIndex = iconId - 1;
            // Slots 2 and 3 always use icon indexes 4 and 5, so only a zero itemCounts value hides
            // them.
            if(i > 1) {
               iconIndex = i + 2;
            }

            g.setClip(61 + i * 17, 42, ImageCache.getImage(this.hpIconPaths[iconIndex]).getWidth(), ImageCache.getImage(this.hpIconPaths[iconIndex]).getHeight());
            g.drawImage(ImageCache.getImage(this.hpIconPaths[iconIndex]), 61 + i * 17, 42, 20);
         }

         Painter.drawSymbols(g, ImageCache.getImage(this.smallNumPath), 61 + i * 17, 52, ImageCache.getImage(this.smallNumPath).getWidth() / 10, ImageCache.getImage(this.smallNumPath).getHeight(), 0, String.valueOf(this.slotKeys[i]));
         // The stock count is right-aligned to the 16-pixel slot. For count 12 with digit width w,
         // it starts at 61 + 17i + 16 - 2w.
         if(i > 1 && this.extraCounts[i - 2] != 0) {
            Painter.drawSymbols(g, ImageCache.getImage(this.smallNumPath), 61 + i * 17 + 16 - String.valueOf(this.extraCounts[i - 2]).length() * ImageCache.getImage(this.smallNumPath).getWidth() / 10, 42, ImageCache.getImage(this.smallNumPath).getWidth() / 10, ImageCache.getImage(this.smallNumPath).getHeight(), 0, String.valueOf(this.extraCounts[i - 2]));
         }
      }

      for(int i = 0; i < 2; ++i) {
         int barWidth;
         if(i == 0) {
            // barWidth comes from Painter.scale of the current HP or fuel against its maximum and
            // the bar image width.
            barWidth = Painter.scale(GameData.getHp(), GameData.calcMaxHp(), ImageCache.getImage(this.hpSlotPaths[0]).getWidth());
         } else {
            barWidth = Painter.scale(GameData.getFuel(), GameData.calcMaxFuel(), ImageCache.getImage(this.hpSlotPaths[1]).getWidth());
         }

         // The clip width cuts each bar image to the current share of HP or fuel. The two bars sit
         // 7 pixels apart.
         g.setClip(57, 22 + i * 7, barWidth, ImageCache.getImage(this.hpSlotPaths[i]).getHeight());
         g.drawImage(ImageCache.getImage(this.hpSlotPaths[i]), 57, 22 + i * 7, 20);
      }

      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // Anchor 36 is bottom left, so the frame image sits with its bottom 2 pixels above the
      // screen edge.
      g.drawImage(ImageCache.getImage(this.hpFramePath), 0, GameCanvas.screenHeight - 2, 36);

      // Skill level images for slots 0 and 1 sit 59 pixels apart, starting at x 130. They are
      // hidden in the tutorial until tutorialLine reaches 36, like the slot icons.
      for(int i = 0; i < 2; ++i) {
         int levelId = GameData.itemCounts[i];
         if((i == 0 || i == 1) && GameData.tutorialBattle && GameData.tutorialLine < 36) {
            levelId = 0;
         }

         if(levelId != 0) {
            int levelIndex = levelId - 1;
            g.setClip(130 + i * 59, GameCanvas.screenHeight - 2 + 3 - 38, ImageCache.getImage(this.hpLevelPaths[levelIndex]).getWidth(), ImageCache.getImage(this.hpLevelPaths[levelIndex]).getHeight());
            g.drawImage(ImageCache.getImage(this.hpLevelPaths[levelIndex]), 130 + i * 59, GameCanvas.screenHeight - 2 + 3 - 38, 20);
         }
      }

      for(int i = 0; i < 2; ++i) {
         // The values drawn are 1 and 3, from 1 + 2i, at x 117 and 176. Each glyph is one twelfth
         // of the strip width.
         Painter.drawSymbols(g, ImageCache.getImage(this.numPath), 117 + i * 59, GameCanvas.screenHeight - 2 - 38 + 12, ImageCache.getImage(this.numPath).getWidth() / 12, ImageCache.getImage(this.numPath).getHeight(), 0, String.valueOf(1 + (i << 1)));
      }

      this.player.draw(g);
      // The text and gauge follow the player, 30 pixels above the head. The cannot-flee text
      // appears while dirty or in the tutorial, where update does not drain.
      if(this.fleeing) {
         String fleeText;
         if(!GameSession.dirty && !GameData.tutorialBattle) {
            fleeText = "逃跑中...";
         } else {
            fleeText = "逃跑不能...";
         }

         Painter.resetClip(g);
         Painter.drawShadowText(g, fleeText, this.player.getPosX() + 20, this.player.getBottomY() - this.player.bodyHeight, (byte)33, 16777215, 12485724);
         this.fleeGauge.render(g, this.player.getPosX() - 5, this.player.getBottomY() - this.player.bodyHeight - 30);
      }

      // The notice shows for 11 frames. After that, warnTimer resets and revived is cleared.
      if(this.player.revived) {
         String notice = "哈羅損壞1個";
         Painter.resetClip(g);
         Painter.drawShadowText(g, notice, this.player.getPosX() + 20, this.player.getBottomY() - this.player.bodyHeight, (byte)33, 16777215, 12485724);
         ++this.warnTimer;
         if(this.warnTimer > 10) {
            this.warnTimer = 0;
            this.player.revived = false;
         }
      }

      // Each active shot sprite reloads its kind's data every frame. Then, for every (module, x
      // offset, y offset) triple of its current frame, it builds the hit box, mirrors the x offset
      // when facing 1, draws the module and strikes actors. hasHit limits each sprite to one
      // landed strike.
      if(this.shots != null) {
         Enumeration groupEnum = this.shots.elements();

         while(groupEnum.hasMoreElements()) {
            Shot group = (Shot)groupEnum.nextElement();
            if(group.active) {
               for(int i = 0; i < group.actor.length; ++i) {
                  if(group.actor[i].active) {
                     this.skillEffects.selectFrames(group.actor[i].kind);
                     this.skillEffects.load(group.actor[i].kind);
                     this.skillEffects.selectTrajectories(group.actor[i].kind);

                     for(int j = 0; j < this.skillEffects.currentTrajectories[0][0][group.actor[i].stage].length; j += 3) {
                        String imagePath = this.skillEffects.currentPaths[this.skillEffects.currentFrames[this.skillEffects.currentTrajectories[0][0][group.actor[i].stage][j]][0]];
                        short offsetX = this.skillEffects.currentTrajectories[0][0][group.actor[i].stage][j + 1];
                        short offsetY = this.skillEffects.currentTrajectories[0][0][group.actor[i].stage][j + 2];
                        int clipX = this.skillEffects.currentFrames[this.skillEffects.currentTrajectories[0][0][group.actor[i].stage][j]][1] - ImageCache.getImage(imagePath).getWidth() / 2;
                        int clipY = this.skillEffects.currentFrames[this.skillEffects.currentTrajectories[0][0][group.actor[i].stage][j]][2] - ImageCache.getImage(imagePath).getHeight() / 2;
                        short moduleWidth = this.skillEffects.currentFrames[this.skillEffects.currentTrajectories[0][0][group.actor[i].stage][j]][3];
                        short moduleHeight = this.skillEffects.currentFrames[this.skillEffects.currentTrajectories[0][0][group.actor[i].stage][j]][4];
                        int flip = 0;
                        group.actor[i].boxes[0][0] = (short)(group.actor[i].x - GameData.offsetX + offsetX - moduleWidth / 2);
                        group.actor[i].boxes[0][1] = (short)(group.actor[i].y + offsetY - moduleHeight / 2);
                        group.actor[i].boxes[0][2] = (short)(group.actor[i].x - GameData.offsetX + offsetX + moduleWidth / 2);
                        group.actor[i].boxes[0][3] = (short)(group.actor[i].y + offsetY + moduleHeight / 2);
                        if(group.actor[i].side == 1) {
                           flip = 1;
                           group.actor[i].boxes[0][0] = (short)(group.actor[i].x - GameData.offsetX - offsetX - moduleWidth / 2);
                           group.actor[i].boxes[0][2] = (short)(group.actor[i].x - GameData.offsetX - offsetX + moduleWidth / 2);
                        }

                        BattlePlayer.drawFrame(g, imagePath, group.actor[i].x - GameData.offsetX, group.actor[i].y, offsetX, offsetY, clipX, clipY, moduleWidth, moduleHeight, 3, flip);
                        // Power and crit bonus come from two skill bonus entries, and every shot
                        // strikes with hit type 3, no knock and not heavy. After the first landed
                        // strike, hasHit stops further attackUnits calls for that sprite, but
                        // drawing continues.
                        if(!group.actor[i].hasHit && this.attackUnits(GameData.getSkillBonus(0, 0, 3), GameData.getSkillBonus(0, 0, 5), group.actor[i].boxes, 3, 0, false)) {
                           group.actor[i].hasHit = true;
                        }
                     }
                  }
               }

               // The group advances after drawing, so the next frame draws its new stage. Groups
               // whose active flag is off are removed instead.
               group.update();
               continue;
            }

            this.shots.removeElementAt(this.shots.indexOf(group));
         }
      }

      if(this.obstacles != null) {
         for(int i = 0; i < this.obstacles.length; ++i) {
            if(this.obstacles[i] != null) {
               Enumeration projectileEnum = this.obstacles[i].items.elements();

               while(projectileEnum.hasMoreElements()) {
                  this.obstacles[i].items.removeElementAt(this.obstacles[i].items.indexOf((Projectile)projectileEnum.nextElement()));
                  Painter.resetClip(g);
               }
            }
         }
      }

      // These overlays are drawn after the player and shots, so sparks, numbers, the menu, glow,
      // super skills, light and beams appear on top.
      this.stoneEffect.render(g);
      this.particleLayer.render(g);
      this.damageNumbers.render(g);
      this.effectManager.render(g, this);
      Painter.resetClip(g);
      this.systemMenu.render(g);
      if(this.glowEffect != null) {
         this.glowEffect.render(g);
      }

      if(this.superSkills != null) {
         this.superSkills.render(g);
      }

      if(this.lightEffect != null) {
         this.lightEffect.render(g);
      }

      Enumeration beamEnum = this.beams.elements();

      while(beamEnum.hasMoreElements()) {
         ((Beam)beamEnum.nextElement()).draw(g, this);
      }

      Enumeration deadBeamEnum = this.beams.elements();

      while(deadBeamEnum.hasMoreElements()) {
         Beam beam;
         if(!(beam = (Beam)deadBeamEnum.nextElement()).visible) {
            this.beams.removeElementAt(this.beams.indexOf(beam));
         }
      }

      // The victory panel is a 128 by 128 nine-slice in the centre. The title is anchored at its
      // bottom centre 40 pixels above the middle. The head message's lines are stacked from 20
      // above the middle, 20 pixels apart.
      if(this.winEnded) {
         if(ImageCache.getImage(this.winFramePath) == null) {
            ImageCache.loadImage(this.winFramePath);
         }

         Painter.resetClip(g);
         Painter.drawNineSlice(g, ImageCache.getImage(this.winFramePath), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 128, 128, 3);
         Painter.resetClip(g);
         g.setColor(16777215);
         g.drawString("戰鬥勝利", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 40, 33);
         Enumeration rewardEnum;
         if((rewardEnum = this.rewards.elements()).hasMoreElements()) {
            RewardMessage reward = (RewardMessage)rewardEnum.nextElement();
            int textX = GameCanvas.screenWidth / 2;
            int textY = GameCanvas.screenHeight / 2 - 20;
            g.setColor(16777215);

            for(int i = 0; i < reward.texts.length; ++i) {
               g.drawString(reward.texts[i], textX, textY + i * 20, 17);
            }

            // The arrow appears only while more than one message is queued, so the last message
            // shows without it.
            if(this.rewards.size() != 1) {
               this.msgBar.stop(false);
               this.msgBar.setPosition(GameCanvas.screenWidth / 2 - 8, GameCanvas.screenHeight / 2 + 40 + this.winScrollY);
               this.msgBar.draw(g, 1);
            }
         }
      }

      this.lastCountText = String.valueOf(this.expEarned);
   }

   /**
    * This is called when the player is hit and when comboTimer expires, so the combo shows only
    * hits landed since then.
    */
   private void resetCombo() {
      this.comboCount = 0;
      this.enemyCount = 0;
      this.comboTimer = 0;
      this.comboY = 0;
   }

   /**
    * Returns whether any foe box struck the player. Nothing lands while flinching, after victory,
    * while superReady is set or in skill mode 4. Each overlapping box and bound pair re-reads
    * flinching and animState 6 before applying. Damage is power minus defense: for example, 30
    * against 12 costs 18 HP, while 10 against 12 falls back to randomRange(1, 9). Every hit resets
    * the combo.
    */
   public final boolean hitBattleTarget(int power, short[][] boxes, short originX, int hitType, int knock) {
      boolean hit = false;
      if(!this.player.flinching && !this.winEnded && !this.player.superReady) {
         byte skillMode = this.player.getSkillMode();
         if(skillMode != 4) {
            for(int i = 0; i < boxes.length; ++i) {
               for(int j = 0; j < this.player.getBounds().length; ++j) {
                  if(!this.player.flinching && this.player.animState != 6 && Painter.intersects(boxes[i], this.player.getBounds()[j])) {
                     this.player.knockBack((byte)hitType, (short)knock);
                     int sparkOffset = -20;
                     this.player.facing = 0;
                     // The player turns to face 1 and the spark moves 20 pixels right when the
                     // player is right of the striker's x. Otherwise it uses facing 0 and -20, and
                     // the spark is flipped.
                     if(this.player.getPosX() > originX) {
                        this.player.facing = 1;
                        sparkOffset = 20;
                     }

                     int sparkFlip = 0;
                     if(this.player.facing == 0) {
                        sparkFlip = 1;
                     }

                     int damage;
                     if((damage = power - this.defense) <= 0) {
                        damage = Painter.randomRange(1, 9);
                     }

                     GameData.addHp(-damage);
                     this.effectManager.spawnHit(this.player.getPosX() + sparkOffset + Painter.randomRange(-10, 20), this.player.getBottomY() - 40 + Painter.randomRange(-10, 20), sparkFlip, (byte)0, false);
                     this.damageNumbers.addNumber(String.valueOf(damage), this.player.getPosX() + Painter.randomRange(-10, 10), this.player.getBottomY() - this.player.bodyHeight + Painter.randomRange(0, 10), Painter.randomRange(0, 2), -Painter.randomRange(15, 5));
                     this.resetCombo();
                     hit = true;
                  }
               }
            }

            return hit;
         }
      }

      return hit;
   }

   /**
    * Applies a player strike to every foe it overlaps and returns whether any landed. Foes that
    * are blinking, not alive or at 0 HP are skipped, and every foe is skipped while saveSlot is 0.
    * Each overlapping pair of boxes deals separate damage, adds one to enemyCount and resets
    * comboTimer.
    */
   public final boolean attackUnits(int power, int critBonus, short[][] boxes, int hitType, int knock, boolean heavy) {
      boolean hit = false;
      Enumeration actorEnum = this.actors.elements();

      while(actorEnum.hasMoreElements()) {
         EntityHolder actor = (EntityHolder)actorEnum.nextElement();
         boolean untouchable;
         switch(actor.kind) {
         case 1:
            untouchable = actor.chengguan.blinking;
            break;
         case 2:
            untouchable = actor.hudie.blinking;
            break;
         case 3:
            untouchable = actor.shooter.blinking;
            break;
         case 4:
            untouchable = actor.hooligan.blinking;
            break;
         case 5:
            untouchable = actor.huoyaojing.blinking;
            break;
         case 6:
            untouchable = actor.man.blinking;
            break;
         case 7:
            untouchable = actor.heilong.blinking;
            break;
         default:
            untouchable = false;
            break;
         }

         if(!untouchable && actor.isAlive() && actor.getHp() > 0 && GameData.saveSlot != 0) {
            for(int i = 0; i < boxes.length; ++i) {
               for(int j = 0; j < actor.getHitBoxes().length; ++j) {
                  if(Painter.intersects(boxes[i], actor.getHitBoxes()[j])) {
                     int sparkFlip = 0;
                     // A foe turns toward the player unless it is armored and in state 7 or 12.
                     // Those keep their facing, so their spark uses sparkFlip 0.
                     if(!actor.isArmored() || actor.getState() != 7 && actor.getState() != 12 && actor.isArmored()) {
                        if(this.player.getPosX() < actor.getScreenX()) {
                           actor.setFacing((byte)1);
                        } else if(this.player.getPosX() > actor.getScreenX()) {
                           actor.setFacing((byte)0);
                           sparkFlip = 1;
                        }
                     }

                     // The spark is spread up to the random amount on the foe's facing side,
                     // mirrored for facing 0. Type 7 shifts sparks and damage numbers 40 pixels
                     // left.
                     int spread = Painter.randomRange(0, 20);
                     byte facing;
                     switch(actor.kind) {
                     case 1:
                        facing = (byte)actor.chengguan.facing;
                        break;
                     case 2:
                        facing = (byte)actor.hudie.facing;
                        break;
                     case 3:
                        facing = (byte)actor.shooter.facing;
                        break;
                     case 4:
                        facing = (byte)actor.hooligan.facing;
                        break;
                     case 5:
                        facing = (byte)actor.huoyaojing.facing;
                        break;
                     case 6:
                        facing = (byte)actor.man.facing;
                        break;
                     case 7:
                        facing = (byte)actor.heilong.facing;
                        break;
                     default:
                        facing = 1;
                        break;
                     }

                     if(facing == 0) {
                        spread = -spread;
                     }

                     int shiftX = 0;
                     if(actor.kind == 7) {
                        shiftX = -40;
                     }

                     this.effectManager.spawnHit((actor.getHitBoxes()[j][0] + actor.getHitBoxes()[j][2]) / 2 + spread + shiftX, (actor.getHitBoxes()[j][1] + actor.getHitBoxes()[j][3]) / 2 - 30 + Painter.randomRange(-3, 6), sparkFlip, (byte)0, false);
                     int roll = Painter.randomRange(0, 100);
                     // Damage is hitBase plus power. On a crit roll below critBase plus critBonus,
                     // it is rescaled with Painter.scale against 100 and 150 plus a skill bonus.
                     // After defense, for example, hitBase 20 and power 5 against defense 10 give
                     // 15. A result of zero or less falls back to randomRange(1, 9).
                     int damage = this.hitBase + power;
                     if(roll < this.critBase + critBonus) {
                        damage = Painter.scale(damage, 100, 150 + GameData.getSkillBonus(1, 6, 6));
                     }

                     int targetDefense;
                     switch(actor.kind) {
                     case 1:
                        targetDefense = actor.chengguan.defense;
                        break;
                     case 2:
                        targetDefense = actor.hudie.defense;
                        break;
                     case 3:
                        targetDefense = actor.shooter.defense;
                        break;
                     case 4:
                        targetDefense = actor.hooligan.defense;
                        break;
                     case 5:
                        targetDefense = actor.huoyaojing.defense;
                        break;
                     case 6:
                        targetDefense = actor.man.defense;
                        break;
                     case 7:
                        targetDefense = actor.heilong.defense;
                        break;
                     default:
                        targetDefense = 0;
                        break;
                     }

                     int finalDamage;
                     if((finalDamage = damage - targetDefense) <= 0) {
                        finalDamage = Painter.randomRange(1, 9);
                     }

                     if(GameData.saveSlot == 0) {
                        finalDamage = 1;
                     }

                     byte floatDirection = (byte)Painter.randomRange(0, 2);
                     if(actor.kind == 7) {
                        floatDirection = 0;
                     }

                     // HP is lowered before applyInjury, so the injury call sees the reduced HP.
                     // render then removes the foe on its next pass if it is no longer alive.
                     actor.takeDamage(-finalDamage);
                     actor.applyInjury((short)hitType, (short)knock, heavy);
                     this.damageNumbers.addNumber(String.valueOf(finalDamage), (actor.getHitBoxes()[j][0] + actor.getHitBoxes()[j][2]) / 2 + Painter.randomRange(-10, 10) + shiftX, (actor.getHitBoxes()[j][1] + actor.getHitBoxes()[j][3]) / 2 + Painter.randomRange(0, 10), floatDirection, -Painter.randomRange(15, 5));
                     ++this.enemyCount;
                     this.comboTimer = 0;
                     hit = true;
                  }
               }
            }
         }
      }

      return hit;
   }

   public final void pointerPressed(int x, int y) {
      // A touch on the left half acts as key 4096 and the right half as 8192. With screenWidth
      // 240, x 119 maps to 4096 and x 120 to 8192.
      if(x < GameCanvas.screenWidth >> 1) {
         this.keyPressed(4096);
      } else {
         this.keyPressed(8192);
      }

   }

   /**
    * Keys are handled only while GameData.paused is true. With a menu screen open, every key goes
    * to the menu. Action 4 opens it outside the tutorial and before victory. After victory, any key
    * marks the shown reward as read, and update then consumes it.
    */
   public final void keyPressed(int key) {
      if(GameData.paused) {
         if(GameState.screen != 0) {
            this.systemMenu.keyPressed(key);
            return;
         }

         if(!GameData.tutorialBattle && !this.winEnded && GameState.screen == 0 && GameState.keyToAction(key) == 4) {
            this.systemMenu.keyPressed(key);
            GameState.screen = 1;
            GameState.menuEnabled = false;
            return;
         }

         // Before victory, keys go to the player. After victory, only the first press counts:
         // further presses do nothing until update consumes the shown message and clears
         // winEndDone.
         if(GameState.menuEnabled) {
            if(!this.winEnded) {
               this.player.onAction(key);
               return;
            }

            if(!this.winEndDone) {
               this.winEndDone = true;
            }
         }
      }

   }

   /**
    * Releases are handled only while paused is true. Two key codes clear leftHeld, two clear
    * rightHeld, and two end animState 10 by returning the player to state 0 at frame 0.
    */
   public final void keyReleased(int key) {
      if(GameData.paused) {
         switch(key) {
         case 8:
         case 262144:
            this.player.leftHeld = false;
            return;
         case 32:
         case 524288:
            this.player.rightHeld = false;
            break;
         case 128:
         case 131072:
            if(this.player.animState == 10) {
               this.player.animState = 0;
               this.player.frameIndex = 0;
               return;
            }
            break;
         default:
            break;
         }

      }
   }
}
