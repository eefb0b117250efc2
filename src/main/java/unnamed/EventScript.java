/*
 * Runs a dialogue script on top of the current scene, reading a flat string array as (command,
 * argument) pairs, with pc pointing at script[2 * pc] and script[2 * pc + 1]. render draws the
 * box, the typed text of the current pair or a yes/no prompt for command 1004, and it sets the
 * prompt and timer state that keyPressed later reads. keyPressed completes a page, turns pages
 * through the shared Painter fields, or moves pc on and runs the command it lands on. update must
 * run twice between accepted keys. finish restores the GameState and GameSession flags and hands
 * control back through SceneStack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 劇本事件的對話框覆層
public final class EventScript extends engineModule.Layer {
    /**
     * Holds the argument of the current pair, kept from the last render that could read one, so
     * the last line stays on screen once pc runs past the end.
     */
    private String text;
    /**
     * Holds the id taken from the argument of the 1004 pair, which is passed to
     * GameData.setSlotItem when the player accepts.
     */
    private short questId;
    /**
     * This is the input gate. update sets it on its second call, and keyPressed drops every key
     * until then and clears it again after each accepted key.
     */
    private boolean inputReady;
    private int tapCount;
    /**
     * Set when render reaches a 9999 pair. While it is set, keys are ignored; on the second render
     * pass the game is saved and pc moves on without a key.
     */
    private boolean timerRunning = false;
    private int timerTicks = 0;
    
    private int pc;                // 指標：目前執行到 script 的哪一段
	
    private boolean started;       // 這個對話事件是否已啟動
	
    private boolean hideBox;       // 某些指令（例如 -2/9999）會要求把對話框移到畫面中央，這裡記錄狀態
	
    private String[] script;       // 整段劇本（字串陣列：一連串指令與參數交錯）
   
    private boolean awaitingChoice; // 是否正在等待玩家在「是/否」之間選擇
	
    private boolean questAccepted; // 玩家是否已接受任務
	
    private ConfirmButton[] buttons; // 選單按鈕（是/否）
	
    // UI：對話框的圖片與位置
    private String framePath = "/res/frame.png";
    /**
     * When true, finish calls changeScene instead of pushScene, and the two-argument constructor
     * turns the menu off for the event's duration.
     */
    private boolean closeToMap;
    private boolean mapOpened = false;
	
    private byte arrowTicks;      // 等待下一頁的小閃爍
    private byte arrowFrame;
	
    private ArrowIndicator arrow; // 右下角小箭頭（翻頁提示）

    private int boxX = engineModule.GameCanvas.screenWidth / 2 ;
	/**
	 * Top of the box. render moves it to mid screen for -2 and 9999 pairs and back to 64 pixels
	 * above the bottom for other commands.
	 */
	private int boxY = engineModule.GameCanvas.screenHeight - 64;

    // 建構子：
	// 1）直接給原始劇本（字串組成的陣列）
	// 2）給劇本 + 關閉時的返回方式
    public EventScript(String[] script) {
        this.script = script;
        this.started = true;
        this.init();
    }

    public EventScript(String[] script, boolean closeToMap) {
        this.script = script;
        this.started = true;
        this.closeToMap = closeToMap;
        if(closeToMap)
			GameState.menuEnabled = false;
        this.init();
    }

    /**
     * Leaves script null and started false, so render draws only the box and keyPressed does
     * nothing. No arrow or image is set up.
     */
    public EventScript() {
    }

    // 載圖與設定初始狀態
    private void init() {
        // Clears every quest flag and resets the shared page index, so each event starts on its
        // first page. paused stays true until finish clears it.
        ImageCache.loadImage(this.framePath);
        Painter.pageIndex = 0;
        for(int i = 0; i < GameData.questFlags.length; ++i)
        	GameData.questFlags[i] = 0;
        this.arrow = new ArrowIndicator(engineModule.GameCanvas.screenWidth - 20, engineModule.GameCanvas.screenHeight - 16);
        GameState.paused = true;
    }

    // 繪製對話框與目前的劇本內容
    public final void render(Graphics g) {
    	// 決定是否需要把對話框移到中央（script[2*pc] == "-2" 或 "9999"）
    	if (this.script != null && this.pc << 1 < this.script.length - 1 && (this.script[this.pc << 1].equals("-2") || this.script[this.pc << 1].equals("9999"))) {
            // The test pc << 1 < length - 1, used throughout, means both the command and its
            // argument exist: a 6-entry script allows pc 0, 1 and 2.
            this.hideBox = true;
            // Only the first render on a 9999 pair starts the timer. Later passes leave timerTicks
            // counting.
            if (this.script[this.pc << 1].equals("9999") && !timerRunning) {
            	timerRunning = true;
            	timerTicks = 0;
            }
        } else if (this.script != null && this.pc << 1 < this.script.length - 1 && !this.script[this.pc << 1].equals("-2")) {
            this.hideBox = false;
        }
    	// 依是否要收起框，調整框的位置（上移或下移）
        if (this.hideBox) {
            this.boxY = engineModule.GameCanvas.screenHeight / 2;
        } else {
            this.boxY = engineModule.GameCanvas.screenHeight - 64;
        }
        // 如果撞到 "1004" 就要出現「是/否」這類詢問（通常接任務）
        if (this.script != null && this.pc << 1 < this.script.length - 1 && this.script[this.pc << 1].equals("1004")) {
            // The prompt state is set here, during drawing, so keyPressed can only answer a 1004
            // pair after it has been rendered once.
            this.awaitingChoice = true;
            this.questId = Short.parseShort(this.script[(this.pc << 1) + 1]);
            // The buttons are built once, at the boxY of the first prompt, and then kept.
            // pointerPressed maps a button whose imageIndex is 0 or 1 to confirm and one whose
            // imageIndex is 2 or 3 to cancel.
            if (this.buttons == null) {
                this.buttons = new ConfirmButton[2];
                this.buttons[0] = new ConfirmButton(0);
                this.buttons[1] = new ConfirmButton(2);
                this.buttons[0].launch(25, this.boxY + 42);
                this.buttons[1].launch(engineModule.GameCanvas.screenWidth - 45, this.boxY + 42);
            }
        }
        Painter.resetClip(g);
        // 畫對話框底框
        if (GameSession.mapNameShown) {
            // The box and the page text are drawn only while GameSession.mapNameShown is true.
            Painter.drawNineSlice(g, ImageCache.getImage(this.framePath), this.boxX, this.boxY,
                    engineModule.GameCanvas.screenWidth / 32 << 5, 64, 17);
        }
        
        Painter.resetClip(g);
        if (this.started) {
            if (this.awaitingChoice) {          // 詢問狀態：顯示「是/否」
            	
                Painter.resetClip(g);
                // 16777215 is 0xFFFFFF, white.
                g.setColor(16777215);
            
                // 已有其他進行中的任務時，改問是否放棄
                String[] dialogStrings = {"接受任务?",""};
                // The argument is parsed again here. A nonzero active quest in slotData[1][0] that
                // differs from it turns the question into abandon-and-accept.
                if (GameData.slotData[1][0] != 0 && GameData.slotData[1][0] != Integer.parseInt(this.script[(this.pc << 1) + 1])) {
                	dialogStrings[0] = "放弃现有任务";
                	dialogStrings[1] = "接受当前任务?";
                }
                for (int i = 0; i < dialogStrings.length;i++ )
                	g.drawString(dialogStrings[i], engineModule.GameCanvas.screenWidth / 2, this.boxY + 10 + i*20, 17);
                // Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, which put the yes and no
                // labels at opposite edges near the two buttons.
                g.drawString("是", 35, this.boxY + 52, 36);
                g.drawString("否", engineModule.GameCanvas.screenWidth - 35, this.boxY + 52, 40);
            } else if (!this.awaitingChoice && GameSession.mapNameShown) {    // 一般文字/指令:
                if (this.script != null && this.pc << 1 < this.script.length - 1 && (this.pc << 1) + 1 <= this.script.length - 1) {
                    this.text = this.script[(this.pc << 1) + 1];
                }

                Painter.resetClip(g);
                Painter.drawTypewriterText(g, 30, this.boxY + 14, engineModule.GameCanvas.screenWidth - 30, 40, 16777215, 16777215, this.text);
                this.arrow.setPosition(engineModule.GameCanvas.screenWidth - 40, this.boxY + 48 + this.arrowFrame);
                // arrowFrame cycles 0, 1, 2, changing on every fourth render, and moves the arrow
                // down by that many pixels so it bobs.
                if (this.arrowTicks > 2) {
                    ++this.arrowFrame;
                    if (this.arrowFrame > 2) {
                        this.arrowFrame = 0;
                    }

                    this.arrowTicks = 0;
                } else {
                    ++this.arrowTicks;
                }
                if(timerRunning){
                	// For a 9999 pair, the first render starts the timer and counts timerTicks to
                	// 1, and the second saves the game and moves pc on. Both passes need
                	// GameSession.mapNameShown, because this branch only runs then.
                	if( timerTicks == 1 ){
                		GameData.save();
                		timerRunning = false;
                		timerTicks = 0;
                    	
                    	// 自動推進劇本：把指標移到下一段指令
                        this.pc++;
                        inputReady = false;
                    	tapCount = 0;
                	}else  timerTicks++;
            	}
              
                // Direction 1 makes ArrowIndicator turn its strip 90 degrees.
                this.arrow.draw(g, 1);
            }

            
        }
    }

    public final void update() {
    	// inputReady turns true on the second call after keyPressed resets the counter, and
    	// tapCount is then held at 2.
    	tapCount++;
    	if( tapCount >= 2 ){
    		tapCount = 2;
    		inputReady = true;
    	}

    }

    
    // 觸控事件：把觸控點轉成「確認(4096)」或「取消(8192)」的按鍵事件
    public final void pointerPressed(int x, int y) {
    	// Set when a tap hits a button, so the half-screen fallback below is skipped.
    	boolean badUICase = false;
        // buttons stays set after the first prompt, so later taps on those areas still map to
        // confirm or cancel. Only the first keyPressed from one tap can act, because each accepted
        // key clears inputReady.
        if (buttons != null) {
        	for( int i = 0; i < buttons.length ; i++){
        		if( buttons[i] != null){
        			// 按到確認框
        			if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 0 || buttons[i].imageIndex == 1)) {
        				keyPressed(4096);
        				badUICase = true;
        			} // 按到取消框
        			else if (buttons[i].contains(x, y) && (buttons[i].imageIndex == 2 || buttons[i].imageIndex == 3)) {
        				keyPressed(8192);
        				badUICase = true;
        			}
        		}
        	}
        }
        
        if( !badUICase ){
        	// Outside the buttons, the left half of the screen confirms with 4096 and the right
        	// half cancels with 8192.
        	if (x < (engineModule.GameCanvas.screenWidth >> 1))
        		keyPressed(4096);
        	else
        		keyPressed(8192);
        }
     
    }

    // 鍵盤事件：依目前是「詢問狀態」還是「文字翻頁狀態」做不同處理
    public final void keyPressed(int key) {
    	// Keys are dropped until update has run twice since the last accepted key, and also while
    	// a 9999 timer runs.
    	if( !inputReady || timerRunning ) return;
        if (this.awaitingChoice) {    // 詢問「是/否」狀態
            // Saved so that a scan finding no matching marker can put pc back on the prompt.
            int prompt = this.pc;
            
            // 按「是」：把指標移到對應的分支標記 1005=0 之後，並標記接受任務
            if (key == 4096 || key == 32768 || key == 16) {
                // Keys 4096, 32768 and 16 all confirm. The scan moves pair by pair to marker 1005
                // with argument 0 and stops on the pair after it. Every scanned command and
                // argument must parse as an int. Without a marker, the scan stops at the last pair
                // and the pointer goes back to the prompt, so the choice stays open.
                while ((this.pc + 1) << 1 < this.script.length - 1) {
                    ++this.pc;
                    if (Integer.parseInt(this.script[this.pc << 1]) == 1005 && Integer.parseInt(this.script[(this.pc << 1) + 1]) == 0) {
                        ++this.pc;
                        this.awaitingChoice = false;
                        this.questAccepted = true;
                        
                        GameData.setSlotItem(this.questId);
                        
                        break;
                    }
                }
                // 按「否」：跳到 1005=1 後面
            } else if (key == 8192) {
                // Example pairs: (1004, 7), (1005, 0), (0, yes line), (1005, 1), (0, no line).
                // Confirm stops at pc 2 on the yes line. Cancel walks pc 1, 2, 3 and stops at pc 4
                // on the no line. The command is parsed for every scanned pair, the argument only
                // on a 1005 command.
                while ((this.pc + 1) << 1 < this.script.length - 1) {
                    ++this.pc;
                    if (Integer.parseInt(this.script[this.pc << 1]) == 1005 && Integer.parseInt(this.script[(this.pc << 1) + 1]) == 1) {
                        ++this.pc;
                        this.awaitingChoice = false;   // 取消詢問，返回一般劇本
                        break;
                    }
                }
            }
            // Any other key leaves pc unchanged, so the prompt stays open; inputReady is still
            // cleared at the end.
            if (this.awaitingChoice) {
                this.pc = prompt;
            }
        } else if (this.started) {           // 一般文字/指令狀態
            if (!Painter.textFinished) {        // 還沒播完這一頁 → 直接補完本頁字樣/顯示
                Painter.textFinished = true;
            } else if (Painter.pageIndex == Painter.pageCount - 1) {    // 已到最後一頁 → 跳到下一段指令
                // Commands run when pc lands on them, and each command string reached here must
                // parse as an int. A pair whose command has no case falls to default, so render
                // shows its argument as the next line.
                ++this.pc;
                if (this.script != null && this.pc << 1 < this.script.length - 1) {

                    // 執行段落結束指令
                	int scriptCmd = Integer.parseInt(this.script[this.pc << 1]);
                    short[] commandParams;
                    // Commands that keep the event going step pc past their own pair, so their
                    // argument is never shown as text. They finish when no full pair remains: in a
                    // 6-entry script, pc 3 gives 6 > 4 and ends the event.
                    switch (scriptCmd) {
                        case -9999:
                            // finish runs before each scene change in this switch, so GameState
                            // and GameSession are restored before the new scene is started or
                            // pushed.
                            finish();
                            engineModule.SceneStack.restart(new MenuScreen());
                            break;
                        case -9998:  // 結束type2：需要再推進一次
                            this.pc++;
                            if (this.pc << 1 > this.script.length - 2) {
                                finish();
                            }
                        	break;
                        // Passes true, so applyRewards adds each listed id with 1 and sets
                        // npcToggle 2.
                        case -1003:
                        	new ResourceParser();
                            commandParams = ResourceParser.parseShortArray(this.script[(this.pc << 1) + 1]);
                            // 給予獎勵
                            applyRewards(true, commandParams);
                            this.pc++;
                            if (this.pc << 1 > this.script.length - 2) {
                                finish();
                            }
                        	break;
                        case -1002:
                            new ResourceParser();
                            // Ends the event here, with pc left on this pair.
                            ResourceParser.parseShortArray(this.script[(this.pc << 1) + 1]);
                            finish();
                            break;
                        // The argument needs at least four shorts: mapId, playerCol, playerRow and
                        // playerFacing. A fifth value also sets the quest flags.
                        case -1001:
                            new ResourceParser();
                            commandParams = ResourceParser.parseShortArray(this.script[(this.pc << 1) + 1]);
                            GameData.mapId = commandParams[0];
                            GameData.playerCol = commandParams[1];
                            GameData.playerRow = commandParams[2];
                            GameData.playerFacing = (byte)commandParams[3];
                            if( commandParams.length == 5 ){
                            	GameData.questFlags[0] = 1;
                            	GameData.questFlags[1] = commandParams[4];
                            }
                            
                            finish();
                            GameSession.mapLoaded = false;
                            engineModule.SceneStack.restart(new MapScene());
                            
                            break;
                        // Passes false, so each id is set to 2 and npcToggle is set to 1.
                        case -1000:
                            new ResourceParser();
                            commandParams = ResourceParser.parseShortArray(this.script[(this.pc << 1) + 1]);
                            // 給予獎勵
                            applyRewards(false, commandParams);
                            this.pc++;
                            if (this.pc << 1 > this.script.length - 2) {
                                finish();
                            }
                            break;
                        case 1000:
                            // The argument is parsed as an int and cast to short, so values past
                            // the short range wrap: 70000 is stored as 4464.
                            GameData.slotData[0][0] = (short) Integer.parseInt(this.script[(this.pc << 1) + 1]);
                            this.pc++;
                            if (this.pc << 1 > this.script.length - 2) {
                                finish();
                            }
                        	break;
                        case 1001:     // 給予金錢、武器、盔甲
                        	new ResourceParser();
                            commandParams = ResourceParser.parseShortArray(this.script[(this.pc << 1) + 1]);
                            
                            // Reads (id, amount) pairs, and a trailing odd value is ignored. Id 0
                            // adds money, other ids below 100 go to weapons, ids above 100 go to
                            // armors, and id 100 is skipped. Example: 0, 50, 3, 1, 120, 2 adds 50
                            // money, weapon 3 with 1 and armor 120 with 2.
                            for(int i = 0; i < commandParams.length-1; i+=2){
                            	// 金錢
                            	if( commandParams[i] == 0 )
                            		GameData.addMoney(commandParams[i+1]);
                            
                            	// 武器
                            	else if( commandParams[i] < 100 ){
                            		GameData.weapons.add(commandParams[i],  commandParams[i+1]);
                            	}
                            	// 盔甲
                            	else if( commandParams[i] > 100 ){
                            		GameData.armors.add(commandParams[i], commandParams[i+1]);
                            	}
                            }
                            
                            this.pc++;
                            if (this.pc << 1 > this.script.length - 2) {
                                finish();
                            }
                        	break;

                        case 1003:    
                            // Only when slotData[1][0] is 2 does it consume slotData[1][2] from
                            // the weapon keyed by slotData[1][1]. The slot item is cleared either
                            // way.
                            if (GameData.slotData[1][0] == 2) {
                            	GameData.weapons.consume(GameData.weapons.indexOfKey(GameData.slotData[1][1]), GameData.slotData[1][2]);
                            }
                            
                        	GameData.clearSlotItem();
                            this.pc++;
                            if (this.pc << 1 > this.script.length - 2) {
                                finish();
                            }
                            break;
                        case 2001:
                            finish();
                            engineModule.SceneStack.pushScene(new ShopScreen(false));
                            break;
                            
                        case 3000:    // 戰鬥事件
                            new ResourceParser();
                            
                            // The argument lists wave ids between the first { and the first }.
                            // count is the number of commas, so {3,5,8} gives count 2 and segNums
                            // 3, 5 and 8. At least one value must sit between the braces, or
                            // segNums[0] stays null and Integer.parseInt fails.
                            String slotIds = this.script[(this.pc << 1) + 1];
                            int count = 0;
                            
                            // 含有幾個子wave
                            int sindex = slotIds.indexOf("{");
                            int eindex = slotIds.indexOf("}");
                            for(int i = sindex+1; i < eindex; i++){
                    			if( slotIds.charAt(i) == ','){
                    				count++;
                    			}
                    		}
                    		String[] segNums = new String[count+1];
                    		StringBuffer buf = new StringBuffer();
                            
                            int k = 0;
                            // Characters collect in buf, and a comma or the last character before
                            // } stores the buffer into the next segNums slot.
                            for(int i = sindex+1; i < eindex; i++){
                    			if( slotIds.charAt(i) != ','){
									buf.append(slotIds.charAt(i));
                        			if( i == eindex-1 ){
                        				segNums[k] = buf.toString();
                        				buf.delete(0, buf.length());
                        				k++;
                        			}
                        			continue;
                				}
                    			else{
                    				segNums[k] = buf.toString();
                    				buf.delete(0, buf.length());
                    				k++;
                    			}
                    	    }
                    		
                    		new ResourceParser();
                    		// The same argument is parsed again as shorts. Any even position
                    		// holding 0 sets the quest flags from the value after it.
                    		commandParams = ResourceParser.parseShortArray(this.script[(this.pc << 1) + 1]);
                            GameSession.dirty = true;
                            
                            GameSession.slots = new int[segNums.length];
                            
                            for(int i = 0; i < segNums.length; i++){
                            	GameSession.slots[i] = Integer.parseInt(segNums[i]);
                            }
                            
                            for(int i = 0; i < commandParams.length-1; i+=2){
                            	if( commandParams[i] == 0 ){
                    				GameData.questFlags[0] = 1;
                    				GameData.questFlags[1] = commandParams[i+1];
                    			}
                            }
                            
                            finish();
                            engineModule.SceneStack.restart(new BattleScene());
                            break;
                        case 3001:
                        case 3002:
                        	if( scriptCmd == 3001 ){
                        		// The argument is a one-based skill number. A nonzero level is
                        		// kept; a level of 0 becomes 1.
                        		if( GameData.skillLevels[0][Integer.parseInt(this.script[(this.pc << 1) + 1]) - 1] == 0 )
                        			GameData.skillLevels[0][Integer.parseInt(this.script[(this.pc << 1) + 1]) - 1] = 1;
                        		
                        	}else{
                        		if( GameData.skillLevels[1][Integer.parseInt(this.script[(this.pc << 1) + 1]) - 1] == 0 )
                        			GameData.skillLevels[1][Integer.parseInt(this.script[(this.pc << 1) + 1]) - 1] = 1;
                        	}
                        	
                        	this.pc++;
                            if (this.pc << 1 > this.script.length - 2) {
                                finish();
                            }
                            break;
                        default:
                            break;
                    }
                }

                // After an accepted quest, reaching a 1005 command closes the event, so that
                // marker ends the yes branch. Only the command has to exist for this check.
                if(questAccepted && this.pc << 1 < this.script.length && this.script[this.pc<<1].equals("1005")){
                	finish();
                }

                // 保底：script 已經走完 → 收事件
                if (this.script == null || this.pc << 1 > this.script.length - 1) {
                    finish();
                }
                
            } else if (++Painter.pageIndex > Painter.pageCount - 1) {
                Painter.pageIndex = Painter.pageCount - 1;
            }
        }
		
        // Every key that passes the gate, handled or not, restarts the two-update wait.
        inputReady = false;
        tapCount = 0;
    }

	/*
	 * 物品控制在此
	 */ 
	private static void applyRewards(boolean itemStatus, short[] item) {
		// 消耗物品
		if( !itemStatus ){
			
			// GameSession.toggledNpcIds keeps the passed array, null included; npcStates and npcToggle
			// change only for a non-null array.
			GameSession.toggledNpcIds = item;
			if(item != null){		
				for (int i = 0; i < item.length ; i++){
					
					GameData.npcStates.setValue(item[i], 2);
				}					
				GameSession.npcToggle =1;
			}      			
		}
		// 獲得物品
		else {
			GameSession.toggledNpcIds = item;
			if(item != null){		
				for (int i = 0; i < item.length ; i++){
					GameData.npcStates.setValue(item[i], 1);
				}
				GameSession.npcToggle =2;
			}      			
		}
		
	}
	
    // 結束這個事件：恢復遊戲狀態並關閉
    private void finish() {
        // Undoes the pause set in init and the menu lock set by the closeToMap constructor, and
        // resets GameSession.state to 0.
        GameState.menuEnabled = true;
        GameState.paused = false;
        GameSession.state = 0;
        // Both calls pass null; closeToMap only decides between changeScene and pushScene.
        if(closeToMap){
			engineModule.SceneStack.changeScene(null);
			return;
		}
		engineModule.SceneStack.pushScene(null);
    }
}
