/*
 * Runs the game loop on its own thread: about every 40 ms, unless paused, transitioning, counting
 * down or showing a GameScreen or MatchScreen banner, it takes elapsed time off the quarter clock
 * and the round timer, advances the Match, and turns the input mask into steering or a charged
 * kick. pressKey and releaseKey set and clear bits in that mask and fire passes or shots directly,
 * so they share inputMask, holdTicks and busy with run.
 */
import javax.microedition.lcdui.Canvas;

public final class GameLoop implements Runnable {
   public static boolean stopped;
   public static boolean paused;
   private long lastTick;
   public long timeLeft;
   /**
    * Bits 1, 2, 4 and 8 are left, right, up and down held; the whole values 16 and 32 instead mark
    * a charging kick, during which steering is skipped.
    */
   private int inputMask;
   public static long roundTimer;
   public static boolean roundOver;
   public static boolean goalScored;
   public Match match;
   public static int score;
   public static int rivalScore;
   /**
    * While true, run skips the clocks and match.update but still handles input; raised around a
    * FIRE pass and during a KEY_NUM0 charge.
    */
   public static boolean busy;
   /**
    * run only advances while this is -1; resetRound sets it to 24.
    */
   public static int countdown;
   /**
    * Charge counter rising by 4 per tick: 0, 4, and on up to 60, after which the key is released
    * automatically.
    */
   public int holdTicks;
   public int quarter;

   public final void run() {
      try {
         this.lastTick = System.currentTimeMillis();

         while (!stopped) {
            try {
               Thread.sleep(40L);
            } catch (InterruptedException ex) {
               ex.printStackTrace();
            }

            // Acts only once more than 40 ms have passed; lastTick is reset after every such pass,
            // paused or not, so paused time is never taken off the clocks.
            if (System.currentTimeMillis() - this.lastTick > 40L) {
               if (!paused && !GameScreen.transitioning && countdown == -1 && MatchScreen.bannerTimer == 0) {
                  if (!busy) {
                     this.timeLeft -= System.currentTimeMillis() - this.lastTick;
                     if (this.timeLeft <= 0L) {
                        // Up to three extra 90-second periods are granted, one quarter each; after
                        // that the loop stops.
                        if (this.quarter < 3) {
                           ++this.quarter;
                           this.timeLeft = 90000L;
                           roundOver = true;
                           MatchScreen.bannerTimer = 20;
                        } else {
                           stopped = true;
                        }
                     }

                     // roundTimer runs apart from timeLeft; when it reaches zero the round's
                     // positions are rebuilt.
                     if ((roundTimer -= System.currentTimeMillis() - this.lastTick) <= 0L) {
                        this.resetRound();
                     }

                     this.match.update();
                  }

                  // Any mask other than the two charge values is treated as direction bits.
                  if (this.inputMask != 16 && this.inputMask != 32) {
                     this.match.steer(this.inputMask);
                  } else if (this.inputMask == 16) {
                     if (this.holdTicks < 60) {
                        this.holdTicks += 4;
                     } else {
                        // Mask 16 releases FIRE, which releaseKey does not handle, so this charge
                        // only ends through other keys.
                        this.releaseKey(Canvas.FIRE);
                     }
                  } else if (this.inputMask == 32) {
                     if (this.holdTicks < 60) {
                        this.holdTicks += 4;
                     } else {
                        // At full charge holdTicks is 60, so the shot goes out with strength 60 /
                        // 9 = 6.
                        this.releaseKey(Canvas.KEY_NUM0);
                     }
                  }
               }

               this.lastTick = System.currentTimeMillis();
            }
         }

      } catch (NullPointerException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * The controller is reset before the match, then a 24-step countdown and a fresh 90 s round
    * timer start.
    */
   public final void resetRound() {
      this.match.getController().reset();
      this.match.reset();
      countdown = 24;
      roundTimer = 90000L;
   }

   /**
    * notify must be called while holding this object's monitor, hence the synchronized block.
    */
   public final void wake() {
      synchronized (this) {
         this.notify();
      }
   }

   /**
    * Each direction key clears its own bit: DOWN clears 8, UP clears 4, LEFT clears 1, and RIGHT
    * clears 2.
    */
   public final void releaseKey(int key) {
      if (key == Canvas.DOWN) {
         this.inputMask &= ~8;
      }

      if (key == Canvas.UP) {
         this.inputMask &= ~4;
      }

      if (key == Canvas.LEFT) {
         this.inputMask &= ~1;
      }

      if (key == Canvas.RIGHT) {
         this.inputMask &= ~2;
      }

      if (key == Canvas.KEY_NUM0) {
         this.inputMask = 0;
         // holdTicks / 9 maps the 0 to 60 charge to strength 0 to 6.
         this.match.fireAtCurrent(this.holdTicks / 9);
         this.holdTicks = 0;
         busy = false;
      }

      // 3840 is 0xF00; the key states 256 to 265 all carry bit 256, so once no keys remain the
      // unit's earlier state is restored.
      if (this.inputMask == 0 && (this.match.current.getState() & 3840) != 0) {
         this.match.current.restoreState();
      }
   }

   public final void pressKey(int key) {
      // DOWN adds its bit only outside a charge; the other directions add theirs anyway, which
      // turns 32 into, say, 36, and run then steers instead of charging.
      if (this.inputMask != 16 && this.inputMask != 32 && key == Canvas.DOWN) {
         this.inputMask |= 8;
      }

      if (key == Canvas.UP) {
         this.inputMask |= 4;
      }

      if (key == Canvas.LEFT) {
         this.inputMask |= 1;
      }

      if (key == Canvas.RIGHT) {
         this.inputMask |= 2;
      }

      // FIRE passes at once to the pending teammate, with busy raised and lowered around the call.
      if (key == Canvas.FIRE) {
         busy = true;
         this.inputMask = 0;
         this.match.fireAtPending(35);
         this.holdTicks = 0;
         busy = false;
      }

      // KEY_NUM0 starts a charge only when the selected unit holds the ball.
      if (key == Canvas.KEY_NUM0 && this.match.current == this.match.getController().getHolder()) {
         busy = true;
         this.inputMask = 32;
      }

      // Direction keys set states 256, 259, 262 and 265; KEY_NUM1 and KEY_NUM3 cycle the selected
      // unit back or forward.
      if (key == Canvas.DOWN) {
         this.match.current.setState(265);
      } else if (key == Canvas.UP) {
         this.match.current.setState(262);
      } else if (key == Canvas.LEFT) {
         this.match.current.setState(256);
      } else if (key == Canvas.RIGHT) {
         this.match.current.setState(259);
      } else if (key == Canvas.KEY_NUM1) {
         this.match.switchUnit(-1);
      } else {
         if (key == Canvas.KEY_NUM3) {
            this.match.switchUnit(1);
         }

      }
   }
}
