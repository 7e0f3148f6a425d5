/**
 * Implement both high scores for levelset play, and the best
 * times for particular levels.
 */
public final class HiScore {
   /** Number of high score entries we'll save */
   public static final int HISCORE_NUM_ENTRIES = 3;

   /** High score records: points */
   private int[] scores = new int[HISCORE_NUM_ENTRIES];
   /** High score records: level during which score was achieved */
   private int[] levels = new int[HISCORE_NUM_ENTRIES];

   /** The best times */
   private int[] besttimes;

   /**
    * Constructor. Loads the high scores and the best times, using
    * Data.levelcount as the size of the times table.
    */
   public HiScore() {
      // Score and level are parallel arrays kept in descending order of score. Index 0 is the best
      // entry.
      Data.loadHighScores(scores, levels, HISCORE_NUM_ENTRIES);
      // besttimes is sized from Data.levelcount when the table is built, so a level index at or
      // above that count is out of range in checkTime.
      besttimes = new int[Data.levelcount];
      Data.loadTimes(besttimes, Data.levelcount);
   }

   /**
    * Returns the level attained for a given position.
    * @param idx the index of the position
    */
   public int getLevel(int idx) {
      // An index past the table gives 0, but a negative index is not checked.
      return (idx < HISCORE_NUM_ENTRIES) ? levels[idx] : 0;
   }

   /**
    * Returns the score for a given position.
    * @param idx the index of the position
    */
   public int getScore(int idx) {
      return (idx < HISCORE_NUM_ENTRIES) ? scores[idx] : 0;
   }

   /**
    * Determine where a score would be inserted in the table.
    * @param score the score to attempt to insert
    * @return the index of the table position, or -1 if the score
    * is not high enough to be inserted
    */
   private int findPos(int score) {
      int k = -1;
      for (int i = 0; i < HISCORE_NUM_ENTRIES && k < 0; i++) {
         // The test is strictly less than, so a score equal to an existing entry goes below it. A
         // score of 0 never enters a table whose entries are all 0 or more.
         if (scores[i] < score) {
            k = i;
         }
      }
      return k;
   }

   /**
    * Actually perform the insertion into the table.
    * @param index the index of the slot to insert the score into
    * @param score the value of the score to insert
    * @param level the level that was achieved during the play
    * whence the score was achieved
    */
   private void doInsertion(int index, int score, int level) {
      // shift the lower entries down by one, dropping the last
      for (int i = HISCORE_NUM_ENTRIES - 1; i > index; i--) {
         scores[i] = scores[i - 1];
         levels[i] = levels[i - 1];
      }
      // store the new entry
      scores[index] = score;
      levels[index] = level;

      // Every insertion is saved at once. Nothing is held in memory waiting to be written.
      Data.saveHighScores(scores, levels, HISCORE_NUM_ENTRIES);
   }

   /**
    * Attempt to insert a score into the table.
    * @param score the value of the score to insert
    * @param level the level that was achieved during the play
    * whence the score was achieved
    * @return the index of the slot where the score was inserted,
    * or otherwise -1 if the score is not high enough to
    * be inserted
    */
   public int insert(int score, int level) {
      int i = findPos(score);
      if (i >= 0) {
         doInsertion(i, score, level);
      }
      return i;
   }

   /**
    * Potentially register a new time for a particular level. If
    * it is better than the time in the table, then the old time
    * is discarded and the new time is saved.
    * @param time the time
    * @param level the level
    */
   public void checkTime(int time, int level) {
      // A time only replaces the stored one if it is strictly lower. A stored 0 can therefore
      // never be replaced by a time of 0 or more.
      if (time < besttimes[level]) {
         besttimes[level] = time;
         Data.saveTimes(besttimes, Data.levelcount);
      }
   }
}
