/**
 * An Actor whose target x is set by its side's mirroring, that drifts by random steps on each
 * think call, and that on attackTarget jumps 150 units toward the ball owner's y with a state
 * chosen by side and direction. computeAim finds where the line from the owner to a spawn point
 * crosses the unit's x, and the jump asks the BallHandler to bounce when it crosses that line.
 */
public final class AiUnit extends Actor {
   public AiUnit(Track side) {
      super(side);
   }

   protected final void initLimits() {
      // START_OFFSET[0] is -1400, so mirrored sides get x = -1400 and the others get 1400.
      if (this.side.isMirrored()) {
         this.targetX = Track.START_OFFSET[0];
      } else {
         this.targetX = -Track.START_OFFSET[0];
      }

      this.limitX = 100;
      this.limitY = 300;
   }

   public final void think(Actor holder) {
      // Java's % keeps the dividend's sign, so each step is -9 to 9; zero goes to the else branch
      // and calls moveUp(0).
      int vertical = GameUtils.random.nextInt() % 10;
      if (vertical > 0) {
         this.moveDown(vertical);
      } else {
         this.moveUp(-vertical);
      }

      int horizontal = GameUtils.random.nextInt() % 10;
      if (horizontal > 0) {
         this.moveRight(horizontal);
      } else {
         this.moveLeft(-horizontal);
      }

   }

   public final void attackTarget(BallHandler handler, int slot) {
      // A null owner is only logged; the getOwner() calls below still run.
      if (handler.getOwner() == null) {
         System.out.println("null");
      }

      if (!this.side.isMirrored()) {
         if (this.y > handler.getOwner().y) {
            this.setState(12);
            int aimY = computeAim(handler.getOwner().x, Match.SPAWN_POINTS[slot][0], handler.getOwner().y, Match.SPAWN_POINTS[slot][1], this.x);
            // The sign bits differ only when aimY lies between y and y - 150, so the move crosses
            // the aim line; e.g. y 200 and aimY 100 give -100 and 50.
            if ((aimY - this.y & Integer.MIN_VALUE) != (aimY - (this.y - 150) & Integer.MIN_VALUE)) {
               handler.enableBounce();
            }

            this.moveUp(150);
         } else {
            this.setState(13);
            int aimY = computeAim(handler.getOwner().x, Match.SPAWN_POINTS[slot][0], handler.getOwner().y, Match.SPAWN_POINTS[slot][1], this.x);
            if ((aimY - this.y & Integer.MIN_VALUE) != (aimY - (this.y + 150) & Integer.MIN_VALUE)) {
               handler.enableBounce();
            }

            this.moveDown(150);
         }
      } else if (this.y > handler.getOwner().y) {
         this.setState(10);
         int aimY = computeAim(handler.getOwner().x, Match.SPAWN_POINTS[slot][0], handler.getOwner().y, Match.SPAWN_POINTS[slot][1], this.x);
         if ((aimY - this.y & Integer.MIN_VALUE) != (aimY - (this.y - 150) & Integer.MIN_VALUE)) {
            handler.enableBounce();
         }

         this.moveUp(150);
      } else {
         this.setState(11);
         int aimY = computeAim(handler.getOwner().x, Match.SPAWN_POINTS[slot][0], handler.getOwner().y, Match.SPAWN_POINTS[slot][1], this.x);
         if ((aimY - this.y & Integer.MIN_VALUE) != (aimY - (this.y + 150) & Integer.MIN_VALUE)) {
            handler.enableBounce();
         }

         this.moveDown(150);
      }

   }

   /**
    * Y coordinate at which the line from the ball to the goal point crosses x = selfX.
    */
   private static int computeAim(int ballX, int goalX, int ballY, int goalY, int selfX) {
      // For example, ball (0,0), goal (1700,-330) and selfX 850 give product -280500, which
      // divided by -1700 is 165, so the result is -165. Equal ballX and goalX throw
      // ArithmeticException.
      int product = (goalY - ballY) * (selfX - ballX);
      return -(product / (ballX - goalX) - ballY);
   }
}
