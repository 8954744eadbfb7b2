/*
 * Turns key presses into game actions for one strategy-game screen drawn through PaintCommands.
 * Most keys only choose a dialogCode and then call dispatchAction or handleEvent. Chat and build
 * actions instead fill the shared textBuffer and send it through buildCmdUrl, appendText or
 * appendSeparatedInt, and then sendMessage. All state lives in instance fields, and several of
 * them (index, centerX, drawY, colCount) are scratch values that the methods overwrite. A method
 * that calls another one inside a loop can therefore have its loop counter changed.
 */
package games;

import unnamed.PaintCommands;

import dalroria.GameUI1;
import dalroria.SCImage;
import dalroria.SCV8Array;
import dalroria.SCV8String;

public class App_war2 extends PaintCommands {
	private int phase=1;
	private int cursor=0;
	private int clickCount=0;
	/**
	 * Shared loop counter used by pickCandidate, findBuildingSlot, handleCommand and
	 * handleStateAction; its value after a call is whatever the last loop left.
	 */
	private int index;
	private int colCount;
	private int chatType;
	private int slot;
	private int actionIcon;
	private int cursorX2;
	private int cursorY2;
	private int centerX;
	private int drawY;
	private int bandIndex;
	private int rowHeight;
	private int cellIndex;
	private int textY;
	private int scratch;
	private int screenWidth=176;
	private int panelWidth=104;
	private int panelHeight=88;
	private int cellSize=22;
	private int cursorX3;
	private int margin=20;
	/**
	 * Starting slot; findBuildingSlot also begins its scan at 39.
	 */
	private int activeSlot=39;
	private int displayCount;
	private int maxRows=60;
	private int stateCode=3;
	private int attackCount;
	private int abandonCount;
	private int defaultEvent=201;
	private int lastMenuEvent;
	private SCImage currentImage;
	private String currentText;
	private SCImage bgImage;
	private SCImage backgroundImage;
	private SCImage backgroundImage2;
	private int[] buildableSlots=new int[66];
	private int[] cellVisible=new int[15];
	private int baseSlot;
	/**
	 * Building id for each slot, indexed like slotLevels, unitFlags and buildingLevels2;
	 * handleStateAction sets an entry to 0 once a finished level-0 building has been processed.
	 */
	private int[] buildingLevels=new int[73];
	private int[] unitFlags=new int[73];
	private int[] slotLevels=new int[73];
	private int[] buildingLevels2=new int[73];
	private SCV8String textBuffer=new SCV8String();
	private String commandText;
	private int cardTop;
	private int listTop;
	/**
	 * Selects the branch of handleStateAction and the action run by dispatchAction; -444 matches
	 * none of the branches there.
	 */
	private int dialogCode=-444;
	private SCV8Array activeList;
	private SCV8Array actionList=new SCV8Array();
	private int activeSlots;
	private int slotCount=5;
	/**
	 * One entry per build slot, up to slotCount (5); dialogCode 14 sends only once the entry
	 * exceeds buildTimeBonus.
	 */
	private int[] historyTimes=new int[5];
	private int connectTick;
	private int ackMode=1;
	private int originX;
	private int originY;
	private int cursorCol;
	private int cursorRow;
	private int checksum;
	private int lastSlot=-1;
	private int armyTarget=-1;
	private int chatMode=-1;
	private int chatChannel;
	private String chatInput="";
	private String chatSuffix="";
	private String chatOutput="";
	private String chatReceiver="";
	private String loginName;
	private String nameTemp;
	private int cellTileW=32;
	private int iconIndex;
	private int hoverIndex=-11;
	private int armyCount2;
	private int countB;
	private int countC;
	/**
	 * cursorRow2 wraps modulo this value, so with 2 only rows 0 and 1 are reachable unless it
	 * changes.
	 */
	private int columnCount2=2;
	private int cursorRow2;
	private int cursorIndex;
	private int displayMode;
	private String hintTitle;
	private int buttonH;
	private int flipY=1;
	private GameUI1 gameUi;
	private int helpShown;
	private int rmsTradeId;
	private int introPhase;
	private int buildBlocked;
	private int dialogState2;
	private int menuStateG;
	private int cityCount2;
	private int scrollOffset;
	private int contentHeight;
	private int actionId=-1;
	private int buildTimeBonus=5;
	private int bonusFlagA;
	private int bonusFlagB;
	private int[] cityIds=new int[17];
	/**
	 * Flags indexed by building id minus one; cityIds is rebuilt from them in ascending order.
	 */
	private int[] rewardCounts=new int[21];
	private String commanderName="";
	private int broadcastCount;
	private int[] candidateSlots=new int[20];
	private int[] candidateCost=new int[20];
	private int candidateTotal;
	private int[] candidateIndexes=new int[34];
	private int[] candidateUsed=new int[32];
	// Picks a candidate whose level (offset 39 in buildingLevels2) covers the required cost,
	// preferring unused candidates; returns -1 if none fits.
	private int pickCandidate() {
		if(candidateTotal==0) {
			return -1;
		}
		if(candidateTotal==1) {
			// With one candidate, index 0 is judged on cost alone and candidateUsed is ignored;
			// candidateSlots[menuStateG] must be at least 1, because the cost index subtracts one.
			if(candidateCost[candidateSlots[menuStateG]-1]<=buildingLevels2[candidateIndexes[0]+39]) {
				return 0;
			}
			return -1;
		}
		// centerX stays 0 throughout, so the first test only needs a level above zero, and drawY
		// ends on the last qualifying index; e.g. levels 3, 5, 2, cost 2, all unused gives 2.
		centerX=0;
		drawY=-1;
		for(index=0;index<candidateTotal;index++) {
			if(centerX<buildingLevels2[candidateIndexes[index]+39]&&candidateUsed[index]==0&&candidateCost[candidateSlots[menuStateG]-1]<=buildingLevels2[candidateIndexes[index]+39]) {
				drawY=index;
			}
		}
		// The second pass runs only when no unused candidate fitted and repeats the scan without
		// the candidateUsed check.
		if(drawY==-1) {
			centerX=0;
			for(index=0;index<candidateTotal;index++) {
				if(centerX<buildingLevels2[candidateIndexes[index]+39]&&candidateCost[candidateSlots[menuStateG]-1]<=buildingLevels2[candidateIndexes[index]+39]) {
					drawY=index;
				}
			}
		}
		return drawY;
	}
	/**
	 * Returns the first slot from 39 to 72 holding buildingId, or -1; the shared index is left at
	 * the result or at 73.
	 */
	private int findBuildingSlot(int buildingId) {
		for(index=39;index<73;index++) {
			if(buildingLevels[index]==buildingId) {
				return index;
			}
		}
		return -1;
	}
	/**
	 * Stores the value in both rmsTradeId and introPhase and passes the text "rms_tr=" plus the
	 * value to setLabel(1, ...); handleStateAction sends 0 when it shows the tip, and handleNavKey
	 * sends 1 on key 1 while dialogCode is 9999.
	 */
	private void sendTradeStatus(int value1) {
		rmsTradeId=value1;
		introPhase=value1;
		textBuffer.reset();
		textBuffer.appendString("rms_tr=");
		textBuffer.appendCode(value1);
		commandText=textBuffer.toString();
		setLabel(1,commandText);
		commandText=null;
	}
	/**
	 * Key 0 runs the current dialog action only while buildBlocked is not negative, and key 1 runs
	 * lastMenuEvent only while dialogState2 is not negative. Keys 7 and 9 scroll by margin when
	 * the content is taller than buttonH. Example with contentHeight 100 and buttonH 60: key 9
	 * moves the offset to -20, then -40, and stops there because -40+100 is no longer above 60.
	 * Key 7 steps back until the offset reaches 0.
	 */
	private void handleNavKey(int keyCode) {
		if(keyCode==0) {
			if(buildBlocked>=0) {
				handleStateAction();
			}
		} else if(keyCode==1) {
			if(dialogState2>=0) {
				if(dialogCode==9999) {
					helpShown=1;
					sendTradeStatus(1);
				}
				handleEvent(lastMenuEvent);
			}
		} else if(keyCode==7) {
			if(contentHeight>buttonH) {
				if(scrollOffset<0) {
					scrollOffset+=margin;
				}
				stateCode=1;
			}
		} else if(keyCode==9) {
			if(contentHeight>buttonH) {
				if(scrollOffset+contentHeight>buttonH) {
					scrollOffset-=margin;
				}
				stateCode=1;
			}
		}
	}
	/**
	 * Maps keys 48–57, 4 and 5 to dialog codes; key 53 has no case. Key 48 toggles flipY between 0
	 * and 1 and resets connectTick and ackMode to 1.
	 */
	private void handleMenuKey(int keyCode) {
		if(keyCode==48) {
			flipY=(flipY+1)%2;
			stateCode=1;
			connectTick=1;
			ackMode=1;
			return;
		}
		if(keyCode==49) {
			dialogCode=1;
			dispatchAction();
			return;
		}
		if(keyCode==50) {
			dialogCode=15;
			dispatchAction();
			return;
		}
		if(keyCode==51) {
			dialogCode=2;
			dispatchAction();
			return;
		}
		if(keyCode==52) {
			dialogCode=3;
			dispatchAction();
			return;
		}
		if(keyCode==54) {
			dialogCode=71;
			dispatchAction();
			return;
		}
		if(keyCode==55) {
			dialogCode=70;
			dispatchAction();
			return;
		}
		if(keyCode==56) {
			dialogCode=75;
			dispatchAction();
			return;
		}
		if(keyCode==57) {
			dialogCode=76;
			dispatchAction();
			return;
		}
		if(keyCode==4) {
			dialogCode=6;
			dispatchAction();
			return;
		}
		if(keyCode==5) {
			dialogCode=21;
			dispatchAction();
			return;
		}
	}
	/**
	 * Key 4 submits only a non-empty chatSuffix, key 5 copies the last sent text (chatOutput) back
	 * into chatInput, and keys 49–51 choose chat channel 0–2.
	 */
	private void handleInputKey(int keyCode) {
		if(keyCode==4) {
			if(!chatSuffix.equals("")) {
				submitLoginName();
			}
		} else if(keyCode==5) {
			chatInput=null;
			textBuffer.reset();
			textBuffer.appendString(chatOutput);
			chatInput=textBuffer.toString();
		} else if(keyCode==49) {
			chatChannel=0;
			confirmChatChannel();
		} else if(keyCode==50) {
			chatChannel=1;
			confirmChatChannel();
		} else if(keyCode==51) {
			chatChannel=2;
			confirmChatChannel();
		}
	}
	/**
	 * Channel 2 sets chatMode to -2, so the next sendChatMessage collects a player name instead of
	 * sending; channels 0 and 1 set -1.
	 */
	private void confirmChatChannel() {
		if(chatChannel==2) {
			chatMode=-2;
		} else {
			chatMode=-1;
		}
		gameUi.disableItem("L");
		stateCode=5;
		refreshChatList();
	}
	/**
	 * chatOutput is saved before the channel checks, so key 5 in handleInputKey can restore this
	 * text even when the send is rejected. An empty result from formatMessage aborts every branch.
	 */
	private void sendChatMessage() {
		stateCode=1;
		if(chatMode==-1) {
			chatOutput=null;
			textBuffer.reset();
			textBuffer.appendString(chatInput);
			chatOutput=textBuffer.toString();
			if(chatChannel==0) {
				currentText=formatMessage(0,128,"","\u5bf9\u4e16\u754c\u53d1\u8a00",chatInput);
				if(currentText.equals("")) {
					currentText=null;
					return;
				}
				chatInput=null;
				chatInput=currentText;
				chatType=0;
				textBuffer.reset();
				textBuffer.appendString(commanderName);
				nameTemp=null;
				nameTemp=textBuffer.toString();
				chatReceiver=nameTemp;
				// Each world message uses one broadcastCount; at zero, a system line with chatType
				// 4 is shown locally and nothing is sent.
				if(broadcastCount>0) {
					broadcastCount--;
					formatChatLine(0);
					refreshChatList();
					buildCmdUrl(2503);
					currentText=readString(chatInput);
					appendText(currentText);
					currentText=null;
					sendMessage();
					cellTileW=5;
				} else {
					currentText="#00CCFF]\u3010\u7cfb\u3011\u5e7f\u64ad\u5587\u53ed\u6570\u91cf\u4e0d\u8db3";
					chatType=4;
					actionIcon=1;
					formatChatLine(0);
					return;
				}
			} else if(chatChannel==1) {
				currentText=formatMessage(0,128,"","\u5bf9\u519b\u56e2\u53d1\u8a00",chatInput);
				if(currentText.equals("")) {
					currentText=null;
					return;
				}
				chatInput=null;
				chatInput=currentText;
				chatType=1;
				textBuffer.reset();
				textBuffer.appendString(commanderName);
				nameTemp=null;
				nameTemp=textBuffer.toString();
				chatReceiver=nameTemp;
				formatChatLine(0);
				refreshChatList();
				buildCmdUrl(2504);
				currentText=readString(chatInput);
				appendText(currentText);
				currentText=null;
				sendMessage();
				cellTileW=5;
			} else if(!chatSuffix.equals("")&&!chatSuffix.equals("\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a")) {
				textBuffer.reset();
				textBuffer.appendString("\u5bf9");
				textBuffer.appendString(chatSuffix);
				textBuffer.appendString("\u8bf4");
				currentText=formatMessage(0,128,"",textBuffer.toString(),chatInput);
				if(currentText.equals("")) {
					currentText=null;
					return;
				}
				chatInput=null;
				chatInput=currentText;
				sendDuelMessage();
			} else {
				chatSuffix="\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a";
				return;
			}
		} else {
			currentText=formatMessage(0,128,"","\u8bf7\u8f93\u5165\u73a9\u5bb6\u540d\u79f0",chatSuffix);
			if(currentText.equals("")) {
				currentText=null;
				return;
			}
			loginName=null;
			loginName=currentText;
			chatSuffix=currentText;
		}
	}
	/**
	 * After command 2505, the recipient name is appended before the message text, so the order of
	 * the two appendText calls matters.
	 */
	private void sendDuelMessage() {
		chatType=3;
		textBuffer.reset();
		textBuffer.appendString(chatSuffix);
		nameTemp=null;
		nameTemp=textBuffer.toString();
		chatReceiver=nameTemp;
		formatChatLine(0);
		refreshChatList();
		buildCmdUrl(2505);
		currentText=readString(chatSuffix);
		appendText(currentText);
		currentText=null;
		currentText=readString(chatInput);
		appendText(currentText);
		currentText=null;
		sendMessage();
		cellTileW=5;
	}
	/**
	 * A cursorRow2 of 100 or more is a sub-mode entered by key 5 in handleSecondaryCommand, which
	 * adds 100. Key 1 subtracts the 100 again. In this mode keys 7 and 9 repeat the scroll step
	 * (buttonH+10)/margin times, e.g. buttonH 70 gives 4 steps of 20.
	 */
	private void handleCommand(int keyCode) {
		if(cursorRow2>=100) {
			if(keyCode==1||keyCode==5) {
				cursorRow2-=100;
			} else if(keyCode==7||keyCode==9) {
				colCount=(buttonH+10)/margin;
				for(index=0;index<colCount;index++) {
					handleNavKey(keyCode);
				}
			} else if(keyCode==0) {
				actionList.clear();
				actionList.addInt(49);
				actionList.addInt(46);
				activeList=actionList;
				handleEvent(31);
				cardTop=0;
				listTop=0;
			}
		} else if(keyCode==2) {
			if(isFinalTurn()==1) {
				dialogCode=41;
				dispatchAction();
				handleEvent(3);
				abandonCount=30;
			}
		} else if(keyCode==0) {
			actionList.clear();
			if(hoverIndex!=-40) {
				if(isFinalTurn()==1) {
					actionList.addInt(41);
					actionList.addInt(42);
				}
				if(cursorIndex<0) {
					actionList.addInt(47);
				} else {
					actionList.addInt(43);
				}
			}
			actionList.addInt(45);
			actionList.addInt(46);
			activeList=actionList;
			handleEvent(31);
			cardTop=0;
			listTop=0;
		} else if(keyCode==1) {
			dialogCode=46;
			dispatchAction();
			armyTarget=-2;
			actionId=-2;
			if(defaultEvent==20) {
				actionId=100;
			}
			checksum=-1;
			lastSlot=-1;
		} else if(keyCode==6) {
			cursorRow2=cursorRow2+columnCount2-1;
			cursorRow2=cursorRow2%columnCount2;
			if(armyCount2<=0&&cursorRow2==0&&(countB>0||countC>0)) {
				handleCommand(6);
			}
			if(countB<=0&&cursorRow2==1&&(armyCount2>0||countC>0)) {
				handleCommand(6);
			}
			if(countC<=0&&cursorRow2==2&&(countB>0||armyCount2>0)) {
				handleCommand(6);
			}
			cursorIndex=0;
			stateCode=1;
		} else if(keyCode==8) {
			cursorRow2=cursorRow2+1;
			cursorRow2=cursorRow2%columnCount2;
			if(armyCount2<=0&&cursorRow2==0&&(countB>0||countC>0)) {
				handleCommand(8);
			}
			if(countB<=0&&cursorRow2==1&&(armyCount2>0||countC>0)) {
				handleCommand(8);
			}
			if(countC<=0&&cursorRow2==2&&(armyCount2>0||countB>0)) {
				handleCommand(8);
			}
			cursorIndex=0;
			stateCode=1;
		} else if(keyCode==7) {
			if(cursorRow2==0) {
				bandIndex=armyCount2;
			} else if(cursorRow2==1) {
				bandIndex=countB;
			} else {
				bandIndex=countC;
			}
			if(bandIndex>0) {
				cursorIndex=cursorIndex+bandIndex-1;
				cursorIndex=cursorIndex%bandIndex;
				stateCode=1;
			}
		} else if(keyCode==9) {
			if(cursorRow2==0) {
				bandIndex=armyCount2;
			} else if(cursorRow2==1) {
				bandIndex=countB;
			} else {
				bandIndex=countC;
			}
			if(bandIndex>0) {
				cursorIndex=cursorIndex+1;
				cursorIndex=cursorIndex%bandIndex;
				stateCode=1;
			}
		}
		// Runs for every key, including inside the recursive calls, so a key such as 5 is handled
		// here as well as above.
		handleSecondaryCommand(keyCode);
	}
	/**
	 * Keys 49, 50, 51 and 53 act only on the final turn. Keys 55–57 toggle displayMode between 2,
	 * 3 or 1 and 0, and key 5 enters the cursorRow2 sub-mode.
	 */
	private void handleSecondaryCommand(int keyCode) {
		if(keyCode==48) {
			if(cursorIndex<0) {
				dialogCode=47;
			} else {
				dialogCode=43;
			}
			dispatchAction();
			return;
		}
		if(keyCode==49) {
			if(isFinalTurn()==1) {
				dialogCode=50;
				abandonCount=30;
				dispatchAction();
				return;
			}
		} else if(keyCode==50) {
			if(isFinalTurn()==1) {
				dialogCode=51;
				abandonCount=30;
				dispatchAction();
				return;
			}
		} else if(keyCode==51) {
			if(isFinalTurn()==1) {
				dialogCode=52;
				abandonCount=30;
				dispatchAction();
				return;
			}
		} else if(keyCode==52) {
			return;
		} else if(keyCode==53) {
			if(isFinalTurn()==1) {
				dialogCode=42;
				dispatchAction();
				handleEvent(3);
				abandonCount=30;
				return;
			}
		} else if(keyCode==54) {
			return;
		} else if(keyCode==55) {
			if(displayMode!=2) {
				displayMode=2;
				return;
			}
			displayMode=0;
			return;
		} else if(keyCode==56) {
			if(displayMode!=3) {
				displayMode=3;
				return;
			}
			displayMode=0;
			return;
		} else if(keyCode==57) {
			if(displayMode!=1) {
				displayMode=1;
				return;
			}
			displayMode=0;
			return;
		} else if(keyCode==4) {
			dialogCode=6;
			dispatchAction();
			abandonCount=30;
			return;
		} else if(keyCode==5) {
			cursorRow2=cursorRow2+100;
		}
	}
	/**
	 * Same as handleMenuKey, except that key 51 only sets actionId to 3 and key 48 leaves ackMode
	 * unchanged.
	 */
	private void handleAltKey(int keyCode) {
		if(keyCode==48) {
			flipY=(flipY+1)%2;
			stateCode=1;
			connectTick=1;
			return;
		}
		if(keyCode==49) {
			dialogCode=1;
			dispatchAction();
			return;
		}
		if(keyCode==50) {
			dialogCode=15;
			dispatchAction();
			return;
		}
		if(keyCode==51) {
			actionId=3;
			return;
		}
		if(keyCode==52) {
			dialogCode=3;
			dispatchAction();
			return;
		}
		if(keyCode==54) {
			dialogCode=71;
			dispatchAction();
			return;
		}
		if(keyCode==55) {
			dialogCode=70;
			dispatchAction();
			return;
		}
		if(keyCode==56) {
			dialogCode=75;
			dispatchAction();
			return;
		}
		if(keyCode==57) {
			dialogCode=76;
			dispatchAction();
			return;
		}
		if(keyCode==4) {
			dialogCode=6;
			dispatchAction();
			return;
		}
		if(keyCode==5) {
			dialogCode=21;
			dispatchAction();
			return;
		}
	}
	/**
	 * Side code from baseSlot: 1 when it is 0, otherwise 201; isBonusReady pairs bonusFlagA with 1
	 * and bonusFlagB with 201.
	 */
	private int getSideCode() {
		if(baseSlot==0) {
			return 1;
		}
		return 201;
	}
	private int isBonusReady() {
		if(bonusFlagA==1&&getSideCode()==1) {
			return 1;
		}
		if(bonusFlagB==1&&getSideCode()==201) {
			return 1;
		}
		return 0;
	}
	/**
	 * Branches that do not return fall through to handleEvent(attackCount); dialogCode 800 sets
	 * attackCount to -444 first, so that becomes the event.
	 */
	private void handleStateAction() {
		if(dialogCode==9) {
			colCount=cityIds[iconIndex];
			buildingLevels[activeSlot]=colCount;
			removeUnit(507,rowOffsetFor(colCount));
		} else if(dialogCode==-10) {
			dialogCode=10;
			showBuildInfo(buildingLevels2[activeSlot]);
			showMessage(textBuffer.toString());
			hintTitle="\u5347\u7ea7\u8be6\u60c5";
			return;
		} else if(dialogCode==10) {
			removeUnit(510,baseSlot);
		} else if(dialogCode==11) {
			// Nothing is sent once activeSlots reaches slotCount.
			if(activeSlots<slotCount) {
				reserveHistorySlot();
				unitFlags[activeSlot]=2;
				buildCmdUrl(509);
				appendSeparatedInt(slotLevels[activeSlot]);
				sendMessage();
			}
		} else if(dialogCode==14) {
			// findSlot is expected to set slot; a negative result ends the action without calling
			// handleEvent.
			findSlot(activeSlot);
			if(slot<0) {
				return;
			}
			if(historyTimes[slot]>buildTimeBonus) {
				buildCmdUrl(508);
				appendSeparatedInt(slotLevels[activeSlot]);
				appendSeparatedInt(buildingLevels[activeSlot]);
				appendSeparatedInt(activeSlot-baseSlot);
				sendMessage();
				unitFlags[activeSlot]=0;
				historyTimes[slot]=0;
				// A level-0 building marks its id in rewardCounts before buildingLevels is
				// cleared, because the index depends on it. cityIds is then rebuilt: with flags at
				// 2 and 5 it becomes 3, 6 and centerX ends at 2.
				if(buildingLevels2[activeSlot]==0) {
					if(rewardCounts[buildingLevels[activeSlot]-1]==0) {
						rewardCounts[buildingLevels[activeSlot]-1]=1;
						cityCount2++;
						centerX=0;
						for(index=0;index<21;index++) {
							if(rewardCounts[index]==1) {
								cityIds[centerX]=index+1;
								centerX++;
							}
						}
					}
					buildingLevels[activeSlot]=0;
				}
			}
		} else if(dialogCode==34) {
			// Sends the row as originY+cursorRow and the column as 539-originX-cursorCol, e.g.
			// originX 10 and cursorCol 3 give 526.
			buildCmdUrl(1113);
			appendSeparatedInt(originY+cursorRow);
			appendSeparatedInt(539-originX-cursorCol);
			sendMessage();
		} else if(dialogCode==75) {
			buildPageUrl(701);
			textBuffer.appendString("!710!100061&ispage=1&type=0&ci=64");
			flushCommands();
		} else if(dialogCode==77) {
			dispatchAction();
		} else if(dialogCode==800) {
			attackCount=-444;
		} else if(dialogCode==60) {
			dispatchAction();
			return;
		} else if(dialogCode==1118) {
			handleEvent(lastMenuEvent);
			return;
		} else if(dialogCode==9999) {
			helpShown=1;
			sendTradeStatus(0);
			dialogState2=-1;
			dialogCode=1118;
			showTip("\u6b22\u8fce\u6765\u5230\u4e8c\u6218\u98ce\u4e91\u624b\u673a\u5c01\u6d4b\u7248\uff0c\u7cfb\u7edf\u8d60\u9001\u7684\u65b0\u624b\u793c\u5305\uff0c\u8bf7\u8fdb\u5165\u53f3\u8f6f\u952e\u83dc\u5355\u201c\u5b9d\u7269\u201d\u4e2d\u7684\u201c\u5b9d\u7bb1\u7c7b\u201d\u67e5\u6536\u3002\u6309\u65b9\u5411\u952e\u9009\u62e9\u7a7a\u5730\uff0c\u6309\u4e2d\u5fc3\u952e\u5efa\u90201\u4e2a\u6c11\u5c45\uff0c\u6e38\u620f\u4e2d\u5efa\u8bae\u5efa\u902010\u4e2a\u6c11\u5c45\uff0c 10\u4e2a\u519b\u5de5\u5382\u5373\u53ef\uff0c\u5176\u4ed6\u5efa\u7b51\u7269\u5efa\u9020\u53ea\u97001\u4e2a\uff0c\u770b\u5177\u4f53\u5efa\u7b51\u7269\u8be6\u60c5\u8bf7\u67e5\u770b\u8bf4\u660e\u3002*\u548c#\u662f\u6253\u5f00\u5feb\u6377\u9762\u677f\uff0c\u67e5\u770b\u8d44\u6e90\u548c\u60c5\u62a5\u4fe1\u606f\uff0c\u66f4\u591a\u653b\u7565\u8bf7\u67e5\u770b\u5de6\u8f6f\u952e\u83dc\u5355\u4e2d\u7684\u201c\u65b0\u624b\u653b\u7565\u201d\u3002");
			hintTitle="\u519b\u4e8b\u533a\u65b0\u624b\u653b\u7565";
			return;
		}
		handleEvent(attackCount);
	}
}
