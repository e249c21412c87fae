/**
 * Simulates one ball: catchBall or catchPass attach it to an actor, pass and kick launch it with a
 * per-frame velocity and a flight timer, and update moves it each frame, decaying the timer,
 * bouncing, clamping at the field edges and counting goals beyond x ±1700. While holder is set,
 * getBallX and getBallY copy the holder's position into the ball. owner outlives holder, so
 * clearHolder frees the ball's position while catch and isBallFree checks still see who last had
 * it.
 */
public final class BallHandler {
	//Fields
	private int ballX,ballY,timer,velocityX,velocityY,force;
	private Actor
		holder,
		target,
		passTarget,
		owner;
	private boolean canBounce;

	public BallHandler(){
	}
	//distance to a spawn point (mirrored by the actor's side) or to the actor, scaled down
	public final int getScaledDistance(final Actor actor, final boolean mirror, final int pos){
		final int factor=41;
		if(mirror)
			return(factor*distanceSquared(actor.side.isMirrored()?Match.SPAWN_POINTS[pos][0]:-Match.SPAWN_POINTS[pos][0],Match.SPAWN_POINTS[pos][1]))>>22;
		return(factor*(distanceSquared(actor.x,actor.y)))>>20;
	}
	public final boolean catchBall(final Actor player){
		//if ball withing reach, and not moving (tiny error marg)
		if((null!=player)&&(distanceSquared(player.x,player.y)<20000)&&(owner!=player)&&(timer==0)){
			takeBall(player);
			//going for ball
			System.out.println("in catchBall");
			try{target.startMove(ballX);}
			catch(NullPointerException npe){
				npe.printStackTrace();
			}
			target=null;
			GameLoop.roundTimer=24000l;
			return true;
		}
		return false;
	}
	public final void catchPass(final Actor player){
		//if ball withing reach of the pass target while still in flight
		if((null!=player)&&(player==passTarget)&&(distanceSquared(player.x,player.y)<30000)&&(timer>0)&&(timer<150)){
			System.out.println("catch pass");
			takeBall(player);
			try{if(target!=passTarget)target.startMove(ballX);}
			catch(NullPointerException npe){
				npe.printStackTrace();
			}
			target=null;
			passTarget.setState((player.x<ballX)?2:1);
			passTarget=null;
		}
	}
	public final void pass(final Actor p,final int frames,final int strength){
		try{
			passTarget=p;
			p.startMove(owner.x);
			timer=30;
			force=strength;
			// Integer division spreads the gap over frames steps, e.g. a gap of 300 over 10 frames
			// moves 30 per frame; frames must not be zero.
			velocityX=(p.x-owner.x)/frames;
			velocityY=(p.y-owner.y)/frames;
			System.out.println("to x:"+p.x+",to y:"+p.y+",ballx:"+owner.x+",bally:"+owner.y);
			// The first step is applied at once, before the next update.
			ballX+=velocityX;
			ballY+=velocityY;
		}catch(final NullPointerException npe){
			npe.printStackTrace();
		}
	}
	private int distanceSquared(final int x, final int y){
		return((ballX-x)*(ballX-x))+((ballY-y)*(ballY-y));
	}
	public final Actor getTarget(){return target;}
	public final void setTarget(final Actor f){target=f;}
	public final int getBallX(){
		if(null!=holder)
			ballX=holder.x;
		return ballX;
	}
	public final void reset(){
		holder=owner=null;
		ballX=0;
		ballY=0;
		// A timer of 300 makes catchBall refuse every actor until update drains it to 0.
		timer=300;
		velocityX=0;
		velocityY=0;
	}
	public final int getOffsetX(){
		if(null==holder)
			return 0;
		switch(holder.getState()){
		case 263:
			return 50;
		case 264:
			return -50;
		case 259:
			return 150;
		case 256:
			return -150;
		default:
			return 0;
		}
	}
	public final int getBallY(){
		if(null!=holder)
			ballY=holder.y;
		return ballY;
	}
	public final int getOffsetY(){
		if(null==holder)
			return 0;
		switch(holder.getState()){
		case 265:
			return 50;
		case 262:
			return -200;
		default:
			return 0;
		}
	}
	/**
	 * States 1 and 2 keep the ball only while the counter is nonzero, states 4 and 5 keep it
	 * unless the counter is 3, and any other state leaves it free.
	 */
	public final boolean isBallFree(){
		if(null==owner)
			return true;
		if(((owner.getState()==1)||(owner.getState()==2))){
			if(owner.getCounter()!=0)
				return false;
		}else if((owner.getState()==5)||(owner.getState()==4)){
			if(owner.getCounter()!=3)
				return false;
			return true;
		}
		return true;
	}
	public final void update(final int pos){
		//ball physics
		if(timer>0){
			// force falls by 4 and is added to timer each frame; a kick (timer 30, force 10) runs
			// 36, 38, 36, 30, 20, 6, then below 0, landing after seven frames.
			force-=4;
			timer+=force;
			if(timer<=0){
				timer=0;
				velocityX>>=2;
				velocityY>>=2;
				owner=null;
			}
		}
		//velocity+position
		if((0!=velocityX)||(0!=velocityY)){
			ballX+=velocityX;
			// The bounce fires once per enableBounce, dividing x speed by 16 and reversing it.
			if(canBounce&&(Math.abs(ballX)>1400)){
				//one-time bounce back
				canBounce=false;
				velocityX>>=4;
				velocityX=-velocityX;
			}else if(Math.abs(ballX)>1550){
				// For pos below 10, other than the first and last spawn index, y snaps to the goal
				// mouth and x keeps moving so the goal check can fire; every other case stops the
				// ball at ±1500.
				if((pos-10)<0){
					if((pos!=0)&&(pos!=Match.SPAWN_POINTS.length-1)){
						if(ballY>0)
							ballY=90;
						else ballY=-210;
						velocityY=0;//set top/bottom of goal
					}else{
						ballX=ballX>0?1500:-1500;
						velocityX=0;
						velocityY>>=2;
						velocityY=-velocityY;
						timer=0;
					}
				}else{
					ballX=ballX>0?1500:-1500;
					velocityX=0;
					velocityY>>=2;
					timer=0;
				}
				//past the goal line: clamp and count the goal
				if(Math.abs(ballX)>1700){
					ballX=ballX>0?1700:-1700;
					velocityX=0;
					velocityY>>=2;
					timer=0;
					//score handling
					if(ballX>0){
						// The left side pre-increments score, the right side raises rivalScore; the
						// shown score is score minus rivalScore, never below 0.
						MatchScreen.score=(++GameLoop.score)-GameLoop.rivalScore>0?GameLoop.score-GameLoop.rivalScore:0;
					}else{
						GameLoop.rivalScore++;
						MatchScreen.score=(GameLoop.score)-GameLoop.rivalScore>0?GameLoop.score-GameLoop.rivalScore:0;
					}
					GameLoop.goalScored=true;
					MatchScreen.bannerTimer=20;
				}
			}
			ballY+=velocityY;
			// The side lines at y ±500 stop y motion, quarter x speed and end the flight.
			if(Math.abs(ballY)>500){
				ballY=ballY>0?500:-500;
				velocityY=0;
				velocityX>>=2;
				timer=0;
			}
		}
	}
	public final Actor getPassTarget(){return passTarget;}
	/**
	 * Zeroing velocity, timer and force lets update treat the held ball as at rest.
	 */
	private void takeBall(final Actor t){
		holder=t;
		owner=t;
		ballX=holder.x;
		ballY=holder.y;
		velocityX=velocityY=timer=0;
		force=0;
	}
	public final void kick(final int frames, final int z){
		try{
			timer=30;//activate phys engine for kick
			force=10;
			//aim at the spawn point, mirrored by the owner's side
			velocityX=((owner.side.isMirrored()?Match.SPAWN_POINTS[z][0]:-Match.SPAWN_POINTS[z][0])-owner.x)/frames;
			velocityY=(Match.SPAWN_POINTS[z][1]-owner.y)/frames;
		}catch(final NullPointerException npe){
			npe.printStackTrace();
		}
	}
	/**
	 * owner stays set, so catchBall still rejects that actor and isBallFree still reads its state.
	 */
	public final void clearHolder(){
		holder=null;
	}
	public final void enableBounce(){
		canBounce=true;
	}
	public final Actor getHolder(){return holder;}
	public final Actor getOwner(){
		return owner;
	}
	public final void clearOwner(){
		owner=null;
	}
	public final int getTimer(){
		return timer;
	}
}
