/*
 * Runs the player fighter in a side-view battle. It loads the fighter's sprite lists, turns key
 * codes into walking, jumping, a three-stage combo, an air attack, charging and four skills,
 * advances that state machine and its physics one tick at a time, and draws the current pose.
 * onAction handles key presses, update advances one tick and draw renders; draw also builds the
 * attack rectangle in hitRects and passes it to BattleScene.attackUnits, so hits are detected
 * while drawing. animState selects a row of frameParts, actionState holds the jump state and
 * skillMode selects a row of skillFrameParts, while a single frameIndex indexes whichever table is
 * active, so each state change resets or clamps it. The elapsed/frameDelay pair gates the timed
 * blocks, and HP, fuel, items, camera offset and screen shake live in GameData and are changed
 * here directly.
 */
package unnamed;

import java.util.Vector;

import engineModule.GameCanvas;
import engineModule.SceneStack;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Positions are screen pixels: posX is the body's horizontal centre, baseY the ground line, and
 * jumpOffset is added to baseY, so negative values lift the body and 0 means standing.
 * GameData.offsetX holds the camera scroll that moveHorizontal adds to when the player passes
 * mid-screen.
 */
public final class BattlePlayer
{
   /**
    * The constructor loads these into ImageCache; draw reaches them only through column 0 of
    * frameDefs. Entry 29 sits in the juqi folder and is the body pose shown while charging
    * (frameDefs row 29, drawn for animState 10).
    */
   private String[] normalFrameNames = { // 普通动作帧图片资源路径
      "/res/battle/player/normal/g1.png",
      "/res/battle/player/normal/g2.png",
      "/res/battle/player/normal/g3.png",
      "/res/battle/player/normal/g6.png",
      "/res/battle/player/normal/g7.png",
      "/res/battle/player/normal/g8.png",
      "/res/battle/player/normal/g9.png",
      "/res/battle/player/normal/g12.png",
      "/res/battle/player/normal/g13.png",
      "/res/battle/player/normal/dj1.png",
      "/res/battle/player/normal/s1.png",
      "/res/battle/player/normal/s2.png",
      "/res/battle/player/normal/j1.png",
      "/res/battle/player/normal/j2.png",
      "/res/battle/player/normal/p1.png",
      "/res/battle/player/normal/p2.png",
      "/res/battle/player/normal/p3.png",
      "/res/battle/player/normal/p4.png",
      "/res/battle/player/normal/p5.png",
      "/res/battle/player/normal/dg9.png",
      "/res/battle/player/normal/dg1.png",
      "/res/battle/player/normal/dg2.png",
      "/res/battle/player/normal/dg3.png",
      "/res/battle/player/normal/dg4.png",
      "/res/battle/player/normal/dg5.png",
      "/res/battle/player/normal/dg6.png",
      "/res/battle/player/normal/dg7.png",
      "/res/battle/player/normal/dg8.png",
      "/res/battle/player/normal/dg10.png",
      "/res/battle/player/juqi/a8.png",
   };
   /**
    * The constructor creates its own StoneEffect when none is passed in, so every Shot built by
    * skills 1 and 2 gets a non-null context.
    */
   private StoneEffect effectContext; // 创建Shot时使用的上下文
   /**
    * Column 0 of frameOffsets picks one of these two images: row 0 uses the first, and rows 1 to 4
    * reuse the second with other offsets and transforms.
    */
   private String[] jumpFrameNames = { // 空中攻击动作帧图片资源路径
      "/res/battle/player/jump/j3.png",
      "/res/battle/player/jump/j4.png",
   };

   private String[] chargeFrameNames = { // 蓄力特效帧图片资源路径
      "/res/battle/player/juqi/e1.png",
      "/res/battle/player/juqi/e2.png",
      "/res/battle/player/juqi/e3.png",
      "/res/battle/player/juqi/e4.png",
      "/res/battle/player/juqi/e5.png",
   };
   /**
    * The offset columns are all zero, so only width and height matter; draw passes them as the
    * clip size of each effect image.
    */
   private short[][] chargeFrameDefs = { // 蓄力特效帧定义
      // 图片索引,偏移X,偏移Y,宽度,高度
      {0, 0, 0, 14, 10},
      {1, 0, 0, 28, 12},
      {2, 0, 0, 36, 28},
      {3, 0, 0, 36, 36},
      {4, 0, 0, 32, 10},
   };
   /**
    * A single sequence of five one-part frames. update steps chargeIndex through it every second
    * update while animState is 10, separately from frameIndex.
    */
   private short[][][][] chargeFrameParts = { // 蓄力特效帧组
      { // 帧定义索引,顶点偏移X,顶点偏移Y
         {
            {0, 0, -5},
            {1, 0, -6},
            {2, 0, -14},
            {3, 0, -18},
            {4, 3, -30},
         },
      },
   };
   /**
    * Rows 2 to 4 draw the same image as row 1 but with different offsets and with the extra
    * transform codes that draw picks for them.
    */
   private int[][] frameOffsets = { // 空中攻击帧: 图片索引,偏移X,偏移Y
      {0, -14, -21},
      {1, 15, -28},
      {1, -15, -3},
      {1, 15, -5},
      {1, 15, -31},
   };
   /**
    * update moves frameIndex one entry per gated tick. Passing the last entry ends the air attack,
    * so it lasts about ten gated ticks plus any hit pauses.
    */
   private int[] frameSequence = { // 空中攻击帧顺序
      0, 0, 1, 2, 3, 4, 1, 2, 3, 4,
   };
   /**
    * Parts whose image index (column 0) lies between 19 and 28 are effect layers, and draw turns
    * them into an untrimmed hit rectangle. Parts with any other image are body layers and only
    * count on single-part frames.
    */
   private short[][] frameDefs = { // 普通动作帧定义: 图片索引,偏移X,偏移Y,宽度,高度
      {9, 0, 0, 26, 50},
      {12, 0, 1, 41, 53},
      {13, 0, 0, 46, 48},
      {14, 0, 0, 18, 48},
      {15, 0, 1, 38, 49},
      {16, 0, 0, 33, 48},
      {17, 0, 0, 18, 48},
      {18, 0, 1, 33, 49},
      {10, 0, 0, 40, 42},
      {11, 0, 1, 26, 35},
      {0, 0, 0, 36, 44},
      {1, 0, 0, 40, 46},
      {2, 0, 1, 33, 47},
      {20, 0, 0, 64, 21},
      {21, 0, 0, 63, 13},
      {22, 0, 0, 22, 9},
      {3, 0, 0, 45, 46},
      {4, 0, 0, 54, 52},
      {5, 0, 0, 55, 50},
      {6, 0, 0, 27, 48},
      {23, 0, 0, 67, 39},
      {24, 0, 0, 49, 39},
      {25, 0, 0, 22, 27},
      {7, 0, 1, 48, 65},
      {26, 0, 0, 58, 62},
      {8, 0, 1, 35, 39},
      {27, 0, 0, 24, 46},
      {19, 0, 0, 24, 31},
      {28, 0, 0, 24, 3},
      {29, 0, 0, 25, 50},
   };
   /**
    * Row numbers are animState values: 0 idle, 1 rising, 2 falling, 3 landing, 4 the six-frame
    * walk cycle, 5 knocked back, 6 downed, 7 to 9 the three combo stages (attackPhase + 6) and 10
    * charging. A frame holding several triples is drawn as stacked layers in array order.
    */
   private short[][][][] frameParts = { // 普通动作帧组[0][动作][帧]: (帧定义索引,顶点偏移X,顶点偏移Y)*n
      {
         {{0, 1, -23}},
         {{1, -8, -26}},
         {{2, -8, -24}},
         {{2, -8, -24}},
         {{3, 1, -24}, {4, 1, -25}, {5, 1, -24}, {6, 1, -24}, {7, 1, -24}, {5, 1, -24}},
         {{8, -1, -21}},
         {{9, 2, -18}},
         {{10, -6, -21}, {11, -11, -21}, {12, -3, -22, 13, 0, -23}, {12, -3, -22, 14, 0, -27},
            {12, -3, -22, 15, -20, -25}},
         {{16, -14, -22}, {17, 3, -23}, {18, 10, -24}, {19, -2, -23, 20, -3, -45},
            {19, -2, -23, 21, -12, -45}, {19, -2, -23, 22, -23, -39}},
         {{23, -11, -31}, {24, 11, -29, 25, 5, -19}, {26, 29, -22, 25, 5, -19},
            {27, 29, -15, 25, 5, -19}, {28, 30, -3, 25, 5, -19}},
         {{29, 0, -23}},
      },
   };
   /**
    * Entries 19 to 24 come from the superskill folder and are reached only through skillFrameDefs
    * rows 19 to 24, which only skill 4 uses. Entry 23 also gives the size for skill 4's off-screen
    * test.
    */
   private String[] skillFrameNames = {
      "/res/battle/player/skill/2.png",
      "/res/battle/player/skill/a1.png",
      "/res/battle/player/skill/a2.png",
      "/res/battle/player/skill/a3.png",
      "/res/battle/player/skill/1.png",
      "/res/battle/player/skill/3.png",
      "/res/battle/player/skill/s1.png",
      "/res/battle/player/skill/s2.png",
      "/res/battle/player/skill/s3.png",
      "/res/battle/player/skill/s4.png",
      "/res/battle/player/skill/s5.png",
      "/res/battle/player/skill/s6.png",
      "/res/battle/player/skill/s7.png",
      "/res/battle/player/skill/j3.png",
      "/res/battle/player/skill/l1.png",
      "/res/battle/player/skill/l2.png",
      "/res/battle/player/skill/l3.png",
      "/res/battle/player/skill/s8.png",
      "/res/battle/player/skill/s9.png",
      "/res/battle/player/superskill/ss5.png",
      "/res/battle/player/superskill/ss0.png",
      "/res/battle/player/superskill/ss1.png",
      "/res/battle/player/superskill/ss3.png",
      "/res/battle/player/superskill/ss4.png",
      "/res/battle/player/superskill/ss6.png",
   };
   /**
    * Skill 4 draws this image as a bar. The visible part runs from barOffset and is barProgress
    * pixels wide, cut out by drawClippedImage.
    */
   private String superSkillImage = "/res/battle/player/superskill/ss2.png"; // 超级技能光条图片资源路径
   /**
    * skillFrameParts refers to these rows by number. Skill 4's frames use rows 19 to 24, and
    * column 0 indexes skillFrameNames.
    */
   private short[][] skillFrameDefs = { // 技能动作帧定义: 图片索引,偏移X,偏移Y,宽度,高度
      {1, 0, 0, 45, 48},
      {2, 0, 0, 51, 42},
      {3, 0, 0, 37, 38},
      {4, 0, 0, 55, 40},
      {0, 0, 0, 48, 27},
      {5, 0, 0, 18, 18},
      {6, 0, 0, 22, 50},
      {9, 0, 0, 56, 41},
      {8, 0, 0, 55, 26},
      {17, 0, 0, 24, 21},
      {18, 0, 0, 24, 12},
      {13, 0, 0, 45, 48},
      {7, 0, 1, 29, 45},
      {10, 0, 0, 36, 54},
      {11, 0, 0, 28, 41},
      {12, 0, 0, 27, 10},
      {16, 0, 0, 71, 74},
      {14, 0, 0, 51, 90},
      {15, 0, 0, 61, 68},
      {20, 0, 1, 20, 45},
      {21, 0, 1, 22, 51},
      {24, 0, 1, 28, 53},
      {19, 0, 1, 69, 53},
      {22, 0, 1, 81, 55},
      {23, 0, 0, 66, 65},
   };
   /**
    * Skills 1 to 4 have 5, 8, 5 and 10 frames. update holds or lands on the last frame of each,
    * and skill 3 loops back to frame 2 for its extra hits.
    */
   private short[][][][] skillFrameParts = { // 技能动作帧组[0][技能-1][帧]: (帧定义索引,顶点偏移X,顶点偏移Y)*n
      {
         {{0, -13, -22}, {1, -15, -21}, {2, 0, -19, 2, 0, -19, 3, 13, -31}, {2, 0, -19, 4, 17, -38},
            {2, 0, -19, 5, 2, -41}},
         {{6, -1, -25, 7, -4, -26}, {6, -1, -25, 8, -5, -34}, {6, -1, -25, 9, -20, -32},
            {6, -1, -25, 10, -20, -27}, {11, -9, -24}, {12, -7, -23, 13, 14, -29}, {12, -7, -23, 14, 18, -23},
            {12, -7, -23, 15, 17, -6}},
         {{0, -12, -22}, {1, -13, -21}, {16, -8, -10}, {17, 12, -24}, {18, -4, -34}},
         {{19, 0, -23}, {20, -2, -26}, {21, -2, -27}, {22, -2, -27}, {23, -2, -27}, {24, 0, -27},
            {22, -2, -27}, {19, 0, -23}, {20, -2, -26}, {21, -2, -27}},
      },
   };

   /**
    * Starts at 20, but the constructor sets 30 and then adds it again through moveHorizontal. From
    * then on moveHorizontal keeps it within bodyWidth..screenWidth-bodyWidth; skill 4's lunge and
    * setPosX write it directly.
    */
   private int posX = 20;                     // 玩家角色x坐标
   /**
    * The shown code never changes this ground line, so all vertical motion lives in jumpOffset.
    */
   private int baseY = GameState.panelHeight; // 玩家角色y坐标
   /**
    * Landing code clamps positive values back to 0. Skill 4 sets it to 50 at the start of its
    * return so the body rises from below the ground line.
    */
   private int jumpOffset;                    // 玩家角色跳跃偏移量
   /**
    * Which table this indexes depends on actionState, skillMode and animState, so every transition
    * resets it or clamps it to the new table's length.
    */
   int frameIndex;                            // 玩家角色当前动作帧索引
   private int pauseTick;                     // 超级技能回落前的停顿计时器
   /**
    * Selects the frameParts row drawn when no skill runs. The jump block in update copies
    * actionState into it, which gives the values 1 to 3 and 11.
    */
   public byte animState = 0;                 // 玩家角色当前动作状态码
   public byte facing = 0;                    // 玩家角色朝向(0-右,1-左)
   /**
    * onAction sets the two flags so that at most one is true. startSkill and knockBack clear both.
    * update walks while either flag holds and no combo runs.
    */
   public boolean leftHeld;                   // 左移键是否按下
   public boolean rightHeld;                  // 右移键是否按下
   private byte moveSpeed = 4;                // 玩家角色移动速度
   public short bodyWidth = 26, bodyHeight = 50; // 玩家角色身体宽高(单位像素)
   /**
    * Positive values move down. A jump starts at jumpSpeed (-12) and gains 1 per gated tick, so
    * the offsets run -12, -23, -33 and peak at -78 after twelve ticks. Skills 2 and 4 reuse this
    * field with their own rates.
    */
   private short velocityY = 0;               // 玩家角色垂直方向速度(单位像素/帧)
   /**
    * Skill 3 also sets this to 2 when it hands its fall over to the jump physics.
    */
   private byte actionState = 0;              // 跳跃状态(0-地面,1-上升,2-下落,3-落地,11-空中攻击)
   /**
    * While this is non-zero, onAction ignores the movement keys. A jump press resets it to 0 and
    * so cancels the combo.
    */
   private byte attackPhase = 0;              // 普通连击段数
   /**
    * Counts gated ticks in the landing pose; actionState 3 returns to 0 after two of them.
    */
   private byte hitTick;                      // 落地状态计时器
   /**
    * An attack press during a combo stage sets this. It is read when that stage's last frame ends,
    * to decide whether the next stage follows.
    */
   private boolean releaseQueued;             // 是否衔接下一段连击
   /**
    * A combo frame advances once this reaches its hold: 0 for most frames, 1 for the last. So each
    * frame lasts one gated tick and the last lasts two. The air attack reuses this counter.
    */
   private int holdTick;                      // 连击动作帧播放计时器
   /**
    * Copied from skill slot GameData.itemCounts[0] or [1] when a skill key is pressed; 0 means no
    * skill. A value of 1 to 4 selects row skillMode-1 of skillFrameParts.
    */
   private byte skillMode;                    // 当前技能(不同数值对应不同技能动作帧流程)
   /**
    * During a combo stage it is set to 2 at frame 2. From frame 3 on it drops by 1 per tick, but
    * never below 1, or below 0 on the last frame.
    */
   private byte jumpPower;                    // 连击时的前冲步长
   /**
    * Stored only when the first or second skill slot holds skill 1, 2 or 4, the skills whose path
    * ends in Shot objects being added here. Otherwise it stays null.
    */
   private Vector projectiles;                // 投射物集合
   /**
    * A skill frame advances once this exceeds the frame's hold n, so with n = 0 a new frame comes
    * every second gated tick.
    */
   private int actionTick;                    // 技能期间动作帧播放计时器
   /**
    * Shared by the skills. It is the horizontal drift of skills 2, 3 and 4, the vertical speed of
    * skill 3's rise and skill 4's lunge and return, and the rising bullet speed of skill 4's
    * barrage.
    */
   private short knockSpeed;                  // 技能中的移动速度
   /**
    * knockBack hides and deactivates every active entry. Entry 2 is spawned at the body when an
    * air attack ends during skill 4's phase 2.
    */
   private Companion[] companions = new Companion[3]; // 战斗同伴
   /**
    * Sub-state of the running skill. Skill 2 uses 0 rising, 1 falling and 2 landed. Skill 3 uses 0
    * dash, 1 airborne hits and 2 done. Skill 4 uses 0 rise, 1 hover, 2 bar opening, 3 lunge, 4
    * barrage, 5 return, 6 bar closing and 7 waiting for particles.
    */
   private byte skillPhase;                   // 技能阶段
   /**
    * Counts plain update calls, not gated ticks. The walk cycle advances when it exceeds 1, so
    * every third update; charging advances when it exceeds 0, so every second update.
    */
   private byte delayTick;                    // 移动和蓄力动作帧计时器
   private byte jumpSpeed = -12;                // 起跳初速度(单位像素/帧)
   /**
    * Gets the dust puffs at the feet: on landing, when a walk starts on the ground, and while a
    * knocked-back body slides on the ground.
    */
   private SmokeEffect effects;             // 脚下尘土特效生成器
   /**
    * Spawns the body effect when the player goes down, is revived or uses an item. The last
    * argument is 1 for going down and 0 for the other two.
    */
   private ParticleLayer dustEffects;           // 倒地/复活特效
   /**
    * update rewrites this at the end of every call from posX, getBottomY and the body size.
    * getBounds hands out this same array, so whoever holds it sees each rewrite.
    */
   private short[][] bounds = new short[][] { // 角色身体矩形: 左,上,右,下
      new short[4]
   };
   /**
    * An all-zero rectangle means no attack. draw stores a new array in entry 0 when a pose has a
    * hit area and zeroes it in place when clearing, then submits it to BattleScene.attackUnits.
    */
   private short[][] hitRects = new short[][] { // 角色攻击矩形: 左,上,右,下
      new short[4]
   };
   private SkillEffects skillEffects;           // 技能特效帧数据
   /**
    * Shared by the combo, skill and jump blocks of update and by draw's hit test. Each runs only
    * while elapsed >= frameDelay and then sets both back to 0. A landed hit sets frameDelay to 1,
    * so the next update only counts elapsed up to 1 and every gated block pauses for one tick.
    */
   private int elapsed;                       // 状态计时器
   private int frameDelay;                    // 状态计帧延时
   /**
    * Gets the bar sparks and bursts of skills 2 and 4. Skill 4's phase 7 waits until it has
    * drained before chaining into skill 2.
    */
   private GlowEffect particles;          // 粒子系统
   /**
    * Skill 4 adds its Bullet objects to wallEffects here. The done flag decides when the barrage
    * phase may end.
    */
   private SuperSkillManager projectileManager; // 子弹管理器
   /**
    * Moved to the body centre through update calls while showMarker is set, and during skill 4's
    * phase 7 once the particle system has removed one or more particles.
    */
   private LightEffect targetMarker;         // 角色身上的标记
   private BattleScene battle;             // 所在的战斗场景
   /**
    * Counts draw calls made with input enabled; the marker is hidden again once the count passes
    * 90.
    */
   private int hintTimer = 0;                 // 标记显示计时器
   /**
    * Turned on after a super-powered skill 2 landing. It stretches the last-frame hold of skill 1
    * from 1 to 5 and of skill 2 from 10 to 20.
    */
   private boolean showMarker = false;        // 是否显示标记
   private int chargeIndex;                   // 蓄力特效帧索引
   private int chargeTick = 0;                // 蓄力特效帧播放计时器
   /**
    * Fuel added at each charge step. In the tutorial battle it is replaced by 10 at each step.
    */
   private int chargeAmount = GameData.calcLevelRank(); // 蓄力时每次恢复的能量
   /**
    * Counts updates while downed. At 27 (waitLimit-3) the code checks for a revive item. If none
    * is used it keeps counting, and the game-over screen comes at 31. A revive request jumps it
    * straight to 27.
    */
   private int waitTick = 0;                  // 倒地后的计时器
   private int waitLimit = 30;                // 倒地后进入结算界面的时长

   /**
    * Set by knockBack. Cleared once hitTimer passes hitDuration, which takes six knockback
    * updates, or when the knockback ends.
    */
   boolean flinching;                         // 是否处于被击硬直
   private int hitTimer = 0;                  // 被击硬直计时器
   private int hitDuration = 5;               // 被击硬直持续时长

   /**
    * Skill 4 saves posX here before its lunge leaves the screen, and puts it back when the barrage
    * ends.
    */
   private int startX = 0;                    // 技能开始时的x坐标(用于重置x坐标)
   /**
    * Knockback frames and the end check run once this exceeds 1, which is every third update.
    */
   private int stateTimer;                    // 被击退时的动作帧计时器
   /**
    * Applied against the facing direction. It grows by 1 per update while the body is above ground
    * (up to 10) and shrinks by 1 on the ground (down to 0).
    */
   private byte pushPower;                    // 被击退时的水平速度
   /**
    * Starts at -lift. knockBack adds it to jumpOffset once, then each update adds it again while
    * the body is above ground and raises it by 1, so the body rises, slows and falls back.
    */
   private int pushVelocity;                  // 被击退时的垂直速度
   /**
    * Set when knockBack leaves the body off the ground. While set, sliding on the ground raises
    * dust puffs.
    */
   private boolean airborne;                  // 被击退时是否离地

   /**
    * Counts draw calls while the warning shows. The text is visible when blinkTimer % 10 is below
    * 6 (0–5, 10–15, 20–21), and the warning ends when it passes blinkLimit, after 22 draws.
    */
   private short blinkTimer;                  // 警告闪烁计时器
   private short blinkLimit = 20;             // 警告闪烁持续时长

   private boolean showWarning;               // 是否显示能量不足的警告

   /**
    * Set to 15 at the start of the barrage and lowered by one per bullet. Firing stops once it is
    * below 3, so one barrage fires 13 bullets. The wait before the next bullet is about
    * shotCount/2 ticks, so the gaps shrink.
    */
   private short shotCount;                   // 超级技能剩余发射次数
   /**
    * Position in the seven-entry firing order; it wraps to 0 after the last entry.
    */
   private short angleIndex;                  // 超级技能发射方向索引
   /**
    * Counts skill 3's extra loops over frames 2 to the last frame. The limit is the skill-3 level
    * halved, so level 5 allows two loops.
    */
   private byte dashCount;                    // 技能3的连打次数
   /**
    * Counts hover ticks in skills 2 and 4. The burst fires when it is 0, and the phase moves on
    * once it exceeds 3.
    */
   private int burstTick = 0;                 // 粒子爆发计时器

   /**
    * Set when skill 4 chains into skill 2. The jump then starts at jumpSpeed-5 (-17), and both
    * landing Shots get distance 5 and this flag. After the landing it is cleared and showMarker is
    * turned on.
    */
   boolean superReady;                        // 超级技能结束后的强化落地
   /**
    * Every successful useItem sets this, and the automatic item check in update only runs while it
    * is false.
    */
   boolean usedItem = false;                  // 是否已自动使用过道具
   /**
    * Set when a downed player is revived with item 15.
    */
   boolean revived;                           // 是否已复活
   /**
    * Pixels the bar moves per draw. It grows by 5 after each step, so the bar speeds up while
    * opening and closing.
    */
   private short slideSpeed = 5;              // 超级技能光条展开速度(单位像素/帧)
   /**
    * Left edge of the visible part of the bar within superSkillImage.
    */
   private int barOffset = 0;                 // 超级技能光条起点
   /**
    * Width of the visible part of the bar. Skill 4 starts its lunge only when this equals the
    * image width and barOffset is 0.
    */
   private int barProgress = 0;               // 超级技能光条长度

   public final byte getSkillMode()
   {
      return skillMode;
   }

   /**
    * Writes posX without the clamping and camera scrolling that moveHorizontal applies.
    */
   public final void setPosX(int n)
   {
      posX = n;
   }

   /**
    * Resets the shared camera offsets, loads every sprite list into ImageCache, and starts the
    * battle by adding a full gauge of fuel.
    */
   public BattlePlayer(SmokeEffect effects, StoneEffect effectContext, ParticleLayer dustEffects, DamageNumberView damageNumbers, EffectManager effectManager, Vector projectiles, BulletManager[] obstacles, SkillEffects skillEffects, GlowEffect extraParticles, SuperSkillManager projectileManager, LightEffect targetMarker, BattleScene battle)
   {
      this.battle = battle;
      posX = 30;
      GameData.offsetX = 0;
      GameData.cameraY = 0;
      // moveHorizontal adds its argument, so posX becomes 60 here (30 + 30) on a screen at least
      // 120 px wide, where neither the clamp nor the scroll applies.
      moveHorizontal((short)posX);
      this.effects = effects;
      this.particles = extraParticles;
      this.projectileManager = projectileManager;
      if (effectContext == null) {
         this.effectContext = new StoneEffect();
      } else {
         this.effectContext = effectContext;
      }
      this.dustEffects = dustEffects;
      ImageCache.loadImages(normalFrameNames);
      ImageCache.loadImages(skillFrameNames);
      ImageCache.loadImages(jumpFrameNames);
      ImageCache.loadImages(chargeFrameNames);
      this.skillEffects = skillEffects;
      // The projectile list is kept only if skill slot 0 or 1 holds skill 1, 2 or 4; otherwise
      // projectiles stays null.
      for (int i = 0; i < 2; i++)
      {
         if (GameData.itemCounts[i]==1 || GameData.itemCounts[i]==2 || GameData.itemCounts[i]==4)this.projectiles = projectiles;
      }
      this.targetMarker = targetMarker;
      ImageCache.loadImage(superSkillImage);
      // The amount added is GameData.calcMaxFuel, one full gauge.
      GameData.addFuel(GameData.calcMaxFuel());
   }

   /**
    * Returns the live array that update rewrites, not a copy.
    */
   public final short[][] getBounds()
   {
      return bounds;
   }

   // 这些帧定义的攻击矩形不做修正
   private static boolean isUncorrectedImage(short n)
   {
      // A linear scan over ten values. A match makes draw use the skill pose's full image box as
      // the hit rectangle, without the per-skill trims.
      int[] arr = {0,4,5,8,9,10,11,12,17,18};
      for (int i = 0; i < arr.length; i++)
      {
         if (n == arr[i])return true;
      }
      return false;
   }

   /**
    * Zeroes the rectangles in place. draw's hit test skips all-zero rectangles, so this switches
    * the attack off.
    */
   private void clearHitRects()
   {
      for (int i = 0;i < hitRects.length;i++)
      {
         hitRects[i][0] = 0;
         hitRects[i][1] = 0;
         hitRects[i][2] = 0;
         hitRects[i][3] = 0;
      }
   }

   public final void draw(Graphics graphics)
   {
      // During an air attack one of the two jump images is drawn, centred on the body and moved by
      // its frameOffsets row, and its full box becomes the hit area.
      if (actionState == 11)
      {
         int offsetX = frameOffsets[frameSequence[frameIndex]][1];
         int offsetY = frameOffsets[frameSequence[frameIndex]][2];
         int drawX = -ImageCache.getImage(jumpFrameNames[frameOffsets[frameSequence[frameIndex]][0]]).getWidth()/2;
         int drawY = -ImageCache.getImage(jumpFrameNames[frameOffsets[frameSequence[frameIndex]][0]]).getHeight()/2;
         int w = ImageCache.getImage(jumpFrameNames[frameOffsets[frameSequence[frameIndex]][0]]).getWidth();
         int h = ImageCache.getImage(jumpFrameNames[frameOffsets[frameSequence[frameIndex]][0]]).getHeight();
         int flipMode;
         // These transform codes go straight to ImageCache.drawClippedImage. Rows 0 and 1 use 0
         // facing right and 1 facing left; rows 2 to 4 use 2, 3, 4 facing right and 7, 6, 5 facing
         // left.
         if (facing == 0)
         { //右朝向
            flipMode = 0;
            switch (frameSequence[frameIndex])
            {
               case 2:
               {
                  flipMode = 2;
                  break;
               }
               case 3:
               {
                  flipMode = 3;
                  break;
               }
               case 4:
               {
                  flipMode = 4;
                  break;
               }
            }
         }
         else
         { //左朝向
            flipMode = 1;
            switch (frameSequence[frameIndex])
            {
               case 2:
               {
                  flipMode = 7;
                  break;
               }
               case 3:
               {
                  flipMode = 6;
                  break;
               }
               case 4:
               {
                  flipMode = 5;
                  break;
               }
            }
            // Only the rows with an extra transform get a negated offset. Rows 0 and 1 pass their
            // offset unchanged together with mode 1.
            if (flipMode != 1)offsetX = -offsetX;
         }
         ImageCache.drawClippedImage(graphics, ImageCache.getImage(jumpFrameNames[frameOffsets[frameSequence[frameIndex]][0]]), posX, baseY + jumpOffset, offsetX, offsetY, drawX, drawY, w, h, 3, flipMode);
         short[] fourPoints = new short[4];
         // The hit box mirrors the offset again for facing left. For example, row 1 (offset 15)
         // facing left keeps offsetX 15 for drawing but centres the box at posX-15.
         int d1 = offsetX;
         if (facing != 0)d1 = -offsetX;
         fourPoints[0] = (short)(posX+d1-w/2);
         fourPoints[1] = (short)(baseY+offsetY+jumpOffset-h/2);
         fourPoints[2] = (short)(posX+d1+w/2);
         fourPoints[3] = (short)(baseY+jumpOffset+offsetY+h/2);
         // Every air-attack frame replaces the previous rectangle with the whole image box.
         this.hitRects[0] = fourPoints;
      }
      else if (skillMode == 0)
      {
         // A frame is a run of triples (frame definition, x, y), and each triple draws one layer.
         // The hit-rectangle code below runs once per layer, so a later qualifying layer overrides
         // an earlier one.
         for (int i = 0;i < frameParts[0][animState][frameIndex].length;i+=3)
         {
            String sd = normalFrameNames[frameDefs[frameParts[0][animState][frameIndex][i]][0]];
            short s1 = frameParts[0][animState][frameIndex][i+1];
            short s2 = frameParts[0][animState][frameIndex][i+2];
            int drawX1 = frameDefs[frameParts[0][animState][frameIndex][i]][1]-ImageCache.getImage(sd).getWidth()/2;
            int drawY1 = frameDefs[frameParts[0][animState][frameIndex][i]][2]-ImageCache.getImage(sd).getHeight()/2;
            short s3 = frameDefs[frameParts[0][animState][frameIndex][i]][3];
            short s4 = frameDefs[frameParts[0][animState][frameIndex][i]][4];
            int flip = 0;
            if (facing != 0)flip = 1;
            if (frameDefs[frameParts[0][animState][frameIndex][i]].length == 6)
            {
               switch (frameDefs[frameParts[0][animState][frameIndex][i]][5])
               {
                  case 2:
                  {
                     flip = 2;
                     break;
                  }
                  case 3:
                  {
                     flip = 3;
                     break;
                  }
                  case 4:
                  {
                     flip = 4;
                     break;
                  }
               }
            }
            int distX = 0;
            // The camera shift only moves the drawn sprite. posX and the hit rectangle built below
            // do not include it.
            if (KeyState.cameraShift)distX = GameData.offsetX;
            drawFrame(graphics, sd, posX-distX, baseY+jumpOffset, s1, s2, drawX1, drawY1, s3, s4, 3, flip);
            short[] fourPoints = new short[4];
            // In this branch only combo stages have attack rectangles. Every other pose drawn here
            // clears them, once per layer.
            if (attackPhase != 0)
            {
               // 攻击矩形的修正量
               int x1 = 0,y1 = 0;
               int x2 = 0,y2 = 0;
               int t = 0;
               // Body layers get a trim that depends on the stage. Stage one (animState 7) moves
               // the left edge 20 px right, cuts 20 from the right and 10 from the bottom, and
               // only counts from frame 2. Stage two moves the box 5 px down. Stage three has no
               // trim. Effect layers (images 19 to 28) keep their full box.
               if (frameDefs[frameParts[0][animState][frameIndex][i]][0] < 19 || frameDefs[frameParts[0][animState][frameIndex][i]][0] > 28)
               {
                  switch (animState)
                  {
                     case 7:
                     {
                        x1 = 20;
                        y1 = 0;
                        x2 = 20;
                        y2 = 10;
                        t = 2;
                        break;
                     }
                     case 8:
                     {
                        x1 = 0;
                        y1 = 5;
                        x2 = 0;
                        y2 = 0;
                        t = 0;
                        break;
                     }
                     case 9:
                     {
                        x1 = 0;
                        y1 = 0;
                        x2 = 0;
                        y2 = 0;
                        t = 0;
                        break;
                     }
                  }
               }
               // A body layer counts only on single-part frames from frame t on; an effect layer
               // counts on any frame. Example: animState 7, frame 2, facing right. The body layer
               // belongs to a two-part frame and is skipped. The effect layer uses definition 13
               // (64×21 at 0,-23), which gives left posX-32, right posX+32, top
               // baseY+jumpOffset-33 and bottom baseY+jumpOffset-13.
               if (frameParts[0][animState][frameIndex].length < 4 && frameIndex >= t || frameDefs[frameParts[0][animState][frameIndex][i]][0]>=19 && frameDefs[frameParts[0][animState][frameIndex][i]][0]<=28)
               {
                  int d1 = s1;
                  // Facing left drops the left-edge shift but keeps the right and bottom trims.
                  if (facing != 0)
                  {
                     x1 = 0;
                     d1 = -s1;
                  }
                  fourPoints[0] = (short)(posX+x1+d1-s3/2);
                  fourPoints[1] = (short)(baseY+y1+s2+jumpOffset-s4/2);
                  fourPoints[2] = (short)(posX+x1+d1+s3/2-x2);
                  fourPoints[3] = (short)(baseY+y1+jumpOffset+s2+s4/2-y2);
                  this.hitRects[0] = fourPoints;
               }
            }
            else
            {
               clearHitRects();
            }
         }
         // The charge effect is drawn over the body from chargeIndex, which update steps
         // separately from frameIndex.
         if (animState == 10)
         {
            for (int i = 0;i < chargeFrameParts[0][0][chargeIndex].length;i+=3)
            {
               String sd = chargeFrameNames[chargeFrameDefs[chargeFrameParts[0][0][chargeIndex][i]][0]];
               short s1 = chargeFrameParts[0][0][chargeIndex][i+1];
               short s2 = chargeFrameParts[0][0][chargeIndex][i+2];
               int drawX1 = chargeFrameDefs[chargeFrameParts[0][0][chargeIndex][i]][1]-ImageCache.getImage(sd).getWidth()/2;
               int drawY1 = chargeFrameDefs[chargeFrameParts[0][0][chargeIndex][i]][2]-ImageCache.getImage(sd).getHeight()/2;
               short s3 = chargeFrameDefs[chargeFrameParts[0][0][chargeIndex][i]][3];
               short s4 = chargeFrameDefs[chargeFrameParts[0][0][chargeIndex][i]][4];
               int flip = 0;
               if (facing == 1)flip = 1;
               drawFrame(graphics, sd, posX, baseY+jumpOffset, s1, s2, drawX1, drawY1, s3, s4, 3, flip);
            }
         }
      }

      // Skill poses are drawn for skills 1 to 3, and for skill 4 except during an air attack.
      if (skillMode != 0 && skillMode != 4 || skillMode == 4 && actionState != 11)
      {
         // Skill 4 shows the bar on frame 2 and for all of phase 6. The bar is drawn with an x
         // offset of -10 facing right and -5 facing left.
         if (skillMode == 4 && (frameIndex == 2 || skillPhase == 6))
         {
            int flip = 0;
            int distX = -10;
            if (facing == 1)
            {
               flip = 1;
               distX = -5;
            }
            // Opening: each draw moves barOffset left by slideSpeed, widens barProgress by twice
            // that and throws sparks at both moving ends, then raises slideSpeed by 5. Starting
            // from half width W/2, width 0 and speed 5, the first two draws give offsets W/2-5 and
            // W/2-15 with widths 10 and 30. The clamps stop the two values at 0 and at the full
            // width W, which phase 2 waits for.
            if (skillPhase != 6)
            {
               if (barOffset > 0)
               {
                  barOffset -= slideSpeed;
                  for (int i2 = 0;i2 < 2;i2++)
                  {
                     // The spark x adds GameData.offsetX while the bar is drawn at posX without
                     // it, so the two use different x origins once the camera has scrolled.
                     particles.addBurst(posX+5+3+GameData.offsetX-ImageCache.getImage(superSkillImage).getWidth()/2+distX+barOffset,
                     baseY+jumpOffset-43+Painter.randomRange(0,ImageCache.getImage(superSkillImage).getHeight()),0,195-i2%2*30+Painter.randomRange(0,5),8+Painter.randomRange(2,8),Painter.randomRange(5,5));
                  }
               }
               else barOffset = 0;
               if (barProgress < ImageCache.getImage(superSkillImage).getWidth())
               {
                  barProgress += slideSpeed<<1;
                  for (int i2 = 0;i2 < 2;i2++)
                  {
                     particles.addBurst(posX+5+3+GameData.offsetX-ImageCache.getImage(superSkillImage).getWidth()/2+distX+barOffset+barProgress,
                     baseY+jumpOffset-43+Painter.randomRange(0,ImageCache.getImage(superSkillImage).getHeight()),0,315+i2%2*30+Painter.randomRange(0,5),8+Painter.randomRange(2,8),Painter.randomRange(5,5));
                  }
                  slideSpeed += 5;
               }
               else
               {
                  barProgress = ImageCache.getImage(superSkillImage).getWidth();
               }
            }
            // Closing, on the last frame of phase 6: update has reset both values to half width,
            // and each draw pushes barOffset right and barProgress left by slideSpeed. The left
            // piece [0, barProgress) and the right piece [barOffset, W) shrink toward the outer
            // edges. When both are empty, slideSpeed is set to 0 and update moves on to phase 7.
            if (skillPhase == 6 && frameIndex == skillFrameParts[0][skillMode-1].length-1)
            {
               barOffset += slideSpeed;
               barProgress -= slideSpeed;
               if (barProgress < 0)
               {
                  barProgress = 0;
               }
               if (barOffset > ImageCache.getImage(superSkillImage).getWidth())
                  barOffset = ImageCache.getImage(superSkillImage).getWidth();
               if (barProgress == 0 && barOffset == ImageCache.getImage(superSkillImage).getWidth())
                  slideSpeed = 0;
               else slideSpeed += 5;
               ImageCache.drawClippedImage(graphics,ImageCache.getImage(superSkillImage),posX+3-ImageCache.getImage(superSkillImage).getWidth()/2,baseY+jumpOffset,distX,-43,0,0,barProgress,ImageCache.getImage(superSkillImage).getHeight(),20,flip);
               for (int i = 0;i < 5;i++)
               {
                  // Sparks come from each cut edge. The last two arguments give a point near the
                  // top of the body.
                  particles.addBurstDetailed(posX+5+3+GameData.offsetX-ImageCache.getImage(superSkillImage).getWidth()/2+distX+barProgress,
                  baseY+jumpOffset-43+Painter.randomRange(0,ImageCache.getImage(superSkillImage).getHeight()),0,195-i%5*12+Painter.randomRange(0,5),8+Painter.randomRange(2,8),Painter.randomRange(5,5),posX+GameData.offsetX,baseY+jumpOffset-bodyHeight+15);
               }
               ImageCache.drawClippedImage(graphics,ImageCache.getImage(superSkillImage),posX+3-ImageCache.getImage(superSkillImage).getWidth()/2,baseY+jumpOffset,distX,-43,barOffset,0,(ImageCache.getImage(superSkillImage).getWidth()-barOffset),ImageCache.getImage(superSkillImage).getHeight(),20,flip);
               for (int i = 0;i < 5;i++)
               {
                  particles.addBurstDetailed(posX+5+3+GameData.offsetX-ImageCache.getImage(superSkillImage).getWidth()/2+distX+barOffset,
                  baseY+jumpOffset-43+Painter.randomRange(0,ImageCache.getImage(superSkillImage).getHeight()),0,315+i%5*12+Painter.randomRange(0,5),8+Painter.randomRange(2,8),Painter.randomRange(5,5),posX+GameData.offsetX,baseY+jumpOffset-bodyHeight+15);
               }
            }
            else
            {
               // Outside closing, one clip is drawn from barOffset with width barProgress. With
               // the values phase 2 leaves behind, that is the whole image.
               ImageCache.drawClippedImage(graphics,ImageCache.getImage(superSkillImage),posX+3-ImageCache.getImage(superSkillImage).getWidth()/2,baseY+jumpOffset,distX,-43,barOffset,0,barProgress,ImageCache.getImage(superSkillImage).getHeight(),20,flip);
            }
         }
         // 绘制技能动作帧
         for (int i = 0;i < skillFrameParts[0][skillMode-1][frameIndex].length;i+=3)
         {
            // The image is found through the chain triple → skillFrameDefs row → skillFrameNames
            // entry. Half the image size is subtracted so the image is centred on the triple's
            // offset.
            String sd = skillFrameNames[skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][0]];
            short s1 = skillFrameParts[0][skillMode-1][frameIndex][i+1];
            short s2 = skillFrameParts[0][skillMode-1][frameIndex][i+2];
            int drawX1 = skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][1]-ImageCache.getImage(sd).getWidth()/2;
            int drawY1 = skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][2]-ImageCache.getImage(sd).getHeight()/2;
            short s3 = skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][3];
            short s4 = skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][4];
            int flip = 0;
            if (facing == 1)flip = 1;
            if (skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]].length == 6)
            {
               int rotate = 0;
               switch (skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][5])
               {
                  case 3:
                  {
                     if (facing == 0)
                     {
                        rotate = 2;
                        break;
                     }
                     rotate = 7;
                     break;
                  }
               }
               flip = rotate;
            }
            drawFrame(graphics, sd, posX, baseY+jumpOffset, s1, s2, drawX1, drawY1, s3, s4, 3, flip);
            int newX = 0,newY = 0;
            int w = 0;
            int h = 0;
            int d1;
            short[] fourPoints = new short[4];
            // isUncorrectedImage is given the image index (column 0), not the frame definition index.
            if (!isUncorrectedImage(skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][0]))
            {
               // Trims for body-box rectangles, given as x shift, y shift, right cut and bottom
               // cut: skill 1 uses 20, 0, 20, 20; skill 2 uses 20, 5, 20, 45; skill 3 uses 20, 5,
               // 20, 0; skill 4 gets none.
               switch (skillMode)
               {
                  case 1:
                  {
                     newX = 20;
                     newY = 0;
                     w = 20;
                     h = 20;
                     break;
                  }
                  case 2:
                  {
                     newX = 20;
                     newY = 5;
                     w = 20;
                     h = 45;
                     break;
                  }
                  case 3:
                  {
                     newX = 20;
                     newY = 5;
                     w = 20;
                     h = 0;
                     break;
                  }
               }
            }
            d1 = s1;
            // Facing left drops only the x shift, the same as in the combo code.
            if (facing != 0)
            {
               newX = 0;
               d1 = -s1;
            }
            // Skills 1 to 3 take the rectangle from listed images or from single-part frames.
            // Skill 4 takes it only on frame 4 and clears it on every other frame. Example: skill
            // 1, frame 0, facing right, on the ground. Definition 0 is 45×48 at (-13,-22) with
            // image 1, which is not listed, so the trims apply: left posX-15, right posX+9, top
            // baseY-46, bottom baseY-18.
            if (skillMode != 4 && (isUncorrectedImage(skillFrameDefs[skillFrameParts[0][skillMode-1][frameIndex][i]][0]) || skillFrameParts[0][skillMode-1][frameIndex].length <= 3)|| skillMode == 4 && frameIndex == 4)
            {
               fourPoints[0] = (short)(posX+newX+d1-s3/2);
               fourPoints[1] = (short)(baseY+newY+s2+jumpOffset-s4/2);
               fourPoints[2] = (short)(posX+newX+d1+s3/2-w);
               fourPoints[3] = (short)(baseY+newY+jumpOffset+s2+s4/2-h);
               this.hitRects[0] = fourPoints;
            }
            else if (skillMode == 4 && frameIndex != 4)
            {
               clearHitRects();
            }
         }
      }

      // The warning text is drawn above the head, and blinkTimer drives both the blink and the
      // timeout.
      if (showWarning)
      {
         if (blinkTimer % 10 < 6)
         {
            Painter.resetClip(graphics);
            Painter.drawShadowText(graphics,"燃料不足",posX,baseY-10+jumpOffset-bodyHeight,(byte)33,0xffffff,0);
         }
         if (blinkTimer > blinkLimit)
         {
            blinkTimer = 0;
            showWarning = false;
         }
         else
         {
            blinkTimer++;
         }
      }
      // The marker is left out while skill 4 runs; skill 4's phase 7 moves it itself.
      if (showMarker && skillMode != 4)
      {
         targetMarker.update(posX,baseY+jumpOffset-bodyHeight/2,10,10);
         if (GameState.menuEnabled)
         {
            hintTimer++;
            if (hintTimer > 90)
            {
               hintTimer = 0;
               showMarker = false;
            }
         }
      }

      // Resets the clip that the clipped drawing above may have set, before the hit test.
      Painter.resetClip(graphics);
      if (GameState.menuEnabled)
      {
         // The hit test uses the same gate as update, so no new hit is registered during the
         // one-tick pause that a previous hit started.
         if (elapsed >= frameDelay)
         {
            for (int i = 0;i < hitRects.length;i++)
            {
               if (hitRects[i][0]==0&&hitRects[i][1]==0&&hitRects[i][2]==0&&hitRects[i][3]==0)continue;
               int flip = 0,target=3;
               int distX = 0,distY = 0;
               // Skill 3, and skill 4 before frame 4, use target 0 with flip 5, except phase 0
               // frame 1, which uses target 2. They also add an x and y from
               // GameData.getSkillBonus for the third skill (row 2).
               if (skillMode == 3 || (skillMode == 4 && frameIndex < 4))
               {
                  if (skillPhase == 0 && frameIndex == 1)
                  {
                     target=2;
                  }
                  else
                  {
                     flip = 5;
                     target=0;
                  }
                  distX = GameData.getSkillBonus(0,2,3);
                  distY = GameData.getSkillBonus(0,2,5);
               }
               // The third combo stage uses target 0 with flip 5 from frame 3 on.
               if (animState == 9 && frameIndex >= 3)
               {
                  flip = 5;
                  target=0;
               }
               // After a hit, the next update only raises elapsed to 1, so every gated block waits
               // one tick.
               if (battle.attackUnits(distX, distY, hitRects, target, flip, false))
               {
                  elapsed = 0;
                  frameDelay = 1;
               }
            }
         }
      }
   }

   /**
    * 更新玩家角色状态
    */
   public final void update()
   {
      // The logic driven by input and state runs only while GameState.menuEnabled. The body bounds
      // and the automatic item check below run on every call.
      if (GameState.menuEnabled)
      {
         if (attackPhase == 0)
         {
            if (leftHeld)
            {
               facing = 1; // 面朝左
               moveHorizontal((byte)-moveSpeed);
            }
            if (rightHeld)
            {
               facing = 0; // 面朝右
               moveHorizontal(moveSpeed);
            }
         }
         if (attackPhase != 0)
         {
            // Frame timing follows holdTick, plus a small forward lunge. Example, stage one: frame
            // 2 sets jumpPower to 2, frame 3 steps 2 px, and the last frame steps 1 px and then 0,
            // so the stage moves the player 3 px.
            if (elapsed >= frameDelay)
            {
               int n = 0;
               if (frameIndex == frameParts[0][animState].length-1)
               {
                  n = 1;
               }
               if (frameIndex > 2)
               {
                  if (facing == 1)
                  {
                     moveHorizontal((byte)-jumpPower);
                  }
                  else
                  {
                     moveHorizontal(jumpPower);
                  }
                  jumpPower--;
                  if (frameIndex != frameParts[0][animState].length-1)
                  {
                     if (jumpPower < 1)
                     {
                        jumpPower = 1;
                     }
                  }
                  else
                  {
                     if (jumpPower < 0)
                     {
                        jumpPower = 0;
                     }
                  }
               }
               if (holdTick >= n)
               {
                  frameIndex++;
                  if (frameIndex == 2)
                  {
                     jumpPower = 2;
                  }
                  // 一段连击播放完毕后
                  if (frameIndex > frameParts[0][animState].length-1)
                  {
                     // After the last frame, a queued press moves to the next stage (animState =
                     // attackPhase + 6). Past stage three (animState 10), or with nothing queued,
                     // the combo ends in idle.
                     if (attackPhase != 0)
                     {
                        if (releaseQueued)
                        {
                           attackPhase++;
                           animState = (byte)(attackPhase+7-1);
                        }
                        if (animState > 9 || !releaseQueued)
                        {
                           animState = 0;
                           attackPhase = 0;
                        }
                     }
                     frameIndex = 0;
                     releaseQueued = false;
                  }
                  holdTick = 0;
               }
               else
               {
                  holdTick++;
               }
               // Resetting the gate here lets the skill and jump blocks below also pass in this
               // same update.
               elapsed = 0;
               frameDelay = 0;
            }
            else
            {
               elapsed++;
            }
         }

         // Skill logic uses the same gate, so a hit pause freezes skills as well.
         if (skillMode != 0)
         {
            if (elapsed >= frameDelay)
            {
               switch (skillMode)
               {
                  // Skill 1 frames change every second gated tick, and the last frame holds for 3
                  // ticks (7 with the marker). The Shot is created once, when frame 2 is reached,
                  // at the camera-adjusted x. Its distance is 3 + level/3 + level/5 of skill 1, so
                  // level 6 gives 6.
                  case 1:
                  {
                     int n = 0;
                     if (frameIndex == skillFrameParts[0][skillMode-1].length-1)
                     {
                        n = 1;
                        if (showMarker)
                        {
                           n = 5;
                        }
                     }
                     if (actionTick > n)
                     {
                        frameIndex++;
                        if (frameIndex == 2)
                        {
                           int dist = 3+GameData.skillLevels[0][0]/3+GameData.skillLevels[0][0]/5;
                           projectiles.addElement(new Shot(effectContext, posX+GameData.offsetX, baseY, dist, facing, 0, false, null));
                        }
                        if (frameIndex > skillFrameParts[0][skillMode-1].length-1)
                        {
                           animState = 0;
                           skillMode = 0;
                           frameIndex = 0;
                        }
                        actionTick = 0; // 重置动作帧播放计时器
                     }
                     else
                     {
                        actionTick++;
                     }
                     break;
                  }
                  // Rising: the drift is 6, 5, 4 … px (21 in all) and the vertical speed starts at
                  // jumpSpeed and gains 2 per tick. From the ground, frame 3 is reached on the
                  // sixth tick at offset -42 with speed 0. The body hangs there while burstTick
                  // counts up to 4, then falls with gravity 5: offsets -42, -37, -27, -12, then
                  // +8, which lands.
                  case 2:
                  {
                     int n = 0;
                     if (skillPhase == 0 && frameIndex != 3)
                     {
                        if (facing == 0)
                        {
                           moveHorizontal(knockSpeed);
                        }
                        else
                        {
                           moveHorizontal((short)-knockSpeed);
                        }
                        knockSpeed--;
                        if (knockSpeed < 0)
                        {
                           knockSpeed = 0;
                        }
                     }
                     // 在最高点停留片刻
                     if (frameIndex == 3 && skillPhase == 0)
                     {
                        if (burstTick == 0)
                        {
                           particles.addParticle(posX+GameData.offsetX,baseY+jumpOffset-bodyHeight+15);
                        }
                        else if (burstTick > 3)
                        {
                           skillPhase = 1;
                        }
                        burstTick++;
                     }
                     else
                     {
                        jumpOffset += velocityY;
                        if (skillPhase == 0)
                        {
                           velocityY += 2;
                        }
                        else
                        {
                           velocityY += 5;
                        }
                     }
                     // Landing forces the last frame. The skillPhase guard fires the Shots only
                     // once, even though the clamp runs again on later ticks. One Shot starts at
                     // each side edge of the body, with distance 2 + level/3 + level/5, or 5 when
                     // superReady.
                     if (jumpOffset > 0)
                     {
                        jumpOffset = 0;
                        frameIndex = skillFrameParts[0][skillMode-1].length-1;
                        if (skillPhase != 2)
                        { // 落地时向两侧发射
                           skillPhase = 2;
                           int dist = 2+GameData.skillLevels[0][0]/3+GameData.skillLevels[0][0]/5;
                           if (superReady)
                           {
                              dist = 5;
                           }
                           projectiles.addElement(new Shot(effectContext, posX+GameData.offsetX-bodyWidth/2, baseY, dist, 0, 1, superReady, battle.beams));
                           projectiles.addElement(new Shot(effectContext, posX+GameData.offsetX+bodyWidth/2, baseY, dist, 1, 1, superReady, battle.beams));
                           if (superReady)
                           {
                              superReady = false;
                              showMarker = true;
                           }
                        }
                     }
                     // The landing frame holds until actionTick passes 10 (20 with the marker). In
                     // phase 2 the next frame step ends the skill.
                     if (frameIndex == skillFrameParts[0][skillMode-1].length-1)
                     {
                        n = 10;
                        if (showMarker)
                        {
                           n = 20;
                        }
                     }

                     if (actionTick > n)
                     {
                        frameIndex++;
                        // Frames stop at 3 in phase 0 and at 5 in phase 1, so the last frame is
                        // reached only by landing.
                        if (skillPhase == 0)
                        {
                           if (frameIndex > 3)frameIndex = 3;
                        }
                        else if (skillPhase == 1 && frameIndex > 5)
                        {
                           frameIndex = 5;
                        }
                        if (frameIndex > skillFrameParts[0][skillMode-1].length-1)
                        {
                           frameIndex = skillFrameParts[0][skillMode-1].length-1;
                        }
                        if (skillPhase == 2)
                        {
                           animState = 0;
                           skillMode = 0;
                           frameIndex = 0;
                        }
                        actionTick = 0; // 重置动作帧播放计时器
                     }
                     else
                     {
                        actionTick++;
                     }
                     break;
                  }
                  case 3:
                  {
                     // From the ground the dash moves 8, 7 and 6 px and switches to the rise at
                     // speed 5 with a vertical speed of -10. Started in the air, it moves 3 px and
                     // switches at once with -8.
                     if (elapsed >= frameDelay)
                     {
                        int maxLoops = GameData.skillLevels[0][2]/2;
                        if (knockSpeed > 0 && skillPhase == 0)
                        {
                           if (facing == 0)
                           {
                              moveHorizontal(knockSpeed);
                           }
                           else
                           {
                              moveHorizontal((short)-knockSpeed);
                           }
                           knockSpeed--;
                           if (knockSpeed <= 5)
                           {
                              skillPhase = 1;
                              if (jumpOffset == 0)
                              {
                                 knockSpeed = -10;
                              }
                              else
                              {
                                 knockSpeed = -8;
                              }
                           }
                        }
                        // The clamp keeps the head at or below the top of the screen. While loops
                        // remain, the speed is set back to -1 whenever it would reach 0, so the
                        // body drifts up 1 px per tick. After the loops the speed grows toward
                        // falling (capped at 10). On the last frame the skill ends with
                        // actionState 2, which hands the fall to the jump physics.
                        if (skillPhase == 1)
                        { // 上升阶段
                           jumpOffset += knockSpeed;
                           if (baseY+jumpOffset-bodyHeight < 0)
                           {
                              jumpOffset = bodyHeight-baseY;
                           }
                           knockSpeed++;
                           if (knockSpeed > 10)
                           {
                              knockSpeed = 10;
                           }
                           if (dashCount < maxLoops)
                           { // 连打未结束时保持在空中
                              if (knockSpeed >= 0)
                              {
                                 knockSpeed = -1;
                              }
                           }
                           else
                           {
                              if (frameIndex == skillFrameParts[0][skillMode-1].length-1)
                              {
                                 skillPhase = 2;
                                 if (skillMode != 4)skillMode = 0;
                                 actionState = 2;
                                 frameIndex = 0;
                              }
                           }
                        }
                        // Frames step every second tick. Past the last frame they loop back to 2
                        // while dashCount < maxLoops, so with maxLoops 2 the order is 0–4, 2–4,
                        // 2–4.
                        if (actionTick > 0 && skillMode != 0)
                        {
                           if (skillPhase != 2)
                           {
                              frameIndex++;
                              if (dashCount < maxLoops)
                              {
                                 if (frameIndex > skillFrameParts[0][skillMode-1].length-1)
                                 {
                                    frameIndex = 2;
                                    dashCount++;
                                 }
                              }
                              else
                              {
                                 if (frameIndex > skillFrameParts[0][skillMode-1].length-1)
                                 {
                                    frameIndex = skillFrameParts[0][skillMode-1].length-1;
                                 }
                              }
                           }
                           actionTick = 0; // 重置动作帧播放计时器
                        }
                        else
                        {
                           actionTick++;
                        }
                        elapsed = 0;
                        frameDelay = 0;
                     }
                     else
                     {
                        elapsed++;
                     }
                     break;
                  }
                  case 4:
                  {
                     // n is the frame hold used by the frame-stepping code at the end of this
                     // case.
                     int n = 1;
                     // Rising: the drift is 6, 5, 4 … px while the lift per tick drops from 12 by
                     // 1 to a minimum of 2. The rise stops with the head at screenHeight/2-35, and
                     // the hover phase begins.
                     if (skillPhase == 0)
                     {
                        if (facing == 0)
                        {
                           moveHorizontal(knockSpeed);
                        }
                        else
                        {
                           moveHorizontal((short)-knockSpeed);
                        }
                        knockSpeed--;
                        if (knockSpeed < 0)
                           knockSpeed = 0;
                        jumpOffset -= velocityY;
                        if (baseY+jumpOffset <= GameCanvas.screenHeight/2-35+bodyHeight)
                        {
                           jumpOffset = GameCanvas.screenHeight/2-35+bodyHeight-baseY;
                           skillPhase = 1;
                        }
                        velocityY--;
                        if (velocityY < 2)
                        {
                           velocityY = 2;
                        }
                     }
                     else if (skillPhase == 1 && frameIndex == 1)
                     {
                        // Hover on frame 1: one burst above the head. Phase 2 begins at the frame
                        // step after burstTick passes 3.
                        if (burstTick == 0)
                        {
                           particles.addParticle(posX+GameData.offsetX,baseY-bodyHeight-50);
                        }
                        burstTick++;
                     }

                     // Phase 2 holds frame 2, which makes draw open the bar. The lunge starts only
                     // once draw has opened the bar completely.
                     if (skillPhase == 2)
                     {
                        if (jumpOffset > 0)
                        {
                           jumpOffset = 0;
                           frameIndex = skillFrameParts[0][skillMode-1].length-1;
                           n = 10;
                        }
                        if (barProgress == ImageCache.getImage(superSkillImage).getWidth()&&barOffset==0)
                        {
                           skillPhase = 3;
                           startX = posX;
                           frameIndex = 2;
                           actionTick = 0;
                        }
                     }
                     else if (skillPhase == 3)
                     {
                        // Lunge: posX moves by twice knockSpeed without clamping and the body
                        // drops by knockSpeed, which grows by 2 per tick. The phase ends when the
                        // sprite, sized by skillFrameNames[23], is fully past a side edge or more
                        // than two heights below the bottom.
                        if (facing == 0)
                        {
                           posX += knockSpeed<<1;
                        }
                        else
                        {
                           posX -= knockSpeed<<1;
                        }
                        jumpOffset += knockSpeed;
                        knockSpeed += 2;
                        if (posX > GameCanvas.screenWidth+ImageCache.getImage(skillFrameNames[23]).getWidth()/2
                        || posX < -ImageCache.getImage(skillFrameNames[23]).getWidth()/2
                        || baseY+jumpOffset > GameCanvas.screenHeight+(ImageCache.getImage(skillFrameNames[23]).getHeight()<<1))
                        {
                           // Setting actionTick equal to shotCount lets the first bullet fire on
                           // the next tick.
                           skillPhase = 4;
                           actionTick = 0;
                           shotCount = 15;
                           actionTick = shotCount;
                           knockSpeed = 15;
                           angleIndex = 0;
                        }
                     }
                     else if (skillPhase == 4)
                     {
                        // Each bullet waits until actionTick, rising by 2 per tick, reaches the
                        // remaining shotCount.
                        if (actionTick >= shotCount)
                        {
                           // 发射方向顺序
                           int[] arr1 = {2,1,0,4,5,6,7};
                           int[] arr2 = {2,0,1,5,4,7,6};
                           int direction;
                           // The second order swaps the side pairs 0/1, 4/5 and 6/7, which
                           // getSpawnPoint places at mirrored x, so facing left mirrors the
                           // pattern. Code 2, bottom centre, leads both orders.
                           if (facing == 0)
                           {
                              direction = arr1[angleIndex++];
                           }
                           else
                           {
                              direction = arr2[angleIndex++];
                           }
                           // After seven bullets the order repeats, so the 13 bullets run through
                           // it almost twice.
                           if (angleIndex > arr2.length-1)angleIndex = 0;
                           actionTick = 0;
                           if (shotCount < 3)
                           {
                              // Leaving phase 4 waits until projectileManager.done is true, and
                              // every shot sets it at 1204.
                              if (projectileManager.done)
                              {
                                 skillPhase = 5;
                                 frameIndex = 6;
                                 posX = startX;
                                 jumpOffset = 50;
                                 knockSpeed = -16;
                                 pauseTick = 0;
                              }
                           }
                           else
                           {
                              shotCount--;
                              SuperSkillManager manager = projectileManager;
                              // Each call to getSpawnPoint builds a new array with the same point.
                              int n1 = getSpawnPoint(direction,true)[0];
                              int n2 = getSpawnPoint(direction,true)[1];
                              // Each bullet is 3 faster than the one before: 18 for the first, 54
                              // for the thirteenth.
                              short speed = knockSpeed += 3;
                              // Damage is the base attack plus skill 4's bonus value at column 3.
                              int attack = GameData.calcAttack()+GameData.getSkillBonus(0,3,3);
                              manager.wallEffects.addElement(new Bullet(attack,n1,n2,direction,speed));
                              manager.done = true;
                           }
                        }
                        else actionTick += 2;
                     }
                     else if (skillPhase == 5)
                     {
                        // posX was set to startX on entering phase 5, so this test passes on the
                        // next tick and the bar-closing phase begins.
                        if (posX == startX)
                        {
                           skillPhase = 6;
                           frameIndex = 2;
                           actionTick = 0;
                           slideSpeed = 0;
                        }
                     }
                     else if (skillPhase == 6)
                     {
                        // Waits six ticks on frame 2 with the full bar shown, then jumps to frame
                        // 7, which holds until actionTick passes 10, and steps on to the last
                        // frame. There both bar values are reset to half width so draw splits the
                        // bar from the middle. Phase 7 starts once draw has emptied it.
                        if (pauseTick > 5)
                        {
                           if (frameIndex == 7)n = 10;
                           else n = 0;
                           if (barProgress == 0 && barOffset == ImageCache.getImage(superSkillImage).getWidth())
                           {
                              skillPhase = 7;
                              frameIndex = skillFrameParts[0][skillMode-1].length-1;
                           }
                           if (actionTick > n)
                           {
                              frameIndex++;
                              if (frameIndex == skillFrameParts[0][skillMode-1].length-1)
                              {
                                 barOffset = ImageCache.getImage(superSkillImage).getWidth()/2;
                                 barProgress = ImageCache.getImage(superSkillImage).getWidth()/2;
                              }
                              if (frameIndex > skillFrameParts[0][skillMode-1].length-1)
                              {
                                 frameIndex = skillFrameParts[0][skillMode-1].length-1;
                              }
                              actionTick = 0; // 重置动作帧播放计时器
                           }
                           else
                           {
                              actionTick++;
                           }
                        }
                        else
                        {
                           pauseTick++;
                           if (pauseTick > 5 && frameIndex == 2)
                           {
                              frameIndex = 7;
                           }
                        }
                     }
                     else if (skillPhase == 7)
                     {
                        // 等待粒子结束后接技能2
                        GlowEffect system = particles;
                        // The skill 2 follow-up waits for the particle system. fading is forced on
                        // while particles remain, and the chain starts only when fading is clear.
                        if (!system.particles.isEmpty())
                        {
                           system.fading = true;
                        }
                        if (system.removedCount >= 1)
                        {
                           targetMarker.update(posX,baseY+jumpOffset-bodyHeight/2,10,10);
                        }
                        if (!particles.fading)
                        {
                           skillMode = 2;
                           superReady = true;
                           startSkill();
                        }
                     }
                     // Phases 5 and 6 lift the body from 50 px below the ground line. The speed
                     // starts at -16 and shrinks by 1 per tick to -1, so the first 15 ticks lift
                     // it 135 px to -85. After that it rises 1 px per tick until the last frame.
                     if (skillPhase >= 5 && skillPhase < 7 && frameIndex != skillFrameParts[0][skillMode-1].length-1)
                     {
                        jumpOffset += knockSpeed;
                        knockSpeed++;
                        if (knockSpeed > -1)knockSpeed = -1;
                     }
                     // Frame stepping for phases 0–3 and 7 with hold n. Each phase clamps
                     // frameIndex to its own range: 0 in phase 0, 1 in phase 1, 2 in phase 2 and
                     // at most 5 in phase 3.
                     if (skillPhase != 4 && skillPhase != 5 && skillPhase != 6)
                     {
                        if (actionTick > n)
                        {
                           frameIndex++;
                           if (skillPhase == 0)
                           {
                              frameIndex = 0;
                           }
                           else if (skillPhase == 1)
                           {
                              if (frameIndex > 1)frameIndex = 1;
                              if (burstTick > 3)
                              {
                                 skillPhase = 2;
                              }
                           }
                           else if (skillPhase == 2)
                           {
                              frameIndex = 2;
                           }
                           else if (skillPhase == 3 && frameIndex > 5)
                           {
                              frameIndex = 5;
                           }
                           if (frameIndex > skillFrameParts[0][skillMode-1].length-1)
                           {
                              frameIndex = skillFrameParts[0][skillMode-1].length-1;
                           }
                           actionTick = 0; // 重置动作帧播放计时器
                        }
                        else
                        {
                           actionTick++;
                        }
                     }
                     break;
                  }
               }
               // Clears the gate so the jump block below can also pass in this update.
               elapsed = 0;
               frameDelay = 0;
            }
            else
            {
               elapsed++;
            }
         }
         // Jump physics and the air attack run on gated ticks whenever the player is not in ground
         // state.
         if (actionState != 0)
         {
            if (elapsed >= frameDelay)
            {
               // Skill 4 moves the body itself, so only velocityY keeps adding up here.
               if (skillMode != 4)
               {
                  jumpOffset += velocityY;
               }
               // While rising or falling, the state follows the sign of velocityY. Landing (3) and
               // the air attack (11) keep their values.
               if (actionState != 3 && actionState != 11)
               {
                  if (velocityY < 0)
                  {
                     actionState = 1; // 上升
                  }
                  else if (velocityY >= 0)
                  {
                     actionState = 2; // 下落
                  }
               }
               velocityY += 1; // 越落越快
               // 空中攻击
               if (actionState == 11 && actionState != 3 && actionState != 0)
               {
                  // holdTick is only ever set to 0 or raised, so the sequence moves one entry per
                  // gated tick.
                  if (holdTick >= 0)
                  {
                     frameIndex++;
                     if (frameIndex > frameSequence.length-1)
                     {
                        // If an air attack ends during skill 4's phase 2, companions[2] is spawned
                        // at the body, the skill moves to the lunge with knockSpeed 20 and frame
                        // 4, and actionState is cleared. Otherwise the player falls from frame 0.
                        if (skillPhase == 2 && skillMode == 4)
                        {
                           if (companions[2] != null)
                           {
                              companions[2].spawn(facing,(short)posX,(short)(baseY+jumpOffset),jumpOffset);
                              frameIndex = 4;
                              startX = posX;
                              knockSpeed = 20;
                           }
                           skillPhase = 3;
                           actionState = 0;
                        }
                        else
                        {
                           actionState = 2;
                           frameIndex = 0;
                        }
                     }
                     holdTick = 0;
                  }
                  else
                  {
                     holdTick++;
                  }
               }
               // Landing puffs dust on both sides. If a direction is held the player goes straight
               // back to ground state; otherwise the landing pose shows for two gated ticks.
               if (jumpOffset >= 0)
               {
                  jumpOffset = 0;
                  frameIndex = 0;
                  effects.addPuff(posX-10,baseY,(byte)1);
                  effects.addPuff(posX+10,baseY,(byte)0);
                  if (leftHeld || rightHeld)
                  {
                     actionState = 0;
                  }
                  else
                  {
                     actionState = 3; // 落地
                  }
                  velocityY = 0;
               }
               if (actionState == 3)
               {
                  hitTick++;
                  if (hitTick > 1)
                  {
                     hitTick = 0;
                     actionState = 0;
                  }
               }
               // animState follows the jump state here (1 rising, 2 falling, 3 landing, 11 air
               // attack). For 11, draw uses the jump frame tables instead of frameParts.
               animState = actionState;
               elapsed = 0;
               frameDelay = 0;
            }else elapsed++;
         }
         // The walk cycle runs outside the gate and advances every third update.
         if (animState == 4)
         {
            if (actionState == 0 && skillMode == 0)
            {
               if (delayTick > 1)
               {
                  frameIndex++;
                  if (frameIndex > frameParts[0][animState].length-1)
                     frameIndex = 0;
                  delayTick = 0;
               }
               else
               {
                  delayTick++;
               }
            }
         }
         // Knockback runs on every update, outside the gate. Example: no lift, facing right, force
         // 4. The body moves left 4, 3, 2 and 1 px (10 in all), and the state ends at the next
         // frame check after pushPower reaches 0.
         if (animState == 5)
         {
            if (jumpOffset < 0)
            {
               jumpOffset += pushVelocity;
               pushVelocity++;
               if (jumpOffset > 0)
                  jumpOffset = 0;
            }
            if (flinching)
            {
               hitTimer++;
               if (hitTimer > hitDuration)
               {
                  hitTimer = 0;
                  flinching = false;
               }
            }
            if (facing == 0)
            {
               moveHorizontal((short)-pushPower);
            }
            else
            {
               moveHorizontal(pushPower);
            }
            if (jumpOffset < 0)
               pushPower++;
            else pushPower--;
            if (pushPower > 10)
               pushPower = 10;
            if (pushPower < 0)
               pushPower = 0;
            if (stateTimer > 1)
            {
               // Dust is raised only for a body that was knocked into the air and is now sliding
               // on the ground.
               if (airborne && pushPower != 0&&jumpOffset==0)
               {
                  int f = 0;
                  if (facing == 0)
                     f = 1;
                  effects.addPuff(posX,baseY,(byte)f);
               }
               frameIndex++;
               // frameParts[0][5] has one frame, so this clamp holds frame 0 while the block waits
               // for the body to be on the ground and stopped. With HP left it returns to idle;
               // otherwise it goes down with a dust effect.
               if (frameIndex > frameParts[0][animState].length-1)
               {
                  frameIndex = frameParts[0][animState].length-1;
                  if (jumpOffset == 0 && pushPower == 0)
                  {
                     airborne = false;
                     flinching = false;
                     if (GameData.getHp() > 0)
                     {
                        animState = 0;
                     }
                     else
                     {
                        // 倒地
                        animState = 6;
                        dustEffects.spawn(posX,baseY,bodyWidth,bodyHeight,8,(byte)1);
                     }
                  }
               }
               stateTimer = 0;
            }
            else
            {
               stateTimer++;
            }
         }
         // 倒地
         if (animState == 6)
         {
            // A revive request sends the countdown straight to the item check and is then cleared.
            if (KeyState.reviveRequested)
            {
               waitTick = waitLimit-3;
               KeyState.reviveRequested = false;
            }
            // With item 15 in stock the player gets full HP and fuel, one item is used up, the
            // revive effect plays and the pose returns to idle. Without it nothing happens here
            // and the countdown goes on.
            if (waitTick == waitLimit-3)
            {
               // 用道具15复活
               if (GameData.weapons!=null&&GameData.weapons.getValue(15)>0)
               {
                  this.revived = true;
                  GameData.addHp(GameData.calcMaxHp());
                  GameData.addFuel(GameData.calcMaxFuel());
                  GameData.weapons.consume(GameData.weapons.indexOfKey(15),1);
                  dustEffects.spawn(posX,baseY,bodyWidth,bodyHeight,8,(byte)0);
                  animState = 0;
                  waitTick = 0;
               }
            }
            else if (waitTick != waitLimit-2 && waitTick > waitLimit)
            {
               // Reached at the 32nd downed update (waitTick 31) when no revive has happened.
               waitTick = 0;
               SceneStack.pushScene(new GameOverScreen());
               // The battle stays below the game-over screen and keeps updating; without input
               // enabled it stands still instead of pushing another screen every 31 ticks.
               GameState.menuEnabled = false;
            }
            waitTick++;
         }
         // Charging runs on every update. Fuel is added and the body frame steps every second
         // update, and so does the effect frame. The state ends once fuel reaches
         // GameData.calcMaxFuel.
         if (animState == 10)
         {
            if (delayTick > 0)
            {
               frameIndex++;
               if (GameData.tutorialBattle)
               {
                  chargeAmount = 10;
               }
               GameData.addFuel(chargeAmount);
               // frameParts[0][10] has one frame, so frameIndex stays 0. The effect overlay
               // cycles separately through chargeIndex.
               if (frameIndex > frameParts[0][animState].length-1)
                  frameIndex = 0;
               delayTick = 0;
            }
            else
            {
               delayTick++;
            }
            if (chargeTick > 0)
            {
               chargeIndex++;
               if (chargeIndex > chargeFrameParts[0][0].length-1)
                  chargeIndex = 0;
               chargeTick = 0;
            }
            else
            {
               chargeTick++;
            }
            if (GameData.getFuel() >= GameData.calcMaxFuel())
            {
               animState = 0;
               frameIndex = 0;
            }
         }
         // Unless the player is downed, a pose with no input and no other state falls back to
         // idle. A held direction switches to the walk cycle, which also ends charging, since
         // onAction accepts direction keys while charging.
         if (animState != 6)
         if (!leftHeld && !rightHeld && actionState == 0 && animState != 5 && attackPhase == 0 && skillMode == 0 && animState != 10)
         {
            animState = 0;
            frameIndex = 0;
         }
         else if ((leftHeld || rightHeld) && attackPhase == 0 && actionState == 0)
         {
            animState = 4;
         }
         // Pending screen shake is used up one counter step per update, vertical steps first.
         if (GameData.shakeXSteps != 0 || GameData.shakeYSteps != 0)
         {
            byte flag = 1;
            if (GameData.shakeYSteps != 0)flag = 0;
            scrollBattleView(flag);
         }
      }
      // Example: posX 60 on the ground gives left 47, top baseY-50, right 73, bottom baseY.
      bounds[0][0] = (short)(posX-bodyWidth/2);
      bounds[0][1] = (short)(getBottomY()-bodyHeight);
      bounds[0][2] = (short)(posX+bodyWidth/2);
      bounds[0][3] = (short)(getBottomY());

      // 生命或能量低于设定比例时自动使用道具
      for (int i = 0;i < 2;i++)
      {
         // Slot i keeps an item id in itemCounts[i+2] and its HP and fuel thresholds in
         // itemCounts[4+2i] and [5+2i]: slot 0 uses entries 4 and 5, slot 1 entries 6 and 7. At
         // most one item is used per update, and none once usedItem is set.
         if (GameData.itemCounts[i+2] != 0)
         {
            if (!usedItem && animState != 6)
            {
               if (GameData.getHp() > 0)
               {
                  // Example: hp 30 of 100 against a threshold of 50 uses the slot's item, provided
                  // Painter.scale scales hp/maxHp to 100.
                  if (Painter.scale(GameData.getHp(),GameData.calcMaxHp(),100) < GameData.itemCounts[4+(i<<1)])
                  {
                     useItem(GameData.itemCounts[i+2]);
                     break;
                  }
                  // The fuel threshold is checked only when HP is not below its own threshold.
                  if (Painter.scale(GameData.getFuel(),GameData.calcMaxFuel(),100) < GameData.itemCounts[5+(i<<1)])
                  {
                     useItem(GameData.itemCounts[i+2]);
                     break;
                  }
               }
            }
         }
      }
   }

   public final int getPosX()
   {
      return posX;
   }

   /**
    * Feet height: the ground line plus the jump offset, which is negative in the air.
    */
   public final int getBottomY()
   {
      return baseY + jumpOffset;
   }

   /**
    * 返回超级技能子弹从给定方向进入画面时的起始坐标
    */
   private static int[] getSpawnPoint(int direction, boolean skill)
   {
      // Codes map to fixed points just outside the screen: 0 middle left, 1 middle right, 2 bottom
      // centre, 4 bottom right, 5 bottom left, 6 top right, 7 top left. Codes outside the switch,
      // such as 3, leave both at 0. Example: code 2 gives (screenWidth/2, screenHeight+54).
      int[] arr = new int[2];
      int n1 = 0;
      int n2 = 0;
      switch (direction)
      {
         case 0:
         {
            Painter.randomRange(-10,20);
            n1 = -35;
            n2 = GameCanvas.screenHeight/2;
            break;
         }
         case 1:
         {
            Painter.randomRange(-10,20);
            n1 = GameCanvas.screenWidth+35;
            n2 = GameCanvas.screenHeight/2;
            break;
         }
         case 2:
         {
            Painter.randomRange(-10,20);
            n1 = GameCanvas.screenWidth/2;
            n2 = GameCanvas.screenHeight+54;
            break;
         }
         case 4:
         {
            Painter.randomRange(0,10);
            n1 = GameCanvas.screenWidth+32;
            n2 = GameCanvas.screenHeight+32;
            break;
         }
         case 5:
         {
            Painter.randomRange(0,10);
            n1 = -32;
            n2 = GameCanvas.screenHeight+32;
            break;
         }
         case 6:
         {
            Painter.randomRange(0,10);
            n1 = GameCanvas.screenWidth+32;
            n2 = -32;
            break;
         }
         case 7:
         {
            Painter.randomRange(0,10);
            n1 = -32;
            n2 = -32;
            break;
         }
      }
      arr[0] = n1;
      arr[1] = n2;
      return arr;
   }

   /**
    * 推进背景滚动计数
    * @param dir 0 或 1
    */
   private static void scrollBattleView(int dir)
   {
      // Each shake step takes two calls. shakeY goes 0, -1, -2 and then resets, using up one
      // vertical step; shakeX goes 0, 1, 2 in the same way for horizontal steps.
      if (dir == 0)
      {
         GameData.shakeY--;
         if (GameData.shakeY < -1)
         {
            GameData.shakeY = 0;
            GameData.shakeYSteps--;
            if (GameData.shakeYSteps < 0)GameData.shakeYSteps=0;
         }
      }
      if (dir == 1)
      {
         GameData.shakeX++;
         if (GameData.shakeX > 1)
         {
            GameData.shakeX = 0;
            GameData.shakeXSteps--;
            if (GameData.shakeXSteps < 0)GameData.shakeXSteps=0;
         }
      }
      if (GameData.shakeYSteps == 0 && GameData.shakeXSteps == 0)
      {
         GameData.shakeXSteps = 0;
         GameData.shakeYSteps = 0;
      }
   }

   /**
    * 处理角色横向移动
    */
   private void moveHorizontal(short amount)
   {
      // First the body is kept one body width from either screen edge, then the camera may scroll.
      posX += amount;

      if (posX < bodyWidth)
      {
         posX = bodyWidth;
      }
      if (posX > GameCanvas.screenWidth - bodyWidth)
      {
         posX = GameCanvas.screenWidth - bodyWidth;
      }
      // The scroll stops at screenWidth, or at screenWidth/2-40 in the tutorial battle.
      int screenLimit = GameCanvas.screenWidth;
      if (GameData.tutorialBattle)
      {
         screenLimit = GameCanvas.screenWidth / 2 - 40;
      }
      // 角色越过画面中线时改为卷动镜头
      if (posX > GameCanvas.screenWidth/2 && GameData.offsetX < screenLimit)
      {
         // Example on a 240 px screen: posX 120 moving +4 becomes 124, so offsetX grows by 4 and
         // posX is held at 120. Once offsetX reaches the limit, the player walks on toward the
         // edge.
         GameData.offsetX += amount;
         if (GameData.offsetX >= screenLimit)
         {
            GameData.offsetX = screenLimit;
         }
         else
         {
            posX = GameCanvas.screenWidth / 2;
         }
      }
      // Scrolling back starts only below screenWidth/2-20, which leaves a 20 px band where neither
      // direction scrolls.
      if (posX < GameCanvas.screenWidth/2 - 20 && GameData.offsetX > 0)
      {
         GameData.offsetX += amount;
         if (GameData.offsetX <= 0)
         {
            GameData.offsetX = 0;
         }
         else
         {
            posX = GameCanvas.screenWidth / 2 - 20;
         }
      }
      // An airborne knockback that hits either screen edge starts one horizontal shake step, if
      // none is pending.
      if (animState == 5 && jumpOffset != 0)
      {
         if (GameData.shakeXSteps == 0 && (posX == bodyWidth
         || posX == GameCanvas.screenWidth - bodyWidth))
         {
            GameData.shakeXSteps = 1;
         }
      }
   }

   /**
    * 绘制一帧动作图片
    */
   public static void drawFrame(Graphics g, String filePath, int actorPosX, int actorPosY, int offsetX, int offsetY, int drawX, int drawY, int w, int h, int anchor, int flipMode)
   {
      // Looks up the image by path in ImageCache and forwards everything to drawClippedImage with
      // anchor 3.
      Graphics graphics = g;
      int actorX = actorPosX;
      int actorY = actorPosY;
      Image image = ImageCache.getImage(filePath);
      int offX = offsetX;
      int offY = offsetY;
      ImageCache.drawClippedImage(graphics, image, actorX, actorY, offX, offY, drawX, drawY, w, h, 3, flipMode);
   }

   /**
    * 处理玩家按键操作
    */
   public final void onAction(int keyCode)
   {
      // fill records a press refused for lack of fuel; the warning is raised once at the end.
      boolean fill = false;
      if (GameData.tutorialBattle&&GameState.menuEnabled)
      {
         // In the tutorial, any key press while input is enabled turns sound on.
         if (!GameSession.soundOn)GameSession.soundOn = true;
      }
      // While downed, knocked back or with input disabled, keys do nothing.
      if (animState==6||animState==5||!GameState.menuEnabled)
      {
         return;
      }
      // Each action answers to either of two key codes.
      switch (keyCode)
      {
         case 8:
         case 262144:
         {
            // Movement is refused during a combo or a skill. It restarts the frame count and puffs
            // dust when on the ground.
            if (attackPhase == 0 && skillMode == 0)
            {
               leftHeld = true;
               rightHeld = false;
               frameIndex = 0;
               if (jumpOffset == 0)
               {
                  effects.addPuff(posX,baseY,facing);
               }
            }
            break;
         }
         case 32:
         case 524288:
         {
            if (attackPhase == 0 && skillMode == 0)
            {
               leftHeld = false;
               rightHeld = true;
               frameIndex = 0;
               if (jumpOffset == 0)
               {
                  effects.addPuff(posX,baseY,facing);
               }
            }
            break;
         }
         case 4:
         case 1:
         {
            // In the tutorial, skills stay locked until GameData.tutorialLine reaches 36. The charge
            // animation and a running skill also block new skills.
            if ((!GameData.tutorialBattle || (GameData.tutorialBattle && GameData.tutorialLine >= 36)) && animState != 10 && skillMode == 0)
            {
               // The skill number comes from slot itemCounts[0] or [1]. Skills 1 and 4 need the
               // ground, and every skill needs a non-zero level and fuel of at least its cost
               // (getSkillBonus column 2), which is paid here before startSkill. A refusal that is
               // not about fuel still calls startSkill with mode 0, which stops walking and any
               // combo.
               if (keyCode == 1)skillMode = (byte)GameData.itemCounts[0];
               if (keyCode == 4)skillMode = (byte)GameData.itemCounts[1];
               if (skillMode != 0)
               {
                  if (jumpOffset != 0 && (skillMode == 1 || skillMode == 4))
                     skillMode = 0;
                  if (skillMode != 0)
                  {
                     if (GameData.skillLevels[0][skillMode-1] != 0 &&
                     GameData.getFuel() >= GameData.getSkillBonus(0,skillMode-1,2))
                        GameData.addFuel(-GameData.getSkillBonus(0,skillMode-1,2));
                     else
                     {
                        // 技能失败
                        if (GameData.getFuel() < GameData.getSkillBonus(0,skillMode-1,2))
                           fill = true;
                        skillMode = 0;
                     }
                  }
               }
               else
               {
                  skillMode = 0;
               }
               if (!fill)
               {
                  startSkill();
               }
            }
            break;
         }
         case 65536:
         case 2:
         {
            // A jump starts only from standing with no skill. It cancels a combo and takes
            // jumpSpeed as its velocity.
            if (actionState == 0 && jumpOffset == 0 && skillMode == 0)
            {
               actionState = 1; // 起跳
               velocityY = jumpSpeed;
               frameIndex = 0;
               hitTick = 0;
               attackPhase = 0;
            }
            break;
         }
         case 32768:
         case 16:
         {
            if (skillMode == 0)
            {
               // Above 50 px (jumpOffset < -50, which a normal jump reaches on its sixth tick) an
               // attack becomes the air attack for 10 fuel. Otherwise it starts or extends the
               // ground combo, which needs at least 5 fuel.
               if (actionState != 0 && actionState != 11 && jumpOffset < -50)
               {
                  // 空中攻击
                  if (GameData.getFuel() >= 10)
                  {
                     actionState = 11;
                     frameIndex = 0;
                     GameData.addFuel(-10);
                  }
                  else fill = true;
               }
               else
               {
                  // 普通连击
                  if (attackPhase == 0 && actionState == 0 && GameData.getFuel() >= 5)
                  {
                     attackPhase = 1;
                     frameIndex = 0;
                     releaseQueued = false;
                     holdTick = 0;
                     animState = (byte)(attackPhase+7-1);
                  }
                  else
                  {
                     if (GameData.getFuel() < 5)
                        fill = true;
                     else if (attackPhase != 0 && !releaseQueued)
                     {
                        // A press during a combo queues the next stage once.
                        if (GameData.getFuel() >= 0)
                        {
                           releaseQueued = true;
                        }
                     }
                  }
               }
            }
            break;
         }
         case 256:
         case 64:
         {
            // Keys 64 and 256 use the items in slots itemCounts[2] and [3].
            int selectedIdx = GameData.itemCounts[2];
            if (keyCode == 256)
            {
               selectedIdx = GameData.itemCounts[3];
            }
            this.useItem(selectedIdx);
            break;
         }
         case 131072:
         case 128:
         { // 蓄力
            // Charging starts only when standing with no skill and no combo.
            if (actionState == 0 && skillMode == 0 && attackPhase == 0)
            {
               animState = 10;
               frameIndex = 0;
            }
            break;
         }
      }
      if (fill)
      {
         showWarning = true;
      }
   }

   /**
    * 使用道具
    */
   private void useItem(int index)
   {
      // Nothing happens with input disabled, for id 0, with no inventory, or with none of this id
      // left.
      if (!GameState.menuEnabled)return;
      if (index == 0 || GameData.weapons == null || GameData.weapons.entries == null
      || GameData.weapons.entries.length == 0)return;
      if (GameData.weapons.getValue(index) == 0)return;
      ItemTable itemTab = new ItemTable();
      // The HP restored is whatever ItemTable.getPrice returns for this id.
      GameData.addHp(itemTab.getPrice(index));
      int ID = index;
      int n = 0;
      if (ID != 0)
      {
         // 在道具表中查找能量恢复值
         ItemTable table = itemTab;
         String ss = String.valueOf(ID);
         // The fuel restored is column 5 of the first ItemTable.items row, from row 1 on, whose
         // column 0 equals the id as text. With no match it is 0.
         int i = 1;
         while (true)
         {
            if (i>=table.items.length)
            {
               n = 0;
               break;
            }
            if (table.items[i][0].equals(ss))
            {
               n = Integer.parseInt(table.items[i][5]);
               break;
            }
            if (i==table.items.length-1)
            {
               n = 0;
               break;
            }
            i++;
         }
      }
      GameData.addFuel(n);
      // One item is used up. When the count reaches zero, every quick slot holding this id is
      // emptied.
      GameData.weapons.consume(GameData.weapons.indexOfKey(index),1);
      if (GameData.weapons.getValue(index) == 0)
      {
         for (int i = 0;i < 2;i++)
         {
            if (GameData.itemCounts[i+2] == index)
            {
               GameData.itemCounts[i+2] = 0;
            }
         }
      }
      // Manual use sets this as well, so after any use the automatic check stops.
      usedItem = true;
      dustEffects.spawn(posX,baseY+jumpOffset,bodyWidth,bodyHeight,8,(byte)0);
   }

   private void startSkill()
   {
      // Common resets for every mode, including mode 0 after a refused skill: the frame counters,
      // the held keys and the combo.
      actionTick = 0;
      frameIndex = 0;
      leftHeld = false;
      rightHeld = false;
      attackPhase = 0;
      // Skill 1 loads effect set 0; skills 2 and 4 load set 1.
      if (skillMode == 1) skillEffects.load(0);
      if (skillMode == 2 || skillMode == 4) skillEffects.load(1);
      if (skillMode == 2)
      {
         knockSpeed = 6;
         skillPhase = 0;
         actionState = 0;
         velocityY = jumpSpeed;
         burstTick = 0;
         // Started in mid-air without superReady, skill 2 skips the rise: frame 3 with zero speed
         // puts it straight into the hover.
         if (jumpOffset != 0 && !superReady)
         {
            frameIndex = 3;
            velocityY = 0;
         }
         // The powered-up jump starts at -17 instead of -12.
         if (superReady)
         {
            velocityY = (short)(jumpSpeed - 5);
         }
      }
      else
      {
         if (skillMode == 3)
         {
            dashCount = 0;
            skillPhase = 0;
            actionState = 0;
            if (jumpOffset == 0)
            { // 地面冲刺
               knockSpeed = 8;
            }
            else
            {
               knockSpeed = 3;
            }
            velocityY = 0;
         }
         else if (skillMode == 4)
         {
            // Skill 4 starts rising at 12 px per tick, with the bar at half-width offset, zero
            // width and step 5, ready for draw to open it.
            knockSpeed = 6;
            skillPhase = 0;
            velocityY = 12;
            burstTick = 0;
            barOffset = ImageCache.getImage(superSkillImage).getWidth()/2;
            barProgress = 0;
            slideSpeed = 5;
         }
      }
   }

   /**
    * 被击退
    * @param force 水平击退速度
    * @param lift 向上弹起的初速度
    */
   public final void knockBack(byte force, short lift)
   {
      // Cancels every action (combo, skill, jump state and movement) and restarts the knockback
      // pose. pushVelocity is applied once right here, so a non-zero lift leaves the ground at
      // once and sets airborne.
      animState = 5;
      flinching = true;
      hitTimer = 0;
      // Resetting waitTick makes a later downed countdown start from 0.
      waitTick = 0;
      pushVelocity = -lift;
      pushPower = force;
      jumpOffset += pushVelocity;
      frameIndex = 0;
      leftHeld = false;
      rightHeld = false;
      attackPhase = 0;
      actionState = 0;
      skillMode = 0;
      pauseTick = 0;
      holdTick = 0;
      delayTick = 0;
      if (jumpOffset != 0)airborne = true;
      // Every active companion is hidden and marked inactive.
      for (int i = 0;i < companions.length;i++)
      {
         if (companions[i] != null && companions[i].active)
         {
            Companion companion = companions[i];
            companion.hideParts();
            companion.active = false;
         }
      }
   }
}
