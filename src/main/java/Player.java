/**
 * One class serves the player and the enemies, and eventId selects the behaviour. 0 and 1 run the
 * key-driven heroActions state machine; 2, 3, 4, 11 and 13 run a table script with AI aimed at
 * GameScene.player. hp holds the current points, capped by maxHp, and mp is a second gauge
 * capped by maxMp.
 */
public final class Player extends Actor {

    public static final byte MODE_STAND = 0;
    public static final byte MODE_WALK = 1;
    public static final byte MODE_ATTACK_A = 2;
    public static final byte MODE_ATTACK_B = 3;
    public static final byte MODE_ATTACK_C = 4;
    public static final byte MODE_HURT = 11;
    public static final byte MODE_DEFEND = 13;
    public static final byte MODE_SPECIAL = 12;
    public static final byte MODE_JUMP = 6;
    public static final byte MODE_FALL = 16;
    /**
     * Static, so every instance shares it. initForStage adds it to drawY. drawSprite adds it to
     * the y passed to the sprite draw calls, while the last argument, the sort value, stays drawY.
     */
    public static byte screenOffset = 0;
    /**
     * Static and overwritten by every constructor, so all instances use the scene passed most
     * recently. Enemy hits, random drops, trigger checks and pickups all go through it.
     */
    public static GameScene stage;
    /**
     * Static, shared by every instance and written by moveWithCollision and moveWithFallback. The
     * horizontal pass writes it and the vertical pass writes it again. After a call it therefore
     * holds the result of the vertical probe: a horizontal bump followed by a free vertical step
     * leaves it true.
     */
    public static boolean moveSucceeded = true;
    public byte facing;
    public byte nextState;
    public byte pendingState;
    /**
     * Ticks of protection after a hit; updateFrame lowers it by one per tick down to 0. tryAttack,
     * tryAttackAt and fireAttack set it to 4, takeDamage sets 15, and finishing state 17 sets 2.
     * While it is above 0 the hero blinks, an enemy shows its health bar and tryAttackAt and
     * fireAttack refuse further hits.
     */
    byte hitCooldown;
    /**
     * Set when the hero's hp reaches 0 or it falls off the map. Both key handlers return at once
     * while it is true, and initForStage clears it.
     */
    boolean dead = false;
    /**
     * Index of the frame shown this tick. It selects the row of every box table and the entry of
     * the sprite frame tables in drawSprite, so it must stay below the row count of the table for
     * the current eventId.
     */
    byte frame2;
    /**
     * When false, hero states 6, 7 and 15 move only vertically.
     */
    boolean airDrift = true;
    /**
     * Set by the fire key during hero state 6. Once the jump has run more than two ticks it
     * switches the hero into state 25 and is cleared.
     */
    boolean hitReady = false;
    /**
     * Chooses the mode initForStage enters: true gives map mode (eventId 1, rest state 1), false
     * gives battle mode (eventId 0, rest state 9).
     */
    boolean initialized = true;
    /**
     * The three per-state tables are rebuilt by the frame methods and set back to null at the
     * start of updateFrame, so no value in them lasts past the tick that built it.
     */
    byte[] stepOffsetsX = null;
    byte[] drawOffsetsY = null;
    byte[] frameSequence = null;
    int unusedA;
    int unusedB;
    int unusedC;
    int unusedD;
    int unusedF;
    int unusedE;
    /**
     * applyGravity adds to it each tick, and negative values move up. tryAttackAt sets -15 and
     * fireAttack sets -10 to start a knockback arc.
     */
    int verticalSpeed;
    /**
     * Per-tick increase of verticalSpeed in applyGravity.
     */
    int gravity2 = 4;
    int jumpSpeed = -2;
    int hitCount2 = 0;
    /**
     * Timer value at which hero state 10 returns to 9. Entering 10 sets it to phaseFourFrame;
     * releasing fire clips it through updatePhase, and each further fire press pushes it to the
     * next of the four phase frames.
     */
    byte phaseFrame;
    final byte phaseOneFrame = 4;
    final byte phaseTwoFrame = 9;
    final byte phaseThreeFrame = 17;
    final byte phaseFourFrame = 22;
    /**
     * Set by tryAttack when hp drops to 0. updateAttackEnd reads it to send the hero to state 8
     * instead of 39.
     */
    boolean dying = false;
    boolean blocked;
    /**
     * onDefeated rolls for a drop only when this is 30 or less, which the initial -1 allows.
     */
    int shotCooldown = -1;
    int maxMp;
    /**
     * Subtracted from the attacker's power in tryAttack, tryAttackAt and fireAttack (fireAttack
     * skips it for piercing hits); damage is kept at least 1.
     */
    int defPower;
    int boxFront;
    /**
     * boxTop and boxBottom come from the last two columns of the Idle, Crawl, Block, Dive and
     * Wounded tables; updateFrame adds boxBottom to drawY.
     */
    int boxTop;
    int boxBottom;
    /**
     * Reset to 10 by initForStage and raised by 2 on each initStats call; they feed defPower and
     * maxMp.
     */
    int defenseBonus;
    int mpBonus;
    /**
     * Width in pixels of the patrol range that starts at spawnX. loadFromData sets 200.
     */
    int stopRange;
    int spawnX;
    int spawnY;
    /**
     * Pixels per step for patrol and chase moves passed to moveWithFallback. loadFromData picks 4,
     * 2 or 6 by eventId.
     */
    byte kind;
    int attackTimer;
    /**
     * Gate for updateAi's attack: it must be true before the enemy enters state 24, and starting
     * the attack clears it.
     */
    boolean alerted;
    /**
     * Ticks of actionTimer before the next roll for a pause in state 42. loadFromData draws 15 to
     * 25; later rolls draw 30 to 50.
     */
    int nextActionTime = 20;
    int actionTimer;

    /**
     * Only the static scene is stored. hp, position and state keep their defaults until
     * initForStage or loadFromData fills them.
     */
    public Player(GameScene scene) {
        stage = scene;
    }

    /**
     * Refills hp and mp and resets both bonuses to 10. On a new game the spawn comes from the
     * level table, and isNewGame is cleared afterwards so later stage entries keep the current
     * position. drawX and drawY are set from the final position so the first draw is in place.
     */
    public void initForStage(int stageIndex) {
        // Setting action as well as nextState makes the new state current at once rather than at
        // the next updateFrame.
        if(this.initialized) {
            this.nextState = 1;
            this.action = 1;
            this.eventId = 1;
        } else {
            this.nextState = 9;
            this.action = 9;
            this.eventId = 0;
        }

        this.timer = 0;
        this.hitCooldown = 0;
        this.dying = false;
        moveSucceeded = true;
        // Runs before the refill so that hp and mp take the refreshed maxHp and maxMp.
        GameCanvas.menus.applyEquipmentBonuses();
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.defenseBonus = 10;
        this.mpBonus = 10;
        // Captured before the new-game spawn below, so it keeps the y the actor had on entry.
        this.spawnY = this.posY;
        this.dead = false;
        // Only the listed levels have a spawn. Any other level keeps the current posX and posY,
        // even on a new game.
        if(GameScene.gameCanvas.isNewGame) {
            switch(GameScene.level) {
                case 0:
                    this.posX = 15;
                    this.posY = 216;
                    break;
                case 5:
                    this.posX = 15;
                    this.posY = 216;
                    break;
                case 7:
                    this.posX = 15;
                    this.posY = 240;
                    break;
                case 8:
                    this.posX = 15;
                    this.posY = 240;
                    break;
                case 9:
                    this.posX = 15;
                    this.posY = 216;
                    break;
                case 16:
                    this.posX = 15;
                    this.posY = 192;
                    break;
                case 26:
                    this.posX = 15;
                    this.posY = 192;
                    break;
                case 31:
                    this.posX = 15;
                    this.posY = 264;
                    break;
                default:
                    break;
            }
        }

        GameScene.gameCanvas.isNewGame = false;
        this.drawX = this.posX;
        this.drawY = this.posY + screenOffset;
    }

    /**
     * Ends hero states 15, 7, 29, 17 and 25. A hero marked dying goes to state 8 with hp forced to
     * 0; otherwise it shows frame 3 and enters 39. Any non-zero eventId goes straight to 39, and
     * other states are left alone.
     */
    private void updateAttackEnd() {
        if(this.action == 15 || this.action == 7 || this.action == 29 || this.action == 17 || this.action == 25) {
            if(this.eventId != 0) {
                this.setState((byte)39);
                return;
            }

            if(this.dying) {
                this.setState((byte)8);
                this.hp = 0;
            } else {
                this.frame2 = 3;
                this.setState((byte)39);
            }
        }

    }

    // Moves by (dx, dy); when the leading edge hits a blocked tile the position snaps to the tile boundary.
    public void moveWithCollision(int dx, int dy) {
        // Boxes are refreshed first because width, which depends on eventId and frame2, decides
        // where the leading edge is probed.
        this.applyBoxesByMode();
        TileMap map = GameScene.view;
        // With margin 0, the three horizontal probes below all test the same point and the upward
        // probe adds nothing extra; moveWithFallback uses 8.
        int margin = 0;
        // probeX is the leading edge after the move: the right edge (posX + width) plus dx when
        // going right, posX plus dx when going left. With dx 0 it probes posX itself.
        int probeX = (dx > 0?this.width:0) + dx;
        int probeY = (dy < 0?-margin:0) + dy;
        // A false result from isBlockedAt is treated as a wall here. The horizontal and vertical
        // passes run one after the other, so a diagonal move can slide along a wall on one axis
        // while the other axis is stopped.
        if(!map.isBlockedAt(this.posX + probeX, this.posY - margin / 2)) {
            moveSucceeded = false;
            if(dx < 0) {
                // Moving left snaps posX to the right edge of the hit tile. Example with a tile
                // width of 24: posX 50 and dx -6 probe x 44, in the tile spanning 24 to 47, so
                // posX becomes 48.
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
            } else if(dx > 0) {
                // Moving right puts the right edge one pixel left of the hit tile. Example with a
                // tile width of 24 and width 24: posX 30 and dx 6 probe x 60, in the tile starting
                // at 48, so posX becomes 48 - 24 - 1 = 23.
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
            }
        } else if(!map.isBlockedAt(this.posX + probeX, this.posY)) {
            moveSucceeded = false;
            if(dx < 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
            } else if(dx > 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
            }
        } else if(!map.isBlockedAt(this.posX + probeX, this.posY - margin)) {
            moveSucceeded = false;
            if(dx < 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
            } else if(dx > 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
            }
        } else {
            this.posX += dx;
            moveSucceeded = true;
        }

        // The vertical pass samples four points across the body, at one and two thirds of width
        // and at both edges. It uses the posX already updated by the horizontal pass.
        if(!map.isBlockedAt(this.posX + this.width / 3, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                // Moving up puts posY at the top of the tile below the hit one, plus margin.
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                // Moving down puts posY one pixel above the top of the hit tile, so posY is the
                // foot line resting on it.
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }
        } else if(!map.isBlockedAt(this.posX + this.width / 3 * 2, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }
        } else if(!map.isBlockedAt(this.posX, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }
        } else if(!map.isBlockedAt(this.posX + this.width, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }
        } else {
            this.posY += dy;
            moveSucceeded = true;
        }

        // On the world map, posX stays within 0 to the map width minus the body width, and posY
        // within 10 to the map height minus 1. Both bounds come from mapSize times the tile size.
        if(GameCanvas.currentScreen == GameCanvas.SCREEN_GAME_WORLD) {
            this.posX = (short)Math.max(0, this.posX);
            this.posX = (short)Math.min(this.posX, TileMap.mapSize[0] * TileMap.tileWidth - this.width);
            this.posY = (short)Math.max(10, this.posY);
            this.posY = (short)Math.min(this.posY, TileMap.mapSize[1] * TileMap.tileHeight - 1);
        }

        // On the battle screen the bounds are fixed: x from 0 to 480 minus width, and y from 141
        // to 280.
        if(GameCanvas.currentScreen == GameCanvas.SCREEN_BATTLE_ANIM) {
            this.posX = (short)Math.max(0, this.posX);
            this.posX = (short)Math.min(this.posX, 480 - this.width);
            this.posY = (short)Math.max(141, this.posY);
            this.posY = (short)Math.min(this.posY, 280);
        }

    }

    /**
     * Steps the actor toward a point without collision checks. Each axis moves by its step, or
     * snaps to the target once it is within one step: posX 0, target 10 and step 4 give 4, 8, then
     * 10. Returns true on arrival, or once actor.timer reaches 30; the timer rises on each call
     * that does not arrive, so a stuck approach still ends. The timer is not reset here.
     */
    public static boolean approachTarget(Player actor, int targetX, int targetY, int stepX, int stepY) {
        if(Math.abs(actor.posX - targetX) > stepX) {
            if(actor.posX < targetX) {
                actor.posX += stepX;
            } else {
                actor.posX -= stepX;
            }
        } else {
            actor.posX = targetX;
        }

        if(Math.abs(actor.posY - targetY) > stepY) {
            if(actor.posY < targetY) {
                actor.posY += stepY;
            } else {
                actor.posY -= stepY;
            }
        } else {
            actor.posY = targetY;
        }

        if(actor.posX == targetX && actor.posY == targetY) {
            return true;
        } else {
            ++actor.timer;
            return actor.timer >= 30;
        }
    }

    public void updateFrame() {
        // drawX and drawY are rebuilt from zero every tick as the draw position. drawX starts from
        // posX, and drawY from posY plus boxBottom, plus any per-frame offsets the state adds. Code
        // that reads them mid-tick sees a partial value.
        this.stepOffsetsX = null;
        this.drawOffsetsY = null;
        this.frameSequence = null;
        this.drawX = 0;
        this.drawY = 0;
        // setState only writes nextState. The switch becomes current here at the start of the next
        // tick, with the timer restarted.
        if(this.nextState != this.action) {
            this.timer = 0;
            this.action = this.nextState;
        }

        // Counts down once per tick in every mode; the blink and the health bar in drawSprite read
        // it.
        if(this.hitCooldown > 0) {
            --this.hitCooldown;
        }

        // Modes 0 and 1 update the hero through heroActions and apply boxes before building the
        // draw position. The enemy modes run their table and AI first. They add boxBottom as it
        // stands after the AI step, then refresh the boxes for the x offset.
        switch(this.eventId) {
            case 0:
                this.updateCurrentState();
                this.applyBoxesByMode();
                this.drawX += this.posX;
                this.drawY += this.posY + this.boxBottom;
                break;
            case 1:
                this.updateCurrentState();
                this.applyBoxesByMode();
                this.drawX += this.posX;
                this.drawY += this.posY + this.boxBottom;
                break;
            case 2:
                this.runAnimation(AnimationData.actions2);
                this.updateAi(this, GameScene.player, 80);
                this.drawX += this.posX;
                this.drawY += this.posY + this.boxBottom;
                this.applyBoxesByMode();
                // Shifts the sprite origin by the box on the side it faces: modes 2, 3 and 4
                // subtract boxBack when facing left and boxFront otherwise, while modes 11 and 13
                // below swap the two.
                this.drawX += this.facingLeft?-this.boxBack:-this.boxFront;
                break;
            case 3:
                this.runAnimation(AnimationData.actions3);
                this.updateAi(this, GameScene.player, 50);
                this.drawX += this.posX;
                this.drawY += this.posY + this.boxBottom;
                this.applyBoxesByMode();
                this.drawX += this.facingLeft?-this.boxBack:-this.boxFront;
                break;
            case 4:
                this.runScript(AnimationData.actions4);
                this.updateAiSimple(this, GameScene.player, 50);
                this.drawX += this.posX;
                this.drawY += this.posY + this.boxBottom;
                this.applyBoxesByMode();
                this.drawX += this.facingLeft?-this.boxBack:-this.boxFront;
                break;
            case 11:
                this.runAnimation(AnimationData.actions11);
                this.updateAi(this, GameScene.player, 60);
                this.drawX += this.posX;
                this.drawY += this.posY + this.boxBottom;
                this.applyBoxesByMode();
                this.drawX += this.facingLeft?-this.boxFront:-this.boxBack;
                break;
            case 13:
                this.runAnimation(AnimationData.actions13);
                this.updateAi(this, GameScene.player, 60);
                this.drawX += this.posX;
                this.drawY += this.posY + this.boxBottom;
                this.applyBoxesByMode();
                this.drawX += this.facingLeft?-this.boxFront:-this.boxBack;
                break;
            default:
                break;
        }

    }

    /**
     * Each script row is {state, follow-up state, frame, frame, ...}. The row for the current
     * action is found by its first column, and timer indexes its frames from column 2. A state
     * with no row leaves frame2 and timer untouched.
     */
    public void runAnimation(byte[][] scripts) {
        int index = this.findScriptIndex(this.action, scripts);
        if(index == -1) {
            return;
        }

        // timer must stay below the row length minus 2. The end-of-row check below keeps it there
        // for this method's own stepping.
        this.frame2 = scripts[index][2 + this.timer];
        switch(this.action) {
            // State 8 triggers onDefeated once, on its first frame.
            case 8:
                if(this.timer == 0) {
                    this.onDefeated();
                }
                break;
            case 17:
                this.alerted = true;
                break;
            default:
                break;
        }

        ++this.timer;
        // At the end of the row, a state whose follow-up equals itself loops from its first frame;
        // any other state goes to its follow-up. Example rows: {21, 21, 0, 1, 2} loops three
        // frames, and {24, 10, 5, 6} shows two frames and then enters 10.
        if(this.timer == scripts[index].length - 2) {
            if(scripts[index][0] == scripts[index][1]) {
                this.timer = 0;
            } else {
                this.setState(scripts[index][1]);
            }
        }

    }

    /**
     * Same steps as runAnimation; in updateFrame only eventId 4 uses it.
     */
    public void runScript(byte[][] scripts) {
        int index = this.findScriptIndex(this.action, scripts);
        if(index == -1) {
            return;
        }

        this.frame2 = scripts[index][2 + this.timer];
        switch(this.action) {
            case 8:
                if(this.timer == 0) {
                    this.onDefeated();
                }
                break;
            case 17:
                this.alerted = true;
                break;
            default:
                break;
        }

        ++this.timer;
        if(this.timer == scripts[index].length - 2) {
            if(scripts[index][0] == scripts[index][1]) {
                this.timer = 0;
            } else {
                this.setState(scripts[index][1]);
            }
        }

    }

    /**
     * Inline sequences per state. Each case sets frame2 from its table by timer and switches state
     * after the last entry, except 21, which loops by resetting timer.
     */
    public void stepAnimation() {
        switch(this.action) {
            case 9:
                this.frameSequence = new byte[]{0, 1, 2};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)21);
                }
                break;
            case 10:
                this.frameSequence = new byte[]{1, 2, 3, 3, 3};
                this.drawOffsetsY = new byte[]{0, 0, -6, -12, -16};
                this.stepOffsetsX = new byte[]{0, 0, -8, -8, -8};
                // drawY is assigned, not added to, so the hop offset replaces whatever was built
                // before this call.
                this.drawY = this.drawOffsetsY[this.timer];
                this.frame2 = this.frameSequence[this.timer];
                // Facing left gives -8 and facing right +8, so frames 2 to 4 move 8 px toward the
                // facing side. The dy of 1 probes one pixel below each tick. A floor there snaps
                // posY onto it and, as with any blocked moveWithFallback pass, may request state
                // 42.
                this.moveWithFallback(this.facingLeft?this.stepOffsetsX[this.timer]:-this.stepOffsetsX[this.timer], 1);
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                }
                break;
            case 17:
                this.frameSequence = new byte[]{3, 3};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                    // The hitCooldown of 2 gives a short grace period after the hurt frames end.
                    this.hitCooldown = 2;
                }
                break;
            case 21:
                this.frameSequence = new byte[]{0, 1, 2};
                this.moveWithFallback(this.facingLeft?-3:3, 1);
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.timer = 0;
                }
                break;
            case 24:
                this.frameSequence = new byte[]{0, 0, 0, 0};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)10);
                }
                break;
            default:
                break;
        }

    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onReset() {
    }

    public void onTick() {
    }

    /**
     * Same pattern as stepAnimation with other frames. State 8 waits 6 ticks, then calls
     * onDefeated and moves to 19.
     */
    public void updateSpecialFrames() {
        switch(this.action) {
            case 8:
                ++this.timer;
                if(this.timer == 6) {
                    this.onDefeated();
                    this.setState((byte)19);
                }
                break;
            case 9:
                this.frameSequence = new byte[]{0, 0, 0, 0};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)21);
                }
                break;
            case 10:
                this.frameSequence = new byte[]{1, 2, 3, 3, 3};
                this.drawOffsetsY = new byte[]{0, 0, -6, -12, -16};
                this.stepOffsetsX = new byte[]{0, 0, -8, -8, -8};
                this.drawY = this.drawOffsetsY[this.timer];
                this.frame2 = this.frameSequence[this.timer];
                this.moveWithFallback(this.facingLeft?this.stepOffsetsX[this.timer]:-this.stepOffsetsX[this.timer], 1);
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                }
                break;
            case 17:
                this.frameSequence = new byte[]{4, 4};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                    this.hitCooldown = 2;
                }
                break;
            case 21:
                this.frameSequence = new byte[]{5, 6, 7, 8};
                this.moveWithFallback(this.facingLeft?-2:2, 1);
                this.frame2 = this.frameSequence[this.timer / 2 % 4];
                break;
            case 24:
                this.frameSequence = new byte[]{0, 0, 0, 0};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)10);
                }
                break;
            case 40:
                this.frameSequence = new byte[]{4, 4, 4, 4, 4, 4};
                this.frame2 = this.frameSequence[this.timer];
                // Knockback moves against the facing: 8 px right when facing left. The probe looks
                // 8 px that way from the body center and 10 px below posY.
                int offset = this.facingLeft?8:-8;
                int probeX = this.posX + offset + this.width / 2;
                int depth = 10;
                // Slide while knocked back unless there is ground or a slope ahead to land on.
                if(!GameScene.view.isFreeAt(probeX, this.posY + depth)) {
                    if(!GameScene.view.isRightSlopeAt(probeX, this.posY + depth)) {
                        if(!GameScene.view.isLeftSlopeAt(probeX, this.posY + depth)) {
                            this.posX += this.facingLeft?8:-8;
                        } else {
                            // Snaps posY to one pixel above the 24-px row that posY + 10 falls in.
                            // Example: posY 100 gives 110 / 24 = 4, so posY becomes 96 - 1 = 95.
                            this.posY = (short)((this.posY + depth) / 24 * 24 - 1);
                        }
                    } else {
                        this.posY = (short)((this.posY + depth) / 24 * 24 - 1);
                    }
                } else {
                    this.posY = (short)((this.posY + depth) / 24 * 24 - 1);
                }

                // After six frames the state returns to 9.
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                }
                break;
            case 42:
                this.frame2 = 0;
                break;
            default:
                break;
        }

    }

    public void updateAttackFrames() {
        switch(this.action) {
            // Knockback arc: each tick applies gravity first, then moves 5 px against the facing.
            // With verticalSpeed -15 from tryAttackAt and gravity 4, the speeds are -11, -7, -3
            // and 1, so the fourth tick switches to 15.
            case 6:
                this.frame2 = 9;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?5:-5, this.verticalSpeed);
                ++this.timer;
                if(this.verticalSpeed >= 0) {
                    this.setState((byte)15);
                }
                break;
            case 8:
                ++this.timer;
                if(this.timer == 6) {
                    this.onDefeated();
                    this.setState((byte)19);
                }
                break;
            case 9:
                this.frameSequence = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 5};
                this.frame2 = 5;
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)21);
                }
                break;
            case 10:
                this.frameSequence = new byte[]{6, 7, 8};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)21);
                }
                break;
            // Falling continues with gravity capped at 30; nothing in this case ends it.
            case 15:
                this.frame2 = 10;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?5:-5, this.verticalSpeed);
                ++this.timer;
                break;
            case 17:
                this.frameSequence = new byte[]{9, 9, 9, 9};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                    this.hitCooldown = 2;
                }
                break;
            case 21:
                this.frameSequence = new byte[]{0, 1, 2, 3, 4, 5};
                this.frame2 = this.frameSequence[this.timer % this.frameSequence.length];
                this.moveWithFallback(this.facingLeft?-3:3, 5);
                break;
            case 24:
                this.frameSequence = new byte[]{5, 6, 6, 6, 6, 6};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)10);
                }
                break;
            // Recovery: after 10 ticks the state returns to 9.
            case 39:
                this.frame2 = 10;
                ++this.timer;
                if(this.timer == 10) {
                    this.setState((byte)9);
                }
                break;
            // The sequence has one entry, so there is one tick of a 15 px push against the facing
            // at half vertical speed, then state 15. With fireAttack's -10, that tick moves by
            // (-10 + 4) / 2 = -3.
            case 40:
                this.frameSequence = new byte[]{9};
                this.frame2 = 10;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?15:-15, this.verticalSpeed / 2);
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)15);
                }
                break;
            case 42:
                this.frame2 = 5;
                break;
            default:
                break;
        }

    }

    /**
     * Same layout as updateAttackFrames with other frames. State 9 waits 8 ticks, and state 40
     * requests 15 on its first tick.
     */
    public void updateBlockFrames() {
        switch(this.action) {
            case 6:
                this.frame2 = 4;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?5:-5, this.verticalSpeed);
                ++this.timer;
                if(this.verticalSpeed >= 0) {
                    this.setState((byte)15);
                }
                break;
            case 8:
                this.frame2 = 5;
                ++this.timer;
                if(this.timer == 6) {
                    this.onDefeated();
                    this.setState((byte)19);
                }
                break;
            case 9:
                this.frame2 = 0;
                ++this.timer;
                if(this.timer == 8) {
                    this.setState((byte)21);
                }
                break;
            case 10:
                this.frameSequence = new byte[]{3, 3, 3};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)21);
                }
                break;
            case 15:
                this.frame2 = 5;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?5:-5, this.verticalSpeed);
                ++this.timer;
                break;
            case 17:
                this.frameSequence = new byte[]{4, 4, 4, 4};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                    this.hitCooldown = 2;
                }
                break;
            case 21:
                this.frameSequence = new byte[]{0, 1, 0, 2};
                this.frame2 = this.frameSequence[this.timer % this.frameSequence.length];
                this.moveWithFallback(this.facingLeft?-6:6, 5);
                break;
            case 24:
                this.frameSequence = new byte[]{0, 0, 0, 0, 0, 0};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)10);
                }
                break;
            case 39:
                this.frame2 = 5;
                ++this.timer;
                if(this.timer == 10) {
                    this.setState((byte)9);
                }
                break;
            case 40:
                this.frame2 = 5;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?15:-15, this.verticalSpeed / 2);
                this.setState((byte)15);
                break;
            case 42:
                this.frame2 = 0;
                break;
            default:
                break;
        }

    }

    /**
     * At most one level is gained per call, and experience restarts at 0, so any excess is
     * dropped. Example: 12 of 15 plus 8 gives 20, which levels up and leaves 0, not 5. The refill
     * follows applyEquipmentBonuses, so it uses the refreshed maxima.
     */
    public void grantExperience(Player receiver) {
        receiver.experience += this.experience;
        if(receiver.experience >= receiver.levelUpExp) {
            ++receiver.heroLevel;
            receiver.experience = 0;
            GameCanvas.menus.applyEquipmentBonuses();
            receiver.hp = receiver.maxHp;
            receiver.mp = receiver.maxMp;
            if(GameCanvas.currentScreen == GameCanvas.SCREEN_BATTLE_ANIM) {
                // In battle the hero plays state 18, which draws the rising image in
                // updateCurrentState.
                receiver.setState((byte)18);
            }
        }

    }

    public void onDefeated() {
        // Quest progress is reported with the defeated actor's eventId and position before any
        // drop is rolled.
        GameScene.quests.advanceProgress(this.eventId, this.posX, this.posY);
        if(this.shotCooldown <= 30) {
            if(GameScene.chance(20)) {
                // The amount is read from this ten-entry table at stage.randomIndex(10); the table
                // holds 0 four times, 1 three times, 2 twice and 3 once. itemId is
                // stage.randomIndex(38).
                byte[] amounts = new byte[]{0, 0, 0, 0, 1, 1, 1, 2, 2, 3};
                int itemId = stage.randomIndex(38);
                byte amount = amounts[stage.randomIndex(10)];
                stage.addPickup(this.posX, this.posY, itemId, amount);
            }
        }

    }

    /**
     * Only the first two columns are read, as boxBack and boxFront; the size is fixed at 27 x 45.
     * There are nine rows, so frame2 must be below 9.
     */
    public void applyBoxesStanding() {
        byte[][] boxes = new byte[][]{{4, 0, 4, 0}, {4, 2, 0, 0}, {21, 2, 6, 0}, {20, 1, 13, 0}, {6, 17, 4, 0}, {10, 3, 9, 0}, {4, -7, 10, 0}, {11, 5, 9, 0}, {4, -3, 10, 0}};
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.width = 27;
        this.height = 45;
    }

    /**
     * Same layout with nine rows; the size is 22 x 39.
     */
    public void applyBoxesRunning() {
        byte[][] boxes = new byte[][]{{11, 11, 0, 0}, {10, 7, 0, 0}, {11, 7, 3, 0}, {12, 8, 0, 0}, {10, 14, 2, 0}, {10, 14, 2, 0}, {-4, 13, 7, 0}, {30, 11, 7, 5}, {10, 11, -4, 4}};
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.width = 22;
        this.height = 39;
    }

    /**
     * Eight rows, so frame2 must be below 8; the size is 30 x 49.
     */
    public void applyBoxesAttack() {
        int[][] boxes = new int[][]{{18, 18, 5, 1}, {4, 27, 12, 1}, {43, 12, 22, 1}, {43, 12, 4, 1}, {42, 12, 4, 1}, {9, 21, 10, 2}, {25, 13, 4, 1}, {7, 26, 7, 1}};
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.width = 30;
        this.height = 49;
    }

    /**
     * 12 rows. Column 1 feeds boxBack and column 0 feeds boxFront, the reverse of the standing
     * tables. boxTop and boxBottom are not updated.
     */
    public void applyBoxesJump() {
        int[][] boxes = new int[][]{{8, 31, -54, 54}, {12, 28, -54, 55}, {10, 29, -54, 53}, {11, 28, -54, 53}, {11, 28, -54, 55}, {30, 11, -54, 53}, {16, 52, -54, 54}, {16, 52, -54, 54}, {20, 26, -52, 54}, {20, 26, -52, 54}, {38, -3, -54, 39}, {55, -20, -85, 54}};
        this.boxBack = boxes[this.frame2][1];
        this.boxFront = boxes[this.frame2][0];
        this.width = 20;
        this.height = 54;
    }

    /**
     * Four rows, with the columns reversed as in applyBoxesJump; the size is 16 x 7.
     */
    public void applyBoxesDefend() {
        int[][] boxes = new int[][]{{4, 4, 29, 7}, {4, 4, 29, 7}, {3, 5, 29, 7}, {3, 5, 28, 7}};
        this.boxBack = boxes[this.frame2][1];
        this.boxFront = boxes[this.frame2][0];
        this.width = 16;
        this.height = 7;
    }

    /**
     * Eight rows; the size is 35 x 63.
     */
    public void applyBoxesHurt() {
        int[][] boxes = new int[][]{{7, 4, 4, 0}, {8, 4, 3, 0}, {11, 4, 4, -1}, {-2, 12, 4, 0}, {5, 6, -10, 0}, {7, 4, 3, 0}, {7, 3, 3, 1}, {7, 4, 2, 0}};
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.width = 35;
        this.height = 63;
    }

    /**
     * Six rows; the size is 37 x 40.
     */
    public void applyBoxesSpecial() {
        int[][] boxes = new int[][]{{12, 7, 11, 0}, {12, 7, 21, -2}, {12, 7, 12, 0}, {7, 8, 4, 0}, {3, 6, 6, 0}, {15, 14, 4, 0}};
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.width = 37;
        this.height = 40;
    }

    /**
     * Seven rows; the size is 31 x 45.
     */
    public void applyBoxesWalk() {
        int[][] boxes = new int[][]{{10, 5, 5, 0}, {6, 3, 10, 0}, {8, 2, 11, 0}, {6, 5, 10, 0}, {0, 7, 6, 0}, {3, 7, 3, 0}, {-2, 8, 5, 0}};
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.width = 31;
        this.height = 45;
    }

    /**
     * Ten rows; the size is 31 x 62.
     */
    public void applyBoxesCharge() {
        int[][] boxes = new int[][]{{12, 13, 17, 0}, {12, 20, 16, 0}, {12, 6, 16, 0}, {-4, 19, 27, 0}, {56, 2, 5, 0}, {56, 2, -11, 0}, {56, 2, -11, 0}, {12, 13, 17, 0}, {-4, 19, 27, 0}, {-4, 19, 27, 0}};
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.width = 31;
        this.height = 62;
    }

    public void updateWalkFrames() {
        switch(this.action) {
            case 6:
                this.frame2 = 3;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?5:-5, this.verticalSpeed);
                ++this.timer;
                if(this.verticalSpeed >= 0) {
                    this.setState((byte)15);
                }
                break;
            case 8:
                this.frame2 = 4;
                ++this.timer;
                if(this.timer == 6) {
                    this.onDefeated();
                    this.setState((byte)19);
                }
                break;
            case 9:
                this.frame2 = 0;
                ++this.timer;
                // State 9 waits ten ticks before the patrol resumes in 21.
                if(this.timer == 10) {
                    this.setState((byte)21);
                }
                break;
            case 10:
                this.frameSequence = new byte[]{0, 1, 2};
                this.frame2 = this.frameSequence[this.timer % 3];
                // Patrols between spawnX and spawnX + stopRange, turning at either end. State 10
                // moves posX directly without collision, while state 21 goes through
                // moveWithFallback.
                if(this.posX > this.spawnX + this.stopRange) {
                    this.facingLeft = true;
                }

                if(this.posX < this.spawnX) {
                    this.facingLeft = false;
                }

                this.posX += this.facingLeft?-5:5;
                ++this.timer;
                break;
            case 15:
                this.frame2 = 4;
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?5:-5, this.verticalSpeed);
                ++this.timer;
                break;
            case 17:
                this.frameSequence = new byte[]{3, 3, 3, 3};
                this.frame2 = this.frameSequence[this.timer];
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)9);
                    this.hitCooldown = 2;
                }
                break;
            case 21:
                this.frameSequence = new byte[]{0, 1, 2};
                this.frame2 = this.frameSequence[this.timer % this.frameSequence.length];
                if(this.posX > this.spawnX + this.stopRange) {
                    this.facingLeft = true;
                }

                if(this.posX < this.spawnX) {
                    this.facingLeft = false;
                }

                // The step size is kind. A blocked step also goes through moveWithFallback's
                // pause-or-turn roll, on top of the range check above.
                this.moveWithFallback(this.facingLeft?-this.kind:this.kind, 5);
                ++this.timer;
                break;
            case 39:
                this.frame2 = 4;
                ++this.timer;
                if(this.timer == 10) {
                    this.setState((byte)9);
                }
                break;
            case 40:
                this.frameSequence = new byte[]{4, 4, 4, 4};
                this.frame2 = this.frameSequence[this.timer];
                this.applyGravity();
                this.moveWithFallback(this.facingLeft?15:-15, this.verticalSpeed / 2);
                ++this.timer;
                if(this.timer == this.frameSequence.length) {
                    this.setState((byte)15);
                }
                break;
            case 42:
                this.frame2 = 0;
                break;
            default:
                break;
        }

    }

    public void applyGravity() {
        // Example: 28 + 4 = 32 is capped to 30, the fastest fall per tick.
        this.verticalSpeed += this.gravity2;
        if(this.verticalSpeed > 30) {
            this.verticalSpeed = 30;
        }

    }

    /**
     * Linear search on column 0. The first matching row wins, and -1 means no row.
     */
    public int findScriptIndex(int state, byte[][] scripts) {
        for(int index = 0; index < scripts.length; ++index) {
            if(scripts[index][0] == state) {
                return index;
            }
        }

        return -1;
    }

    public void updateCurrentState() {
        // onFrameEnd is an empty hook here and runs before any other step of the hero update.
        this.onFrameEnd();
        // The death checks are skipped in state 8, so they do not restart the defeat sequence
        // every tick.
        if(this.action != 8) {
            if(this.hp <= 0) {
                this.dead = true;
                this.hp = 0;
                // hp below zero is clamped to 0, and the state 8 request takes effect on the next
                // tick.
                this.setState((byte)8);
            }

            // Fell below the bottom of the map.
            if(this.posY > TileMap.mapSize[1] * 24 + 40 && !this.dead) {
                this.dead = true;
                this.hp = 0;
                GameCanvas.setScreen((byte)15);
            }
        }

        // There is no -1 check, so every state the hero can enter must have a heroActions row, or
        // the frame read below throws.
        int index = this.findScriptIndex(this.action, AnimationData.heroActions);
        // frame2 is read before the switch; case 18 overrides it.
        this.frame2 = AnimationData.heroActions[index][2 + this.timer];
        switch(this.action) {
            case 0:
                // On the map, direction 0 walks left and 1 walks right, by 6 px. Other directions
                // do not move in state 0.
                switch(this.direction) {
                    case 0:
                        this.moveWithCollision(-6, 0);
                        break;
                    case 1:
                        this.moveWithCollision(6, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                this.moveWithCollision(0, 0);
                break;
            case 2:
                this.moveWithCollision(0, -6);
                break;
            case 3:
                this.moveWithCollision(0, 6);
                break;
            case 5:
                // Skipped on the first frame. Two calls of 12 across and 16 down, rather than one
                // call of 24 and 32, make each collision probe cover half the distance, so a tile
                // at the midpoint is also tested.
                if(this.timer != 0) {
                    this.moveWithCollision(this.facingLeft?-12:12, 16);
                    this.moveWithCollision(this.facingLeft?-12:12, 16);
                }
                break;
            case 6:
                if(this.facingLeft) {
                    // Rises 16 px per tick after the first frame, drifting 12 px toward the facing
                    // side when airDrift is set.
                    this.moveWithCollision(this.airDrift?-12:0, this.timer == 0?0:-16);
                } else {
                    this.moveWithCollision(this.airDrift?12:0, this.timer == 0?0:-16);
                }

                // The stored fire press is acted on only after more than two ticks of the jump.
                if(this.hitReady && this.timer > 2) {
                    this.setState((byte)25);
                    this.hitReady = false;
                }
                break;
            case 7:
                if(this.facingLeft) {
                    this.moveWithCollision(this.airDrift?-12:0, 16);
                    break;
                }

                this.moveWithCollision(this.airDrift?12:0, 16);
                break;
            case 8:
                // Defeat slows the frames with frameDelay 300, restored to 100 when the state
                // ends, and pushes the hero 10 px against the facing. drawY is replaced from this
                // seven-entry table, so the heroActions row for state 8 may hold at most seven
                // frames.
                this.drawOffsetsY = new byte[]{0, -8, -10, -8, 0, 0, 0};
                GameMIDlet.frameDelay = 300;
                this.moveWithCollision(this.facingLeft?10:-10, 1);
                this.drawY = this.drawOffsetsY[this.timer];
                break;
            case 9:
                this.moveWithCollision(0, 0);
                break;
            case 10:
                // The combo ends early when timer reaches phaseFrame. Frames 19, 20, 21, 26 and 27
                // step 4 px forward, and the zero move after them refreshes boxes and
                // moveSucceeded.
                if(this.timer == this.phaseFrame) {
                    this.setState((byte)9);
                }

                if(this.frame2 == 19 || this.frame2 == 20 || this.frame2 == 21 || this.frame2 == 26 || this.frame2 == 27) {
                    this.moveWithCollision(this.facingLeft?-4:4, 0);
                }

                this.moveWithCollision(0, 0);
                break;
            case 11:
                // States 11, 13, 14 and 20 show their text on the first frame and call
                // hitEnemiesWith with the state on frame 5.
                if(this.timer == 5) {
                    stage.hitEnemiesWith(this.action);
                }

                if(this.timer == 0) {
                    // Both branches of the offset are -1, so the text x is posX - 1 either way.
                    // The facing goes in as 1 for left and 0 for right.
                    GameScene.addFloatingText(this.posX + (this.facingLeft?-1:-1), this.posY, (byte)7, this.facingLeft?1:0, 0, 0);
                }
                break;
            case 12:
                if(this.timer == 0) {
                    // Text only; the hp restore happens when the state's row ends.
                    GameScene.addFloatingText(this.posX + (this.facingLeft?-60:-20), this.posY, (byte)5, 0, 0, 0);
                }
                break;
            case 13:
                if(this.timer == 5) {
                    stage.hitEnemiesWith(this.action);
                }

                if(this.timer == 0) {
                    GameScene.addFloatingText(this.posX + (this.facingLeft?-1:-1), this.posY, (byte)6, this.facingLeft?1:0, 0, 0);
                }
                break;
            case 14:
                if(this.timer == 5) {
                    stage.hitEnemiesWith(this.action);
                }

                if(this.timer == 0) {
                    GameScene.addFloatingText(this.posX + (this.facingLeft?-1:-1), this.posY, (byte)9, this.facingLeft?1:0, 0, 0);
                }
                break;
            case 15:
                // airDrift gates horizontal drift while falling; without it the fall is
                // straight down.
                if(this.airDrift) {
                    if(this.facingLeft) {
                        this.moveWithCollision(-6, 10);
                        break;
                    }

                    this.moveWithCollision(6, 10);
                    break;
                }

                this.moveWithCollision(0, 10);
                break;
            case 17:
                // Hurt bob: three offsets are added to drawY, so the heroActions row for state 17
                // may hold at most three frames. The hero is also pushed 5 px against the facing.
                this.drawOffsetsY = new byte[]{-2, -4, -2};
                this.drawY += this.drawOffsetsY[this.timer];
                this.moveWithCollision(this.facingLeft?5:-5, 0);
                break;
            case 18:
                this.frame2 = 9;
                if(this.timer == 0) {
                    GameScene.addFloatingText(this.posX + (this.facingLeft?-60:-20), this.posY, (byte)5, 0, 0, 0);
                    break;
                }

                // After the first frame an image rises 2 px per tick from 20 px above posY, with
                // the same y passed as its sort value.
                Renderer.addImageEntry(56, this.posX - 8, this.posY - 20 - 2 * this.timer, 36, (byte)0, this.posY - 20 - 2 * this.timer);
                break;
            case 20:
                if(this.timer == 5) {
                    stage.hitEnemiesWith(this.action);
                }

                if(this.timer == 0) {
                    GameScene.addFloatingText(this.posX + (this.facingLeft?-1:-1), this.posY, (byte)8, this.facingLeft?1:0, 0, 0);
                }
                break;
            case 21:
                // In battle, states 21, 31 and 32 move 12 px in direction: 0 left, 1 right, 2 up,
                // 3 down.
                switch(this.direction) {
                    case 0:
                        this.moveWithCollision(-12, 0);
                        break;
                    case 1:
                        this.moveWithCollision(12, 0);
                        break;
                    case 2:
                        this.moveWithCollision(0, -12);
                        break;
                    case 3:
                        this.moveWithCollision(0, 12);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                // Three calls of 12 across and 8 down after the first frame, each checked for
                // collision.
                this.moveWithCollision(this.timer == 0?0:(this.facingLeft?-12:12), 8);
                this.moveWithCollision(this.timer == 0?0:(this.facingLeft?-12:12), 8);
                this.moveWithCollision(this.timer == 0?0:(this.facingLeft?-12:12), 8);
                break;
            case 31:
                switch(this.direction) {
                    case 0:
                        this.moveWithCollision(-12, 0);
                        break;
                    case 1:
                        this.moveWithCollision(12, 0);
                        break;
                    case 2:
                        this.moveWithCollision(0, -12);
                        break;
                    case 3:
                        this.moveWithCollision(0, 12);
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch(this.direction) {
                    case 0:
                        this.moveWithCollision(-12, 0);
                        break;
                    case 1:
                        this.moveWithCollision(12, 0);
                        break;
                    case 2:
                        this.moveWithCollision(0, -12);
                        break;
                    case 3:
                        this.moveWithCollision(0, 12);
                        break;
                    default:
                        break;
                }
                break;
            case 45:
                this.moveWithCollision(0, 0);
                break;
            case 46:
                this.moveWithCollision(0, 0);
                break;
            default:
                break;
        }

        ++this.timer;
        if(this.timer == AnimationData.heroActions[index].length - 2) {
            // When the defeat row ends, the draw position is completed here, the screen switches
            // to 15 and the frame delay goes back to 100.
            if(this.action == 8) {
                this.drawX += this.posX;
                this.drawY += this.posY;
                GameCanvas.setScreen((byte)15);
                GameMIDlet.frameDelay = 100;
            } else if(AnimationData.heroActions[index][0] == AnimationData.heroActions[index][1]) {
                this.timer = 0;
            } else {
                // Finishing state 12 restores 180 points to hp, never above maxHp: maxHp 200 and
                // hp 90 give 200, not 270.
                if(this.action == 12) {
                    this.hp += 180;
                    if(this.hp >= this.maxHp) {
                        this.hp = this.maxHp;
                    }
                }

                this.setState(AnimationData.heroActions[index][1]);
            }
        }

    }

    public void drawHealthBar(int x, int y) {
        // The filled width is 40 * hp / maxHp, so hp 30 of maxHp 120 gives 10 px. maxHp must not be
        // zero.
        Renderer.addCulledFlagEntry((byte)1, x, y, 40, 5, true, 20, 15076904, 1000);
        Renderer.addCulledFlagEntry((byte)1, x, y, 40 * this.hp / this.maxHp, 5, true, 20, 16247048, 1001);
    }

    /**
     * Draws with the drawX and drawY built by updateFrame. Modes 0 and 1 add the facing offset here;
     * the other modes already carry it in drawX.
     */
    public void drawSprite() {
        this.applyBoxesByMode();
        // An enemy hit within the last few ticks shows its health bar at the camera's top edge,
        // 200 px from the camera's left (240 - 40).
        if(this.hitCooldown > 0 && this.eventId != 0) {
            this.drawHealthBar(TileMap.cameraX + 240 - 40, TileMap.cameraY);
        }

        switch(this.eventId) {
            case 0:
                // State 19 is not drawn at all.
                if(this.action == 19) {
                    return;
                }

                // Blink while invulnerable.
                if(this.hitCooldown > 0 && this.hitCooldown % 2 == 0) {
                    return;
                }

                // The icon's y offset depends on frame2: 28, 29 and 30 give -4, 26 gives 17, 27
                // gives 30, and any other frame gives 0.
                GameScene.drawCenteredIcon(this.drawX + 7, this.drawY + (this.frame2 != 28 && this.frame2 != 29 && this.frame2 != 30?(this.frame2 == 26?17:(this.frame2 == 27?30:0)):-4), this.width * 2, this.height / 2);
                if(this.action == 9) {
                    // State 9 is the only hero state that passes the mirror flag inverted.
                    Renderer.drawByteFramesShort(45, this.drawX + (this.facingLeft?-this.boxFront:-this.boxBack), this.drawY + screenOffset, !this.facingLeft, AnimationData.roleClip, AnimationData.roleFrame[this.frame2], this.drawY);
                    break;
                }

                Renderer.drawByteFramesShort(45, this.drawX + (this.facingLeft?-this.boxFront:-this.boxBack), this.drawY + screenOffset, this.facingLeft, AnimationData.roleClip, AnimationData.roleFrame[this.frame2], this.drawY);
                break;
            case 1:
                GameScene.drawCenteredIcon(this.drawX + 7, this.drawY - 1, this.width * 2, 5);
                Renderer.drawByteFrames(48, this.drawX + (this.facingLeft?-this.boxFront:-this.boxBack), this.drawY + screenOffset, this.facingLeft, AnimationData.roleMapClip, AnimationData.roleMapFrame[this.frame2], this.drawY);
                break;
            case 2:
                // Enemies draw their icon from posX, 10 px further right when facing left, rather
                // than from drawX.
                GameScene.drawCenteredIcon(this.posX + (this.facingLeft?10:0), this.drawY, this.width * 2, 5);
                Renderer.drawByteFramesShort(6, this.drawX, this.drawY + screenOffset, this.facingLeft, AnimationData.e5Clip, AnimationData.e5Frame[this.frame2], this.drawY);
                break;
            case 3:
                GameScene.drawCenteredIcon(this.posX + (this.facingLeft?10:0), this.posY + this.boxBottom, this.width * 2, 5);
                Renderer.drawByteFrames(7, this.drawX, this.drawY + screenOffset, this.facingLeft, AnimationData.e6Clip, AnimationData.e6Frame[this.frame2], this.drawY);
                break;
            case 4:
                if(this.action == 19) {
                    return;
                }

                GameScene.drawCenteredIcon(this.posX + (this.facingLeft?10:0), this.posY + this.boxBottom, this.width * 2, this.height / 2);
                // Mode 4 is drawn from a rectangle table rather than from clipped frames, and
                // state 19 hides it.
                Renderer.addArrayEntry(28, this.drawX, this.drawY, AnimationData.smallRects[this.frame2], 36, (byte)0, this.drawY);
                break;
            case 11:
                GameScene.drawCenteredIcon(this.posX + (this.facingLeft?10:0), this.posY + this.boxBottom, this.width * 2, 5);
                Renderer.drawByteFrames(8, this.drawX, this.drawY + screenOffset, !this.facingLeft, AnimationData.e7Clip, AnimationData.e7Frame[this.frame2], this.drawY);
                break;
            case 13:
                GameScene.drawCenteredIcon(this.posX + (this.facingLeft?10:0), this.posY + this.boxBottom, this.width * 2, 5);
                Renderer.drawByteFrames(9, this.drawX, this.drawY + screenOffset, !this.facingLeft, AnimationData.e8Clip, AnimationData.e8Frame[this.frame2], this.drawY);
                break;
            default:
                break;
        }

    }

    public void onKeyPressed(int key) {
        // Input is ignored while the hero is dead or while MoveController.running is set.
        if(this.dead) {
            return;
        }

        if(MoveController.running) {
            return;
        }

        // Records the key so onKeyReleased can test it with hasFlag.
        GameCanvas.setFlag(key);
        switch(key) {
            // Outside battle, the two negative soft-key codes clear floating text and open screen
            // 23 or 3; in battle they do nothing.
            case -7:
                if(GameCanvas.currentScreen == GameCanvas.SCREEN_BATTLE_ANIM) {
                    return;
                }

                GameScene.floatingText.removeAllElements();
                GameCanvas.setScreen((byte)23);
                break;
            case -6:
                if(GameCanvas.currentScreen == GameCanvas.SCREEN_BATTLE_ANIM) {
                    return;
                }

                GameScene.floatingText.removeAllElements();
                GameCanvas.setScreen((byte)3);
                break;
            case -5:
            case 53:
                if(this.action != 46 && this.action != 1 && this.action != 45 || stage.hasTrigger()) {
                }

                // Fire in 31 switches to 32. In 9, a pending collection takes the press first;
                // otherwise the combo starts with its end set to phaseFourFrame.
                if(this.action == 31) {
                    this.setState((byte)32);
                    break;
                }

                if(this.action == 9) {
                    if(stage.collectPending()) {
                        break;
                    }

                    this.setState((byte)10);
                    this.phaseFrame = phaseFourFrame;
                    break;
                }

                // Each press during the combo moves its end one phase later: 4 to 9, 9 to 17, 17
                // to 22. At 22 a press changes nothing.
                if(this.action == 10) {
                    if(this.phaseFrame == phaseOneFrame) {
                        this.phaseFrame = phaseTwoFrame;
                        break;
                    }

                    if(this.phaseFrame == phaseTwoFrame) {
                        this.phaseFrame = phaseThreeFrame;
                        break;
                    }

                    if(this.phaseFrame == phaseThreeFrame) {
                        this.phaseFrame = phaseFourFrame;
                    }
                    break;
                }

                // During a jump the press is only stored, for updateCurrentState to act on.
                if(this.action == 6) {
                    this.hitReady = true;
                    break;
                }

                if(this.action == 4) {
                    this.setState((byte)5);
                }
                break;
            // 55 and 57 are KEY_NUM7 and KEY_NUM9. keyBindings picks skill 1, 2 or 3 for each.
            case 55:
            case 57:
                if(this.action == 9) {
                    // A keyBindings value of 0, 1 or 2 maps to state 13, 12 or 11, so binding 1
                    // picks 12, the state that restores hp when it ends. Works only from 9.
                    this.setState(new byte[]{13, 12, 11}[GameMenu.keyBindings[key == 55?0:1]]);
                }
                break;
            case -4:
            case 54:
                if(this.action == 9) {
                    this.direction = 1;
                    this.facingLeft = false;
                    this.setState((byte)21);
                }

                // action still holds the state from the moment of the press, so after the battle
                // branch this check breaks out. Only map rest states 1, 45 and 46 start map walk
                // 0.
                if(this.action != 1 && this.action != 45 && this.action != 46) {
                    break;
                }

                this.direction = 1;
                this.facingLeft = false;
                this.setState((byte)0);
                break;
            case -3:
            case 52:
                if(this.action == 9) {
                    this.direction = 0;
                    this.facingLeft = true;
                    this.setState((byte)21);
                }

                if(this.action != 1 && this.action != 45 && this.action != 46) {
                    break;
                }

                this.direction = 0;
                this.facingLeft = true;
                this.setState((byte)0);
                break;
            case -2:
            case 56:
                // In battle, up and down set direction without changing the facing; on the map
                // they also face right and enter 3 or 2.
                if(this.action == 9) {
                    this.direction = 3;
                    this.setState((byte)21);
                }

                if(this.action != 1 && this.action != 45 && this.action != 46) {
                    break;
                }

                this.direction = 3;
                this.facingLeft = false;
                this.setState((byte)3);
                break;
            case -1:
            case 50:
                if(this.action == 9) {
                    this.direction = 2;
                    this.setState((byte)21);
                }

                if(this.action != 1 && this.action != 45 && this.action != 46) {
                    break;
                }

                this.direction = 2;
                this.facingLeft = false;
                this.setState((byte)2);
                break;
            case 42:
                // Prints drawX and drawY to standard output as a brace-wrapped row.
                System.out.println("{" + this.drawX + "," + this.drawY + "," + "GameRole.TYPE_大地圖敵人,0,1," + "},");
                break;
            default:
                break;
        }
    }

    public void onKeyReleased(int key) {
        if(this.dead) {
            return;
        }

        if(MoveController.running) {
            return;
        }

        // Letting go of fire while the combo end is still at phaseFourFrame clips the combo to the
        // phase the timer is in.
        if((this.action == 10 || this.nextState == 10) && (GameCanvas.hasFlag(GameCanvas.KEY_FIRE) || GameCanvas.hasFlag(GameCanvas.KEY_5)) && this.phaseFrame == phaseFourFrame) {
            this.updatePhase();
        }

        // Releasing a key returns each moving state to its rest state: 0 to 1, 2 to 45, 3 to 46,
        // and 21 or 31 to 9. nextState is tested, so a move that a press within the same frame
        // only queued stops too. The zero moves change no position; they only refresh the boxes
        // and moveSucceeded.
        if(this.nextState == 0) {
            this.setState((byte)1);
            this.moveWithCollision(0, 0);
        }

        if(this.nextState == 2) {
            this.setState((byte)45);
            this.moveWithCollision(0, 0);
        }

        if(this.nextState == 3) {
            this.setState((byte)46);
            this.moveWithCollision(0, 0);
        }

        if(this.nextState == 21 || this.nextState == 31) {
            this.setState((byte)9);
            this.moveWithCollision(0, 0);
        }
    }

    /**
     * Rounds timer up to the next phase frame: timer 6 gives 9 and timer 18 gives 22. The combo
     * then ends at that frame unless another press extends it.
     */
    public void updatePhase() {
        if(this.timer <= 4) {
            this.phaseFrame = phaseOneFrame;
        } else if(this.timer <= 9) {
            this.phaseFrame = phaseTwoFrame;
        } else if(this.timer <= 17) {
            this.phaseFrame = phaseThreeFrame;
        } else {
            this.phaseFrame = phaseFourFrame;
        }

    }

    public void applyBoxesByMode() {
        // Any eventId not listed keeps the boxes from the last call.
        switch(this.eventId) {
            case 0:
                this.applyBoxesIdle();
                break;
            case 1:
                this.applyBoxesCrawl();
                break;
            case 2:
                this.applyBoxesBlock();
                break;
            case 3:
                this.applyBoxesJump();
                break;
            case 4:
                this.applyBoxesDefend();
                break;
            case 11:
                this.applyBoxesDive();
                break;
            case 13:
                this.applyBoxesWounded();
                break;
            default:
                break;
        }

    }

    /**
     * Rows are {boxFront, boxBack, boxTop, boxBottom} indexed by frame2, which must stay below 16.
     * Height grows with the two box columns: frame 7 gives 66 + 39 + 0 = 105.
     */
    public void applyBoxesDive() {
        byte[][] boxes = new byte[][]{{23, 12, -1, 0}, {31, 7, 0, 0}, {34, 13, -1, 0}, {31, 5, 0, 0}, {18, 15, -1, 0}, {15, 9, 0, 0}, {15, 9, -1, 0}, {4, 13, 39, 0}, {46, 28, 5, 1}, {26, 25, -20, 2}, {30, 25, -20, 2}, {11, 17, 13, 0}, {13, 22, 7, 1}, {-1, 41, -14, -15}, {-5, 56, 14, -33}, {7, 63, -39, 1}};
        this.width = 31;
        this.height = 66 + boxes[this.frame2][2] + boxes[this.frame2][3];
        this.boxBack = boxes[this.frame2][1];
        this.boxFront = boxes[this.frame2][0];
        this.boxTop = boxes[this.frame2][2];
        this.boxBottom = boxes[this.frame2][3];
    }

    /**
     * 19 rows of {boxFront, boxBack, boxTop, boxBottom}. Height is 62 plus the last two columns,
     * so frame 8 gives 62 + 45 + 0 = 107.
     */
    public void applyBoxesWounded() {
        byte[][] boxes = new byte[][]{{8, 1, -3, 0}, {9, 4, -4, 0}, {9, 1, -2, 0}, {15, -4, -1, 0}, {16, 4, -3, 0}, {11, 0, 1, 0}, {11, 0, 0, 0}, {19, 1, 3, 0}, {12, 14, 45, 0}, {47, 4, -4, 0}, {47, 4, -4, 0}, {47, 4, -4, 0}, {11, -1, -6, 0}, {13, 11, -38, 0}, {13, -5, -37, 0}, {13, -2, -26, 1}, {13, -3, -29, 0}, {13, 2, -38, 0}, {13, -3, -41, 0}};
        this.width = 32;
        this.height = 62 + boxes[this.frame2][2] + boxes[this.frame2][3];
        this.boxBack = boxes[this.frame2][1];
        this.boxFront = boxes[this.frame2][0];
        this.boxTop = boxes[this.frame2][2];
        this.boxBottom = boxes[this.frame2][3];
    }

    /**
     * 21 rows in the same column order as applyBoxesDive. Height is 60 plus the last two columns,
     * so frame 6 gives 107 and frame 19 gives 60 + 7 - 22 = 45.
     */
    public void applyBoxesBlock() {
        int[][] boxes = new int[][]{{5, 17, 0, 0}, {5, 14, 0, 0}, {14, 8, 0, 0}, {5, 17, 0, 0}, {10, 10, 0, 0}, {16, 22, 19, 0}, {20, 22, 47, 0}, {20, 22, 43, 0}, {16, 22, 29, 0}, {9, 53, 0, 0}, {9, 68, 0, 0}, {9, 120, 20, 0}, {9, 127, 22, 0}, {9, 161, 19, 0}, {9, 167, 28, 0}, {9, 167, 27, 0}, {9, 168, 28, 0}, {17, 13, -3, 0}, {17, 13, -3, 0}, {60, -14, 7, -22}, {71, -21, -39, 0}};
        this.width = 21;
        this.height = 60 + boxes[this.frame2][2] + boxes[this.frame2][3];
        this.boxBack = boxes[this.frame2][1];
        this.boxFront = boxes[this.frame2][0];
        this.boxTop = boxes[this.frame2][2];
        this.boxBottom = boxes[this.frame2][3];
    }

    /**
     * Rows are {boxBack, boxFront, boxTop, boxBottom}. With 35 rows, frame2 must stay below 35. The
     * size stays 24 x 11 whatever the frame.
     */
    public void applyBoxesIdle() {
        byte[][] boxes = new byte[][]{{0, 29, 38, 11}, {0, 29, 38, 11}, {0, 29, 38, 11}, {56, 11, 28, 11}, {54, 6, 29, 11}, {54, 4, 30, 11}, {54, 9, 28, 11}, {54, 7, 29, 11}, {54, 13, 30, 11}, {9, 23, 48, 11}, {20, 72, 53, 11}, {20, 28, 30, 11}, {19, 15, 30, 11}, {9, 25, 33, 11}, {12, 23, 38, 11}, {17, 77, 34, 11}, {9, 77, 34, 11}, {9, 76, 34, 11}, {16, 17, 41, 11}, {42, 64, 66, 11}, {71, 42, 63, 11}, {41, 41, 58, 11}, {25, 42, 64, 11}, {43, 25, 46, 11}, {15, 15, 38, 11}, {7, 27, 24, 12}, {-6, 45, 52, -6}, {30, 7, 60, -19}, {9, 77, 68, 16}, {9, 71, 23, 16}, {9, 59, 23, 16}, {19, 0, 37, 11}, {13, 27, 33, 11}, {31, 2, 50, 11}, {37, 25, -3, 23}};
        this.width = 24;
        this.height = 11;
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.boxTop = boxes[this.frame2][2];
        this.boxBottom = boxes[this.frame2][3];
    }

    /**
     * 24 rows of {boxBack, boxFront, boxTop, boxBottom}; the size is fixed at 17 x 5.
     */
    public void applyBoxesCrawl() {
        byte[][] boxes = new byte[][]{{5, 5, 50, 0}, {5, 5, 49, 0}, {5, 5, 48, 0}, {5, 5, 50, 0}, {4, 4, 51, -2}, {5, 4, 49, 0}, {4, 4, 51, -2}, {4, 5, 50, 0}, {5, 5, 50, 0}, {5, 5, 49, 0}, {5, 5, 48, 0}, {5, 5, 50, 0}, {4, 4, 51, -2}, {4, 4, 49, 0}, {4, 4, 51, -2}, {4, 4, 49, 0}, {5, 1, 50, 0}, {5, 1, 49, 0}, {5, 1, 48, 0}, {1, -1, 50, 0}, {9, 9, 51, -2}, {5, 6, 48, 0}, {9, 8, 51, -2}, {5, 6, 48, 0}};
        this.width = 17;
        this.height = 5;
        this.boxBack = boxes[this.frame2][0];
        this.boxFront = boxes[this.frame2][1];
        this.boxTop = boxes[this.frame2][2];
        this.boxBottom = boxes[this.frame2][3];
    }

    public void setState(byte state) {
        // An enemy dying restores some of the player's points.
        if(state == 8 && this.eventId != 0) {
            // hp and mp each rise by 5 and are capped at their maxima, so hp 98 of 100 ends at
            // 100. Every setState(8) call on an enemy grants this again.
            GameScene.player.hp += 5;
            GameScene.player.mp += 5;
            if(GameScene.player.hp > GameScene.player.maxHp) {
                GameScene.player.hp = GameScene.player.maxHp;
            }

            if(GameScene.player.mp > GameScene.player.maxMp) {
                GameScene.player.mp = GameScene.player.maxMp;
            }
        }

        if(state == 9 && this.action != 21) {
        }

        // Only timer and nextState change here, and action switches at the next updateFrame. If
        // several calls happen in one tick, the last one wins.
        this.timer = 0;
        this.nextState = state;
    }

    /**
     * Hits only an enemy in state 9 or 39 with no cooldown and hp left. Damage is the player's
     * atkPower minus defPower, at least 1, and with ignoreAttack it is always 1. Example: 16
     * against 10 deals 6.
     */
    public void tryAttack(boolean ignoreAttack) {
        if(this.hitCooldown <= 0 && this.hp > 0) {
            if(this.action != 9 && this.action != 39) {
                return;
            }

            int damage = 0;
            if(!ignoreAttack) {
                damage = GameScene.player.atkPower - this.defPower;
            }

            if(damage < 1) {
                damage = 1;
            }

            GameScene.addFloatingText(this.posX, this.posY - this.height, (byte)2, 0, 0, damage);
            if(this.hitCooldown == 0) {
                this.hp -= damage;
                this.hitCooldown = 4;
                // A lethal hit here only marks dying and grants experience; no state change is
                // requested.
                if(this.hp <= 0) {
                    this.dying = true;
                    this.grantExperience(GameScene.player);
                }
            }
            return;
        }
    }

    public void tryAttackAt(boolean knockUp, int attackKind) {
        if(this.hitCooldown > 0) {
            return;
        }

        // Enemies in states 19, 8, 20, 13, 11 or 14 take no damage.
        if(this.action != 19 && this.action != 8 && this.action != 20 && this.action != 13 && this.action != 11 && this.action != 14 && this.hp > 0) {
            // Damage is drawn from the power passed in attackKind up to attackKind + attackKind / 5,
            // less defPower. Power 50 and defPower 10 give 40 to 50, never below 1.
            int damage = GameScene.randomRange(attackKind, attackKind + attackKind / 5) - this.defPower;
            if(damage < 1) {
                damage = 1;
            }

            GameScene.addFloatingText(this.posX, this.posY - this.height, (byte)2, 0, 0, damage);
            if(this.hitCooldown == 0) {
                this.hp -= damage;
                this.hitCooldown = 4;
                if(this.hp <= 0) {
                    this.setState((byte)8);
                    this.grantExperience(GameScene.player);
                } else if(this.action != 10 && this.action != 6 && this.action != 15) {
                    this.facingLeft = !GameScene.player.facingLeft;
                    if(knockUp) {
                        this.setState((byte)6);
                        this.verticalSpeed = -15;
                    } else {
                        this.setState((byte)17);
                    }
                }
            }
            return;
        }
    }

    /**
     * Damage from an outside power. States 19, 8, 12 and 13 are immune, and the cooldown of 15
     * ticks is longer than the 4 given by the other hit methods. Example: power 50 against defense
     * 20 takes 30.
     */
    public void takeDamage(int power, int defense) {
        if(this.action != 19 && this.action != 8 && this.action != 12 && this.action != 13) {
            int damage = power - defense;
            if(damage < 1) {
                damage = 1;
            }

            if(this.hitCooldown == 0) {
                this.hp -= damage;
                this.hitCooldown = 15;
                if(this.hp <= 0) {
                    this.setState((byte)8);
                } else {
                    this.setState((byte)17);
                }
            }
            return;
        }
    }

    public void fireAttack(boolean critical, boolean piercing) {
        if(this.hitCooldown > 0) {
            return;
        }

        if(this.action != 19 && this.action != 8 && this.action != 12 && this.action != 13) {
            // The camera shake is started before the damage step.
            TileMap.cameraShakeTimer = 10;
            int bonus = 0;
            int damage;
            // Piercing skips defPower, and critical doubles the result. With atkPower 40 against
            // defPower 10: plain 30, critical 60, piercing 40, both 80.
            if(critical && piercing) {
                damage = GameScene.player.atkPower * 2;
            } else if(critical) {
                damage = (GameScene.player.atkPower - this.defPower) * 2;
            } else if(piercing) {
                damage = GameScene.player.atkPower;
            } else {
                damage = GameScene.player.atkPower - this.defPower;
            }

            if(damage < 1) {
                damage = 1;
            }

            if(this.hitCooldown == 0) {
                GameScene.addFloatingText(this.posX, this.posY - this.height, (byte)3, 0, 0, damage);
                this.hp -= damage;
                this.hitCooldown = 4;
                if(this.hp <= 0) {
                    this.setState((byte)8);
                } else {
                    // A surviving target turns against the player's facing and enters the state 40
                    // push-back with upward speed -10.
                    this.facingLeft = !GameScene.player.facingLeft;
                    this.verticalSpeed = -10;
                    this.setState((byte)40);
                }
            }
            return;
        }
    }

    /**
     * Each call adds 2 to defenseBonus and mpBonus on top of the 10 set by initForStage, so a
     * second call raises them again. One call at level 1 gives maxHp 80, maxMp 92, atkPower 16,
     * defPower 20 and levelUpExp 15.
     */
    public void initStats(int levelValue) {
        this.defenseBonus += 2;
        this.mpBonus += 2;
        this.maxHp = 60 + levelValue * 20;
        this.maxMp = 60 + levelValue * 20 + this.mpBonus;
        this.atkPower = 10 + levelValue * 6;
        this.defPower = 3 + levelValue * 5 + this.defenseBonus;
        this.intelligence = 25 + levelValue;
        this.agility = 25 + levelValue;
        // Crit comes only from the equipment that applyEquipmentBonuses adds next.
        this.crit = 0;
        // levelUpExp grows with the square of the level: level 3 needs 10 + 45 = 55.
        this.levelUpExp = (short) (10 + 5 * levelValue * levelValue);
    }

    /**
     * data holds {x, y, mode, facing, level}, where a non-zero facing means left. mode is narrowed
     * through byte, so values above 127 wrap negative. The start x becomes spawnX, the left end of
     * a 200 px patrol range.
     */
    public void loadFromData(short[] data) {
        // The first pause roll comes after 15 to 25 ticks.
        this.nextActionTime = GameScene.randomRange(15, 25);
        this.drawX = this.posX = data[0];
        this.posY = data[1];
        this.drawY = this.posY;
        this.eventId = (byte)data[2];
        if(data[3] == 0) {
            this.facingLeft = false;
        } else {
            this.facingLeft = true;
        }

        this.stopRange = 200;
        this.level = data[4];
        // action is set as well, so no state change is pending when the first update runs.
        this.action = 21;
        this.spawnX = (short)this.posX;
        this.spawnY = (short)this.posY;
        // kind is the step per move: 4 for eventIds 2, 3 and 4, 2 for 11 and 13, and 6 for
        // anything else. The listed modes always start facing left; others keep the facing from
        // data.
        switch(this.eventId) {
            case 2:
                this.stopRange = 200;
                this.setState((byte)21);
                this.kind = 4;
                this.facingLeft = true;
                break;
            case 3:
            case 4:
                this.stopRange = 200;
                this.setState((byte)21);
                this.kind = 4;
                this.facingLeft = true;
                break;
            case 11:
                this.stopRange = 200;
                this.setState((byte)21);
                this.kind = 2;
                this.facingLeft = true;
                break;
            case 13:
                this.stopRange = 200;
                this.setState((byte)21);
                this.kind = 2;
                this.facingLeft = true;
                break;
            default:
                this.setState((byte)21);
                this.kind = 6;
                break;
        }

        // Level 2 gives maxHp 100, maxMp 70, atkPower 50, defPower 10 and 8 experience, and hp
        // starts full.
        this.maxHp = 60 + this.level * 20;
        this.maxMp = 60 + this.level * 5;
        this.atkPower = 20 + this.level * 15;
        this.defPower = this.level * 5;
        this.experience = 4 * this.level;
        this.hp = this.maxHp;
    }

    // Enemy behaviour: chase the target on its row and start an attack when it is in range and faced.
    public void updateAi(Actor actor, Actor target, int range) {
        if(this.hp <= 0) {
            return;
        }

        int actorCenter = actor.posX + actor.width / 2;
        int targetCenter = target.posX + target.width / 2;
        switch(actor.action) {
            case 9:
                this.alerted = true;
                break;
            case 17:
                this.alerted = true;
                break;
            case 21:
                // If the target is more than its own height away vertically, the actor moves kind
                // px toward the target's row. Otherwise it snaps posY to the target's and moves
                // kind px toward it horizontally, facing that way.
                if(Math.abs(target.posY - actor.posY) > target.height) {
                    if(target.posY < actor.posY) {
                        this.moveWithFallback(0, -this.kind);
                    } else {
                        this.moveWithFallback(0, this.kind);
                    }
                } else {
                    actor.posY = target.posY;
                    if(actor.posX < target.posX) {
                        this.moveWithFallback(this.kind, 0);
                        this.facingLeft = false;
                    } else {
                        this.moveWithFallback(-this.kind, 0);
                        this.facingLeft = true;
                    }
                }

                // Marks the actor ready to attack once actionTimer passes 15 during the chase.
                if(this.actionTimer > 15) {
                    this.alerted = true;
                }

                ++this.actionTimer;
                // At nextActionTime the counter restarts and a new wait of 30 to 50 ticks is
                // drawn; GameScene.chance(50) decides whether the actor pauses in 42.
                if(this.actionTimer >= this.nextActionTime) {
                    this.actionTimer = 0;
                    this.alerted = true;
                    this.nextActionTime = GameScene.randomRange(30, 50);
                    if(GameScene.chance(50)) {
                        this.setState((byte)42);
                    }
                }

                // Every test must hold: x within range by both posX and center, y within the
                // target's height, and alerted. Example with range 80: centers 60 apart, with the
                // target to the left and the actor facing left, start attack state 24; facing
                // away, the actor keeps chasing.
                if(Math.abs(target.posX - actor.posX) < range && Math.abs(target.posY - actor.posY) < target.height && this.alerted && Math.abs(actorCenter - targetCenter) < range) {
                    if(actorCenter > targetCenter && this.facingLeft) {
                        this.facingLeft = true;
                        this.actionTimer = 0;
                        this.setState((byte)24);
                        this.alerted = false;
                        return;
                    }

                    if(actorCenter < targetCenter && !this.facingLeft) {
                        this.facingLeft = false;
                        this.actionTimer = 0;
                        this.alerted = false;
                        this.setState((byte)24);
                        return;
                    }
                }
                break;
            case 42:
                ++this.actionTimer;
                // The pause lasts 15 ticks, and alerted stays true while the actor is paused.
                if(this.actionTimer >= 15) {
                    this.actionTimer = 0;
                    this.setState((byte)21);
                    // After a 15-tick pause the actor turns back toward the patrol range
                    // spawnX..spawnX + stopRange, or flips at random inside it.
                    if(actorCenter > this.spawnX + this.stopRange) {
                        this.facingLeft = true;
                    } else if(actorCenter < this.spawnX) {
                        this.facingLeft = false;
                    } else if(GameScene.chance(50)) {
                        this.facingLeft = !this.facingLeft;
                    }
                }

                this.alerted = true;
                break;
            default:
                break;
        }
    }

    /**
     * A lighter chase with no attack. It does nothing while the target is 120 px or more away
     * horizontally, and its vertical tolerance is a fixed 11 px rather than the target's height.
     */
    public void updateAiSimple(Actor actor, Actor target, int range) {
        if(this.hp <= 0) {
            return;
        }

        if(Math.abs(target.posX - actor.posX) >= 120) {
            return;
        }

        int actorCenter = actor.posX + actor.width / 2;
        int targetCenter = target.posX + target.width / 2;
        switch(actor.action) {
            case 21:
                if(Math.abs(target.posY - actor.posY) > 11) {
                    if(target.posY < actor.posY) {
                        this.moveWithFallback(0, -this.kind);
                    } else {
                        this.moveWithFallback(0, this.kind);
                    }
                } else {
                    actor.posY = target.posY;
                    if(actor.posX < target.posX) {
                        this.moveWithFallback(this.kind, 0);
                        this.facingLeft = false;
                    } else {
                        this.moveWithFallback(-this.kind, 0);
                        this.facingLeft = true;
                    }
                }

                ++this.actionTimer;
                if(this.actionTimer >= this.nextActionTime) {
                    this.actionTimer = 0;
                    this.nextActionTime = GameScene.randomRange(30, 50);
                    if(GameScene.chance(50)) {
                        this.setState((byte)42);
                    }
                }
                break;
            case 42:
                ++this.actionTimer;
                if(this.actionTimer >= 15) {
                    this.actionTimer = 0;
                    this.setState((byte)21);
                    if(actorCenter > this.spawnX + this.stopRange) {
                        this.facingLeft = true;
                        break;
                    }

                    if(actorCenter < this.spawnX) {
                        this.facingLeft = false;
                        break;
                    }

                    if(GameScene.chance(50)) {
                        this.facingLeft = !this.facingLeft;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * True when value lies within reach of center on either side and the y values differ by less
     * than 10. Example: center 100, reach 20, value 115 and y 50 against 58 is a hit; y 50 against
     * 60 is not.
     */
    public boolean isHit(int center, int value, int reach, int y1, int y2) {
        if(value <= center + reach && value >= center - reach) {
            return Math.abs(y2 - y1) < 10;
        } else {
            return false;
        }
    }

    /**
     * The test is strict: a difference equal to distance does not count as near.
     */
    public boolean isNear(int first, int second, int distance) {
        return Math.abs(first - second) < distance;
    }

    // Like moveWithCollision, but a blocked move makes the actor pause or turn around.
    public void moveWithFallback(int dx, int dy) {
        this.applyBoxesByMode();
        TileMap map = GameScene.view;
        // With margin 8, the horizontal probes sample posY - 4, posY and posY - 8. An upward move
        // probes 8 px beyond dy and snaps 8 px below the tile it hits.
        int margin = 8;
        int probeX = (dx > 0?this.width:0) + dx;
        int probeY = (dy < 0?-margin:0) + dy;
        // As in moveWithCollision, a false isBlockedAt result counts as a wall.
        if(!map.isBlockedAt(this.posX + probeX, this.posY - margin / 2)) {
            moveSucceeded = false;
            if(dx < 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
            } else if(dx > 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
            }

            // Each blocked axis rolls separately, so one call can both request 42 and flip
            // direction. The flip toggles the low bit, swapping 0 with 1 and 2 with 3.
            if(GameScene.chance(50)) {
                this.setState((byte)42);
            } else {
                this.direction ^= 1;
            }
        } else if(!map.isBlockedAt(this.posX + probeX, this.posY)) {
            moveSucceeded = false;
            if(dx < 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
            } else if(dx > 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
            }

            if(GameScene.chance(50)) {
                this.setState((byte)42);
            } else {
                this.direction ^= 1;
            }
        } else if(!map.isBlockedAt(this.posX + probeX, this.posY - margin)) {
            moveSucceeded = false;
            if(dx < 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth + TileMap.tileWidth);
            } else if(dx > 0) {
                this.posX = (short)((this.posX + probeX) / TileMap.tileWidth * TileMap.tileWidth - this.width - 1);
            }

            if(GameScene.chance(50)) {
                this.setState((byte)42);
            } else {
                this.direction ^= 1;
            }
        } else {
            this.posX += dx;
            moveSucceeded = true;
        }

        if(!map.isBlockedAt(this.posX + this.width / 3, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }

            if(GameScene.chance(50)) {
                this.setState((byte)42);
            } else {
                this.direction ^= 1;
            }
        } else if(!map.isBlockedAt(this.posX + this.width / 3 * 2, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }

            if(GameScene.chance(50)) {
                this.setState((byte)42);
            } else {
                this.direction ^= 1;
            }
        } else if(!map.isBlockedAt(this.posX, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }

            if(GameScene.chance(50)) {
                this.setState((byte)42);
            } else {
                this.direction ^= 1;
            }
        } else if(!map.isBlockedAt(this.posX + this.width, this.posY + probeY)) {
            moveSucceeded = false;
            if(dy < 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight + TileMap.tileHeight + margin);
            } else if(dy > 0) {
                this.posY = (short)((this.posY + probeY) / TileMap.tileHeight * TileMap.tileHeight - 1);
            }

            if(GameScene.chance(50)) {
                this.setState((byte)42);
            } else {
                this.direction ^= 1;
            }
        } else {
            this.posY += dy;
            moveSucceeded = true;
        }

        if(GameCanvas.currentScreen == GameCanvas.SCREEN_GAME_WORLD) {
            this.posX = (short)Math.max(0, this.posX);
            this.posX = (short)Math.min(this.posX, TileMap.mapSize[0] * TileMap.tileWidth - this.width);
            this.posY = (short)Math.max(10, this.posY);
            this.posY = (short)Math.min(this.posY, TileMap.mapSize[1] * TileMap.tileHeight - 1);
        }

        // The battle bounds here differ from moveWithCollision's: x runs from 0 to 480 without
        // subtracting width, and y from 161 to 297.
        if(GameCanvas.currentScreen == GameCanvas.SCREEN_BATTLE_ANIM) {
            this.posX = (short)Math.max(0, this.posX);
            this.posX = (short)Math.min(this.posX, 480);
            this.posY = (short)Math.max(161, this.posY);
            this.posY = (short)Math.min(this.posY, 297);
        }

    }

    public void onFrameEnd() {
    }
}
