/*
 * Runs two 2-round headless battles once for the whole class, one against an enemy that never
 * fires and one against an enemy that does, and then checks each of Trident's jobs in the turns
 * recorded by Battle. Most checks walk the turns in order and compare each turn with the one
 * before it, skipping pairs that span two rounds. Robot index 0 is always Trident and index 1 the
 * first enemy. The melee test runs a separate battle of its own, which resets the statics again.
 */
package sp.Megas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import robocode.control.snapshot.BulletState;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.RobotState;

/** Each of Trident's jobs in real headless battles against the sample robots (Trident has index 0). */
public class TridentTest {
	static Battle duck;	// never fires, never moves
	static Battle fire;	// sits still, fires, moves when hit

	@BeforeClass
	public static void fight() {
		duck = new Battle(2, "sample.SittingDuck");
		fire = new Battle(2, "sample.Fire");
	}

	/** True the first time this set is offered a bullet, known by its round and id. */
	static boolean isNew(Set<Integer> seen, Battle.Turn t, IBulletSnapshot b) {
		// Bullet ids start again in each round, so the round is folded into the key; this holds
		// only while a round has fewer than 100000 bullet ids.
		return seen.add(t.snapshot.getRound() * 100000 + b.getBulletId());
	}

	@Test
	public void entersBattleWithColoursAndArcsMadeOnce() {
		IRobotSnapshot me = duck.turns.get(0).snapshot.getRobots()[0];
		// Only the low 24 bits are compared, which drops the alpha byte from the colour.
		assertEquals(0xFFD700, me.getBodyColor() & 0xFFFFFF);
		assertEquals(0x4682B4, me.getGunColor() & 0xFFFFFF);
		assertEquals(0xFFD700, me.getRadarColor() & 0xFFFFFF);
		for (Battle.Turn t : duck.turns) {
			// Still 50 arcs in the second round: the arcs made in the first round are kept, not
			// added again.
			if (t.snapshot.getRound() == 1) assertEquals(50, t.statuses.length);
		}
		int[] expected = new int[50];
		expected[26] = 2;
		assertArrayEquals(expected, duck.roundEndStatuses.get(1));
	}

	@Test
	public void radarLocksOnceTheEnemyIsFound() {
		int seen = 0, scanned = 0;
		for (Battle.Turn t : duck.turns) {
			// Only turns after the first scan, while the enemy is alive, count; a turn counts as
			// scanned when the latest scan happened in that same turn.
			if (t.scanTime < 0 || t.snapshot.getRobots()[1].getState() == RobotState.DEAD) continue;
			seen++;
			if (t.scanTime == t.snapshot.getTurn()) scanned++;
		}
		assertTrue(seen > 100);
		assertTrue(scanned > 0.9 * seen);
	}

	@Test
	public void spotsEnemyShotsAsWaves() {
		// An enemy that never fires leaves no energy drop, so no wave may ever appear.
		for (Battle.Turn t : duck.turns) assertTrue(t.waves.isEmpty());
		boolean anyWave = false;
		for (Battle.Turn t : fire.turns) anyWave |= !t.waves.isEmpty();
		assertTrue(anyWave);
	}

	@Test
	public void dodgesOnlyOnceShotAtAndDropsPassedWaves() {
		Battle.Turn first = duck.turns.get(0);
		for (Battle.Turn t : duck.turns) {
			if (t.snapshot.getRound() != 0) continue;
			// Against the non-firing enemy, Trident's position stays exactly where it started for
			// the whole first round.
			assertEquals(first.snapshot.getRobots()[0].getX(), t.snapshot.getRobots()[0].getX(), 0);
			assertEquals(first.snapshot.getRobots()[0].getY(), t.snapshot.getRobots()[0].getY(), 0);
		}
		double startX = fire.turns.get(0).snapshot.getRobots()[0].getX();
		boolean shot = false, moved = false;
		for (Battle.Turn t : fire.turns) {
			// Turns are stored in battle order, so the first turn of round 1 ends the round-0
			// walk.
			if (t.snapshot.getRound() != 0) break;
			boolean away = t.snapshot.getRobots()[0].getX() != startX;
			// The check comes before this turn's bullets are read, so movement is allowed only
			// after an enemy bullet was seen in an earlier turn.
			assertTrue(shot || !away);
			moved |= away;
			for (IBulletSnapshot b : t.snapshot.getBullets()) shot |= b.getOwnerIndex() == 1;
		}
		assertTrue(moved);
		// A wave leaves the list only in the scan that finds its front past Trident.
		int dropped = 0;
		for (int i = 1; i < fire.turns.size(); i++) {
			Battle.Turn before = fire.turns.get(i - 1), now = fire.turns.get(i);
			if (before.snapshot.getRound() != now.snapshot.getRound()) continue;
			for (int w = 0; w < before.waves.size(); w++) {
				if (now.waves.contains(before.waves.get(w))) continue;
				dropped++;
				// At the last turn it was kept, the wave's front lay less than one turn's travel,
				// plus 10 px, short of Trident.
				assertTrue(before.waveGaps[w] < before.waves.get(w).waveVelocity + 10);
			}
		}
		assertTrue(dropped > 0);
	}

	@Test
	public void gunHitsAStillEnemyAndRecordsEachShot() {
		Set<Integer> fired = new HashSet<Integer>();
		double firstPower = 0;
		for (Battle.Turn t : duck.turns) {
			for (IBulletSnapshot b : t.snapshot.getBullets()) {
				// Only the first new Trident bullet sets firstPower; it must match the starting
				// fire power of 2.5.
				if (b.getOwnerIndex() == 0 && isNew(fired, t, b) && firstPower == 0) firstPower = b.getPower();
			}
		}
		assertEquals(2.5, firstPower, 0);
		assertEquals(2, duck.results.getSortedResults()[0].getFirsts());
		assertEquals("sp.Megas.Trident*", duck.results.getSortedResults()[0].getTeamLeaderName());
		// One recorded enemy move is expected for each bullet Trident fired in the battle.
		assertEquals(fired.size(), duck.enemyMoves);
	}

	@Test
	public void firePowerRisesOnHitsAndDropsOnMisses() {
		// Replays the rules over the engine's bullets: a bullet takes the power left by the ends
		// seen in earlier turns.
		Set<Integer> fired = new HashSet<Integer>(), ended = new HashSet<Integer>();
		double power = 2.5;
		int hits = 0, misses = 0;
		for (Battle.Turn t : fire.turns) {
			for (IBulletSnapshot b : t.snapshot.getBullets()) {
				// New bullets are checked before this turn's bullet ends are applied, since a
				// bullet fired now carries the power left by earlier turns.
				if (b.getOwnerIndex() == 0 && isNew(fired, t, b)) assertEquals(power, b.getPower(), 1e-9);
			}
			for (IBulletSnapshot b : t.snapshot.getBullets()) {
				if (b.getOwnerIndex() != 0 || b.getState() == BulletState.MOVING || b.getState() == BulletState.FIRED
						|| !isNew(ended, t, b)) continue;
				if (b.getState() == BulletState.HIT_VICTIM) {
					hits++;
					// For example, 2.5 becomes 3.0 through the cap and 1.0 becomes 1.8; at 2.6 or
					// above, a hit leaves the power as it is.
					if (power < 2.6) power = Math.min(power + 0.8, 3.0);
				} else if (b.getState() == BulletState.HIT_WALL) {
					misses++;
					// A bullet that ends in any other state leaves the power unchanged.
					if (power > 0.2) power -= 0.1;
				}
			}
		}
		assertTrue(hits > 0 && misses > 0);
	}

	@Test
	public void hitsRaiseTheArcsHoldingTheUpcomingWave() {
		int raises = 0;
		for (int i = 1; i < fire.turns.size(); i++) {
			Battle.Turn before = fire.turns.get(i - 1), now = fire.turns.get(i);
			// A turn with no statuses comes before the arcs exist.
			if (before.statuses.length == 0 || now.snapshot.getRound() != before.snapshot.getRound()) continue;
			boolean raised = false;
			for (int a = 0; a < 50; a++) raised |= now.statuses[a] != before.statuses[a];
			if (!raised) continue;
			raises++;
			// A hit is handled before this turn's scan moves the wave, from where Trident now is.
			double[] w = before.upcoming;
			IRobotSnapshot me = now.snapshot.getRobots()[0];
			double mid = now.trident.new Vector(w[0], w[1], me.getX(), me.getY()).angleTo(now.trident.new Vector(w[0], w[1], w[2], w[3]));
			for (int a = 0; a < 50; a++) {
				Trident.Arc arc = Trident.arcArray.get(a);
				boolean holds = mid >= arc.getArc() && mid <= arc.getArc() + arc.getSpan();
				// Each arc whose range holds that angle, ends included, rises by exactly one;
				// every other arc keeps its status.
				assertEquals(before.statuses[a] + (holds ? 1 : 0), now.statuses[a]);
			}
		}
		assertTrue(raises > 0);
	}

	@Test
	public void everySecondDeathLowersAllArcs() {
		// Six rounds against eight enemies, so Trident dies in several of them.
		Battle melee = new Battle(6, "sample.Crazy,sample.Walls,sample.Walls,sample.Walls,sample.Walls,sample.Walls,sample.SpinBot,sample.SpinBot");
		int deaths = 0;
		for (int i = 1; i < melee.turns.size(); i++) {
			Battle.Turn before = melee.turns.get(i - 1), now = melee.turns.get(i);
			// Only the turn in which Trident goes from alive to dead counts as a death.
			if (before.snapshot.getRobots()[0].getState() == RobotState.DEAD
					|| now.snapshot.getRobots()[0].getState() != RobotState.DEAD) continue;
			deaths++;
			// The round-end statuses are compared with those of the last turn before the death.
			int[] after = melee.roundEndStatuses.get(now.snapshot.getRound());
			int lowered = 0;
			for (int a = 0; a < 50; a++) {
				int change = after[a] - before.statuses[a];
				// The killing bullet may still raise an arc or two.
				assertTrue(change >= (deaths % 2 == 0 ? -1 : 0) && change <= 1);
				if (change == -1) lowered++;
			}
			if (deaths % 2 == 0) assertTrue(lowered >= 48);
		}
		// Three or more deaths ensure the even-death lowering is checked at least once.
		assertTrue("deaths " + deaths, deaths >= 3);
	}

	@Test
	public void paintsWithoutRobotErrors() {
		// Painting is switched on by a system property set outside the test, so the drawing code
		// runs in the battle.
		assertEquals("true", System.getProperty("PAINTING"));
		assertTrue(fire.errors.toString(), fire.errors.isEmpty());
		assertFalse(fire.output.toString(), fire.output.toString().contains("Exception"));
	}
}
