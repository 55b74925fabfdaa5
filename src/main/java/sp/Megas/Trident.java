package sp.Megas;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * This robot takes enemy energy drops as shots and tracks them as waves. It steers toward the
 * largest group of low-status arcs. Its gun averages the displacements recorded for matching past
 * shots and falls back to linear aiming.
 */
public class Trident extends AdvancedRobot {
	
	
	// --- Gun information ---
	
	double scanFactor = 1.2;		// Allows for search percentage variation
	double lastTime = 0;			// Last time a movement bearing was computed
	double oldEnemyVelocity = 1;	// Sign of the enemy's velocity when last scanned moving
	double headingToleranceDegree = 20;	// Tolerance in degrees between enemy headings.
	double distanceTolerance = 100;		// Tolerance in pixels between enemy distance (moved 100 pixels closer or more away)
	static double firePower = 2.5;		// Current firepower
	ScannedRobotEvent lastScannedRobotEvent;
	
	double previousTime = 0;
	/**
	 * Being static, recorded moves accumulate over the whole battle. Entries are only ever added,
	 * never removed.
	 */
	static ArrayList<EnemyMove>enemyMoveArray = new ArrayList<EnemyMove>(); // Gun policy
	double enemyLastEnergy = 100;	// Enemy energy when last scanned -- starts at 100
	
	// --- Movement and moving evasion information ---
	
	int moveDirection = 1;		// Direction of movement (-1 or 1)
	double waveSpread = 1.2;	//radians
	double waveArcNum = 50;
	/**
	 * 1.2 / 50 = 0.024 rad per arc, so the arcs reach from -0.6 to 0.576 rad around the fire
	 * direction.
	 */
	double arcSpread = waveSpread/waveArcNum;
	static int statusCounter = 0;	// Counts the number of times onDeath is called. Used to lower statuses only by 1 over all arcs.
	Wave upcomingWave;	// The wave currently using movement.

	/**
	 * arcArray is static and keeps its contents between rounds, so without this guard each round
	 * would append another 50 arcs.
	 */
	static boolean hasMadeArcArray = false; // Arcs are only made once in order to hold statuses between rounds.

	//Keeps track of waves and each angles status. Statuses are used for determining the safest angle to avoid.
	ArrayList<Wave> waveArray = new ArrayList<Wave>();
	static ArrayList<Arc>arcArray = new ArrayList<Arc>();
		
	public void run() {
		// Set colors (gold/steel blue)
		setColors(new Color(255,215,0),new Color(70,130,180),new Color(255, 215, 0));
		
		// Set gun to move independent of body and radar.
		setAdjustRadarForGunTurn(true);
		setAdjustGunForRobotTurn(true);
		
		// Check if this is the first round. If it is form waveArcs.
		if(!hasMadeArcArray){generateWaveArcs(); hasMadeArcArray = true;}
		
		turnGunLeft(90);
		
		// Start out in a perpetual radar/scanner spin
		while(true) {
			turnRadarRight(360);
		}
	}
	
	public void onScannedRobot(ScannedRobotEvent e) {
		lastScannedRobotEvent = e;
		
		// --- Radar handling ---
		// Move radar quickly and be fickle
		double radarTurnRadians = scanFactor * Utils.normalRelativeAngle(getHeadingRadians() + e.getBearingRadians() - getRadarHeadingRadians());
		// Overshooting by 20% makes the radar sweep past the enemy. For example, a 0.1 rad offset
		// becomes a 0.12 rad turn.
		setTurnRadarRightRadians(radarTurnRadians);
		
		// --- Wave & Dodging ---
		
		checkIfBulletFired(e);
		manageWaves(e);
		
		// --- Gun handling ---
		doGun(e);
		
		//adjust velocity values for next scan
		if(e.getVelocity() != 0) {
			// Only the sign (+1 or -1) is kept. It stands in for a zero velocity in
			// EnemyMove.matches.
			oldEnemyVelocity = e.getVelocity()/Math.abs(e.getVelocity());
		}
	}
	
	public void checkIfBulletFired(ScannedRobotEvent e) {
		// Bullet power is limited to 0.1 to 3.0, so any energy drop in that range is taken as a
		// shot, whatever caused it. Drops outside the range are ignored.
		double changeInEnergy = enemyLastEnergy - e.getEnergy();
		// If the enemy fired a bullet in the last tick, collect the data
		if(changeInEnergy >= Rules.MIN_BULLET_POWER && changeInEnergy <= Rules.MAX_BULLET_POWER) {
			// Compute the enemies gun direction
			double edir = getHeadingRadians() + e.getBearingRadians();
			// Heading plus bearing lies in (-pi, 3pi). Only the upper end is wrapped, so negative
			// values stay as they are.
			while(edir > 2*Math.PI) {
				edir -= 2*Math.PI;
			}
			// The enemy is assumed to have fired straight at this robot. For example, an enemy due
			// east (pi/2) gives a gun direction of 3pi/2, pointing west.
			double enemyGunDirection = edir + Math.PI; // Reverse the bearing to get the direction from the enemy back toward this robot.
			if(enemyGunDirection > (2*Math.PI)) {
				enemyGunDirection -= (2*Math.PI);
			}
			waveArray.add(new Wave(enemyGunDirection, changeInEnergy, retrieveX(e), retrieveY(e)));
		}
		// This is updated on every scan, so a drop is measured only against the previous scan.
		enemyLastEnergy = e.getEnergy();
	}
	
	// Generate array of all the arcs to be examined
	public void generateWaveArcs(){
		for(int i = 0; i < waveArcNum; i++){
			// i - 25 gives progression numbers -25..24. Only progression 1 (index 26) satisfies
			// the test below.
			int absoluteArc = (int) (i - waveArcNum/2.0);
			int status = 0;
			if(absoluteArc > 0 && absoluteArc <= 1) status = 2;	// The arc just past the middle starts out as dangerous.
			arcArray.add(new Arc(arcSpread, status, absoluteArc));
		}
	}
	
	//Move and paint waves, and move away from the upcoming one
	public void manageWaves(ScannedRobotEvent e) {
		for(int i = 0; i < waveArray.size(); i++) {
			Wave w = waveArray.get(i);
			w.move();
			if(w.isUpcoming()) {
				w.paint(Color.red);
				upcomingWave = w;
				
				//paint desired vector
				Vector v = w.getEscapeVector(); //escape vector
				paintVector(v, Color.red);
				
				// Find bearing
				double desiredTurn = v.getBearingRadians();
				
				// Make it not turn into walls
				double finalTurn = getWallSmoothedTurn(desiredTurn);
				
				// Turn it
				if(v.getLength() > 5) {
					setTurnRightRadians(finalTurn);
				}
				// This must follow v.getBearingRadians() above, because that call can flip
				// moveDirection, and the new sign decides whether the robot drives forward or
				// backward.
				setAhead( v.getLength() * moveDirection );
			}
			else {
				w.paint(Color.blue);
			}
		}
		removeOldWaves(e);
	}
	
	// If necessary, turn to avoid hitting a wall
	public double getWallSmoothedTurn(double t) {
		double wallSmoothDistance = 30;
		double turn = t;
		double totalTurn = getTotalTurn(turn);
		
		// Check if next turn would go off the screen
		Rectangle2D.Double r = new Rectangle2D.Double(wallSmoothDistance,wallSmoothDistance,
				getBattleFieldWidth() - 2*wallSmoothDistance,
				getBattleFieldHeight() - 2*wallSmoothDistance);
		
		// Robocode headings run clockwise from north, so sin gives the x step and cos gives the y
		// step. The probe looks 100 px ahead.
		double distanceXTravel = Math.sin(totalTurn) * 100;
		double distanceYTravel = Math.cos(totalTurn) * 100;
		double totalX = distanceXTravel + getX();
		double totalY = distanceYTravel + getY();
		paintVector(new Vector(getX(), getY(), getX() + distanceXTravel, getY() + distanceYTravel), Color.green);
		
		// If it does contain the movement, return
		double eX = retrieveX(lastScannedRobotEvent);
		double eY = retrieveY(lastScannedRobotEvent);
		// The probe point falls outside the field inset by 30 px, so the turn is nudged by 0.1 rad
		// per pass. The side is chosen by the angle between the enemy-to-robot and enemy-to-probe
		// vectors. After 201 passes the last nudged turn is returned even if it still does not
		// fit.
		if(!r.contains(totalX, totalY)){
			double counter =0;
			// Try smoothing turn
			do {
				counter++;
				totalTurn = getTotalTurn(turn);
				double dXTravel = Math.sin(totalTurn) * 120;
				double dYTravel = Math.cos(totalTurn) * 120;
				double tX = dXTravel + getX();
				double tY = dYTravel + getY();
				Vector rVector = new Vector(eX,eY,getX(),getY());
				Vector futureVector = new Vector(eX,eY,tX, tY);
				paintVector(rVector, Color.orange);
				paintVector(futureVector, Color.black);
				
				if(rVector.angleTo(futureVector) >= 0){
					turn -= 0.1;
				}
				else{
					turn += 0.1;
				}
				if(counter > 200) break;
				
				// Check if it works this time
				if(r.contains(tX, tY)){
					paintVector(new Vector(getX(), getY(), tX, tY), Color.green);
					break;
				}
			}while(true);
		}
		
		// Return the smoothed turn
		return turn;
	}
	
	public double getTotalTurn(double t) {
		double totalTurn = t + getHeadingRadians();
		// When driving backward the body moves opposite its heading, so pi is added. The result
		// can still be negative.
		if(moveDirection == -1){
			totalTurn += Math.PI;
		}
		if(totalTurn > 2*Math.PI) totalTurn -= 2*Math.PI;
		return totalTurn;
	}
	
	public void removeOldWaves(ScannedRobotEvent e) {
		for(int i = 0; i < waveArray.size(); i++){
			Wave w = waveArray.get(i);
			// A wave is dropped once its radius exceeds the robot's distance from its origin,
			// meaning it has passed the robot.
			if(w.getDistanceFromOrigin() > w.getRobotDistanceFromOrigin()){
				waveArray.remove(i--);
			}
		}
	}
	
	public void doGun(ScannedRobotEvent e) {
		double eX = retrieveX(e);
		double eY = retrieveY(e);
		//Determine sector
		int enemySector = determineSector(eX, eY);
		// Absolute bearing of the enemy
		double aBearing = getHeadingRadians() + e.getBearingRadians();
		// Easy Targeting
		double gt = Utils.normalRelativeAngle(aBearing - getGunHeadingRadians());
		// Advanced Targeting
		double angle = 0;
		double numberOfMatchingMoves = 0;
		EnemyMove currentMove = new EnemyMove(e.getHeading(), e.getVelocity(), enemySector, e);
		
		// Average the angle offsets of earlier moves that match the current one
		for(int i = 0; i < enemyMoveArray.size(); i++) {
			EnemyMove eMove = enemyMoveArray.get(i);
			// Update runs before matches so that a move whose flight time has passed gets its
			// displacement fixed from this scan. A move still waiting has zero change, so it adds
			// an angle of 0 but is still counted.
			eMove.update(e);
			if(eMove.matches(currentMove)) {
				numberOfMatchingMoves ++;
				
				// Weight of the shot by age, currently unused
				double weight = Math.min(10000 / eMove.getAge(), 1);
				
				Vector dVector = new Vector(getX(), getY(), eX, eY);
				
				//Attempt at weighting
				if(eMove.getXChange() > 200 || eMove.getYChange() > 200){
					for(int phi = 0; phi < 50; phi++){
					}
				}
				//Compute angle between last one to the enemy (dVector) and predicted point away (pVector)
				Vector pVector = new Vector(getX(), getY(), eX + eMove.getXChange(), eY + eMove.getYChange());
				paintVector(pVector, Color.blue);
				paintVector(dVector, Color.blue);
				Double angleChange = pVector.angleTo(dVector);
				// NaN offsets are left out of the sum but are still counted in
				// numberOfMatchingMoves.
				if(!angleChange.isNaN()) angle += angleChange;
				
				Graphics g = getGraphics();
				g.fillOval((int)(eX + eMove.getXChange()), (int)(eY + eMove.getYChange()), 20, 20);
			}
		}
		if(numberOfMatchingMoves != 0.0) {
			angle = (angle) / numberOfMatchingMoves;
		}
		else {
			angle = getPredictiveShotDegreeShooting(e);
		}
		
		// Averaged offsets of pi/3 or more are dropped, and the gun aims straight at the enemy.
		if(Math.abs(angle) < Math.PI/3.0) {
			setTurnGunRightRadians(angle + gt);
		}
		else {
			setTurnGunRightRadians(gt);
		}

		// A shot is recorded only when the gun is cool. Its flight time uses the current
		// firePower.
		if(getGunHeat() == 0) {
			setFire(firePower);
			enemyMoveArray.add(new EnemyMove(e.getHeading(), e.getVelocity(), enemySector, e));
		}
	}

	/**
	 * If the enemy shares the robot's x or y, no test passes and the result is 0.
	 */
	public int determineSector(double eX, double eY) {
		// 0 = invalid
		// 1 = northeast
		// 2 = southeast
		// 3 = southwest
		// 4 = northwest
		int eSector = 0;
		if(eX > getX() && eY > getY()) {
			eSector = 1;
		}
		if(eX > getX() && eY < getY()) {
			eSector = 2;
		}
		if(eX < getX() && eY < getY()) {
			eSector = 3;
		}
		if(eX < getX() && eY > getY()) {
			eSector = 4;
		}
		return eSector;
	}
	
	public double getPredictiveShotDegree(ScannedRobotEvent e, double changeInEnergy) {
		double bVel = 20 - 3*changeInEnergy;
		// Compute absolute bearing in terms of north
		double ex = retrieveX(e);
		double ey = retrieveY(e);
		Vector nVector = new Vector(ex, ey, ex, ey + 10);
		Vector eVector = new Vector(ex, ey, getX(), getY()); 
		
		double aBearing = nVector.angleTo(eVector);
		if(ex > getX()) {
			aBearing = 2*Math.PI - aBearing;
		}
		
		// Compute firing adjusted angle
		double gunTurn = Utils.normalRelativeAngle((this.getVelocity()*Math.sin(this.getHeadingRadians() - aBearing)) / bVel);
		
		return gunTurn;
	}
	
	public double getPredictiveShotDegreeShooting(ScannedRobotEvent e) {
		double bVel = 20 - 3*firePower;
		double absoluteBearing = getHeadingRadians() + e.getBearingRadians();
		
		// The offset is the enemy's lateral speed over the bullet speed. With power 2.5 the bullet
		// moves at 12.5 px/tick, so an enemy moving 8 px/tick sideways gives about 0.64 rad.
		double gunTurn = Utils.normalRelativeAngle((e.getVelocity()*Math.sin(e.getHeadingRadians() - absoluteBearing)) / bVel); 		
		return gunTurn;
	}
	
	// Generic Helpers
	
	public void paintVector(Vector v, Color c) {
		Graphics g = getGraphics();
		g.setColor(c);
		g.drawLine((int)v.getOriginalX(),(int)v.getOriginalY(),(int)v.getFinalX(),(int)v.getFinalY());
	}
	
	public void paintVectorString(Vector v) {
		Graphics g = getGraphics();
		g.setColor(Color.blue);
	}
	
	public void paintDot(int x, int y, Color c) {
		Graphics g = getGraphics();
		g.setColor(c);
		g.fillOval(x,y,10,10);
	}
	
	public double retrieveX(ScannedRobotEvent e) {
		// Compute the enemy X
		double edir = getHeadingRadians() + e.getBearingRadians();
		double X = getX() + ( Math.sin(edir) * e.getDistance() );
		return X;
	}
	
	public double retrieveY(ScannedRobotEvent e) {
		// Compute the enemy Y
		double edir = getHeadingRadians() + e.getBearingRadians();
		double Y = getY() + ( Math.cos(edir) * e.getDistance() );
		return Y;
	}
	
	public double enemyDirection(ScannedRobotEvent e) {
		// Compute the absolute direction to the enemy in radians
		double completeAngle = getHeading() + e.getBearing();
		return Math.toRadians(makePositive(completeAngle));
	}
	
	// Takes an angle in degrees and brings it into the range
	// 0 <= angle < 360.
	public double makePositive(double a) {
		// For example, -30 becomes 330 and 720 becomes 0.
		return (a - (360 * Math.floor(a/360.0)));
	}

	public void onHitByBullet(HitByBulletEvent e) {
		
		// No wave has been detected yet
		if(upcomingWave == null) return;
		
		//Update status of arc that the bullet hit		
		double midAngle = upcomingWave.getAngleToMiddle();
				
		for(int i = 0; i < arcArray.size(); i ++){
			Arc a = arcArray.get(i);
			double aSpan = a.getSpan();
			double aSpanBeginning = a.getArc();
			double aSpanBeginningSign = getSign(aSpanBeginning);
			// Whatever the sign of the start, the factor ends up -1, so every arc covers [start,
			// start + span]. For example, progression -3 covers -0.072 to -0.048 rad.
			if(aSpanBeginningSign >= 0) aSpanBeginningSign = -1;
			double aSpanEnd = aSpanBeginning + (-1*aSpanBeginningSign) * aSpan;
			
			// Both bounds are inclusive, so an angle exactly on a shared edge raises the status of
			// both neighbouring arcs.
			if(midAngle <= aSpanEnd && midAngle >= aSpanBeginning){
				arcArray.get(i).heightenStatus(); 
				for(int i2 = 0; i2 < 100; i2++){
				}
			}
		}
		
	}

	/**
	 * All arcs are lowered on every second death, and the counter then starts over. lowerStatus
	 * has no floor, so statuses can go below 0.
	 */
	public void onDeath(DeathEvent e) {
		statusCounter++;
		if (statusCounter > 1) {
			for (int i = 0; i < arcArray.size(); i++) {
				Arc a = arcArray.get(i);
				a.lowerStatus();

				statusCounter = 0;
			}
		}
	}
	
	public void onBulletHit(BulletHitEvent e){
		// A hit raises power by 0.8, to at most 3.0. Each miss lowers power by 0.1 until it is
		// 0.2 or less.
		if(firePower < 2.6) firePower = Math.min(firePower + 0.8, Rules.MAX_BULLET_POWER);
	}
	
	public void onBulletMissed(BulletMissedEvent e){
		if(firePower > 0.2) firePower -= 0.1;
	}
	
	public int getSign(double d){
		// For 0 the division gives NaN, and Java casts NaN to int as 0, so zero yields 0.
		return (int)(d/Math.abs(d));
	}

	// An angular slice of a wave together with its danger status.
	public class Arc {

		// Stores the status of the arc. It is raised each time a bullet hits
		// within the arc, and lowered over all arcs on deaths.
		int status;

		// This is the span of the Arc multiplied by the progressionNum to form
		// the angle that it is located at (the middle arc is progression
		// 0, goes up with each additional arc)
		double span;
		// Another term for angleStatus' Progression. If 0, this means that it
		// is the middle arc. If it is positive, it is clock wise (positive) if
		// it is negative,
		// it is counter-clockwise (negative).
		int pNum;

		// Constructors
		public Arc(double arcSpan, int initialStatus, int progressionNum) {
			span = arcSpan;
			status = initialStatus;

			pNum = progressionNum;
		}
		
		// Methods
		public int getStatus() {
			return status;
		}

		// Multiply the span with the progression number (sign included)
		public double getArc() {
			return (pNum * span);
		}

		public double getSpan() {
			return span;
		}

		public int getProgressionNum() {
			return pNum;
		}

		public void setStatus(int d) {
			status = d;
		}
		
		public void heightenStatus(){
			status++;
		}
		
		public void lowerStatus() {
			status--;
		}
	}

	// The vector class is a general use object for handling different types of
	// vectors. It is used for several specific roles.
	public class Vector {

		// Constructor
		public Vector(double oX, double oY, double fX, double fY) {
			originX = oX;
			originY = oY;
			finishX = fX;
			finishY = fY;
			xChange = finishX - originX;
			yChange = finishY - originY;
		}

		// The actual cartesian coordinates of the vector
		double originX;
		double originY;
		double finishX;
		double finishY;

		double xChange;
		double yChange;

		double vectorS;

		public double getDistance() {

			double xDifference = finishX - getX();
			double yDifference = finishY - getY();
			double distance = Math.sqrt((xDifference * xDifference)
					+ (yDifference * yDifference));
			return distance;

		}

		public double dotProduct(Vector v) {
			double vx = v.getXChange() * xChange;
			double vy = v.getYChange() * yChange;
			return (vx + vy);
		}

		/**
		 * The difference of atan2 values, normalized to [-pi, pi).
		 */
		public double angleTo(Vector v) {
			return Utils.normalRelativeAngle(Math.atan2(v.getYChange(), v.getXChange()) - Math.atan2(this
					.getYChange(), this.getXChange()));
		}

		public Vector addTo(Vector v) {
			return new Vector(originX, originY, originX + xChange
					+ v.getXChange(), originY + yChange + v.getYChange());
		}

		public Vector scalarMultiply(double d) {
			return new Vector(originX, originY, originX + d * xChange, originY
					+ d * yChange);
		}

		public double getVectorStrength() {
			return vectorS;
		}

		// Return the change in X of the vector
		public double getXChange() {
			return this.xChange;
		}

		// Return the change in Y of the vector
		public double getYChange() {
			return this.yChange;
		}

		// Return the oX of the vector
		public double getOriginalX() {
			return this.originX;
		}

		// Return the OriginaY of the vector
		public double getOriginalY() {
			return this.originY;
		}

		// Return the finalX of the vector
		public double getFinalX() {
			return this.finishX;
		}

		// Return the finalY of the vector
		public double getFinalY() {
			return this.finishY;
		}

		// Return the distance from the origin
		public double getLength() {
			return Math.sqrt(xChange * xChange + yChange * yChange);
		}

		/**
		 * simplification of Robocode's getBearingRadians but instead can be used
		 * on a certain object.
		 */
		double getBearingRadians() {

			// Absolute bearing of vector
			double b = absBearing() - getHeadingRadians();
			// Wrapped into [-pi, pi].
			if (b > Math.PI)
				b -= 2 * Math.PI;
			if (b < -Math.PI)
				b += 2 * Math.PI;
			double frontBearing = b;

			// Reverse direction when the target lies behind the robot.
			if (moveDirection == 1 && (b > (Math.PI / 2) || b < -(Math.PI / 2))) {
				moveDirection *= -1;
			}

			// When moving backwards, measure from the rear; if the target lies
			// behind it, reverse again and measure from the front.
			if (moveDirection == -1) {
				b = Utils.normalRelativeAngle(absBearing() - (getHeadingRadians() - Math.PI));
				if ((b > (Math.PI / 2) || b < -(Math.PI / 2))) {
					moveDirection *= -1;
					b = frontBearing;
				}
			}

			lastTime = getTime();
			return b;
		}

		/**
		 * absoluteBearing finds the absolute angle from the robot to the end
		 * point of the vector, using the robot's position from getX() and getY().
		 */
		public double absBearing() {
			double x1 = getX();
			double y1 = getY();
			double x2 = finishX;
			double y2 = finishY;
			double xo = x2 - x1, yo = y2 - y1;
			double h = getRange(x1, y1, x2, y2);
			if (xo > 0 && yo > 0) {
				return Math.asin(xo / h);
			}
			if (xo > 0 && yo < 0) {
				return Math.PI - Math.asin(xo / h);
			}
			if (xo < 0 && yo < 0) {
				return Math.PI + Math.asin(-xo / h);
			}
			if (xo < 0 && yo > 0) {
				return 2.0 * Math.PI - Math.asin(-xo / h);
			}

			return 0;
		}

		/**
		 * A method used to get the distance between two points.
		 * Returns a double.
		 */
		public double getRange(double x1, double y1, double x2, double y2) {
			double xo = x2 - x1;
			double yo = y2 - y1;
			double h = Math.sqrt(xo * xo + yo * yo);
			return h;
		}

	}

	// A detected enemy bullet wave expanding from the enemy's position
	public class Wave {
		double x;
		double y;
		double ex;
		double ey;
		double originX;
		double originY;
		double vx, vy, vsquared, lastTime, waveVelocity;
		double fDirection;

		public Wave(double fireDirection, double firePower, double X, double Y) {
			x = X;
			y = Y;
			fDirection = fireDirection;
			// Robocode bullet speed is 20 - 3*power. For example, power 1.5 gives 15.5 px/tick.
			waveVelocity = 20 - 3 * firePower;
			vsquared = waveVelocity * waveVelocity;
			vx = waveVelocity * Math.sin(fireDirection);
			vy = waveVelocity * Math.cos(fireDirection);
			lastTime = getTime();
			originX = X;
			originY = Y;
		}

		// Get the unit velocity vector.
		public Vector getUnitVelocityVector() {
			return new Vector(x, y, x + vx / waveVelocity, y + vy / waveVelocity);
		}

		// Get the distance of the point from the robot.
		public double getDistance() {

			double xDifference = x - getX();
			double yDifference = y - getY();
			double distance = Math.sqrt((xDifference * xDifference)
					+ (yDifference * yDifference));
			return distance;

		}

		// Returns the angle that makes a unit circle from the enemy show where
		// the midpoint is
		public double getAngleToMiddle() {

			// Create vector to set reference with and enemy
			Vector v = new Vector(originX, originY, x, y);

			// Create vector to apply to the reference vector
			Vector v1 = new Vector(originX, originY, getX(), getY());

			return v1.angleTo(v);
		}

		public Vector getEscapeVector() {
			// Calculate how far the robot can move before the wave arrives
			double timeToReach = getRobotDistanceFromWave() / waveVelocity;
			// timeToReach * waveVelocity is just the robot's distance to the wave front. The extra
			// 100 px is added as a margin.
			double distanceTraversable = timeToReach * waveVelocity + 100;

			// Parse through arcArray and group consecutive arcs whose
			// status is 0 or 1.

			ArrayList<NumRange> groupingArray = new ArrayList<NumRange>();
			// With 50 arcs this starts as low -25, high -24, so the range opens at the first
			// progression number.
			NumRange currentGroupRange = new NumRange(arcArray.size() / 2
					- arcArray.size(), arcArray.size() / 2 - arcArray.size() + 1);
			for (int i = 0; i < arcArray.size(); i++) {
				Arc a = arcArray.get(i);
				double arcDegree = a.getArc();
				double totalDirection = fDirection + arcDegree;
				double axv = waveVelocity * Math.sin(totalDirection);
				double ayv = waveVelocity * Math.cos(totalDirection);

				// Determine color here.
				Color c = getStatusColor(a);

				// Paint at time to reach
				double distanceFromEnemy = getRobotDistanceFromOrigin();
				double time = distanceFromEnemy / waveVelocity;
				double fX = axv * time + originX;
				double fY = ayv * time + originY;
				paintDot((int) fX, (int) fY, c);
				
				// Group all the non problematic arcs.
				if (a.getStatus() == 0 || a.getStatus() == 1) {
					currentGroupRange.raiseHigh();
				} else {
					// Add to the the arrayList in a fashion making a max range
					// of indexes
					NumRange nr = new NumRange(currentGroupRange);
					groupingArray.add(nr);
					// Reset coordinates and set the Median to the current one
					currentGroupRange = new NumRange((int)(i - waveArcNum/2.0), (int)(i - waveArcNum/2.0));
				}
			}

			// Add the last NumRange, just in case.
			groupingArray.add(currentGroupRange);

			// Choose the largest group of arcs while the robot is within
			// the distance travelable.
			
			// Set originals up
			NumRange targetNumRange = new NumRange(0,0);
			for (int i = 0; i < groupingArray.size(); i++) {
				NumRange n = groupingArray.get(i);

				double dX = getX() - originX;
				double dY = getY() - originY;
				double d = Math.sqrt((dX*dX) + (dY*dY));
				// This is the robot's distance ahead of the wave front, and it is the same for
				// every group.
				double distanceFromArc = d - getDistanceFromOrigin();
				
				// Finally compare its size to the previous and get the largest one.
				// Still check if the distance is reachable.
				if(n.size() > targetNumRange.size() && distanceFromArc < distanceTraversable){
					targetNumRange = n;
				}
			}
			
			// Get the single target number of the target Group.
			Arc targArc = arcArray.get((int) (targetNumRange.getMedian() + waveArcNum / 2.0));
			double arcDegree = targArc.getArc();
			double totalDirection = fDirection + arcDegree;
			double axv = waveVelocity * Math.sin(totalDirection);
			double ayv = waveVelocity * Math.cos(totalDirection);

			// Paint at time to reach
			double distanceFromEnemy = getRobotDistanceFromOrigin();
			double time = distanceFromEnemy / waveVelocity;
			// The target is the point along the chosen arc's line at the robot's current distance
			// from the wave origin.
			double fX = axv * time + originX;
			double fY = ayv * time + originY;
			paintDot((int) fX, (int) fY, Color.blue);

			// Finally return a vector that makes the target vector from the
			// current position.
			Vector targVector = new Vector(getX(), getY(), fX, fY);

			return targVector;

		}

		public Color getStatusColor(Arc a) {
			if (a.getStatus() <= 0) {
				return Color.green;
			}
			else if (a.getStatus() == 1) {
				return Color.orange;
			} else if (a.getStatus() >= 2) {
				return Color.red;
			} else {
				out.println("Error in getStatusColor");
				return null;
			}
		}

		public void paint(Color c) {
			// Draw the wave
			Graphics g = getGraphics();
			g.setColor(c);
			double radius = getDistanceFromOrigin();
			double circleBottomX = originX - radius;
			double circleBottomY = originY - radius;
			g.drawOval((int) circleBottomX, (int) circleBottomY,
					(int) (2 * radius), (int) (2 * radius));
		}

		public boolean isUpcoming() {
			// Method used to determine whether this is the actual end wave or
			// not
			double radius = getDistanceFromOrigin();
			// Check if this is not the largest radius
			for (int i = 0; i < waveArray.size(); i++) {
				Wave w = waveArray.get(i);
				double r2 = w.getDistanceFromOrigin();
				// Only the wave with the largest radius counts as upcoming. Equal radii each
				// return true.
				if (r2 > radius) {
					return false;
				}
			}
			return true;
		}

		public double getRobotDistanceFromWave() {
			return (getRobotDistanceFromOrigin() - getDistanceFromOrigin());
		}

		// Return radius from origin
		public double getDistanceFromOrigin() {
			double xChange = x - originX;
			double yChange = y - originY;
			return Math.sqrt(xChange * xChange + yChange * yChange);
		}

		// Return distance of robot from origin
		public double getRobotDistanceFromOrigin() {
			double xChange = getX() - originX;
			double yChange = getY() - originY;
			return Math.sqrt(xChange * xChange + yChange * yChange);
		}

		public void move() {
			// Elapsed ticks are used so that scans missed in between are made up.
			double changeInTime = getTime() - lastTime;
			x += changeInTime * vx;
			y += changeInTime * vy;

			double dx = getX() - x;
			double dy = getY() - y;
			double gamma = vx * dx + vy * dy;
			// ex and ey are v squared times the part of the robot's offset that is perpendicular
			// to the wave's travel.
			ex = vsquared * dx - vx * gamma;
			ey = vsquared * dy - vy * gamma;

			lastTime = getTime();
		}

	}

	// Holds a range of Arc numbers.
	// Stores the beginning and final number
	public class NumRange {

		int low;
		int high;

		public NumRange(int l, int h) {
			low = l;
			high = h;
		}

		public NumRange(NumRange n) {
			low = n.getLow();
			high = n.getHigh();
		}

		@Override
		public String toString() {
			return "low = " + low + " high = " + high;
		}

		public void raiseHigh() {
			high++;
		}

		public int getLow() {
			return low;
		}

		public int getHigh() {
			return high;
		}

		public int size() {
			return Math.abs(high - low);
		}

		public double getMedian() {
			return Math.ceil((high + low) * 0.5);
		}
	}

	/*
	 * EnemyMove class, which stores an enemy's state when a shot is fired and
	 * how far the enemy moved by the time the bullet could reach it.
	 */
	public class EnemyMove {

		public EnemyMove(double h, double v, double s, ScannedRobotEvent e) {
			eHeading = h;
			eVelocity = v;
			eSector = s;
			eDistance = e.getDistance();
			oldRobotX = retrieveX(e);
			oldRobotY = retrieveY(e);
			// The flight time uses firePower as it was when the move was created.
			timeForBulletToReachEnemy = e.getDistance() / (20 - 3 * firePower);
			fireTime = getTime();
		}

		public void update(ScannedRobotEvent e) {
			// The displacement is fixed only once, on the first scan after the bullet's flight
			// time has passed.
			if (getTime() - fireTime > timeForBulletToReachEnemy && hasUpdated == false) {
				hasUpdated = true;
				newRobotX = retrieveX(e);
				newRobotY = retrieveY(e);
				xChange = newRobotX - oldRobotX;
				yChange = newRobotY - oldRobotY;
			}

		}

		double eHeading;
		double eVelocity;
		double eSector;
		double eDistance;
		double xChange;
		double yChange;
		double oldRobotX;
		double oldRobotY;
		double newRobotX;
		double newRobotY;
		double fireTime;
		double timeForBulletToReachEnemy;

		boolean hasUpdated = false;

		public double getAge() {
			return getTime() - fireTime;
		}

		public double getDistance() {
			return eDistance;
		}

		public double getHeading() {
			return eHeading;
		}

		public double getVelocity() {
			return eVelocity;
		}

		public double getSector() {
			return eSector;
		}

		public double getXChange() {
			return xChange;
		}

		public double getYChange() {
			return yChange;
		}

		public boolean matches(EnemyMove e) {
			// Match sector
			if (e.getSector() == eSector) {
				// Match velocities, headings and distance
				double eV = e.getVelocity();
				double oV = this.getVelocity();
				if (eV == 0)
					eV = oldEnemyVelocity;
				if (oV == 0)
					oV = oldEnemyVelocity;
				// Headings are in degrees, multiplied by the velocity sign so that driving
				// backward gives a negative heading. The tolerance bounds are exclusive.
				double eTH = e.getHeading() * getSign(eV);
				double tH = this.getHeading() * getSign(oV);
				if ((tH - headingToleranceDegree) < eTH && (tH + headingToleranceDegree) > eTH) {
					if(((e.getDistance() - distanceTolerance) < eDistance) 
							&& ((e.getDistance() + distanceTolerance) > eDistance)) {
						return true;
					}
				}
			}
			return false;
		}
	}

}
