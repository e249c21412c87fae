public final class GameLoop implements Runnable {
   public static boolean stopped;
   public static boolean paused;
   private long lastTick;
   public long timeLeft;
   private int inputMask;
   public static long roundTimer;
   public static boolean roundOver;
   public static boolean levelDone;
   public Match match;
   public static int score;
   public static int level;
   public static boolean busy;
   public static int countdown;
   public int holdTicks;
   public int lives;

   public final void run() {
      try {
         this.lastTick = System.currentTimeMillis();

         // Each pass sleeps 40 ms, and game logic runs only when more than 40 ms have passed since
         // lastTick.
         while (!stopped) {
            try {
               Thread.sleep(40L);
            } catch (InterruptedException ex) {
               InterruptedException interrupted = ex;
               ex.printStackTrace();
            }

            if (System.currentTimeMillis() - this.lastTick > 40L) {
               if (!paused && !GameScreen.transitioning && countdown == -1 && MatchScreen.bannerTimer == 0) {
                  if (!busy) {
                     GameLoop loop = this;
                     // Elapsed time is read again here, so the lastTick update at the end of the
                     // pass must stay in place or both timers would count the same interval twice.
                     loop.timeLeft -= System.currentTimeMillis() - loop.lastTick;
                     if (loop.timeLeft <= 0L) {
                        // Up to three extra 90-second periods are granted through lives; after
                        // that the loop stops.
                        if (loop.lives < 3) {
                           ++loop.lives;
                           loop.timeLeft = 90000L;
                           roundOver = true;
                           MatchScreen.bannerTimer = 20;
                        } else {
                           stopped = true;
                        }
                     }

                     if ((roundTimer -= System.currentTimeMillis() - loop.lastTick) <= 0L) {
                        loop.resetRound();
                     }

                     loop.match.update();
                  }

                  GameLoop loop = this;
                  // Masks 16 and 32 mean a charging shot. holdTicks rises by 4 each pass up to 60,
                  // which gives fireAtCurrent a strength of 60/9 = 6.
                  if (inputMask != 16 && loop.inputMask != 32) {
                     loop.match.steer(loop.inputMask);
                  } else if (loop.inputMask == 16) {
                     if (loop.holdTicks < 60) {
                        loop.holdTicks += 4;
                     } else {
                        // Mask 16 releases key 8, which releaseKey does not handle, so this charge
                        // only ends through other keys.
                        loop.releaseKey(8);
                     }
                  } else if (loop.inputMask == 32) {
                     if (loop.holdTicks < 60) {
                        loop.holdTicks += 4;
                     } else {
                        loop.releaseKey(48);
                     }
                  }
               }

               this.lastTick = System.currentTimeMillis();
            }
         }

      } catch (NullPointerException ex) {
         NullPointerException failure = ex;
         ex.printStackTrace();
      }
   }

   public final void resetRound() {
      this.match.getController().reset();
      this.match.reset();
      countdown = 24;
      roundTimer = 90000L;
   }

   public final void wake() {
      synchronized (this) {
         this.notify();
      }
   }

   /**
    * Each direction key clears its own bit: 6 clears 8, 1 clears 4, 2 clears 1, and 5 clears 2.
    */
   public final void releaseKey(int key) {
      if (key == 6) {
         this.inputMask &= -9;
      }

      if (key == 1) {
         this.inputMask &= -5;
      }

      if (key == 2) {
         this.inputMask &= -2;
      }

      if (key == 5) {
         this.inputMask &= -3;
      }

      if (key == 48) {
         int previousMask = this.inputMask;
         this.inputMask = 0;
         this.match.fireAtCurrent(this.holdTicks / 9);
         int previousTicks = this.holdTicks;
         this.holdTicks = 0;
         busy = false;
      }

      GameLoop loop = this;
      // When no key is held, states in mask 0xF00 are undone through restoreState.
      if (this.inputMask == 0 && (loop.match.current.getState() & 3840) != 0) {
         loop.match.current.restoreState();
      }
   }

   public final void pressKey(int key) {
      // Down is ignored while a shot is charging.
      if (this.inputMask != 16 && this.inputMask != 32 && key == 6) {
         this.inputMask |= 8;
      }

      if (key == 1) {
         this.inputMask |= 4;
      }

      if (key == 2) {
         this.inputMask |= 1;
      }

      if (key == 5) {
         this.inputMask |= 2;
      }

      if (key == 8) {
         busy = true;
         int previousMask = this.inputMask;
         this.inputMask = 0;
         this.match.fireAtPending(35);
         int previousTicks = this.holdTicks;
         this.holdTicks = 0;
         busy = false;
      }

      // Shot charging starts only when the controlled unit holds the ball.
      if (key == 48 && this.match.current == this.match.getController().getHolder()) {
         busy = true;
         this.inputMask = 32;
      }

      int pressed = key;
      GameLoop loop = this;
      if (pressed == 6) {
         loop.match.current.setState(265);
      } else if (pressed == 1) {
         loop.match.current.setState(262);
      } else if (pressed == 2) {
         loop.match.current.setState(256);
      } else if (pressed == 5) {
         loop.match.current.setState(259);
      } else if (pressed == 49) {
         loop.match.switchUnit(-1);
      } else {
         if (pressed == 51) {
            loop.match.switchUnit(1);
         }

      }
   }
}
