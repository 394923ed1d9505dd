/*
 * Runs the task system: it reads task definitions as short tables from resources, offers the tasks
 * whose start conditions hold on the current map, tracks per-objective progress of accepted tasks,
 * and grants rewards both when a task is accepted and when it is handed in. Player state lives in
 * taskStates, one TaskState per task id. activeTasks, the objective trackers and readyTasks refer
 * to it by state index, while availableTasks and the per-start-type offer lists refer to task ids
 * and offer positions. Offers are rebuilt by refreshAvailableTasks and then rebuildRewardLists,
 * accepted through findReadyReward, openDialog and showTaskDialog, advanced by setProgress and
 * onMonsterKilled, and finished by findReadyTask through completeTask. saveTasks and loadTasks
 * move taskStates and activeTasks to and from a record store per slot.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import main.Actor;
import main.Config;
import main.Game;
import main.GameCanvas;

/**
 * All members are static. A TaskManager instance is made only to pass to the nested record
 * constructors, which do not keep it.
 */
public final class TaskManager {
   /**
    * ActiveTask entries holding state indices of tasks whose objectives are tracked. They are
    * saved and restored in this order.
    */
   private static Vector activeTasks;
   /**
    * One TaskState per registered task id, in registration order. Every state index elsewhere is a
    * position in this vector, and entries are removed only by reset, so those indices stay valid
    * until then.
    */
   private static Vector taskStates;
   /**
    * Definition cache indexed by task id. Each slot is a table of rows: [0] header with the repeat
    * limit at [0][1], [1] requirement records, [2] start info, [3] objective rows, [4] hand-in
    * info, [5] completion rewards and [6] acceptance rewards.
    */
   private static short[][][] taskData;
   /**
    * Two strings per task id: the title at id*2 and the body at id*2+1, so task 7 uses entries 14
    * and 15.
    */
   private static String[] taskNames;
   /**
    * State index whose progress drawTaskPanel shows; it is set by setProgress.
    */
   private static int pendingIndex;
   /**
    * True while drawTaskPanel should draw the progress panel. setProgress sets it; the panel
    * timing out or reset clears it.
    */
   public static boolean showingDialog;
   /**
    * Task ids offered right now. Positions in this vector are the offer positions stored by the
    * per-type offer lists, so those lists are valid only for the current contents.
    */
   private static Vector availableTasks;
   /**
    * Shorts per requirement record in row [1]: type, field and two arguments.
    */
   private static int recordSize;
   public static Vector itemTasks;
   private static Vector killTasks;
   private static Vector visitTasks;
   public static Vector collectTasks;
   /**
    * Offers of start type 0, each paired with the marker actor spawned on its NPC.
    */
   private static Vector npcTasks;
   /**
    * Position in npcTasks of the offer whose dialog findReadyReward opened, or -1.
    */
   private static int readyIndex;
   public static Vector monsterTasks;
   public static Vector mapTasks;
   /**
    * Trackers for objective type 2, counted up by onMonsterKilled.
    */
   private static Vector talkTasks;
   public static Vector reachTasks;
   public static Vector moveTasks;
   /**
    * Shorts per objective row in [3]: type, value, target and required count.
    */
   private static int rowWidth;
   /**
    * State indices of unfinished tasks whose hand-in rule holds on the current map.
    */
   private static Vector readyTasks;
   /**
    * Shorts per reward record in rows [5] and [6]: a type followed by three arguments.
    */
   private static int dataStride;
   /**
    * Task id shown in the offer dialog.
    */
   private static int dialogTask;
   /**
    * Start type of the shown offer; it chooses which offer list dialogIndex points into.
    */
   private static int dialogType;
   private static int dialogIndex;
   /**
    * Horizontal pixel offset of a title too wide for its band. It moves one pixel per frame, in
    * the direction held by scrollForward.
    */
   private static int scrollOffset;
   private static boolean scrolling;
   private static boolean scrollForward;

   static {
      activeTasks = new Vector(1, 1);
      taskStates = new Vector(1, 1);
      taskNames = null;
      pendingIndex = 0;
      showingDialog = false;
      availableTasks = new Vector(1, 1);
      recordSize = 4;
      itemTasks = new Vector(1, 1);
      killTasks = new Vector(1, 1);
      visitTasks = new Vector(1, 1);
      collectTasks = new Vector(1, 1);
      npcTasks = new Vector(1, 1);
      readyIndex = -1;
      monsterTasks = new Vector(1, 1);
      mapTasks = new Vector(1, 1);
      talkTasks = new Vector(1, 1);
      reachTasks = new Vector(1, 1);
      moveTasks = new Vector(1, 1);
      rowWidth = 4;
      readyTasks = new Vector(1, 1);
      new Vector(1, 1);
      dataStride = 4;
      dialogTask = -1;
      dialogType = -1;
      dialogIndex = -1;
      scrollOffset = 0;
      scrolling = false;
      scrollForward = true;
   }

   public TaskManager() {
      new Vector(1, 1);
      new Vector(1, 1);
   }

   /**
    * Must run before any getTaskData call, because that method indexes taskData directly. Only the
    * slot array is made here, sized by the first short of TaskMax.bin; each definition loads on
    * first use. Both loads are guarded by null checks, so repeated calls do no work. A missing
    * TaskMax.bin leaves taskData null, which refreshAvailableTasks treats as zero tasks.
    */
   public static void loadTaskNames() {
      if (taskNames == null) {
         taskNames = ImageLoader.loadStrings("/Task_data/Task.t");
      }

      if (taskData == null) {
         short[] shorts;
         if ((shorts = ImageLoader.loadShorts("/Task_data/TaskMax.bin")) != null) {
            taskData = new short[shorts[0]][][];
         } else {
            taskData = null;
         }
      }

   }

   /**
    * Empties activeTasks and the five objective trackers. taskStates, the offers and readyTasks
    * are left as they are.
    */
   private static void clearTaskLists() {
      activeTasks.removeAllElements();
      moveTasks.removeAllElements();
      mapTasks.removeAllElements();
      talkTasks.removeAllElements();
      reachTasks.removeAllElements();
      monsterTasks.removeAllElements();
   }

   /**
    * Takes a state index. The ActiveTask must be appended first, because loadTaskObjectives reads
    * the new entry from the last position. activateTask then lists the task for hand-in if its
    * rule holds on this map.
    */
   private static void startTask(int taskId) {
      ActiveTask task = new ActiveTask(new TaskManager(), taskId);
      activeTasks.addElement(task);
      loadTaskObjectives(activeTasks.size() - 1);
      activateTask(taskId);
   }

   public static int getActiveTaskCount() {
      return activeTasks.size();
   }

   public static int getActiveTaskId(int index) {
      return ((ActiveTask)activeTasks.elementAt(index)).taskId;
   }

   /**
    * Leaves taskStates empty. rebuildObjectives then runs over the already cleared activeTasks, so
    * it only empties the trackers again.
    */
   public static void reset() {
      // A progress panel still showing would point at a state that is gone.
      showingDialog = false;
      taskStates.removeAllElements();
      clearTaskLists();
      rebuildObjectives();
   }

   /**
    * A state with this id that is still open blocks a new registration. A finished state (status
    * 2) with steps left is reopened in place at status 0 and its step counter is kept, and no
    * second state is made for the id. Only a finished state with no steps left is dropped.
    */
   private static void registerTask(int taskId, int step, int status, int[] progress) {
      taskStates.size();
      // Stays true only when no state exists yet for taskId, in which case a new state is
      // appended.
      boolean canRegister = true;

      for(int i = 0; i < taskStates.size(); ++i) {
         if (getTaskStateId(i) == taskId) {
            if (getTaskStatus(i) == 2) {
               if (isStepIncomplete(i)) {
                  setTaskStatus(i, 0);
                  // Reopening reuses the existing state index and keeps its progress array, so
                  // indices held in other lists stay valid.
                  startTask(i);
                  canRegister = false;
               } else {
                  canRegister = false;
               }
            } else {
               canRegister = false;
            }
            break;
         }
      }

      if (canRegister) {
         TaskState state = new TaskState(new TaskManager(), taskId, step, status, progress);
         taskStates.addElement(state);
         // The new state is last, so its index is size() - 1.
         startTask(taskStates.size() - 1);
      }

   }

   /**
    * index is a position in activeTasks. It maps to a state index, and that maps to the task id
    * used for the definition. The loop runs over the state's progress length, which initTaskState
    * sizes from the objective row count. One tracker is made per row by type; types 4 and 6, and
    * any other unlisted type, get no tracker.
    */
   private static void loadTaskObjectives(int index) {
      for(int step = 0; step < getTaskProgress(getActiveTaskId(index)).length; ++step) {
         switch(getTaskData(getTaskStateId(getActiveTaskId(index)))[3][step * rowWidth]) {
         case 0:
            MoveTask moveTask = new MoveTask(new TaskManager(), getActiveTaskId(index), step);
            moveTasks.addElement(moveTask);
            break;
         case 1:
            // (step << 2) equals step * rowWidth while rowWidth is 4. Column 1 of a type 1 row is
            // the item id.
            short itemId = getTaskData(getTaskStateId(getActiveTaskId(index)))[3][(step << 2) + 1];
            KillTask killTask = new KillTask(new TaskManager(), getActiveTaskId(index), step, itemId);
            mapTasks.addElement(killTask);
            mapTasks.size();
            // If the player already holds the item, progress starts at the count ItemStore reports
            // for that slot; for example, holding 3 sets progress to 3 at once. Because this goes
            // through setProgress, it also raises the progress panel.
            int itemSlot = ItemStore.findSlot(getTaskData(getTaskStateId(getActiveTaskId(index)))[3][(step << 2) + 1]);
            if (itemSlot != -1) {
               setProgress(getActiveTaskId(index), step, ItemStore.getItemCount(itemSlot));
            }
            break;
         case 2:
            TalkTask talkTask = new TalkTask(new TaskManager(), getActiveTaskId(index), step);
            talkTasks.addElement(talkTask);
            break;
         case 3:
            MonsterTask monsterTask = new MonsterTask(new TaskManager(), getActiveTaskId(index), step);
            monsterTasks.addElement(monsterTask);
            break;
         case 5:
            ReachTask reachTask = new ReachTask(new TaskManager(), getActiveTaskId(index), step);
            reachTasks.addElement(reachTask);
         }
      }

   }

   /**
    * Rebuilds every tracker from activeTasks. completeTask calls this after removing an entry, so
    * no tracker of the removed task is left behind.
    */
   private static void rebuildObjectives() {
      moveTasks.removeAllElements();
      monsterTasks.removeAllElements();
      mapTasks.removeAllElements();
      reachTasks.removeAllElements();
      talkTasks.removeAllElements();

      for(int i = 0; i < activeTasks.size(); ++i) {
         loadTaskObjectives(i);
      }

   }

   /**
    * Starts a task by id with completion count 0, status 0 and one zeroed progress slot per
    * objective row.
    */
   private static void initTaskState(byte taskId) {
      int step = 0;
      int status = 0;
      int[] progress = new int[getStepCount(taskId)];
      registerTask(taskId, step, status, progress);
   }

   public static int getTaskStateId(int index) {
      return ((TaskState)taskStates.elementAt(index)).id;
   }

   private static int getTaskStateStep(int index) {
      return ((TaskState)taskStates.elementAt(index)).step;
   }

   /**
    * True while the completion count is below the repeat limit in [0][1]. With a limit of 1, a
    * task finished once has step 1 and returns false, so it is neither reopened nor offered again.
    */
   private static boolean isStepIncomplete(int index) {
      return getTaskStateStep(index) >= getTaskData(getTaskStateId(index))[0][1] ? false : true;
   }

   private static int getTaskStatus(int index) {
      return ((TaskState)taskStates.elementAt(index)).status;
   }

   private static int[] getTaskProgress(int index) {
      return ((TaskState)taskStates.elementAt(index)).progress;
   }

   /**
    * A negative index returns 0. This lets the offer dialog print requirements for a task the
    * player has no state for.
    */
   public static int getProgress(int index, int stepIndex) {
      return index < 0 ? 0 : ((TaskState)taskStates.elementAt(index)).progress[stepIndex];
   }

   private static void setTaskStatus(int index, int status) {
      ((TaskState)taskStates.elementAt(index)).status = status;
   }

   /**
    * Every progress change raises the progress panel for that state. Dialog is set inactive before
    * the panel draws.
    */
   public static void setProgress(int index, int stepIndex, int value) {
      ((TaskState)taskStates.elementAt(index)).progress[stepIndex] = value;
      Dialog.setActive(false);
      showingDialog = true;
      pendingIndex = index;
   }

   /**
    * Drops the cached definitions but keeps the slot array. getTaskData reloads each definition on
    * its next use, and taskData.length still gives the task count.
    */
   public static void clearTaskData() {
      if (taskData != null) {
         for(int i = 0; i < taskData.length; ++i) {
            taskData[i] = null;
         }
      }

   }

   // Task definitions are loaded on first use.
   private static short[][] getTaskData(int stateId) {
      // The argument is a task id, the index into taskData; for example, id 12 loads
      // /Task_data/task12.bin.
      if (taskData[stateId] == null) {
         taskData[stateId] = ImageLoader.loadShortTable("/Task_data/task" + stateId + ".bin");
      }

      return taskData[stateId];
   }

   /**
    * index is a task id. The result is the body entry at id*2+1 followed by a newline.
    */
   public static String getTaskBody(int index) {
      StringBuffer sb;
      return (sb = Log.appendText(Log.appendText(new StringBuffer(), taskNames[(index << 1) + 1]), "\n")).toString();
   }

   /**
    * Lists the completion rewards from row [5], the same records completeTask grants. Type 0 shows
    * the item name with arg2 as the count, type 1 shows arg2 as experience, and type 3 shows arg1
    * as gold. Other reward types are granted but not listed here.
    */
   public static String getTaskRewardText(int index) {
      StringBuffer sb = new StringBuffer();
      StringBuffer str = Log.appendText(sb, "tưởng thưởng : ");

      for(int realIndex = 0; realIndex < getSubStepCount(index); ++realIndex) {
         switch(getSubStepType(index, realIndex)) {
         case 0:
            str = Log.appendNumber(Log.appendText(Log.appendText(Log.appendText(str, "\n"), ItemTable.getName(getSubStepArg1(index, realIndex))), " X "), getSubStepArg2(index, realIndex));
            break;
         case 1:
            str = Log.appendNumber(Log.appendText(Log.appendText(str, "\n"), "kinh nghiệm : "), getSubStepArg2(index, realIndex));
            break;
         case 3:
            str = Log.appendNumber(Log.appendText(Log.appendText(str, "\n"), "kim tệ :"), getSubStepArg1(index, realIndex));
         }
      }

      return str.toString();
   }

   /**
    * progressIndex is a state index used for progress lookups; a negative value shows zero
    * progress. taskId selects the definition. Only objective types 1 and 3 produce lines.
    */
   private static String buildTaskRequirements(int progressIndex, int taskId) {
      StringBuffer sb = new StringBuffer();

      for(int step = 0; step < getStepCount(taskId); ++step) {
         switch(getStepType(taskId, step)) {
         case 1:
            sb = Log.appendText(sb, ItemTable.getName(getStepValue(taskId, step)));
            // The shown count is capped at the target, so holding 7 against a target of 5 prints
            // 5/5.
            StringBuffer str = Log.appendText(Log.appendNumber(Log.appendText(sb, ":"), getProgress(progressIndex, step) > getStepTarget(taskId, step) ? getStepTarget(taskId, step) : getProgress(progressIndex, step)), "/");
            str = Log.appendNumber(str, getStepTarget(taskId, step));
            if (getProgress(progressIndex, step) >= getStepTarget(taskId, step)) {
               str = Log.appendText(str, "< hoàn > ");
            }

            sb = Log.appendText(str, "\n");
            break;
         case 3:
            // The step value packs a map: the hundreds pick the group and the remainder is
            // one-based within it, so 305 reads getMapNames()[3][4].
            sb = Log.appendText(Log.appendText(sb, "đi trước \" "), DoorTable.getMapNames()[getStepValue(taskId, step) / 100][getStepValue(taskId, step) % 100 - 1]);
            sb = Log.appendText(sb, "\"");
            if (getProgress(progressIndex, step) > 0) {
               sb = Log.appendText(sb, "< hoàn > ");
            }

            sb = Log.appendText(sb, "\n");
         }
      }

      return sb.toString();
   }

   /**
    * Called every frame; it does nothing unless setProgress has raised the panel. The panel covers
    * from startY down and closes on its own once Dialog is ready, not scrolling, and
    * everyNthTick(25) holds.
    */
   public static void drawTaskPanel(int startX, int startY) {
      if (showingDialog) {
         ImageDrawer.fillBox(Game.graphics, 0, startY, GameCanvas.screenWidth, GameCanvas.screenHeight, 0);
         StringBuffer title = Log.appendText(Log.appendText(new StringBuffer(), "0x00D000"), getTaskTitle(getTaskStateId(pendingIndex)));
         // The cast to byte keeps this correct only for state indices 0 through 127.
         if (isTaskComplete((byte)pendingIndex)) {
            title = Log.appendText(title, "< đã hoàn thành >");
         }

         title = Log.appendText(title, "^\n");
         title = Log.appendText(title, buildTaskRequirements(pendingIndex, getTaskStateId(pendingIndex)));
         Dialog.drawText(Game.graphics, title.toString(), 16777215, 0, startY, GameCanvas.screenWidth, GameCanvas.screenHeight);
         if (Dialog.isReady() && !Dialog.isScrolling() && GameUtil.everyNthTick(25)) {
            Dialog.setActive(false);
            showingDialog = false;
         }
      }

   }

   /**
    * index is a task id; the title sits at id*2.
    */
   public static String getTaskTitle(int index) {
      return taskNames[index << 1];
   }

   private static void addAvailableTask(int taskId) {
      AvailableTask task = new AvailableTask(new TaskManager(), taskId);
      availableTasks.addElement(task);
   }

   /**
    * Rebuilds the offers from scratch by scanning every task id, which loads every definition into
    * the cache. A task is offered only if its start type and start map fit, no requirement record
    * blocks it, it has no unfinished state, and it is either new or finished below its repeat
    * limit.
    */
   public static void refreshAvailableTasks() {
      availableTasks.removeAllElements();
      int count = taskData == null ? 0 : taskData.length;

      for(int taskId = 0; taskId < count; ++taskId) {
         boolean skipTask;
         label146: {
            // For start types 0, 2, 3 and 5, a task whose start map is the current map or -1 (any
            // map) continues to the requirement checks. Every other case is marked skipTask
            // and skipped.
            switch(getTaskData(taskId)[2][0]) {
            case 0:
            case 2:
            case 3:
            case 5:
               if (getTaskData(taskId)[2][1] == Game.currentMap || getTaskData(taskId)[2][1] == -1) {
                  skipTask = false;
                  break label146;
               }
            default:
               skipTask = true;
            }
         }

         if (!skipTask) {
            boolean blocked = false;

            // Requirement records are four shorts each. The first blocking record ends the scan.
            for(int step = 0; step < getTaskData(taskId)[1].length / recordSize; ++step) {
               switch(getTaskData(taskId)[1][step * recordSize]) {
               case 0:
                  // Type 0 blocks when the stat read with field and arg2 is below arg3; with arg3
                  // of 10, a stat of 9 blocks.
                  short stat = getRecordField(taskId, step);
                  int baseValue = Stats.getStatValue(stat, getTaskData(taskId)[1][step * recordSize + 2]);
                  if (baseValue < getTaskData(taskId)[1][step * recordSize + 3]) {
                     blocked = true;
                  }
                  break;
               case 1:
                  // Type 1 requires the field map to be the current map, or -1 for any map.
                  if (getRecordField(taskId, step) != Game.currentMap && getRecordField(taskId, step) != -1) {
                     blocked = true;
                  }
                  break;
               case 2:
                  // Type 2 blocks once the flag named by the field is set.
                  if (Config.hasFlag(getRecordField(taskId, step))) {
                     blocked = true;
                  }
                  break;
               case 3:
                  // Type 3 is a prerequisite: the task id in the field must have a finished state,
                  // status 2.
                  boolean prerequisiteMissing = true;

                  for(int i = 0; i < taskStates.size(); ++i) {
                     if (getTaskStateId(i) == getRecordField(taskId, step) && getTaskStatus(i) == 2) {
                        prerequisiteMissing = false;
                        break;
                     }
                  }

                  if (prerequisiteMissing) {
                     blocked = true;
                  }
                  break;
               default:
                  break;
               }

               if (blocked) {
                  break;
               }
            }

            // A task that is already in progress is not offered again.
            if (!blocked) {
               for(int i = 0; i < taskStates.size(); ++i) {
                  if (getTaskStateId(i) == taskId) {
                     if (getTaskStatus(i) != 2) {
                        blocked = true;
                     }
                     break;
                  }
               }
            }

            // pos is the task's state index, if it has one. A finished state is offered again only
            // while it is below its repeat limit.
            if (!blocked) {
               int pos = -1;

               int stepIndex;
               for(stepIndex = 0; stepIndex < taskStates.size(); ++stepIndex) {
                  if (getTaskStateId(stepIndex) == taskId) {
                     pos = stepIndex;
                     break;
                  }
               }

               stepIndex = pos;
               if (pos == -1) {
                  addAvailableTask(taskId);
               } else if (isStepIncomplete(stepIndex)) {
                  addAvailableTask(taskId);
               }
            }
         }
      }

   }

   public static int getAvailableTaskId(int index) {
      return ((AvailableTask)availableTasks.elementAt(index)).taskId;
   }

   /**
    * Column 1 of a requirement record, at index*4+1 while recordSize is 4.
    */
   private static short getRecordField(int stateId, int index) {
      return getTaskData(stateId)[1][index * recordSize + 1];
   }

   /**
    * Sorts each offer into a list by start type, storing its position in availableTasks rather
    * than its task id. Start type 0 also spawns a marker on the offering NPC and keeps that actor
    * index so the marker can be cleared later. This must follow refreshAvailableTasks, because the
    * stored positions are valid only for the current availableTasks.
    */
   public static void rebuildRewardLists() {
      npcTasks.removeAllElements();
      visitTasks.removeAllElements();
      itemTasks.removeAllElements();
      killTasks.removeAllElements();
      collectTasks.removeAllElements();

      for(int i = 0; i < availableTasks.size(); ++i) {
         int taskId = getAvailableTaskId(i);
         switch(getTaskData(taskId)[2][0]) {
         case 0:
            short actorType;
            // An NPC code ending in 0 names actor code/10 directly; any other code adds
            // Config.actorTypeOffset. So 120 gives actor 12, and 123 gives 12 plus the offset.
            if (getTaskData(getAvailableTaskId(i))[2][2] % 10 == 0) {
               actorType = (short)(getTaskData(getAvailableTaskId(i))[2][2] / 10);
            } else {
               actorType = (short)(getTaskData(getAvailableTaskId(i))[2][2] / 10 + Config.actorTypeOffset);
            }

            int rewardNpcId = Game.actors[actorType].spawnActorAt(Game.actors[actorType].id, false, 78, 0, Game.actors[actorType].speed, false, 0, 0, 0);
            RewardTask npcTask = new RewardTask(new TaskManager(), i, rewardNpcId);
            npcTasks.addElement(npcTask);
            break;
         case 1:
            KillObjective killTask = new KillObjective(new TaskManager(), i);
            killTasks.addElement(killTask);
            killTasks.size();
            break;
         case 2:
            VisitTask visitTask = new VisitTask(new TaskManager(), i);
            visitTasks.addElement(visitTask);
            break;
         case 3:
            ItemTask itemTask = new ItemTask(new TaskManager(), i);
            itemTasks.addElement(itemTask);
            break;
         case 5:
            CollectTask collectTask = new CollectTask(new TaskManager(), i);
            collectTasks.addElement(collectTask);
         }
      }

   }

   public static int getItemTaskId(int index) {
      return ((ItemTask)itemTasks.elementAt(index)).taskId;
   }

   public static int getCollectTaskId(int index) {
      return ((CollectTask)collectTasks.elementAt(index)).taskId;
   }

   private static int getRewardTaskId(int index) {
      return ((RewardTask)npcTasks.elementAt(index)).taskId;
   }

   private static int getRewardNpcId(int index) {
      return ((RewardTask)npcTasks.elementAt(index)).actorId;
   }

   /**
    * Per-frame check for talking to an offering NPC. It returns false while text shows. For the
    * first offer whose NPC is in range with confirm pressed, it plays the start dialog [2][3] and
    * opens the offer dialog as type 0 with that npcTasks position, then returns true.
    */
   public static boolean findReadyReward() {
      // Cleared on each call, so readyIndex names an offer only on the frame it was chosen.
      if (readyIndex != -1) {
         readyIndex = -1;
      }

      if (GameCanvas.isTextShowing()) {
         return false;
      } else {
         for(int i = 0; i < npcTasks.size(); ++i) {
            short actorType;
            if (getTaskData(getAvailableTaskId(getRewardTaskId(i)))[2][2] % 10 == 0) {
               actorType = (short)(getTaskData(getAvailableTaskId(getRewardTaskId(i)))[2][2] / 10);
            } else {
               actorType = (short)(getTaskData(getAvailableTaskId(getRewardTaskId(i)))[2][2] / 10 + Config.actorTypeOffset);
            }

            Actor actor = Game.actors[actorType];
            if (actor.isHeroInRange()) {
               GameCanvas.setKeyHint(5, -1);
               if (GameCanvas.isConfirmPressed(true)) {
                  readyIndex = i;
                  GameCanvas.startDialog(getTaskData(getAvailableTaskId(getRewardTaskId(i)))[2][3], 0);
                  openDialog(getAvailableTaskId(getRewardTaskId(readyIndex)), 0, readyIndex);
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Start map, column 1 of row [2]; -1 means any map.
    */
   public static short getTaskStartMap(int stateId) {
      return getTaskData(stateId)[2][1];
   }

   /**
    * NPC code of the offering actor, decoded by code % 10 and code / 10 where it is used.
    */
   public static short getOfferNpcCode(int stateId) {
      return getTaskData(stateId)[2][2];
   }

   /**
    * Dialog id played when the offer is taken.
    */
   private static short getOfferDialogId(int stateId) {
      return getTaskData(stateId)[2][3];
   }

   public static int getMonsterTaskId(int index) {
      return ((MonsterTask)monsterTasks.elementAt(index)).taskId;
   }

   public static int getMonsterTaskStep(int index) {
      return ((MonsterTask)monsterTasks.elementAt(index)).stepIndex;
   }

   public static int getMapTaskId(int index) {
      return ((KillTask)mapTasks.elementAt(index)).taskId;
   }

   public static int getMapTaskStep(int index) {
      return ((KillTask)mapTasks.elementAt(index)).stepIndex;
   }

   public static int getMapTaskItemId(int index) {
      return ((KillTask)mapTasks.elementAt(index)).itemId;
   }

   private static int getTalkTaskId(int index) {
      return ((TalkTask)talkTasks.elementAt(index)).taskId;
   }

   private static int getTalkTaskStep(int index) {
      return ((TalkTask)talkTasks.elementAt(index)).stepIndex;
   }

   /**
    * Type 2 objective rows hold the map, the monster actor type and the kill count in their value,
    * target and required columns. With a required count of 5, progress 4 becomes 5 on the next
    * matching kill.
    */
   public static void onMonsterKilled(Actor monster) {
      for(int i = 0; i < talkTasks.size(); ++i) {
         // Counts a kill only when the step's map matches, the monster type matches, and the
         // progress is still below the required count, so extra kills past the requirement are ignored.
         if (getStepValue(getTaskStateId(getTalkTaskId(i)), getTalkTaskStep(i)) == Game.currentMap && getStepTarget(getTaskStateId(getTalkTaskId(i)), getTalkTaskStep(i)) == monster.actorType && getStepRequired(getTaskStateId(getTalkTaskId(i)), getTalkTaskStep(i)) > getProgress(getTalkTaskId(i), getTalkTaskStep(i))) {
            setProgress(getTalkTaskId(i), getTalkTaskStep(i), getProgress(getTalkTaskId(i), getTalkTaskStep(i)) + 1);
         }
      }

   }

   public static int getMoveTaskId(int index) {
      return ((MoveTask)moveTasks.elementAt(index)).taskId;
   }

   public static int getMoveTaskStep(int index) {
      return ((MoveTask)moveTasks.elementAt(index)).stepIndex;
   }

   public static int getReachTaskId(int index) {
      return ((ReachTask)reachTasks.elementAt(index)).taskId;
   }

   public static int getReachTaskStep(int index) {
      return ((ReachTask)reachTasks.elementAt(index)).stepIndex;
   }

   /**
    * Objective rows are four shorts each, so a row [3] of 12 shorts gives 3 objectives.
    */
   private static int getStepCount(int stateId) {
      return getTaskData(stateId)[3].length / rowWidth;
   }

   private static short getStepType(int stateId, int stepIndex) {
      return getTaskData(stateId)[3][stepIndex * rowWidth];
   }

   public static short getStepValue(int stateId, int stepIndex) {
      return getTaskData(stateId)[3][stepIndex * rowWidth + 1];
   }

   public static short getStepTarget(int stateId, int stepIndex) {
      return getTaskData(stateId)[3][stepIndex * rowWidth + 2];
   }

   private static short getStepRequired(int stateId, int stepIndex) {
      return getTaskData(stateId)[3][stepIndex * rowWidth + 3];
   }

   /**
    * taskIndex is a state index. Every objective must be done: types 0, 3, 4 and 5 need progress
    * above 0, type 1 needs progress to reach the target column, type 2 needs it to reach the
    * required column, type 6 is always done, and unknown types never are. A task with no objective
    * rows counts as complete.
    */
   public static boolean isTaskComplete(byte taskIndex) {
      int stateId = getTaskStateId(taskIndex);

      for(int step = 0; step < getStepCount(stateId); ++step) {
         boolean stepComplete;
         switch(getStepType(getTaskStateId(taskIndex), step)) {
         case 0:
            stepComplete = getProgress(taskIndex, step) > 0;
            break;
         case 1:
            stepComplete = getProgress(taskIndex, step) >= getStepTarget(getTaskStateId(taskIndex), step);
            break;
         case 2:
            stepComplete = getProgress(taskIndex, step) >= getStepRequired(getTaskStateId(taskIndex), step);
            break;
         case 3:
            stepComplete = getProgress(taskIndex, step) > 0;
            break;
         case 4:
            stepComplete = getProgress(taskIndex, step) > 0;
            break;
         case 5:
            stepComplete = getProgress(taskIndex, step) > 0;
            break;
         case 6:
            stepComplete = true;
            break;
         default:
            stepComplete = false;
         }

         if (!stepComplete) {
            return false;
         }
      }

      return true;
   }

   /**
    * Rebuilds the hand-in list over all states whose status is not 2, using activateTask's rules
    * against the current map.
    */
   public static void refreshReadyTasks() {
      readyTasks.removeAllElements();

      for(int i = 0; i < taskStates.size(); ++i) {
         if (getTaskStatus(i) != 2) {
            activateTask(i);
         }
      }

   }

   /**
    * taskIndex is a state index. Mode [4][0] 0 is always listed. Modes 1 and 2 are listed only
    * when the hand-in map [4][1] is the current map or -1. Mode 3 is never listed because
    * isAutoTask returns true for it, and other modes match no case.
    */
   private static void activateTask(int taskIndex) {
      switch(getTaskData(getTaskStateId(taskIndex))[4][0]) {
      case 0:
         addReadyTask(taskIndex);
         return;
      case 1:
         if (!isAutoTask(getTaskStateId(taskIndex))) {
            addReadyTask(taskIndex);
            return;
         }
         break;
      case 2:
      case 3:
         if (!isAutoTask(getTaskStateId(taskIndex))) {
            addReadyTask(taskIndex);
         }
      }

   }

   /**
    * Per-frame hand-in check over readyTasks. A mode 1 task is handed in by confirming next to the
    * hand-in NPC [4][2] once it is complete; a mode 0 task completes with no NPC as soon as
    * isTaskComplete holds. Both paths return right after completeTask, because it rebuilds
    * readyTasks and j would then point at a different entry.
    */
   public static boolean findReadyTask() {
      for(int j = 0; j < readyTasks.size(); ++j) {
         short actorType;
         if (getTaskData(getTaskStateId(getReadyTaskId(j)))[4][0] == 1) {
            if (isTaskComplete((byte)getReadyTaskId(j))) {
               if (!GameCanvas.isTextShowing()) {
                  if (getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] % 10 == 0) {
                     actorType = (short)(getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] / 10);
                  } else {
                     actorType = (short)(getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] / 10 + Config.actorTypeOffset);
                  }

                  Actor actor = Game.actors[actorType];
                  // Spawns the hand-in marker only once and clears every offer marker while it is
                  // shown.
                  if (actor.markerId < 0) {
                     actor.markerId = actor.spawnActorAt(actor.id, false, 78, 1, actor.speed, false, 0, 0, 0);

                     for(int i = 0; i < npcTasks.size(); ++i) {
                        Game.actors[getRewardNpcId(i)].clearActive();
                     }
                  }

                  if (actor.isHeroInRange()) {
                     GameCanvas.setKeyHint(5, -1);
                     if (GameCanvas.isConfirmPressed(true)) {
                        // The hand-in marker is cleared before completeTask, which may spawn
                        // markers for other completed tasks.
                        Game.actors[actor.markerId].clearActive();
                        GameCanvas.startDialog(getTaskData(getTaskStateId(getReadyTaskId(j)))[4][3], 0);
                        actor.markerId = -1;
                        completeTask(j);
                        return true;
                     }
                  }
               }
            } else {
               // The task is not complete. If a hand-in marker was recorded, its index is dropped
               // and the first offer whose NPC is the same actor gets a fresh offer marker.
               if (getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] % 10 == 0) {
                  actorType = (short)(getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] / 10);
               } else {
                  actorType = (short)(getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] / 10 + Config.actorTypeOffset);
               }

               Actor actor = Game.actors[actorType];
               if (actor.markerId >= 0) {
                  actor.markerId = -1;

                  for(int i = 0; i < npcTasks.size(); ++i) {
                     short actorTypeAlt;
                     if (getOfferNpcCode(getAvailableTaskId(getRewardTaskId(i))) % 10 == 0) {
                        actorTypeAlt = (short)(getOfferNpcCode(getAvailableTaskId(getRewardTaskId(i))) / 10);
                     } else {
                        actorTypeAlt = (short)(getOfferNpcCode(getAvailableTaskId(getRewardTaskId(i))) / 10 + Config.actorTypeOffset);
                     }

                     if (actorType == actorTypeAlt) {
                        int rewardNpcId = Game.actors[actorTypeAlt].spawnActorAt(Game.actors[actorTypeAlt].id, false, 78, 0, Game.actors[actorTypeAlt].speed, false, 0, 0, 0);
                        ((RewardTask)npcTasks.elementAt(i)).actorId = rewardNpcId;
                        break;
                     }
                  }
               }
            }
         } else if (getTaskData(getTaskStateId(getReadyTaskId(j)))[4][0] == 0) {
            if (isTaskComplete((byte)getReadyTaskId(j))) {
               completeTask(j);
               return false;
            }
         }
      }

      return false;
   }

   /**
    * readyIndex is a position in readyTasks and shadows the field. The method removes the task's
    * ActiveTask and trackers, grants the row [5] rewards, marks the state finished and raises its
    * completion count. It then rebuilds the offers, the offer lists and the hand-in list, and
    * spawns markers for other tasks that are already complete.
    */
   private static void completeTask(int readyIndex) {
      for(int j = 0; j < activeTasks.size(); ++j) {
         if (getActiveTaskId(j) == getReadyTaskId(readyIndex)) {
            activeTasks.removeElementAt(j);
            rebuildObjectives();
            break;
         }
      }

      // Reward type 4 can register another task, which is appended to taskStates and readyTasks.
      // So the state index and readyIndex read after the loop still refer to this task.
      int stateId = getTaskStateId((byte)getReadyTaskId(readyIndex));

      for(int step = 0; step < getSubStepCount(stateId); ++step) {
         switch(getSubStepType(stateId, step)) {
         case 0:
            ItemStore.addItem(getSubStepArg1(stateId, step), getSubStepArg3(stateId, step), 0, getSubStepArg2(stateId, step));
            break;
         case 1:
            Stats.gainExp(getSubStepArg1(stateId, step), getSubStepArg2(stateId, step));
            break;
         case 2:
            Stats.addSkill(getSubStepArg1(stateId, step), getSubStepArg2(stateId, step));
            break;
         case 3:
            ItemStore.addGold(getSubStepArg1(stateId, step));
            break;
         case 4:
            initTaskState((byte)getSubStepArg1(stateId, step));
            break;
         case 5:
            GameCanvas.setGridValue(getSubStepArg1(stateId, step), getSubStepArg2(stateId, step), getSubStepArg3(stateId, step));
            break;
         case 6:
            Stats.applyStatBonus(getSubStepArg1(stateId, step), getSubStepArg2(stateId, step));
            break;
         default:
            break;
         case 8:
            // Passes true when arg2 is 0. The default label placed before this case does not stop
            // case 8 from matching.
            Config.setFlag(getSubStepArg1(stateId, step), getSubStepArg2(stateId, step) == 0);
         }
      }

      // Status is set to 2 first, so refreshAvailableTasks and refreshReadyTasks below see the
      // task as finished.
      setTaskStatus(getReadyTaskId(readyIndex), 2);
      int stateIndex = getReadyTaskId(readyIndex);
      int nextStep = getTaskStateStep(stateIndex) + 1;
      TaskState state = (TaskState)taskStates.elementAt(stateIndex);
      state.step = nextStep;
      // The title is looked up by the def id; the ready entry holds a state index.
      String message = "nhiệm vụ < " + getTaskTitle(stateId) + ">hoàn thành";
      Dialog.setActive(false);
      GameCanvas.addNotice(message);
      // Offers come before their lists, because rebuildRewardLists reads positions in the new
      // availableTasks.
      refreshAvailableTasks();
      rebuildRewardLists();
      refreshReadyTasks();

      // Any other mode 1 task that is already complete gets its hand-in marker here rather than
      // waiting for findReadyTask.
      for(int j = 0; j < readyTasks.size(); ++j) {
         if (getTaskData(getTaskStateId(getReadyTaskId(j)))[4][0] == 1 && isTaskComplete((byte)getReadyTaskId(j))) {
            short actorType;
            if (getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] % 10 == 0) {
               actorType = (short)(getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] / 10);
            } else {
               actorType = (short)(getTaskData(getTaskStateId(getReadyTaskId(j)))[4][2] / 10 + Config.actorTypeOffset);
            }

            Actor actor = Game.actors[actorType];
            if (actor.markerId < 0) {
               actor.markerId = actor.spawnActorAt(actor.id, false, 78, 1, actor.speed, false, 0, 0, 0);
            }
         }
      }

   }

   private static void addReadyTask(int taskIndex) {
      ReadyTask task = new ReadyTask(new TaskManager(), taskIndex);
      readyTasks.addElement(task);
   }

   private static int getReadyTaskId(int index) {
      return ((ReadyTask)readyTasks.elementAt(index)).taskId;
   }

   /**
    * True means not listed for hand-in now. Mode 0 is never true. Modes 1 and 2 are true when the
    * hand-in map is neither the current map nor -1. Any other mode is always true.
    */
   private static boolean isAutoTask(int stateId) {
      switch(getTaskData(stateId)[4][0]) {
      case 0:
         return false;
      case 1:
      case 2:
         return getTaskData(stateId)[4][1] != Game.currentMap && getTaskData(stateId)[4][1] != -1 ? true : false;
      default:
         return true;
      }
   }

   /**
    * Row [5] may be null, which means no completion rewards and a count of 0.
    */
   private static int getSubStepCount(int stateId) {
      return getTaskData(stateId)[5] == null ? 0 : getTaskData(stateId)[5].length / dataStride;
   }

   private static short getSubStepType(int stateId, int stepIndex) {
      return getTaskData(stateId)[5][stepIndex * dataStride];
   }

   private static short getSubStepArg1(int stateId, int stepIndex) {
      return getTaskData(stateId)[5][stepIndex * dataStride + 1];
   }

   private static short getSubStepArg2(int stateId, int stepIndex) {
      return getTaskData(stateId)[5][stepIndex * dataStride + 2];
   }

   private static short getSubStepArg3(int stateId, int stepIndex) {
      return getTaskData(stateId)[5][stepIndex * dataStride + 3];
   }

   /**
    * Row [6] holds the rewards granted when a task is accepted.
    */
   private static short getRewardStepArg1(int stateId, int stepIndex) {
      return getTaskData(stateId)[6][stepIndex * dataStride + 1];
   }

   private static short getRewardStepArg2(int stateId, int stepIndex) {
      return getTaskData(stateId)[6][stepIndex * dataStride + 2];
   }

   private static short getRewardStepArg3(int stateId, int stepIndex) {
      return getTaskData(stateId)[6][stepIndex * dataStride + 3];
   }

   /**
    * Grants the row [6] records using the same type codes as completeTask's row [5]: 0 item, 1
    * experience, 2 skill, 3 gold, 4 start task arg1, 5 grid value, 6 stat bonus and 8 flag. A null
    * row grants nothing.
    */
   private static void applyRewards(byte taskId) {
      for(int step = 0; step < (getTaskData(taskId)[6] == null ? 0 : getTaskData(taskId)[6].length / dataStride); ++step) {
         switch(getTaskData(taskId)[6][step * dataStride]) {
         case 0:
            ItemStore.addItem(getRewardStepArg1(taskId, step), getRewardStepArg3(taskId, step), 0, getRewardStepArg2(taskId, step));
            break;
         case 1:
            Stats.gainExp(getRewardStepArg1(taskId, step), getRewardStepArg2(taskId, step));
            break;
         case 2:
            Stats.addSkill(getRewardStepArg1(taskId, step), getRewardStepArg2(taskId, step));
            break;
         case 3:
            ItemStore.addGold(getRewardStepArg1(taskId, step));
            break;
         case 4:
            initTaskState((byte)getRewardStepArg1(taskId, step));
            break;
         case 5:
            GameCanvas.setGridValue(getRewardStepArg1(taskId, step), getRewardStepArg2(taskId, step), getRewardStepArg3(taskId, step));
            break;
         case 6:
            Stats.applyStatBonus(getRewardStepArg1(taskId, step), getRewardStepArg2(taskId, step));
            break;
         default:
            break;
         case 8:
            Config.setFlag(getRewardStepArg1(taskId, step), getRewardStepArg2(taskId, step) == 0);
         }
      }

   }

   /**
    * taskId is a task id, type is the offer's start type, and index is its position in that type's
    * list. Sets Game.state to 13; showTaskDialog's accept path sets it to 7.
    */
   public static void openDialog(int taskId, int type, int index) {
      dialogTask = taskId;
      dialogType = type;
      dialogIndex = index;
      Game.state = 13;
      Dialog.setActive(false);
      Shop.loadMenuImages(6);
   }

   /**
    * Draws the offer panel each frame: a scrolling title, then the body, zero-progress
    * requirements and completion rewards, paged by Dialog. Fire or the left soft key accepts the
    * offer. The offer then leaves its type list and availableTasks, the task gets a fresh state,
    * and the row [6] rewards are granted.
    */
   public static void showTaskDialog() {
      TileMap.paint(Game.cameraX, Game.cameraY, Game.graphics);
      GameCanvas.activeDialog.update();
      // The NPC's words are read first and the offer opens after them: both page through Dialog.
      if (!GameCanvas.isTextShowing() && !GameCanvas.drawMenuFrame(6, "xác định ", null)) {
         int[] bounds = GameCanvas.getPanelBounds();
         int x = bounds[0];
         int y = bounds[1];
         int width = bounds[2];
         int height = bounds[3];
         int txtHeight = Painter.fontHeight() + 4;
         ImageDrawer.fillAnchoredBox(Game.graphics, x + width / 2, y + 32, width - 60, txtHeight, 4072736, 17);
         // Title width is estimated as character count times charWidth and compared with the band
         // width, width - 60.
         if (getTaskTitle(dialogTask).length() * Painter.charWidth() > width - 60) {
            scrolling = true;
         } else {
            scrollOffset = 0;
         }

         if (scrolling) {
            if (scrollForward) {
               --scrollOffset;
               // The offset turns once it passes half the title width; for a width of 200 it runs
               // from -101 to 101 and back.
               if (scrollOffset < -(Painter.stringWidth(getTaskTitle(dialogTask)) >> 1)) {
                  scrollForward = false;
               }
            } else {
               ++scrollOffset;
               if (scrollOffset > Painter.stringWidth(getTaskTitle(dialogTask)) >> 1) {
                  scrollForward = true;
               }
            }
         }

         ImageDrawer.drawText(Game.graphics, getTaskTitle(dialogTask), x + width / 2 + scrollOffset, y + 32 + txtHeight / 2, 16711680, 0, 3);
         // Panel height minus the title band and margins; a height of 200 leaves 113.
         int contentHeight = height - 32 - 27 - 23 - 5;
         ImageDrawer.drawFrame(Game.graphics, Shop.menuImages[4], x + width / 2, y + height - 25, width - 36, contentHeight, 33);
         ImageDrawer.fillBox(Game.graphics, x + width / 2 - (width - 36) / 2 + 5, y + height - 25 - contentHeight + 5, width - 36 - 10, contentHeight - 10, 0);
         String description = getTaskBody(dialogTask) + buildTaskRequirements(-1, dialogTask) + getTaskRewardText(dialogTask);
         Dialog.drawText(Game.graphics, description, 16777215, x + width / 2 - (width - 36) / 2 + 8, y + height - 25 - contentHeight + 8, width - 36 - 16, contentHeight - 16);
         // Once the last page is shown and Dialog is idle, it is set inactive on every 13th tick.
         if (!Dialog.hasNextPage() && Dialog.isReady() && GameUtil.everyNthTick(13) && !Dialog.isScrolling()) {
            Dialog.setActive(false);
         }

         if (GameCanvas.consumePress(GameCanvas.KEYS_FIRE | GameCanvas.LSK)) {
            Game.state = 7;
            GameCanvas.closeMenuFrame();
            Dialog.setActive(false);
            int listIndex = 0;
            // listIndex is the offer's position in availableTasks, read before its list entry is
            // removed.
            switch(dialogType) {
            case 0:
               listIndex = getRewardTaskId(dialogIndex);
               Game.actors[getRewardNpcId(dialogIndex)].clearActive();
               npcTasks.removeElementAt(dialogIndex);
               break;
            case 1:
               listIndex = ((KillObjective)killTasks.elementAt(dialogIndex)).taskId;
               killTasks.removeElementAt(dialogIndex);
               break;
            case 2:
               listIndex = ((VisitTask)visitTasks.elementAt(dialogIndex)).taskId;
               visitTasks.removeElementAt(dialogIndex);
               break;
            case 3:
               listIndex = getItemTaskId(dialogIndex);
               itemTasks.removeElementAt(dialogIndex);
               break;
            default:
               break;
            case 5:
               listIndex = getCollectTaskId(dialogIndex);
               collectTasks.removeElementAt(dialogIndex);
            }

            availableTasks.removeElementAt(listIndex);
            if (dialogType == 0) {
               GameCanvas.startDialog(getOfferDialogId(dialogTask), 0);
            }

            Dialog.setActive(false);
            GameCanvas.addNotice("tiếp nhận nhiệm vụ < " + getTaskTitle(dialogTask) + ">");
            // The state is made before applyRewards, so a type 4 acceptance reward registers its
            // task after this one.
            initTaskState((byte)dialogTask);
            applyRewards((byte)dialogTask);
         }

      }
   }

   /**
    * Writes one record to the store named recordPrefix + "_Task" + slot. The layout is a short
    * state count; then, per state, its id, completion count, status, progress length (0 when null)
    * and progress values as ints; then a short active count and each active state index. Record 1
    * is overwritten when present and otherwise added.
    */
   public static void saveTasks(int slot) {
      byte[] saveBuffer = null;

      try {
         ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
         DataOutputStream outputStream = new DataOutputStream(arrayStream);
         Date date = new Date();
         Calendar cal = Calendar.getInstance();
         cal.setTime(date);
         if (taskStates != null) {
            outputStream.writeShort(taskStates.size());

            for(int i = 0; i < taskStates.size(); ++i) {
               outputStream.writeInt(getTaskStateId(i));
               outputStream.writeInt(getTaskStateStep(i));
               outputStream.writeInt(getTaskStatus(i));
               if (getTaskProgress(i) != null) {
                  outputStream.writeInt(getTaskProgress(i).length);

                  for(int j = 0; j < getTaskProgress(i).length; ++j) {
                     outputStream.writeInt(getProgress(i, j));
                  }
               } else {
                  outputStream.writeInt(0);
               }
            }
         } else {
            outputStream.writeShort(0);
         }

         if (activeTasks != null) {
            outputStream.writeShort(activeTasks.size());

            for(int i = 0; i < activeTasks.size(); ++i) {
               outputStream.writeInt(getActiveTaskId(i));
            }
         } else {
            outputStream.writeShort(0);
         }

         saveBuffer = arrayStream.toByteArray();
         arrayStream.close();
         outputStream.close();
      } catch (Exception e) {
      }

      try {
         RecordStore store = RecordStore.openRecordStore(main.SaveManager.recordPrefix + "_Task" + slot, true);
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
    * Reads the saveTasks layout back. States are registered again in saved order, so their indices
    * match the saved active section. registerTask also starts each one, so clearTaskLists then
    * discards those entries and only the saved active indices are started again. A store with no
    * records leaves the current tasks untouched, since reset runs only after the count is read.
    */
   public static void loadTasks(int slot) {
      ByteArrayInputStream inputStream = null;
      DataInputStream dataStream = null;
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore(main.SaveManager.recordPrefix + "_Task" + slot, true);
         if (store.getNumRecords() > 0) {
            byte[] data = store.getRecord(1);
            inputStream = new ByteArrayInputStream(data);
            dataStream = new DataInputStream(inputStream);
            short taskCount = dataStream.readShort();
            reset();

            for(int i = 0; i < taskCount; ++i) {
               int stateId = dataStream.readInt();
               int step = dataStream.readInt();
               int status = dataStream.readInt();
               int[] progress = null;
               int progLen = dataStream.readInt();
               // A length of 0 leaves progress null, matching how saveTasks writes a null array.
               if (progLen != 0) {
                  progress = new int[progLen];

                  for(int step2 = 0; step2 < progress.length; ++step2) {
                     progress[step2] = dataStream.readInt();
                  }
               }

               registerTask(stateId, step, status, progress);
            }

            short activeCount = dataStream.readShort();
            clearTaskLists();

            for(int i = 0; i < activeCount; ++i) {
               int taskId = dataStream.readInt();
               startTask(taskId);
            }

            inputStream.close();
            dataStream.close();
            store.closeRecordStore();
            store = null;
         }

         if (store != null) {
            store.closeRecordStore();
         }
      } catch (Exception e) {
         // Failures are only printed; whatever was registered before the failure stays.
         System.out.println("save:" + e.toString());
      }

   }

   /** One registered task: its def id, completion count, status and per-step progress. */
   static final class TaskState {
      final int id;
      /**
       * Completion count, compared with the repeat limit in [0][1].
       */
      int step;
      /**
       * 2 means finished; initTaskState and reopening use 0.
       */
      int status;
      /**
       * One slot per objective row, indexed by the row's position.
       */
      int[] progress;

      TaskState(TaskManager outer, int id, int step, int status, int[] progress) {
         this.id = id;
         this.step = step;
         this.status = status;
         this.progress = progress;
      }
   }

   /** An active task, by state index. */
   static final class ActiveTask {
      final int taskId;

      ActiveTask(TaskManager outer, int stateIdx) {
         this.taskId = stateIdx;
      }
   }

   /** A task offered on this map, by def id. */
   static final class AvailableTask {
      final int taskId;

      AvailableTask(TaskManager outer, int defId) {
         this.taskId = defId;
      }
   }

   /** An NPC offer (start type 0): offer position and the Game.actors index of its marker (-1 if none). */
   static final class RewardTask {
      final int taskId;
      /**
       * findReadyTask replaces this index when it spawns the offer marker again.
       */
      int actorId;

      RewardTask(TaskManager outer, int offerPos, int actorId) {
         this.taskId = offerPos;
         this.actorId = actorId;
      }
   }

   /** An offer of start type 1, by offer position. */
   static final class KillObjective {
      final int taskId;

      KillObjective(TaskManager outer, int offerPos) {
         this.taskId = offerPos;
      }
   }

   /** An offer of start type 2, by offer position. */
   static final class VisitTask {
      final int taskId;

      VisitTask(TaskManager outer, int offerPos) {
         this.taskId = offerPos;
      }
   }

   /** An offer of start type 3, by offer position. */
   static final class ItemTask {
      final int taskId;

      ItemTask(TaskManager outer, int offerPos) {
         this.taskId = offerPos;
      }
   }

   /** An offer of start type 5, by offer position. */
   static final class CollectTask {
      final int taskId;

      CollectTask(TaskManager outer, int offerPos) {
         this.taskId = offerPos;
      }
   }

   /** Tracker for objective type 0, by state index and step. */
   static final class MoveTask {
      final int taskId;
      final int stepIndex;

      MoveTask(TaskManager outer, int stateIdx, int step) {
         this.taskId = stateIdx;
         this.stepIndex = step;
      }
   }

   /** Tracker for objective type 1 (collect items), by state index, step and item id. */
   static final class KillTask {
      final int taskId;
      final int stepIndex;
      final int itemId;

      KillTask(TaskManager outer, int stateIdx, int step, int itemId) {
         this.taskId = stateIdx;
         this.stepIndex = step;
         this.itemId = itemId;
      }
   }

   /** Tracker for objective type 2 (kill monsters), by state index and step. */
   static final class TalkTask {
      final int taskId;
      final int stepIndex;

      TalkTask(TaskManager outer, int stateIdx, int step) {
         this.taskId = stateIdx;
         this.stepIndex = step;
      }
   }

   /** Tracker for objective type 3 (go to a place), by state index and step. */
   static final class MonsterTask {
      final int taskId;
      final int stepIndex;

      MonsterTask(TaskManager outer, int stateIdx, int step) {
         this.taskId = stateIdx;
         this.stepIndex = step;
      }
   }

   /** Tracker for objective type 5, by state index and step. */
   static final class ReachTask {
      final int taskId;
      final int stepIndex;

      ReachTask(TaskManager outer, int stateIdx, int step) {
         this.taskId = stateIdx;
         this.stepIndex = step;
      }
   }

   /** A task waiting to be handed in, by state index. */
   static final class ReadyTask {
      final int taskId;

      ReadyTask(TaskManager outer, int stateIdx) {
         this.taskId = stateIdx;
      }
   }
}
