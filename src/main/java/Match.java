/**
 * Owns both teams: a keeper plus three Actors per side, with allUnits holding all eight in the
 * order keeper A, team A, keeper B, team B.
 */
public final class Match {

	/**
	 * Seven points on x = 1700, 110 apart in y from -330 to 330; AiUnit.attackTarget indexes them
	 * by its slot argument.
	 */
	public static final int[][] SPAWN_POINTS = {{1700, -330}, {1700, -220}, {1700, -110}, {1700, 0}, {1700, 110}, {1700, 220}, {1700, 330}};

	private Actor[] teamA;
	private Actor[] teamB;
	private Actor[] allUnits;
	Actor keeperA;
	Actor keeperB;
	Track sideA;
	private Track sideB;
	/**
	 * True for shots and false for passes; passed to getScaledDistance.
	 */
	private boolean shotMode;

	public Actor current;
	/**
	 * The teammate a pass goes to; selectNextTarget keeps it different from current.
	 */
	private Actor pending;
	public Actor hitTarget;

	private BallHandler controller = new BallHandler();
	private int power;
	private int npcState;
	/**
	 * Last getScaledDistance result, kept for getLastResult.
	 */
	private int lastResult;

	public Match() {
		this.sideA = new Track();
		// Only sideA is mirrored; toggleMirror also rebuilds its points.
		this.sideA.toggleMirror();
		this.sideB = new Track();
		this.teamA = new Actor[3];
		this.teamB = new Actor[3];
		this.allUnits = new Actor[8];

		// Keepers are AiUnits, so think gives them random drift, while the six field players are
		// plain Actors.
		this.keeperA = new AiUnit(this.sideA);
		this.keeperB = new AiUnit(this.sideB);

		this.sideA.setPartner(this.sideB);
		this.sideB.setPartner(this.sideA);

		for (int i = 0; i < this.teamA.length; ++i) {
			this.teamA[i] = new Actor(this.sideA);
		}

		for (int i = 0; i < this.teamB.length; ++i) {
			this.teamB[i] = new Actor(this.sideB);
		}

		this.allUnits[0] = this.keeperA;

		for (int i = 0; i < this.teamA.length; ++i) {
			this.allUnits[i + 1] = this.teamA[i];
		}

		this.allUnits[4] = this.keeperB;

		for (int i = 0; i < this.teamB.length; ++i) {
			this.allUnits[i + 5] = this.teamB[i];
		}

		// Runs before setOpponent/setOthers below, so reset and decideState see Actors that have no
		// opponent links yet.
		this.reset();
		this.selectUnit(0);

		for (int i = 0; i < this.teamB.length; ++i) {
			this.teamB[i].setOpponent(this.teamA[i]);
			this.teamB[i].setOthers(this.teamA);
		}

		for (int i = 0; i < this.teamA.length; ++i) {
			this.teamA[i].setOpponent(this.teamB[i]);
			this.teamA[i].setOthers(this.teamB);
		}
	}

	public final void selectNextTarget() {
		try {
			for (int i = 0; i < this.teamA.length; ++i) {
				// Takes the first team A unit that is neither current nor already pending, so
				// repeated calls alternate; e.g. with current at 0, pending goes null to 1, then
				// 2, then 1.
				if (this.current != this.teamA[i] && this.teamA[i] != this.pending) {
					this.pending = this.teamA[i];
					return;
				}
			}

		} catch (NullPointerException ex) {
			return;
		}
	}

	private void selectUnit(int index) {
		this.current = this.teamA[index];
		// Keeps pending off the newly selected unit.
		if (this.pending != null && this.pending == this.current) {
			this.selectNextTarget();
		}
	}

	public final void reset() {
		this.pending = null;
		this.resetNpcState();
		this.sideA.setPhase(2);
		this.sideA.resetPoints();
		this.sideB.setPhase(2);
		this.sideB.resetPoints();
		// Both keepers share START_OFFSET, and same-index players of both teams share one PRESETS
		// entry.
		this.keeperA.setPosition(Track.START_OFFSET);
		this.keeperB.setPosition(Track.START_OFFSET);

		for (int i = 0; i < this.teamA.length; ++i) {
			this.teamA[i].setPosition(Track.PRESETS[i]);
			this.teamA[i].reset();
			this.teamA[i].clearPath();
			this.teamA[i].decideState();
		}

		for (int i = 0; i < this.teamB.length; ++i) {
			this.teamB[i].setPosition(Track.PRESETS[i]);
			this.teamB[i].reset();
			this.teamB[i].clearPath();
			this.teamB[i].decideState();
		}

		// pending stays null after reset, because selectUnit only reselects when pending is
		// already set.
		this.selectUnit(0);
	}

	public final void steer(int keys) {
		int free;
		// Bits 1, 2, 4 and 8 are left, right, up and down and are tested separately, so diagonals
		// move on both axes. The ball holder moves 15 and is blocked by any team B unit within 80
		// on the other axis and up to 80 ahead, which calls decideState instead; e.g. holder
		// (500,0) and opponent (430,40) block a left move. A unit without the ball moves 30.
		if ((keys & 1) != 0) {
			if (this.controller.getHolder() == this.current) {
				free = 1;

				for (int i = 0; i < this.teamB.length; ++i) {
					if (Math.abs(this.teamB[i].y - this.current.y) < 80 && this.current.x > this.teamB[i].x && this.current.x - 80 <= this.teamB[i].x) {
						free = 0;
					}
				}

				if (free != 0) {
					this.current.moveLeft(15);
				} else {
					this.current.decideState();
				}
			} else {
				this.current.moveLeft(30);
			}
		}

		if ((keys & 2) != 0) {
			if (this.controller.getHolder() == this.current) {
				free = 1;

				for (int i = 0; i < this.teamB.length; ++i) {
					if (Math.abs(this.teamB[i].y - this.current.y) < 80 && this.current.x < this.teamB[i].x && this.current.x + 80 >= this.teamB[i].x) {
						free = 0;
					}
				}

				if (free != 0) {
					this.current.moveRight(15);
				} else {
					this.current.decideState();
				}
			} else {
				this.current.moveRight(30);
			}
		}

		if ((keys & 4) != 0) {
			if (this.controller.getHolder() == this.current) {
				free = 1;

				for (int i = 0; i < this.teamB.length; ++i) {
					if (Math.abs(this.teamB[i].x - this.current.x) < 80 && this.current.y > this.teamB[i].y && this.current.y - 80 <= this.teamB[i].y) {
						free = 0;
					}
				}

				if (free != 0) {
					this.current.moveUp(15);
				} else {
					this.current.decideState();
				}
			} else {
				this.current.moveUp(30);
			}
		}

		if ((keys & 8) != 0) {
			if (this.controller.getHolder() == this.current) {
				free = 1;

				for (int i = 0; i < this.teamB.length; ++i) {
					if (Math.abs(this.teamB[i].x - this.current.x) < 80 && this.current.y < this.teamB[i].y && this.current.y + 80 >= this.teamB[i].y) {
						free = 0;
					}
				}

				if (free != 0) {
					this.current.moveDown(15);
				} else {
					this.current.decideState();
				}
			} else {
				this.current.moveDown(30);
			}
		}

	}

	public final void update() {
		System.out.println("logical");
		// With the ball loose, team B chases it when B's phase isn't 0 or the controller timer has
		// run out, and a chaser already stored in getTarget is reused.
		if (this.controller.getOwner() == null) {
			if (this.sideB.getPhase() != 0 || this.controller.getTimer() == 0) {
				if (this.controller.getTarget() == null) {
					// Masking with Integer.MAX_VALUE clears the sign bit before the modulo, giving index
					// 1 or 2 of team B; index 0 is never chosen.
					int index = (GameUtils.random.nextInt() & Integer.MAX_VALUE) % (this.teamB.length - 1) + 1;
					this.teamB[index].moveTo(this.controller);
					this.controller.setTarget(this.teamB[index]);
				} else {
					this.controller.getTarget().moveTo(this.controller);
				}
			}

			// When current catches the ball, pending moves to another teammate.
			if (this.controller.catchBall(this.current)) {
				this.selectNextTarget();
			}

			this.controller.catchPass(this.controller.getPassTarget());

			// Any NullPointerException from this catch attempt is swallowed so update continues.
			try {
				this.controller.catchBall(this.controller.getTarget());
			} catch (NullPointerException ex) {
			}
		} else if (this.controller.getOwner().side != this.sideA) {
			this.pending = null;
		}

		for (int i = 0; i < this.allUnits.length; ++i) {
			// Units with any 0xF000 bit in their last action apply it with the current power, and
			// every unit but the selected one thinks each tick.
			if ((this.allUnits[i].getLastAction() & 0xF000) != 0) {
				this.allUnits[i].apply(this, this.power);
			}

			if (this.allUnits[i] != this.current) {
				this.allUnits[i].think(this.controller.getHolder());
			}
		}

		// Runs only while npcState is 0; a nonzero choice blocks further decisions until
		// resetNpcState, which reset and any failed kick call. Choice 1 passes at strength 30 and
		// choice 2 shoots at strength 3.
		if (this.controller.getHolder() != null && (this.controller.getHolder().getState() & 256) != 0 && this.controller.getHolder() != this.current && this.npcState == 0) {
			this.npcState = this.controller.getHolder().chooseAction();
			if (this.npcState == 1) {
				this.shotMode = false;

				for (int i = 0; i < this.teamB.length; ++i) {
					if (this.controller.getHolder() == this.teamB[i]) {
						// (i + 1) % 3 wraps, e.g. teamB[2] passes to teamB[0]; a holder outside
						// team B fires nothing.
						this.fireAt(this.teamB[(i + 1) % this.teamB.length], 30);
						break;
					}
				}

				System.out.println("Npc pass");
			} else if (this.npcState == 2) {
				this.shotMode = true;
				this.fireFromCurrent(3);
				System.out.println("Npc shot");
			}
		}

		this.controller.update(this.power);
	}

	public final void resetNpcState() {
		this.npcState = 0;
	}

	/**
	 * Exchange sort in place by ascending y, which replaces the keeper-and-team order the
	 * constructor built; eight units give 28 comparisons.
	 */
	public final void sortUnits() {
		for (int i = 0; i < this.allUnits.length; ++i) {
			for (int j = i + 1; j < this.allUnits.length; ++j) {
				if (this.allUnits[i].y > this.allUnits[j].y) {
					Actor swap = this.allUnits[i];
					this.allUnits[i] = this.allUnits[j];
					this.allUnits[j] = swap;
				}
			}
		}

	}

	public final BallHandler getController() {
		return this.controller;
	}

	public final Actor[] getAllUnits() {
		return this.allUnits;
	}

	/**
	 * While the selected unit holds the ball, this rotates the pass target instead. Otherwise
	 * adding the length keeps the index non-negative, e.g. index 0 with step -1 gives (0 + 3 - 1)
	 * % 3 = 2.
	 */
	public final void switchUnit(int step) {
		if (this.controller.getHolder() != null && this.controller.getHolder() == this.current) {
			this.selectNextTarget();
		} else {
			for (int i = 0; i < this.teamA.length; ++i) {
				if (this.teamA[i] == this.current) {
					this.selectUnit((i + this.teamA.length + step) % this.teamA.length);
					return;
				}
			}

		}
	}

	/**
	 * Only the selected unit, holding the ball and in a state with bit 256, can pass to pending.
	 */
	public final void fireAtPending(int strength) {
		if (this.controller.getHolder() == this.current && (this.current.getState() & 256) != 0) {
			this.shotMode = false;
			this.fireAt(this.pending, 35);
		}

	}

	public final void fireAtCurrent(int strength) {
		if (this.controller.getHolder() == this.current && (this.current.getState() & 256) != 0) {
			this.shotMode = true;
			this.fireFromCurrent(strength);
		}

	}

	/**
	 * A kick happens only when getScaledDistance returns more than 1; the holder then gets state 5
	 * if the target has a smaller x, else 4, and loses the ball.
	 */
	private void fireAt(Actor target, int strength) {
		if (this.controller.getHolder() != null) {
			this.power = strength;
			if ((this.lastResult = this.controller.getScaledDistance(target, this.shotMode, strength)) > 1) {
				this.controller.getHolder().restoreState();
				this.controller.getHolder().setState(this.controller.getHolder().x > target.x ? 5 : 4);
				this.hitTarget = target;
				this.controller.clearHolder();
				return;
			}
		}

		this.resetNpcState();
	}

	public final Actor getPending() {
		return this.pending;
	}

	private void fireFromCurrent(int strength) {
		if (this.controller.getHolder() != null) {
			this.power = strength;
			// Shots need a result above 0 rather than above 1; advancePhase on the opposing Track
			// gives it phase 0 and the shooter's Track phase 1.
			if ((this.lastResult = this.controller.getScaledDistance(this.controller.getHolder(), this.shotMode, strength)) > 0) {
				this.controller.getHolder().restoreState();
				this.controller.getHolder().setState(this.controller.getHolder().side.isMirrored() ? 4 : 5);
				this.controller.getHolder().side.getPartner().advancePhase();
				this.controller.clearHolder();
				return;
			}
		}

		this.resetNpcState();
	}

	public final Track getSideA() {
		return this.sideA;
	}

	public final boolean isShotMode() {
		return this.shotMode;
	}

	public final int getLastResult() {
		return this.lastResult;
	}
}
