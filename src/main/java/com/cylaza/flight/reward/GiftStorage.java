package com.cylaza.flight.reward;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.cylaza.flight.data.Achievement;
import com.cylaza.flight.data.GameState;
import com.cylaza.flight.data.Upgrade;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

/**
 * 本地存档管理器
 * 
 * <p>负责本地存档文件的持久化存储与读取，管理游戏状态数据的序列化，
 * 包括游戏状态、成就、升级数据和礼包数据。</p>
 * 
 * <p>存档数据块格式（按顺序写入）：</p>
 * <ul>
 *   <li>GameState - 游戏核心状态数据</li>
 *   <li>Achievement - 成就系统数据</li>
 *   <li>Upgrade - 升级数据</li>
 *   <li>GiftManager - 礼包相关数据</li>
 * </ul>
 */
public class GiftStorage {

    /**
     * 加载回调接口（无成员）
     */
    public interface LoadCallback {
    }

    /**
     * 保存回调接口（无成员）
     */
    public interface SaveCallback {
    }

    /**
     * 从本地存档文件加载游戏数据
     * 
     * <p>从本地文件读取各数据块到内存中，包括游戏状态、成就、升级和礼包数据</p>
     * 
     * @param slotId 存档槽位ID（用于区分不同存档）
     * @param callback 未使用
     */
    public static void load(int slotId, LoadCallback callback) {
        // Slot 0 is the file that grantReward saves to.
        String fileName = "g_game_" + slotId;
        FileHandle fileHandle = Gdx.files.local(fileName);

        // If the file is missing, this returns without touching in-memory state, so current values
        // stay. The File and FileHandle built here are not kept.
        if (!fileHandle.exists()) {
            File localDir = new File(Gdx.files.getLocalStoragePath());
            new FileHandle(localDir);
            return;
        }

        DataInputStream dis = new DataInputStream(fileHandle.read());
        try {
            // Blocks are read in the same order save writes them. A size change in any block
            // shifts every block after it.
            GameState.load(dis);
            Achievement.loadState(dis);
            Upgrade.loadLevels(dis);
            GiftManager.readState(dis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(dis);
        }
    }

    /**
     * 将当前游戏数据保存到本地存档文件
     * 
     * <p>将各数据块序列化并写入本地文件，按顺序依次存储
     * 游戏状态、成就、升级和礼包数据</p>
     * 
     * @param slotId 存档槽位ID（用于区分不同存档）
     * @param callback 未使用
     */
    public static void save(int slotId, SaveCallback callback) {
        String fileName = "g_game_" + slotId;
        FileHandle fileHandle = Gdx.files.local(fileName);
        // The blocks go to a side file that replaces the save only once all are written, so a
        // failure partway through leaves the previous save whole.
        FileHandle newHandle = Gdx.files.local(fileName + ".new");
        DataOutputStream dos = new DataOutputStream(newHandle.write(false));

        try {
            GameState.save(dos);
            Achievement.saveProgress(dos);
            Upgrade.saveLevels(dos);
            GiftManager.writeState(dos);
            dos.close();
            newHandle.file().renameTo(fileHandle.file());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(dos);
        }
    }
}
