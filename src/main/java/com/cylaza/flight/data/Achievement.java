/*
 * Holds a static table of achievements. loadProgress reads their titles, descriptions and rewards
 * from a binary section. saveProgress and loadState write and read each entry's unlocked and
 * rewarded flags as two booleans. loadProgress must run first, because every other static method
 * walks or indexes the array it creates. An entry goes from locked to unlocked through unlock,
 * then to rewarded through grantReward.
 */
package com.cylaza.flight.data;

import com.cylaza.flight.menu.PopupManager;
import com.cylaza.flight.reward.GiftStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Achievement {
	private String title;
	private String description;
	private boolean unlocked;
	private boolean rewarded;
	private int rewardType;
	private int rewardAmount;
	private static Achievement[] achievements;
	public boolean isRewarded() {
		return rewarded;
	}
	/**
	 * Counts entries that are unlocked but not yet rewarded; with three unlocked and one of them
	 * rewarded it returns 2.
	 */
	public static int countClaimable(){
		int n=0;
		for(int i=0; i<achievements.length; i++){
			if(achievements[i].isUnlocked() && !achievements[i].isRewarded()){
				n++;
			}
		}
		return n;
	}
	
	/**
	 * An already unlocked id does nothing here, so the save and the banner update run once per
	 * achievement.
	 */
	public static void unlock(int id){
		if(!achievements[id].isUnlocked()){
			achievements[id].unlocked=true;
			GiftStorage.save(0, null);
			Dialogs.updateBannerValue(id);
		}
	}
	public boolean isUnlocked() {
		return unlocked;
	}
	public static void loadProgress(DataInputStream in)
	{
		try{
			// Per entry: a short byte length and UTF-8 title, the same for the description, one
			// byte of reward type and one short of reward amount. If a read fails, the exception
			// is only printed, and the slots after the failing entry stay null.
			achievements=new Achievement[in.readShort()];
			for(int i=0; i<achievements.length; i++){
				achievements[i]=new Achievement();
				byte b[]=new byte[in.readShort()];
				in.readFully(b);
				achievements[i].title=new String(b,"UTF-8");
				b=new byte[in.readShort()];
				in.readFully(b);
				achievements[i].description=new String(b,"UTF-8");
				achievements[i].rewardType=in.readByte();
				achievements[i].rewardAmount=in.readShort();
				// Entries 5, 8, 21, 22, 23, 27, 28 and 29 have their title or description replaced
				// by fixed text after the stored one is read.
				if(i==5){
					achievements[i].description="击毁“幽灵”";
				}else if(i==8){
					achievements[i].title="9.终极机甲";
					achievements[i].description="开启终极机甲";
				}else if(i==21){
					achievements[i].description="“僚机威力”升至满级";
				}else if(i==22){
					achievements[i].title="23.核电武器";
				}else if(i==23){
					achievements[i].description="“暴走攻击”升至满级";
				}else if(i==27){
					achievements[i].description= "BOSS挑战普通难度通关";
				}else if(i==28){
					achievements[i].description= "BOSS挑战困难难度通关";
				}else if(i==29){
					achievements[i].description= "BOSS挑战地狱难度通关";
				}
			}
		}catch(Exception ex){
			System.out.println("read achieve error!");
		}
		
	}
	/**
	 * No count is written, so loadState must run against an array of the same length and order to
	 * pair each flag with its entry.
	 */
	public static void saveProgress(DataOutputStream out) throws IOException{
		for(Achievement a : achievements){
			out.writeBoolean(a.unlocked);
			out.writeBoolean(a.rewarded);
		}
	}
	public static int countUnlocked(){
		int n=0;
		for(int i=0; i<achievements.length; i++){
			if(achievements[i].isUnlocked()){
				n++;
			}
		}
		return n;
	}
	public static Achievement getAchievement(int n){
		return achievements[n];
	}
	public static void loadState(DataInputStream in) throws IOException{
		for(Achievement a : achievements){
			a.unlocked=in.readBoolean();
			a.rewarded=in.readBoolean();
		}
	}
	public static int getCount(){
		return achievements.length;
	}
	public String getDescription(){
		return description;
	}
	public String getTitle(){
		return title;
	}
	/**
	 * The reward is granted at most once. Type 0 adds rewardAmount gems. Types 3, 4 and 5 add
	 * one item each and ignore the amount. Any other type only marks the entry rewarded.
	 */
	public void grantReward(){
		if(!rewarded){
			rewarded=true;
			String bonus=rewardText();
			if(bonus!=null && bonus.length()>0){
				PopupManager.showBoomAward("恭喜 获得"+bonus);
			}
			switch(rewardType){
			case 0:
				GameState.addGems(rewardAmount);
				break;
			case 3:
				GameState.addShield();
				break;
			case 4:
				GameState.addLife();
				break;
			case 5:
				GameState.addBomb();
				break;
			}
		}
	}
	/**
	 * Types other than 0, 3, 4 and 5 give an empty string, which makes grantReward show no popup;
	 * type 0 with amount 50 appends 50 to the crystal text.
	 */
	public String rewardText(){
		String text="";
		switch(rewardType){
		case 0:
			text=StoryText.crystal.getText()+rewardAmount;
			break;
		case 3:
			text=StoryText.shield1.getText();
			break;
		case 4:
			text=StoryText.life1.getText();
			break;
		case 5:
			text=StoryText.bomb1.getText();
			break;
		}
		return text;
	}
}
