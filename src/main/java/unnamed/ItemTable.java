/*
 * Holds a fixed table of item statistics, indexed by item id, and turns it into icon drawings,
 * colour tags and formatted info text. Column getters each read one cell of the stats table. The
 * two builders call those getters in a fixed order and append labelled lines to a StringBuffer.
 * Name and description text come from a parallel label array at positions 2*id and 2*id+1. Info
 * text uses inline colour markup: "0x" plus six hex digits opens a colour and "^" closes it.
 * Requirement lines compare against Stats.level[0], while quality, requirement reduction,
 * attribute text and stack counts come from ItemStore.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, and the class only reads the table data; nothing here writes to stats
 * after it is built.
 */
public final class ItemTable {
   /**
    * Each row is one item, and the row index is the item id. Its 21 columns are read by the
    * getters: 0 type, 1 max HP, 2 max magic, 3 attack, 4 defense, 5 critical, 6 luck, 7 weapon
    * effect, 8 set group, 9 name colour index, 10 price, 11 to 13 required ranks, 14 equip
    * position, 15 icon index, 16 duration, 17 cooldown, 18 HP restore, 19 magic restore, 20 equip
    * actor type. Every value must fit in a short, and the largest price here is 32000.
    */
   private static short[][] stats = new short[][]{
      {2, 0, 0, 4, 0, 0, 0, 0, 0, 0, 200, 1, 0, 0, 0, 42, 0, 0, 0, 0, 3},
      {2, 0, 0, 8, 0, 0, 0, 0, 0, 0, 450, 1, 0, 0, 0, 42, 0, 0, 0, 0, 2},
      {2, 0, 15, 0, 5, 5, 0, 0, 0, 0, 300, 1, 0, 0, 2, 16, 0, 0, 0, 0, -1},
      {2, 60, 0, 0, 5, 0, 0, 0, 0, 0, 300, 1, 0, 0, 1, 0, 0, 0, 0, 0, -1},
      {2, 0, 0, 15, 2, 0, 2, 0, 0, 0, 650, 10, 0, 0, 0, 39, 0, 0, 0, 0, 3},
      {2, 150, 0, 0, 0, 5, 7, 0, 0, 0, 800, 10, 0, 0, 3, 19, 0, 0, 0, 0, 2},
      {2, 80, 0, 0, 15, 0, 0, 0, 0, 0, 800, 10, 0, 0, 1, 3, 0, 0, 0, 0, 19},
      {2, 0, 0, 22, 4, 2, 4, 0, 0, 0, 1250, 10, 0, 0, 0, 39, 0, 0, 0, 0, 3},
      {2, 100, 0, 0, 25, 0, 0, 0, 0, 0, 1200, 10, 0, 0, 1, 3, 0, 0, 0, 0, -1},
      {2, 0, 60, 0, 0, 10, 0, 0, 0, 0, 700, 10, 0, 0, 2, 15, 0, 0, 0, 0, -1},
      {2, 90, 25, 0, 8, 5, 0, 0, 0, 0, 1000, 10, 0, 0, 3, 18, 0, 0, 0, 0, -1},
      {2, 200, 0, 0, 0, 3, 0, 0, 0, 0, 1400, 10, 0, 0, 3, 21, 0, 0, 0, 0, -1},
      {2, 70, 7, 7, 7, 7, 7, 0, 0, 0, 1700, 10, 0, 0, 3, 31, 0, 0, 0, 0, -1},
      {2, 0, 0, 42, 0, 0, 0, 1, 0, 0, 3500, 10, 0, 0, 0, 41, 0, 0, 0, 0, 67},
      {2, 150, 0, 0, 32, 0, 5, 0, 0, 0, 1600, 20, 0, 0, 1, 6, 0, 0, 0, 0, 68},
      {2, 0, 0, 70, 0, 0, 0, 0, 0, 0, 1200, 20, 0, 0, 0, 42, 0, 0, 0, 0, 2},
      {2, 0, 0, 75, 10, 9, 0, 0, 0, 0, 1800, 20, 0, 0, 0, 39, 0, 0, 0, 0, 2},
      {2, 0, 0, 0, 0, 7, 27, 0, 0, 0, 777, 20, 0, 0, 3, 34, 0, 0, 0, 0, -1},
      {2, 0, 40, 68, 0, 0, 0, 3, 0, 0, 4000, 20, 0, 0, 0, 40, 0, 0, 0, 0, 68},
      {2, 0, 150, 0, 0, 12, 10, 0, 0, 0, 2000, 20, 0, 0, 2, 16, 0, 0, 0, 0, -1},
      {2, 355, 0, 0, 10, 0, 0, 0, 0, 0, 2200, 20, 0, 0, 3, 29, 0, 0, 0, 0, -1},
      {2, 0, 0, 10, 0, 5, 20, 0, 0, 0, 2200, 25, 0, 0, 3, 33, 0, 0, 0, 0, -1},
      {2, 0, 0, 0, 0, 25, 0, 0, 0, 0, 2000, 25, 0, 0, 3, 20, 0, 0, 0, 0, 69},
      {2, 500, 0, 0, 38, 0, 0, 0, 0, 0, 2800, 25, 0, 0, 1, 1, 0, 0, 0, 0, 19},
      {2, 120, 20, 12, 12, 12, 12, 0, 0, 0, 4000, 25, 0, 0, 3, 22, 0, 0, 0, 0, 2},
      {2, 0, 50, 88, 25, 0, 0, 7, 0, 0, 7800, 25, 0, 0, 0, 37, 0, 0, 0, 0, 19},
      {2, 700, 100, 0, 39, 0, 0, 0, 0, 0, 4500, 30, 0, 0, 1, 4, 0, 0, 0, 0, -1},
      {2, 0, 0, 1, 0, 20, 150, 0, 0, 0, 4600, 30, 0, 0, 0, 42, 0, 0, 0, 0, 19},
      {2, 0, 100, 0, 0, 15, 40, 0, 0, 0, 5000, 30, 0, 0, 2, 13, 0, 0, 0, 0, -1},
      {2, 1200, 0, 0, 40, 0, 0, 0, 0, 0, 5000, 30, 0, 0, 1, 2, 0, 0, 0, 0, -1},
      {2, 900, 0, 30, 0, 0, 0, 0, 0, 0, 4500, 40, 0, 0, 1, 7, 0, 0, 0, 0, -1},
      {2, 500, 50, 25, 25, 15, 25, 0, 0, 0, 9000, 40, 0, 0, 3, 30, 0, 0, 0, 0, 3},
      {2, 0, 0, 0, 0, 0, 0, 0, 40, 0, 20000, 40, 0, 0, 3, 27, 0, 0, 0, 0, 19},
      {2, 0, 0, 0, 0, 45, 30, 0, 0, 0, 9000, 40, 0, 0, 3, 28, 0, 0, 0, 0, 2},
      {2, 1000, 120, 0, 40, 10, 0, 0, 0, 0, 10000, 40, 0, 0, 3, 36, 0, 0, 0, 0, -1},
      {2, 0, 40, 150, 40, 0, 0, 4, 0, 0, 25000, 40, 0, 0, 0, 40, 0, 0, 0, 0, 68},
      {2, 0, 100, 120, 0, 0, 0, 5, 0, 0, 22000, 40, 0, 0, 0, 38, 0, 0, 0, 0, 62},
      {2, 0, 0, 255, 0, 0, 0, 0, 0, 0, 20000, 50, 0, 0, 0, 39, 0, 0, 0, 0, 2},
      {2, 0, 0, 199, 0, 20, 20, 2, 0, 0, 27000, 50, 0, 0, 0, 41, 0, 0, 0, 0, 67},
      {2, 0, 255, 0, 0, 70, 0, 0, 0, 0, 30000, 50, 0, 0, 2, 14, 0, 0, 0, 0, -1},
      {2, 3000, 100, 0, 0, 50, 0, 0, 0, 0, 30000, 50, 0, 0, 3, 12, 0, 0, 0, 0, 68},
      {2, 1500, 0, 180, 0, 0, 0, 0, 0, 0, 30000, 50, 0, 0, 3, 32, 0, 0, 0, 0, 69},
      {2, 2000, 0, 0, 200, 0, 0, 0, 0, 0, 28000, 50, 0, 0, 1, 5, 0, 0, 0, 0, -1},
      {2, 0, 200, 0, 0, 0, 377, 0, 0, 0, 28000, 50, 0, 0, 3, 25, 0, 0, 0, 0, -1},
      {2, 0, 0, 200, 0, 40, 0, 6, 0, 0, 31000, 50, 0, 0, 0, 38, 0, 0, 0, 0, 62},
      {2, 0, 0, 0, 0, 0, 0, 8, 0, 0, 30000, 40, 0, 0, 0, 37, 0, 0, 0, 0, 19},
      {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 0, 0, 0, -1, 8, 0, 20, 300, 0, -1},
      {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 500, 0, 0, 0, -1, 9, 0, 20, 0, 200, -1},
      {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2000, 0, 0, 0, -1, 10, 0, 0, 3000, 1000, -1},
      {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1000, 0, 0, 0, -1, 11, 0, 0, 0, 0, -1},
      {1, 50, 0, 0, 0, 0, 0, 0, 0, 0, 4000, 0, 0, 0, -1, 24, 0, 0, 0, 0, -1},
      {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, -1, 11, 0, 0, 0, 0, -1},
      {2, 0, 0, 2, 2, 0, 0, 4, 0, 0, 1000, 1, 0, 0, 0, 40, 0, 0, 0, 0, 68},
      {2, 1200, 60, 200, 100, 20, 0, 4, 0, 0, 32000, 1, 0, 0, 0, 40, 0, 0, 0, 0, 68}
   };

   static {
      // allocated but never stored
      short[][] emptyRows = {new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0]};
   }

   /**
    * Picks the cell from the item's icon index, using the icon-index column (15) of the stats
    * table; the final 3 is passed through to ImageUtil.drawRegion unchanged.
    */
   public static void drawItemIcon(Graphics graphics, Image icons, int x, int y, int itemId, int unusedFlags) {
      // icons are 16x16 cells, 13 to a row
      int iconIndex = getIconIndex(itemId);
      // Since % binds tighter than <<, the source origin is ((index % 13) * 16, (index / 13) *
      // 16); for example icon 42 gives column 3 and row 3, so the region starts at (48, 48).
      ImageUtil.drawRegion(graphics, icons, x, y, iconIndex % 13 << 4, iconIndex / 13 << 4, 16, 16, 3);
   }

   /**
    * Builds a new array on every call, holding one name/description pair per stats row in row
    * order: 54 pairs, so the name of id n is at 2n and its description at 2n+1. An empty string
    * means the item has no description, and non-empty descriptions already carry their own colour
    * markup.
    */
   private static final String[] getLabels() {
      return new String[]{"trường kiếm", "", "trường kiếm nhị", "0xF3AC3E trường kiếm cải tạo sau càng thêm sắc bén , giá cả cũng hơi đắt một chút . ^", "bạc trắng chiếc nhẫn", "", "nhẹ khôi giáp", "0xF3AC3E dễ dàng phương tiện , 300 một món . ^", "kỵ sĩ kiếm", "0xF3AC3E dầy cộm nặng nề đích kỵ sĩ kiếm , hơi mang một ít phòng ngự . ^", "phỉ thúy giây chuyền", "", "đồng xanh khôi giáp", "", "kỵ sĩ kiếm nhị", "0xF3AC3E cải tạo sau đích kỵ sĩ kiếm , càng thêm sắc bén . ^", "đồng xanh khôi giáp nhị", "0xF3AC3E đồng xanh khôi giáp đích cải lương bản . ^", "lam kim chiếc nhẫn", "0xF3AC3E ẩn chứa ma có thể đích kim chiếc nhẫn . ^", "băng tâm giây chuyền", "", "sinh mạng giây chuyền", "0xF3AC3E ngực cơ tượng trưng sinh mệnh lực . ^", "trụy tháng đồ trang sức", "", "bạo liệt chi nhận", "0xF3AC3E công kích địch nhân sẽ có thấp xác suất phát sinh nổ tung . ^", "thiết giáp chiến y", "", "trường kiếm tam", "0xF3AC3E trường kiếm đích cuối cùng cải tạo bản bổn . ^", "kỵ sĩ kiếm tam", "0xF3AC3E kỵ sĩ kiếm cuối cùng cải tạo bản bổn . ^", "may mắn linh đang", "", "băng quan táng thần kiếm", "0xF3AC3E công kích địch nhân sẽ có thấp xác suất phát sinh đông . ^", "tinh luyện chiếc nhẫn", "", "đồng xanh huy chương", "", "đỏ thắm huy chương", "", "lá đỏ ngực sức", "", "kỵ sĩ khải", "", "mắt mèo giây chuyền", "", "hắc diệu thạch kiếm", "0xF3AC3E trong truyền thuyết anh hùng mới có thể rút ra đích bảo kiếm . công kích trung địch nhân hấp thu 1 điểm ma lực . ^", "ma kỵ sĩ khải", "0xF3AC3E kèm theo ma lực đích khôi giáp , rất hiếm thấy . ^", "quỷ sát kiếm", "0xF3AC3E dựa vào vận khí bộc phát đích vũ khí . ^", "long mắt chiếc nhẫn", "", "thánh quang khải", "", "xích võ sĩ khải", "0xF3AC3E màu đỏ khôi giáp kích thích dũng sĩ đích tiềm năng . ^", "sư tử tưởng chương", "0xF3AC3E quốc vương ba tưởng chương một trong . ^", "kim tệ tưởng chương", "0xF3AC3E quốc vương ba tưởng chương chi hai . ^", "phong chi tưởng chương", "0xF3AC3E quốc vương ba tưởng chương chi ba . ^", "thủy tinh chớ châm", "", "sương chi đau thương", "0xF3AC3E phát ra hàn khí bức người , công kích địch nhân sẽ có trung xác suất phát sinh đông . ^", "tiếng sấm ma kiếm", "0xF3AC3E công kích địch nhân cuối cùng một kích sẽ buông thả phạm vi tia chớp . ^", "tinh luyện kim loại kiếm", "0xF3AC3E lực công kích cao nhất vũ khí , bất quá chỉ có công kích thuộc tính ^", "luyện ngục", "0xF3AC3E công kích địch nhân lúc cuối cùng một kích sẽ phát sinh nổ tung . ^", "thánh long chiếc nhẫn", "0xF3AC3E thánh giáo sáu bảo một trong . ^", "linh hữu thập tự giá", "0xF3AC3E thánh giáo sáu bảo chi hai . ^", "kim lá chắn huy chương", "0xF3AC3E cao nhất kỵ sĩ vinh dự , ban hành cho ngoan cường dũng sĩ . ^", "thánh kim khải", "0xF3AC3E thánh giáo sáu bảo chi ba . ^", "chiêm tinh cầu", "0xF3AC3E thánh giáo sáu bảo chi bốn . ^", "phách lôi xé trời nhận", "0xF3AC3E thánh giáo sáu bảo chi năm . ^", "A Tu La ma kiếm", "0xF3AC3E thánh giáo sáu bảo chi sáu . ^", "trị liệu bình thuốc", "0xF3AC3E bình thường thuốc chữa thương , trị liệu 300 sinh mạng . ^", "ma lực bình thuốc", "0xF3AC3E có thể khôi phục ma lực đích nước thuốc , khôi phục 200 ma lực . ^", "thần kỳ bình thuốc", "0xF3AC3E cụ hữu thần thánh lực lượng nước thuốc , khôi phục 3000 sinh mạng 1000 ma lực . ^", "ma loại", "0xF3AC3E cường hóa cần đích tài liệu . ^", "sinh mạng chi loại", "0xF3AC3E có thể tăng cường 50 điểm sinh mạng thượng hạn . ^", "ma giáo huy nhớ", "phát ra ma khí huy nhớ , có đặc thù cách dùng . ^", "bắc băng kiếm", "phát ra hàn băng khí đích vũ khí cùng lá chắn . ^", "hi ngói bảo vệ", "phá hư thiên giới thăng bằng đích thần bí vũ khí . ^"};
   }

   /**
    * Valid colour indices are 0 to 4; callers pass -1 for "no colour", and that value must be
    * handled before indexing, as the two methods below do.
    */
   private static String[] getColorCodes() {
      return new String[]{"ffffff", "59BF4A", "1036F7", "9772BB", "F3AC3E"};
   }

   public static final String getColorTag(int colorIndex) {
      // Produces the markup prefix the info builders put in front of a name; for example index 4
      // gives "0xF3AC3E", the same tag the descriptions start with. An index above 4 throws
      // ArrayIndexOutOfBoundsException.
      return colorIndex == -1 ? "" : new StringBuffer("0x").append(getColorCodes()[colorIndex]).toString();
   }

   public static final int getColorValue(int colorIndex) {
      // Parses the same hex code as an RGB int; index 0 ("ffffff") gives 16777215, and -1 gives 0
      // (black) instead of throwing.
      return colorIndex == -1 ? 0 : Integer.parseInt(getColorCodes()[colorIndex], 16);
   }

   /**
    * Entry point for an info popup. The name colour comes from the item's own table column when
    * qualityRef is negative, and from ItemStore.getItemQuality(qualityRef) otherwise, so a
    * per-instance quality can recolour the name.
    */
   public static final String getItemInfo(int itemId, int level, boolean showDescription, boolean showPrice, int instanceId, int qualityRef) {
      int colorIndex;
      if(qualityRef < 0) {
         colorIndex = getNameColorIndex(itemId);
      } else {
         colorIndex = ItemStore.getItemQuality(qualityRef);
      }

      // Renders with level 1, with description and list price shown (priceOverride -1) and the
      // item treated as identified.
      return buildItemInfo(itemId, 1, true, true, instanceId, colorIndex, -1, true);
   }

   /**
    * Builds the full info text for one item. The sections are added in this order: coloured name
    * header, level, equip slot, HP, magic, attack, defence, critical, luck, duration, required
    * rank, cooldown, attribute text, prices and description. Each stat line appears only when its
    * column is non-zero (or non-negative for the slot). Stat values pass through scaleStat, so a
    * level above 1 inflates what is shown but not the table.
    */
   public static final String buildItemInfo(int itemId, int level, boolean showDescription, boolean showPrice, int instanceId, int colorIndex, int priceOverride, boolean identified) {
      // Ids outside 0 to stats.length-1 get a fixed fallback message instead of reaching the
      // getters, which check only for negative ids and would throw on ids past the end.
      if(itemId >= 0 && itemId < stats.length) {
         StringBuffer info;
         (info = new StringBuffer()).append(getColorTag(colorIndex)).append(getName(itemId)).append("：^\n");
         if(level > 1) {
            info.append("cấp bậc :").append(level).append(" \n");
         }

         // A negative equip position means the item goes in no slot; consumable rows (type 1) hold
         // -1 here, so they get no slot line.
         if(getEquipPosition(itemId) >= 0) {
            info.append("trang bị vị trí :").append(Stats.getEquipSlotName(getEquipPosition(itemId))).append(" \n");
         }

         // A positive value is a flat bonus. A negative one is shown as a percentage, and because
         // scaleStat works on the absolute value, a cell of -10 at level 1 prints "+10%".
         if(getMaxHpBonus(itemId) > 0) {
            info.append("sinh mạng thượng hạn +").append(scaleStat(getMaxHpBonus(itemId), level)).append(" \n");
         } else if(getMaxHpBonus(itemId) < 0) {
            info.append("sinh mạng thượng hạn +").append(scaleStat(getMaxHpBonus(itemId), level)).append("% \n");
         }

         // Restore columns (18 and 19) follow the same flat/percent split, but only consumable
         // rows fill them; for example row 46 restores 300 HP.
         if(getHpRestore(itemId) > 0) {
            info.append("sinh mạng +").append(scaleStat(getHpRestore(itemId), level)).append(" \n");
         } else if(getHpRestore(itemId) < 0) {
            info.append("sinh mạng khôi phục").append(scaleStat(getHpRestore(itemId), level)).append("% \n");
         }

         if(getMaxMagicPower(itemId) > 0) {
            info.append("ma lực thượng hạn +").append(scaleStat(getMaxMagicPower(itemId), level)).append(" \n");
         } else if(getMaxMagicPower(itemId) < 0) {
            info.append("ma lực thượng hạn +").append(scaleStat(getMaxMagicPower(itemId), level)).append("% \n");
         }

         if(getMagicRestore(itemId) > 0) {
            info.append("ma lực +").append(scaleStat(getMagicRestore(itemId), level)).append(" \n");
         } else if(getMagicRestore(itemId) < 0) {
            info.append("ma lực khôi phục").append(scaleStat(getMagicRestore(itemId), level)).append("% \n");
         }

         if(getAttack(itemId) > 0) {
            info.append("công kích +").append(scaleStat(getAttack(itemId), level)).append(" \n");
         }

         if(getDefense(itemId) > 0) {
            info.append("chống cự +").append(scaleStat(getDefense(itemId), level)).append(" \n");
         }

         if(getCritical(itemId) > 0) {
            info.append("bạo kích +").append(scaleStat(getCritical(itemId), level)).append(" \n");
         }

         if(getLuck(itemId) > 0) {
            info.append("may mắn +").append(scaleStat(getLuck(itemId), level)).append(" \n");
         }

         if(getDurationBonus(itemId) > 0) {
            info.append("kéo dài thời gian :").append(getDurationBonus(itemId)).append(" \n");
         }

         // Only the first required rank is shown. A rank of 0 means no requirement, so the whole
         // block is skipped for those items.
         if(getRequiredRanks(itemId)[0] > 0) {
            if(ItemStore.hasModifiers(instanceId)) {
               if(ItemStore.getRequirementReduction(instanceId) == null || ItemStore.getRequirementReduction(instanceId)[0] <= 0) {
                  // Opens a red colour run when the player's first level is below the requirement;
                  // the following "^" closes it, so only the requirement line turns red.
                  if(Stats.level[0] < getRequiredRanks(itemId)[0]) {
                     info.append("0xff0000");
                  }

                  info.append("sử dụng cấp bậc :").append(getRequiredRanks(itemId)[0]).append("^");
               } else {
                  // With a positive reduction, the check uses the reduced gap. Required 40, level
                  // 35 and reduction 5 gives 40 < 40, which is false, so the line stays
                  // uncoloured, and the reduction is printed in green as "(-5)".
                  if(Stats.level[0] + ItemStore.getRequirementReduction(instanceId)[0] < getRequiredRanks(itemId)[0]) {
                     info.append("0xff0000");
                  }

                  info.append("sử dụng cấp bậc :").append(getRequiredRanks(itemId)[0]).append("0x59BF4A(-").append(ItemStore.getRequirementReduction(instanceId)[0]).append(")^");
               }
            } else {
               if(Stats.level[0] < getRequiredRanks(itemId)[0]) {
                  info.append("0xff0000");
               }

               info.append("sử dụng cấp bậc :").append(getRequiredRanks(itemId)[0]).append("^");
            }

            info.append("\n");
         }

         if(getCooldown(itemId) > 0) {
            // The cooldown cell is printed with one decimal place by splitting it with /10 and
            // %10; 20 prints "2", and 25 would print "2.5", the fraction being added only when it
            // is non-zero.
            info.append("lãnh lại thời gian :").append(getCooldown(itemId) / 10);
            if(getCooldown(itemId) % 10 != 0) {
               info.append(".");
               info.append(getCooldown(itemId) % 10);
            }

            info.append("giây \n");
         }

         // Identified items show ItemStore's attribute text in green. Otherwise a fixed green
         // notice is shown instead, and the attribute text is never fetched.
         if(identified) {
            info.append("0x59BF4A").append(ItemStore.getAttributeText(instanceId)).append("^");
         } else {
            info.append("0x59BF4A không giám định ^").append("\n");
         }

         // A negative priceOverride shows the table price and the sell price, which is a quarter
         // of it. A non-negative override replaces the price line and drops the sell line. Either
         // way, nothing is shown for items priced 0 or when showPrice is false.
         if(priceOverride < 0) {
            if(getPrice(itemId) > 0 && showPrice) {
               info.append("đan giới :").append(getPrice(itemId)).append(" \n");
            }

            if(getPrice(itemId) > 0 && showPrice) {
               info.append("bán ra đan giới :").append(getSellPrice(itemId)).append(" \n");
            }
         } else if(getPrice(itemId) > 0 && showPrice) {
            info.append("đan giới :").append(priceOverride).append(" \n");
         }

         if(showDescription) {
            // Appended last, because descriptions start with their own colour tag and end with
            // "^".
            info.append(getDescription(itemId));
         }

         return info.toString();
      } else {
         return "vô vật phẩm tin tức .";
      }
   }

   /**
    * Variant of buildItemInfo with fixed settings: level 1, description shown, prices hidden,
    * instance id -1 and the table name colour. It differs in its header, which adds a stack count
    * for usable items, and in always appending the attribute text.
    */
   public static final String buildItemDetail(int itemId, int countRef, int ignoredIndex, boolean ignoredFlag, boolean ignoredOption) {
      int level = 1;
      boolean showDescription = true;
      boolean showPrice = false;
      int instanceId = -1;
      int colorIndex = getNameColorIndex(itemId);
      if(itemId >= 0 && itemId < stats.length) {
         StringBuffer info;
         (info = new StringBuffer()).append(getColorTag(colorIndex)).append(getName(itemId)).append(isUsable(itemId)?(new StringBuffer("(")).append(ItemStore.getItemCount(countRef)).append(")：^\n").toString():"：^\n");
         if(level > 1) {
            info.append("cấp bậc :").append(level).append(" \n");
         }

         if(getEquipPosition(itemId) >= 0) {
            info.append("trang bị vị trí :").append(Stats.getEquipSlotName(getEquipPosition(itemId))).append(" \n");
         }

         if(getMaxHpBonus(itemId) > 0) {
            info.append("sinh mạng thượng hạn +").append(scaleStat(getMaxHpBonus(itemId), level)).append(" \n");
         } else if(getMaxHpBonus(itemId) < 0) {
            info.append("sinh mạng thượng hạn +").append(scaleStat(getMaxHpBonus(itemId), level)).append("% \n");
         }

         if(getHpRestore(itemId) > 0) {
            info.append("sinh mạng +").append(scaleStat(getHpRestore(itemId), level)).append(" \n");
         } else if(getHpRestore(itemId) < 0) {
            info.append("sinh mạng khôi phục").append(scaleStat(getHpRestore(itemId), level)).append("% \n");
         }

         if(getMaxMagicPower(itemId) > 0) {
            info.append("ma lực thượng hạn +").append(scaleStat(getMaxMagicPower(itemId), level)).append(" \n");
         } else if(getMaxMagicPower(itemId) < 0) {
            info.append("ma lực thượng hạn +").append(scaleStat(getMaxMagicPower(itemId), level)).append("% \n");
         }

         if(getMagicRestore(itemId) > 0) {
            info.append("ma lực +").append(scaleStat(getMagicRestore(itemId), level)).append(" \n");
         } else if(getMagicRestore(itemId) < 0) {
            info.append("ma lực khôi phục").append(scaleStat(getMagicRestore(itemId), level)).append("% \n");
         }

         if(getAttack(itemId) > 0) {
            info.append("công kích +").append(scaleStat(getAttack(itemId), level)).append(" \n");
         }

         if(getDefense(itemId) > 0) {
            info.append("chống cự +").append(scaleStat(getDefense(itemId), level)).append(" \n");
         }

         if(getCritical(itemId) > 0) {
            info.append("bạo kích +").append(scaleStat(getCritical(itemId), level)).append(" \n");
         }

         if(getLuck(itemId) > 0) {
            info.append("may mắn +").append(scaleStat(getLuck(itemId), level)).append(" \n");
         }

         if(getDurationBonus(itemId) > 0) {
            info.append("kéo dài thời gian :").append(getDurationBonus(itemId)).append(" \n");
         }

         if(getRequiredRanks(itemId)[0] > 0) {
            // instanceId is -1 here, so whether the reduction branch runs depends on what
            // ItemStore.hasModifiers returns for -1.
            if(ItemStore.hasModifiers(instanceId)) {
               if(ItemStore.getRequirementReduction(instanceId) == null || ItemStore.getRequirementReduction(instanceId)[0] <= 0) {
                  if(Stats.level[0] < getRequiredRanks(itemId)[0]) {
                     info.append("0xff0000");
                  }

                  info.append("sử dụng cấp bậc :").append(getRequiredRanks(itemId)[0]).append("^");
               } else {
                  if(Stats.level[0] + ItemStore.getRequirementReduction(instanceId)[0] < getRequiredRanks(itemId)[0]) {
                     info.append("0xff0000");
                  }

                  info.append("sử dụng cấp bậc :").append(getRequiredRanks(itemId)[0]).append("0x59BF4A(-").append(ItemStore.getRequirementReduction(instanceId)[0]).append(")^");
               }
            } else {
               if(Stats.level[0] < getRequiredRanks(itemId)[0]) {
                  info.append("0xff0000");
               }

               info.append("sử dụng cấp bậc :").append(getRequiredRanks(itemId)[0]).append("^");
            }

            info.append("\n");
         }

         if(getCooldown(itemId) > 0) {
            info.append("lãnh lại thời gian :").append(getCooldown(itemId) / 10);
            if(getCooldown(itemId) % 10 != 0) {
               info.append(".");
               info.append(getCooldown(itemId) % 10);
            }

            info.append("giây \n");
         }

         // Unlike buildItemInfo, no identified check is made here; the attribute text for instance
         // -1 is always appended in green.
         info.append("0x59BF4A").append(ItemStore.getAttributeText(instanceId)).append("^");
         // showPrice was set to false above, so neither price line is appended in this view.
         if(getPrice(itemId) > 0 && showPrice) {
            info.append("đan giới :").append(getPrice(itemId)).append(" \n");
         }

         if(getPrice(itemId) > 0 && showPrice) {
            info.append("bán ra đan giới :").append(getSellPrice(itemId)).append(" \n");
         }

         if(showDescription) {
            info.append(getDescription(itemId));
         }

         return info.toString();
      } else {
         return "vô vật phẩm tin tức .";
      }
   }

   // every level above 1 adds 5% of the previous value plus one
   private static int scaleStat(int value, int level) {
      // Uses the absolute value so that negative (percentage) cells scale like positive ones.
      // Worked example: 100 at level 3 gives level 2 = 100 + 5 + 1 = 106, then 106 + 5 + 1 = 112,
      // since 106*5/100 truncates to 5. Recursion depth equals level - 1.
      int base = Math.abs(value);
      if(level > 1) {
         int previous = scaleStat(base, level - 1);
         return previous + previous * 5 / 100 + 1;
      }
      return base;
   }

   public static final String getName(int itemId) {
      // Returns null when 2*itemId is past the label array, so an id with a stats row but no label
      // pair gets a null name, which StringBuffer.append prints as "null".
      return itemId << 1 >= getLabels().length?null:getLabels()[itemId << 1];
   }

   private static String getDescription(int itemId) {
      // Reads the odd slot of the same pair; the bound check only covers the even index, so the
      // labels array must keep whole pairs.
      return itemId << 1 >= getLabels().length?null:getLabels()[(itemId << 1) + 1];
   }

   /**
    * values[i] holds column i for i from 0 to 19. Column 20, read by getEquipActorType, is not included.
    */
   public static final int[] getAllStats(int itemId) {
      // Fills the array through the getters, so a negative id yields their sentinels (-1 for type,
      // effect, group, colour, price, slot, icon, duration and cooldown; 0 for stats). That path
      // then throws, because getRequiredRanks returns null. For row 47, values[10] is 500,
      // values[17] is 20 and values[19] is 200.
      int[] values;
      (values = new int[20])[0] = getType(itemId);
      values[1] = getMaxHpBonus(itemId);
      values[2] = getMaxMagicPower(itemId);
      values[3] = getAttack(itemId);
      values[4] = getDefense(itemId);
      values[5] = getCritical(itemId);
      values[6] = getLuck(itemId);
      values[7] = getWeaponEffect(itemId);
      values[8] = getSetGroup(itemId);
      values[9] = getNameColorIndex(itemId);
      values[10] = getPrice(itemId);
      values[11] = getRequiredRanks(itemId)[0];
      values[12] = getRequiredRanks(itemId)[1];
      values[13] = getRequiredRanks(itemId)[2];
      values[14] = getEquipPosition(itemId);
      values[15] = getIconIndex(itemId);
      values[16] = getDurationBonus(itemId);
      values[17] = getCooldown(itemId);
      values[18] = getHpRestore(itemId);
      values[19] = getMagicRestore(itemId);
      return values;
   }

   public static final boolean isUsable(int itemId) {
      // Anything not of type 2 or 3 counts as usable, which includes the -1 type that getType
      // returns for negative ids.
      return getType(itemId) != 3 && getType(itemId) != 2;
   }

   public static final int getType(int itemId) {
      // The getters share one pattern: a negative id returns a sentinel without touching the
      // table, and an id at or past the table length throws ArrayIndexOutOfBoundsException.
      return itemId < 0?-1:stats[itemId][0];
   }

   public static final int getMaxHpBonus(int itemId) {
      return itemId < 0?0:stats[itemId][1];
   }

   public static final int getMaxMagicPower(int itemId) {
      return itemId < 0?0:stats[itemId][2];
   }

   private static int getHpRestore(int itemId) {
      return itemId < 0?0:stats[itemId][18];
   }

   private static int getMagicRestore(int itemId) {
      return itemId < 0?0:stats[itemId][19];
   }

   public static final int getAttack(int itemId) {
      return itemId < 0?0:stats[itemId][3];
   }

   public static final int getDefense(int itemId) {
      return itemId < 0?0:stats[itemId][4];
   }

   public static final int getCritical(int itemId) {
      return itemId < 0?0:stats[itemId][5];
   }

   public static final int getLuck(int itemId) {
      return itemId < 0?0:stats[itemId][6];
   }

   public static final int getWeaponEffect(int itemId) {
      // -1 is the "none" sentinel for negative ids, while stored rows use 0 for no effect, so
      // callers must treat both as no effect.
      return itemId < 0?-1:stats[itemId][7];
   }

   public static final int getSetGroup(int itemId) {
      return itemId < 0?-1:stats[itemId][8];
   }

   private static int getNameColorIndex(int itemId) {
      // Kept private; callers outside reach it through getAllStats or the info builders, where it
      // feeds getColorTag.
      return itemId < 0?-1:stats[itemId][9];
   }

   public static final int getPrice(int itemId) {
      return itemId < 0?-1:stats[itemId][10];
   }

   public static final int getIconIndex(int itemId) {
      return itemId < 0?-1:stats[itemId][15];
   }

   public static final int getEquipPosition(int itemId) {
      return itemId < 0?-1:stats[itemId][14];
   }

   public static final int getDurationBonus(int itemId) {
      // A negative id returns -1 rather than 0, which still fails the "> 0" test the builders use.
      return itemId < 0?-1:stats[itemId][16];
   }

   private static int getCooldown(int itemId) {
      // Holds tenths, as the formatting in the builders shows.
      return itemId < 0?-1:stats[itemId][17];
   }

   public static final int[] getRequiredRanks(int itemId) {
      // Returns a new three-element array on each call, so callers may modify it freely; the
      // builders call it several times per item and read only element 0.
      if(itemId < 0) {
         return null;
      } else {
         int[] ranks;
         (ranks = new int[3])[0] = stats[itemId][11];
         ranks[1] = stats[itemId][12];
         ranks[2] = stats[itemId][13];
         return ranks;
      }
   }

   public static final int getEquipActorType(int itemId) {
      // Read only through this getter; getAllStats stops at column 19 and does not include this
      // value.
      return itemId < 0?-1:stats[itemId][20];
   }

   public static final boolean isSellable(int itemId) {
      // Writes the price to standard output on every call before testing it.
      System.out.println((new StringBuffer()).append(getPrice(itemId)).toString());
      // Any positive price counts; row 51 is priced 1, so it is sellable even though its sell
      // price is 1 / 4 = 0.
      return getPrice(itemId) > 0;
   }

   public static final int getSellPrice(int itemId) {
      // Integer division truncates: 777 sells for 194 and 200 for 50. A negative id returns -1,
      // and no bounds check is made on the upper side.
      return itemId < 0?-1:stats[itemId][10] / 4;
   }
}
