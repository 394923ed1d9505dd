/*
 * Runs the player actor for one frame and moves it in tile-sized steps with collision checks.
 * updateActor first checks its gates and ticks the cooldown. A frozen actor then follows scripted
 * triggers, and MP regenerates on a wall-clock timer. Unless the actor is locked or stunned, it
 * moves, yields to tasks, rewards and shops, and runs a per-state input machine for actor types 0
 * and 66. The helpers below reset to idle, map direction indices to walk states and flip facing.
 * Combo states share reserveFlag with SaveManager.heroHitLanded, and states 31 and 32 share the
 * static stateTimer.
 */
package main;

import unnamed.ItemTable;
import unnamed.Stats;
import unnamed.Overlay;
import unnamed.Shop;
import unnamed.TaskManager;
import unnamed.TileMap;

/**
 * Player-controlled actor. Its state numbers drive both its animation and which input branch runs
 * in updateActor.
 */
public final class Hero extends Actor {
	
	/** Frame counter for states 31 and 32. */
	private static int stateTimer;
	/** Time of the last MP regeneration step. */
	private long lastTickTime;
	/** Cleared when the final animation of state 39 ends while skipIntro is set. */
	static boolean exitRequested = true;
	/** Whether state 21 spawns its projectile and focuses it. */
	public boolean autoAim = true;
	static {
		stateTimer = 0;
	}
	
	public Hero() {
		lastTickTime = 0;
	}

	/**
	 * Updates player state and movement, handling input and animation.
	 * @return true if the actor was updated
	 */
	final boolean updateActor() {
		// Returning false reports that nothing was updated this frame; pendingInput is also left
		// untouched on these paths.
		if (!flags[3]) {
			return false;
		} else if (frame == -1) {
			return false;
		} else if (Game.paused) {
			return false;
		} else {
			// Update cooldown
			if (cooldown > 0) {
				cooldown--;
			}
			// While frozen, speeds keep accelerating unless chained, and the trigger row at
			// scriptIndex decides the movement. Column 0 holds the trigger kind, and writing 99 to
			// column 7 marks the trigger finished before scriptIndex is released to -1.
			if (isFrozen()) {
				if (!chained) {
					xSpeed += xAccel;
					ySpeed += yAccel;
				}
				// With no script, a frozen actor ends its update here; a chained one falls through
				// to the normal update below.
				if (scriptIndex < 0) {
					if (!chained) {
						return true;
					}
				} else if (Game.triggers[scriptIndex][0] == 6) {
					// Kind 6 keeps moving until the current animation has finished.
					moveStep(false);
					if (isAnimationDone()) {
						Game.triggers[scriptIndex][7] = 99;
						scriptIndex = -1;
					}
				} else if (Game.triggers[scriptIndex][0] == 7) {
				moveStep(false);
				// Kind 7 finishes once xPos lies within |xSpeed| of targetX shifted into the 1/256
				// scale. For example, targetX 10 and xSpeed 300 finish anywhere in 2260..2860; the
				// window is twice the speed wide, so one move of xSpeed cannot jump across it.
				if (xPos < (targetX << 8) - Math.abs(xSpeed) || xPos > (targetX << 8) + Math.abs(xSpeed)) {
					// do nothing
				} else {
					// Walking states 4 to 7 drop to 0 to 3 by subtracting 4, e.g. 5 becomes 1, so
					// the actor stops walking on arrival.
					if (state >= 4 && state <= 7) {
						setState(state - 4, true);
					}
					Game.triggers[scriptIndex][7] = 99;
					scriptIndex = -1;
				}
				} else if (Game.triggers[scriptIndex][0] == 8) {
				moveStep(false);
				// Kind 8 is the same arrival test on the vertical axis, using getY() and ySpeed.
				if (getY() < (targetY << 8) - Math.abs(ySpeed) || getY() > (targetY << 8) + Math.abs(ySpeed)) {
					// do nothing
				} else {
					if (state >= 4 && state <= 7) {
						setState(state - 4, true);
					}
					Game.triggers[scriptIndex][7] = 99;
					scriptIndex = -1;
				}
				} else if (Game.triggers[scriptIndex][0] == 33 && isAnimationDone()) {
					short damage = 0;
					// A value that is a multiple of 10 gives plain damage of value/10, e.g. 250
					// gives 25. Any other value adds the configured base and bonus, e.g. 253 gives
					// 25 + baseDamage + bonusDamage.
					if (Game.triggers[scriptIndex][1] % 10 == 0) {
						damage = (short)(Game.triggers[scriptIndex][1] / 10);
					} else {
						damage = (short)(Game.triggers[scriptIndex][1] / 10 + Config.baseDamage + Config.bonusDamage);
					}
					Config.spawnEffect(damage, Config.getSequences()[Game.triggers[scriptIndex][3]][Config.sequenceIndex], true, Game.triggers[scriptIndex][4], scriptIndex);
					// Config.sequenceIndex is static, so each finished animation spawns the next
					// entry of the sequence chosen by column 3. Passing the last entry wraps it to
					// 0 and completes the trigger.
					if (++Config.sequenceIndex >= Config.getSequences()[Game.triggers[scriptIndex][3]].length) {
						Config.sequenceIndex = 0;
						Game.triggers[scriptIndex][7] = 99;
						scriptIndex = -1;
					}
				}
				if (!chained) {
					return true;
				}
			}
			updateStateTransition();
			Stats.updateCooldowns();
			// Every 3500 ms class 0 regains 1% of max MP and classes 1 and 2 regain 2%; the shift
			// doubles the value before dividing. With max MP 250, class 0 gets 2 and class 1 gets
			// 500/100 = 5; other class values get nothing.
			if (System.currentTimeMillis() - lastTickTime > 3500) {
				lastTickTime = System.currentTimeMillis();
				// Increase MP
				switch (GameCanvas.heroClass) {
					case 0: Stats.addMp(0, Stats.getMaxMp(0) / 100); break;
					case 1: Stats.addMp(0, (Stats.getMaxMp(0) << 1) / 100); break;
					case 2: Stats.addMp(0, (Stats.getMaxMp(0) << 1) / 100); break;
				}
			}
			// A locked or stunned actor skips movement and input but still reaches the end,
			// clearing pendingInput and returning true.
			if (ScreenManager.isActorLocked(id) || stunned) {
			} else {
				moveStep(false);
				// Clear the selection
				GameCanvas.setKeyHint(-1, -1);
				// A ready task, a ready reward or a shop entry ends the update with false, before
				// any state input is read.
				if (TaskManager.findReadyTask()) {
					return false;
				}
				if (TaskManager.findReadyReward()) {
					return false;
				}
				if (Shop.tryEnterShop()) {
					return false;
				}
				// Handle input depending on the actor type
				switch (actorType) {
					case 0:
					{
						// Process special updates based on actor's state
						switch (state) {
							case 0:
							case 7:
								// A negative getVerticalSpeed() counts as airborne, so the actor
								// drops into falling state 30 with acceleration 10 growing by 2
								// per step.
								if (getVerticalSpeed() < 0) {
									setType(0, 30);
									verticalAccel = 10;
									accelStep = 2;
								} else if (timerElapsed(5000)) {
									timerElapsed(0);
									setType(0, 7);
								} else if (tryCastSkill()) {
								} else {
									boolean attackStarted = false;
									// Confirm from idle opens combo stage 22 with the latch
									// cleared, so it cannot carry over from an earlier combo.
									if (GameCanvas.isConfirmPressed(true)) {
										setType(0, 22);
										reserveFlag = false;
										attackStarted = true;
									}
									if (!attackStarted) {
										// Each direction starts a move when its key is pressed, or
										// when its key is held and the actor is not already
										// in that direction's state.
										if (!GameCanvas.isUpPressed(false) && (DirectionKeys.upReleased || state == 2)) {
										} else {
											startWalk(0);
										}
										if (!GameCanvas.isDownPressed(false) && (DirectionKeys.downReleased || state == 3)) {
										} else {
											startWalk(1);
										}
										if (!GameCanvas.isLeftPressed(false) && (DirectionKeys.leftReleased || state == 1)) {
										} else {
											startWalk(2);
										}
										if (!GameCanvas.isRightPressed(false) && (DirectionKeys.rightReleased || state == 1)) {
										} else {
											startWalk(3);
										}
									}
								}
								break;
							case 1:
							case 2:
							case 3:
							case 4:
							case 5:
								if (getVerticalSpeed() < 0) {
									setType(0, 30);
									verticalAccel = 10;
									accelStep = 2;
								} else {
									// The state is saved first because setType below can
									// overwrite state before the direction switch reads it.
									int originalState = state;
									if (tryCastSkill()) {
									} else {
										boolean attackStarted = false;
										if (GameCanvas.isConfirmPressed(true)) {
											// Confirm while moving starts state 18, whose end
											// feeds into the same chain as stage 22.
											setType(0, 18);
											attackStarted = true;
										}
										if (!attackStarted) {
											switch (originalState) {
												// In horizontal walk 1, up or down switches to state
												// 4 or 5. Letting go of the key for the facing side
												// (flags[0] set means facing left) returns to idle.
												case 1:
													if (GameCanvas.isUpPressed(false)) {
														setType(0, 4);
													} else if (GameCanvas.isDownPressed(false)) {
														setType(0, 5);
													} else if (flags[0] && !GameCanvas.isLeftPressed(false) && DirectionKeys.leftReleased) {
														resetToIdle();
													} else if (!flags[0] && !GameCanvas.isRightPressed(false) && DirectionKeys.rightReleased) {
														resetToIdle();
													}
													break;
												case 2:
													// From upward walk 2, a sideways key turns the actor
													// first, then enters state 4 so the upward part is
													// kept.
													if (GameCanvas.isLeftPressed(false)) {
														turnToFace(true);
														setType(0, 4);
													} else if (GameCanvas.isRightPressed(false)) {
														turnToFace(false);
														setType(0, 4);
													} else if (GameCanvas.isUpPressed(false) || !DirectionKeys.upReleased) {
													} else {
														// Idle only when up is neither pressed nor still
														// held.
														resetToIdle();
													}
													break;
												case 3:
													if (GameCanvas.isLeftPressed(false)) {
														turnToFace(true);
														setType(0, 5);
													} else if (GameCanvas.isRightPressed(false)) {
														turnToFace(false);
														setType(0, 5);
													} else if (!GameCanvas.isDownPressed(false) && DirectionKeys.downReleased) {
														resetToIdle();
													}
													break;
												case 4:
													// In state 4, releasing the facing-side key falls
													// back to plain up walk 2 while up is held, else to
													// idle. Releasing up returns to horizontal walk 1
													// unless the facing key is also released.
													if (flags[0] && !GameCanvas.isLeftPressed(false) && DirectionKeys.leftReleased) {
														if (!DirectionKeys.upReleased) {
															setType(0, 2);
															break;
														}
														resetToIdle();
														break;
													}
													if (DirectionKeys.upReleased) {
														if (flags[0] && !GameCanvas.isLeftPressed(false) && DirectionKeys.leftReleased) {
															resetToIdle();
														} else {
															setType(0, 1);
														}
													}
													if (!flags[0] && !GameCanvas.isRightPressed(false) && DirectionKeys.rightReleased) {
														if (!DirectionKeys.upReleased) {
															setType(0, 2);
															break;
														}
														resetToIdle();
														break;
													}
													if (DirectionKeys.upReleased) {
														if (!flags[0] && !GameCanvas.isRightPressed(false) && DirectionKeys.rightReleased) {
															resetToIdle();
															break;
														}
														setType(0, 1);
													}
													break;
												case 5:
													// State 5 mirrors state 4 with down and state 3 in
													// place of up and state 2.
													if (flags[0] && !GameCanvas.isLeftPressed(false) && DirectionKeys.leftReleased) {
														if (!DirectionKeys.downReleased) {
															setType(0, 3);
															break;
														}
														resetToIdle();
														break;
													}
													if (DirectionKeys.downReleased) {
														if (flags[0] && !GameCanvas.isLeftPressed(false) && DirectionKeys.leftReleased) {
															resetToIdle();
														} else {
															setType(0, 1);
														}
													}
													if (!flags[0] && !GameCanvas.isRightPressed(false) && DirectionKeys.rightReleased) {
														if (!DirectionKeys.downReleased) {
															setType(0, 3);
															break;
														}
														resetToIdle();
														break;
													}
													if (DirectionKeys.downReleased) {
														if (!flags[0] && !GameCanvas.isRightPressed(false) && DirectionKeys.rightReleased) {
															resetToIdle();
															break;
														}
														setType(0, 1);
													}
													break;
												default:
													break;
											}
										}
									}
								}
								break;
							case 6:
								if (!tryCastSkill()) {
									if (isAnimationDone()) {
										// The actor goes idle first; zero or negative HP then
										// overrides that with state 14.
										resetToIdle();
										if (Stats.getCurrentHp(0) <= 0) {
											setType(0, 14);
										}
									}
								}
								break;
							case 8:
								// State 8 lasts only while key 0 is pressed.
								if (!GameCanvas.isKey0Pressed(false)) {
									resetToIdle();
								}
								break;
							case 9:
							case 10:
								if (!GameCanvas.isKey0Pressed(false)) {
									// Releasing key 0 during 9/10 moves to state 11 with an
									// overlay flash; holding it to the end of the animation moves
									// to state 8.
									setState(11, true);
									Overlay.flash(2, 1);
								} else if (isAnimationDone()) {
									setState(8, true);
								}
								break;
							case 11:
								if (isAnimationDone()) {
									resetToIdle();
								} else if (GameCanvas.isConfirmPressed(false)) {
									// Confirm during state 11's animation latches and jumps
									// straight into combo stage 22.
									reserveFlag = true;
									setState(22, true);
								}
								break;
							case 12:
								// ownerId is set to 7 on every frame of 12 and 15, and returns to
								// -1 only when 13 or 16 ends without a skill being cast.
								ownerId = 7;
								if (!tryCastSkill()) {
									if (isAnimationDone()) {
										setState(13, true);
									}
								}
								break;
							case 13:
								if (!tryCastSkill()) {
									if (isAnimationDone()) {
										resetToIdle();
										ownerId = -1;
									}
								}
								break;
							case 14:
								if (isAnimationDone()) {
									setType(0, 39);
								}
								break;
							case 15:
								ownerId = 7;
								if (!tryCastSkill()) {
									if (isAnimationDone()) {
										setState(16, true);
									}
								}
								break;
							case 16:
								if (!tryCastSkill()) {
									if (isAnimationDone()) {
										resetToIdle();
										ownerId = -1;
									}
								}
								break;
							case 17:
								if (isAnimationDone()) {
									resetToIdle();
								} else if (GameCanvas.isConfirmPressed(false)) {
									reserveFlag = true;
									setState(18, true);
								}
								break;
							case 18:
								if (!tryCastSkill()) {
									// Confirm pressed at any point during the animation is latched
									// in reserveFlag, then read and cleared when the animation ends.
									if (GameCanvas.isConfirmPressed(false)) {
										reserveFlag = true;
									}
									if (isAnimationDone()) {
										// Combo chain 22 to 26. Each stage advances only when
										// confirm was latched and SaveManager.heroHitLanded is set,
										// returns to 22 when only confirm was latched, and
										// otherwise goes idle. Both flags are reset after every
										// stage.
										if (!DirectionKeys.fireReleased) {
											setType(0, 23);
										}
										if (reserveFlag && SaveManager.heroHitLanded) {
											setType(0, 23);
										} else if (reserveFlag) {
											setType(0, 22);
										} else {
											resetToIdle();
										}
										reserveFlag = false;
										SaveManager.heroHitLanded = false;
									}
								}
								break;
							case 19:
								if (isAnimationDone()) {
									// Effect 53 spawns 100 units above the actor. When
									// Game.skillCastActive is set, it heals half of max HP and
									// shows the amount healHp returned. Max HP 840 gives
									// 840*100/2/100 = 420.
									spawnNear(id, true, 53, 1, flags[0], 0, -(100));
									if (Game.skillCastActive) {
										GameCanvas.addFloatingText(new StringBuffer("HP+").append(Stats.healHp(0, Stats.getMaxHp(0) * 100 / 2 / 100)).toString(), 5881674);
									}
									resetToIdle();
								}
								break;
							case 20:
								if (isAnimationDone()) {
									spawnNear(id, true, 53, 1, flags[0], 0, -(100));
									// Unlike state 19, this ending sets a freeze timer of 200
									// instead of healing.
									setFreezeTimer(200);
									resetToIdle();
								}
								break;
							case 21:
								if (isAnimationDone()) {
									// ownerId is 1 only while the projectile spawns 20 units up.
									// With autoAim off nothing spawns and focus is left as it was.
									ownerId = 1;
									int spawnedId = 0;
									if (autoAim) {
										spawnedId = spawnNear(id, false, 21, 3, flags[0], 0, -(20));
										ScreenManager.clearFocus();
										ScreenManager.setFocus(spawnedId);
									}
									resetToIdle();
									ownerId = -1;
								}
								break;
							case 22:
								if (!tryCastSkill()) {
									if (GameCanvas.isConfirmPressed(false)) {
										reserveFlag = true;
									}
									if (isAnimationDone()) {
										if (!DirectionKeys.fireReleased) {
											setType(0, 23);
										}
										if (reserveFlag && SaveManager.heroHitLanded) {
											setType(0, 23);
										} else if (reserveFlag) {
											setType(0, 22);
										} else {
											resetToIdle();
										}
										reserveFlag = false;
										SaveManager.heroHitLanded = false;
									}
								}
								break;
							case 23:
								if (!tryCastSkill()) {
									if (GameCanvas.isConfirmPressed(false)) {
										reserveFlag = true;
									}
									if (isAnimationDone()) {
										if (!DirectionKeys.fireReleased) {
											setType(0, 24);
										}
										if (reserveFlag && SaveManager.heroHitLanded) {
											setType(0, 24);
										} else if (reserveFlag) {
											setType(0, 22);
										} else {
											resetToIdle();
										}
										reserveFlag = false;
										SaveManager.heroHitLanded = false;
									}
								}
								break;
							case 24:
								if (!tryCastSkill()) {
									if (GameCanvas.isConfirmPressed(false)) {
										reserveFlag = true;
									}
									if (isAnimationDone()) {
										if (!DirectionKeys.fireReleased) {
											setType(0, 25);
										}
										if (reserveFlag && SaveManager.heroHitLanded) {
											setType(0, 25);
										} else if (reserveFlag) {
											setType(0, 22);
										} else {
											resetToIdle();
										}
										reserveFlag = false;
										SaveManager.heroHitLanded = false;
									}
								}
								break;
							case 25:
								if (!tryCastSkill()) {
									if (GameCanvas.isConfirmPressed(false)) {
										reserveFlag = true;
									}
									if (isAnimationDone()) {
										if (!DirectionKeys.fireReleased) {
											setType(0, 26);
										}
										if (reserveFlag && SaveManager.heroHitLanded) {
											setType(0, 26);
										} else if (reserveFlag) {
											setType(0, 22);
										} else {
											resetToIdle();
										}
										reserveFlag = false;
										SaveManager.heroHitLanded = false;
									}
								}
								break;
							case 26:
								if (!tryCastSkill()) {
									if (GameCanvas.isConfirmPressed(false)) {
										reserveFlag = true;
									}
									if (isAnimationDone()) {
										// The final combo stage spawns extra effects chosen by the
										// weapon effect of equipped item 0, with offsets of 60, 90
										// and 120 for effects 5 and 6.
										switch (ItemTable.getWeaponEffect(Stats.getEquipItemId(0))) {
											case 1:
											case 2:
												spawnNear(id, false, 59, 0, flags[0], 100, 0);
												break;
											case 5:
											case 6:
												spawnNear(id, false, 21, 8, flags[0], 60, 0);
												spawnNear(id, false, 21, 10, flags[0], 90, 0);
												spawnNear(id, false, 21, 9, flags[0], 120, 0);
												break;
											default:
												break;
										}
										// From the last stage, every non-idle outcome loops back
										// to 22 rather than advancing.
										if (!DirectionKeys.fireReleased) {
											setType(0, 22);
										}
										if (!reserveFlag || !SaveManager.heroHitLanded) {
											if (reserveFlag) {
												setType(0, 22);
											} else {
												resetToIdle();
											}
										} else {
											setType(0, 22);
										}
										reserveFlag = false;
										SaveManager.heroHitLanded = false;
									}
								}
								break;
							case 27:
								if (isAnimationDone()) {
									// States 27 to 30 form a jump. 28 rises with acceleration -10
									// easing by 1 per step, 29 hands over to falling 30 with 10
									// growing by 2, and 30 goes idle on landing.
									setType(0, 28);
									verticalAccel = -10;
									accelStep = 1;
								}
								break;
							case 28:
								if (isAnimationDone()) {
									setType(0, 29);
								}
								break;
							case 29:
								if (isAnimationDone()) {
									setType(0, 30);
									verticalAccel = 10;
									accelStep = 2;
								}
								break;
							case 30:
								if (getVerticalSpeed() >= 0) {
									resetToIdle();
								}
								break;
							case 31:
							case 32:
								// The timer runs every frame in 31/32, and up, down or a side key
								// switch motion while confirm only latches. After the 51st frame
								// the actor leaves for 15 or idle.
								stateTimer++;
								ownerId = 5;
								if (GameCanvas.isConfirmPressed(false)) {
									reserveFlag = true;
								} else if (GameCanvas.isUpPressed(false)) {
									if (state != 31) {
										setStateMotion(31);
									}
								} else if (GameCanvas.isDownPressed(false)) {
									if (state != 32) {
										setStateMotion(32);
									}
								} else if (GameCanvas.isLeftPressed(false)) {
									if (state != 27) {
										setStateMotion(27);
									}
									turnToFace(true);
								} else if (GameCanvas.isRightPressed(false)) {
									if (state != 27) {
										setStateMotion(27);
									}
									turnToFace(false);
								}
								if (stateTimer > 50) {
									stateTimer = 0;
									ownerId = -1;
									if (!DirectionKeys.fireReleased) {
										setType(0, 15);
									}
									if (reserveFlag || reserveFlag) {
										setType(0, 15);
									} else {
										resetToIdle();
									}
								}
								// Clearing both flags every frame means a confirm latch here lasts
								// only the frame it was pressed in.
								reserveFlag = false;
								SaveManager.heroHitLanded = false;
								break;
							case 34:
								if (GameCanvas.isConfirmPressed(false)) {
									reserveFlag = true;
								}
								if (isAnimationDone()) {
									// State 34 latches confirm, then moves to 35 when its
									// animation ends.
									setType(0, 35);
								}
								break;
							case 35:
								if (isAnimationDone()) {
									setType(0, 38);
									// Stronger launch for the ending sequence: acceleration -25
									// easing by 5 per step, and landing in state 38 opens the
									// dialog.
									verticalAccel = -25;
									accelStep = 5;
								}
								break;
							case 36:
								// Landing from 36 goes to 37; pressing down while still airborne
								// jumps to 38.
								if (getVerticalSpeed() >= 0) {
									setType(0, 37);
								} else if (GameCanvas.isDownPressed(true)) {
									setState(38, true);
								}
								break;
							case 37:
								if (GameCanvas.isConfirmPressed(false)) {
									reserveFlag = true;
								}
								if (isAnimationDone()) {
									// State 37 ends in 15 when fire is held or confirm was
									// latched, otherwise idle.
									if (!DirectionKeys.fireReleased) {
										setType(0, 15);
									} else if (!reserveFlag) {
										if (reserveFlag) {
											setType(0, 15);
										} else {
											resetToIdle();
										}
									} else {
										setType(0, 15);
									}
								}
								break;
							case 38:
								if (getVerticalSpeed() >= 0) {
									// Landing from the launch enters final state 39 and opens
									// dialog 4,4.
									setType(0, 39);
									GameCanvas.startDialog(4, 4);
								}
								break;
							case 39:
								if (isAnimationDone()) {
									// When 39's animation ends, skipIntro clears exitRequested;
									// otherwise the title screen is entered.
									if (Game.skipIntro) {
										exitRequested = false;
									} else {
										GameCanvas.enterTitle();
									}
								}
								break;
							default:
								break;
						}
					}
					break;
					// Type 66 is a plain four-direction walk with no skills, attacks or airborne
					// checks.
					case 66:
					{
						// Process special updates based on actor's state
						switch (state) {
							case 0:
								// && binds tighter than ||, so a walk starts when the key is
								// pressed, or when it is held and the actor is not already in that
								// state.
								if (GameCanvas.isUpPressed(false) || !DirectionKeys.upReleased && state != 2) {
									startAltWalk(0);
								}
								if (GameCanvas.isDownPressed(false) || !DirectionKeys.downReleased && state != 3) {
									startAltWalk(1);
								}
								if (GameCanvas.isLeftPressed(false) || !DirectionKeys.leftReleased && state != 1) {
									startAltWalk(2);
								}
								if (GameCanvas.isRightPressed(false) || !DirectionKeys.rightReleased && state != 1) {
									startAltWalk(3);
								}
								break;
							case 1:
								// startAltWalk maps right to 1, up to 2, down to 3 and left to 4.
								// Each state goes idle once its own key is neither pressed nor
								// held.
								if (!GameCanvas.isRightPressed(false) && DirectionKeys.rightReleased) {
									resetToAltIdle();
								}
								break;
							case 2:
								if (!GameCanvas.isUpPressed(false) && DirectionKeys.upReleased) {
									resetToAltIdle();
								}
								break;
							case 3:
								if (!GameCanvas.isDownPressed(false) && DirectionKeys.downReleased) {
									resetToAltIdle();
								}
								break;
							case 4:
								if (!GameCanvas.isLeftPressed(false) && DirectionKeys.leftReleased) {
									resetToAltIdle();
								}
								break;
							default:
								break;
						}
					}
					break;
					default:
						break;
				}
			}
		}
		// Only paths that reach here clear pendingInput. Returns at 35 to 39, 52, 97 and 117 to
		// 123 leave it set.
		GameCanvas.pendingInput = false;
		return true;
	}

	/**
	 * Integrates speeds, then moves the actor; force makes it run the move and edge checks even at
	 * zero speed. Returns false only when nothing moved.
	 */
	final boolean moveStep(boolean force) {
		lastCollideFlag = 1;
		// A held frame skips all speed and height integration but still moves by the current
		// speeds.
		if (!frameHeld) {
			this.xSpeed += xAccel;
			this.ySpeed += yAccel;
			// Vertical acceleration is in whole units, shifted by 8 into the 1/256 speed scale.
			// The height is capped at 0, the ground, so the actor never sinks below it.
			verticalSpeed += verticalAccel << 8;
			verticalAccel += accelStep;
			if (verticalSpeed > 0) {
				verticalSpeed = 0;
			}
		}
		if (!force && this.xSpeed == 0 && this.ySpeed == 0) {
			return false;
		} else {
			int moveX = this.xSpeed;
			int moveY = this.ySpeed;
			// When hurt is set, movement slows to a third.
			if (hurt) {
				moveX /= 3;
				moveY /= 3;
			}
			// Positions are in 1/256 units, so the sub-step count is the tiles crossed on the
			// longer axis plus one. With tileWidth 16 and moveX 9000, 9000/16 = 562, >>8 gives 2,
			// so 3 steps of 3000. The remainder of the division is dropped.
			int moveLen = Math.max(Math.abs(moveX / TileMap.tileWidth) >> 8, Math.abs(moveY / TileMap.tileHeight) >> 8) + 1;
			// Split the movement into steps of at most one tile
			int stepX = moveX / moveLen;
			int stepY = moveY / moveLen;
			// A delayed actor takes no steps, but the loop and its collision checks still run.
			if (isDelayed()) {
				stepY = 0;
				stepX = 0;
			}
			// The hit markers start at -1 so the checks after the loop can tell which sides were
			// never hit.
			upHit = -1;
			downHit = -1;
			leftHit = -1;
			rightHit = -1;
			for (int i = 0; i < moveLen; i++) {
				xPos += stepX;
				// Each axis is tested only when moving along it. A hit stops that axis for the
				// rest of the steps while the other keeps going, so the actor slides along walls.
				if (moveX == 0) {
					// do nothing
				} else {
					boolean collX;
					if (moveX > 0) {
						collX = moveStepCheck(1, false);
					} else {
						collX = moveStepCheck(-1, false);
					}
					if (collX) {
						stepX = 0;
					}
				}
				yPos += stepY;
				if (moveY == 0) {
					// do nothing
				} else {
					boolean collY;
					if (moveY > 0) {
						collY = moveStepCheckVertical(1, false);
					} else {
						collY = moveStepCheckVertical(-1, false);
					}
					if (collY) {
						stepY = 0;
					}
				}
			}
			// Any side whose marker is still -1 after the loop gets one more check with the second
			// argument true.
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
	}
	
	/**
	 * Unlike resetToIdle, this leaves Game.skillCastActive unchanged.
	 */
	private void resetToAltIdle() {
		Overlay.reset();
		timerElapsed(0);
		setType(66, 0);
	}
	
	private boolean tryCastSkill() {
		// Skills are cast only on the ground; true when Stats.handleSkillInput cast one.
		if (getVerticalSpeed() < 0) {
			return false;
		}
		return Stats.handleSkillInput();
	}

	/**
	 * Returns to idle state 0, clears the overlay and the skill-cast flag, and restarts the idle timer.
	 */
	private void resetToIdle() {
		Overlay.reset();
		Game.skillCastActive = false;
		timerElapsed(0);
		setType(0, 0);
	}

	/**
	 * Maps 0 to up 2, 1 to down 3, and 2 and 3 to walk 1 facing left or right; 4 and 5 pass
	 * straight through, and other values are ignored.
	 */
	private void startWalk(int dirState) {
		switch (dirState) {
			case 0:
				setType(0, 2);
				return;
			case 1:
				setType(0, 3);
				return;
			case 2:
				setType(0, 1);
				turnToFace(true);
				return;
			case 3:
				setType(0, 1);
				turnToFace(false);
				return;
			case 4:
				setType(0, 4);
				return;
			case 5:
				setType(0, 5);
				return;
			default:
				return;
		}
	}
	
	private void startAltWalk(int dirState) {
		switch (dirState) {
			case 0:
				setType(66, 2);
				return;
			case 1:
				setType(66, 3);
				return;
			case 2:
				setType(66, 4);
				return;
			case 3:
				setType(66, 1);
				return;
			default:
				return;
		}
	}

	private void turnToFace(boolean faceLeft) {
		// A flip happens only when the facing changes, so repeated calls never undo each other.
		// Horizontal speed, acceleration and sprite scale are negated together, and the hit and
		// body boxes are rebuilt for the new side.
		if (flags[0] == faceLeft) {
			// do nothing
		} else {
			flags[0] = faceLeft;
			xSpeed = -(xSpeed);
			xAccel = -(xAccel);
			facingScale = -(facingScale);
			getHitBox(true);
			getBodyBox(true);
		}
	}
}
