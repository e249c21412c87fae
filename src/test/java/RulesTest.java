/*
 * Drives BallHandler, Match, Actor and Track directly through update, kick, switchUnit, the move
 * methods and think, with no emulator. It checks where the ball stops, how unit switching wraps,
 * the movement bounds and state locking, and where AI units settle.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The match rules that play rests on, run on the match's own objects without the host. */
public class RulesTest
{
    /** Lets the unit take the settled ball at the centre. */
    static BallHandler ballFor(Actor unit)
    {
        // A new BallHandler is expected to accept a unit at (0, 0) at once, with no settling wait.
        BallHandler ball = new BallHandler();
        unit.x = 0;
        unit.y = 0;
        assertTrue(ball.catchBall(unit));
        return ball;
    }

    @Test
    public void ballStopsAtTheSideLineAndBouncesOnce()
    {
        Track side = new Track();
        side.toggleMirror();
        BallHandler ball = ballFor(new Actor(side));
        ball.kick(4, 0);
        ball.clearHolder();
        for (int i = 0; i < 10; i++)
        {
            ball.update(0);
        }
        // kick(4, 0) followed by ten update(0) calls leaves the ball at x 1500 and scores no goal.
        assertEquals(1500, ball.getBallX());
        assertFalse(GameLoop.goalScored);

        ball = ballFor(new Actor(side));
        ball.enableBounce();
        ball.kick(4, 3);
        ball.clearHolder();
        for (int i = 0; i < 10; i++)
        {
            ball.update(3);
        }
        // With bounce enabled, kick(4, 3) followed by update(3) must end below x 1700, still with
        // no goal.
        assertTrue(ball.getBallX() < 1700);
        assertFalse(GameLoop.goalScored);
    }

    @Test
    public void switchingWrapsAndMovesThePassTargetWhileHolding()
    {
        Match match = new Match();
        Actor first = match.current;
        // -1 from the first unit wraps to the last, and +1 from the last wraps back to the first.
        match.switchUnit(-1);
        Actor last = match.current;
        assertNotSame(first, last);
        match.switchUnit(1);
        assertSame(first, match.current);

        first.x = 0;
        first.y = 0;
        assertTrue(match.getController().catchBall(first));
        // While current holds the ball, switching changes only the pending pass target. Two
        // switches give two different targets, and neither is the holder.
        match.switchUnit(1);
        Actor pending = match.getPending();
        match.switchUnit(1);
        assertSame(first, match.current);
        assertNotNull(pending);
        assertNotSame(first, pending);
        assertNotSame(pending, match.getPending());
        assertNotSame(first, match.getPending());
    }

    @Test
    public void movesStayInsideTheBoxAndWaitForOneShotActions()
    {
        Actor unit = new Actor(new Track());
        unit.setState(256);
        unit.x = -1480;
        unit.moveLeft(25);
        // Movement is clamped: from x -1480, a step of 25 left ends at -1500, not -1505. From y
        // 490, a step of 25 down ends at 500.
        assertEquals(-1500, unit.x);
        unit.y = 490;
        unit.moveDown(25);
        assertEquals(500, unit.y);

        unit.setState(4);
        unit.moveRight(25);
        // In state 4 moveRight does nothing.
        assertEquals(-1500, unit.x);
        unit.setState(259);
        // While in state 4, setState(259) is held back. tickAction(1) then finishes the action,
        // leaving state 263 and last action 4096 + 4. After that, setState(259) and moveRight move
        // x by 25.
        assertEquals(4, unit.getState());
        unit.tickAction(1);
        assertEquals(263, unit.getState());
        assertEquals(4096 + 4, unit.getLastAction());
        unit.setState(259);
        unit.moveRight(25);
        assertEquals(-1475, unit.x);
    }

    @Test
    public void formationSlotIsTheOneNearestTheSpawnPoint()
    {
        Track side = new Track();
        side.toggleMirror();
        Track other = new Track();
        side.setPartner(other);
        other.setPartner(side);
        // The two tracks are linked in both directions and the partner is advanced one phase
        // before the unit thinks.
        other.advancePhase();
        Actor opponent = new Actor(side);
        opponent.y = -140;
        Actor unit = new Actor(side);
        unit.setOpponent(opponent);
        unit.y = -140;
        for (int i = 0; i < 1000 && unit.x == 0; i++)
        {
            unit.think(null);
        }
        // The unit keeps thinking until it leaves x 0, and it is expected to settle at x -25 with
        // y unchanged at -140.
        assertEquals(-25, unit.x);
        assertEquals(-140, unit.y);
    }

    @Test
    public void blockedUnitMovesOnOnceFree()
    {
        Actor unit = new Actor(new Track());
        Actor blocker = new Actor(new Track());
        blocker.x = -50;
        unit.setOthers(new Actor[] {blocker});
        for (int i = 0; i < 1000; i++)
        {
            unit.think(unit);
        }
        // A blocker at x -50 on the same row keeps the unit at x 0 for 1000 thinks.
        assertEquals(0, unit.x);
        blocker.y = 400;
        for (int i = 0; i < 1000 && unit.x == 0; i++)
        {
            unit.think(unit);
        }
        // Once the blocker is moved to y 400, the unit moves to negative x.
        assertTrue(unit.x < 0);
    }
}
