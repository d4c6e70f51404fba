package unnamed;

/**
 * The level screen (screen 9). GameScreen.1.java to GameScreen.12.java are its pieces; each moves
 * in here as it compiles, and until then this holds what the built classes reach of it.
 */
public final class GameScreen {

	/**
	 * These statics are shared by every GameScreen. The constructor resets only paused, so ammo,
	 * score and reward carry over from earlier screens unless set here.
	 */
	public static boolean paused;
	public static int ammo;
	public static int score;
	public static int reward;
	String[] hintTexts = new String[] {
			"请按右软件打开管理菜单",
			"请选择技能装备菜单",
			"请选择背包菜单",
			"请按“5”键开门",
			"请按下已装备的技能快捷键，“7”“*”“9”",
			"请按下“0”键使用机枪",
			"子弹已用完,请到商店购买补充！",
			"未装备技能！",
			"技力值不足！",
			"请装备道具到快捷栏",
			"请装备技能到快捷栏",
			"该武器已装备！",
			"该武器装备成功",
			"请选择大型体力药剂或大型技力药剂装备到快捷栏！",
			"拆除炸弹小游戏:方向键控制方块移动，进入指定位置后炸弹拆除完成。",
			"请按指示返回总部！",
			"必须解除炸弹才能完成任务",
			"任务完成！",
			"主角死亡！",
			"未装备任何武器！"
	} ;
	public byte endReason = -1;
	boolean ended;
	int countdown = 30;
    private byte[][] layer5;
    Boss finalBoss;
	/** Story steps of the Hud's dialogue set these while a level plays. */
	boolean menuVisible;
	int eventType;
	boolean spawning;
	boolean countdownRunning;
	boolean resumed;
	int countdownTicks;
	int countdownFrames;
	boolean bossEntered;
	boolean warning;
	Boss guardBoss;
	Boss[] enemies;
	Sprite companion;

    // Tiles above-left, above-right and at the given point
    public final byte[] probeTiles(int x, int y) {
        byte[] tiles = new byte[3];
        // Probe points are 16 pixels either side and 24 above the given point.
        tiles[0] = this.getTile(x - 16, y - 24);
        tiles[1] = this.getTile(x + 16, y - 24);
        tiles[2] = this.getTile(x, y);
        return tiles;
    }

    private byte getTile(int x, int y) {
        byte tile = 0;
        // The map uses 32 px tiles. Coordinates off the map return 0, and integer division
        // truncates toward zero.
        int row = y / 32;// 32 = 图块边长
        int col = x / 32;
        if (row >= 0 && row < layer5.length && col >= 0 && col < layer5[0].length) {
            tile = layer5[row][col];
        }
        return tile;
    }

	/** Called by the Hud's story steps 64, 86 and 94; it gets its work as the pieces move in. */
	void setBoss(int boss) {
	}
}
