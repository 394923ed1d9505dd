package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * The player's inventory and gold. The inventory is an ordered list of slots, and each slot is an
 * int[6] laid out like a Stats.equipment row: item id, upgrade, count, quality, power and rank.
 * Slot indexes shift down when a slot is removed, and -1 always means "no slot".
 */
public final class ItemStore {
   private static final int ID = 0;
   private static final int UPGRADE = 1;
   private static final int COUNT = 2;
   private static final int QUALITY = 3;
   private static final int POWER = 4;
   private static final int RANK = 5;

   /**
    * Flat bonus per rank point, in the order hp, mp, attack, speed, defense, luck. Speed and
    * defense follow Stats: speed sums the armour column and defense the critical column.
    */
   private static final int[] RANK_STEPS = {10, 5, 2, 2, 1, 1};

   public static int gold;
   /**
    * Each element is an int[6]. loadItems swaps in a new Vector rather than refilling this one.
    */
   private static Vector slots = new Vector();
   private static int selectedSlot;

   /** Sets the selected-slot cursor, used when an unequipped item has no explicit slot. */
   public static void setSelectedSlot(int slot) {
      selectedSlot = slot;
   }

   public static int getSelectedSlot() {
      return selectedSlot;
   }

   /** Empties the inventory and sets gold and the cursor to 0, as a new game needs. */
   public static void clearAll() {
      slots.removeAllElements();
      gold = 0;
      selectedSlot = 0;
   }

   public static int getGold() {
      return gold;
   }

   public static void addGold(int amount) {
      gold += amount;
   }

   /** Callers check the price first; gold never goes below 0. */
   public static void spendGold(int amount) {
      gold -= amount;
      if (gold < 0) {
         gold = 0;
      }
   }

   public static int getSlotCount() {
      return slots.size();
   }

   /** The first slot holding itemId, or -1. */
   public static int findSlot(int itemId) {
      for (int i = 0; i < slots.size(); ++i) {
         // Matches by id only, so the first unit of an id is returned even when upgrade or quality
         // differ.
         if (getSlot(i)[ID] == itemId) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Adds count of itemId. A usable item (ItemTable.isUsable, e.g. potions 46-48 and badge 51)
    * joins the first slot with the same id; equipment gets one new slot of count 1 per unit.
    */
   public static void addItem(int itemId, int upgrade, int quality, int count) {
      // A negative id or a count of 0 or less adds nothing.
      if (itemId < 0 || count <= 0) {
         return;
      }
      if (ItemTable.isUsable(itemId)) {
         // Position -1 makes put append when no slot of this id exists yet.
         put(-1, new int[]{itemId, upgrade, count, quality, 0, 0});
      } else {
         for (int i = 0; i < count; ++i) {
            // Each unit gets its own slot with power and rank 0, so adding 3 of one equipment id
            // makes three slots.
            put(-1, new int[]{itemId, upgrade, 1, quality, 0, 0});
         }
      }
   }

   /**
    * Puts back a whole slot (an unequipped Stats.equipment row). It goes right after position, so
    * the item at position keeps its index; a position outside the list appends it.
    */
   public static void addItem(int position, int itemId, int upgrade, int count, int quality, int power, int rank) {
      if (itemId < 0 || count <= 0) {
         return;
      }
      put(position, new int[]{itemId, upgrade, count, quality, power, rank});
   }

   private static void put(int position, int[] slot) {
      // A usable item merges into the first slot of its id whatever the position; the new slot's
      // upgrade, quality, power and rank are dropped.
      if (ItemTable.isUsable(slot[ID])) {
         int existing = findSlot(slot[ID]);
         if (existing != -1) {
            getSlot(existing)[COUNT] += slot[COUNT];
            return;
         }
      }
      if (position >= 0 && position < slots.size()) {
         // Inserted after position: with slots A, B, C and position 0 the order becomes A, new, B,
         // C.
         slots.insertElementAt(slot, position + 1);
      } else {
         slots.addElement(slot);
      }
   }

   /** Changes the count of a slot by delta, removing the slot when its count drops to 0 or less. */
   public static void adjustSlot(int slot, int delta) {
      if (slot < 0 || slot >= slots.size()) {
         return;
      }
      int[] row = getSlot(slot);
      row[COUNT] += delta;
      // Removal shifts every later index down by one; the cursor is pulled back only when it now
      // points past the end.
      if (row[COUNT] <= 0) {
         slots.removeElementAt(slot);
         if (selectedSlot >= slots.size()) {
            // With the list empty the cursor stays at 0.
            selectedSlot = slots.size() > 0 ? slots.size() - 1 : 0;
         }
      }
   }

   private static int[] getSlot(int slot) {
      return (int[])slots.elementAt(slot);
   }

   private static int getField(int slot, int field, int none) {
      // A slot out of range, -1 included, returns the caller's none value instead of throwing.
      return slot < 0 || slot >= slots.size() ? none : getSlot(slot)[field];
   }

   /** The item id in slot, or -1 for no slot (ItemTable getters accept -1). */
   public static int getItemId(int slot) {
      return getField(slot, ID, -1);
   }

   public static int getItemUpgrade(int slot) {
      return getField(slot, UPGRADE, 0);
   }

   public static int getItemCount(int slot) {
      return getField(slot, COUNT, 0);
   }

   /** Colour tier 0 to 4, as ItemTable.getColorTag expects; -1 for no slot. */
   public static int getItemQuality(int slot) {
      return getField(slot, QUALITY, -1);
   }

   public static int getItemPower(int slot) {
      return getField(slot, POWER, 0);
   }

   public static int getItemRank(int slot) {
      return getField(slot, RANK, 0);
   }

   private static int rankBonus(int rank, int stat) {
      // Rank 0 or below gives nothing. Rank 3 gives hp +30, mp +15, attack +6, speed +6, defense
      // +3, luck +3.
      return rank > 0 ? rank * RANK_STEPS[stat] : 0;
   }

   public static int getRankHpBonus(int rank) {
      return rankBonus(rank, 0);
   }

   public static int getRankMpBonus(int rank) {
      return rankBonus(rank, 1);
   }

   public static int getRankAttackBonus(int rank) {
      return rankBonus(rank, 2);
   }

   public static int getRankSpeedBonus(int rank) {
      return rankBonus(rank, 3);
   }

   public static int getRankDefenseBonus(int rank) {
      return rankBonus(rank, 4);
   }

   public static int getRankLuckBonus(int rank) {
      return rankBonus(rank, 5);
   }

   /** True when the slot's item carries a rank, whose bonuses getAttributeText lists. */
   public static boolean hasModifiers(int slot) {
      return getItemRank(slot) > 0;
   }

   /** Levels taken off the use-level requirement; no item has any, so always null. */
   public static int[] getRequirementReduction(int slot) {
      return null;
   }

   /**
    * The slot's rank bonuses, one line each ending in "\n", labelled like ItemTable's stat lines.
    * Empty for no slot or rank 0.
    */
   public static String getAttributeText(int slot) {
      int rank = getItemRank(slot);
      if (rank <= 0) {
         return "";
      }
      StringBuffer text = new StringBuffer();
      text.append("sinh mạng thượng hạn +").append(getRankHpBonus(rank)).append(" \n");
      text.append("ma lực thượng hạn +").append(getRankMpBonus(rank)).append(" \n");
      text.append("công kích +").append(getRankAttackBonus(rank)).append(" \n");
      // This line shows the speed bonus and the next the defense bonus, following the column
      // mapping noted at RANK_STEPS.
      text.append("chống cự +").append(getRankSpeedBonus(rank)).append(" \n");
      text.append("bạo kích +").append(getRankDefenseBonus(rank)).append(" \n");
      text.append("may mắn +").append(getRankLuckBonus(rank)).append(" \n");
      return text.toString();
   }

   /**
    * Record layout: int gold, short slot count, then six ints per slot in field order. The store
    * is SaveManager.recordPrefix + "_Item" + slot, record 1.
    */
   public static void saveItems(int slot) {
      byte[] saveBuffer = null;

      try {
         ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
         DataOutputStream outputStream = new DataOutputStream(arrayStream);
         outputStream.writeInt(gold);
         // The count goes out as a short and loadItems reads it back signed, so it must stay below
         // 32768.
         outputStream.writeShort(slots.size());
         for (int i = 0; i < slots.size(); ++i) {
            int[] row = getSlot(i);
            // Six ints per slot; loadItems reads exactly six, so the slot width is part of the
            // record format.
            for (int j = 0; j < row.length; ++j) {
               outputStream.writeInt(row[j]);
            }
         }
         // Any exception before this leaves saveBuffer null, and then nothing is written.
         saveBuffer = arrayStream.toByteArray();
         outputStream.close();
      } catch (Exception e) {
      }

      if (saveBuffer == null) {
         return;
      }

      // Every RMS failure is swallowed, so the caller cannot tell that a save failed.
      try {
         RecordStore store = RecordStore.openRecordStore(main.SaveManager.recordPrefix + "_Item" + slot, true);
         // The store holds a single record; the first addRecord in a new store gets id 1, which
         // later saves overwrite.
         if (store.getNumRecords() > 0) {
            store.setRecord(1, saveBuffer, 0, saveBuffer.length);
         } else {
            store.addRecord(saveBuffer, 0, saveBuffer.length);
         }
         store.closeRecordStore();
      } catch (Exception e) {
      }
   }

   /**
    * Reads the record written by saveItems. The inventory is replaced only after the whole record
    * reads cleanly; with no record the current inventory and gold are kept.
    */
   public static void loadItems(int slot) {
      RecordStore store = null;

      try {
         // Opened with create set, so loading a slot never saved makes an empty store and keeps
         // the current inventory.
         store = RecordStore.openRecordStore(main.SaveManager.recordPrefix + "_Item" + slot, true);
         if (store.getNumRecords() > 0) {
            DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            int savedGold = dataStream.readInt();
            int count = dataStream.readShort();
            // Rows go into a new Vector, so a short or corrupt record throws before gold or slots
            // change.
            Vector loaded = new Vector();
            for (int i = 0; i < count; ++i) {
               int[] row = new int[6];
               for (int j = 0; j < row.length; ++j) {
                  row[j] = dataStream.readInt();
               }
               loaded.addElement(row);
            }
            dataStream.close();
            gold = savedGold;
            slots = loaded;
            // The cursor goes back to 0 because old indexes no longer match the loaded slots.
            selectedSlot = 0;
         }
      } catch (Exception e) {
         System.out.println("save:" + e.toString());
      }

      // Closed in every case, including after a read failure.
      try {
         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
      }
   }
}
