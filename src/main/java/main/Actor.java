/*
 * Runs every slot of the shared Game.actors pool, whether it is an enemy, a boss, an effect, a
 * projectile, an item pickup, a coin, a portal or a save point. Its look and per-state motion come
 * from the SpriteSlot chosen by actorType. updateActor runs one logic tick: script-driven
 * movement, culling and timers, then a per-type state machine keyed on state. Animation advances
 * through advanceFrame, and every state change goes through setState, which loads that state's
 * velocities from the slot table. Positions are fixed point and applyMovement moves in tile-sized
 * steps against TileMap and blocker actors. Children come from fixed Config index ranges through
 * spawn methods that share static cursors, and combat runs through applyIncomingHits, tryHitHero
 * and takeHit, which compare per-frame attack and hit boxes.
 */
package main;

import unnamed.Dialog;
import unnamed.EffectSpawner;
import unnamed.GameUtil;
import unnamed.ImageDrawer;
import unnamed.ItemTable;
import unnamed.Overlay;
import unnamed.Stats;
import unnamed.TaskManager;
import unnamed.TileMap;
import unnamed.TileTransform;

public class Actor {

	/**
	 * Sprite data for the current actorType: frame tables, four velocity ints per state and eight
	 * box shorts per frame. setState, getHitBox and getAttackBox all read it, so it must be set
	 * before any of them runs.
	 */
	SpriteSlot behavior;
	public int id;
	/**
	 * Raw type read from the spawn record; actorType starts equal to it and can later change
	 * through setType.
	 */
	private int spriteType;
	public int actorType;
	private int startState;
	/**
	 * Index into the behavior tables; -1 after resetState, until setType or loadFromData assigns a
	 * real state.
	 */
	public int state;
	public int speed;
	public int queuedState = -1;
	/**
	 * flags[0] mirrors x speed, x acceleration and boxes; flags[1] mirrors the y values. flags[3]
	 * marks the slot as taken: updateActor skips slots without it and the allocators step past
	 * slots that have it.
	 */
	public boolean[] flags;
	// Coordinates are fixed point: the lower 8 bits hold the sub-pixel part.
	public int xPos;
	public int yPos;
	/**
	 * Vertical offset in the same fixed point, added to yPos by getCombinedY. applyMovement
	 * integrates verticalAccel into it and clamps it at 0, so 0 means grounded and negative values
	 * lift the actor while yPos stays on the ground plane.
	 */
	int verticalSpeed;
	/**
	 * Frame id from behavior.frameAt; -1 stops both updateActor and advanceFrame for this actor.
	 */
	int frame;
	/**
	 * Ticks spent on the current frame; a byte, so a frame cannot usefully last beyond 127 ticks.
	 */
	private byte frameTimer;
	int frameIndex;
	private boolean looping;
	/**
	 * Set when advanceFrame passes the last frame of the state and kept until the next setState,
	 * so the AI can test it on any later tick.
	 */
	private boolean animationDone;
	/**
	 * Planar speed in fixed point per tick, loaded by setState from the velocity table and negated
	 * when facing left.
	 */
	int xSpeed;
	int ySpeed;
	/**
	 * Added, shifted by 8, to verticalSpeed on each applyMovement, then itself grows by accelStep;
	 * a negative start with a positive step gives a jump arc. setState zeroes both values, so
	 * callers set them after the state change.
	 */
	int verticalAccel;
	int xAccel;
	int yAccel;
	int accelStep;
	/**
	 * Boxes hold four pixel offsets from the actor position: left, top, right, bottom. The hit box
	 * and attack box come from the current frame, the body box from getBodyBox.
	 */
	private int[] hitBox;
	private int[] attackBox;
	int[] bodyBox;
	/**
	 * When true, updateActor calls handleSpecial instead of the per-type AI and syncToTarget does
	 * not move the actor.
	 */
	boolean inactive;
	/**
	 * Makes both collision checks report no contact, and makes syncToTarget run applyMovement
	 * twice, doubling the move.
	 */
	private boolean ignoreTerrain;
	/**
	 * Signed scale, negative when facing left; setFacing flips its sign together with the speeds.
	 */
	int facingScale = 32;
	int baseScale = 32;
	/**
	 * Copied from bodyBox[1] when a spawn record is loaded.
	 */
	int hitOffset = -44;
	/**
	 * Script destinations in whole pixels; updateActor compares them after shifting left by 8.
	 */
	int targetX = 0;
	int targetY = 0;
	/**
	 * Row in Game.triggers that this actor is carrying out, or -1. Finishing writes 99 into column
	 * 7 of that row.
	 */
	int scriptIndex;
	/**
	 * Stored shifted by 8; portals, save points and type 53 read targetState >> 8 as a mode or
	 * state.
	 */
	int targetState;
	/**
	 * Level-like value: it sets hp through SaveManager.scaleValue, the coin amount and the exp
	 * tier in finishDefeat, and for portals and save points it is the destination passed to
	 * Config.leaveForPlace.
	 */
	int strength;
	int hp;
	int prevHp;
	int team;
	/**
	 * Ticks before this actor can be hit again; counts down at the start of each updateActor.
	 */
	int cooldown;
	private boolean guardFlag;
	private boolean passive;
	/**
	 * Tile type found on each side during the last applyMovement, or -1 when that side was not
	 * touched; a probe that finds nothing stores 0.
	 */
	byte upHit;
	byte downHit;
	byte leftHit;
	byte rightHit;
	private byte moveFlags;
	/**
	 * Wall-clock start time for timerElapsed; 0 means the timer is not armed.
	 */
	private long idleSince;
	/**
	 * Two record values. Portals and save points pass them on when leaving; coins and pickups use
	 * params[0] as the amount and params[1] as a lifetime counter.
	 */
	int[] params;
	/**
	 * Set to 1 by every allocator once this actor has spawned a child; such actors in the pickup
	 * range are not culled when off screen.
	 */
	int hasSpawnedChild;
	/**
	 * While set together with a script pause, the normal tick still runs after the script step,
	 * and updateStateTransition releases the linked trigger.
	 */
	boolean chained = false;
	private int lastState;
	private int lastType;
	/**
	 * Counts state or type changes, not ticks; updateStateTransition decrements it once per
	 * change.
	 */
	int delay = 0;
	int linkedIndex;
	/**
	 * Slot index this actor follows, or -1. syncToTarget copies that actor's position plus the
	 * stored offset on every tick.
	 */
	private int targetIndex = -1;
	private int offsetX = 0;
	private int offsetY = 0;
	boolean attacking = false;
	/**
	 * Passed on to every child. takeHit scales damage by Stats.scaleBySkillDamageRate when the
	 * attacker has one above -1.
	 */
	public int ownerId = -1;
	public boolean visible = true;
	/**
	 * Slow effect: applyMovement divides the move by 3 while it is set, and updateStatusBar(2)
	 * draws and counts it down.
	 */
	boolean hurt = false;
	private int hitTimer = 0;
	private int hitDuration = 0;
	/**
	 * While set, updateActor skips the per-type AI and only calls applyIncomingHits(false);
	 * getHitBox also supplies a default box.
	 */
	boolean stunned = false;
	private int stunTimer = 0;
	private int stunDuration = 0;
	private int knockback;
	/**
	 * Set for types 18, 20, 29 and 72 by loadFromData, and copied from the spawner by
	 * spawnActorSlot, so minions of a boss carry it too.
	 */
	boolean boss;
	/**
	 * Counted down only in render, one step per call while the actor is on screen. While it runs,
	 * type 29 takes no damage and the hero cannot be hit by tryHitHero.
	 */
	private int freezeTimer = 0;
	public boolean showingLevelUp = false;
	// ---- level up display animation state ----
	private byte effectWidth = 50;
	private byte effectPhase = 0;
	private int effectRise = 0;
	/**
	 * Hit-stop ticks added to the current frame's length by advanceFrame. While positive,
	 * applyMovement moves nothing.
	 */
	private int delayTimer;
	/**
	 * Toggles between 0 and 1 on each advanceFrame call while hurt.
	 */
	private int aiTimer = 0;
	/**
	 * True while advanceFrame is holding a frame past its normal length; applyMovement then skips
	 * the vertical integration.
	 */
	boolean frameHeld = false;
	/**
	 * Set by chooseNewDirection: the actor keeps its new movement state until tickWait has counted
	 * waitLimit ticks.
	 */
	private int waitCounter = 0;
	private int waitLimit = 0;
	private boolean waiting = false;
	/**
	 * Static cursors shared by all actors, one per allocator. Each scan starts at its cursor,
	 * steps past busy slots, and resets to 0 after a successful spawn or at the end of its range.
	 */
	private static int spawnCursor = 0;
	private static int minionCursor = 0;
	private static int shortEffectCursor = 0;
	private static int pickupCursor = 0;
	/**
	 * Ticks lived by a type 57 projectile; it is freed once this passes 50.
	 */
	private int idleTicks = 0;
	/**
	 * Coin variant 0 to 2; updateCoin adds variant * 10 to every state it sets.
	 */
	private int variant = 0;
	/**
	 * setState reloads xSpeed and ySpeed from the table, so coins and pickups save their launch
	 * speed here and write it back after the state change.
	 */
	private int savedXSpeed = 0;
	private int savedYSpeed = 0;
	/**
	 * Lifetime in ticks for resting coins and pickups; params[1] counts up to it.
	 */
	private int frameLimit = 0;
	/**
	 * Item data for a type 7 pickup: item, upgrade, quality, count and -1, handed to
	 * GameCanvas.collectItem when it is picked up.
	 */
	private int[] customArgs;
	int lastCollideFlag = 0;
	private boolean gotHit = false;
	/**
	 * Set by applyIncomingHits and read at the end of takeHit: 1 spawns a type 4 effect, 2 spawns
	 * a type 21 effect in state 13.
	 */
	private byte pendingAction = 0;
	private int invincibleTimer = 0;
	/**
	 * Hero state that landed the last melee hit, or -1. When the hero changes state,
	 * applyIncomingHits clears cooldown so the next swing can land at once.
	 */
	private int lastPlayerState = -1;
	boolean reserveFlag = false;
	/**
	 * The 0–99 number rollChance tests; the AI draws a new one at the start of each tick and
	 * rollChance redraws after every test.
	 */
	private int randomRoll = 0;
	/**
	 * Set by maybeChargeReady and used up by startPendingCharge, which can move the actor into
	 * state 13.
	 */
	private boolean chargeReady = false;
	/**
	 * Chase detection box in fixed point: 38400 is 150 px horizontally and 25600 is 100 px
	 * vertically.
	 */
	private int detectRangeX = 38400;
	private int detectRangeY = 25600;
	/**
	 * Slot returned by GameCanvas chase registration, or -1; defeat removes it.
	 */
	int chaseSlot = -1;
	/** Index of the task marker actor shown over this NPC, or -1 when there is none. */
	public int markerId = -1;
	/**
	 * Grounded ticks counted in knock-down state 11; more than 10 forces the fall state.
	 */
	private int retryCount = 0;
	/**
	 * Chooses the reach range and the next attack for bosses and stronger enemies; it is rerolled
	 * after each in-reach decision.
	 */
	private int phase = 0;
	private int otherId = -1;
	private int attackCount = 0;
	private int chainCount = 0;
	/**
	 * False only while a boss still needs its one death sequence in takeHit. Non-boss types start
	 * true, so takeHit skips that branch for them.
	 */
	private boolean deathHandled = false;
	/**
	 * Keeps a save point from raising its prompt again on every tick until the answer has been
	 * handled.
	 */
	private boolean savePromptShown = false;
	/**
	 * Starts equal to hp from loadFromData; used for the hp-ratio rolls, for the half refill in
	 * state 19 and as a divisor in updateStatusBar.
	 */
	int maxHp = 1;
	/**
	 * Hp display timer: every hit sets it to 30 and updateStatusBar(0) counts it down.
	 */
	private int actionCooldown = 0;
	/**
	 * Fade column state for startFade and updateFade, following the same width and stage scheme as
	 * the level-up column.
	 */
	private boolean fading = false;
	private byte fadeWidth = 50;
	private byte fadeStage = 0;
	private int fadeTime = 0;

	/**
	 * Starts or restarts the slow effect. hitDuration keeps the starting value so the bar in
	 * updateStatusBar can draw hitTimer as a fraction of it. The indicator actor (type 44) is
	 * spawned only on the transition into the hurt state, so re-hurting an actor does not stack
	 * indicators.
	 */
	private void startHurt(int duration) {
		this.hitTimer = duration;
		hitDuration = this.hitTimer;
		if (!hurt) {
			spawnNear(id, true, 44, 0, false, 20, 0);
		}
		hurt = true;
		getHitBox(false);
	}

	/**
	 * Counterpart of startHurt for the stun effect: the type 39 indicator is spawned following
	 * this actor only when it was not already stunned, and getHitBox(false) makes sure a stunned
	 * actor has a box that can be hit.
	 */
	private void startStun(int duration) {
		this.stunTimer = duration;
		stunDuration = this.stunTimer;
		if (!stunned) {
			spawnNear(id, true, 39, 2, flags[0], 0, 1);
		}
		stunned = true;
		getHitBox(false);
	}

	/**
	 * The box and flag arrays are allocated once per pooled slot; resetState and the box getters
	 * overwrite their contents in place.
	 */
	public Actor() {
		this.flags = new boolean[8];
		this.hitBox = new int[4];
		this.attackBox = new int[4];
		this.bodyBox = new int[4];
		this.params = new int[2];
	}

	/**
	 * Returns a pooled slot to a blank state. It clears flags[3], so the allocators see the slot
	 * as free, and sets behavior to null and state to -1, so setType or loadFromData must run
	 * before the slot is used again.
	 */
	final void resetState() {
		this.behavior = null;
		this.xPos = 0;
		this.yPos = 0;
		this.verticalSpeed = 0;
		this.targetX = 0;
		this.targetY = 0;
		this.xSpeed = 0;
		this.ySpeed = 0;
		this.xAccel = 0;
		this.yAccel = 0;
		this.idleSince = 0L;
		for (int i = 0; i < this.flags.length; i++) {
			this.flags[i] = false;
		}
		for (int i = 0; i < 4; i++) {
			this.flags[i] = false;
			this.hitBox[i] = 0;
			this.attackBox[i] = 0;
			this.bodyBox[i] = 0;
		}
		this.frame = 0;
		this.frameTimer = 0;
		this.state = -1;
		this.frameIndex = 0;
		this.actorType = 0;
		this.moveFlags = 0;
		this.knockback = 0;
		this.looping = false;
		this.animationDone = false;
		this.cooldown = 0;
		this.scriptIndex = -1;
		this.guardFlag = false;
		this.passive = false;
		this.inactive = false;
		this.boss = false;
		this.stunned = false;
		this.hurt = false;
		// the task marker it had and a save it asked for went with the old scene
		this.markerId = -1;
		this.savePromptShown = false;
	}

	public final int getX() {
		return this.xPos;
	}

	public final int getY() {
		return this.yPos;
	}

	public final int getVerticalSpeed() {
		return this.verticalSpeed;
	}

	/**
	 * Drawn y position: the ground y plus the vertical offset. render, damage numbers and hit
	 * tests use it so that airborne actors are drawn and hit where they appear.
	 */
	public final int getCombinedY() {
		return this.yPos + this.verticalSpeed;
	}

	/**
	 * Builds an eleven-value record in the layout loadFromData expects: type, state 0, flag bits
	 * 20, zero stats and position, and speed 101. Of the bits loadFromData reads, 20 sets only bit
	 * 2, so flags[3] stays false and the slot starts inactive.
	 */
	final void initFromType(short type) {
		short[] data = new short[11];
		data[0] = type;
		data[2] = 20; // flags
		data[10] = 101; // speed
		loadFromData(data, 0, 0);
	}

	/**
	 * Record layout from index: type, start state, flag bits, strength, team, two params, x, y,
	 * targetState and speed, eleven shorts in all. The caller supplies a valid actorId and a
	 * sprite slot for the type.
	 */
	final void loadFromData(short[] data, int index, int actorId) {
		this.id = actorId;
		this.spriteType = data[index++];
		this.actorType = spriteType;
		// Sprite slots are shared by type and loaded on first use; behavior must be set here
		// because setState reads its tables.
		this.behavior = Game.spriteSlots[this.actorType];
		if (!Game.spriteSlots[this.actorType].loaded) {
			Game.spriteSlots[this.actorType].load();
		}
		this.startState = data[index++];
		this.state = this.startState;
		this.lastType = this.actorType;
		this.lastState = this.state;

		// bit 0: facing left, bit 1: vertical flip, bit 3: active
		short flagBits = data[index++];
		this.flags[0] = (flagBits & 0x01) != 0;
		this.flags[1] = (flagBits & 0x02) != 0;
		this.flags[2] = (flagBits & 0x04) != 0;
		this.flags[3] = (flagBits & 0x08) != 0;
		this.inactive = (flagBits & 0x20) != 0;
		this.ignoreTerrain = (flagBits & 0x80) != 0;
		// For example, baseScale 32 facing left gives -32.
		this.facingScale = this.flags[0] ? -this.baseScale : this.baseScale;

		this.strength = data[index++];
		this.team = data[index++];
		this.params[0] = data[index++];
		this.params[1] = data[index++];
		// Pixel coordinates become fixed point. Subtraction binds before the shift, so y 100
		// becomes 99 << 8 = 25344, one pixel above the record value.
		this.xPos = data[index++] << 8;
		this.yPos = data[index++] - 1 << 8;
		this.verticalSpeed = 0;
		// targetState is kept shifted; portals and save points read it back with >> 8.
		this.targetState = data[index++] << 8;
		this.speed = data[index];
		this.hitOffset = this.bodyBox[1];
		this.scriptIndex = -1;
		this.knockback = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.stunned = false;
		this.hurt = false;

		// Only these types run the one-time death sequence in takeHit; the AI handles defeat for
		// all others.
		switch (this.actorType) {
			case 18:
			case 20:
			case 29:
			case 72:
				this.boss = true;
				this.deathHandled = false;
				break;
			default:
				this.boss = false;
				this.deathHandled = true;
				break;
		}
		// maxHp keeps the starting value for the hp-ratio rolls and for the half refill after a
		// revive.
		this.hp = SaveManager.scaleValue(this.strength, this.boss);
		this.maxHp = this.hp;
		// Loads the first frame, the boxes and the state velocities; facing must already be set
		// because setState mirrors the speeds by flags[0].
		this.setState(this.state, true);
	}

	public final void setFreezeTimer(int time) {
		this.freezeTimer = time;
	}

	/**
	 * Only render counts freezeTimer down, so an actor that stays off screen stays frozen.
	 */
	boolean isFrozen() {
		if (this.freezeTimer > 0) {
			return true;
		}
		return false;
	}

	final void render(int viewX, int viewY) {
		// Off-screen actors return here, before the freeze countdown further down.
		if (!SceneManager.isOnScreen(this)) {
			return;
		}
		int ax = this.xPos >> 8;
		int ay = this.yPos >> 8;
		// Shadow size follows the walking footprint from getBodyBox, not the sprite frame.
		int width = this.getBodyBox(true)[2] - this.getBodyBox(true)[0];
		int height = this.getBodyBox(true)[3] - this.getBodyBox(true)[1];

		if (actorType == 9 || actorType == 16 || actorType == 17 || actorType == 18
				|| actorType == 0 || actorType == 20 || actorType == 21
				|| actorType == 22 || actorType == 24 || actorType == 29
				|| actorType == 32 || actorType == 41 || actorType == 42
				|| actorType == 63 || actorType == 65 || actorType == 70
				|| actorType == 71 || actorType == 73 || actorType == 74
				|| actorType == 77) {
			// draw the actor's shadow
			if (actorType == 32 || actorType == 42) {
				width /= 2;
				height /= 2;
			}
			// shadowX is the left edge of an ellipse centred on the actor's x; the test below
			// skips drawing when the shadow lies fully off screen.
			int shadowX = ax - viewX - width / 2;
			int shadowY = ay - viewY;
			if (shadowX - width / 2 < GameCanvas.screenWidth && shadowX + width / 2 > 0
					&& shadowY - height / 2 < GameCanvas.screenHeight && shadowY + height / 2 > 0) {
				int shadowHeight;
				// A lifted actor gets a flatter shadow: body height 10 at a lift of 64 px
				// (verticalSpeed -16384) gives 10 + (-64 / 32) = 8. The height never goes below 2.
				if ((shadowHeight = height + (this.verticalSpeed >> 8) / 32) < 2) {
					shadowHeight = 2;
				}
				Game.graphics.setColor(0);
				Game.graphics.setClip(shadowX, shadowY, width, shadowHeight);
				Game.graphics.fillArc(shadowX, shadowY, width, shadowHeight, 0, 360);
			}
		}
		int drawX = (this.xPos >> 8) - viewX;
		int drawY = (this.getCombinedY() >> 8) - viewY;
		try {
			// Level-up column: phase 0 waits one call, phase 1 draws once and narrows from 50 to
			// 40, phase 2 draws the text and narrows by 10 per call until the width reaches 0.
			// Phase 3 lets the text rise 10 px per call until it has moved a full screen height,
			// then resets everything.
			if (showingLevelUp) {
				// ---- animate level-up bar shrinking, then let the text rise ----
				if (effectPhase == 0) {
					effectPhase++;
				} else if (effectPhase == 1) {
					Game.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					Game.graphics.setColor(16306264);
					// The outer rectangle is 4 px wider on each side than the inner one; both run
					// from the top of the screen to 10 px below the actor's drawn y.
					Game.graphics.fillRect((xPos >> 8) - Game.cameraX - effectWidth / 2 - 4, 0, effectWidth + 8,
							(getCombinedY() >> 8) - Game.cameraY + 10);
					Game.graphics.setColor(16316664);
					Game.graphics.fillRect((xPos >> 8) - Game.cameraX - effectWidth / 2, 0, effectWidth,
							(getCombinedY() >> 8) - Game.cameraY + 10);
					effectPhase++;
					effectWidth -= 10;
				} else if (effectPhase == 2) {
					Game.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
					Game.graphics.setColor(16306264);
					Game.graphics.fillRect((xPos >> 8) - Game.cameraX - effectWidth / 2 - 4, 0, effectWidth + 8,
							(getCombinedY() >> 8) - Game.cameraY + 10);
					Game.graphics.setColor(16316664);
					Game.graphics.fillRect((xPos >> 8) - Game.cameraX - effectWidth / 2, 0, effectWidth,
							(getCombinedY() >> 8) - Game.cameraY + 10);
					ImageDrawer.drawText(Game.graphics, "th\u0103ng c\u1ea5p ",
							(xPos >> 8) - Game.cameraX - 10,
							(getCombinedY() >> 8) - Game.cameraY - 9 - 33 - effectRise,
							15853841, 14618892, 0);
					effectRise += 10;
					effectWidth -= 10;
					if (effectWidth <= 0) {
						effectPhase++;
						effectWidth = 50;
					}
				} else {
					ImageDrawer.drawText(Game.graphics, "th\u0103ng c\u1ea5p ",
							(xPos >> 8) - Game.cameraX - 10,
							(getCombinedY() >> 8) - Game.cameraY - 9 - 33 - effectRise,
							15853841, 14618892, 0);
					effectRise += 10;
					if (effectRise >= GameCanvas.screenHeight) {
						showingLevelUp = false;
						effectWidth = 50;
						effectPhase = 0;
						effectRise = 0;
					}
				}
			}
			// Sprite drawn 6 px below the actor's drawn y, mirrored by the facing and flip flags.
			behavior.draw(drawX, drawY + 6, this.flags[0], this.flags[1], this.frame);
			if (this.freezeTimer > 0) {
				this.freezeTimer--;
				if (this.freezeTimer <= 0) {
					this.freezeTimer = 0;
				}
				// The ring width pulses between 36 and 40: freezeTimer 7 gives 7 % 5 = 2, so w is
				// 38.
				int w = 40 - this.freezeTimer % 5;
				ImageDrawer.fillArc(Game.graphics, drawX - w / 2, drawY - 70 + 10, w, 70, 0, 360, 16777215);
				ImageDrawer.fillArc(Game.graphics, drawX - w / 2 + 1, drawY - 70 + 1 + 10, w - 2, 68, 0, 360,
						14542064);
			}
		} catch (Exception ex) {
			System.out.println("-----------------------------------------------");
			System.out.println(new StringBuffer("精灵").append(this.id).append("->出错").toString());
			System.out.println(new StringBuffer("类型").append(this.actorType).toString());
			System.out.println(new StringBuffer("状态").append(this.state).toString());
			System.out.println(new StringBuffer("帧").append(this.frame).toString());
			System.out.println("-----------------------------------------------");
		}
	}

	/**
	 * True while a hit-stop is running; applyMovement then keeps the actor in place.
	 */
	public final boolean isDelayed() {
		if (this.delayTimer > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Call once per tick. With frame length 3 and delayTimer 2, timer values 1 and 2 show the
	 * frame normally, 3 and 4 hold it with frameHeld set, and 5 moves on to the next frame.
	 */
	final int advanceFrame(boolean ignored) {
		this.frameHeld = false;
		if (this.hurt) {
			if (this.aiTimer >= 1) {
				this.aiTimer = 0;
			} else {
				this.aiTimer++;
			}
		}
		// No frame, or a negative frame timer, stops the animation entirely.
		if (this.frame == -1) {
			return -1;
		}
		if (this.frameTimer < 0) {
			return -1;
		}
		int duration = behavior.frameLength(this.state, this.frameIndex);
		this.frameTimer++;
		// hold the last tick of a frame for the extra hit-stop delay
		if (this.frameTimer < duration + this.delayTimer) {
			if (this.frameTimer >= duration) {
				this.frameHeld = true;
			}
			return this.frame;
		}
		// Hit-stop applies to only one frame; it is used up when that frame ends.
		this.delayTimer = 0;
		this.frameIndex++;
		// Past the last frame a looping state stays on that last frame and other states wrap to 0.
		// animationDone is set in both cases.
		if (this.frameIndex >= this.behavior.frameCounts[this.state]) {
			if (this.looping) {
				this.frameIndex--;
			} else {
				this.frameIndex = 0;
			}
			this.animationDone = true;
		}
		this.frame = behavior.frameAt(this.state, this.frameIndex);
		this.frameTimer = 0;
		return this.frame;
	}

	final boolean isAnimationDone() {
		return this.animationDone;
	}

	/**
	 * Returns true once every waitLimit calls and restarts its count; with waitLimit 15 the 15th
	 * call returns true.
	 */
	private boolean tickWait() {
		this.waitCounter++;
		if (this.waitCounter >= this.waitLimit) {
			this.waitCounter = 0;
			return true;
		}
		return false;
	}

	/** Returns true if a wall blocks the given facing direction. */
	private boolean blockedAhead(boolean faceLeft) {
		// The left probe always runs and the right probe runs unless the left clause already
		// decided. Each probe can snap xPos out of a wall and updates leftHit or rightHit.
		if (moveStepCheck(-1, true) && faceLeft || moveStepCheck(1, true) && !faceLeft) {
			return true;
		}
		return false;
	}

	/** Returns true unless the actor's body lies fully inside the visible camera window. */
	private boolean isOffscreenX() {
		if ((xPos >> 8) + bodyBox[2] < Game.cameraX + GameCanvas.screenWidth
				&& (xPos >> 8) + bodyBox[0] > Game.cameraX) {
			return false;
		}
		return true;
	}

	/** Returns true unless the actor's body lies inside the camera window widened by 50 px. */
	private boolean isOffscreenWide() {
		if ((xPos >> 8) + bodyBox[2] < Game.cameraX + GameCanvas.screenWidth + 50
				&& (xPos >> 8) + bodyBox[0] > Game.cameraX - 50) {
			return false;
		}
		return true;
	}

	/** Returns true if the actor is blocked or the scene edge lies ahead. */
	private boolean isEdgeAhead() {
		if (!blockedAhead(flags[0])) {
			// Looks at a point 16 px ahead of the actor and tests it against the same scene limits
			// that applyMovement clamps movement to.
			int baseX = (xPos >> 8) + (flags[0] ? -16 : 16);
			return baseX >= SceneManager.maxX + GameCanvas.screenWidth && !flags[0]
					|| baseX <= SceneManager.minX && flags[0];
		}
		return true;
	}

	private boolean isFacingActor(Actor target) {
		// With the target to the right, facing right counts as facing it; with equal x the target
		// counts as being on the left.
		return this.xPos - target.xPos < 0 ? !this.flags[0] : this.flags[0];
	}

	/**
	 * Needs the hero within rangeX px horizontally and 10 px vertically, in front of this actor.
	 */
	private boolean canReach(int rangeX, int rangeY) {
		Actor hero = Game.actors[0];
		if (withinX(rangeX, 0) && withinY(10, 0) && isFacingActor(hero)) {
			return true;
		}
		return false;
	}

	/**
	 * Spawn in the general range, passing this actor's own strength to the child.
	 */
	final int spawnActor(int ownerIndex, boolean follow, int type, int initState, int speed, boolean facingLeft,
			int offsetX, int offsetY) {
		return this.spawnActorAt(ownerIndex, follow, type, initState, speed, facingLeft, offsetX, offsetY,
				this.strength);
	}

	/**
	 * Allocates from the slot range spawnStart..spawnEnd. spawnCursor is a shared static cursor
	 * that advances past active slots by recursion. When the cursor reaches the end it resets and
	 * the method returns -1, so callers must handle -1 as "no slot". The cursor resets to 0 only after
	 * a successful relative spawn.
	 */
	public final int spawnActorAt(int ownerIndex, boolean follow, int type, int initState,
			int speed, boolean facingLeft, int offsetX, int offsetY, int strength) {
		int index;
		if ((index = Config.spawnStart + spawnCursor) >= Config.spawnEnd) {
			spawnCursor = 0;
			return -1;
		}
		if (Game.actors[index].flags[3]) {
			spawnCursor++;
			return spawnActor(ownerIndex, follow, type, initState, speed, facingLeft, offsetX, offsetY);
		}
		if (follow) {
			Game.actors[index].targetIndex = ownerIndex;
		} else {
			Game.actors[index].targetIndex = -1;
		}
		// A negative owner index makes offsetX and offsetY absolute pixel coordinates.
		if (ownerIndex < 0) {
			Game.actors[index].flags[0] = facingLeft;
			Game.actors[index].xPos = offsetX << 8;
			Game.actors[index].yPos = offsetY << 8;
		} else {
			Game.actors[index].flags[0] = facingLeft;
			Game.actors[index].flags[1] = this.flags[1];
			Game.actors[index].flags[2] = this.flags[2];
			// Copying flags[3] from the active spawner is what marks the new slot as taken.
			Game.actors[index].flags[3] = this.flags[3];
			// Offsets follow the given facing: offsetX 30 facing left puts the child 30 px to the
			// left of this actor.
			if (facingLeft) {
				Game.actors[index].xPos = this.xPos - (offsetX << 8);
			} else {
				Game.actors[index].xPos = this.xPos + (offsetX << 8);
			}
			Game.actors[index].yPos = this.yPos + (offsetY << 8);
			// The child starts at the spawner's height, so an airborne spawner spawns an airborne
			// child.
			Game.actors[index].verticalSpeed = this.verticalSpeed;
			// Following children store their offsets so that syncToTarget can reapply them every
			// tick.
			if (follow) {
				Game.actors[index].offsetX = offsetX;
				Game.actors[index].offsetY = offsetY;
			} else {
				Game.actors[index].offsetX = 0;
				Game.actors[index].offsetY = 0;
			}
			Game.actors[index].ownerId = this.ownerId;
			Game.actors[index].team = this.team;
			Game.actors[index].knockback = this.knockback;
			Game.actors[index].strength = strength;
			// setType runs setState, which loads velocities mirrored by flags[0], so the flags are
			// copied before it. speed is written after it.
			Game.actors[index].setType(type, initState);
			Game.actors[index].speed = speed;
			spawnCursor = 0;
			hasSpawnedChild = 1;
		}
		return index;
	}

	public final int spawnActorAlt(int ownerIndex, boolean follow, int type, int initState, int speed,
			boolean facingLeft, int offsetX, int offsetY) {
		return this.spawnActorSlot(ownerIndex, follow, type, initState, speed, facingLeft, offsetX, offsetY);
	}

	/**
	 * Same allocation pattern as spawnActorAt, over the minionStart..minionEnd range with its own
	 * cursor minionCursor. When this actor is the player (id 0), the child's strength is the player
	 * level instead of this actor's strength.
	 */
	final int spawnActorSlot(int ownerIndex, boolean follow, int type, int initState,
			int speed, boolean facingLeft, int offsetX, int offsetY) {
		int index;
		if ((index = Config.minionStart + minionCursor) >= Config.minionEnd) {
			minionCursor = 0;
			return -1;
		}
		if (Game.actors[index].flags[3]) {
			minionCursor++;
			return spawnActorAlt(ownerIndex, follow, type, initState, speed, facingLeft, offsetX, offsetY);
		}
		if (follow) {
			Game.actors[index].targetIndex = ownerIndex;
		} else {
			Game.actors[index].targetIndex = -1;
		}
		if (ownerIndex < 0) {
			// absolute position
			Game.actors[index].flags[0] = facingLeft;
			Game.actors[index].xPos = offsetX << 8;
			Game.actors[index].yPos = offsetY << 8;
		} else {
			// relative to this actor
			Game.actors[index].flags[0] = facingLeft;
			if (facingLeft) {
				Game.actors[index].xPos = this.xPos - (offsetX << 8);
			} else {
				Game.actors[index].xPos = this.xPos + (offsetX << 8);
			}
			Game.actors[index].yPos = this.yPos + (offsetY << 8);
		}
		// Unlike spawnActorAt, this allocator also sets the child's id to its slot index.
		Game.actors[index].id = index;
		Game.actors[index].flags[1] = this.flags[1];
		Game.actors[index].flags[2] = this.flags[2];
		Game.actors[index].flags[3] = this.flags[3];
		if (follow) {
			Game.actors[index].offsetX = offsetX;
			Game.actors[index].offsetY = offsetY;
		} else {
			Game.actors[index].offsetX = 0;
			Game.actors[index].offsetY = 0;
		}
		Game.actors[index].ownerId = this.ownerId;
		Game.actors[index].boss = this.boss;
		Game.actors[index].verticalSpeed = this.verticalSpeed;
		Game.actors[index].team = this.team;
		Game.actors[index].knockback = this.knockback;
		if (this.id == 0) {
			Game.actors[index].strength = Stats.getLevel(0);
		} else {
			Game.actors[index].strength = this.strength;
		}
		// The slot keeps hp from its last occupant; raising it to at least 1 stops the child's hp
		// <= 0 checks from firing on its first tick.
		if (Game.actors[index].hp <= 0) {
			Game.actors[index].hp = 1;
		}
		Game.actors[index].setType(type, initState);
		Game.actors[index].speed = speed;
		minionCursor = 0;
		this.hasSpawnedChild = 1;
		return index;
	}

	/**
	 * Spawns at the owner's own position in the short-effect range, without following.
	 */
	private int spawnSimple(int ownerIndex, int type, int initState) {
		return spawnNear(ownerIndex, false, type, initState, false, 0, 0);
	}

	/**
	 * Same as spawnSimple but with a chosen facing; the last two arguments are not passed on.
	 */
	private int spawnBehind(int ownerIndex, int type, int initState, boolean facingLeft, int unusedX, int unusedY) {
		return spawnNear(ownerIndex, false, type, initState, facingLeft, 0, 0);
	}

	/**
	 * Allocates from shortEffectStart..shortEffectEnd with cursor shortEffectCursor. Unlike the
	 * other allocators it never fails: at the end of the range it clears the first slot's active
	 * flag and takes that slot, which cuts short whatever effect was there.
	 */
	final int spawnNear(int ownerIndex, boolean follow, int type, int initState,
			boolean facingLeft, int offsetX, int offsetY) {
		int index;
		if ((index = Config.shortEffectStart + shortEffectCursor) >= Config.shortEffectEnd) {
			// wrap around and reuse the first slot
			shortEffectCursor = 0;
			index = Config.shortEffectStart + shortEffectCursor;
			Game.actors[index].flags[3] = false;
		}
		// The recursion depth is at most the length of the short-effect range, since the wrap
		// above always frees a slot.
		if (Game.actors[index].flags[3]) {
			shortEffectCursor++;
			return spawnNear(ownerIndex, follow, type, initState, facingLeft, offsetX, offsetY);
		}
		if (follow) {
			Game.actors[index].targetIndex = ownerIndex;
		} else {
			Game.actors[index].targetIndex = -1;
		}
		Game.actors[index].id = index;
		if (ownerIndex < 0) {
			Game.actors[index].flags[0] = facingLeft;
			Game.actors[index].xPos = offsetX << 8;
			// Absolute spawns start on the ground, one fixed-point unit below the given y.
			Game.actors[index].yPos = (offsetY << 8) + 1;
			Game.actors[index].verticalSpeed = 0;
		} else {
			Game.actors[index].flags[0] = facingLeft;
			if (facingLeft) {
				Game.actors[index].xPos = this.xPos - (offsetX << 8);
			} else {
				Game.actors[index].xPos = this.xPos + (offsetX << 8);
			}
			Game.actors[index].yPos = this.yPos + (offsetY << 8);
			Game.actors[index].verticalSpeed = this.verticalSpeed;
		}
		if (follow) {
			Game.actors[index].offsetX = offsetX;
			Game.actors[index].offsetY = offsetY;
		} else {
			Game.actors[index].offsetX = 0;
			Game.actors[index].offsetY = 0;
		}
		// Short effects always get speed 100 and inherit the spawner's passive flag, unlike the
		// other allocators.
		Game.actors[index].speed = 100;
		Game.actors[index].ownerId = ownerId;
		Game.actors[index].flags[0] = facingLeft;
		Game.actors[index].flags[2] = this.flags[2];
		Game.actors[index].flags[3] = this.flags[3];
		Game.actors[index].strength = this.strength;
		Game.actors[index].team = this.team;
		Game.actors[index].knockback = this.knockback;
		Game.actors[index].passive = this.passive;
		Game.actors[index].setType(type, initState);
		shortEffectCursor = 0;
		this.hasSpawnedChild = 1;
		return index;
	}

	/**
	 * Allocates from a range of pickupCount slots starting at pickupStart, with cursor pickupCursor,
	 * and returns -1 when the range is full. The child appears at this actor's exact position.
	 */
	private int spawnDrop(int ownerIndex, int type, int initState, boolean facingLeft) {
		int index;
		if ((index = Config.pickupStart + pickupCursor) >= Config.pickupStart + Config.pickupCount) {
			pickupCursor = 0;
			return -1;
		}
		if (Game.actors[index].flags[3]) {
			pickupCursor++;
			return spawnDrop(ownerIndex, type, initState, facingLeft);
		}
		Game.actors[index].targetIndex = -1;
		// Drops never follow anything and take over the spawner's flip, team and strength.
		Game.actors[index].flags[1] = this.flags[1];
		// spawned at this actor's current position
		Game.actors[index].xPos = xPos;
		Game.actors[index].yPos = yPos;
		Game.actors[index].speed = 100;
		Game.actors[index].flags[0] = facingLeft;
		Game.actors[index].flags[2] = this.flags[2];
		Game.actors[index].flags[3] = this.flags[3];
		Game.actors[index].strength = this.strength;
		Game.actors[index].team = this.team;
		Game.actors[index].knockback = this.knockback;
		Game.actors[index].passive = this.passive;
		Game.actors[index].setType(type, initState);
		pickupCursor = 0;
		this.hasSpawnedChild = 1;
		return index;
	}

	/**
	 * State 17 is the defeat state. When its animation ends, the AI calls finishDefeat.
	 */
	private void enterDefeatState() {
		if (this.chaseSlot != -1) {
			GameCanvas.removeChaser(this.chaseSlot);
		}
		this.setState(17, true);
	}

	private void finishDefeat() {
		// The chase slot is released again here, as defeat can finish after a chase slot was taken
		// during the defeat animation.
		if (this.chaseSlot != -1) {
			GameCanvas.removeChaser(this.chaseSlot);
		}
		// The same actor seen through the pool, passed to the drop and task hooks.
		Actor monster = Game.actors[this.id];
		for (int idx = Config.actorStart; idx < Config.actorEnd; idx++) {
			Actor a;
			if ((a = Game.actors[idx]).flags[3] && this.id != a.id) {
				a.getClass();
			}
		}
		// Non-boss path: items, the task count and coins worth SaveManager.randomRound(strength),
		// then an exp reward of the tier shifted left once. For strength 12 and player level 20,
		// 20 > 17 gives tier 1 and a reward of 2; a close level gives 3, so 6.
		if (!this.boss) {
			SaveManager.rollItemDrops(monster);
			TaskManager.onMonsterKilled(monster);
			dropCoins(SaveManager.randomRound(strength));
			int reward;
			if (this.actorType == 42) {
				reward = 1;
			} else if (this.boss) {
				reward = this.strength / 2;
			} else {
				int tier;
				if (Stats.getLevel(0) > this.strength + 5) {
					tier = 1;
				} else if (Stats.getLevel(0) < this.strength - 5) {
					tier = 10;
				} else {
					tier = 3;
				}
				reward = tier << 1;
			}
			// The reward is shown 50 px above the actor.
			EffectSpawner.grantKillReward(0, this.xPos >> 8, (this.yPos >> 8) - 50, reward, 1, 0, 0);
			// Clearing flags[3] frees the slot, which ends the actor.
			this.flags[3] = false;
			return;
		}
		SaveManager.rollItemDrops(monster);
		TaskManager.onMonsterKilled(monster);
		int expReward;
		// As on the other path: 1 when the player is more than 20 levels above, 10 when more than
		// 5 below, otherwise 3.
		if (Stats.getLevel(0) > this.strength + 20) {
			expReward = 1;
		} else if (Stats.getLevel(0) < this.strength - 5) {
			expReward = 10;
		} else {
			expReward = 3;
		}
		// Type 42 can reach the boss path because spawnActorSlot copies boss from the spawner.
		// Other bosses leave a type 83 actor in state 3 one pixel above them; updateType83 takes
		// it to state 0, where a hit sends it to state 1, which drops coins.
		if (this.actorType != 42) {
			this.spawnActorAt(this.id, false, 83, 3, 100, false, 0, -1, this.strength);
		}
		Stats.addExpIfAlive(0, expReward);
		this.flags[3] = false;
	}

	/**
	 * One logic tick. Returns false for inactive slots, for slots with no frame, and for culled
	 * spawn-range actors. When isPausedByScript is true, only scripted movement runs: trigger kinds
	 * 6, 7, 8 and 41 are marked done by writing 99 into column 7.
	 */
	boolean updateActor() {
		if (!this.flags[3]) {
			return false;
		}
		if (this.frame == -1) {
			return false;
		}
		if (this.isPausedByScript()) {
			// During a script pause type 83 still runs its own update and type 34 effects still
			// expire, so neither stays stuck on screen.
			if (this.actorType == 83) {
				this.updateType83();
			} else if (this.actorType == 34) {
				if (this.animationDone) {
					flags[3] = false;
				}
			}
			// Speeds keep accumulating acceleration during the pause unless the actor is chained.
			if (!this.chained) {
				xSpeed += xAccel;
				ySpeed += yAccel;
			}
			// Without a script step the tick ends here; a chained actor falls through to the
			// normal tick instead.
			if (this.scriptIndex < 0) {
				if (!this.chained) {
					return true;
				}
			} else {
				if (Game.triggers[this.scriptIndex][0] == 6) {
					this.syncToTarget();
					if (this.animationDone) {
						Game.triggers[this.scriptIndex][7] = 99; // mark the trigger as done
						this.scriptIndex = -1;
					}
				} else if (Game.triggers[this.scriptIndex][0] == 7) {
					this.syncToTarget();
					if (xPos >= (this.targetX << 8) - Math.abs(xSpeed)
							&& xPos <= (this.targetX << 8) + Math.abs(xSpeed)) {
						xPos = this.targetX << 8;
						// States 4 to 7 drop to the state four lower when the scripted move ends.
						if (this.state >= 4 && this.state <= 7) {
							setState(this.state - 4, true);
						}
						Game.triggers[this.scriptIndex][7] = 99;
						this.scriptIndex = -1;
					}
				} else if (Game.triggers[this.scriptIndex][0] == 8) {
					this.syncToTarget();
					if (yPos >= (this.targetY << 8) - Math.abs(this.ySpeed)
							&& yPos <= (this.targetY << 8) + Math.abs(this.ySpeed)) {
						yPos = this.targetY << 8;
						if (this.state >= 4 && this.state <= 7) {
							setState(this.state - 4, true);
						}
						Game.triggers[this.scriptIndex][7] = 99;
						this.scriptIndex = -1;
					}
				} else if (Game.triggers[this.scriptIndex][0] == 41) {
					this.syncToTarget();
					if (this.animationDone) {
						Game.triggers[this.scriptIndex][7] = 99;
						this.flags[3] = false;
						this.scriptIndex = -1;
						Game.spriteSlots[23].release();
					}
				}
				if (!this.chained) {
					return true;
				}
			}
		}
		// Actors in this id range that have not spawned another actor skip their tick when off
		// screen, unless they are in defeat state 17 for the listed types, or are of type 21, so a
		// defeat sequence still completes off screen.
		if (id >= Config.pickupStart && id < Config.pickupEnd && hasSpawnedChild != 1
				&& (actorType != 9 || state != 17) && (actorType != 16 || state != 17)
				&& (actorType != 17 || state != 17) && (actorType != 18 || state != 17)
				&& (actorType != 20 || state != 17) && (actorType != 29 || state != 17)
				&& (actorType != 70 || state != 17) && (actorType != 72 || state != 17)
				&& (actorType != 77 || state != 17) && (actorType != 78 || state != 17)
				&& actorType != 21 && !SceneManager.isOnScreen(this)) {
			return false;
		}
		// Timers count down before the AI, so a cooldown of 1 is gone within this same tick.
		if (cooldown > 0) {
			cooldown--;
		}
		if (invincibleTimer > 0) {
			invincibleTimer--;
		}
		// Runs even for stunned or locked actors, so chained script delays still count down.
		updateStateTransition();
		// The per-type AI below runs only while the actor is not stunned and
		// ScreenManager.isActorLocked is false for its id.
		if (!ScreenManager.isActorLocked(this.id) && !this.stunned) {
			if (!this.inactive) {
				// Acceleration is applied before syncToTarget moves the actor: followers snap to
				// their target and all others run applyMovement.
				xSpeed += xAccel;
				ySpeed += yAccel;
				syncToTarget();
				switch (this.actorType) {
					// These types live for one play of their animation and then free their slot.
					case 3:
					case 4:
					case 8:
					case 23:
					case 34:
					case 35:
					case 76:
						if (this.animationDone) {
							clearActive();
						}
						break;
					// Like the types above, but it can also damage the hero while it plays.
					case 59:
						this.tryHitHero();
						if (this.animationDone) {
							clearActive();
						}
						break;
					case 6:
						this.updatePortal();
						break;
					case 7:
						// item pickup: bounce, then wait to be collected
						if (state % 2 == 0) {
							if (verticalSpeed >= 0) {
								savedXSpeed = xSpeed;
								savedYSpeed = ySpeed;
								setState((ItemTable.getIconIndex(customArgs[0]) << 1) + 1, true);
								xSpeed = savedXSpeed;
								ySpeed = savedYSpeed;
								xSpeed = 0;
								ySpeed = 0;
								xAccel = 0;
								yAccel = 0;
								verticalSpeed = 0;
							}
							break;
						}
						// With auto-collect on, a landed pickup is collected on its first resting
						// tick; the screen position 50 px above it is where the collect effect
						// starts.
						if (Prompt.autoCollect) {
							GameCanvas.collectItem((xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50,
									customArgs[0], customArgs[1], customArgs[2], customArgs[3], customArgs[4]);
							customArgs = null;
							params[1] = 0;
							clearActive();
							break;
						}
						if (isHeroInRange()) {
							GameCanvas.collectItem((xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50,
									customArgs[0], customArgs[1], customArgs[2], customArgs[3], customArgs[4]);
							customArgs = null;
							params[1] = 0;
							clearActive();
							break;
						}
						// params[1] counts resting ticks; when it reaches frameLimit (180 from
						// spawnPickup) the pickup disappears.
						if (params[1] < frameLimit) {
							params[1]++;
							break;
						}
						if (params[1] >= frameLimit) {
							params[1] = 0;
							clearActive();
						}
						break;
					// Shared AI for these enemy types. Each tick draws a roll, tries to hit the
					// hero and takes incoming hits. A tick with a hit skips the rest of the AI,
					// and so does a tick where checkChase made the actor turn.
					case 9:
					case 17:
					case 41:
					case 42: {
						this.randomRoll = GameUtil.randomInt(100);
						int far = GameCanvas.screenWidth;
						this.tryHitHero();
						if (this.applyIncomingHits(true)) {
							this.maybeChargeReady();
							break;
						}
						this.startPendingCharge(13);
						if (!this.checkChase()) {
							Actor hero = Game.actors[0];
							switch (this.state) {
								// Idle: reacts only once the idle animation has ended and the hero
								// is within a screen width ahead, or within 180 px behind, and
								// within 600 px vertically.
								case 0:
									if (this.isAnimationDone()
											&& (this.isTargetNearAhead(hero, far, 200) || this.isTargetNearBehind(hero, 180, 200))) {
										if (!this.isFacingActor(hero)) {
											this.setFacing(!this.flags[0]);
										}
										if (canReach(65, 10)) {
											if (this.state == 0) {
												if (rollChance(0, 15)) {
													this.setState(14, true);
												} else if (rollChance(40, 70)) {
													this.chooseNewDirection();
												}
											} else {
												if (rollChance(0, 25)) {
													this.setState(14, true);
												} else if (rollChance(40, 70)) {
													this.chooseNewDirection();
												}
											}
											break;
										}
										// Every rollChance call tests a fresh number, so this 40%
										// chance applies only when no attack was chosen, and the
										// 70–80 and 80–90 tests below are again new 10% draws.
										if (rollChance(0, 40)) {
											if (this.isAnimationDone()) {
												approachTarget(hero, 65);
											}
											break;
										}
										if (rollChance(70, 80)) {
											this.setState(3, true);
											break;
										}
										if (rollChance(80, 90)) {
											this.setState(4, true);
											break;
										}
										rollChance(90, 100);
									}
									break;
								// Movement states. During the wait after chooseNewDirection the
								// actor only turns at obstacles: states 1, 2 and 5 check for an
								// edge or wall ahead and states 3, 4, 6 and 7 check walls above or
								// below. When the wait ends it goes back to idle.
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
									if (this.waiting) {
										if (this.tickWait()) {
											this.setState(0, true);
											this.waiting = false;
										} else if (this.isEdgeAhead() && (this.state == 1 || this.state == 2 || this.state == 5)
												|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
														&& (this.state == 3 || this.state == 4 || this.state == 6 || this.state == 7)) {
											this.chooseNewDirection();
										}
										break;
									}
									if (canReach(65, 10)) {
										if (this.rollChance(0, 25)) {
											this.setState(14, true);
										} else if (this.rollChance(40, 70)) {
											this.chooseNewDirection();
										}
										break;
									}
									if (this.isEdgeAhead() && (this.state == 1 || this.state == 2 || this.state == 5)
											|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
													&& (this.state == 3 || this.state == 4 || this.state == 6 || this.state == 7)) {
										this.chooseNewDirection();
										break;
									}
									if (this.isAnimationDone()) {
										this.approachTarget(hero, 65);
									}
									break;
								// Hit reaction: an airborne actor goes into fall state 10; a
								// grounded one returns to idle, and with no hp left it enters
								// defeat.
								case 8:
									if (this.isAnimationDone()) {
										if (this.verticalSpeed != 0) {
											this.setState(10, true);
											// Set after setState because setState zeroes both
											// values; this starts a fall at 2 px per tick that
											// speeds up by 1 each tick.
											this.verticalAccel = 2;
											this.accelStep = 1;
											break;
										}
										this.setState(0, true);
										if (this.hp <= 0) {
											this.enterDefeatState();
										}
									}
									break;
								// Launched: when the launch animation ends the actor falls.
								case 9:
									if (this.isAnimationDone()) {
										this.setState(10, true);
										this.verticalAccel = 2;
										this.accelStep = 1;
									}
									break;
								// When the actor is back on the ground it moves to getting-up
								// state 12, or to defeat with no hp left.
								case 10:
									if (this.verticalSpeed >= 0) {
										this.verticalSpeed = 0;
										this.setState(12, true);
										if (this.hp <= 0) {
											this.enterDefeatState();
										}
									}
									break;
								// Knock-down slide: more than 10 grounded ticks, leaving the
								// screen or meeting a wall in the direction of travel ends it with
								// a fall and a sound. On the 11th grounded tick, for example,
								// retryCount reaches 11.
								case 11:
									if (this.getVerticalSpeed() == 0) {
										this.retryCount++;
										if (this.retryCount > 10) {
											this.retryCount = 0;
											this.setState(10, true);
											this.verticalAccel = 2;
											this.accelStep = 1;
											Sound.play(1, 1);
											break;
										}
									}
									if (this.isOffscreenX() || blockedAhead(this.xSpeed < 0)) {
										retryCount = 0;
										this.setState(10, true);
										this.verticalAccel = 2;
										this.accelStep = 1;
										Sound.play(1, 1);
									}
									break;
								case 12:
									if (this.isAnimationDone()) {
										this.setState(0, true);
									}
									break;
								case 13:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								// Attack chain 14, 15, 16. Type 17 plays a sound as it enters 16,
								// and type 42 spawns a copy of itself in state 22, 12 px ahead.
								case 14:
									if (this.isAnimationDone()) {
										this.setState(15, true);
									}
									break;
								case 15:
									if (this.isAnimationDone()) {
										this.setState(16, true);
										if (this.actorType == 17) {
											Sound.play(1, 1);
											break;
										}
										if (this.actorType == 42) {
											this.spawnActorSlot(this.id, false, this.actorType, 22, this.speed, this.flags[0], 12, 0);
										}
									}
									break;
								case 16:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								case 17:
									if (this.isAnimationDone()) {
										this.finishDefeat();
									}
									break;
								// Downed state: it stays here until reviveAlly moves it to state
								// 19.
								case 18:
									this.attacking = false;
									break;
								case 19:
									if (this.isAnimationDone()) {
										// Recovering from state 19 restores half of max hp, shakes
										// the screen, starts a hit-stop and resumes wandering.
										this.hp = this.maxHp / 2;
										SceneManager.shakeScreen();
										SceneManager.beginAction();
										this.chooseNewDirection();
										this.inactive = false;
									}
									break;
								// State 21 is the spawn state used by spawnMinion; on landing all
								// motion is cleared and the minion turns idle.
								case 21:
									if (this.verticalSpeed >= 0) {
										this.setState(0, true);
										this.xSpeed = 0;
										this.ySpeed = 0;
										this.xAccel = 0;
										this.yAccel = 0;
										this.verticalSpeed = 0;
									}
									break;
								// Projectile form of a type 42 copy: it flies until it leaves the
								// screen or hits a wall.
								case 22:
									if (this.isOffscreenX() || blockedAhead(this.xSpeed < 0)) {
										flags[3] = false;
									}
									break;
								default:
									break;
							}
						}
						break;
					}
					case 16:
						this.updateType16();
						break;
					// Boss type 18 uses the same structure with a wider reach: phase 0 reaches 110
					// px, phase 1 300 px and phase 2 65 px. It detects the hero within 360 px and
					// 1080 px vertically.
					case 18: {
						this.randomRoll = GameUtil.randomInt(100);
						int range = 65;
						int far = GameCanvas.screenWidth;
						switch (this.phase) {
							case 0:
								range = 110;
								break;
							case 1:
								range = 300;
								break;
							default:
								break;
						}
						this.tryHitHero();
						if (this.applyIncomingHits(true)) {
							this.maybeChargeReady();
							break;
						}
						this.startPendingCharge(13);
						if (!this.checkChase()) {
							Actor hero = Game.actors[0];
							switch (this.state) {
								case 0:
									if (this.isAnimationDone()
											&& (this.isTargetNearAhead(hero, far, 360) || this.isTargetNearBehind(hero, 360, 360))) {
										if (!this.isFacingActor(hero)) {
											this.setFacing(!this.flags[0]);
										}
										if (canReach(range, 10)) {
											if (rollChance(0, 25)) {
												if (this.phase == 0) {
													this.setState(14, true);
												} else if (this.phase == 1) {
													this.setState(21, true);
												}
											} else if (rollChance(40, 70)) {
												this.chooseNewDirection();
											}
											// Phase reroll with fresh draws: phase 0 at 50%, then
											// a 25% draw for phase 1 (12.5% overall), otherwise
											// phase 2 (37.5%). In phase 2 the attack branch above
											// sets no state.
											if (rollChance(0, 50)) {
												this.phase = 0;
											} else if (rollChance(50, 75)) {
												this.phase = 1;
											} else {
												this.phase = 2;
											}
											break;
										}
										if (rollChance(0, 40)) {
											if (this.isAnimationDone()) {
												approachTarget(hero, range);
											}
											break;
										}
										if (rollChance(70, 80)) {
											this.setState(3, true);
											break;
										}
										if (rollChance(80, 90)) {
											this.setState(4, true);
											break;
										}
										rollChance(90, 100);
									}
									break;
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
									if (this.waiting) {
										if (this.tickWait()) {
											this.setState(0, true);
											this.waiting = false;
										} else if (this.isEdgeAhead() && (this.state == 1 || this.state == 2 || this.state == 5)
												|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
														&& (this.state == 3 || this.state == 4 || this.state == 6 || this.state == 7)) {
											this.chooseNewDirection();
										}
										break;
									}
									if (canReach(range, 10)) {
										if (rollChance(0, 25)) {
											if (this.phase == 0) {
												this.setState(14, true);
											} else if (this.phase == 1) {
												this.setState(21, true);
											}
										} else if (rollChance(40, 70)) {
											this.chooseNewDirection();
										}
										if (rollChance(0, 50)) {
											this.phase = 0;
										} else if (rollChance(50, 75)) {
											this.phase = 1;
										} else {
											this.phase = 2;
										}
										break;
									}
									if (this.isEdgeAhead() && (this.state == 1 || this.state == 2 || this.state == 5)
											|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
													&& (this.state == 3 || this.state == 4 || this.state == 6 || this.state == 7)) {
										this.chooseNewDirection();
										break;
									}
									// About 90% of ticks go past the first test; of those, one in
									// ten jumps into state 21 and the rest approach the hero.
									if (!rollChance(0, 10)) {
										if (rollChance(10, 20)) {
											this.setState(21, true);
											break;
										}
										if (this.isAnimationDone()) {
											this.approachTarget(hero, range);
										}
									}
									break;
								case 8:
									if (this.isAnimationDone()) {
										if (this.verticalSpeed != 0) {
											this.setState(10, true);
											this.verticalAccel = 2;
											this.accelStep = 1;
											break;
										}
										this.setState(0, true);
										if (this.hp <= 0) {
											this.enterDefeatState();
											break;
										}
										// After recovering from a hit, a fresh draw gives a 25%
										// chance of striking back at once.
										if (rollChance(25, 50)) {
											this.setState(14, true);
										}
									}
									break;
								case 9:
									if (this.isAnimationDone()) {
										this.setState(10, true);
										this.verticalAccel = 2;
										this.accelStep = 1;
									}
									break;
								case 10:
									if (this.verticalSpeed >= 0) {
										this.verticalSpeed = 0;
										this.setState(12, true);
										if (this.hp <= 0) {
											this.enterDefeatState();
										}
									}
									break;
								case 11:
									if (this.getVerticalSpeed() == 0) {
										this.retryCount++;
										if (this.retryCount > 10) {
											this.retryCount = 0;
											this.setState(10, true);
											this.verticalAccel = 2;
											this.accelStep = 1;
											Sound.play(1, 1);
											break;
										}
									}
									if (this.isOffscreenX() || blockedAhead(this.xSpeed < 0)) {
										retryCount = 0;
										this.setState(10, true);
										this.verticalAccel = 2;
										this.accelStep = 1;
										Sound.play(1, 1);
									}
									break;
								case 12:
									if (this.isAnimationDone()) {
										// The chance of returning to idle is the percentage of hp
										// left. With maxHp 5000 and hp 2500: 2500 * 100 / 50 / 100
										// = 50, so 50%.
										if (rollChance(0, this.hp == 0 ? 0 : this.hp * 100 / (this.maxHp / 100) / 100)) {
											setState(0, true);
											break;
										}
										// Otherwise two fresh draws must both fail (75% each,
										// about 56% together) before the attack choices get their
										// own 25% draws.
										if (!rollChance(0, 25) && !rollChance(25, 50)) {
											if (rollChance(50, 75)) {
												this.setState(14, true);
												break;
											}
											if (rollChance(75, 100)) {
												this.setState(21, true);
											}
										}
									}
									break;
								case 13:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								case 14:
									if (this.isAnimationDone()) {
										this.setState(15, true);
										Sound.playEffect(2, 2, false);
										this.attackCount = 0;
									}
									break;
								case 15:
									// Counts the ticks spent in state 15; the count was reset when
									// the state was entered.
									this.attackCount++;
									if (this.isAnimationDone()) {
										this.setState(16, true);
									}
									break;
								case 16:
								case 23:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
										// The new type 42 appears at this boss's position and
										// inherits its boss flag through spawnActorSlot.
										int minions = 0;
										// Counts type 42 actors in the minionStart range. A new one
										// is spawned only when the count is 4 or fewer.
										for (int idx = Config.minionStart; idx < Config.minionEnd; idx++) {
											if (Game.actors[idx].actorType == 42 && Game.actors[idx].flags[3]) {
												minions++;
											}
										}
										if (minions <= 4) {
											this.spawnActorSlot(this.id, false, 42, 0, this.speed, this.flags[0], 0, 0);
										}
									}
									break;
								case 17:
									// Defeat scatters four minions in their airborne spawn state
									// before the boss is removed.
									if (this.isAnimationDone()) {
										this.spawnMinion();
										this.spawnMinion();
										this.spawnMinion();
										this.spawnMinion();
										this.finishDefeat();
									}
									break;
								case 18:
									this.attacking = false;
									break;
								case 19:
									if (this.isAnimationDone()) {
										this.hp = this.maxHp / 2;
										SceneManager.shakeScreen();
										SceneManager.beginAction();
										this.chooseNewDirection();
										this.inactive = false;
									}
									break;
								case 21:
									if (this.isAnimationDone()) {
										this.setState(22, true);
									}
									break;
								case 22:
									if (this.isAnimationDone()) {
										this.setState(23, true);
									}
									break;
								case 24:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								// Revives at most one downed enemy when the animation ends.
								case 25:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
										this.reviveAlly();
									}
									break;
								case 26:
									if (this.isAnimationDone()) {
										this.setState(27, true);
									}
									break;
								case 27:
									if (this.isAnimationDone()) {
										this.setState(28, true);
									}
									break;
								case 28:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								default:
									break;
							}
						}
						break;
					}
					// Boss type 20 uses the same structure with phase 0 reaching 150 px, and it
					// plays its movement sound on every tick spent in states 1 to 7.
					case 20: {
						this.randomRoll = GameUtil.randomInt(100);
						int range = 65;
						int far = GameCanvas.screenWidth;
						switch (this.phase) {
							case 0:
								range = 150;
								break;
							case 1:
								range = 300;
								break;
							default:
								break;
						}
						this.tryHitHero();
						if (this.applyIncomingHits(true)) {
							this.maybeChargeReady();
							break;
						}
						this.startPendingCharge(13);
						if (!this.checkChase()) {
							Actor hero = Game.actors[0];
							switch (this.state) {
								case 0:
									if (this.isAnimationDone()
											&& (this.isTargetNearAhead(hero, far, 360) || this.isTargetNearBehind(hero, 360, 360))) {
										if (!this.isFacingActor(hero)) {
											this.setFacing(!this.flags[0]);
										}
										if (canReach(range, 10)) {
											if (rollChance(0, 25)) {
												if (this.phase == 0) {
													this.setState(14, true);
												} else if (this.phase == 1) {
													this.setState(21, true);
												}
											} else if (rollChance(40, 70)) {
												this.chooseNewDirection();
											}
											if (rollChance(0, 50)) {
												this.phase = 0;
											} else if (rollChance(50, 75)) {
												this.phase = 1;
											} else {
												this.phase = 2;
											}
											break;
										}
										if (rollChance(0, 40)) {
											if (this.isAnimationDone()) {
												approachTarget(hero, range);
											}
											break;
										}
										if (rollChance(70, 80)) {
											this.setState(3, true);
											break;
										}
										if (rollChance(80, 90)) {
											this.setState(4, true);
											break;
										}
										rollChance(90, 100);
									}
									break;
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
								case 7:
									Sound.playEffect(1, 1, false);
									if (this.waiting) {
										if (this.tickWait()) {
											this.setState(0, true);
											this.waiting = false;
										} else if (this.isEdgeAhead() && (this.state == 1 || this.state == 2 || this.state == 5)
												|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
														&& (this.state == 3 || this.state == 4 || this.state == 6 || this.state == 7)) {
											this.chooseNewDirection();
										}
										break;
									}
									if (canReach(range, 10)) {
										if (rollChance(0, 25)) {
											if (this.phase == 0) {
												this.setState(14, true);
											} else if (this.phase == 1) {
												this.setState(21, true);
											}
										} else if (rollChance(40, 70)) {
											this.chooseNewDirection();
										}
										if (rollChance(0, 50)) {
											this.phase = 0;
										} else if (rollChance(50, 75)) {
											this.phase = 1;
										} else {
											this.phase = 2;
										}
										break;
									}
									if (this.isEdgeAhead() && (this.state == 1 || this.state == 2 || this.state == 5)
											|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
													&& (this.state == 3 || this.state == 4 || this.state == 6 || this.state == 7)) {
										this.chooseNewDirection();
										break;
									}
									if (!rollChance(0, 10)) {
										// A 1% fresh draw here, against 10% for type 18.
										if (rollChance(10, 11)) {
											this.setState(21, true);
											break;
										}
										if (this.isAnimationDone()) {
											this.approachTarget(hero, range);
										}
									}
									break;
								case 8:
									if (this.isAnimationDone()) {
										if (this.verticalSpeed != 0) {
											this.setState(10, true);
											this.verticalAccel = 2;
											this.accelStep = 1;
											break;
										}
										this.setState(0, true);
										if (this.hp <= 0) {
											this.enterDefeatState();
										}
									}
									break;
								case 9:
									if (this.isAnimationDone()) {
										this.setState(10, true);
										this.verticalAccel = 2;
										this.accelStep = 1;
									}
									break;
								case 10:
									if (this.verticalSpeed >= 0) {
										this.verticalSpeed = 0;
										this.setState(12, true);
										if (this.hp <= 0) {
											this.enterDefeatState();
										}
									}
									break;
								case 11:
									if (this.getVerticalSpeed() == 0) {
										this.retryCount++;
										if (this.retryCount > 10) {
											this.retryCount = 0;
											this.setState(10, true);
											this.verticalAccel = 2;
											this.accelStep = 1;
											Sound.play(1, 1);
											break;
										}
									}
									if (this.isOffscreenX() || blockedAhead(this.xSpeed < 0)) {
										retryCount = 0;
										this.setState(10, true);
										this.verticalAccel = 2;
										this.accelStep = 1;
										Sound.play(1, 1);
									}
									break;
								case 12:
									if (this.isAnimationDone()) {
										if (rollChance(0, this.hp * 100 / (this.maxHp / 100) / 100)) {
											setState(0, true);
											break;
										}
										if (!rollChance(0, 25) && !rollChance(25, 50)) {
											if (rollChance(50, 75)) {
												this.setState(14, true);
												break;
											}
											if (rollChance(75, 100)) {
												this.setState(21, true);
											}
										}
									}
									break;
								case 13:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								case 14:
									if (this.isAnimationDone()) {
										this.setState(15, true);
										Sound.playEffect(2, 2, false);
										this.attackCount = 0;
									}
									break;
								case 15:
									this.attackCount++;
									if (this.isAnimationDone()) {
										this.setState(16, true);
									}
									break;
								case 16:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								case 17:
									if (this.isAnimationDone()) {
										this.finishDefeat();
									}
									break;
								case 18:
									this.attacking = false;
									break;
								case 19:
									if (this.isAnimationDone()) {
										this.hp = this.maxHp / 2;
										SceneManager.shakeScreen();
										SceneManager.beginAction();
										this.chooseNewDirection();
										this.inactive = false;
									}
									break;
								// Starts the spread attack with one type 59 effect 80 px ahead;
								// state 22 then adds four more on each tick.
								case 21:
									if (this.isAnimationDone()) {
										Sound.playEffect(5, 5, false);
										this.attackCount = 0;
										this.setState(22, true);
										this.spawnActorSlot(this.id, false, 59, 0, 100, this.flags[0], 80, 0);
									}
									break;
								case 22:
									// spread four projectiles further out each tick
									this.attackCount++;
									this.spawnActorSlot(this.id, false, 59, 0, 100, this.flags[0], 95 + 30 * this.attackCount,
											-15 + -30 * this.attackCount);
									this.spawnActorSlot(this.id, false, 59, 0, 100, this.flags[0], 65 + -30 * this.attackCount,
											-15 + -30 * this.attackCount);
									this.spawnActorSlot(this.id, false, 59, 0, 100, this.flags[0], 65 + -30 * this.attackCount,
											15 + 30 * this.attackCount);
									this.spawnActorSlot(this.id, false, 59, 0, 100, this.flags[0], 95 + 30 * this.attackCount,
											15 + 30 * this.attackCount);
									if (this.isAnimationDone()) {
										this.attackCount = 0;
										this.chooseNewDirection();
									}
									if (this.isAnimationDone()) {
										this.setState(23, true);
									}
									break;
								case 23:
								case 24:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								case 25:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
										this.reviveAlly();
									}
									break;
								case 26:
									if (this.isAnimationDone()) {
										this.setState(27, true);
									}
									break;
								case 27:
									if (this.isAnimationDone()) {
										this.setState(28, true);
									}
									break;
								case 28:
									if (this.isAnimationDone()) {
										this.chooseNewDirection();
									}
									break;
								default:
									break;
							}
						}
						break;
					}
					// Type 21 effects. States 3, 14 and 17 act on every listed enemy type on
					// screen, or within 50 px of it, when the animation ends, and then free this
					// effect.
					case 21: {
						this.tryHitHero();
						switch (this.state) {
							case 3:
								if (this.animationDone) {
									SceneManager.beginAction();
									for (int idx = Game.actorCount - 1; idx >= 0; idx--) {
										Actor other;
										if ((other = Game.actors[idx]).flags[3] && !other.isOffscreenWide()) {
											switch (other.actorType) {
												case 9:
												case 16:
												case 17:
												case 18:
												case 20:
												case 29:
												case 41:
												case 42:
												case 70:
												case 71: {
													int effectState = GameUtil.randomInt(3) + 8;
													// spawnSimple copies the spawner's ownerId, so the
													// target borrows this effect's owner for the spawn
													// and then goes back to -1.
													other.ownerId = this.ownerId;
													other.spawnSimple(other.id, 21, effectState);
													other.ownerId = -1;
													break;
												}
												default:
													break;
											}
										}
									}
									this.ownerId = -1;
									this.flags[3] = false;
								}
								break;
							case 4:
							case 5:
							case 6:
							case 7:
							case 11:
							case 12:
								if (this.isAnimationDone()) {
									this.flags[3] = false;
								}
								break;
							// When these animations end the effect turns into a random state from
							// 4 to 7 with a random facing, and spawns another type 21 in state 11
							// or 12 at speed 99.
							case 8:
							case 9:
							case 10:
								if (this.isAnimationDone()) {
									this.setState(GameUtil.randomInt(4) + 4, true);
									this.setFacing(GameUtil.randomInt(2) != 0);
									int effectState = GameUtil.randomInt(2) + 11;
									this.spawnActor(this.id, false, 21, effectState, 99, GameUtil.randomInt(2) != 0, 0, 0);
								}
								break;
							case 13:
								if (this.isAnimationDone()) {
									this.flags[3] = false;
								}
								break;
							// Stuns every listed enemy on screen for 150 ticks; startStun also
							// spawns each one's indicator.
							case 14:
								if (this.animationDone) {
									SceneManager.beginAction();
									for (int idx = Game.actorCount - 1; idx >= 0; idx--) {
										Actor other;
										if ((other = Game.actors[idx]).flags[3] && !other.isOffscreenWide()) {
											switch (other.actorType) {
												case 9:
												case 16:
												case 17:
												case 18:
												case 20:
												case 29:
												case 41:
												case 42:
												case 70:
												case 71:
													GameUtil.randomInt(3);
													SceneManager.beginAction();
													other.startStun(150);
													other.stunned = true;
													other.getHitBox(false);
													break;
												default:
													break;
											}
										}
									}
									this.flags[3] = false;
								}
								break;
							case 15:
								if (this.isAnimationDone()) {
									this.setState(16, true);
								}
								break;
							// Lives only while the actor it follows is stunned; this needs
							// targetIndex to be a valid slot, which only a following spawn sets.
							case 16:
								if (!Game.actors[this.targetIndex].stunned) {
									this.flags[3] = false;
								}
								break;
							// Applies the slow effect for 300 ticks to every listed enemy on
							// screen.
							case 17:
								if (this.isAnimationDone()) {
									SceneManager.beginAction();
									for (int idx = Game.actorCount - 1; idx >= 0; idx--) {
										Actor other;
										if ((other = Game.actors[idx]).flags[3] && !other.isOffscreenWide()) {
											switch (other.actorType) {
												case 9:
												case 16:
												case 17:
												case 18:
												case 20:
												case 29:
												case 41:
												case 42:
												case 70:
												case 71:
													GameUtil.randomInt(3);
													SceneManager.beginAction();
													other.startHurt(300);
													other.hurt = true;
													other.getHitBox(false);
													break;
												default:
													break;
											}
										}
									}
									this.flags[3] = false;
								}
								break;
							case 18:
								if (this.isAnimationDone()) {
									this.setState(19, true);
								}
								break;
							// Ends when its target is gone, inactive or no longer slowed.
							case 19:
								if (this.isAnimationDone()) {
									Actor target;
									if ((target = Game.actors[this.targetIndex]) == null) {
										this.flags[3] = false;
									} else if (!target.flags[3]) {
										this.flags[3] = false;
									} else if (!Game.actors[this.targetIndex].hurt) {
										this.flags[3] = false;
									}
								}
								break;
							default:
								break;
						}
						break;
					}
					// Projectile: state 0 ends with its animation, and any other state ends at a
					// wall or the scene edge.
					case 22:
						this.tryHitHero();
						if (state == 0) {
							if (isAnimationDone()) {
								clearActive();
							}
							break;
						}
						if (isEdgeAhead()) {
							clearActive();
						}
						break;
					case 29:
						this.updateType29();
						break;
					case 32:
						this.updateCoin();
						break;
					// Stun indicator spawned by startStun in state 2: intro, then state 1 while
					// the target stays stunned, then state 0 to play out. State 3 is an area stun
					// of 75 ticks.
					case 39:
						switch (this.state) {
							case 0:
								if (this.animationDone) {
									this.flags[3] = false;
								}
								break;
							case 1:
								if (!Game.actors[this.targetIndex].stunned) {
									this.setState(0, true);
								}
								break;
							case 2:
								if (this.animationDone) {
									this.setState(1, true);
								}
								break;
							case 3:
								if (this.animationDone) {
									SceneManager.beginAction();
									for (int idx = Game.actorCount - 1; idx >= 0; idx--) {
										Actor other;
										if ((other = Game.actors[idx]).flags[3] && !other.isOffscreenWide()) {
											switch (other.actorType) {
												case 9:
												case 16:
												case 17:
												case 18:
												case 20:
												case 29:
												case 41:
												case 42:
												case 70:
												case 71:
													SceneManager.beginAction();
													other.spawnNear(other.id, true, 39, 2, false, 0, 0);
													other.stunned = true;
													other.startStun(75);
													other.getHitBox(false);
													break;
												default:
													break;
											}
										}
									}
									this.flags[3] = false;
									Overlay.hide();
								}
								break;
							default:
								break;
						}
						break;
					// Area slow effect: state 0 shows overlay 1, and state 1 slows the listed
					// types on screen for 300 ticks. This list includes 72 and leaves out 42,
					// unlike the type 21 lists.
					case 40:
						switch (this.state) {
							case 0:
								Overlay.show(1);
								if (this.animationDone) {
									this.setState(1, true);
								}
								break;
							case 1:
								if (this.animationDone) {
									SceneManager.beginAction();
									for (int idx = Game.actorCount - 1; idx >= 0; idx--) {
										Actor other;
										if ((other = Game.actors[idx]).flags[3] && !other.isOffscreenWide()) {
											switch (other.actorType) {
												case 9:
												case 16:
												case 17:
												case 18:
												case 20:
												case 29:
												case 41:
												case 70:
												case 71:
												case 72:
													SceneManager.beginAction();
													other.spawnNear(other.id, true, 44, 0, false, 20, 0);
													other.hurt = true;
													other.startHurt(300);
													other.getHitBox(false);
													break;
												default:
													break;
											}
										}
									}
									this.setState(2, true);
								}
								break;
							case 2:
								if (this.animationDone) {
									Overlay.hide();
									this.flags[3] = false;
								}
								break;
							default:
								break;
						}
						break;
					// Slow indicator spawned by startHurt; it follows its target while the target
					// stays slowed.
					case 44:
						switch (this.state) {
							case 0:
								if (this.animationDone) {
									this.setState(1, true);
								}
								break;
							case 1: {
								Actor target;
								if ((target = Game.actors[this.targetIndex]) == null || !target.flags[3]
										|| !Game.actors[this.targetIndex].hurt) {
									this.flags[3] = false;
								}
								break;
							}
							case 2:
								this.flags[3] = false;
								break;
							default:
								break;
						}
						break;
					// State 4 stays only while the followed actor's targetState >> 8 equals 1.
					case 53:
						switch (this.state) {
							case 1:
								if (isAnimationDone()) {
									clearActive();
								}
								break;
							case 4:
								if (Game.actors[this.targetIndex].targetState >> 8 != 1) {
									clearActive();
								}
								break;
							default:
								break;
						}
						break;
					// Projectile spawned by type 16 from state 22; it ends at a wall or edge, or
					// after 50 ticks.
					case 57:
						this.tryHitHero();
						this.idleTicks++;
						if (!isEdgeAhead() && this.idleTicks <= 50) {
							break;
						}
						clearActive();
						this.idleTicks = 0;
						break;
					case 70:
					case 71:
						this.updateTypes70And71();
						break;
					case 72:
						this.updateType72();
						break;
					case 83:
						this.updateType83();
						break;
					case 77:
						this.applyIncomingHits(true);
						break;
					default:
						break;
				}
			} else {
				// Inactive actors skip the AI and run only the portal and save point logic.
				this.handleSpecial();
			}
		} else {
			this.applyIncomingHits(false);
		}
		return true;
	}

	/**
	 * Dropping targetIndex keeps the next occupant of the slot from following whatever this actor
	 * followed.
	 */
	public final void clearActive() {
		flags[3] = false;
		targetIndex = -1;
	}

	private void handleSpecial() {
		switch (this.actorType) {
			case 6:
				this.updatePortal();
				return;
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 54:
			case 55: {
				// save point
				Actor hero = Game.actors[0];
				// Keeps the state group and sets the mode from targetState: state 7 with
				// targetState 512 becomes 7 / 3 * 3 + 2 = 8. The state modulo 3 then selects the
				// save mode.
				if (this.state != this.state / 3 * 3 + (this.targetState >> 8)) {
					this.setState(this.state / 3 * 3 + (this.targetState >> 8), true);
				}
				// Only within 30 px horizontally and 15 px vertically of the hero, and only while
				// the hero has type 66. savePromptShown stops the prompt from being raised again
				// each tick until the answer is handled.
				if (this.withinX(30, 0) && this.withinY(15, 0) && hero.actorType == 66) {
					if (!this.savePromptShown) {
						// Mode 0 only marks the place; modes 1 and 2 also wait for the confirm key
						// and then open the save dialog, and that happens once until the answer is
						// handled.
						switch (this.state) {
							case 0:
							case 3:
							case 6:
							case 9:
							case 12:
								GameCanvas.atPlaceMarker = true;
								GameCanvas.saveX = this.xPos >> 8;
								GameCanvas.saveY = this.yPos >> 8;
								GameCanvas.markerPlace = this.strength;
								GameCanvas.saveMode = 0;
								return;
							case 1:
							case 4:
							case 7:
							case 10:
							case 13:
								GameCanvas.atPlaceMarker = true;
								GameCanvas.saveX = this.xPos >> 8;
								GameCanvas.saveY = this.yPos >> 8;
								GameCanvas.markerPlace = this.strength;
								GameCanvas.saveMode = 1;
								if (GameCanvas.isConfirmPressed(true)) {
									this.savePromptShown = true;
									GameCanvas.saveConfirmed = true;
									Dialog.setActive(true);
									GameCanvas.saveMessage = "b\u1ea1n mu\u1ed1n l\u01b0u tr\u1eef";
									GameCanvas.saveConfirmed = true;
								}
								return;
							case 2:
							case 5:
							case 8:
							case 11:
							case 14:
								GameCanvas.atPlaceMarker = true;
								GameCanvas.saveX = this.xPos >> 8;
								GameCanvas.saveY = this.yPos >> 8;
								GameCanvas.markerPlace = this.strength;
								GameCanvas.saveMode = 2;
								if (GameCanvas.isConfirmPressed(true)) {
									this.savePromptShown = true;
									GameCanvas.saveConfirmed = true;
									Dialog.setActive(true);
									GameCanvas.saveMessage = "b\u1ea1n mu\u1ed1n l\u01b0u tr\u1eef";
									GameCanvas.saveConfirmed = true;
								}
								return;
							default:
								return;
						}
					}
					// Reached only after the prompt was raised. Answer 1 saves to the selected
					// slot and leaves for place strength with the stored params and team; answer 2
					// closes the message and arms the prompt again.
					switch (GameCanvas.saveAnswer) {
						case 1: // confirmed
							SaveManager.saveSlot(GameCanvas.selectedSlot);
							Config.leaveForPlace(this.strength, this.params[0], this.params[1], this.team);
							SaveManager.loaded = false;
							GameCanvas.hideMessage();
							return;
						case 2: // cancelled
							GameCanvas.hideMessage();
							this.savePromptShown = false;
							break;
						default:
							break;
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Picks the coin variant from the amount: 50 or more is variant 0, 11–49 is variant 1, 1–10 is
	 * variant 2, and zero or less spawns nothing.
	 */
	private void dropCoins(int amount) {
		if (amount >= 50) {
			spawnCoin(0, amount);
			return;
		}
		if (amount > 10) {
			spawnCoin(1, amount);
			return;
		}
		if (amount > 0) {
			spawnCoin(2, amount);
		}
	}

	private void spawnCoin(int variant, int amount) {
		// randomInt(2) is used here as a coin for the facing.
		boolean facing = GameUtil.randomInt(2) == 0;
		int effectActor;
		// Spawns in the rising state of its variant block: 1, 11 or 21.
		if ((effectActor = spawnDrop(this.id, 32, 1 + variant * 10, facing)) < 0) {
			return;
		}
		Actor actor = Game.actors[effectActor];
		actor.variant = variant;
		actor.setState(1 + actor.variant * 10, true);
		actor.params[0] = amount;
		actor.params[1] = 0;
		// Addition binds before the shift, so this is the random value plus 2, in whole pixels per
		// tick.
		actor.xSpeed = GameUtil.randomSignedInt(3) + 2 << 8;
		actor.ySpeed = GameUtil.randomSignedInt(1) << 8;
		// A negative acceleration with step 6 makes an arc. Starting at -20 the offset runs -20,
		// -34, -42, -44, -40, -30, -14 px and lands on the 8th tick.
		actor.verticalAccel = -(GameUtil.randomInt(25) + 7);
		actor.xAccel = 0;
		actor.yAccel = 0;
		actor.savedXSpeed = actor.xSpeed;
		actor.savedYSpeed = actor.ySpeed;
		actor.accelStep = 6;
		// Resting lifetime in ticks before the coin starts to expire.
		actor.frameLimit = 180;
	}

	/**
	 * Spawns a type 7 pickup in its airborne even state, iconIndex * 2, and launches it like a
	 * coin; customArgs carries the item data to collectItem.
	 */
	public final void spawnPickup(int item, int upgrade, int quality, int count, int unused) {
		int index;
		if ((index = spawnDrop(this.id, 7, ItemTable.getIconIndex(item) << 1, false)) < 0) {
			return;
		}
		Actor actor = Game.actors[index];
		actor.customArgs = new int[5];
		actor.customArgs[0] = item;
		actor.customArgs[1] = upgrade;
		actor.customArgs[2] = quality;
		actor.customArgs[3] = count;
		actor.customArgs[4] = -1;
		actor.params[1] = 0;
		actor.xSpeed = GameUtil.randomSignedInt(5) + 2 << 8;
		actor.ySpeed = GameUtil.randomSignedInt(5) << 8;
		actor.verticalAccel = -(GameUtil.randomInt(25) + 7);
		actor.xAccel = 0;
		actor.yAccel = 0;
		actor.accelStep = 6;
		actor.frameLimit = 180;
	}

	/**
	 * Coin states come in blocks of ten, offset by variant * 10: +0 resting, +1 rising, +2 peak,
	 * +3 falling, +4 to +6 a second bounce, +7 expiring, +8 landing and +9 collected. State 30 and
	 * state 37 use collect kind 1.
	 */
	private void updateCoin() {
		// Pickup area around the coin: 20 px to each side and 15 px up and down.
		int[] pickBox = {-20, -15, 20, 15};
		switch (state) {
			case 0:
			case 10:
			case 20:
				if (Prompt.autoCollect) {
					GameCanvas.collectCoin(0, params[0], (xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50);
					setState(9 + variant * 10, true);
					return;
				}
				if (params[1] < frameLimit) {
					params[1]++;
				}
				if (params[1] >= frameLimit) {
					params[1] = 0;
					setState(7 + variant * 10, true);
					return;
				}
				if (overlapsPlayer(pickBox)) {
					GameCanvas.collectCoin(0, params[0], (xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50);
					setState(9 + variant * 10, true);
					return;
				}
				break;
			case 1:
			case 11:
			case 21:
			case 31:
				// At the top of the arc; the speeds are restored because setState would otherwise
				// reset them to the table values.
				if (verticalAccel >= 0) {
					savedXSpeed = xSpeed;
					savedYSpeed = ySpeed;
					setState(2 + variant * 10, true);
					xSpeed = savedXSpeed;
					ySpeed = savedYSpeed;
					return;
				}
				break;
			case 2:
			case 12:
			case 22:
			case 32:
				// When the peak animation ends the coin falls with acceleration 3 and step 6; if
				// it is already grounded it goes straight to resting.
				if (animationDone) {
					savedXSpeed = xSpeed;
					savedYSpeed = ySpeed;
					setState(3 + variant * 10, true);
					xSpeed = savedXSpeed;
					ySpeed = savedYSpeed;
					verticalAccel = 3;
					accelStep = 6;
				}
				if (verticalSpeed >= 0) {
					setState(0 + variant * 10, true);
					verticalSpeed = 0;
					return;
				}
				break;
			case 3:
			case 13:
			case 23:
			case 33:
				// On landing it plays the landing state, which then returns to resting.
				if (verticalSpeed >= 0) {
					savedXSpeed = xSpeed;
					savedYSpeed = ySpeed;
					setState(8 + variant * 10, true);
					xSpeed = savedXSpeed;
					ySpeed = savedYSpeed;
					verticalSpeed = 0;
					return;
				}
				break;
			case 4:
			case 14:
			case 24:
			case 34:
				if (verticalAccel >= 0) {
					verticalAccel = 0;
					savedXSpeed = xSpeed;
					savedYSpeed = ySpeed;
					setState(5 + variant * 10, true);
					xSpeed = savedXSpeed;
					ySpeed = savedYSpeed;
					return;
				}
				break;
			case 5:
			case 15:
			case 25:
			case 35:
				if (animationDone) {
					savedXSpeed = xSpeed;
					savedYSpeed = ySpeed;
					setState(6 + variant * 10, true);
					xSpeed = savedXSpeed;
					ySpeed = savedYSpeed;
				}
				if (verticalSpeed >= 0) {
					setState(0 + variant * 10, true);
					verticalSpeed = 0;
					return;
				}
				break;
			case 6:
			case 16:
			case 26:
			case 36:
				if (verticalSpeed >= 0) {
					setState(0 + variant * 10, true);
					verticalSpeed = 0;
					return;
				}
				break;
			// Expiring: the coin disappears when the animation ends, but it can still be collected
			// until then.
			case 7:
			case 17:
			case 27:
				if (animationDone) {
					clearActive();
					return;
				}
				if (overlapsPlayer(pickBox)) {
					GameCanvas.collectCoin(0, params[0], (xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50);
					setState(9 + variant * 10, true);
					return;
				}
				break;
			case 8:
			case 18:
			case 28:
			case 38:
				if (animationDone) {
					setState(0 + variant * 10, true);
					return;
				}
				break;
			case 9:
			case 19:
			case 29:
			case 39:
				if (animationDone) {
					clearActive();
				}
				break;
			case 30:
				if (Prompt.autoCollect) {
					setState(9 + variant * 10, true);
					GameCanvas.collectCoin(1, params[0], (xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50);
					return;
				}
				if (params[1] < frameLimit) {
					params[1]++;
				}
				if (params[1] >= frameLimit) {
					params[1] = 0;
					setState(7 + variant * 10, true);
					return;
				}
				if (overlapsPlayer(pickBox)) {
					GameCanvas.collectCoin(1, params[0], (xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50);
					setState(9 + variant * 10, true);
					return;
				}
				break;
			case 37:
				if (animationDone) {
					clearActive();
					return;
				}
				// State 37 collects by body overlap with isHeroInRange instead of the pick box.
				if (isHeroInRange()) {
					GameCanvas.collectCoin(1, params[0], (xPos >> 8) - Game.cameraX, (yPos >> 8) - Game.cameraY - 50);
					setState(9 + variant * 10, true);
					return;
				}
				break;
			default:
				break;
		}
	}

	private void syncToTarget() {
		Actor target;
		// A follower takes its target's position, height and stored offset each tick, so its own
		// speed has no effect.
		if (targetIndex != -1 && (target = Game.actors[targetIndex]) != null) {
			xPos = target.xPos;
			yPos = target.yPos;
			verticalSpeed = target.verticalSpeed;
			xPos += offsetX << 8;
			yPos += offsetY << 8;
			return;
		}
		if (!inactive) {
			applyMovement(false);
			// Runs the movement a second time, so actors that ignore terrain move at double speed.
			if (ignoreTerrain) {
				applyMovement(false);
			}
		}
	}

	public final boolean isPausedByScript() {
		// These four types keep running normally while the game is paused by a script.
		if (Game.paused && actorType != 4 && actorType != 6 && actorType != 8 && actorType != 32) {
			return true;
		}
		return false;
	}

	/**
	 * dir -1 tests the left edge and any other value the right edge; a probe looks one pixel
	 * beyond the edge. Returns true when blocked and may snap xPos against the wall.
	 */
	final boolean moveStepCheck(int dir, boolean probe) {
		if (ignoreTerrain) {
			return false;
		}
		int x = this.xPos >> 8;
		int edgeX;
		if (dir == -1) {
			edgeX = x + bodyBox[0];
			if (probe) {
				edgeX--;
			}
		} else {
			edgeX = x + bodyBox[2];
			if (probe) {
				edgeX++;
			}
		}
		int col;
		// Any x left of the map maps to column -1 instead of letting integer division round toward
		// zero.
		if (edgeX < 0) {
			col = -1;
		} else {
			col = edgeX / TileMap.tileWidth;
		}
		// The top row starts one pixel inside the body box, so a ceiling exactly at the top edge
		// does not count.
		int topRow = ((yPos >> 8) + bodyBox[1] + 1) / TileMap.tileHeight;
		int bottomRow = ((yPos >> 8) + bodyBox[3]) / TileMap.tileHeight;
		// A probe always records its result in leftHit or rightHit, as 0 when nothing is found,
		// which is why applyMovement uses -1 as its untouched marker.
		boolean hit = probe;
		byte tile = 0;
		int row = bottomRow;
		while (row >= topRow) {
			// Only tile type 3 blocks sideways; the scan runs from the bottom row up and stops at
			// the first one found.
			if ((tile = TileMap.getTileType(col, row)) != 3) {
				row--;
				continue;
			}
			// push out of the solid tile
			if (dir != -1 && (dir != 0 || !flags[0])) {
				// With 16 px tiles, column 5 and body right 15, x becomes 80 - 1 - 15 = 64 px; a
				// left push puts the body's left edge at the tile's right edge.
				this.xPos = col * TileMap.getTileWidth() - 1 - bodyBox[2] << 8;
			} else {
				this.xPos = (col + 1) * TileMap.getTileWidth() - bodyBox[0] << 8;
			}
			hit = true;
			break;
		}
		// Only actors below the blocker range collide with it; blockers with team 0 are ignored.
		if (id < Config.blockerStart) {
			for (int idx = Config.blockerStart; idx < Config.blockerEnd; idx++) {
				Actor other;
				if ((other = Game.actors[idx]) != null && other.flags[3] && other.id != id && other.team != 0
						&& boxBlocks(other.xPos, other.yPos, other.getHitBox(false), probe ? 1 : 0, 0, dir == -1 ? 0 : 1)) {
					if (dir == -1) {
						// Snaps to one pixel beyond the blocker's hit box on the side of travel.
						this.xPos = other.xPos + (other.getHitBox(false)[2] - bodyBox[0] + 1 << 8);
					} else {
						this.xPos = other.xPos + (other.getHitBox(false)[0] - bodyBox[2] - 1 << 8);
					}
					tile = 3;
					lastCollideFlag = 3;
					hit = true;
				}
			}
		}
		// lastCollideFlag is reset to 1 at each applyMovement (and Hero.moveStep), so an actor-block contact stays
		// solid for the rest of that movement.
		if (lastCollideFlag == 3) {
			tile = 3;
		}
		// Records the tile found only for a real contact or a probe.
		if (hit) {
			if (dir == -1) {
				leftHit = tile;
			} else if (dir == 1) {
				rightHit = tile;
			}
		}
		if (tile == 3) {
			return true;
		}
		return false;
	}

	final boolean moveStepCheckVertical(int dir, boolean probe) {
		if (ignoreTerrain) {
			return false;
		}
		int leftCol = ((this.xPos >> 8) + bodyBox[0]) / TileMap.tileWidth;
		int rightCol = ((this.xPos >> 8) + bodyBox[2]) / TileMap.tileWidth;
		int edgeY = yPos >> 8;
		if (dir < 0) {
			edgeY += bodyBox[1];
			if (probe) {
				edgeY--;
			}
		} else if (dir > 0) {
			edgeY += bodyBox[3];
			if (probe) {
				edgeY++;
			}
		}
		int row = edgeY / TileMap.tileHeight;
		// Integer division rounds toward zero, so y -5 would give row 0; values between -16 and 0
		// map to row -1 instead.
		if (edgeY < 0 && edgeY > -16) {
			row = -1;
		}
		boolean hit = probe;
		byte tile = 0;
		int col = leftCol;
		while (col <= rightCol) {
			tile = TileMap.getTileType(col, row);
			// Upward movement stops only on type 3; downward movement also stops on type 4.
			if (dir < 0 && tile != 3 || dir > 0 && tile != 3 && tile != 4) {
				col++;
				continue;
			}
			if (dir == -1) {
				// Snaps the head just below the tile, or the feet one pixel above it.
				yPos = (row + 1) * TileMap.getTileHeight() - bodyBox[1] << 8;
			} else if (dir == 1) {
				yPos = row * TileMap.getTileHeight() - 1 - bodyBox[3] << 8;
			}
			hit = true;
			break;
		}
		// Unlike moveStepCheck, this does not set lastCollideFlag.
		if (id < Config.blockerStart) {
			for (int idx = Config.blockerStart; idx < Config.blockerEnd; idx++) {
				Actor other;
				if ((other = Game.actors[idx]) != null && other.flags[3] && other.id != id && other.team != 0
						&& boxBlocks(other.xPos, other.yPos, other.getHitBox(false), 0, probe ? 1 : 0, dir == -1 ? 2 : 3)) {
					if (dir == -1) {
						yPos = other.yPos + (other.getHitBox(false)[3] - bodyBox[1] + 1 << 8);
					} else {
						yPos = other.yPos + (other.getHitBox(false)[1] - bodyBox[3] - 1 << 8);
					}
					tile = 3;
					hit = true;
				}
			}
		}
		if (hit) {
			if (dir < 0) {
				upHit = tile;
			} else if (dir > 0) {
				downHit = tile;
			}
		}
		if (dir < 0) {
			if (tile == 3) {
				return true;
			}
			return false;
		}
		if (tile != 3 && tile != 4) {
			return false;
		}
		return true;
	}

	boolean applyMovement(boolean force) {
		// The vertical offset is integrated only on ticks when the frame is not held by a
		// hit-stop. It is clamped so the actor never sinks below the ground.
		if (!frameHeld) {
			verticalSpeed += verticalAccel << 8;
			verticalAccel += accelStep;
			if (verticalSpeed > 0) {
				verticalSpeed = 0;
			}
		}
		lastCollideFlag = 1;
		// Returns false without moving when there is no planar speed and force is false.
		if (!force && this.xSpeed == 0 && this.ySpeed == 0) {
			return false;
		}
		// On a held frame tick nothing moves, which freezes the actor during a hit-stop.
		if (frameTimer >= behavior.frameLength(state, frameIndex)) {
			return false;
		}
		int dx = this.xSpeed;
		int dy = this.ySpeed;
		if (hurt) {
			dx /= 3;
			dy /= 3;
		}
		// split the move into steps no larger than one tile
		int steps = Math.max(Math.abs(dx / TileMap.tileWidth) >> 8, Math.abs(dy / TileMap.tileHeight) >> 8) + 1;
		int stepX = dx / steps;
		int stepY = dy / steps;
		// During a hit-stop the loop still runs with zero steps, so contacts are still checked.
		if (isDelayed()) {
			stepX = 0;
			stepY = 0;
		}
		leftHit = -1;
		rightHit = -1;
		upHit = -1;
		downHit = -1;
		for (int i = 0; i < steps; i++) {
			// Movement stops at the scene limits used by isEdgeAhead; the step tests compare raw
			// fixed-point units.
			if (xPos + stepX >> 8 > SceneManager.maxX + GameCanvas.screenWidth && stepX > 1
					|| xPos + stepX >> 8 < SceneManager.minX && stepX < 1) {
				stepX = 0;
			}
			xPos += stepX;
			// Each axis is checked only when it has speed, and a blocked axis stays still for the
			// rest of the steps.
			if (dx != 0) {
				boolean blocked;
				if (dx > 0) {
					blocked = moveStepCheck(1, false);
				} else {
					blocked = moveStepCheck(-1, false);
				}
				if (blocked) {
					stepX = 0;
				}
			}
			yPos += stepY;
			if (dy != 0) {
				boolean blocked;
				if (dy > 0) {
					blocked = moveStepCheckVertical(1, false);
				} else {
					blocked = moveStepCheckVertical(-1, false);
				}
				if (blocked) {
					stepY = 0;
				}
			}
		}
		// Sides not touched during the move are probed so that all four contact bytes are current.
		if (leftHit == -1) {
			moveStepCheck(-1, true);
		}
		if (rightHit == -1) {
			moveStepCheck(1, true);
		}
		if (upHit == -1) {
			moveStepCheckVertical(-1, true);
		}
		if (downHit == -1) {
			moveStepCheckVertical(1, true);
		}
		return true;
	}

	/**
	 * Returns false when the facing is unchanged; otherwise it flips speed, acceleration and
	 * scale, and refreshes both boxes mirrored.
	 */
	public final boolean setFacing(boolean faceLeft) {
		if (flags[0] == faceLeft) {
			return false;
		}
		flags[0] = faceLeft;
		xSpeed = -xSpeed;
		xAccel = -xAccel;
		facingScale = -facingScale;
		getHitBox(true);
		getBodyBox(true);
		return true;
	}

	/**
	 * The old type's sprite slot is released only when no other slot in the pool, active or not,
	 * still has that type.
	 */
	public final void switchType(int type, int newState, boolean releaseOld) {
		if (actorType != type) {
			for (int i = 0; i < Game.actorCount; i++) {
				Actor other;
				if (id != i && (other = Game.actors[i]).actorType == actorType) {
					releaseOld = false;
					break;
				}
			}
			if (releaseOld) {
				Game.spriteSlots[actorType].release();
			}
		}
		setType(type, newState);
	}

	public final void setType(int type, int newState) {
		// Same type: only the state changes and no sprite slot is touched.
		if (this.actorType == type) {
			setState(newState, true);
			return;
		}
		this.actorType = type;
		if (!Game.spriteSlots[this.actorType].loaded) {
			Game.spriteSlots[this.actorType].load();
		}
		// behavior must point to the new type before setState reads its tables.
		behavior = Game.spriteSlots[this.actorType];
		setState(newState, true);
	}

	/**
	 * Switches state and reloads speeds without touching the frame, timers, acceleration or boxes.
	 * Four ints per state: state 5 uses entries 20 to 23.
	 */
	final void setStateMotion(int state) {
		this.state = state;
		frameIndex = 0;
		xSpeed = behavior.velocities[this.state << 2];
		if (flags[0]) {
			xSpeed = -xSpeed;
		}
		ySpeed = behavior.velocities[(this.state << 2) + 1];
		if (flags[1]) {
			ySpeed = -ySpeed;
		}
		xAccel = behavior.velocities[(this.state << 2) + 2];
		if (flags[0]) {
			xAccel = -xAccel;
		}
		yAccel = behavior.velocities[(this.state << 2) + 3];
		if (flags[1]) {
			yAccel = -yAccel;
		}
	}

	public final void setState(int newState, boolean applyMotion) {
		try {
			// Any state change of the hero ends its combo, and applyIncomingHits gives the hero a
			// hit-stop only while hitCombo is 0.
			if (id == 0) {
				Stats.hitCombo = 0;
			}
			// Every state change zeroes the vertical acceleration, so a jump or fall has to be set
			// up after setState, as the AI code does.
			verticalAccel = 0;
			accelStep = 0;
			animationDone = false;
			frameIndex = 0;
			frameTimer = 0;
			delayTimer = 0;
			// The frame is looked up before state is assigned, so a failed lookup leaves the old
			// state in place.
			frame = behavior.frameAt(newState, frameIndex);
			this.state = newState;
			looping = false;
			getHitBox(true);
			getBodyBox(true);
			if (!applyMotion) {
				return;
			}
			xSpeed = behavior.velocities[this.state << 2];
			if (flags[0]) {
				xSpeed = -xSpeed;
			}
			ySpeed = behavior.velocities[(this.state << 2) + 1];
			if (flags[1]) {
				ySpeed = -ySpeed;
			}
			xAccel = behavior.velocities[(this.state << 2) + 2];
			if (flags[0]) {
				xAccel = -xAccel;
			}
			yAccel = behavior.velocities[(this.state << 2) + 3];
			if (flags[1]) {
				yAccel = -yAccel;
			}
		} catch (Exception ex) {
			System.out.println("-----------------------------------");
			System.out.println("转状态出错");
			System.out.println(new StringBuffer("MyID:").append(id).toString());
			System.out.println(new StringBuffer("MyType:").append(actorType).toString());
			System.out.println(new StringBuffer("MyState:").append(this.state).toString());
			System.out.println(new StringBuffer("ToState:").append(newState).toString());
		}
	}

	final int[] getHitBox(boolean refresh) {
		// The cached box from the last refresh, with the stunned default applied if the box is
		// empty.
		if (!refresh) {
			if (stunned && (hitBox[0] >= hitBox[2] || hitBox[1] >= hitBox[3])) {
				hitBox[0] = -11;
				hitBox[1] = -40;
				hitBox[2] = 11;
				hitBox[3] = 0;
			}
			return hitBox;
		}
		for (int i = 0; i < 4; i++) {
			hitBox[i] = 0;
		}
		// Eight shorts per frame: the hit box in entries 0 to 3 and the attack box in entries 4 to
		// 7.
		short[] boxes = behavior.frameBoxes;
		if (frame != -1 && boxes != null) {
			if (flags[1]) {
				hitBox[1] = (byte) -boxes[(frame << 3) + 1];
				hitBox[3] = (byte) -boxes[(frame << 3) + 3];
			} else {
				hitBox[1] = boxes[(frame << 3) + 1];
				hitBox[3] = boxes[(frame << 3) + 3];
			}
			// Mirroring swaps and negates the sides: left -10 and right 20 become -20 and 10 when
			// facing left.
			if (flags[0]) {
				hitBox[0] = -boxes[(frame << 3) + 2];
				hitBox[2] = -boxes[frame << 3];
			} else {
				hitBox[0] = boxes[frame << 3];
				hitBox[2] = boxes[(frame << 3) + 2];
			}
		}
		// stunned actors keep a default box when the frame has none
		if (stunned && (hitBox[0] >= hitBox[2] || hitBox[1] >= hitBox[3])) {
			hitBox[0] = -11;
			hitBox[1] = -40;
			hitBox[2] = 11;
			hitBox[3] = 0;
		}
		return hitBox;
	}

	/**
	 * Walking footprint used for terrain, blockers and shadows: 30 by 10 px by default, larger for
	 * types 20, 18 and 72.
	 */
	final int[] getBodyBox(boolean refresh) {
		if (!refresh) {
			return bodyBox;
		}
		bodyBox[0] = -15;
		bodyBox[1] = -5;
		bodyBox[2] = 15;
		bodyBox[3] = 5;
		if (actorType == 20) {
			bodyBox[0] = -25;
			bodyBox[1] = -10;
			bodyBox[2] = 25;
			bodyBox[3] = 10;
		} else if (actorType == 18) {
			bodyBox[0] = -30;
			bodyBox[1] = -10;
			bodyBox[2] = 30;
			bodyBox[3] = 10;
		} else if (actorType == 72) {
			bodyBox[0] = -30;
			bodyBox[1] = -100;
			bodyBox[2] = 30;
			bodyBox[3] = 100;
		}
		return bodyBox;
	}

	/**
	 * Recomputed from the current frame on every call; an all-zero result has left >= right, which
	 * isHitBy treats as no attack.
	 */
	final int[] getAttackBox() {
		short[] boxes = behavior.frameBoxes;
		for (int i = 0; i < 4; i++) {
			attackBox[i] = 0;
		}
		if (frame != -1 && boxes != null) {
			if (flags[0]) {
				attackBox[0] = -boxes[(frame << 3) + 4 + 2];
				attackBox[2] = -boxes[(frame << 3) + 4];
			} else {
				attackBox[0] = boxes[(frame << 3) + 4];
				attackBox[2] = boxes[(frame << 3) + 4 + 2];
			}
			if (flags[1]) {
				attackBox[1] = -boxes[(frame << 3) + 4 + 1];
				attackBox[3] = -boxes[(frame << 3) + 4 + 3];
			} else {
				attackBox[1] = boxes[(frame << 3) + 4 + 1];
				attackBox[3] = boxes[(frame << 3) + 4 + 3];
			}
		}
		return attackBox;
	}

	/**
	 * A wall-clock timer: the first call arms it and a later call returns true once millis have
	 * passed, which also disarms it. A value of 0 or less cancels it.
	 */
	final boolean timerElapsed(int millis) {
		if (millis <= 0) {
			idleSince = 0L;
			return false;
		}
		if (idleSince == 0L) {
			idleSince = System.currentTimeMillis();
			return false;
		}
		if (System.currentTimeMillis() - idleSince >= millis) {
			idleSince = 0L;
			return true;
		}
		return false;
	}

	/**
	 * index selects the other actor in the pool; the range is in pixels and compared in fixed
	 * point.
	 */
	private boolean withinX(int range, int index) {
		Actor other = Game.actors[index];
		if (Math.abs(xPos - other.xPos) <= range << 8) {
			return true;
		}
		return false;
	}

	private boolean withinY(int range, int index) {
		Actor other;
		if (Math.abs(yPos - (other = Game.actors[index]).yPos) <= range << 8) {
			return true;
		}
		return false;
	}

	private boolean applyIncomingHits(boolean react) {
		pendingAction = 0;
		Actor hero = Game.actors[0];
		// Once the hero leaves the state that last hit, the melee cooldown is lifted, so each new
		// attack state can hit at once.
		if (lastPlayerState != hero.state && lastPlayerState != -1) {
			lastPlayerState = -1;
			cooldown = 0;
		}
		boolean struck = false;
		boolean bossHit = false;
		// hits from projectiles and other attackers
		for (int i = 0; i < SceneManager.attackers.size(); i++) {
			Actor attacker;
			if (!(attacker = Game.actors[SceneManager.attackerAt(i)]).flags[3] || !isHitBy(attacker)) {
				continue;
			}
			if (actorType == 83) {
				setState(1, true);
				break;
			}
			// Boss types 72 and 20 take the hit and react with state 8, but nothing is spawned and
			// no cooldown is set.
			if (actorType == 72) {
				takeHit(attacker, 99);
				setState(8, true);
				bossHit = true;
				break;
			}
			if (actorType == 20) {
				takeHit(attacker, 99);
				setState(8, true);
				bossHit = true;
				break;
			}
			struck = true;
			switch (attacker.actorType) {
				case 22: {
					switch (actorType) {
						case 77:
							// A type 22 attacker in state 5 does no damage here; it spawns a type
							// 22 in state 1 where this actor stands.
							if (attacker.state == 5) {
								attacker.spawnBehind(id, 22, 1, flags[0], 0, 0);
								pendingAction = 1;
								break;
							}
							// Type 77 in states 26 to 28 is knocked upward into state 27 with
							// acceleration -20 and step 2, and the stun is cleared.
							if (state != 26 && state != 27 && state != 28) {
								if (cooldown <= 0) {
									// The hit-stop lengthens the cooldown: delayTimer 2 gives 9
									// ticks before another hit.
									cooldown = 7 + delayTimer;
									if (attacker.actorType == 21) {
										pendingAction = 2;
										Overlay.flash(2, 1);
										setState(9, true);
										verticalAccel = -10;
										accelStep = 1;
									} else {
										setState(8, true);
									}
									GameCanvas.onHit();
									takeHit(attacker, 99);
									actionCooldown = 30;
								}
								break;
							}
							setState(27, true);
							verticalAccel = -20;
							accelStep = 2;
							stunned = false;
							GameCanvas.hitCounter++;
							break;
						default:
							if (attacker.state == 5) {
								attacker.spawnBehind(id, 22, 1, flags[0], 0, 0);
								pendingAction = 1;
								break;
							}
							if (actorType == 70 && state == 26) {
								setState(29, true);
								Sound.playEffect(5, 5, false);
								break;
							}
							if (actorType == 70 && state == 29 || actorType == 71 && state == 26
									|| actorType == 71 && state == 30) {
								break;
							}
							if (actorType == 70 && state == 32) {
								takeHit(attacker, 99);
								Sound.playEffect(1, 1, false);
								break;
							}
							if (cooldown <= 0) {
								cooldown = 7 + delayTimer;
								setState(8, true);
								GameCanvas.onHit();
								takeHit(attacker, 99);
								actionCooldown = 30;
							}
							break;
					}
					// A type 34 spark in a random state from 2 to 4 appears at the projectile.
					spawnSimple(attacker.id, 34, GameUtil.randomInt(3) + 2);
					break;
				}
				default:
					if (actorType == 70 && state == 26) {
						setState(29, true);
						Sound.playEffect(5, 5, false);
						break;
					}
					if (actorType == 70 && state == 29) {
						break;
					}
					if (actorType == 70 && state == 32) {
						takeHit(attacker, 99);
						Sound.playEffect(1, 1, false);
						break;
					}
					if (actorType == 71 && state == 26 || actorType == 71 && state == 30) {
						break;
					}
					switch (actorType) {
						case 9:
						case 16:
						case 17:
						case 18:
						case 20:
						case 29:
						case 41:
						case 42:
						case 70:
						case 71:
						case 72:
						case 78:
							pendingAction = 1;
							if (cooldown <= 0) {
								cooldown = 7 + delayTimer;
								// Type 21 and 59 attackers launch the target into state 9 with
								// acceleration -10; all others cause the flinch state 8.
								if (attacker.actorType != 21 && attacker.actorType != 59) {
									setState(8, true);
								} else {
									pendingAction = 2;
									Overlay.flash(2, 1);
									Sound.playEffect(5, 5, false);
									setState(9, true);
									verticalAccel = -10;
									accelStep = 1;
									spawnBehind(id, 34, 3, flags[0], 0, 0);
								}
								GameCanvas.onHit();
								actionCooldown = 30;
								takeHit(attacker, 99);
							}
							break;
						case 22:
							if (state != 1) {
								setState(1, true);
							}
							break;
						case 77:
							pendingAction = 1;
							if (state != 26 && state != 27 && state != 28) {
								if (cooldown <= 0) {
									cooldown = 7 + delayTimer;
									if (attacker.actorType != 10) {
										if (attacker.actorType == 21) {
											pendingAction = 2;
											Overlay.flash(2, 1);
											spawnActor(id, true, 34, GameUtil.randomInt(3) + 2, 101, false, 0, 0);
											setState(9, true);
											verticalAccel = -10;
											accelStep = 1;
										} else {
											setState(8, true);
										}
									}
									GameCanvas.onHit();
									takeHit(attacker, 99);
									actionCooldown = 30;
								}
								break;
							}
							setState(27, true);
							verticalAccel = -20;
							accelStep = 2;
							stunned = false;
							GameCanvas.hitCounter++;
							break;
						default:
							break;
					}
					break;
			}
		}
		// Projectile hits take priority: the hero's melee is checked only on ticks when none
		// landed.
		if (bossHit || struck) {
			return true;
		}
		// hits from the player
		if (cooldown != 0) {
			return false;
		}
		if (!isHitBy(hero)) {
			return false;
		}
		int delayBonus = 0;
		delayTimer = 0;
		// Remembered so that the cooldown lasts only as long as the hero stays in this attack
		// state.
		lastPlayerState = hero.state;
		if (actorType == 83) {
			setState(1, true);
			return false;
		}
		if (actorType == 72) {
			takeHit(hero, 99);
			return true;
		}
		// Hit-stop length by hero attack state, from 1 to 4 ticks.
		switch (hero.actorType) {
			case 0:
				switch (hero.state) {
					case 11:
					case 26:
						delayBonus = 3;
						break;
					case 13:
					case 16:
					case 25:
					case 28:
						delayBonus = 2;
						break;
					case 18:
					case 22:
					case 23:
						delayBonus = 1;
						break;
					case 29:
						delayBonus = 4;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		if (delayTimer == 0) {
			delayTimer = delayBonus;
		}
		// The hero shares the pause only on the first hit of a combo and only when it is not
		// already paused.
		if (Stats.hitCombo == 0 && hero.delayTimer == 0) {
			hero.delayTimer = delayBonus;
		}
		// For example, hero state 29 gives delay 4 and so a cooldown of 6.
		cooldown = 2 + delayTimer;
		Stats.hitCombo++;
		GameCanvas.onHit();
		int launch = 0;
		int knockDown = 0;
		SaveManager.heroHitLanded = true;
		actionCooldown = 30;
		// Hero states 11, 25 and 28 launch the target; states 26 and 29 knock it down.
		switch (hero.actorType) {
			case 0:
				switch (hero.state) {
					case 11:
						launch = 1;
						break;
					case 23:
						Sound.play(2, 2);
						break;
					case 25:
					case 28:
						launch = 1;
						break;
					case 26:
						knockDown = 1;
						Sound.play(2, 2);
						break;
					case 29:
						knockDown = 1;
						break;
					default:
						break;
				}
				pendingAction = 1;
				break;
			default:
				break;
		}
		switch (actorType) {
			case 9:
			case 16:
			case 17:
			case 18:
			case 29:
			case 41:
			case 70:
			case 71:
				takeHit(hero, 99);
				// Without hp left the actor always reacts, even when it was called with react
				// false while stunned.
				if (hp <= 0) {
					react = true;
				}
				if (react) {
					if (launch != 0) {
						setState(9, true);
						verticalAccel = -12;
						accelStep = 1;
						break;
					}
					if (knockDown != 0) {
						verticalAccel = 2;
						accelStep = 0;
						setState(11, true);
						break;
					}
					setState(8, true);
				}
				break;
			case 20:
				takeHit(hero, 99);
				break;
			// Type 42 is defeated by any single melee hit.
			case 42:
				enterDefeatState();
				break;
			case 83:
				setState(1, true);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * kind 0 means this actor is the hero, damaged by the attacker's attack. Any
	 * other kind is the hero or a player projectile damaging this actor. Damage is base + base ×
	 * damageBonus / 100; for example, base 40 with a bonus of 25 gives 50, and a stunned target
	 * then takes 75.
	 */
	private void takeHit(Actor attacker, int kind) {
		// The target turns to face its attacker, except while locked, stunned, of type 72 or in
		// state 32.
		if (!ScreenManager.isActorLocked(id) && !stunned && actorType != 72 && state != 32 && !isFacingActor(attacker)) {
			setFacing(!flags[0]);
		}
		switch (kind) {
			case 0: {
				// the player takes damage from this actor
				GameCanvas.playHitEffect(2);
				int damage;
				// Attacker stat minus hero defense plus a small random value, at least 1: stat 30
				// against defense 20 gives about 10, and in state 8 or 9 that drops to 3.
				if ((damage = SaveManager.computeStat(attacker) - Stats.getDefense(0) + GameUtil.randomSignedInt(2)) <= 0) {
					damage = 1;
				}
				if (state == 8 || state == 9) {
					damage /= 3;
				}
				Stats.damageHp(0, damage);
				// This actor's hp mirrors the hero's hp held in Stats.
				hp = Stats.getCurrentHp(0);
				GameCanvas.hud.refresh();
				GameUtil.randomInt(10);
				GameCanvas.damageText.add(xPos >> 8, (getCombinedY() >> 8) + hitBox[1], damage, false);
				break;
			}
			default: {
				int attack;
				// A hit is critical when the rolled damage is above the hero's attack stat;
				// attacker state 11 forces a critical and doubles the damage.
				boolean critical = (attack = Stats.rollDamage(0)) > Stats.getAttack(0);
				if (attacker.state == 11 && !critical) {
					critical = true;
					attack <<= 1;
				}
				switch (attacker.state) {
					case 27:
					case 29:
					case 30:
					case 31:
					case 32:
						if (critical) {
							Overlay.flash(2, 1);
						}
						break;
					default:
						break;
				}
				int roll = attack + GameUtil.randomInt(Stats.getLuck(0));
				if (critical) {
					gotHit = true;
				}
				if (critical) {
					GameCanvas.critical = true;
				}
				int base;
				// A negative roll becomes 1 before the damage bonus is applied.
				int damage = (base = roll < 0 ? 1 : roll) + base * GameCanvas.damageBonus / 100;
				if (attacker.ownerId > -1) {
					damage = Stats.scaleBySkillDamageRate(attacker.ownerId, damage);
					// Type 70 in state 32 ignores owned hits completely, with no damage and no
					// number shown.
					if (actorType == 70 && state == 32) {
						return;
					}
				}
				if (stunned) {
					damage = damage * 3 / 2;
				}
				if (actorType == 29) {
					if (isFrozen()) {
						damage = 0;
					}
				} else if (actorType == 70 && state == 32) {
					// Fixed damage: maxHp 3000 loses 200 per hit.
					damage = maxHp / 15;
				}
				Actor self = Game.actors[id];
				prevHp = hp;
				hp -= damage;
				// Weapon effects apply only to the hero's own hits. Effects 7 and 8 always give 1
				// MP, since rollChance(0, 100) cannot fail, and 9 and 10 heal 7% or 14% of the
				// damage; 200 damage heals 14.
				if (attacker.id == 0) {
					// weapon special effects
					randomRoll = GameUtil.randomInt(100);
					switch (ItemTable.getWeaponEffect(Stats.getEquipItemId(0))) {
						case 3:
							if (rollChance(0, 8)) {
								startStun(80);
							}
							break;
						case 4:
							if (rollChance(0, 12)) {
								startStun(80);
							}
							break;
						case 7: {
							int mp;
							if (rollChance(0, 100) && (mp = Stats.addMp(0, 1)) > 0) {
								GameCanvas.addFloatingText(new StringBuffer("MP+").append(mp).toString(), 6386681);
							}
							break;
						}
						case 8: {
							int mp;
							if (rollChance(0, 100) && (mp = Stats.addMp(0, 1)) > 0) {
								GameCanvas.addFloatingText(new StringBuffer("MP+").append(mp).toString(), 6386681);
							}
							break;
						}
						case 9: {
							int gained;
							if (rollChance(0, 100) && (gained = Stats.healHp(0, damage * 7 / 100)) > 0) {
								GameCanvas.addFloatingText(new StringBuffer("HP+").append(gained).toString(), 5881674);
							}
							break;
						}
						case 10: {
							int gained;
							if (rollChance(0, 100) && (gained = Stats.healHp(0, damage * 14 / 100)) > 0) {
								GameCanvas.addFloatingText(new StringBuffer("HP+").append(gained).toString(), 5881674);
							}
							break;
						}
						case 11:
							if (rollChance(0, 15)) {
								startHurt(150);
							}
							break;
						case 12:
							if (rollChance(0, 22)) {
								startHurt(150);
							}
							break;
						default:
							break;
					}
				}
				// Death sequence, run once: type 70 only in state 32, type 18 only in scene 204,
				// and types 20, 29, 71 and 72 always. An airborne actor falls first and the AI
				// then enters defeat on landing.
				if (hp <= 0) {
					stunned = false;
					stunTimer = 0;
					if (!deathHandled) {
						if (actorType == 70) {
							if (state == 32) {
								Overlay.flash(0, 25);
								SceneManager.setSlowdown(25);
								Sound.play(3, 3);
								if (verticalSpeed < 0) {
									setState(10, true);
									verticalAccel = 2;
									accelStep = 1;
								} else {
									setState(34, true);
								}
								deathHandled = true;
							}
						} else if (actorType != 20 && actorType != 29 && actorType != 71 && actorType != 72) {
							if (actorType == 18 && Game.sceneId == 204) {
								if (verticalSpeed < 0) {
									setState(10, true);
									verticalAccel = 2;
									accelStep = 1;
								} else {
									enterDefeatState();
								}
								Overlay.flash(0, 25);
								SceneManager.setSlowdown(25);
								Sound.play(3, 3);
								deathHandled = true;
							}
						} else {
							if (verticalSpeed < 0) {
								setState(10, true);
								verticalAccel = 2;
								accelStep = 1;
							} else {
								enterDefeatState();
							}
							Overlay.flash(0, 25);
							SceneManager.setSlowdown(25);
							Sound.play(3, 3);
							deathHandled = true;
						}
					}
				}
				// Shows the target: always when no target is locked or when this is the locked
				// one, otherwise one time in five. An actor already at 0 hp is shown only when
				// nothing is locked.
				if (prevHp > 0) {
					if (actorType != 83) {
						if (!GameCanvas.targetLocked) {
							GameCanvas.showTarget(self);
						} else if (GameCanvas.lockedTargetId == id) {
							GameCanvas.showTarget(self);
						} else if (GameUtil.randomInt(5) == 0) {
							GameCanvas.showTarget(self);
						}
					}
				} else if (actorType != 83 && !GameCanvas.targetLocked) {
					GameCanvas.showTarget(self);
				}
				// The damage number starts at the top of the hit box.
				GameCanvas.damageText.add(xPos >> 8, (getCombinedY() >> 8) + hitBox[1], damage, critical);
				break;
			}
		}
		if (gotHit) {
			gotHit = false;
		}
		// pendingAction 1 spawns a type 4 effect in state 0 or 1 with either facing, four equal
		// cases. It is reset afterwards so a later hit does not repeat it.
		switch (pendingAction) {
			case 1: {
				int roll;
				if ((roll = GameUtil.randomInt(4)) == 0) {
					spawnActor(id, false, 4, 0, 101, true, 0, 1);
					break;
				}
				if (roll == 1) {
					spawnActor(id, false, 4, 0, 101, false, 0, 1);
					break;
				}
				if (roll == 2) {
					spawnActor(id, false, 4, 1, 101, true, 0, 1);
					break;
				}
				if (roll == 3) {
					spawnActor(id, false, 4, 1, 101, false, 0, 1);
				}
				break;
			}
			case 2:
				if (GameUtil.randomInt(2) == 0) {
					spawnActor(id, false, 21, 13, 101, false, 0, 1);
					break;
				}
				spawnActor(id, false, 21, 13, 101, true, 0, 1);
				break;
			default:
				break;
		}
		pendingAction = 0;
	}

	private boolean tryHitHero() {
		Actor hero;
		// The hero's cooldown gives it 5 ticks of protection after each hit.
		if ((hero = Game.actors[0]).cooldown > 0) {
			return false;
		}
		if (!hero.isHitBy(this)) {
			boolean inReach;
			if (actorType == 72 && this.state == 22) {
				// Type 72 in state 22 reaches the hero anywhere within 200 px horizontally,
				// without any box overlap.
				inReach = Math.abs(hero.xPos - this.xPos) < 51200;
			} else {
				inReach = false;
			}
			if (!inReach) {
				return false;
			}
		}
		int[][] immuneStates = new int[0][];
		boolean immune = false;
		outer: for (int i = 0; i < immuneStates.length; i++) {
			for (int j = 1; j < immuneStates[i].length; j++) {
				if (hero.actorType == immuneStates[i][0] && hero.state == immuneStates[i][j]) {
					immune = true;
					break outer;
				}
			}
		}
		if (immune) {
			return false;
		}
		if (hero.isFrozen()) {
			return false;
		}
		// Only attackers in the minion or enemy ranges damage the hero here.
		if (id >= Config.minionStart && id < Config.minionEnd || id >= Config.actorStart && id < Config.actorEnd) {
			int knockDown = 0;
			// A hero already flinching in state 8 is moved into state 9 and damaged, but not
			// knocked down.
			if (hero.state == 8) {
				hero.setState(9, true);
				hero.takeHit(Game.actors[id], 0);
				hero.cooldown = 5;
				return false;
			}
			hero.takeHit(Game.actors[id], 0);
			// On difficulty 0, 13% of hits still do damage but skip the knock-down.
			switch (GameCanvas.difficulty) {
				case 0:
					if (rollChance(0, 13)) {
						hero.cooldown = 5;
						return false;
					}
					break;
				default:
					break;
			}
			if (GameCanvas.tipCount <= 0 && !GameCanvas.tipShown) {
				GameCanvas.tipShown = true;
				GameCanvas.tipId = 8;
			}
			if (hero.state == 8) {
				knockDown = 1;
			} else {
				// Knock-down depends on the attacker: the listed enemies only from their attack
				// states, and the heavy types always.
				switch (actorType) {
					case 9:
					case 16:
					case 17:
					case 18:
					case 41:
					case 42:
						switch (state) {
							case 14:
							case 15:
							case 16:
							case 17:
							case 21:
							case 22:
							case 23:
								knockDown = 1;
								break;
							default:
								break;
						}
						break;
					case 20:
					case 29:
					case 70:
					case 71:
					case 72:
					case 77:
					case 78:
						knockDown = 1;
						if (actorType == 70 && state == 26) {
							setState(29, true);
							Sound.playEffect(5, 5, false);
							break;
						}
						if (actorType == 71 && state == 26) {
							knockDown = 1;
						}
						break;
					case 21:
						knockDown = 1;
						break;
					case 22:
						knockDown = 1;
						break;
					default:
						break;
				}
			}
			switch (knockDown) {
				case 1:
					// Knock-down puts the hero into state 6.
					hero.setState(6, true);
					break;
				default:
					break;
			}
			hero.cooldown = 5;
			return true;
		}
		return false;
	}

	private boolean overlapsPlayer(int[] box) {
		Actor hero = Game.actors[0];
		// Vertical overlap is tested at the drawn heights of both actors.
		if (getCombinedY() + (box[1] << 8) > hero.getCombinedY() + (hero.getHitBox(false)[3] << 8)) {
			return false;
		}
		if (getCombinedY() + (box[3] << 8) < hero.getCombinedY() + (hero.getHitBox(false)[1] << 8)) {
			return false;
		}
		// Only the near side is tested: a coin at x 100 px with box left -20 and hero box right 11
		// gives limit 69, so a hero at 70 px overlaps.
		if (xPos > hero.xPos) {
			int limit = xPos + (box[0] - hero.getHitBox(false)[2] << 8);
			if (hero.xPos >= limit) {
				return true;
			}
		} else {
			int limit = xPos + (box[2] - hero.getHitBox(false)[0] << 8);
			if (hero.xPos <= limit) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test as overlapsPlayer but with this actor's body box, and only while the slot is
	 * active.
	 */
	public final boolean isHeroInRange() {
		if (!flags[3]) {
			return false;
		}
		Actor hero = Game.actors[0];
		if (getCombinedY() + (bodyBox[1] << 8) > hero.getCombinedY() + (hero.bodyBox[3] << 8)) {
			return false;
		}
		if (getCombinedY() + (bodyBox[3] << 8) < hero.getCombinedY() + (hero.bodyBox[1] << 8)) {
			return false;
		}
		if (xPos > hero.xPos) {
			int limit = xPos + (bodyBox[0] - hero.getHitBox(false)[2] << 8);
			if (hero.xPos >= limit) {
				return true;
			}
		} else {
			int limit = xPos + (bodyBox[2] - hero.getHitBox(false)[0] << 8);
			if (hero.xPos <= limit) {
				return true;
			}
		}
		return false;
	}

	/** Returns true if the attacker's attack box overlaps this actor's hit box. */
	private boolean isHitBy(Actor attacker) {
		// 6400 is 25 px: attacks reach only actors within 25 px of the attacker on the ground
		// plane. Empty boxes never hit.
		if (Math.abs(attacker.yPos - this.yPos) <= 6400) {
			int[] attack;
			if ((attack = attacker.getAttackBox())[0] >= attack[2] || attack[1] >= attack[3]) {
				return false;
			}
			int[] body;
			if ((body = this.getHitBox(false))[0] >= body[2] || body[1] >= body[3]) {
				return false;
			}
			// The attack box is moved into this actor's frame by the position difference, using
			// drawn heights for y.
			int dx = attacker.xPos - this.xPos >> 8;
			int dy = attacker.getCombinedY() - this.getCombinedY() >> 8;
			if (dx + attack[0] > body[2] || dy + attack[1] > body[3]) {
				return false;
			}
			if (dx + attack[2] >= body[0] && dy + attack[3] >= body[1]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A zero box never blocks. Otherwise it needs a padded overlap, then checks that the overlap
	 * is still on the tested side: 0 left, 1 right, 2 up and 3 down.
	 */
	private boolean boxBlocks(int otherX, int otherY, int[] box, int padX, int padY, int side) {
		if (box[0] == 0 && box[1] == 0 && box[2] == 0 && box[3] == 0) {
			return false;
		}
		int[] body = getBodyBox(false);
		int dx = otherX - xPos >> 8;
		int dy = otherY - yPos >> 8;
		if (dx + box[0] <= body[2] + padX && dy + box[1] <= body[3] + padY) {
			if (dx + box[2] >= body[0] + padX && dy + box[3] >= body[1] + padY) {
				boolean blocked = false;
				switch (side) {
					case 0:
						blocked = dx + box[0] <= body[2] - padX;
						break;
					case 1:
						blocked = dx + box[2] >= body[0] - padX;
						break;
					case 2:
						blocked = dy + box[1] <= body[3] - padY;
						break;
					case 3:
						blocked = dy + box[3] >= body[1] - padY;
						break;
					default:
						break;
				}
				return blocked;
			}
			return false;
		}
		return false;
	}

	/**
	 * A zero-width box never overlaps; otherwise it is an edge-inclusive overlap with this actor's
	 * hit box at its drawn height.
	 */
	public final boolean overlapsHitBox(int otherX, int otherY, int[] box, int unused) {
		if (box[0] == box[2]) {
			return false;
		}
		int[] body = getHitBox(false);
		int dx = otherX - xPos >> 8;
		int dy = otherY - getCombinedY() >> 8;
		if (dx + box[0] <= body[2] && dy + box[1] <= body[3]) {
			if (dx + box[2] >= body[0] && dy + box[3] >= body[1]) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * advanceFrame then stays on the last frame instead of wrapping; setState clears it again.
	 */
	final void setLooping(boolean loop) {
		looping = true;
	}

	/** Checks the stored roll against [from, to) and draws a new roll. */
	private boolean rollChance(int from, int to) {
		// Since every call redraws, chained calls are independent: rollChance(0, 25) and then
		// rollChance(40, 70) give 25% and then 30% of the remaining 75%.
		if (randomRoll >= from && randomRoll < to) {
			randomRoll = GameUtil.randomInt(100);
			return true;
		}
		randomRoll = GameUtil.randomInt(100);
		return false;
	}

	/**
	 * On difficulty 1 a 1% chance per hit taken arms the charge.
	 */
	private void maybeChargeReady() {
		switch (GameCanvas.difficulty) {
			case 1:
				if (rollChance(0, 1)) {
					chargeReady = true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Always returns false. The armed flag is used up even when the charge state cannot start: the
	 * actor must be grounded, not already in state 13 and done with its animation.
	 */
	private boolean startPendingCharge(int jumpState) {
		if (hp <= 0) {
			return false;
		}
		if (chargeReady) {
			chargeReady = false;
			if (13 != state && verticalSpeed == 0) {
				if (animationDone) {
					setState(13, true);
				}
			}
		}
		return false;
	}

	private void updateType83() {
		switch (state) {
			// Waits for a hit, which applyIncomingHits turns into state 1.
			case 0:
				applyIncomingHits(true);
				return;
			case 1:
				// Strength is at least 20 here, and dropCoins runs on every tick of state 1 until
				// the animation ends.
				if (strength < 20) {
					strength = 20;
				}
				dropCoins(SaveManager.randomRound(strength));
				if (animationDone) {
					setState(2, true);
					flags[3] = false;
					return;
				}
				break;
			case 2:
				if (animationDone) {
					flags[3] = false;
					return;
				}
				break;
			case 3:
				if (animationDone) {
					setState(0, true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Registers the actor as a chaser while the hero is within 150 by 100 px and removes it once
	 * the hero leaves. Returns true only when the list was full and the actor turned instead,
	 * which ends the AI tick.
	 */
	private boolean checkChase() {
		Actor hero = Game.actors[0];
		if (chaseSlot != -1) {
			if (Math.abs(xPos - hero.xPos) >= detectRangeX || Math.abs(yPos - hero.yPos) >= detectRangeY) {
				GameCanvas.removeChaser(chaseSlot);
			}
		} else if (Math.abs(xPos - hero.xPos) < detectRangeX && Math.abs(yPos - hero.yPos) < detectRangeY) {
			if (GameCanvas.isChaseListFull()) {
				boolean turned;
				if (!isFacingActor(hero)) {
					if (state == 1) {
						if (GameUtil.randomInt(2) == 0) {
							setState(2, true);
						} else {
							setState(0, true);
						}
						turned = true;
					} else {
						turned = false;
					}
				} else if (state == 2) {
					if (GameUtil.randomInt(2) == 0) {
						setState(1, true);
					} else {
						setState(0, true);
					}
					turned = true;
				} else {
					turned = false;
				}
				return turned;
			}
			GameCanvas.addChaser(id);
			return false;
		}
		return false;
	}

	/**
	 * Scatters one type 42 in airborne state 21 with a random launch; spawnActorSlot gives it this
	 * actor's boss flag and strength.
	 */
	private void spawnMinion() {
		int index;
		if ((index = spawnActorSlot(this.id, false, 42, 21, 100, false, 0, 0)) < 0) {
			return;
		}
		Actor minion = Game.actors[index];
		minion.params[1] = 0;
		minion.xSpeed = GameUtil.randomSignedInt(5) + 2 << 8;
		minion.ySpeed = GameUtil.randomSignedInt(5) << 8;
		minion.verticalAccel = -(GameUtil.randomInt(5) + 5);
		minion.xAccel = 0;
		minion.yAccel = 0;
		minion.accelStep = 6;
		minion.frameLimit = 180;
	}

	/**
	 * Type 16 follows the common AI but stays airborne: idle rises 1 px per tick up to 100 px, and
	 * the movement states up to 60 px.
	 */
	private void updateType16() {
		randomRoll = GameUtil.randomInt(100);
		int range = 120;
		int far = GameCanvas.screenWidth;
		switch (phase) {
			case 0:
				range = 200;
				break;
			case 1:
				range = 300;
				break;
			default:
				break;
		}
		tryHitHero();
		if (applyIncomingHits(true)) {
			maybeChargeReady();
			return;
		}
		startPendingCharge(13);
		if (checkChase()) {
			return;
		}
		Actor hero = Game.actors[0];
		switch (state) {
			case 0:
				if (verticalSpeed > -25600) {
					verticalSpeed -= 256;
				}
				if (animationDone && (isTargetNearAhead(hero, far, 360) || isTargetNearBehind(hero, 360, 360))) {
					if (!isFacingActor(hero)) {
						setFacing(!flags[0]);
					}
					if (canReach(range, 10)) {
						if (rollChance(0, 25)) {
							if (phase == 0) {
								setState(14, true);
							} else if (phase == 1) {
								setState(21, true);
							}
						} else if (rollChance(40, 70)) {
							chooseNewDirection();
						}
						if (rollChance(0, 50)) {
							phase = 0;
						} else if (rollChance(50, 75)) {
							phase = 1;
						} else {
							phase = 2;
						}
						break;
					}
					if (rollChance(0, 40)) {
						if (animationDone) {
							approachTarget(hero, range);
						}
						break;
					}
					if (rollChance(70, 80)) {
						setState(3, true);
						break;
					}
					if (rollChance(80, 90)) {
						setState(4, true);
						break;
					}
					rollChance(90, 100);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if (verticalSpeed > -15360) {
					verticalSpeed -= 256;
				}
				if (waiting) {
					if (tickWait()) {
						setState(0, true);
						waiting = false;
					} else if (isEdgeAhead() && (state == 1 || state == 2 || state == 5)
							|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
									&& (state == 3 || state == 4 || state == 6 || state == 7)) {
						chooseNewDirection();
					}
					break;
				}
				if (canReach(range, 10)) {
					if (rollChance(0, 25)) {
						if (phase == 0) {
							setState(14, true);
						} else if (phase == 1) {
							setState(21, true);
						}
					} else if (rollChance(40, 70)) {
						chooseNewDirection();
					}
					if (rollChance(0, 50)) {
						phase = 0;
					} else if (rollChance(50, 75)) {
						phase = 1;
					} else {
						phase = 2;
					}
					break;
				}
				if (isEdgeAhead() && (state == 1 || state == 2 || state == 5)
						|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
								&& (state == 3 || state == 4 || state == 6 || state == 7)) {
					chooseNewDirection();
					break;
				}
				if (!rollChance(0, 10)) {
					if (rollChance(10, 11)) {
						setState(21, true);
						break;
					}
					if (animationDone) {
						approachTarget(hero, range);
					}
				}
				break;
			case 8:
				if (animationDone) {
					if (verticalSpeed != 0) {
						setState(10, true);
						verticalAccel = 2;
						accelStep = 1;
						break;
					}
					setState(0, true);
					if (hp <= 0) {
						enterDefeatState();
						break;
					}
					if (rollChance(25, 50)) {
						setState(14, true);
					}
				}
				break;
			case 9:
				if (animationDone) {
					setState(10, true);
					verticalAccel = 2;
					accelStep = 1;
				}
				break;
			case 10:
				if (verticalSpeed >= 0) {
					verticalSpeed = 0;
					setState(12, true);
					if (hp <= 0) {
						enterDefeatState();
					}
				}
				break;
			case 11:
				if (verticalSpeed == 0) {
					retryCount++;
					if (retryCount > 10) {
						retryCount = 0;
						setState(10, true);
						verticalAccel = 2;
						accelStep = 1;
						Sound.play(1, 1);
						break;
					}
				}
				if (isOffscreenX() || blockedAhead(xSpeed < 0)) {
					retryCount = 0;
					setState(10, true);
					verticalAccel = 2;
					accelStep = 1;
					Sound.play(1, 1);
				}
				break;
			case 12:
				if (animationDone) {
					if (rollChance(0, hp * 100 / (maxHp / 100) / 100)) {
						setState(0, true);
						break;
					}
					if (!rollChance(0, 25) && !rollChance(25, 50)) {
						if (rollChance(50, 75)) {
							setState(14, true);
							break;
						}
						if (rollChance(75, 100)) {
							setState(21, true);
						}
					}
				}
				break;
			case 13:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 14:
				if (animationDone) {
					setState(15, true);
				}
				break;
			case 15:
				// Dives 16 px per tick and plays its sound when it reaches the ground.
				verticalSpeed += 4096;
				if (verticalSpeed >= 0) {
					Sound.playEffect(5, 5, false);
					setState(16, true);
				}
				break;
			case 16:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 17:
				if (animationDone) {
					finishDefeat();
				}
				break;
			case 18:
				attacking = false;
				break;
			case 19:
				if (animationDone) {
					hp = maxHp / 2;
					SceneManager.shakeScreen();
					SceneManager.beginAction();
					chooseNewDirection();
					inactive = false;
				}
				break;
			case 21:
				// Drops 10 px per tick; on the ground it fires a type 57 projectile 60 px ahead.
				verticalSpeed += 2560;
				if (verticalSpeed >= 0) {
					setState(22, true);
				}
				break;
			case 22:
				if (animationDone) {
					setState(23, true);
					spawnActorSlot(id, false, 57, 0, 100, flags[0], 60, 0);
				}
				break;
			case 23:
			case 24:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 25:
				if (animationDone) {
					chooseNewDirection();
					reviveAlly();
				}
				break;
			case 26:
				if (animationDone) {
					setState(27, true);
				}
				break;
			case 27:
				if (verticalSpeed >= 0) {
					verticalSpeed = 0;
					setState(28, true);
				}
				break;
			case 28:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * AI for types 70 and 71: phase 0 reaches 150 px, phase 1 300 px and phase 2 65 px; state 14
	 * fires a projectile and state 22 strikes at the hero.
	 */
	private void updateTypes70And71() {
		randomRoll = GameUtil.randomInt(100);
		int range = 65;
		int far = GameCanvas.screenWidth;
		switch (phase) {
			case 0:
				range = 150;
				break;
			case 1:
				range = 300;
				break;
			default:
				break;
		}
		tryHitHero();
		if (applyIncomingHits(true)) {
			maybeChargeReady();
			return;
		}
		startPendingCharge(13);
		if (checkChase()) {
			return;
		}
		Actor hero = Game.actors[0];
		switch (state) {
			case 0:
				if (animationDone && (isTargetNearAhead(hero, far, 360) || isTargetNearBehind(hero, 360, 360))) {
					if (!isFacingActor(hero)) {
						setFacing(!flags[0]);
					}
					if (canReach(range, 10)) {
						if (rollChance(0, 25)) {
							if (phase == 0) {
								setState(14, true);
							} else if (phase == 1) {
								setState(21, true);
							}
						} else if (rollChance(40, 70)) {
							chooseNewDirection();
						}
						if (rollChance(0, 50)) {
							phase = 0;
						} else if (rollChance(50, 75)) {
							phase = 1;
						} else {
							phase = 2;
						}
						break;
					}
					if (rollChance(0, 40)) {
						if (animationDone) {
							approachTarget(hero, range);
						}
						break;
					}
					if (rollChance(70, 80)) {
						setState(3, true);
						break;
					}
					if (rollChance(80, 90)) {
						setState(4, true);
						break;
					}
					rollChance(90, 100);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if (waiting) {
					if (tickWait()) {
						setState(0, true);
						waiting = false;
					} else if (isEdgeAhead() && (state == 1 || state == 2 || state == 5)
							|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
									&& (state == 3 || state == 4 || state == 6 || state == 7)) {
						chooseNewDirection();
					}
					break;
				}
				if (canReach(range, 10)) {
					if (rollChance(0, 25)) {
						if (phase == 0) {
							setState(14, true);
						} else if (phase == 1) {
							setState(21, true);
						}
					} else if (rollChance(40, 70)) {
						chooseNewDirection();
					}
					if (rollChance(0, 50)) {
						phase = 0;
					} else if (rollChance(50, 75)) {
						phase = 1;
					} else {
						phase = 2;
					}
					break;
				}
				if (isEdgeAhead() && (state == 1 || state == 2 || state == 5)
						|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
								&& (state == 3 || state == 4 || state == 6 || state == 7)) {
					chooseNewDirection();
					break;
				}
				if (!rollChance(0, 10)) {
					if (rollChance(10, 11)) {
						setState(21, true);
						break;
					}
					if (animationDone) {
						approachTarget(hero, range);
					}
				}
				break;
			case 8:
				if (animationDone) {
					if (verticalSpeed != 0) {
						setState(10, true);
						verticalAccel = 2;
						accelStep = 1;
						break;
					}
					setState(0, true);
					if (hp <= 0) {
						enterDefeatState();
						break;
					}
					if (rollChance(25, 50)) {
						setState(14, true);
					}
				}
				break;
			case 9:
				if (animationDone) {
					setState(10, true);
					verticalAccel = 2;
					accelStep = 1;
				}
				break;
			case 10:
				if (verticalSpeed >= 0) {
					verticalSpeed = 0;
					setState(12, true);
					if (hp <= 0) {
						enterDefeatState();
					}
				}
				break;
			case 11:
				if (verticalSpeed == 0) {
					retryCount++;
					if (retryCount > 10) {
						retryCount = 0;
						setState(10, true);
						verticalAccel = 2;
						accelStep = 1;
						Sound.play(1, 1);
						break;
					}
				}
				if (isOffscreenX() || blockedAhead(xSpeed < 0)) {
					retryCount = 0;
					setState(10, true);
					verticalAccel = 2;
					accelStep = 1;
					Sound.play(1, 1);
				}
				break;
			case 12:
				if (animationDone) {
					if (rollChance(0, hp * 100 / (maxHp / 100) / 100)) {
						setState(0, true);
						break;
					}
					if (!rollChance(0, 25) && !rollChance(25, 50)) {
						if (rollChance(50, 75)) {
							setState(14, true);
							break;
						}
						if (rollChance(75, 100)) {
							setState(21, true);
						}
					}
				}
				break;
			case 13:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 14:
				if (animationDone) {
					setState(15, true);
					spawnActorSlot(id, false, 22, 1, this.speed, flags[0], 30, 0);
				}
				break;
			case 15:
				attackCount++;
				if (animationDone) {
					setState(16, true);
				}
				break;
			case 16:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 17:
				if (animationDone) {
					finishDefeat();
				}
				break;
			case 18:
				attacking = false;
				break;
			case 19:
				if (animationDone) {
					hp = maxHp / 2;
					SceneManager.shakeScreen();
					SceneManager.beginAction();
					chooseNewDirection();
					inactive = false;
				}
				break;
			case 21:
				if (animationDone) {
					setState(22, true);
				}
				break;
			case 22:
				if (animationDone) {
					// strike at the player's current position
					spawnActorSlot(-1, false, 22, 0, this.speed, flags[0], hero.xPos >> 8, hero.yPos >> 8);
					setState(23, true);
				}
				break;
			case 23:
			case 24:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 25:
				if (animationDone) {
					chooseNewDirection();
					reviveAlly();
				}
				break;
			case 26:
				if (animationDone) {
					setState(27, true);
				}
				break;
			case 27:
				if (animationDone) {
					setState(28, true);
				}
				break;
			case 28:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * The phase picks the attack: 14, 21, 27, 28 (skipped while frozen) or 29. The phase is then
	 * rerolled with fresh draws, 25% for phase 0 and about 22.5% for phase 1, and stays unchanged
	 * if every draw fails.
	 */
	private void chooseAttack() {
		if (rollChance(0, 25)) {
			if (phase == 0) {
				setState(14, true);
			} else if (phase == 1) {
				setState(21, true);
			} else if (phase == 2) {
				setState(27, true);
			} else if (phase == 3) {
				if (!isFrozen()) {
					setState(28, true);
				}
			} else if (phase == 4) {
				setState(29, true);
			}
			if (rollChance(0, 25)) {
				phase = 0;
			} else if (rollChance(25, 55)) {
				phase = 1;
			} else if (rollChance(55, 70)) {
				phase = 2;
			} else if (rollChance(70, 85)) {
				phase = 3;
			} else if (rollChance(85, 100)) {
				phase = 4;
			}
		} else if (rollChance(40, 70)) {
			chooseNewDirection();
		}
	}

	/**
	 * Type 29 chooses attacks through chooseAttack and adds random ranged attacks while moving.
	 */
	private void updateType29() {
		randomRoll = GameUtil.randomInt(100);
		int range = 65;
		int far = GameCanvas.screenWidth;
		switch (phase) {
			case 0:
				range = 150;
				break;
			case 1:
				range = 300;
				break;
			default:
				break;
		}
		tryHitHero();
		if (applyIncomingHits(true)) {
			maybeChargeReady();
			return;
		}
		startPendingCharge(13);
		if (checkChase()) {
			return;
		}
		Actor hero = Game.actors[0];
		switch (state) {
			case 0:
				if (animationDone && (isTargetNearAhead(hero, far, 360) || isTargetNearBehind(hero, 360, 360))) {
					if (!isFacingActor(hero)) {
						setFacing(!flags[0]);
					}
					if (canReach(range, 10)) {
						chooseAttack();
						break;
					}
					if (rollChance(0, 40)) {
						if (animationDone) {
							approachTarget(hero, range);
						}
					}
				}
				break;
			case 1:
				if (animationDone) {
					setState(0, true);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				if (waiting) {
					if (tickWait()) {
						setState(0, true);
						waiting = false;
					} else if (isEdgeAhead() && (state == 1 || state == 2 || state == 5)
							|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
									&& (state == 3 || state == 4 || state == 6 || state == 7)) {
						chooseNewDirection();
					}
					break;
				}
				if (canReach(range, 10)) {
					chooseAttack();
					break;
				}
				if (isEdgeAhead() && (state == 1 || state == 2 || state == 5)
						|| (moveStepCheckVertical(-1, true) || moveStepCheckVertical(1, true))
								&& (state == 3 || state == 4 || state == 6 || state == 7)) {
					chooseNewDirection();
					break;
				}
				// Fresh draws: 8% for state 27, then 6% for state 28, then 6% for state 29.
				if (rollChance(0, 8)) {
					setState(27, true);
					break;
				}
				if (rollChance(8, 14)) {
					if (!isFrozen()) {
						setState(28, true);
					}
					break;
				}
				if (rollChance(14, 20)) {
					setState(29, true);
					break;
				}
				if (animationDone) {
					approachTarget(hero, range);
				}
				break;
			case 8:
				if (animationDone) {
					if (verticalSpeed != 0) {
						setState(10, true);
						verticalAccel = 2;
						accelStep = 1;
						break;
					}
					setState(0, true);
					if (hp <= 0) {
						enterDefeatState();
						break;
					}
					if (rollChance(25, 50)) {
						setState(14, true);
					}
				}
				break;
			case 9:
				if (animationDone) {
					setState(10, true);
					verticalAccel = 2;
					accelStep = 1;
				}
				break;
			case 10:
				if (verticalSpeed >= 0) {
					verticalSpeed = 0;
					setState(12, true);
					if (hp <= 0) {
						enterDefeatState();
					}
				}
				break;
			case 11:
				if (verticalSpeed == 0) {
					retryCount++;
					if (retryCount > 10) {
						retryCount = 0;
						setState(10, true);
						verticalAccel = 2;
						accelStep = 1;
						Sound.play(1, 1);
						break;
					}
				}
				if (isOffscreenX() || blockedAhead(xSpeed < 0)) {
					retryCount = 0;
					setState(10, true);
					verticalAccel = 2;
					accelStep = 1;
					Sound.play(1, 1);
				}
				break;
			case 12:
				if (animationDone) {
					if (rollChance(0, hp * 100 / (maxHp / 100) / 100)) {
						setState(0, true);
						break;
					}
					if (!rollChance(0, 25) && !rollChance(25, 50)) {
						if (rollChance(50, 75)) {
							setState(14, true);
							break;
						}
						if (rollChance(75, 100)) {
							setState(21, true);
						}
					}
				}
				break;
			case 13:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 14:
				if (animationDone) {
					setState(15, true);
					// A jump: acceleration -10 with step 1 rises for 10 ticks before coming back
					// down.
					verticalAccel = -10;
					accelStep = 1;
				}
				break;
			case 15:
				if (animationDone) {
					setState(16, true);
				}
				break;
			case 16:
				if (animationDone) {
					// Positive acceleration pulls the actor straight down, and state 26 waits
					// until it is on the ground.
					setState(26, true);
					verticalAccel = 10;
					accelStep = 2;
				}
				break;
			case 17:
				if (animationDone) {
					finishDefeat();
				}
				break;
			case 18:
				attacking = false;
				break;
			case 19:
				if (animationDone) {
					hp = maxHp / 2;
					SceneManager.shakeScreen();
					SceneManager.beginAction();
					chooseNewDirection();
					inactive = false;
				}
				break;
			case 21:
				if (animationDone) {
					setState(22, true);
				}
				break;
			case 22:
				if (animationDone) {
					setState(23, true);
				}
				break;
			case 23:
				if (animationDone) {
					setState(24, true);
				}
				break;
			case 24:
				if (animationDone) {
					setState(25, true);
				}
				break;
			case 25:
				if (animationDone) {
					chooseNewDirection();
				}
				break;
			case 26:
				if (verticalSpeed >= 0) {
					chooseNewDirection();
				}
				break;
			case 27:
				if (animationDone) {
					chooseNewDirection();
					spawnActorSlot(id, false, 22, 1, this.speed, flags[0], 30, 0);
				}
				break;
			case 28:
				if (animationDone) {
					chooseNewDirection();
					// Freezes itself for 100 ticks; takeHit gives type 29 no damage while it is
					// frozen.
					freezeTimer = 100;
				}
				break;
			case 29:
				if (animationDone) {
					chooseNewDirection();
					// A type 21 effect in state 9 at the hero's position; when it ends it spawns
					// further type 21 effects.
					spawnActorSlot(-1, false, 21, 9, this.speed, flags[0], hero.xPos >> 8, hero.yPos >> 8);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Stationary boss: it never chases or moves by AI. Taking a hit has a 2% chance of starting
	 * the volley sequence 24 to 26.
	 */
	private void updateType72() {
		randomRoll = GameUtil.randomInt(100);
		tryHitHero();
		if (applyIncomingHits(true)) {
			if (rollChance(0, 2)) {
				setState(24, true);
			}
			return;
		}
		// Defeat is started on any tick with no hp left, not only after a hit reaction.
		if (hp <= 0 && state != 17) {
			enterDefeatState();
		}
		switch (state) {
			case 0:
				if (animationDone) {
					if (rollChance(0, 1)) {
						setState(14, true);
						break;
					}
					if (rollChance(1, 2)) {
						setState(21, true);
					}
				}
				break;
			case 14:
				if (animationDone) {
					setState(15, true);
					// A volley of three type 22 projectiles 30 px ahead at vertical offsets 40, 0
					// and -40.
					spawnActorSlot(id, false, 22, 1, 100, flags[0], 30, 40);
					spawnActorSlot(id, false, 22, 1, 100, flags[0], 30, 0);
					spawnActorSlot(id, false, 22, 1, 100, flags[0], 30, -40);
					Sound.play(4, 4);
				}
				break;
			case 15:
				if (animationDone) {
					setState(16, true);
				}
				break;
			case 16:
				if (animationDone) {
					setState(0, true);
				}
				break;
			case 17:
				Sound.play(2, 2);
				// Each tick of defeat plays a sound and a type 34 effect at a random offset from
				// the boss.
				spawnActorAt(id, true, 34, GameUtil.randomInt(3) + 2, 102, false, GameUtil.randomSignedInt(100),
						GameUtil.randomSignedInt(100), strength);
				if (animationDone) {
					finishDefeat();
				}
				break;
			case 21:
				if (animationDone) {
					Sound.play(4, 4);
					setState(22, true);
				}
				break;
			case 22:
				if (animationDone) {
					setState(23, true);
				}
				break;
			case 23:
				if (animationDone) {
					setState(0, true);
				}
				break;
			case 24:
				if (animationDone) {
					setState(25, true);
					chainCount = 0;
				}
				break;
			case 25:
				chainCount++;
				if (chainCount > 10) {
					setState(26, true);
					chainCount = 0;
					break;
				}
				// Volleys fire on ticks 3, 6 and 9, then state 26 starts on tick 11.
				if (chainCount % 3 == 0) {
					spawnActorSlot(id, false, 22, 1, 100, flags[0], 30, 40);
					spawnActorSlot(id, false, 22, 1, 100, flags[0], 30, 0);
					spawnActorSlot(id, false, 22, 1, 100, flags[0], 30, -40);
				}
				break;
			case 26:
				if (animationDone) {
					setState(0, true);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Revives only the first downed enemy found, moving it from state 18 to 19. It is
	 * re-registered with SceneManager so its place in the sorted list is recomputed.
	 */
	private void reviveAlly() {
		for (int idx = Config.actorStart; idx < Config.actorEnd; idx++) {
			Actor ally = Game.actors[idx];
			otherId = ally.id;
			if (ally.flags[3]) {
				switch (ally.actorType) {
					case 9:
					case 16:
					case 17:
					case 18:
					case 20:
					case 29:
					case 41:
					case 70:
					case 71:
					case 72:
					case 77:
					case 78:
						if (ally.state == 18) {
							ally.setState(19, true);
							SceneManager.removeActor(otherId);
							SceneManager.sortActors();
							SceneManager.addActor(otherId);
							return;
						}
						break;
					default:
						break;
				}
			}
		}
	}

	private void approachTarget(Actor target, int range) {
		// Horizontal distance comes first: with range 65 and the hero 100 px to the right the
		// actor faces right and walks in state 2. Within range it steps up or down by state when
		// more than 10 px apart vertically, otherwise it idles.
		if (xPos + (range << 8) <= target.xPos) {
			setFacing(false);
			if (state != 2) {
				setState(2, true);
			}
		} else if (xPos - (range << 8) > target.xPos) {
			setFacing(true);
			if (state != 2) {
				setState(2, true);
			}
		} else if (yPos + 2560 <= target.yPos) {
			if (state != 4) {
				setState(4, true);
			}
		} else if (yPos - 2560 > target.yPos) {
			if (state != 3) {
				setState(3, true);
			}
		} else if (state != 0) {
			setState(0, true);
		}
	}

	/**
	 * Five equal outcomes: walk left, walk right, state 3, state 4 or state 1. The wait is 10, 15,
	 * 20, 25 or 30 ticks.
	 */
	private void chooseNewDirection() {
		switch (GameUtil.randomInt(5)) {
			case 0:
				setFacing(true);
				setState(2, true);
				break;
			case 1:
				setFacing(false);
				setState(2, true);
				break;
			case 2:
				setState(3, true);
				break;
			case 3:
				setState(4, true);
				break;
			case 4:
				setState(1, true);
				break;
			default:
				break;
		}
		waitCounter = 0;
		waitLimit = GameUtil.randomInt(5) * 5 + 10;
		waiting = true;
	}

	/**
	 * The vertical range is tripled: 200 checks 600 px.
	 */
	private boolean isTargetNearAhead(Actor target, int rangeX, int rangeY) {
		if (isFacingActor(target) && withinX(rangeX, 0) && withinY(rangeY * 3, 0)) {
			return true;
		}
		return false;
	}

	private boolean isTargetNearBehind(Actor target, int rangeX, int rangeY) {
		if (!isFacingActor(target) && withinX(rangeX, 0) && withinY(rangeY * 3, 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Portal: its state follows targetState. After the hero stands still inside 20 × 19 px for
	 * more than portalDelay ticks, it leaves for place strength, or shows a prompt first in scene
	 * 204 for strength below 100.
	 */
	private void updatePortal() {
		// portal
		Actor hero = Game.actors[0];
		// Portal state follows targetState; state 0 is a closed portal and does nothing.
		if (state != targetState >> 8) {
			setState(targetState >> 8, true);
		}
		if (state == 0) {
			return;
		}
		if (withinX(20, 0) && withinY(19, 0) && hero.actorType == 0) {
			// The hero must stay in state 0 or 7; anything else restarts the count. The count
			// lives in SaveManager and is shared by all portals.
			if (hero.state != 0 && hero.state != 7) {
				SaveManager.portalTicks = 0;
			} else if (++SaveManager.portalTicks > SaveManager.portalDelay) {
				SaveManager.portalTicks = 0;
				if (!SaveManager.loaded && Game.sceneId == 204 && strength < 100) {
					Prompt.show(0);
					Prompt.destination = strength;
					Prompt.entry = params[0];
					Prompt.param1 = params[1];
					Prompt.team = team;
					return;
				}
				Config.leaveForPlace(strength, params[0], params[1], team);
			}
		}
	}

	/**
	 * delay counts down once per state or type change. When it reaches 0 while a chained actor is
	 * script-paused, the linked trigger is marked done with 99 and the chain ends.
	 */
	public final void updateStateTransition() {
		if (lastType != actorType || lastState != state) {
			lastType = actorType;
			lastState = state;
			if (delay > 0) {
				delay--;
			}
		}
		if (delay == 0 && isPausedByScript() && chained && linkedIndex > 0) {
			visible = true;
			Game.triggers[linkedIndex][7] = 99;
			scriptIndex = -1;
			linkedIndex = -1;
			chained = false;
		}
	}

	/**
	 * Counts down only the hp display timer; the stun and slow bars are drawn by separate calls
	 * with bar 1 and 2.
	 */
	public final void drawStatus() {
		updateStatusBar(0);
	}

	/**
	 * Bar 0 counts down the hp-display timer. Bars 1 and 2 draw and count down the stun and
	 * slow bars; each bar is up to 30 px wide, scaled by remaining time over the starting
	 * duration. The effect ends when its timer reaches 0.
	 */
	public final void updateStatusBar(int bar) {
		if (Game.paused) {
			return;
		}
		TileTransform.resetClip(Game.graphics, 0);
		switch (bar) {
			case 0:
				if (actionCooldown > 0) {
					// Keeps maxHp from being 0 for any code that divides by it.
					if (maxHp <= 0) {
						maxHp = 1;
					}
					actionCooldown--;
					if (actionCooldown <= 0) {
						actionCooldown = 0;
						return;
					}
				}
				break;
			case 1:
				// stun bar
				if (stunned) {
					Game.graphics.setColor(0);
					Game.graphics.fillRect((xPos >> 8) - Game.cameraX - 16,
							(getCombinedY() >> 8) - Game.cameraY + 8 + 4, 32, 3);
					TileTransform.drawBar(Game.graphics, 65280, (xPos >> 8) - Game.cameraX - 15,
							(getCombinedY() >> 8) - Game.cameraY + 9 + 4, stunTimer * 30 / stunDuration, 1);
					if (stunTimer > 0) {
						stunTimer--;
						if (stunTimer <= 0) {
							stunTimer = 0;
							stunned = false;
							// Stunned actors skip their AI, so a stun that ends on the ground with
							// no hp left starts the defeat here.
							if (verticalSpeed == 0 && hp <= 0) {
								enterDefeatState();
								return;
							}
						}
					}
				}
				break;
			case 2:
				// slow bar
				if (hurt) {
					Game.graphics.setColor(255);
					Game.graphics.fillRect((xPos >> 8) - Game.cameraX - 16,
							(getCombinedY() >> 8) - Game.cameraY + 8 + 8, 32, 3);
					// Same bar layout as the stun bar, 4 px lower, scaled by hitTimer over
					// hitDuration.
					TileTransform.drawBar(Game.graphics, 65280, (xPos >> 8) - Game.cameraX - 15,
							(getCombinedY() >> 8) - Game.cameraY + 9 + 8, hitTimer * 30 / hitDuration, 1);
					if (hitTimer > 0) {
						hitTimer--;
						if (hitTimer <= 0) {
							hitTimer = 0;
							hurt = false;
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Starts the column animation played by updateFade, which the caller then invokes repeatedly.
	 */
	public final void startFade() {
		fading = true;
		fadeWidth = 50;
		fadeStage = 0;
		fadeTime = 0;
	}

	/**
	 * Stage 0 draws a 271 px column ending at the actor's drawn y and narrows from 50 to 40. Stage
	 * 1 keeps drawing and narrowing by 10 until the width reaches 0. The last stage only advances
	 * fadeTime by 10 per call and ends once it reaches the screen height.
	 */
	public final void updateFade() {
		if (fading) {
			if (fadeStage == 0) {
				Game.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				Game.graphics.setColor(7842474);
				Game.graphics.fillRect((xPos >> 8) - Game.cameraX - fadeWidth / 2 - 4,
						(getCombinedY() >> 8) - Game.cameraY - 271, fadeWidth + 8, 271);
				Game.graphics.setColor(16121084);
				Game.graphics.fillRect((xPos >> 8) - Game.cameraX - fadeWidth / 2,
						(getCombinedY() >> 8) - Game.cameraY - 271, fadeWidth, 271);
				fadeStage++;
				fadeWidth -= 10;
				return;
			}
			if (fadeStage == 1) {
				Game.graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				Game.graphics.setColor(7842474);
				Game.graphics.fillRect((xPos >> 8) - Game.cameraX - fadeWidth / 2 - 4,
						(getCombinedY() >> 8) - Game.cameraY - 271, fadeWidth + 8, 271);
				Game.graphics.setColor(16121084);
				Game.graphics.fillRect((xPos >> 8) - Game.cameraX - fadeWidth / 2,
						(getCombinedY() >> 8) - Game.cameraY - 271, fadeWidth, 271);
				fadeTime += 10;
				fadeWidth -= 10;
				if (fadeWidth <= 0) {
					fadeStage++;
					fadeWidth = 50;
				}
			} else {
				fadeTime += 10;
				if (fadeTime >= GameCanvas.screenHeight) {
					fading = false;
					fadeWidth = 50;
					fadeStage = 0;
					fadeTime = 0;
				}
			}
		}
	}

}
