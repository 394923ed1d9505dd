/*
 * Keeps game progress in MIDP record stores: a small global store holding the dialog index, and
 * for each save slot (0 to 2, the size of the slot arrays) a main record plus separate stores for
 * the hero actor, level and gold, and the unlocked-skill flags. saveSlot timestamps the slot,
 * writes level and gold through saveMoney, writes the shared static state of Stats, GameCanvas,
 * DoorTable, Config and ScreenManager field by field, then has ScreenManager, saveActors,
 * ItemStore, TaskManager and Shop write their own records. loadSlot reads only the record's header
 * for a slot list, while restoreSlot loads items, tasks and shop first and then reads the main
 * record in exactly the order saveSlot wrote it, so the two must change together. resetState
 * prepares that shared state for a new game, and rollItemDrops rolls item pickups for an actor
 * from a fixed table.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.rms.RecordStore;

import unnamed.DoorTable;
import unnamed.GameUtil;
import unnamed.ItemStore;
import unnamed.Stats;
import unnamed.Shop;
import unnamed.TaskManager;

/**
 * Holds only static state and static methods, so every caller shares one set of slot data.
 */
public final class SaveManager {
	
	public static boolean enabled = false;
	static boolean heroHitLanded = false;
	static int portalTicks = 0;
	static int portalDelay = 20;
	
	// Per actor type: {{type}}, then one group per item: {{itemId}}, followed by rows of
	// {chance in percent, min strength, max strength (-1 = no limit), three spawn arguments}
	private static int[][][][] dropTable =
		{
			{ {{16}}, {{2},{10,10,39,1,1,1},{20,40,-1,1,1,1}}, {{4},{10,1,-1,1,1,1}},
				{{49},{10,50,-1,1,1,1}}, {{33},{1,60,-1,1,1,1}},{{51},{10,1,-1,1,1,1}},{{36},{1,60,-1,1,1,1}},{{9},{2,10,39,1,1,1},{5,40,-1,1,1,1}}},
			{ {{9}}, {{46},{2,1,39,1,1,1},{6,40,-1,1,1,1}}, {new int[1],{3,5,15,1,1,1},{5,16,30,1,1,1}}, 
				{{1},{1,2,20,1,1,1},{3,21,43,1,1,1}}, {{51},{3,1,-1,1,1,1}},{{3},{3,5,20,1,1,1}}, {{15},{3,44,-1,1,1,1}}},
			{ {{17}}, {{46},{2,1,30,1,1,1},{4,31,-1,1,1,1}}, {{5},{2,1,25,1,1,1},{3,26,35,1,1,1}}, {{50},{2,1,-1,1,1,1}}, 
				{{17},{1,11,35,1,1,1},{3,36,-1,1,1,1}}, {{19},{1,19,25,1,1,1},{2,26,-1,1,1,1}}	},
			{ {{18}}, {{50},{1,5,35,1,1,1},{2,36,-1,1,1,1}}, {{49},{10,1,-1,1,1,1}}, {{11},{5,25,45,1,1,1}}, {{46},{35,40,-1,1,1,1}}},
			{ {{20}}, {{50},{1,10,40,1,1,1},{3,41,-1,1,1,1}}, {{6},{10,11,25,1,1,1},{2,26,38,1,1,1}}, {{8},{3,35,-1,1,1,1}}, {{18},{5,40,-1,1,1,1}}, {{13},{1,20,36,1,1,1},{2,37,-1,1,1,1}}	},
			{ {{29}}, {{16},{15,20,-1,1,1,1}}, {{25},{15,23,-1,1,1,1}}, {{35},{15,50,-1,1,1,1}}, {{32},{1,70,-1,1,1,3}}, {{31},{3,70,-1,1,1,3}},{{30},{3,70,-1,1,1,3}}	,{{23},{50,1,-1,1,1,1}}},
			{ {{41}}, {{46},{3,4,-1,1,1,1}}, {{14},{2,18,30,1,1,1}}, {{14},{1,80,-1,1,1,1}}, {{20},{1,34,-1,1,1,1}}	},
			{ {{71}}, {{47},{2,25,60,1,1,1},{4,61,-1,1,1,1}}, {{51},{10,1,-1,1,1,1}}, {{26},{1,30,50,1,1,1},{2,51,60,1,1,1},{3,61,-1,1,1,1}}, {{49},{5,30,-1,1,1,1}}, {{12},{3,12,60,1,1,1}}} ,
			{ {{70}}, {{47},{80,16,-1,1,1,1}}, {{48},{5,22,-1,1,1,1}}, {{40},{1,70,-1,1,1,1}}} ,
			{ {{72}}, {{34},{5,1,-1,1,1,1}}, {{36},{5,1,-1,1,1,1}},{{38},{5,1,-1,1,1,1}},{{39},{5,1,-1,1,1,1}},{{41},{5,1,-1,1,1,1}},{{42},{5,1,-1,1,1,1}},{{43},{5,1,-1,1,1,1}},{{44},{5,1,-1,1,1,1}},{{45},{1,1,-1,1,1,1}},{{35},{100,1,-1,1,1,1}}}
		};
	/**
	 * Last value drawn in rollItemDrops; it is only read right after it is drawn, for the chance
	 * test.
	 */
	private static int rollResult = 0;
	/**
	 * A fixed block of 26 bytes written raw into the slot record, with no length before it, and
	 * read back into the same array, so its size is part of the record layout.
	 */
	private static byte[] stateBytes = new byte[26];
	/**
	 * Starts the names of the global, slot, actor and occupation stores; the level and gold store
	 * uses its own fixed name instead.
	 */
	public static String recordPrefix = "QST";
	
	/**
	 * Indexed by slot; true after a successful loadSlot or saveSlot, false when loadSlot finds no
	 * record or fails.
	 */
	static boolean[] slotSaved = new boolean[3];
	/**
	 * Month, day, hour and minute of each slot's last save, set by saveSlot and read back by
	 * loadSlot for the slot list.
	 */
	private static int[] months = new int[3]; 
	private static int[] days = new int[3];
	static int[] hours = new int[3];
	static int[] minutes = new int[3];
	/**
	 * Chapter and progress per slot, both stored in the slot record's header.
	 */
	static int[] chapters = new int[3];
	private static int[] progress = new int[3];
	/**
	 * One saved hero level per slot, held in element 0; saveMoney and loadMoney keep it in step
	 * with the money store.
	 */
	static int[][] savedLevels = new int[3][1];
	/**
	 * Level shown for each listed slot, copied from savedLevels by loadSlot.
	 */
	static int[] levels = new int[3];
	/** Gold and class of each listed slot. */
	static int[] golds = new int[3];
	static int[] classes = new int[3];
	static int[] powers = new int[3];
	/**
	 * Slot most recently restored by restoreSlot; loadActors sets it back to -1 when it finds no
	 * actor record.
	 */
	static int currentSlot = -1;
	public static boolean loaded = false;
	
	/**
	 * Zeroes the equipment, bonuses, counters, hp, mp, exp and state bytes, optionally sets every
	 * level back to 1, refills the hero, empties the inventory and tasks, then adds two starting
	 * items.
	 */
	static void resetState(boolean resetLevels) {
		for (int i = 0; i < Stats.equipment.length; ++i) {
			Stats.equipment[i] = null;
		}

		for (int i = 0; i < Stats.statBonuses.length; ++i) {
			Stats.statBonuses[i] = 0;
		}

		GameCanvas.tickCounter = 0;
		fillArray(Stats.hp, 0);
		fillArray(Stats.mp, 0);
		fillArray(Stats.exp, 0);
		int i;
		for (i = 0; i < stateBytes.length; ++i) {
			stateBytes[i] = 0;
		}

		if (resetLevels) {
			fillArray(Stats.level, 1);
		}
		// Runs after hp and mp were zeroed above, so the hero's refill of maximum hp and mp starts
		// from 0.
		Stats.healHp(0, Stats.getMaxHp(0));
		Stats.addMp(0, Stats.getMaxMp(0));

		ItemStore.setSelectedSlot(0);
		ItemStore.clearAll();
		TaskManager.reset();
		// the story flags that tasks set and require start cleared
		if (Config.values != null) {
			// Kept non-null here; restoreSlot may leave Config.values null when a save held none.
			fillArray(Config.values, 0);
		}
		// Added after clearAll so the starting items are not wiped with the rest of the inventory.
		ItemStore.addItem(46, 1, 0, 10);
		ItemStore.addItem(47, 1, 0, 5);
	}

	private static void fillArray(int[] array, int value) {
		for (int i = 0; i < array.length; ++i) {
			array[i] = value;
		}

	}

	/**
	 * Example: value 20 gives (20*80 - 900)*3 = 2100 when boosted and 20*12*3 = 720 otherwise; a
	 * boosted value below 12 comes out negative, e.g. 11 gives (880 - 900)*3 = -60.
	 */
	static int scaleValue(int value, boolean boosted) {
		int scaled;
		if (boosted) {
			scaled = value * 80 - 900;
		} else {
			scaled = value * 12;
		}
		return scaled * 3;
	}

	/**
	 * Example: strength 10 gives 40 for a boss actor (shift left 2 = times 4) and 10*6+5 = 65
	 * otherwise.
	 */
	static int computeStat(Actor actor) {
		int stat;
		if (actor.boss) {
			stat = actor.strength << 2;
		} else {
			stat = actor.strength * 6 + 5;
		}

		return stat;
	}

	/**
	 * With r the number returned by GameUtil.randomInt(value + 1), the result is (value + r + 1) /
	 * 2 in integer division; e.g. value 10 gives 5 when r is 0 and 10 when r is 10.
	 */
	static int randomRound(int value) {
		return (value + GameUtil.randomInt(value + 1) + 1) / 2;
	}

	// For each item of the actor's type, the first row whose strength range fits is rolled against its chance
	static void rollItemDrops(Actor actor) {
		
        for (int i = 0; i < dropTable.length; ++i) {
            // Skips table entries for other actor types; the return at the end of this loop means
            // only the first entry for the type is used.
            if (dropTable[i][0][0][0] != actor.actorType) continue;
            // Starting at 1 skips the type header; each group after it is one item, rolled on its
            // own, so one actor can drop several items.
            for (int j = 1; j < dropTable[i].length; ++j) {
                // Starting at 1 skips the item id row. Example for type 16, item 2: strength 30
                // fits the row {10,10,39}, giving a 10 percent chance; strength 45 fails its upper
                // bound and falls to {20,40,-1}, giving 20 percent.
                for (int q = 1; q < dropTable[i][j].length; ++q) {
                    boolean noMin = false;
                    if (dropTable[i][j][q][1] == -1) {
                        noMin = true;
                    }
                    boolean noMax = false;
                    if (dropTable[i][j][q][2] == -1) {
                        noMax = true;
                    }
                    // A -1 in either bound turns that bound off, so a row of {chance, 1, -1} fits
                    // any strength from 1 upward.
                    if (actor.strength < dropTable[i][j][q][1] && !noMin || actor.strength > dropTable[i][j][q][2] && !noMax) continue;
                    boolean dropped = false;
                    int chance = dropTable[i][j][q][0];
                    // The chance is tested against a new roll made for this check.
                    rollResult = GameUtil.randomInt(100);
                    if (rollResult >= 0 && rollResult < chance) {
                    	dropped = true;
                    } else {
                    	dropped = false;
                    }
                    if (dropped) {
                        // Spawns the group's item id with the row's three spawn arguments; a group
                        // with new int[1] as its id row spawns item 0.
                        actor.spawnPickup(dropTable[i][j][0][0], dropTable[i][j][q][3], dropTable[i][j][q][4], dropTable[i][j][q][5], -1);
                    }
                    // Stops after the first fitting row even when the roll failed, so each item
                    // gets at most one roll.
                    break;
                }
            }
            return;
        }
  }

	public static boolean loadGlobal() {
		byte[] record = null;
		try {
			RecordStore rs = null;
			// Opening with create set to true makes the store when missing, so a first run finds
			// it empty and returns false.
			rs = RecordStore.openRecordStore("new" + recordPrefix, true);
			// A non-empty store means record 1 exists, because the first record added to a new
			// store gets ID 1.
			if (rs.getNumRecords() > 0) {
				DataInputStream ds = new DataInputStream(new ByteArrayInputStream(record = rs.getRecord(1)));
				GameCanvas.dialogIndex = ds.readInt();
				ds.close();
				ds = null;
				record = null;
				rs.closeRecordStore();
				rs = null;
				return true;
			}
			rs.closeRecordStore();
			rs = null;
		}
		catch (Exception e) {
			// Any exception, including a failed open, is printed and the method falls through to
			// false.
			System.out.println("isSave:" + e.toString());
		}

		return false;
	}

	/**
	 * Writes only dialogIndex.
	 */
	public static void saveGlobal() {
		byte[] record = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bytes);
			ds.writeInt(GameCanvas.dialogIndex);
			record = bytes.toByteArray();
			ds.close();
			ds = null;
		}
		catch (Exception e) {
		}

		try {
			RecordStore rs = RecordStore.openRecordStore("new" + recordPrefix, true);
			// Replaces record 1 when present, else adds it, which makes it record 1; the slot,
			// actor, money and occupation writers below use the same pattern.
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, record, 0, record.length);
				record = null;
			}
			else {
				rs.addRecord(record, 0, record.length);
				record = null;
			}

			rs.closeRecordStore();
			rs = null;
		}
		catch (Exception e2) {
		}
	}

	/**
	 * Reads only the nine header ints of a slot record to fill the slot-list arrays; the rest of
	 * the record is left unread.
	 */
	public static boolean loadSlot(int slot) {
		byte[] record = null;
		try {
			RecordStore rs = null;
			rs = RecordStore.openRecordStore(recordPrefix + slot, true);
			if (rs.getNumRecords() > 0) {
				DataInputStream ds = new DataInputStream(new ByteArrayInputStream(record = rs.getRecord(1)));

				months[slot] = ds.readInt();				
				days[slot] = ds.readInt();
				hours[slot] = ds.readInt();
				minutes[slot] = ds.readInt();
				chapters[slot] = ds.readInt();
				progress[slot] = ds.readInt();
								
				classes[slot] = ds.readInt();
				// dialogIndex, which restoreSlot reads
				ds.readInt();
				
				powers[slot] = ds.readInt();
				slotSaved[slot] = true;
				
				// Listing a slot keeps the player's own level and gold.
				int level = Stats.level[0], gold = ItemStore.gold;
				// loadMoney overwrites the hero's level and gold; when the money store is empty
				// they stay the player's own, so golds[slot] gets the current gold and
				// levels[slot] whatever savedLevels held before.
				loadMoney(slot);
				levels[slot] = savedLevels[slot][0];
				golds[slot] = ItemStore.gold;
				Stats.level[0] = level;
				ItemStore.gold = gold;
								
				ds.close();
				ds = null;
				record = null;
				rs.closeRecordStore();
				rs = null;
				return true;
			}
			rs.closeRecordStore();
			rs = null;
		}
		catch (Exception e) {
			System.out.println("isSave:" + e.toString());

		}
		// Reached when the store is empty or anything above threw, so the slot is listed as not
		// saved.
		slotSaved[slot] = false;
		return false;
	}

	/**
	 * Writes one boolean per skillUnlocked entry with no count, so loadOccupations needs an array
	 * of the same length to read them back.
	 */
	public static void saveOccupations() {
		byte[] array = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			for (int i = 0; i < GameCanvas.skillUnlocked.length; ++i) {
				dos.writeBoolean(GameCanvas.skillUnlocked[i]);
			}
			array = bytes.toByteArray();
			dos.close();
			dos = null;
		}
		catch (Exception e) {
		}
		try {
			RecordStore recordStore = RecordStore.openRecordStore(recordPrefix + "Occupation", true);
			if (recordStore.getNumRecords() > 0) {
				recordStore.setRecord(1, array, 0, array.length);
				array = null;
			}
			else {
				recordStore.addRecord(array, 0, array.length);
				array = null;
			}
			recordStore.closeRecordStore();
			recordStore = null;
		}
		catch (Exception ex2) {
		}
	}

	public static void loadOccupations() {
		byte[] array = null;
		try {
			RecordStore recordStore;
			// An empty store leaves skillUnlocked as it is.
			if ((recordStore = RecordStore.openRecordStore(recordPrefix + "Occupation", true)).getNumRecords() > 0) {
				DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array = recordStore.getRecord(1)));
				for (int i = 0; i < GameCanvas.skillUnlocked.length; ++i) {
					GameCanvas.skillUnlocked[i] = dataInputStream.readBoolean();
				}
				dataInputStream.close();
				array = null;
				dataInputStream = null;
				recordStore.closeRecordStore();
				recordStore = null;
				return;
			}
			recordStore.closeRecordStore();
		}
		catch (Exception ex) {
			System.out.println("save:" + ex.toString());
		}
	}

	/**
	 * The main record holds the nine-int header, then length-prefixed arrays, fixed blocks and
	 * view settings; the other stores for the slot are written after it.
	 */
	public static void saveSlot(int slot) {
		byte[] record = null;

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bytes);
			Date date = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// MONTH counts from zero, hence the +1.
			months[slot] = calendar.get(Calendar.MONTH) + 1;
			days[slot] = calendar.get(Calendar.DAY_OF_MONTH);
			// 12-hour clock plus AM/PM gives the hour of the day
			hours[slot] = calendar.get(Calendar.HOUR) + calendar.get(Calendar.AM_PM) * 12;
			// Hour example: 3 PM gives HOUR 3 and AM_PM 1, so 3 + 12 = 15.
			minutes[slot] = calendar.get(Calendar.MINUTE);
			chapters[slot] = Game.chapter;
			// Writes level and gold to their own store and records the level in savedLevels before
			// the main record is built.
			saveMoney(slot);
			
			// Header order read by both loadSlot and restoreSlot: month, day, hour, minute,
			// chapter, progress, class, dialog index, total power.
			ds.writeInt(months[slot]);
			ds.writeInt(days[slot]);
			ds.writeInt(hours[slot]);
			ds.writeInt(minutes[slot]);
			ds.writeInt(Game.chapter);
			ds.writeInt(progress[slot]);
			ds.writeInt(GameCanvas.heroClass);
			ds.writeInt(GameCanvas.dialogIndex);
			ds.writeInt(Stats.getTotalPower());
			// Door rows use short counts and values; a null table or row writes 0, and an empty
			// row also writes 0, so each of them comes back as null.
			if (DoorTable.doorRecords != null) {
				ds.writeShort(DoorTable.doorRecords.length);

				for (int i = 0; i < DoorTable.doorRecords.length; ++i) {
					if (DoorTable.doorRecords[i] != null) {
						ds.writeShort(DoorTable.doorRecords[i].length);

						for (int j = 0; j < DoorTable.doorRecords[i].length; ++j) {
							ds.writeShort(DoorTable.doorRecords[i][j]);
						}
					}
					else {
						ds.writeShort(0);
					}
				}
			}
			else {
				ds.writeShort(0);
			}

			// Config.values as a count and its ints; count 0 makes restoreSlot set it to null.
			if (Config.values != null) {
				ds.writeInt(Config.values.length);

				for (int i = 0; i < Config.values.length; ++i) {
					ds.writeInt(Config.values[i]);
				}
			} else {
				ds.writeInt(0);
			}

			// Written without a count, so restoreSlot reads as many as the current statBonuses
			// array holds.
			for (int i = 0; i < Stats.statBonuses.length; ++i) {
				ds.writeInt(Stats.statBonuses[i]);
			}

			// Effects, equipment, skills, grid data and skill combos below share one form: a row
			// count, then per row a length and its ints, with 0 for a null row or table.
			if (Stats.effects != null) {
				ds.writeInt(Stats.effects.length);

				for (int i = 0; i < Stats.effects.length; ++i) {
					if (Stats.effects[i] != null) {
						ds.writeInt(Stats.effects[i].length);

						for (int j = 0; j < Stats.effects[i].length; ++j) {
							ds.writeInt(Stats.effects[i][j]);
						}
					} else {
						ds.writeInt(0);
					}
				}
			} else {
				ds.writeInt(0);
			}

			if (Stats.equipment != null) {
				ds.writeInt(Stats.equipment.length);

				for (int i = 0; i < Stats.equipment.length; ++i) {
					if (Stats.equipment[i] != null) {
						ds.writeInt(Stats.equipment[i].length);

						for (int j = 0; j < Stats.equipment[i].length; ++j) {
							ds.writeInt(Stats.equipment[i][j]);
						}
					} else {
						ds.writeInt(0);
					}
				}
			} else {
				ds.writeInt(0);
			}

			if (Stats.skills != null) {
				ds.writeInt(Stats.skills.length);

				for (int i = 0; i < Stats.skills.length; ++i) {
					if (Stats.skills[i] != null) {
						ds.writeInt(Stats.skills[i].length);

						for (int j = 0; j < Stats.skills[i].length; ++j) {
							ds.writeInt(Stats.skills[i][j]);
						}
					} else {
						ds.writeInt(0);
					}
				}
			} else {
				ds.writeInt(0);
			}

			if (GameCanvas.gridData != null) {
				ds.writeInt(GameCanvas.gridData.length);

				for (int i = 0; i < GameCanvas.gridData.length; ++i) {
					if (GameCanvas.gridData[i] != null) {
						ds.writeInt(GameCanvas.gridData[i].length);

						for (int j = 0; j < GameCanvas.gridData[i].length; ++j) {
							ds.writeInt(GameCanvas.gridData[i][j]);
						}
					} else {
						ds.writeInt(0);
					}
				}
			} else {
				ds.writeInt(0);
			}

			if (GameCanvas.flagValues != null) {
				ds.writeInt(GameCanvas.flagValues.length);

				for (int i = 0; i < GameCanvas.flagValues.length; ++i) {
					ds.writeInt(GameCanvas.flagValues[i]);
				}
			} else {
				ds.writeInt(0);
			}

			if (Stats.skillCombos != null) {
				ds.writeInt(Stats.skillCombos.length);

				for (int i = 0; i < Stats.skillCombos.length; ++i) {
					if (Stats.skillCombos[i] != null) {
						ds.writeInt(Stats.skillCombos[i].length);

						for (int j = 0; j < Stats.skillCombos[i].length; ++j) {
							ds.writeInt(Stats.skillCombos[i][j]);
						}
					} else {
						ds.writeInt(0);
					}
				}
			} else {
				ds.writeInt(0);
			}

			// Combo times are longs after an int count.
			if (Stats.comboTimes != null) {
				ds.writeInt(Stats.comboTimes.length);

				for (int i = 0; i < Stats.comboTimes.length; ++i) {
					ds.writeLong(Stats.comboTimes[i]);
				}
			} else {
				ds.writeInt(0);
			}

			// The placeholder 0 and the hero's x, y and state are written but restoreSlot reads
			// past them.
			ds.writeInt(0);
			ds.writeInt(Game.actors[0].xPos);
			ds.writeInt(Game.actors[0].getY());
			ds.writeInt(Game.actors[0].state);
			// Only the hero's, index 0, hp, mp and exp are stored here.
			ds.writeInt(Stats.hp[0]);
			ds.writeInt(Stats.mp[0]);
			ds.writeInt(Stats.exp[0]);

			for (int i = 0; i < stateBytes.length; ++i) {
				ds.writeByte(stateBytes[i]);
			}

			// View settings, which restoreSlot also copies into the ScreenManager saved fields.
			ds.writeInt(ScreenManager.scrollX);
			ds.writeInt(ScreenManager.scrollY);
			ds.writeInt(ScreenManager.zoom);
			ds.writeInt(ScreenManager.focusActorId);
			ds.writeBoolean(ScreenManager.visible);
			ds.writeBoolean(Shop.ready);
			// Set once the bytes are built, before the store write below.
			slotSaved[slot] = true;
			
			record = bytes.toByteArray();
			ds.close();
			ds = null;

		} catch (Exception e) {
		}

		try {
			RecordStore store = RecordStore.openRecordStore(recordPrefix + slot, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
				record = null;
			} else {
				store.addRecord(record, 0, record.length);
				record = null;
			}
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			
		}
		// After the main record the other per-slot records are written; restoreSlot reads the
		// item, task and shop ones but not the actor record, which needs its own loadActors call.
		ScreenManager.flushState();
		saveActors(slot);
		ItemStore.saveItems(slot);
		TaskManager.saveTasks(slot);
		Shop.saveShop(slot);
	}

	/**
	 * Returns true only when the slot record was found and read to the end; on a failure part-way,
	 * fields already read stay changed.
	 */
	public static boolean restoreSlot(int slot) {
		// Items, tasks and shop are loaded before the main record is even opened, so they change
		// even when this method returns false.
		ScreenManager.reloadState();
		ItemStore.loadItems(slot);
		TaskManager.loadTasks(slot);
		Shop.loadShop(slot);
		byte[] record = null;

		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(recordPrefix + slot, true)).getNumRecords() > 0) {
				DataInputStream ds;
				(ds = new DataInputStream(new ByteArrayInputStream(record = store.getRecord(1)))).readInt();
				ds.readInt();
				ds.readInt();
				ds.readInt();
				Game.chapter = ds.readInt();
				progress[slot] = ds.readInt();
				// Reads the separate money store, not this stream, so its place between reads
				// leaves the stream position alone.
				loadMoney(slot);
				
				GameCanvas.heroClass = ds.readInt();
				GameCanvas.dialogIndex = ds.readInt();
				powers[slot] = ds.readInt();

				int count;
				// Count 0 sets the door table to null; rows stored with length 0 stay null inside
				// a new table.
				if ((count = ds.readShort()) != 0) {
					DoorTable.doorRecords = null;
					DoorTable.doorRecords = new short[count][];

					for (int i = 0; i < DoorTable.doorRecords.length; ++i) {
						short length;
						if ((length = ds.readShort()) != 0) {
							DoorTable.doorRecords[i] = new short[length];

							for (int j = 0; j < length; ++j) {
								DoorTable.doorRecords[i][j] = ds.readShort();
							}
						}
					}
				} else {
					DoorTable.doorRecords = null;
				}

				if ((count = ds.readInt()) != 0) {
					Config.values = null;
					Config.values = new int[count];

					for (int i = 0; i < count; ++i) {
						Config.values[i] = ds.readInt();
					}
				} else {
					Config.values = null;
				}

				// Reads a fixed number of ints matching the current statBonuses length, as
				// saveSlot wrote them.
				for (int i = 0; i < Stats.statBonuses.length; ++i) {
					Stats.statBonuses[i] = ds.readInt();
				}

				if ((count = ds.readInt()) != 0) {
					Stats.effects = null;
					Stats.effects = new int[count][];

					for (int i = 0; i < Stats.effects.length; ++i) {
						int length;
						if ((length = ds.readInt()) != 0) {
							Stats.effects[i] = new int[length];

							for (int j = 0; j < length; ++j) {
								Stats.effects[i][j] = ds.readInt();
							}
						}
					}
				} else {
					Stats.effects = null;
				}

				if ((count = ds.readInt()) != 0) {
					Stats.equipment = null;
					Stats.equipment = new int[count][];

					for (int i = 0; i < Stats.equipment.length; ++i) {
						int length;
						if ((length = ds.readInt()) != 0) {
							Stats.equipment[i] = new int[length];

							for (int j = 0; j < length; ++j) {
								Stats.equipment[i][j] = ds.readInt();
							}
						}
					}
				} else {
					Stats.equipment = null;
				}

				if ((count = ds.readInt()) != 0) {
					Stats.skills = null;
					Stats.skills = new int[count][];

					for (int i = 0; i < Stats.skills.length; ++i) {
						int length;
						if ((length = ds.readInt()) != 0) {
							Stats.skills[i] = new int[length];

							for (int j = 0; j < length; ++j) {
								Stats.skills[i][j] = ds.readInt();
							}
						}
					}
				} else {
					Stats.skills = null;
				}

				if ((count = ds.readInt()) != 0) {
					GameCanvas.gridData = null;
					GameCanvas.gridData = new int[count][];

					for (int i = 0; i < GameCanvas.gridData.length; ++i) {
						int length;
						if ((length = ds.readInt()) != 0) {
							GameCanvas.gridData[i] = new int[length];

							for (int j = 0; j < length; ++j) {
								GameCanvas.gridData[i][j] = ds.readInt();
							}
						}
					}
				} else {
					GameCanvas.gridData = null;
				}

				if ((count = ds.readInt()) != 0) {
					GameCanvas.flagValues = null;
					GameCanvas.flagValues = new int[count];

					for (int i = 0; i < GameCanvas.flagValues.length; ++i) {
						GameCanvas.flagValues[i] = ds.readInt();
					}
				} else {
					GameCanvas.flagValues = null;
				}

				if ((count = ds.readInt()) != 0) {
					Stats.skillCombos = null;
					Stats.skillCombos = new int[count][];

					for (int i = 0; i < Stats.skillCombos.length; ++i) {
						int length;
						if ((length = ds.readInt()) != 0) {
							Stats.skillCombos[i] = new int[length];

							for (int j = 0; j < length; ++j) {
								Stats.skillCombos[i][j] = ds.readInt();
							}
						}
					}
				} else {
					Stats.skillCombos = null;
				}

				if ((count = ds.readInt()) != 0) {
					Stats.comboTimes = null;
					Stats.comboTimes = new long[count];

					for (int i = 0; i < count; ++i) {
						Stats.comboTimes[i] = ds.readLong();
					}
				} else {
					Stats.comboTimes = null;
				}

				// Skips the placeholder and the hero's position and state
				ds.readInt();
				ds.readInt();
				ds.readInt();
				ds.readInt();
				Stats.hp[0] = ds.readInt();
				Stats.mp[0] = ds.readInt();
				Stats.exp[0] = ds.readInt();

				for (int i = 0; i < stateBytes.length; ++i) {
					stateBytes[i] = ds.readByte();
				}
				
				ScreenManager.scrollX = ds.readInt();
				ScreenManager.scrollY = ds.readInt();
				ScreenManager.zoom = ds.readInt();
				ScreenManager.focusActorId = ds.readInt();
				ScreenManager.visible = ds.readBoolean();
				// Copies the just-read view values into the saved fields so both sets match after
				// a restore.
				ScreenManager.savedScrollX = ScreenManager.scrollX;
				ScreenManager.savedScrollY = ScreenManager.scrollY;
				ScreenManager.savedZoom = ScreenManager.zoom;
				ScreenManager.savedFocusActorId = ScreenManager.focusActorId;
				ScreenManager.savedVisible = ScreenManager.visible;
				Shop.ready = ds.readBoolean();

				ds.close();
				ds = null;
				record = null;
				store.closeRecordStore();
				store = null;
				// Set only on this success path.
				currentSlot = slot;
				return true;
			}
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			System.out.println("save:" + e.toString());
		}

		return false;
	}

	/**
	 * Writes the camera position, then for the hero only a marker of 1 and its fields, or a single
	 * 0 when actors[0] is null.
	 */
	private static void saveActors(int slot) {
		byte[] record = null;

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bytes);
			ds.writeInt(Game.cameraX);
			ds.writeInt(Game.cameraY);

			for (int i = 0; i <= 0; ++i) {
				Actor actor;
				if ((actor = Game.actors[0]) != null) {
					ds.writeInt(1);
					ds.writeInt(actor.facingScale);
					ds.writeInt(actor.baseScale);
					ds.writeInt(actor.hitOffset);
					ds.writeInt(actor.xPos);
					ds.writeInt(actor.yPos);
					ds.writeInt(actor.hp);
					if (actor.flags != null) {
						ds.writeInt(actor.flags.length);

						for (int j = 0; j < actor.flags.length; ++j) {
							ds.writeBoolean(actor.flags[j]);
						}
					} else {
						ds.writeInt(0);
					}

					// Hit values are written as single bytes, so only values in -128 to 127 come
					// back unchanged.
					ds.writeByte(actor.leftHit);
					ds.writeByte(actor.rightHit);
					ds.writeByte(actor.upHit);
					ds.writeByte(actor.downHit);
				} else {
					ds.writeInt(0);
				}
			}

			record = bytes.toByteArray();
			ds.close();
			ds = null;
		} catch (Exception e) {
		}

		try {
			RecordStore store = RecordStore.openRecordStore(recordPrefix + "Actor" + slot, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
				record = null;
			} else {
				store.addRecord(record, 0, record.length);
				record = null;
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the store has a record, whatever the marker says; needs actors[0] to exist
	 * when the marker is 1.
	 */
	public static boolean loadActors(int slot) {
		byte[] record = null;

		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(recordPrefix + "Actor" + slot, true)).getNumRecords() > 0) {
				DataInputStream ds = new DataInputStream(new ByteArrayInputStream(record = store.getRecord(1)));
				int count = 0;
				Game.cameraX = ds.readInt();
				Game.cameraY = ds.readInt();

				for (int i = 0; i <= 0; ++i) {
					Actor actor = Game.actors[0];
					if ((count = ds.readInt()) == 1) {
						actor.facingScale = ds.readInt();
						actor.baseScale = ds.readInt();
						actor.hitOffset = ds.readInt();
						actor.xPos = ds.readInt();
						actor.yPos = ds.readInt();
						actor.hp = ds.readInt();
						// A flag count of 0 keeps the actor's existing flags array instead of
						// clearing it.
						if ((count = ds.readInt()) != 0) {
							actor.flags = null;
							actor.flags = new boolean[count];

							for (int j = 0; j < count; ++j) {
								actor.flags[j] = ds.readBoolean();
							}
						}

						actor.leftHit = ds.readByte();
						actor.rightHit = ds.readByte();
						actor.upHit = ds.readByte();
						actor.downHit = ds.readByte();
					}
				}

				ds.close();
				
				ds = null;
				record = null;
				store.closeRecordStore();
				store = null;
				return true;
			}
			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
			System.out.println("save:" + e.toString());
		}

		// Reached on an empty store or an exception; clears currentSlot so no slot counts as
		// restored.
		currentSlot = -1;
		return false;
	}

	/**
	 * Stores the hero's level and gold under a name without recordPrefix, so different prefixes
	 * share these stores.
	 */
	public static void saveMoney(int slot) {
		byte[] record = null;

		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bytes);
			savedLevels[slot][0] = Stats.level[0];
			ds.writeInt(Stats.level[0]);
			ds.writeInt(ItemStore.gold);
			record = bytes.toByteArray();
			ds.close();
			ds = null;
		} catch (Exception e) {
		}

		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore("HEROLV_" + "Moaney" + slot, true)).getNumRecords() > 0) {
				store.setRecord(1, record, 0, record.length);
				record = null;
			} else {
				store.addRecord(record, 0, record.length);
				record = null;
			}

			store.closeRecordStore();
			store = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Sets level, savedLevels and gold from the slot's money store; an empty store or an error
	 * leaves all three unchanged.
	 */
	private static void loadMoney(int slot) {
		byte[] record = null;

		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore("HEROLV_" + "Moaney" + slot, true)).getNumRecords() > 0) {
				DataInputStream ds = new DataInputStream(new ByteArrayInputStream(record = store.getRecord(1)));
				// Sets the player's level and gold; loadSlot puts the player's own back.
				Stats.level[0] = ds.readInt();
				savedLevels[slot][0] = Stats.level[0];
				ItemStore.gold = ds.readInt();
				ds.close();
				ds = null;
				record = null;
				store.closeRecordStore();
				store = null;
				return;
			}

			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("save:" + e.toString());
		}
	}
}
