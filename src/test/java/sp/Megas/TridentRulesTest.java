/*
 * Builds a Trident on a proxy peer that stands still at a fixed spot, calls its handlers and
 * helpers directly, and asserts on its fields and on the class statics (arcArray, enemyMoveArray,
 * firePower). The proxy answers position and graphics calls, records each setTurnGun in gunTurn,
 * runs onGunTurn when the gun turns by a blocking call, and throws on a radar turn so that run()
 * ends there. Statics go back to their declared values before each test, because every Trident in
 * the JVM shares them.
 */
package sp.Megas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/** The rules under Trident's jobs, on a Trident that stands still at a given spot, facing north. */
public class TridentRulesTest {

	/** The last gun turn Trident set. */
	static double gunTurn;
	/** What the engine does while Trident's gun turns by a blocking call. */
	static Runnable onGunTurn;

	@Before
	public void resetStatics() {
		// Without this, arcs, recorded moves and fire power left by an earlier test or battle
		// would carry into the next test.
		Battle.resetStatics();
	}

	static Trident at(final double x, final double y) {
		Trident t = new Trident();
		final Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		// Every peer call goes through this handler, so Trident sees no engine at all; any call
		// not named below answers 0.0, 0L, false or null by its return type.
		t.setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(Trident.class.getClassLoader(),
				new Class<?>[] { IAdvancedRobotPeer.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getX": return x;
					case "getY": return y;
					// A 1x1 image gives painting code a real Graphics2D to draw on.
					case "getGraphics": return g;
					case "setTurnGun": gunTurn = (Double) args[0]; return null;
					// onGunTurn must be set before a test reaches a blocking gun turn.
					case "turnGun": onGunTurn.run(); return null;
					// run() has no natural end, so the first radar spin stops it with this
					// exception.
					case "turnRadar": throw new IllegalStateException("radar spin");
					}
					Class<?> type = method.getReturnType();
					return type == double.class ? 0.0 : type == long.class ? 0L : type == boolean.class ? false : null;
				}));
		return t;
	}

	/** An enemy scanned at the given bearing (radians) and distance. */
	static ScannedRobotEvent scan(double energy, double bearing, double distance, double heading, double velocity) {
		return new ScannedRobotEvent("sample.Fire", energy, bearing, distance, heading, velocity);
	}

	static Trident.EnemyMove move(Trident t, double heading, double velocity, int sector, double distance) {
		// The scan behind the move is always at bearing 0 with 100 energy; only the distance and
		// movement vary.
		return t.new EnemyMove(heading, velocity, sector, scan(100, 0, distance, heading, velocity));
	}

	@Test
	public void aShotSpottedWhileTheGunTurnsAtTheStartIsDodged() {
		final Trident t = at(400, 300);
		onGunTurn = () -> {
			// Energy falls from 100 to 98 between these two scans, a 2.0 drop that counts as one
			// shot, so one wave is expected.
			t.onScannedRobot(scan(100, 1, 200, 0, 0));
			t.onScannedRobot(scan(98, 1, 200, 0, 0));
		};
		try {
			t.run();
		} catch (IllegalStateException spinning) {
		}
		// The arcs were already made by the time the radar spins, so the scans landed after that
		// setup.
		assertEquals(50, Trident.arcArray.size());
		assertEquals(1, t.waveArray.size());
	}

	@Test
	public void enemyMovesMatchBySectorHeadingAndDistance() {
		Trident t = at(400, 300);
		Trident.EnemyMove past = move(t, 90, 8, 1, 300);
		// Same sector, with a heading 15 apart and a distance 80 apart, still matches; a heading
		// 20 apart, a distance 100 apart, another sector or the opposite velocity sign each fail.
		assertTrue(past.matches(move(t, 105, 8, 1, 380)));
		assertFalse(past.matches(move(t, 90, 8, 2, 300)));
		assertFalse(past.matches(move(t, 110, 8, 1, 300)));
		assertFalse(past.matches(move(t, 90, 8, 1, 400)));
		assertFalse(past.matches(move(t, 90, -8, 1, 300)));
		// A standing enemy is taken as moving the way it last moved.
		t.oldEnemyVelocity = 1;
		assertTrue(past.matches(move(t, 90, 0, 1, 300)));
		t.oldEnemyVelocity = -1;
		assertFalse(past.matches(move(t, 90, 0, 1, 300)));
	}

	@Test
	public void sectorsAreQuadrantsAndZeroOnASharedAxis() {
		Trident t = at(100, 100);
		// Relative to Trident at (100, 100): 1 is up and right, 2 down and right, 3 down and left,
		// 4 up and left.
		assertEquals(1, t.determineSector(200, 200));
		assertEquals(2, t.determineSector(200, 50));
		assertEquals(3, t.determineSector(50, 50));
		assertEquals(4, t.determineSector(50, 200));
		assertEquals(0, t.determineSector(100, 200));
		assertEquals(0, t.determineSector(100, 50));
		assertEquals(0, t.determineSector(200, 100));
		assertEquals(0, t.determineSector(50, 100));
	}

	@Test
	public void escapeHeadsForTheLargestRunOfSafeArcs() {
		Trident t = at(400, 400);
		t.generateWaveArcs();
		for (int i = 0; i < 50; i++) {
			boolean safe = (i >= 5 && i <= 9) || (i >= 35 && i <= 44);
			// Safe runs are arcs 5 to 9 (five arcs) and 35 to 44 (ten arcs); every other arc is
			// marked 2.
			Trident.arcArray.get(i).setStatus(safe ? 0 : 2);
		}
		// Arc 40 is marked 1 inside the long run, and the heading is still expected to fall
		// somewhere in 35 to 44.
		Trident.arcArray.get(40).setStatus(1);
		// A wave fired due north from 300 px below Trident.
		Trident.Vector v = t.new Wave(0, 3.0, 400, 100).getEscapeVector();
		// atan2(dx, dy) is a compass angle from north, so dividing by arcSpread and adding 25
		// gives an arc index; a point due north of the wave's origin maps to arc 25.
		int arc = (int) Math.round(Math.atan2(v.getFinalX() - 400, v.getFinalY() - 100) / t.arcSpread) + 25;
		assertTrue("arc " + arc, arc >= 35 && arc <= 44);
	}

	@Test
	public void aTargetBehindIsReachedBackwardByTheShortTurn() {
		Trident t = at(400, 400);
		// 100 px away at 190 degrees, 10 degrees right of straight behind Trident.
		double b = t.new Vector(400, 400, 400 + 100 * Math.sin(Math.toRadians(190)),
				400 + 100 * Math.cos(Math.toRadians(190))).getBearingRadians();
		// Facing north, turning 170 degrees right is the long way, so Trident backs up and turns
		// only 10 degrees.
		assertEquals(-1, t.moveDirection);
		assertEquals(Math.toRadians(10), b, 1e-9);
		// Driving backward, a target 10 degrees right of ahead is reached forward.
		b = t.new Vector(400, 400, 400 + 100 * Math.sin(Math.toRadians(10)),
				400 + 100 * Math.cos(Math.toRadians(10))).getBearingRadians();
		// The choice of direction is made again for each target: moveDirection returns to 1 for a
		// target ahead.
		assertEquals(1, t.moveDirection);
		assertEquals(Math.toRadians(10), b, 1e-9);
	}

	@Test
	public void aimAveragesOffsetsAcrossTheWestDirection() {
		// The enemy is 200 px almost due west, and a matching past move ended 30 px further south.
		Trident t = at(400, 400);
		Trident.EnemyMove past = move(t, 90, 8, 4, 200);
		past.hasUpdated = true;
		past.yChange = -30;
		t.enemyMoveArray.add(past);
		// The enemy sits 0.05 rad north of due west; the past move's 30 px shift south at 200 px
		// is about 0.15 rad, a further left turn, so the gun turn is expected near the bearing
		// minus 0.15.
		t.doGun(scan(100, -Math.PI / 2 + 0.05, 200, Math.PI / 2, 8));
		assertEquals(-Math.PI / 2 + 0.05 - 0.15, gunTurn, 0.01);
	}

	@Test
	public void onlyEnergyDropsOfABulletsPowerAreShots() {
		Trident t = at(400, 300);
		double[] drops = { 0.09, 0.1, 3.0, 3.01 };
		int[] waves = new int[drops.length];
		for (int i = 0; i < drops.length; i++) {
			t.enemyLastEnergy = drops[i];
			// The scan reports 0 energy, so each energy drop equals the value set just before;
			// 0.09 and 3.01 add no wave, while 0.1 and 3.0 each add one.
			t.checkIfBulletFired(scan(0, 1, 200, 0, 0));
			waves[i] = t.waveArray.size();
		}
		assertArrayEquals(new int[] { 0, 1, 2, 2 }, waves);
	}

	@Test
	public void firePowerStaysWithinItsBounds() {
		Trident t = new Trident();
		Trident.firePower = 2.6;
		// Null events work here because these handlers only adjust fire power; at 2.6 a hit no
		// longer raises it, and at 0.2 a miss no longer lowers it.
		t.onBulletHit(null);
		assertEquals(2.6, Trident.firePower, 0);
		Trident.firePower = 0.2;
		t.onBulletMissed(null);
		assertEquals(0.2, Trident.firePower, 0);
	}

	@Test
	public void aHitBeforeAnyWaveChangesNothing() {
		Trident t = new Trident();
		t.generateWaveArcs();
		t.onHitByBullet(null);
		// All arcs read 0 except arc 26 at 2, the same layout the battle tests find at the end of
		// a round against an enemy that never fires.
		for (int i = 0; i < 50; i++) assertEquals(i == 26 ? 2 : 0, Trident.arcArray.get(i).getStatus());
	}
}
