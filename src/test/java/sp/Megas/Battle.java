package sp.Megas;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.BattleErrorEvent;
import robocode.control.events.RoundEndedEvent;
import robocode.control.events.RoundStartedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.ITurnSnapshot;

/** One headless battle of Trident against sample robots in the real engine, and what the tests read of it. */
class Battle extends BattleAdaptor {
	private static RobocodeEngine engine;

	/** A turn's end: the engine's snapshot beside Trident's own state at that moment. */
	static class Turn {
		ITurnSnapshot snapshot;
		Trident trident;
		List<Trident.Wave> waves;
		int[] statuses;
		long scanTime = -1;
		double[] waveGaps;	// per wave: how far Trident is still ahead of its front
		double[] upcoming;	// the upcoming wave's origin and front point, when there is one
	}

	final List<Turn> turns = new ArrayList<Turn>();
	final List<int[]> roundEndStatuses = new ArrayList<int[]>();
	final List<String> errors = new ArrayList<String>();
	final StringBuilder output = new StringBuilder();
	BattleCompletedEvent results;
	int enemyMoves;	// recorded by the end of the battle
	private Trident trident;

	Battle(int rounds, String enemies) {
		if (engine == null) engine = new RobocodeEngine(new File(System.getProperty("user.dir")));
		resetStatics();
		engine.addBattleListener(this);
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("sp.Megas.Trident*," + enemies)), true);
		engine.removeBattleListener(this);
	}

	/** With NOSECURITY every battle and test shares the one Trident class: its statics go back to their declared values. */
	static void resetStatics() {
		Trident.arcArray = new ArrayList<Trident.Arc>();
		Trident.hasMadeArcArray = false;
		Trident.enemyMoveArray = new ArrayList<Trident.EnemyMove>();
		Trident.firePower = 2.5;
		Trident.statusCounter = 0;
	}

	public void onRoundStarted(RoundStartedEvent e) {
		trident = (Trident) e.getRobotObjects().get(0);
	}

	public void onTurnEnded(TurnEndedEvent e) {
		Turn t = new Turn();
		t.snapshot = e.getTurnSnapshot();
		t.trident = trident;
		t.waves = new ArrayList<Trident.Wave>(trident.waveArray);
		t.statuses = statuses();
		// Positions come from the snapshot: the robot's own getters count against its per-turn limit.
		double x = t.snapshot.getRobots()[0].getX(), y = t.snapshot.getRobots()[0].getY();
		t.waveGaps = new double[t.waves.size()];
		for (int i = 0; i < t.waveGaps.length; i++) {
			Trident.Wave w = t.waves.get(i);
			t.waveGaps[i] = Math.hypot(x - w.originX, y - w.originY) - w.getDistanceFromOrigin();
		}
		Trident.Wave w = trident.upcomingWave;
		if (w != null) t.upcoming = new double[] { w.originX, w.originY, w.x, w.y };
		if (trident.lastScannedRobotEvent != null) t.scanTime = trident.lastScannedRobotEvent.getTime();
		output.append(t.snapshot.getRobots()[0].getOutputStreamSnapshot());
		turns.add(t);
	}

	public void onRoundEnded(RoundEndedEvent e) {
		roundEndStatuses.add(statuses());
	}

	private static int[] statuses() {
		int[] statuses = new int[Trident.arcArray.size()];
		for (int i = 0; i < statuses.length; i++) statuses[i] = Trident.arcArray.get(i).getStatus();
		return statuses;
	}

	public void onBattleCompleted(BattleCompletedEvent e) {
		results = e;
		enemyMoves = Trident.enemyMoveArray.size();
	}

	public void onBattleError(BattleErrorEvent e) {
		errors.add(e.getError());
	}
}
