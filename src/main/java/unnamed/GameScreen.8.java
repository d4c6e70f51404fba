package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 游戏主场景 */
public final class GameScreen implements J2ME.Scene {
    public static boolean active;
    /** 角色动画编号的偏移 */
    public static int ammo;
    public static int startX;
    public static int startY;
    private Graphics graphics;
    private Player player = GameMain.instance.entities.player;
    /** 子阶段: 0=剧情文字 1=过场动画 2=加载资源 3=关卡 */
    byte phase = 0;
    /** 弹出面板的种类 */
    private int elementCount;
    /** 弹出面板是否显示 */
    boolean bossAlive;
    /** 剧情文字分行 */
    private Vector lines;
    /** 剧情文本索引, 也决定剧情结束后的去向 */
    private byte choice;
    /** 提示文字索引, -1 表示无 */
    public byte endReason = -1;
    private int scrollX = 0;
    private int cameraY = 240;
    private int scrollLimitX;
    private int screenWidth = 320;
    private int scrollLimitY;
    /** 角色周围的地形图块 */
    private byte mode;
    private byte itemIndex;
    private byte attackPhase2;
    private byte pushDir;
    private byte bagIndex;
    private byte hotbarIndex;
    /** 角色脚下的碰撞层图块 */
    private byte collisionTile;
    private int spawnX;
    private int spawnY;
    /** 关卡标识 */
    byte stage = 0;
    byte section;
    private byte nextScene;
    private byte animFrame2;
    private boolean finished;
    private boolean loaded;
    private byte dirX;
    private int frameCount = 0;
    private int[] speedTable = {0, 0, 0, 1, 3, 5, 7, 9, 11, 13, 15};
    private int timer;
    private int moveX;
    private int moveY;
    private boolean blocked;
    /** 弹出面板开关 */
    private int hazardKind = 0;
    /** 剧情文字滚动的纵坐标 */
    private int floorY = 190;
    /** 剧情文字逐行颜色 */
    private int[][] lineColors;
    /** 过场图片: 飞机精灵 */
    private Sprite flyingBird;
    /** 过场图片: 月亮 */
    private Image heroImage;
    /** 过场图片: 远景 beijing */
    private Image bannerImage;
    /** 第一张背景水平偏移 */
    private int distance;
    /** 第二张背景水平偏移 */
    private int limitX = 320;
    /** 过场动画飞机水平位置偏移 */
    private int birdX = -120;
    /** 关卡初始偏移 */
    private int mapOffset;
    private Sprite arrowSprite;
    private Sprite dotSprite;
    /** 关口图片 guankou */
    private Image gateBackground;
    private Image bombImage;
    private Image bulletImage;
    private Sprite alertSprite;
    private Image navImage1;
    private Image bagImage;
    private Image navImage3;
    private boolean cursorVisible;
    private int panelOffset;
    /** 加载进度 */
    private int loadProgress;
    /** 地形层 */
    /** 碰撞层 */
    private byte[][] collisionLayer;
    /** 地形 tile 图片 */
    private Image[] tileImages;
    /** 关卡背景 beijing */
    private Image bgImage2;
    private Image rackImage;
    private Image frontImage;
    private Image ammoImage;
    private Image coinImage;
    /** 轨道 guidao */
    private Image doorImage;
    /** 快捷指令框 kuaijie */
    private Image quickAccessImage;
    private Image comboImage;
    private Image comboIcon;
    /** 摩托车 */
    private Sprite carSprite;
    private Actor[] actors;
    private Prop[] props;
    private int waitTicks = 0;
    private Image bgImage;
    private boolean canAttack = true;
    private boolean canShoot;
    /** 技能特效精灵 */
    private Sprite[] allSprites;
    /** 幻影图片 huanying */
    private Image[] bgImages;
    /** 暴击特效剩余帧数 */
    private int attackCooldown;
    /** 白屏转场开关 */
    boolean fadeActive;
    /** 白屏转场阶段: 0=展开 1=收拢 */
    private int cooldown;
    /** 白屏半宽 */
    private int fadeWidth;

    public final void paint(Graphics g) {
        graphics = g;
        graphics.setFont(Fonts.font);
        if (phase == 0) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 320, 240);
            if (lines == null) {
                // A wrap width of 260 drawn at x 30 leaves a 30 px margin on each side of the 320
                // px screen.
                lines = TextUtil.wrapText(storyTexts[choice], Fonts.font, 260, "~");
                // One RGB triple per line, all starting at 0 (black), so every line fades in from
                // the background colour.
                lineColors = new int[lines.size()][3];
            } else {
                for (int i = 0; i < lines.size(); i++) {
                    // Lines inside the band from 80 to 180 brighten and lines above it dim. A step
                    // of 5 from 0 stops at 250, which takes 50 frames.
                    if (floorY + (i * GameMain.instance.entities.lineSpacing) <= 180
                            && floorY + (i * GameMain.instance.entities.lineSpacing) > 80) {
                        if (lineColors[i][0] < 250) {
                            lineColors[i][0] += 5;
                            lineColors[i][1] += 5;
                            lineColors[i][2] += 5;
                        }
                    } else if (floorY + (i * GameMain.instance.entities.lineSpacing) <= 80) {
                        if (lineColors[i][0] > 0) {
                            lineColors[i][0] -= 5;
                            lineColors[i][1] -= 5;
                            lineColors[i][2] -= 5;
                        }
                    }
                    // 文字在中部渐亮, 上部渐暗
                    graphics.setColor(lineColors[i][0], lineColors[i][1], lineColors[i][2]);
                    graphics.drawString((String) lines.elementAt(i), 30, (floorY + (i * GameMain.instance.entities.lineSpacing)),
                            Graphics.TOP | Graphics.LEFT);
                }
                // 文字全部滚出后切换
                if (floorY > (-lines.size() * GameMain.instance.entities.lineSpacing)) {
                    floorY--;
                } else {
                    // Story 0 only enables key input here; stories 1 and 2 leave for another scene
                    // on their own.
                    if (choice == 0) {
                        canAttack = false;
                    } else if (choice == 1) {
                        GameMain.instance.switchScreen(10);
                        GameMain.instance.settings.stopTrack();
                    } else if (choice == 2) {
                        GameMain.instance.switchScreen(3);
                        GameMain.instance.settings.stopTrack();
                    }
                }
            }
            GameMain.instance.entities.drawMenu(graphics, canAttack, -1, 6, -1);
            // 按键
            if (Hud.debugMode && !canAttack) {
                if(choice==1){
                    GameMain.instance.settings.stopTrack();
                    GameMain.instance.switchScreen(10);
                } else if (choice==2) {
                    GameMain.instance.entities.reset();
                    GameMain.instance.settings.stopTrack();
                    GameMain.instance.switchScreen(3);
                }else{
                    floorY = 190;
                    phase = 1;
                    lines = null;
                    lineColors = null;
                    GameMain.instance.settings.playTrack(2);
                }
            }
        }
        else if (phase == 1) {
            if (flyingBird == null) {
                try {
                    heroImage = Image.createImage("/game3/yueliang.png");
                    bannerImage = Image.createImage("/game3/beijing.png");
                    flyingBird = new Sprite("/sprite/feiji.sprite", "/sprite/feiji.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.drawImage(heroImage, 320 / 2, 120 / 2, Graphics.HCENTER | Graphics.VCENTER);
                // beijing
                graphics.drawImage(bannerImage, 320 / 2 + distance, 114 / 2, Graphics.HCENTER | Graphics.VCENTER);
                graphics.drawImage(bannerImage, 320 / 2 + limitX, 114 / 2, Graphics.HCENTER | Graphics.VCENTER);
                // 飞机
                flyingBird.setX(320 / 2 + birdX);
                flyingBird.setY(120 / 2);
                flyingBird.paint(graphics);
                flyingBird.update();

                // birdX starts at -120 and rises by 2, reaching exactly 0 after 60 frames; the ==
                // 0 branch below relies on that exact landing.
                if (GameMain.instance.entities.sceneState == 0 && birdX < 0) {
                    birdX += 2;
                } else if (!GameMain.instance.entities.cutsceneDone && GameMain.instance.entities.sceneState == 0 && birdX == 0) {
                    GameMain.instance.entities.cutsceneDone = true;
                    resetState2();
                } else if (!GameMain.instance.entities.cutsceneDone && GameMain.instance.entities.sceneState == 5 && birdX < 300) {
                    birdX += 4;
                } else if (birdX >= 300) {
                    finished = true;
                    dirX = 0;
                }
                // 两张背景循环滚动
                if (distance > -320) {
                    distance -= 4;
                    // Both banners step 4 px from 0 and 320, so they land exactly on -320 and wrap
                    // to 320; a step that does not divide 320, or an odd start value, misses the
                    // == test and scrolling stops.
                    if (distance == -320) distance = 320;
                }
                if (limitX > -320) {
                    limitX -= 4;
                    if (limitX == -320) limitX = 320;
                }
            }
        } else if (phase == 2) {
            GameMain.instance.entities.drawStage(graphics, loadProgress);
            try {
                // Capped at 100 so the progress bar never overruns; the checkpoints all lie below
                // that.
                if (loadProgress < 100) {
                    loadProgress += 2;
                }
                // loadProgress starts at 0 and rises by 2, so each even checkpoint (30, 40, 50,
                // 60, 70) matches on exactly one frame; an odd step or start would skip those
                // loads.
                if (loadProgress == 30) {
                    // 按关卡加载地形图片
                    if (stage == 0 || stage == 4) {
                        // Slot 0 is left null and tile files are numbered from 1, so the array
                        // length is one more than the number of tiles in the set.
                        tileImages = new Image[72];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka1/guanka_" + i + ".png");
                        }
                        bgImage2 = Image.createImage("/guanka1/beijing.png");
                    } else if (stage == 1 || stage == 6) {
                        tileImages = new Image[37];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka2/guanka_" + i + ".png");
                        }
                        bgImage2 = Image.createImage("/guanka2/beijing.png");
                        // 轨道 guidao
                        doorImage = Image.createImage("/guanka2/guidao.png");
                        carSprite = new Sprite("/sprite/motuoche.sprite", "/sprite/motuoche.png");
                        rackImage = Image.createImage("/guanka2/gangjia0.png");
                        frontImage = Image.createImage("/guanka2/gangjia1.png");
                    } else if (stage == 2 || stage == 3) {
                        tileImages = new Image[41];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka3/guanka_" + i + ".png");
                        }
                        bgImage2 = Image.createImage("/guanka3/beijing.png");
                        if (stage == 2){
                            // 钉子图
                            ammoImage = Image.createImage("/guanka3/ding.png");
                            mapOffset = -288;
                        }
                    } else if (stage == 5 || stage == 7) {
                        tileImages = new Image[19];
                        for (int i = 1; i < tileImages.length; i++) {
                            tileImages[i] = Image.createImage("/guanka4/guanka_" + i + ".png");
                        }
                        bgImage2 = Image.createImage("/guanka4/beijing.png");
                        if (stage == 5) {
                            mapOffset = -384;
                        }
                    }
                }
                if (loadProgress == 40) {
                    gateBackground = Image.createImage("/game3/guankou.png");

                    bombImage = Image.createImage("/game3/men0.png");
                    bulletImage = Image.createImage("/game3/men1.png");

                    dotSprite = new Sprite("/sprite/menjiguan.sprite", "/sprite/menjiguan.png");
                    arrowSprite = new Sprite("/sprite/jiantou.sprite", "/sprite/jiantou.png");
                }
                if (loadProgress == 50) {
                    alertSprite = new Sprite("/sprite/daohang5.sprite", "/sprite/daohang5.png");

                    navImage1 = Image.createImage("/app/daohang2.png");
                    bagImage = Image.createImage("/app/daohang4.png");
                    navImage3 = Image.createImage("/app/daohang6.png");
                    coinImage = Image.createImage("/game3/dashuzi/maohao.png");
                    comboImage = Image.createImage("/game3/dashuzi/lianji.png");
                    comboIcon = Image.createImage("/game3/dashuzi/wanmei.png");
                    quickAccessImage = Image.createImage("/app/kuaijie.png");
                    
                }
                if (loadProgress == 60) {
                    // Guarded so the effect sprites survive reloading a later stage and are built
                    // only once.
                    if (allSprites == null) {
                        // 技能特效
                        allSprites = new Sprite[8];
                        allSprites[0] = new Sprite("/skill/huoqiu.sprite", "/skill/huoqiu.png");
                        allSprites[0].setLoop(true);
                        // Copies of sprite 0 and sprite 3 start at frame 2 so the two instances
                        // animate out of step.
                        allSprites[1] = new Sprite(allSprites[0]);
                        allSprites[1].setLoop(true);
                        allSprites[1].setFrame(2);
                        allSprites[2] = new Sprite("/skill/jidaxiaoguo.sprite", "/skill/jidaxiaoguo.png");
                        allSprites[2].setLoop(true);
                        allSprites[3] = new Sprite("/skill/zhongjijineng.sprite", "/skill/zhongjijineng.png");
                        allSprites[3].setLoop(true);
                        allSprites[4] = new Sprite("/skill/dianqiu.sprite", "/skill/dianqiu.png");
                        allSprites[4].setLoop(true);
                        allSprites[5] = new Sprite("/skill/qigong.sprite", "/skill/qigong.png");
                        allSprites[5].setLoop(true);
                        allSprites[6] = new Sprite(allSprites[3]);
                        allSprites[6].setFrame(2);
                        allSprites[6].setLoop(true);
                        allSprites[7] = new Sprite("/skill/baojixiaoguo.sprite", "/skill/baojixiaoguo.png");
                        allSprites[7].setLoop(true);
                        bgImages = new Image[4];
                        for (int i = 0; i < 4; i++) {
                            bgImages[i] = Image.createImage("/skill/huanying" + (i + 1) + ".png");
                        }
                    }
                }
                if (loadProgress == 70) {
                    loadMap();
                }
            } catch (Exception e) {
                System.out.println("game3 lodaImage Err!");
            }
        } else if (phase == 3) {
            if (loaded) {
                if (!finished) {
                    loadMap();
                }
            } else {
                drawFrame();
            }
        }

        if (!canShoot) {
            updateEffects(60);
        }
        if (hazardKind == 1) {
            if (!bossAlive) {
                GameMain.instance.entities.drawHud(graphics);
            } else {
                // 面板滑入滑出
                switch (elementCount) {
                    case 1:
                    // An empty list still draws the panel, using id 0 and count 0.
                    if (player.items.size() == 0) {
                        GameMain.instance.entities.drawNumber(graphics, 1, "0", panelOffset, cursorVisible, 0, 0, -1,
                                3);
                    } else {
                        GameMain.instance.entities.drawNumber(graphics, 1, "0", panelOffset, cursorVisible,
                                ((Item) player.items.elementAt(0)).id, player.items.size(), -1, 3);
                    }
                    // The panel moves 20 px a frame between 0 and 60, so sliding in or out takes
                    // three frames. Once it is fully out, the panel turns off.
                    if (cursorVisible) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        bossAlive = false;
                    }
                    break;
                    case 2:
                    GameMain.instance.entities.drawStat(graphics, panelOffset, cursorVisible);
                    if (cursorVisible) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        bossAlive = false;
                    }
                    break;
                    case 4:
                    GameMain.instance.entities.drawHp(graphics, panelOffset, cursorVisible);
                    if (cursorVisible) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        bossAlive = false;
                    }
                    break;
                    case 6:
                    GameMain.instance.entities.drawMp(graphics, 1, cursorVisible);
                    if (cursorVisible) {
                        if (panelOffset > 0) {
                            panelOffset -= 20;
                        }
                    } else if (panelOffset < 60) {
                        panelOffset += 20;
                    } else {
                        bossAlive = false;
                    }
                    break;
                }
            }
            // Any key closes the panel unless a modal is open.
            if (Hud.debugMode && !GameMain.instance.entities.modalOpen) hazardKind = 0;
        } else if (phase == 3) {
            // The quick access box is hidden only on the first section of stage 0.
            if (!canShoot && (stage > 0 || section > 0)) {
                graphics.drawImage(quickAccessImage, 320 + 0, 240, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
        // While a cutscene is done or playing, the player animation and scene counters are reset
        // every frame.
        if (GameMain.instance.entities.cutsceneDone) {
            setPlayerAnim(0 + ammo);
            nextScene = 0;
            animFrame2 = 0;
            GameMain.instance.entities.drawScene(graphics);
        }
        drawTransition();
        // endReason indexes hintTexts, so it must be -1 or a valid index.
        if (endReason >= 0) GameMain.instance.entities.tipText = hintTexts[endReason];
        // The hint is kept only while a dialog or menu is showing.
        if (!GameMain.instance.entities.dialogOpen && !GameMain.instance.entities.menuOpen) endReason = -1;
        
        GameMain.instance.entities.drawTop(graphics);
        GameMain.instance.entities.drawBottom(graphics);
        Graphics g0 = graphics;
        // allSprites[7] exists only after the loading checkpoint at 60, so attackCooldown must not
        // be set before that.
        if (attackCooldown > 0) {
            attackCooldown--;
            // The four corner bursts use anims 0 to 3, each anchored to its own corner of the
            // 320x240 screen.
            allSprites[7].setPosition(0, 0);            // 左上角
            allSprites[7].setAnim(0);                      // 左上
            allSprites[7].paint(g0);
            allSprites[7].setPosition(0, 240);       // 左下角
            allSprites[7].setAnim(1);                      // 左下
            allSprites[7].paint(g0);
            allSprites[7].setPosition(320, 240);    // 右下角
            allSprites[7].setAnim(2);                      // 右下
            allSprites[7].paint(g0);
            allSprites[7].setPosition(320, 0);           // 右上角
            allSprites[7].setAnim(3);                      // 右上
            allSprites[7].paint(g0);
        }
        // 白屏从中间展开, 再收拢
        if (fadeActive) {
            g0.setColor(0xFFFFFF);
            // The white band is centred on x 160 with half width fadeWidth; at 180 it is wider
            // than the screen, so the view is fully white before it shrinks.
            g0.fillRect(160 - fadeWidth, 0, fadeWidth * 2, 240);
            if (cooldown == 0) {
                // Growth of 4 a frame takes 45 frames to pass 180, then the same count to close.
                if (fadeWidth < 180) 
                    fadeWidth += 4;
                else {
                    cooldown = 1;
                    // finalBoss must be set whenever fadeActive is on, because the boss state is
                    // switched at full white.
                    finalBoss.state = 1;
                    finalBoss.phase = 2;
                }
            } else if (cooldown == 1 && fadeWidth > 0) {
                fadeWidth -= 4;
                // The test is <= 0 because the width shrinks in steps of 4 and is only checked
                // after the subtraction.
                if (fadeWidth <= 0) {
                    GameMain.instance.entities.cutsceneDone = true;
                    fadeActive = false;
                }
            }
        }
    }

    public final void pause() {
        GameMain.instance.settings.stopTrack();
    }
    
    private void updateTileFlags() {
        // A world position is the scroll or camera offset plus the player's screen position.
        int y = this.cameraY + this.player.worldY;
        int x = this.scrollX + this.player.worldX;
        // 碰撞层图块
        byte tile = 0;
        int row = y / 32;
        int col = x / 32;
        // The same bounds rule as getTile applies, so an off-map position reads as tile 0.
        if (row >= 0 && row < this.collisionLayer.length && col >= 0 && col < this.collisionLayer[0].length) {
            tile = this.collisionLayer[row][col];
        }
        this.collisionTile = tile;
        // 脚下
        this.mode = getTile(this.scrollX + this.player.worldX, 0 + this.cameraY + this.player.worldY);
        // 上方
        this.itemIndex = getTile(this.scrollX + this.player.worldX, this.cameraY + this.player.worldY - 44);
        // 左侧
        this.attackPhase2 = getTile(this.scrollX + this.player.worldX - 8, this.cameraY + this.player.worldY - 24);
        // 右侧
        this.pushDir = getTile(this.scrollX + this.player.worldX + 8, this.cameraY + this.player.worldY - 24);
        // 头顶偏左
        this.bagIndex = getTile(this.scrollX + this.player.worldX - 8, this.cameraY + this.player.worldY - 64);
        // 头顶偏右
        this.hotbarIndex = getTile(this.scrollX + this.player.worldX + 8, this.cameraY + this.player.worldY - 64);
    }

}
