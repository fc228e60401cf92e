/** simple animated sprite class */

public class AnimatedSprite extends Actor {
	
	/** pointer to game instance */
	GameScene game;
	/**
	 * Pose asked for by setCommand; advanceAnimation copies it into action only when the two
	 * differ, which also restarts the frame counter.
	 */
	byte requestedPose;
	/**
	 * Set in paint for each eventId from posX and posY, not from the draw position.
	 */
	int offsetX, offsetY;

	/** animation pose IDs */
	public static final byte POSE_0 = 0x00;

	public static final byte POSE_1 = 0x01;

	public static final byte POSE_2 = 0x02;
	
	public static final byte POSE_3 = 0x03;
	
	public static final byte POSE_4 = 0x04;
	
	public static final byte POSE_5 = 0x05;
	
	public static final byte POSE_6 = 0x06;
	
	public static final byte POSE_7 = 0x07;

	public static final byte POSE_8 = 0x08;

	public static final byte POSE_9 = 0x09;

	public static final byte POSE_10 = 0x0A;
	
	public static final byte POSE_11 = 0x0B;
	
	public static final byte POSE_12 = 0x0C;

	public static final byte POSE_13 = 0x0D;
		
    /** character animation sequences */
	byte animTable[][] = {

				// opcode, opcode if loop, frame# in order of appearance
				// currently not supporting animation frame timing
				
                { POSE_9, POSE_9, 0, 1 },
	};

	// Get the table index which matches the specified opcode, or -1
	public int indexOfOpcode(int opcode, byte table[][]) {
		// Matches on column 0 only and returns the first hit, so a later row with the same opcode
		// is never reached; an empty table gives -1.
		for (int tableIndex = 0; tableIndex < table.length; tableIndex++) {
			if (table[tableIndex][0] == opcode)
				return tableIndex;
		}
		return -1;
	}
	
	
	/**
	 * spawn holds event id, X and Y in its first three entries; drawX and drawY start at that position
	 * so paint works before the first update.
	 */
	public AnimatedSprite(GameScene scene, short[] spawn){
		
		// Assigned here because the field is final and must be set once in the constructor.
		stepSize = 4;

		game = scene;

		// Queues POSE_9, the only opcode with a row in animTable, so the first animated update
		// finds a sequence.
		setCommand(POSE_9);
		
        // character index
		this.eventId = spawn[0];

		// X position
		posX = spawn[1];

		drawX = posX;

		// Y position
		posY = spawn[2];
        drawY = posY;

		facingLeft = true;
	}
				

	// main animation function
	public void update() {
		
		// only animate in game state 7
		if (GameCanvas.currentScreen != GameCanvas.SCREEN_GAME_WORLD) {
			// Returning early leaves drawX and drawY as they were, so paint keeps using the last
			// computed position.
			return;
		}
		
		switch (eventId) {
		
		// eventIds 0 to 10 all share animTable; 11 and above skip animation, so their draw
		// position stays at the spawn point.
		case 0:
        case 1:
			
        case 2:
			
        case 3:
			
        case 4:
			
        case 5:
		
        case 6:
			
        case 7:
			
        case 8:
			
        case 9:
			
        case 10:
        	
			advanceAnimation(animTable);
			break;
		}
	}

	int currentFrame;

	final byte stepSize;

	// step through animation sequence
	void advanceAnimation(byte table[][]) {

        // reset draw position
		drawX = 0;
		drawY = 0;

		// restart the sequence when the pose changes
		if (requestedPose != action) {
			// timer is the column offset into the row's frame list, so it must restart at 0 for
			// the new pose.
			timer = 0;
			action = requestedPose;
		}

		// animation-specific X translations
		switch (action) {
        // Action 21 flips facing when timer is 0 and then moves 5 pixels toward the facing side;
        // it has no row in animTable, so the return below comes before timer advances.
        case 21: {
                if (timer == 0) {
                    facingLeft = !facingLeft;
                }
				posX += facingLeft ? -5 : 5;
                break;
            }
		}

		int tableIndex = indexOfOpcode(action, table);
		// Opcodes with no row stop here, leaving drawX and drawY at zero for this update.
		if (tableIndex == -1) {
			return;
		}

		// Frame numbers start at column 2. For the POSE_9 row {9, 9, 0, 1}, timer 0 reads frame 0
		// and timer 1 reads frame 1.
		currentFrame = table[tableIndex][2 + timer];

		// advance to next frame in sequence
		if (++timer == table[tableIndex].length - 2) {
			// loop
			if (table[tableIndex][0] == table[tableIndex][1]) {
				// Row length 4 minus 2 gives 2 frames; after the second, timer reaches 2 and wraps
				// to 0 because columns 0 and 1 hold the same opcode.
				timer = 0;
			} else {
				// A non-looping row chains to the opcode in column 1; the switch to that pose
				// takes effect on the next update.
				setCommand(table[tableIndex][1]);
			}
		}

        // finally update draw position from the character position
		drawX += posX;
        // level shifts only the vertical draw position.
        drawY += posY + level;
    }

	// set new animation sequence
	public void setCommand(byte pose) {
		// Re-requesting the current pose still zeroes timer, restarting its sequence from the
		// first frame.
		timer = 0;
		this.requestedPose= pose;
	}


	public void paint() {
		
		switch (eventId) {
		
		case 0:

			width = 33;
			offsetX = posX + 14 ;
			offsetY = posY - 44 - 0;
			
			// The source x is 0 when tickCount % 4 is 0 and one frame width along otherwise. For
			// example, tickCount 8 gives 0 and tickCount 9 gives 34, so the first frame shows one
			// tick in four.
			Renderer.addRegionEntry(33, drawX, drawY, 0 + (GameCanvas.tickCount % 4 == 0 ? 0 : 34), 0, 33, 55, 36, (byte) 0, drawY);
			
			break;
			
		case 1:
			
			width = 25;
			offsetX = posX + 10 ;
			offsetY = posY - 50 - 0;
			
			Renderer.addRegionEntry(34, drawX, drawY, 0 + (GameCanvas.tickCount % 4 == 0 ? 0 : 26), 0, 25, 60, 36, (byte) 0, drawY);
			
			break;
			
		case 2:

			width = 27;
			offsetX = posX + 10 ;
			offsetY = posY - 58 - 0;
			
			Renderer.addRegionEntry(35, drawX, drawY, 0 + (GameCanvas.tickCount % 4 == 0 ? 0 : 27), 0, 27, 65, 36, (byte) 0, drawY);
			
			break;
			
		case 3:

			width = 29;
			offsetX = posX + 11 ;
			offsetY = posY - 54 - 0;
			
			Renderer.addRegionEntry(36, drawX, drawY, 0 + (GameCanvas.tickCount % 4 == 0 ? 0 : 29), 0, 29, 64, 36, (byte) 0, drawY);
			
			break;
			
		case 4:
			
			width = 33;
			offsetX = posX + 10 ;
			offsetY = posY - 59 - 0;
			
			Renderer.addRegionEntry(37, drawX, drawY, 0 + (GameCanvas.tickCount % 4 == 0 ? 0 : 33), 0, 33, 68, 36, (byte) 0, drawY);
			
			break;
		}
		
		
		
		
				// multi-part sprites
				switch (eventId) {

				// These cases pick frame 0 or 1 of their AnimationData frame list with the same
				// one-tick-in-four rule as the single-strip cases above.
				case 5:
					width = 81;
					offsetX = posX + 40 ;
					offsetY = posY - 57 - 0;
					
					Renderer.drawByteFrames(0, drawX, drawY, false,
							AnimationData.roleRects, AnimationData.aluosiFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
					
				case 6:
					width = 58;
					offsetX = posX + 32 ;
					offsetY = posY - 55 - 0;
					
					// Frame 0 is drawn 3 pixels further left than frame 1.
					Renderer.drawByteFrames(21,
							drawX + (GameCanvas.tickCount % 4 == 0 ? -3 : 0), drawY, false,
							AnimationData.leinuoClip,AnimationData.leinuoFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
					
				case 7:
					width = 55;
					offsetX = posX + 24 ;
					offsetY = posY - 59 - 0;
					
					Renderer.drawByteFrames(22,
							drawX, drawY, false,
							AnimationData.lianmengClip,AnimationData.lianmengFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
					
				case 8:
					width = 81;
					offsetX = posX + 38 ;
					offsetY = posY - 57 - 0;
					
					Renderer.drawByteFrames(54, drawX, drawY, false,
							AnimationData.tiliClip,AnimationData.tiliFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
					
				case 9:
					width = 55;
					offsetX = posX + 24 ;
					offsetY = posY - 59 - 0;
					
					Renderer.drawByteFrames(23, drawX, drawY, false,
							AnimationData.limingClip,AnimationData.limingFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
					
				case 10:
					width = 72;
					offsetX = posX + 55 ;
					offsetY = posY - 22 - 0;
					
					Renderer.drawByteFrames(61, drawX, drawY, false,
							AnimationData.zhenchayuanClip,AnimationData.zhenchayuanFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
					
				case 11:
					width = 67;
					offsetX = posX + 28 ;
					offsetY = posY - 71 - 0;
					
					Renderer.drawByteFrames(57, drawX, drawY, false,
							AnimationData.wuyaowangClip,AnimationData.wuyaowangFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
				
				case 12:
					width = 55;
					offsetX = posX + 24 ;
					offsetY = posY - 59 - 0;
					
					Renderer.drawByteFrames(15, drawX + (GameCanvas.tickCount % 4 == 0 ? 1 : 0), drawY, false,
							AnimationData.heifengweibingClip, AnimationData.heifengweibingFrame[GameCanvas.tickCount % 4 == 0 ? 0 : 1], drawY);
					break;
				
				case 13:
					width = 56;
					offsetX = posX + 14 ;
					offsetY = posY - 54 - 0;
					
					Renderer.addRegionEntry(11, drawX, drawY, 0 + (GameCanvas.tickCount % 4 == 0 ? 0 : 56), 0, 56, 62, 36, (byte) 0, drawY);
					
				}
				
				// Runs for every eventId, including ones with no case here, and centres the icon
				// on whatever width was last assigned.
				game.drawCenteredIcon(drawX + width/2, drawY - 1, width, 5);

			}

	}
