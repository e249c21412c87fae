/**
 * Holds one player's position and an integer state that gates both movement and timed actions.
 * think steers x and y toward a private two-element path target in steps of 25, through the
 * clamped move methods. Those methods act only while the state has the 256 bit and is neither 263
 * nor 264. Targets come from the Track's shared point pool in phases 0 and 2, or from a slot
 * around the opponent in phase 1. setState, tickAction and restoreState form a small state
 * machine: a state with no bit in 3840 runs for a set number of ticks, then falls back to
 * nextState and is recorded in lastAction. apply consumes that record once to pass or kick through
 * the Match's controller.
 */
public class Actor {

    public static final int[][] waypoints = {
            {-1060, 0}, {-510, 0}, {-860, -450}, {-1130, 350}, {-490, -330}, {-835, 240}, {-1200, -390}};
    /**
     * Eight formation slots around the opponent, used in phase 1 to pick the slot closest to a spawn
     * point.
     */
    private int[][] offsets = {
            {-160, 0}, {-100, -80}, {0, -140}, {100, -80}, {160, 0}, {100, 80}, {0, 140}, {-100, 80}};
    /**
     * Centre of the horizontal range; the move methods keep x within targetX plus or minus limitX.
     */
    protected int targetX;
    /**
     * Half-sizes of the clamp box, set by initLimits, which subclasses may override; y is kept
     * within plus or minus limitY around zero.
     */
    protected int limitX;
    protected int limitY;
    private Actor opponent;
    private Actor[] others;
    /**
     * Supplies the mirroring flag, the phase and the shared pool of points used by think.
     */
    protected Track side;
    /**
     * Values with a bit in 3840 are states that setState may replace; values without one are timed
     * actions that setState ignores until tickAction ends them.
     */
    private int state;
    /**
     * Ticks spent in the current state; setState resets it on a change, and tickAction resets it
     * when a looping state wraps.
     */
    private int counter;
    public int x;
    public int y;
    /**
     * Current target as {x, y}, or null when there is none; think reads it inside catch blocks, so
     * null just means no step.
     */
    private int[] path;
    /**
     * Point this actor took from the track's pool; the next draw puts it back into the pool.
     */
    private int[] pick;
    /**
     * State that tickAction falls back to when a timed action ends; setState sets it to 264 or
     * 263, depending on the requested value.
     */
    private int nextState;
    /**
     * Holds 4096 plus the finished action state, so bit 4096 marks an action apply has not handled
     * yet; zero when none is pending.
     */
    private int lastAction;

    public Actor(Track side) {
        // Starting at 256 gives the state a bit in 3840, so the decideState call below is accepted
        // and leaves 263 or 264.
        this.state = 256;
        this.side = side;
        this.decideState();
        this.initLimits();
    }

    public final void reset() {
        // Writes the state directly, skipping setState, so counter and nextState keep their
        // values.
        this.state = 256;
    }

    protected void initLimits() {
        this.limitX = 1500;
        this.limitY = 500;
    }

    public final void moveLeft(int step) {
        // No step in 263, 264 or any state lacking the 256 bit. A step that would pass the bound
        // clamps x to it instead: targetX 0, limitX 1500, x -1490 and step 25 give -1500. At or
        // past the bound nothing changes.
        if (this.state == 264 || this.state == 263) {
            return;
        }
        if ((this.state & 256) == 0) {
            return;
        }
        if (this.x > this.targetX - limitX) {
            if (this.x - step > this.targetX - limitX) {
                this.x -= step;
                return;
            }
            this.x = this.targetX - limitX;
        }
    }

    public final void moveRight(int step) {
        if (this.state == 264 || this.state == 263) {
            return;
        }
        if ((this.state & 256) == 0) {
            return;
        }
        // Mirror of moveLeft against targetX plus limitX.
        if (this.x < this.targetX + limitX) {
            if (this.x + step < this.targetX + limitX) {
                this.x += step;
                return;
            }
            this.x = this.targetX + limitX;
        }
    }

    public final void moveUp(int step) {
        if (this.state == 264 || this.state == 263) {
            return;
        }
        if ((this.state & 256) == 0) {
            return;
        }
        // Vertical bounds are fixed at minus and plus limitY and do not depend on targetX.
        if (this.y > -limitY) {
            if (this.y - step > -limitY) {
                this.y -= step;
                return;
            }
            this.y = -limitY;
        }
    }

    public final void moveDown(int step) {
        if (this.state == 264 || this.state == 263) {
            return;
        }
        if ((this.state & 256) == 0) {
            return;
        }
        if (this.y < limitY) {
            if (this.y + step < limitY) {
                this.y += step;
                return;
            }
            this.y = limitY;
        }
    }

    /**
     * A zero state is first lifted to 256. If the current state has no bit in 3840, a timed action
     * is running and the request is dropped, nextState included. Otherwise a different k replaces
     * the state and restarts counter, while a repeated k keeps counter running. nextState becomes
     * 264 for 13, 12, 256, 5 and 1, and 263 for 11, 10, 259, 4 and 2. Any other k leaves it as it
     * was.
     */
    public final synchronized void setState(int k) {
        if (this.state == 0) {
            this.state = 256;
        }
        if ((this.state & 3840) == 0) {
            return;
        }
        if (this.state != k) {
            this.counter = 0;
            this.state = k;
        }
        if (k == 13 || k == 12 || k == 256
                || k == 5 || k == 1) {
            this.nextState = 264;
        } else if (k == 11 || k == 10 || k == 259
                || k == 4 || k == 2) {
            this.nextState = 263;
        }
    }

    /**
     * Drops the path so think stops steering, then picks 264 when the target lies left of x and
     * 263 otherwise; the move methods do nothing in either state.
     */
    public final void startMove(int target) {
        this.path = null;
        if (target < this.x) {
            this.setState(264);
        } else {
            this.setState(263);
        }
    }

    /**
     * Requests nextState; this has no effect while a timed action is still running.
     */
    public final void restoreState() {
        this.setState(this.nextState);
    }

    /**
     * Counts calls up to ticks. A state with a bit in 3840 then just restarts the count, but a
     * timed action ends. For ticks 3 and state 5, the third call finds counter 2, stores
     * lastAction 4101 and switches to nextState without setState, so counter is not reset.
     */
    public final void tickAction(int ticks) {
        if (this.counter < ticks - 1) {
            ++this.counter;
        } else if ((this.state & 3840) != 0) {
            this.counter = 0;
        } else {
            System.out.println("action end");
            this.lastAction = 4096 + this.state;
            this.state = this.nextState;
        }
    }

    public final int getLastAction() {
        return this.lastAction;
    }

    public final void apply(Match match, int strength) {
        // Mask 61440 detects the 4096 marker from tickAction, and the low twelve bits give the
        // action. Clearing lastAction below makes each finished action apply only once.
        if ((this.lastAction & 61440) != 0) {
            if ((this.lastAction & 4095) == 5 || (this.lastAction & 4095) == 4) {
                System.out.println("gddtjtj");
                if (!match.isShotMode()) {
                    System.out.println("pass out");
                    match.getController().pass(match.hitTarget, match.getLastResult(), strength);
                    // When the pass reaches a unit on sideA, that unit becomes current and the
                    // next target is chosen.
                    if (match.hitTarget.side == match.sideA) {
                        match.current = match.hitTarget;
                        match.selectNextTarget();
                    }
                    match.getController().clearOwner();
                } else {
                    // In shot mode the defending keeper, the one whose side differs from the
                    // owner's, is sent after the ball.
                    GameLoop.roundTimer = 24000L;
                    match.getController().kick(match.getLastResult(), strength);
                    if (match.getController().getOwner().side == match.keeperA.side) {
                        ((AiUnit) match.keeperB).attackTarget(match.getController(), strength);
                    } else {
                        ((AiUnit) match.keeperA).attackTarget(match.getController(), strength);
                    }
                    match.getController().clearOwner();
                }
            }
            match.resetNpcState();
            this.lastAction = 0;
        }
    }

    /**
     * Mirrored sides settle in 263, others in 264.
     */
    public final void decideState() {
        if (this.side.isMirrored()) {
            this.setState(263);
        } else {
            this.setState(264);
        }
    }

    /**
     * Without a pick, the next phase 0 or 2 draw builds a pool one entry shorter, so the held
     * point is not returned to the track.
     */
    public final void clearPath() {
        this.path = null;
        if (this.pick != null) {
            this.pick = null;
        }
    }

    /**
     * Phase 0 and 2 draw a random free point from the track, on average once in 32 ticks; phase 1
     * follows the opponent's formation on average once in 16 ticks. Every call then steps 25 units
     * per axis toward path.
     */
    public void think(Actor other) {
        switch (this.side.getPhase()) {
            case 0: 
            case 2: {
                if ((GameUtils.random.nextInt() & 31) == 0 && this.path == null) {
                    int[][] points = this.side.getPoints();
                    // Masking off the sign bit keeps the index non-negative before the modulo.
                    int chosenIndex = (GameUtils.random.nextInt() & Integer.MAX_VALUE) % points.length;
                    int[] chosen = new int[]{points[chosenIndex][0], points[chosenIndex][1]};
                    int[][] rest = null;
                    // The pool keeps its size when the previous pick goes into the chosen slot,
                    // and loses one entry on a draw without a pick. For example, a pool of 5,
                    // chosen index 2 and earlier pick P give a new pool of 5 with P at index 2.
                    if (this.pick == null) {
                        rest = new int[points.length - 1][2];
                    } else {
                        rest = new int[points.length][2];
                    }
                    int restIndex = 0;
                    for (int idx = 0; idx < points.length; ++idx) {
                        if (idx == chosenIndex) {
                            if (this.pick != null) {
                                rest[restIndex] = this.pick;
                                ++restIndex;
                            }
                            continue;
                        }
                        rest[restIndex] = this.side.getPoints()[idx];
                        ++restIndex;
                    }
                    this.side.setPoints(rest);
                    this.pick = chosen;
                    this.setTarget(chosen[0], chosen[1]);
                }
                break;
            }
            case 1: {
                // The winning offset is the slot around the opponent that lies closest, by squared
                // distance, to spawn point 3, with that point's x negated on a mirrored side. Ties
                // keep the earlier slot, and if every distance reaches 10000000, slot 0 is used.
                if ((GameUtils.random.nextInt() & 15) == 0) {
                    int minDist = 10000000;
                    int bestIndex = 0;
                    for (int idx = 0; idx < this.offsets.length; ++idx) {
                        int dist;
                        if ((dist = ((this.side.isMirrored() ? -Match.SPAWN_POINTS[3][0] : Match.SPAWN_POINTS[3][0]) - this.opponent.x - this.offsets[idx][0])
                                * ((this.side.isMirrored() ? -Match.SPAWN_POINTS[3][0] : Match.SPAWN_POINTS[3][0]) - this.opponent.x - this.offsets[idx][0])
                                + (Match.SPAWN_POINTS[3][1] - this.opponent.y - this.offsets[idx][1])
                                * (Match.SPAWN_POINTS[3][1] - this.opponent.y - this.offsets[idx][1])) >= minDist) continue;
                        minDist = dist;
                        bestIndex = idx;
                    }
                    this.setTarget(this.opponent.x + this.offsets[bestIndex][0], this.opponent.y + this.offsets[bestIndex][1]);
                }
                break;
            }
        }
        // Without blocking checks, each axis snaps to the target once within 30 and otherwise
        // steps 25 through the clamped move methods. A null path throws on the first read, and the
        // catch ends the call.
        if (other == null || other != this) {
            try {
                if (Math.abs(this.x - this.path[0]) < 30) {
                    this.x = this.path[0];
                } else if (this.x < this.path[0]) {
                    this.moveRight(25);
                } else if (this.x > this.path[0]) {
                    this.moveLeft(25);
                }
                if (Math.abs(this.y - this.path[1]) < 30) {
                    this.y = this.path[1];
                } else if (this.y < this.path[1]) {
                    this.moveDown(25);
                } else if (this.y > this.path[1]) {
                    this.moveUp(25);
                }
                // Reaching both coordinates drops the path and sets 263 or 264 through
                // decideState.
                if (this.x == this.path[0] && this.y == this.path[1]) {
                    this.path = null;
                    this.decideState();
                }
            }
            catch (NullPointerException e) {}
            return;
        }
        // With other equal to this, each step is also checked against others. If the x part drops
        // the path, the path[1] read below throws, so that call makes no y step.
        try {
            boolean clear;
            if (Math.abs(this.x - this.path[0]) < 30) {
                this.x = this.path[0];
            } else if (this.x < this.path[0]) {
                clear = true;
                for (int idx = 0; idx < this.others.length; ++idx) {
                    // Another actor within 80 in y and up to 80 ahead to the right blocks this
                    // step, unless this actor is still in its own half; a blocked actor drops its
                    // path and stands until it draws a new one.
                    if (Math.abs(this.others[idx].y - this.y) >= 80 || this.x >= this.others[idx].x || this.x + 80 < this.others[idx].x) continue;
                    clear = false;
                }
                if (clear || (this.side.isMirrored() ? this.x : - this.x) < 0) {
                    this.moveRight(25);
                } else {
                    this.path = null;
                    this.decideState();
                }
            } else if (this.x > this.path[0]) {
                // Same check for a step to the left: an actor within 80 in y and up to 80 to the
                // left blocks it.
                clear = true;
                for (int idx = 0; idx < this.others.length; ++idx) {
                    if (Math.abs(this.others[idx].y - this.y) >= 80 || this.x <= this.others[idx].x || this.x - 80 > this.others[idx].x) continue;
                    clear = false;
                }
                if (clear || (this.side.isMirrored() ? this.x : - this.x) < 0) {
                    this.moveLeft(25);
                } else {
                    this.path = null;
                    this.decideState();
                }
            }
            if (Math.abs(this.y - this.path[1]) < 30) {
                this.y = this.path[1];
            } else if (this.y < this.path[1]) {
                // On the y axis the roles swap: an actor within 80 in x and up to 80 further in +y
                // blocks a downward step.
                clear = true;
                for (int idx = 0; idx < this.others.length; ++idx) {
                    if (Math.abs(this.others[idx].x - this.x) >= 80 || this.y >= this.others[idx].y || this.y + 80 < this.others[idx].y) continue;
                    clear = false;
                }
                if (clear || (this.side.isMirrored() ? this.x : - this.x) < 0) {
                    this.moveDown(25);
                } else {
                    this.path = null;
                    this.decideState();
                }
            } else if (this.y > this.path[1]) {
                // An actor within 80 in x and up to 80 further in -y blocks an upward step.
                clear = true;
                for (int idx = 0; idx < this.others.length; ++idx) {
                    if (Math.abs(this.others[idx].x - this.x) >= 80 || this.y <= this.others[idx].y || this.y - 80 > this.others[idx].y) continue;
                    clear = false;
                }
                if (clear || (this.side.isMirrored() ? this.x : - this.x) < 0) {
                    this.moveUp(25);
                } else {
                    this.path = null;
                    this.decideState();
                }
            }
            if (this.x == this.path[0] && this.y == this.path[1]) {
                this.path = null;
                this.decideState();
            }
        }
        catch (NullPointerException ex) {
        }
    }

    public final int getState() {
        return this.state;
    }

    public final int getCounter() {
        return this.counter;
    }

    public final void moveTo(BallHandler ball) {
        this.setTarget(ball.getBallX(), ball.getBallY());
    }

    /**
     * Stores the target and picks a state by the dominant axis: 259 or 256 for right or left when
     * x differs more, else 265 or 262 for down or up. From (0, 0), target (100, -40) gives 259 and
     * target (30, -40) gives 262. The path is kept even if setState ignores the request.
     */
    private void setTarget(int px, int py) {
        this.path = new int[2];
        this.path[0] = px;
        this.path[1] = py;
        if (Math.abs(this.path[0] - this.x) - Math.abs(this.path[1] - this.y) > 0) {
            if (this.path[0] > this.x) {
                this.setState(259);
            } else {
                this.setState(256);
            }
        } else if (this.path[1] > this.y) {
            this.setState(265);
        } else {
            this.setState(262);
        }
    }

    /**
     * Coordinates are used as given on a mirrored side and negated on the other, so one table
     * serves both sides.
     */
    public final void setPosition(int[] pos) {
        if (this.side.isMirrored()) {
            this.x = pos[0];
            this.y = pos[1];
        } else {
            this.x = -pos[0];
            this.y = -pos[1];
        }
    }

    public final void setOpponent(Actor opponent) {
        this.opponent = opponent;
    }

    /**
     * Returns 0 while the actor is in its own half, where x is negative on a mirrored side and
     * positive otherwise. Masking with 47 keeps five random bits, so 1 comes back about once in 32
     * calls. Past x 1000 on a mirrored side, or x -1000 otherwise, a second draw returns 2 with
     * the same odds.
     */
    public final int chooseAction() {
        if ((this.side.isMirrored() ? this.x : - this.x) < 0) {
            return 0;
        }
        if ((GameUtils.random.nextInt() & 47) == 0) {
            return 1;
        }
        if (this.side.isMirrored() ? this.x > 1000 : this.x < -1000) {
            if ((GameUtils.random.nextInt() & 47) == 0) {
                return 2;
            }
        }
        return 0;
    }

    public final void setOthers(Actor[] others) {
        this.others = others;
    }

}
