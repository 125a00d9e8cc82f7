/*
 * Drives in-game reward offers from offer to saved result. showGiftEx stores the gift id, an
 * optional conversion gift and its slot in static fields, then grants at once if the gift is
 * already claimed, or hands the slot to the platform's onSelect, or opens a reward dialog.
 * Afterwards applyGift (not received) or grantReward (received) reads those same statics, either
 * by direct call or through the task registered at class load, which runs whichever one
 * pendingAction names. grantReward adds items to GameState, refreshes the UI and saves slot 0
 * through GiftStorage. readState and writeState carry the claimed flags and savedState in a fixed
 * layout inside that save.
 */
package com.cylaza.flight.reward;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cylaza.flight.FlightGame;
import com.cylaza.flight.battle.scene.BattleScene;
import com.cylaza.flight.battle.scene.FlightStage;
import com.cylaza.flight.battle.scene.GameHud;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.Dialogs;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.menu.LoadingScreen;
import com.cylaza.flight.menu.MainMenu;
import com.cylaza.flight.menu.MainMenu2;
import com.cylaza.flight.menu.PopupManager;
import com.cylaza.flight.menu.RankScreen;
import com.cylaza.flight.menu.StageSelectScreen;
import com.cylaza.flight.menu.UpgradeScreen2;
import com.myapp.sdkproxy.SdkProxy;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 礼包管理器
 * 负责礼包类型定义、领取逻辑、广告触发及状态持久化。
 */
public class GiftManager {

    public static int unusedCount = 0;

    /** 当前礼包类型 ID */
    public static int giftId = 0;

    /** SUPER 礼包未完成时改为展示的礼包类型 ID */
    public static int extraGiftId = 0;

    /** 随存档读写的状态值 */
    private static int savedState;

    /** 礼包领取标记数组（支持最多 100 种礼包类型） */
    public static boolean[] claimed = new boolean[100];

    public static boolean canReceive = true;

    public static boolean busy = false;

    /** 延迟操作类型：0=执行 applyGift，1=执行 grantReward，-1=无 */
    public static int pendingAction = -1;

    /** 改为展示其他礼包时使用的广告位编号 */
    private static int pendingArg = -1;

    /**
     * 延迟操作任务注册器。
     * 执行待处理的动作后将其清除。
     */
    static {
        // Registered once when the class loads. Each act call dispatches on pendingAction and then
        // resets it to -1 whatever its value, so a marked action runs once and values other than 0
        // and 1 are simply cleared.
        LayerManager.addTask("", new LayerManager.Task() {
            @Override
            public boolean act(float delta) {
                switch (GiftManager.pendingAction) {
                case 0:
                    applyGift();
                    break;
                case 1:
                    grantReward();
                    break;
                default:
                    break;
                }
                GiftManager.pendingAction = -1;
                return false;
            }
        });
    }

    /**
     * 内部礼包类型枚举。
     * 每种礼包包含显示名称、数值及描述信息。
     */
    public enum GiftType {
        /**
         * Ids run 0 to 16 in declaration order and double as indexes into claimed, whose length of
         * 100 leaves room for all of them. Every constant has cost 1000 and an empty description.
         */
        NULL(0, "", 0, ""), VIP(1, "VIP礼包", 1000, ""), SUPER(2, "超级礼包", 1000, ""), TUHAOJIN(3, "土豪金礼包", 1000, ""), OPENRANK(
                4, "正版激活", 1000, ""), CRYSTAL(5, "宝石礼包", 1000, ""), SHIELD(6, "护盾礼包", 1000, ""), BOMB(7,
                "必杀礼包", 1000, ""), REBORN(8, "复活礼包", 1000, ""), PLANE_2(9, "迅影战机", 1000, ""), PLANE_3(10,
                " 天火神器", 1000, ""), PLANE_4(11, "终极机甲", 1000, ""), BUYMAX(12, "一键满级", 1000, ""), PAUSE_GIFT(
                13, "暂停礼包", 1000, ""), EXIT_GIFT(14, "退出礼包", 1000, ""), RANK_SEL_GIFT(15, "选择关卡礼包", 1000,
                ""), BOSS_SEL_GIFT(16, "选择BOSS礼包", 1000, "");

        GiftType(int id, String name, int gold, String desc) {
            typeId = id;
            label = name;
            cost = gold;
            description = desc;
        }

        int typeId;
        String label;
        int cost;
        String description;

        /**
         * 按 ID 查找对应的礼包类型。
         * 
         * @param id
         *            礼包 ID
         * @return 对应的礼包类型，未找到则返回 null
         */
        public static GiftType fromId(int id) {
            // Linear scan over the 17 constants. For example, fromId(7) returns BOMB and
            // fromId(13) returns PAUSE_GIFT.
            for (GiftType type : values()) {
                if (type.typeId == id)
                    return type;
            }
            return null;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    /**
     * 延迟操作入口：标记待执行 applyGift。
     */
    public static void markPendingClaim() {
        // Only the last mark made before the task runs takes effect, because markPendingDisplay
        // writes the same field.
        pendingAction = 0;
    }

    /**
     * 展示礼包界面。根据领取状态和运营环境决定走广告流程还是手动弹窗流程。
     * 
     * @param adSlot
     *            广告位编号
     * @param gift
     *            要展示的礼包类型
     */
    public static void showGift(int adSlot, GiftType gift) {
        // Passing -1 and NULL sets extraGiftId to 0, so a declined SUPER offer opened here never
        // redirects to another gift.
        showGiftEx(adSlot, gift, -1, GiftType.NULL);
    }

    /**
     * 展示礼包界面（扩展版本）。支持附加参数和转换标记。
     * 
     * @param adSlot
     *            广告位编号
     * @param gift
     *            主礼包类型
     * @param extra
     *            改为展示转换目标礼包时使用的广告位编号
     * @param convertTo
     *            转换目标礼包类型
     */
    public static void showGiftEx(int adSlot, GiftType gift, int extra, GiftType convertTo) {
        // All three values are stored before any branch because applyGift and grantReward read
        // them later, possibly from the deferred task. A second call before then overwrites them.
        giftId = gift.getTypeId();
        extraGiftId = convertTo.getTypeId();
        pendingArg = extra;

        // An offer whose flag is already set skips the ad and the dialog and grants directly. For
        // example, after PLANE_2 is granted once, claimed[9] is true, so the next PLANE_2 offer
        // goes straight to grantReward.
        if (claimed[giftId]) {
            grantReward();
        } else if (gift != GiftType.PAUSE_GIFT && gift != GiftType.EXIT_GIFT) {
            // This check comes before the special cases. When the "isDIY" app info equals "y",
            // ignoring case, every gift except pause and exit goes to onSelect.
            if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isDIY"))) {
                FlightGame.platform.onSelect(adSlot);
            } else if (gift == GiftType.RANK_SEL_GIFT || gift == GiftType.BOSS_SEL_GIFT) {
                // The dialog receives the SUPER id while giftId keeps the selection gift's own id,
                // so grantReward and applyGift still handle it as RANK_SEL_GIFT or BOSS_SEL_GIFT.
                Dialogs.showRewardDialog(adSlot, GiftType.SUPER.getTypeId());
            } else if (adSlot == 25 && gift == GiftType.TUHAOJIN) {
                Dialogs.showRewardDialog(adSlot, GiftType.TUHAOJIN.getTypeId());
            } else {
                if ("y".equalsIgnoreCase(SdkProxy.getAppInfo(".", "isAA"))) {
                    FlightGame.platform.onSelect(adSlot);
                } else {
                    Dialogs.showRewardDialog(adSlot, gift.getTypeId());
                }
            }
        } else {
            // Unclaimed pause and exit gifts always go to onSelect, whatever the app info says.
            FlightGame.platform.onSelect(adSlot);
        }
    }

    /** 从输入流读取领取状态数据（存档加载时调用） */
    public static void readState(DataInputStream in) throws IOException {
        // Reads exactly claimed.length booleans followed by one short, mirroring writeState. A
        // save written with a different array length would be read out of step.
        for (int i = 0; i < claimed.length; i++) {
            claimed[i] = in.readBoolean();
        }
        // readShort sign-extends, and writeShort keeps only the low 16 bits, so savedState
        // round-trips only within -32768 to 32767.
        savedState = in.readShort();
    }

    /** 将领取状态数据写入输出流（存档保存时调用） */
    public static void writeState(DataOutputStream out) throws IOException {
        // The block is 100 one-byte booleans plus a 2-byte short, 102 bytes in all, and must keep
        // the same order as readState.
        for (int i = 0; i < claimed.length; i++) {
            out.writeBoolean(claimed[i]);
        }
        out.writeShort(savedState);
    }

    /** 按当前界面清除标志或切换界面 */
    public static void clearPauseFlags() {
        // Screen codes 3 and 5 act the same way. Code 8 replaces the screen with a fresh main
        // menu, and every other code leaves things unchanged.
        switch (FlightGame.currentScreen) {
        case 3:
            MainMenu.animateCounters = false;
            break;
        case 5:
            MainMenu.animateCounters = false;
            break;
        case 8:
            MainMenu.instance.setScreen(FlightGame.createMainMenuScreen());
            break;
        default:
            break;
        }
    }

    /** 正版激活成功后的处理：按当前界面切换，并发放额外奖励 */
    public static void grantOpenRankBonus() {
        // The screen switch only picks a follow-up; the items below are added on every screen.
        // grantReward calls this before it sets the OPENRANK flag and before its own award popup
        // and save.
        switch (FlightGame.currentScreen) {
        case 1:
            LoadingScreen.showLoading(1, MainMenu2.instance);
            break;
        case 5:
            MainMenu.animateCounters = false;
            break;
        default:
            break;
        }
        // Example: one call adds 10000 gems, 4 bombs and 4 shields. The toast text is fixed and
        // has to be edited by hand if these amounts change.
        GameState.addGems(10000);
        GameState.setBombs(GameState.getBombs() + 4);
        GameState.setShields(GameState.getShields() + 4);
        Dialogs.showToastShort("获得护盾X4,必杀X4,宝石X10000");
    }

    /** 礼包未领取成功时的处理（恢复界面、提示失败等），不发放奖励物品。 */
    public static void applyGift() {
        // Runs when a gift was not received, so it never changes GameState counts. Types with no
        // case here, such as TUHAOJIN, CRYSTAL, the planes, BUYMAX and EXIT_GIFT, do nothing.
        switch (GiftType.fromId(giftId)) {
        case VIP:
            if (FlightGame.currentScreen == 1) {
                MainMenu2.instance.showTeachHints();
            }
            break;
        case SUPER:
            if (extraGiftId != GiftType.NULL.getTypeId()) {
                // Declining SUPER opens the conversion gift on the stored slot. For example,
                // showGiftEx(s, SUPER, 12, TUHAOJIN) then declined calls showGift(12, TUHAOJIN),
                // which resets extraGiftId to 0 and so ends the chain.
                showGift(pendingArg, GiftType.fromId(extraGiftId));
            } else if (GameHud.popupGroup != null) {
                // The popup shrinks to zero over 0.3 s, then a 3 s countdown runs before play
                // resumes. Without a popup group, the battle layers are unfrozen and sound resumes
                // at once.
                GameHud.popupGroup.addAction(Actions.sequence(
                        Actions.scaleTo(0, 0, 0.3f, Interpolation.elasticOut),
                        GameHud.showCountdown(3f, GameHud.popupGroup)));
            } else {
                BattleScene.setLayersFrozen(false);
                SoundPlayer.play();
            }
            break;
        case OPENRANK:
            Dialogs.showTipDialog("激活正版失败！", (byte) 2);
            break;
        case SHIELD:
            // Shield and bomb offers resume play only on screen code 7; elsewhere declining them
            // changes nothing.
            if (FlightGame.currentScreen == 7) {
                BattleScene.setLayersFrozen(false);
                SoundPlayer.play();
            }
            break;
        case BOMB:
            if (FlightGame.currentScreen == 7) {
                BattleScene.setLayersFrozen(false);
                SoundPlayer.play();
            }
            break;
        case REBORN:
            // Both branches open the result screen as a stage not cleared; only the mode-0 branch
            // sets animateCounters.
            if (FlightStage.getMode() == 0) {
                MainMenu.animateCounters = true;
                MainMenu.setStageCleared(false);
                GameHud.screenListener.setScreen(FlightGame.createResultScreen());
            } else {
                MainMenu.animateCounters = false;
                MainMenu.setStageCleared(false);
                GameHud.screenListener.setScreen(FlightGame.createResultScreen());
            }
            break;
        case PAUSE_GIFT:
            if (GameHud.popupGroup != null) {
                GameHud.popupGroup.addAction(Actions.sequence(
                        Actions.scaleTo(0, 0, 0.3f, Interpolation.elasticOut),
                        GameHud.showCountdown(3f, GameHud.popupGroup)));
            } else {
                BattleScene.setLayersFrozen(false);
                SoundPlayer.play();
            }
            break;
        case RANK_SEL_GIFT:
            // A declined selection gift still moves on to the rank or stage screen, just as a
            // granted one does, only without the items.
            LoadingScreen.showLoading(0, RankScreen.instance);
            break;
        case BOSS_SEL_GIFT:
            LoadingScreen.showLoading(0, StageSelectScreen.instance);
            break;
        default:
            break;
        }
    }

    /**
     * 发放礼包实际奖励物品。根据礼包类型向玩家账户添加具体数值，并更新相关UI、计数器、成就等。
     */
    public static void grantReward() {
        // PLANE_2 to PLANE_4, PAUSE_GIFT, EXIT_GIFT and both selection gifts leave this empty, yet
        // showBoomAward is still called with it at the end.
        String displayText = "";
        switch (GiftType.fromId(giftId)) {
        case VIP:
            displayText = "获得VIP礼包！";
            // VIP adds 16 bombs, 16 shields, 200000 gems and 4 lives, then refreshes the counters.
            GameState.setBombs(GameState.getBombs() + 16);
            GameState.setShields(GameState.getShields() + 16);
            GameState.addGems(200000);
            GameState.setLives(GameState.getLives() + 4);
            PopupManager.refreshCounters();
            if (FlightGame.currentScreen == 1) {
                MainMenu2.instance.showTeachHints();
            }
            break;
        case SUPER:
            displayText = "获得超级礼包！";
            if (FlightGame.currentScreen == 7) {
                // Counting both life increments below, a dead player is revived and gets 1 life;
                // a living player gets 2 lives. Outside screen 7 the gift gives 2 lives.
                if (BattleScene.getPlayer().isDead()) {
                    BattleScene.getPlayer().revive();
                    BattleScene.getPlayer().resetPosition();
                    Achievement.unlock(7);
                } else {
                    GameState.setLives(GameState.getLives() + 1);
                }
                Achievement.unlock(7);
                GameState.setBombs(GameState.getBombs() + 8);
                GameState.setShields(GameState.getShields() + 8);
                GameState.addGems(80000);
                GameState.setLives(GameState.getLives() + 1);
                GameHud.refreshLives();
                // Same resume path as a declined SUPER offer in applyGift, taken after the items
                // have been added.
                if (GameHud.popupGroup != null) {
                    GameHud.popupGroup.addAction(Actions.sequence(
                            Actions.scaleTo(0, 0, 0.3f, Interpolation.elasticOut),
                            GameHud.showCountdown(3f, GameHud.popupGroup)));
                } else {
                    BattleScene.setLayersFrozen(false);
                    SoundPlayer.play();
                }
            } else {
                // Outside screen 7 SUPER gives the fixed pack of 8 bombs, 8 shields, 80000 gems
                // and 2 lives with a counter refresh, and does not revive the player.
                GameState.setBombs(GameState.getBombs() + 8);
                GameState.setShields(GameState.getShields() + 8);
                GameState.addGems(80000);
                GameState.setLives(GameState.getLives() + 2);
                PopupManager.refreshCounters();
            }
            break;
        case TUHAOJIN:
            displayText = "获得土豪金礼包！";
            GameState.setBombs(GameState.getBombs() + 20);
            GameState.setShields(GameState.getShields() + 20);
            GameState.addGems(250000);
            GameState.setLives(GameState.getLives() + 5);
            PopupManager.refreshCounters();
            break;
        case OPENRANK:
            grantOpenRankBonus();
            // The flag is set after the bonus and is written by the save at the end of this
            // method.
            claimed[giftId] = true;
            displayText = "成功激活正版！";
            break;
        case CRYSTAL:
            displayText = " 获得宝石X20000";
            GameState.addGems(20000);
            // Counters are refreshed only on screen codes 0, 1, 3, 4 and 6. On other screens
            // CRYSTAL does nothing more, while SHIELD and BOMB unfreeze the battle layers instead.
            if (FlightGame.currentScreen == 1 || FlightGame.currentScreen == 0
                    || FlightGame.currentScreen == 3 || FlightGame.currentScreen == 4
                    || FlightGame.currentScreen == 6) {
                PopupManager.refreshCounters();
            }
            break;
        case SHIELD:
            displayText = "获得护盾X8！";
            GameState.setShields(GameState.getShields() + 8);
            if (FlightGame.currentScreen == 1 || FlightGame.currentScreen == 0
                    || FlightGame.currentScreen == 3 || FlightGame.currentScreen == 4
                    || FlightGame.currentScreen == 6) {
                PopupManager.refreshCounters();
            } else {
                BattleScene.setLayersFrozen(false);
                SoundPlayer.play();
            }
            break;
        case BOMB:
            displayText = "获得必杀X8！";
            GameState.setBombs(GameState.getBombs() + 8);
            if (FlightGame.currentScreen == 1 || FlightGame.currentScreen == 0
                    || FlightGame.currentScreen == 3 || FlightGame.currentScreen == 4
                    || FlightGame.currentScreen == 6) {
                PopupManager.refreshCounters();
            } else {
                BattleScene.setLayersFrozen(false);
                SoundPlayer.play();
            }
            break;
        case REBORN:
            displayText = "成功获得生命X4";
            // Lives are set to 4 rather than increased, so both 0 and 2 lives become 4. The player
            // is then revived and repositioned, the pause mask is hidden, play and sound resume,
            // and layerFlag is set to 1.
            GameState.setLives(4);
            GameHud.refreshLives();
            BattleScene.getPlayer().revive();
            BattleScene.getPlayer().resetPosition();
            Achievement.unlock(7);
            GameHud.pauseMask.setVisible(false);
            BattleScene.setLayersFrozen(false);
            SoundPlayer.play();
            GameHud.layerFlag = 1;
            break;
        case PLANE_2:
            // Each plane gift sets its claimed flag first, so later offers for it skip the ad and
            // the dialog. The packs grow by plane: 2/2/20000, then 4/4/30000, then 6/6/40000
            // bombs, shields and gems. Only PLANE_4 also unlocks achievement 8.
            claimed[giftId] = true;
            displayText = "";
            GameState.setBombs(GameState.getBombs() + 2);
            GameState.setShields(GameState.getShields() + 2);
            GameState.addGems(20000);
            PopupManager.refreshCounters();
            MainMenu2.instance.refreshPlaneButton();
            break;
        case PLANE_3:
            claimed[giftId] = true;
            displayText = "";
            GameState.setBombs(GameState.getBombs() + 4);
            GameState.setShields(GameState.getShields() + 4);
            GameState.addGems(30000);
            PopupManager.refreshCounters();
            MainMenu2.instance.refreshPlaneButton();
            break;
        case PLANE_4:
            claimed[giftId] = true;
            displayText = "";
            GameState.setBombs(GameState.getBombs() + 6);
            GameState.setShields(GameState.getShields() + 6);
            GameState.addGems(40000);
            PopupManager.refreshCounters();
            MainMenu2.instance.refreshPlaneButton();
            Achievement.unlock(8);
            break;
        case BUYMAX:
            displayText = "强化成功!";
            // Upgrades whichever entry UpgradeScreen2.selectedIndex points at, so that index must
            // be set before this gift is offered. No GameState count changes here.
            UpgradeScreen2.instance.upgrade(UpgradeScreen2.selectedIndex);
            break;
        case PAUSE_GIFT:
            // Same pack as SUPER outside battle, but play resumes through the popup countdown or a
            // direct unfreeze instead of a counter refresh.
            GameState.setBombs(GameState.getBombs() + 8);
            GameState.setShields(GameState.getShields() + 8);
            GameState.addGems(80000);
            GameState.setLives(GameState.getLives() + 2);
            if (GameHud.popupGroup != null) {
                GameHud.popupGroup.addAction(Actions.sequence(
                        Actions.scaleTo(0, 0, 0.3f, Interpolation.elasticOut),
                        GameHud.showCountdown(3f, GameHud.popupGroup)));
            } else {
                BattleScene.setLayersFrozen(false);
                SoundPlayer.play();
            }
            break;
        case EXIT_GIFT:
            GameState.setBombs(GameState.getBombs() + 8);
            GameState.setShields(GameState.getShields() + 8);
            GameState.addGems(80000);
            GameState.setLives(GameState.getLives() + 2);
            PopupManager.refreshCounters();
            break;
        case RANK_SEL_GIFT:
            // Both selection gifts grant the standard pack, then load their target screen with the
            // same loading call that applyGift uses on decline.
            GameState.setBombs(GameState.getBombs() + 8);
            GameState.setShields(GameState.getShields() + 8);
            GameState.addGems(80000);
            GameState.setLives(GameState.getLives() + 2);
            PopupManager.refreshCounters();
            LoadingScreen.showLoading(0, RankScreen.instance);
            break;
        case BOSS_SEL_GIFT:
            GameState.setBombs(GameState.getBombs() + 8);
            GameState.setShields(GameState.getShields() + 8);
            GameState.addGems(80000);
            GameState.setLives(GameState.getLives() + 2);
            PopupManager.refreshCounters();
            LoadingScreen.showLoading(0, StageSelectScreen.instance);
            break;
        default:
            break;
        }
        // Every case ends here. The award popup shows displayText, then slot 0 is saved in full:
        // GameState, achievements, upgrades and these gift flags. Grants are therefore stored
        // immediately, while applyGift saves nothing.
        PopupManager.showBoomAward(displayText);
        GiftStorage.save(0, null);
    }

    /**
     * 延迟操作入口：标记待执行 grantReward。
     */
    public static void markPendingDisplay() {
        // The registered task calls grantReward on its next run and then clears the mark.
        pendingAction = 1;
    }
}
